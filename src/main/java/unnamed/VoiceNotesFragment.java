/*
 * Supplies MediaListFragment with the removed voice notes folder and media subfolder paths from
 * NotificationListenerWhite and with the voice notes button label from string resources.
 */
package unnamed;

import electron.media.pro.deletedwhatsappchatrecovery.NotificationListenerWhite;
import electron.media.pro.deletedwhatsappchatrecovery.R;

public class VoiceNotesFragment extends MediaListFragment {
    @Override
    String getFolderPath() {
        return NotificationListenerWhite.removedVoiceNotesPath;
    }

    @Override
    String getSubfolderPath() {
        return NotificationListenerWhite.removedVoiceNotesMediaPath;
    }

    @Override
    String getButtonText() {
        return getResources().getString(R.string.texto_boton_notas_de_voz);
    }
}
