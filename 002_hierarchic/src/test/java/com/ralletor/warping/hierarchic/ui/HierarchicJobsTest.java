package com.ralletor.warping.hierarchic.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Arrays;

import javax.swing.AbstractButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.rules.Timeout;

import com.ralletor.warping.RecordingListener;
import com.ralletor.warping.UiDriver;
import com.ralletor.warping.hierarchic.WarpingUIRunner;
import com.ralletor.warping.hierarchic.dao.WarpSurface;
import com.ralletor.warping.hierarchic.dao.WarpHierarchicMatrix.WarpingArea;
import com.ralletor.warping.hierarchic.dao.WarpHierarchicMatrix.WarpingMode;

/** The hierarchic warping jobs, run through WarpingUIRunner as the host starts it. */
public class HierarchicJobsTest {

	private static final WarpingArea ALL = WarpingArea.WARPING_AREA_1_ALL;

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

	@Rule
	public TemporaryFolder workDir = new TemporaryFolder();
	@Rule
	public Timeout timeout = Timeout.seconds(90);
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

	/** Starts as the host does: preview always possible; forgets what the start told the host. */
	private void startInHost() {
		start("5", "5", "1920 x 1080");
		runner.setPreviewState(WarpingUIRunner.PreviewState.ALLWAYS_POSSIBLE);
		runner.setDeviceName("Projector 1");
		runner.setDeviceAction("Aligning");
		UiDriver.sleep(300);
		host.calls.clear();
	}

	/** Drags with the left button from one image point to another, as the mouse does. */
	private void drag(double fromX, double fromY, double toX, double toY) {
		UiDriver.onEdt(() -> {
			mouse(MouseEvent.MOUSE_PRESSED, fromX, fromY);
			mouse(MouseEvent.MOUSE_DRAGGED, (fromX + toX) / 2, (fromY + toY) / 2);
			mouse(MouseEvent.MOUSE_DRAGGED, toX, toY);
			mouse(MouseEvent.MOUSE_RELEASED, toX, toY);
		});
	}

	private void mouse(int id, double imageX, double imageY) {
		int x = (int) Math.round((imageX + panel.offsetImageX) * panel.getWidth() / panel.rectImage.getWidth());
		int y = (int) Math.round((imageY + panel.offsetImageY) * panel.getHeight() / panel.rectImage.getHeight());
		panel.dispatchEvent(new MouseEvent(panel, id, System.currentTimeMillis(), InputEvent.BUTTON1_DOWN_MASK, x, y, 1, false,
				id == MouseEvent.MOUSE_DRAGGED ? MouseEvent.NOBUTTON : MouseEvent.BUTTON1));
	}

	@Test
	public void h1StartupOkOpensTheGridAndTheFloater() {
		start("5", "5", "1920 x 1080");
		assertEquals(5, surface.getActiveRows());
		assertEquals(5, surface.getActiveColumns());
		assertTrue(panel.floater.isShowing());
	}

	private double hierarchicX(WarpingArea area, WarpingMode mode) {
		return surface.getHierarchicX(area, mode, 0, 0);
	}

	private double hierarchicY(WarpingArea area, WarpingMode mode) {
		return surface.getHierarchicY(area, mode, 0, 0);
	}

	private void key(int keyCode, int modifiers) {
		UiDriver.onEdt(() -> runner.getFrame().dispatchEvent(new KeyEvent(runner.getFrame(), KeyEvent.KEY_PRESSED,
				System.currentTimeMillis(), modifiers, keyCode, KeyEvent.CHAR_UNDEFINED)));
	}

	private void click(String toolTip) {
		UiDriver.click(panel.floater, toolTip);
	}

