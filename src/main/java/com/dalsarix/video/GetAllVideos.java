/*
 * Shows a grid of the device's videos and rebuilds it on every resume. Each rebuild queries the
 * MediaStore for file paths, newest first by date taken, and keeps those that end in mp4, m4v or
 * mov and whose metadata reports a video track. onCreate only binds views and the header typeface.
 * onResume sets a fresh VideoAdapter or shows the no-video text, then attaches the item click
 * listener, so grid clicks are handled only after the first resume. Banner-ad setup depends on a
 * local flag fixed to true, so the ad container is hidden and no AdView is created.
 */
package com.dalsarix.video;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import app.common.ErrorReporter;
import com.dalsarix.cutpasteframes.R;

import java.util.ArrayList;
import java.util.List;

public class GetAllVideos extends Activity {

    //GridView object
    GridView gridView;
    ArrayList videoPaths;

    //List that stores the video Uri's
    List<Uri> videos;

    //Custom grid adapter
    VideoAdapter adapter;

    /**
     * get display typeface
     */
    Typeface typeface;

    TextView headerText, loadingText;
    ImageButton backButton;
    RelativeLayout adContainer;
    /**
     * Created only in the ad branch of onResume, so it stays null while that branch is skipped;
     * onDestroy checks for null before destroying it.
     */
    AdView adView;
    SharedPreferences prefs;
    /**
     * return list of uri for video
     */
    private List<Uri> loadVideoUris() {
        videoPaths = new ArrayList<>();
        // A new list is made on each call, so a resume replaces the grid's data rather than
        // appending to it.
        List<Uri> uris = new ArrayList<Uri>();
        //Get cursor
        Uri videoUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        // Only the file path column is fetched, and both the suffix filter and the track check
        // work from that path.
        String[] projection = {MediaStore.Video.VideoColumns.DATA };

        // Rows arrive sorted by DATE_TAKEN descending, and because entries are only appended, the
        // grid keeps that order with rejected files left out.
        Cursor managedCursor = getApplicationContext().getContentResolver().query(videoUri,
                projection, null, null,
                MediaStore.Video.VideoColumns.DATE_TAKEN + " DESC");

        // A null cursor or zero rows skips the loop, so the method returns an empty list, never
        // null.
        if (managedCursor != null && managedCursor.getCount() > 0) {
            // getColumnIndexOrThrow throws IllegalArgumentException if the DATA column is absent
            // from the result.
            int pathColumn =
                    managedCursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DATA);
            //While there are entries
            while (managedCursor.moveToNext()) {
                //Get the entries
                String path = managedCursor.getString(pathColumn);
                //Keep only mp4, m4v and mov files
                boolean videodata = (path.toLowerCase().endsWith("mp4")||path.toLowerCase().endsWith("m4v")||path.toLowerCase().endsWith("mov"));
                // The suffix test ignores case and looks for no dot, so "clip.MP4" is kept, and
                // so is any path ending in "mov".
                if(videodata ) {
                    // check seriously video has videoTrack or not
                    if (hasVideoTrack(path)){
                        //Add to list
                        uris.add(Uri.parse(path));
                    }
                }
            }
        }
        // Closing sits outside the row-count check, so an empty but non-null cursor is released
        // too.
        if (managedCursor != null) {
            managedCursor.close();
        }

