package com.dalsarix.cutpasteframes;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The background tiles of AddBackground: colour, camera, image and video first, then the bundled backgrounds.
 */
public class BackgroundAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnBackgroundSelect {
        void onBackgroundSelect(int position, int imgResId);
    }

    public BackgroundAdapter(Context context, int[] backgroundResIds, boolean selectDefault) {
    }

    public void setOnBackgroundSelect(OnBackgroundSelect listener) {
        throw new UnsupportedOperationException("setOnBackgroundSelect");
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
