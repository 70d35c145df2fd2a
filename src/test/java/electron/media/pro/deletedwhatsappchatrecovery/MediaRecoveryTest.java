/*
 * Checks how media named in captured chat notifications is copied into a staging folder under
 * WhatsRemoved/Media. It also checks how a later deletion notice moves the staged copy to the
 * recovered folder and records it in the deleted-messages store. The background file service is
 * checked doing the same by watching the messenger folders, without any notification. Tests build
 * files in shared storage through the harness, capture chat notifications, then poll the file
 * system, because copying happens off the test thread. The recency rules for staging, and the
 * restart alarm's rule for starting the service, are checked on their own.
 */
package electron.media.pro.deletedwhatsappchatrecovery;

import static electron.media.pro.deletedwhatsappchatrecovery.AppHarness.app;
import static electron.media.pro.deletedwhatsappchatrecovery.AppHarness.capture;
import static electron.media.pro.deletedwhatsappchatrecovery.AppHarness.chat;
import static electron.media.pro.deletedwhatsappchatrecovery.AppHarness.file;
import static electron.media.pro.deletedwhatsappchatrecovery.AppHarness.grantStorage;
import static electron.media.pro.deletedwhatsappchatrecovery.AppHarness.storage;
import static electron.media.pro.deletedwhatsappchatrecovery.AppHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

import unnamed.DeletedMessagesStore;
import unnamed.FileItem;
import unnamed.PreferencesHelper;

/** Media staging on media lines, and the file watcher. */
@RunWith(RobolectricTestRunner.class)
public class MediaRecoveryTest {
    /**
     * One day in milliseconds, used to age files past the recency windows.
     */
    static final long DAY = 24 * 60 * 60 * 1000L;

    @Test
    public void mediaLinesStageRecentFilesAndADeletionRecoversTheStagedCopy() throws Exception {
        grantStorage();
        file("WhatsApp/Media/WhatsApp Images/IMG-1.jpg", "photo");
        File old = file("WhatsRemoved/Media/Images/IMG-0.jpg", "old photo");
        // An eight-day-old staged file, which the next media capture must remove while it stages
        // new ones.
        old.setLastModified(System.currentTimeMillis() - 8 * DAY);
        // The voice note sits in a dated sub-folder, so staging has to look one level below the
        // voice notes folder.
        file("WhatsApp/Media/WhatsApp Voice Notes/202601/PTT-1.opus", "voice");

        // A photo line in a chat triggers staging of recent images from the messenger's image
        // folder.
        capture(chat("Tom", "\ud83d\udcf7 Photo"));
        final File staged = storage("WhatsRemoved/Media/Images/IMG-1.jpg");
        // Staging the new image and removing the stale one both happen asynchronously, hence the
        // poll.
        waitFor(5000, () -> staged.exists() && !old.exists());
        capture(chat("Ann", "\ud83c\udfa4 Voice message (0:05)"));
        waitFor(5000, () -> storage("WhatsRemoved/Media/Voice Notes/PTT-1.opus").exists());

        // The original is deleted first, so only the staged copy remains. The deletion notice then
        // moves it from Media/Images to Images and stores one item.
        assertTrue(storage("WhatsApp/Media/WhatsApp Images/IMG-1.jpg").delete());
        capture(chat("Tom", "This message was deleted"));
        assertFalse(staged.exists());
        assertTrue(storage("WhatsRemoved/Images/IMG-1.jpg").exists());
        DeletedMessagesStore deleted = new DeletedMessagesStore(false, false, "MENSAJES_BORRADOS_V2", app());
        ArrayList<FileItem> kept = deleted.readAll();
        deleted.close();
        assertEquals(1, kept.size());
        // The stored path is relative to the storage root and begins with a slash.
        assertEquals("/WhatsRemoved/Images/IMG-1.jpg", ReflectionHelpers.getField(kept.get(0), "filePath"));

        assertTrue(storage("WhatsApp/Media/WhatsApp Voice Notes/202601/PTT-1.opus").delete());
        capture(chat("Ann", "This message was deleted"));
        deleted = new DeletedMessagesStore(false, false, "MENSAJES_BORRADOS_V2", app());
        kept = deleted.readAll();
        deleted.close();
        assertEquals(2, kept.size());
        // Recovered voice notes change extension from .opus to .ogg. The second item in readAll
        // order is the later deletion.
        assertEquals("/WhatsRemoved/Voice Notes/PTT-1.ogg", ReflectionHelpers.getField(kept.get(1), "filePath"));
        assertTrue(storage("WhatsRemoved/Voice Notes/PTT-1.ogg").exists());
        // No .nomedia.ogg may appear, so the rename to .ogg must not pick up a .nomedia marker.
        assertFalse(storage("WhatsRemoved/Voice Notes/.nomedia.ogg").exists());
    }

