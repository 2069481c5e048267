package com.dalsarix.video;

import android.app.Dialog;
import android.view.View;

/**
 * Click listener of the OK button of the no-frame dialog of GetBGFromVideo.
 */
class OkClickListener implements View.OnClickListener {

    private final GetBGFromVideo activity;
    private final Dialog dialog;

    OkClickListener(GetBGFromVideo activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
