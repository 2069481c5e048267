/*
 * Shows a grid of selectable fonts. Each time the view is created it rebuilds a fixed list of
 * fourteen font file names and binds the list to the grid through a FontAdapter. A tap passes the
 * file name at the tapped position to FontPagerAdapter.selectFont.
 */
package app.common;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.dalsarix.cutpasteframes.R;

import java.util.ArrayList;

public class FontPickerFragment extends Fragment
{
    GridView gridView;
    ArrayList fontFiles = new ArrayList();

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
    {
        View view = inflater.inflate(R.layout.fragment_font_picker, container, false);

        // The list is a field that outlives the view, so without clearing, each recreation would
        // append another fourteen duplicate names.
        fontFiles.clear();
        fontFiles.add( "font1.ttf" );
        fontFiles.add( "font2.ttf" );
        fontFiles.add( "font3.ttf" );
        fontFiles.add( "font4.ttf" );
        fontFiles.add( "font5.ttf" );
        fontFiles.add( "font6.ttf" );
        fontFiles.add( "font7.ttf" );
        fontFiles.add( "font8.ttf" );
        // Passed on exactly as written, upper-case extension included.
        fontFiles.add( "font9.TTF" );
        fontFiles.add( "font10.ttf" );
        fontFiles.add( "font11.ttf" );
        fontFiles.add( "font12.ttf" );
        fontFiles.add( "font13.ttf" );
        fontFiles.add( "font14.ttf" );

        // The adapter gets this same list, so grid positions match list indexes.
        FontAdapter fontAdapter = new FontAdapter( getActivity(), fontFiles );

        gridView = view.findViewById( R.id.grid_fonts );

        gridView.setAdapter( fontAdapter );

        gridView.setOnItemClickListener( new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick( AdapterView parent, View view, int position, long id)
            {
                // The tapped position indexes fontFiles directly; the cast is needed because the
                // list is raw, and it holds because only strings are added.
                FontPagerAdapter.selectFont( (String) fontFiles.get( position ) );
            }
        });

        return view;
    }
}
