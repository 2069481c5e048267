/*
 * Checks TextActivity with the exact intent that AddBackgroundActivity sends for a new text layer,
 * captured through AddBackgroundActivityTest's helpers, so extras such as X and wi come from that
 * screen. Tabs are switched by clicking them, list entries by tapping, and seek bars by setting
 * their progress. The returned Bundle is checked key by key and then fed back in as extras, to
 * check that a second edit returns the same values.
 */
package com.dalsarix.cutpasteframes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * TextActivity started the way AddBackgroundActivity starts it for a new text layer.
 */
@RunWith(RobolectricTestRunner.class)
public class TextActivityTest {

    private static Intent fromAddBackground() {
        AddBackgroundActivity background = AddBackgroundActivityTest.start();
        AddBackgroundActivityTest.click(background.findViewById(R.id.addTextLayout));
        // The text request is the last activity AddBackgroundActivity started for a result. Only
        // its intent is kept.
        return shadowOf(background).getNextStartedActivityForResult().intent;
    }

    private static TextActivity start(Intent intent) {
        TextActivity activity = Robolectric.buildActivity(TextActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static void tap(Activity activity, int listId, int position) {
        RecyclerView list = activity.findViewById(listId);
        // Scrolling and then idling makes the RecyclerView bind and lay out a holder for the
        // position. Without that, findViewHolderForAdapterPosition returns null.
        list.scrollToPosition(position);
        ShadowLooper.idleMainLooper();
        ((android.view.ViewGroup) list.findViewHolderForAdapterPosition(position).itemView).getChildAt(0).performClick();
    }

    private static void seek(Activity activity, int id, int progress) {
        ((SeekBar) activity.findViewById(id)).setProgress(progress);
    }

    @Test
    public void editsTextFontColoursShadowAndBackgroundThenReturnsTheBundle() {
        Intent intent = fromAddBackground();
        TextActivity activity = start(intent);
        EditText input = activity.findViewById(R.id.input_edit_text);
        input.setText("Hello");
        // Kept to compare against after the long text below.
        float fullSize = input.getTextSize();

        activity.findViewById(R.id.font_tab).performClick();
        ViewPager pages = activity.findViewById(R.id.font_pager);
        pages.setCurrentItem(2);
        ShadowLooper.idleMainLooper();
        GridView high = pages.getChildAt(2).findViewById(R.id.gridview);
        // The second cell of the third font page. The result later names it font30.ttf.
        high.performItemClick(high.getChildAt(1), 1, 1);

        activity.findViewById(R.id.color_tab).performClick();
        tap(activity, R.id.text_color_list, 4);
        seek(activity, R.id.seekbar_alpha, 60);
        assertEquals(Color.parseColor("#c54657"), input.getCurrentTextColor());
        // Progress 60 out of 100 becomes an alpha of 0.6 on the text, while the result carries the
        // raw 60.
        assertEquals(0.6f, input.getAlpha(), 0.001f);

        activity.findViewById(R.id.shadow_tab).performClick();
        tap(activity, R.id.shadow_color_list, 1);
        seek(activity, R.id.seekbar_shadow, 8);
        assertEquals(8f, input.getShadowRadius(), 0.001f);
        assertEquals(Color.parseColor("#4149b6"), input.getShadowColor());

        // The list shows btxt1, btxt2, btxt13, ...: the third thumbnail is btxt13.
        activity.findViewById(R.id.bg_tab).performClick();
        tap(activity, R.id.bg_image_list, 2);
        // 128 is returned as bgAlpha unchanged.
        seek(activity, R.id.seekbar_bg_alpha, 128);
        ImageView preview = activity.findViewById(R.id.preview_image);
        int btxt13 = BitmapFactory.decodeResource(activity.getResources(), R.drawable.btxt13).getPixel(48, 24);
        int w = input.getWidth(), h = input.getHeight();
        // Samples the preview at the centre of the input's size and expects btxt13's pixel at
        // (48,24).
        assertEquals(btxt13, ((BitmapDrawable) preview.getDrawable()).getBitmap().getPixel(w / 2, h / 2));

        // A long text shrinks to fit the box.
        input.setText("Hello there, this text is long enough to need several lines in the box");
        // Long text is expected to lower the text size below the size measured for "Hello".
        assertTrue(input.getTextSize() < fullSize);
        // "  Hello\nagain " comes back as "Hello again": outer blanks are trimmed and the line
        // break becomes a space.
        input.setText("  Hello\nagain ");

        activity.findViewById(R.id.done_button).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Bundle result = shadowOf(activity).getResultIntent().getExtras();
        assertEquals("Hello again", result.getString("text"));
        assertEquals("font30.ttf", result.getString("fontName"));
        assertEquals(Color.parseColor("#c54657"), result.getInt("tColor"));
        assertEquals(60, result.getInt("tAlpha"));
        assertEquals(Color.parseColor("#4149b6"), result.getInt("shadowColor"));
        assertEquals(8, result.getInt("shadowProg"));
        assertEquals("btxt13", result.getString("bgDrawable"));
        // bgColor is 0 because a background image was chosen, not a colour.
        assertEquals(0, result.getInt("bgColor"));
        assertEquals(128, result.getInt("bgAlpha"));
        // X and wi are handed back unchanged from the request.
        assertEquals(intent.getIntExtra("X", -1), result.getInt("X"));
        assertEquals(intent.getIntExtra("wi", -1), result.getInt("wi"));

        // Editing again starts from the returned values and gives them back unchanged.
        TextActivity again = start(new Intent(intent).replaceExtras(result));
        assertEquals("Hello again", ((EditText) again.findViewById(R.id.input_edit_text)).getText().toString());
        assertEquals(60, ((SeekBar) again.findViewById(R.id.seekbar_alpha)).getProgress());
        again.findViewById(R.id.done_button).performClick();
        Bundle back = shadowOf(again).getResultIntent().getExtras();
        // Every key of the first result must come back with an equal value, so nothing drifts on a
        // second edit.
        for (String key : result.keySet()) {
            assertEquals(key, result.get(key), back.get(key));
        }
    }

    @Test
    public void emptyTextShowsAToastAndStays() {
        TextActivity activity = start(fromAddBackground());
        ((EditText) activity.findViewById(R.id.input_edit_text)).setText("  \n ");
        activity.findViewById(R.id.done_button).performClick();
        assertEquals(activity.getString(R.string.invalid_text_msg), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.cancel_button).performClick();
        assertTrue(activity.isFinishing());
        // Cancel finishes with RESULT_CANCELED and no data.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
