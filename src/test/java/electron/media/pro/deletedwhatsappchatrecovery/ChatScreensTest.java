/*
 * UI tests for the chats list and settings page of FragmentoPrincipal and for the
 * FragmentoMensajes chat screen. Rows are seeded straight into DeletedMessagesStore, screens are
 * built with Robolectric and driven by clicks, synthetic touches and a refresh listener reached by
 * reflection, and waitFor lets background loads finish before lists are read.
 */
package electron.media.pro.deletedwhatsappchatrecovery;

import static electron.media.pro.deletedwhatsappchatrecovery.AppHarness.app;
import static electron.media.pro.deletedwhatsappchatrecovery.AppHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;

import unnamed.ContactsFragment;
import unnamed.DeletedMessagesStore;
import unnamed.FileItem;
import unnamed.PreferencesHelper;
import unnamed.SettingsFragment;

/** The chats list, the chat screen and the settings bin. */
@RunWith(RobolectricTestRunner.class)
public class ChatScreensTest {

    /**
     * Opens, writes and closes a store in one go, so no test connection stays open while the
     * screens read the same database.
     */
    static void insert(String storeName, boolean perChat, boolean history, FileItem item) {
        DeletedMessagesStore store = new DeletedMessagesStore(perChat, history, storeName, app());
        store.insert(item);
        store.close();
    }

    static int count(boolean perChat, boolean history, String storeName) {
        DeletedMessagesStore store = new DeletedMessagesStore(perChat, history, storeName, app());
        int count = store.count();
        store.close();
        return count;
    }

