/*
 * Builds one pager page: it inflates the item layout and sets its ImageView's drawable from the
 * "Number" argument placed by the adapter. Arguments holding that key must be set before the view
 * is created.
 */
package com.dalsarix.cutpasteframes;

import android.app.Fragment;
import util.DensityUtils;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class TextFragment extends Fragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstance) {
		int lLPH;
		String Number;
		View v;
		ImageView mImag;
		DisplayMetrics displaymetrics;
		int height;
		v = inflater.inflate(R.layout.item_text_fragment, container, false);
		Number = getArguments().getString("Number");
		mImag = (ImageView) v.findViewById(R.id.img_Up);
		displaymetrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay()
				.getMetrics(displaymetrics);
		height = displaymetrics.heightPixels;
		// Half the screen height after reserving 90 dp; if 90 dp converts to 270 px, a 1920 px
		// screen gives (1920 - 270) / 2 = 825.
		lLPH = (height - DensityUtils.dpToPx(getActivity(), 90)) / 2;
		// Values other than "1" to "6" leave the image that the layout defines.
		if (Number.equals("1")) {
			mImag.setImageResource(R.drawable.home_1);
		} else if (Number.equals("2")) {
			mImag.setImageResource(R.drawable.home2);
		} else if (Number.equals("3")) {
			mImag.setImageResource(R.drawable.home3);
		} else if (Number.equals("4")) {
			mImag.setImageResource(R.drawable.home4);
		} else if (Number.equals("5")) {
			mImag.setImageResource(R.drawable.home5);
		} else if (Number.equals("6")) {
			mImag.setImageResource(R.drawable.home6);
		}
		return v;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Asks the runtime to collect garbage once the view has been released.
		System.gc();
		Runtime.getRuntime().gc();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		System.gc();
		Runtime.getRuntime().gc();
	}
}