        return uris;
    }

    /**
     * check network is connected or not
     */
    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        // With no active network the result is null, which counts as disconnected.
        return ni != null && ni.isConnected();
    }

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // GetAllVideosBG uses the same layout, so every view id looked up below must exist in it.
        setContentView(R.layout.picker_grid_video_thumbnails);
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        backButton = (ImageButton) findViewById(R.id.btn_back);
        headerText = (TextView) findViewById(R.id.headertext);
        gridView = (GridView) findViewById(R.id.gallery_grid);
        typeface = Typeface.createFromAsset(getAssets(), "Roboto_Medium.ttf");
        headerText.setTypeface(typeface, Typeface.BOLD);
        backButton.setOnClickListener(new VideoBackClickListener(this));
        adContainer = (RelativeLayout) findViewById(R.id.bannerAdContainer);
        loadingText = (TextView) findViewById(R.id.txt_loading);
        loadingText.setTypeface(typeface);

    }

    @Override
    protected void onDestroy() {
        // A failure while destroying the ad is reported and swallowed, so super.onDestroy() and
        // the field clearing below still run.
        try{
            if (adView != null) {
                adView.destroy();
                adView = null;
            }
        }catch(Exception e) {
            e.printStackTrace();
            new ErrorReporter().logError(e,"Exception");
        }
        super.onDestroy();
        if(adapter!=null){
            adapter=null;
        }
        if(videos!=null){
            videos=null;
        }
        if(gridView!=null){
            gridView=null;
        }
        // System.gc() and Runtime.gc() only request a collection, and the runtime may ignore them.
        System.gc();
        Runtime.getRuntime().gc();
    }

    @Override
    protected void onPause() {
        prefs.getBoolean("isAdsDisabled",false);
        // Ads are always treated as disabled
        boolean isAdsDisabled = true;
        // The flag is fixed true, so this branch is not entered and only super.onPause() takes
        // effect.
        if (isAdsDisabled == false) {

            adView.destroy();
            int viewCount = adContainer.getChildCount();
            for (int i = 0; i < viewCount; i++) {
                View view = adContainer.getChildAt(i);
                if (view instanceof AdView) {
                    adContainer.removeViewAt(i);
                }
            }
        }
        super.onPause();

    }

    @Override
    protected void onResume() {
        super.onResume();

        //Set custom adapter to gridview
        videos = loadVideoUris();
        // onResume runs on the main thread, so every resume repeats the query and opens each
        // matching file in hasVideoTrack before the grid updates.
        if (videos.size() > 0) {
            findViewById(R.id.txt_no_video).setVisibility(View.GONE);
            // A new adapter is built on each resume instead of refreshing the previous one.
            adapter = new VideoAdapter(this, videos);
            gridView.setAdapter(adapter);
        } else {
            findViewById(R.id.txt_no_video).setVisibility(View.VISIBLE);
        }
        prefs.getBoolean("isAdsDisabled",false);
        // Ads are always treated as disabled
        boolean isAdsDisabled = true;
        // This branch is not entered while the flag is true, so adView is never created here and
        // the else branch hides the container.
        if (isAdsDisabled == false) {
            adContainer.setVisibility(View.VISIBLE);
            loadingText.setVisibility(View.VISIBLE);
            adView = new AdView(this, getResources().getString(R.string.banner_ad_unit_id), AdSize.BANNER_HEIGHT_50);

            // Add the ad view to your activity layout
            adView.setAdListener(new VideoAdListener(this));
            adContainer.addView(adView);
            adView.loadAd();
            // loadAd() is issued before the connectivity check, and with no network only the
            // container is hidden.
            boolean isNetwork = isNetworkConnected();
            if (!isNetwork) {
                adContainer.setVisibility(View.GONE);
            }
        } else {
            adContainer.setVisibility(View.GONE);
        }

        //Implement on item click listener
        gridView.setOnItemClickListener(new VideoItemClickListener(this));
    }

    /**
     * check selected video is actual video or not
     */
    private boolean hasVideoTrack(String path) {
        // METADATA_KEY_HAS_VIDEO gives "yes" for a file with a video track and null otherwise, so
        // an audio-only .mp4 is rejected.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        boolean hasVideo = false;
        try {
            // setDataSource throws for a path it cannot open, and the catch turns that into false.
            retriever.setDataSource(path);
            String hasVideoString = retriever
                    .extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO);
                    hasVideo = hasVideoString != null && hasVideoString.equals("yes");
                    return hasVideo;
        }  catch (Exception | Error ex) {
            // Error is caught as well as Exception, so even an Error thrown while reading one file
            // counts as no track and the scan in loadVideoUris goes on.
            new ErrorReporter().logError(ex,"Exception");
            return false;
        } finally {
            // The finally block runs after either return, so the retriever is released for every
            // path, and a failing release is only reported.
            try {
                retriever.release();
            } catch (Exception e) {
                new ErrorReporter().logError(e, "Exception");
            }
        }
    }
}
