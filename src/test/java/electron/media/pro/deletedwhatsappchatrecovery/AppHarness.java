package electron.media.pro.deletedwhatsappchatrecovery;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.os.UserHandle;
import android.service.notification.StatusBarNotification;
import android.support.v4.content.FileProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.Semaphore;
import java.util.function.BooleanSupplier;

/**
 * Test helpers: waiting for the app's worker threads, storage, and chat notifications handed to
 * the listener as the system would.
 */
public final class AppHarness {
    private AppHarness() {}

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Idles the main looper until the condition holds, for up to the given time. */
    public static void waitFor(long millis, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * FileProvider keeps each authority's roots in a static cache, while Robolectric gives every
     * test its own storage folder; tests that open files through it start with the cache empty.
     */
    public static void forgetFileProviderRoots() {
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    public static void grantStorage() {
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** A file under external storage, with its folders made and the given content. */
    public static File file(String path, String content) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content.getBytes("UTF-8"));
        return file;
    }

    public static File storage(String path) {
        return new File(Environment.getExternalStorageDirectory(), path);
    }

    public static StatusBarNotification notification(String pkg, int id, Bundle extras) {
        Notification notification = new Notification();
        notification.extras = extras;
        return new StatusBarNotification(pkg, pkg, id, null, Process.myUid(), 0, notification,
                UserHandle.getUserHandleForUid(Process.myUid()), null, System.currentTimeMillis());
    }

    /** A chat notification as the messenger posts it: a title and its lines. */
    public static StatusBarNotification chat(String title, String... lines) {
        Bundle extras = new Bundle();
        extras.putString("android.title", title);
        extras.putCharSequenceArray("android.textLines", lines);
        return notification("com.whatsapp", 1, extras);
    }

    /**
     * Hands the notification to the listener, then runs the MensajeService it started from the
     * started intent, and waits until the service has taken the notification in.
     */
    public static void capture(StatusBarNotification sbn) {
        NotificationListenerWhite listener = Robolectric.setupService(NotificationListenerWhite.class);
        listener.onNotificationPosted(sbn);
        Intent started = shadowOf(app()).getNextStartedService();
        assertTrue("the listener started no service", started != null
                && MensajeService.class.getName().equals(started.getComponent().getClassName()));
        ServiceController<MensajeService> controller = Robolectric.buildService(MensajeService.class, started).create();
        Semaphore semaphore = controller.get().semaphore;
        // Holding the permit keeps the service's thread queued until it is seen; once it is neither
        // queued nor holding the permit, its run is over.
        semaphore.acquireUninterruptibly();
        controller.startCommand(0, 1);
        waitFor(5000, semaphore::hasQueuedThreads);
        semaphore.release();
        waitFor(30000, () -> !semaphore.hasQueuedThreads() && semaphore.availablePermits() == 1);
    }
}
