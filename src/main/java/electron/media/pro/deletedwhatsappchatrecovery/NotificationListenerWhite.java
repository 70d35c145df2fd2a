/*
 * Watches posted notifications and passes those from packages whose names contain a filter word to
 * MensajeService, but only while Instalacion.keepsMessages allows it. It keeps itself bound
 * through a repeating alarm: the alarm's intent comes back through onStartCommand and handleIntent
 * to rebindListener, which turns the component off and on and asks the system to rebind it. Static
 * helpers copy recent media from the source folders named by the whatsApp*Path constants into the
 * removed*Path folders under external storage, on background threads, and then delete copies that
 * are no longer recent. syncMediaFolders judges recency by a yyyyMMdd stamp in the file name,
 * while MediaCleanUpTask judges it by modification time. Both wait through copyWhenStable for a
 * source file to stop growing, and both run only when hasStoragePermissions passes.
 */
package electron.media.pro.deletedwhatsappchatrecovery;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.text.format.DateUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import unnamed.FileItem;
import unnamed.PreferencesHelper;

public class NotificationListenerWhite extends NotificationListenerService implements Thread.UncaughtExceptionHandler{
    final String colorTag = "magenta";

    static String musicIcon = "\ud83c\udfb5";
    static String cameraIcon = "\ud83d\udcf7";
    static String videoIcon = "\ud83c\udfa5";
    static String microphoneIcon = "\ud83c\udfa4";

    /**
     * Action carried by the rebind alarm's intent; handleIntent rebinds only when an incoming
     * intent has exactly this action, so other start intents do nothing.
     */
    final String actionName = "actualizar.listener";
    /**
     * The same id goes to notify and to startForeground, so the ongoing foreground notification
     * and the posted one are a single entry.
     */
    final int notificationId = 35467;

    /**
     * All path constants are relative to the external storage root and end with a slash, because
     * callers append a bare file name to them directly.
     */
    public static String whatsAppImagesPath = "/WhatsApp/Media/WhatsApp Images/";
    /**
     * Each media kind has two destinations: a removed*Path folder and a removed*MediaPath folder
     * under Media; createMediaFolders makes all eight.
     */
    public static String removedImagesMediaPath = "/WhatsRemoved/Media/Images/";
    public static String removedImagesPath= "/WhatsRemoved/Images/";

    public static String whatsAppVideoPath = "/WhatsApp/Media/WhatsApp Video/";
    public static String removedVideoMediaPath = "/WhatsRemoved/Media/Video/";
    public static String removedVideoPath= "/WhatsRemoved/Video/";


    public static String whatsAppAudioPath = "/WhatsApp/Media/WhatsApp Audio/";
    public static String removedAudioMediaPath = "/WhatsRemoved/Media/Audio/";
    public static String removedAudioPath = "/WhatsRemoved/Audio/";

    /**
     * Voice notes sit one level deeper than the other kinds, in subfolders of this path, which is
     * why MediaCleanUpTask lists subdirectories first.
     */
    static String whatsAppVoiceNotesPath = "/WhatsApp/Media/WhatsApp Voice Notes/";
    public static String removedVoiceNotesMediaPath = "/WhatsRemoved/Media/Voice Notes/";
    public static String removedVoiceNotesPath = "/WhatsRemoved/Voice Notes/";

