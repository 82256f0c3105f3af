/*
 * Keeps a fixed 33×33 grid of warp points (warpMatrix) in step with a hierarchic model of per-area
 * and per-mode adjustments (warpHierarchicMatrix). Edits and undo/redo write only to the
 * hierarchic model through setHierarchicX/Y, and the grid is rebuilt from every area by initPoints
 * or ConvertHierarchicToDisplacements. setActiveMatrix marks a coarser subset of grid points
 * active and stores the step sizes that the active-neighbour lookups use. selectedArea and
 * selectedMode are shared state read by the short getter and setter overloads, by hit testing and
 * by undo capture. The optional FrameToggler is checked for null before every use.
 */
package com.ralletor.warping.hierarchic.dao;

import com.ralletor.afw.log.Logger;
import com.ralletor.warping.hierarchic.dao.WarpHierarchicMatrix.WarpingArea;
import com.ralletor.warping.hierarchic.dao.WarpHierarchicMatrix.WarpingMode;
import com.ralletor.warping.hierarchic.ui.FrameToggler;

import java.awt.Rectangle;
import java.util.Arrays;
import java.util.List;

public class WarpSurface {
	/**
	 * Used only to log orientation codes that the two neighbour lookups do not handle.
	 */
	private Logger logger = Logger.getInstanceFor(getClass());
	
	/**
	 * 33 points give 32 intervals, which 1, 2, 4, 8, 16 and 32 divide exactly, so each active
	 * count in the lists below (2, 3, 5, 9, 17, 33) yields a whole step of 32, 16, 8, 4, 2 or 1.
	 */
	public static final int MAX_COLS = 33;
	public static final int MAX_ROWS = 33;

	/**
	 * Orientation codes for the neighbour lookups. Any other value leaves row and column
	 * unchanged, so the lookup returns the given point itself.
	 */
	public final static int TOP_LEFT_POINT = 1;
	public final static int TOP_MIDDLE_POINT = 2;
	public final static int TOP_RIGHT_POINT = 3;
	public final static int LEFT_POINT = 4;
	public final static int RIGHT_POINT = 5;
	public final static int BOTTOM_LEFT_POINT = 6;
	public final static int BOTTOM_MIDDLE_POINT = 7;
	public final static int BOTTOM_RIGHT_POINT = 8;


	
	/**
	 * Stays -1 until setActiveMatrix runs. Calling increaseActivePoints or decreaseActivePoints
	 * before that throws IllegalStateException, because -1 is not in the step lists.
	 */
	private int activeCols = -1;
	private int activeRows = -1;
	private int activeColumnDelta = -1;
	private int activeRowDelta= -1;

	/**
	 * Ascending order matters: getNextPossibleValue and getPreviousPossibleValue move one index up
	 * or down in these lists.
	 */
	private final Integer[] possibleActiveRows = {2, 3, 5, 9, 17, 33};
	private final Integer[] possibleActiveColumns = {2, 3, 5, 9, 17, 33};
	
	/**
	 * warpMatrix is the grid handed out by getWarpMatrix and used for hit testing, validity and
	 * bounds. It is rebuilt from warpHierarchicMatrix rather than edited directly.
	 */
	WarpMatrix warpMatrix;
	WarpHierarchicMatrix warpHierarchicMatrix;
	
	/**
	 * Default area and mode for the short get/setHierarchicX/Y overloads, for isPointInActiveArea
	 * and for the items captured by triggerUndo/triggerRedo.
	 */
	WarpingArea selectedArea;
	WarpingMode selectedMode;
	WarpUndoRedoCollection warpUndoRedoCollection = new WarpUndoRedoCollection();
	
	/**
	 * triggerRedo pairs whatever triggerUndo last stored in undoItem, so triggerUndo must run
	 * before each change and triggerRedo after it.
	 */
	WarpUndoRedoItem undoItem, redoItem;

	// Object to toggle screens from within WarpSurface.
	protected FrameToggler frameToggler;

	
	/**
	 * No active matrix is set here, so activeCols, activeRows and both deltas stay -1 until
	 * setActiveMatrix is called.
	 */
	public WarpSurface(int outputResolutionWidth, int outputResolutionHeight) {
		warpHierarchicMatrix = new WarpHierarchicMatrix(outputResolutionWidth, outputResolutionHeight);
		warpMatrix = new WarpMatrix(MAX_COLS, MAX_ROWS);
		selectedArea = WarpingArea.WARPING_AREA_1_ALL;
		selectedMode = WarpingMode.WARPING_MODE_HIERARCHIC_POINT;
	}
	