    /**
     * Looks among the fragments the activity's manager holds; fails the test when none of the type
     * is attached yet.
     */
    static <T extends Fragment> T fragment(FragmentoPrincipal main, Class<T> type) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments())
            if (type.isInstance(fragment))
                return type.cast(fragment);
        throw new AssertionError("no " + type.getSimpleName());
    }

    /**
     * Child index is on-screen order, which matches list order here because the list is never
     * scrolled.
     */
    static String name(RecyclerView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.nombre)).getText().toString();
    }

    /**
     * Sends a down and an up 20 ms apart, 5 pixels inside the row's top-left corner, so the tap
     * goes through the list's own touch handling rather than a performClick on one view.
     */
    static void tap(RecyclerView list, int row) {
        View child = list.getChildAt(row);
        float x = child.getLeft() + 5, y = child.getTop() + 5;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void chatsListShowsNewestFirstRefreshesSwitchesHistoryAndOpensAChat() {
        // Dates 1000 and 2000 ms: the list is expected newest first, so Tom (2000) sits above Ann
        // (1000).
        insert("CONTACTOS_V2", false, false, new FileItem("old news", "Ann", "", "", "1000", 0));
        insert("CONTACTOS_V2", false, false, new FileItem("see you", "Tom", "", "", "2000", 0));
        FragmentoPrincipal main = Robolectric.buildActivity(FragmentoPrincipal.class).setup().get();
        ContactsFragment chats = fragment(main, ContactsFragment.class);
        final RecyclerView list = chats.getView().findViewById(R.id.my_recycler_view);
        waitFor(5000, () -> list.getChildCount() == 2);
        assertEquals("Tom", name(list, 0));
        assertEquals("Ann", name(list, 1));
        assertEquals("see you", ((TextView) list.getChildAt(0).findViewById(R.id.mensaje)).getText().toString());

        insert("CONTACTOS_V2", false, false, new FileItem("hey", "Eve", "", "", "3000", 0));
        SwipeRefreshLayout refresh = chats.getView().findViewById(R.id.swipeRefreshLayout);
        // The refresh listener is a private field of SwipeRefreshLayout; calling it directly does
        // what a pull-down would.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(refresh, "mListener").onRefresh();
        waitFor(5000, () -> list.getChildCount() == 3);
        // Eve's date 3000 puts her on top after the reload.
        assertEquals("Eve", name(list, 0));

        Switch history = chats.getView().findViewById(R.id.historial);
        assertTrue(history.isChecked());
        // One click turns history off, stores false under GUARDAR_HISTORIAL and shows the matching
        // toast.
        history.performClick();
        assertEquals(false, PreferencesHelper.getBoolean("GUARDAR_HISTORIAL", true, app()));
        assertEquals(app().getString(R.string.historial_desactivado), ShadowToast.getTextOfLatestToast());

        // With Eve on top, row 1 is Tom; the chat screen gets his name in the USUARIO extra.
        tap(list, 1);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(FragmentoMensajes.class.getName(), open.getComponent().getClassName());
        assertEquals("Tom", open.getStringExtra("USUARIO"));
    }

    @Test
    public void aReloadThatEndsAfterTheUserLeftTheChatsListDoesNotCrash() {
        ActivityController<FragmentoPrincipal> controller = Robolectric.buildActivity(FragmentoPrincipal.class).setup();
        final SwipeRefreshLayout refresh = fragment(controller.get(), ContactsFragment.class).getView().findViewById(R.id.swipeRefreshLayout);
        controller.pause().stop().destroy();
        final Throwable[] crash = new Throwable[1];
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // A crash on any thread reaches the default handler, so it is swapped for one that records
        // the error and put back in the finally block.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash[0] = e);
        try {
            refresh.setRefreshing(true);
            ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(refresh, "mListener").onRefresh();
            // Stops when a crash is recorded or the spinner turns off, whichever comes first.
            waitFor(5000, () -> crash[0] != null || !refresh.isRefreshing());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        assertNull(crash[0]);
    }

    /** Presses a button of the dialog on screen. */
    static void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Local time on a fixed day at minute 30, so row 0 reads 09:30; seconds are zeroed, while
     * milliseconds keep whatever the calendar held.
     */
    static long at(int day, int hour) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(2026, Calendar.MARCH, day, hour, 30, 0);
        return calendar.getTimeInMillis();
    }

    @Test
    public void chatScreenShowsDateCardsAndTheBinClearsOnlyAfterYes() {
        // Two lines on day 3 and one on day 4, so date cards show on rows 0 and 2 only.
        insert("Tom", true, true, new FileItem("first", "", "", "", "" + at(3, 9), 2));
        insert("Tom", true, true, new FileItem("second", "", "", "", "" + at(3, 10), 2));
        insert("Tom", true, true, new FileItem("third", "", "", "", "" + at(4, 8), 2));
        insert("CONTACTOS_V2", false, false, new FileItem("third", "Tom", "", "", "" + at(4, 8), 0));
        Intent intent = new Intent(app(), FragmentoMensajes.class).putExtra("USUARIO", "Tom");
        FragmentoMensajes chat = Robolectric.buildActivity(FragmentoMensajes.class, intent).setup().get();
        assertEquals("Tom", ((TextView) chat.findViewById(R.id.nombre)).getText().toString());
        final RecyclerView list = chat.findViewById(R.id.my_recycler_view);
        waitFor(5000, () -> list.getChildCount() == 3);
        String[] texts = {"first", "second", "third"};
        // A card shows above the first line of each day and is hidden for later lines of the same
        // day.
        int[] cards = {View.VISIBLE, View.GONE, View.VISIBLE};
        for (int row = 0; row < 3; row++) {
            View child = list.getChildAt(row);
            assertEquals(texts[row], ((TextView) child.findViewById(R.id.mensaje)).getText().toString());
            assertEquals(cards[row], child.findViewById(R.id.tarjetaFecha).getVisibility());
        }
        assertEquals("09:30", ((TextView) list.getChildAt(0).findViewById(R.id.hora)).getText().toString());
        // The expected card text is the item's own getDateString upper-cased, so the check follows
        // the default locale rather than a fixed month name.
        assertEquals(new FileItem("", "", "", "", "" + at(4, 8), 0).getDateString().toUpperCase(),
                ((TextView) list.getChildAt(2).findViewById(R.id.fechaString)).getText().toString());

        chat.findViewById(R.id.borrar).performClick();
        // No leaves both the chat's history and its contacts row in place.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(3, count(true, true, "Tom"));
        assertEquals(1, count(false, false, "CONTACTOS_V2"));

        chat.findViewById(R.id.borrar).performClick();
        // Yes clears the history and the chat's contacts row, then closes the screen.
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, count(true, true, "Tom"));
        assertEquals(0, count(false, false, "CONTACTOS_V2"));
        assertTrue(chat.isFinishing());
    }

    @Test
    public void settingsBinAsksThenClearsTheDeletedMessages() {
        insert("MENSAJES_BORRADOS_V2", false, false, new FileItem("secret", "Tom", "", "", "1000", 0));
        FragmentoPrincipal main = Robolectric.buildActivity(FragmentoPrincipal.class).setup().get();
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(2);
        waitFor(1000, () -> true);
        View bin = fragment(main, SettingsFragment.class).getView().findViewById(R.id.borrar);

        bin.performClick();
        // No keeps the deleted message; Yes below removes it.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1, count(false, false, "MENSAJES_BORRADOS_V2"));

        bin.performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, count(false, false, "MENSAJES_BORRADOS_V2"));
    }
}
