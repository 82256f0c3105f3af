package com.ralletor.warping.dao;

import com.ralletor.afw.log.Logger;
import com.ralletor.warping.ui.WarpConstants;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JOptionPane;

/**
 * This class is our model for the warping nodes.
 * 
 */
public class WarpMatrix {
  private Logger logger = Logger.getInstanceFor(this.getClass());

  public static final int MAX_COLS = 33;
  public static final int MAX_ROWS = 25;
  public static final int MAX_VERTICAL_HARD_EDGES = 1;
  public static final int MAX_HORIZONTAL_HARD_EDGES = 1;

  // Orientation for getting neighbors
  public static final int TOP_LEFT_NODE = 1;
  public static final int TOP_MIDDLE_NODE = 2;
  public static final int TOP_RIGHT_NODE = 3;
  public static final int LEFT_NODE = 4;
  public static final int RIGHT_NODE = 5;
  public static final int BOTTOM_LEFT_NODE = 6;
  public static final int BOTTOM_MIDDLE_NODE = 7;
  public static final int BOTTOM_RIGHT_NODE = 8;

  private WarpNode[][] warpNodes;

  private int activeCols = -1;
  private int activeRows = -1;
  private int activeColumnDelta = -1;
  private int activeRowDelta = -1;

  private int outputResolutionWidth;
  private int outputResolutionHeight;

  private int inputResolutionWidth;
  private int inputResolutionHeight;

  /**
   * Each count n divides the grid evenly because (MAX-1) is a multiple of (n-1): 24 for rows, 32
   * for columns. These arrays are the only values that increase and decrease accept.
   */
  private Integer[] possibleActiveRows = {2, 3, 5, 9, 25};
  private Integer[] possibleActiveColumns = {2, 3, 5, 9, 17, 33};

  // Hard Edges
  private List<WarpHardEdge> horizontalHardEdges = new ArrayList<WarpHardEdge>();
  private List<WarpHardEdge> verticalHardEdges = new ArrayList<WarpHardEdge>();

  // Cylindrical Warp Parameters
  private String cylindricalWarpType;
  private double cylindricalWarpIndentation;
  private double cylindricalWarpGradient;

  public WarpMatrix() {
    createMatrix();
  }

  public void setOutputResolution(int outputResolutionWidth, int outputResolutionHeight) {
    this.outputResolutionWidth = outputResolutionWidth;
    this.outputResolutionHeight = outputResolutionHeight;
  }

  public void setInputResolution(int inputResolutionWidth, int inputResolutionHeight) {
    this.inputResolutionWidth = inputResolutionWidth;
    this.inputResolutionHeight = inputResolutionHeight;
  }

  public int getOutputResolutionWidth() {
    return outputResolutionWidth;
  }

  public int getOutputResolutionHeight() {
    return outputResolutionHeight;
  }

  public int getInputResolutionWidth() {
    return inputResolutionWidth;
  }

  public int getInputResolutionHeight() {
    return inputResolutionHeight;
  }

  private void createMatrix() {
    logger.debug("Initializing matrix for 33x25 (CxR).");

    // Indexed [row][col]. Every node starts inactive, at screen position 0,0, until initNodes is
    // called.
    warpNodes = new WarpNode[MAX_ROWS][MAX_COLS];

    for (int row = 0; row < MAX_ROWS; row++) {
      for (int col = 0; col < MAX_COLS; col++) {
        WarpNode node = new WarpNode(row, col);
        warpNodes[row][col] = node;
      }
    }
  }

  public void setNodeActive(int row, int col) {
    if (row < 0 || row >= MAX_ROWS) {
      throw new IllegalArgumentException("Nbr of active rows should be between 0 and " + (MAX_ROWS - 1) + ".");
    }

    if (col < 0 || col >= MAX_COLS) {
      throw new IllegalArgumentException("Nbr of active columns should be between 0 and " + (MAX_COLS - 1) + ".");
    }

    // getWarpRow only logs for row 25; the range was already checked above.
    WarpNode[] rowOfNodes = getWarpRow(row);
    WarpNode node = rowOfNodes[col];
    node.setActive(true);
  }