    @Test
    public void aMediaDeletionIsKeptWhenTheMessengerFoldersAreMissing() {
        grantStorage();
        capture(chat("Tom", "\ud83d\udcf7 Photo"));
        capture(chat("Ann", "\ud83c\udfa4 Voice message (0:05)"));
        capture(chat("Tom", "This message was deleted"));
        capture(chat("Ann", "This message was deleted"));
        DeletedMessagesStore deleted = new DeletedMessagesStore(false, false, "MENSAJES_BORRADOS_V2", app());
        // Even with no messenger folders and nothing staged, each of the two deletions is still
        // stored.
        assertEquals(2, deleted.count());
        deleted.close();
    }

    @Test
    public void aStagedFileStaysWhenItsRecoveryCopyFails() throws Exception {
        grantStorage();
        // Only the image source folder exists; the staged file is written by the test itself.
        storage("WhatsApp/Media/WhatsApp Images").mkdirs();
        capture(chat("Tom", "\ud83d\udcf7 Photo"));
        File staged = file("WhatsRemoved/Media/Images/IMG-3.jpg", "photo");
        // A folder where the recovered file should go makes the copy fail.
        assertTrue(storage("WhatsRemoved/Images/IMG-3.jpg").mkdirs());
        // When the move into Images fails, the staged copy is left in place rather than lost.
        capture(chat("Tom", "This message was deleted"));
        assertTrue(staged.exists());
    }

