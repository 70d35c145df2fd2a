package unnamed;

import android.content.Context;

import electron.media.pro.deletedwhatsappchatrecovery.MensajeService;

/**
 * What processNotifications needs before it runs: moveNewMediaFiles lists the media folders
 * without a null check, so they are made whenever storage may be written.
 */
public class ServiceSetup {
    public static void prepare(Context context) {
        if (MensajeService.hasStoragePermissions(context))
            MensajeService.createMediaFolders();
    }
}