  /**
   * This function will make the nodes that can be used to warp set to active. This status will be used when displaying. You will be able only to move these
   * nodes in any direction, thus you will be able to make some hard edges but the other non-active nodes will remain unchanged.
   */
  public void setActiveMatrix(int activeCols, int activeRows) {
    // Counts include both outer lines, so 2 means only the corners and the edges.
    if (activeCols < 2 || activeCols > MAX_COLS) {
      throw new IllegalArgumentException("Nbr of active columns should be between 2 and " + MAX_COLS + ".");
    }

    if (activeRows < 2 || activeRows > MAX_ROWS) {
      throw new IllegalArgumentException("Nbr of active rows should be between 2 and " + MAX_ROWS + ".");
    }

    // The active panel will always have uneven number of columns/rows, except if it is a 2.
    if ((activeCols != 2) && (activeCols % 2 == 0)) {
      throw new IllegalArgumentException("Nbr of active columns should be uneven.");
    }

    if ((activeRows != 2) && (activeRows % 2 == 0)) {
      throw new IllegalArgumentException("Nbr of active rows should be uneven.");
    }

    this.activeCols = activeCols;
    this.activeRows = activeRows;

    // With the listed counts the division is exact and the last active index is MAX-1. For
    // example, 5 columns give delta 32/4 = 8, so the positions are 0, 8, 16, 24 and 32; 9 rows
    // give delta 24/8 = 3.
    int columnIntervals = (MAX_COLS - 1);
    activeColumnDelta = columnIntervals / (activeCols - 1);

    int rowIntervals = (MAX_ROWS - 1);
    activeRowDelta = rowIntervals / (activeRows - 1);

    // Now set all active points in our matrix.
    for (int row = 0; row < MAX_ROWS; row++) {
      // Only the rows at multiples of the delta are touched. Nodes already active are never
      // cleared, so callers must deactivate first when moving to a coarser grid.
      boolean rowIsActive = (row % activeRowDelta == 0);
      if (rowIsActive) {
        // Row is active, so all columns in here that are active(modulo)
        WarpNode[] nodeRow = getWarpRow(row);
        for (int i = 0; i < activeCols; i++) {
          int position = activeColumnDelta * i;
          nodeRow[position].setActive(true);
        }
      }
    }
  }

  /**
   * Nbr of active rows.
   * 
   * @return
   */
  public int getActiveRows() {
    return this.activeRows;
  }

  /**
   * Nbr of active columns.
   * 
   * @return
   */
  public int getActiveColumns() {
    return this.activeCols;
  }

  /**
   * Returns the WarpRow for a specified row nbr.
   * 
   * @param row
   * @return
   */
  private WarpNode[] getWarpRow(int row) {
    if (row < 0 || row > MAX_ROWS) {
      logger.error("Row should be between 0 and " + MAX_ROWS + ", is '" + row + "'.");
    }

    return warpNodes[row];
  }

  /**
   * Retrieves a node from the warp matrix.
   * 
   * @param row
   * @param column
   * @return
   */
  public WarpNode getWarpNode(int row, int column) {
    WarpNode[] rowOfNodes = getWarpRow(row);
    WarpNode node = rowOfNodes[column];
    return node;
  }

