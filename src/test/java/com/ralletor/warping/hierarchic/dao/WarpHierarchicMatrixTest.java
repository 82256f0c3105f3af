package com.ralletor.warping.hierarchic.dao;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The bi-cubic interpolation over a warping grid. */
public class WarpHierarchicMatrixTest {

	@Test
	public void interpolationReadsRowsAsRowsAndUsesTheNearestRowsAtTheBorder() {
		// 7 columns, 5 rows: X grows linearly with the column, Y with the square of the row.
		WarpMatrix grid = new WarpMatrix(7, 5);
		for (int row = 0; row < 5; row++) {
			for (int col = 0; col < 7; col++) {
				grid.setX(row, col, col * 100);
				grid.setY(row, col, row * row * 100);
			}
		}
		PassDoubleByRef x = new PassDoubleByRef(), y = new PassDoubleByRef();
		WarpHierarchicMatrix.interpolate(grid, 7, 5, 4.5, 2.5, x, y);
		assertEquals(450, x.theValue, 1e-9);
		assertEquals(625, y.theValue, 1e-9);
		// Between the first two rows only three rows are used; the curve runs from row 0 (0) to
		// row 1 (100) with the slopes 100 and 200.
		WarpHierarchicMatrix.interpolate(grid, 7, 5, 2.5, 0.5, x, y);
		assertEquals(250, x.theValue, 1e-9);
		assertEquals(37.5, y.theValue, 1e-9);
	}
}
