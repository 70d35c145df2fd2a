/*
 * Serves app-list JSON from a local HttpServer and checks the splash screen and the list loader
 * against it. The server looks up the first path segment in answers. Setup points the splash and
 * exit endpoint system properties at it, so each test fills answers before starting the splash or
 * the loader. Results are checked in three places: rows in the splash list, JSON cached in
 * preferences, and the static AppConfig and ad unit values taken from app_data.
 */
package electron.media.pro.deletedwhatsappchatrecovery;

import static electron.media.pro.deletedwhatsappchatrecovery.AppHarness.app;
import static electron.media.pro.deletedwhatsappchatrecovery.AppHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContextWrapper;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import electron.media.pro.deletedwhatsappchatrecovery.splashexit.activity.SplashActivity;
import unnamed.AdsHelper;
import unnamed.AppConfig;
import unnamed.AppItem;
import unnamed.AppListLoader;
import unnamed.PreferencesHelper;

/** The app list fetched from a loopback server, cached, and shown on the splash. */
@RunWith(RobolectricTestRunner.class)
public class PromotedAppsTest {
    /**
     * APPS and APP_DATA are JSON members without braces, so tests wrap them in {} and combine them
     * as needed.
     */
    static final String APPS = "\"app_list\":["
            + "{\"appname\":\"Status Saver\",\"applink\":\"market://details?id=example.saver\",\"icon\":\"\",\"banner\":\"\",\"package\":\"example.saver\"},"
            + "{\"appname\":\"Chat Cleaner\",\"applink\":\"market://details?id=example.cleaner\",\"icon\":\"\",\"banner\":\"\",\"package\":\"example.cleaner\"}]";
    static final String APP_DATA = "\"app_data\":{\"privacy\":\"privacy.html\",\"account\":\"Dev\",\"approve\":\"1\","
            + "\"fb_banner\":\"fb1\",\"fb_inter\":\"fb2\",\"fb_native\":\"fb3\",\"admob_inter\":\"ad1\","
            + "\"admob_native\":\"ad2\",\"admob_banner\":\"ad3\",\"admob_video\":\"ad4\"}";

    /**
     * Maps the first path segment to a response body; a missing key makes the server answer 500
     * with the body "broken".
     */
    final Map<String, String> answers = new HashMap<>();
    HttpServer server;

    @Before
    public void serve() throws Exception {
        // Port 0 lets the system pick a free port, which is read back below to build the base URL.
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            // For "/splash", split("/") gives "" and "splash", so index 1 is the first segment.
            String answer = answers.get(exchange.getRequestURI().getPath().split("/")[1]);
            byte[] body = (answer == null ? "broken" : answer).getBytes("UTF-8");
            exchange.sendResponseHeaders(answer == null ? 500 : 200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        String base = "http://localhost:" + server.getAddress().getPort();
        System.setProperty("securekeys.api_splash", base + "/splash");
        System.setProperty("securekeys.api_exit", base + "/exit");
        // These statics survive between tests in the same JVM, so they are reset. The exit test
        // relies on privacy staying null.
        AppConfig.privacy = null;
        AppConfig.approved = false;
    }

    @After
    public void stop() {
        // Stops the server at once and clears the properties so later tests do not reach a dead
        // port.
        server.stop(0);
        System.clearProperty("securekeys.api_splash");
        System.clearProperty("securekeys.api_exit");
    }

    @Test
    public void splashListIsCachedConfiguresTheAppAndShowsTappableRows() {
        answers.put("splash", "{" + APP_DATA + "," + APPS + "}");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        final RecyclerView list = splash.findViewById(R.id.apps);
        waitFor(10000, () -> list.getChildCount() == 2);
        assertEquals("Status Saver", ((TextView) list.getChildAt(0).findViewById(R.id.txtName)).getText().toString());
        assertEquals("Chat Cleaner", ((TextView) list.getChildAt(1).findViewById(R.id.txtName)).getText().toString());
        // The raw splash answer is cached under splash_json, and app_data fills AppConfig and the
        // ad unit ids.
        assertTrue(PreferencesHelper.getString("splash_json", "", app()).contains("\"appname\":\"Status Saver\""));
        assertEquals("privacy.html", AppConfig.privacy);
        assertEquals("Dev", AppConfig.account);
        assertTrue(AppConfig.approved);
        assertEquals("ad3", AdsHelper.getAdUnitId(app(), "admob_banner"));
        assertEquals("fb2", AdsHelper.getAdUnitId(app(), "fb_inter"));

        // Tapping the second row opens its applink.
        list.getChildAt(1).findViewById(R.id.llAppItem).performClick();
        Intent open = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("market://details?id=example.cleaner", open.getDataString());
    }

    /** A context that records what the loader reports. */
    static class Recorder extends ContextWrapper implements AppListLoader.AppListCallback {
        /**
         * Every callback is recorded, with a null list stored as the string "null"; forExit keeps
         * the flag from the latest call.
         */
        final ArrayList<Object> reports = new ArrayList<>();
        Boolean forExit;

        Recorder() {
            super(app());
        }

        @Override
        public void onAppsLoaded(ArrayList<AppItem> apps, boolean forExitDialog) {
            reports.add(apps == null ? "null" : apps);
            forExit = forExitDialog;
        }
    }

    /**
     * Runs one fetch and waits up to ten seconds. Exactly one report must arrive, echoing the
     * requested exit flag.
     */
    static Object fetch(boolean forExit) {
        final Recorder recorder = new Recorder();
        new AppListLoader().fetchAppList(recorder, forExit);
        waitFor(10000, () -> !recorder.reports.isEmpty());
        assertEquals(1, recorder.reports.size());
        assertEquals(forExit, recorder.forExit);
        return recorder.reports.get(0);
    }

    @Test
    public void exitListSkipsAppDataAndBrokenAnswersReportNull() {
        // The exit list is cached under exit_json, but its app_data is not applied: privacy stays
        // null and the banner unit id is empty.
        answers.put("exit", "{" + APP_DATA + "," + APPS + "}");
        Object exit = fetch(true);
        assertEquals("Chat Cleaner", ((AppItem) ((ArrayList<?>) exit).get(1)).getName());
        assertTrue(PreferencesHelper.getString("exit_json", "", app()).contains("Chat Cleaner"));
        assertNull(AppConfig.privacy);
        assertEquals("", AdsHelper.getAdUnitId(app(), "admob_banner"));

        // A splash answer without app_list reports null, yet its app_data is still applied.
        answers.put("splash", "{" + APP_DATA + "}");
        assertEquals("null", fetch(false));
        assertEquals("privacy.html", AppConfig.privacy);

        // An app_list entry that has only a name also makes the loader report null.
        answers.put("splash", "{" + APP_DATA + ",\"app_list\":[{\"appname\":\"No link\"}]}");
        assertEquals("null", fetch(false));

        // With no answer the server returns 500, and the loader again reports null.
        answers.remove("splash");
        assertEquals("null", fetch(false));
    }
}
