/*
 * Renders the warp grid editor panel. Each paint builds an off-screen image in surface
 * coordinates, shifts it by offsets so negative bounds land at positive pixels, scales it to the
 * panel size and copies the clipped part to the screen. Layers go down in a fixed order:
 * background, selection demarcation fills, grid lines, points, rotation axis marker and resolution
 * border. The flags bPaintSelected and bPaintRotationCenter decide whether selection highlights
 * and the axis marker appear. refreshSelection sets both flags from the surface's selected warping
 * mode and reports the selection to the frame toggler.
 */
package com.ralletor.warping.hierarchic.ui;

import com.ralletor.warping.hierarchic.dao.WarpHierarchicMatrix;
import com.ralletor.warping.hierarchic.dao.WarpMatrixPoint;
import com.ralletor.warping.hierarchic.dao.WarpSurface;
import com.ralletor.warping.hierarchic.ui.floater.FloaterDialog;
import com.ralletor.warping.hierarchic.ui.util.WarpImageUtil;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.image.VolatileImage;

import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;

public class WarpPanel extends AbstractMouseWarpPanel {

    /**
     * Fill for the demarcation polygon of the active points around the last selected point; the
     * surrounding-area fill on the next line is a paler yellow.
     */
    private Color colorActivePointsDemarcation = Color.YELLOW;
    private Color colorActiveSurroundingDemarcation = new Color(255, 255, 100);

    /**
     * Matching pair of fills for points in the multi-selection, applied to each point's own
     * polygon from getDemarcationPolygon.
     */
    private Color colorMultiSelectPointsDemarcation = new Color(230, 255, 100);
    private Color colorMultiSelectSurroundingDemarcation = new Color(200, 255, 100);

    /**
     * Gates the demarcation fills, the red surrounding outline, and the highlight shadow and cross
     * on the last selected point; refreshSelection turns it off only in axis-position mode.
     */
    private boolean bPaintSelected = true;
    /**
     * Gates the orange axis marker in paintPoints; refreshSelection turns it on in axis-position
     * and rotate modes and off in every other mode.
     */
    private boolean bPaintRotationCenter = true;

    private Image activeMultiSelectDot;           //! Image for the multi-selected points.

    public WarpPanel(FrameToggler frameToggler) {
        super(frameToggler);

        // Loaded once here through WarpImageUtil rather than on each paint.
        activeMultiSelectDot = WarpImageUtil.getImageIcon("/images/bullet_ball_glass_red_multiselect.png").getImage();
    }

