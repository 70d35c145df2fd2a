package unnamed;

import android.graphics.Bitmap;

/**
 * Base class for bitmap transformations that share one pool; subclasses implement only
 * transformBitmap.
 */
public abstract class BitmapTransformation implements be<Bitmap> {
    private cc bitmapPool;

    public BitmapTransformation(cc bitmapPool1) {
        this.bitmapPool = bitmapPool1;
    }

    @Override
    public final by<Bitmap> a(by<Bitmap> resource, int outWidth, int outHeight) {
        // When ic.a rejects the sizes, this throws with both values in the message.
        if(!ic.a(outWidth, outHeight)) {
            throw new IllegalArgumentException("Cannot apply transformation on width: " + outWidth + " or height: " + outHeight + " less than or equal to zero and not Target.SIZE_ORIGINAL");
        } else {
            Bitmap toTransform = resource.b();
            // Integer.MIN_VALUE in either dimension means that dimension keeps the source bitmap's
            // own size.
            int targetWidth = outWidth == Integer.MIN_VALUE?toTransform.getWidth():outWidth;
            int targetHeight = outHeight == Integer.MIN_VALUE?toTransform.getHeight():outHeight;
            Bitmap transformed = this.transformBitmap(this.bitmapPool, toTransform, targetWidth, targetHeight);
            // If the subclass returns the same bitmap, the original resource is returned
            // unchanged; otherwise the new bitmap is passed to eh.a with the pool.
            return toTransform.equals(transformed)?resource:eh.a(transformed, this.bitmapPool);
        }
    }

    protected abstract Bitmap transformBitmap(cc pool, Bitmap toTransform, int outWidth, int outHeight);
}
