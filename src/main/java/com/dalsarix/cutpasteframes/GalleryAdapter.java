package com.dalsarix.cutpasteframes;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.List;

/**
 * The saved cut-outs shown in AddBackground's gallery tab; a tap hands on the item's Uri.
 */
public class GalleryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnItemSelect {
        void onItemSelect(int position, Uri uri);
    }

    private final Context context;
    private final List<Uri> items;
    private OnItemSelect listener;

    public GalleryAdapter(Context context, List<Uri> items) {
        this.context = context;
        this.items = items;
    }

    public void setOnItemSelect(OnItemSelect listener) {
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
        Glide.with(context).load(items.get(position)).fitCenter().into(image);
        image.setOnClickListener(v -> {
            int at = holder.getAdapterPosition();
            listener.onItemSelect(at, items.get(at));
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
