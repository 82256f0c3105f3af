/*
 * Drives the hierarchic warping UI from start to finish. Each test gives a UiDriver the answers
 * for the startup dialog (rows, columns, resolution), constructs a WarpingUIRunner against the
 * shared host listener from JobsTestBase, then looks up the showing AbstractWarpPanel and its
 * WarpSurface. Input arrives three ways: synthetic mouse events sent to the panel, key strokes
 * sent to the runner's frame, and floater buttons clicked by tool tip. Results are read back from
 * the surface's hierarchic values, the warp matrix, the panel's selection fields and the calls
 * recorded by the host. File tests queue a choice on the driver before the menu action that opens
 * the chooser, then wait until it has been consumed.
 */
package com.ralletor.warping.hierarchic.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Point;
import java.awt.event.InputEvent;
import java.io.File;
import java.nio.file.Files;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Arrays;

import javax.swing.AbstractButton;
import javax.swing.JFormattedTextField;

import org.junit.Test;

import com.ralletor.warping.JobsTestBase;
import com.ralletor.warping.UiDriver;
import com.ralletor.warping.hierarchic.WarpingUIRunner;
import com.ralletor.warping.hierarchic.dao.WarpSurface;
import com.ralletor.warping.hierarchic.dao.WarpMatrix;
import com.ralletor.warping.hierarchic.WarpMatrixValidation;
import com.ralletor.warping.hierarchic.dao.WarpMatrixPoint;
import com.ralletor.warping.hierarchic.dao.WarpHierarchicMatrix.WarpingArea;
import com.ralletor.warping.hierarchic.dao.WarpHierarchicMatrix.WarpingMode;

/** The hierarchic warping jobs, run through WarpingUIRunner as the host starts it. */
public class HierarchicJobsTest extends JobsTestBase {

	/**
	 * Shorthand for the whole-image area, which most of the area-wide getters below read.
	 */
	private static final WarpingArea ALL = WarpingArea.WARPING_AREA_1_ALL;

	private WarpingUIRunner runner;
	private AbstractWarpPanel panel;
	private WarpSurface surface;

	/**
	 * The driver must exist before the runner is built, because the runner's startup dialog takes
	 * its answers from it. The panel can only be found after the constructor returns. Caching
	 * surface here lets every helper read the same WarpSurface the panel edits.
	 */
	private void start(String rows, String cols, String resolution) {
		driver = new UiDriver(rows, cols, resolution);
		runner = new WarpingUIRunner(null, (UIExtendedRunnerListener) host);
		panel = UiDriver.findShowing(AbstractWarpPanel.class, p -> true);
		assertNotNull("the warp frame shows the grid panel", panel);
		surface = panel.warpSurface;
	}

	/** Starts as the host does: preview always possible; forgets what the start told the host. */
	private void startInHost() {
		// The preview state lets preview menu items reach the host. The device name and action end
		// up in the frame title checked at the end of previewsRecoverAndGridDisplayReachTheHost.
		// The sleep lets calls triggered by these setters arrive before the list is cleared, so
		// later awaitCalls counts start from zero.
		start("5", "5", "1920 x 1080");
		runner.setPreviewState(WarpingUIRunner.PreviewState.ALLWAYS_POSSIBLE);
		runner.setDeviceName("Projector 1");
		runner.setDeviceAction("Aligning");
		UiDriver.sleep(300);
		host.calls.clear();
	}

	/** Drags with the left button from one image point to another, as the mouse does. */
	private void drag(double fromX, double fromY, double toX, double toY) {
		// All four events run in one EDT task, so the panel sees press, two drags and release with
		// nothing in between. The first drag goes to the midpoint, e.g. 960,540 to 980,555 passes
		// through 970,547.5.
		UiDriver.onEdt(() -> {
			mouse(MouseEvent.MOUSE_PRESSED, fromX, fromY);
			mouse(MouseEvent.MOUSE_DRAGGED, (fromX + toX) / 2, (fromY + toY) / 2);
			mouse(MouseEvent.MOUSE_DRAGGED, toX, toY);
			mouse(MouseEvent.MOUSE_RELEASED, toX, toY);
		});
	}

