/*
 * Feeds a grid with one fixed-height cell per entry of the font list, each showing the same sample
 * text in that entry's asset font, so the grid keeps the list's order.
 */
package app.common;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import util.DensityUtils;

/**
 * Grid cells that each show a sample in one asset font, in the list's order.
 */
public class FontAdapter extends BaseAdapter {
    private final Context context;
    private final List<String> fonts;

    public FontAdapter(Context context, List<String> fonts) {
        this.context = context;
        this.fonts = fonts;
    }

    @Override
    public int getCount() {
        return fonts.size();
    }

    @Override
    public Object getItem(int position) {
        return fonts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are only stable while the list is unchanged.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell already has its layout, colour, size and sample text, so only the
        // typeface is set on every bind.
        TextView cell = (TextView) convertView;
        if (cell == null) {
            cell = new TextView(context);
            cell.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dpToPx(context, 48)));
            cell.setGravity(Gravity.CENTER);
            cell.setTextColor(Color.WHITE);
            cell.setTextSize(18);
            cell.setText("Abc");
        }
        // Each list entry must be an asset path; the typeface is loaded from the assets again on
        // each bind.
        cell.setTypeface(Typeface.createFromAsset(context.getAssets(), fonts.get(position)));
        return cell;
    }
}