	public void setFrameToggler(FrameToggler frameToggler) {
		this.frameToggler = frameToggler;
	}
	
	
	/**
	 * Accepts 2 or an odd count from 2 to 33 for each axis. For example, 3 passes, while 4 and 35
	 * throw. It only sets points active and never clears any.
	 */
	public void setActiveMatrix(int activeCols,int activeRows){

		if (activeCols < 2  || activeCols > MAX_COLS) {
			throw new IllegalArgumentException("Nbr of active columns should be between 2 and 33.");
		}

		if (activeRows < 2  || activeRows > MAX_ROWS ) {
			throw new IllegalArgumentException("Nbr of active rows should be between 2 and 33.");
		}
		
		if(!(activeCols == 2) && (activeCols % 2 == 0)) { // active cols should be uneven OR 2 !!
			throw new IllegalArgumentException("Nbr of active columns should be uneven.");
		}
		if(!(activeRows == 2) && (activeRows % 2 == 0)) { // active rows should be uneven OR 2 !!
			throw new IllegalArgumentException("Nbr of active rows should be uneven.");
		}
		
		// The toggler is told the new counts before the fields change.
		if(frameToggler != null) {
			frameToggler.showWarpGrid();
			frameToggler.showWarpGridPoints(activeCols, activeRows);
			frameToggler.showOsdWarpBackground();
		}
		
		this.activeCols = activeCols;
		this.activeRows = activeRows;
		// warpMatrix.getCols() is nbr of points of overall matrix = MAX_COLS which is 33 (32 squares)
		int columnIntervals = warpMatrix.getCols() - 1;
		// Integer division. For activeCols 5, 32 / 4 gives 8, so columns 0, 8, 16, 24 and 32
		// become active.
		this.activeColumnDelta = columnIntervals / (activeCols - 1);
		int rowIntervals = warpMatrix.getRows() - 1;
		this.activeRowDelta = rowIntervals / (activeRows - 1);
		
		int col = 0;
		int row = 0;
		int i = 0;

		// Marks every row that is a multiple of activeRowDelta. For activeRows 3 the delta is 16,
		// so rows 0, 16 and 32 are marked, each at all active columns.
		for (row = 0; row < warpMatrix.getRows(); row++ ) {
			if (row % activeRowDelta == 0) {

				for (i = 0; i < activeCols; i++) {
					col = activeColumnDelta * i;
					warpMatrix.getPoint(row, col).setActive(true);
				}
			}
		}
		
	}

	public int getActiveRows(){
		return this.activeRows;
	}

	public int getActiveColumns(){
		return this.activeCols;
	}
	
	/**
	 * Resets both models, then adds each area's flat displacements into warpMatrix (accumulate
	 * flag true) before the final flat-to-displacement step. This is the same rebuild as
	 * ConvertHierarchicToDisplacements, except that the hierarchic values are reset as well.
	 */
	public void initPoints() {
		warpHierarchicMatrix.initPoints();
        warpMatrix.initPoints();
        
        for (WarpingArea area : WarpingArea.values()) {
        	warpHierarchicMatrix.ConvertHierarchicToFlatDisplacements(area, true, warpMatrix);
        }

        warpHierarchicMatrix.convertFlatToDisplacements(true, warpMatrix);
        if(frameToggler != null) {
        	frameToggler.doTriggerOffFastPreview();
        }
	}
	
	/**
	 * Works on a fresh 33×33 matrix with the accumulate flag false, so the result holds only the
	 * given area's displacement and warpMatrix is left untouched.
	 */
	public WarpMatrix getDisplacement(WarpingArea area)	{
		WarpMatrix tmpWarpMatrix = new WarpMatrix(MAX_COLS, MAX_ROWS);
		warpHierarchicMatrix.ConvertHierarchicToFlatDisplacements(
				area, 
				false, tmpWarpMatrix);
		warpHierarchicMatrix.convertFlatToDisplacements(false, tmpWarpMatrix);
		return tmpWarpMatrix;
	}
	
	/**
	 * W and H are the resolution the given matrix was made for. If its size or that resolution
	 * differs from this surface, it is first expanded into a new 33×33 matrix; otherwise it is
	 * used as is. This method does not rebuild warpMatrix itself.
	 */
	public void setDisplacement(WarpingArea area, WarpMatrix warpMatrix, int W, int H) {
        WarpMatrix warpMatrixExp = warpMatrix;
        if (warpMatrix.getRows() != WarpSurface.MAX_ROWS || warpMatrix.getCols() != WarpSurface.MAX_COLS 
		|| W != getResolutionWidth() || H != getResolutionHeight()){
        	warpMatrixExp = new WarpMatrix(WarpSurface.MAX_COLS, WarpSurface.MAX_ROWS);
			warpHierarchicMatrix.expandGrid(warpMatrix, W, H, warpMatrixExp);
        }
        
		warpHierarchicMatrix.convertDisplacementToHierarchic(area, warpMatrixExp);
	}
	
