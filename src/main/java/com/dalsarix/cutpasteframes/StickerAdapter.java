package com.dalsarix.cutpasteframes;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The sticker tiles of AddBackground.
 */
public class StickerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnStickerSelect {
        void onStickerSelect(int position, int imgResId);
    }

    public StickerAdapter(Context context, int[] stickerResIds) {
    }

    public void setOnStickerSelect(OnStickerSelect listener) {
        throw new UnsupportedOperationException("setOnStickerSelect");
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
