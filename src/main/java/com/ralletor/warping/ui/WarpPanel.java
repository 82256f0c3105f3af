package com.ralletor.warping.ui;

import com.ralletor.warping.calculator.InterpolationCalculator;
import com.ralletor.warping.calculator.LinearInterpolationCalculator;
import com.ralletor.warping.dao.WarpHardEdge;
import com.ralletor.warping.dao.WarpMatrix;
import com.ralletor.warping.dao.WarpNode;
import com.ralletor.warping.ui.util.WarpImageUtil;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Polygon;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;

/**
 * Extension of the <code>AbstractMouseWarpPanel</code>. This class paints the warp nodes with their
 * problem indication colors, the demarcations of the selected and multiselected nodes, the node
 * interconnections, the hard edges and either a background image or a plain background color.
 */
public class WarpPanel extends AbstractMouseWarpPanel {

    // Dot images
    private Image nonActiveDot, activeOKDot, activeMultiSelectDot,
            activeWarningDot, activeErrorDot;

    // Demarcation colors
    private Color colorActiveNodesDemarcation = Color.YELLOW;
    private Color colorActiveSurroundingDemarcation = new Color(255, 255, 100);
    private Color colorMultiSelectNodesDemarcation = new Color(230, 255, 100);
    private Color colorMultiSelectSurroundingDemarcation = new Color(200,
            255, 100);

    // we use an <code>InterpolationCalculator</code> implementation to calculate the interpolation area of the current node
    private InterpolationCalculator interpolationCalculator;


    public WarpPanel(FrameToggler frameToggler) {
        super(frameToggler);
        nonActiveDot = WarpImageUtil.getImageIcon(
                "/images/bullet_ball_glass_grey.png").getImage();
        activeOKDot = WarpImageUtil.getImageIcon(
                "/images/bullet_ball_glass_green.png").getImage();
        activeWarningDot = WarpImageUtil.getImageIcon(
                "/images/bullet_ball_glass_yellow.png").getImage();
        activeErrorDot = WarpImageUtil.getImageIcon(
                "/images/bullet_ball_glass_red.png").getImage();
        activeMultiSelectDot = WarpImageUtil.getImageIcon(
                "/images/bullet_ball_glass_red_multiselect.png").getImage();
        interpolationCalculator = new LinearInterpolationCalculator();
    }



    /**
     * It can occure that a <code>WarpNode</code> that is in the multiselect
     * group becomes inactive. Remember that the multiselect group in the case of
     * manual node selection is reconstructed every time one of the nodes from the
     * multiselect group is selected. So this happens.
     * It is computationally inexpensive to check items of the multiselect group
     */
    private void removeInactiveMultiSelectNodes(){
        // Nodes to drop are collected first and removed afterwards, because removing from the list
        // while iterating it would throw a ConcurrentModificationException. The list is only
        // allocated once an inactive node is found.
        List<WarpNode> tmp = null;
        for(WarpNode tmpNode : multiSelectWarpNodes){
            if(!tmpNode.isActive()){
                if(tmp == null){
                    tmp = new ArrayList<WarpNode>(multiSelectWarpNodes.size());
                }
                tmp.add(tmpNode);
            }
        }
        if(tmp!= null){
            for(WarpNode tmpNode : tmp){
                multiSelectWarpNodes.remove(tmpNode);
            }
        }
    }


    private Image offScreenImage = null;
    private Graphics2D imageGraphics;

