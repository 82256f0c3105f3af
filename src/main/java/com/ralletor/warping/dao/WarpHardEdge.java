package com.ralletor.warping.dao;

import com.ralletor.warping.ui.WarpConstants;

/**
 * The DAO for the hard edge.
 * 
 * A hard edge can be vertical (edge left and right) or horizontal(up and down).
 * 
 */
public class WarpHardEdge {

	private int coordinate;

	private int typeOfHardEdge;

	/**
	 * Only the vertical and horizontal types are accepted, and any other value throws. The coordinate stays 0 until it
	 * is set.
	 */
	public WarpHardEdge( final int typeOfHardEdge ) {
		// only the horizontal and vertical types are known
		if( typeOfHardEdge != WarpConstants.HARD_EDGES_HORIZONTAL
				&& typeOfHardEdge != WarpConstants.HARD_EDGES_VERTICAL )
			throw new IllegalArgumentException( "Unknown type of hard edge." );

		this.typeOfHardEdge = typeOfHardEdge;
	}

	/**
	 * @return the coordinate of the hard edge. This will be a column or row number depending on the type of the hard
	 *         edge.
	 */
	public int getCoordinate() {
		return coordinate;
	}

	/**
	 * 
	 * @param coordinate
	 *            column or row number depending on the type of the hard edge
	 */
	public void setCoordinate( final int coordinate ) {
		this.coordinate = coordinate;
	}

	public int getTypeOfHardEdge() {
		return typeOfHardEdge;
	}
}