    /**
     * Each entry pairs a short and a long text with a language tag written in Android
     * resource-qualifier form, such as a region suffix with an r prefix or a b+ script tag, so
     * entries can be matched against resource locale names.
     */
    LocalizedMessage[] localizedMessages = {
        new LocalizedMessage(this, "Hierdie boodskap was uitgevee","Hierdie boodskap was van almal uitgevee","af"),//afrikaans
        new LocalizedMessage(this,"This message was deleted","This message was deleted for everyone","am"),//amharick

        new LocalizedMessage(this,"تم حذف هذه الرسالة","تم حذف هذه الرسالة لدى الجميع","ar"),//arabic
        new LocalizedMessage(this,"Bu ismarıc silindi","Bu ismarıc hamı üçün silindi","az"),//azerbaijani
        new LocalizedMessage(this,"Bu ismarıc silindi","Bu ismarıc hamı üçün silindi","az-rAZ"),//azerbaijani

        new LocalizedMessage(this,"This message was deleted","This message was deleted for everyone","b+sr+Latn"),//Serbian(Latin)
        new LocalizedMessage(this,"This message was deleted","This message was deleted for everyone","be"),//Belarusian
        new LocalizedMessage(this,"This message was deleted","This message was deleted for everyone","be-rBY"),//Belarusian
        //bulgarian
        new LocalizedMessage(this,"Съобщението беше изтрито","Съобщението беше изтрито за всички","bg"),//bulgarian
        //Bangla
        new LocalizedMessage(this,"এই বার্তাটি মুছে ফেলা হয়েছে","এই বার্তাটি সবার জন্য মুছে ফেলা হয়েছে","bn"),
        new LocalizedMessage(this,"এই বার্তাটি মুছে ফেলা হয়েছে","এই বার্তাটি সবার জন্য মুছে ফেলা হয়েছে","bn-rBD"),
        new LocalizedMessage(this,"This message was deleted","This message was deleted for everyone","bs"),//Bosnian
        new LocalizedMessage(this,"This message was deleted","This message was deleted for everyone","bs-rBA"),//Bosnian
        new LocalizedMessage(this,"Aquest missatge està esborrat","Aquest missatge ha estat eliminat per a tothom","ca"),//Catalan
        new LocalizedMessage(this,"Tato zpráva byla odstraněna","Tato zpráva byla pro všechny odstraněna","cs"),//Czech
        new LocalizedMessage(this,"Denne besked blev slettet.","Denne besked blev slettet hos alle","da"),
        new LocalizedMessage(this,"Diese Nachricht wurde gelöscht","Diese Nachricht wurde für alle gelöscht","de"),
        new LocalizedMessage(this,"Αυτό το μήνυμα διαγράφηκε","Το μήνυμα διαγράφηκε από όλους","el"),//greek

        new LocalizedMessage(this,"This message was deleted","This message was deleted for everyone","en-rAU"),//australian english
        new LocalizedMessage(this,"This message was deleted","This message was deleted for everyone","en-rCA"),//canadian english
        new LocalizedMessage(this,"This message was deleted","This message was deleted for everyone","en-rGB"),//british english
        new LocalizedMessage(this,"This message was deleted","This message was deleted for everyone","en-rIN"),//indian english

        new LocalizedMessage(this,"Este mensaje fue eliminado","Este mensaje fue eliminado para todos","es"),//spanish
        new LocalizedMessage(this,"Este mensaje fue eliminado","Este mensaje fue eliminado para todos","es-rUS"),//spanish
        new LocalizedMessage(this,"See sõnum on kustutatud","See sõnum on kõigilt kustutatud","et"),//Estoinian
        new LocalizedMessage(this,"See sõnum on kustutatud","See sõnum on kõigilt kustutatud","et-rEE"),//estoinian
        new LocalizedMessage(this,"This message was deleted","This message was deleted for everyone","eu"),//basque
        new LocalizedMessage(this,"This message was deleted","This message was deleted for everyone","eu-rES"),//Basque
        //persian
        new LocalizedMessage(this,"این پیام حذف شد","این پیام برای همه حذف شد","fa"),
        new LocalizedMessage(this,"Tämä viesti poistettiin.","Tämä viesti poistettiin kaikilta","fi"),//finnish
        new LocalizedMessage(this,"Ce message a été supprimé","Ce message a été supprimé pour tout le monde","fr"),//french
        new LocalizedMessage(this,"Ce message a été supprimé","Ce message a été supprimé pour tout le monde","fr-rCA"),//french
        new LocalizedMessage(this,"This message was deleted","This message was deleted for everyone","gl"),//galician
        new LocalizedMessage(this,"This message was deleted","This message was deleted for everyone","gl-rES"),//galician
        //gujarati
        new LocalizedMessage(this,"આ સંદેશ રદ્દ કરાયો","આ સંદેશ બધા માટે રદ્દ કરાયો","gu"),
        new LocalizedMessage(this,"આ સંદેશ રદ્દ કરાયો","આ સંદેશ બધા માટે રદ્દ કરાયો","gu-rIN"),
        //hebrew
        new LocalizedMessage(this,"הודעה זו נמחקה","הודעה זו נמחקה אצל כולם","he"),
        //(hindi)
        new LocalizedMessage(this,"यह संदेश मिटाया गया","इस संदेश को सभी के लिए मिटाया गया","hi"),
        new LocalizedMessage(this,"Ova poruka je izbrisana","Ova poruka je izbrisana za svakoga","hr"),//croatian
        new LocalizedMessage(this,"Ez az üzenet törlésre került","Ez az üzenet mindenkinél törlésre került","hu"),//hungarian
        new LocalizedMessage(this,"This message was deleted","This message was deleted for everyone","hy"),//Armenian
        new LocalizedMessage(this,"This message was deleted","This message was deleted for everyone","hy-rAM"),//Armenian
        new LocalizedMessage(this,"Pesan ini telah dihapus","Pesan ini telah dihapus untuk semua orang","id"),//indonesian
        new LocalizedMessage(this,"Pesan ini telah dihapus","Pesan ini telah dihapus untuk semua orang","in"),//indonesian
        new LocalizedMessage(this,"This message was deleted","This message was deleted for everyone","is"),//Icelandic
        new LocalizedMessage(this,"This message was deleted","This message was deleted for everyone","is-rIS"),//Icelandic
        new LocalizedMessage(this,"Questo messaggio è stato eliminato","Il messaggio è stato eliminato per tutti","it"),//italian
        //hebrew
        new LocalizedMessage(this,"\u200fהודעה זו נמחקה","הודעה זו נמחקה אצל כולם","iw"),
        new LocalizedMessage(this,"このメッセージは削除されました","このメッセージは全員分削除されました","ja"),//japanese

        new LocalizedMessage(this,"This message was deleted","This message was deleted for everyone","ka"),//Georgian
        new LocalizedMessage(this,"This message was deleted","This message was deleted for everyone","ka-rGE"),//Georgian
        new LocalizedMessage(this,"Бұл хат жойылды","Бұл хат барлығы үшін жойылды","kk"),//Kazakh
        new LocalizedMessage(this,"Бұл хат жойылды","Бұл хат барлығы үшін жойылды","kk-rKZ"),//Kazakh

        new LocalizedMessage(this,"This message was deleted","This message was deleted for everyone","km"),//khmer
        new LocalizedMessage(this,"This message was deleted","This message was deleted for everyone","km-rKH"),//khmer
        //kannada
        new LocalizedMessage(this,"ಈ ಸಂದೇಶವು ಅಳಿಸಲ್ಪಟ್ಟಿದೆ","ಈ ಸಂದೇಶವು ಎಲ್ಲರಿಗೂ ಅಳಿಸಲ್ಪಟ್ಟಿದೆ","kn"),
        new LocalizedMessage(this,"ಈ ಸಂದೇಶವು ಅಳಿಸಲ್ಪಟ್ಟಿದೆ","ಈ ಸಂದೇಶವು ಎಲ್ಲರಿಗೂ ಅಳಿಸಲ್ಪಟ್ಟಿದೆ","kn-rIN"),
        //Korean
        new LocalizedMessage(this,"이 메시지는 삭제되었습니다","이 메시지는 모든 멤버에게서 삭제되었습니다.","ko"),
        new LocalizedMessage(this,"This message was deleted","This message was deleted for everyone","ky"),//Kyrgyz
        new LocalizedMessage(this,"This message was deleted","This message was deleted for everyone","ky-rKG"),//Kyrgyz
        new LocalizedMessage(this,"This message was deleted","This message was deleted for everyone","lo"),//Lao
        new LocalizedMessage(this,"This message was deleted","This message was deleted for everyone","lo-rLA"),//Lao

        new LocalizedMessage(this,"Ši žinutė buvo ištrinta","Ši žinutė buvo ištrinta visiems","lt"),//Lithuanian
        new LocalizedMessage(this,"Šī ziņa tika izdzēsta","Šī ziņa tika izdzēsta visiem saņēmējiem","lv"),//Latvian
        //macedonian
        new LocalizedMessage(this,"Оваа порака беше избришана","Оваа порака беше избришана за сите","mk"),
        new LocalizedMessage(this,"Оваа порака беше избришана","Оваа порака беше избришана за сите","mk-rMK"),
        //malayalam
        new LocalizedMessage(this,"ഈ സന്ദേശം ഇല്ലാതാക്കിയതാണ്","ഈ സന്ദേശം എല്ലാവർക്കും ഇല്ലാതാക്കിയതാണ്","ml"),
        new LocalizedMessage(this,"ഈ സന്ദേശം ഇല്ലാതാക്കിയതാണ്","ഈ സന്ദേശം എല്ലാവർക്കും ഇല്ലാതാക്കിയതാണ്","ml-rIN"),

        new LocalizedMessage(this,"This message was deleted","This message was deleted for everyone","mn"),//Mongolian
        new LocalizedMessage(this,"This message was deleted","This message was deleted for everyone","mn-rMN"),//Mongolian
        //marathi(India)
        new LocalizedMessage(this,"हा संदेश हटविण्यात आला होता.","हा संदेश सर्वांसाठी हटविण्यात आला होता","mr"),
        new LocalizedMessage(this,"हा संदेश हटविण्यात आला होता.","हा संदेश सर्वांसाठी हटविण्यात आला होता","mr-rIN"),
        //malay
        new LocalizedMessage(this,"Mesej ini telah dipadam","Mesej ini telah dipadam untuk semua orang","ms"),//Malay
        new LocalizedMessage(this,"Mesej ini telah dipadam","Mesej ini telah dipadam untuk semua orang","ms-rMY"),//Malay
        new LocalizedMessage(this,"This message was deleted","This message was deleted for everyone","my"),//Burmese
        new LocalizedMessage(this,"This message was deleted","This message was deleted for everyone","nb"),//Norwegian
        new LocalizedMessage(this,"Denne meldingen ble slettet.","Denne meldingen ble slettet for alle","nb-rNO"),//norwegian
        new LocalizedMessage(this,"Dit bericht is verwijderd","Dit bericht is verwijderd voor iedereen","nl"),//Dutch

        new LocalizedMessage(this,"This message was deleted","This message was deleted for everyone","ne"),//Nepali
        new LocalizedMessage(this,"This message was deleted","This message was deleted for everyone","ne-rNP"),//Nepali
        new LocalizedMessage(this,"This message was deleted","This message was deleted for everyone","nl"),//Dutch
        //panjabi
        new LocalizedMessage(this,"ਇਸ ਸੁਨੇਹੇ ਨੂੰ ਹਟਾਇਆ ਗਿਆ","ਇਸ ਸੁਨੇਹੇ ਨੂੰ ਹਰੇਕ ਲਈ ਹਟਾਇਆ ਗਿਆ ਸੀ","pa"),
        new LocalizedMessage(this,"ਇਸ ਸੁਨੇਹੇ ਨੂੰ ਹਟਾਇਆ ਗਿਆ","ਇਸ ਸੁਨੇਹੇ ਨੂੰ ਹਰੇਕ ਲਈ ਹਟਾਇਆ ਗਿਆ ਸੀ","pa-rIN"),
        new LocalizedMessage(this,"Ta wiadomość została usunięta","Ta wiadomość została usunięta u wszystkich","pl"),//Polish
        new LocalizedMessage(this,"Esta mensagem foi apagada pelo remetente.","Esta mensagem foi apagada pelo remetente.","pt"),//Esta mensagem foi apagada pelo remetente.
        //portuguese
        new LocalizedMessage(this,"Esta mensagem foi apagada","Esta mensagem foi apagada para todos","pt-rBR"),
        new LocalizedMessage(this,"Esta mensagem foi apagada pelo remetente.","Esta mensagem foi apagada pelo remetente.","pt-rPT"),
        new LocalizedMessage(this,"Acest mesaj a fost șters","Acest mesaj a fost șters pentru toată lumea","ro"),//romanian
        //russian
        new LocalizedMessage(this,"Данное сообщение удалено","Данное сообщение было удалено у всех","ru"),
        new LocalizedMessage(this,"This message was deleted","This message was deleted for everyone","si"),//Sinhala
        new LocalizedMessage(this,"This message was deleted","This message was deleted for everyone","si-rLK"),//Sinhala
        new LocalizedMessage(this,"Táto správa bola odstránená","Táto správa bola u všetkých odstránená","sk"),//slovak
        new LocalizedMessage(this,"To sporočilo je bilo izbrisano","To sporočilo je bilo izbrisano za vse","sl"),//slovenian
        new LocalizedMessage(this,"This message was deleted","This message was deleted for everyone","sq"),//albanian
        new LocalizedMessage(this,"This message was deleted","This message was deleted for everyone","sq-rAL"),//albanian
        new LocalizedMessage(this,"Ова порука је избрисана","Ова порука је избрисана за све","sr"),//serbian
        //swedisn
        new LocalizedMessage(this,"Detta meddelande raderades","Detta meddelande raderades för alla","sv"),//swedish
        new LocalizedMessage(this,"Ujumbe huu ulifutwa","Ujumbe huu umefutwa kwa kila mmoja","sw"),//swahili
        //Tamil
        new LocalizedMessage(this,"இத்தகவல் திரும்பப்பெறப்பட்டது","இத்தகவல் அனைவரிடத்திலும் அழிக்கப்பட்டது","ta"),
        new LocalizedMessage(this,"இத்தகவல் திரும்பப்பெறப்பட்டது","இத்தகவல் அனைவரிடத்திலும் அழிக்கப்பட்டது","ta-rIN"),
        new LocalizedMessage(this,"This message was deleted","This message was deleted for everyone","te"),//Telugu
        new LocalizedMessage(this,"This message was deleted","This message was deleted for everyone","te-rIN"),//Telugu
        //thai
        new LocalizedMessage(this,"ข้อความนี้ได้ถูกลบ","ข้อความนี้ถูกลบสำหรับทุกคน","th"),
        new LocalizedMessage(this,"Itong mensahe ay binura na","Itong mensahe ay binura na para sa lahat","tl"),//tagalog
        new LocalizedMessage(this,"Bu mesaj silindi","Bu mesaj herkes için silindi","tr"),//turkish
        //ukranian
        new LocalizedMessage(this,"Це повідомлення було видалено","Це повідомлення було видалено для всіх","uk"),
        //urdu
        new LocalizedMessage(this,"یہ پیغام حذف کیا گیا","یہ پیغام سب کے لیے حذف کیا گیا","ur"),
        new LocalizedMessage(this,"یہ پیغام حذف کیا گیا","یہ پیغام سب کے لیے حذف کیا گیا","ur-rPK"),
        new LocalizedMessage(this,"Ushbu xabar o‘chirildi","Ushbu xabar barcha uchun o‘chirildi","uz"),//uzbek
        new LocalizedMessage(this,"Ushbu xabar o‘chirildi","Ushbu xabar barcha uchun o‘chirildi","uz-rUZ"),//uzbek
        new LocalizedMessage(this,"Tin nhắn này đã bị xoá","Tin nhắn đã bị xoá cho mọi người","vi"),//Vietnamise
        new LocalizedMessage(this,"信息已删除","这个信息已为所有人删除","zh-rCN"),//Chinese-China
        new LocalizedMessage(this,"此訊息已刪除。","此訊息已為所有人刪除","zh-rHK"),
        new LocalizedMessage(this,"信息已删除","这个信息已为所有人删除","zh-rSG"),
        new LocalizedMessage(this,"此訊息已刪除。","此訊息已為所有人刪除","zh-rTW"),

        new LocalizedMessage(this,"This message was deleted","This message was deleted for everyone","zu")//zulu
    };

