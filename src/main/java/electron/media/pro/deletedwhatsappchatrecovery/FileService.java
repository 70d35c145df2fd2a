/*
 * Runs a long-lived Android service that watches WhatsApp media folders on external storage with
 * FileObserver instances. It copies each new or changed file into a staging folder, and when the
 * original is deleted it copies the staged file into a recovered folder, records its name and, if
 * enabled, posts a notification. onCreate sets up one observer per enabled media type and a
 * NotesObserver on the voice-notes folder. The NotesObserver passes dotless names to watchFolder,
 * which adds one ChatFileObserver per subfolder; scanExistingFolders does the same for subfolders
 * changed in the last 48 hours. scheduleRestart arms a 15-minute repeating alarm that leads back
 * to ensureRunning, and each copy or recovery runs on its own thread after a short delay.
 */
package electron.media.pro.deletedwhatsappchatrecovery;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.FileObserver;
import android.os.IBinder;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.concurrent.Semaphore;

import unnamed.PreferencesHelper;

public class FileService extends Service {
    /**
     * Set to the service itself in onCreate; worker threads use it to write preferences and to
     * post notifications.
     */
    Context context;
    MediaObserver imageObserver;
    MediaObserver audioObserver;
    MediaObserver videoObserver;
    NotesObserver notesObserver;
    /**
     * Each worker thread sleeps this many milliseconds (500) before it touches any file.
     */
    int delayMillis=500;

