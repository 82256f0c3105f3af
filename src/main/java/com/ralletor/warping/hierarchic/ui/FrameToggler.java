/*
 * Declares the callbacks a warp panel uses to reach its host window. They cover frame and grid
 * control, area and mode selection, preview, matrix validation, grid display and undo/redo state.
 */
package com.ralletor.warping.hierarchic.ui;

import com.ralletor.warping.hierarchic.dao.WarpHierarchicMatrix;
import com.ralletor.warping.hierarchic.dao.WarpMatrix;

public interface FrameToggler
{
    void doRestoreFrame();
    void doToggleFrame();
    void doExit();
    boolean doSave();
    void doResetGrid();
    void doIncreaseActivePoints();
    void doDecreaseActivePoints();
    void doAreaSelect(WarpHierarchicMatrix.WarpingArea area);
    void doModeSelect(WarpHierarchicMatrix.WarpingMode mode);
    void refresh();
    /**
     * The mouse panel calls this on release, and only when this toggler is non-null and the
     * preceding drag moved an axis or grid point.
     */
    void doTriggerOffFastPreview();
    void doFastPreview();
    void doResetWarpBoard();
    void doResizeAndPosition(int top, int left, int width, int height);
    /**
     * Same signature as in WarpMatrixValidation, although FrameToggler does not extend that
     * interface.
     */
    boolean isValidWarpMatrix(WarpMatrix matrix, int cols, int rows, int widthInputImage, int heightInputImage);
    double getMaxDistortionLimit();
    void showOsdWarpBackground();
    void hideOsdWarpBackground();
    void showWarpGrid();
    void hideWarpGrid();
    void showWarpGridPoints(int cols, int rows);
    void hideWarpGridPoints();
    void showWarpGridSelectionPoint(int x, int y);
    void showWarpGridAxisSelectionPoint(int x, int y);
    void clearWarpGridSelection();
    void enableWarpGrid(boolean enable);
    void enableWarpGridPoints(boolean enable);
    boolean isEnableWarpGrid();
    boolean isEnableWarpGridPoints();
    void undo();
    void redo();
    boolean isUndoEnabled();
    boolean isRedoEnabled();
    void clearUndoRedo();
    void enableAutoPreview(boolean enable);
    boolean isAutoPreviewEnabled();
}
