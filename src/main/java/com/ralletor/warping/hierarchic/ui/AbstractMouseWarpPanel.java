package com.ralletor.warping.hierarchic.ui;

import com.ralletor.warping.hierarchic.dao.WarpHierarchicMatrix;
import com.ralletor.warping.hierarchic.dao.WarpMatrixPoint;

import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import javax.swing.SwingUtilities;

/**
 * Helper class for mouse actions.
 *  possible to select and manipulate active point of warp board
 *
 */
public abstract class AbstractMouseWarpPanel extends AbstractWarpPanel
{

    /**
     * Set when a warp point is pressed or an axis point is dragged. The selection is then
     * refreshed once on release.
     */
    private boolean bRefreshOnRelease = false;
    /**
     * Set by any drag step that tried to change a point, even when the change was rolled back.
     * Release then calls doTriggerOffFastPreview.
     */
    private boolean bActivateTriggerOnRelease = false;
    /**
     * The last mouse position in image coordinates. Each drag step moves points by the distance
     * from here and then overwrites it, so adjustments are incremental.
     */
    private double previousX, previousY;

    /**
     * Press sets at most one of these two fields; release clears both. Drag and release both give
     * the axis point priority.
     */
    protected WarpMatrixPoint tmpSelectedWarpAxisPoint;  // used to store selected axis point
    protected WarpMatrixPoint tmpSelectedWarpPoint;      // used to store selected warp point

    // constructor
    public AbstractMouseWarpPanel(FrameToggler frameToggler)
    {
        super(frameToggler);
        // Listeners are registered once, in the constructor.
        this.initMouseListeners();
    }


    /**
     * initializes the listeners to manage mouse actions
     */
    private void initMouseListeners()
    {

        addMouseListener(new MouseAdapter()
        {
            public void mousePressed(MouseEvent e)
            {
                doMousePressed(e);
            }

            // Release is handled for any button, so releasing another button also ends a
            // left-button drag and clears the selection.
            public void mouseReleased(MouseEvent e)
            {
                doMouseReleased();
            }
        });

        addMouseMotionListener(new MouseMotionAdapter()
        {
            public void mouseDragged(MouseEvent e)
            {
                doMouseDragged(e);
            }


            public void mouseMoved(MouseEvent e)
            {
                doMouseMoved(e);
            }
        });


    }


