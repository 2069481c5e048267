/*
 * Fills grid cells with images from a list of Uris. Each cell is inflated once from
 * layout_image_grid, and its views are looked up once and kept in a ViewHolder stored as the
 * cell's tag. When the grid hands back a recycled cell, getView reuses its holder, and Glide loads
 * the Uri at that position into the cell's image view.
 */
package app.common;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.dalsarix.cutpasteframes.CustomSquareFrameLayout;
import com.dalsarix.cutpasteframes.R;

import java.util.List;

public class ImageAdapter extends ArrayAdapter
{
    Context context;

    public ImageAdapter( Context context, List imageUris )
    {
        // The resource id 0 is never used for inflation, because getView inflates its own layout.
        super(context, 0, imageUris);
        this.context = context;
    }

    @Override
    public View getView( int position, View convertView, ViewGroup parent )
    {
        ViewHolder holder;

        if ( convertView == null )
        {
            // Inflated only when there is no recycled cell; otherwise the given view is reused.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.layout_image_grid, null);

            holder = new ViewHolder( convertView );

            convertView.setTag( holder );
        }
        else
        {
            // The tag was set when the cell was first inflated, so the cast holds for any cell
            // made here.
            holder = ( ViewHolder ) convertView.getTag();
        }

        // Items must be Uris; any other item type fails this cast.
        Uri imageUri = ( Uri ) getItem( position );

        // A preview at one tenth size loads first, with no fade. The placeholder shows while
        // loading, the error drawable shows if the load fails, and the image is center-cropped to
        // fill the cell.
        Glide.with( context )
                .load(imageUri )
                .thumbnail(0.1f)
                .dontAnimate()
                .centerCrop()
                .placeholder( R.drawable.ic_baseline_broken_image_24 )
                .error( R.drawable.ic_image_error )
                .into(holder.image);

        return convertView;
    }

    /**
     * Keeps the cell's two child views so findViewById runs only once per inflated cell.
     */
    class ViewHolder
    {
        CustomSquareFrameLayout frame;
        ImageView image;

        public ViewHolder( View view )
        {
            frame = (CustomSquareFrameLayout) view.findViewById( R.id.frame );
            image = (ImageView) view.findViewById( R.id.image );
        }
    }

}
