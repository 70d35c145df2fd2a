/*
 * Runs a first-run setup: four intro pages stepped through with previous/next buttons, then a page
 * with three options that decide which access the app needs. Option 1 needs notification-listener
 * access, option 3 needs storage permission, and option 2 needs both, with storage asked first.
 * showNextScreen rereads the current state through refreshState and asks for the first missing
 * piece; once nothing is missing, openMainScreen saves the option under "INSTALACION" and moves to
 * FragmentoPrincipal. Listener access is granted in a system settings screen, so onResume runs the
 * check again when the user comes back. permissionAsked skips that rerun after a permission
 * prompt, whose answer onRequestPermissionsResult handles. keepsFiles and keepsMessages read the
 * saved option back.
 */
package electron.media.pro.deletedwhatsappchatrecovery;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import unnamed.PreferencesHelper;

public class Instalacion extends Activity {
    RelativeLayout introLayout;
    LinearLayout step1Layout;
    LinearLayout step2Layout;
    LinearLayout step3Layout;
    LinearLayout step4Layout;
    RelativeLayout installLayout;
    /**
     * Both flags hold the result of the last refreshState or permission callback, not live values.
     */
    boolean storageGranted = false;
    boolean listenerEnabled = false;
    /**
     * 0 means no choice yet; the option buttons set 1, 2 or 3, and openMainScreen saves the value.
     */
    int option = 0;
    /**
     * Set when the permission prompt is shown and cleared on the next onResume.
     */
    boolean permissionAsked = false;

    /**
     * Returns true unless the stored "INSTALACION" value is 1, messages only. A missing value
     * counts as 1, so this is false on a first run.
     */
    static boolean keepsFiles(Context context) {
        return PreferencesHelper.getInt("INSTALACION", 1, context) != 1;
    }

