/*
 * Runs the splash screen end to end against a local HTTP server and asserts nothing. The server
 * answers every request with one JSON file, and a system property routes SecureEnvironment's
 * api_splash key to that server. The main looper is pumped until the app list fills; then the
 * screen is laid out, its texts printed and its pixels saved. The finally block stops the server
 * and clears the property whatever happens.
 */
package electron.media.pro.deletedwhatsappchatrecovery;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import electron.media.pro.deletedwhatsappchatrecovery.splashexit.activity.SplashActivity;

/**
 * The start, not a test: serves stubs/app-list/splash.json on loopback as the app-list server,
 * launches SplashActivity under Robolectric, prints the texts on screen and writes
 * target/splash.png. Run it with: mvn -B -q test -Dtest=SplashStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SplashStart {

    @Test
    public void start() throws Exception {
        // Read once up front; every request gets these same bytes.
        final byte[] answer = Files.readAllBytes(new File("stubs/app-list/splash.json").toPath());
        // Port 0 lets the system pick a free port, read back after start; a backlog of 0 takes the
        // system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
        // SecureEnvironment.a("api_splash") returns this property when it is set, so the app's
        // list request goes to the local server.
        System.setProperty("securekeys.api_splash", "http://localhost:" + server.getAddress().getPort());
        try {
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            RecyclerView apps = splash.findViewById(R.id.apps);
            // Each round drains the main looper and sleeps 10 ms, for at most 300 rounds, stopping
            // once the adapter has any item; if none arrive it goes on and renders an empty list.
            for (int i = 0; i < 300 && apps.getAdapter().getItemCount() == 0; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            View root = splash.getWindow().getDecorView();
            // Measured at exactly 480 by 800 and laid out to match, so the views have sizes before
            // their texts are read and the tree is drawn into a bitmap of the same size.
            root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 480, 800);
            System.out.println("Screen texts:");
            printTexts(root);
            Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File("target/splash.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                // PNG is lossless, so the quality value 100 does not change the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: " + png.getAbsolutePath());
        } finally {
            server.stop(0);
            // Cleared so that later runs in the same JVM read the key itself again.
            System.clearProperty("securekeys.api_splash");
        }
    }

    /**
     * Walks the tree depth first, printing each shown TextView with text, indented two spaces;
     * buttons extend TextView, so their labels print too.
     */
    static void printTexts(View view) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0)
            System.out.println("  " + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                printTexts(((ViewGroup) view).getChildAt(i));
    }
}
