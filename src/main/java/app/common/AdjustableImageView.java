/*
 * Shows a bitmap and applies contrast, brightness and saturation to it. The three levels are plain
 * fields that the setters only store; applyAdjustments reads them, builds a filter chain on a
 * worker thread while a non-cancelable progress dialog is up, and shows the result when that
 * dialog is dismissed. originalBitmap is the shared source for every run, so setOrgBit must be
 * called before applyAdjustments or flipHorizontal. Flipping, and shrinking after an out-of-memory
 * failure, both replace that source, so later runs start from the changed image.
 */
package app.common;

import imagefilter.Adjustment;
import imagefilter.AdjustmentChain;
import imagefilter.ImageHelper;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.dalsarix.cutpasteframes.R;

public class AdjustableImageView extends AppCompatImageView
{
    Typeface typeface;
    /**
     * Default levels; brightness starts lower because applyAdjustments adds 25 before use, so the
     * default 25 reaches the filter as 50, level with the other two.
     */
    private int contrast = 50;
    private int brightness = 25;
    private int saturation = 50;
    private ImageHelper processor;
    /**
     * Working source for every run; it is replaced, not edited, when flipped or shrunk.
     */
    private Bitmap originalBitmap;
    /**
     * Written by the worker thread and read by the dialog's dismiss listener.
     */
    private Bitmap processedBitmap = null;
    private Context context;

    public AdjustableImageView( Context context )
    {
        super(context);

        this.context = context;
        processor = new ImageHelper(context);
        // Loaded once here and used for the progress dialog's title.
        typeface = Typeface.createFromAsset( this.context.getAssets(), "Roboto_Medium.ttf" );
    }

    public int getBrSeekVal()
    {
        return brightness;
    }

    /**
     * Values are stored without range checks and take effect only on the next applyAdjustments
     * call.
     */
    public void setBrSeekVal( int value )
    {
        brightness = value;
    }

    public int getCoSeekVal()
    {
        return contrast;
    }

    public void setCoSeekVal( int value )
    {
        contrast = value;
    }

    public Bitmap getOrgBit()
    {
        return originalBitmap;
    }

    public void setOrgBit( Bitmap bitmap )
    {
        // A mutable copy with the same pixel config, so the view works on its own pixels rather
        // than the caller's bitmap; a null argument throws here.
        this.originalBitmap = bitmap.copy( bitmap.getConfig(), true );

        setImageBitmap( originalBitmap );
    }

    public int getSaSeekVal()
    {
        return saturation;
    }

    public void setSaSeekVal( int value )
    {
        saturation = value;
    }

    public void applyAdjustments()
    {
        final Dialog mDialog = new Dialog( getContext() );

        mDialog.requestWindowFeature( Window.FEATURE_NO_TITLE );

        mDialog.setContentView( R.layout.progress_dialog );

        TextView con_title = mDialog.findViewById( R.id.con_title );
        con_title.setText( getResources().getString( R.string.adjust_image_dialog ) );
        con_title.setTypeface( typeface );
        // Not cancelable, so the dialog closes only when the worker dismisses it, and that
        // dismissal is what shows the result.
        mDialog.setCancelable( false );

        mDialog.show();

        // A run that fails leaves null, so no result of an earlier run is shown.
        processedBitmap = null;
        // Filtering runs off the UI thread so the dialog stays responsive.
        new Thread( new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    final Adjustment contrastAdjustment = AdjustmentFactory.create( context, AdjustmentFactory.AdjustmentType.CONTRAST );
                    final Adjustment brightnessAdjustment = AdjustmentFactory.create( context, AdjustmentFactory.AdjustmentType.BRIGHTNESS );
                    final Adjustment saturationAdjustment = AdjustmentFactory.create( context, AdjustmentFactory.AdjustmentType.SATURATION );

                    new AdjustmentFactory.AdjustmentSetter( contrastAdjustment ).setValue( contrast );
                    // Offset by 25 before use: a stored brightness of 25 becomes 50, and 0 becomes
                    // 25.
                    new AdjustmentFactory.AdjustmentSetter( brightnessAdjustment ).setValue( brightness + 25 );
                    new AdjustmentFactory.AdjustmentSetter( saturationAdjustment ).setValue( saturation );

                    // Filters are added in the order contrast, brightness, saturation.
                    final AdjustmentChain chain = new AdjustmentChain();
                    chain.add( contrastAdjustment );
                    chain.add( brightnessAdjustment );
                    chain.add( saturationAdjustment );

                    processor.setAdjustmentChain( chain );
                    // Called after the chain is set, so initialization sees these three filters.
                    processor.initialize();

                    // Keep shrinking the source bitmap until processing fits in memory
                    while ( true )
                    {
                        try
                        {
                            processedBitmap = ( processor.processBitmap( originalBitmap ) );
                            break;
                        }
                        catch ( OutOfMemoryError outOfMemoryError )
                        {
                            outOfMemoryError.printStackTrace();
                            new ErrorReporter().logError(outOfMemoryError, "Exception");
                            // Each failure shrinks the source to 90% per side and retries:
                            // 1000x800 becomes 900x720, then 810x648. The smaller bitmap replaces
                            // originalBitmap, so later runs and flips also use it.
                            originalBitmap = Bitmap.createScaledBitmap( originalBitmap, ( int ) ( originalBitmap.getWidth() * 0.9 ), ( int ) ( originalBitmap.getHeight() * 0.9 ), true );
                        }
                    }
                }

                catch ( Exception e )
                {
                    // Any other failure skips processing; processedBitmap stays null and the image
                    // on screen is kept.
                    e.printStackTrace();
                    new ErrorReporter().logError(e, "Exception");
                }

                // Reached on success and on failure alike, so the dialog always closes once the
                // worker ends.
                mDialog.dismiss();
            }
        }).start();

        mDialog.setOnDismissListener( new DialogInterface.OnDismissListener()
        {
            @Override
            public void onDismiss( DialogInterface dialog )
            {
                // Null means the run failed, so the image shown before the run stays.
                if ( processedBitmap != null )
                {
                    setImageBitmap( processedBitmap );
                }
            }
        } );
    }

    public void flipHorizontal()
    {
        Matrix matrix = new Matrix();

        // A scale of -1 on x mirrors the image left to right; createBitmap places the mirrored
        // pixels back at the origin.
        matrix.postScale( -1, 1 );

        originalBitmap = Bitmap.createBitmap( originalBitmap, 0, 0, originalBitmap.getWidth(), originalBitmap.getHeight(), matrix, true );

        setImageBitmap( originalBitmap );

        // Re-runs the current levels on the flipped source, so the shown image keeps its
        // adjustments.
        applyAdjustments();
    }
}
