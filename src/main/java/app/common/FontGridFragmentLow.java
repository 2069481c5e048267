/*
 * Shows fourteen font file names, font15 through font28, in a grid and hands the tapped one to
 * FontPagerAdapter.selectFont.
 */
package app.common;

import com.dalsarix.cutpasteframes.R;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import java.util.ArrayList;

public class FontGridFragmentLow extends Fragment {
    GridView gridView;
    /**
     * Raw list, so every element comes back as Object and the click handler casts it to String.
     */
    ArrayList fontFiles = new ArrayList<>();

    public FontGridFragmentLow() {
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup parent, Bundle savedInstanceState) {
        View view = layoutInflater.inflate(R.layout.fragment_font_grid_low, parent, false);

        // onCreateView can run again on the same fragment when its view is recreated, and the list
        // is a field, so without clearing it the list would grow to 28, then 42 entries and the
        // grid would repeat fonts.
        fontFiles.clear();
        // Extension case varies and each name is passed on exactly as written.
        // Add order is grid order. The click handler reads fontFiles.get(position) for the tapped
        // position, so the adapter must show the same order.
        fontFiles.add("font15.ttf");
        fontFiles.add("font16.ttf");
        fontFiles.add("font17.ttf");
        fontFiles.add("font18.ttf");
        fontFiles.add("font19.ttf");
        fontFiles.add("font20.TTF");
        fontFiles.add("font21.ttf");
        fontFiles.add("font22.otf");
        fontFiles.add("font23.TTF");
        fontFiles.add("font24.ttf");
        fontFiles.add("font25.ttf");
        fontFiles.add("font26.ttf");
        fontFiles.add("font27.ttf");
        fontFiles.add("font28.ttf");


        FontAdapter fontAdapter = new FontAdapter(getActivity(), fontFiles);
        gridView = view.findViewById(R.id.gridview);
        gridView.setAdapter(fontAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView adapterView, View view, int position, long id) {
                // selectFont is static, so the tap reaches the pager adapter without a reference
                // to any instance of it.
                FontPagerAdapter.selectFont((String) fontFiles.get(position));
            }
        });
        return view;
    }
}