	@Test
	public void h2h3AreaAndModeDecideWhatAMoveChanges() {
		start("5", "5", "1920 x 1080");
		click("Keystone mode");
		click("Move right");
		assertEquals(10, hierarchicX(ALL, WarpingMode.WARPING_MODE_KEYSTONE), 1e-9);
		assertEquals(10, surface.getWarpMatrix().getX(0, 0), 1e-6);
		click("Left area");
		key(KeyEvent.VK_LEFT, 0); // from the middle point, which lies in no half, into the left half
		click("Move right");
		assertEquals(10, hierarchicX(WarpingArea.WARPING_AREA_2_LEFT, WarpingMode.WARPING_MODE_KEYSTONE), 1e-9);
		assertEquals(10, hierarchicX(ALL, WarpingMode.WARPING_MODE_KEYSTONE), 1e-9);
		click("All area");
		click("Linear mode");
		click("Move right");
		assertEquals(10, hierarchicX(ALL, WarpingMode.WARPING_MODE_LINEAR), 1e-9);
		click("Scale mode");
		click("Move right");
		assertEquals(1.1, hierarchicX(ALL, WarpingMode.WARPING_MODE_SCALE), 1e-9);
		click("Shift mode");
		double before = surface.getWarpMatrix().getY(16, 16);
		click("Move down");
		assertEquals(10, hierarchicY(ALL, WarpingMode.WARPING_MODE_SHIFT), 1e-9);
		assertEquals(before + 10, surface.getWarpMatrix().getY(16, 16), 1e-6);
		click("Rotation mode");
		click("Move right");
		assertEquals(10, hierarchicX(ALL, WarpingMode.WARPING_MODE_ROTATE), 1e-9);
		click("Axis position mode");
		click("Move left");
		assertEquals(950, hierarchicX(ALL, WarpingMode.WARPING_MODE_AXIS_POSITION), 1e-9);
		// A 4-part area allows only keystone and hierarchic point.
		click("Left top area");
		assertEquals(WarpingMode.WARPING_MODE_HIERARCHIC_POINT, surface.getSelectedMode());
		assertFalse(UiDriver.find(panel.floater, AbstractButton.class, b -> "Scale mode".equals(b.getToolTipText())).isEnabled());
	}

	@Test
	public void h14PreviewsRecoverAndGridDisplayReachTheHost() {
		startInHost();

		// The very first preview, in a fresh working directory, reaches the host.
		UiDriver.clickMenu(panel, "Fast Preview");
		assertEquals(Arrays.asList("doFastPreview .preview.txt"), host.awaitCalls(1));
		assertEquals(Arrays.asList("0", "33", "33", "1920", "1080", "1920", "1080"),
				Arrays.asList(host.previews.get(0).split("\n")).subList(0, 7));

		// Auto preview: a drag previews about 100 ms later; none while it is off.
		host.calls.clear();
		drag(960, 540, 980, 560);
		assertTrue(host.awaitCall("doFastPreview .preview.txt"));
		UiDriver.click("Disable auto preview");
		UiDriver.sleep(300);
		host.calls.clear();
		UiDriver.click("Move up");
		UiDriver.sleep(400);
		assertTrue(host.calls().toString(), !host.calls().contains("doFastPreview .preview.txt"));
		UiDriver.click("Enable auto preview");
		UiDriver.click("Move up");
		assertTrue(host.awaitCall("doFastPreview .preview.txt"));

		UiDriver.sleep(300);
		host.calls.clear();
		UiDriver.clickMenu(panel, "Recover from Warp Board crash");
		assertEquals(Arrays.asList("resetWarpBoard", "doFastPreview .recover.txt"), host.awaitCalls(2).subList(0, 2));

		// Hidden grid and grid points stay hidden through an edit; Show brings them back.
		UiDriver.click("Hide grid");
		UiDriver.click("Hide grid points");
		UiDriver.sleep(300);
		host.calls.clear();
		UiDriver.click("Increase active Points");
		drag(980, 520, 990, 530);
		UiDriver.sleep(300);
		for (String call : host.calls()) {
			assertTrue(call, !call.startsWith("showWarpGrid"));
		}
		UiDriver.click("Show grid");
		UiDriver.click("Show grid points");
		assertTrue(host.calls().contains("showWarpGrid"));
		assertTrue(host.calls().contains("showWarpGridPoints 9 9"));

		assertTrue(((javax.swing.JFrame) runner.getFrame()).getTitle().endsWith("application : Aligning for [Projector 1]"));
		host.calls.clear();
		driver.answer("No");
		UiDriver.click("Exit application");
		assertTrue(host.awaitCall("hasStoppedRunning"));
	}
}
