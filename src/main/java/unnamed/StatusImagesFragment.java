/*
 * Supplies MediaListFragment with the removed images folder and media subfolder paths from
 * NotificationListenerWhite and with the images button label from string resources.
 */
package unnamed;

import electron.media.pro.deletedwhatsappchatrecovery.NotificationListenerWhite;
import electron.media.pro.deletedwhatsappchatrecovery.R;

public class StatusImagesFragment extends MediaListFragment {

    @Override
    String getFolderPath() {
        return NotificationListenerWhite.removedImagesPath;
    }

    @Override
    String getSubfolderPath() {
        return NotificationListenerWhite.removedImagesMediaPath;
    }

    @Override
    String getButtonText() {
        return getResources().getString(R.string.texto_boton_imagenes);
    }
}
