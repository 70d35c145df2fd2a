/*
 * Lists contacts stored under CONTACTOS_V2 in DeletedMessagesStore, newest first, and opens the
 * message screen for a tapped contact. onCreateView inflates the layout, sets up the history
 * switch, shows the empty view and calls loadContacts. loadContacts rebuilds the RecyclerView's
 * adapter and starts a ContactLoader thread, and pull to refresh calls it again. The loader reads
 * and sorts on its own thread; each change to the shared contacts list is posted to the UI thread
 * through the activity kept in context. The host activity must be a FragmentoPrincipal, since
 * openChat casts it.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.Toast;

import electron.media.pro.deletedwhatsappchatrecovery.FragmentoMensajes;
import electron.media.pro.deletedwhatsappchatrecovery.FragmentoPrincipal;
import electron.media.pro.deletedwhatsappchatrecovery.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ContactsFragment extends Fragment {
    ArrayList<FileItem> contacts = new ArrayList<>();
    private RecyclerView recyclerView;
    private ContactsAdapter adapter;
    private RecyclerView.LayoutManager layoutManager;
    Context context;
    View rootView;
    SwipeRefreshLayout swipeRefresh;
    /**
     * Runs from onCreateView and from each pull to refresh, so rootView and context must already
     * be set; each call builds a new layout manager and adapter from the same contacts list.
     */
    void loadContacts() {
        recyclerView = rootView.findViewById(R.id.my_recycler_view);
        recyclerView.setHasFixedSize(true);
        layoutManager = new ContactsLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ContactsAdapter(contacts, context);
        recyclerView.setAdapter(adapter);
        // Item animator that performs no animations
        recyclerView.setItemAnimator(new SimpleItemAnimator() {
            @Override
            public boolean animateAdd(RecyclerView.ViewHolder viewHolder) {
                return false;
            }

            @Override
            public boolean animateChange(RecyclerView.ViewHolder oldHolder, RecyclerView.ViewHolder newHolder, int fromLeft, int fromTop, int toLeft, int toTop) {
                return false;
            }

            @Override
            public boolean animateMove(RecyclerView.ViewHolder viewHolder, int fromX, int fromY, int toX, int toY) {
                return false;
            }

            @Override
            public boolean animateRemove(RecyclerView.ViewHolder viewHolder) {
                return false;
            }

            @Override
            public void endAnimation(RecyclerView.ViewHolder viewHolder) {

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
        });
        // Taps go through RecyclerTouchListener, which passes the touched row's adapter position
        // to ContactClickListener.
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(context, new ContactClickListener(this)));
        // Reading the store runs off the UI thread; the loader posts its list changes back through
        // the activity.
        new Thread(new ContactLoader(this)).start();
    }
    /**
     * Only this makes the empty view visible. addContact hides it when a contact arrives, so with
     * no stored contacts it stays shown.
     */
    void showEmptyState() {
        rootView.findViewById(R.id.estaVacio).setVisibility(View.VISIBLE);
    }
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflamos el layout para este fragment
        context = getActivity();
        rootView = inflater.inflate(R.layout.fragmento_contactos, container, false);
        Switch aSwitch = rootView.findViewById(R.id.historial);
        // The saved state is applied before the listener is attached, so restoring it doesn't save
        // the preference again or show a toast.
        aSwitch.setChecked(PreferencesHelper.getBoolean("GUARDAR_HISTORIAL", true, context));
        aSwitch.setOnCheckedChangeListener(new HistorialCheckListener(this));
        showEmptyState();

        swipeRefresh = rootView.findViewById(R.id.swipeRefreshLayout);
        swipeRefresh.setColorSchemeResources(
                R.color.refresh_progress_1,
                R.color.refresh_progress_2,
                R.color.refresh_progress_3);
        swipeRefresh.setOnRefreshListener(new RefreshListener(this));
        loadContacts();
        return rootView;
    }
    /**
     * The contact's user goes in the USUARIO extra, and the cast below needs the host activity to
     * be FragmentoPrincipal.
     */
    void openChat(FileItem contact) {
        Intent intent = new Intent(context, FragmentoMensajes.class);
        intent.putExtra("USUARIO", contact.getUser());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        ((FragmentoPrincipal)getActivity()).showInterstitialIfReady();
    }

    static class ContactsLayoutManager extends LinearLayoutManager {
        public ContactsLayoutManager(Context context) {
            super(context);
        }
    }
    class ContactLoader implements Runnable {
        ContactsFragment adapterFragment;
        ContactLoader(ContactsFragment fragment) {
            adapterFragment = fragment;
        }
        @Override
        public void run() {
            DeletedMessagesStore db = new DeletedMessagesStore(false, false, "CONTACTOS_V2", adapterFragment.context);
            ArrayList<FileItem> cts = db.readAll();
            db.close();
            // Sorted oldest first, and addContact inserts each contact at index 0, so the shown
            // list ends newest first: dates 1, 2, 3 added in that order end up as 3, 2, 1.
            Collections.sort(cts, new ContactComparator());
            // The UI thread runs posted tasks in order, so the clear always runs before any of the
            // adds posted after it. Tasks go through the activity kept at onCreateView, since
            // getActivity() is null once the user has left the screen. The lock keeps a second
            // loader, started by a pull to refresh, from posting between this one's clear and adds.
            synchronized (adapterFragment.contacts) {
                ((Activity) adapterFragment.context).runOnUiThread(new ClearListTask());

                // The notify after the clear lets the adapter drop the old rows before the adds
                // fill the list again.
                if(adapterFragment.adapter != null)
                    ((Activity) adapterFragment.context).runOnUiThread(new NotifyAdapterTask());
                for(int i = 0; i < cts.size(); i++)
                    adapterFragment.addContact(cts.get(i));

                ((Activity) adapterFragment.context).runOnUiThread(new StopRefreshTask());
            }
        }
        class ContactComparator implements Comparator<FileItem> {
            public int compareByDate(FileItem contact1, FileItem contact2) {
                long d1 = contact1.date;
                long d2 = contact2.date;
                // A three-way comparison, rather than subtracting, keeps the long difference from
                // being cut to an int with the wrong sign; dates 5 and 9 give -1.
                return (d1<d2 ? -1 : (d1==d2 ? 0 : 1));
            }
            public int compareContacts(FileItem contact1, FileItem contact2) {
                return compareByDate(contact1, contact2);
            }

            @Override
            public int compare(FileItem contact1, FileItem contact2) {
                return compareContacts(contact1, contact2);
            }
        }
        class ClearListTask implements Runnable {

            @Override
            public void run() {
                // The recycled view pool is emptied along with the list, so no cached holder from
                // the previous list is reused.
                adapterFragment.recyclerView.getRecycledViewPool().clear();
                adapterFragment.contacts.clear();
            }
        }
        class NotifyAdapterTask implements Runnable {

            @Override
            public void run() {
                adapterFragment.adapter.notifyDataSetChanged();
            }
        }

        class StopRefreshTask implements Runnable {
            @Override
            public void run() {
                // Ends the pull to refresh spinner; it is posted after every add for this load, so
                // it runs after them.
                if(adapterFragment.swipeRefresh != null)
                    try {
                        adapterFragment.swipeRefresh.setRefreshing(false);
                    } catch (Exception ex) {}
            }
        }
    }
    /**
     * Called from the loader thread. The insert and notify run on the UI thread, so the adapter
     * never sees the list change off it, and each call hides the empty view.
     */
    void addContact(final FileItem contact) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                rootView.findViewById(R.id.estaVacio).setVisibility(View.GONE);
                contacts.add(0, contact);
                adapter.notifyDataSetChanged();
            }
        });
    }

    class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {
        ContactsFragment fragment;
        RefreshListener(ContactsFragment fragm) {
            fragment = fragm;
        }

        @Override
        public void onRefresh() {
            // Refresh reruns the whole loadContacts setup, not just the loader thread.
            fragment.loadContacts();
        }
    }

    class HistorialCheckListener implements CompoundButton.OnCheckedChangeListener {
        ContactsFragment fragment;
        HistorialCheckListener(ContactsFragment fragm) {
            fragment = fragm;
        }

        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            // Stores the choice under GUARDAR_HISTORIAL, the key onCreateView reads with a default
            // of true, then shows the matching on or off message.
            PreferencesHelper.putBoolean("GUARDAR_HISTORIAL", isChecked, fragment.context);
            Toast.makeText(fragment.context, isChecked ? fragment.context.getResources().getString(R.string.historial_activado): fragment.context.getResources().getString(R.string.historial_desactivado), Toast.LENGTH_LONG).show();
        }
    }

    class ContactClickListener implements RecyclerTouchListener.RecyclerItemClickListener {
        ContactsFragment fragment;
        ContactClickListener(ContactsFragment fragm) {
            fragment = fragm;
        }

        @Override
        public void onItemClick(View view, final int position) {
            // NO_POSITION while the row is being updated or removed: the tap is ignored.
            if (position == RecyclerView.NO_POSITION)
                return;
            // position comes from getChildAdapterPosition in RecyclerTouchListener and indexes the
            // same contacts list the adapter was built from.
            fragment.openChat(fragment.contacts.get(position));
        }
    }

}
