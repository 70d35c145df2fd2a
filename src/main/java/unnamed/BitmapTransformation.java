package unnamed;

import android.graphics.Bitmap;

import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;
import com.bumptech.glide.util.Util;

/**
 * Base class for bitmap transformations that share one pool; subclasses implement only
 * transformBitmap.
 */
public abstract class BitmapTransformation implements Transformation<Bitmap> {
    private BitmapPool bitmapPool;

    public BitmapTransformation(BitmapPool bitmapPool) {
        this.bitmapPool = bitmapPool;
    }

    @Override
    public final Resource<Bitmap> transform(Resource<Bitmap> resource, int outWidth, int outHeight) {
        // When Util.isValidDimensions rejects the sizes, this throws with both values in the message.
        if(!Util.isValidDimensions(outWidth, outHeight)) {
            throw new IllegalArgumentException("Cannot apply transformation on width: " + outWidth + " or height: " + outHeight + " less than or equal to zero and not Target.SIZE_ORIGINAL");
        } else {
            Bitmap toTransform = resource.get();
            // Integer.MIN_VALUE in either dimension means that dimension keeps the source bitmap's
            // own size.
            int targetWidth = outWidth == Integer.MIN_VALUE?toTransform.getWidth():outWidth;
            int targetHeight = outHeight == Integer.MIN_VALUE?toTransform.getHeight():outHeight;
            Bitmap transformed = this.transformBitmap(this.bitmapPool, toTransform, targetWidth, targetHeight);
            // If the subclass returns the same bitmap, the original resource is returned
            // unchanged; otherwise the new bitmap is passed to BitmapResource.obtain with the pool.
            return toTransform.equals(transformed)?resource:BitmapResource.obtain(transformed, this.bitmapPool);
        }
    }

    protected abstract Bitmap transformBitmap(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight);
}
