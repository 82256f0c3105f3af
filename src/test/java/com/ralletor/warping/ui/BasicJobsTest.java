/*
 * Drives the basic, node-based warping UI from start to finish. start lets a UiDriver answer the
 * startup dialog, builds a WarpingUIRunner against the host from JobsTestBase, and keeps the
 * showing AbstractWarpPanel and its WarpMatrix. Mouse events use panel pixels taken straight from
 * node screen positions, and key strokes go to the panel's parent frame. The tests cover selecting
 * and dragging nodes, step moves with the floater's moved-percentage indicator, grid size changes,
 * hard edges, the cylindrical dialog, configuration files, paint preferences, exit, stand-alone
 * mode and the calls the host receives. The host's call list grows across a test unless cleared,
 * so awaitCalls counts are cumulative.
 */
package com.ralletor.warping.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.KeyboardFocusManager;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JRadioButton;

import org.junit.Test;

import com.ralletor.warping.JobsTestBase;
import com.ralletor.warping.UiDriver;
import com.ralletor.warping.WarpingUIRunner;
import com.ralletor.warping.dao.WarpMatrix;
import com.ralletor.warping.dao.WarpNode;
import com.ralletor.warping.dao.WarpHardEdge;
import com.ralletor.util.ui.BaseValueSlider;
import com.ralletor.warping.ui.floater.CylindricalWarpDialog;
import com.ralletor.warping.ui.util.WarpFileConfiguratorUtil;

/** The basic warping jobs, run through WarpingUIRunner as the host starts it. */
public class BasicJobsTest extends JobsTestBase {

	private WarpingUIRunner runner;
	private AbstractWarpPanel panel;
	private WarpMatrix matrix;

	private void start(String rows, String cols, String resolution) {
		driver = new UiDriver(rows, cols, resolution);
		// The driver must exist before the runner, because the startup dialog takes its answers
		// from it.
		runner = new WarpingUIRunner(null, host);
		panel = UiDriver.findShowing(AbstractWarpPanel.class, p -> true);
		assertNotNull("the warp frame shows the grid panel", panel);
		matrix = panel.warpMatrix;
	}

	private void key(int keyCode, int modifiers) {
		// Keys go to the panel's frame; navigation and Ctrl moves are handled from there.
		UiDriver.key(panel.parent, keyCode, modifiers);
	}

	private void mouse(int id, int x, int y, int clicks) {
		// Every event, drags included, names BUTTON1, and each one runs as its own EDT task.
		UiDriver.onEdt(() -> panel.dispatchEvent(new MouseEvent(panel, id, System.currentTimeMillis(),
				InputEvent.BUTTON1_DOWN_MASK, x, y, clicks, false, MouseEvent.BUTTON1)));
	}

	/** Presses on the node and drags it by dx, dy. */
	private void drag(WarpNode node, int dx, int dy) {
		// Starts on the node's current screen position and reaches the target in a single drag
		// event.
		int x = node.getScreenX(), y = node.getScreenY();
		mouse(MouseEvent.MOUSE_PRESSED, x, y, 1);
		mouse(MouseEvent.MOUSE_DRAGGED, x + dx, y + dy, 1);
		mouse(MouseEvent.MOUSE_RELEASED, x + dx, y + dy, 1);
	}

	private void doubleClick(WarpNode node) {
		mouse(MouseEvent.MOUSE_PRESSED, node.getScreenX(), node.getScreenY(), 2);
		mouse(MouseEvent.MOUSE_RELEASED, node.getScreenX(), node.getScreenY(), 2);
	}

	/** The floater label showing the horizontal moved percentage. */
	private JLabel movedLabel() {
		// Picks the first floater label ending in %, which is the horizontal moved percentage.
		return UiDriver.findAll(panel.floater, JLabel.class, l -> l.getText() != null && l.getText().endsWith("%")).get(0);
	}