	public WarpMatrix getWarpMatrix() {
		return warpMatrix;
	}
	
	public int getResolutionWidth() {
		return warpHierarchicMatrix.getResolutionWidth();
	}
	
	public int getResolutionHeight() {
		return warpHierarchicMatrix.getResolutionHeight();
	}
	
	/**
	 * Moves each axis one step up its list, for example from 3×3 to 5×5. At 33×33 both values come
	 * back unchanged and setActiveMatrix is skipped. No clearing is needed, because the finer grid
	 * for a list value contains every point of the coarser one (columns 0, 16, 32 ⊂ 0, 8, 16, 24,
	 * 32).
	 */
	public void increaseActivePoints() {

		int nextNbrOfActiveRows = getNextPossibleValue(getActiveRows(), possibleActiveRows);
		int nextNbrOfActiveColumns = getNextPossibleValue(getActiveColumns(), possibleActiveColumns);
		
		// nothing to do when the max number of active points is already reached
		if (!(nextNbrOfActiveRows == getActiveRows() && nextNbrOfActiveColumns == getActiveColumns())) {
			setActiveMatrix(nextNbrOfActiveColumns, nextNbrOfActiveRows);
		}
	}
	
	/**
	 * Clears every active flag first, because setActiveMatrix only sets flags and the coarser grid
	 * is a subset of the current one. At 2×2 the previous values stay 2, so the four corners are
	 * simply marked again and the toggler is still notified.
	 */
	public void decreaseActivePoints() {
		
		for (int row = 0; row < warpMatrix.getRows(); row++ ) {

			for (int i = 0; i < warpMatrix.getCols(); i++) {
				warpMatrix.getPoint(row, i).setActive(false);
			}
		}
		
		int previousNbrOfActiveRows = getPreviousPossibleValue(getActiveRows(), possibleActiveRows);
		int previousNbrOfActiveColumns = getPreviousPossibleValue(getActiveColumns(), possibleActiveColumns);
		
		setActiveMatrix(previousNbrOfActiveColumns, previousNbrOfActiveRows);

	}
	
	/**
	 * Throws when currentValue is not in the list, for example -1 before setActiveMatrix, or 7 set
	 * directly through setActiveMatrix. The last entry maps to itself.
	 */
	private int getNextPossibleValue( int currentValue, Integer[] possibleValues) {
		int nextPossibleValue = currentValue;
		List<Integer> tmp = Arrays.asList(possibleValues);
		
		int index = tmp.indexOf(currentValue);
		if (index == -1) {
			throw new IllegalStateException("This should not happen in UI, did not find value " + currentValue);
		}

		if (index < tmp.size() - 1 ) {
			index++;
			nextPossibleValue = tmp.get(index);
		}
		
		return nextPossibleValue;
	}
	
	/**
	 * The first entry maps to itself, so a count of 2 stays 2.
	 */
	private int getPreviousPossibleValue( int currentValue, Integer[] possibleValues) {
		int previousPossibleValue = currentValue;
		List<Integer> tmp = Arrays.asList(possibleValues);
		
		int index = tmp.indexOf(currentValue);
		if (index == -1) {
			throw new IllegalStateException("This should not happen in UI, did not find value " + currentValue);
		}

		if (index > 0 ) {
			index--;
			previousPossibleValue = tmp.get(index);
		}
		
		return previousPossibleValue;
	}
	
