package com.ralletor.warping.dao;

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
	 * Only types 1 and 2 are accepted, and any other value throws. The coordinate stays 0 until it
	 * is set.
	 */
	public WarpHardEdge( final int typeOfHardEdge ) {
		// only the types 2 and 1 are known
		if( typeOfHardEdge != 2
				&& typeOfHardEdge != 1 )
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
