/*
 * Shows one image per entry of the resource array and, on a tap, tells the listener the tapped
 * position. The listener maps that index to a background itself.
 */
package com.dalsarix.cutpasteframes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Background images of the text editor; a tap hands on the list position.
 */
public class DrawableAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnDrawableSelectedListener {
        void onDrawableSelected(int position);
    }

    private final Context context;
    private final int[] drawableResIds;
    private OnDrawableSelectedListener listener;

    public DrawableAdapter(Context context, int[] drawableResIds) {
        this.context = context;
        this.drawableResIds = drawableResIds;
    }

    public void setOnDrawableSelectedListener(OnDrawableSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.btxt_lst_item, parent, false);
        // An empty anonymous holder is enough: the image is looked up from itemView on each bind.
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ImageView image = holder.itemView.findViewById(R.id.grid_image);
        image.setImageResource(drawableResIds[position]);
        // setOnDrawableSelectedListener must come before the first tap. The position is read when
        // the tap happens, so it stays right after items move.
        image.setOnClickListener(v -> listener.onDrawableSelected(holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        // One item per resource id; the array is used as given and never copied.
        return drawableResIds.length;
    }
}
