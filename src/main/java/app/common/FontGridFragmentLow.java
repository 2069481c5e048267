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
 * Same grid as FontGridFragmentHigh, but with font files 15 through 28.
 */
public class FontGridFragmentLow extends Fragment {
    GridView gridView;
    ArrayList fontFiles = new ArrayList<>();

    public FontGridFragmentLow() {
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup parent, Bundle savedInstanceState) {
        View view = layoutInflater.inflate(R.layout.fragment_font_grid_low, parent, false);

        // Cleared because onCreateView can run again on the same instance, which would otherwise
        // append a second copy.
        fontFiles.clear();
        // Extension case varies and each name is passed on exactly as written.
        String font15 = "font15.ttf";
        String font16 = "font16.ttf";
        String font17 = "font17.ttf";
        String font18 = "font18.ttf";
        String font19 = "font19.ttf";
        String font20 = "font20.TTF";
        String font21 = "font21.ttf";
        String font22 = "font22.otf";
        String font23 = "font23.TTF";
        String font24 = "font24.ttf";
        String font25 = "font25.ttf";
        String font26 = "font26.ttf";
        String font27 = "font27.ttf";
        String font28 = "font28.ttf";


        // Add order is grid order. The click handler reads fontFiles.get(position) for the tapped
        // position, so the adapter must show the same order.
        fontFiles.add(font15);
        fontFiles.add(font16);
        fontFiles.add(font17);
        fontFiles.add(font18);
        fontFiles.add(font19);
        fontFiles.add(font20);
        fontFiles.add(font21);
        fontFiles.add(font22);
        fontFiles.add(font23);
        fontFiles.add(font24);
        fontFiles.add(font25);
        fontFiles.add(font26);
        fontFiles.add(font27);
        fontFiles.add(font28);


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