	/**
	 * Steps by the active deltas instead of by 1, so it lands on the next active grid position.
	 * Returns null when the target falls outside 0..32. For example, with deltas of 8 columns and
	 * 16 rows, TOP_RIGHT of the point at row 16, column 8 is row 0, column 16.
	 */
	public WarpMatrixPoint getActiveNeighborWarpMatrixPoint(WarpMatrixPoint point, int orientation) {
		if (!point.isActive()) {
			throw new IllegalStateException("Given point is not active.");
		}
		
		WarpMatrixPoint neighborPoint = null;
		int row = point.getRow();
		int column = point.getColumn();
		if (orientation == TOP_LEFT_POINT) {
			row = point.getRow() - activeRowDelta;
			column = point.getColumn() - activeColumnDelta;
			
		}else if (orientation == TOP_MIDDLE_POINT) {
			row = point.getRow() - activeRowDelta;

		}else if (orientation == TOP_RIGHT_POINT) {
			row = point.getRow() - activeRowDelta;
			column = point.getColumn() + activeColumnDelta;

		}else if (orientation == LEFT_POINT) {
			column = point.getColumn() - activeColumnDelta;
			
		}else if (orientation == RIGHT_POINT) { 
			column = point.getColumn() + activeColumnDelta;
			
		}else if (orientation == BOTTOM_LEFT_POINT) {
			row = point.getRow() + activeRowDelta;
			column = point.getColumn() - activeColumnDelta;
			
		}else if (orientation == BOTTOM_MIDDLE_POINT) {
			row = point.getRow() + activeRowDelta;
			
		}else if (orientation == BOTTOM_RIGHT_POINT) {
			row = point.getRow() + activeRowDelta;
			column = point.getColumn() + activeColumnDelta;
			
		}else {
			logger.debug("Not yet implemented for orientation '" + orientation + "'");
		}
		
		if ((row > -1) && (column > -1) && (row < MAX_ROWS) && (column < MAX_COLS)) {
			neighborPoint = getWarpMatrixPoint(row, column);
		}
		

		return neighborPoint;
	}
	
	/**
	 * Same as the active lookup but with a step of 1, and the given point need not be active. It
	 * also returns null at the grid edge.
	 */
	public WarpMatrixPoint getNeighborWarpMatrixPoint(WarpMatrixPoint point, int orientation) {
		WarpMatrixPoint neighborPoint = null;
		int row = point.getRow();
		int column = point.getColumn();
		if (orientation == TOP_LEFT_POINT) {
			row = point.getRow() - 1;
			column = point.getColumn() - 1;
			
		}else if (orientation == TOP_MIDDLE_POINT) {
			row = point.getRow() - 1;

		}else if (orientation == TOP_RIGHT_POINT) {
			row = point.getRow() - 1;
			column = point.getColumn() + 1;

		}else if (orientation == LEFT_POINT) {
			column = point.getColumn() - 1;
			
		}else if (orientation == RIGHT_POINT) { 
			column = point.getColumn() + 1;
			
		}else if (orientation == BOTTOM_LEFT_POINT) {
			row = point.getRow() + 1;
			column = point.getColumn() - 1;
			
		}else if (orientation == BOTTOM_MIDDLE_POINT) {
			row = point.getRow() + 1;
			
		}else if (orientation == BOTTOM_RIGHT_POINT) {
			row = point.getRow() + 1;
			column = point.getColumn() + 1;
			
		}else {
			logger.debug("Not yet implemented for orientation '" + orientation + "'");
		}

		if ((row > -1) && (column > -1) && (row < MAX_ROWS) && (column < MAX_COLS)) {
			neighborPoint = getWarpMatrixPoint(row, column);
		}
		
		return neighborPoint;
	}
	/**
	 * Each of these wrappers inherits the exception that getActiveNeighborWarpMatrixPoint throws
	 * for an inactive point.
	 */
	public WarpMatrixPoint	getActivePointUp(WarpMatrixPoint point) {
		return this.getActiveNeighborWarpMatrixPoint(point, TOP_MIDDLE_POINT);
	}
	public WarpMatrixPoint	getActivePointDown(WarpMatrixPoint point) {
		return this.getActiveNeighborWarpMatrixPoint(point, BOTTOM_MIDDLE_POINT);
	}
	public WarpMatrixPoint	getActivePointLeft(WarpMatrixPoint point) {
		return this.getActiveNeighborWarpMatrixPoint(point, LEFT_POINT);
	}
	public WarpMatrixPoint	getActivePointRight(WarpMatrixPoint point) {
		return this.getActiveNeighborWarpMatrixPoint(point, RIGHT_POINT);
	}

	/**
	 * No range check here; callers in this class check 0..32 first.
	 */
	public WarpMatrixPoint getWarpMatrixPoint(int row, int column) {
		WarpMatrixPoint point = warpMatrix.getPoint(row, column);
		return point;
	}

	/**
	 * The short overloads fill in selectedMode, then selectedArea.
	 */
	public double getHierarchicX(int row, int column) {
		return getHierarchicX(getSelectedMode(), row, column);
	}

	public double getHierarchicX(WarpingMode selectedMode, int row, int column) {
		return getHierarchicX(getSelectedArea(), selectedMode, row, column);
	}
	
