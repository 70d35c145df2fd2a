/*
 * Binds each FileItem of the list it was given to a row inflated from the contacto layout, showing
 * the item's user, its message and the HH:mm time of its date; the row count is the list's size,
 * read again at each call.
 */
package unnamed;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import electron.media.pro.deletedwhatsappchatrecovery.R;

import java.util.ArrayList;

/**
 * One row per chat: its name, its last message and the time of that message. Keeps the caller's
 * list, so changes to it need a notify call.
 */
public class ContactsAdapter extends RecyclerView.Adapter<ContactsAdapter.ContactViewHolder> {
    private ArrayList<FileItem> contacts;
    private Context context;

    public class ContactViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        TextView messageText;
        TextView timeText;

        /**
         * The three views are looked up once per holder, so binding a recycled row only sets text.
         */
        public ContactViewHolder(View v) {
            super(v);
            nameText = v.findViewById(R.id.nombre);
            messageText = v.findViewById(R.id.mensaje);
            timeText = v.findViewById(R.id.hora);
        }
    }

    public ContactsAdapter(ArrayList<FileItem> contacts, Context context) {
        this.contacts = contacts;
        this.context = context;
    }

    @NonNull
    @Override
    public ContactViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView adds the row itself; passing the parent still
        // gives the row its layout params.
        return new ContactViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.contacto, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ContactViewHolder holder, int i) {
        FileItem contact = contacts.get(i);
        holder.nameText.setText(contact.getUser());
        holder.messageText.setText(contact.getMessage());
        // getTime formats the millisecond date as hour and minute only, so rows from different
        // days can show the same time.
        holder.timeText.setText(contact.getTime());
    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }
}