	@Test
	public void startupOkOpensTheGridAndTheFloater() {
		start("5", "5", "1920 x 1080");
		assertEquals(5, matrix.getActiveRows());
		assertEquals(5, matrix.getActiveColumns());
		assertEquals(1920, matrix.getOutputResolutionWidth());
		assertEquals(1080, matrix.getOutputResolutionHeight());
		assertTrue(panel.floater.isShowing());
		driver.close();

		// A forced resolution is locked: the operator's pick does not count.
		driver = new UiDriver("3", "3", "1400 x 1050");
		new WarpingUIRunner(null, host, "1920 x 1200");
		panel = UiDriver.findShowing(AbstractWarpPanel.class, p -> true);
		assertEquals(1200, panel.warpMatrix.getOutputResolutionHeight());
		driver.close();

		// Cancel ends the program.
		host.calls.clear();
		driver = new UiDriver("3", "3", null);
		driver.startupButton = "Cancel";
		new WarpingUIRunner(null, host);
		assertTrue(host.calls().contains("hasStoppedRunning"));
		assertEquals(null, UiDriver.findShowing(AbstractWarpPanel.class, p -> true));
	}

	@Test
	public void clickSelectsAndDragMovesInsideTheDemarcation() {
		start("5", "5", "1920 x 1080");
		// In the 5 x 5 layout the active rows are 0, 6, 12, 18, 24 and the active columns 0, 8,
		// 16, 24, 32, so (12,16) is the centre node at 960, 540.
		WarpNode node = matrix.getWarpNode(12, 16);
		drag(node, 10, 6);
		assertSame(node, panel.lastSelectedWarpNode);
		// Moved by 10, 6 to 970, 546.
		assertEquals(970, node.getScreenX());
		assertEquals(546, node.getScreenY());
		// The next active node in the row, (12,24), sits at 1440; a target of 1370 lies past it,
		// so the node keeps 970.
		drag(node, 400, 0); // past the next active node: refused
		assertEquals(970, node.getScreenX());
		// Double-clicks toggle: the first adds the node to the multi-selection, the second removes
		// it.
		doubleClick(node);
		assertTrue(panel.multiSelectWarpNodes.contains(node));
		doubleClick(node);
		assertFalse(panel.multiSelectWarpNodes.contains(node));
	}

	@Test
	public void arrowsAndFloaterNavigateBetweenActiveNodes() {
		start("5", "5", "1920 x 1080");
		// Right after OK the floater holds the keyboard focus: an arrow key only navigates.
		KeyboardFocusManager focus = KeyboardFocusManager.getCurrentKeyboardFocusManager();
		assertTrue(UiDriver.waitFor(() -> focus.getFocusOwner() != null && focus.getFocusedWindow() == panel.floater));
		UiDriver.key(focus.getFocusOwner(), KeyEvent.VK_RIGHT, 0);
		assertSame(matrix.getWarpNode(0, 0), panel.lastSelectedWarpNode);
		// The first arrow also picks the node-manipulation radio button.
		assertTrue(UiDriver.find(panel.floater, JRadioButton.class, b -> b.getText().equals("Manipulate Nodes")).isSelected());
		// A zero-length drag only selects the centre node, so Right goes to the next active
		// column, (12,24), and Navigate down to the next active row, (18,24).
		drag(matrix.getWarpNode(12, 16), 0, 0);
		key(KeyEvent.VK_RIGHT, 0);
		assertSame(matrix.getWarpNode(12, 24), panel.lastSelectedWarpNode);
		UiDriver.click(panel.floater, "Navigate down");
		assertSame(matrix.getWarpNode(18, 24), panel.lastSelectedWarpNode);
	}