  /**
   * This function initializes all nodes.
   * 
   * @param viewWidth
   * @param viewHeight
   */
  public void initNodes(int viewWidth, int viewHeight) {
    logger.debug("Initializing nodes for W" + viewWidth + " x H" + viewHeight);

    if ((viewWidth == 1920 && viewHeight == 1080) || (viewWidth == 1920 && viewHeight == 1200) || (viewWidth == 2048 && viewHeight == 1080)) {
      // Grid of nodes will have 'width/32' view-width-pixels between each column
      int colSpacer = viewWidth / (MAX_COLS - 1);
      // Grid of nodes will have 'height/24' view-height-pixels between each row
      int rowSpacer = viewHeight / (MAX_ROWS - 1);
      for (int row = 0; row < MAX_ROWS; row++) {
        WarpNode[] nodeRow = getWarpRow(row);
        for (int col = 0; col < MAX_COLS; col++) {
          WarpNode node = nodeRow[col];
          // Originals are recorded only by the first call. A later call with another resolution
          // moves the nodes but keeps the first call's positions as the reference for the movement
          // indicators.
          int tmpX = col * colSpacer;
          int tmpY = row * rowSpacer;
          node.setScreenX(tmpX);
          node.setScreenY(tmpY);
          node.setResolution(viewWidth, viewHeight);
        }
      }
    } else if (viewWidth == 1400 && viewHeight == 1050) {
      // Rows use the same 43.75-pixel spacing as columns. Column 32 lands on 1400 and row 24 on
      // 1050, both the exact edges.
      double spacer = 1400 / (double) 32;

      int[] cols = new int[MAX_COLS];
      for (int i = 0; i < MAX_COLS; i++) {
        cols[i] = (int) (i * spacer);
      }

      int[] rows = new int[MAX_ROWS];
      for (int i = 0; i < MAX_ROWS; i++) {
        rows[i] = (int) (i * spacer);
      }

      for (int row = 0; row < MAX_ROWS; row++) {
        WarpNode[] nodeRow = getWarpRow(row);
        for (int col = 0; col < MAX_COLS; col++) {
          WarpNode node = nodeRow[col];
          node.setScreenX(cols[col]);
          node.setScreenY(rows[row]);
          node.setResolution(viewWidth, viewHeight);
        }
      }
    } else {
      logger.debug("Resolution (" + viewWidth + "x" + viewHeight + ") is not supported.");
      throw new IllegalStateException("Resolution not supported");
    }
  }

  /**
   * Retrieves a WarpNode for a set of screen coordinates. This will be a rectangle that determines the bounds of a possible WarpNode.
   * 
   * If no WarpNode can be found, null is returned.
   * 
   * @param screenX
   * @param screenY
   * @param offset
   * @param onlyActiveNodes
   * @return
   */
  public WarpNode getWarpNodeForScreenCoords(int screenX, int screenY, int offset, boolean onlyActiveNodes) {
    WarpNode detectedNode = null;

    int screenMinX = screenX - offset;
    int screenMaxX = screenX + offset;
    int screenMinY = screenY - offset;
    int screenMaxY = screenY + offset;

    WarpNode tmpNode = null;
    for (int row = 0; row < MAX_ROWS; row++) {
      for (int col = 0; col < MAX_COLS; col++) {
        tmpNode = getWarpNode(row, col);
        // The bounds are strict, so offset 0 never matches; a node exactly offset pixels away is
        // outside the box.
        if (tmpNode.getScreenX() > screenMinX && tmpNode.getScreenX() < screenMaxX) {
          if (tmpNode.getScreenY() > screenMinY && tmpNode.getScreenY() < screenMaxY) {
            if (onlyActiveNodes && tmpNode.isActive( )) {
              detectedNode = tmpNode;
            } else if (onlyActiveNodes == false) {
              detectedNode = tmpNode;
            }
            // A node inside the box ends only that row's column scan, even when it is inactive and
            // not taken. Later rows are still scanned, and a hit there replaces an earlier one.
            break;
          }
        }
      }
    }

    return detectedNode;
  }

