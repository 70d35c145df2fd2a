/*
 * Binds FileItem messages to rows of the mensaje layout and shows a date header only where the day
 * changes. RecyclerView's create and bind calls go to inflateViewHolder and bindMessage. The
 * adapter reads the list passed to its constructor directly, so changes to that list show after a
 * notify.
 */
package unnamed;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import electron.media.pro.deletedwhatsappchatrecovery.R;

import java.util.List;

public class MessagesAdapter extends RecyclerView.Adapter<MessagesAdapter.MessageViewHolder> {

    private List<FileItem> items;
    private Context context;

    public class MessageViewHolder extends RecyclerView.ViewHolder {
        public TextView messageText;
        public TextView timeText;
        public TextView dateText;
        public RelativeLayout dateCard;
        public View itemView;
        public MessageViewHolder(View v) {
            super(v);
            itemView = v;
            messageText = itemView.findViewById(R.id.mensaje);
            timeText = itemView.findViewById(R.id.hora);
            dateText = itemView.findViewById(R.id.fechaString);
            dateCard = itemView.findViewById(R.id.tarjetaFecha);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull MessageViewHolder messageViewHolder, int i) {
        bindMessage(messageViewHolder, i);
    }

    @NonNull
    @Override
    public MessageViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return inflateViewHolder(viewGroup, i);
    }

    public @NonNull MessageViewHolder inflateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new MessageViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.mensaje, viewGroup, false));
    }

    public void bindMessage(@NonNull MessageViewHolder messageViewHolder, int i) {
        String date = items.get(i).getDateString();
        // A header shows when an item's date string differs from the one before it: dates A, A, B
        // show headers on rows 0 and 2 only. Row 0 compares against a fixed literal, so it shows
        // its header unless its date equals that literal.
        String previousDate = i > 0 ? items.get(i - 1).getDateString() : "ewfwefwefwe";
        if(date.equals(previousDate))
            messageViewHolder.dateCard.setVisibility(View.GONE);
        else {
            messageViewHolder.dateCard.setVisibility(View.VISIBLE);
            messageViewHolder.dateText.setText(date.toUpperCase());
        }
        // Any exception from the message or time getters leaves the row reading ERROR with an
        // empty time, rather than failing the bind.
        try {
            messageViewHolder.messageText.setText(items.get(i).getMessage());
            messageViewHolder.timeText.setText(items.get(i).getTime());
        } catch (Exception ex) {
            messageViewHolder.messageText.setText("ERROR");
            messageViewHolder.timeText.setText("");
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public MessagesAdapter(List<FileItem> myDataset, Context c) {
        context = c;
        // The list is kept as given, not copied.
        items = myDataset;
    }
}