	@Test
	public void movesByTheStepAndTheFloaterShowsTheState() {
		start("5", "5", "1920 x 1080");
		drag(matrix.getWarpNode(12, 16), 0, 0);
		key(KeyEvent.VK_RIGHT, 0);
		WarpNode node = matrix.getWarpNode(12, 24);
		key(KeyEvent.VK_I, InputEvent.CTRL_DOWN_MASK); // step 1 -> 2
		key(KeyEvent.VK_RIGHT, InputEvent.CTRL_DOWN_MASK);
		// The node starts at 1440; one Ctrl+Right at step 2 gives 1442, and Move up gives 540 - 2
		// = 538.
		assertEquals(1442, node.getScreenX());
		UiDriver.click(panel.floater, "Move up");
		assertEquals(538, node.getScreenY());
		// The in-between node follows half way.
		pixel(0, 0); // painting interpolates and fills the floater
		// (12,20) lies between the centre at 960 and the moved node at 1442, so it takes the
		// midpoint (960 + 1442) / 2 = 1201.
		assertEquals(1201, matrix.getWarpNode(12, 20).getScreenX());
		// The 2 px move is 2 / 1920 = 0.104 % of the width, shown as 0.1 %.
		assertEquals("0.1 %", movedLabel().getText());

		// Two multi-selected nodes move together.
		WarpNode other = matrix.getWarpNode(6, 8);
		doubleClick(other);
		doubleClick(node);
		// One Ctrl+Down moves both multi-selected nodes by the step of 2: the node from 538 back
		// to 540, and (6,8) from 270 (6 rows of 1080 / 24) to 272.
		key(KeyEvent.VK_DOWN, InputEvent.CTRL_DOWN_MASK);
		assertEquals(540, node.getScreenY());
		assertEquals(272, other.getScreenY());

		// Past 10 % of the width a warning, past 20 % an error.
		UiDriver.clickMenu(panel, "Multi deselect");
		for (int i = 0; i < 7; i++) {
			key(KeyEvent.VK_I, InputEvent.CTRL_DOWN_MASK); // step 2 -> 25
		}
		for (int i = 0; i < 8; i++) {
			key(KeyEvent.VK_RIGHT, InputEvent.CTRL_DOWN_MASK);
		}
		// Eight moves of 25 take 1442 to 1642, which is 202 px from the rest position 1440.
		assertEquals(1642, node.getScreenX());
		pixel(0, 0);
		// 202 / 1920 = 10.52 %, past the 10 % warning mark, so the label turns orange.
		assertEquals("10.52 %", movedLabel().getText());
		assertEquals(Color.ORANGE, movedLabel().getForeground());
		// In this 5 x 5 grid the in-between neighbours bound a single node well before 20 %; a node that got
		// there otherwise (a loaded file, say) shows the error.
		UiDriver.onEdt(() -> node.setScreenX(1440 - 400));
		// 400 px off rest is 20.8 % of the width; painting shows red and sets the node's indicator
		// level to 2.
		pixel(0, 0);
		assertEquals(Color.RED, movedLabel().getForeground());
		assertEquals(2, node.getIndicatorLevelAll());
	}

	@Test
	public void increaseDecreaseAndResetTheGrid() {
		start("5", "5", "1920 x 1080");
		// One increase takes 5 active nodes to 9 per side; two decreases go 9, 5, 3.
		UiDriver.click(panel.floater, "Increase active nodes");
		assertEquals(9, matrix.getActiveRows());
		assertEquals(9, matrix.getActiveColumns());
		UiDriver.click(panel.floater, "Decrease active nodes");
		UiDriver.click(panel.floater, "Decrease active nodes");
		assertEquals(3, matrix.getActiveRows());
		assertEquals(3, matrix.getActiveColumns());
		// With 3 active nodes per side only columns 0, 16, 32 and rows 0, 12, 24 stay active, so
		// (6,8) is inactive.
		assertFalse(matrix.getWarpNode(6, 8).isActive());

		WarpNode node = matrix.getWarpNode(12, 16);
		drag(node, 20, 0);
		assertEquals(980, node.getScreenX());
		UiDriver.click(panel.floater, "Reset grid");
		assertEquals(960, node.getScreenX());
	}

