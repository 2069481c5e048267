/*
 * Shows one tile per drawable resource id in the given array, inflated from effect_list_item, and
 * reports a tapped tile's adapter position and resource id to the listener set through
 * setOnStickerSelect. The item count is the array length, and the array is read both when a tile
 * is bound and when it is tapped.
 */
package com.dalsarix.cutpasteframes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The sticker tiles of AddBackground; a tap hands on the sticker's drawable.
 */
public class StickerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnStickerSelect {
        void onStickerSelect(int position, int imgResId);
    }

    private final Context context;
    private final int[] stickerResIds;
    /**
     * Must be set before any tile is tapped, since the click handler calls it directly.
     */
    private OnStickerSelect listener;

    public StickerAdapter(Context context, int[] stickerResIds) {
        this.context = context;
        this.stickerResIds = stickerResIds;
    }

    public void setOnStickerSelect(OnStickerSelect listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.effect_list_item, parent, false);
        // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass is enough to hold
        // the inflated view.
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ImageView image = holder.itemView.findViewById(R.id.imageView1);
        image.setImageResource(stickerResIds[position]);
        // A new click listener is set on each bind, replacing the one left on a recycled view.
        image.setOnClickListener(v -> {
            // The position is read at click time rather than taken from the bind, so a tile that
            // has moved since binding reports where it is now.
            int at = holder.getAdapterPosition();
            listener.onStickerSelect(at, stickerResIds[at]);
        });
    }

    @Override
    public int getItemCount() {
        return stickerResIds.length;
    }
}