	/**
	 * Only the hierarchic-point mode reads row and column. Keystone, linearity and scale are per
	 * area. Shift, rotation and axis position ignore the area. An unmatched mode returns 0.
	 */
	public double getHierarchicX(WarpingArea area, WarpingMode mode, int row, int column) {
		if (mode == WarpingMode.WARPING_MODE_KEYSTONE) {
			return warpHierarchicMatrix.getKeystoneHierarchicX(area);
		
		}else if (mode == WarpingMode.WARPING_MODE_LINEAR) {
			return warpHierarchicMatrix.getLinearityHierarchicX(area);
		
		}else if (mode == WarpingMode.WARPING_MODE_HIERARCHIC_POINT) {
			return warpHierarchicMatrix.getHierarchicX(area, row, column);
		
		}else if (mode == WarpingMode.WARPING_MODE_SCALE) {
			return warpHierarchicMatrix.getScaleX(area);
			
		} else if (mode == WarpingMode.WARPING_MODE_SHIFT) {
			return warpHierarchicMatrix.getShiftX();
				
		} else if (mode == WarpingMode.WARPING_MODE_ROTATE) {
			// The same rotation angle is returned for both X and Y.
			return warpHierarchicMatrix.getRotationAngle();
			
		} else if (mode == WarpingMode.WARPING_MODE_AXIS_POSITION) {
			return warpHierarchicMatrix.getAxisPointX();
		}

		return 0;
	}

	public double getHierarchicY(int row, int column) {
		return getHierarchicY(getSelectedMode(), row, column);
	}

	public double getHierarchicY(WarpingMode selectedMode, int row, int column) {
		return getHierarchicY(getSelectedArea(), selectedMode, row, column);
	}
	
	public double getHierarchicY(WarpingArea area, WarpingMode mode, int row, int column) {
		if (mode == WarpingMode.WARPING_MODE_KEYSTONE) {
			return warpHierarchicMatrix.getKeystoneHierarchicY(area);
		
		}else if (mode == WarpingMode.WARPING_MODE_LINEAR) {
			return warpHierarchicMatrix.getLinearityHierarchicY(area);
		
		}else if (mode == WarpingMode.WARPING_MODE_HIERARCHIC_POINT) {
			return warpHierarchicMatrix.getHierarchicY(area, row, column);
		
		}else if (mode == WarpingMode.WARPING_MODE_SCALE) {
			return warpHierarchicMatrix.getScaleY(area);
			
		}else if (mode == WarpingMode.WARPING_MODE_SHIFT) {
			return warpHierarchicMatrix.getShiftY();
			
		}else if (mode == WarpingMode.WARPING_MODE_ROTATE) {
			return warpHierarchicMatrix.getRotationAngle();
	
		}else if (mode == WarpingMode.WARPING_MODE_AXIS_POSITION) {
			return warpHierarchicMatrix.getAxisPointY();
		}
		
		return 0;
	}

	/**
	 * Dispatches exactly like the getters. An unmatched mode writes nothing.
	 */
	public void setHierarchicX(int row, int column, double value) {
		setHierarchicX(getSelectedArea(), getSelectedMode(), row, column, value);
	}

	public void setHierarchicX(WarpingArea area, WarpingMode mode, int row, int column, double value) {
		if (mode == WarpingMode.WARPING_MODE_KEYSTONE) {
			warpHierarchicMatrix.setKeystoneHierarchicX(area, value);

		} else if (mode == WarpingMode.WARPING_MODE_LINEAR) {
			warpHierarchicMatrix.setLinearityHierarchicX(area, value);
		
		} else if (mode == WarpingMode.WARPING_MODE_HIERARCHIC_POINT) {
			warpHierarchicMatrix.setHierarchicX(area, row, column, value);
			
		} else if (mode == WarpingMode.WARPING_MODE_SCALE) {
			warpHierarchicMatrix.setScaleX(area, value);
			
		} else if (mode == WarpingMode.WARPING_MODE_SHIFT) {
			warpHierarchicMatrix.setShiftX(value);
			
		} else if (mode == WarpingMode.WARPING_MODE_ROTATE) {
			// setHierarchicY also writes the rotation angle, so when both setters run, the Y value
			// is the one that stays.
			warpHierarchicMatrix.setRotationAngle(value);
			
		} else if (mode == WarpingMode.WARPING_MODE_AXIS_POSITION) {
			warpHierarchicMatrix.setAxisPointX(value);
		}
	}

	public void setHierarchicY(int row, int column, double value) {
		setHierarchicY(getSelectedArea(), getSelectedMode(), row, column, value);
	}

