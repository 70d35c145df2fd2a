/*
 * Shows a list of AppItem rows in a RecyclerView and opens an app's link when its row is tapped.
 * RecyclerView's create and bind calls hand off to inflateViewHolder and bindViewHolder. Each
 * holder wires its click listener once, when it is created, and looks the item up again at tap
 * time. The adapter reads and writes the list given to its constructor, and setApps refills that
 * list in place before redrawing.
 */
package unnamed;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import electron.media.pro.deletedwhatsappchatrecovery.R;

import java.util.ArrayList;

public class AppListAdapter extends RecyclerView.Adapter {

    Context context;
    View inflatedView;
    LayoutInflater inflater;
    boolean compact;
    ArrayList<AppItem> apps = new ArrayList<>();
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((AppViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return inflateViewHolder(viewGroup, i);
    }

    /**
     * apps becomes the caller's list itself, so setApps changes the caller's list too.
     */
    public AppListAdapter(Context context, ArrayList<AppItem> mApps, boolean compact) {
        this.context = context;
        this.apps = mApps;
        inflater = LayoutInflater.from(context);
        this.compact = compact;
    }

    /**
     * The second argument receives RecyclerView's view type; it is ignored, so every row uses
     * app_list_item.
     */
    public AppViewHolder inflateViewHolder(ViewGroup viewGroup, int position) {
        inflatedView = inflater.inflate(R.layout.app_list_item, viewGroup, false);
        return new AppViewHolder(inflatedView);
    }
    public void bindViewHolder(AppViewHolder holder, int position) {
        holder.nameText.setText(apps.get(position).getName());
        // Glide takes the icon string as its source and shows the launcher icon until the image
        // has loaded.
        Glide.with(context).load(apps.get(position).getIcon()).placeholder(R.mipmap.ic_launcher).into(holder.iconView);
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    /**
     * Clears before copying; if applist is the same list the adapter holds, the clear empties it
     * first and nothing is copied back.
     */
    public void setApps(ArrayList<AppItem> applist) {
        apps.clear();
        apps.addAll(applist);
        notifyDataSetChanged();
    }

    class AppViewHolder extends RecyclerView.ViewHolder {
        LinearLayout itemLayout;
        TextView nameText;
        ImageView iconView;
        public AppViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.txtName);
            iconView = itemView.findViewById(R.id.ivApp);
            itemLayout = itemView.findViewById(R.id.llAppItem);
            itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // NO_POSITION while the row is being updated or removed: the tap is ignored.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION)
                        return;
                    try {
                        // getAdapterPosition reads the row's current place in the data, so the
                        // link belongs to the item shown now, even after setApps has changed the
                        // list.
                        String appLink = apps.get(getAdapterPosition()).getLink();
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(appLink)));
                    } catch (ActivityNotFoundException anfe) {
                        Toast.makeText(context, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
    }
}
