package com.ralletor.warping.dao;

/**
 * This class represents a node where some nodes around it will be warped. So basically 8 nodes around it. (The egdes will have less)
 * 
 */
public class WarpNode {
  // Status indicators for a Node (respective to values in case of error or warning.)
  public static final int INDICATOR_LEVEL_OK = 0;
  public static final int INDICATOR_LEVEL_WARNING = 1;
  public static final int INDICATOR_LEVEL_ERROR = 2;

  private static double WARNING_INDICATOR_THRESHOLD = 10.0;
  private static double ERROR_INDICATOR_THRESHOLD = 20.0;

  private int row;
  private int column;

  private boolean isActive;

  private int screenX;
  private int screenY;

  private int screenXOriginal = -1;
  private int screenYOriginal = -1;

  private int resolutionWidth = -1;
  private int resolutionHeight = -1;

  // How much % did this node move from its normal position in screenspace
  private double indicatorPercentageX = 0D;
  private double indicatorPercentageY = 0D;

  public WarpNode(int row, int column) {
    this.row = row;
    this.column = column;
  }

  public boolean isActive() {
    return isActive;
  }

  public void setActive(boolean isActive) {
    this.isActive = isActive;
  }

  public int getRow() {
    return row;
  }

  public int getColumn() {
    return column;
  }

  public int getScreenX() {
    return screenX;
  }

  public void setScreenX(int screenX) {
    this.screenX = screenX;
    if (screenXOriginal < 0) {
      screenXOriginal = screenX;
    }
    calculateIndicatorX();
  }

  public int getScreenY() {
    return screenY;
  }

  public void setScreenY(int screenY) {
    this.screenY = screenY;
    // Any negative value counts as unset. A negative first position is therefore overwritten as
    // the original by the next set.
    if (screenYOriginal < 0) {
      screenYOriginal = screenY;
    }
    calculateIndicatorY();
  }

  public int getScreenXOriginal() {
    return screenXOriginal;
  }

  public int getScreenYOriginal() {
    return screenYOriginal;
  }

  /**
   * Returns an id for this specified node.
   * 
   * @return
   */
  public String getNodeID() {
    // Row comes first, for example "id3x16" for row 3, column 16.
    String nodeID = "id" + getRow() + "x" + getColumn();
    return nodeID;
  }

  public void setResolution(int width, int height) {
    // Indicators are not recomputed here; they change only on the next setScreenX or setScreenY.
    resolutionWidth = width;
    resolutionHeight = height;
  }

  /**
   * Will recalculate the indication of the node on the X axis.
   */
  private void calculateIndicatorX() {
    if (resolutionWidth > 0) {
      int deltaX = getScreenX() - getScreenXOriginal();

      // The indicator is movement as a percentage of the resolution, rounded half-even to two
      // decimals. For example, 96 px on 1920 gives 96/19.2 = 5.0, and 1 px gives 0.052 -> 0.05. It
      // is skipped while the resolution is still -1, which is the case during the first placement.
      double percentX = deltaX / (resolutionWidth / 100D);
      indicatorPercentageX = Math.rint(percentX * 100) / 100.0;
    }
  }

  /**
   * Will recalculate the indication of the node on the Y axis.
   */
  private void calculateIndicatorY() {
    if (resolutionHeight > 0) {
      int deltaY = getScreenY() - getScreenYOriginal();

      double percentY = deltaY / (resolutionHeight / 100D);
      indicatorPercentageY = Math.rint(percentY * 100) / 100.0;
    }
  }

  /**
   * Returns how much percentual this node moved on X axis.
   * 
   * @return
   */
  public double getIndicatorPercentageX() {
    return indicatorPercentageX;
  }

  /**
   * Returns how much percentual this node moved on Y axis.
   * 
   * @return
   */
  public double getIndicatorPercentageY() {
    return indicatorPercentageY;
  }

  /**
   * Returns indicator level for X.
   * 
   * @return
   */
  public int getIndicatorLevelX() {
    return getIndicatorLevel(indicatorPercentageX);
  }

  /**
   * Returns indicator level for Y.
   * 
   * @return
   */
  public int getIndicatorLevelY() {
    return getIndicatorLevel(indicatorPercentageY);
  }

  /**
   * Returns indicator level for X and Y combined - returns worst one.
   * 
   * @return
   */
  public int getIndicatorLevelAll() {
    int levelAll = INDICATOR_LEVEL_OK;
    int levelX = getIndicatorLevel(indicatorPercentageX);
    int levelY = INDICATOR_LEVEL_OK;

    // Y is not evaluated when X is already an error, since no level is worse. On a tie the Y level
    // is returned, which equals X.
    if (levelX != INDICATOR_LEVEL_ERROR) {
      levelY = getIndicatorLevel(indicatorPercentageY);
    }

    // Combine X and Y into 1 and store worst value here
    if (levelX > levelY) {
      levelAll = levelX;
    } else {
      levelAll = levelY;
    }

    return levelAll;
  }

  private int getIndicatorLevel(double valueToCheck) {
    int level = INDICATOR_LEVEL_OK;
    // Thresholds compare the absolute value strictly, so exactly 10% is OK and exactly 20% is a
    // warning.
    if (valueToCheck > ERROR_INDICATOR_THRESHOLD || valueToCheck * -1.0 > ERROR_INDICATOR_THRESHOLD) {
      level = INDICATOR_LEVEL_ERROR;
    } else if (valueToCheck > WARNING_INDICATOR_THRESHOLD || valueToCheck * -1.0 > WARNING_INDICATOR_THRESHOLD) {
      level = INDICATOR_LEVEL_WARNING;
    } else {
      level = INDICATOR_LEVEL_OK;
    }
    return level;
  }

  @Override
  public String toString() {
    String representation = "R:" + row + " C:" + column;
    representation += " X:" + getScreenX() + " Y:" + getScreenY();

    if (isActive) {
      representation += " isActive";
    }

    return representation;
  }
}
