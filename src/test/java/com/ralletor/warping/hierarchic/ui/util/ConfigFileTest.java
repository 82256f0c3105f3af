/*
 * Runs WarpFileConfiguratorUtil's save and load directly on WarpSurface objects, with no UI.
 * surface builds a fresh 5 x 5 active grid at a given resolution, savedWarpedGrid warps one in
 * several modes at 1920 x 1080 and writes it, and load reads a file into a fresh surface and then
 * turns hierarchic values into displacements as the panel does. The tests check which values scale
 * with a new resolution, that a round trip is exact, and that unusable files are refused without
 * touching the target surface. Every file lives in the per-test TemporaryFolder.
 */
package com.ralletor.warping.hierarchic.ui.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.ralletor.warping.hierarchic.dao.WarpHierarchicMatrix.WarpingArea;
import com.ralletor.warping.hierarchic.dao.WarpHierarchicMatrix.WarpingMode;
import com.ralletor.warping.hierarchic.dao.WarpMatrix;
import com.ralletor.warping.hierarchic.dao.WarpSurface;

/** Saving and loading configuration files as the panel does it. */
public class ConfigFileTest {

	private static final WarpingArea ALL = WarpingArea.WARPING_AREA_1_ALL;

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private static WarpSurface surface(int width, int height) {
		WarpSurface surface = new WarpSurface(width, height);
		// The active layout is set before initPoints, the order load relies on for a clean target
		// surface.
		surface.setActiveMatrix(5, 5);
		surface.initPoints();
		return surface;
	}

	/** A grid warped in several modes at 1920 x 1080, saved. */
	private File savedWarpedGrid() throws Exception {
		WarpSurface surface = surface(1920, 1080);
		surface.setHierarchicX(ALL, WarpingMode.WARPING_MODE_KEYSTONE, 0, 0, 24);
		surface.setHierarchicX(ALL, WarpingMode.WARPING_MODE_SCALE, 0, 0, 1.05);
		surface.setHierarchicY(ALL, WarpingMode.WARPING_MODE_SCALE, 0, 0, 1.05);
		surface.setHierarchicX(ALL, WarpingMode.WARPING_MODE_ROTATE, 0, 0, 2);
		surface.setHierarchicX(ALL, WarpingMode.WARPING_MODE_HIERARCHIC_POINT, 16, 16, 10);
		// Validity is checked on the warp matrix, so the hierarchic values are turned into
		// displacements first.
		surface.ConvertHierarchicToDisplacements();
		assertTrue(surface.isWarpMatrixValid());
		File file = new File(folder.getRoot(), "warpConfig.txt");
		WarpFileConfiguratorUtil.generateTXTConfigFile(surface, file, true);
		return file;
	}

	/** Loads as AbstractWarpPanel.doReadConfigFile does. */
	private static WarpSurface load(File file, int width, int height) {
		WarpSurface surface = surface(width, height);
		assertTrue(WarpFileConfiguratorUtil.readConfigFile(file, surface));
		surface.ConvertHierarchicToDisplacements();
		return surface;
	}

	@Test
	public void aFileLoadsAtAnotherResolutionKeepingScaleAndRotation() throws Exception {
		File file = savedWarpedGrid();
		// For each resolution rx gives the x factor, e.g. 1400 / 1920 = 0.729.
		for (int[] resolution : new int[][] { { 1400, 1050 }, { 1920, 1200 } }) {
			double rx = resolution[0] / 1920.0, ry = resolution[1] / 1080.0;
			WarpSurface loaded = load(file, resolution[0], resolution[1]);
			// Scale and rotation have no pixel unit, so they load unchanged.
			assertEquals(1.05, loaded.getHierarchicX(ALL, WarpingMode.WARPING_MODE_SCALE, 0, 0), 1e-9);
			assertEquals(1.05, loaded.getHierarchicY(ALL, WarpingMode.WARPING_MODE_SCALE, 0, 0), 1e-9);
			assertEquals(2, loaded.getHierarchicX(ALL, WarpingMode.WARPING_MODE_ROTATE, 0, 0), 1e-9);
			// Pixel values scale by rx: keystone 24 becomes 24 * 1400 / 1920 = 17.5, and the point
			// offset 10 becomes about 7.29.
			assertEquals(24 * rx, loaded.getHierarchicX(ALL, WarpingMode.WARPING_MODE_KEYSTONE, 0, 0), 1e-6);
			assertEquals(10 * rx, loaded.getHierarchicX(ALL, WarpingMode.WARPING_MODE_HIERARCHIC_POINT, 16, 16), 1e-6);
			// The axis is placed at the new centre, not at the saved 960, 540.
			assertEquals(resolution[0] / 2.0, loaded.getHierarchicX(ALL, WarpingMode.WARPING_MODE_AXIS_POSITION, 0, 0), 1e-6);
			assertEquals(resolution[1] / 2.0, loaded.getHierarchicY(ALL, WarpingMode.WARPING_MODE_AXIS_POSITION, 0, 0), 1e-6);
			assertTrue(loaded.isWarpMatrixValid());
		}
	}

