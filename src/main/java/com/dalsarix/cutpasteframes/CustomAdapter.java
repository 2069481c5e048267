/*
 * Supplies a pager with six pages, one per entry in pageNumbers, each a new TextFragment carrying
 * its page string under the key "Number"; the same string serves as the page title.
 */
package com.dalsarix.cutpasteframes;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import androidx.legacy.app.FragmentPagerAdapter;

public class CustomAdapter extends FragmentPagerAdapter {
	private Activity activity;
	String[] pageNumbers = { "1", "2", "3", "4", "5", "6" };

	public CustomAdapter(Activity activity, FragmentManager fm) {
		super(fm);
		this.activity = activity;
	}

	@Override
	public Fragment getItem(int index) {
		TextFragment fragment;
		Bundle b;
		fragment = new TextFragment();
		b = new Bundle();
		// The index stays within 0..5 because getCount bounds it, and TextFragment reads this key
		// to pick its image.
		b.putString("Number", pageNumbers[index]);
		fragment.setArguments(b);
		return fragment;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return pageNumbers[position];
	}

	@Override
	public int getCount() {
		return pageNumbers.length;
	}
}
