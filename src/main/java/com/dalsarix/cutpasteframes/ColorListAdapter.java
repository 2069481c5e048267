/*
 * Adapts an array of color strings for a classic AdapterView, showing each color as the background
 * of an inflated swatch image. Views are recycled through a ViewHolder kept in the view's tag.
 */
package com.dalsarix.cutpasteframes;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

public class ColorListAdapter extends BaseAdapter
{
    private Context mContext;
    private final String[] colorIdArr;

    public ColorListAdapter(Context c,String[] colorId)
    {
        mContext = c;
        colorIdArr = colorId;
    }

    @Override
    public int getCount() {
        return colorIdArr.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the parsed ARGB int boxed as an Integer; Color.parseColor throws
        // IllegalArgumentException on a string it cannot parse.
        return Color.parseColor(colorIdArr[position]);
    }

    @Override
    public long getItemId(int position)
    {
        // Every row reports id 0, so ids cannot tell items apart.
        return 0;
    }

    // ViewHolder Pattern
    public class ViewHolder {
        ImageView imageView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View v = convertView;

        ViewHolder holder;
        // A view is inflated and given a holder only when there is nothing to recycle; a recycled
        // view reuses the holder stored in its tag.
        if (v == null) {
            LayoutInflater vi =
                    (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.btxt_lst_item, parent, false);
            holder = new ViewHolder();
            holder.imageView = (ImageView) v.findViewById(R.id.grid_image);
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }


        holder.imageView.setBackgroundColor(Color.parseColor(colorIdArr[position]));

        return v;
    }
}
