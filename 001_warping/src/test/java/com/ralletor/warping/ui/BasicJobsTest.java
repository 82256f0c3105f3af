package com.ralletor.warping.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

import com.ralletor.warping.RecordingListener;
import com.ralletor.warping.UiDriver;
import com.ralletor.warping.WarpingUIRunner;
import com.ralletor.warping.dao.WarpMatrix;

/** The basic warping jobs, run through WarpingUIRunner as the host starts it. */
public class BasicJobsTest {

	private UiDriver driver;
	private RecordingListener host = new RecordingListener();
	private WarpingUIRunner runner;
	private AbstractWarpPanel panel;
	private WarpMatrix matrix;

	private void start(String rows, String cols, String resolution) {
		driver = new UiDriver(rows, cols, resolution);
		runner = new WarpingUIRunner(null, host);
		panel = UiDriver.findShowing(AbstractWarpPanel.class, p -> true);
		assertNotNull("the warp frame shows the grid panel", panel);
		matrix = panel.warpMatrix;
	}

	@After
	public void tearDown() {
		if (driver != null) {
			driver.close();
		}
	}

	@Test
	public void b1StartupOkOpensTheGridAndTheFloater() {
		start("5", "5", "1920 x 1080");
		assertEquals(5, matrix.getActiveRows());
		assertEquals(5, matrix.getActiveColumns());
		assertEquals(1920, matrix.getOutputResolutionWidth());
		assertEquals(1080, matrix.getOutputResolutionHeight());
		assertTrue(panel.floater.isShowing());
	}
}
