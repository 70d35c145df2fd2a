/*
 * Checks MediaListFragment helpers that need no screen: extension parsing, extension colours,
 * image detection by name and the intent openFile starts. The fragment is used bare and is never
 * attached to an activity.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.os.Environment;

import electron.media.pro.deletedwhatsappchatrecovery.AppHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the recovered media pages rest on. */
@RunWith(RobolectricTestRunner.class)
public class MediaListRulesTest {
    final MediaListFragment fragment = new MediaListFragment();

    @Test
    public void extensionIsTheLastDotSegmentElseArchivo() {
        assertEquals("opus", fragment.getExtension("a.b.opus"));
        assertEquals("hidden", fragment.getExtension(".hidden"));
        assertEquals("Archivo", fragment.getExtension("noext"));
        assertEquals("Archivo", fragment.getExtension("a."));
    }

    @Test
    public void extensionColoursAreFixedForKnownTypesAndComputedForOthers() {
        // Known extensions map to fixed colours, and upper-case JPEG still matches; others, like
        // abc, get a colour computed from the text, and distinct texts can share one, as oliver
        // and _ do.
        assertEquals(Color.parseColor("#3F51B5"), fragment.getExtensionColor("docx"));
        assertEquals(Color.parseColor("#EC407A"), fragment.getExtensionColor("3gp"));
        assertEquals(Color.parseColor("#009688"), fragment.getExtensionColor("JPEG"));
        assertEquals(Color.parseColor("#94123123"), fragment.getExtensionColor("abc"));
        assertEquals(fragment.getExtensionColor("oliver"), fragment.getExtensionColor("_"));
    }

    @Test
    public void imageFilesAreKnownByAnImageExtensionAnywhereInTheName() {
        // Case is ignored and the image extension may come before another one, as in a.png.txt; a
        // bare jpg with no dot does not count.
        assertTrue(MediaListFragment.isImageFile("photo.JPG"));
        assertTrue(MediaListFragment.isImageFile("a.png.txt"));
        assertFalse(MediaListFragment.isImageFile("note.opus"));
        assertFalse(MediaListFragment.isImageFile("jpg"));
    }

    static Intent open(String name) {
        Application app = RuntimeEnvironment.getApplication();
        // Builds the path under external storage's WhatsRemoved folder and returns the activity
        // intent openFile started from the application context.
        MediaListFragment.openFile(Environment.getExternalStorageDirectory() + "/WhatsRemoved/" + name, app);
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void openFilePicksTheMimeTypeByTheFirstMatchingExtension() {
        AppHarness.forgetFileProviderRoots();
        assertEquals("application/msword", open("report.docx").getType());
        assertEquals("audio/ogg", open("PTT-1.ogg").getType());
        assertEquals("video/*", open("clip.mp4").getType());
        assertEquals("application/zip", open("pack.zip").getType());
        assertEquals("application/x-rar-compressed", open("pack.rar").getType());
        Intent other = open("data.bin");
        assertEquals("*/*", other.getType());
        // The intent carries read permission on its URI, so the receiving app can read the file.
        assertTrue((other.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }
}
