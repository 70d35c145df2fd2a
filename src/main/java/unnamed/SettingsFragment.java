/*
 * A settings screen that inflates its layout, loads stored on/off values into its switches, and
 * writes each switch's new state back through PreferencesHelper. The audio, video, image and note
 * switches also ask NotificationListenerWhite to sync or clean up media folders and then start
 * FileService; the preference is written before either call. Row clicks open the install screen,
 * open a WhatsApp data usage screen, or ask for confirmation before clearing a store of deleted
 * messages. The inner listener classes keep the fragment as their owner and read its context
 * field, which onCreateView sets, so they rely on the view having been created first.
 */
package unnamed;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Switch;

import electron.media.pro.deletedwhatsappchatrecovery.FileService;
import electron.media.pro.deletedwhatsappchatrecovery.FragmentoPrincipal;
import electron.media.pro.deletedwhatsappchatrecovery.Instalacion;
import electron.media.pro.deletedwhatsappchatrecovery.NotificationListenerWhite;
import electron.media.pro.deletedwhatsappchatrecovery.R;

public class SettingsFragment extends Fragment {

    /**
     * Set from getActivity() in onCreateView and shared by every listener; the theme and install
     * listeners cast it to FragmentoPrincipal and Activity, so the hosting activity must be of
     * those types.
     */
    Context context;
    View rootView;

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        context = getActivity();
        rootView = inflater.inflate(R.layout.fragmento_ajustes, container, false);

        RelativeLayout rlInstall = rootView.findViewById(R.id.instalacion);
        RelativeLayout rlWhatsapp = rootView.findViewById(R.id.whatsapp);
        RelativeLayout rlExoplayer = rootView.findViewById(R.id.exoplayer);
        RelativeLayout rlDesign = rootView.findViewById(R.id.design);
        RelativeLayout borrar = rootView.findViewById(R.id.borrar);

        // Each listener gets this fragment as owner so it can read context later, at click time,
        // rather than capturing it now.
        borrar.setOnClickListener(new DeleteClickListener(this));
        rlInstall.setOnClickListener(new InstallClickListener(this));
        rlWhatsapp.setOnClickListener(new DataUsageClickListener(this));