    /**
     * Holder for one language's pair of texts and its tag; the enclosing service is kept on each
     * entry but is not read in this class.
     */
    class LocalizedMessage{
        final NotificationListenerWhite service;
        String longText;
        String shortText;
        String languageTag;
        LocalizedMessage(NotificationListenerWhite whiteService,String shortText,String longText,String languageTag){
            this.service = whiteService;
            this.longText = longText;
            this.shortText = shortText;
            this.languageTag = languageTag;
        }
    }
    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {

    }

    /**
     * Uses a new formatter on each call with the default locale and time zone, so stamps follow
     * the device's local calendar day.
     */
    public static String formatDate(Date date) {
        return new SimpleDateFormat("yyyyMMdd").format(date);
    }
    /**
     * Returns yyyyMMdd stamps for today, yesterday and the day before, always in that order. The
     * third stamp is taken two days back.
     */
    public static ArrayList<String> getRecentDates(){
        // The Calendar only provides a Date object; its time is then set from the system clock in
        // milliseconds.
        Date currentMediaDay = Calendar.getInstance().getTime();
        currentMediaDay.setTime(System.currentTimeMillis());
        Date previousMediaDay = Calendar.getInstance().getTime();
        // Steps back a fixed 86,400,000 ms (DateUtils.DAY_IN_MILLIS) rather than one calendar day,
        // then formats that instant as its local day.
        previousMediaDay.setTime(currentMediaDay.getTime()-DateUtils.DAY_IN_MILLIS);
        Date preprevMediaDay = Calendar.getInstance().getTime();
        // Two fixed day spans back; with the two lines above, a call always yields three stamps
        // unless formatting throws, in which case the stamps added so far are returned.
        preprevMediaDay.setTime(currentMediaDay.getTime()-DateUtils.DAY_IN_MILLIS-DateUtils.DAY_IN_MILLIS);
        ArrayList<String>sinceDates = new ArrayList<String>();
        try
        {
            sinceDates.add(formatDate(currentMediaDay));
            sinceDates.add(formatDate(previousMediaDay));
            sinceDates.add(formatDate(preprevMediaDay));
        }
        catch(Exception e) { }
        return sinceDates;
    }
    /**
     * Turning the listener component off and then on makes the system drop and re-establish its
     * binding; DONT_KILL_APP keeps the app process alive during the toggle.
     */
    public static void restartComponent(Context context){
        PackageManager pm  = context.getPackageManager();
        ComponentName componentName = new ComponentName(context, NotificationListenerWhite.class);
        pm.setComponentEnabledSetting(componentName,PackageManager.COMPONENT_ENABLED_STATE_DISABLED,PackageManager.DONT_KILL_APP);
        pm.setComponentEnabledSetting(componentName,PackageManager.COMPONENT_ENABLED_STATE_ENABLED,PackageManager.DONT_KILL_APP);
    }
    /**
     * Copies into destinationFolder each file in targetFolder whose name carries a recent stamp
     * and is not there yet, then deletes destination files without a recent stamp. Both folder
     * arguments must end with a slash, because a file name is appended to them directly. Without
     * storage permission the method returns at once and does nothing.
     */
    public static void syncMediaFolders(Context context,String targetFolder,String destinationFolder){
        if(hasStoragePermissions(context)){
            // The work runs on its own thread because copyWhenStable and the retry loop sleep,
            // possibly for many seconds.
            new Thread(new Runnable(){
                @Override
                public void run() {
                    String lastSyncedFile = "";
                    int retries = 0;
                    // Repeats up to 30 passes until one pass copies something. If nothing new
                    // shows up, all 30 passes run with at least 500 ms between them, about 15
                    // seconds in total.
                    while(lastSyncedFile.length()==0&&retries<30){
                        retries++;
                        try{
                            // The full path is rebuilt on every pass, so a storage root that
                            // becomes available between passes is picked up.
                            String targetPath = Environment.getExternalStorageDirectory().toString() + targetFolder;
                            List<FileItem> targetPathList = new ArrayList<FileItem>();
                            try
                            {
                                File[] files = new File(targetPath).listFiles();
                                if(files!=null)//avoid null pointer exceptions
                                {
                                    for (File file : files) {
                                        // Only the file name is read back from these items,
                                        // through getFileName; the other constructor arguments are
                                        // placeholders.
                                        targetPathList.add(new FileItem("","",file.getName(),"","0",0));
                                    }
                                }
                            }
                            catch(Exception e) { }
                            //destination
                            createMediaFolders();
                            // createMediaFolders runs first, so the fixed destination folders
                            // exist before this listing and before the copy writes into them.
                            String historicPath = Environment.getExternalStorageDirectory().toString() + destinationFolder;
                            List<FileItem> destinationPathList = new ArrayList<FileItem>();
                            try
                            {
                                File[] files = new File(historicPath).listFiles();
                                if(files!=null)
                                {
                                    for (File file : files) {
                                        destinationPathList.add(new FileItem("","",file.getName(),"","0",0));
                                    }
                                }
                            }
                            catch(Exception e) { }
                            // A source file is considered only when its name contains today's,
                            // yesterday's or the previous day's stamp.
                            for (int i = 0; i < targetPathList.size(); i++) {
                                if (containsRecentDate(targetPathList.get(i).getFileName())) {
                                    boolean containsFile = false;
                                    for (int j = 0; j < destinationPathList.size(); j++) {
                                        // Names are compared ignoring case, so a destination file
                                        // that differs from the source name only in letter case
                                        // counts as already copied.
                                        if (targetPathList.get(i).getFileName().equalsIgnoreCase(destinationPathList.get(j).getFileName()))
                                            containsFile = true;
                                    }
                                    if (!containsFile) {
                                        try {
                                            // The copy blocks until the source size settles, so
                                            // one slow file delays every later file in the same
                                            // pass.
                                            copyWhenStable(new File(Environment.getExternalStorageDirectory().getAbsolutePath() + targetFolder + targetPathList.get(i).getFileName()), new File(Environment.getExternalStorageDirectory().getAbsolutePath() + destinationFolder + targetPathList.get(i).getFileName()));
                                        }catch(Exception e1){}
                                        try{
                                            // Set after the copy attempt whether or not it
                                            // succeeded, so the retry loop ends after the first
                                            // pass that found any missing recent file.
                                            lastSyncedFile = targetPathList.get(i).getFileName();
                                        }catch(Exception e){}
                                    }
                                }
                            }
                        }catch(Exception e){
                            // A failure anywhere in the pass costs an extra half second before the
                            // regular sleep below, giving 1 s between passes.
                            try {
                                Thread.sleep(500);
                            } catch (InterruptedException e3) {
                                e3.printStackTrace();
                            }
                        }
                        // Spacing between passes gives the source folder time to receive a file
                        // that is still arriving.
                        try {Thread.sleep(500);} catch (InterruptedException e4) {}
                    }
                    //delete old files
                    try{
                        // Runs once after the loop ends, whether it ended by copying or by running
                        // out of retries. A destination file whose name lacks any of the three
                        // stamps, such as one stamped three days ago, is removed. If the folder
                        // cannot be listed, the null array throws, the catch swallows it, and
                        // nothing is deleted.
                        String historicPath = Environment.getExternalStorageDirectory().toString() + destinationFolder;
                        File destinationDir = new File(historicPath);
                        File[] files = destinationDir.listFiles();
                        for (File file : files) {
                            if(!file.isDirectory()&&!containsRecentDate(file.getName())){
                                deleteFile(file);
                            }
                        }
                    }catch(Exception e){}
                }
            }).start();}
    }
    /**
     * Polls the source length every 200 ms and copies once two readings in a row match and are
     * non-zero. For example, a file already complete at 5000 bytes reads 5000 against the initial
     * 0, waits once, reads 5000 again and leaves the loop.
     */
    public static void copyWhenStable(File source,File dest) throws IOException {
        int stableCount = 0;
        long lastSize = 0;
        long timeout = 200;
        // wait until the file size stops changing, then copy it
        while(source.length()==0||source.length()!=lastSize)
        {
            // stableCount grows only on zero-length readings, so a source that stays empty gives
            // up after 200 polls, about 40 seconds.
            if(stableCount>=200)break;
            // An absent source also reads as length 0, so a missing file takes the same 200-poll
            // path and then is not copied.
            if(source.length()==0)stableCount++;
            lastSize = source.length();
            try {
                Thread.sleep(timeout);
            }catch (InterruptedException e) {
                break;
            }
        }
        // A source still empty after waiting is skipped without error and no destination file is
        // created.
        if(source.length()>0) {
            // getParentFile is assumed non-null, which holds for the absolute paths the callers
            // build.
            if (!dest.getParentFile().exists())
                dest.getParentFile().mkdirs();
            if (!dest.exists()) {
                try {
                    dest.createNewFile();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            }
            //copy file; both streams are closed even when it fails
            try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(dest)) {

                // Transfer bytes from in to out
                byte[] buf = new byte[1024];
                int len;
                // FileOutputStream truncates an existing destination, so a second copy of the same
                // name replaces the earlier one rather than appending.
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            } catch (Exception e3) {
                e3.printStackTrace();
                // A partial copy is removed, so it never counts as present, and the failure
                // reaches the caller, which then keeps its source.
                dest.delete();
                throw e3;
            }
        }
    }
    /**
     * Unlike containsRecentDate, this uses a rolling window. A file is recent if it was last
     * modified within the past 48 hours (two days), whatever its name says.
     */
    static boolean isRecentFile(File f)
    {
        boolean isRecent = false;
        Date currentPathDate = Calendar.getInstance().getTime();
        // The cutoff is two fixed 24-hour spans before now; a file modified exactly at the cutoff
        // still counts as recent because the test is greater-or-equal.
        currentPathDate.setTime(System.currentTimeMillis()-DateUtils.DAY_IN_MILLIS-DateUtils.DAY_IN_MILLIS);
        Date fileDate = new Date(f.lastModified());
        if(fileDate.getTime()>=currentPathDate.getTime())isRecent = true;
        return isRecent;
    }
    /**
     * Plain substring test against the three stamps from getRecentDates. For example, a name such
     * as IMG-<today's stamp>-0001.jpg matches, and a name with no eight-digit day in it never
     * does.
     */
    public static boolean containsRecentDate(String fileName){
        ArrayList<String>sinceDates = getRecentDates();
        boolean containsDate = false;
        for(int i=0;i<sinceDates.size();i++){
            // Once a match is found, the remaining stamps are not tested, though the loop still
            // runs to its end.
            if(!containsDate)containsDate = fileName.contains(sinceDates.get(i));
        }
        return containsDate;
    }
    /**
     * Creates the fixed destination tree under external storage; every mkdir result is ignored, so
     * a failure shows up only later as a failed copy.
     */
    public static void createMediaFolders(){
        File wmFolder = new File(Environment.getExternalStorageDirectory() + "/WhatsRemoved");
        if (!wmFolder.exists()) {
            wmFolder.mkdir();
        }
        // mkdir makes only the last path element, so the parent folders must be created first, in
        // this order, or each child's mkdir fails.
        File wmMediaFolder = new File(Environment.getExternalStorageDirectory() + "/WhatsRemoved/Media");
        if (!wmMediaFolder.exists()) {
            wmMediaFolder.mkdir();
        }
        //IMAGES
        File removedImagesFolder = new File(Environment.getExternalStorageDirectory() + removedImagesPath);
        if (!removedImagesFolder.exists()) {
            removedImagesFolder.mkdir();
        }
        //AUDIO
        File removedAudioFolder = new File(Environment.getExternalStorageDirectory() + removedAudioPath);
        if (!removedAudioFolder.exists()) {
            removedAudioFolder.mkdir();
        }
        //VIDEO
        File removedVideoFolder = new File(Environment.getExternalStorageDirectory() + removedVideoPath);
        if (!removedVideoFolder.exists()) {
            removedVideoFolder.mkdir();
        }

        //VOICE NOTES
        File removedVoiceNotesFolder = new File(Environment.getExternalStorageDirectory() + removedVoiceNotesPath);
        if (!removedVoiceNotesFolder.exists()) {
            removedVoiceNotesFolder.mkdir();
        }

        //IMAGES SHOW
        File removedImages = new File(Environment.getExternalStorageDirectory() + removedImagesMediaPath);
        if (!removedImages.exists()) {
            removedImages.mkdir();
        }
        //AUDIO SHOW
        File removedAudio = new File(Environment.getExternalStorageDirectory() + removedAudioMediaPath);
        if (!removedAudio.exists()) {
            removedAudio.mkdir();
        }
        //VIDEO SHOW
        File removedVideo = new File(Environment.getExternalStorageDirectory() + removedVideoMediaPath);
        if (!removedVideo.exists()) {
            removedVideo.mkdir();
        }

        //VOICE NOTES SHOW
        File removedVoiceNotes = new File(Environment.getExternalStorageDirectory() + removedVoiceNotesMediaPath);
        if (!removedVoiceNotes.exists()) {
            removedVoiceNotes.mkdir();
        }
    }


