package com.ralletor.warping.calculator;

import com.ralletor.warping.dao.WarpMatrix;
import com.ralletor.warping.dao.WarpNode;

/**
 * Interpolate the warp points in a warp matrix.
 * 
 */
public interface InterpolationCalculator {

	/**
	 * Recomputes screen positions of nodes in warpMatrix around the given warpNode.
	 */
	public void calculateInterpolation( WarpNode warpNode, WarpMatrix warpMatrix );

}
