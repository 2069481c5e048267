package com.dalsarix.cutpasteframes;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Colour swatches of the text editor; a tap hands on the swatch's hex string.
 */
public class ColorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnColorSelectedListener {
        void onColorSelected(int position, String hexString);
    }

    private final Context context;
    private final String[] colorHexes;
    private OnColorSelectedListener listener;

    public ColorAdapter(Context context, String[] colorHexes) {
        this.context = context;
        this.colorHexes = colorHexes;
    }

    public void setOnColorSelectedListener(OnColorSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.btxt_lst_item, parent, false);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ImageView swatch = holder.itemView.findViewById(R.id.grid_image);
        swatch.setBackgroundColor(Color.parseColor(colorHexes[position]));
        swatch.setOnClickListener(v -> {
            int at = holder.getAdapterPosition();
            listener.onColorSelected(at, colorHexes[at]);
        });
    }

    @Override
    public int getItemCount() {
        return colorHexes.length;
    }
}