	@Test
	public void hardEdgesAreAddedLimitedMovedAndDeleted() {
		start("5", "5", "1920 x 1080");
		// Hard edges can only be added once the floater is switched to hard-edge mode.
		UiDriver.click(panel.floater, "Manipulate Hard Edges");
		UiDriver.click(panel.floater, "Add HardEdge Vertical");
		WarpHardEdge vertical = panel.getActiveHardEdge();
		// A new vertical edge starts at the centre, 960. The limit of one vertical edge makes a
		// second add show a message instead.
		assertEquals(960, vertical.getCoordinate());
		assertEquals("Maximum number of vertical hard edges (=1) already added.",
				driver.nextMessage(() -> UiDriver.click(panel.floater, "Add HardEdge Vertical")));
		assertEquals(1, matrix.getWarpHardEdges(1).size());

		UiDriver.click(panel.floater, "Add HardEdge Horizontal");
		WarpHardEdge horizontal = panel.getActiveHardEdge();
		assertEquals(544, horizontal.getCoordinate());
		key(KeyEvent.VK_UP, InputEvent.CTRL_DOWN_MASK);
		// Ctrl+Up moves the active horizontal edge up by 8.
		assertEquals(536, horizontal.getCoordinate());
		horizontal.setCoordinate(36);
		key(KeyEvent.VK_UP, InputEvent.CTRL_DOWN_MASK);
		// From 36 a step of 8 would reach 28, below the 32 px border margin, so the edge stops at
		// 32.
		assertEquals(32, horizontal.getCoordinate());

		// Drag the vertical edge: only multiples of 4, never closer than 32 px to the border.
		mouse(MouseEvent.MOUSE_PRESSED, 961, 300, 1);
		assertSame(vertical, panel.getActiveHardEdge());
		mouse(MouseEvent.MOUSE_DRAGGED, 1003, 300, 1);
		// 1003 is not a multiple of 4, so the edge stays at 960; 1004 is accepted.
		assertEquals(960, vertical.getCoordinate());
		mouse(MouseEvent.MOUSE_DRAGGED, 1004, 300, 1);
		assertEquals(1004, vertical.getCoordinate());
		mouse(MouseEvent.MOUSE_DRAGGED, 1910, 300, 1);
		// A target of 1910 is cut to 1920 - 32 = 1888, and a later Ctrl+Right cannot pass it
		// either.
		assertEquals(1888, vertical.getCoordinate());
		mouse(MouseEvent.MOUSE_RELEASED, 1910, 300, 1);
		key(KeyEvent.VK_RIGHT, InputEvent.CTRL_DOWN_MASK);
		assertEquals(1888, vertical.getCoordinate());

		// Only the active vertical edge is removed; list 1 holds vertical edges and list 2
		// horizontal ones.
		UiDriver.click(panel.floater, "Remove Active HardEdge");
		assertEquals(0, matrix.getWarpHardEdges(1).size());
		assertEquals(1, matrix.getWarpHardEdges(2).size());
	}

	private CylindricalWarpDialog openCylindricalDialog() {
		UiDriver.clickMenu(panel, "Cylindrical warp");
		return UiDriver.findShowing(CylindricalWarpDialog.class, d -> true);
	}

	private static BaseValueSlider slider(CylindricalWarpDialog dialog, String toolTip) {
		return UiDriver.find(dialog, BaseValueSlider.class, s -> toolTip.equals(s.getToolTipText()));
	}