  /**
   * Returns active neighbor-node of the specified node. This will go on without regards for moving beyond hard-edges.
   * 
   * - Can return null if there is no neighbor above (= 1st row) - Node that is given as parameter is returned for an unknown orientation
   * 
   * @param node
   *          The node for which we need a neighbor.
   * @param orientation
   *          = The orientation. (left, top_left, top, top_right, right ...)
   * @return The neighbor WarpNode.
   */
  public WarpNode getActiveNeighborWarpNode(WarpNode node, int orientation) {
    if (!node.isActive( )) {
      throw new IllegalStateException("Given node is not active.");
    }

    WarpNode neighborNode = null;

    int row = node.getRow( );
    int column = node.getColumn( );

    // Steps are one active delta, not one node. An unknown orientation leaves row and column
    // unchanged, so the given node itself is returned.
    if (orientation == TOP_LEFT_NODE) {
      row = node.getRow( ) - activeRowDelta;
      column = node.getColumn( ) - activeColumnDelta;
    } else if (orientation == TOP_MIDDLE_NODE) {
      row = node.getRow( ) - activeRowDelta;
    } else if (orientation == TOP_RIGHT_NODE) {
      row = node.getRow( ) - activeRowDelta;
      column = node.getColumn( ) + activeColumnDelta;
    } else if (orientation == LEFT_NODE) {
      column = node.getColumn( ) - activeColumnDelta;
    } else if (orientation == RIGHT_NODE) {
      column = node.getColumn( ) + activeColumnDelta;
    } else if (orientation == BOTTOM_LEFT_NODE) {
      row = node.getRow( ) + activeRowDelta;
      column = node.getColumn( ) - activeColumnDelta;
    } else if (orientation == BOTTOM_MIDDLE_NODE) {
      row = node.getRow( ) + activeRowDelta;
    } else if (orientation == BOTTOM_RIGHT_NODE) {
      row = node.getRow( ) + activeRowDelta;
      column = node.getColumn( ) + activeColumnDelta;
    } else {
      logger.debug("Not yet implemented for orientation '" + orientation + "'");
    }

    // Returns null when the step leaves the 25x33 grid, for example going up from row 0.
    if ((row > -1) && (column > -1) && (row < MAX_ROWS) && (column < MAX_COLS)) {
      neighborNode = getWarpNode(row, column);
    }

    return neighborNode;
  }

  /**
   * Returns neighbor-node of the specified node. This will go on without regards to hard-edges.
   * 
   * - Can return null if there is no neighbor above (= 1st row) - Node that is given as parameter is returned for an unknown orientation
   * 
   * @param node
   *          The node for which we need a neighbor.
   * @param orientation
   *          = The orientation. (left, top_left, top, top_right, right ...)
   * @return The neighbor WarpNode.
   */
  public WarpNode getNeighborWarpNode(WarpNode node, int orientation) {
    WarpNode neighborNode = null;

    int row = node.getRow( );
    int column = node.getColumn( );

    if (orientation == TOP_LEFT_NODE) {
      row = node.getRow( ) - 1;
      column = node.getColumn( ) - 1;
    } else if (orientation == TOP_MIDDLE_NODE) {
      row = node.getRow( ) - 1;
    } else if (orientation == TOP_RIGHT_NODE) {
      row = node.getRow( ) - 1;
      column = node.getColumn( ) + 1;
    } else if (orientation == LEFT_NODE) {
      column = node.getColumn( ) - 1;
    } else if (orientation == RIGHT_NODE) {
      column = node.getColumn( ) + 1;
    } else if (orientation == BOTTOM_LEFT_NODE) {
      row = node.getRow( ) + 1;
      column = node.getColumn( ) - 1;
    } else if (orientation == BOTTOM_MIDDLE_NODE) {
      row = node.getRow( ) + 1;
    } else if (orientation == BOTTOM_RIGHT_NODE) {
      row = node.getRow( ) + 1;
      column = node.getColumn( ) + 1;
    } else {
      logger.debug("Not yet implemented for orientation '" + orientation + "'");
    }

    if ((row > -1) && (column > -1) && (row < MAX_ROWS) && (column < MAX_COLS)) {
      neighborNode = getWarpNode(row, column);
    }

    return neighborNode;
  }

  public WarpNode getActiveNodeUp(WarpNode given) {
    return getActiveNeighborWarpNode(given, WarpMatrix.TOP_MIDDLE_NODE);
  }

