package com.dalsarix.cutpasteframes;

import android.content.Context;
import android.net.Uri;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * The saved cut-outs shown in AddBackground's gallery tab.
 */
public class GalleryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnItemSelect {
        void onItemSelect(int position, Uri uri);
    }

    public GalleryAdapter(Context context, List<Uri> items) {
    }

    public void setOnItemSelect(OnItemSelect listener) {
        throw new UnsupportedOperationException("setOnItemSelect");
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
