package com.ralletor.warping.hierarchic.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

import com.ralletor.warping.RecordingListener;
import com.ralletor.warping.UiDriver;
import com.ralletor.warping.hierarchic.WarpingUIRunner;
import com.ralletor.warping.hierarchic.dao.WarpSurface;

/** The hierarchic warping jobs, run through WarpingUIRunner as the host starts it. */
public class HierarchicJobsTest {

	private UiDriver driver;
	private RecordingListener host = new RecordingListener();
	private WarpingUIRunner runner;
	private AbstractWarpPanel panel;
	private WarpSurface surface;

	private void start(String rows, String cols, String resolution) {
		driver = new UiDriver(rows, cols, resolution);
		runner = new WarpingUIRunner(null, (UIExtendedRunnerListener) host);
		panel = UiDriver.findShowing(AbstractWarpPanel.class, p -> true);
		assertNotNull("the warp frame shows the grid panel", panel);
		surface = panel.warpSurface;
	}

	@After
	public void tearDown() {
		if (driver != null) {
			driver.close();
		}
	}

	@Test
	public void h1StartupOkOpensTheGridAndTheFloater() {
		start("5", "5", "1920 x 1080");
		assertEquals(5, surface.getActiveRows());
		assertEquals(5, surface.getActiveColumns());
		assertTrue(panel.floater.isShowing());
	}
}
