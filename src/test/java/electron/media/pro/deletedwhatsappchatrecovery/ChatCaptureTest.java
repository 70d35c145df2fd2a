/*
 * Tests that hand chat notifications to the listener through AppHarness.capture, then read the
 * SQLite stores back to check what was kept: the chat's snapshot and history, the contacts list,
 * the deleted-messages store and the alert posted under id 102. The helpers open a store by its
 * flags and name, read it, and close it.
 */
package electron.media.pro.deletedwhatsappchatrecovery;

import static electron.media.pro.deletedwhatsappchatrecovery.AppHarness.app;
import static electron.media.pro.deletedwhatsappchatrecovery.AppHarness.capture;
import static electron.media.pro.deletedwhatsappchatrecovery.AppHarness.chat;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import electron.media.pro.deletedwhatsappchatrecovery.splashexit.activity.SplashActivity;
import unnamed.DeletedMessagesStore;
import unnamed.FileItem;
import unnamed.PreferencesHelper;

/** Chat capture and deletion detection, from the listener through MensajeService. */
@RunWith(RobolectricTestRunner.class)
public class ChatCaptureTest {

    /**
     * Trims each message so the checks ignore surrounding whitespace, then closes the store so no
     * connection stays open between steps.
     */
    static List<String> messages(DeletedMessagesStore store) {
        List<String> texts = new ArrayList<>();
        for (FileItem item : store.readAll())
            texts.add(item.getMessage().trim());
        store.close();
        return texts;
    }

    static DeletedMessagesStore snapshot(String chat) {
        return new DeletedMessagesStore(true, false, chat, app());
    }

    static DeletedMessagesStore history(String chat) {
        return new DeletedMessagesStore(true, true, chat, app());
    }

    static DeletedMessagesStore contacts() {
        return new DeletedMessagesStore(false, false, "CONTACTOS_V2", app());
    }

    static DeletedMessagesStore deleted() {
        return new DeletedMessagesStore(false, false, "MENSAJES_BORRADOS_V2", app());
    }

    @Test
    public void capturedChatsKeepTheirSnapshotHistoryAndContactRow() {
        // After one capture the snapshot holds both lines, while the history is expected to hold
        // only the newest.
        capture(chat("Tom", "hi", "how are you"));
        assertEquals(Arrays.asList("hi", "how are you"), messages(snapshot("Tom")));
        assertEquals(Arrays.asList("how are you"), messages(history("Tom")));

        capture(chat("Ann", "hello"));
        capture(chat("Ann", "thanks again"));
        // A "sender @ group" title is expected to file the line under the group, prefixed with the
        // sender, as the Friends check below shows.
        capture(chat("Bob @ Friends", "see you"));
        // Tom's second notification repeats "how are you" and adds "fine"; only "fine" is expected
        // to join the history, so a line already kept is not stored twice.
        capture(chat("Tom", "how are you", "fine"));
        assertEquals(Arrays.asList("how are you", "fine"), messages(history("Tom")));
        assertEquals(Arrays.asList("hello", "thanks again"), messages(history("Ann")));
        assertEquals(Arrays.asList("Bob: see you"), messages(history("Friends")));

        DeletedMessagesStore contacts = contacts();
        ArrayList<FileItem> rows = contacts.readAll();
        contacts.close();
        // One contacts row per chat, in the order each chat was first seen, each carrying that
        // chat's latest line: Tom's row now reads "fine" yet stays first.
        assertEquals(3, rows.size());
        assertEquals("Tom", rows.get(0).getUser());
        assertEquals("fine", rows.get(0).getMessage().trim());
        assertEquals("Ann", rows.get(1).getUser());
        assertEquals("thanks again", rows.get(1).getMessage().trim());
        assertEquals("Friends", rows.get(2).getUser());
    }

    @Test
    public void aLineReplacedByADeletionTextIsKeptAndAlerted() {
        capture(chat("Tom", "hi", "secret plan"));
        // Taken before the second capture, so the kept item's date is expected to be the time the
        // deletion was seen, not when the line first arrived.
        long before = System.currentTimeMillis();
        // Same chat, same first line, and the second line replaced by the deletion text: this is
        // the case that counts as a deletion.
        capture(chat("Tom", "hi", "This message was deleted"));

        DeletedMessagesStore store = deleted();
        ArrayList<FileItem> kept = store.readAll();
        store.close();
        assertEquals(1, kept.size());
        assertEquals("secret plan", kept.get(0).getMessage().trim());
        assertEquals("Tom", kept.get(0).getUser());
        assertTrue(kept.get(0).date >= before);
        // The history holds the lost line and not the deletion text.
        assertEquals(Arrays.asList("secret plan"), messages(history("Tom")));

        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification alert = shadowOf(manager).getNotification(102);
        assertEquals("Tom deleted a message", alert.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("secret plan", alert.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString().trim());
        assertEquals(SplashActivity.class.getName(), shadowOf(alert.contentIntent).getSavedIntent().getComponent().getClassName());

        capture(chat("Ann", "hola", "nos vemos"));
        // The Spanish deletion text, here in the first position, is expected to be caught too; its
        // lost line is appended after Tom's.
        capture(chat("Ann", "Este mensaje fue eliminado", "nos vemos"));
        assertEquals(Arrays.asList("secret plan", "hola"), messages(deleted()));
    }

    @Test
    public void aShiftedListIsANewMessageNotADeletion() {
        capture(chat("Tom", "one", "two"));
        // "two" moved up and the deletion text was added at the end, where no earlier line sat, so
        // it is expected to be taken as a new line: kept in the snapshot, with no deleted item and
        // no alert.
        capture(chat("Tom", "two", "This message was deleted"));
        assertTrue(messages(deleted()).isEmpty());
        assertEquals(Arrays.asList("two", "This message was deleted"), messages(snapshot("Tom")));
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        assertNull(shadowOf(manager).getNotification(102));
    }

    @Test
    public void historyOffKeepsNoNewLines() {
        // With GUARDAR_HISTORIAL false only the snapshot is written; history and contacts stay
        // empty.
        PreferencesHelper.putBoolean("GUARDAR_HISTORIAL", false, app());
        capture(chat("Tom", "hi"));
        assertEquals(Arrays.asList("hi"), messages(snapshot("Tom")));
        assertTrue(messages(history("Tom")).isEmpty());
        assertTrue(messages(contacts()).isEmpty());
    }
}
