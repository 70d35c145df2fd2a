/*
 * Supplies MediaListFragment with the removed video folder and media subfolder paths from
 * NotificationListenerWhite and with the videos button label from string resources.
 */
package unnamed;

import electron.media.pro.deletedwhatsappchatrecovery.NotificationListenerWhite;
import electron.media.pro.deletedwhatsappchatrecovery.R;

public class VideosFragment extends MediaListFragment {
    @Override
    String getFolderPath() {
        return NotificationListenerWhite.removedVideoPath;
    }

    @Override
    String getSubfolderPath() {
        return NotificationListenerWhite.removedVideoMediaPath;
    }

    @Override
    String getButtonText() {
        return getResources().getString(R.string.texto_boton_videos);
    }
}
