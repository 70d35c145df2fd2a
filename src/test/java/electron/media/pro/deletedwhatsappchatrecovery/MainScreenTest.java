/*
 * Drives the main activity under Robolectric and checks its seven-page pager, the tab indicators,
 * the banner slot, the storage permission request, the theme preference, and the listener
 * self-check. The self-check leads either to the rating prompt or to a vendor permission dialog.
 * Every test builds a fresh activity with setup(). Preferences written before that build decide
 * what the activity shows, such as the first-run flag or the theme flag. The helpers read
 * indicator state and laid-out positions, so the tab test can check all seven indicators after
 * each click.
 */
package electron.media.pro.deletedwhatsappchatrecovery;

import static electron.media.pro.deletedwhatsappchatrecovery.AppHarness.app;
import static electron.media.pro.deletedwhatsappchatrecovery.AppHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.os.Process;
import android.os.UserHandle;
import android.service.notification.StatusBarNotification;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import unnamed.BannerAdView;
import unnamed.DeletedMessagesStore;
import unnamed.FileItem;
import unnamed.PreferencesHelper;

/** The main screen's pages and indicators, and the listener self-check. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * TABS and INDICATORS pair up by index: the tab that selects page i and the indicator drawn
     * for it. Both must stay seven long to match the pager count asserted in the tab test.
     */
    static final int[] TABS = {R.id.nombre0, R.id.nombre1, R.id.nombre2, R.id.b3, R.id.b4, R.id.b5, R.id.b6};
    static final int[] INDICATORS = {R.id.fondo_icon10, R.id.fondo_icon11, R.id.fondo_icon12, R.id.fondo_icon13,
            R.id.fondo_icon14, R.id.fondo_icon15, R.id.fondo_icon16};

    /** Pages 0-2 light their indicator by showing it, pages 3-6 by giving it a size. */
    static boolean lit(FragmentoPrincipal main, int page) {
        View indicator = main.findViewById(INDICATORS[page]);
        // For width-based indicators, any width of zero or less counts as unlit. Layout constants
        // such as WRAP_CONTENT (-2) and MATCH_PARENT (-1) are negative, so they also read as
        // unlit.
        return page < 3 ? indicator.getVisibility() == View.VISIBLE : indicator.getLayoutParams().width > 0;
    }

    /** The lit indicator must be drawn inside its own tab's horizontal bounds. */
    static void assertIndicatorUnderItsTab(FragmentoPrincipal main, int page) {
        // The decor view is measured and laid out explicitly at 1080 by 1920, so that getWidth and
        // getLocationInWindow return laid-out values rather than zero.
        View decor = main.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
        View tab = main.findViewById(TABS[page]);
        View indicator = main.findViewById(INDICATORS[page]);
        int[] tabAt = new int[2];
        int[] indicatorAt = new int[2];
        tab.getLocationInWindow(tabAt);
        indicator.getLocationInWindow(indicatorAt);
        assertTrue("indicator " + page + " has no width", indicator.getWidth() > 0);
        // Containment example: a tab at x=200 of width 150 and an indicator at x=230 of width 90
        // pass, since 230 >= 200 and 320 <= 350. An indicator left at another tab's position
        // fails.
        assertTrue("indicator " + page + " at x=" + indicatorAt[0] + " is outside its tab at x=" + tabAt[0],
                indicatorAt[0] >= tabAt[0] && indicatorAt[0] + indicator.getWidth() <= tabAt[0] + tab.getWidth());
    }

    @Test
    public void tabsMoveThePagerAndLightOnlyTheirIndicator() {
        FragmentoPrincipal main = Robolectric.buildActivity(FragmentoPrincipal.class).setup().get();
        ViewPager pager = main.findViewById(R.id.pager);
        assertEquals(7, pager.getAdapter().getCount());
        // Pages are visited out of order, so most clicks jump to a non-adjacent page, and each of
        // the seven pages is selected once.
        for (int page : new int[]{3, 6, 1, 4, 2, 5, 0}) {
            main.findViewById(TABS[page]).performClick();
            // Idling the main looper runs work the click posted before the pager and the
            // indicators are read.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(page, pager.getCurrentItem());
            // Exactly one indicator may be lit, the one whose index equals the selected page.
            for (int other = 0; other < 7; other++)
                assertEquals("page " + page + ", indicator " + other, other == page, lit(main, other));
            // Position is checked for one visibility-based page (1) and one width-based page (4).
            if (page == 1 || page == 4)
                assertIndicatorUnderItsTab(main, page);
        }
    }

    @Test
    public void theBannerTakesItsPlaceAtTheFootOfTheScreen() {
        FragmentoPrincipal main = Robolectric.buildActivity(FragmentoPrincipal.class).setup().get();
        ViewGroup place = main.findViewById(R.id.banner);
        // Exactly one child is allowed, so adding a second ad view to the slot would fail here.
        assertEquals(1, place.getChildCount());
        assertTrue(place.getChildAt(0) instanceof BannerAdView);
    }

    @Test
    public void mediaPagesAskForStorageOnlyWhenItIsMissing() {
        FragmentoPrincipal main = Robolectric.buildActivity(FragmentoPrincipal.class).setup().get();
        // The tab for page 2 must cause no permission request; a null last request shows none was
        // made.
        main.findViewById(R.id.nombre2).performClick();
        assertNull(shadowOf(main).getLastRequestedPermission());
        main.findViewById(R.id.b4).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        // Both storage permissions must be requested together, write before read, and nothing
        // else.
        assertEquals(Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE),
                Arrays.asList(request.requestedPermissions));
    }

    /**
     * Resolves the appcompat isLightTheme attribute following references; non-zero data means a
     * light theme.
     */
    static boolean lightTheme(Context context) {
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(android.support.v7.appcompat.R.attr.isLightTheme, value, true);
        return value.data != 0;
    }

    @Test
    public void temaAppliesTheDarkTheme() {
        assertTrue(lightTheme(Robolectric.buildActivity(FragmentoPrincipal.class).setup().get()));
        // The flag is written before the second build because an activity's theme is fixed when it
        // is built; the first activity keeps the light theme.
        PreferencesHelper.putBoolean("TEMA", true, app());
        assertFalse(lightTheme(Robolectric.buildActivity(FragmentoPrincipal.class).setup().get()));
    }

    /**
     * Marks the app as past its first run and grants notification-listener access, the starting
     * state both self-check tests need.
     */
    static void secondStartWithListenerAccess() {
        PreferencesHelper.putBoolean("PRIMERFUNCIONAMIENTO", false, app());
        SetupWizardTest.enableListener();
    }

    @Test
    public void aSeenCheckNotificationLeadsToTheRatingPrompt() {
        secondStartWithListenerAccess();
        // One saved deleted message is in the history store before the activity is built, and that
        // store is closed first.
        DeletedMessagesStore deleted = new DeletedMessagesStore(false, false, "MENSAJES_BORRADOS_V2", app());
        deleted.insert(new FileItem("secret", "Tom", "", "", "1000", 0));
        deleted.close();
        FragmentoPrincipal main = Robolectric.buildActivity(FragmentoPrincipal.class).setup().get();

        final NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // The check notification is posted asynchronously, so the test polls up to 3000 ms for id
        // 111111 and then checks its title.
        waitFor(3000, () -> shadowOf(manager).getNotification(111111) != null);
        Notification check = shadowOf(manager).getNotification(111111);
        assertEquals(app().getString(R.string.comprobando_funcionamiento), check.extras.getString(Notification.EXTRA_TITLE));
        // Handing the listener service its own check notification, with this package and the same
        // id, is what marks the check as seen.
        StatusBarNotification posted = new StatusBarNotification(app().getPackageName(), app().getPackageName(), 111111, null,
                Process.myUid(), 0, check, UserHandle.getUserHandleForUid(Process.myUid()), null, System.currentTimeMillis());
        Robolectric.setupService(NotificationListenerWhite.class).onNotificationPosted(posted);

        final Button ok = main.findViewById(R.id.estrella_ok);
        Button later = main.findViewById(R.id.estrella_posponer);
        // The rating buttons only gain listeners once the check is seen, so that is the wait
        // condition. By then the check notification must be cancelled.
        waitFor(3000, ok::hasOnClickListeners);
        assertNull(shadowOf(manager).getNotification(111111));
        ok.performClick();
        // OK stores -1 in ESTRELLAS and opens this package's market page.
        assertEquals(-1, PreferencesHelper.getInt("ESTRELLAS", 0, app()));
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + app().getPackageName(), store.getDataString());

        // Postpone sets ESTRELLAS to 5. A later showRatingPrompt call lowers it from 5 to 4.
        later.performClick();
        assertEquals(5, PreferencesHelper.getInt("ESTRELLAS", 0, app()));
        main.showRatingPrompt();
        assertEquals(4, PreferencesHelper.getInt("ESTRELLAS", 0, app()));
    }

    @Test
    public void aMissedCheckLeadsToTheVendorPermissionDialog() {
        secondStartWithListenerAccess();
        // Build.BRAND is overwritten by reflection to take the vendor branch. No listener post
        // follows here, so the check goes unseen.
        ReflectionHelpers.setStaticField(Build.class, "BRAND", "xiaomi");
        FragmentoPrincipal main = Robolectric.buildActivity(FragmentoPrincipal.class).setup().get();
        // This waits longer than the seen case (8000 ms against 3000) for the dialog that follows
        // a missed check.
        waitFor(8000, () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app().getString(R.string.es_posible_que_necesitemos_mas_permisos), shadowOf(dialog).getMessage().toString());
        // After a missed check, the rating buttons stay without listeners.
        assertFalse(main.findViewById(R.id.estrella_ok).hasOnClickListeners());
    }
}