    /**
     * Returns true unless the stored value is 3, files only. A missing value counts as 1, so this
     * is true on a first run.
     */
    static boolean keepsMessages(Context context){
        return PreferencesHelper.getInt("INSTALACION", 1, context) != 3;
    }
    /**
     * The setting is a colon-separated list of flattened component names, for example
     * "a.b/.S:c.d/.T", split into two entries. Entries that fail to parse are skipped, and a match
     * on the package alone returns true. A null or empty setting gives false.
     */
    public static boolean isNotificationListenerEnabled(Context context) {
        String pkgName = context.getPackageName();
        final String flat = Settings.Secure.getString(context.getContentResolver(),
                "enabled_notification_listeners");
        if (!TextUtils.isEmpty(flat)) {
            final String[] names = flat.split(":");
            for (int i = 0; i < names.length; i++) {
                final ComponentName cn = ComponentName.unflattenFromString(names[i]);
                if (cn != null) {
                    if (TextUtils.equals(pkgName, cn.getPackageName())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
    /**
     * "Yes" opens the system listener settings; "no" runs an empty listener, so the dialog only
     * closes.
     */
    private AlertDialog createListenerDialog(){
        AlertDialog.Builder builder=new AlertDialog.Builder(this);
        builder.setTitle(R.string.notification_listener_service);
        builder.setMessage(R.string.notification_listener_service_explanation);
        builder.setPositiveButton(R.string.yes, new OpenSettingsListener(this));
        builder.setNegativeButton(R.string.no,new CancelListener(this));
        return builder.create();
    }
    class OpenSettingsListener implements DialogInterface.OnClickListener{
        Instalacion owner;
        OpenSettingsListener(Instalacion owner){
            this.owner=owner;
        }
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The user comes back from this settings screen through onResume, which runs the check
            // again.
            owner.startActivity(new Intent(action));
        }
    }
    class CancelListener implements DialogInterface.OnClickListener{
        Instalacion owner;
        CancelListener(Instalacion owner){
            this.owner=owner;
        }
        @Override
        public void onClick(DialogInterface dialog, int which) {

        }
    }
    /**
     * Ranges from 0 to 4: values 0 to 3 show the intro pages cont1 to cont4, and 4 shows the
     * options page.
     */
    int currentStep = 0;
    // Continues setup for the chosen option, asking for whatever is still missing
    void showNextScreen(){
        refreshState();
        if(option==1){
                    if (!listenerEnabled) {
                        showListenerDialog();

                    } else {
                        openMainScreen();
                    }
        }
        else if(option==2){
                        // Option 2 with neither granted first asks for storage; the listener
                        // dialog follows only once storage is granted, either in
                        // onRequestPermissionsResult or on a later pass. An option of 0 matches no
                        // branch and does nothing.
                        if (!storageGranted) {
                            requestStoragePermission();
                        } else {
                            if (!listenerEnabled) {
                                showListenerDialog();

                            } else {
                                openMainScreen();
                            }
                        }

        }
        else if(option==3){
                    if (!storageGranted) {
                        requestStoragePermission();
                    }else{
                        openMainScreen();
                    }
        }
    }
    /**
     * Both are read fresh because the user can change either one outside this screen.
     */
    void refreshState(){
        storageGranted = MensajeService.hasStoragePermissions(this);
        listenerEnabled = isNotificationListenerEnabled(this);
    }
    void openMainScreen(){
        // Saved before the main screen starts so keepsFiles and keepsMessages return the new
        // choice there; finish() takes setup off the back stack.
        PreferencesHelper.putInt("INSTALACION", option, this);

        startActivity(new Intent(this, FragmentoPrincipal.class));

        finish();
    }
    void requestStoragePermission(){
        // Below API 23 no prompt is shown and this method does nothing else.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
            permissionAsked = true;
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE}, 123);
        }
    }
    /**
     * Each of the three option listeners stores its number and then runs the same flow.
     */
    class Option1Listener implements View.OnClickListener{
        Instalacion owner;
        Option1Listener(Instalacion owner){
            this.owner=owner;
        }
        @Override
        public void onClick(View view) {
           owner.option=1;
            owner.showNextScreen();
        }
    }
    class Option2Listener implements View.OnClickListener{
        Instalacion owner;
        Option2Listener(Instalacion owner){
            this.owner=owner;
        }
        @Override
        public void onClick(View view) {
            owner.option=2;
            owner.showNextScreen();
        }
    }
    class Option3Listener implements View.OnClickListener{
        Instalacion owner;
        Option3Listener(Instalacion owner){
            this.owner=owner;
        }
        @Override
        public void onClick(View view) {
            owner.option=3;
            owner.showNextScreen();
        }
    }
    static String action = "android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS";
    void showListenerDialog(){
        try{
            // If creating or showing the dialog throws, the exception is dropped and the flow
            // stays where it is.
            AlertDialog dialog=createListenerDialog();
            dialog.show();
        }catch (Exception e){}
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before setContentView so the layout inflates with it.
        if(PreferencesHelper.getBoolean("TEMA",false,this))
            setTheme(R.style.AppTheme_Dark);

        setContentView(R.layout.fragmento_funcionamiento);

        final ImageView anterior = findViewById(R.id.anterior);
        final ImageView siguiente = findViewById(R.id.siguiente);

         introLayout=findViewById(R.id.funciona);
         installLayout=findViewById(R.id.instalacion);

        step1Layout = findViewById(R.id.cont1);

        step2Layout = findViewById(R.id.cont2);

        step3Layout= findViewById(R.id.cont3);

        step4Layout  = findViewById(R.id.cont4);

        // The screen starts on the first intro page with the options page hidden; currentStep is
        // 0, so the previous button is hidden.
        step2Layout.setVisibility(View.GONE);
        step3Layout.setVisibility(View.GONE);
        step4Layout.setVisibility(View.GONE);
        installLayout.setVisibility(View.GONE);

        introLayout.setVisibility(View.VISIBLE);
        step1Layout.setVisibility(View.VISIBLE);
        anterior.setVisibility(currentStep > 0 ? View.VISIBLE : View.GONE);

        anterior.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The step is clamped at 0, then every page's visibility is worked out again from
                // it. For example, going from 4 to 3 shows cont4 with the intro, hides the options
                // page, and brings back the next button.
                if (currentStep > 0)
                    currentStep--;
                step1Layout.setVisibility(currentStep == 0 ? View.VISIBLE : View.GONE);

                step2Layout.setVisibility(currentStep == 1 ? View.VISIBLE : View.GONE);

                step3Layout.setVisibility(currentStep == 2 ? View.VISIBLE : View.GONE);

                step4Layout.setVisibility(currentStep == 3 ? View.VISIBLE : View.GONE);

                installLayout.setVisibility(currentStep==4?View.VISIBLE:View.GONE);

                introLayout.setVisibility(currentStep<4?View.VISIBLE:View.GONE);

                anterior.setVisibility(currentStep > 0 ? View.VISIBLE : View.GONE);
                siguiente.setVisibility(currentStep < 4 ? View.VISIBLE : View.GONE);



            }
        });

        siguiente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The step is clamped at 4. At 4 the next button hides itself, so the user can
                // only choose an option or go back.
                if (currentStep < 4) {
                    currentStep++;
                }
                step1Layout.setVisibility(currentStep == 0 ? View.VISIBLE : View.GONE);

                step2Layout.setVisibility(currentStep == 1 ? View.VISIBLE : View.GONE);

                step3Layout.setVisibility(currentStep == 2 ? View.VISIBLE : View.GONE);

                step4Layout.setVisibility(currentStep == 3 ? View.VISIBLE : View.GONE);

                installLayout.setVisibility(currentStep==4?View.VISIBLE:View.GONE);

                introLayout.setVisibility(currentStep<4?View.VISIBLE:View.GONE);

                anterior.setVisibility(currentStep > 0 ? View.VISIBLE : View.GONE);
                siguiente.setVisibility(currentStep < 4 ? View.VISIBLE : View.GONE);



            }
        });
        RelativeLayout option1=findViewById(R.id.opcion1);
        RelativeLayout option2=findViewById(R.id.opcion2);
        RelativeLayout option3=findViewById(R.id.opcion3);

        option1.setOnClickListener(new Option1Listener(this));
        option2.setOnClickListener(new Option2Listener(this));
        option3.setOnClickListener(new Option3Listener(this));

    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first result is checked, which is the write permission because it is listed
        // first in the request.
        if (grantResults.length > 0 && grantResults[0] ==PackageManager.PERMISSION_GRANTED) {
            Log.e("value", "Permission Granted, Now you can use local drive .");
            storageGranted = true;
            // The file service starts as soon as storage is granted, before the main screen opens.
            FileService.startFileService(getApplicationContext());
            if(option==3){
              openMainScreen();
            }else{
                if (isNotificationListenerEnabled(this)) {
                    openMainScreen();

                } else {
                    showListenerDialog();
                }


            }
        } else {
            // After a denial nothing else happens; tapping an option again asks again.
            Log.e("value", "Permission Denied, You cannot use local drive .");
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        // The flags are refreshed on every resume so that they reflect changes made in system
        // settings.
        refreshState();
        // option stays 0 until the user picks one, so the flow doesn't advance before a choice is
        // made. The resume that follows the permission prompt goes no further: the answer was
        // handled in onRequestPermissionsResult, and going on would ask or show a dialog again.
        if(option>0 && !permissionAsked)
        showNextScreen();
        permissionAsked = false;
    }
}