	@Test
	public void saveAndLoadTheConfigurationFile() throws Exception {
		start("5", "5", "1920 x 1080");
		// Saved before any cylindrical warp, for the plain reload later in this test.
		File plain = new File(workDir.getRoot(), "plain.txt");
		driver.chooseFile(plain);
		UiDriver.clickMenu(panel, "Save configuration file");
		driver.awaitFilesChosen();
		CylindricalWarpDialog dialog = openCylindricalDialog();
		UiDriver.click(dialog, "horizontalcylinder");
		UiDriver.onEdt(() -> slider(dialog, "Indentation value").getSlider().setValue(40));
		// The slider value -50 is stored as gradient -0.5, as the reload shows.
		UiDriver.onEdt(() -> slider(dialog, "Gradient value").getSlider().setValue(-50));
		// settle lets the slider changes finish recomputing the grid before the drag reads node
		// positions.
		UiDriver.settle();
		WarpNode node = matrix.getWarpNode(12, 16);
		drag(node, 12, -8);
		int x = node.getScreenX(), y = node.getScreenY();
		UiDriver.click(panel.floater, "Manipulate Hard Edges");
		UiDriver.click(panel.floater, "Add HardEdge Horizontal");
		File file = new File(workDir.getRoot(), "warped.txt");
		driver.chooseFile(file);
		UiDriver.clickMenu(panel, "Save configuration file");
		driver.awaitFilesChosen();
		assertTrue(file.exists());
		driver.close();

		// A fresh session loads the same nodes, edge and cylindrical settings.
		start("3", "3", "1920 x 1080");
		driver.chooseFile(file);
		UiDriver.clickMenu(panel, "Load configuration file");
		driver.awaitFilesChosen();
		assertEquals(x, matrix.getWarpNode(12, 16).getScreenX());
		assertEquals(y, matrix.getWarpNode(12, 16).getScreenY());
		assertEquals(544, matrix.getWarpHardEdges(2).get(0).getCoordinate());
		assertEquals("cylindrical_horizontal", matrix.getCylindricalType());
		assertEquals(40, matrix.getCylindricalIndentation(), 0);
		assertEquals(-0.5, matrix.getCylindricalGradient(), 1e-9);
		CylindricalWarpDialog shown = openCylindricalDialog();
		assertEquals(40, slider(shown, "Indentation value").getValue());
		// The dialog opened after loading shows the loaded values on its sliders.
		assertEquals(-50, slider(shown, "Gradient value").getValue());

		// A file saved without cylindrical warp loads without it.
		driver.chooseFile(plain);
		UiDriver.clickMenu(panel, "Load configuration file");
		driver.awaitFilesChosen();
		assertEquals(null, matrix.getCylindricalType());
		assertEquals(0, matrix.getCylindricalIndentation(), 0);
		// The reload also resets the slider of the dialog still open.
		assertEquals(0, slider(shown, "Indentation value").getValue());

		// A file with a wrong header is refused and the grid kept.
		List<String> lines = new ArrayList<>(Files.readAllLines(file.toPath()));
		lines.set(1, "24");
		File wrong = new File(workDir.getRoot(), "wrong.txt");
		Files.write(wrong.toPath(), lines);
		// Reset first, so the kept grid has the centre node at its rest position of 960.
		UiDriver.click(panel.floater, "Reset grid");
		driver.chooseFile(wrong);
		UiDriver.clickMenu(panel, "Load configuration file");
		driver.awaitFilesChosen();
		assertEquals(960, matrix.getWarpNode(12, 16).getScreenX());
		assertEquals(1920, matrix.getInputResolutionWidth());
		assertEquals(1080, matrix.getOutputResolutionHeight());
	}