    /**
     * Override the paint Method
     *
     **/
    @Override
    public void paint(Graphics g) {

        super.paint(g);

        // Do we have to paint offsets to fit in positive coordinate space
        rectImage = warpSurface.getBounds();
        // Surface bounds can start left of or above zero; the offsets shift every drawn coordinate
        // so the smallest one lands at zero. Example: a bounds x of -37.4 gives offsetImageX 37,
        // so a point at -37 is drawn at pixel 0.
        if (rectImage.getX() < 0) {
            offsetImageX = (int) Math.round(-rectImage.getX());
        } else {
            offsetImageX = 0;
        }
        if (rectImage.getY() < 0) {
            offsetImageY = (int) Math.round(-rectImage.getY());
        } else {
            offsetImageY = 0;
        }

        // The image covers at least the resolution area and grows when warped points reach beyond
        // it; for example, resolution width 1920 with bounds 2000 wide gives 2000.
        int width = (int) Math.round(Math.max(warpSurface.getResolutionWidth(), rectImage.getWidth()));
        int height = (int) Math.round(Math.max(warpSurface.getResolutionHeight(), rectImage.getHeight()));

        // The enlarged size is written back into rectImage, so after a paint it holds the bounds'
        // origin with this size rather than the raw bounds.
        rectImage.width = width;
        rectImage.height = height;

        // A fresh volatile image is created on every paint, so nothing from the previous frame is
        // reused.
        VolatileImage imageTMP = createVolatileImage(width, height);
        Graphics2D imageGraphics = (Graphics2D) imageTMP.getGraphics();

        imageGraphics.setColor(Color.BLACK);
        // The scale maps image coordinates onto the panel's pixel size. With width 1920 and a
        // 960-pixel-wide panel the factor is 0.5, so a point at x 1000 lands at pixel 500. Black
        // stays as the base when neither background branch paints.
        imageGraphics.scale((double) getWidth() / width, (double) getHeight() / height);

        imageGraphics.fillRect(0, 0, width, height);

        // The background picture needs more than three active columns; otherwise a non-null
        // backGroundColor replaces the black.
        if ((showBackGroundImage && (warpSurface.getActiveColumns() > 3))) {


            ImageIcon eye = WarpImageUtil.getImageIcon("/images/Barco_eye.jpg");

            if (eye != null) {

                imageGraphics.drawImage(eye.getImage(), 0, 0, width, height, null);
            } else {
                logger.debug("Image not found.");
            }
        } else if (backGroundColor != null) {
            imageGraphics.setColor(backGroundColor);
            imageGraphics.fillRect(0, 0, width, height);
        }

        // Fills stack in this order: multi-selection active areas, the last selection's active
        // area, multi-selection surrounding areas, then the last selection's surrounding area.
        // Grid lines and points come later, so they stay visible on top of the fills.
        if ( manipulatingPoints ) {
            Polygon _demarcationOfSurroundingPoints = null;
            if (bPaintSelected) {
                // Both calls rebuild demarcationOfActivePoints and demarcationOfSurroundingPoints
                // for lastSelectedWarpMatrixPoint before they are read below.
                computeDemarcationForSurroundingActivePoints(lastSelectedWarpMatrixPoint);
                computeDemarcationForSurroundingNormalPoints(lastSelectedWarpMatrixPoint);

                // The last selection's active-area fill sits inside this check, so it is painted
                // only while a multi-selection list exists, even an empty one.
                if ( multiSelectWarpMatrixPoints != null ) {
                    for (WarpMatrixPoint tmpPoint : multiSelectWarpMatrixPoints ) {
                        if ( tmpPoint.isActive() ) {
                            Polygon activePolygon = getDemarcationPolygon(tmpPoint, true);
                            imageGraphics.setColor(colorMultiSelectPointsDemarcation);
                            // getDemarcationPolygon gives surface coordinates; translating by the
                            // offsets lines the shape up with the shifted image.
                            activePolygon.translate(offsetImageX, offsetImageY);
                            imageGraphics.fillPolygon(activePolygon);
                        }
                    }

                    if (demarcationOfActivePoints != null) {
                        imageGraphics.setColor(colorActivePointsDemarcation);

                        // The offset is applied to a new Polygon built from the stored vertices
                        // rather than to demarcationOfActivePoints itself.
                        Polygon _demarcationOfActivePoints = new Polygon(demarcationOfActivePoints.xpoints, demarcationOfActivePoints.ypoints, demarcationOfActivePoints.npoints);
                        _demarcationOfActivePoints.translate(offsetImageX, offsetImageY);

                        imageGraphics.fillPolygon(_demarcationOfActivePoints);

                    }
                    for (WarpMatrixPoint tmpPoint : multiSelectWarpMatrixPoints ) {
                        if ( tmpPoint.isActive() ) {
                            Polygon surroundingPolygon = getDemarcationPolygon(tmpPoint, false);
                            imageGraphics.setColor(colorMultiSelectSurroundingDemarcation);
                            surroundingPolygon.translate(offsetImageX, offsetImageY);
                            imageGraphics.fillPolygon(surroundingPolygon);
                        }
                    }
                }

                if (demarcationOfSurroundingPoints != null) {
                    // Kept in the outer variable so the red outline drawn after the grid lines
                    // reuses the same translated shape.
                    _demarcationOfSurroundingPoints = new Polygon(demarcationOfSurroundingPoints.xpoints, demarcationOfSurroundingPoints.ypoints, demarcationOfSurroundingPoints.npoints);
                    _demarcationOfSurroundingPoints.translate(offsetImageX, offsetImageY);

                    imageGraphics.setColor(colorActiveSurroundingDemarcation);
                    imageGraphics.fillPolygon(_demarcationOfSurroundingPoints);
                }
            }

            // Inactive grid lines go down first, so active connections are drawn over them.
            paintPointInterconnections(imageGraphics);
            paintActivePointInterconnections(imageGraphics);

            // Drawn after the grid lines so the outline stays visible over them.
            if (bPaintSelected && _demarcationOfSurroundingPoints != null) {
                imageGraphics.setColor(Color.RED);
                imageGraphics.drawPolygon(_demarcationOfSurroundingPoints);
            }

        }

        // Called outside the manipulatingPoints check; in passive mode paintPoints still draws
        // every point as a small dot.
        paintPoints(imageGraphics);

        if ((lastSelectedWarpMatrixPoint != null) && (floater != null)) {
            // Trigger a display of the coordinates in the coordinates window
            final WarpMatrixPoint _lastSelectedWarpMatrixPoint    = lastSelectedWarpMatrixPoint;
            final WarpSurface _warpSurface      = warpSurface;
            // Captured too: a full-screen toggle may drop the floater before this runs.
            final FloaterDialog _floater        = floater;

            // invokeLater defers the coordinate update until after the current paint returns,
            // keeping floater changes out of the paint pass.
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    _floater.propagatePointCoords(_lastSelectedWarpMatrixPoint, _warpSurface);
                }
            });
        }

        // Paint the borders of the resolution area in blue
        imageGraphics.setColor(Color.BLUE);
        // The border starts at the offset origin and has the resolution size, so it marks where
        // the unwarped output area sits inside an enlarged image.
        imageGraphics.drawRect(offsetImageX, offsetImageY, warpSurface.getResolutionWidth()  , warpSurface.getResolutionHeight() );
        imageGraphics.dispose();

        // Source and destination rectangles are equal, so only the clip region is copied one to
        // one from the buffer to the screen.
        Rectangle rb = g.getClipBounds();
        g.drawImage(imageTMP, rb.x, rb.y, rb.x + rb.width, rb.y + rb.height, rb.x, rb.y, rb.x + rb.width, rb.y + rb.height, null);

    }

    /**
     * Return the color based on the point coordinates in the warp matrix.
     *
     * @param row grid row index
     * @param col grid column index
     */
    private Color getColorPoint(int row, int col) {
        // Checks run from the coarsest level down, so a cell takes the colour of the largest power
        // of two, up to 32, that divides both row and column. Example: row 8, col 24 fails 32,
        // fails 16 because 8 mod 16 is 8, then passes 8, giving green. Any odd index keeps the
        // pale default.
        Color colorPoint = new Color(240, 220, 240);

        if ((col % 32 == 0) && (row % 32 == 0)) {
            colorPoint = new Color(255, 0, 0);
        } else if ((col % 16 == 0) && (row % 16 == 0)) {
            colorPoint = new Color(160, 0, 0);
        } else if ((col % 8 == 0) && (row % 8 == 0)) {
            colorPoint = new Color(0, 255, 0);
        } else if ((col % 4 == 0) && (row % 4 == 0)) {
            colorPoint = new Color(0, 0, 255);
        } else if ((col % 2 == 0) && (row % 2 == 0)) {
            colorPoint = new Color(192, 160, 192);
        }
        return colorPoint;
    }

    /**
     * Return the diameter of the point based on the point coordinates in the warp matrix.
     */
    private int getDiameterActivePoint(int row, int col) {
        // Same hierarchy as getColorPoint: 22 pixels for multiples of 32, down to 14 for multiples
        // of 2 and 12 otherwise; cell (0,0) gets 22.
        int diameter = 0;
        if ((col % 32 == 0) && (row % 32 == 0)) {
            diameter = 22;
        } else if ((col % 16 == 0) && (row % 16 == 0)) {
            diameter = 20;
        } else if ((col % 8 == 0) && (row % 8 == 0)) {
            diameter = 18;
        } else if ((col % 4 == 0) && (row % 4 == 0)) {
            diameter = 16;
        } else if ((col % 2 == 0) && (row % 2 == 0)) {
            diameter = 14;
        } else {
            diameter = 12;
        }
        return diameter;
    }

    private int getDiameterInActivePoint( int row, int col ) {
        // Every cell gets 8, whatever row and col are.
        int diameter = 8;
        return diameter;
    }


    private int getDiameterAxisPoint() {
        int diameter = 0;

        // Cell (8,8) sits on the multiple-of-8 level, so this returns 18; paintPoints adds 12 to
        // make a 30-pixel axis marker.
        diameter = getDiameterActivePoint(8, 8);

        return diameter;
    }


    /**
     * paintPoints
     * paint the points on the warp matrix
     */
    @Override
    protected void paintPoints(Graphics g) {

        // Paint points in matrix
        for (int i = 0; i < warpSurface.getWarpMatrix().getRows(); i++) {
            // Loop bounds come from the warp matrix, while points are fetched through warpSurface
            // with the row first.
            for (int ix = 0; ix < warpSurface.getWarpMatrix().getCols(); ix++) {

                WarpMatrixPoint point = warpSurface.getWarpMatrixPoint(i, ix);

                int inactiveDiameter = 0;
                int activeDiameter = 0;
                int selectedDiameter = 0;

                int activeOffsetCenter = 0;
                int inactiveOffsetCenter = 0;
                int selectedOffsetCenter = 0;

                activeDiameter = getDiameterActivePoint(i, ix);
                inactiveDiameter = getDiameterInActivePoint(i, ix);

                // Example for cell (16,16): active 20, selected 32, inactive 8. The negated halves
                // -10, -16 and -4 place each oval's bounding box so its centre falls on the point.
                selectedDiameter = activeDiameter + 12; // This point is bigger

                // Center is considered the middle of the circle path (0,0)
                activeOffsetCenter = (activeDiameter / 2) * -1;
                inactiveOffsetCenter = (inactiveDiameter / 2) * -1;
                selectedOffsetCenter = (selectedDiameter / 2) * -1;

                // Active and inactive points are told apart only while manipulating; passive mode
                // draws every point as an inactive dot.
                if (manipulatingPoints) {
                    // Point is active
                    if (point.isActive()) {
                        // Paint a highlight shadow behind the selected point
                        if ((lastSelectedWarpMatrixPoint == point) && bPaintSelected) {
                            // The shadow goes down first and is 12 pixels wider than the active
                            // dot, so it shows as a ring behind it.
                            g.setColor(new Color(255, 224, 128));
                            g.fillOval(point.getIntX() + selectedOffsetCenter + offsetImageX, point.getIntY() + selectedOffsetCenter + offsetImageY, selectedDiameter, selectedDiameter);
                        }

                        // Paint the active point
                        g.setColor(getColorPoint(i, ix));
                        g.fillOval(point.getIntX() + activeOffsetCenter + offsetImageX, point.getIntY() + activeOffsetCenter + offsetImageY, activeDiameter, activeDiameter);

                        // A multi-selected point gets two concentric dots in alternating red and
                        // yellow; the inner one is 4 smaller and shifted by 2 so it keeps the same
                        // centre.
                        if (isMultiSelectPoint(point)) {
                            // getColorPoint yields pure red at multiples of 32, which equals
                            // Color.RED, so those points start with yellow to stand out from their
                            // own dot.
                            if (Color.RED.equals(g.getColor())) {
                                g.setColor(Color.YELLOW);
                            } else {
                                g.setColor(Color.RED);
                            }
                            g.fillOval(point.getIntX() + inactiveOffsetCenter + offsetImageX, point.getIntY() + inactiveOffsetCenter + offsetImageY, inactiveDiameter, inactiveDiameter);
                            inactiveOffsetCenter = inactiveOffsetCenter + 2;
                            inactiveDiameter = inactiveDiameter - 4;
                            if (g.getColor() == Color.YELLOW) {
                                g.setColor(Color.RED);
                            } else {
                                g.setColor(Color.YELLOW);
                            }
                            g.fillOval(point.getIntX() + inactiveOffsetCenter + offsetImageX, point.getIntY() + inactiveOffsetCenter + offsetImageY, inactiveDiameter, inactiveDiameter);
                        }

                        // Paint X point = selected
                        if ((lastSelectedWarpMatrixPoint == point) && bPaintSelected) {

                            // The cross spans the diagonal of the selection shadow. Each arm
                            // reaches selectedDiameter/2 times cos 45° from the centre, for
                            // example 16 × 0.707 ≈ 11.3 pixels for a 32-pixel shadow.
                            g.setColor(new Color(11, 91, 137));
                            g.drawLine(Math.round((float) (point.getIntX() + offsetImageX - ((selectedDiameter / 2.0) * Math.cos(Math.PI / 4.0)))),
                                       Math.round((float) (point.getIntY() + offsetImageY - ((selectedDiameter / 2.0) * Math.cos(Math.PI / 4.0)))),
                                       Math.round((float) (point.getIntX() + offsetImageX + ((selectedDiameter / 2.0) * Math.cos(Math.PI / 4.0)))),
                                       Math.round((float) (point.getIntY() + offsetImageY + ((selectedDiameter / 2.0) * Math.cos(Math.PI / 4.0)))));

                            g.drawLine(Math.round((float) (point.getIntX() + offsetImageX + ((selectedDiameter / 2.0) * Math.cos(Math.PI / 4.0)))),
                                       Math.round((float) (point.getIntY() + offsetImageY - ((selectedDiameter / 2.0) * Math.cos(Math.PI / 4.0)))),
                                       Math.round((float) (point.getIntX() + offsetImageX - ((selectedDiameter / 2.0) * Math.cos(Math.PI / 4.0)))),
                                       Math.round((float) (point.getIntY() + offsetImageY + ((selectedDiameter / 2.0) * Math.cos(Math.PI / 4.0)))));
                        }
                    }
                    // Point is not active
                    else {
                        g.setColor(getColorPoint(i, ix));
                        g.fillOval(point.getIntX() + inactiveOffsetCenter + offsetImageX, point.getIntY() + inactiveOffsetCenter + offsetImageY, inactiveDiameter, inactiveDiameter);
                    }
                }
                // Warping is passive - not manipulating points
                else {
                    g.setColor(getColorPoint(i, ix));
                    g.fillOval(point.getIntX() + inactiveOffsetCenter + offsetImageX, point.getIntY() + inactiveOffsetCenter + offsetImageY, inactiveDiameter, inactiveDiameter);
                }
            }
        }

        // Paint the rotation 'axis point'
        if ( bPaintRotationCenter ) {
            // Also paint a 'cross center' for the rotation center
            double cx = warpSurface.getHierarchicX(WarpHierarchicMatrix.WarpingMode.WARPING_MODE_AXIS_POSITION, 16, 16) + offsetImageX;
            // The axis position is read from hierarchic cell (16,16) in axis-position mode and
            // shifted by the offsets, so cx and cy are already in image coordinates.
            double cy = warpSurface.getHierarchicY(WarpHierarchicMatrix.WarpingMode.WARPING_MODE_AXIS_POSITION, 16, 16) + offsetImageY;

            int axisPointDiameter           = 0;

            int axisPointOffsetCenter       = 0;
            // 18 from cell (8,8) plus 12 gives 30, so the offset is -15.
            axisPointDiameter               = getDiameterAxisPoint();
            axisPointDiameter               = axisPointDiameter + 12; // This point is bigger
            axisPointOffsetCenter           = (axisPointDiameter / 2) * -1;                         // Center is considered the middle of the circle path (0,0)

            g.setColor(new Color(255, 128, 0));
            g.fillOval(Math.round((float) cx) + axisPointOffsetCenter, Math.round((float)cy) + axisPointOffsetCenter, axisPointDiameter, axisPointDiameter);

            // cx and cy already include the image offset
            g.setColor(new Color(11, 91, 137));
            // Same diagonal cross as on a selected point: 15 × cos 45° ≈ 10.6 pixels from the
            // centre per arm.
            g.drawLine(Math.round((float) (cx - ((axisPointDiameter / 2.0) * Math.cos(Math.PI / 4.0)))),
                    Math.round((float)(cy - ((axisPointDiameter / 2.0) * Math.cos(Math.PI / 4.0)))),
                    Math.round((float)(cx + ((axisPointDiameter / 2.0) * Math.cos(Math.PI / 4.0)))),
                    Math.round((float)(cy + ((axisPointDiameter / 2.0) * Math.cos(Math.PI / 4.0)))));

            g.drawLine(Math.round((float)(cx + ((axisPointDiameter / 2.0) * Math.cos(Math.PI / 4.0)))),
                    Math.round((float)(cy - ((axisPointDiameter / 2.0) * Math.cos(Math.PI / 4.0)))),
                    Math.round((float)(cx - ((axisPointDiameter / 2.0) * Math.cos(Math.PI / 4.0)))),
                    Math.round((float)(cy + ((axisPointDiameter / 2.0) * Math.cos(Math.PI / 4.0)))));

        }
    }


    /**
     * Paint the Interconnections between the active points in the warp matrix
     *
     * @param g Graphics
     *          g
     */
    @Override
    protected void paintActivePointInterconnections(Graphics g) {

        // Each active point links only to its active neighbours to the left and above, as found by
        // warpSurface, so each connection is drawn from one end only; a null neighbour draws
        // nothing.
        if (paintActivePointInterconnection) {

            // Diplay all active Points
            for (int i = 0; i < warpSurface.getWarpMatrix().getRows(); i++) {
                for (int ix = 0; ix < warpSurface.getWarpMatrix().getCols(); ix++) {

                    WarpMatrixPoint point = warpSurface.getWarpMatrixPoint(i, ix);

                    // Point is active
                    if (point.isActive()) {

                        WarpMatrixPoint leftNeighbour = warpSurface.getActivePointLeft(point);
                        WarpMatrixPoint topNeighbour = warpSurface.getActivePointUp(point);

                        // Draw the connections
                        g.setColor(colorActivePointIntersection);

                        if (leftNeighbour != null) {
                            g.drawLine(point.getIntX() + offsetImageX, point.getIntY() + offsetImageY, leftNeighbour.getIntX() + offsetImageX, leftNeighbour.getIntY() + offsetImageY);
                        }

                        if (topNeighbour != null) {

                            g.drawLine(point.getIntX() + offsetImageX, point.getIntY() + offsetImageY, topNeighbour.getIntX() + offsetImageX, topNeighbour.getIntY() + offsetImageY);
                        }

                    }
                }
            }

        }
    }

    @Override
    protected void paintPointInterconnections( Graphics g ) {

        // Same left and top scheme over every point regardless of state, using
        // getNeighborWarpMatrixPoint with LEFT_POINT and TOP_MIDDLE_POINT.
        if (paintInactivePointInterconnection) {

            // Diplay all Points
            for (int i = 0; i < warpSurface.getWarpMatrix().getRows(); i++) {
                for (int ix = 0; ix < warpSurface.getWarpMatrix().getCols(); ix++) {

                    WarpMatrixPoint point = warpSurface.getWarpMatrixPoint(i, ix);

                    WarpMatrixPoint leftNeighbour = warpSurface.getNeighborWarpMatrixPoint(point, WarpSurface.LEFT_POINT);
                    WarpMatrixPoint topNeighbour = warpSurface.getNeighborWarpMatrixPoint(point, WarpSurface.TOP_MIDDLE_POINT);

                    // Draw the connections
                    g.setColor(colorInactivePointIntersection);

                    if (leftNeighbour != null) {
                        g.drawLine(point.getIntX() + offsetImageX, point.getIntY() + offsetImageY, leftNeighbour.getIntX() + offsetImageX, leftNeighbour.getIntY() + offsetImageY);
                    }

                    if (topNeighbour != null) {

                        g.drawLine(point.getIntX() + offsetImageX, point.getIntY() + offsetImageY, topNeighbour.getIntX() + offsetImageX, topNeighbour.getIntY() + offsetImageY);
                    }
                }
            }
        }
    }

    @Override
    public void update(Graphics g) {
        // Goes straight to paint, which redraws the whole buffer.
        paint(g);
    }

    @Override
    public void refreshSelection() {

        // In axis-position mode the selection highlight is hidden and the axis marker shown. The
        // toggler gets getHierarchicX and getHierarchicY at (0,0), rounded to whole pixels.
        if ( warpSurface.getSelectedMode() == WarpHierarchicMatrix.WarpingMode.WARPING_MODE_AXIS_POSITION) {
            // Each flag is changed, and invalidate called, only when its value differs, so
            // repeated calls in the same mode change nothing.
            if ( bPaintSelected ) {
                bPaintSelected = false;
                invalidate();
            }
            if ( !bPaintRotationCenter ) {
                bPaintRotationCenter = true;
                // Just reset the paint previous effect
                invalidate();
            }
            if ( frameToggler != null ) {
                frameToggler.showWarpGridAxisSelectionPoint(Math.round((float)warpSurface.getHierarchicX(0,0)), Math.round((float)warpSurface.getHierarchicY(0,0)));
            }
        }
        else if ( warpSurface.getSelectedMode() == WarpHierarchicMatrix.WarpingMode.WARPING_MODE_ROTATE ) {
            // Rotate mode shows both the selection and the axis marker.
            if ( !bPaintSelected ) {
                bPaintSelected = true;
                // Just reset the paint previous effect
                invalidate();
            }
            if ( !bPaintRotationCenter ) {
                bPaintRotationCenter = true;
                // Just reset the paint previous effect
                invalidate();
            }
            if ( frameToggler != null ) {
                if ( lastSelectedWarpMatrixPoint != null ) {
                    // This call takes the column first, then the row; with no selection the
                    // toggler's selection is cleared instead.
                    frameToggler.showWarpGridSelectionPoint(lastSelectedWarpMatrixPoint.getColumn(), lastSelectedWarpMatrixPoint.getRow());
                } else {
                    frameToggler.clearWarpGridSelection();
                }
            }
        }
        else {
            // Every other mode shows the selection and hides the axis marker; the toggler is
            // updated the same way as in rotate mode.
            if ( !bPaintSelected ) {
                bPaintSelected = true;
                // Just reset the paint previous effect
                invalidate();
            }
            if ( bPaintRotationCenter ) {
                bPaintRotationCenter = false;
                // Just reset the paint previous effect
                invalidate();
            }

            if ( frameToggler != null ) {
                if ( lastSelectedWarpMatrixPoint != null ) {
                    frameToggler.showWarpGridSelectionPoint(lastSelectedWarpMatrixPoint.getColumn(), lastSelectedWarpMatrixPoint.getRow());
                } else {
                    frameToggler.clearWarpGridSelection();
                }
            }

        }
    }
}
