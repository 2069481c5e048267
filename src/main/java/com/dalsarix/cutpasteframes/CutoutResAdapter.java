/*
 * RecyclerView adapter that shows image Uris as thumbnails loaded with Glide and reports taps on
 * them. setListner must be called before any image is tapped, because each click calls the
 * listener directly.
 */
package com.dalsarix.cutpasteframes;

import android.content.Context;
import android.net.Uri;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.List;

public class CutoutResAdapter extends RecyclerView.Adapter<CutoutResAdapter.ViewHolder> {
	public Context ctx;
	private List<Uri> uriList;
	private OnItemClickListener listener;

	public CutoutResAdapter(Context context, List<Uri> uriList) {
		this.ctx = context;
		this.uriList = uriList;

	}

	public void setListner(OnItemClickListener listen) {
		listener = listen;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.effect_list_item, parent, false);
		return new ViewHolder(view);
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		// Glide first shows a preview at 10% of full size and then the full crop. img_placeholder
		// shows while the image loads, and no_image shows if it fails.
		Glide.with(ctx).load(uriList.get(position).toString()).thumbnail(0.1f).dontAnimate().centerCrop()
				.placeholder(R.drawable.img_placeholder).error(R.drawable.no_image).into(holder.imageView);

	}

	@Override
	public int getItemCount() {
		return uriList.size();
	}

	public class ViewHolder extends RecyclerView.ViewHolder {
		public ImageView imageView;

		public ViewHolder(View itemView) {
			super(itemView);
			imageView = (ImageView) itemView.findViewById(R.id.imageView1);
			imageView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					// The position passed on is 1-based, while the Uri is taken from the 0-based
					// list. For example, tapping the first cell sends 1 and uriList.get(0).
					listener.onImageClick(getLayoutPosition() + 1, uriList.get(getLayoutPosition()));
				}
			});
		}

	}

	public interface OnItemClickListener {
		void onImageClick(int pos, Uri uri);
	}

}