	@Test
	public void aFileThatCannotBeWrittenOrReadIsReported() throws Exception {
		// No UI: output and input resolution are set before initNodes lays out the nodes.
		WarpMatrix warpMatrix = new WarpMatrix();
		warpMatrix.setOutputResolution(1920, 1080);
		warpMatrix.setInputResolution(1920, 1080);
		warpMatrix.initNodes(1920, 1080);
		assertEquals(null, WarpFileConfiguratorUtil.generateTXTConfigFile(warpMatrix, new File(workDir.getRoot(), "missing/grid.txt")));
		File file = new File(workDir.getRoot(), "grid.txt");
		// A successful write returns the bare file name; a missing parent folder gives null.
		assertEquals("grid.txt", WarpFileConfiguratorUtil.generateTXTConfigFile(warpMatrix, file));

		// Refused, not read: another suffix, a non-numeric resolution, a file cut short.
		File other = new File(workDir.getRoot(), "grid.cfg");
		Files.copy(file.toPath(), other.toPath());
		assertFalse(WarpFileConfiguratorUtil.readConfigFile(other, warpMatrix));
		List<String> lines = Files.readAllLines(file.toPath());
		File wrong = new File(workDir.getRoot(), "wrong.txt");
		lines.set(3, "wide");
		Files.write(wrong.toPath(), lines);
		assertFalse(WarpFileConfiguratorUtil.readConfigFile(wrong, warpMatrix));
		// Two lines, cut off before the rest of the header.
		Files.write(wrong.toPath(), lines.subList(0, 2));
		assertFalse(WarpFileConfiguratorUtil.readConfigFile(wrong, warpMatrix));
		lines.set(3, "1920");
		Files.write(wrong.toPath(), lines.subList(0, 100));
		assertFalse(WarpFileConfiguratorUtil.readConfigFile(wrong, warpMatrix));
		// The refused reads left the matrix's output resolution as it was.
		assertEquals(1920, warpMatrix.getOutputResolutionWidth());
	}

	@Test
	public void cylindricalSlidersRecomputeTheGrid() {
		start("5", "5", "1920 x 1080");
		CylindricalWarpDialog dialog = openCylindricalDialog();
		BaseValueSlider indentation = slider(dialog, "Indentation value");
		// Vertical cylinder: the top row bends, its middle node moves down by the indentation.
		UiDriver.onEdt(() -> indentation.getSlider().setValue(100));
		UiDriver.settle();
		// With indentation 100 the middle of the top row drops to y 100 while the corner (0,0)
		// stays at 0.
		assertEquals(100, matrix.getWarpNode(0, 16).getScreenY());
		assertEquals(0, matrix.getWarpNode(0, 0).getScreenY());
		UiDriver.onEdt(() -> slider(dialog, "Gradient value").getSlider().setValue(50));
		UiDriver.settle();
		// A gradient of 50 puts (0,1) at x 88, away from its unwarped 1920 / 32 = 60.
		assertEquals(88, matrix.getWarpNode(0, 1).getScreenX());
		// Horizontal cylinder: the left column bends instead.
		UiDriver.click(dialog, "horizontalcylinder");
		UiDriver.settle();
		assertEquals(100, matrix.getWarpNode(12, 0).getScreenX());
		// The horizontal cylinder bends the left column instead, so (12,0) moves to x 100 while
		// the centre keeps y 540.
		assertEquals(540, matrix.getWarpNode(12, 16).getScreenY());
		// A double-click puts the slider back to 0.
		UiDriver.onEdt(() -> indentation.getSlider().dispatchEvent(new MouseEvent(indentation.getSlider(),
				MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 5, 5, 2, false, MouseEvent.BUTTON1)));
		UiDriver.settle();
		assertEquals(0, indentation.getValue());
		assertEquals(0, matrix.getWarpNode(12, 0).getScreenX());
	}

	@Test
	public void multiSelectMenuAndActiveDeselect() {
		start("5", "5", "1920 x 1080");
		// A zero-length drag selects the centre node, whose row and column the menu toggles act
		// on.
		drag(matrix.getWarpNode(12, 16), 0, 0);
		UiDriver.clickMenu(panel, "Toggle row multiSelect");
		// Four nodes, one fewer than the five active nodes of row 12; (12,32) is among them.
		assertEquals(4, panel.multiSelectWarpNodes.size());
		assertTrue(panel.multiSelectWarpNodes.contains(matrix.getWarpNode(12, 32)));
		UiDriver.clickMenu(panel, "Toggle column multiSelect");
		// The column toggle adds four more, for 8 in all.
		assertEquals(8, panel.multiSelectWarpNodes.size());
		assertTrue(panel.multiSelectWarpNodes.contains(matrix.getWarpNode(0, 16)));
		UiDriver.clickMenu(panel, "Multi deselect");
		assertEquals(0, panel.multiSelectWarpNodes.size());
		UiDriver.clickMenu(panel, "Active deselect");
		assertEquals(null, panel.lastSelectedWarpNode);
	}

