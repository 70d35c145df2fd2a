/*
 * Main screen activity. It shows a seven-page ViewPager whose header indicators follow the swipe.
 * When a page past the third is selected it asks for storage permission, and it restarts itself
 * once that permission is granted. On later launches, if both Instalacion checks pass, it posts a
 * notification and polls the "COMPROBACION" preference for about four seconds. It then either
 * wires up rating buttons or offers device-specific settings dialogs. The scroll callbacks share
 * swipe state through actual and siguiente, and interstitialState gates interstitial loading, so
 * initInterstitialAd must run before loadInterstitialAd.
 */
package electron.media.pro.deletedwhatsappchatrecovery;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.u.securekeys.SecureEnvironment;

import electron.media.pro.deletedwhatsappchatrecovery.splashexit.activity.SplashActivity;

import unnamed.AdRequest;
import unnamed.AdSize;
import unnamed.AdsHelper;
import unnamed.AudioListFragment;
import unnamed.BannerAdView;
import unnamed.ContactsFragment;
import unnamed.DeletedMessagesStore;
import unnamed.PreferencesHelper;
import unnamed.SettingsFragment;
import unnamed.StatusImagesFragment;
import unnamed.VideosFragment;
import unnamed.VoiceNotesFragment;

public class FragmentoPrincipal extends AppCompatActivity {

    /**
     * Created once in onCreate. Its page count must match the seven indicator layouts and the
     * seven tap handlers wired there.
     */
    SectionsPagerAdapter pagerAdapter;

    /**
     * Also read from the tap handlers, which call setCurrentItem on it.
     */
    ViewPager pager;
    /**
     * Assigned in onCreate just after comprobarFuncionamiento is called. The dialogs and the
     * permission request read it later on the UI thread, and onPageSelected casts it to Activity
     * for the permission request.
     */
    Context context;

    /**
     * actual is the page last seen fully settled. siguiente is the page a drag is heading toward,
     * or -1 while the direction is not yet known. For example, settled on page 3, a first moving
     * frame with offset below 0.5 sets siguiente to 4.
     */
    public int actual = 0, siguiente = 1;
    long delay = 10000;
    boolean correctivo = false;

    private InterstitialAd interstitialAd;

    /**
     * Starts DISABLED, so loadInterstitialAd does nothing until initInterstitialAd has set it to
     * IDLE.
     */
    private int interstitialState = INTERSTITIAL_STATE_DISABLED;

    /**
     * Only IDLE lets loadInterstitialAd start a request. LOADING and DISABLED both block it.
     */
    private static final int INTERSTITIAL_STATE_DISABLED = -1;
    private static final int INTERSTITIAL_STATE_IDLE = 0;
    private static final int INTERSTITIAL_STATE_LOADING = 1;

    /**
     * FragmentStatePagerAdapter keeps only the saved state of pages far from the current one and
     * calls getItem again to rebuild them, so getItem has to return a new fragment on every call.
     */
    public class SectionsPagerAdapter extends FragmentStatePagerAdapter {
        final FragmentoPrincipal activity;

        public SectionsPagerAdapter(FragmentoPrincipal activity, FragmentManager fm) {
            super(fm);
            this.activity = activity;
        }


        /**
         * An IllegalStateException thrown by the superclass is printed and swallowed instead of
         * propagating out of the pager.
         */
        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            try {
                super.setPrimaryItem(container, position, object);
            }catch (IllegalStateException ex) {
                ex.printStackTrace();
            }

        }


