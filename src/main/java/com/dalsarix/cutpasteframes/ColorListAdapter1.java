/*
 * RecyclerView adapter that shows each color string as a swatch's background color and reports
 * taps through OnItemClickListener. A listener must be set with setListner before any swatch is
 * tapped, because the click handler calls it directly.
 */
package com.dalsarix.cutpasteframes;

import android.content.Context;
import android.graphics.Color;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class ColorListAdapter1 extends RecyclerView.Adapter<ColorListAdapter1.ViewHolder> {
	private Context mContext;
	private final String[] colorIdArr;
	private OnItemClickListener listener;

	public ColorListAdapter1(Context c, String[] colorId) {
		mContext = c;
		colorIdArr = colorId;
	}

	public void setListner(OnItemClickListener listen) {
		listener = listen;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		LayoutInflater vi =
				(LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = vi.inflate(R.layout.btxt_lst_item, parent, false);
		ViewHolder vh = new ViewHolder(v);
		// Sets the parent RecyclerView's id to viewType and turns off its focusability each time a
		// holder is created. viewType is 0 here because getItemViewType is not overridden.
		parent.setId(viewType);
		parent.setFocusable(false);
		parent.setFocusableInTouchMode(false);
		return vh;
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		holder.imageView.setBackgroundColor(Color.parseColor(colorIdArr[position]));
	}

	@Override
	public int getItemCount() {
		return colorIdArr.length;
	}

	@Override
	public long getItemId(int position) {
		// Uses the position as the item id.
		return position;
	}

	public class ViewHolder extends RecyclerView.ViewHolder {
		ImageView imageView;
		LinearLayout layout;

		public ViewHolder(View itemView) {
			super(itemView);
			imageView = (ImageView) itemView.findViewById(R.id.grid_image);
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Reports a 1-based position together with the color string. For example,
					// tapping the first swatch gives pos 1 and colorIdArr[0].
					listener.onColorClick(getLayoutPosition() + 1, colorIdArr[getLayoutPosition()]);
				}
			});

		}
	}

	public interface OnItemClickListener {
		void onColorClick(int pos, String hexString);

	}
}
