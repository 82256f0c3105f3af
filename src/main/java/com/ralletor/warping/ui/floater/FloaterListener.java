/*
 * Callback contract with no state of its own: implementers take int direction and mode codes,
 * report hard edge counts, hold one active WarpHardEdge through a setter and getter pair, and
 * reset the grid.
 */
package com.ralletor.warping.ui.floater;

import com.ralletor.warping.dao.WarpHardEdge;

public interface FloaterListener
{
	public void doNavigate(int direction);

	public void doMoveActive(int direction);
	
	public void doCycleIncrementValues();
	
	public void doToggleManipulationMode(int newManipulationMode);
	
	public int getHardEdgeCount(int edge);

	public void checkAfterDecreasingTotalActiveNodes();

	public void setActiveHardEdge(WarpHardEdge hardEdge);

	public WarpHardEdge getActiveHardEdge();

	public void doResetGrid();
}
