package electron.media.pro.deletedwhatsappchatrecovery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Woken by the repeating alarm set in FileService.scheduleRestart.
 */
public class BroadcastReinicio extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.v("REINICIO","REINICIO");
        // This start is skipped when the chosen option keeps no files.
        FileService.ensureRunning(context);
    }
}
