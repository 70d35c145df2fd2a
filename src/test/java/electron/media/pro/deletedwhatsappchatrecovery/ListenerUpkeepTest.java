/*
 * Tests of NotificationListenerWhite's upkeep: on connect it schedules a five-minute repeating
 * alarm whose intent, with action actualizar.listener, comes back to the listener, and it posts
 * the foreground notification 35467 only when NOT_PERMANENTE is set. onStartCommand is expected to
 * re-enable the listener component for that action alone.
 */
package electron.media.pro.deletedwhatsappchatrecovery;

import static electron.media.pro.deletedwhatsappchatrecovery.AppHarness.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import unnamed.PreferencesHelper;

/** Listener upkeep: the permanent notification, the rebind alarm and the rebind it triggers. */
@RunWith(RobolectricTestRunner.class)
public class ListenerUpkeepTest {

    @Test
    public void connectPostsThePermanentNotificationOnlyWhenAskedAndSetsTheRebindAlarm() {
        NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        AlarmManager alarms = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);

        // Without NOT_PERMANENTE no notification 35467 is posted, yet the rebind alarm is
        // scheduled anyway.
        NotificationListenerWhite quiet = Robolectric.setupService(NotificationListenerWhite.class);
        quiet.onListenerConnected();
        assertNull(shadowOf(notifications).getNotification(35467));
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        assertNotNull(alarm);
        // 1000 * 60 * 5 ms is five minutes.
        assertEquals(1000 * 60 * 5, alarm.getIntervalMs());
        Intent rebind = shadowOf(alarm.operation).getSavedIntent();
        assertEquals("actualizar.listener", rebind.getAction());
        assertEquals(NotificationListenerWhite.class.getName(), rebind.getComponent().getClassName());

        PreferencesHelper.putBoolean("NOT_PERMANENTE", true, app());
        // A fresh service, so this connect sees the flag set just above.
        NotificationListenerWhite permanent = Robolectric.setupService(NotificationListenerWhite.class);
        permanent.onListenerConnected();
        assertNotNull(shadowOf(notifications).getNotification(35467));
        // The same id is used for the foreground notification, so the permanent notification keeps
        // the service in the foreground.
        assertEquals(35467, shadowOf(permanent).getLastForegroundNotificationId());
    }

    @Test
    public void theAlarmIntentRebindsAndOtherIntentsDoNothing() {
        PackageManager packages = app().getPackageManager();
        ComponentName listener = new ComponentName(app(), NotificationListenerWhite.class);
        NotificationListenerWhite service = Robolectric.setupService(NotificationListenerWhite.class);

        // The component starts disabled so that a rebind shows up as a change of its enabled
        // state.
        packages.setComponentEnabledSetting(listener, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        service.onStartCommand(new Intent("otra.accion"), 0, 1);
        // A null intent must be ignored as well as an unknown action.
        service.onStartCommand(null, 0, 2);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, packages.getComponentEnabledSetting(listener));

        service.onStartCommand(new Intent("actualizar.listener"), 0, 3);
        // Only actualizar.listener turns the component back on.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, packages.getComponentEnabledSetting(listener));
    }
}