	/** Drags the point from where it is now shown by dx, dy. */
	private void dragPoint(int row, int col, double dx, double dy) {
		// Starts from the position the matrix shows now, not the rest position, so the press lands
		// on the point even after earlier warps.
		double x = surface.getWarpMatrix().getX(row, col), y = surface.getWarpMatrix().getY(row, col);
		drag(x, y, x + dx, y + dy);
	}

	private void mouse(int id, double imageX, double imageY) {
		mouse(id, imageX, imageY, 1);
	}

	/** Where the panel shows that image point. */
	private Point screen(double imageX, double imageY) {
		// Adds the image offset, scales by panel size over image rectangle size, then rounds to
		// whole pixels. For example, a 960 px wide panel showing a 1920 wide rectangle with offset
		// 0 maps image x 980 to pixel 490. That rounding is why drag results below are compared
		// with a tolerance of 1.5.
		return new Point((int) Math.round((imageX + panel.offsetImageX) * panel.getWidth() / panel.rectImage.getWidth()),
				(int) Math.round((imageY + panel.offsetImageY) * panel.getHeight() / panel.rectImage.getHeight()));
	}

	private void mouse(int id, double imageX, double imageY, int clicks) {
		Point at = screen(imageX, imageY);
		// Drag events carry NOBUTTON with BUTTON1_DOWN_MASK, as AWT reports drags, while press and
		// release name BUTTON1. The click count is passed through, so a count of 2 arrives as a
		// double-click.
		panel.dispatchEvent(new MouseEvent(panel, id, System.currentTimeMillis(), InputEvent.BUTTON1_DOWN_MASK, at.x, at.y, clicks, false,
				id == MouseEvent.MOUSE_DRAGGED ? MouseEvent.NOBUTTON : MouseEvent.BUTTON1));
	}

	@Test
	public void startupOkOpensTheGridAndTheFloater() {
		// Three startups in turn: a normal one, one with a resolution forced through the
		// constructor, and one cancelled. driver.close() ends each session before the next
		// UiDriver is made.
		start("5", "5", "1920 x 1080");
		assertEquals(5, surface.getActiveRows());
		assertEquals(5, surface.getActiveColumns());
		assertEquals(1920, surface.getResolutionWidth());
		assertTrue(panel.floater.isShowing());
		driver.close();

		driver = new UiDriver("33", "2", "1400 x 1050");
		// The forced 2048 x 1080 wins over the driver's 1400 x 1050, while rows 33 and columns 2
		// still come from the driver.
		new WarpingUIRunner(null, (UIExtendedRunnerListener) host, "2048 x 1080");
		panel = UiDriver.findShowing(AbstractWarpPanel.class, p -> true);
		assertEquals(2048, panel.warpSurface.getResolutionWidth());
		assertEquals(33, panel.warpSurface.getActiveRows());
		assertEquals(2, panel.warpSurface.getActiveColumns());
		driver.close();

		// Cleared so that hasStoppedRunning can only come from the cancelled startup.
		host.calls.clear();
		driver = new UiDriver("3", "3", null);
		driver.startupButton = "Cancel";
		new WarpingUIRunner(null, (UIExtendedRunnerListener) host);
		assertTrue(host.calls().contains("hasStoppedRunning"));
		assertEquals(null, UiDriver.findShowing(AbstractWarpPanel.class, p -> true));
	}

	private double hierarchicX(WarpingArea area, WarpingMode mode) {
		// Area-wide modes keep one value, read here at row 0, column 0.
		return surface.getHierarchicX(area, mode, 0, 0);
	}

	private double hierarchicY(WarpingArea area, WarpingMode mode) {
		return surface.getHierarchicY(area, mode, 0, 0);
	}

	private void key(int keyCode, int modifiers) {
		UiDriver.key(runner.getFrame(), keyCode, modifiers);
	}

	private void click(String toolTip) {
		UiDriver.click(panel.floater, toolTip);
	}