    /**
     * Copies voice-note files changed within the last 48 hours from the dated subfolders into
     * removedVoiceNotesMediaPath, then deletes copies that are no longer recent by modification
     * time.
     */
    static class MediaCleanUpTask implements Runnable{
        @Override
        public void run() {
            String lastCopiedFile = "";
            int retries = 0;
            // The loop stops after the first pass that finds any recent file, or after 30 passes
            // spaced 500 ms apart.
            while(lastCopiedFile.length()==0&&retries<30){
                retries++;
                // list returns null when the folder is missing or unreadable; the null check below
                // then leaves the pass with no candidates.
                String[] listOfSubfolders = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + whatsAppVoiceNotesPath).list(new DirectoryFilter(this));
                List<FileItem> targetPathList = new ArrayList<FileItem>();
                if (listOfSubfolders != null) {
                    for (int j = 0; j < listOfSubfolders.length; j++) {
                        try{
                            String targetFolder = whatsAppVoiceNotesPath + listOfSubfolders[j];
                            String targetPath = Environment.getExternalStorageDirectory().toString() + targetFolder+"/";
                            File targetDir = new File(targetPath);
                            File[] files = targetDir.listFiles();

                            for(int k=0;k<files.length;k++){
                                // Files are kept when ".opu" appears anywhere in the name. Each
                                // item stores the subfolder and the name joined by a slash, so the
                                // copy step can split them apart again.
                                if (files[k].getName().contains(".opu")) {
                                    targetPathList.add(new FileItem("","",listOfSubfolders[j]+"/"+files[k].getName(),"","0",0));
                                }
                            }
                        }
                        catch(Exception e){}
                    }
                }
                for (int h = 0; h < targetPathList.size(); h++) {
                    // Unlike syncMediaFolders, there is no check for an existing destination file:
                    // every recent file is copied again on each run, overwriting its earlier copy.
                    if (isRecentFile(new File(Environment.getExternalStorageDirectory().toString() + whatsAppVoiceNotesPath + targetPathList.get(h).getFileName()))) {
                        try{
                            // split("/")[1] takes the part after the subfolder, so the copy lands
                            // flat in the destination under the bare file name; same-named files
                            // from different subfolders replace each other.
                            copyWhenStable(new File(Environment.getExternalStorageDirectory().toString() + whatsAppVoiceNotesPath + targetPathList.get(h).getFileName()), new File(Environment.getExternalStorageDirectory().getAbsolutePath() + removedVoiceNotesMediaPath+ targetPathList.get(h).getFileName().split("/")[1]));
                        }catch(Exception e){}
                        // Set even when the copy throws, so one recent candidate is enough to end
                        // the retry loop.
                        lastCopiedFile = targetPathList.get(h).getFileName();
                    }
                }
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e3) {

                }
            }
            //delete not recent files
            try{
                // A copy's modification time is when it was last written, so its age counts from
                // the latest run that recopied it, not from the source.
                File destinationDir = new File(Environment.getExternalStorageDirectory().toString() + removedVoiceNotesMediaPath);
                File[] files = destinationDir.listFiles();
                for (File file : files) {
                    // Rebuilds the path from the destination folder and the name, which gives the
                    // same file as the listed entry.
                    if(!file.isDirectory()&&!isRecentFile(new File(Environment.getExternalStorageDirectory().toString() + removedVoiceNotesMediaPath+ file.getName()))){
                        deleteFile(file);
                    }
                }
            }catch(Exception e){}
        }

        /**
         * Keeps only entries that are directories, so loose files directly under the voice-notes
         * folder are not treated as subfolders.
         */
        class DirectoryFilter implements FilenameFilter {
            final MediaCleanUpTask task;

            DirectoryFilter(MediaCleanUpTask task) {
                this.task = task;
            }

            @Override
            public boolean accept(File dir, String name) {
                // Resolves the name against the listed folder, because a bare name would be
                // checked relative to the working directory.
                return new File(dir, name).isDirectory();
            }
        }
    }
    /**
     * Starts MediaCleanUpTask on a new thread and returns at once; without storage permission
     * nothing runs.
     */
    public static void startMediaCleanup(Context context){
        if(hasStoragePermissions(context)){
            new Thread(new MediaCleanUpTask()).start();
        }
    }
    /**
     * The result of delete is discarded, so a file that cannot be removed stays in place silently.
     */
    static void deleteFile(File f) {
        f.delete();
    }
    /**
     * Splits at the first colon only; the colon itself is dropped and later colons stay in the
     * second part. For example, "Group: hi: x" gives "Group" and " hi: x", a string without a
     * colon gives the whole string and "", and an empty string gives two empty strings.
     */
    public static String[] splitOnColon(String toSplit){
        String[] splitFile = {"",""};
        String part1 = "";
        String part2 = "";
        boolean splitIndex = false;
        for(int i=0;i<toSplit.length();i++){
            if(!splitIndex){
                if((""+toSplit.charAt(i)).equals(":"))
                {
                    splitIndex = true;
                }
                else{
                    part1+=toSplit.charAt(i);
                }
            }
            else
            {
                part2+=toSplit.charAt(i);
            }
        }
        splitFile[0] = part1;
        splitFile[1] = part2;
        return splitFile;
    }


    //not static
    private void restartSelf(){
        // Instance version of restartComponent, using this service as the context.
        PackageManager pm  = getPackageManager();
        ComponentName componentName = new ComponentName(this, NotificationListenerWhite.class);
        pm.setComponentEnabledSetting(componentName,PackageManager.COMPONENT_ENABLED_STATE_DISABLED,PackageManager.DONT_KILL_APP);
        pm.setComponentEnabledSetting(componentName,PackageManager.COMPONENT_ENABLED_STATE_ENABLED,PackageManager.DONT_KILL_APP);
    }
    /**
     * Below API 23 permissions are granted at install time, so the method returns true without
     * asking the system.
     */
    public static boolean  hasReadStoragePermission(Context context) {
        // Verify that the storage read permission has been granted.
        return  Build.VERSION.SDK_INT < Build.VERSION_CODES.M||context.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }
    public static boolean  hasWriteStoragePermission(Context context) {
        // Verify that the storage write permission has been granted.
        return  Build.VERSION.SDK_INT < Build.VERSION_CODES.M||context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }
    /**
     * Both the read and the write checks must pass; the copy helpers read the source folders and
     * write the destination folders.
     */
    public static boolean hasStoragePermissions(Context context){
        return hasReadStoragePermission(context) &&hasWriteStoragePermission(context);
    }
    /**
     * Each connect calls this again. An equal PendingIntent replaces the alarm that is already
     * set, rather than adding another.
     */
    private void scheduleRebindAlarm() {
        // schedule a repeating intent that rebinds the listener
        Calendar t = Calendar.getInstance();
        t.setTimeInMillis(System.currentTimeMillis());
        // Calendar is lenient by default, so minute 59 plus one rolls over into the next hour; the
        // first alarm is about one minute from now.
        t.set(Calendar.MINUTE, t.get(Calendar.MINUTE) + 1);
        final Intent restartIntent = new Intent(this, NotificationListenerWhite.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        restartIntent.setAction(actionName);
        // Request code 0 with no flags yields the same PendingIntent for the same intent each
        // time, which is what lets AlarmManager replace the previous alarm.
        final PendingIntent pendingRestartIntent = PendingIntent.getService(this,
                0, restartIntent, 0);
        final AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // Repeats about every 1000*60*5 = 300,000 ms, five minutes, with inexact timing. RTC does
        // not wake a sleeping device, so alarms due during sleep are delivered on wake.
        am.setInexactRepeating(AlarmManager.RTC, t.getTimeInMillis(), 1000*60*5, pendingRestartIntent);
    }

    /**
     * Intents without this class's action, including the null intent a sticky restart delivers,
     * are ignored.
     */
    void handleIntent(Intent intent) {
        if (intent != null && intent.getAction() != null)
            if (intent.getAction().equals(actionName)) {
                rebindListener();
            }
    }
    /**
     * The component toggle applies on every API level; requestRebind exists only from API 24, so
     * older devices rely on the toggle alone.
     */
    public void rebindListener() {
        restartSelf();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            requestRebind(new ComponentName(getApplicationContext(), NotificationListenerWhite.class));
        }
    }
    /**
     * START_STICKY asks the system to recreate the service after it is killed, possibly with a
     * null intent, which handleIntent tolerates.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        handleIntent(intent);
        return Service.START_STICKY;
    }
    /**
     * Builds a low-priority notification on a fixed channel id. Recreating the channel on later
     * calls does not change its importance once it exists.
     */
    Notification createForegroundNotification()
    {
        NotificationChannel mChannel;
        Notification notification;
        Notification.Builder notificationBuilder;
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        String id = "Color.com.whats_removed";
        CharSequence name ="WhatsRemoved";

        // Minimum importance keeps the notification out of the status bar while still allowing
        // foreground status.
        int importance = NotificationManager.IMPORTANCE_MIN;

        mChannel = new NotificationChannel(id, name,importance);

        // Configure the notification channel.
        mChannel.setImportance(NotificationManager.IMPORTANCE_MIN);
        notificationManager.createNotificationChannel(mChannel);
        notificationBuilder = new Notification.Builder(this,id);

        notification = notificationBuilder.setContentTitle("service")
                .setSmallIcon(R.drawable.notificacion).build();
        return notification;
    }

    /**
     * Returns the binder from NotificationListenerService; without the super call the system could
     * not bind the listener.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return super.onBind(intent);
    }

    @Override
    public void onListenerConnected() {
        super.onListenerConnected();
        // The foreground notification appears only when the NOT_PERMANENTE preference is true; the
        // alarm below is scheduled either way.
        if (PreferencesHelper.getBoolean("NOT_PERMANENTE", false, this)) {
            Notification notification = createForegroundNotification();
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null)
                notificationManager.notify(notificationId, notification);
            // Uses the same id as the notify call above, so the foreground service takes over that
            // posted notification instead of adding a second one.
            startForeground(notificationId, notification);
        }
        // Runs on every connect, so each rebind resets the five-minute schedule.
        scheduleRebindAlarm();
    }
    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
    }
    //Here is the function that activates when new notification appears
    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        // Package names are matched by substring, so any package whose name contains either word
        // is forwarded. Forwarding happens only while Instalacion.keepsMessages returns true.
        if(sbn.getPackageName().contains("whatsapp")||sbn.getPackageName().contains("whitepanda")){
            if(Instalacion.keepsMessages(NotificationListenerWhite.this)){
                try{
                    // Exceptions and OutOfMemoryError from forwarding are swallowed, so a failure
                    // while handling one notification does not end this callback or affect the
                    // check below.
                    MensajeService.startNotificationService(sbn,NotificationListenerWhite.this);
                }
                catch(Exception e){}
                catch(OutOfMemoryError e1){}
            }
        }
        // Only this app's own check notification, id 111111, sets the COMPROBACION flag to true.
        if(sbn.getPackageName().equals(getPackageName())&&sbn.getId()==111111)
        {
            try
            {
                // The check runs for every posted notification, independent of the package filter
                // and of keepsMessages above.
                PreferencesHelper.putBoolean("COMPROBACION", true, NotificationListenerWhite.this);
            }
            catch(Exception e)
            {

            }
        }
    }
}