    /**
     * Callback function for mouse button pressed
     *
     * @param e MouseEvent object
     */
    private void doMousePressed(MouseEvent e)
    {
        // Only a left-button press acts, and only while manipulatingPoints is set.
        if (SwingUtilities.isLeftMouseButton(e) && manipulatingPoints)
        {
            // Cleared so that a press and release without dragging does not trigger
            // doTriggerOffFastPreview.
            bActivateTriggerOnRelease = false;

            int x = e.getX();
            int y = e.getY();
            // Cleared so that a point from an earlier press cannot survive an axis hit. Screen to
            // image: x * imageWidth / panelWidth - offsetImageX. For example, x 400 on an 800 px
            // panel showing a 1920 px image with offset 0 gives 960. The hit tolerance is 5 screen
            // pixels scaled the same way: 5 * 1920 / 800 = 12. The larger of the horizontal and
            // vertical scales is used.
            this.tmpSelectedWarpPoint = null;

            //----- find point in axis control panel, move that point only
            tmpSelectedWarpAxisPoint = warpSurface.getWarpAxisPointForScreenCoords(
                                                   Math.round((float) x * (float) rectImage.getWidth() / getWidth() - offsetImageX),
                                                   Math.round((float) y * (float) rectImage.getHeight() / getHeight() - offsetImageY),
                                                   Math.max( Math.round(5 * (float) rectImage.getWidth() / getWidth()), Math.round(5 * (float) rectImage.getHeight() / getHeight())));

            // allow only one active point to be manipulated at a time (only when not manipulating an axis point)
             if (tmpSelectedWarpAxisPoint == null)
             {
               // Warp points are looked up only when no axis point was hit, so only one point is
               // active at a time.
               tmpSelectedWarpPoint = warpSurface.getWarpPointForScreenCoords(
                                      Math.round((float) x * (float) rectImage.getWidth() / getWidth() - offsetImageX),
                                      Math.round((float) y * (float) rectImage.getHeight() / getHeight() - offsetImageY),
                                      Math.max( Math.round(5 * (float) rectImage.getWidth() / getWidth()), Math.round(5 * (float) rectImage.getHeight() / getHeight())),
                                      true);
             }

            if (tmpSelectedWarpAxisPoint != null)
            {
                // The drag start is kept unrounded, unlike the rounded coordinates used for the
                // lookup.
                this.previousX = e.getX() * rectImage.getWidth() / getWidth() - offsetImageX;
                this.previousY = e.getY() * rectImage.getHeight() / getHeight() - offsetImageY;
                // The undo snapshot is taken here on press and the redo on release, so one whole
                // drag becomes a single undo step. Both run even if the mouse never moves.
                parent.setCursor(new Cursor(Cursor.HAND_CURSOR));

                // undo
                warpSurface.triggerUndo(this.tmpSelectedWarpAxisPoint.getRow(), this.tmpSelectedWarpAxisPoint.getColumn());
            }
            else
            {
                if (tmpSelectedWarpPoint != null)
                {
                    this.previousX = e.getX() * rectImage.getWidth() / getWidth() - offsetImageX;
                    this.previousY = e.getY() * rectImage.getHeight() / getHeight() - offsetImageY;
                    parent.setCursor(new Cursor(Cursor.HAND_CURSOR));
                    // Only normal points update lastSelectedWarpMatrixPoint; axis points leave it
                    // unchanged.
                    lastSelectedWarpMatrixPoint = this.tmpSelectedWarpPoint;

                    // The selection refreshes on release even when there was no drag.
                    bRefreshOnRelease = true;

                    // undo
                    warpSurface.triggerUndo(this.tmpSelectedWarpPoint.getRow(), this.tmpSelectedWarpPoint.getColumn());

                    //# if double press and point is not contained in list then add - else remove
                    if (e.getClickCount() == 2)
                    {
                        // The first press of a double click already ran triggerUndo with click
                        // count 1, so the second press triggers it again.
                        addOrRemoveMultiSelectPoint(this.tmpSelectedWarpPoint);
                    }
                }
                else
                {
                    // no active point found. discard all remembered warp grid areas.
                    parent.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                    // lastSelectedWarpMatrixPoint is left unchanged and is still passed to the two
                    // computations below.
                    demarcationOfActivePoints = null;
                    demarcationOfSurroundingPoints = null;
                }
            }
            // Runs on every left-button press, after any change to the selection.
            computeDemarcationForSurroundingActivePoints(lastSelectedWarpMatrixPoint);
            computeDemarcationForSurroundingNormalPoints(lastSelectedWarpMatrixPoint);
            repaint();
        }
    }


    /**
     * Callback function for mouse button released
     */
    private void doMouseReleased()
    {
        // Redo is recorded for the same row and column that press used for triggerUndo.
        if (tmpSelectedWarpAxisPoint != null)
        {
              //Warp undo has completed. Mark new !!!
              warpSurface.triggerRedo(this.tmpSelectedWarpAxisPoint.getRow(), this.tmpSelectedWarpAxisPoint.getColumn());
            // floater may be absent; the undo/redo buttons are updated only when it exists.
            if (floater != null)
              floater.updateUndoRedoButtons();

        }
        else if (tmpSelectedWarpPoint != null)
        {
             //Warp undo has completed. Mark new !!!
              warpSurface.triggerRedo(this.tmpSelectedWarpPoint.getRow(), this.tmpSelectedWarpPoint.getColumn());
            if (floater != null)
              floater.updateUndoRedoButtons();
        }

        // Cleared so that drag events without a new press find no point and move nothing.
        tmpSelectedWarpPoint = null;
        tmpSelectedWarpAxisPoint = null;
        parent.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        if (bRefreshOnRelease)
        {
            bRefreshOnRelease = false;
            refreshSelection();
        }
        if (frameToggler!=null && bActivateTriggerOnRelease)
        {
            bActivateTriggerOnRelease = false;
            frameToggler.doTriggerOffFastPreview();
        }
    }
    

