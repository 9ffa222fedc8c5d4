package adapter;

import android.text.TextUtils;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.feed.Brand;
import app.util.GeneralUtils;
import callback.spec.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Company list: one text row per brand (name and identifier). filter keeps the brands whose name
 * or identifier contains the text; positions refer to the filtered list.
 */
public class BusinessListAdapter extends RecyclerView.Adapter<BusinessListAdapter.ViewHolder> {

    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView text;

        ViewHolder(@NonNull TextView itemView) {
            super(itemView);
            text = itemView;
            itemView.setOnClickListener(v -> {
                if (!GeneralUtils.isRapidClick() && clickListener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                    clickListener.onItemClick(getAdapterPosition());
                }
            });
        }
    }

    private OnItemClickListener clickListener = null;
    private List<Brand> allItems = new ArrayList<>();
    private List<Brand> items = new ArrayList<>();
    private String query = "";

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.clickListener = listener;
    }

    public Brand getItem(int position) {
        if (position < 0 || position >= items.size()) return null;
        return items.get(position);
    }

    public void setData(List<Brand> data) {
        allItems = data == null ? new ArrayList<>() : new ArrayList<>(data);
        filter(query);
    }

    public void filter(String text) {
        query = text == null ? "" : text.trim().toLowerCase(Locale.ROOT);
        items = new ArrayList<>();
        for (Brand brand : allItems) {
            if (TextUtils.isEmpty(query)
                    || brand.getName().toLowerCase(Locale.ROOT).contains(query)
                    || brand.getIdentifier().toLowerCase(Locale.ROOT).contains(query)) {
                items.add(brand);
            }
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView row = new TextView(parent.getContext());
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, parent.getResources().getDisplayMetrics());
        row.setPadding(padding, padding, padding, padding);
        row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new ViewHolder(row);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Brand brand = items.get(position);
        holder.text.setText(TextUtils.isEmpty(brand.getDisplayIdentifier()) ? brand.getName() : brand.getName() + " " + brand.getDisplayIdentifier());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