	@Test
	public void areaAndModeDecideWhatAMoveChanges() {
		start("5", "5", "1920 x 1080");
		// Each Move click adds the current step of 10 to the selected mode's value. In keystone
		// mode the corner point (0,0) moves from x 0 to 10.
		click("Keystone mode");
		click("Move right");
		assertEquals(10, hierarchicX(ALL, WarpingMode.WARPING_MODE_KEYSTONE), 1e-9);
		assertEquals(10, surface.getWarpMatrix().getX(0, 0), 1e-6);
		click("Left area");
		key(KeyEvent.VK_LEFT, 0); // from the middle point, which lies in no half, into the left half
		click("Move right");
		assertEquals(10, hierarchicX(WarpingArea.WARPING_AREA_2_LEFT, WarpingMode.WARPING_MODE_KEYSTONE), 1e-9);
		// The left-area move adds its own keystone value without changing the all-area one.
		assertEquals(10, hierarchicX(ALL, WarpingMode.WARPING_MODE_KEYSTONE), 1e-9);
		click("All area");
		click("Linear mode");
		click("Move right");
		assertEquals(10, hierarchicX(ALL, WarpingMode.WARPING_MODE_LINEAR), 1e-9);
		click("Scale mode");
		click("Move right");
		// Scale starts at 1 and one step of 0.1 gives 1.1.
		assertEquals(1.1, hierarchicX(ALL, WarpingMode.WARPING_MODE_SCALE), 1e-9);
		click("Shift mode");
		// Point (16,16) is the centre of the 33 x 33 grid; a shift of 10 moves its matrix y by the
		// same 10.
		double before = surface.getWarpMatrix().getY(16, 16);
		click("Move down");
		assertEquals(10, hierarchicY(ALL, WarpingMode.WARPING_MODE_SHIFT), 1e-9);
		assertEquals(before + 10, surface.getWarpMatrix().getY(16, 16), 1e-6);
		click("Rotation mode");
		click("Move right");
		assertEquals(10, hierarchicX(ALL, WarpingMode.WARPING_MODE_ROTATE), 1e-9);
		click("Axis position mode");
		click("Move left");
		// The axis starts at the centre, 1920 / 2 = 960, and Move left takes one step of 10 off,
		// giving 950.
		assertEquals(950, hierarchicX(ALL, WarpingMode.WARPING_MODE_AXIS_POSITION), 1e-9);
		// A 4-part area allows only keystone and hierarchic point.
		click("Left top area");
		// Picking a four-part area switches an unsupported mode to hierarchic point and disables
		// the buttons of the modes it does not allow.
		assertEquals(WarpingMode.WARPING_MODE_HIERARCHIC_POINT, surface.getSelectedMode());
		assertFalse(UiDriver.find(panel.floater, AbstractButton.class, b -> "Scale mode".equals(b.getToolTipText())).isEnabled());
	}

	private WarpMatrixPoint point(int row, int col) {
		return surface.getWarpMatrixPoint(row, col);
	}

	private double pointX(int row, int col) {
		return surface.getHierarchicX(ALL, WarpingMode.WARPING_MODE_HIERARCHIC_POINT, row, col);
	}

	@Test
	public void dragWarpsByModeAndDoubleClickMultiSelects() {
		start("5", "5", "1920 x 1080");
		// The press at the centre selects point (16,16). A drag of 20 in x gives hierarchic x near
		// 20 and matrix x near 960 + 20, within pixel rounding.
		drag(960, 540, 980, 555);
		assertSame(point(16, 16), panel.lastSelectedWarpMatrixPoint);
		assertEquals(20, pointX(16, 16), 1.5);
		assertEquals(980, surface.getWarpMatrix().getX(16, 16), 1.5);
		// In keystone mode, dragging the corner moves the keystone.
		click("Keystone mode");
		// The drag starts on corner (0,0); in keystone mode its 16 px feed the keystone value, not
		// a point offset.
		drag(0, 0, 16, 0);
		assertEquals(16, hierarchicX(ALL, WarpingMode.WARPING_MODE_KEYSTONE), 1.5);
		click("Hierarchic point mode");
		// The position is read before the events so the double-click lands on where (8,8) is drawn
		// now; a click count of 2 adds the point to the multi-selection.
		double x = surface.getWarpMatrix().getX(8, 8), y = surface.getWarpMatrix().getY(8, 8);
		UiDriver.onEdt(() -> {
			mouse(MouseEvent.MOUSE_PRESSED, x, y, 2);
			mouse(MouseEvent.MOUSE_RELEASED, x, y, 2);
		});
		assertTrue(panel.multiSelectWarpMatrixPoints.contains(point(8, 8)));
	}