    /**
     * Callback function for mouse dragged event.
     *
     * @param e MouseEvent object
     */
    private void doMouseDragged(MouseEvent e)
    {
        // The same screen-to-image conversion as in press, so it matches previousX/previousY.
        double xNewValue = e.getX() * rectImage.getWidth() / getWidth() - offsetImageX;
        double yNewValue = e.getY() * rectImage.getHeight() / getHeight() - offsetImageY;

        if (manipulatingPoints)
        {
            //------------------------------------------
            // modify first, then restore the previous
            // values if the result is not valid
            //------------------------------------------
            //---------------- ASSI E GRIGLIA
            if (tmpSelectedWarpAxisPoint != null)
            {
                // do this only when in WARPING_MODE_AXIS_POSITION
                if (warpSurface.getSelectedMode() == WarpHierarchicMatrix.WarpingMode.WARPING_MODE_AXIS_POSITION)
                {
                    // Reached only in axis position mode. In other modes, dragging an axis point
                    // changes nothing and previousX/previousY stay at the press position.
                    int col = this.tmpSelectedWarpAxisPoint.getColumn();
                    int row = this.tmpSelectedWarpAxisPoint.getRow();

                    // Movement since the last event. For example, previousX 100 and xNewValue 103
                    // give adjustX 3.
                    double adjustX = xNewValue - previousX;
                    double adjustY = yNewValue - previousY;

                    //---- UNDO
                    //1. memorize prev value and ...
                     double undoX =  warpSurface.getHierarchicX( row, col);
                     double undoY =  warpSurface.getHierarchicY( row, col);

                    // 2. compute new values and .....temporibly set them
                    warpSurface.setHierarchicX(row, col, warpSurface.getHierarchicX(row, col) + adjustX);
                    warpSurface.setHierarchicY(row, col, warpSurface.getHierarchicY(row, col) + adjustY);
                    // Converted before the validity test, so the test sees the new hierarchic
                    // values.
                    warpSurface.ConvertHierarchicToDisplacements(false);
                    
                    if(!warpSurface.isWarpMatrixValid())
                    {
                        //Restore prev values for current point
                        warpSurface.setHierarchicX(row, col, undoX);
                        warpSurface.setHierarchicY(row, col, undoY);
                        // Converting again after the restore brings the displacements back in line
                        // with the old values.
                        warpSurface.ConvertHierarchicToDisplacements(false);
                    }
                    
                    // Set even when the edit was rolled back.
                    bActivateTriggerOnRelease = true;
                    bRefreshOnRelease = true;
                    // Reset on every step, also after a rollback, so rejected movement is dropped
                    // instead of adding up.
                    previousX = e.getX() * rectImage.getWidth() / getWidth() - offsetImageX;
                    previousY = e.getY() * rectImage.getHeight() / getHeight() - offsetImageY;
                }
            }
            //---------------- NORMAL POINTS
            else if (tmpSelectedWarpPoint != null)
            {
                // Points in the multi-select set are not moved one by one here; the block below
                // moves them.
                if(!multiSelectWarpMatrixPoints.contains(tmpSelectedWarpPoint))
                {
                    int col = this.tmpSelectedWarpPoint.getColumn();
                    int row = this.tmpSelectedWarpPoint.getRow();

                    double adjustX = xNewValue - previousX;
                    double adjustY = yNewValue - previousY;

                    // Scale works on a fraction of the image size; for example, 96 px in a 1920 px
                    // wide image gives 0.05. The sign flips for columns up to (cols-1)/2 and rows
                    // up to (rows-1)/2 (integer division: with 5 columns that is 0..2, with 4
                    // columns 0..1). Moving outward on either side therefore gives a positive
                    // change.
                    if (warpSurface.getSelectedMode() == WarpHierarchicMatrix.WarpingMode.WARPING_MODE_SCALE)
                    {
                        adjustX /= (rectImage.getWidth());
                        adjustY /= (rectImage.getHeight());

                        if (col <= (warpSurface.getWarpMatrix().getCols() - 1) / 2)
                            adjustX *= -1;
                        if (row <= (warpSurface.getWarpMatrix().getRows() - 1) / 2)
                            adjustY *= -1;

                    }
                    else if (warpSurface.getSelectedMode() == WarpHierarchicMatrix.WarpingMode.WARPING_MODE_ROTATE)
                    {
                        // Rotate uses this point's axis position as the centre. adjustX becomes
                        // the angle in degrees between the previous and the current mouse
                        // position; for example, moving from (cx+10, cy) to (cx, cy+10) gives 0
                        // and 90, so 90. Y is not changed.
                        double cx = warpSurface.getHierarchicX(WarpHierarchicMatrix.WarpingMode.WARPING_MODE_AXIS_POSITION, row, col);
                        double cy = warpSurface.getHierarchicY(WarpHierarchicMatrix.WarpingMode.WARPING_MODE_AXIS_POSITION, row, col);

                        double angle1 = Math.atan2(previousY - cy, previousX - cx) * 180 / Math.PI;
                        double angle2 = Math.atan2(yNewValue - cy, xNewValue - cx) * 180 / Math.PI;

                        adjustX = (angle2 - angle1);
                        adjustY = 0;
                    }

                    //---- UNDO
                    //1. memorize prev value and ...
                    double undoX =  warpSurface.getHierarchicX( row, col);
                    double undoY =  warpSurface.getHierarchicY( row, col);

                    // 2. compute new value and set them
                    warpSurface.setHierarchicX(row, col, warpSurface.getHierarchicX(row, col) + adjustX);
                    warpSurface.setHierarchicY(row, col, warpSurface.getHierarchicY(row, col) + adjustY);
                    warpSurface.ConvertHierarchicToDisplacements(false);
                    
                    if(!warpSurface.isWarpMatrixValid())
                    {
                        //Restore prev values for current point
                        warpSurface.setHierarchicX(row, col, undoX);
                        warpSurface.setHierarchicY(row, col, undoY);
                        warpSurface.ConvertHierarchicToDisplacements(false);
                    }
                    
                    // Only the preview trigger is set here; the refresh on release was already set
                    // on press.
                    bActivateTriggerOnRelease = true;
                }

                //---- MULTI SELECT POINTS
                if (warpSurface.getSelectedMode() != WarpHierarchicMatrix.WarpingMode.WARPING_MODE_KEYSTONE
                && warpSurface.getSelectedMode() != WarpHierarchicMatrix.WarpingMode.WARPING_MODE_LINEAR
                && warpSurface.getSelectedMode() != WarpHierarchicMatrix.WarpingMode.WARPING_MODE_SCALE
                && warpSurface.getSelectedMode() != WarpHierarchicMatrix.WarpingMode.WARPING_MODE_SHIFT
                && warpSurface.getSelectedMode() != WarpHierarchicMatrix.WarpingMode.WARPING_MODE_ROTATE
                && warpSurface.getSelectedMode() != WarpHierarchicMatrix.WarpingMode.WARPING_MODE_AXIS_POSITION)
                {
                    int orientationHor = -1, orientationVer = -1;
                    double incrementHor = 1, incrementVer = 1;
                    
                    // Horizontal and vertical movement become two separate moves. Each has a
                    // direction code and a positive distance, and an axis with no movement is
                    // skipped. For example, from (100,50) to (97,54) gives MOVE_LEFT with 3, then
                    // MOVE_DOWN with 4. This block runs in the listed modes whether or not the
                    // dragged point is multi-selected.
                    if (xNewValue < previousX)
                    { 
                        orientationHor = WarpConstants.MOVE_LEFT;
                        incrementHor = previousX - xNewValue;
                    }
                    else if (xNewValue > previousX)
                    {
                        orientationHor = WarpConstants.MOVE_RIGHT;
                        incrementHor = xNewValue - previousX;
                    }
                    if (yNewValue < previousY)
                    {
                        orientationVer = WarpConstants.MOVE_UP;
                        incrementVer = previousY - yNewValue;
                    }
                    else if (yNewValue > previousY)
                    {
                        orientationVer = WarpConstants.MOVE_DOWN;
                        incrementVer = yNewValue - previousY;
                    }
                    if (orientationHor > -1)
                    {
                        doMoveMultiSelectActivePoints(orientationHor, incrementHor);
                    }
                    if (orientationVer > -1)
                    {
                        doMoveMultiSelectActivePoints(orientationVer, incrementVer);
                    }
                }
                // Updated after every drag of a normal point, including multi-select moves, so the
                // next step is incremental.
                previousX = e.getX() * rectImage.getWidth() / getWidth() - offsetImageX;
                previousY = e.getY() * rectImage.getHeight() / getHeight() - offsetImageY;
            }
        }
        // Repaints on every drag event, even when nothing was manipulated.
        repaint();
    }


    private void doMouseMoved(MouseEvent e)
    {
        if (manipulatingPoints)
        {
            if (tmpSelectedWarpAxisPoint != null)
            {
                int i = 0;
            }
        }
    }
    
    
}