        Switch tema = rootView.findViewById(R.id.tema);
        // The stored value is applied before the listener is attached, so this setChecked does not
        // fire ThemeSwitchListener and restart the activity while the view is still being built.
        tema.setChecked(PreferencesHelper.getBoolean("TEMA", false, context));
        tema.setOnCheckedChangeListener(new ThemeSwitchListener(this));
        rlExoplayer.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
            }
        });
        rlDesign.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {

            }
        });

        Switch audio = rootView.findViewById(R.id.audio);
        Switch video = rootView.findViewById(R.id.video);
        Switch imagen = rootView.findViewById(R.id.imagen);
        Switch nota = rootView.findViewById(R.id.nota);
        Switch notificar = rootView.findViewById(R.id.notificar);
        Switch permanente = rootView.findViewById(R.id.permanente);

        // Defaults differ per switch: image and note start on when nothing is stored, audio,
        // video, notifications and the permanent notification start off.
        audio.setChecked(PreferencesHelper.getBoolean("AUDIO", false, context));
        video.setChecked(PreferencesHelper.getBoolean("VIDEO", false, context));
        imagen.setChecked(PreferencesHelper.getBoolean("IMAGEN", true, context));
        nota.setChecked(PreferencesHelper.getBoolean("NOTA", true, context));
        notificar.setChecked(PreferencesHelper.getBoolean("NOTIFICACIONES", false, context));
        permanente.setChecked(PreferencesHelper.getBoolean("NOT_PERMANENTE", false, context));

        // All change listeners are attached only after every setChecked above, so loading the
        // saved state writes nothing back and starts no sync or service.
        notificar.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PreferencesHelper.putBoolean("NOTIFICACIONES", isChecked, context);
            }
        });
        audio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PreferencesHelper.putBoolean("AUDIO", isChecked, context);
                // Audio follows the same order as the video and image listeners: store the flag,
                // sync the audio folder pair, then start FileService.
                NotificationListenerWhite.syncMediaFolders(context,
                        NotificationListenerWhite.whatsAppAudioPath, NotificationListenerWhite.removedAudioMediaPath);
                FileService.startFileService(context);
            }
        });
        video.setOnCheckedChangeListener(new VideoSwitchListener(this));
        imagen.setOnCheckedChangeListener(new ImageSwitchListener(this));
        nota.setOnCheckedChangeListener(new NoteSwitchListener(this));
        permanente.setOnCheckedChangeListener(new PermanentNotificationListener(this));


        return rootView;
    }

    /**
     * Writes TEMA and then restarts the activity; the write must come first so the recreated
     * activity reads the new theme value.
     */
    class ThemeSwitchListener implements CompoundButton.OnCheckedChangeListener {
        final SettingsFragment owner;

        ThemeSwitchListener(SettingsFragment owner) {
            this.owner = owner;
        }

        @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            PreferencesHelper.putBoolean("TEMA", isChecked, owner.context);
            ((FragmentoPrincipal)owner.context).restartActivity();
        }
    }

    /**
     * Opens a screen inside WhatsApp by explicit package and class name.
     */
    class DataUsageClickListener implements View.OnClickListener {
        final SettingsFragment owner;

        DataUsageClickListener(SettingsFragment owner) {
            this.owner = owner;
        }

        @Override public void onClick(View v) {
            Intent intent = new Intent();
            intent.setClassName("com.whatsapp", "com.whatsapp.SettingsDataUsage");

            try {
                // If that component does not exist, ActivityNotFoundException is caught and the
                // click simply does nothing.
                owner.context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // WA not installed
            }
        }
    }

    class InstallClickListener implements View.OnClickListener {
        final SettingsFragment owner;

        InstallClickListener(SettingsFragment owner) {
            this.owner = owner;
        }

        /**
         * Starts Instalacion and then finishes the current activity, so pressing back from the
         * install screen does not return here.
         */
        @Override public void onClick(View v) {
            owner.context.startActivity(new Intent(owner.context, Instalacion.class));
            ((Activity)owner.context).finish();
        }
    }

    /**
     * Only stores the flag; unlike the media switches it starts no sync and no service.
     */
    class PermanentNotificationListener implements CompoundButton.OnCheckedChangeListener {
        final SettingsFragment owner;

        PermanentNotificationListener(SettingsFragment owner) {
            this.owner = owner;
        }

        @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            PreferencesHelper.putBoolean("NOT_PERMANENTE", isChecked, owner.context);
        }
    }

    class NoteSwitchListener implements CompoundButton.OnCheckedChangeListener {
        final SettingsFragment owner;

        NoteSwitchListener(SettingsFragment owner) {
            this.owner = owner;
        }

        /**
         * Unlike the image, video and audio listeners, the note switch calls startMediaCleanup
         * instead of syncMediaFolders, then starts FileService like the others.
         */
        @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            PreferencesHelper.putBoolean("NOTA", isChecked, owner.context);
            NotificationListenerWhite.startMediaCleanup(owner.context);
            FileService.startFileService(owner.context);
        }
    }

    class ImageSwitchListener implements CompoundButton.OnCheckedChangeListener {
        final SettingsFragment owner;

        ImageSwitchListener(SettingsFragment owner) {
            this.owner = owner;
        }

        /**
         * Stores IMAGEN, syncs the image folder pair, then starts FileService, the same order the
         * audio and video listeners use.
         */
        @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            PreferencesHelper.putBoolean("IMAGEN", isChecked, owner.context);
            NotificationListenerWhite.syncMediaFolders(owner.context,
                    NotificationListenerWhite.whatsAppImagesPath, NotificationListenerWhite.removedImagesMediaPath);
            FileService.startFileService(owner.context);
        }
    }

    class VideoSwitchListener implements CompoundButton.OnCheckedChangeListener {
        final SettingsFragment owner;

        VideoSwitchListener(SettingsFragment owner) {
            this.owner = owner;
        }

        @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // synchronize folder for video
            PreferencesHelper.putBoolean("VIDEO", isChecked, owner.context);
            NotificationListenerWhite.syncMediaFolders(owner.context,
                    NotificationListenerWhite.whatsAppVideoPath, NotificationListenerWhite.removedVideoMediaPath);
            FileService.startFileService(owner.context);
        }
    }

    /**
     * Puts a yes/no dialog in front of clearing the deleted messages store, so one tap on the row
     * cannot wipe it.
     */
    class DeleteClickListener implements View.OnClickListener {
        final SettingsFragment owner;

        DeleteClickListener(SettingsFragment owner) {
            this.owner = owner;
        }

        @Override
        public void onClick(View v) {
            // Asks first; only yes clears the stored deleted messages.
            DeleteConfirmListener confirmListener = new DeleteConfirmListener(this);
            // One DeleteConfirmListener instance handles both buttons; it tells them apart by the
            // which argument.
            new AlertDialog.Builder(owner.context).setMessage(owner.getResources().getString(R.string.estas_seguro_de_borrar_todo))
                    .setPositiveButton(owner.getResources().getString(R.string.yes), confirmListener)
                    .setNegativeButton(owner.getResources().getString(R.string.no), confirmListener).show();
        }

        /**
         * Its owner is the DeleteClickListener, so the fragment's context is reached through two
         * owner links, owner.owner.context.
         */
        class DeleteConfirmListener implements DialogInterface.OnClickListener {
            final DeleteClickListener owner;

            DeleteConfirmListener(DeleteClickListener owner) {
                this.owner = owner;
            }

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Any button other than the positive one, such as "no", returns without touching
                // the store.
                if (which != DialogInterface.BUTTON_POSITIVE)
                    return;

                // Clears the stored deleted messages
                try {
                    // Opens the store named MENSAJES_BORRADOS_V2 with the fragment's context,
                    // deletes every entry and closes it; the two boolean arguments are passed as
                    // false.
                    DeletedMessagesStore store =
                            new DeletedMessagesStore(false, false,
                                    "MENSAJES_BORRADOS_V2", owner.owner.context);
                    store.deleteAll();
                    // close runs only if deleteAll returns normally; an exception at any step is
                    // caught by the empty handler, so the dialog closes with no message either
                    // way.
                    store.close();
                } catch (Exception e) { }
            }
        }
    }
}
