/*
 * Drives the settings page of the main screen under Robolectric and checks what each switch and
 * row leaves behind. The media switches are checked on the preference they store, on which
 * WhatsApp files get copied into the WhatsRemoved folders, and on the file-watching service being
 * started. The other rows are checked on their flags and on the activities they start. Both tests
 * reach the page through settings(), which pages the main screen's pager to the third page first.
 */
package electron.media.pro.deletedwhatsappchatrecovery;

import static electron.media.pro.deletedwhatsappchatrecovery.AppHarness.app;
import static electron.media.pro.deletedwhatsappchatrecovery.AppHarness.file;
import static electron.media.pro.deletedwhatsappchatrecovery.AppHarness.grantStorage;
import static electron.media.pro.deletedwhatsappchatrecovery.AppHarness.storage;
import static electron.media.pro.deletedwhatsappchatrecovery.AppHarness.waitFor;
import static electron.media.pro.deletedwhatsappchatrecovery.ChatScreensTest.fragment;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

import unnamed.PreferencesHelper;
import unnamed.SettingsFragment;

/** The settings page's switches and rows. */
@RunWith(RobolectricTestRunner.class)
public class SettingsSwitchesTest {

    /**
     * Pages to index 2, the third page, before looking up SettingsFragment, whose view the callers
     * search by id; the waitFor call with an always-true condition gives the pager a pass first.
     */
    static View settings(FragmentoPrincipal main) {
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(2);
        waitFor(1000, () -> true);
        return fragment(main, SettingsFragment.class).getView();
    }

    /**
     * Pops the next service start Robolectric recorded and gives its class name, or null when none
     * was recorded.
     */
    static String startedService() {
        Intent started = shadowOf(app()).getNextStartedService();
        return started == null ? null : started.getComponent().getClassName();
    }

    @Test
    public void mediaSwitchesStoreTheirFlagSyncTheirFoldersAndStartTheWatcher() throws Exception {
        grantStorage();
        PreferencesHelper.putInt("INSTALACION", 2, app());
        String today = NotificationListenerWhite.formatDate(new Date());
        // Each row holds the switch id, the preference key, the default the key is read with, the
        // folder under WhatsApp/Media, the folder under WhatsRemoved/Media and the file name
        // prefix.
        Object[][] switches = {
                {R.id.imagen, "IMAGEN", true, "WhatsApp Images", "Images", "IMG"},
                {R.id.audio, "AUDIO", false, "WhatsApp Audio", "Audio", "AUD"},
                {R.id.video, "VIDEO", false, "WhatsApp Video", "Video", "VID"}};
        View page = settings(Robolectric.buildActivity(FragmentoPrincipal.class).setup().get());
        for (Object[] media : switches) {
            // For IMG this gives IMG-<today>-WA0001 and IMG-20200101-WA0002; only the name stamped
            // with today's date is expected to be copied.
            String recent = media[5] + "-" + today + "-WA0001", old = media[5] + "-20200101-WA0002";
            file("WhatsApp/Media/" + media[3] + "/" + recent, "new");
            file("WhatsApp/Media/" + media[3] + "/" + old, "old");
            // Cleared each round so startedService() sees the start this click caused, not one
            // left from the previous switch.
            shadowOf(app()).clearStartedServices();
            page.findViewById((Integer) media[0]).performClick();
            // A click must store the opposite of the default the key is read with: IMAGEN, read
            // with true, must read false, while AUDIO and VIDEO, read with false, must read true.
            assertEquals(!(Boolean) media[2], PreferencesHelper.getBoolean((String) media[1], (Boolean) media[2], app()));
            // Polls up to five seconds for a non-empty copy rather than checking once.
            waitFor(5000, () -> storage("WhatsRemoved/Media/" + media[4] + "/" + recent).length() > 0);
            assertFalse(storage("WhatsRemoved/Media/" + media[4] + "/" + old).exists());
            assertEquals(FileService.class.getName(), startedService());
        }

        // The voice note sits one folder deeper than the other media, yet it is expected flat in
        // WhatsRemoved/Media/Voice Notes, without that subfolder.
        file("WhatsApp/Media/WhatsApp Voice Notes/202612/PTT-9.opus", "voice");
        shadowOf(app()).clearStartedServices();
        page.findViewById(R.id.nota).performClick();
        assertFalse(PreferencesHelper.getBoolean("NOTA", true, app()));
        waitFor(5000, () -> storage("WhatsRemoved/Media/Voice Notes/PTT-9.opus").length() > 0);
        assertEquals(FileService.class.getName(), startedService());
    }

    @Test
    public void flagSwitchesThemeSetupAndDataUsageRows() {
        FragmentoPrincipal main = Robolectric.buildActivity(FragmentoPrincipal.class).setup().get();
        View page = settings(main);
        page.findViewById(R.id.notificar).performClick();
        page.findViewById(R.id.permanente).performClick();
        assertTrue(PreferencesHelper.getBoolean("NOTIFICACIONES", false, app()));
        assertTrue(PreferencesHelper.getBoolean("NOT_PERMANENTE", false, app()));

        // With activity checking on, Robolectric throws when an activity nothing resolves is
        // started, so the click must neither throw nor start anything while WhatsApp's data-usage
        // screen is not registered; the finally turns checking back off.
        shadowOf(app()).checkActivities(true);
        try {
            page.findViewById(R.id.whatsapp).performClick();
        } finally {
            shadowOf(app()).checkActivities(false);
        }
        assertNull(shadowOf(main).getNextStartedActivity());
        ComponentName dataUsage = new ComponentName("com.whatsapp", "com.whatsapp.SettingsDataUsage");
        // Once the package manager knows that component, the same click must start exactly it.
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(dataUsage);
        page.findViewById(R.id.whatsapp).performClick();
        assertEquals(dataUsage, shadowOf(main).getNextStartedActivity().getComponent());

        page.findViewById(R.id.instalacion).performClick();
        assertEquals(Instalacion.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());

        // A fresh main screen is needed because the first one is finishing after the setup row.
        FragmentoPrincipal again = Robolectric.buildActivity(FragmentoPrincipal.class).setup().get();
        // TEMA, read with false, must become true, and the screen restarts itself: a new main
        // screen starts and this one finishes.
        settings(again).findViewById(R.id.tema).performClick();
        assertTrue(PreferencesHelper.getBoolean("TEMA", false, app()));
        assertEquals(FragmentoPrincipal.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertTrue(again.isFinishing());
    }
}
