/*
 * Shows the files in one storage folder as a two-column grid, newest first, and lets the user open
 * a file, open the folder, or delete the folder's files. Subclasses choose the folder, the folder
 * to open and the button label by overriding the three hooks at the end. onCreateView builds the
 * view. loadFiles then sets up the grid and starts a FileLoader thread. That thread lists and
 * sorts the folder and passes each entry to addItem, which appends it on the UI thread to the list
 * FileAdapter shares. Rows that are not images get a colored badge whose color getExtensionColor
 * derives from the extension.
 */
package unnamed;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import electron.media.pro.deletedwhatsappchatrecovery.FragmentoPrincipal;
import electron.media.pro.deletedwhatsappchatrecovery.NotificationListenerWhite;
import electron.media.pro.deletedwhatsappchatrecovery.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class MediaListFragment extends Fragment {
    private RecyclerView recyclerView;
    private FileAdapter adapter;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * Set to the hosting activity in onCreateView. addItem casts it to Activity and the delete
     * dialog casts it to FragmentoPrincipal, so the host must be that type.
     */
    Context context;
    View view;
    /**
     * Each receiver is registered at most once per fragment instance, because registerReceivers
     * checks these fields for null; onDestroy unregisters them.
     */
    ReturnReceiver backReceiver;
    DataReceiver receiver;
    SwipeRefreshLayout refreshLayout;

    /**
     * Passed by reference to FileAdapter, so entries added here appear in the grid after
     * notifyDataSetChanged. The list outlives view recreation, which is why onCreateView and
     * onRefresh clear it before loading.
     */
    ArrayList<FileItem> files=new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // context and view must be set before loadFiles and registerReceivers run, because both
        // read them.
        context=this.getActivity();
        view=inflater.inflate(R.layout.carpeta, container, false);

        refreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        refreshLayout.setColorSchemeResources(R.color.refresh_progress_1, R.color.refresh_progress_2, R.color.refresh_progress_3);
        refreshLayout.setOnRefreshListener(new RefreshListener(this));

        files.clear();
        ((TextView)view.findViewById(R.id.texto_boton)).setText(getButtonText());
        // Does nothing without storage permission, which leaves the grid with no adapter and the
        // list empty.
        loadFiles();

        registerReceivers();
        view.findViewById(R.id.boton).setOnClickListener(new OpenClickListener(this));
        view.findViewById(R.id.borrar).setOnClickListener(new DeleteClickListener(this));

        return view;
    }


    /**
     * Only valid after loadFiles() has passed the permission check, since that is where the
     * adapter is created. FileLoader is the only caller and it starts after that point. It runs
     * off the UI thread, so the change is posted to the UI thread, as the chats list does.
     */
    void addItem(final FileItem item){
        ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                files.add(item);
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Rebuilds the grid on every call: a new two-column layout manager, a new adapter over files,
     * an item animator that animates nothing, and a fresh FileLoader thread.
     */
    void loadFiles(){
        if(NotificationListenerWhite.hasStoragePermissions(context)) {

            recyclerView = view.findViewById(R.id.rv_images);
            recyclerView.setHasFixedSize(true);
            layoutManager = new FileGridManager(context, 2);

            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(layoutManager);

            adapter = new FileAdapter(this, context, files);
            recyclerView.setAdapter(adapter);
            // Every animate method returns false, so no animation is queued; adds, removals and
            // changes show at once.
            recyclerView.setItemAnimator(new SimpleItemAnimator() {
                @Override
                public boolean animateRemove(RecyclerView.ViewHolder holder) {
                    return false;
                }

                @Override
                public boolean animateAdd(RecyclerView.ViewHolder holder) {
                    return false;
                }

                @Override
                public boolean animateMove(RecyclerView.ViewHolder holder, int fromX, int fromY, int toX, int toY) {
                    return false;
                }

                @Override
                public boolean animateChange(RecyclerView.ViewHolder oldHolder, RecyclerView.ViewHolder newHolder, int fromLeft, int fromTop, int toLeft, int toTop) {
                    return false;
                }

                @Override
                public void runPendingAnimations() {

                }

                @Override
                public void endAnimation(RecyclerView.ViewHolder item) {

                }

                @Override
                public void endAnimations() {

                }

                @Override
                public boolean isRunning() {
                    return false;
                }
            });

            // The folder is listed off the UI thread, and results arrive only through addItem.
            Thread thread=new Thread(new FileLoader(this));
            thread.start();
        }
    }


    /**
     * Any exception thrown while creating or registering a receiver is ignored.
     */
    void registerReceivers(){
        if (receiver == null) {
            try {
                receiver = new DataReceiver();
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction("color.dev.com.lilac");
                context.registerReceiver(receiver, intentFilter);
            } catch (Exception exc){}
        }

        //Vigila la acción de atrás
        if (backReceiver == null) {
            try {
                backReceiver = new ReturnReceiver();
                IntentFilter intentFilter2 = new IntentFilter();
                intentFilter2.addAction("color.dev.com.lilac.lista.atras");
                context.registerReceiver(backReceiver, intentFilter2);
            } catch (Exception exc){}
        }
    }

    @Override
    public void onDestroy(){
        super.onDestroy();

        // Pairs with the registration made in onCreateView. Exceptions, such as the one for
        // unregistering a receiver that was never registered, are ignored.
        if (receiver != null) {
            try {
                context.unregisterReceiver(receiver);
            } catch (Exception exc) { }
        }

        if (backReceiver != null) {
            try {
                context.unregisterReceiver(backReceiver);
            } catch (Exception exc) { }
        }
    }



    // Recibe el dato difundido y lo registra en el log
    class DataReceiver extends BroadcastReceiver {
        private DataReceiver() {}

        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without the "DATO" string extra is ignored.
            if (intent.getStringExtra("DATO") == null)
                return;
            final String name= intent.getStringExtra("DATO").trim();
            Log.v("RECIBIDO",">"+name);
        }
    }

    // Receptor de la acción de atrás; no hace nada
    class ReturnReceiver extends BroadcastReceiver {
        private ReturnReceiver() {}

        @Override
        public void onReceive(Context context, Intent intent) {


        }
    }


















    // Adaptador
    class FileAdapter extends RecyclerView.Adapter<FileAdapter.FileViewHolder> {
        /**
         * The constructor replaces this with the fragment's own files list, so the adapter and the
         * fragment share one list.
         */
        private ArrayList<FileItem> items=new ArrayList<>();
        private Context context;
        final MediaListFragment fragment;

        public class FileViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public ImageView image;
            public RelativeLayout extensionBox;
            public TextView extensionText;
            public TextView title;
            /**
             * The thumbnail load last started for this holder, kept so that a rebind can cancel
             * it.
             */
            ImageLoadTask thumbnailTask;
            final FileAdapter adapter;

            public FileViewHolder(FileAdapter fileAdapter, View itemView) {
                super(itemView);
                adapter=fileAdapter;
                image = itemView.findViewById(R.id.imagen);
                extensionBox = itemView.findViewById(R.id.extension);
                extensionText = itemView.findViewById(R.id.extension_texto);
                title = itemView.findViewById(R.id.titulo);
                itemView.setOnClickListener(this);
            }
            @Override
            public void onClick(View view) {
                // NO_POSITION is returned while the row is being removed or rebound. A click in
                // that state is ignored.
                int pos=getAdapterPosition();
                if(pos!=RecyclerView.NO_POSITION){
                    // Storage root, folder path and file name are joined with no separator added,
                    // so the folder path must begin and end with one. Example: root /sdcard,
                    // folder /Media/ and name a.ogg open /sdcard/Media/a.ogg.
                    String uri=Environment.getExternalStorageDirectory().toString()+adapter.fragment.getFolderPath()+adapter.items.get(pos).getFileName();
                    openFile(uri,adapter.fragment.context);
                }
            }
        }

        public FileAdapter(MediaListFragment frag, Context context, ArrayList<FileItem> items) {
            fragment=frag;
            this.context=context;
            this.items=items;
        }
        // Métodos
        @Override
        public FileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new FileViewHolder(this,LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.carpeta_elemento, parent, false));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }






        @Override
        public void onBindViewHolder(FileViewHolder holder, int position) {
            FileItem item=items.get(position);
            holder.title.setText(item.getFileName());
            // Holders are recycled, so a thumbnail load still held from this holder's earlier
            // binding is cancelled before the row is rebound.
            if(holder.thumbnailTask !=null){
                holder.thumbnailTask.cancel(true);
            }

            // Image rows show a placeholder icon at once and load the thumbnail in the background.
            // isImageFile matches by substring, so a name like a.png.txt also counts as an image.
            if(isImageFile(item.getFileName())) {
                holder.image.setVisibility(View.VISIBLE);
                holder.extensionBox.setVisibility(View.GONE);
                holder.image.setImageResource(R.drawable.icono);
                // Thumbnails are read from the fixed Images folder under the storage root, not
                // from getFolderPath.
                Uri uri= Uri.parse(new File(Environment.getExternalStorageDirectory().toString()+"/WhatsRemoved/Images/"+item.getFileName()).toString());
                holder.thumbnailTask=new ImageLoadTask(holder.image,context);
                holder.thumbnailTask.execute(uri);
            }else{
                // INVISIBLE, unlike GONE, still takes up layout space.
                holder.image.setVisibility(View.INVISIBLE);
                holder.extensionBox.setVisibility(View.VISIBLE);
                // Badge color and text both come from getExtension. A name with no dot shows the
                // fallback label and a color derived from that label's letters.
                holder.extensionBox.setBackgroundColor(fragment.getExtensionColor(fragment.getExtension(item.getFileName())));
                holder.extensionText.setText(fragment.getExtension(item.getFileName()));
            }
        }
    }


    //Grid Manager
    static class FileGridManager extends GridLayoutManager {
        public FileGridManager(Context context, int spanCount) {
            super(context, spanCount);
        }
    }










    /**
     * Builds a new array on each call. These extensions decide which rows are treated as images.
     */
    static String[] getImageExtensions(){
        return new String[]{"jpg","png","gif","jpeg"};
    }
    /**
     * Case-insensitive substring test: true when any image extension appears after a dot anywhere
     * in the path, not only at the end. Example: Photo.JPG.bak gives true.
     */
    public static boolean isImageFile(String path) {
        String lowerPath = path.toLowerCase();
        for(String ext:getImageExtensions()){
            if(lowerPath.contains("."+ext))
                return true;
        }
        return false;
    }
    /**
     * Runs on its own thread. It only reads the folder and hands finished items to addItem; it
     * never changes files or the adapter directly.
     */
    class FileLoader implements Runnable{
        final MediaListFragment fragment;

        FileLoader(MediaListFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void run() {
            String path = Environment.getExternalStorageDirectory().toString()+fragment.getFolderPath();
            ArrayList<FileItem> filesList=new ArrayList<>();
            File directory = new File(path);
            // listFiles returns null when the folder is missing or unreadable, which leaves the
            // grid empty.
            File[] files = directory.listFiles();

            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    // Any name that contains .nomedia is skipped, not only a file named exactly
                    // .nomedia.
                    if(!files[i].getName().contains(".nomedia")) {
                        // The date is the raw lastModified milliseconds passed as a string.
                        FileItem item = new FileItem("", "", files[i].getName(), "", files[i].lastModified() + "", 0);
                        filesList.add(item);
                    }
                }
            }

            // Sorting happens before any item is added, so the grid fills in its final order,
            // newest first.
            Collections.sort(filesList, new DateComparator(this));

            // Each item posts its own UI-thread task, so n files notify the adapter n times.
            for(int i=0;i<filesList.size();i++){
                fragment.addItem(filesList.get(i) );
            }
        }
        class DateComparator implements Comparator<FileItem> {
            final FileLoader loader;

            DateComparator(FileLoader fileLoader) {
                this.loader = fileLoader;
            }

            // Comparación de fecha
            public int compareByDate(FileItem e1, FileItem e2) {
                // The operands are swapped so that larger, newer dates sort first. Example:
                // e1.date=100 and e2.date=200 give long1=200 and long2=100, so the result is 1 and
                // e1 goes after e2.
                long long1 = e2.date;
                long long2 = e1.date;

                return long1 < long2 ? -1 : (long1 == long2 ? 0 : 1);
            }

            @Override
            public int compare(FileItem obj1, FileItem obj2){
                return compareItems(obj1, obj2);
            }
            public int compareItems(FileItem e1, FileItem e2){
                return compareByDate(e1, e2);
            }
        }
    }


    /**
     * Builds a view intent through the FileProvider authority packageName.provider. The MIME type
     * comes from the first extension test below that matches, and each test is a substring check
     * on the whole path. Example: a.docx matches .doc and gets application/msword; a.mp3 gets
     * audio/x-wav. If no app handles the intent, or the file lies outside the provider's
     * configured paths, the exception is swallowed and nothing opens.
     */
    public static void openFile(String url,Context context) {
        try{
            File file=new File(url);
            Uri uri = FileProvider.getUriForFile(context, context.getPackageName()+".provider",file);

            Intent intent = new Intent(Intent.ACTION_VIEW);
            if (url.contains(".doc") || url.contains(".docx")) {
                // Word document
                intent.setDataAndType(uri, "application/msword");
            } else if(url.contains(".pdf")) {
                // PDF file
                intent.setDataAndType(uri, "application/pdf");
            } else if(url.contains(".ppt") || url.contains(".pptx")) {
                // Powerpoint file
                intent.setDataAndType(uri, "application/vnd.ms-powerpoint");
            } else if(url.contains(".xls") || url.contains(".xlsx")) {
                // Excel file
                intent.setDataAndType(uri, "application/vnd.ms-excel");
            } else if(url.contains(".zip") || url.contains(".rar")) {
                // ZIP/RAR file
                intent.setDataAndType(uri, url.contains(".rar") ? "application/x-rar-compressed" : "application/zip");
            } else if(url.contains(".rtf")) {
                // RTF file
                intent.setDataAndType(uri, "application/rtf");
            } else if(url.contains(".wav") || url.contains(".mp3")) {
                // WAV audio file
                intent.setDataAndType(uri, "audio/x-wav");
            } else if(url.contains(".gif")) {
                // GIF file
                intent.setDataAndType(uri, "image/gif");
            } else if(url.contains(".jpg") || url.contains(".jpeg") || url.contains(".png")) {
                // JPG file
                intent.setDataAndType(uri, "image/jpeg");
            } else if(url.contains(".txt")) {
                // Text file
                intent.setDataAndType(uri, "text/plain");
            } else if(url.contains(".ogg")) {
                // OGG audio file
                intent.setDataAndType(uri, "audio/ogg");
            } else if(url.contains(".opus")) {
                // OPUS audio file
                intent.setDataAndType(uri, "audio/opus");
            }else if(url.contains(".3gp") || url.contains(".mpg") ||
                    url.contains(".mpeg") || url.contains(".mpe") || url.contains(".mp4") || url.contains(".avi")) {
                // Video files
                intent.setDataAndType(uri, "video/*");
            } else {
                // No test matched, so the intent is left open to any type.
                intent.setDataAndType(uri, "*/*");


            }
            // NEW_TASK lets a context that is not an activity start the viewer, and the read grant
            // lets the viewer open the content URI.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(intent);
        }catch (ActivityNotFoundException anfe){
        }catch (IllegalArgumentException illegal){
        }
    }

    // Listeners

    class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {
        final MediaListFragment fragment;

        RefreshListener(MediaListFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onRefresh() {
            // Empties the list first, as onCreateView does, or every file would show twice; then
            // reloads by rebuilding the adapter and starting a new loader, and stops the spinner.
            fragment.files.clear();
            fragment.loadFiles();
            fragment.refreshLayout.setRefreshing(false);
        }
    }

    // Click para abrir la carpeta de medios borrados
    class OpenClickListener implements View.OnClickListener {
        final MediaListFragment fragment;

        OpenClickListener(MediaListFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View view) {
            // Copies every character of the subfolder path except the last. An empty path stays
            // empty, because the loop runs length-1 times. Example: /Media/Audio/ becomes
            // /Media/Audio.
            String folderPath = "";
            String path = fragment.getSubfolderPath();
            for (int i = 0; i < path.length() - 1; i++) {
                folderPath = folderPath + path.charAt(i);
            }
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.parse(Environment.getExternalStorageDirectory().toString() + folderPath),"*/*");
            fragment.startActivity(Intent.createChooser(intent, fragment.getResources().getString(R.string.abrir_fichero)));
        }
    }

    // Click para borrar la carpeta de medios en Android
    class DeleteClickListener implements View.OnClickListener {
        final MediaListFragment fragment;

        DeleteClickListener(MediaListFragment fragment) {
            this.fragment = fragment;
        }

        @Override public void onClick(View v) {

            // Asks first; only yes deletes the folder's files.
            DialogInterface.OnClickListener confirm_listener = new ConfirmDeleteListener(this);
            // One ConfirmDeleteListener serves both buttons and tells them apart by the which
            // code.
            new AlertDialog.Builder(fragment.context).setMessage(fragment.getResources().getString(R.string.estas_seguro_de_borrar_todo))
                    .setPositiveButton(fragment.getResources().getString(R.string.yes), confirm_listener)
                    .setNegativeButton(fragment.getResources().getString(R.string.no), confirm_listener).show();
        }

        class ConfirmDeleteListener implements DialogInterface.OnClickListener {
            final DeleteClickListener owner;

            ConfirmDeleteListener(DeleteClickListener deleteClickListener) {
                this.owner = deleteClickListener;
            }

            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        try {
                            // Deletes only plain files directly inside the folder; subfolders and
                            // their contents stay. Any exception, including a null listing for a
                            // missing folder, ends the loop early and is ignored. The host is then
                            // restarted whether or not deletion worked, which requires it to be a
                            // FragmentoPrincipal.
                            String folderPath = Environment.getExternalStorageDirectory().toString()+owner.fragment.getFolderPath();
                            File mediaFolder = new File(folderPath);
                            File[] files = mediaFolder.listFiles();
                            for (int i = 0; i < files.length; i++) {
                                File currentFile = files[i];
                                if (!(currentFile.isDirectory())) {
                                    currentFile.delete();
                                }
                            }
                        } catch (Exception e) {
                        }
                        ((FragmentoPrincipal)owner.fragment.context).restartActivity();
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        break;
                }
            }
        }
    }

    // Método para obtener el color de la extensión
    int getExtensionColor(String extension){
        // Returns a badge color. Known extensions get fixed colors, tested in order on a lowercase
        // copy with a leading dot, so the same substring tests as openFile apply. Any other
        // extension gets a color derived from its letters and digits. White is the starting value,
        // but every branch overwrites it.
        String where="."+(extension.toLowerCase());
        int returnColor= Color.parseColor("#ffffff");
        // Base
        if (where.contains(".doc") || where.contains(".docx")) {
            // Word document
            returnColor=Color.parseColor("#3F51B5");
        } else if(where.contains(".pdf")) {
            // PDF file
            returnColor=Color.parseColor("#EF5350");
        } else if(where.contains(".ppt") || where.contains(".pptx")) {
            // Powerpoint file
            returnColor=Color.parseColor("#4DB6AC");
        } else if(where.contains(".xls") || where.contains(".xlsx")) {
            // Excel file
            returnColor=Color.parseColor("#4CAF50");
        } else if(where.contains(".zip") || where.contains(".rar")) {
            // Comprimidos
            returnColor=Color.parseColor("#7E57C2");
        } else if(where.contains(".rtf")) {
            // RTF file
            returnColor=Color.parseColor("#FFCA28");
        } else if(where.contains(".wav") || where.contains(".mp3")) {
            // WAV Audio file
            returnColor=Color.parseColor("#795548");
        } else if(where.contains(".gif")) {
            // GIF file
            returnColor=Color.parseColor("#78909C");
        }else if(where.contains(".jpg") || where.contains(".jpeg") || where.contains(".png")) {
            // JPG file
            returnColor=Color.parseColor("#009688");
        } else if(where.contains(".txt")) {
            // TXT file
            returnColor=Color.parseColor("#CDDC39");
        } else {
            // Personalizados - Otros
            if(where.contains(".3gp") || where.contains(".mpg")){
                // Videos
                returnColor=Color.parseColor("#EC407A");
            } else{
                // Derived color, step 1: the dotted extension is doubled until it has at least 6
                // characters, then only lowercase letters and digits are kept. Example: .ogg
                // becomes .ogg.ogg, then oggogg.
                String cadena=where;
                while(cadena.length()<6){
                    cadena=cadena+cadena;
                }
                String cad="";
                for(int i=0;i<cadena.length();i++){
                    if(("abcdefghijklmnopqrstuvwxyz0123456789").contains(""+cadena.charAt(i))){
                        cad=cad+cadena.charAt(i);
                    }
                }
                // Reached when the extension has no letters or digits, for example # (.# doubles
                // to .#.#.# and keeps nothing). A fixed word is used instead, so the later steps
                // always have characters to work on.
                if(cad.length()==0){
                    cad="oliver";
                }
                // Step 2: each letter becomes its two-digit alphabet position, so the string ends
                // up all digits. The replacements only add digits, so their order does not matter.
                // Example: oggogg becomes 150707150707.
                cad = cad.replace("a", "01");
                cad = cad.replace("b", "02");
                cad = cad.replace("c", "03");
                cad = cad.replace("d", "04");
                cad = cad.replace("e", "05");
                cad = cad.replace("f", "06");
                cad = cad.replace("g", "07");
                cad = cad.replace("h", "08");
                cad = cad.replace("i", "09");
                cad = cad.replace("j", "10");
                cad = cad.replace("k", "11");
                cad = cad.replace("l", "12");
                cad = cad.replace("m", "13");
                cad = cad.replace("n", "14");
                cad = cad.replace("o", "15");
                cad = cad.replace("p", "16");
                cad = cad.replace("q", "17");
                cad = cad.replace("r", "18");
                cad = cad.replace("s", "19");
                cad = cad.replace("t", "20");
                cad = cad.replace("u", "21");
                cad = cad.replace("v", "22");
                cad = cad.replace("w", "23");
                cad = cad.replace("x", "24");
                cad = cad.replace("y", "25");
                cad = cad.replace("z", "26");
                // Step 3: the digits are doubled until there are at least 20, so that indexes 0 to
                // 11 below exist. Example: 12 digits become 24.
                while(cad.length()<20){
                    cad=cad+cad;
                }

                // Cada componente toma dos dígitos si forman un valor hasta 15, si no solo uno
                int rojo;
                // Each of the six components reads from a fixed even index, whether or not the
                // previous component used two digits, so every value stays within 0 to 15. Example
                // with 150707150707...: red 15 (1 then 5), green 0 (0 followed by 7, which is over
                // 5), blue 0, then 15, 0, 0.
                if((parseDigits(""+cad.charAt(0))==0 || parseDigits(""+cad.charAt(0))==1) && parseDigits(""+cad.charAt(1))<=5){
                    rojo= parseDigits(""+cad.charAt(0)+""+cad.charAt(1));
                }else{
                    rojo= parseDigits(""+cad.charAt(0));
                }
                int verde;
                if((parseDigits(""+cad.charAt(2))==0 || parseDigits(""+cad.charAt(2))==1) && parseDigits(""+cad.charAt(3))<=5){
                    verde= parseDigits(""+cad.charAt(2)+""+cad.charAt(3));
                }else{
                    verde= parseDigits(""+cad.charAt(2));
                }
                int azul;
                if((parseDigits(""+cad.charAt(4))==0 || parseDigits(""+cad.charAt(4))==1) && parseDigits(""+cad.charAt(5))<=5){
                    azul= parseDigits(""+cad.charAt(4)+""+cad.charAt(5));
                }else{
                    azul= parseDigits(""+cad.charAt(4));
                }
                int azul1;
                if((parseDigits(""+cad.charAt(6))==0 || parseDigits(""+cad.charAt(6))==1) && parseDigits(""+cad.charAt(7))<=5){
                    azul1= parseDigits(""+cad.charAt(6)+""+cad.charAt(7));
                }else{
                    azul1= parseDigits(""+cad.charAt(6));
                }
                int azul2;
                if((parseDigits(""+cad.charAt(8))==0 || parseDigits(""+cad.charAt(8))==1) && parseDigits(""+cad.charAt(9))<=5){
                    azul2= parseDigits(""+cad.charAt(8)+""+cad.charAt(9));
                }else{
                    azul2= parseDigits(""+cad.charAt(8));
                }
                int azul3;
                if((parseDigits(""+cad.charAt(10))==0 || parseDigits(""+cad.charAt(10))==1) && parseDigits(""+cad.charAt(11))<=5){
                    azul3= parseDigits(""+cad.charAt(10)+""+cad.charAt(11));
                }else{
                    azul3= parseDigits(""+cad.charAt(10));
                }

                // Six hex digits after a fixed alpha byte form #AARRGGBB. Example: 15, 0, 0, 15,
                // 0, 0 give #94f00f00.
                returnColor=Color.parseColor("#94"+toHexDigit(rojo)+toHexDigit(verde)
                        +toHexDigit(azul)+toHexDigit(azul1)+toHexDigit(azul2)+toHexDigit(azul3));
            }
        }
        return returnColor;

    }


    // Auxiliares
    String toHexDigit(int num){
        // Maps 0 to 15 to a single lowercase hex digit. Callers here pass only 0 to 15, and values
        // above 15 give 0.
        if(num<=9){
            return num+"";
        }else if(num==10){
            return "a";
        }else if(num==11){
            return "b";
        }else if(num==12){
            return "c";
        }else if(num==13){
            return "d";
        }else if(num==14){
            return "e";
        }else if(num==15){
            return "f";
        }else {
            return "0";
        }
    }

    int parseDigits(String digit){
        // Strips every non-digit and parses what remains. Callers pass one or two digit
        // characters, so "07" gives 7. Input with no digits would throw NumberFormatException.
        return(Integer.parseInt((digit+"").replaceAll("[\\D]", "")));
    }

    // Obtiene la extensión
    String getExtension(String fileName){
        // Splits on every dot and returns the last piece, so voice.note.opus gives opus. Java's
        // split drops trailing empty strings, so a name with no dot, or with only a trailing dot
        // such as a., yields one piece. In that case the name is logged and the fixed label
        // Archivo is returned.
        String separador[]=fileName.split("[.]");
        if(separador.length>1){
            return(separador[separador.length-1]);
        }else{
            Log.v("TIPO?",fileName);
            return("Archivo");
        }
    }

    // Utilidades
    String getFolderPath(){
        // The base hooks return empty strings, and subclasses override them. With an empty folder
        // path the loader lists the storage root itself, and the open button targets the root.
        return("");
    }
    String getSubfolderPath() { return(""); }
    String getButtonText() { return(""); }
}
