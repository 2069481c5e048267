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

/**
 * Grid of font files 29 through 44. Tapping a cell passes that cell's file name to
 * FontPagerAdapter.selectFont.
 */
public class FontGridFragmentHigh extends Fragment {
    GridView gridView;
    ArrayList fontFiles = new ArrayList<>();

    public FontGridFragmentHigh() {
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup parent, Bundle savedInstanceState) {
        View view = layoutInflater.inflate(R.layout.fragment_font_grid_high, parent, false);

        // onCreateView runs again whenever the view is recreated while this instance survives, so
        // clearing first keeps the list from doubling.
        fontFiles.clear();
        // Extension case varies (.ttf, .TTF, .otf) and the names are passed on exactly as written.
        // Add order is grid order. The click handler maps the position back through
        // fontFiles.get(position), so the adapter must keep this order.
        fontFiles.add("font29.ttf");
        fontFiles.add("font30.ttf");
        fontFiles.add("font31.ttf");
        fontFiles.add("font32.ttf");
        fontFiles.add("font33.otf");
        fontFiles.add("font34.TTF");
        fontFiles.add("font35.TTF");
        fontFiles.add("font36.ttf");
        fontFiles.add("font37.ttf");
        fontFiles.add("font38.TTF");
        fontFiles.add("font39.ttf");
        fontFiles.add("font40.ttf");
        fontFiles.add("font41.ttf");
        fontFiles.add("font42.ttf");
        fontFiles.add("font43.ttf");
        fontFiles.add("font44.ttf");


        FontAdapter fontAdapter = new FontAdapter(getActivity(), fontFiles);
        gridView = view.findViewById(R.id.gridview);
        gridView.setAdapter(fontAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView adapterView, View view, int position, long id) {
                FontPagerAdapter.selectFont((String) fontFiles.get(position));
            }
        });
        return view;
    }
}
