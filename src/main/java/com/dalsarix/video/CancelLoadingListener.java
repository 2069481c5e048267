package com.dalsarix.video;

import android.view.View;

/**
 * Click listener of the cancel button of the frame-loading dialog of GetBGFromVideo.
 */
class CancelLoadingListener implements View.OnClickListener {

    private final GetBGFromVideo.FrameLoaderTask task;

    CancelLoadingListener(GetBGFromVideo.FrameLoaderTask task) {
        this.task = task;
    }

    @Override
    public void onClick(View v) {
        // onPostExecute then shows no picker.
        task.cancel = true;
        task.progressDialog.dismiss();
    }
}