	@Test
	public void navigateAndMoveWithTheModesSteps() {
		start("5", "5", "1920 x 1080");
		// With 5 active points on a 33 grid the active indices are 0, 8, 16, 24 and 32, so Right
		// from the centre (16,16) reaches (16,24) and Navigate down reaches (24,24).
		key(KeyEvent.VK_RIGHT, 0);
		assertSame(point(16, 24), panel.lastSelectedWarpMatrixPoint);
		click("Navigate down");
		assertSame(point(24, 24), panel.lastSelectedWarpMatrixPoint);
		// Ctrl plus an arrow moves the selected point by the step instead of navigating: 0 + 10 =
		// 10.
		key(KeyEvent.VK_RIGHT, InputEvent.CTRL_DOWN_MASK);
		assertEquals(10, pointX(24, 24), 1e-9);
		key(KeyEvent.VK_I, InputEvent.CTRL_DOWN_MASK); // 10 -> 15
		click("Move left");
		// After the step grows to 15, Move left gives 10 - 15 = -5.
		assertEquals(-5, pointX(24, 24), 1e-9);
		click("Rotation mode");
		assertEquals(10, panel.floater.getIncrementValue(), 0);
		key(KeyEvent.VK_I, InputEvent.CTRL_DOWN_MASK);
		assertEquals(90, panel.floater.getIncrementValue(), 0);
		// The first, smallest step is kept for the mode too.
		key(KeyEvent.VK_I, InputEvent.CTRL_DOWN_MASK);
		click("Scale mode");
		assertEquals(0.1, panel.floater.getIncrementValue(), 0);
		click("Rotation mode");
		assertEquals(0.1, panel.floater.getIncrementValue(), 0);
		click("Hierarchic point mode");
		// Switching back to hierarchic point shows its own step of 15, untouched by the rotation
		// changes.
		assertEquals(15, panel.floater.getIncrementValue(), 0);
		// Ctrl+R multi-selects the selected point's row and Ctrl+C its column, so (24,0) and
		// (0,24) join the selection.
		key(KeyEvent.VK_R, InputEvent.CTRL_DOWN_MASK);
		assertTrue(panel.multiSelectWarpMatrixPoints.contains(point(24, 0)));
		key(KeyEvent.VK_C, InputEvent.CTRL_DOWN_MASK);
		assertTrue(panel.multiSelectWarpMatrixPoints.contains(point(0, 24)));
	}

	@Test
	public void typedCoordinatesApplyOrRollBack() throws Exception {
		start("5", "5", "1920 x 1080");
		// A drag of zero length only selects the centre point, so the floater fields show its
		// values.
		drag(960, 540, 960, 540);
		// Found twice in the same order: the first formatted field edits x, the second y.
		JFormattedTextField x = UiDriver.findAll(panel.floater, JFormattedTextField.class, f -> true).get(0);
		JFormattedTextField y = UiDriver.findAll(panel.floater, JFormattedTextField.class, f -> true).get(1);
		// Without a paint the fields would not yet show the selected point's values.
		paint();
		type(x, "12");
		type(y, "-7");
		assertEquals(12, pointX(16, 16), 0);
		assertEquals(-7, surface.getHierarchicY(ALL, WarpingMode.WARPING_MODE_HIERARCHIC_POINT, 16, 16), 0);
		// Far past the next active point the grid folds: the value is rolled back.
		type(x, "700");
		assertEquals(12, pointX(16, 16), 0);
		// After the mode change a repaint lets the x field show the rotation value, so typing 2
		// sets rotation instead of the point.
		click("Rotation mode");
		paint();
		type(x, "2");
		assertEquals(2, hierarchicX(ALL, WarpingMode.WARPING_MODE_ROTATE), 0);
	}

	/** Paints the panel now; painting shows the selected point's values in the floater. */
	private void paint() {
		UiDriver.onEdt(() -> panel.paintImmediately(panel.getVisibleRect()));
	}

	/** Types into the field and commits it, as Enter does. */
	private static void type(JFormattedTextField field, String text) {
		// commitEdit throws ParseException for text the formatter rejects; rethrowing it fails the
		// test instead of leaving the old value in place.
		UiDriver.onEdt(() -> {
			field.setText(text);
			try {
				field.commitEdit();
			} catch (java.text.ParseException e) {
				throw new IllegalStateException(e);
			}
		});
	}

