package com.ralletor.warping.ui;

/**
 * Defines actions that the actual frame container can perform, regarding the
 * panel it is holding, or itself.
 */
public interface FrameToggler {

    public void doToggleFrame();

    public void doExit();

    public boolean doSave();

    public void doResetGrid();

    public void doIncreaseActiveNodes();

    public void doDecreaseActiveNodes();

    /**
     * Compared elsewhere against WarpConstants.HARD_EDGES_VERTICAL and HARD_EDGES_HORIZONTAL.
     */
    public void addHardEdge(int typeOfHardEdge);
    public void deleteActiveHardEdge();

    public void doFastPreview();

    public void doResetWarpBoard();

    /**
     * Same parameters as UIRunnerListener.doResizeAndPosition.
     */
    public void doResizeAndPosition(int top, int left, int width, int height);

}
