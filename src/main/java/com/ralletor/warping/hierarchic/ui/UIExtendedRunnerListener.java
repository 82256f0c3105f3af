/*
 * Adds to the runner listener the callbacks that show and hide the on-screen warp background, the
 * grid, its points and the selection markers.
 */
package com.ralletor.warping.hierarchic.ui;

import com.ralletor.warping.ui.UIRunnerListener;

/**
 * UI listener for hierachic warping. 
 * 
 *
 */
public interface UIExtendedRunnerListener extends UIRunnerListener
{
    //*******************
    // warping infos
    //*******************
    // OSD Background
    void showOsdWarpBackground();
    void hideOsdWarpBackground();
    
    // WarpGrid
    void showWarpGrid();
    void hideWarpGrid();
    void showWarpGridPoints(int cols, int rows);
    void hideWarpGridPoints();
    /**
     * These signatures match FrameToggler's.
     */
    void showWarpGridSelectionPoint(int x, int y);
    void showWarpGridAxisSelectionPoint(int x, int y);
    void clearWarpGridSelection();
}