  public WarpNode getActiveNodeDown(WarpNode given) {
    return getActiveNeighborWarpNode(given, WarpMatrix.BOTTOM_MIDDLE_NODE);
  }

  public WarpNode getActiveNodeLeft(WarpNode given) {
    return getActiveNeighborWarpNode(given, WarpMatrix.LEFT_NODE);
  }

  public WarpNode getActiveNodeRight(WarpNode given) {
    return getActiveNeighborWarpNode(given, WarpMatrix.RIGHT_NODE);
  }

  /**
   * Will try to increase the nbr of active nodes in specified rows/columns. This will make less big changes.
   */
  public void increaseActiveNodes() {
    logger.debug("Change active nodes (more).");

    // Rows and columns advance independently, so at 25 rows the columns can still go from 17 to
    // 33. Nothing is deactivated first because each finer grid contains every node of the coarser
    // one; for example column delta 16 gives 0,16,32, and delta 8 keeps all of those.
    int nextNbrOfActiveRows = getNextPossibleValue(this.getActiveRows( ), this.possibleActiveRows);
    int nextNbrOfActiveColumns = getNextPossibleValue(this.getActiveColumns( ), this.possibleActiveColumns);
    if (nextNbrOfActiveRows == this.getActiveRows( ) && nextNbrOfActiveColumns == this.getActiveColumns( )) {
      logger.debug("Already at maximum active rows/columns");
    } else {
      setActiveMatrix(nextNbrOfActiveColumns, nextNbrOfActiveRows);
    }
  }

  public void decreaseActiveNodes() {

    logger.debug("Change active nodes (less).");
    // First reset all previous active nodes
    for (int row = 0; row < MAX_ROWS; row++) {
      WarpNode[] nodeRow = getWarpRow(row);
      for (int i = 0; i < MAX_COLS; i++) {
        nodeRow[i].setActive(false);
      }
    }

    int previousNbrOfActiveRows = getPreviousPossibleValue(this.getActiveRows( ), this.possibleActiveRows);
    int previousNbrOfActiveColumns = getPreviousPossibleValue(this.getActiveColumns( ), this.possibleActiveColumns);
    setActiveMatrix(previousNbrOfActiveColumns, previousNbrOfActiveRows);
  }

  /**
   * Throws when the current value is not listed, including the initial -1 before setActiveMatrix
   * was called. The last value is returned unchanged at the top of the list.
   */
  private int getNextPossibleValue(int currentValue, Integer[] possibleValues) {
    int nextPossibleValue = currentValue;

    // Create a list of integers from the array
    List<Integer> tmp = Arrays.asList(possibleValues);
    int index = tmp.indexOf(Integer.valueOf(currentValue));
    if (index == -1) {
      throw new IllegalStateException("This should not happen in UI, did not find value " + currentValue);
    }

    if (index < (tmp.size( ) - 1)) {
      index++;
      nextPossibleValue = tmp.get(index).intValue( );
    }
    return nextPossibleValue;
  }

  /**
   * Symmetric to getNextPossibleValue: the first value is returned unchanged at the bottom of the
   * list.
   */
  private int getPreviousPossibleValue(int currentValue, Integer[] possibleValues) {
    int previousPossibleValue = currentValue;

    List<Integer> tmp = Arrays.asList(possibleValues);
    int index = tmp.indexOf(Integer.valueOf(currentValue));
    if (index == -1) {
      throw new IllegalStateException("This should not happen in UI, did not find value " + currentValue);
    }

    if (index > 0) {
      index--;
      previousPossibleValue = tmp.get(index).intValue( );
    }

    return previousPossibleValue;

  }

