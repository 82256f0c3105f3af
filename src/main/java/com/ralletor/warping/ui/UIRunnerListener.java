/*
 * Callbacks for whatever runs the warp UI; WarpFrame calls hasStoppedRunning once its window has
 * closed.
 */
package com.ralletor.warping.ui;

import java.io.File;

public interface UIRunnerListener {

    public void hasStoppedRunning();

    public void doFastPreview(File file);

    public void resetWarpBoard();

    public void doResizeAndPosition(int top, int left, int width, int height);
    
}