	public void setHierarchicY(WarpingArea area, WarpingMode mode, int row, int column, double value) {
		if (mode == WarpingMode.WARPING_MODE_KEYSTONE) {
			warpHierarchicMatrix.setKeystoneHierarchicY(area, value);

		}else if (mode == WarpingMode.WARPING_MODE_LINEAR) {
			warpHierarchicMatrix.setLinearityHierarchicY(area, value);
			
		}else if (mode == WarpingMode.WARPING_MODE_HIERARCHIC_POINT) {
			warpHierarchicMatrix.setHierarchicY(area, row, column, value);
			
		}else if (mode == WarpingMode.WARPING_MODE_SCALE) {
			warpHierarchicMatrix.setScaleY(area, value);
		
		}else if (mode == WarpingMode.WARPING_MODE_SHIFT) {
			warpHierarchicMatrix.setShiftY(value);
			
		}else if (mode == WarpingMode.WARPING_MODE_ROTATE) {
			warpHierarchicMatrix.setRotationAngle(value);
			
		}else if (mode == WarpingMode.WARPING_MODE_AXIS_POSITION) {
			warpHierarchicMatrix.setAxisPointY(value);
		}
	}
	
	public WarpingArea getSelectedArea()  {
		return selectedArea;
	}
	
	/**
	 * There is no validation here. isPointInActiveArea returns false for every point when the area
	 * matches none of its cases.
	 */
	public void setSelectedArea(WarpingArea area) {
		selectedArea = area;
	}
	
	public WarpingMode getSelectedMode()  {
		return selectedMode;
	}
	
	public void setSelectedMode(WarpingMode mode) {
		selectedMode = mode;
	}
	
	/**
	 * Always turns the fast preview off afterwards.
	 */
	public void ConvertHierarchicToDisplacements() {
		ConvertHierarchicToDisplacements(true);
	}

	public void ConvertHierarchicToDisplacements(boolean bTriggerOffFastPreview) {
		// reset first, otherwise the displacements of all areas accumulate on the previous ones
		warpMatrix.initPoints();
		// Each area is added onto warpMatrix in turn, which is why the reset above must come
		// first.
		for (WarpingArea area : WarpingArea.values()) {
        	warpHierarchicMatrix.ConvertHierarchicToFlatDisplacements(area, true, warpMatrix);
        }
		warpHierarchicMatrix.convertFlatToDisplacements(true, warpMatrix);
		// The preview is switched off only when a toggler exists and the caller asked for it.
		if(frameToggler != null && bTriggerOffFastPreview) {
			frameToggler.doTriggerOffFastPreview();
		}
	}
	
	/**
	 * Along each row, X must stay monotonic in one direction, chosen by comparing the first two
	 * points. Along each column, Y must do the same. Equal neighbours are allowed. For example, X
	 * values 0, 10, 10, 20 pass, while 0, 10, 5 fail. When the grid passes, the toggler has the
	 * final say; without one the result is true.
	 */
	public boolean isWarpMatrixValid() {
		// check horizontal
		for (int row = 0; row < MAX_ROWS; row++) {
			boolean bInc = true;
			if (warpMatrix.getPoint(row, 0).getX() > warpMatrix.getPoint(row, 1).getX()) {
				bInc = false;
			} else {
				bInc = true;
			}
			for (int col = 1; col < MAX_COLS; col++) {
				if (bInc) {
					if (warpMatrix.getPoint(row, col-1).getX() > warpMatrix.getPoint(row, col).getX())
						return false;	
				} else {
					if (warpMatrix.getPoint(row, col-1).getX() < warpMatrix.getPoint(row, col).getX())
						return false;	
				}
			}
		}
		// check vertical
		for (int col = 0; col < MAX_COLS; col++) {
			boolean bInc = true;
			if (warpMatrix.getPoint(0, col).getY() > warpMatrix.getPoint(1, col).getY()) {
				bInc = false;
			} else {
				bInc = true;
			}
			for (int row = 1; row < MAX_ROWS; row++) {
				if (bInc) {
					if (warpMatrix.getPoint(row-1, col).getY() > warpMatrix.getPoint(row, col).getY())
						return false;	
				} else {
					if (warpMatrix.getPoint(row-1, col).getY() < warpMatrix.getPoint(row, col).getY())
						return false;	
				}
			}			
		}

		if(frameToggler != null) {
			return frameToggler.isValidWarpMatrix(warpMatrix, 
				WarpSurface.MAX_COLS, WarpSurface.MAX_ROWS, 
				warpHierarchicMatrix.getResolutionWidth(), 
				warpHierarchicMatrix.getResolutionHeight());
		}

		return true;
	}
	
