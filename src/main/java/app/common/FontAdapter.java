package app.common;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Grid cells that each show a sample in one asset font.
 */
public class FontAdapter extends BaseAdapter {

    public FontAdapter(Context context, List<String> fonts) {
    }

    @Override
    public int getCount() {
        throw new UnsupportedOperationException("getCount");
    }

    @Override
    public Object getItem(int position) {
        throw new UnsupportedOperationException("getItem");
    }

    @Override
    public long getItemId(int position) {
        throw new UnsupportedOperationException("getItemId");
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        throw new UnsupportedOperationException("getView");
    }
}
