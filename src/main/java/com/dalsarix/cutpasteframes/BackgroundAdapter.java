/*
 * Fills a horizontal list with one image per entry of the resource array; a tap reports the
 * position and resource id. Positions below four are action tiles and are only reported; with
 * selectDefault, a tapped bundled background is framed in white and the old frame is cleared.
 */
package com.dalsarix.cutpasteframes;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The background tiles of AddBackground: colour, camera, image and video first, then the bundled
 * backgrounds. With selectDefault the bundled background picked last is framed.
 */
public class BackgroundAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnBackgroundSelect {
        void onBackgroundSelect(int position, int imgResId);
    }

    /** The first position that is a bundled background rather than an action tile. */
    private static final int FIRST_BACKGROUND = 4;

    private final Context context;
    private final int[] backgroundResIds;
    private final boolean selectDefault;
    /**
     * -1 means nothing is framed, so the first frame change notifies position -1.
     */
    private int selected = -1;
    private OnBackgroundSelect listener;

    public BackgroundAdapter(Context context, int[] backgroundResIds, boolean selectDefault) {
        this.context = context;
        this.backgroundResIds = backgroundResIds;
        this.selectDefault = selectDefault;
    }

    public void setOnBackgroundSelect(OnBackgroundSelect listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.effect_list_item, parent, false);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ImageView image = holder.itemView.findViewById(R.id.imageView1);
        image.setImageResource(backgroundResIds[position]);
        // The frame is the item's white background behind the image; every other item is reset to
        // transparent because holders are reused.
        holder.itemView.setBackgroundColor(position == selected ? Color.WHITE : Color.TRANSPARENT);
        image.setOnClickListener(v -> {
            // The holder's current position is read at tap time, not the bound one, so the
            // reported index follows later inserts or moves.
            int at = holder.getAdapterPosition();
            // Action tiles are never framed; without selectDefault nothing is framed, but every
            // tap is still reported.
            if (selectDefault && at >= FIRST_BACKGROUND) {
                int previous = selected;
                selected = at;
                notifyItemChanged(previous);
                notifyItemChanged(at);
            }
            // setOnBackgroundSelect must be called before the first tap. The array also holds
            // images for the action tiles, so the id passed for positions 0-3 is that tile's
            // image.
            listener.onBackgroundSelect(at, backgroundResIds[at]);
        });
    }

    @Override
    public int getItemCount() {
        return backgroundResIds.length;
    }
}