	/**
	 * Bounds are half-open. With Gx = Gy = 33, Gx/2 is 16, so the left halves cover columns 0..15
	 * and the right halves cover 17..32. The middle row and column 16 therefore fall only in
	 * WARPING_AREA_1_ALL.
	 */
	public boolean isPointInActiveArea(WarpMatrixPoint point) { 
		boolean bInActiveArea = false;
		
		boolean bValid = false;
		int Gx = warpMatrix.getCols();
		int Gy = warpMatrix.getRows();
		int sx = 0, ex = 0, sy = 0, ey = 0;
		switch(getSelectedArea()){
		case WARPING_AREA_1_ALL: sx = 0; ex = Gx; sy = 0; ey = Gy; bValid = true; break;
		case WARPING_AREA_2_RIGHT: sx = Gx/2 + 1; ex = Gx; sy = 0; ey = Gy; bValid = true; break;
		case WARPING_AREA_2_BOTTOM: sx = 0; ex = Gx; sy = Gy/2 + 1; ey = Gy; bValid = true; break;
		case WARPING_AREA_2_TOP: sx = 0; ex = Gx; sy = 0; ey = Gy/2; bValid = true; break;
		case WARPING_AREA_2_LEFT: sx = 0; ex = Gx/2; sy = 0; ey = Gy; bValid = true; break;
		case WARPING_AREA_4_LEFT_TOP: sx = 0; ex = Gx/2; sy = 0; ey = Gy/2; bValid = true; break;
		case WARPING_AREA_4_RIGHT_TOP: sx = Gx/2 + 1; ex = Gx; sy = 0; ey = Gy/2; bValid = true; break;
		case WARPING_AREA_4_LEFT_BOTTOM: sx = 0; ex = Gx/2; sy = Gy/2 + 1; ey = Gy; bValid = true; break;
		case WARPING_AREA_4_RIGHT_BOTTOM: sx = Gx/2 + 1; ex = Gx; sy = Gy/2 + 1; ey = Gy; bValid = true; break;
		default: break;
		}
		
		if (bValid) {
			if ((point.getColumn() >= sx) && (point.getColumn() < ex) && (point.getRow() >= sy) && (point.getRow() < ey)) {
				bInActiveArea = true;
			} else {
				bInActiveArea = false;
			}
		}
		
		return bInActiveArea;
	}

	/**
	 * 
	 * @return Rectangle in output space of the outermost Warp points
	 */
	public Rectangle getBounds() {
		// Minimum and maximum start at 0, so the rectangle always includes the origin. If every
		// point is positive, left and top stay 0.
		double left = 0, right = 0, top = 0, bottom = 0;
		// parse all points and keep only the Max/Min of each axis
		for (int row = 0; row < MAX_ROWS; row++) {
			for (int col = 0; col < MAX_COLS; col++) {
				WarpMatrixPoint point = warpMatrix.getPoint(row, col);
				double screenX = point.getX();
				double screenY = point.getY();
				
				if (screenX < left) {
					left = screenX;
				}
				if (screenX > right) {
					right = screenX;
				}
				if (screenY < top) {
					top = screenY;
				}
				if (screenY > bottom) {
					bottom = screenY;
				}
			}
		}
		
		// create output object
		Rectangle rect = new Rectangle();
		double x = left;
		double y = top;
		double w = right - left;
		double h = bottom - top;
		
		// Rectangle.setRect with doubles stores the enclosing integer bounds.
		rect.setRect(x, y, w, h);
		return rect;
	}

	/**
	 * Returns a point only in axis-position mode. The temporary point sits at row and column 16,
	 * the grid centre, and carries the axis coordinates.
	 */
	public WarpMatrixPoint getWarpAxisPointForScreenCoords(int screenX, int screenY, int offset) {
		WarpMatrixPoint detectedPoint = null;
		if (getSelectedMode() != WarpingMode.WARPING_MODE_AXIS_POSITION) {
			return detectedPoint;
		}
		
		// using a square with +/- offset around click point
		int screenMinX = screenX - offset;
		int screenMaxX = screenX + offset;
		int screenMinY = screenY - offset;
		int screenMaxY = screenY + offset;
		
		WarpMatrixPoint tmpPoint = new WarpMatrixPoint(16, 16, warpHierarchicMatrix.getAxisPointX(), warpHierarchicMatrix.getAxisPointY());
		// Strict comparisons mean an offset of 0 never matches. For example, a click at (100, 100)
		// with offset 5 matches an axis point at (103, 98).
		if ((tmpPoint.getX() > screenMinX) &&
			(tmpPoint.getX() < screenMaxX) &&
			(tmpPoint.getY() > screenMinY) &&
			(tmpPoint.getY() < screenMaxY)) {
			detectedPoint = tmpPoint;
		}
		
		return detectedPoint;
	}