    @Test
    public void fileWatcherStagesNewFilesAndRecoversDeletedOnes() throws Exception {
        AppHarness.forgetFileProviderRoots();
        grantStorage();
        // INSTALACION is 2 here. The restart test shows that the value 1 keeps the service from
        // starting.
        PreferencesHelper.putInt("INSTALACION", 2, app());
        PreferencesHelper.putBoolean("NOTIFICACIONES", true, app());
        storage("WhatsApp/Media/WhatsApp Images").mkdirs();
        // This week's sub-folder exists already, and its parent was last touched days ago.
        storage("WhatsApp/Media/WhatsApp Voice Notes/202601").mkdirs();
        storage("WhatsApp/Media/WhatsApp Voice Notes").setLastModified(System.currentTimeMillis() - 5 * DAY);

        // Starting the service also schedules a repeating 15-minute alarm whose intent targets the
        // restart receiver.
        FileService.startFileService(app());
        assertEquals(FileService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertEquals(15 * 60 * 1000, alarm.getIntervalMs());
        Intent restart = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(BroadcastReinicio.class.getName(), restart.getComponent().getClassName());

        // startCommand(0, 1) passes no flags and start id 1. The service must then be in the
        // foreground on the app's own channel.
        final FileService service = Robolectric.buildService(FileService.class).create().startCommand(0, 1).get();
        assertEquals("Color.com.whats_removed", shadowOf(service).getLastForegroundNotification().getChannelId());
        // The dated sub-folder that existed before start must already be among the watched names.
        waitFor(5000, () -> service.watchedNames.contains("202601"));
        File photo = file("WhatsApp/Media/WhatsApp Images/IMG-2.jpg", "photo");
        // The test waits on a non-zero length, not on existence, so it does not accept a staged
        // file that exists but is still empty.
        waitFor(5000, () -> storage("WhatsRemoved/Media/Images/IMG-2.jpg").length() > 0);
        assertTrue(photo.delete());
        final File recovered = storage("WhatsRemoved/Images/IMG-2.jpg");
        waitFor(5000, () -> recovered.exists() && !storage("WhatsRemoved/Media/Images/IMG-2.jpg").exists());
        // The last deleted name is stored under the prefix followed by the recovered folder path,
        // which gives the double slash in the key.
        assertEquals("IMG-2.jpg", PreferencesHelper.getString("ULTIMO_BORRADO//WhatsRemoved/Images/", "", app()));
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // The detection notification, id 987231, opens the recovered file through the app's
        // FileProvider content URI rather than a file path.
        waitFor(5000, () -> shadowOf(manager).getNotification(987231) != null);
        Notification detected = shadowOf(manager).getNotification(987231);
        assertEquals(app().getString(R.string.archivo_detectado), detected.extras.getString(Notification.EXTRA_TITLE));
        Intent open = shadowOf(detected.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("content://" + app().getPackageName() + ".provider/external_files/WhatsRemoved/Images/IMG-2.jpg", open.getDataString());

        // A dated folder created while the service runs must get its own observer, making two in
        // total.
        storage("WhatsApp/Media/WhatsApp Voice Notes/202602").mkdirs();
        waitFor(5000, () -> service.observers.size() == 2);
        File note = file("WhatsApp/Media/WhatsApp Voice Notes/202602/PTT-2.opus", "voice");
        waitFor(5000, () -> storage("WhatsRemoved/Media/Voice Notes/PTT-2.opus").length() > 0);
        assertTrue(note.delete());
        waitFor(5000, () -> storage("WhatsRemoved/Voice Notes/PTT-2.ogg").exists());
        // As with captures, the watcher recovers the voice note as .ogg and removes the staged
        // .opus.
        assertFalse(storage("WhatsRemoved/Media/Voice Notes/PTT-2.opus").exists());
    }

    @Test
    public void theRestartAlarmStartsTheServiceExceptForOptionOne() {
        PreferencesHelper.putInt("INSTALACION", 3, app());
        // Any INSTALACION value other than 1 (3 here) starts the service. With 1, no further
        // service start is recorded.
        new BroadcastReinicio().onReceive(app(), new Intent());
        assertEquals(FileService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
        PreferencesHelper.putInt("INSTALACION", 1, app());
        new BroadcastReinicio().onReceive(app(), new Intent());
        assertNull(shadowOf(app()).getNextStartedService());
    }

    @Test
    public void recentMeansADateStampOfTheLastThreeDaysOrAFileOfTheLast48Hours() throws Exception {
        Calendar now = Calendar.getInstance();
        // A date stamp from today or two days back counts as recent, and three days back does not.
        // The stamp may sit anywhere in the name.
        assertTrue(NotificationListenerWhite.containsRecentDate("IMG-" + NotificationListenerWhite.formatDate(now.getTime()) + "-WA0001.jpg"));
        now.add(Calendar.DAY_OF_YEAR, -2);
        assertTrue(NotificationListenerWhite.containsRecentDate("x" + NotificationListenerWhite.formatDate(now.getTime())));
        now.add(Calendar.DAY_OF_YEAR, -1);
        assertFalse(NotificationListenerWhite.containsRecentDate("IMG-" + NotificationListenerWhite.formatDate(now.getTime()) + "-WA0001.jpg"));

        File file = file("recent.opus", "x");
        assertTrue(NotificationListenerWhite.isRecentFile(file));
        // The 48-hour file limit is probed one minute either side: 47h59m old passes, 48h01m
        // fails.
        file.setLastModified(System.currentTimeMillis() - 2 * DAY + 60000);
        assertTrue(NotificationListenerWhite.isRecentFile(file));
        file.setLastModified(System.currentTimeMillis() - 2 * DAY - 60000);
        assertFalse(NotificationListenerWhite.isRecentFile(file));
    }
}
