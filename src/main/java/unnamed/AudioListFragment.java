/*
 * Points the shared media list at the removed-audio folder: the folder that is listed, the folder
 * the open button shows and the button label all come from these three overrides.
 */
package unnamed;

import electron.media.pro.deletedwhatsappchatrecovery.NotificationListenerWhite;
import electron.media.pro.deletedwhatsappchatrecovery.R;

public class AudioListFragment extends MediaListFragment {
    @Override
    String getFolderPath(){
        return(NotificationListenerWhite.removedAudioPath);
    }

    @Override
    String getSubfolderPath(){
        return(NotificationListenerWhite.removedAudioMediaPath);
    }

    @Override
    String getButtonText(){ return(getResources().getString(R.string.texto_boton_audios));}
}