	public WarpMatrixPoint getWarpPointForScreenCoords(int screenX, int screenY, int offset, boolean onlyActivePoints) {
		WarpMatrixPoint detectedPoint = null;

		// using a square with +/- offset around click point
		int screenMinX = screenX - offset;
		int screenMaxX = screenX + offset;
		int screenMinY = screenY - offset;
		int screenMaxY = screenY + offset;

		WarpMatrixPoint tmpPoint = null;  
		// parsing all points
		for (int row = 0; row < MAX_ROWS; row++) {
			// Within a row, only the first point inside the square is considered before the break.
			// If onlyActivePoints is set and that point is inactive, the row yields nothing. The
			// break leaves only the column loop, so later rows are still scanned and can replace
			// detectedPoint.
			for (int col = 0; col < MAX_COLS; col++) {
				tmpPoint = warpMatrix.getPoint(row, col);
				if ((tmpPoint.getX() > screenMinX) &&
					(tmpPoint.getX() < screenMaxX) &&
					(tmpPoint.getY() > screenMinY) &&
					(tmpPoint.getY() < screenMaxY)) {
					// we have an intersection, lets understand more
					if (onlyActivePoints) {
						if (tmpPoint.isActive()) {
							detectedPoint = tmpPoint;
						}						
					} else {
						detectedPoint = tmpPoint;
					}
					// We have a point, exit loop
					break;
				}
			}
		}
		// check if in isPointInActiveArea
		if (detectedPoint != null) {
			// A point outside the selected area is dropped even when it lies under the click.
			if (!isPointInActiveArea(detectedPoint)) {
				detectedPoint = null;
			}
		}
		return detectedPoint;
	}
	
	/**
	 * Call before the change. It stores the current selection and values, and row and column are
	 * kept even in modes that ignore them.
	 */
	public void triggerUndo(int row, int column) {
        undoItem = new WarpUndoRedoItem(this.selectedArea, this.selectedMode, row, column, getHierarchicX(this.selectedArea,this.selectedMode,row,column), getHierarchicY(this.selectedArea,this.selectedMode,row,column));
	}

	/**
	 * Call after the change. It records the new values and pushes them together with the undoItem
	 * from the last triggerUndo.
	 */
	public void triggerRedo(int row, int column) {
		
		redoItem = new WarpUndoRedoItem(this.selectedArea, this.selectedMode, row, column, getHierarchicX(this.selectedArea,this.selectedMode,row,column), getHierarchicY(this.selectedArea,this.selectedMode,row,column));
        warpUndoRedoCollection.addUndoRedo(new WarpUndoRedoPair(undoItem, redoItem));
	}
	
	public void undo() {
		// Only the hierarchic values are restored here. warpMatrix keeps its old displacements
		// until ConvertHierarchicToDisplacements is called.
		WarpUndoRedoItem undoItem =  warpUndoRedoCollection.undo();
		// Null when there is nothing to undo. Values are written back under the stored area and
		// mode, not the current selection.
		if(undoItem != null){
			this.setHierarchicX(undoItem.getArea(), undoItem.getMode(), undoItem.getRow(), undoItem.getColumn(), undoItem.getValueX());
			this.setHierarchicY(undoItem.getArea(), undoItem.getMode(), undoItem.getRow(), undoItem.getColumn(), undoItem.getValueY());
		}
	}
	
	/**
	 * Like undo, this writes only the hierarchic values; warpMatrix changes only after
	 * ConvertHierarchicToDisplacements.
	 */
	public void redo() {
		WarpUndoRedoItem redoItem =  warpUndoRedoCollection.redo();
		if(redoItem != null){
			this.setHierarchicX(redoItem.getArea(), redoItem.getMode(), redoItem.getRow(), redoItem.getColumn(), redoItem.getValueX());
			this.setHierarchicY(redoItem.getArea(), redoItem.getMode(), redoItem.getRow(), redoItem.getColumn(), redoItem.getValueY());
		}
	}
	
	/**
	 * Both enabled checks report the state of the shared undo/redo collection.
	 */
	public boolean isUndoEnabled() {
		return warpUndoRedoCollection.isUndoEnabled();
	}
	
	public boolean isRedoEnabled() {
		return warpUndoRedoCollection.isRedoEnabled();
	}
	
	/**
	 * Drops all recorded pairs. undoItem and redoItem keep their last values.
	 */
	public void clearUndoRedo() {
		warpUndoRedoCollection.clear();
	}
}
