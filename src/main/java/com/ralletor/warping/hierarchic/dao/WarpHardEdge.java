/*
 * Pairs a hard edge type, fixed when the object is built, with an integer coordinate that stays 0
 * until setCoordinate is called.
 */
package com.ralletor.warping.hierarchic.dao;

public class WarpHardEdge {

	private int coordinate;
	private int typeOfHardEdge;

	public WarpHardEdge(int typeOfHardEdge) {

		// only the two known hard edge types (1 and 2) are accepted
		if (typeOfHardEdge != 2 && typeOfHardEdge != 1) {
			// Because typeOfHardEdge has no setter, this check means no instance ever holds
			// another type.
			throw new IllegalArgumentException("Unknown type of hard edge.");
		}

		this.typeOfHardEdge = typeOfHardEdge;
	}

	public int getCoordinate() {
		return this.coordinate;
	}

	public void setCoordinate(int coordinate) {
		this.coordinate = coordinate;
	}

	public int getTypeOfHardEdge() {
		return this.typeOfHardEdge;
	}

}