    @Override
    public void paint(Graphics graphics) {
        super.paint(graphics);
        // This has to run before the demarcations are painted, so that inactive nodes are not
        // interpolated or filled below.
        removeInactiveMultiSelectNodes();
        // Nothing to paint on while the panel has no area.
        if(getWidth() <= 0 || getHeight() <= 0){
            return;
        }
        // create a temp image to paint on off-screen, again whenever the panel's size changed
        if(offScreenImage == null || offScreenImage.getWidth(null) != getWidth() || offScreenImage.getHeight(null) != getHeight()){
            int width = getWidth();
            int height = getHeight();
            offScreenImage = createImage(width, height);
            Graphics offG = offScreenImage.getGraphics();
            offG.setColor(Color.BLACK);
            offG.fillRect(0,0,width, height);
            imageGraphics = (Graphics2D) offScreenImage.getGraphics();
        }


        // draw background image
        if (showBackGroundImage && warpMatrix.getActiveColumns() > 3) {
            ImageIcon eye = WarpImageUtil
                    .getImageIcon("/images/Barco_eye.jpg");
            if (eye != null) {
                imageGraphics.drawImage(eye.getImage(), 0, 0,
                        getWidth(), getHeight(), null);
            } else {
                // The background drawing is skipped and the rest of the frame is still painted.
                logger.debug("Image not found.");
            }
        } else if (backGroundColor != null) { // just set the background color
            imageGraphics.setColor(backGroundColor);
            imageGraphics.fillRect(0, 0, getWidth(),
                    getHeight());
        }

        // Paint order matters because later fills cover earlier ones. It goes multiselect areas,
        // then the central active area, then multiselect surroundings, then the selected node's
        // surroundings, then the lines, and last the nodes on top.
        if (manipulatingNodes) {
            if (lastSelectedWarpNode != null) {
                // The interpolation runs before the demarcations of the last selected node are
                // computed.
                interpolationCalculator.calculateInterpolation(
                        lastSelectedWarpNode, warpMatrix);
            }
            // Both demarcation calls are made even when no node is selected.
            computeDemarcationForSurroundingActiveNodes(lastSelectedWarpNode);
            computeDemarcationForSurroundingNormalNodes(lastSelectedWarpNode);

            // Paint demarcation for multiselected Nodes
            if (multiSelectWarpNodes != null) {
                for (WarpNode tmpNode : multiSelectWarpNodes) {
                    // Each multiselect node is interpolated right before its polygon is taken.
                    interpolationCalculator.calculateInterpolation(tmpNode,
                            warpMatrix);
                    Polygon activePolygon = getDemarcationPolygon(tmpNode, true);
                    imageGraphics
                            .setColor(colorMultiSelectNodesDemarcation);
                    imageGraphics.fillPolygon(activePolygon);
                }
                // and the central node
                if (demarcationOfActiveNodes != null) {
                    imageGraphics.setColor(colorActiveNodesDemarcation);
                    imageGraphics.fillPolygon(demarcationOfActiveNodes);
                }
                // now the surounding nodes
                for (WarpNode tmpNode : multiSelectWarpNodes) {
                    Polygon surroundingPolygon = getDemarcationPolygon(
                            tmpNode, false);
                    imageGraphics
                            .setColor(colorMultiSelectSurroundingDemarcation);
                    imageGraphics.fillPolygon(surroundingPolygon);
                }
            }

            if (demarcationOfSurroundingNodes != null) {
                imageGraphics
                        .setColor(colorActiveSurroundingDemarcation);
                imageGraphics.fillPolygon(demarcationOfSurroundingNodes);
                imageGraphics.setColor(Color.RED);
                imageGraphics.drawPolygon(demarcationOfSurroundingNodes);
            }

            paintNodeInterconnections(imageGraphics);
            paintActiveNodeInterconnections(imageGraphics);
        }
        paintNodes(imageGraphics);

        // at his point the lastSelectedWarpNode is set so we can pass it to the floater.
        if (lastSelectedWarpNode != null && floater != null) {
            floater.propagateNodeCoords(lastSelectedWarpNode);
            floater.propagateMatrix(warpMatrix);
        }

        // paint hard edges - when not in the "Node Manipulating" mode or when they are chosen to be shown
        if(!manipulatingNodes || showHardEdgesMenu.isSelected()){
            paintHardEdges(imageGraphics);
            // The selected hard edge reaches the floater only outside manipulation mode, the same
            // rule that decides its highlight.
            if (lastSelectedHardEdge != null && floater != null && !manipulatingNodes) {
                floater.propagateHardEdgeCoords(lastSelectedHardEdge);
            }
        }

        // at the end - draw the temporal image
        graphics.drawImage(offScreenImage, 0, 0, null);
    }


