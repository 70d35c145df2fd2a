/*
 * Checks where the splash screen's continue button leads: to the setup wizard while no INSTALACION
 * choice is stored, and to the main screen once one is.
 */
package electron.media.pro.deletedwhatsappchatrecovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import electron.media.pro.deletedwhatsappchatrecovery.splashexit.activity.SplashActivity;
import unnamed.PreferencesHelper;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void buttonOpensTheWizardOnAFirstRunAndTheMainScreenOnceSetUp() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Button button = splash.findViewById(R.id.continuar);
        assertNotNull(button);
        // A fresh run has no stored INSTALACION, so this click must open Instalacion.
        button.performClick();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(Instalacion.class.getName(), next.getComponent().getClassName());

        // After a choice of 3 is stored, a newly built splash screen must send the same button to
        // the main screen instead.
        PreferencesHelper.putInt("INSTALACION", 3, splash);
        SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
        again.findViewById(R.id.continuar).performClick();
        assertEquals(FragmentoPrincipal.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }
}