	@Test
	public void aPlainGridSavedAtAnotherResolutionPutsTheCornersOnTheNewCorners() throws Exception {
		File file = new File(folder.getRoot(), "plain.txt");
		WarpFileConfiguratorUtil.generateTXTConfigFile(surface(1920, 1080), file, true);
		for (int[] resolution : new int[][] { { 1400, 1050 }, { 1920, 1200 } }) {
			WarpMatrix loaded = load(file, resolution[0], resolution[1]).getWarpMatrix();
			WarpMatrix fresh = surface(resolution[0], resolution[1]).getWarpMatrix();
			// The four corners of the 33 x 33 grid must land where a fresh grid at the new
			// resolution puts them.
			for (int[] corner : new int[][] { { 0, 0 }, { 0, 32 }, { 32, 0 }, { 32, 32 } }) {
				assertEquals(fresh.getX(corner[0], corner[1]), loaded.getX(corner[0], corner[1]), 1e-6);
				assertEquals(fresh.getY(corner[0], corner[1]), loaded.getY(corner[0], corner[1]), 1e-6);
			}
			assertEquals(1.0, load(file, resolution[0], resolution[1]).getHierarchicX(ALL, WarpingMode.WARPING_MODE_SCALE, 0, 0), 1e-9);
		}
	}

	@Test
	public void aFileSavedAndLoadedAtTheSameResolutionRoundTripsExactly() throws Exception {
		File file = savedWarpedGrid();
		WarpSurface saved = load(file, 1920, 1080);
		File again = new File(folder.getRoot(), "again.txt");
		WarpFileConfiguratorUtil.generateTXTConfigFile(saved, again, true);
		WarpMatrix expected = saved.getWarpMatrix();
		WarpMatrix loaded = load(again, 1920, 1080).getWarpMatrix();
		// A tolerance of 0: at the same resolution the reloaded matrix must match bit for bit over
		// all 33 x 33 points.
		for (int row = 0; row < 33; row++) {
			for (int col = 0; col < 33; col++) {
				assertEquals(expected.getX(row, col), loaded.getX(row, col), 0);
				assertEquals(expected.getY(row, col), loaded.getY(row, col), 0);
			}
		}
	}

	@Test
	public void aFileThatCannotBeWrittenOrReadIsReported() throws Exception {
		File file = savedWarpedGrid();
		String current = WarpFileConfiguratorUtil.getCurrentUsedWarpFile();
		// A missing parent folder makes the write return null and leaves the current file name as
		// it was.
		assertEquals(null, WarpFileConfiguratorUtil.generateTXTConfigFile(surface(1920, 1080), new File(folder.getRoot(), "missing/grid.txt"), true));
		assertEquals(current, WarpFileConfiguratorUtil.getCurrentUsedWarpFile());

		// Refused, not read: another suffix, a folder, a non-numeric grid size, a file cut short.
		WarpSurface surface = surface(1920, 1080);
		File other = new File(folder.getRoot(), "grid.cfg");
		Files.copy(file.toPath(), other.toPath());
		assertFalse(WarpFileConfiguratorUtil.readConfigFile(other, surface));
		assertFalse(WarpFileConfiguratorUtil.readConfigFile(folder.newFolder("folder.txt"), surface));
		List<String> lines = Files.readAllLines(file.toPath());
		File wrong = new File(folder.getRoot(), "wrong.txt");
		lines.set(1, "many");
		Files.write(wrong.toPath(), lines);
		assertFalse(WarpFileConfiguratorUtil.readConfigFile(wrong, surface));
		lines.set(1, "33");
		// The first 100 lines only, so the file ends before the grid is complete.
		Files.write(wrong.toPath(), lines.subList(0, 100));
		assertFalse(WarpFileConfiguratorUtil.readConfigFile(wrong, surface));
		// After all the refused reads the target still has its fresh keystone of 0, so a refused
		// read changed nothing.
		assertEquals(0, surface.getHierarchicX(ALL, WarpingMode.WARPING_MODE_KEYSTONE, 0, 0), 0);
	}
}
