/*
 * Walks the setup wizard activity under Robolectric: its step pages and arrows, the stored
 * INSTALACION choice and the move to the main screen for options one and three, and what a refused
 * storage permission leaves behind. Two helpers support this: one grants notification-listener
 * access through the secure settings, the other reads a view's visibility.
 */
package electron.media.pro.deletedwhatsappchatrecovery;

import static electron.media.pro.deletedwhatsappchatrecovery.AppHarness.app;
import static electron.media.pro.deletedwhatsappchatrecovery.AppHarness.grantStorage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import unnamed.PreferencesHelper;

/** The setup wizard's steps and its three options. */
@RunWith(RobolectricTestRunner.class)
public class SetupWizardTest {

    /**
     * Writes the component as package/class into enabled_notification_listeners, the secure
     * setting Android keeps listener grants in, so this app's listener counts as enabled.
     */
    static void enableListener() {
        Settings.Secure.putString(app().getContentResolver(), "enabled_notification_listeners",
                app().getPackageName() + "/" + NotificationListenerWhite.class.getName());
    }

    /**
     * Gives View.VISIBLE, INVISIBLE or GONE for the view with that id in the wizard.
     */
    static int shown(Instalacion wizard, int id) {
        return wizard.findViewById(id).getVisibility();
    }

    @Test
    public void arrowsWalkTheStepsAndHideAtTheEnds() {
        Instalacion wizard = Robolectric.buildActivity(Instalacion.class).setup().get();
        // The four step containers; each pass of the loop expects exactly one of them visible.
        int[] steps = {R.id.cont1, R.id.cont2, R.id.cont3, R.id.cont4};
        assertEquals(View.GONE, shown(wizard, R.id.anterior));
        // Four clicks on siguiente: the first three move on to cont2, cont3 and cont4, and the
        // fourth goes past cont4 to a final page where the instalacion view shows and the forward
        // arrow hides.
        for (int step = 0; step < 4; step++) {
            for (int i = 0; i < 4; i++)
                assertEquals(i == step ? View.VISIBLE : View.GONE, shown(wizard, steps[i]));
            assertEquals(View.GONE, shown(wizard, R.id.instalacion));
            wizard.findViewById(R.id.siguiente).performClick();
        }
        assertEquals(View.VISIBLE, shown(wizard, R.id.instalacion));
        assertEquals(View.GONE, shown(wizard, R.id.funciona));
        assertEquals(View.GONE, shown(wizard, R.id.siguiente));
        assertEquals(View.VISIBLE, shown(wizard, R.id.anterior));

        // One step back from the final page returns to cont4, hides instalacion and brings the
        // forward arrow back.
        wizard.findViewById(R.id.anterior).performClick();
        assertEquals(View.VISIBLE, shown(wizard, R.id.cont4));
        assertEquals(View.GONE, shown(wizard, R.id.instalacion));
        assertEquals(View.VISIBLE, shown(wizard, R.id.siguiente));
    }

    @Test
    public void optionThreeWithStorageStoresTheChoiceAndOpensTheMainScreen() {
        // Storage is granted first, so option three goes straight through without a permission
        // request.
        grantStorage();
        Instalacion wizard = Robolectric.buildActivity(Instalacion.class).setup().get();
        wizard.findViewById(R.id.opcion3).performClick();
        assertEquals(3, PreferencesHelper.getInt("INSTALACION", 0, app()));
        assertEquals(FragmentoPrincipal.class.getName(), shadowOf(wizard).getNextStartedActivity().getComponent().getClassName());
        assertTrue(wizard.isFinishing());
    }

    @Test
    public void optionOneAsksForListenerAccessUntilItIsGiven() {
        Instalacion wizard = Robolectric.buildActivity(Instalacion.class).setup().get();
        // Without listener access, option one only shows a dialog titled with the listener service
        // string and starts nothing.
        wizard.findViewById(R.id.opcion1).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app().getString(R.string.notification_listener_service), shadowOf(dialog).getTitle().toString());
        assertNull(shadowOf(wizard).getNextStartedActivity());

        // Once access is granted, the same click stores 1 and opens the main screen.
        enableListener();
        wizard.findViewById(R.id.opcion1).performClick();
        assertEquals(1, PreferencesHelper.getInt("INSTALACION", 0, app()));
        assertEquals(FragmentoPrincipal.class.getName(), shadowOf(wizard).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aDeniedPermissionLeavesTheWizardWhereItIs() {
        ActivityController<Instalacion> controller = Robolectric.buildActivity(Instalacion.class).setup();
        Instalacion wizard = controller.get();
        // Storage is not granted here, so option three asks for WRITE_EXTERNAL_STORAGE with
        // request code 123 instead of going on.
        wizard.findViewById(R.id.opcion3).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(wizard).getLastRequestedPermission();
        assertEquals(123, request.requestCode);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        shadowOf(wizard).getNextStartedActivity(); // the system's permission prompt
        // Answers that request with denials: nothing starts, the wizard stays open and INSTALACION
        // still reads as the default 0, so no choice was stored.
        wizard.onRequestPermissionsResult(123, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertNull(shadowOf(wizard).getNextStartedActivity());
        assertFalse(wizard.isFinishing());
        assertEquals(0, PreferencesHelper.getInt("INSTALACION", 0, app()));
        // Coming back from the prompt asks no second time.
        controller.pause().resume();
        // assertSame holds only if no new request was made after the pause and resume.
        assertSame(request, shadowOf(wizard).getLastRequestedPermission());
    }
}