        /**
         * Indices line up with the indicators fondo_icon10 to fondo_icon16 and the tap handlers in
         * onCreate. Positions 0 and 1 both yield ContactsFragment, and any position outside 0 to 6
         * also falls back to ContactsFragment.
         */
        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                return new ContactsFragment();
            }
            if (position == 1) {
                return new ContactsFragment();
            }
            if (position == 2) {
                return new SettingsFragment();
            }
            if (position == 3) {
                return new StatusImagesFragment();
            }
            if (position == 4) {
                return new VoiceNotesFragment();
            }
            if (position == 5) {
                return new VideosFragment();
            }
            if (position == 6) {
                return new AudioListFragment();
            }
            return new ContactsFragment();
        }

        /**
         * Fixed at seven. The scroll listener, onPageSelected and the tap handlers only know
         * indices 0 to 6, so a different count needs matching indicator and click code.
         */
        @Override
        public int getCount() {
            return 7;
        }

    }


    //intent to installed store


    private Intent getStoreIntent(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("%s?id=%s", url, FragmentoPrincipal.this.getPackageName())));
        // Both branches add NO_HISTORY and MULTIPLE_TASK. Lollipop and later add
        // FLAG_ACTIVITY_NEW_DOCUMENT, while older releases get FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET
        // in its place.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        }
        return intent;
    }


    /**
     * Posts a notification with the given title under the fixed id 111111, the same id
     * comprobarFuncionamiento cancels after its wait. Tapping the notification opens
     * SplashActivity, and auto-cancel removes it then. The request code is the current time cast
     * to int, so only the low 32 bits are kept and the value can be negative.
     */
    static void showNotification(String title, Context context) {
        PendingIntent pendingIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), new Intent(context, SplashActivity.class), 0);
        // Below Android 8.0 the method returns before posting anything, so no notification appears
        // on those releases.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        // Channels are required from 8.0 on. Creating a channel whose id already exists again on
        // each call does not reset settings the user has changed for it. Lights, vibration and
        // badge are turned off.
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
        NotificationChannel notificationChannel = new NotificationChannel("sampledev.NOTIFICACION.test", "Canal de Notificaciones TEST", NotificationManager.IMPORTANCE_DEFAULT);
        notificationChannel.enableLights(false);
        notificationChannel.enableVibration(false);
        notificationChannel.setShowBadge(false);
        notificationChannel.setLightColor(Color.GREEN);
        notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        notificationManager.createNotificationChannel(notificationChannel);
        // Uses the same channel id as the channel created just above. On 8.0 and later a
        // notification posted to a channel that does not exist is not shown.
        notificationManager.notify(111111,
                new Notification.Builder(context.getApplicationContext(), "sampledev.NOTIFICACION.test").setContentTitle(title).setAutoCancel(true).setSmallIcon(R.drawable.notificacion).setContentIntent(pendingIntent).setWhen(System.currentTimeMillis()).build());
    }

    /**
     * Runtime permissions start at Android 6.0, so older releases count as granted. On newer
     * releases both write and read must be granted, and one alone yields false.
     */
    public static boolean hasStoragePermissions(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        return (context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && context.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * True when at least one activity resolves for the intent under MATCH_DEFAULT_ONLY. The last
     * dialog check in requestOtrosPermisos relies on this to decide whether to show at all.
     */
    private boolean canHandleIntent(Intent intent) {
        return getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0;
    }

    /**
     * Sets the indicator to a square of 40 * scale dp. For example, scale = 0.5 gives 20 dp, which
     * is 40 px at density 2.0, and scale = 0 collapses it to zero. Any exception, such as missing
     * layout params, is ignored.
     */
    void resizeIcon(RelativeLayout indicator, float scale) {
        try {
            ViewGroup.LayoutParams layoutParams = indicator.getLayoutParams();
            // Width and height get the same pixel value, and the int cast truncates. For example,
            // scale 0.25 at density 2.75 gives 10 dp, which is 27.5 px and becomes 27.
            layoutParams.width = layoutParams.height =
                    (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40 * scale, getResources().getDisplayMetrics());
            indicator.setLayoutParams(layoutParams);
        }catch(Exception ignored) {

        }
    }


    /**
     * Acts only when shown is exactly 0 or 1. Fractional scroll offsets leave visibility
     * unchanged, so the first three indicators switch on and off instead of scaling.
     */
    void setIconVisible(RelativeLayout indicator, float shown) {
        if (shown == 1 || shown == 0) {
            int valor = View.GONE;
            if (shown == 1)
                valor = View.VISIBLE;
            try {
                indicator.setVisibility(valor);
            }catch(Exception ignored) {

            }
        }
    }

    /**
     * Proceeds when forced, or when "getOtrosPermisos" reads true, which is also the default when
     * the key is unset. The work goes through runOnUiThread because dialogs need the UI thread,
     * and it runs at once when the caller is already on that thread.
     */
    public void requestOtrosPermisos(final boolean forzar, final Context activity) {
        if (forzar || PreferencesHelper.getBoolean("getOtrosPermisos", true, activity)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Each check below is an independent if, so a device matching more than one
                    // check gets more than one dialog stacked. Any exception here is swallowed and
                    // also skips every check after the one that threw.
                    try {
                        // Builds its dialog from FragmentoPrincipal.this.context, while the other
                        // checks use context. Inside this Runnable both names refer to the same
                        // activity field.
                        if (Build.BRAND.equalsIgnoreCase("xiaomi")) {

                            AlertDialog.Builder dialog = new AlertDialog.Builder(FragmentoPrincipal.this.context);
                            dialog.setTitle(R.string.alerta);
                            dialog.setMessage(R.string.es_posible_que_necesitemos_mas_permisos);
                            dialog.setPositiveButton(R.string.yes, new MiuiAutoStartClickListener());
                            dialog.setNegativeButton(R.string.no, new XiaomiCancelListener());
                            dialog.create();
                            dialog.show();
                        }
                        // Same dialog pattern keyed on another Build.BRAND value. Its yes button
                        // opens an autoboot manager screen, and both buttons record the
                        // preference.
                        if (Build.BRAND.equalsIgnoreCase("Letv")) {
                            AlertDialog.Builder dialog = new AlertDialog.Builder(context);
                            dialog.setTitle(R.string.alerta);
                            dialog.setMessage(R.string.es_posible_que_necesitemos_mas_permisos);
                            dialog.setPositiveButton(R.string.yes, new LetvAutobootClickListener());
                            dialog.setNegativeButton(R.string.no, new LetvCancelListener());
                            dialog.create();
                            dialog.show();
                        }
                        // Another Build.BRAND match. Its yes button starts the same protect
                        // component that the resolve check at the end of run tests.
                        if (Build.BRAND.equalsIgnoreCase("Honor")) {
                            AlertDialog.Builder dialog = new AlertDialog.Builder(context);
                            dialog.setTitle(R.string.alerta);
                            dialog.setMessage(R.string.es_posible_que_necesitemos_mas_permisos);
                            dialog.setPositiveButton(R.string.yes, new HonorProtectClickListener());
                            dialog.setNegativeButton(R.string.no, new HonorCancelListener());
                            dialog.create();
                            dialog.show();
                        }
                        // Matches Build.MANUFACTURER instead of Build.BRAND. The yes button first
                        // tries one startup-app list component and, if that start throws, a second
                        // class name in the same package.
                        if (Build.MANUFACTURER.equalsIgnoreCase("oppo")) {
                            AlertDialog.Builder dialog = new AlertDialog.Builder(context);
                            dialog.setTitle(R.string.alerta);
                            dialog.setMessage(R.string.es_posible_que_necesitemos_mas_permisos);
                            dialog.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    PreferencesHelper.putBoolean("getOtrosPermisos", true, activity);
                                    try {
                                        Intent intent = new Intent();
                                        intent.setClassName("com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity");
                                        startActivity(intent);
                                    } catch (Exception e) {
                                        Intent intent = new Intent();
                                        intent.setClassName("com.coloros.safecenter", "com.coloros.safecenter.startupapp.StartupAppListActivity");
                                        startActivity(intent);
                                    }

                                }
                            });
                            dialog.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    PreferencesHelper.putBoolean("getOtrosPermisos", true, activity);
                                }
                            });
                            dialog.create();
                            dialog.show();
                        }

                        // A case-sensitive substring match on Build.MANUFACTURER, unlike the
                        // equalsIgnoreCase checks above. The yes button opens a whitelist screen
                        // and ignores any failure to start it.
                        if (Build.MANUFACTURER.contains("vivo")) {
                            AlertDialog.Builder dialog = new AlertDialog.Builder(context);
                            dialog.setTitle(R.string.alerta);
                            dialog.setMessage(R.string.es_posible_que_necesitemos_mas_permisos);
                            dialog.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    PreferencesHelper.putBoolean("getOtrosPermisos", true, activity);
                                    try {
                                        Intent intent = new Intent();
                                        intent.setComponent(new ComponentName("com.iqoo.secure", "com.iqoo.secure.ui.phoneoptimize.AddWhiteListActivity"));
                                        startActivity(intent);
                                    } catch (Exception ignored) {

                                    }
                                }
                            });
                            dialog.setNegativeButton(R.string.no, new VivoCancelListener());
                            dialog.create();
                            dialog.show();
                        }

                        // Chosen by whether this protect activity resolves on the device, not by
                        // brand. It can therefore show on top of a brand dialog that also matched
                        // on the same device.
                        Intent intent = new Intent();
                        intent.setClassName("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity");

                        if (canHandleIntent(intent)) {

                            AlertDialog.Builder dialog = new AlertDialog.Builder(context);
                            dialog.setTitle(R.string.alerta);
                            dialog.setMessage(R.string.es_posible_que_necesitemos_mas_permisos);
                            dialog.setPositiveButton(R.string.yes, new HuaweiProtectClickListener());
                            dialog.setNegativeButton(R.string.no, new HuaweiCancelListener());
                            dialog.create();
                            dialog.show();
                        }
                    }catch(Exception ignored) {

                    }
                }

                // The listener classes below are members of this Runnable, so they reach the final
                // activity parameter used as the preferences context. Cancel listeners only write
                // true under "getOtrosPermisos". The others write the same value and then try to
                // open a settings component, ignoring any failure.
                class XiaomiCancelListener implements DialogInterface.OnClickListener {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PreferencesHelper.putBoolean("getOtrosPermisos", true, activity);
                    }
                }

                // Starts the component whose presence the resolve check tested before this dialog
                // was shown.
                class HuaweiProtectClickListener implements DialogInterface.OnClickListener {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PreferencesHelper.putBoolean("getOtrosPermisos", true, activity);
                        try {
                            Intent intent = new Intent();
                            intent.setComponent(new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity"));
                            startActivity(intent);
                        } catch (Exception ignored) {

                        }
                    }
                }

                class HuaweiCancelListener implements DialogInterface.OnClickListener {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PreferencesHelper.putBoolean("getOtrosPermisos", true, activity);
                    }
                }

                // setComponent names an exact class. If it is absent, startActivity throws
                // ActivityNotFoundException, which is ignored here.
                class MiuiAutoStartClickListener implements DialogInterface.OnClickListener {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PreferencesHelper.putBoolean("getOtrosPermisos", true, activity);
                        try {
                            Intent intent = new Intent();
                            intent.setComponent(new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"));
                            startActivity(intent);
                        } catch (Exception ignored) {

                        }
                    }
                }

                class VivoCancelListener implements DialogInterface.OnClickListener {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PreferencesHelper.putBoolean("getOtrosPermisos", true, activity);
                    }
                }

                class LetvCancelListener implements DialogInterface.OnClickListener {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PreferencesHelper.putBoolean("getOtrosPermisos", true, activity);
                    }
                }

                // Same pattern as the other opening listeners. The preference is written before
                // the start attempt, so it is recorded even if the screen cannot open.
                class LetvAutobootClickListener implements DialogInterface.OnClickListener {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PreferencesHelper.putBoolean("getOtrosPermisos", true, activity);
                        try {
                            Intent intent = new Intent();
                            intent.setComponent(new ComponentName("com.letv.android.letvsafe", "com.letv.android.letvsafe.AutobootManageActivity"));
                            startActivity(intent);
                        } catch (Exception ignored) {

                        }
                    }
                }

                // Targets the same component as the resolve-checked protect listener, but this
                // path was reached by a brand match without a resolve check.
                class HonorProtectClickListener implements DialogInterface.OnClickListener {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PreferencesHelper.putBoolean("getOtrosPermisos", true, activity);
                        try {
                            Intent intent = new Intent();
                            intent.setComponent(new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity"));
                            startActivity(intent);
                        } catch (Exception ignored) {

                        }
                    }
                }


                class HonorCancelListener implements DialogInterface.OnClickListener {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PreferencesHelper.putBoolean("getOtrosPermisos", true, activity);
                    }
                }

            });
        }
    }


    /**
     * FLAG_ACTIVITY_NEW_TASK starts a fresh instance, and finish closes this one. The new onCreate
     * rebuilds the pager and reruns the file-service start and the startup check.
     */
    public void restartActivity() {
        Intent mIntent = new Intent(FragmentoPrincipal.this, FragmentoPrincipal.class);
        mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(mIntent);
        finish();
    }

    /**
     * The first call only flips PRIMERFUNCIONAMIENTO to false and returns, so the check first runs
     * on a later call.
     */
    void comprobarFuncionamiento() {
        if (PreferencesHelper.getBoolean("PRIMERFUNCIONAMIENTO", true, this)) {
            PreferencesHelper.putBoolean("PRIMERFUNCIONAMIENTO", false, this);
            return;
        }
        //active notificationlistener
        if (Instalacion.keepsMessages(this) && Instalacion.isNotificationListenerEnabled(this)) {

            // Polling runs on a background thread so the 200 ms sleeps do not block the UI. Any UI
            // work is posted back through runOnUiThread.
            new Thread(new Runnable() {
                @Override
                public void run() {

                    // Cleared before the notification is posted, so only a true written after this
                    // point ends the wait early.
                    PreferencesHelper.putBoolean("COMPROBACION", false, FragmentoPrincipal.this);
                    showNotification(getResources().getString(R.string.comprobando_funcionamiento), FragmentoPrincipal.this);
                    // At most 20 rounds of 200 ms, about four seconds. If the flag reads true on
                    // the third poll, the wait lasts about 600 ms and resultado is true.
                    int contador = 0, maximo = 20;
                    boolean resultado = false;
                    while (!resultado && contador < maximo) {
                        contador++;
                        try {
                            Thread.sleep(200);
                        } catch (InterruptedException e) {
                            // Sets the interrupt flag again. Every later sleep then throws
                            // immediately, so the remaining rounds run without delay and the loop
                            // still stops after 20 polls.
                            Thread.currentThread().interrupt();
                        }
                        resultado = PreferencesHelper.getBoolean("COMPROBACION", false, FragmentoPrincipal.this);

                    }
                    // Cancels id 111111, the id showNotification uses, in both outcomes. On
                    // releases where nothing was posted, the cancel has no effect.
                    NotificationManager ntfManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                    ntfManager.cancel(111111);

                    // Called in both outcomes, before either UI follow-up is posted.
                    NotificationListenerWhite.restartComponent(FragmentoPrincipal.this);


                    // A true flag leads to the rating prompt. A false one calls
                    // requestOtrosPermisos with forzar set, so the dialogs show whatever the
                    // stored preference says.
                    if (resultado) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showRatingPrompt();
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                requestOtrosPermisos(true, FragmentoPrincipal.this);
                            }
                        });
                    }
                }
            }).start();


        }
    }

    /**
     * "ESTRELLAS" at 0 wires the buttons, a positive value counts down by one per call, and -1
     * (set by the ok button) never changes. After postponing, 5 is stored, and later calls store
     * 4, 3, 2, 1 and 0, so the sixth call wires the buttons again. Only click listeners are set
     * here; no visibility changes.
     */
    void showRatingPrompt() {
        final int estrellas = PreferencesHelper.getInt("ESTRELLAS", 0, this);
        if (estrellas == 0) {

            try {
                // Buttons are wired only when the "MENSAJES_BORRADOS_V2" store reports at least
                // one entry. An exception from opening or counting it is swallowed and leaves the
                // buttons unwired.
                DeletedMessagesStore deletedMessagesStore = new DeletedMessagesStore(false, false, "MENSAJES_BORRADOS_V2", this);

                if (deletedMessagesStore.count() > 0) {
                    Button estrella_posponer = this.findViewById(R.id.estrella_posponer);
                    Button estrella_ok = this.findViewById(R.id.estrella_ok);
                    estrella_ok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PreferencesHelper.putInt("ESTRELLAS", -1, FragmentoPrincipal.this);
                            openStorePage();
                        }
                    });
                    estrella_posponer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PreferencesHelper.putInt("ESTRELLAS", 5, FragmentoPrincipal.this);
                        }
                    });

                }
            } catch (Exception ignored) {

            }

        } else {
            // Negative values are written back unchanged, so -1 stays -1.
            PreferencesHelper.putInt("ESTRELLAS", estrellas > 0 ? estrellas - 1 : estrellas, this);
        }
    }

    /**
     * Tries the market scheme first. If no activity handles it, ActivityNotFoundException leads to
     * the https store page, and an exception from that second start propagates to the caller.
     */
    public void openStorePage() {
        try {
            startActivity(getStoreIntent("market://details"));
        } catch (ActivityNotFoundException ex) {
            startActivity(getStoreIntent("https://play.google.com/store/apps/details"));
        }
    }

    /**
     * Only delegates to the default back handling.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // "TEMA" true selects the dark theme. setTheme must come before setContentView so the
        // layout inflates with that theme.
        boolean tema = PreferencesHelper.getBoolean("TEMA", false, this);
        if (tema) {

            this.setTheme(R.style.AppTheme_Dark);
        }
        setContentView(R.layout.fragmento_principal);
        // initInterstitialAd sets the state to IDLE and creates the ad, both of which
        // loadInterstitialAd requires, so swapping these two calls would skip the first load.
        // Neither call checks AdsHelper.enabled; only showing does.
        initInterstitialAd();
        loadInterstitialAd();

        // Started here and again in onRequestPermissionsResult when storage access is granted.
        FileService.startFileService(getApplicationContext());

        // Reads no views, so it can run before the pager is set up. Its background thread only
        // reaches the context field through callbacks posted after its wait.
        comprobarFuncionamiento();

        context = FragmentoPrincipal.this;

        // ################################    PARTE NECESARIA PARA TENER EL VIEWPAGER    ###################################

        pager = this.findViewById(R.id.pager);
        // The support fragment manager owns the page fragments, and the adapter is attached before
        // any listener so the pager knows its seven pages.
        pagerAdapter = new SectionsPagerAdapter(this, getSupportFragmentManager());
        pager.setAdapter(pagerAdapter);


        // Indicators in page order. fondo_icon10 to fondo_icon12 (pages 0 to 2) switch visibility,
        // while fondo_icon13 to fondo_icon16 (pages 3 to 6) change size.
        final RelativeLayout fondo_icon10 = findViewById(R.id.fondo_icon10);
        final RelativeLayout fondo_icon11 = findViewById(R.id.fondo_icon11);
        final RelativeLayout fondo_icon12 = findViewById(R.id.fondo_icon12);
        final RelativeLayout fondo_icon13 = findViewById(R.id.fondo_icon13);
        final RelativeLayout fondo_icon14 = findViewById(R.id.fondo_icon14);
        final RelativeLayout fondo_icon15 = findViewById(R.id.fondo_icon15);
        final RelativeLayout fondo_icon16 = findViewById(R.id.fondo_icon16);

        // onPageScrolled works as a small state machine. A frame with offset 0 settles on a page,
        // the first moving frame after that picks the target page, and the following frames
        // animate the target and current indicators.
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Offset 0 means a page is fully settled. It is recorded in actual, siguiente is
                // cleared, every indicator is reset, and only the current one is shown or set to
                // full size.
                if (positionOffset == 0) {
                    //esta totalmente cambiada
                    actual = position;
                    siguiente = -1;
                    setIconVisible(fondo_icon10, 0);
                    setIconVisible(fondo_icon11, 0);
                    setIconVisible(fondo_icon12, 0);


                    resizeIcon(fondo_icon13, 0);
                    resizeIcon(fondo_icon14, 0);
                    resizeIcon(fondo_icon15, 0);
                    resizeIcon(fondo_icon16, 0);


                    if (actual == 0) {
                        setIconVisible(fondo_icon10, 1);
                    }
                    if (actual == 1) {
                        setIconVisible(fondo_icon11, 1);
                    }
                    if (actual == 2) {
                        setIconVisible(fondo_icon12, 1);
                    }
                    if (actual == 3) {
                        resizeIcon(fondo_icon13, 1);
                    }
                    if (actual == 4) {
                        resizeIcon(fondo_icon14, 1);
                    }
                    if (actual == 5) {
                        resizeIcon(fondo_icon15, 1);
                    }
                    if (actual == 6) {
                        resizeIcon(fondo_icon16, 1);
                    }
                } else if (siguiente >= 0) {
                    // With the direction known, the target indicator follows progress toward it.
                    // Going forward, position is the current page and offset rises from 0 to 1, so
                    // the target gets the offset. Going backward, position is the target and
                    // offset falls from 1 to 0, so it gets 1 minus the offset. In both cases, from
                    // page 3 to page 4 at offset 0.25, page 4's indicator is 10 dp.
                    if (siguiente == 0) {//0->1
                        if (siguiente > actual) {
                            setIconVisible(fondo_icon10, positionOffset);
                        } else {
                            setIconVisible(fondo_icon10, 1 - positionOffset);
                        }
                    }
                    if (siguiente == 1) {
                        if (siguiente > actual) {
                            setIconVisible(fondo_icon11, positionOffset);
                        } else {
                            setIconVisible(fondo_icon11, 1 - positionOffset);
                        }
                    }
                    if (siguiente == 2) {
                        if (siguiente > actual) {
                            setIconVisible(fondo_icon12, positionOffset);
                        } else {
                            setIconVisible(fondo_icon12, 1 - positionOffset);
                        }
                    }


                    if (siguiente == 3) {
                        if (siguiente > actual) {
                            resizeIcon(fondo_icon13, positionOffset);
                        } else {
                            resizeIcon(fondo_icon13, 1 - positionOffset);
                        }
                    }
                    if (siguiente == 4) {
                        if (siguiente > actual) {
                            resizeIcon(fondo_icon14, positionOffset);
                        } else {
                            resizeIcon(fondo_icon14, 1 - positionOffset);
                        }
                    }
                    if (siguiente == 5) {
                        if (siguiente > actual) {
                            resizeIcon(fondo_icon15, positionOffset);
                        } else {
                            resizeIcon(fondo_icon15, 1 - positionOffset);
                        }
                    }
                    if (siguiente == 6) {
                        if (siguiente > actual) {
                            resizeIcon(fondo_icon16, positionOffset);
                        } else {
                            resizeIcon(fondo_icon16, 1 - positionOffset);
                        }
                    }

                    // The current page's indicator gets the complementary value, so in the example
                    // above page 3's indicator is 30 dp. For pages 0 to 2, setIconVisible ignores
                    // fractions, so those indicators change only on frames where the value is
                    // exactly 0 or 1.
                    if (actual == 0) {//0->1
                        if (siguiente > actual) {
                            setIconVisible(fondo_icon10, 1 - positionOffset);
                        } else {
                            setIconVisible(fondo_icon10, positionOffset);
                        }
                    }
                    if (actual == 1) {
                        if (siguiente > actual) {
                            setIconVisible(fondo_icon11, 1 - positionOffset);
                        } else {
                            setIconVisible(fondo_icon11, positionOffset);
                        }
                    }
                    if (actual == 2) {
                        if (siguiente > actual) {
                            setIconVisible(fondo_icon12, 1 - positionOffset);
                        } else {
                            setIconVisible(fondo_icon12, positionOffset);
                        }
                    }

                    if (actual == 3) {
                        if (siguiente > actual) {
                            resizeIcon(fondo_icon13, 1 - positionOffset);
                        } else {
                            resizeIcon(fondo_icon13, positionOffset);
                        }
                    }
                    if (actual == 4) {
                        if (siguiente > actual) {
                            resizeIcon(fondo_icon14, 1 - positionOffset);
                        } else {
                            resizeIcon(fondo_icon14, positionOffset);
                        }
                    }
                    if (actual == 5) {
                        if (siguiente > actual) {
                            resizeIcon(fondo_icon15, 1 - positionOffset);
                        } else {
                            resizeIcon(fondo_icon15, positionOffset);
                        }
                    }
                    if (actual == 6) {
                        if (siguiente > actual) {
                            resizeIcon(fondo_icon16, 1 - positionOffset);
                        } else {
                            resizeIcon(fondo_icon16, positionOffset);
                        }
                    }

                } else {
                    // The first moving frame after settling decides the direction and changes no
                    // indicator. A drag back toward the previous page reports position actual - 1
                    // with an offset near 1, so 0.5 or more means backward. For example, settled
                    // on 2, a first offset of 0.92 sets siguiente to 1.
                    if (positionOffset >= 0.5) {
                        siguiente = actual - 1;
                    } else {
                        siguiente = actual + 1;
                    }
                }
            }

            @Override
            public void onPageSelected(int position) {

                // Pages 3 to 6 request both storage permissions, with request code 123, when
                // either one is missing. The answer arrives in onRequestPermissionsResult.
                if (position > 2) {
                    if (FragmentoPrincipal.hasStoragePermissions(context) == false) {
                        ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 123);
                    }
                }

                // Fetches the same indicator views again by id. It resets all of them and then
                // marks the selected page, so a selection ends with exactly one indicator shown or
                // set to full size.
                RelativeLayout f10 = findViewById(R.id.fondo_icon10);
                RelativeLayout f11 = findViewById(R.id.fondo_icon11);
                RelativeLayout f12 = findViewById(R.id.fondo_icon12);
                RelativeLayout f13 = findViewById(R.id.fondo_icon13);
                RelativeLayout f14 = findViewById(R.id.fondo_icon14);
                RelativeLayout f15 = findViewById(R.id.fondo_icon15);
                RelativeLayout f16 = findViewById(R.id.fondo_icon16);
                setIconVisible(f10, 0);
                setIconVisible(f11, 0);
                setIconVisible(f12, 0);
                resizeIcon(f13, 0);
                resizeIcon(f14, 0);
                resizeIcon(f15, 0);
                resizeIcon(f16, 0);
                if (position == 0) {
                    setIconVisible(f10, 1);
                }
                if (position == 1) {
                    setIconVisible(f11, 1);
                }
                if (position == 2) {
                    setIconVisible(f12, 1);
                }
                if (position == 3) {
                    resizeIcon(f13, 1);
                }
                if (position == 4) {
                    resizeIcon(f14, 1);
                }
                if (position == 5) {
                    resizeIcon(f15, 1);
                }
                if (position == 6) {
                    resizeIcon(f16, 1);
                }
            }

            // Scroll state changes are ignored. The offset-0 frame in onPageScrolled does the
            // settling work.
            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // nombre0 to nombre2 are the tap targets for pages 0 to 2, and b3 to b6 for pages 3 to 6.
        RelativeLayout rl3 = findViewById(R.id.b3);
        RelativeLayout rl4 = findViewById(R.id.b4);
        RelativeLayout rl5 = findViewById(R.id.b5);
        RelativeLayout rl6 = findViewById(R.id.b6);
        TextView tv1 = findViewById(R.id.nombre0);
        TextView tv2 = findViewById(R.id.nombre1);
        TextView tv3 = findViewById(R.id.nombre2);
        // Each tap handler clears every indicator and then moves the pager. The pager's own
        // callbacks then show the indicator for the new page.
        tv1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setIconVisible(fondo_icon10, 0);
                setIconVisible(fondo_icon11, 0);
                setIconVisible(fondo_icon12, 0);
                resizeIcon(fondo_icon13, 0);
                resizeIcon(fondo_icon14, 0);
                resizeIcon(fondo_icon15, 0);
                resizeIcon(fondo_icon16, 0);

                pager.setCurrentItem(0);
            }
        });
        tv2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setIconVisible(fondo_icon10, 0);
                setIconVisible(fondo_icon11, 0);
                setIconVisible(fondo_icon12, 0);
                resizeIcon(fondo_icon13, 0);
                resizeIcon(fondo_icon14, 0);
                resizeIcon(fondo_icon15, 0);
                resizeIcon(fondo_icon16, 0);
                pager.setCurrentItem(1);
            }
        });
        tv3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setIconVisible(fondo_icon10, 0);
                setIconVisible(fondo_icon11, 0);
                setIconVisible(fondo_icon12, 0);
                resizeIcon(fondo_icon13, 0);
                resizeIcon(fondo_icon14, 0);
                resizeIcon(fondo_icon15, 0);
                resizeIcon(fondo_icon16, 0);
                pager.setCurrentItem(2);
            }
        });
        rl3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setIconVisible(fondo_icon10, 0);
                setIconVisible(fondo_icon11, 0);
                setIconVisible(fondo_icon12, 0);
                resizeIcon(fondo_icon13, 0);
                resizeIcon(fondo_icon14, 0);
                resizeIcon(fondo_icon15, 0);
                resizeIcon(fondo_icon16, 0);
                pager.setCurrentItem(3);
            }
        });
        rl4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setIconVisible(fondo_icon10, 0);
                setIconVisible(fondo_icon11, 0);
                setIconVisible(fondo_icon12, 0);
                resizeIcon(fondo_icon13, 0);
                resizeIcon(fondo_icon14, 0);
                resizeIcon(fondo_icon15, 0);
                resizeIcon(fondo_icon16, 0);
                pager.setCurrentItem(4);
            }
        });

        rl5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setIconVisible(fondo_icon10, 0);
                setIconVisible(fondo_icon11, 0);
                setIconVisible(fondo_icon12, 0);
                resizeIcon(fondo_icon13, 0);
                resizeIcon(fondo_icon14, 0);
                resizeIcon(fondo_icon15, 0);
                resizeIcon(fondo_icon16, 0);
                pager.setCurrentItem(5);
            }
        });

        rl6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setIconVisible(fondo_icon10, 0);
                setIconVisible(fondo_icon11, 0);
                setIconVisible(fondo_icon12, 0);
                resizeIcon(fondo_icon13, 0);
                resizeIcon(fondo_icon14, 0);
                resizeIcon(fondo_icon15, 0);
                resizeIcon(fondo_icon16, 0);
                pager.setCurrentItem(6);
            }
        });
        // Sets the page-0 indicator state directly, with the pager also placed on page 0, before
        // any scroll callback has run.
        setIconVisible(fondo_icon10, 1);
        setIconVisible(fondo_icon11, 0);
        setIconVisible(fondo_icon12, 0);
        resizeIcon(fondo_icon13, 0);
        resizeIcon(fondo_icon14, 0);
        resizeIcon(fondo_icon15, 0);
        resizeIcon(fondo_icon16, 0);
        pager.setCurrentItem(0);

        // Loaded last, once setContentView has created the container that the banner is added to.
        loadBannerAd();
    }




    /**
     * Only the first result is checked, which is the write permission in the order onPageSelected
     * requests them, and requestCode is not compared. On grant the file service starts and the
     * activity restarts. On denial only a log line is written.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permisos, int[] grantResults) {
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Log.e("value", "Permission Granted, Now you can use local drive .");
            FileService.startFileService(getApplicationContext());
            restartActivity();
        } else {
            Log.e("value", "Permission Denied, You cannot use local drive .");
        }
    }

    /**
     * Adds nothing when ads are disabled. Otherwise the banner is sized BANNER and takes its unit
     * id from AdsHelper.getAdUnitId for the key that SecureEnvironment.a returns. It is attached
     * to the banner container and then loaded.
     */
    private void loadBannerAd() {
        if (!AdsHelper.enabled) {
            return;
        }
        final BannerAdView banner = new BannerAdView(this);
        banner.setAdSize(AdSize.BANNER);
        banner.setAdUnitId(AdsHelper.getAdUnitId(this, SecureEnvironment.a("admob_banner")));
        // The banner shows in its place at the foot of the screen.
        ((ViewGroup) findViewById(R.id.banner)).addView(banner);

        final AdRequest request = new AdRequest.Builder().build();
        banner.loadAd(request);
    }

    /**
     * The state starts as DISABLED and becomes IDLE here. onError moves it to DISABLED.
     * onInterstitialDismissed moves it back to IDLE and loads again. No other shown path leaves
     * LOADING or DISABLED.
     */
    private void initInterstitialAd() {
        interstitialState = INTERSTITIAL_STATE_IDLE;
        interstitialAd = new InterstitialAd(this, AdsHelper.getAdUnitId(this, SecureEnvironment.a("fb_inter")));
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                // Any error leaves the state at DISABLED for the life of this activity instance,
                // because only the dismissal callback moves it back to IDLE.
                interstitialState = INTERSTITIAL_STATE_DISABLED;
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                interstitialState = INTERSTITIAL_STATE_IDLE;
                // Works only because the state was set back to IDLE on the line above, which lets
                // the next ad load as soon as the current one is closed.
                loadInterstitialAd();
            }

            // A successful load leaves the state at LOADING, and isAdLoaded is what gates showing.
            @Override
            public void onAdLoaded(Ad ad) {
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }
        });
    }

    /**
     * A load starts only when the ad exists, is not loaded yet and the state is IDLE. After that
     * the state is LOADING, so repeated calls do not start a second load.
     */
    private void loadInterstitialAd() {
        if (interstitialAd != null && !interstitialAd.isAdLoaded() && interstitialState == INTERSTITIAL_STATE_IDLE) {
            interstitialAd.loadAd();
            interstitialState = INTERSTITIAL_STATE_LOADING;
        }
    }

    /**
     * Shows only when ads are enabled and an ad has finished loading, and does nothing otherwise.
     * The state stays LOADING until the dismissal callback resets it and starts the next load.
     */
    public void showInterstitialIfReady() {
        if (!AdsHelper.enabled) {
            return;
        }
        if (interstitialAd != null && interstitialAd.isAdLoaded()) {
            interstitialAd.show();
        }
    }
}