    /**
     * Paint Warp Hard Edges along screen height and screen width
     *
     * @param g
     *            the current graphics
     */
    protected void paintHardEdges(Graphics g) {
        // Vertical edges are drawn as vertical lines at x = coordinate over the full panel
        // height.
        List<WarpHardEdge> edges = warpMatrix
                .getWarpHardEdges(WarpConstants.HARD_EDGES_VERTICAL);
        Color hardEdgeColor;
        for (WarpHardEdge edge : edges) {
            // if the current hard edge is the mouse clicked hard edge - draw it in the active color
            if ((lastSelectedHardEdge != null) && (lastSelectedHardEdge == edge) && !manipulatingNodes) {
                hardEdgeColor = colorActiveHardEdge;
            } else { // else draw it in the inactive color
                hardEdgeColor = colorInActiveHardEdge;
            }

            g.setColor(hardEdgeColor);
            g.drawLine(edge.getCoordinate(), 0, edge.getCoordinate(),
                    this.getHeight());
        }

        // Horizontal edges are drawn as horizontal lines at y = coordinate over the full panel
        // width.
        edges = warpMatrix
                .getWarpHardEdges(WarpConstants.HARD_EDGES_HORIZONTAL);
        for (WarpHardEdge edge : edges) {
            // if the current hard edge is the mouse clicked hard edge - draw it in the active color
            if ((lastSelectedHardEdge != null) && (lastSelectedHardEdge == edge) && !manipulatingNodes) {
                hardEdgeColor = colorActiveHardEdge;
            } else { // else draw it in the inactive color
                hardEdgeColor = colorInActiveHardEdge;
            }

            g.setColor(hardEdgeColor);
            g.drawLine(0, edge.getCoordinate(), this.getWidth(),
                    edge.getCoordinate());
        }
    }


    /**
     * This method overrides <code>AbstractMouseWarpPanel#paintNodes</code>
     * to take into account the different warp node colors.
     *
     * @see com.ralletor.warping.ui.AbstractMouseWarpPanel#paintNodes(java.awt.Graphics)
     */
    @Override
    protected void paintNodes(Graphics g) {
        // Walks a fixed grid of 25 rows by 33 columns. The warp matrix has to return a non-null
        // node for every index in that range, or the paint stops with an exception.
        for (int row = 0; row < WarpMatrix.MAX_ROWS; row++) {
            for (int col = 0; col < WarpMatrix.MAX_COLS; col++) {
                WarpNode node = warpMatrix.getWarpNode(row, col);

                Image tmpImage = null;
                int originalDim = 18;
                int originalDimNonActive = 8;
                int nodeSize = originalDim;
                int nonActiveNodeSize = originalDimNonActive;
                // Puts the image's top-left corner half a dot size up and left of the node. With
                // originalDim 18, enhancer is -9, so a node at (100, 50) is drawn as a 20x20 image
                // from (91, 41).
                int enhancer = originalDim / -2;
                // With originalDimNonActive 8 this gives -4, so a small dot for a node at (100,
                // 50) is drawn 10x10 from (96, 46).
                int nonActiveEnhancer = originalDimNonActive / -2;
                if (manipulatingNodes) {
                    if (node.isActive()) {
                        tmpImage = activeOKDot;
                        // Membership in the multiselect group overrides the indicator level when
                        // choosing the dot.
                        if (isMultiSelectNode(node)) {
                            tmpImage = activeMultiSelectDot;
                        } else {
                            // Only the OK, warning and error levels are accepted. Any other value throws and
                            // aborts the whole paint.
                            int level = node.getIndicatorLevelAll();
                            if (level == WarpNode.INDICATOR_LEVEL_OK) {
                                tmpImage = activeOKDot;
                            } else if (level == WarpNode.INDICATOR_LEVEL_WARNING) {
                                tmpImage = activeWarningDot;
                            } else if (level == WarpNode.INDICATOR_LEVEL_ERROR) {
                                tmpImage = activeErrorDot;
                            } else {
                                throw new IllegalStateException(
                                        "Unknown indication level.");
                            }
                        }
                        g
                                .drawImage(
                                        tmpImage,
                                        node.getScreenX() + enhancer,
                                        node.getScreenY() + enhancer,
                                        nodeSize + 2,
                                        nodeSize + 2, null);

                    } else {
                        // Inactive nodes still get their indicator color in manipulation mode, but
                        // at the small size.
                        Image inactiveImage;
                        int level = node.getIndicatorLevelAll();
                        if (level == WarpNode.INDICATOR_LEVEL_OK) {
                            inactiveImage = activeOKDot;
                        } else if (level == WarpNode.INDICATOR_LEVEL_WARNING) {
                            inactiveImage = activeWarningDot;
                        } else if (level == WarpNode.INDICATOR_LEVEL_ERROR) {
                            inactiveImage = activeErrorDot;
                        } else {
                            throw new IllegalStateException(
                                    "Unknown indication level.");
                        }
                        g
                                .drawImage(
                                        inactiveImage,
                                        node.getScreenX() + nonActiveEnhancer,
                                        node.getScreenY() + nonActiveEnhancer,
                                        nonActiveNodeSize + 2,
                                        nonActiveNodeSize + 2, null);
                    }
                } else {
                    // Outside manipulation mode every node is drawn as the same small grey dot,
                    // whatever its state.
                    g
                            .drawImage(
                                    nonActiveDot,
                                    node.getScreenX() + nonActiveEnhancer,
                                    node.getScreenY() + nonActiveEnhancer,
                                    nonActiveNodeSize + 2,
                                    nonActiveNodeSize + 2, null);
                }
            }
        }
    }


