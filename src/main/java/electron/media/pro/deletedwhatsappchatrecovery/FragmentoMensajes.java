/*
 * Shows the stored messages of one contact, named by the "USUARIO" extra, in a list, and lets the
 * user delete all of them. onCreate sets up the interstitial ad, reads the name, and wires the
 * delete and back buttons; setupRecycler then builds the list and starts a MessageLoader on a
 * background thread. The loader reads the contact's messages from DeletedMessagesStore and posts a
 * list clear to the UI thread. It then passes each item to addMessage, which appends it on the UI
 * thread. Posts from one thread through runOnUiThread run in order, so the clear always lands
 * before the appends, and the shared messages list is changed only on the UI thread.
 */
package electron.media.pro.deletedwhatsappchatrecovery;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.u.securekeys.SecureEnvironment;

import java.util.ArrayList;

import unnamed.AdListener;
import unnamed.AdRequest;
import unnamed.AdsHelper;
import unnamed.DeletedMessagesStore;
import unnamed.FileItem;
import unnamed.InterstitialAd;
import unnamed.MessagesAdapter;
import unnamed.RecyclerTouchListener;

public class FragmentoMensajes extends AppCompatActivity {

    /**
     * Created in setupAds, loaded again after each close, and shown when the user goes back.
     */
    private InterstitialAd interstitialAd;
    Context context;
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private MessagesAdapter adapter;
    /**
     * The same list object is handed to MessagesAdapter, so the adapter shows exactly these items;
     * it is changed only inside UI-thread runnables.
     */
    ArrayList<FileItem> messages = new ArrayList<>();
    /**
     * Keys both the per-contact message store and the entry removed from the contact store on
     * delete.
     */
    String userName="";
    boolean isLoading=false;
    @Override
    public void onBackPressed() {

        super.onBackPressed();

        // The default back handling runs first, and the ad attempt comes after it.
        showAdIfReady();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        context=this;
        setContentView(R.layout.fragmento_mensajes);
        setupAds();
        loadAd();
        final Bundle mBundle = getIntent().getExtras();

        // When the key is absent from the extras, the name falls back to "USER".
        userName = mBundle.getString("USUARIO","USER");

        TextView tv=findViewById(R.id.nombre);
        tv.setText(userName);

        ImageView borrarimg=findViewById(R.id.borrar);
        borrarimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the positive button acts; the negative button just lets the dialog close.
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which){
                            case DialogInterface.BUTTON_POSITIVE:
                                try{
                                    // Two stores are cleared in order: this user's messages first,
                                    // then the user's entry in the "CONTACTOS_V2" store. The screen
                                    // closes only once both are cleared.
                                    DeletedMessagesStore msgs=new DeletedMessagesStore(true,true,userName,context);
                                    msgs.deleteAll();
                                    msgs.close();
                                    DeletedMessagesStore contc=new DeletedMessagesStore(false,false,"CONTACTOS_V2",context);
                                    contc.removeContact(contc.indexOf(userName));
                                    contc.close();
                                    finish();
                                }catch(Exception f){}
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                                //No button clicked
                                break;
                        }
                    }
                };

                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage(getResources().getString(R.string.estas_seguro_de_borrar_todo)).setPositiveButton(getResources().getString(R.string.yes), dialogClickListener)
                        .setNegativeButton(getResources().getString(R.string.no), dialogClickListener).show();
            }
        });

        ImageView volver=findViewById(R.id.volver);
        volver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               // The back arrow reuses onBackPressed, so it also triggers the ad attempt.
               onBackPressed();
            }
        });
       // Runs last because it starts loading into views that must already be found.
       setupRecycler();

    }
    /**
     * Adds nothing beyond a LinearLayoutManager built from the context.
     */
    static class MessagesLayoutManager extends LinearLayoutManager {
        public MessagesLayoutManager(Context context) {
            super(context);

        }



    }
    /**
     * Must run before loadAd, which does nothing while interstitialAd is null; the unit id comes
     * from AdsHelper using a key resolved by SecureEnvironment.
     */
    private void setupAds() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(AdsHelper.getAdUnitId(getApplicationContext(), SecureEnvironment.a("admob_inter")));

        // Only onAdClosed does anything here: it starts another load through loadAd.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);

            }

            @Override
            public void onAdClosed() {
                loadAd();
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();

            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();

            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();

            }

            @Override
            public void onAdOpened() {

            }
        });

    }

    private void loadAd() {
        // A new request is sent only when no ad is loaded, so repeated calls don't stack
        // requests.
        if(interstitialAd!=null){
            if(!interstitialAd.isLoaded()) {
                AdRequest adRequest = new AdRequest.Builder().build();
                interstitialAd.loadAd(adRequest);
            }
        }
    }
    private void showAdIfReady() {
        // Only showing is gated on this flag; loadAd has no such check, so ads are still requested
        // when it is false.
        if(!AdsHelper.enabled){
            return;
        }
        if(interstitialAd!=null){
            if(!interstitialAd.isLoaded()){
                AdRequest adRequest = new AdRequest.Builder().build();
                interstitialAd.loadAd(adRequest);

            }
        }
        // isLoaded() is called again here instead of reusing the earlier result, so show() runs only
        // if that second call returns true.
        if(interstitialAd!=null){
            if(interstitialAd.isLoaded()){
                interstitialAd.show();
            }
        }

    }


    /**
     * The tapped position indexes the same list the adapter displays, so row n maps to
     * messages.get(n).
     */
    class ItemClickHandler implements RecyclerTouchListener.RecyclerItemClickListener{
        FragmentoMensajes owner;
        ItemClickHandler(FragmentoMensajes owner){
            this.owner=owner;
        }
        @Override
        public void onItemClick(View view, int position) {
            openMessage(owner.messages.get(position));



        }
    }
    /**
     * Posted to the UI thread so the adapter redraws after ClearListTask empties the list.
     */
    class NotifyAdapterTask implements Runnable{
        MessageLoader owner;
        NotifyAdapterTask(MessageLoader owner){
            this.owner=owner;
        }
        @Override
        public void run() {
            owner.owner.adapter.notifyDataSetChanged();
        }
    }
    /**
     * Dropping recycled views along with the items keeps rows from a previous list from being
     * reused.
     */
    class ClearListTask implements Runnable{
        MessageLoader owner;
        ClearListTask(MessageLoader owner){
            this.owner=owner;
        }
        @Override
        public void run() {
            owner.owner.recyclerView.getRecycledViewPool().clear();
            owner.owner.messages.clear();
        }
    }
    /**
     * Runs off the UI thread; the store is read and closed before anything is posted to the UI.
     */
    class MessageLoader implements Runnable{
        FragmentoMensajes owner;
        MessageLoader(FragmentoMensajes owner){
            this.owner=owner;
        }

        @Override
        public void run() {
            DeletedMessagesStore store = new DeletedMessagesStore(true, true, owner.userName, owner.context);
            ArrayList<FileItem> nmensajes = store.readAll();
            store.close();
            owner.runOnUiThread(new ClearListTask(this));
            // Posted after the clear, so the adapter first redraws the empty list; the check skips
            // the post when no adapter exists.
            if (owner.adapter != null) owner.runOnUiThread(new NotifyAdapterTask(this));

            // Each message becomes its own UI post: 30 messages give 30 appends, each followed by
            // a full adapter refresh.
            for(int x=0; x<nmensajes.size();x++){
                Log.v("Borrado","="+nmensajes.get(x).getMessage());
                owner.addMessage(nmensajes.get(x));
            }

        }
    }
    /**
     * The adapter is attached before the loader thread starts, so addMessage always finds a
     * non-null adapter.
     */
    void setupRecycler() {


        recyclerView = findViewById(R.id.my_recycler_view);

        // Tells RecyclerView that its own size does not depend on how many items it holds.
        recyclerView.setHasFixedSize(true);

        layoutManager = new MessagesLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new MessagesAdapter(messages, context);
        recyclerView.setAdapter(adapter);

        // Item animations are disabled: every callback reports no animation
        recyclerView.setItemAnimator(new SimpleItemAnimator() {

            @Override
            public boolean animateChange(RecyclerView.ViewHolder oldHolder,RecyclerView.ViewHolder newHolder, int fromLeft, int fromTop, int toLeft, int toTop) {
                return false;
            }

            @Override
            public boolean animateMove(RecyclerView.ViewHolder holder, int fromX,int fromY, int toX, int toY) {
                return false;
            }

            @Override
            public boolean animateRemove(RecyclerView.ViewHolder holder) {
                return false;
            }

            @Override
            public void endAnimation(RecyclerView.ViewHolder holder) {

            }

            @Override
            public void endAnimations() {

            }

            @Override
            public boolean isRunning() {
                return false;
            }

            @Override
            public void runPendingAnimations() {

            }

            @Override
            public boolean animateAdd(RecyclerView.ViewHolder holder) {
                return false;
            }
        });

        // Taps go to ItemClickHandler, which turns the position into a FileItem for openMessage.
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(context, new FragmentoMensajes.ItemClickHandler(FragmentoMensajes.this)));

        Thread t=new Thread(new MessageLoader(FragmentoMensajes.this));
        t.start();
    }

    void openMessage(FileItem m) {

    }
    /**
     * Safe to call from any thread because the work is posted to the UI thread. The first message
     * hides the "estaVacio" view, and nothing in this class makes it visible again.
     */
    void addMessage(final FileItem message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                findViewById(R.id.estaVacio).setVisibility(View.GONE);
                messages.add(message);
                adapter.notifyDataSetChanged();
            }
        });
    }
}
