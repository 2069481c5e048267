/*
 * Fragment that shows a grid of the first fourteen font files, font1 to font14, through
 * FontAdapter. Tapping a cell passes that file name to the static FontPagerAdapter.selectFont.
 * setFontListener only stores the listener in l.
 */
package com.dalsarix.cutpasteframes;

import app.common.FontAdapter;
import app.common.FontPagerAdapter;
import app.common.OnFontSelectedListener;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import java.util.ArrayList;

public class ImageOneFragment extends Fragment {

	GridView grid;
	ArrayList<String> list = new ArrayList<String>();
	OnFontSelectedListener l;

	public void setFontListener(OnFontSelectedListener l) {
		this.l = l;

	}

	public ImageOneFragment() {
		// Required empty public constructor
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.fragment_image_one, container, false);
		// The list is a field that outlives the view, so it is cleared before refilling; without
		// this, each view recreation would append the fourteen names again.
		list.clear();
		list.add("font1.ttf");
		list.add("font2.ttf");
		list.add("font3.ttf");
		list.add("font4.ttf");
		list.add("font5.ttf");
		list.add("font6.ttf");
		list.add("font7.ttf");
		list.add("font8.ttf");
		list.add("font9.TTF");
		list.add("font10.ttf");
		list.add("font11.ttf");
		list.add("font12.ttf");
		list.add("font13.ttf");
		list.add("font14.ttf");

		FontAdapter g = new FontAdapter(getActivity(), list);
		grid = (GridView) view.findViewById(R.id.grid);
		grid.setAdapter(g);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
			                        long id) {
				// The grid position indexes straight into list, so the grid's order must stay the
				// same as the order names are added above.
				FontPagerAdapter.selectFont(list.get(position));

			}
		});
		return view;
	}

}
