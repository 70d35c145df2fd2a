/*
 * Checks the text rules in the message service. They decide how a notification becomes chat lines,
 * when two captures are the same conversation moved on by one line, which texts mean a message was
 * deleted, and which chat names get a history store. Most checks use a service built without
 * create(). The last calls create() because processing a deleted message writes to stores.
 */
package electron.media.pro.deletedwhatsappchatrecovery;

import static electron.media.pro.deletedwhatsappchatrecovery.AppHarness.app;
import static electron.media.pro.deletedwhatsappchatrecovery.AppHarness.chat;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import unnamed.DeletedMessagesStore;
import unnamed.FileItem;

/** The rules capture and deletion detection rest on. */
@RunWith(RobolectricTestRunner.class)
public class MensajeServiceRulesTest {

    @Test
    public void parseNotificationPrefixesSingleChatsSplitsGroupsGroupsSummaryLinesBySenderAndReadsPlainText() {
        // In a single chat, each line gets the title as a prefix.
        MensajeService.ParsedNotification single = MensajeService.parseNotification(chat("Tom", "hi", "bye"), app());
        assertEquals(Arrays.asList("Tom: hi", "Tom: bye"), single.formattedLines);

        // Lines with a sender prefix make a group. Raw lines read "sender @ group: text", and
        // formatted lines read "group: sender: text".
        MensajeService.ParsedNotification group = MensajeService.parseNotification(chat("Friends", "Bob: hi", "Eve: yo"), app());
        assertEquals(Arrays.asList("Bob @ Friends: hi", "Eve @ Friends: yo"), group.rawLines);
        assertEquals(Arrays.asList("Friends: Bob: hi", "Friends: Eve: yo"), group.formattedLines);

        // With the messenger's own name as title, lines are gathered by sender, keeping each
        // sender's order: here Ann's 1 and 3 come before Bob's 2.
        MensajeService.ParsedNotification summary = MensajeService.parseNotification(chat("WhatsApp", "Ann: 1", "Bob: 2", "Ann: 3"), app());
        assertEquals(Arrays.asList("Ann: 1", "Ann: 3", "Bob: 2"), summary.formattedLines);

        // Without lines or big text, the text is read whether it is a plain string or missing.
        Bundle extras = new Bundle();
        extras.putString("android.title", "Tom");
        extras.putString("android.text", "hi");
        // With only a title and text, the text is the one raw line; an empty bundle gives no
        // lines.
        assertEquals(Arrays.asList("hi"), MensajeService.parseNotification(AppHarness.notification("com.whatsapp", 1, extras), app()).rawLines);
        assertTrue(MensajeService.parseNotification(AppHarness.notification("com.whatsapp", 1, new Bundle()), app()).rawLines.isEmpty());
    }

    /**
     * Every item has sender Tom and time "0"; only the text varies.
     */
    static ArrayList<FileItem> lines(String... texts) {
        ArrayList<FileItem> items = new ArrayList<>();
        for (String text : texts)
            items.add(new FileItem(text, "Tom", "", "", "0", 0));
        return items;
    }

    @Test
    public void hasSameContentIsTrueOnlyForAListShiftedByOne() {
        MensajeService service = Robolectric.buildService(MensajeService.class).get();
        // The new list is the old one moved up by one: old[1]=b matches new[0]=B ignoring case,
        // and old[2]=c matches new[1]=c. A changed middle line, one-line lists or unequal sizes
        // all give false.
        assertTrue(service.hasSameContent(lines("a", "b", "c"), lines("B", "c", "d")));
        assertFalse(service.hasSameContent(lines("a", "b", "c"), lines("a", "x", "c")));
        assertFalse(service.hasSameContent(lines("a"), lines("b")));
        assertFalse(service.hasSameContent(lines("a", "b"), lines("b")));
    }

    @Test
    public void deletionTextsMatchExactlyInAnyListedLanguage() {
        MensajeService service = Robolectric.buildService(MensajeService.class).get();
        // Deletion texts must match exactly; a lower-case start or added punctuation fails.
        assertTrue(service.isDeletedMessageText("This message was deleted"));
        assertTrue(service.isDeletedMessageText("Diese Nachricht wurde für alle gelöscht"));
        assertTrue(service.isDeletedMessageText("このメッセージは削除されました"));
        assertTrue(service.isDeletedMessageText("Данное сообщение удалено"));
        assertFalse(service.isDeletedMessageText("this message was deleted"));
        assertFalse(service.isDeletedMessageText("This message was deleted!"));
    }

    @Test
    public void containsLettersRejectsEmptyAndStraySingleCharacters() {
        // A single letter or digit passes; a lone punctuation mark and the empty string fail.
        assertTrue(MensajeService.containsLetters("ok"));
        assertTrue(MensajeService.containsLetters("a"));
        assertTrue(MensajeService.containsLetters("7"));
        assertFalse(MensajeService.containsLetters("."));
        assertFalse(MensajeService.containsLetters(""));
    }

    @Test
    public void chatNamesWithBracketsKeepNoHistory() {
        MensajeService service = Robolectric.buildService(MensajeService.class).create().get();
        // The bracketed title gets no rows in its store, while the plain title gets one.
        service.processDeletedMessage("Team (2 messages)", lines("hello"), new ArrayList<String>());
        service.processDeletedMessage("Team", lines("hello"), new ArrayList<String>());
        assertEquals(0, new DeletedMessagesStore(true, true, "Team (2 messages)", app()).count());
        assertEquals(1, new DeletedMessagesStore(true, true, "Team", app()).count());
    }
}