	@Test
	public void activePointsResetUndoAndRedo() {
		start("5", "5", "1920 x 1080");
		// One increase takes 5 active points to 9 per side; two decreases go 9, 5, 3.
		click("Increase active Points");
		assertEquals(9, surface.getActiveColumns());
		click("Decrease active points");
		click("Decrease active points");
		assertEquals(3, surface.getActiveRows());
		// With 3 active points only indices 0, 16 and 32 stay active, so (8,8) is inactive until
		// the next increase brings 5 back.
		assertFalse(point(8, 8).isActive());
		click("Increase active Points");

		AbstractButton undo = UiDriver.find(panel.floater, AbstractButton.class, b -> "Undo".equals(b.getToolTipText()));
		AbstractButton redo = UiDriver.find(panel.floater, AbstractButton.class, b -> "Redo".equals(b.getToolTipText()));
		// Two drags make two undo steps, which come back in reverse order: first (8,8) returns to
		// 0, then (16,16).
		drag(960, 540, 980, 540);
		dragPoint(8, 8, -10, 0);
		assertTrue(undo.isEnabled());
		assertFalse(redo.isEnabled());
		click("Undo");
		assertEquals(0, pointX(8, 8), 1e-6);
		assertEquals(20, pointX(16, 16), 1.5);
		double dragged = pointX(16, 16);
		click("Undo");
		assertEquals(0, pointX(16, 16), 1e-6);
		assertFalse(undo.isEnabled());
		assertTrue(redo.isEnabled());
		click("Redo");
		// Redo brings back exactly the undone value, and the matrix x is again 960 plus that
		// offset.
		assertEquals(dragged, pointX(16, 16), 1e-9);
		assertEquals(960 + dragged, surface.getWarpMatrix().getX(16, 16), 1e-6);

		// Reset puts hierarchic values back to 0 and matrix points back to their rest positions.
		click("Reset grid");
		assertEquals(0, pointX(16, 16), 0);
		assertEquals(960, surface.getWarpMatrix().getX(16, 16), 1e-6);
	}

	@Test
	public void saveProposesTheCurrentFileAndLoadRestoresIt() throws Exception {
		start("5", "5", "1920 x 1080");
		dragPoint(16, 16, 20, 10);
		double x = pointX(16, 16);
		File file = new File(workDir.getRoot(), "grid.txt");
		// The choice is queued before the menu opens the chooser; awaitFilesChosen waits until the
		// chooser has taken it.
		driver.chooseFile(file);
		UiDriver.clickMenu(panel, "Save configuration file");
		driver.awaitFilesChosen();
		click("Reset grid");
		assertEquals(0, pointX(16, 16), 0);
		driver.chooseFile(file);
		UiDriver.clickMenu(panel, "Load configuration file");
		driver.awaitFilesChosen();
		assertEquals(x, pointX(16, 16), 0);
		// The floater's save proposes the file in use.
		driver.chooseFile(file);
		click("Save configuration");
		driver.awaitFilesChosen();
		// Canonical files are compared so that different spellings of the same path still match.
		assertEquals(file.getCanonicalFile(), driver.proposedFiles.get(driver.proposedFiles.size() - 1).getCanonicalFile());

		// A file that is no configuration is refused; the grid stays.
		File wrong = new File(workDir.getRoot(), "wrong.txt");
		// Refused: a three-line file is not a configuration, and the grid keeps the value loaded
		// before.
		Files.write(wrong.toPath(), Arrays.asList("7", "33", "33"));
		driver.chooseFile(wrong);
		UiDriver.clickMenu(panel, "Load configuration file");
		driver.awaitFilesChosen();
		assertEquals(x, pointX(16, 16), 0);

		// A grid the host finds invalid is refused with a message and reset.
		runner.setWarpMatrixValidation(new WarpMatrixValidation() {
			public boolean isValidWarpMatrix(WarpMatrix matrix, int row, int col, int width, int height) {
				// Accepts only grids whose centre point lies within 5 px of half the width. The
				// saved file has that point dragged about 20 px off, so this load is refused.
				return Math.abs(matrix.getX(16, 16) - width / 2.0) < 5;
			}

			public double getMaxDistortionLimit() {
				return 12.7;
			}
		});
		String message = driver.nextMessage(() -> {
			driver.chooseFile(file);
			UiDriver.clickMenu(panel, "Load configuration file");
		});
		// The limit of 12.7 shows in the message as 12%.
		assertTrue(message, message.contains("This file is not supported.") && message.endsWith("The max distortion is limited to 12%."));
		// The reset happens after the message, so the test waits for it instead of reading at
		// once.
		assertTrue(UiDriver.waitFor(() -> pointX(16, 16) == 0));
	}

