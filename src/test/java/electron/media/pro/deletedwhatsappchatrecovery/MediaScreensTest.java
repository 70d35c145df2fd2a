/*
 * Opens the recovered-media pages of the main activity and checks what their grids show and what
 * taps do. The images test covers newest-first ordering by modification time, leaving out the
 * .nomedia marker, swipe refresh, opening a file, the share button, and the bin. The bin keeps
 * everything when declined, and when confirmed it empties the folder and restarts the main
 * activity. A second test covers the coloured extension box and the FileProvider URI for a
 * non-image file. A third shows the grid gets no adapter at all without storage permission.
 */
package electron.media.pro.deletedwhatsappchatrecovery;

import static electron.media.pro.deletedwhatsappchatrecovery.AppHarness.app;
import static electron.media.pro.deletedwhatsappchatrecovery.AppHarness.file;
import static electron.media.pro.deletedwhatsappchatrecovery.AppHarness.grantStorage;
import static electron.media.pro.deletedwhatsappchatrecovery.AppHarness.storage;
import static electron.media.pro.deletedwhatsappchatrecovery.AppHarness.waitFor;
import static electron.media.pro.deletedwhatsappchatrecovery.ChatScreensTest.answer;
import static electron.media.pro.deletedwhatsappchatrecovery.ChatScreensTest.fragment;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import unnamed.AudioListFragment;
import unnamed.StatusImagesFragment;

/** The recovered images, voice notes, videos and audio pages. */
@RunWith(RobolectricTestRunner.class)
public class MediaScreensTest {

    /**
     * Child index matches list position only while every cell is on screen, which holds for the
     * two or three files used here.
     */
    static String title(RecyclerView grid, int cell) {
        return ((TextView) grid.getChildAt(cell).findViewById(R.id.titulo)).getText().toString();
    }

    @Test
    public void imagesPageListsNewestFirstRefreshesAndItsBinAsksBeforeDeleting() throws Exception {
        AppHarness.forgetFileProviderRoots();
        grantStorage();
        long now = System.currentTimeMillis();
        // b.png is ten seconds newer than a.jpg, so it comes first. The .nomedia marker must not
        // count, leaving two cells.
        file("WhatsRemoved/Images/a.jpg", "a").setLastModified(now - 20000);
        file("WhatsRemoved/Images/b.png", "b").setLastModified(now - 10000);
        file("WhatsRemoved/Images/.nomedia", "");
        FragmentoPrincipal main = Robolectric.buildActivity(FragmentoPrincipal.class).setup().get();
        main.findViewById(R.id.b3).performClick();
        waitFor(1000, () -> true);
        View page = fragment(main, StatusImagesFragment.class).getView();
        assertEquals(app().getString(R.string.texto_boton_imagenes), ((TextView) page.findViewById(R.id.texto_boton)).getText().toString());
        final RecyclerView grid = page.findViewById(R.id.rv_images);
        waitFor(5000, () -> grid.getChildCount() == 2);
        assertEquals("b.png", title(grid, 0));
        assertEquals("a.jpg", title(grid, 1));
        // Image cells show a thumbnail and hide the extension box.
        assertEquals(View.VISIBLE, grid.getChildAt(0).findViewById(R.id.imagen).getVisibility());
        assertEquals(View.GONE, grid.getChildAt(0).findViewById(R.id.extension).getVisibility());

        file("WhatsRemoved/Images/c.gif", "c");
        SwipeRefreshLayout refresh = page.findViewById(R.id.swipeRefreshLayout);
        refresh.setRefreshing(true);
        // The listener is read from the layout's private mListener field and called directly, as a
        // swipe would. The page must then clear the refreshing state itself.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(refresh, "mListener").onRefresh();
        waitFor(5000, () -> grid.getChildCount() == 3);
        // c.gif keeps its fresh modification time, so it is newest and comes first.
        assertEquals("c.gif", title(grid, 0));
        assertFalse(refresh.isRefreshing());

        // After refresh the order is c.gif, b.png, a.jpg, so cell 1 opens b.png. The type is
        // image/jpeg even for a png.
        grid.getChildAt(1).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("image/jpeg", open.getType());
        assertTrue(open.getDataString().endsWith("/WhatsRemoved/Images/b.png"));

        page.findViewById(R.id.boton).performClick();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(main).getNextStartedActivity().getAction());

        // Declining keeps all four entries, the three images and .nomedia. Confirming removes them
        // all, the marker included, then starts a new main activity and finishes this one.
        page.findViewById(R.id.borrar).performClick();
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(4, storage("WhatsRemoved/Images").list().length);
        page.findViewById(R.id.borrar).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, storage("WhatsRemoved/Images").list().length);
        assertEquals(FragmentoPrincipal.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void otherFilesShowAColouredExtensionBoxAndOpenThroughTheFileProvider() throws Exception {
        AppHarness.forgetFileProviderRoots();
        grantStorage();
        file("WhatsRemoved/Audio/song.mp3", "mp3");
        FragmentoPrincipal main = Robolectric.buildActivity(FragmentoPrincipal.class).setup().get();
        main.findViewById(R.id.b6).performClick();
        waitFor(1000, () -> true);
        final RecyclerView grid = fragment(main, AudioListFragment.class).getView().findViewById(R.id.rv_images);
        waitFor(5000, () -> grid.getChildCount() == 1);
        View box = grid.getChildAt(0).findViewById(R.id.extension);
        assertEquals(View.VISIBLE, box.getVisibility());
        assertEquals("mp3", ((TextView) box.findViewById(R.id.extension_texto)).getText().toString());
        // The extension box shows the bare extension and a fixed background colour for mp3.
        assertEquals(Color.parseColor("#795548"), ((ColorDrawable) box.getBackground()).getColor());

        grid.getChildAt(0).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // The mp3 is opened with type audio/x-wav through the app's provider path.
        assertEquals("audio/x-wav", open.getType());
        assertEquals("content://" + app().getPackageName() + ".provider/external_files/WhatsRemoved/Audio/song.mp3", open.getDataString());
    }

    @Test
    public void withoutStorageTheGridStaysEmpty() throws Exception {
        // The file exists, but without grantStorage the page never sets an adapter.
        file("WhatsRemoved/Images/a.jpg", "a");
        FragmentoPrincipal main = Robolectric.buildActivity(FragmentoPrincipal.class).setup().get();
        main.findViewById(R.id.b3).performClick();
        waitFor(500, () -> true);
        RecyclerView grid = fragment(main, StatusImagesFragment.class).getView().findViewById(R.id.rv_images);
        assertNull(grid.getAdapter());
        assertEquals(0, grid.getChildCount());
    }
}