  /**
   * Returns the live list, so changes made by the caller affect this matrix. After resetHardEdges,
   * previously returned lists are detached.
   */
  public List<WarpHardEdge> getWarpHardEdges(int typeOfHardEdge) {
    List<WarpHardEdge> hardEdges;
    if (typeOfHardEdge == WarpConstants.HARD_EDGES_HORIZONTAL) {
      hardEdges = horizontalHardEdges;
    } else if (typeOfHardEdge == WarpConstants.HARD_EDGES_VERTICAL) {
      hardEdges = verticalHardEdges;
    } else {
      throw new IllegalArgumentException("Unknown type of hard edge.");
    }
    return hardEdges;
  }

  /**
   * Add a HardEdge to the list of HardEdges.
   * 
   * Will always add halfway.
   * 
   * @param typeOfHardEdgeToAdd
   */
  public WarpHardEdge addHardEdge(int typeOfHardEdgeToAdd) {
    // Returns null when the limit for that type is already reached; the user sees a dialog in that
    // case. An unknown type throws.
    WarpHardEdge addedHardEdge = null;

    boolean okToAdd = checkHardEdge(typeOfHardEdgeToAdd);

    if (okToAdd) {
      addedHardEdge = new WarpHardEdge(typeOfHardEdgeToAdd);

      if (typeOfHardEdgeToAdd == WarpConstants.HARD_EDGES_HORIZONTAL) {
        logger.debug("adding a horizontal HardEdge (multiple of 8)");

        // The edge is half the output height rounded up to a multiple of 8. For example, 1050/2 =
        // 525 becomes 528. If the output resolution was never set, the coordinate is 0.
        int coord = getOutputResolutionHeight( ) / 2;
        int check = (coord % 8);

        while (check != 0) {
          coord++;
          check = (coord % 8);

          logger.debug("coord: " + coord);
        }

        addedHardEdge.setCoordinate(coord);
        horizontalHardEdges.add(addedHardEdge);

      } else if (typeOfHardEdgeToAdd == WarpConstants.HARD_EDGES_VERTICAL) {
        logger.debug("adding a vertical HardEdge (multiple of 4)");

        // Half the output width is rounded up to a multiple of 4. For example, 1400/2 = 700 stays
        // 700 and 1402/2 = 701 becomes 704.
        int coord = getOutputResolutionWidth( ) / 2;
        int check = (coord % 4);

        while (check != 0) {
          coord++;
          check = (coord % 4);

          logger.debug("coord: " + coord);
        }

        addedHardEdge.setCoordinate(coord);
        verticalHardEdges.add(addedHardEdge);
      }
    }

    return addedHardEdge;
  }

  private boolean checkHardEdge(int typeOfHardEdgeToAdd) {
    boolean okToAdd = false;
    String msg = null;
    if (typeOfHardEdgeToAdd == WarpConstants.HARD_EDGES_HORIZONTAL) {
      if (horizontalHardEdges.size( ) == MAX_HORIZONTAL_HARD_EDGES) {
        msg = "Maximum number of horizontal hard edges (=" + MAX_HORIZONTAL_HARD_EDGES + ") already added.";
      } else {
        okToAdd = true;
      }
    } else if (typeOfHardEdgeToAdd == WarpConstants.HARD_EDGES_VERTICAL) {
      if (verticalHardEdges.size( ) == MAX_VERTICAL_HARD_EDGES) {
        msg = "Maximum number of vertical hard edges (=" + MAX_VERTICAL_HARD_EDGES + ") already added.";
      } else {
        okToAdd = true;
      }
    } else {
      throw new IllegalArgumentException("Unknown type of hardEdge to add.");
    }

    if (msg != null) {
      // A parent of null centres the dialog on the screen. The call blocks until the user closes
      // it.
      JOptionPane.showMessageDialog(null, msg, "Add HardEdge", JOptionPane.INFORMATION_MESSAGE);
    }
    return okToAdd;
  }

  public void deleteHardEdge(WarpHardEdge hardEdgeToDelete) {
    // Lookup uses equals. Vertical edges are searched first, and an edge in neither list is
    // ignored.
    if (verticalHardEdges.indexOf(hardEdgeToDelete) > -1) {
      logger.debug("found vertical HardEdge to delete");
      verticalHardEdges.remove(hardEdgeToDelete);
    } else if (horizontalHardEdges.indexOf(hardEdgeToDelete) > -1) {
      logger.debug("found horizontal HardEdge to delete");
      horizontalHardEdges.remove(hardEdgeToDelete);
    }
  }

