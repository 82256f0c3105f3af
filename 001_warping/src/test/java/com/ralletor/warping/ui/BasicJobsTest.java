package com.ralletor.warping.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.ralletor.warping.RecordingListener;
import com.ralletor.warping.UiDriver;
import com.ralletor.warping.WarpingUIRunner;
import com.ralletor.warping.dao.WarpMatrix;
import com.ralletor.util.ui.BaseValueSlider;
import com.ralletor.warping.ui.floater.CylindricalWarpDialog;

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

	@Rule
	public TemporaryFolder workDir = new TemporaryFolder();
	private String userDir;

	@Before
	public void useFreshWorkingDirectory() {
		userDir = System.getProperty("user.dir");
		System.setProperty("user.dir", workDir.getRoot().getPath());
	}

	@After
	public void tearDown() {
		if (driver != null) {
			driver.close();
		}
		System.setProperty("user.dir", userDir);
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

	@Test
	public void b14PreviewRecoverAndResizeReachTheHost() {
		start("5", "5", "1920 x 1080");
		runner.setPreviewState(WarpingUIRunner.PreviewState.ALLWAYS_POSSIBLE);

		UiDriver.clickMenu(panel, "Fast Preview");
		assertEquals(Arrays.asList("doFastPreview .preview.txt"), host.awaitCalls(1));
		assertEquals(Arrays.asList("0", "25", "33", "1920", "1080", "1920", "1080"),
				Arrays.asList(host.previews.get(0).split("\n")).subList(0, 7));

		UiDriver.clickMenu(panel, "Recover from Warp Board crash");
		assertEquals(Arrays.asList("resetWarpBoard", "doFastPreview .recover.txt"), host.awaitCalls(3).subList(1, 3));

		// Cylindrical dialog: a preview, then resize-and-center for a positive indentation.
		UiDriver.clickMenu(panel, "Cylindrical warp");
		CylindricalWarpDialog dialog = UiDriver.findShowing(CylindricalWarpDialog.class, d -> true);
		BaseValueSlider indentation = UiDriver.find(dialog, BaseValueSlider.class, s -> "Indentation value".equals(s.getToolTipText()));
		UiDriver.onEdt(() -> indentation.getSlider().setValue(100));
		UiDriver.click(dialog, "Fast preview of warping configuration");
		assertEquals("doResizeAndPosition 0 0 1920 1080", host.awaitCalls(5).get(4));
		UiDriver.click(dialog, "Resize and center Fast preview on projector (needs a preview)");
		assertEquals("doResizeAndPosition 0 0 1920 1080", host.awaitCalls(6).get(5));

		// A negative indentation makes the dialog read the board's grid back; this board hands
		// back the grid unchanged, whose top row and left column stay at 0: no reposition.
		UiDriver.onEdt(() -> indentation.getSlider().setValue(-100));
		UiDriver.click(dialog, "Fast preview of warping configuration");
		host.awaitCalls(8);
		UiDriver.click(dialog, "Resize and center Fast preview on projector (needs a preview)");
		assertEquals("doResizeAndPosition 0 0 0 0", host.awaitCalls(9).get(8));

		driver.answer("No");
		UiDriver.clickMenu(panel, "Exit");
		assertEquals("hasStoppedRunning", host.awaitCalls(10).get(9));
	}
}
