package app.feed.adapter;

import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import at.evterel.br.R;

import app.feed.PostItem;
import app.feed.ThemeConfig;
import app.session.SessionManager;
import app.ui.UiUtils;
import app.util.GeneralUtils;
import callback.spec.OnItemClickListener;

import java.util.ArrayList;

/**
 * Push center list: one post row per message with its date, title and preview. The badge marks a
 * message that is not read (not enabled).
 */
public class PushMessageAdapter extends RecyclerView.Adapter<PushMessageAdapter.MessageViewHolder> {

    class MessageViewHolder extends RecyclerView.ViewHolder {
        private TextView date;
        private TextView title;
        private TextView description;
        private TextView badge;

        MessageViewHolder(@NonNull View itemView) {
            super(itemView);
            ImageView image = itemView.findViewById(R.id.post_image);
            image.setVisibility(View.GONE);
            itemView.findViewById(R.id.post_image_copyright_mark).setVisibility(View.GONE);
            WebView descriptionWeb = itemView.findViewById(R.id.post_description_web);
            descriptionWeb.setVisibility(View.GONE);
            date = itemView.findViewById(R.id.post_date);
            title = itemView.findViewById(R.id.post_title);
            description = itemView.findViewById(R.id.post_description);
            badge = itemView.findViewById(R.id.badge);
            badge.setBackground(UiUtils.createCircleDrawable(theme.getContentBadgeColor()));
            badge.setTextColor(theme.getContentBgColor());

            itemView.setOnClickListener(v -> {
                if (!GeneralUtils.isRapidClick() && clickListener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                    clickListener.onItemClick(getAdapterPosition());
                }
            });
        }
    }

    private final ThemeConfig theme = SessionManager.getInstance().getSettings();
    private OnItemClickListener clickListener = null;
    private ArrayList<PostItem> items = new ArrayList<>();

    public void setClickListener(OnItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * The live list; a caller that replaces it reports the change to the adapter itself.
     */
    public ArrayList<PostItem> getItems() {
        return items;
    }

    public void setItems(ArrayList<PostItem> items) {
        this.items = items;
    }

    @NonNull
    @Override
    public MessageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MessageViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_post_view, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MessageViewHolder holder, int position) {
        PostItem item = items.get(position);
        holder.date.setVisibility(TextUtils.isEmpty(item.getStartDate()) ? View.GONE : View.VISIBLE);
        holder.date.setText(item.getStartDate());
        holder.title.setText(Html.fromHtml(item.getTitle()));
        holder.description.setVisibility(TextUtils.isEmpty(item.getPreview()) ? View.GONE : View.VISIBLE);
        holder.description.setText(item.getPreview());
        holder.badge.setVisibility(item.isEnabled() ? View.GONE : View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
