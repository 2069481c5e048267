package com.dalsarix.video;

/**
 * Posted to the UI thread by the frame loader of GetBGFromVideo after each frame, to show the
 * loading progress.
 */
class UiUpdateRunnable implements Runnable {

    private final GetBGFromVideo.FrameLoaderTask task;

    UiUpdateRunnable(GetBGFromVideo.FrameLoaderTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.txt_count.setText("" + task.loadedCount);
    }
}
