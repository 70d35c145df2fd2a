package unnamed;

import electron.media.pro.deletedwhatsappchatrecovery.NotificationListenerWhite;
import electron.media.pro.deletedwhatsappchatrecovery.R;

/**
 * Image variant of MediaListFragment, which supplies the image folder, the subfolder and the
 * button label.
 */
public class StatusImagesFragment extends MediaListFragment {

    @Override
    String getFolderPath() {
        return NotificationListenerWhite.imagesFolderPath;
    }

    @Override
    String getSubfolderPath() {
        return NotificationListenerWhite.imagesSubfolderPath;
    }

    @Override
    String getButtonText() {
        return getResources().getString(R.string.texto_boton_imagenes);
    }
}
