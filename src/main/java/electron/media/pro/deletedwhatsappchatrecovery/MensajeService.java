/*
 * Watches chat notifications for lines that were later replaced by a localized deletion notice,
 * and recovers the old text along with any matching media file. startNotificationService parses a
 * StatusBarNotification into sender-grouped lines and starts this service with them.
 * onStartCommand then runs processNotifications on a worker thread, with runs kept in sequence by
 * a one-permit semaphore. processNotifications stages recent media from the WhatsApp folders into
 * hidden folders under /WhatsRemoved/Media, then compares each sender's lines with the snapshot
 * saved on the previous notification and saves the new snapshot. When a line at the same position
 * has become a deletion text, processDeletedMessage moves staged files that vanished from the
 * source into the recovered folder, stores the old line and posts an alert; otherwise it records
 * the newest line as history and updates a contact row.
 */
package electron.media.pro.deletedwhatsappchatrecovery;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.service.notification.StatusBarNotification;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.format.DateUtils;

import electron.media.pro.deletedwhatsappchatrecovery.splashexit.activity.SplashActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import unnamed.DeletedMessagesStore;
import unnamed.FileItem;
import unnamed.PreferencesHelper;
import unnamed.ServiceSetup;

public class MensajeService extends Service {

    /**
     * Marker characters matched with contains. processNotifications uses them on the grouped lines
     * to decide which media kinds to stage. processDeletedMessage uses them on the old line to
     * decide which recovered folder to pull a file from. A line with several markers starts
     * staging for each kind, but processDeletedMessage takes only the first match in the order
     * image, video, audio, voice note.
     */
    static String imageEmoji = "\ud83d\udcf7";
    static String videoEmoji = "\ud83c\udfa5";
    static String voiceNoteEmoji = "\ud83c\udfa4";
    static String audioEmoji = "\ud83c\udfb5";

    /**
     * One permit, so at most one worker started by onStartCommand runs processNotifications while
     * holding it. Each run reads a chat's stored snapshot and then rewrites it, so letting runs
     * interleave would let one run compare against a snapshot that another is rewriting.
     */
    final Semaphore semaphore = new Semaphore(1);

    /**
     * All paths are relative to the external storage root and joined by plain concatenation, so
     * each keeps its leading and trailing slash. Each media type has three folders: the source, a
     * staging folder under /WhatsRemoved/Media that the copy methods fill, and a recovered folder
     * that receives files once a deletion is detected.
     */
    static String whatsAppImagesDir = "/WhatsApp/Media/WhatsApp Images/";
    static String stagingImagesDir = "/WhatsRemoved/Media/Images/";
    static String recoveredImagesDir = "/WhatsRemoved/Images/";

    static String whatsAppVideoDir = "/WhatsApp/Media/WhatsApp Video/";
    static String stagingVideoDir = "/WhatsRemoved/Media/Video/";
    static String recoveredVideoDir = "/WhatsRemoved/Video/";

    static String whatsAppAudioDir = "/WhatsApp/Media/WhatsApp Audio/";
    static String stagingAudioDir = "/WhatsRemoved/Media/Audio/";
    static String recoveredAudioDir = "/WhatsRemoved/Audio/";

    static String whatsAppVoiceNotesDir = "/WhatsApp/Media/WhatsApp Voice Notes/";
    static String stagingVoiceNotesDir = "/WhatsRemoved/Media/Voice Notes/";
    static String recoveredVoiceNotesDir = "/WhatsRemoved/Voice Notes/";