    /**
     * On Android above N_MR1, that is API 26 and later, a background start must use
     * startForegroundService, and onCreate then calls startForeground. Start failures are
     * swallowed, so the alarm below is still armed.
     */
    public static void startFileService(Context context) {
        // The service starts, and the restart alarm is armed, only while the chosen option keeps
        // files.
        if(Instalacion.keepsFiles(context)) {
            try {
                Intent intentFileService = new Intent(context, FileService.class);
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
                    context.getApplicationContext().startForegroundService(intentFileService);
                } else
                    context.getApplicationContext().startService(intentFileService);
            } catch (Exception e) {
            }
            // Request code 7 and the same intent give the same PendingIntent each time, so
            // setRepeating replaces the earlier alarm instead of adding another one.
            scheduleRestart(context);
        }
    }

    /**
     * Holds every watched subfolder name, each prefixed with ",,". contains is a substring test,
     * so once ",,abc" is stored, a later call for "ab" is treated as already watched.
     */
    String watchedNames="";

    /**
     * Called from the scanner thread and from FileObserver event threads, so the name check and
     * the observer creation run under the lock.
     */
    public void watchFolder(String filename){
        try {
            lock.acquire();
            if(!watchedNames.contains(filename)){
                watchedNames+=",,"+filename;
                // The watched path is the external storage root plus the voice-notes path plus the
                // subfolder name, joined without adding a separator.
                ChatFileObserver fo=new ChatFileObserver(Environment.getExternalStorageDirectory().toString()+NotificationListenerWhite.whatsAppVoiceNotesPath+filename,FileObserver.ALL_EVENTS);
                fo.setRelativePath(filename);
                // The observer is kept in the list so it stays referenced; a FileObserver that is
                // garbage collected stops reporting events. onDestroy stops every observer in the
                // list.
                observers.add(fo);
                observers.get(observers.size()-1).startWatching();
            }
            lock.release();
        }catch (InterruptedException e){
            lock.release();
            System.out.println("Exception "+e.toString());
        }
    }

    /**
     * Gets one entry per subfolder passed to watchFolder; entries are only ever added.
     */
    ArrayList<ChatFileObserver> observers=new ArrayList<>();

    /**
     * One permit with fair ordering, so watchFolder callers get in one at a time, in arrival
     * order.
     */
    Semaphore lock=new Semaphore(1,true);
    /**
     * NotesObserver calls this with the file name of each event that carries a name.
     */
    public interface FileNameListener{
        void onFileName(String filename);
    }

    /**
     * Runs on worker threads. It always sets NUEVO_ARCHIVO_BORRADO, but posts a notification only
     * when NOTIFICACIONES is true (default false) and the device runs Android 8 or later.
     */
    static void notifyDeletedFile(File file, Context context){
        PreferencesHelper.putBoolean("NUEVO_ARCHIVO_BORRADO",true,context);
        if(PreferencesHelper.getBoolean("NOTIFICACIONES",false,context)){
            String pulsa_para_abrir= context.getResources().getString(R.string.pulsa_para_abrir);
            String archivo_detectado= context.getResources().getString(R.string.archivo_detectado);
            Intent intent = new Intent();
            intent.setAction(android.content.Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(file), "*/*");
            Uri uri=FileProvider.getUriForFile(context,context.getApplicationContext().getPackageName()+".provider",file);
            intent.setData(uri);
            // Grants the app that handles the intent read access to that content URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // The request code comes from the current time cut down to an int, so each
            // notification gets its own PendingIntent rather than reusing the previous one.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), intent, 0);
            // NotificationChannel exists only from API 26, so older devices stop here after the
            // flag is set and no notification is shown.
            if(Build.VERSION.SDK_INT<Build.VERSION_CODES.O)
                return;
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            String NOTIFICATION_CHANNEL_ID = "coordevcom.NOTIFICACION.whats";
            String channelName = "WhatsRemoved";
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.enableLights(false);
            notificationChannel.enableVibration(false);
            notificationChannel.setShowBadge(false);
            notificationChannel.setLightColor(Color.GREEN);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            // The channel is created again on every call; Android keeps the existing channel for
            // the same id.
            notificationManager.createNotificationChannel(notificationChannel);
            // A fixed id, so each new notification replaces the previous one instead of stacking.
            int NOTIFICACION = 987231;
            Notification.BigTextStyle bigTextStyle = new Notification.BigTextStyle()
                    .bigText(pulsa_para_abrir);
            Notification.Builder notificationBuilder = new Notification.Builder(context.getApplicationContext(), NOTIFICATION_CHANNEL_ID)
                    .setStyle(bigTextStyle)
                    .setContentTitle(archivo_detectado)
                    .setAutoCancel(true).setSmallIcon(R.drawable.notificacion)
                    .setContentIntent(pendingIntent)
                    .setWhen(System.currentTimeMillis());
            Notification notification = notificationBuilder.build();
            notificationManager.notify(NOTIFICACION, notification);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            context=this;
            // The media folders are created before any watching starts; a failure here is ignored.
            try{NotificationListenerWhite.createMediaFolders();}catch (Exception s){}
            // Without storage permission no observer is created, but the foreground notification
            // below is still posted.
            if (NotificationListenerWhite.hasStoragePermissions(this)) {
                // Preference defaults: IMAGEN and NOTA are on, AUDIO and VIDEO are off. The null
                // checks keep an observer from being created twice.
                if (imageObserver == null && PreferencesHelper.getBoolean("IMAGEN", true,this)) {
                    imageObserver = new MediaObserver(Environment.getExternalStorageDirectory().toString() + NotificationListenerWhite.whatsAppImagesPath, FileObserver.ALL_EVENTS);
                    // Arguments go in the order source, staging, recovered; each is a path below
                    // the external storage root.
                    imageObserver.setPaths(NotificationListenerWhite.whatsAppImagesPath, NotificationListenerWhite.removedImagesMediaPath, NotificationListenerWhite.removedImagesPath);
                    imageObserver.startWatching();
                }
                if (audioObserver == null && PreferencesHelper.getBoolean("AUDIO", false,this)) {
                    audioObserver = new MediaObserver(Environment.getExternalStorageDirectory().toString() + NotificationListenerWhite.whatsAppAudioPath, FileObserver.ALL_EVENTS);
                    audioObserver.setPaths(NotificationListenerWhite.whatsAppAudioPath, NotificationListenerWhite.removedAudioMediaPath, NotificationListenerWhite.removedAudioPath);
                    audioObserver.startWatching();
                }
                if (videoObserver == null && PreferencesHelper.getBoolean("VIDEO", false,this)) {
                    videoObserver = new MediaObserver(Environment.getExternalStorageDirectory().toString() + NotificationListenerWhite.whatsAppVideoPath, FileObserver.ALL_EVENTS);
                    videoObserver.setPaths(NotificationListenerWhite.whatsAppVideoPath, NotificationListenerWhite.removedVideoMediaPath, NotificationListenerWhite.removedVideoPath);
                    videoObserver.startWatching();
                }
                if (notesObserver == null && PreferencesHelper.getBoolean("NOTA", true,this)) {
                    notesObserver = new NotesObserver(Environment.getExternalStorageDirectory().toString() + NotificationListenerWhite.whatsAppVoiceNotesPath, FileObserver.ALL_EVENTS);
                    notesObserver.setFolder(NotificationListenerWhite.whatsAppVoiceNotesPath);
                    notesObserver.setListener(new NameWatchListener());
                    notesObserver.startWatching();
                    // Existing subfolders are picked up here and again in onStartCommand; the name
                    // check in watchFolder stops duplicate observers.
                    scanExistingFolders();
                }
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String id = "Color.com.whats_removed";
                // IMPORTANCE_MIN keeps the ongoing foreground notification as low-key as the
                // system allows.
                int importance = NotificationManager.IMPORTANCE_MIN;
                NotificationChannel notificationChannel = new NotificationChannel(id, "WhatsRemoved", importance);
                notificationChannel.setImportance(importance);
                ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(notificationChannel);
                // The notification names the channel; without one, Android 8 and later reject it.
                startForeground(100, new Notification.Builder(this, id).build());
            }
        }catch (OutOfMemoryError e){}
    }

    /**
     * Every start request rescans the subfolders. START_STICKY asks the system to recreate the
     * service if it kills it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        scanExistingFolders();
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // The observers stop with the service; a new instance sets them up again in onCreate.
        for (FileObserver observer : new FileObserver[]{imageObserver, audioObserver, videoObserver, notesObserver})
            if (observer != null)
                observer.stopWatching();
        for (ChatFileObserver observer : observers)
            observer.stopWatching();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        return null;
    }

    /**
     * Watches one media folder. New or changed files are copied from sourcePath to stagingPath;
     * when a file is deleted, its staged copy is copied to recoveredPath.
     */
    final class MediaObserver extends FileObserver {
        private MediaObserver(String path, int mask) {
            super(path, mask);
            moved=false;
        }

        String sourcePath,stagingPath,recoveredPath;
        boolean moved;
        /**
         * The copy goes from sourcePath to stagingPath on a new thread for each event.
         */
        void copyToStaging(String filename){
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(delayMillis);
                    } catch (InterruptedException e) {
                        // The interrupt flag is restored and the copy still goes ahead.
                        Thread.currentThread().interrupt();
                    }
                    try{
                        File file=new File(Environment.getExternalStorageDirectory().getAbsolutePath()+sourcePath+filename);
                        // For filename "a.jpg", the copy goes from root+sourcePath+"a.jpg" to
                        // root+stagingPath+"a.jpg".
                        File file2=new File(Environment.getExternalStorageDirectory().getAbsolutePath()+stagingPath+filename);
                        NotificationListenerWhite.copyWhenStable(file,file2);
                    }catch (Exception e){}
                }
            }).start();
        }
        void setPaths(String sourcePath,String stagingPath,String recoveredPath){
            this.recoveredPath=recoveredPath;
            this.stagingPath=stagingPath;
            this.sourcePath=sourcePath;
        }
        /**
         * When a watched file is deleted, its copy under stagingPath is moved to recoveredPath,
         * with ".opus" removed from the name.
         */
        void recoverFile(final String filename){
            // A DELETE_SELF event for the watched folder itself comes with a null name, so nothing
            // is recovered for it.
            if(filename==null)
                return;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    MensajeService.createMediaFolders();
                    // replace removes every ".opus": "a.opus" becomes "a" and "x.opus.opus"
                    // becomes "x".
                    String name=filename.replace(".opus","");
                    try {Thread.sleep(delayMillis);} catch (InterruptedException e) {Thread.currentThread().interrupt();}
                    try {
                        File stagedFile=new File(Environment.getExternalStorageDirectory().getAbsolutePath()+stagingPath+name);
                        String absPath=Environment.getExternalStorageDirectory().getAbsolutePath()+recoveredPath+name;
                        File destFile=new File(absPath);
                        try {
                            // The name is recorded under a key per recovered path before the
                            // copy, so it is stored even if the copy fails.
                            PreferencesHelper.putString("ULTIMO_BORRADO/"+recoveredPath,name,context);
                            NotificationListenerWhite.copyWhenStable(stagedFile, destFile);
                            // The staged file is deleted only after the copy call returns without
                            // throwing.
                            NotificationListenerWhite.deleteFile(stagedFile);
                        }
                        catch (Exception e){
                        }
                        // The notification is sent only when the recovered file is there.
                        if(destFile.exists())
                            notifyDeletedFile(destFile,context);
                    }
                    catch (Exception e){
                    }
                }
            }).start();
        }

        @Override
        public void onEvent(int event, final String filename) {
            // Masking with ALL_EVENTS removes flag bits such as the directory flag, so the cases
            // match the plain event codes.
            switch (event&FileObserver.ALL_EVENTS){
                // A file whose attributes change after it was created is copied to staging again.
                case  FileObserver.ATTRIB:
                    if(moved){
                        moved=false;
                        copyToStaging(filename);
                    }
                    else
                    {
                        moved=false;
                        copyToStaging(filename);
                    }
                    break;
                case FileObserver.CREATE:
                    copyToStaging(filename);
                    break;
                case  FileObserver.DELETE:
                    recoverFile(filename);
                    break;
                case FileObserver.DELETE_SELF:
                    recoverFile(filename);
                    break;
            }
        }
    }

    /**
     * Watches one subfolder of the voice-notes folder. Files are copied into
     * removedVoiceNotesMediaPath, and when one is deleted it is copied on to removedVoiceNotesPath
     * with an ".ogg" name.
     */
    final class ChatFileObserver extends FileObserver {
        boolean movedFrom;
        private ChatFileObserver(String path, int mask) {
            super(path, mask);
            movedFrom=false;
            relativePath="";
        }
        /**
         * The subfolder name; it stays "" until setRelativePath is called.
         */
        String relativePath;
        void setRelativePath(String filename){
            relativePath=filename;
        }
        /**
         * Copies the file and leaves the source in place. The subfolder is dropped from the
         * staging name, so files with the same name in two subfolders share one staged path.
         */
        void moveFile(final String filename){
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {Thread.sleep(delayMillis);} catch (InterruptedException e) {Thread.currentThread().interrupt();}
                    try{
                        File file=new File(Environment.getExternalStorageDirectory().getAbsolutePath()+NotificationListenerWhite.whatsAppVoiceNotesPath+relativePath+"/"+filename);
                        File file2=new File(Environment.getExternalStorageDirectory().getAbsolutePath()+NotificationListenerWhite.removedVoiceNotesMediaPath+filename);
                        NotificationListenerWhite.copyWhenStable(file,file2);
                    }
                    catch (Exception e){
                    }
                }
            }).start();

        }

        void recoverAudio(final String filename){
            if(filename==null)
                return;
            // "...".contains matches only '.', so q counts the dots in the name: "a.opus" gives 1
            // and goes on, while "a.opus.tmp" gives 2 and returns.
            int q=0;
            for(int i=0;i<filename.length();i++)
                if("...".contains(""+filename.charAt(i))  )
                    q+=1;
            if(q>1)
                return;
            // Only names containing "opus" are recovered; any other deletion is ignored.
            if(!filename.contains("opus"))
                return;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    MensajeService.createMediaFolders();
                    String name=filename.replace(".opus","");
                    try {
                        Thread.sleep(delayMillis);
                    } catch (InterruptedException e) {
                            Thread.currentThread().interrupt();
                    }
                    try {
                        // For "a.opus", the staged file is removedVoiceNotesMediaPath+"a.opus",
                        // the recovered file is removedVoiceNotesPath+"a.ogg", and "a.ogg" is
                        // stored as the last deleted name.
                        File stagedFile=new File(Environment.getExternalStorageDirectory().getAbsolutePath()+NotificationListenerWhite.removedVoiceNotesMediaPath+filename);
                        File recoveredFile=new File(Environment.getExternalStorageDirectory().getAbsolutePath()+NotificationListenerWhite.removedVoiceNotesPath+name+".ogg");
                        try{
                            PreferencesHelper.putString("ULTIMO_BORRADO/"+MensajeService.recoveredVoiceNotesDir,name+".ogg",context);
                            NotificationListenerWhite.copyWhenStable(stagedFile, recoveredFile);
                            NotificationListenerWhite.deleteFile(stagedFile);
                        }
                        catch (Exception e){
                        }
                        if(recoveredFile.exists())
                            notifyDeletedFile(recoveredFile,context);
                    }
                    catch (Exception e){}
                }
            }).start();
        }
        @Override
        public void onEvent(int event, final String filename) {
            switch (event&FileObserver.ALL_EVENTS){
                case  FileObserver.ATTRIB:
                    if(movedFrom){
                        movedFrom=false;
                        moveFile(filename);
                    }
                    else
                    {
                        movedFrom=false;
                        moveFile(filename);
                    }
                    break;
                // MOVED_TO alone copies nothing; only ATTRIB, CREATE and the delete events start
                // work.
                case  FileObserver.MOVED_TO:
                    movedFrom=true;
                    break;
                case FileObserver.CREATE:
                    moveFile(filename);
                    break;
                case  FileObserver.DELETE:
                    recoverAudio(filename);
                    break;
                case FileObserver.DELETE_SELF:
                    recoverAudio(filename);
                    break;
            }
        }
    }

    /**
     * Watches the voice-notes root itself and hands each event's file name to the listener. With
     * NameWatchListener, this is how new subfolders get their own observers.
     */
    public class NotesObserver extends FileObserver {

        String folder;
        private FileNameListener listener;
        private NotesObserver(String path, int mask) {
            super(path, mask);
        }
        public void setListener(FileNameListener listener) {
            this.listener = listener;
        }
        void setFolder(String folder){
            this.folder=folder;
        }
        public void notifyListener(String name){
            if(listener!=null)
                listener.onFileName(name);
        }

        class DelayedNotify implements Runnable {
            @Override
            public void run() {
                try{Thread.sleep(delayMillis);}catch (InterruptedException e){Thread.currentThread().interrupt();}
            }
        }

        void notifyLater(String filename){
            new Thread(new DelayedNotify()).start();
        }

        @Override
        public void onEvent(int event, String filename) {

            // The listener gets the name for every event type, not just CREATE, so the same folder
            // name can arrive many times; watchFolder skips names it already has.
            if(filename!=null)
                notifyListener(filename);
            switch (event&FileObserver.ALL_EVENTS){
                case FileObserver.CREATE:
                    notifyLater(filename);
                    break;
            }
        }
    }

    /**
     * For example, a subfolder last modified three days ago fails the age test and is not watched,
     * and a plain file always fails the directory test.
     */
    class FolderFilter implements FilenameFilter {
        @Override
        public boolean accept(File dir, String name) {
            // 172800000 ms is 48 hours. The age test reads each subdirectory's own time, so only
            // those changed in the last two days are watched.
            return (new File(dir, name)).isDirectory() && (System.currentTimeMillis()-172800000L) < new File(dir, name).lastModified();
        }
    }

    class NameWatchListener implements FileNameListener{
        @Override
        public void onFileName(String filename) {
            // A name without a dot, such as "abc", is treated as a subfolder; "abc.opus" is
            // ignored.
            if(!filename.contains("."))
                watchFolder(filename);
        }
    }

    class DirectoryScanner implements Runnable{
        @Override
        public void run() {
            // File.list returns null when the folder is missing or cannot be read, and children
            // then stays null, so nothing is watched.
            String[] children=null;
            try {
                File directory = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+NotificationListenerWhite.whatsAppVoiceNotesPath);
                children = directory.list(new FolderFilter());
            }catch (Exception e){
            }
            if(children!=null)
                for (String filename : children)
                    try{
                        watchFolder(filename);
                    }
                    catch (Exception e){
                        // The first exception from watchFolder ends the scan, so the remaining
                        // subfolders are left unwatched.
                        break;
                    }
        }
    }

    /**
     * RTC_WAKEUP wakes the device when the alarm is due. A call at time t fires first at t + 15
     * minutes and then every 15 minutes, each time sending a broadcast to BroadcastReinicio.
     */
    static void scheduleRestart(Context context){
        AlarmManager alarm = (AlarmManager)context. getSystemService(Context.ALARM_SERVICE);
        final int id = 7;
        // Fifteen minutes for both the first trigger and the repeat.
        final long timeUntilNotification = AlarmManager.INTERVAL_FIFTEEN_MINUTES;
        final long repeatInterval = AlarmManager.INTERVAL_FIFTEEN_MINUTES;
        long trigger = System.currentTimeMillis() + timeUntilNotification;
        Intent intent = new Intent(context, BroadcastReinicio.class);
        PendingIntent alarmIntent = PendingIntent.getBroadcast(context, id, intent, 0);
        alarm.setRepeating(AlarmManager.RTC_WAKEUP, trigger, repeatInterval, alarmIntent);
    }

    /**
     * Does the same start as startFileService but does not call scheduleRestart, so the alarm
     * receiver starts the service without re-arming its own alarm.
     */
    static void ensureRunning(Context context) {
        if (Instalacion.keepsFiles(context)) {
            try {
                Intent intentFileService = new Intent(context, FileService.class);
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1)
                    context.getApplicationContext().startForegroundService(intentFileService);
                else
                    context.getApplicationContext().startService(intentFileService);
            } catch (Exception e) {
            }
        }
    }


    /**
     * The permission is checked before the scan, and the scan itself runs on a new thread, off the
     * caller's thread; an OutOfMemoryError while starting it is swallowed.
     */
    void scanExistingFolders() {
        try {
            if (NotificationListenerWhite.hasStoragePermissions(this)) {
                new Thread(new DirectoryScanner()).start();
            }
        }catch (OutOfMemoryError e){}
    }

}