  /**
   * Reset the HardEdges.
   */
  public void resetHardEdges() {
    horizontalHardEdges = new ArrayList<WarpHardEdge>( );
    verticalHardEdges = new ArrayList<WarpHardEdge>( );
  }

  public void addHardEdge(WarpHardEdge hardEdgeToAdd) {
    // A type other than vertical or horizontal is silently ignored.
    if (hardEdgeToAdd.getTypeOfHardEdge( ) == WarpConstants.HARD_EDGES_VERTICAL) {
      if (verticalHardEdges.size( ) == MAX_VERTICAL_HARD_EDGES) {
        throw new IllegalStateException("Maximum number of vertical hard edges reached.");
      } else {
        verticalHardEdges.add(hardEdgeToAdd);
      }
    } else if (hardEdgeToAdd.getTypeOfHardEdge( ) == WarpConstants.HARD_EDGES_HORIZONTAL) {
      if (horizontalHardEdges.size( ) == MAX_HORIZONTAL_HARD_EDGES) {
        throw new IllegalStateException("Maximum number of horizontal hard edges reached.");
      } else {
        horizontalHardEdges.add(hardEdgeToAdd);
      }
    }
  }

  /**
   * Retrieves a WarpHardEdge for specified screen coords.
   * 
   * If no WarpHardEdge can be found, null is returned.
   * 
   * @param screenX
   * @param screenY
   * @param offset
   * @return
   */
  public WarpHardEdge getWarpHardEdgeForScreenCoords(int screenX, int screenY, int offset) {
    WarpHardEdge detectedHardEdge = null;

    logger.debug("Detecting HardEdge for X:" + screenX + " Y:" + screenY);

    int offSetMin = screenX - offset;
    int offSetMax = screenX + offset;
    // Vertical edges are matched on X and horizontal edges on Y, with strict bounds. A vertical
    // match wins, and within a list the last matching edge is kept.
    for (WarpHardEdge edge : verticalHardEdges) {
      if (offSetMin < edge.getCoordinate( ) && edge.getCoordinate( ) < offSetMax) {
        // match
        detectedHardEdge = edge;

        logger.debug("found HardEdge via X");
      }
    }

    offSetMin = screenY - offset;
    offSetMax = screenY + offset;

    if (detectedHardEdge == null) {
      for (WarpHardEdge edge : horizontalHardEdges) {
        if (offSetMin < edge.getCoordinate( ) && edge.getCoordinate( ) < offSetMax) {
          // match
          detectedHardEdge = edge;

          logger.debug("found HardEdge via Y");
        }
      }
    }

    return detectedHardEdge;
  }

  public void setCylindricalParameters(String type, double indentation, double gradient) {
    this.cylindricalWarpType = type;
    this.cylindricalWarpIndentation = indentation;
    this.cylindricalWarpGradient = gradient;
  }

  public String getCylindricalType() {
    return cylindricalWarpType;
  }

  public void setCylindricalType(String type) {
    // A null type throws NullPointerException from equals. setCylindricalParameters does not
    // perform this check.
    if (!type.equals("cylindrical_horizontal") && !type.equals("cylindrical_vertical")) {
      throw new IllegalArgumentException("Unknown cylindrical type.");
    }
    this.cylindricalWarpType = type;
  }

  public double getCylindricalIndentation() {
    return cylindricalWarpIndentation;
  }

  public void setCylindricalIndentation(double indentation) {
    this.cylindricalWarpIndentation = indentation;
  }

  public double getCylindricalGradient() {
    return cylindricalWarpGradient;
  }

  public void setCylindricalGradient(double gradient) {
    this.cylindricalWarpGradient = gradient;
  }

}
