/*
 * Fragment that shows a grid of sixteen font files, font29 to font44, through FontAdapter. Tapping
 * a cell passes that file name to the static FontPagerAdapter.selectFont. setFontListener only
 * stores the listener in l.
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

public class ImageThreeFragment extends Fragment {

	GridView grid;
	ArrayList<String> list = new ArrayList<String>();
	OnFontSelectedListener l;

	public void setFontListener(OnFontSelectedListener l) {
		this.l = l;

	}

	public ImageThreeFragment() {
		// Required empty public constructor
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {


		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.fragment_image_three, container, false);
		// Clearing the field list first keeps the grid at exactly sixteen entries when the view is
		// created again.
		list.clear();

		list.add("font29.ttf");
		list.add("font30.ttf");
		list.add("font31.ttf");
		list.add("font32.ttf");
		list.add("font33.otf");
		list.add("font34.TTF");
		list.add("font35.TTF");
		list.add("font36.ttf");
		list.add("font37.ttf");
		list.add("font38.TTF");
		list.add("font39.ttf");
		list.add("font40.ttf");
		list.add("font41.ttf");
		list.add("font42.ttf");
		list.add("font43.ttf");
		list.add("font44.ttf");

		FontAdapter g = new FontAdapter(getActivity(), list);
		grid = (GridView) view.findViewById(R.id.grid);
		grid.setAdapter(g);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
			                        long id) {
				// Selection goes through FontPagerAdapter's static method, so the chosen name is
				// handed on whether or not a listener was set through setFontListener.
				FontPagerAdapter.selectFont(list.get(position));

			}
		});
		return view;
	}

}
