/*
 * Checks the shared behaviour of BitmapTransformation through Fit, a small subclass that records
 * the size it was asked for. The test covers which size reaches transformBitmap and when the input
 * resource comes back unchanged. It also covers when a new resource is made and which sizes are
 * refused.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPoolAdapter;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The shared base of Glide bitmap transformations. */
@RunWith(RobolectricTestRunner.class)
public class BitmapTransformationTest {
    /**
     * Glide's adapter pool, which keeps no bitmaps for reuse; the Fit instances and the source
     * resource share it.
     */
    final BitmapPool pool = new BitmapPoolAdapter();

    /** Scales to the asked size, or keeps the bitmap when it already has it. */
    class Fit extends BitmapTransformation {
        /**
         * The outWidth and outHeight from the latest transformBitmap call.
         */
        int askedWidth, askedHeight;

        Fit() {
            super(pool);
        }

        @Override
        protected Bitmap transformBitmap(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
            askedWidth = outWidth;
            askedHeight = outHeight;
            // Returning the input bitmap itself is what makes the base class hand back the
            // original resource.
            if (toTransform.getWidth() == outWidth && toTransform.getHeight() == outHeight)
                return toTransform;
            return Bitmap.createScaledBitmap(toTransform, outWidth, outHeight, true);
        }

        @Override
        public String getId() {
            return "fit";
        }
    }

    @Test
    public void sameBitmapKeepsTheResourceANewOneIsWrappedAndBadSizesThrow() {
        Resource<Bitmap> source = BitmapResource.obtain(Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888), pool);
        Fit fit = new Fit();

        // Integer.MIN_VALUE is Glide's original-size marker: the base class passes the bitmap's
        // own 40 by 20 on, Fit returns the same bitmap, and so the same resource comes back.
        assertSame(source, fit.transform(source, Integer.MIN_VALUE, Integer.MIN_VALUE));
        assertEquals(40, fit.askedWidth);
        assertEquals(20, fit.askedHeight);

        // A different size yields a new bitmap, which the base class wraps in a new
        // BitmapResource.
        Resource<Bitmap> scaled = fit.transform(source, 10, 5);
        assertNotSame(source, scaled);
        assertTrue(scaled instanceof BitmapResource);
        assertEquals(10, scaled.get().getWidth());
        assertEquals(5, scaled.get().getHeight());

        // A zero width or a negative height must throw IllegalArgumentException, and in both cases
        // the message names the width, 0 and 10.
        for (int[] size : new int[][]{{0, 10}, {10, -3}}) {
            try {
                fit.transform(source, size[0], size[1]);
                fail("accepted " + size[0] + "x" + size[1]);
            } catch (IllegalArgumentException expected) {
                assertTrue(expected.getMessage().contains("width: " + size[0]));
            }
        }
    }
}