    // Textos que WhatsApp muestra en cada idioma cuando se borra un mensaje
    DeletedTextVariant[] localizedMessages = new DeletedTextVariant[]{
            new DeletedTextVariant(this, "Hierdie boodskap was uitgevee", "Hierdie boodskap was van almal uitgevee", "af"),
            new DeletedTextVariant(this, "This message was deleted", "This message was deleted for everyone", "am"),
            new DeletedTextVariant(this,
                    "\u062a\u0645 \u062d\u0630\u0641 \u0647\u0630\u0647 \u0627\u0644\u0631\u0633\u0627\u0644\u0629",
                    "\u062a\u0645 \u062d\u0630\u0641 \u0647\u0630\u0647 \u0627\u0644\u0631\u0633\u0627\u0644\u0629 \u0644\u062f\u0649 \u0627\u0644\u062c\u0645\u064a\u0639",
                    "ar"
            ),
            new DeletedTextVariant(this, "Bu ismar\u0131c silindi", "Bu ismar\u0131c ham\u0131 \u00fc\u00e7\u00fcn silindi", "az"),
            new DeletedTextVariant(this, "Bu ismar\u0131c silindi", "Bu ismar\u0131c ham\u0131 \u00fc\u00e7\u00fcn silindi", "az-rAZ"),
            new DeletedTextVariant(this, "This message was deleted", "This message was deleted for everyone", "b+sr+Latn"),
            new DeletedTextVariant(this, "This message was deleted", "This message was deleted for everyone", "be"),
            new DeletedTextVariant(this, "This message was deleted", "This message was deleted for everyone", "be-rBY"),
            new DeletedTextVariant(this,
                    "\u0421\u044a\u043e\u0431\u0449\u0435\u043d\u0438\u0435\u0442\u043e \u0431\u0435\u0448\u0435 \u0438\u0437\u0442\u0440\u0438\u0442\u043e",
                    "\u0421\u044a\u043e\u0431\u0449\u0435\u043d\u0438\u0435\u0442\u043e \u0431\u0435\u0448\u0435 \u0438\u0437\u0442\u0440\u0438\u0442\u043e \u0437\u0430 \u0432\u0441\u0438\u0447\u043a\u0438",
                    "bg"),
            new DeletedTextVariant(this,
                    "\u098f\u0987 \u09ac\u09be\u09b0\u09cd\u09a4\u09be\u099f\u09bf \u09ae\u09c1\u099b\u09c7 \u09ab\u09c7\u09b2\u09be \u09b9\u09df\u09c7\u099b\u09c7",
                    "\u098f\u0987 \u09ac\u09be\u09b0\u09cd\u09a4\u09be\u099f\u09bf \u09b8\u09ac\u09be\u09b0 \u099c\u09a8\u09cd\u09af \u09ae\u09c1\u099b\u09c7 \u09ab\u09c7\u09b2\u09be \u09b9\u09df\u09c7\u099b\u09c7",
                    "bn"),
            new DeletedTextVariant(this,
                    "\u098f\u0987 \u09ac\u09be\u09b0\u09cd\u09a4\u09be\u099f\u09bf \u09ae\u09c1\u099b\u09c7 \u09ab\u09c7\u09b2\u09be \u09b9\u09df\u09c7\u099b\u09c7",
                    "\u098f\u0987 \u09ac\u09be\u09b0\u09cd\u09a4\u09be\u099f\u09bf \u09b8\u09ac\u09be\u09b0 \u099c\u09a8\u09cd\u09af \u09ae\u09c1\u099b\u09c7 \u09ab\u09c7\u09b2\u09be \u09b9\u09df\u09c7\u099b\u09c7",
                    "bn-rBD"),
            new DeletedTextVariant(this, "This message was deleted", "This message was deleted for everyone", "bs"),
            new DeletedTextVariant(this, "This message was deleted", "This message was deleted for everyone", "bs-rBA"),
            new DeletedTextVariant(this, "Aquest missatge est\u00e0 esborrat", "Aquest missatge ha estat eliminat per a tothom", "ca"),
            new DeletedTextVariant(this, "Tato zpr\u00e1va byla odstran\u011bna", "Tato zpr\u00e1va byla pro v\u0161echny odstran\u011bna", "cs"),
            new DeletedTextVariant(this, "Denne besked blev slettet.", "Denne besked blev slettet hos alle", "da"),
            new DeletedTextVariant(this, "Diese Nachricht wurde gel\u00f6scht", "Diese Nachricht wurde f\u00fcr alle gel\u00f6scht", "de"),
            new DeletedTextVariant(this,
                    "\u0391\u03c5\u03c4\u03cc \u03c4\u03bf \u03bc\u03ae\u03bd\u03c5\u03bc\u03b1 \u03b4\u03b9\u03b1\u03b3\u03c1\u03ac\u03c6\u03b7\u03ba\u03b5",
                    "\u03a4\u03bf \u03bc\u03ae\u03bd\u03c5\u03bc\u03b1 \u03b4\u03b9\u03b1\u03b3\u03c1\u03ac\u03c6\u03b7\u03ba\u03b5 \u03b1\u03c0\u03cc \u03cc\u03bb\u03bf\u03c5\u03c2",
                    "el"
            ),
            new DeletedTextVariant(this, "This message was deleted", "This message was deleted for everyone", "en-rAU"),
            new DeletedTextVariant(this, "This message was deleted", "This message was deleted for everyone", "en-rCA"),
            new DeletedTextVariant(this, "This message was deleted", "This message was deleted for everyone", "en-rGB"),
            new DeletedTextVariant(this, "This message was deleted", "This message was deleted for everyone", "en-rIN"),
            new DeletedTextVariant(this, "Este mensaje fue eliminado", "Este mensaje fue eliminado para todos", "es"),
            new DeletedTextVariant(this, "Este mensaje fue eliminado", "Este mensaje fue eliminado para todos", "es-rUS"),
            new DeletedTextVariant(this, "See s\u00f5num on kustutatud", "See s\u00f5num on k\u00f5igilt kustutatud", "et"),
            new DeletedTextVariant(this, "See s\u00f5num on kustutatud", "See s\u00f5num on k\u00f5igilt kustutatud", "et-rEE"),
            new DeletedTextVariant(this, "This message was deleted", "This message was deleted for everyone", "eu"),
            new DeletedTextVariant(this, "This message was deleted", "This message was deleted for everyone", "eu-rES"),
            new DeletedTextVariant(this,
                    "\u0627\u06cc\u0646 \u067e\u06cc\u0627\u0645 \u062d\u0630\u0641 \u0634\u062f",
                    "\u0627\u06cc\u0646 \u067e\u06cc\u0627\u0645 \u0628\u0631\u0627\u06cc \u0647\u0645\u0647 \u062d\u0630\u0641 \u0634\u062f",
                    "fa"),
            new DeletedTextVariant(this, "T\u00e4m\u00e4 viesti poistettiin.", "T\u00e4m\u00e4 viesti poistettiin kaikilta", "fi"),
            new DeletedTextVariant(this, "Ce message a \u00e9t\u00e9 supprim\u00e9", "Ce message a \u00e9t\u00e9 supprim\u00e9 pour tout le monde", "fr"),
            new DeletedTextVariant(this, "Ce message a \u00e9t\u00e9 supprim\u00e9", "Ce message a \u00e9t\u00e9 supprim\u00e9 pour tout le monde", "fr-rCA"),
            new DeletedTextVariant(this, "This message was deleted", "This message was deleted for everyone", "gl"),
            new DeletedTextVariant(this, "This message was deleted", "This message was deleted for everyone", "gl-rES"),
            new DeletedTextVariant(this,
                    "\u0a86 \u0ab8\u0a82\u0aa6\u0ac7\u0ab6 \u0ab0\u0aa6\u0acd\u0aa6 \u0a95\u0ab0\u0abe\u0aaf\u0acb",
                    "\u0a86 \u0ab8\u0a82\u0aa6\u0ac7\u0ab6 \u0aac\u0aa7\u0abe \u0aae\u0abe\u0a9f\u0ac7 \u0ab0\u0aa6\u0acd\u0aa6 \u0a95\u0ab0\u0abe\u0aaf\u0acb",
                    "gu"),
            new DeletedTextVariant(this,
                    "\u0a86 \u0ab8\u0a82\u0aa6\u0ac7\u0ab6 \u0ab0\u0aa6\u0acd\u0aa6 \u0a95\u0ab0\u0abe\u0aaf\u0acb",
                    "\u0a86 \u0ab8\u0a82\u0aa6\u0ac7\u0ab6 \u0aac\u0aa7\u0abe \u0aae\u0abe\u0a9f\u0ac7 \u0ab0\u0aa6\u0acd\u0aa6 \u0a95\u0ab0\u0abe\u0aaf\u0acb",
                    "gu-rIN"),
            new DeletedTextVariant(this,
                    "\u05d4\u05d5\u05d3\u05e2\u05d4 \u05d6\u05d5 \u05e0\u05de\u05d7\u05e7\u05d4",
                    "\u05d4\u05d5\u05d3\u05e2\u05d4 \u05d6\u05d5 \u05e0\u05de\u05d7\u05e7\u05d4 \u05d0\u05e6\u05dc \u05db\u05d5\u05dc\u05dd",
                    "he"),
            new DeletedTextVariant(this,
                    "\u092f\u0939 \u0938\u0902\u0926\u0947\u0936 \u092e\u093f\u091f\u093e\u092f\u093e \u0917\u092f\u093e",
                    "\u0907\u0938 \u0938\u0902\u0926\u0947\u0936 \u0915\u094b \u0938\u092d\u0940 \u0915\u0947 \u0932\u093f\u090f \u092e\u093f\u091f\u093e\u092f\u093e \u0917\u092f\u093e",
                    "hi"),
            new DeletedTextVariant(this, "Ova poruka je izbrisana", "Ova poruka je izbrisana za svakoga", "hr"),
            new DeletedTextVariant(this, "Ez az \u00fczenet t\u00f6rl\u00e9sre ker\u00fclt", "Ez az \u00fczenet mindenkin\u00e9l t\u00f6rl\u00e9sre ker\u00fclt", "hu"),
            new DeletedTextVariant(this, "This message was deleted", "This message was deleted for everyone", "hy"),
            new DeletedTextVariant(this, "This message was deleted", "This message was deleted for everyone", "hy-rAM"),
            new DeletedTextVariant(this, "Pesan ini telah dihapus", "Pesan ini telah dihapus untuk semua orang", "id"),
            new DeletedTextVariant(this, "Pesan ini telah dihapus", "Pesan ini telah dihapus untuk semua orang", "in"),
            new DeletedTextVariant(this, "This message was deleted", "This message was deleted for everyone", "is"),
            new DeletedTextVariant(this, "This message was deleted", "This message was deleted for everyone", "is-rIS"),
            new DeletedTextVariant(this, "Questo messaggio \u00e8 stato eliminato", "Il messaggio \u00e8 stato eliminato per tutti", "it"),
            new DeletedTextVariant(this, "\u200f\u05d4\u05d5\u05d3\u05e2\u05d4 \u05d6\u05d5 \u05e0\u05de\u05d7\u05e7\u05d4", "\u05d4\u05d5\u05d3\u05e2\u05d4 \u05d6\u05d5 \u05e0\u05de\u05d7\u05e7\u05d4 \u05d0\u05e6\u05dc \u05db\u05d5\u05dc\u05dd", "iw"),
            new DeletedTextVariant(this,
                    "\u3053\u306e\u30e1\u30c3\u30bb\u30fc\u30b8\u306f\u524a\u9664\u3055\u308c\u307e\u3057\u305f",
                    "\u3053\u306e\u30e1\u30c3\u30bb\u30fc\u30b8\u306f\u5168\u54e1\u5206\u524a\u9664\u3055\u308c\u307e\u3057\u305f",
                    "ja"),
            new DeletedTextVariant(this, "This message was deleted", "This message was deleted for everyone", "ka"),
            new DeletedTextVariant(this, "This message was deleted", "This message was deleted for everyone", "ka-rGE"),
            new DeletedTextVariant(this,
                    "\u0411\u04b1\u043b \u0445\u0430\u0442 \u0436\u043e\u0439\u044b\u043b\u0434\u044b",
                    "\u0411\u04b1\u043b \u0445\u0430\u0442 \u0431\u0430\u0440\u043b\u044b\u0493\u044b \u04af\u0448\u0456\u043d \u0436\u043e\u0439\u044b\u043b\u0434\u044b",
                    "kk"),
            new DeletedTextVariant(this,
                    "\u0411\u04b1\u043b \u0445\u0430\u0442 \u0436\u043e\u0439\u044b\u043b\u0434\u044b",
                    "\u0411\u04b1\u043b \u0445\u0430\u0442 \u0431\u0430\u0440\u043b\u044b\u0493\u044b \u04af\u0448\u0456\u043d \u0436\u043e\u0439\u044b\u043b\u0434\u044b",
                    "kk-rKZ"),
            new DeletedTextVariant(this, "This message was deleted", "This message was deleted for everyone", "km"),
            new DeletedTextVariant(this, "This message was deleted", "This message was deleted for everyone", "km-rKH"),
            new DeletedTextVariant(this,
                    "\u0c88 \u0cb8\u0c82\u0ca6\u0cc7\u0cb6\u0cb5\u0cc1 \u0c85\u0cb3\u0cbf\u0cb8\u0cb2\u0ccd\u0caa\u0c9f\u0ccd\u0c9f\u0cbf\u0ca6\u0cc6",
                    "\u0c88 \u0cb8\u0c82\u0ca6\u0cc7\u0cb6\u0cb5\u0cc1 \u0c8e\u0cb2\u0ccd\u0cb2\u0cb0\u0cbf\u0c97\u0cc2 \u0c85\u0cb3\u0cbf\u0cb8\u0cb2\u0ccd\u0caa\u0c9f\u0ccd\u0c9f\u0cbf\u0ca6\u0cc6",
                    "kn"),
            new DeletedTextVariant(this,
                    "\u0c88 \u0cb8\u0c82\u0ca6\u0cc7\u0cb6\u0cb5\u0cc1 \u0c85\u0cb3\u0cbf\u0cb8\u0cb2\u0ccd\u0caa\u0c9f\u0ccd\u0c9f\u0cbf\u0ca6\u0cc6",
                    "\u0c88 \u0cb8\u0c82\u0ca6\u0cc7\u0cb6\u0cb5\u0cc1 \u0c8e\u0cb2\u0ccd\u0cb2\u0cb0\u0cbf\u0c97\u0cc2 \u0c85\u0cb3\u0cbf\u0cb8\u0cb2\u0ccd\u0caa\u0c9f\u0ccd\u0c9f\u0cbf\u0ca6\u0cc6",
                    "kn-rIN"),
            new DeletedTextVariant(this,
                    "\uc774 \uba54\uc2dc\uc9c0\ub294 \uc0ad\uc81c\ub418\uc5c8\uc2b5\ub2c8\ub2e4",
                    "\uc774 \uba54\uc2dc\uc9c0\ub294 \ubaa8\ub4e0 \uba64\ubc84\uc5d0\uac8c\uc11c \uc0ad\uc81c\ub418\uc5c8\uc2b5\ub2c8\ub2e4.",
                    "ko"),
            new DeletedTextVariant(this, "This message was deleted", "This message was deleted for everyone", "ky"),
            new DeletedTextVariant(this, "This message was deleted", "This message was deleted for everyone", "ky-rKG"),
            new DeletedTextVariant(this, "This message was deleted", "This message was deleted for everyone", "lo"),
            new DeletedTextVariant(this, "This message was deleted", "This message was deleted for everyone", "lo-rLA"),
            new DeletedTextVariant(this, "\u0160i \u017einut\u0117 buvo i\u0161trinta", "\u0160i \u017einut\u0117 buvo i\u0161trinta visiems", "lt"),
            new DeletedTextVariant(this, "\u0160\u012b zi\u0146a tika izdz\u0113sta", "\u0160\u012b zi\u0146a tika izdz\u0113sta visiem sa\u0146\u0113m\u0113jiem", "lv"),
            new DeletedTextVariant(this,
                    "\u041e\u0432\u0430\u0430 \u043f\u043e\u0440\u0430\u043a\u0430 \u0431\u0435\u0448\u0435 \u0438\u0437\u0431\u0440\u0438\u0448\u0430\u043d\u0430",
                    "\u041e\u0432\u0430\u0430 \u043f\u043e\u0440\u0430\u043a\u0430 \u0431\u0435\u0448\u0435 \u0438\u0437\u0431\u0440\u0438\u0448\u0430\u043d\u0430 \u0437\u0430 \u0441\u0438\u0442\u0435",
                    "mk"),
            new DeletedTextVariant(this,
                    "\u041e\u0432\u0430\u0430 \u043f\u043e\u0440\u0430\u043a\u0430 \u0431\u0435\u0448\u0435 \u0438\u0437\u0431\u0440\u0438\u0448\u0430\u043d\u0430",
                    "\u041e\u0432\u0430\u0430 \u043f\u043e\u0440\u0430\u043a\u0430 \u0431\u0435\u0448\u0435 \u0438\u0437\u0431\u0440\u0438\u0448\u0430\u043d\u0430 \u0437\u0430 \u0441\u0438\u0442\u0435",
                    "mk-rMK"),
            new DeletedTextVariant(this,
                    "\u0d08 \u0d38\u0d28\u0d4d\u0d26\u0d47\u0d36\u0d02 \u0d07\u0d32\u0d4d\u0d32\u0d3e\u0d24\u0d3e\u0d15\u0d4d\u0d15\u0d3f\u0d2f\u0d24\u0d3e\u0d23\u0d4d",
                    "\u0d08 \u0d38\u0d28\u0d4d\u0d26\u0d47\u0d36\u0d02 \u0d0e\u0d32\u0d4d\u0d32\u0d3e\u0d35\u0d7c\u0d15\u0d4d\u0d15\u0d41\u0d02 \u0d07\u0d32\u0d4d\u0d32\u0d3e\u0d24\u0d3e\u0d15\u0d4d\u0d15\u0d3f\u0d2f\u0d24\u0d3e\u0d23\u0d4d",
                    "ml"),
            new DeletedTextVariant(this,
                    "\u0d08 \u0d38\u0d28\u0d4d\u0d26\u0d47\u0d36\u0d02 \u0d07\u0d32\u0d4d\u0d32\u0d3e\u0d24\u0d3e\u0d15\u0d4d\u0d15\u0d3f\u0d2f\u0d24\u0d3e\u0d23\u0d4d",
                    "\u0d08 \u0d38\u0d28\u0d4d\u0d26\u0d47\u0d36\u0d02 \u0d0e\u0d32\u0d4d\u0d32\u0d3e\u0d35\u0d7c\u0d15\u0d4d\u0d15\u0d41\u0d02 \u0d07\u0d32\u0d4d\u0d32\u0d3e\u0d24\u0d3e\u0d15\u0d4d\u0d15\u0d3f\u0d2f\u0d24\u0d3e\u0d23\u0d4d",
                    "ml-rIN"),
            new DeletedTextVariant(this, "This message was deleted", "This message was deleted for everyone", "mn"),
            new DeletedTextVariant(this, "This message was deleted", "This message was deleted for everyone", "mn-rMN"),
            new DeletedTextVariant(this,
                    "\u0939\u093e \u0938\u0902\u0926\u0947\u0936 \u0939\u091f\u0935\u093f\u0923\u094d\u092f\u093e\u0924 \u0906\u0932\u093e \u0939\u094b\u0924\u093e.",
                    "\u0939\u093e \u0938\u0902\u0926\u0947\u0936 \u0938\u0930\u094d\u0935\u093e\u0902\u0938\u093e\u0920\u0940 \u0939\u091f\u0935\u093f\u0923\u094d\u092f\u093e\u0924 \u0906\u0932\u093e \u0939\u094b\u0924\u093e",
                    "mr"),
            new DeletedTextVariant(this,
                    "\u0939\u093e \u0938\u0902\u0926\u0947\u0936 \u0939\u091f\u0935\u093f\u0923\u094d\u092f\u093e\u0924 \u0906\u0932\u093e \u0939\u094b\u0924\u093e.",
                    "\u0939\u093e \u0938\u0902\u0926\u0947\u0936 \u0938\u0930\u094d\u0935\u093e\u0902\u0938\u093e\u0920\u0940 \u0939\u091f\u0935\u093f\u0923\u094d\u092f\u093e\u0924 \u0906\u0932\u093e \u0939\u094b\u0924\u093e",
                    "mr-rIN"),
            new DeletedTextVariant(this, "Mesej ini telah dipadam", "Mesej ini telah dipadam untuk semua orang", "ms"),
            new DeletedTextVariant(this, "Mesej ini telah dipadam", "Mesej ini telah dipadam untuk semua orang", "ms-rMY"),
            new DeletedTextVariant(this, "This message was deleted", "This message was deleted for everyone", "my"),
            new DeletedTextVariant(this, "This message was deleted", "This message was deleted for everyone", "nb"),
            new DeletedTextVariant(this, "Denne meldingen ble slettet.", "Denne meldingen ble slettet for alle", "nb-rNO"),
            new DeletedTextVariant(this, "Dit bericht is verwijderd", "Dit bericht is verwijderd voor iedereen", "nl"),
            new DeletedTextVariant(this, "This message was deleted", "This message was deleted for everyone", "ne"),
            new DeletedTextVariant(this, "This message was deleted", "This message was deleted for everyone", "ne-rNP"),
            new DeletedTextVariant(this, "This message was deleted", "This message was deleted for everyone", "nl"),
            new DeletedTextVariant(this,
                    "\u0a07\u0a38 \u0a38\u0a41\u0a28\u0a47\u0a39\u0a47 \u0a28\u0a42\u0a70 \u0a39\u0a1f\u0a3e\u0a07\u0a06 \u0a17\u0a3f\u0a06",
                    "\u0a07\u0a38 \u0a38\u0a41\u0a28\u0a47\u0a39\u0a47 \u0a28\u0a42\u0a70 \u0a39\u0a30\u0a47\u0a15 \u0a32\u0a08 \u0a39\u0a1f\u0a3e\u0a07\u0a06 \u0a17\u0a3f\u0a06 \u0a38\u0a40",
                    "pa"),
            new DeletedTextVariant(this,
                    "\u0a07\u0a38 \u0a38\u0a41\u0a28\u0a47\u0a39\u0a47 \u0a28\u0a42\u0a70 \u0a39\u0a1f\u0a3e\u0a07\u0a06 \u0a17\u0a3f\u0a06",
                    "\u0a07\u0a38 \u0a38\u0a41\u0a28\u0a47\u0a39\u0a47 \u0a28\u0a42\u0a70 \u0a39\u0a30\u0a47\u0a15 \u0a32\u0a08 \u0a39\u0a1f\u0a3e\u0a07\u0a06 \u0a17\u0a3f\u0a06 \u0a38\u0a40",
                    "pa-rIN"),
            new DeletedTextVariant(this, "Ta wiadomo\u015b\u0107 zosta\u0142a usuni\u0119ta", "Ta wiadomo\u015b\u0107 zosta\u0142a usuni\u0119ta u wszystkich", "pl"),
            new DeletedTextVariant(this, "Esta mensagem foi apagada pelo remetente.", "Esta mensagem foi apagada pelo remetente.", "pt"),
            new DeletedTextVariant(this, "Esta mensagem foi apagada", "Esta mensagem foi apagada para todos", "pt-rBR"),
            new DeletedTextVariant(this, "Esta mensagem foi apagada pelo remetente.", "Esta mensagem foi apagada pelo remetente.", "pt-rPT"),
            new DeletedTextVariant(this, "Acest mesaj a fost \u0219ters", "Acest mesaj a fost \u0219ters pentru toat\u0103 lumea", "ro"),
            new DeletedTextVariant(this,
                    "\u0414\u0430\u043d\u043d\u043e\u0435 \u0441\u043e\u043e\u0431\u0449\u0435\u043d\u0438\u0435 \u0443\u0434\u0430\u043b\u0435\u043d\u043e",
                    "\u0414\u0430\u043d\u043d\u043e\u0435 \u0441\u043e\u043e\u0431\u0449\u0435\u043d\u0438\u0435 \u0431\u044b\u043b\u043e \u0443\u0434\u0430\u043b\u0435\u043d\u043e \u0443 \u0432\u0441\u0435\u0445",
                    "ru"
            ),
            new DeletedTextVariant(this, "This message was deleted", "This message was deleted for everyone", "si"),
            new DeletedTextVariant(this, "This message was deleted", "This message was deleted for everyone", "si-rLK"),
            new DeletedTextVariant(this, "T\u00e1to spr\u00e1va bola odstr\u00e1nen\u00e1", "T\u00e1to spr\u00e1va bola u v\u0161etk\u00fdch odstr\u00e1nen\u00e1", "sk"),
            new DeletedTextVariant(this, "To sporo\u010dilo je bilo izbrisano", "To sporo\u010dilo je bilo izbrisano za vse", "sl"),
            new DeletedTextVariant(this, "This message was deleted", "This message was deleted for everyone", "sq"),
            new DeletedTextVariant(this, "This message was deleted", "This message was deleted for everyone", "sq-rAL"),
            new DeletedTextVariant(this,
                    "\u041e\u0432\u0430 \u043f\u043e\u0440\u0443\u043a\u0430 \u0458\u0435 \u0438\u0437\u0431\u0440\u0438\u0441\u0430\u043d\u0430",
                    "\u041e\u0432\u0430 \u043f\u043e\u0440\u0443\u043a\u0430 \u0458\u0435 \u0438\u0437\u0431\u0440\u0438\u0441\u0430\u043d\u0430 \u0437\u0430 \u0441\u0432\u0435",
                    "sr"),
            new DeletedTextVariant(this, "Detta meddelande raderades", "Detta meddelande raderades f\u00f6r alla", "sv"),
            new DeletedTextVariant(this, "Ujumbe huu ulifutwa", "Ujumbe huu umefutwa kwa kila mmoja", "sw"),
            new DeletedTextVariant(this,
                    "\u0b87\u0ba4\u0bcd\u0ba4\u0b95\u0bb5\u0bb2\u0bcd \u0ba4\u0bbf\u0bb0\u0bc1\u0bae\u0bcd\u0baa\u0baa\u0bcd\u0baa\u0bc6\u0bb1\u0baa\u0bcd\u0baa\u0b9f\u0bcd\u0b9f\u0ba4\u0bc1",
                    "\u0b87\u0ba4\u0bcd\u0ba4\u0b95\u0bb5\u0bb2\u0bcd \u0b85\u0ba9\u0bc8\u0bb5\u0bb0\u0bbf\u0b9f\u0ba4\u0bcd\u0ba4\u0bbf\u0bb2\u0bc1\u0bae\u0bcd \u0b85\u0bb4\u0bbf\u0b95\u0bcd\u0b95\u0baa\u0bcd\u0baa\u0b9f\u0bcd\u0b9f\u0ba4\u0bc1",
                    "ta"),
            new DeletedTextVariant(this,
                    "\u0b87\u0ba4\u0bcd\u0ba4\u0b95\u0bb5\u0bb2\u0bcd \u0ba4\u0bbf\u0bb0\u0bc1\u0bae\u0bcd\u0baa\u0baa\u0bcd\u0baa\u0bc6\u0bb1\u0baa\u0bcd\u0baa\u0b9f\u0bcd\u0b9f\u0ba4\u0bc1",
                    "\u0b87\u0ba4\u0bcd\u0ba4\u0b95\u0bb5\u0bb2\u0bcd \u0b85\u0ba9\u0bc8\u0bb5\u0bb0\u0bbf\u0b9f\u0ba4\u0bcd\u0ba4\u0bbf\u0bb2\u0bc1\u0bae\u0bcd \u0b85\u0bb4\u0bbf\u0b95\u0bcd\u0b95\u0baa\u0bcd\u0baa\u0b9f\u0bcd\u0b9f\u0ba4\u0bc1",
                    "ta-rIN"),
            new DeletedTextVariant(this, "This message was deleted", "This message was deleted for everyone", "te"),
            new DeletedTextVariant(this, "This message was deleted", "This message was deleted for everyone", "te-rIN"),
            new DeletedTextVariant(this,
                    "\u0e02\u0e49\u0e2d\u0e04\u0e27\u0e32\u0e21\u0e19\u0e35\u0e49\u0e44\u0e14\u0e49\u0e16\u0e39\u0e01\u0e25\u0e1a",
                    "\u0e02\u0e49\u0e2d\u0e04\u0e27\u0e32\u0e21\u0e19\u0e35\u0e49\u0e16\u0e39\u0e01\u0e25\u0e1a\u0e2a\u0e33\u0e2b\u0e23\u0e31\u0e1a\u0e17\u0e38\u0e01\u0e04\u0e19",
                    "th"),
            new DeletedTextVariant(this, "Itong mensahe ay binura na", "Itong mensahe ay binura na para sa lahat", "tl"),
            new DeletedTextVariant(this, "Bu mesaj silindi", "Bu mesaj herkes i\u00e7in silindi", "tr"),
            new DeletedTextVariant(this,
                    "\u0426\u0435 \u043f\u043e\u0432\u0456\u0434\u043e\u043c\u043b\u0435\u043d\u043d\u044f \u0431\u0443\u043b\u043e \u0432\u0438\u0434\u0430\u043b\u0435\u043d\u043e",
                    "\u0426\u0435 \u043f\u043e\u0432\u0456\u0434\u043e\u043c\u043b\u0435\u043d\u043d\u044f \u0431\u0443\u043b\u043e \u0432\u0438\u0434\u0430\u043b\u0435\u043d\u043e \u0434\u043b\u044f \u0432\u0441\u0456\u0445",
                    "uk"),
            new DeletedTextVariant(this,
                    "\u06cc\u06c1 \u067e\u06cc\u063a\u0627\u0645 \u062d\u0630\u0641 \u06a9\u06cc\u0627 \u06af\u06cc\u0627",
                    "\u06cc\u06c1 \u067e\u06cc\u063a\u0627\u0645 \u0633\u0628 \u06a9\u06d2 \u0644\u06cc\u06d2 \u062d\u0630\u0641 \u06a9\u06cc\u0627 \u06af\u06cc\u0627",
                    "ur"),
            new DeletedTextVariant(this,
                    "\u06cc\u06c1 \u067e\u06cc\u063a\u0627\u0645 \u062d\u0630\u0641 \u06a9\u06cc\u0627 \u06af\u06cc\u0627",
                    "\u06cc\u06c1 \u067e\u06cc\u063a\u0627\u0645 \u0633\u0628 \u06a9\u06d2 \u0644\u06cc\u06d2 \u062d\u0630\u0641 \u06a9\u06cc\u0627 \u06af\u06cc\u0627",
                    "ur-rPK"),
            new DeletedTextVariant(this, "Ushbu xabar o\u2018chirildi", "Ushbu xabar barcha uchun o\u2018chirildi", "uz"),
            new DeletedTextVariant(this, "Ushbu xabar o\u2018chirildi", "Ushbu xabar barcha uchun o\u2018chirildi", "uz-rUZ"),
            new DeletedTextVariant(this, "Tin nh\u1eafn n\u00e0y \u0111\u00e3 b\u1ecb xo\u00e1", "Tin nh\u1eafn \u0111\u00e3 b\u1ecb xo\u00e1 cho m\u1ecdi ng\u01b0\u1eddi", "vi"),
            new DeletedTextVariant(this, "\u4fe1\u606f\u5df2\u5220\u9664", "\u8fd9\u4e2a\u4fe1\u606f\u5df2\u4e3a\u6240\u6709\u4eba\u5220\u9664", "zh-rCN"),
            new DeletedTextVariant(this, "\u6b64\u8a0a\u606f\u5df2\u522a\u9664\u3002", "\u6b64\u8a0a\u606f\u5df2\u70ba\u6240\u6709\u4eba\u522a\u9664", "zh-rHK"),
            new DeletedTextVariant(this, "\u4fe1\u606f\u5df2\u5220\u9664", "\u8fd9\u4e2a\u4fe1\u606f\u5df2\u4e3a\u6240\u6709\u4eba\u5220\u9664", "zh-rSG"),
            new DeletedTextVariant(this, "\u6b64\u8a0a\u606f\u5df2\u522a\u9664\u3002", "\u6b64\u8a0a\u606f\u5df2\u70ba\u6240\u6709\u4eba\u522a\u9664", "zh-rTW"),
            new DeletedTextVariant(this, "This message was deleted", "This message was deleted for everyone", "zu"),
    };

