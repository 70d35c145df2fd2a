/*
 * Decodes an image file in the background and shows it in an ImageView. doInBackground goes
 * through decodeDefault and decodeBitmap to decodeScaledBitmap, which fits the image into a 200 by
 * 200 box. onPostExecute goes through handleResult to showBitmap on the UI thread. The view is
 * held weakly, so one that is gone by then is skipped.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

import electron.media.pro.deletedwhatsappchatrecovery.R;

import java.lang.ref.WeakReference;

class ImageLoadTask extends AsyncTask<Uri, Void, Bitmap> {
    Context context;
    private final WeakReference<ImageView> imageRef;
    ImageLoadTask(ImageView imageView, Context context) {
        this.context = context;
        imageRef = new WeakReference<ImageView>(imageView);
    }

    /**
     * Keeps the aspect ratio by shrinking whichever side overflows. A 400 by 200 file has ratio 2,
     * so the 200 by 200 box becomes 200 by 100, and a 100 by 300 file gives 66 by 200. A zero or
     * negative size skips scaling.
     */
    private Bitmap decodeScaledBitmap(Uri uri, int width, int height) {
        try {
            Bitmap bmp = BitmapFactory.decodeFile(uri.getPath());
            if (height > 0 && width > 0) {
                float ratio = (float) bmp.getWidth() / bmp.getHeight();
                if ((float) width / height > ratio) {
                    width = (int) (height * ratio);
                } else {
                    height = (int) (width / ratio);
                }
                bmp = Bitmap.createScaledBitmap(
                        bmp, width, height, true);
            }
            return bmp;
        } catch (OutOfMemoryError error) {
            return BitmapFactory.decodeResource(context.getResources(), R.drawable.icono);
        } catch (Exception ex) {
            return BitmapFactory.decodeResource(context.getResources(), R.drawable.icono);
        }
    }

    protected Bitmap decodeBitmap(Uri... params) {
        return decodeScaledBitmap(params[0], 200, 200);
    }

    protected void showBitmap(Bitmap result) {
        try {
            if (imageRef.get() != null && result != null) {
                final ImageView imageView = imageRef.get();
                if (imageView != null) {
                    imageView.setImageBitmap(result);
                    imageView.setVisibility(View.VISIBLE);
                }
            }
        } catch (OutOfMemoryError error) {} catch (Exception ex) {}
    }

    @Override
    protected Bitmap doInBackground(Uri... params) {
        return decodeDefault(params);
    }

    protected Bitmap decodeDefault(Uri... params) {
        return decodeBitmap(params);
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        handleResult(result);
    }

    protected void handleResult(Bitmap result) {
        super.onPostExecute(result);
        showBitmap(result);
    }
}
