package com.dalsarix.cutpasteframes;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Colour swatches of the text editor.
 */
public class ColorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnColorSelectedListener {
        void onColorSelected(int position, String hexString);
    }

    public ColorAdapter(Context context, String[] colorHexes) {
    }

    public void setOnColorSelectedListener(OnColorSelectedListener listener) {
        throw new UnsupportedOperationException("setOnColorSelectedListener");
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        throw new UnsupportedOperationException("onCreateViewHolder");
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        throw new UnsupportedOperationException("onBindViewHolder");
    }

    @Override
    public int getItemCount() {
        throw new UnsupportedOperationException("getItemCount");
    }
}