	@Test
	public void aFileSavedAtAnotherResolutionLoadsThroughTheMenu() {
		start("5", "5", "1920 x 1080");
		// One Move right in scale mode sets the x scale to 1.1 before saving at 1920 x 1080.
		click("Scale mode");
		click("Move right");
		File file = new File(workDir.getRoot(), "scaled.txt");
		driver.chooseFile(file);
		UiDriver.clickMenu(panel, "Save configuration file");
		driver.awaitFilesChosen();
		driver.close();

		start("5", "5", "1400 x 1050");
		driver.chooseFile(file);
		UiDriver.clickMenu(panel, "Load configuration file");
		driver.awaitFilesChosen();
		// Loaded at 1400 x 1050, the scale stays 1.1 while the axis goes to the new centre, 1400 /
		// 2 = 700.
		assertEquals(1.1, hierarchicX(ALL, WarpingMode.WARPING_MODE_SCALE), 1e-9);
		assertEquals(700, hierarchicX(ALL, WarpingMode.WARPING_MODE_AXIS_POSITION), 1e-9);
		// The right-hand column lies at axis plus scale times half width: 700 + 1.1 * 700 = 1470.
		// Only x was scaled, so the bottom row stays at 1050.
		assertEquals(700 + 1.1 * 700, surface.getWarpMatrix().getX(32, 32), 1e-6);
		assertEquals(1050, surface.getWarpMatrix().getY(32, 16), 1e-6);
	}

	@Test
	public void multiSelectMenuAndActiveDeselect() {
		start("5", "5", "1920 x 1080");
		// The row and column toggles act on the selected centre point, adding row 16 and column
		// 16.
		UiDriver.clickMenu(panel, "Toggle row multiSelect");
		assertTrue(panel.multiSelectWarpMatrixPoints.contains(point(16, 0)));
		UiDriver.clickMenu(panel, "Toggle column multiSelect");
		assertTrue(panel.multiSelectWarpMatrixPoints.contains(point(0, 16)));
		UiDriver.clickMenu(panel, "Multi deselect");
		assertEquals(0, panel.multiSelectWarpMatrixPoints.size());
		UiDriver.clickMenu(panel, "Active deselect");
		assertEquals(null, panel.lastSelectedWarpMatrixPoint);
	}

	@Test
	public void preferencesFullScreenAndFloater() {
		start("5", "5", "1920 x 1080");
		// Image point (30,17) lies in the background, so its pixel shows the chosen colour.
		UiDriver.clickMenu(panel, "Background color - White");
		assertEquals(Color.WHITE, pixel(30, 17));
		driver.color = Color.ORANGE;
		// The custom colour comes from the driver's colour chooser, and the repaint may come
		// later, hence waitFor.
		UiDriver.clickMenu(panel, "Background color - Custom");
		assertTrue(UiDriver.waitFor(() -> Color.ORANGE.equals(pixel(30, 17))));
		UiDriver.clickMenu(panel, "Show floating menu");
		assertFalse(panel.floater != null && panel.floater.isShowing());
		UiDriver.clickMenu(panel, "Show floating menu");
		assertTrue(panel.floater.isShowing());
		java.awt.Frame before = runner.getFrame();
		// Full-screen swaps in a new undecorated frame; the floater stays shown over it.
		UiDriver.clickMenu(panel, "Toggle full-screen");
		assertTrue(runner.getFrame() != before && runner.getFrame().isUndecorated() && runner.getFrame().isShowing());
		assertTrue(panel.floater.isShowing());
	}

	/** The colour the panel paints at that image point. */
	private Color pixel(double imageX, double imageY) {
		// Converts through screen, so it follows the same scaling and offset as the mouse helpers.
		Point at = screen(imageX, imageY);
		return UiDriver.pixel(panel, at.x, at.y);
	}

