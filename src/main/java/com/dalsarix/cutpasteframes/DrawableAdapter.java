package com.dalsarix.cutpasteframes;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Background images of the text editor.
 */
public class DrawableAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnDrawableSelectedListener {
        void onDrawableSelected(int position);
    }

    public DrawableAdapter(Context context, int[] drawableResIds) {
    }

    public void setOnDrawableSelectedListener(OnDrawableSelectedListener listener) {
        throw new UnsupportedOperationException("setOnDrawableSelectedListener");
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