    /**
     * Paint connections between active nodes. Form a grid by connecting the
     * active nodes with - for left; | for top
     *
     * @param g
     *            the graphics to paint on
     */
    @Override
    protected void paintActiveNodeInterconnections(Graphics g) {

        if (paintActiveNodeInterconnection) {
            for (int row = 0; row < WarpMatrix.MAX_ROWS; row++) {
                for (int col = 0; col < WarpMatrix.MAX_COLS; col++) {
                    WarpNode node = warpMatrix.getWarpNode(row, col);
                    // Linking each active node only to its nearest active left and upper node
                    // draws every grid line once.
                    if (node.isActive()) {
                        WarpNode leftNeighbour = warpMatrix
                                .getActiveNodeLeft(node);
                        WarpNode topNeighbour = warpMatrix
                                .getActiveNodeUp(node);
                        g
                                .setColor(colorActiveNodeIntersection);
                        if (leftNeighbour != null)
                            g.drawLine(node.getScreenX(), node.getScreenY(),
                                    leftNeighbour.getScreenX(), leftNeighbour
                                            .getScreenY());
                        if (topNeighbour != null)
                            g.drawLine(node.getScreenX(), node.getScreenY(),
                                    topNeighbour.getScreenX(), topNeighbour
                                            .getScreenY());
                    }
                }
            }
        }
    }


    /**
     * Paint the lines between all warp nodes (active or inactive) - left and
     * top neighbours
     *
     * @param g
     *            current graphics
     */
    @Override
    protected void paintNodeInterconnections(Graphics g) {
        if (paintInactiveNodeInterconnection) {
            for (int row = 0; row < WarpMatrix.MAX_ROWS; row++) {
                for (int col = 0; col < WarpMatrix.MAX_COLS; col++) {
                    WarpNode node = warpMatrix.getWarpNode(row, col);
                    // A null neighbour means no line is drawn in that direction.
                    WarpNode leftNeighbour = warpMatrix.getNeighborWarpNode(
                            node, WarpMatrix.LEFT_NODE);
                    WarpNode topNeighbour = warpMatrix.getNeighborWarpNode(
                            node, WarpMatrix.TOP_MIDDLE_NODE);
                    g
                            .setColor(colorInactiveNodeIntersection);
                    if (leftNeighbour != null)
                        g.drawLine(node.getScreenX(), node.getScreenY(),
                                leftNeighbour.getScreenX(), leftNeighbour
                                        .getScreenY());
                    if (topNeighbour != null)
                        g.drawLine(node.getScreenX(), node.getScreenY(),
                                topNeighbour.getScreenX(), topNeighbour
                                        .getScreenY());
                }
            }
        }

    }



    @Override
    public void update(Graphics g) {
        // This calls paint directly instead of clearing the area first. The buffer copy repaints
        // everything it covers.
        paint(g);
    }


}