	@Test
	public void exitAsksToSaveThenStops() {
		start("5", "5", "1920 x 1080");
		File file = new File(workDir.getRoot(), "onExit.txt");
		// The driver answers Yes to the save question and supplies the file, so exiting writes it
		// before the host is told the run has stopped.
		driver.answer("Yes").chooseFile(file);
		click("Exit application");
		assertTrue(host.awaitCall("hasStoppedRunning"));
		assertTrue(file.exists());
	}

	@Test
	public void standAloneSaysItCannotRecover() {
		driver = new UiDriver("5", "5", "1920 x 1080");
		// Built in stand-alone mode with no listener: Fast Preview only logs, and recovery can
		// only show a message.
		runner = new WarpingUIRunner(true, null, (UIExtendedRunnerListener) null);
		panel = UiDriver.findShowing(AbstractWarpPanel.class, p -> true);
		UiDriver.clickMenu(panel, "Fast Preview"); // only logs
		assertEquals("Running in stand-alone mode: cannot reset warp board.",
				driver.nextMessage(() -> UiDriver.clickMenu(panel, "Recover from Warp Board crash")));
	}

	@Test
	public void previewsRecoverAndGridDisplayReachTheHost() {
		startInHost();

		// The very first preview, in a fresh working directory, reaches the host.
		UiDriver.clickMenu(panel, "Fast Preview");
		// The first preview writes .preview.txt and hands it to the host; the header lines of what
		// the host received are checked too.
		assertEquals(Arrays.asList("doFastPreview .preview.txt"), host.awaitCalls(1));
		assertEquals(Arrays.asList("0", "33", "33", "1920", "1080", "1920", "1080"),
				Arrays.asList(host.previews.get(0).split("\n")).subList(0, 7));

		// Auto preview: a drag previews about 100 ms later; none while it is off.
		host.calls.clear();
		drag(960, 540, 980, 560);
		assertTrue(host.awaitCall("doFastPreview .preview.txt"));
		// The sleep lets a preview still pending from the drag arrive before the list is cleared.
		UiDriver.click("Disable auto preview");
		UiDriver.sleep(300);
		host.calls.clear();
		UiDriver.click("Move up");
		// The wait is well past the roughly 100 ms auto-preview delay, so a missing call really
		// means no preview.
		UiDriver.sleep(400);
		assertTrue(host.calls().toString(), !host.calls().contains("doFastPreview .preview.txt"));
		UiDriver.click("Enable auto preview");
		UiDriver.click("Move up");
		assertTrue(host.awaitCall("doFastPreview .preview.txt"));

		UiDriver.sleep(300);
		host.calls.clear();
		UiDriver.clickMenu(panel, "Recover from Warp Board crash");
		// Recovery resets the board first, then previews from its own file.
		assertEquals(Arrays.asList("resetWarpBoard", "doFastPreview .recover.txt"), host.awaitCalls(2).subList(0, 2));

		// Hidden grid and grid points stay hidden through an edit; Show brings them back.
		UiDriver.click("Hide grid");
		UiDriver.click("Hide grid points");
		UiDriver.sleep(300);
		host.calls.clear();
		// While grid and points are hidden, neither increasing the points nor dragging may send a
		// showWarpGrid call.
		UiDriver.click("Increase active Points");
		drag(980, 520, 990, 530);
		UiDriver.sleep(300);
		for (String call : host.calls()) {
			assertTrue(call, !call.startsWith("showWarpGrid"));
		}
		UiDriver.click("Show grid");
		UiDriver.click("Show grid points");
		assertTrue(host.calls().contains("showWarpGrid"));
		// The points are shown with the new 9 x 9 active layout.
		assertTrue(host.calls().contains("showWarpGridPoints 9 9"));
		click("Axis position mode");
		// Axis position mode shows the axis at the image centre, 960, 540; hierarchic point mode
		// shows the selected centre point (16,16).
		assertTrue(host.calls().contains("showWarpGridAxisSelectionPoint 960 540"));
		click("Hierarchic point mode");
		assertTrue(host.calls().contains("showWarpGridSelectionPoint 16 16"));

		// The title carries the action and device name set in startInHost.
		assertTrue(((javax.swing.JFrame) runner.getFrame()).getTitle().endsWith("application : Aligning for [Projector 1]"));
		host.calls.clear();
		// Answering No to the save question lets the exit stop without a file chooser.
		driver.answer("No");
		UiDriver.click("Exit application");
		assertTrue(host.awaitCall("hasStoppedRunning"));
	}
}
