/*
 * Moves the screen positions of warp nodes around one active node onto straight lines between it
 * and its nearest active neighbours. The public entry point first checks its input and stores the
 * matrix, which each private helper then reads. It fills the row and column through the selected
 * node, then fills every column in the quarter-rectangles above and below that row. All of the
 * helpers share one routine that spaces points evenly between two screen positions.
 */
package com.ralletor.warping.calculator;

import com.ralletor.warping.dao.WarpMatrix;
import com.ralletor.warping.dao.WarpNode;

import java.awt.geom.Point2D.Double;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public class LinearInterpolationCalculator implements InterpolationCalculator {

	/**
	 * Set on each call to calculateInterpolation and read by every helper, so the helpers only
	 * work after that assignment.
	 */
	private WarpMatrix warpMatrix;

	public void calculateInterpolation( final WarpNode warpNode, final WarpMatrix warpMatrix ) {
		if( warpNode == null ) {
			throw new IllegalArgumentException( "The warpNode should not be null." );
		}
		if( !warpNode.isActive() ) {
			throw new IllegalArgumentException( "The warpNode should be active." );
		}
		if( warpMatrix == null ) {
			throw new IllegalArgumentException( "The warpMatrix should not be null." );
		}

		// Must come before the helper calls, because they all look up nodes through this field.
		this.warpMatrix = warpMatrix;

		if( warpNode != null ) {
			// The four straight passes run first because the half passes take their end positions
			// from nodes on the selected node's row, which the left and right passes have just
			// moved.
			linearSelectedToLeft( warpNode );
			linearSelectedToRight( warpNode );
			linearSelectedToBottom( warpNode );
			linearSelectedToTop( warpNode );

			linearTopHalf( warpNode );
			linearBottomHalf( warpNode );

		}
	}

	/**
	 * Works column by column from just right of the left neighbour up to, but not including, the
	 * right neighbour. In each column it fills the rows between the top neighbour's row and the
	 * left neighbour's row. A missing neighbour falls back to the selected node itself. With no
	 * top neighbour, the start and end rows match, so the count is -1 and nothing moves.
	 */
	private void linearTopHalf( final WarpNode warpNode ) {
		WarpNode leftNode = warpMatrix.getActiveNodeLeft( warpNode );
		if( leftNode == null ) {
			leftNode = warpNode;
		}
		WarpNode rightNode = warpMatrix.getActiveNodeRight( warpNode );
		if( rightNode == null ) {
			rightNode = warpNode;
		}
		WarpNode topNode = warpMatrix.getActiveNodeUp( warpNode );
		if( topNode == null ) {
			topNode = warpNode;
		}

		/* The start node will be on the up line of the selected node */
		int startRow = topNode.getRow();
		int startColumn = leftNode.getColumn() + 1;

		/* The end node will be on the left side of warpNode */
		int endRow = leftNode.getRow();
		int endColumn = leftNode.getColumn() + 1;

		// startColumn and endColumn always hold the same value, so each line segment stays inside
		// a single column.
		while( startColumn < rightNode.getColumn() ) {
			final WarpNode startNode = warpMatrix.getWarpNode( startRow, startColumn );
			final WarpNode endNode = warpMatrix.getWarpNode( endRow, endColumn );

			// Counts the rows strictly between the two ends. For example, a start row of 0 and an
			// end row of 4 give 3 nodes, at rows 1, 2 and 3.
			final int nbrOfIntersections = endNode.getRow() - startNode.getRow() - 1;
			if( nbrOfIntersections > 0 ) {
				Double startPoint = new Double( startNode.getScreenX(), startNode.getScreenY() );
				final Double endPoint = new Double( endNode.getScreenX(), endNode.getScreenY() );
				int counter = 0;
				for( final Iterator<Double> i = getIntersectionPath( startPoint, endPoint,
						nbrOfIntersections ).iterator(); i.hasNext(); ) {
					final Double p = i.next();
					final WarpNode tmpNode = warpMatrix.getWarpNode( startNode.getRow() + ++counter,
							startNode.getColumn() );
					// The cast to int truncates, so a point at 10.7 lands on 10.
					tmpNode.setScreenX( (int) p.getX() );
					tmpNode.setScreenY( (int) p.getY() );
				}
			}

			startColumn++;
			endColumn++;
		}
	}

	/**
	 * Mirrors linearTopHalf below the selected row. Each column runs from the left neighbour's row
	 * down to the bottom neighbour's row, so the path is ordered top to bottom and rows increase
	 * with the counter.
	 */
	private void linearBottomHalf( final WarpNode warpNode ) {
		WarpNode leftNode = warpMatrix.getActiveNodeLeft( warpNode );
		if( leftNode == null ) {
			leftNode = warpNode;
		}
		WarpNode rightNode = warpMatrix.getActiveNodeRight( warpNode );
		if( rightNode == null ) {
			rightNode = warpNode;
		}
		WarpNode bottomNode = warpMatrix.getActiveNodeDown( warpNode );
		if( bottomNode == null ) {
			bottomNode = warpNode;
		}

		/* The start node will be on the left line of the selected node */
		int startRow = leftNode.getRow();
		int startColumn = leftNode.getColumn() + 1;

		/* The end node will be on the bottom side of warpNode */
		int endRow = bottomNode.getRow();
		int endColumn = leftNode.getColumn() + 1;

		while( startColumn < rightNode.getColumn() ) {
			final WarpNode startNode = warpMatrix.getWarpNode( startRow, startColumn );
			final WarpNode endNode = warpMatrix.getWarpNode( endRow, endColumn );

			final int nbrOfIntersections = endNode.getRow() - startNode.getRow() - 1;
			if( nbrOfIntersections > 0 ) {
				Double startPoint = new Double( startNode.getScreenX(), startNode.getScreenY() );
				final Double endPoint = new Double( endNode.getScreenX(), endNode.getScreenY() );
				int counter = 0;
				for( final Iterator<Double> i = getIntersectionPath( startPoint, endPoint,
						nbrOfIntersections ).iterator(); i.hasNext(); ) {
					final Double p = i.next();
					final WarpNode tmpNode = warpMatrix.getWarpNode( startNode.getRow() + ++counter,
							startNode.getColumn() );
					tmpNode.setScreenX( (int) p.getX() );
					tmpNode.setScreenY( (int) p.getY() );
				}
			}

			startColumn++;
			endColumn++;
		}
	}

	/**
	 * Fills the columns strictly between the left neighbour and the selected node. If there is no
	 * active node to the left, nothing changes.
	 */
	private void linearSelectedToLeft( final WarpNode warpNode ) {
		final WarpNode left = warpMatrix.getActiveNodeLeft( warpNode );
		final Double endPoint = new Double( warpNode.getScreenX(), warpNode.getScreenY() );
		final int nbrOfIntersections;
		if( left != null ) {
			// A left neighbour in column 2 and a selected node in column 5 give 2 nodes, in
			// columns 3 and 4.
			nbrOfIntersections = warpNode.getColumn() - left.getColumn() - 1;
			if( nbrOfIntersections > 0 ) {
				final Double start = new Double( left.getScreenX(), left.getScreenY() );
				int counter = 0;
				for( final Iterator<Double> i = getIntersectionPath( start, endPoint, nbrOfIntersections ).iterator(); i
						.hasNext(); ) {
					final Double p = i.next();
					// The path starts at the left node, and the pre-increment puts the first point
					// one column to its right.
					final WarpNode tmpNode = warpMatrix.getWarpNode( left.getRow(), left.getColumn() + ++counter );
					tmpNode.setScreenX( (int) p.getX() );
					tmpNode.setScreenY( (int) p.getY() );
				}
			}
		}
	}

	/**
	 * The path here starts at the right neighbour, so its points come in right-to-left order.
	 */
	private void linearSelectedToRight( final WarpNode warpNode ) {
		final WarpNode right = warpMatrix.getActiveNodeRight( warpNode );
		final Double endPoint = new Double( warpNode.getScreenX(), warpNode.getScreenY() );
		final int nbrOfIntersections;
		if( right != null ) {
			nbrOfIntersections = right.getColumn() - warpNode.getColumn() - 1;
			if( nbrOfIntersections > 0 ) {
				final Double start = new Double( right.getScreenX(), right.getScreenY() );
				final Collection<Double> path = getIntersectionPath( start, endPoint, nbrOfIntersections );
				final Iterator<Double> i = path.iterator();
				int counter = 0;
				for( ; i.hasNext(); ) {
					final Double p = i.next();
					// Because the path is ordered right to left, the column counts down from the
					// right node to match.
					final WarpNode tmpNode = warpMatrix.getWarpNode( right.getRow(), right.getColumn() - ++counter );
					tmpNode.setScreenX( (int) p.getX() );
					tmpNode.setScreenY( (int) p.getY() );
				}
			}
		}
	}

	private void linearSelectedToBottom( final WarpNode warpNode ) {
		final WarpNode bottom = warpMatrix.getActiveNodeDown( warpNode );
		final Double endPoint = new Double( warpNode.getScreenX(), warpNode.getScreenY() );
		final int nbrOfIntersections;
		if( bottom != null ) {
			nbrOfIntersections = bottom.getRow() - warpNode.getRow() - 1;
			if( nbrOfIntersections > 0 ) {
				final Double start = new Double( bottom.getScreenX(), bottom.getScreenY() );
				int counter = 0;
				for( final Iterator<Double> i = getIntersectionPath( start, endPoint, nbrOfIntersections ).iterator(); i
						.hasNext(); ) {
					final Double p = i.next();
					// The path starts at the bottom node, so rows count upward from it.
					final WarpNode tmpNode = warpMatrix.getWarpNode( bottom.getRow() - ++counter, bottom.getColumn() );
					tmpNode.setScreenX( (int) p.getX() );
					tmpNode.setScreenY( (int) p.getY() );
				}
			}
		}
	}

	private void linearSelectedToTop( final WarpNode warpNode ) {
		final WarpNode top = warpMatrix.getActiveNodeUp( warpNode );
		final Double endPoint = new Double( warpNode.getScreenX(), warpNode.getScreenY() );
		final int nbrOfIntersections;
		if( top != null ) {
			nbrOfIntersections = warpNode.getRow() - top.getRow() - 1;
			if( nbrOfIntersections > 0 ) {
				final Double start = new Double( top.getScreenX(), top.getScreenY() );
				int counter = 0;
				for( final Iterator<Double> i = getIntersectionPath( start, endPoint, nbrOfIntersections ).iterator(); i
						.hasNext(); ) {
					final Double p = i.next();
					// The path starts at the top node, so rows count downward from it.
					final WarpNode tmpNode = warpMatrix.getWarpNode( top.getRow() + ++counter, top.getColumn() );
					tmpNode.setScreenX( (int) p.getX() );
					tmpNode.setScreenY( (int) p.getY() );
				}
			}
		}
	}

	/**
	 * Returns nbrOfIntersections evenly spaced points, ordered from startPoint toward endPoint,
	 * with both ends left out. For example, a start of (0,0), an end of (30,0) and 2 intersections
	 * give (10,0) and (20,0).
	 */
	private Collection<Double> getIntersectionPath( final Double startPoint, final Double endPoint,
			final int nbrOfIntersections ) {
		// Splitting the line into n+1 equal segments leaves exactly n inner points.
		final int adjustedNbrOfInsets = nbrOfIntersections + 1;
		final Collection<Double> path = new ArrayList<Double>();
		final double dX = startPoint.x - endPoint.x;
		final double dY = startPoint.y - endPoint.y;
		for( int step = 0; step <= adjustedNbrOfInsets; step++ ) {
			// Steps 0 and n+1 would be the two ends themselves, so they are skipped.
			if( step == 0 || step == adjustedNbrOfInsets ) {
				continue;
			}
			// Since dX is start minus end, subtracting step times the segment length moves from
			// the start toward the end.
			final Double interpolationPoint = new Double( startPoint.x - ( step * ( dX / adjustedNbrOfInsets ) ), startPoint.y
					- ( step * ( dY / adjustedNbrOfInsets ) ) );
			path.add( interpolationPoint );
		}
		return path;
	}

}