	/** The colour the panel paints at that point. */
	private Color pixel(int x, int y) {
		return UiDriver.pixel(panel, x, y);
	}

	@Test
	public void preferencesChangeWhatThePanelPaints() {
		start("5", "5", "1920 x 1080");
		// Before any preference the background image shows grey at this point.
		assertEquals(new Color(0x40, 0x40, 0x40), pixel(30, 17)); // the background image
		UiDriver.clickMenu(panel, "Background color - White");
		assertEquals(Color.WHITE, pixel(30, 17));
		// A panel grown after its first paint is painted over all of it.
		int width = panel.getWidth(), height = panel.getHeight();
		Color[] grown = new Color[1];
		// Grow, sample and shrink run in one EDT task, so the pixel is taken while the panel is
		// larger than at its first paint.
		UiDriver.onEdt(() -> {
			panel.setSize(width + 50, height + 50);
			grown[0] = pixel(width + 20, height + 20);
			panel.setSize(width, height);
		});
		assertEquals(Color.WHITE, grown[0]);
		UiDriver.clickMenu(panel, "Background color - Black");
		assertEquals(Color.BLACK, pixel(30, 17));
		driver.color = Color.ORANGE;
		UiDriver.clickMenu(panel, "Background color - Custom");
		assertTrue(UiDriver.waitFor(() -> Color.ORANGE.equals(pixel(30, 17))));

		// Lines between active nodes: blue by default, a custom colour, or none.
		assertEquals(Color.BLUE, pixel(330, 540));
		driver.color = Color.CYAN;
		UiDriver.clickMenu(panel, "Active Node Intersection color - Custom");
		assertTrue(UiDriver.waitFor(() -> Color.CYAN.equals(pixel(330, 540))));
		// The menu item's spelling is used as it stands; with the lines off the background colour
		// shows through.
		UiDriver.clickMenu(panel, "Disabble Active Node Intersections");
		assertEquals(Color.ORANGE, pixel(330, 540));

		// Hard edges are shown in node mode only when asked for, in their colour.
		UiDriver.click(panel.floater, "Manipulate Hard Edges");
		UiDriver.click(panel.floater, "Add HardEdge Vertical");
		UiDriver.click(panel.floater, "Manipulate Nodes");
		// In node mode the vertical edge at 960 is not drawn until Show Hard Edges is chosen.
		assertEquals(Color.ORANGE, pixel(960, 330));
		UiDriver.clickMenu(panel, "Show Hard Edges");
		driver.color = Color.GREEN;
		UiDriver.clickMenu(panel, "Active HardEdge color - Custom");
		assertTrue(UiDriver.waitFor(() -> Color.GREEN.equals(pixel(960, 330))));

		UiDriver.clickMenu(panel, "Show floating menu");
		assertFalse(panel.floater != null && panel.floater.isShowing());
		UiDriver.clickMenu(panel, "Show floating menu");
		assertTrue(panel.floater.isShowing());
		JFrame before = panel.parent;
		UiDriver.clickMenu(panel, "Toggle full-screen");
		// Full-screen swaps in a new undecorated frame; the floater stays shown over it.
		assertTrue(panel.parent != before && panel.parent.isUndecorated() && panel.parent.isShowing());
		assertTrue(panel.floater.isShowing());
	}

