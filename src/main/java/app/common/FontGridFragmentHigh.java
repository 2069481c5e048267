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
        String font29 = "font29.ttf";
        String font30 = "font30.ttf";
        String font31 = "font31.ttf";
        String font32 = "font32.ttf";
        String font33 = "font33.otf";
        String font34 = "font34.TTF";
        String font35 = "font35.TTF";
        String font36 = "font36.ttf";
        String font37 = "font37.ttf";
        String font38 = "font38.TTF";
        String font39 = "font39.ttf";
        String font40 = "font40.ttf";
        String font41 = "font41.ttf";
        String font42 = "font42.ttf";
        String font43 = "font43.ttf";
        String font44 = "font44.ttf";


        // Add order is grid order. The click handler maps the position back through
        // fontFiles.get(position), so the adapter must keep this order.
        fontFiles.add(font29);
        fontFiles.add(font30);
        fontFiles.add(font31);
        fontFiles.add(font32);
        fontFiles.add(font33);
        fontFiles.add(font34);
        fontFiles.add(font35);
        fontFiles.add(font36);
        fontFiles.add(font37);
        fontFiles.add(font38);
        fontFiles.add(font39);
        fontFiles.add(font40);
        fontFiles.add(font41);
        fontFiles.add(font42);
        fontFiles.add(font43);
        fontFiles.add(font44);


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