    /**
     * Moves every staged file whose name no longer exists in the source folder into the recovered
     * folder. Names compare case-insensitively. Returns the last moved path relative to the
     * storage root, for example "/WhatsRemoved/Images/x.jpg". If nothing but .nomedia was moved,
     * it returns the recovered folder plus the value stored under
     * "ULTIMO_BORRADO/<recovered folder>" and clears that preference, so a stored name is handed
     * out once.
     */
    public static String moveNewMediaFiles(String whatsAppFolder, String stagingFolder, String recoveredFolder, Context context) {
        // Only the names are kept, so the comparison below is by name alone; size and modification
        // date play no part.
        String whatsAppFolderFull = Environment.getExternalStorageDirectory().toString() + whatsAppFolder;
        ArrayList<FileItem> sourceFiles = new ArrayList<>();
        // listFiles returns null for a missing or unreadable folder, and the loop condition then
        // treats it as an empty folder.
        File[] whatsAppPaths = new File(whatsAppFolderFull).listFiles();

        for (int i = 0; whatsAppPaths != null && i < whatsAppPaths.length; ++i) {
            sourceFiles.add(new FileItem("", "", whatsAppPaths[i].getName(), "", "0", 0));
        }

        // Staging holds the copies that copyNewMediaFiles made while the originals still existed,
        // so a staged name with no source counterpart is a file whose original is gone.
        String directoryCache = Environment.getExternalStorageDirectory().toString() + stagingFolder;
        ArrayList<FileItem> filesCache = new ArrayList<>();
        File[] removedFiles = new File(directoryCache).listFiles();

        for (int i = 0; removedFiles != null && i < removedFiles.length; ++i) {
            filesCache.add(new FileItem("", "", removedFiles[i].getName(), "", "0", 0));
        }
        String locationFile = "";
        // Every staged file without a case-insensitive match among the source names is moved, not
        // only the one that belongs to the deleted message, so one call can empty several
        // leftovers. The inner loop keeps scanning after a match, which changes only the running
        // time.
        for (int i = 0; i < filesCache.size(); ++i) {
            boolean equals = false;
            for (int j = 0; j < sourceFiles.size(); ++j) {
                if (sourceFiles.get(j).getFileName().equalsIgnoreCase(filesCache.get(i).getFileName())) {
                    equals = true;
                }
            }
            if (!equals) {
                // The .nomedia marker is moved like any other leftover but is never reported as
                // the result. listFiles gives no guaranteed order, so when several files move, the
                // reported path is the one listed last. Example: staging holds a.jpg and b.jpg and
                // the source holds neither; both move, and the result is /WhatsRemoved/Images/
                // followed by whichever name was listed second.
                if (!filesCache.get(i).getFileName().contains("nomedia"))
                    locationFile = recoveredFolder + filesCache.get(i).getFileName();

                // Full paths are rebuilt by concatenation, which works because each relative
                // folder already carries its slashes. The staged copy is deleted only after
                // copyFile returns without throwing, so a failed copy leaves the file in staging
                // for the next call.
                File src = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + stagingFolder + filesCache.get(i).getFileName());
                File dest = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + recoveredFolder + filesCache.get(i).getFileName());
                try {
                    copyFile(src, dest);
                    deleteFile(src);
                } catch (Exception e) {
                }
            }
        }
        // When no real file moved, the method falls back to a name stored under a key built from
        // the recovered folder. It then blanks that key, so a later deletion does not get the same
        // name again.
        if (locationFile.length() == 0 || locationFile.contains("nomedia")) {
            String existing = recoveredFolder + PreferencesHelper.getString(("ULTIMO_BORRADO/" + recoveredFolder), "", context);
            PreferencesHelper.putString(("ULTIMO_BORRADO/" + recoveredFolder), "", context);
            return existing;
        }

        return locationFile;
    }

    /**
     * mkdir creates one level only, so the parents /WhatsRemoved and /WhatsRemoved/Media are made
     * first; the staging folders sit under Media and could not be created without it. Failures of
     * mkdir and createNewFile are ignored, so a folder that could not be made shows up later as a
     * null listing or a failed copy. Each folder then gets an empty .nomedia file, the Android
     * convention that keeps the media scanner from indexing it. Repeated calls leave existing
     * entries alone.
     */
    public static void createMediaFolders() {
        File root = new File(Environment.getExternalStorageDirectory() + "/WhatsRemoved");
        if (!root.exists()) {
            root.mkdir();
        }
        root = new File(Environment.getExternalStorageDirectory() + "/WhatsRemoved/Media");
        if (!root.exists()) {
            root.mkdir();
        }
        root = new File(Environment.getExternalStorageDirectory() + recoveredImagesDir);
        if (!root.exists()) {
            root.mkdir();
        }
        root = new File(Environment.getExternalStorageDirectory() + recoveredAudioDir);
        if (!root.exists()) {
            root.mkdir();
        }
        root = new File(Environment.getExternalStorageDirectory() + recoveredVideoDir);
        if (!root.exists()) {
            root.mkdir();
        }
        root = new File(Environment.getExternalStorageDirectory() + recoveredVoiceNotesDir);
        if (!root.exists()) {
            root.mkdir();
        }

        root = new File(Environment.getExternalStorageDirectory() + stagingImagesDir);
        if (!root.exists()) {
            root.mkdir();
        }
        root = new File(Environment.getExternalStorageDirectory() + stagingAudioDir);
        if (!root.exists()) {
            root.mkdir();
        }
        root = new File(Environment.getExternalStorageDirectory() + stagingVideoDir);
        if (!root.exists()) {
            root.mkdir();
        }
        root = new File(Environment.getExternalStorageDirectory() + stagingVoiceNotesDir);
        if (!root.exists()) {
            root.mkdir();
        }

        // The markers are made only after their folders. createNewFile throws IOException when the
        // parent is missing, and the empty catch absorbs it.
        root = new File(Environment.getExternalStorageDirectory() + stagingImagesDir + ".nomedia");
        if (!root.exists()) {
            try {
                root.createNewFile();
            } catch (Exception e) {
            }
        }
        root = new File(Environment.getExternalStorageDirectory() + stagingVideoDir + ".nomedia");
        if (!root.exists()) {
            try {
                root.createNewFile();
            } catch (Exception e) {
            }
        }
        root = new File(Environment.getExternalStorageDirectory() + stagingAudioDir + ".nomedia");
        if (!root.exists()) {
            try {
                root.createNewFile();
            } catch (Exception e) {
            }
        }
        root = new File(Environment.getExternalStorageDirectory() + stagingVoiceNotesDir + ".nomedia");
        if (!root.exists()) {
            try {
                root.createNewFile();
            } catch (Exception e) {
            }
        }

        root = new File(Environment.getExternalStorageDirectory() + recoveredImagesDir + ".nomedia");
        if (!root.exists()) {
            try {
                root.createNewFile();
            } catch (Exception e) {
            }
        }
        root = new File(Environment.getExternalStorageDirectory() + recoveredVideoDir + ".nomedia");
        if (!root.exists()) {
            try {
                root.createNewFile();
            } catch (Exception e) {
            }
        }
        root = new File(Environment.getExternalStorageDirectory() + recoveredAudioDir + ".nomedia");
        if (!root.exists()) {
            try {
                root.createNewFile();
            } catch (Exception e) {
            }
        }
        root = new File(Environment.getExternalStorageDirectory() + recoveredVoiceNotesDir + ".nomedia");
        if (!root.exists()) {
            try {
                root.createNewFile();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Voice notes sit one level down, in subfolders of the voice-note folder, so this method walks
     * each subfolder instead of listing a single folder. The work runs on a new thread and the
     * caller returns at once with no result. Nothing happens unless both storage permissions are
     * granted.
     */
    static void recoverVoiceNotes(Context context) {
        if (!hasStoragePermissions(context))
            return;

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                }
                // Wait a moment for it to process

                long cutoff = System.currentTimeMillis() - DateUtils.WEEK_IN_MILLIS;
                // WEEK_IN_MILLIS is 604,800,000 ms. The cutoff is computed once, so every file in
                // this pass is judged against the same bound.
                String ruta = Environment.getExternalStorageDirectory().getAbsolutePath() + whatsAppVoiceNotesDir;
                // Only subfolder names come back, filtered by the DirectoryFilter declared inside
                // this Runnable, which shadows the class-level filter that makes the same test. A
                // missing folder yields null and the loop is skipped.
                String[] directories = new File(ruta).list(new DirectoryFilter());

                ArrayList<String> listenerVNotes = new ArrayList<String>();
                if (directories != null) {
                    for (int numberIndex = 0; numberIndex < directories.length; numberIndex++) {
                        try {
                            // Each collected entry keeps its subfolder prefix, for example
                            // "Sub/note.opus", so the source path can be rebuilt later. If
                            // listFiles returns null here, the NullPointerException is caught per
                            // subfolder, so one unreadable subfolder does not stop the rest.
                            File[] whatsAppPaths = new File(Environment.getExternalStorageDirectory().toString() + whatsAppVoiceNotesDir + directories[numberIndex]).listFiles();
                            for (int i = 0; i < whatsAppPaths.length; ++i) {
                                // The cutoff is 7 days before now.
                                if (whatsAppPaths[i].lastModified() >= cutoff) {
                                    // contains(".opu") matches that text anywhere in the name, so
                                    // .opus files pass, and so do names that hold the text
                                    // elsewhere.
                                    if (whatsAppPaths[i].getName().contains(".opu")) {
                                        listenerVNotes.add(directories[numberIndex] + "/" + whatsAppPaths[i].getName());
                                    }
                                }
                            }
                        } catch (Exception e) {
                        }
                    }
                }

                // Names in the recovered voice-note folder that were modified within the week are
                // gathered as bare file names, with no subfolder part, for the comparison below.
                String directoryCache = Environment.getExternalStorageDirectory().toString() + recoveredVoiceNotesDir;
                ArrayList<String> filesCache = new ArrayList<String>();
                try {
                    File[] removedFiles = new File(directoryCache).listFiles();
                    if (removedFiles != null) {
                        for (int i = 0; i < removedFiles.length; ++i) {
                            if (removedFiles[i].lastModified() >= cutoff) {
                                filesCache.add(removedFiles[i].getName());
                            }
                        }
                    }
                } catch (Exception e) {
                }

                // A collected note is handed to copyWhenStable only when no gathered name equals
                // it, ignoring case. Failures are swallowed per file, so one bad note does not
                // stop the others.
                for (int i = 0; i < listenerVNotes.size(); ++i) {
                    boolean equals = false;
                    for (int j = 0; j < filesCache.size(); ++j) {
                        if (listenerVNotes.get(i).equalsIgnoreCase(filesCache.get(j))) {
                            equals = true;
                        }
                    }
                    if (!equals) {
                        try {
                            File src = new File(Environment.getExternalStorageDirectory().toString() + whatsAppVoiceNotesDir + listenerVNotes.get(i));
                            // The destination drops the subfolder. split("/")[1] takes the part
                            // after the first slash, so "Sub/note.opus" is staged as
                            // stagingVoiceNotesDir plus "note.opus", which is the bare name that
                            // recoverVoiceNoteFile later compares.
                            File dest = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + stagingVoiceNotesDir + listenerVNotes.get(i).split("/")[1]);
                            NotificationListenerWhite.copyWhenStable(src, dest);
                        } catch (Exception e) {
                        }
                    }
                }
                // Pruning of the staging folder starts after the copy requests, on another thread
                // of its own.
                deleteOldFiles(context, stagingVoiceNotesDir);
            }

            class DirectoryFilter implements FilenameFilter {
                @Override
                public boolean accept(File dir, String name) {
                    File currentFile = new File(dir, name);
                    return currentFile.isDirectory();
                }
            }
        }).start();
    }

    /**
     * Deletes plain files in folder, which is relative to the storage root, whose last
     * modification is more than a week old. Subfolders are neither deleted nor entered. The work
     * runs on its own thread, so the caller cannot wait for it, and it requires both storage
     * permissions. A missing folder gives a null listing, and the NullPointerException is caught,
     * which ends the pass quietly.
     */
    public static void deleteOldFiles(Context context, String folder) {
        if (!hasStoragePermissions(context))
            return;

        new Thread(new Runnable() {
            @Override
            public void run() {
                long cutoff = System.currentTimeMillis();
                try {
                    cutoff = cutoff - DateUtils.WEEK_IN_MILLIS;
                    File[] removedFiles = new File(Environment.getExternalStorageDirectory().toString() + folder).listFiles();
                    for (int i = 0; i < removedFiles.length; ++i) {
                        if (!removedFiles[i].isDirectory()) {
                            // The .nomedia marker counts as a plain file. Once its creation time
                            // is more than a week old it is deleted here, and createMediaFolders
                            // puts it back on the next copyNewMediaFiles run.
                            if (removedFiles[i].lastModified() < cutoff) {
                                removedFiles[i].delete();
                            }
                        }
                    }
                } catch (Exception e) {
                }
            }
        }).start();
    }

    /**
     * Copies files modified within the last 7 days from sourceFolder into stagingFolder. A file is
     * skipped when a same-named file, ignoring case and modified in that window, is already there.
     * Both folders are relative to the storage root and end with a slash. Runs on its own thread
     * after a short pause, then prunes the destination.
     */
    public static void copyNewMediaFiles(Context context, String sourceFolder, String stagingFolder) {
        if (!hasStoragePermissions(context))
            return;

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                }
                // Wait a moment for it to process

                long cutoff = System.currentTimeMillis() - DateUtils.WEEK_IN_MILLIS;
                // Image, video and audio files sit directly in their source folder, unlike voice
                // notes, so one listing covers the kind. Files older than the cutoff are ignored,
                // which keeps each pass to recent media.
                String sourceDirectory = Environment.getExternalStorageDirectory().toString() + sourceFolder;
                ArrayList<String> sourceFiles = new ArrayList<String>();
                try {
                    File[] whatsAppPaths = new File(sourceDirectory).listFiles();
                    if (whatsAppPaths != null) {
                        for (int i = 0; i < whatsAppPaths.length; ++i) {
                            // Same 7-day cutoff as the other methods.
                            if (whatsAppPaths[i].lastModified() >= cutoff) {
                                sourceFiles.add(whatsAppPaths[i].getName());
                            }
                        }
                    }
                } catch (Exception e) {

                }

                try {
                    // The folder tree and its markers are ensured before staging is listed, so the
                    // copies below have a destination even on the first run.
                    createMediaFolders();
                    String directoryCache = Environment.getExternalStorageDirectory().toString() + stagingFolder;
                    ArrayList<String> stagedFiles = new ArrayList<String>();
                    try {
                        File[] removedFiles = new File(directoryCache).listFiles();
                        if (removedFiles != null) {
                            for (int i = 0; i < removedFiles.length; ++i) {
                                if (removedFiles[i].lastModified() >= cutoff) {
                                    stagedFiles.add(removedFiles[i].getName());
                                }
                            }
                        }
                    } catch (Exception e) {
                    }

                    // A case-insensitive match among the recent staged names means the file was
                    // staged on an earlier notification, and the copy is skipped. The cost is the
                    // number of source names times the number of staged names.
                    for (int i = 0; i < sourceFiles.size(); ++i) {
                        boolean foundEqual = false;
                        for (int j = 0; j < stagedFiles.size(); ++j) {
                            if (sourceFiles.get(i).equalsIgnoreCase(stagedFiles.get(j))) {
                                foundEqual = true;
                            }
                        }
                        if (!foundEqual) {
                            try {
                                File src = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + sourceFolder + sourceFiles.get(i));
                                File dest = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + stagingFolder + sourceFiles.get(i));
                                NotificationListenerWhite.copyWhenStable(src, dest);
                            } catch (Exception e) {
                            }
                        }
                    }
                } catch (Exception e) {
                }
                // Pruning is started only after the copy loop has handed out every copy.
                deleteOldFiles(context, stagingFolder);
            }
        }).start();
    }

    /**
     * Parsing happens on the calling thread. Both lists then travel to this service as String
     * ArrayList extras under the keys that onStartCommand reads back. startService can throw, for
     * example IllegalStateException when Android 8 or later forbids starting a service from the
     * background, and the catch then drops this notification's data.
     */
    static void startNotificationService(final StatusBarNotification sbn, Context context) {
        Intent serviceIntent = new Intent(context, MensajeService.class);

        ParsedNotification pn = parseNotification(sbn, context);

        serviceIntent.putExtra("NOTIFICACION", pn.formattedLines);
        serviceIntent.putExtra("NOTIFICACION_DESORDENADAS", pn.rawLines);
        try {
            context.getApplicationContext().startService(serviceIntent);
        } catch (Exception e) {
        }
    }

    /**
     * The boolean result of delete is ignored, so a file that cannot be removed stays in staging
     * and is seen as a leftover again on the next move.
     */
    static void deleteFile(File src) {
        src.delete();
    }

    /**
     * Copies sourceFile onto destFile, creating missing parent folders. FileOutputStream truncates
     * an existing destination, so the result matches the source. An IOException during the copy
     * reaches the caller, which then keeps the source.
     */
    public static void copyFile(File sourceFile, File destFile) throws IOException {
        if (!destFile.getParentFile().exists())
            destFile.getParentFile().mkdirs();

        if (!destFile.exists()) {
            try {
                destFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        FileChannel source = null;
        FileChannel destination = null;
        try {
            source = new FileInputStream(sourceFile).getChannel();
            destination = new FileOutputStream(destFile).getChannel();
            // transferFrom writes from position 0 of the destination and reads up to source.size()
            // bytes from the source's current position, which is 0 on a freshly opened stream.
            destination.transferFrom(source, 0, source.size());
        } catch (IOException e) {
            throw e;
        } finally {
            // Closing a channel also closes the stream it came from. A close failure is printed
            // rather than thrown, so an IOException rethrown above still reaches the caller
            // unchanged.
            try {
                if (source != null) {
                    source.close();
                }
                if (destination != null) {
                    destination.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Posts the alert for a detected deletion; tapping it opens SplashActivity. All the work sits
     * inside the API 26 check, so older versions get no alert. The PendingIntent request code is
     * the current time cast to int, which truncates the millisecond count but still differs
     * between calls. createNotificationChannel with an id that already exists only updates that
     * channel, so repeated calls do not add channels.
     */
    static void showAlertNotification(String usuario, String text, Context context) {
        Intent notificationIntent = new Intent(context, SplashActivity.class);
        PendingIntent intent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), notificationIntent, 0);
        Notification notification = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel mChannel = new NotificationChannel("coordevcom.NOTIFICACION", "Canal de Notificaciones", NotificationManager.IMPORTANCE_DEFAULT);
            mChannel.enableLights(false);
            mChannel.enableVibration(false);
            mChannel.setShowBadge(false);
            mChannel.setLightColor(Color.GREEN);
            mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            notificationManager.createNotificationChannel(mChannel);

            NotificationChannel mChannel2 = new NotificationChannel("colordevcom.ALERTA", "Canal de Alertas", NotificationManager.IMPORTANCE_HIGH);
            mChannel2.enableLights(false);
            mChannel2.enableVibration(true);
            mChannel2.setShowBadge(true);
            mChannel2.setLightColor(Color.GRAY);
            mChannel2.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            notificationManager.createNotificationChannel(mChannel2);
            // The alert goes to the default-importance channel. The title is the formatted sender
            // text, and BigTextStyle lets the full message expand.
            notification = new Notification.Builder(context.getApplicationContext(), "coordevcom.NOTIFICACION")
                    .setStyle(new Notification.BigTextStyle().bigText(text))
                    .setContentTitle(usuario)
                    .setAutoCancel(true)
                    .setSmallIcon(R.drawable.notificacion)
                    .setContentIntent(intent)
                    .setWhen(System.currentTimeMillis())
                    .build();

            // The id is fixed at 102, so a new alert replaces one that is still shown instead of
            // stacking beside it.
            notificationManager.notify(102, notification);
        }

    }


    /**
     * One parsed notification line. The constructor splits group lines of the form "member @ chat"
     * so that sender becomes the chat and the member moves into the text. getSenderName supplies
     * the key that parseNotification groups by.
     */
    static class ParsedLine {
        String sender;
        String text;

        boolean group = false;

        /**
         * Cuts the sender at the first "(" that is followed by a digit and keeps everything before
         * it, including a trailing space: "Ana (2)" gives "Ana ". Index 0 and the last character
         * are never tested as the "(", and senders of two characters or fewer are returned whole.
         * When no such pair is found, the whole sender is returned, not the accumulated prefix.
         */
        String getSenderName() {
            String initial = "";

            if (sender.length() > 0) {
                initial += sender.charAt(0);
            }

            if (sender.length() > 2) {
                for (int i = 1; i < sender.length() - 1; ++i) {
                    if ("(".contains("" + sender.charAt(i)) && "0123456789".contains("" + sender.charAt(i + 1))) {
                        return initial;
                    } else {
                        initial += "" + sender.charAt(i);
                    }
                }
            }
            return sender;
        }

        ParsedLine(String nombreTodo, String texto) {
            this.sender = nombreTodo.trim();
            this.text = texto.trim();

            // The test runs on the untrimmed argument, and the chat part after " @ " is not
            // trimmed either. With more than one " @ ", only the first two pieces are used.
            // Example: "Ana @ Family" with text "hi" gives sender "Family", text "Ana: hi" and
            // group true.
            if (nombreTodo.contains(" @ ")) {
                group = true;
                text = nombreTodo.split(" @ ")[0] + ": " + text;
                sender = nombreTodo.split(" @ ")[1];
            }
        }
    }

    /**
     * Splits at the first colon without trimming: "Ana: hi: there" gives ["Ana", " hi: there"]. A
     * line without a colon gives the whole line as sender and an empty text; an empty line gives
     * two empty strings. The leading space of the text survives into the stored snapshots, and
     * processDeletedMessage trims before matching.
     */
    static String[] splitSenderAndText(String lineInHistory) {
        String[] l = new String[2];
        l[0] = "";
        l[1] = "";
        String sender = "";
        String text = "";
        boolean textNow = false;
        for (int i = 0; i < lineInHistory.length(); ++i) {
            if (textNow) {
                text += "" + lineInHistory.charAt(i);
            } else {
                if (("" + lineInHistory.charAt(i)).equals(":")) {
                    textNow = true;
                } else {
                    sender += "" + lineInHistory.charAt(i);
                }
            }
        }
        l[0] = sender;
        l[1] = text;
        return l;
    }

    /**
     * Runtime permissions exist from API 23. Below that the manifest grant applies, so the method
     * returns true without checking.
     */
    public static boolean hasReadStoragePermission(Context context) {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        if (context.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            return false;
        } else {
            return true;
        }
    }

    /**
     * Despite the name, any string of two or more characters passes. Only an empty string or a
     * single character is actually tested, and it passes when that character is an ASCII letter, a
     * digit or one of the other characters in test. Examples: "??" and "a" pass, while "?" and ""
     * fail. processDeletedMessage uses this to skip history for empty or one-symbol messages and
     * chat names.
     */
    static boolean containsLetters(String phoneNumber) {
        if (phoneNumber.length() > 1) {
            return true;
        }
        String test = "abcdefghijklmnopqrstuvwxyz\u00f1ABCDEFGHIJKLMN\u00d1OPQRSTUVWXYZ\u00e1\u00e9\u00ed\u00f3\u00fa\u00c1\u00c9\u00cd\u00d3\u00da1234567890+`\u00b4\u00c7\u00a8^*\u00e7";
        for (int i = 0; i < test.length(); ++i) {
            if (phoneNumber.contains("" + test.charAt(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * The same API 23 rule as the read check, applied to the write permission.
     */
    public static boolean hasWriteStoragePermission(Context context) {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        if (context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            return false;
        } else {
            return true;
        }
    }

    /**
     * Both permissions must be granted. The background copy and prune methods return early without
     * them, and processDeletedMessage checks them before moving any media.
     */
    public static boolean hasStoragePermissions(Context context) {
        if (hasReadStoragePermission(context) && hasWriteStoragePermission(context)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Accepts only entries that are directories. recoverVoiceNoteFile uses it to list the
     * voice-note subfolders.
     */
    static class DirectoryFilter implements FilenameFilter {

        @Override
        public boolean accept(File dir, String name) {
            File currentFile = new File(dir, name);
            return currentFile.isDirectory();
        }
    }

    /**
     * Result of parseNotification. startNotificationService sends the grouped lines under
     * "NOTIFICACION" and the raw lines under "NOTIFICACION_DESORDENADAS".
     */
    public static class ParsedNotification {
        // Líneas agrupadas por remitente
        ArrayList<String> formattedLines;

        // Líneas tal como se leyeron de la notificación
        ArrayList<String> rawLines;

        ParsedNotification(ArrayList<String> formattedLines, ArrayList<String> rawLines) {
            this.formattedLines = formattedLines;
            this.rawLines = rawLines;
        }
    }

    /**
     * Reads the notification extras by their literal key names. Text sources are tried in order:
     * the textLines array of inbox-style notifications, then bigText, then plain text, each only
     * when the earlier ones produced nothing. Each line is then split at its first colon into
     * sender and content. The lines are regrouped so that each sender's lines sit together, with
     * senders in order of first appearance.
     */
    public static ParsedNotification parseNotification(StatusBarNotification sbn, Context context) {
        ArrayList<String> lines = new ArrayList<String>();
        String titleTest = "";
        try {
            titleTest = sbn.getNotification().extras.getString("android.title");
        } catch (Exception e) {

        }
        // getString returns null when the key is absent. The empty title that replaces it turns
        // off the colon rewriting below.
        if (titleTest == null) {
            titleTest = "";
        }

        // Si el título es "WhatsApp", no se usa como remitente
        if (titleTest.equalsIgnoreCase("WhatsApp")) {
            titleTest = "";
        }

        // For a title like "Ana @ Family", only the part after the marker, "Family", is kept as
        // the chat name used below.
        if (titleTest.length() > 0 && titleTest.contains(" @ ")) {
            try {
                titleTest = titleTest.split(" @ ")[1].trim();
            } catch (Exception e) {

            }
        }

        CharSequence[] textLines;
        textLines = sbn.getNotification().extras.getCharSequenceArray("android.textLines");

        if (textLines != null && textLines.length > 0) {
            for (CharSequence line : textLines) {
                if (!TextUtils.isEmpty(line)) {
                    String sentence = line.toString();
                    // A line without ": " gets the full, unmodified title as its sender prefix, so
                    // "hi" under the title "Ana" becomes "Ana: hi".
                    if (!sentence.contains(": ")) {
                        sentence = sbn.getNotification().extras.getString("android.title") + ": " + sentence;
                    }
                    // When the chat name is not already in the line, each colon gets " @ chat"
                    // inserted before it, which marks the line as a group line for ParsedLine.
                    // Example with chat "Family": "Ana: hi" becomes "Ana @ Family: hi". Colons
                    // inside the message are rewritten too, so "Ana: 10:30" becomes "Ana @ Family:
                    // 10 @ Family:30".
                    if (titleTest.length() > 0 && !sentence.contains(titleTest)) {
                        String store = "";
                        for (int i = 0; i < sentence.length(); ++i) {
                            if (("" + sentence.charAt(i)).contains(":")) {
                                store += " @ " + titleTest + "" + sentence.charAt(i);
                            } else {
                                store += "" + sentence.charAt(i);
                            }
                        }
                        sentence = store;
                    }
                    lines.add(sentence);
                }
            }
        }

        // This fallback runs only when textLines gave nothing, and it treats the whole bigText as
        // one line. The extra may be a SpannableString or a plain String: the cast is tried first,
        // and a ClassCastException or a missing value (null.toString) is caught, leaving test
        // null.
        if (lines.size() == 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            String test = null;
            try {
                SpannableString bigText = (SpannableString) sbn.getNotification().extras.get("android.bigText");
                test = bigText.toString();
            } catch (Exception e) {

            }
            boolean readAsString = false;
            if (test == null) {
                readAsString = true;
            }
            if (!readAsString) {
                try {
                    if (test.length() == 0) {
                        readAsString = true;
                    }
                } catch (Exception e) {

                }
            }
            // Bundle.getString returns null when the stored value is not a String. If the extra is
            // neither type, test stays null and nothing is added.
            if (readAsString) {
                test = sbn.getNotification().extras.getString("android.bigText");
            }
            if (test != null) {
                try {
                    String sentence = test;


                    if (!sentence.contains(": ")) {
                        sentence = sbn.getNotification().extras.getString("android.title") + ": " + sentence;
                    }
                    if (titleTest.length() > 0 && !sentence.contains(titleTest)) {
                        String store = "";
                        for (int i = 0; i < sentence.length(); ++i) {
                            if (("" + sentence.charAt(i)).contains(":")) {
                                store += " @ " + titleTest + "" + sentence.charAt(i);
                            } else {
                                store += "" + sentence.charAt(i);
                            }
                        }
                        sentence = store;
                    }
                    lines.add(sentence);
                } catch (Exception e) {

                }
            }
        }

        if (lines.size() == 0) {
            // The text may be a SpannableString, a plain String or missing.
            CharSequence textSpan = sbn.getNotification().extras.getCharSequence("android.text");
            String test1 = textSpan != null ? textSpan.toString() : null;
            if (test1 != null) {
                String sentence = test1;
                // This last fallback adds no title prefix. A text without a colon therefore
                // becomes a line whose sender is the whole text and whose content is empty.
                if (titleTest.length() > 0 && !sentence.contains(titleTest)) {
                    String store = "";
                    for (int i = 0; i < sentence.length(); ++i) {
                        if (("" + sentence.charAt(i)).contains(":")) {
                            store += " @ " + titleTest + "" + sentence.charAt(i);
                        } else {
                            store += "" + sentence.charAt(i);
                        }
                    }
                    sentence = store;
                }
                lines.add(sentence);
            }
        }

        ArrayList<ParsedLine> derived = new ArrayList<ParsedLine>();

        // This is the same first-colon split as splitSenderAndText, but both halves are trimmed
        // before ParsedLine trims them again.
        for (int i = 0; i < lines.size(); ++i) {
            String sender = "";
            String content = "";
            boolean text = false;
            for (int j = 0; j < lines.get(i).length(); ++j) {
                if (text) {
                    content += "" + lines.get(i).charAt(j);
                } else {
                    if (("" + lines.get(i).charAt(j)).contains(":")) {
                        text = true;
                    } else {
                        sender += "" + lines.get(i).charAt(j);
                    }
                }
            }
            derived.add(new ParsedLine(sender.trim(), content.trim()));
        }

        ArrayList<String> users = new ArrayList<String>();
        ArrayList<String> conversation = new ArrayList<String>();

        // Groups by getSenderName in order of first appearance, and each new name pulls in all
        // lines that share it. Example: A:1, B:2, A:3 becomes ["A: 1", "A: 3", "B: 2"]. The output
        // uses the ParsedLine sender, so a group line reads "Family: Ana: hi". The work grows with
        // the square of the line count.
        for (int i = 0; i < derived.size(); ++i) {
            boolean add = true;
            for (int j = 0; j < users.size(); ++j) {
                if (users.get(j).equals(derived.get(i).getSenderName())) {
                    add = false;
                }
            }
            if (add) {
                users.add(derived.get(i).getSenderName());
                for (int j = 0; j < derived.size(); ++j) {
                    if (derived.get(i).getSenderName().equals(derived.get(j).getSenderName())) {
                        conversation.add(derived.get(j).sender + ": " + derived.get(j).text);
                    }
                }
            }
        }

        // formattedLines is the grouped list. rawLines holds the pre-split lines in notification
        // order.
        return new ParsedNotification(conversation, lines);
    }

    /**
     * Voice-note counterpart of moveNewMediaFiles. Staged files whose name is in no source
     * subfolder, the .nomedia marker aside, are moved to the recovered folder with ".opus" swapped
     * for ".ogg", so "note.opus" becomes "note.ogg". Returns the last moved path relative to the
     * storage root. When nothing moved, it consumes the "ULTIMO_BORRADO/" preference instead.
     */
    public static String recoverVoiceNoteFile(Context context) {
        // Unlike recoverVoiceNotes, there is no date cutoff here: every .opu name in every
        // subfolder counts as still present. Names are kept without the subfolder, which matches
        // how staging stores them.
        String ruta = Environment.getExternalStorageDirectory().getAbsolutePath() + whatsAppVoiceNotesDir;
        String[] directories = new File(ruta).list(new DirectoryFilter());

        ArrayList<FileItem> listenerVNotes = new ArrayList<FileItem>();
        // list and listFiles return null for a missing or unreadable folder.
        if (directories != null)
            for (String directory : directories) {
                File[] whatsAppVNotes = new File(Environment.getExternalStorageDirectory().toString() + whatsAppVoiceNotesDir + directory).listFiles();
                for (int i = 0; whatsAppVNotes != null && i < whatsAppVNotes.length; ++i) {
                    if (whatsAppVNotes[i].getName().contains(".opu")) {
                        listenerVNotes.add(new FileItem("", "", whatsAppVNotes[i].getName(), "", "0", 0));
                    }
                }
            }

        String directoryCache = Environment.getExternalStorageDirectory().toString() + stagingVoiceNotesDir;
        ArrayList<FileItem> filesCache = new ArrayList<FileItem>();
        try {
            File[] removedFiles = new File(directoryCache).listFiles();
            if (removedFiles != null) {
                for (int i = 0; i < removedFiles.length; ++i) {
                    filesCache.add(new FileItem("", "", removedFiles[i].getName(), "", "0", 0));
                }
            }
        } catch (Exception e) {
        }

        String locationFile = "";
        for (int i = 0; i < filesCache.size(); ++i) {
            boolean foundEqual = false;
            for (int j = 0; j < listenerVNotes.size(); ++j) {
                if (listenerVNotes.get(j).getFileName().equalsIgnoreCase(filesCache.get(i).getFileName())) {
                    foundEqual = true;
                }
            }
            // The marker is excluded before moving, so here the .nomedia file stays in staging,
            // unlike in moveNewMediaFiles.
            if (!foundEqual && !filesCache.get(i).getFileName().contains("nomedia")) {

                // replace removes every ".opus" in the name, not only the extension. A staged name
                // without ".opus" simply gains ".ogg", so "note.opu" becomes "note.opu.ogg".
                String baseName = filesCache.get(i).getFileName().replace(".opus", "");

                locationFile = recoveredVoiceNotesDir + baseName + ".ogg";

                File src = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + stagingVoiceNotesDir + filesCache.get(i).getFileName());
                File dest = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + recoveredVoiceNotesDir + baseName + ".ogg");

                try {
                    // The staged copy is removed only after copyFile returns normally, so a failed
                    // copy keeps the file for another attempt.
                    copyFile(src, dest);
                    deleteFile(src);
                } catch (Exception e) {

                }
            }
        }

        // This is the same one-time fallback as in moveNewMediaFiles, keyed by the recovered
        // voice-note folder.
        if (locationFile.length() == 0) {
            String existing = recoveredVoiceNotesDir + PreferencesHelper.getString(("ULTIMO_BORRADO/" + recoveredVoiceNotesDir), "", context);
            PreferencesHelper.putString(("ULTIMO_BORRADO/" + recoveredVoiceNotesDir), "", context);
            return existing;
        }
        return locationFile;
    }

    /**
     * Compares exactly and case-sensitively with both texts of every entry, so surrounding spaces
     * or a different trailing period make the match fail; callers trim first. Entries that repeat
     * a text only repeat a check. No entry is empty, so an empty string returns false.
     */
    boolean isDeletedMessageText(String text) {
        for (int i = 0; i < localizedMessages.length; ++i) {
            if (text.equals(localizedMessages[i].deletedText)) {
                return true;
            }
            if (text.equals(localizedMessages[i].forEveryoneText)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Compares one chat's current lines with the snapshot saved on the previous run. currentLines
     * is never empty here: processNotifications adds a line to the group before every call.
     */
    void processDeletedMessage(String chatName, ArrayList<FileItem> currentLines, ArrayList<String> rawLinesDesordenadas) {
        // The store named after the chat holds the lines that processNotifications saved on the
        // previous run. It is read fully and closed here, before processNotifications replaces it
        // after this call returns.
        DeletedMessagesStore dm1 = new DeletedMessagesStore(true, false, chatName, MensajeService.this);
        ArrayList<FileItem> storedHistory = dm1.readAll();
        dm1.close();

        // Only a same-length change is examined, position by position, because a deletion replaces
        // a line in place. A change in length, or a shift by one line detected by hasSameContent,
        // is treated as new messages. A single-line chat never counts as a shift, so its only line
        // is always compared.
        if (storedHistory.size() == currentLines.size() && !hasSameContent(storedHistory, currentLines)) {
            boolean deletionStored = false;

            for (int i = 0; i < storedHistory.size(); ++i) {
                if (!storedHistory.get(i).message.equals(currentLines.get(i).message)) {
                    // The current text is the part after the grouped line's first colon, for
                    // example " Ana: This message was deleted" in a group chat. Everything after
                    // its own first colon, trimmed, is also tried, so a member name does not block
                    // the match. One-to-one example: stored [" hola", " foto"] and current ["
                    // hola", " This message was deleted"]; position 1 differs, the trimmed text
                    // matches an English entry, and the old " foto" line is saved.
                    String mensaje = currentLines.get(i).message.trim();
                    boolean try1 = false;
                    String mensajeSinNombre = "";
                    for (int j = 0; j < mensaje.length(); ++j) {
                        if (try1) {
                            mensajeSinNombre += "" + mensaje.charAt(j);
                        } else {
                            if (("" + mensaje.charAt(j)).contains(":")) {
                                try1 = true;
                            }
                        }
                    }

                    String trimmedMessage = mensajeSinNombre.trim();
                    // A changed line that is not a deletion text is skipped. If no line in the
                    // chat qualifies, the method falls through to the history step.
                    if (!isDeletedMessageText(mensaje) && !isDeletedMessageText(trimmedMessage)) {
                        continue;
                    }

                    // The item saved is the old line from the snapshot, not the deletion notice,
                    // stamped with the time of detection.
                    storedHistory.get(i).setTimestamp("" + System.currentTimeMillis());

                    // The media kind comes from the old line, which still carries the marker. The
                    // preference defaults match those in processNotifications, so a kind that was
                    // never staged is not moved either. Without permission, or with the kind
                    // switched off, the path is set to empty. A line with no marker keeps whatever
                    // path the snapshot item held.
                    if (storedHistory.get(i).getMessage().contains(imageEmoji)) {
                        if (hasStoragePermissions(MensajeService.this) && PreferencesHelper.getBoolean("IMAGEN", true, MensajeService.this)) {
                            String locationFile = moveNewMediaFiles(whatsAppImagesDir, stagingImagesDir, recoveredImagesDir, MensajeService.this);
                            storedHistory.get(i).setFilePath(locationFile);
                        } else {
                            storedHistory.get(i).setFilePath("");
                        }
                    } else if (storedHistory.get(i).getMessage().contains(videoEmoji)) {
                        if (hasStoragePermissions(MensajeService.this) && PreferencesHelper.getBoolean("VIDEO", false, MensajeService.this)) {
                            String locationFile = moveNewMediaFiles(whatsAppVideoDir, stagingVideoDir, recoveredVideoDir, MensajeService.this);
                            storedHistory.get(i).setFilePath(locationFile);
                        } else {
                            storedHistory.get(i).setFilePath("");
                        }
                    } else if (storedHistory.get(i).getMessage().contains(audioEmoji)) {
                        if (hasStoragePermissions(MensajeService.this) && PreferencesHelper.getBoolean("AUDIO", false, MensajeService.this)) {
                            String locationFile = moveNewMediaFiles(whatsAppAudioDir, stagingAudioDir, recoveredAudioDir, MensajeService.this);
                            storedHistory.get(i).setFilePath(locationFile);
                        } else {
                            storedHistory.get(i).setFilePath("");
                        }
                    } else if (storedHistory.get(i).getMessage().contains(voiceNoteEmoji)) {
                        if (hasStoragePermissions(MensajeService.this) && PreferencesHelper.getBoolean("NOTA", true, MensajeService.this)) {
                            String locationFile = recoverVoiceNoteFile(MensajeService.this);
                            storedHistory.get(i).setFilePath(locationFile);
                        } else {
                            storedHistory.get(i).setFilePath("");
                        }
                    }

                    // Each detected deletion is inserted into the MENSAJES_BORRADOS_V2 store and
                    // alerted separately. Because the alert id is fixed, only the last of several
                    // alerts from one notification stays visible.
                    DeletedMessagesStore dm = new DeletedMessagesStore(false, false, "MENSAJES_BORRADOS_V2", MensajeService.this);
                    dm.insert(storedHistory.get(i));
                    dm.close();
                    deletionStored = true;

                    // The alert title is the mensaje_detectado string with %usuario replaced by
                    // the old item's user, and the body is the old message.
                    showAlertNotification(getResources().getString(R.string.mensaje_detectado).replace("%usuario", storedHistory.get(i).getUser()), storedHistory.get(i).getMessage(), MensajeService.this);
                }
            }
            // A stored deletion skips the history step below; a line changed without a deletion
            // text is a new message and goes on to it.
            if (deletionStored) {
                return;
            }
        }

        // A chat name containing "(" or ")" skips the history step entirely.
        boolean hasParenthesis = false;
        for (int j = 0; j < "()".length(); ++j) {
            if (chatName.contains(("" + "()".charAt(j)))) {
                hasParenthesis = true;
            }
        }

        if (!hasParenthesis) {
            if (PreferencesHelper.getBoolean("GUARDAR_HISTORIAL", true, MensajeService.this)) {

                // Both the newest line of this chat and the chat name must pass containsLetters,
                // which rejects only empty strings and single characters outside its list.
                // currentLines always has at least one element here, so the last index is valid.
                boolean validate1 = containsLetters(currentLines.get(currentLines.size() - 1).message.trim());
                boolean validate2 = containsLetters(chatName);

                if (!validate1 || !validate2) {
                    return;
                }

                try {

                    String chatNameTrim = chatName.trim();
                    String lastMessage = currentLines.get(currentLines.size() - 1).message;
                    String lastMessageKey = DeletedMessagesStore.keyFor(chatNameTrim);

                    // The newest line is recorded once per change: if it equals the value saved
                    // under this chat's key, a repeated notification adds nothing. Otherwise the
                    // key is updated first, then one history row is inserted and the contact row
                    // is written.
                    if (lastMessage.equals(PreferencesHelper.getString(lastMessageKey, "", MensajeService.this))) {
                    } else {

                        PreferencesHelper.putString((lastMessageKey), lastMessage, MensajeService.this);

                        DeletedMessagesStore historyStore = new DeletedMessagesStore(true, true, chatNameTrim, MensajeService.this);
                        historyStore.insert(new FileItem(lastMessage, "", "", "", "" + System.currentTimeMillis(), 2));
                        historyStore.close();

                        DeletedMessagesStore dm = new DeletedMessagesStore(false, false, "CONTACTOS_V2", MensajeService.this);
                        // An indexOf result below zero means the chat has no contact row yet, so
                        // one is inserted. Otherwise the row at that index is updated with the
                        // newest line and the current time.
                        int indice = dm.indexOf(chatNameTrim);
                        if (indice < 0) {
                            String hora = "" + System.currentTimeMillis();
                            dm.insert(new FileItem(lastMessage, chatNameTrim, "", "", hora, 0));
                        } else {
                            dm.update(new FileItem(indice, chatNameTrim, lastMessage, "", "", "" + System.currentTimeMillis(), 0));
                        }
                        dm.close();

                    }
                } catch (Exception e) {

                }
            }
        }
    }

    /**
     * True when currentLines equals storedHistory shifted by one: the oldest line dropped and a
     * new one added at the end. Example: stored [A, B, C] and current [B, C, D] gives true. Sizes
     * must be equal and above 1. Case is ignored, and the last current line is not compared.
     */
    boolean hasSameContent(ArrayList<FileItem> storedHistory, ArrayList<FileItem> currentLines) {
        if (storedHistory.size() == currentLines.size() && storedHistory.size() > 1) {
            boolean sameContent = true;
            // The loop starts at 1 because stored[j] is compared with current[j-1]. A single
            // mismatch makes the result false, but the loop still runs to the end.
            for (int j = 1; j < storedHistory.size(); ++j) {
                if (!storedHistory.get(j).message.equalsIgnoreCase(currentLines.get(j - 1).message)) {
                    sameContent = false;
                }
            }
            return sameContent;
        } else {
            return false;
        }
    }

    /**
     * The notification is handled in two stages. First, background staging starts for each media
     * kind whose marker appears in any grouped line and whose preference is on; by default images
     * and voice notes are on and audio and video are off. Then the grouped lines are walked in
     * per-sender runs, and each run is compared with its stored snapshot before the snapshot is
     * replaced.
     */
    void processNotifications(ArrayList<String> notificacionSource, ArrayList<String> linesSplit, Context context) {

        // Runs first on every pass, before the permission check and any store access.
        ServiceSetup.prepare(MensajeService.this);

        boolean storagePermission = hasStoragePermissions(MensajeService.this);

        if (storagePermission) {
            boolean imagen = false;
            boolean video = false;
            boolean audio = false;
            boolean vnota = false;

            // One marker anywhere in the notification is enough to stage that kind. Staging waits
            // half a second on its own threads, so the copies for this notification usually land
            // after the comparison below. A deleted message can therefore only recover a file that
            // an earlier notification staged.
            for (int i = 0; i < linesSplit.size(); ++i) {
                if (linesSplit.get(i).contains(imageEmoji)) {
                    imagen = true;
                }
                if (linesSplit.get(i).contains(audioEmoji)) {
                    audio = true;
                }
                if (linesSplit.get(i).contains(videoEmoji)) {
                    video = true;
                }
                if (linesSplit.get(i).contains(voiceNoteEmoji)) {
                    vnota = true;
                }
            }

            if (imagen && PreferencesHelper.getBoolean("IMAGEN", true, MensajeService.this)) {
                copyNewMediaFiles(MensajeService.this, whatsAppImagesDir, stagingImagesDir);
            }
            if (audio && PreferencesHelper.getBoolean("AUDIO", false, MensajeService.this)) {
                copyNewMediaFiles(MensajeService.this, whatsAppAudioDir, stagingAudioDir);
            }
            if (video && PreferencesHelper.getBoolean("VIDEO", false, MensajeService.this)) {
                copyNewMediaFiles(MensajeService.this, whatsAppVideoDir, stagingVideoDir);
            }
            if (vnota && PreferencesHelper.getBoolean("NOTA", true, MensajeService.this)) {
                recoverVoiceNotes(MensajeService.this);
            }
        }

        String userCache = "";
        ArrayList<FileItem> chatLines = new ArrayList<FileItem>();
        ArrayList<FileItem> historyMessages = new ArrayList<FileItem>();

        // The walk runs backward so that add(0, ...) rebuilds each sender's lines in their
        // original order. parseNotification already put each sender's lines together, so a change
        // of sender ends one chat's run. Example: ["A: 1", "A: 3", "B: 2"] is visited B, A, A; B's
        // run is processed when A appears, and A's run after the loop.
        for (int i = linesSplit.size() - 1; i >= 0; --i) {
            String[] l = splitSenderAndText(linesSplit.get(i));
            String user = l[0];
            String message = l[1];

            // The sender comparison is exact and untrimmed, on the text before the first colon.
            // Lines with an empty sender join the first run while userCache is still empty, and
            // that run is discarded when the first real sender appears, because its name has
            // length 0.
            if (userCache.equals(user)) {
                String[] l2 = splitSenderAndText(linesSplit.get(i));
                chatLines.add(0, new FileItem(l2[1], l2[0], "", "", "0", 0));
            } else {
                if (userCache.length() > 0) {

                    // Compare first, then overwrite. processDeletedMessage must read the previous
                    // snapshot before deleteAll and the inserts replace it with this
                    // notification's lines; in the other order the chat would be compared with
                    // itself and no change would ever be found.
                    processDeletedMessage(userCache, chatLines, notificacionSource);

                    // historial
                    try {
                        DeletedMessagesStore d2 = new DeletedMessagesStore(true, false, userCache, MensajeService.this);
                        d2.deleteAll();
                        d2.close();
                    } catch (Exception e) {
                    }

                    DeletedMessagesStore dm = new DeletedMessagesStore(true, false, userCache, MensajeService.this);
                    for (int j = 0; j < chatLines.size(); ++j) {
                        dm.insert(chatLines.get(j));
                    }
                    dm.close();
                }
                chatLines = new ArrayList<FileItem>();
                String[] l2 = splitSenderAndText(linesSplit.get(i));
                String mensaje = l2[1];
                chatLines.add(0, new FileItem(mensaje, l2[0], "", "", "0", 0));
                userCache = user;
            }
        }
        // The last run has no following sender to trigger it, so it is handled here in the same
        // way.
        if (userCache.length() > 0) {
            processDeletedMessage(userCache, chatLines, notificacionSource);

            // historial
            try {
                DeletedMessagesStore d2 = new DeletedMessagesStore(true, false, userCache, MensajeService.this);
                d2.deleteAll();
                d2.close();
            } catch (Exception e) {
            }

            DeletedMessagesStore dm = new DeletedMessagesStore(true, false, userCache, MensajeService.this);
            for (int j = 0; j < chatLines.size(); ++j) {
                dm.insert(chatLines.get(j));
            }
            dm.close();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // These are the extras written by startNotificationService. A missing extra leaves its
        // list null.
        ArrayList<String> notification = null;
        ArrayList<String> notificationLines = null;
        try {
            notification = intent.getStringArrayListExtra("NOTIFICACION");
            notificationLines = intent.getStringArrayListExtra("NOTIFICACION_DESORDENADAS");
        } catch (Exception e) {

        }

        for (int i = 0; i < notification.size(); ++i) {
        }

        if (notification != null) {
            try {
                final ArrayList<String> rawLines = notificationLines;
                final ArrayList<String> groupedLines = notification;
                // The work runs off the main thread, where service callbacks run, because it does
                // disk and store I/O. onStartCommand returns at once.
                new Thread(new Runnable() {
                    public void run() {

                        boolean acquired = false;
                        try {
                            // Waits up to 60 seconds for the single permit. On timeout or
                            // interruption, acquired stays false and processing still runs, but
                            // without the permit.
                            acquired = semaphore.tryAcquire(1, 60L, TimeUnit.SECONDS);
                        } catch (Exception e) {

                        }
                        // A permit taken is released whether processing finishes or throws; a
                        // run that timed out took none and gives none back.
                        try {
                            processNotifications(rawLines, groupedLines, MensajeService.this);
                            if (acquired) semaphore.release();
                        } catch (Exception e) {
                            if (acquired) semaphore.release();
                        }
                    }
                }).start();
            } catch (OutOfMemoryError e1) {
            }
        }
        // START_NOT_STICKY means the system does not restart a killed service unless new start
        // requests are pending, so a lost notification is not replayed.
        return Service.START_NOT_STICKY;
    }

    /**
     * Holds the two deletion notices for one resource locale tag: the plain notice and the one
     * shown when a message is deleted for everyone. isDeletedMessageText accepts either.
     */
    class DeletedTextVariant {
        String deletedText;
        String forEveryoneText;
        String locale;

        DeletedTextVariant(MensajeService service, String text, String forEveryone, String locale) {
            this.forEveryoneText = forEveryone;
            this.deletedText = text;
            this.locale = locale;
        }
    }
}