	@Test
	public void exitAsksToSaveThenStops() {
		start("5", "5", "1920 x 1080");
		File file = new File(workDir.getRoot(), "onExit.txt");
		// The driver answers Yes to the save question and supplies the file, so exiting writes it
		// before the host is told the run has stopped.
		driver.answer("Yes").chooseFile(file);
		UiDriver.click(panel.floater, "Exit application");
		assertTrue(host.awaitCall("hasStoppedRunning"));
		assertTrue(file.exists());
		// Exiting also disposes the frame.
		assertFalse(panel.parent.isDisplayable());
	}

	@Test
	public void standAloneSaysItCannotRecover() {
		driver = new UiDriver("5", "5", "1920 x 1080");
		// Stand-alone with no listener: Fast Preview only logs, and recovery can only show a
		// message.
		runner = new WarpingUIRunner(true, null, null);
		panel = UiDriver.findShowing(AbstractWarpPanel.class, p -> true);
		UiDriver.clickMenu(panel, "Fast Preview"); // only logs
		assertEquals("Running in stand-alone mode: cannot reset warp board.",
				driver.nextMessage(() -> UiDriver.clickMenu(panel, "Recover from Warp Board crash")));
	}

	@Test
	public void previewRecoverAndResizeReachTheHost() {
		start("5", "5", "1920 x 1080");
		runner.setPreviewState(WarpingUIRunner.PreviewState.ALLWAYS_POSSIBLE);

		UiDriver.clickMenu(panel, "Fast Preview");
		assertEquals(Arrays.asList("doFastPreview .preview.txt"), host.awaitCalls(1));
		// Compares the header lines of the preview the host received.
		assertEquals(Arrays.asList("0", "25", "33", "1920", "1080", "1920", "1080"),
				Arrays.asList(host.previews.get(0).split("\n")).subList(0, 7));

		UiDriver.clickMenu(panel, "Recover from Warp Board crash");
		// The list was not cleared, so index 0 is still the earlier preview and the recovery calls
		// are indices 1 and 2.
		assertEquals(Arrays.asList("resetWarpBoard", "doFastPreview .recover.txt"), host.awaitCalls(3).subList(1, 3));

		// Cylindrical dialog: a preview, then resize-and-center for a positive indentation.
		UiDriver.clickMenu(panel, "Cylindrical warp");
		CylindricalWarpDialog dialog = UiDriver.findShowing(CylindricalWarpDialog.class, d -> true);
		BaseValueSlider indentation = UiDriver.find(dialog, BaseValueSlider.class, s -> "Indentation value".equals(s.getToolTipText()));
		UiDriver.onEdt(() -> indentation.getSlider().setValue(100));
		UiDriver.click(dialog, "Fast preview of warping configuration");
		// With a positive indentation the dialog's preview is followed by a resize-and-position
		// call covering the full output resolution.
		assertEquals("doResizeAndPosition 0 0 1920 1080", host.awaitCalls(5).get(4));
		UiDriver.click(dialog, "Resize and center Fast preview on projector (needs a preview)");
		assertEquals("doResizeAndPosition 0 0 1920 1080", host.awaitCalls(6).get(5));

		// A negative indentation makes the dialog read the board's grid back; this board hands
		// back the grid unchanged, whose top row and left column stay at 0: no reposition, and the
		// image keeps the full output resolution.
		UiDriver.onEdt(() -> indentation.getSlider().setValue(-100));
		UiDriver.click(dialog, "Fast preview of warping configuration");
		// Waits for the preview calls of the negative indentation before asking for the resize.
		host.awaitCalls(8);
		UiDriver.click(dialog, "Resize and center Fast preview on projector (needs a preview)");
		assertEquals("doResizeAndPosition 0 0 1920 1080", host.awaitCalls(9).get(8));

		driver.answer("No");
		UiDriver.clickMenu(panel, "Exit");
		// After answering No to saving, the tenth call recorded is the stop.
		assertEquals("hasStoppedRunning", host.awaitCalls(10).get(9));
	}
}
