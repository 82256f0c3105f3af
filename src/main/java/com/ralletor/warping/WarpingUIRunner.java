/*
 * Sets up and runs the interactive warping editor. The constructor shows a modal startup dialog
 * and, if confirmed, sizes a shared WarpMatrix to the chosen resolution and grid. It then hands
 * the matrix to a WarpPanel and shows it in a normal or full-screen WarpFrame. Later UI actions
 * come back through the FrameToggler methods, which edit the matrix and repaint the panel.
 * Preview, board reset and repositioning go to the UIRunnerListener, whose absence marks
 * stand-alone mode. Exit either ends the JVM when stand-alone or notifies the listener.
 */
package com.ralletor.warping;

import com.ralletor.afw.log.Logger;
import com.ralletor.afw.test.FrameworkEnabler;
import com.ralletor.util.lang.HostInfo;
import com.ralletor.warping.dao.WarpHardEdge;
import com.ralletor.warping.dao.WarpMatrix;
import com.ralletor.warping.ui.AbstractWarpPanel;
import com.ralletor.warping.ui.FrameToggler;
import com.ralletor.warping.ui.UIRunnerListener;
import com.ralletor.warping.ui.WarpFrame;
import com.ralletor.warping.ui.WarpPanel;
import com.ralletor.warping.ui.start.StartupDialog;
import com.ralletor.warping.ui.util.WarpFileConfiguratorUtil;
import com.ralletor.warping.hierarchic.ui.util.WarpUIUtil;

import java.awt.DisplayMode;
import java.awt.Frame;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.IOException;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

public class WarpingUIRunner implements FrameToggler {
	
	public static final String RES_1400_x_1050 = "1400 x 1050";
	public static final String RES_1920_x_1080 = "1920 x 1080";
	public static final String RES_1920_x_1200 = "1920 x 1200";
	public static final String RES_2048_x_1080 = "2048 x 1080";

	/**
	 * Decides whether doFastPreview may run: WINDOW_OS_ONLY only on a Windows host,
	 * ALLWAYS_POSSIBLE on any host, NEVER_POSSIBLE never, because it leaves goAhead false.
	 */
	public enum PreviewState {
		WINDOW_OS_ONLY,
		ALLWAYS_POSSIBLE, 
		NEVER_POSSIBLE;
	}
	
	private PreviewState previewState = PreviewState.WINDOW_OS_ONLY;
	
	private Logger logger = Logger.getInstanceFor(this);
	private WarpFrame warpFrame;
	private AbstractWarpPanel warpPanel;

	private WarpMatrix warpMatrix;
	
	/**
	 * Window size used by showFrameNormalScreenMode; full-screen mode instead takes the size of
	 * the default screen device.
	 */
	public static final int SMALL_WIDTH = 1200;
	public static final int  SMALL_HEIGHT = 800;
	
	protected int outputResolutionWidth;
	protected int outputResolutionHeight;
	
	/**
	 * Tracks which frame mode is showing so doToggleFrame can switch to the other one.
	 */
	private boolean isFrameInFullMode;
	private boolean isRunningStandAlone;
	
	private UIRunnerListener uiRunnerListener;

	public WarpingUIRunner(final Frame owner, UIRunnerListener listener) {
		this(false, owner, listener);
	}

	public WarpingUIRunner(final Frame owner, UIRunnerListener listener, String forceResolution) {
		this(false, owner, listener, forceResolution);
	}
	
	public WarpingUIRunner(boolean runningStandAlone, final Frame owner, UIRunnerListener listener) {
		this(runningStandAlone, owner, listener, null);
	}
	
	/**
	 * Blocks until the modal startup dialog closes, so all setup below runs only after the user
	 * confirms. Cancelling calls doExit(false), which ends the JVM when stand-alone or otherwise
	 * notifies the listener without showing any frame.
	 */
	public WarpingUIRunner(boolean runningStandAlone, final Frame owner, UIRunnerListener listener, String forceResolution) {
		
		this.isRunningStandAlone = runningStandAlone;
		this.uiRunnerListener = listener;
		
		if(runningStandAlone ) {
			FrameworkEnabler.enableFramework();
			// The field initializer ran before the framework was enabled, so the logger is fetched
			// again to get one created after enabling.
			logger = Logger.getInstanceFor(this);
		}
		
		logger.debug("Warping up basic setup...");
		StartupDialog startup = new StartupDialog(owner, uiRunnerListener, forceResolution);
		
		startup.setModal(true);
		
		WarpUIUtil.centerScreen(startup, 0);

		startup.setVisible(true);
		
		if(startup.isOK()) {
			logger.debug("Setup: Active Rows: "+ startup.getSelectedNbrOfRows() + " (max:"+WarpMatrix.MAX_ROWS+")");
			logger.debug("Setup: Active Cols: "+ startup.getSelectedNbrOfCols() + " (max:"+WarpMatrix.MAX_COLS+")");
			
			outputResolutionWidth = startup.getSelectedOutputResolutionWidth();
			outputResolutionHeight = startup.getSelectedOutputResolutionHeight();
			isFrameInFullMode = startup.getSelectedFullScreenMode();
			
			logger.debug("Setup: Output W: "+ outputResolutionWidth);
			logger.debug("Setup: Output H: "+ outputResolutionHeight);
			
			logger.debug("Setup: FullScreen: "+ isFrameInFullMode);

			warpMatrix = getWarpMatrix();
			
			warpMatrix.setOutputResolution(outputResolutionWidth, outputResolutionHeight);
			// Input resolution is set equal to the output resolution, so a 1920 x 1080 choice
			// gives 1920 x 1080 for both.
			warpMatrix.setInputResolution(outputResolutionWidth, outputResolutionHeight);
			warpMatrix.initNodes(outputResolutionWidth, outputResolutionHeight);
		
			// Takes columns first, then rows, the reverse of the order the values are logged in
			// above.
			warpMatrix.setActiveMatrix(startup.getSelectedNbrOfCols(), startup.getSelectedNbrOfRows());
			
			warpPanel = getWarpPanel();
			
			// The panel must hold the matrix before either show method puts it into a frame.
			warpPanel.setWarpMatrix(warpMatrix);
			
			if(isFrameInFullMode) {
				showFrameFullScreenMode();
			} else {
				showFrameNormalScreenMode();
			}
			
			warpPanel.doShowFloatMenu(true);
			logger.debug("Basic setup done.");
		} else {
			logger.debug("Canceling setup.");
			doExit(false);
		}

	}
	
	public void setPreviewState(PreviewState previewState) {
		this.previewState = previewState;
	}
	
	/**
	 * Disposes any previous frame and builds a new one around the same panel, so the panel and its
	 * matrix survive a mode switch.
	 */
	private void showFrameNormalScreenMode() {
		
		if (warpFrame != null) {
			warpFrame.dispose();
		}

		warpFrame = createWarpFrame(warpPanel, WarpFrame.NORMAL_SCREEN_MODE);

		warpFrame.setSize(SMALL_WIDTH, SMALL_HEIGHT);
		warpFrame.setTitle("Barco Warping application");
		warpPanel.setParent(warpFrame);

		WarpUIUtil.centerScreen(warpFrame, 0);
		warpFrame.setVisible(true);
	}

	private void showFrameFullScreenMode() {
		if (warpFrame != null) {
			warpFrame.dispose();
		}
		
		// Undecorated must be set before the frame is first made visible.
		warpFrame = createWarpFrame(warpPanel, WarpFrame.FULL_SCREEN_MODE);
		warpFrame.setUndecorated(true);
		
		GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
		GraphicsDevice defaultScreenDevice = ge.getDefaultScreenDevice();
		DisplayMode defaultDisplayMode = defaultScreenDevice.getDisplayMode();

		try {
			synchronized (this) {
				// Covers the whole default screen; for example, a 1920 x 1080 display mode gives
				// bounds (0, 0, 1920, 1080). A failure is only logged, and the frame is still
				// shown.
				warpFrame.setBounds(0, 0, defaultDisplayMode.getWidth(), defaultDisplayMode.getHeight());
			}

		} catch (Exception e) {
			logger.error("Failed to switch to full screen mode: " + e.getMessage());
		}

		warpFrame.setVisible(true);
	}

	/**
	 * Also stores the new frame in the warpFrame field, besides returning it.
	 */
	private WarpFrame createWarpFrame(AbstractWarpPanel warpPanel, int screenMode) {
		warpFrame = new WarpFrame(warpPanel, screenMode, outputResolutionWidth, outputResolutionHeight);
		warpFrame.setUIRunnerListener(uiRunnerListener);
		return warpFrame;
	}

	private AbstractWarpPanel getWarpPanel() {
		if (warpPanel == null) {
			warpPanel = new WarpPanel(this);
		}
		return warpPanel;
	}

	private WarpMatrix getWarpMatrix() {

		if (warpMatrix == null) {
			warpMatrix = new WarpMatrix();
		}

		return warpMatrix;
	}

	/**
	 * Shows the other mode first and flips the flag afterwards, so the flag always names the mode
	 * currently on screen.
	 */
	public void doToggleFrame() {
		if (isFrameInFullMode) {
			showFrameNormalScreenMode();
			isFrameInFullMode = false;
		} else {
			showFrameFullScreenMode();
			isFrameInFullMode = true;
		}
	}

	public void doExit() {
		doExit(true);
	}

	/**
	 * Closing the dialog without answering matches neither option, so the code exits without
	 * saving. Only a cancelled save dialog stops the exit. In stand-alone mode System.exit runs
	 * before the listener check, so the listener is notified only when not stand-alone.
	 */
	public void doExit(boolean askForConfirmation) {
		
		boolean bCanceled = false;
		
		if(askForConfirmation) {
			int response = JOptionPane.showConfirmDialog(warpFrame,
					"Do you want to save warp configuration before exiting ?", "Confirm", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
			
			if (response == JOptionPane.NO_OPTION) {
				logger.debug("Not saving warp configuration.");
	        } else if (response == JOptionPane.YES_OPTION) {
				logger.debug("Saving warp configuration.");
				bCanceled = doSave();
			}
		}
		
		if(!bCanceled) {
			logger.debug("Stopping Warping application.");
			
			if(warpFrame != null) {
				warpFrame.dispose();
			}
			
			if(isRunningStandAlone) {
				System.exit(0);
			} 
			
			if(uiRunnerListener != null) {
				uiRunnerListener.hasStoppedRunning();
			}
			
		}
	}

	/**
	 * Suggests warping_configuration/warpConfig.txt under the working directory as the default
	 * file. Returns true only for CANCEL_OPTION; an approved save or a chooser error returns
	 * false, so doExit goes ahead.
	 */
	public boolean doSave() {
		
		boolean bCanceled = false;
		
		String path = System.getProperty("user.dir");
		File fileToSave = new File(path + File.separator + "warping_configuration" + File.separator + "warpConfig.txt");
		
		JFileChooser fc = new JFileChooser();
		fc.setSelectedFile(fileToSave);
		int returnVal = fc.showSaveDialog(warpFrame);
		
		logger.debug("returnVal: " + returnVal);
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			
			logger.debug("name: " + fc.getSelectedFile() );
			WarpFileConfiguratorUtil.generateTXTConfigFile(warpMatrix, fc.getSelectedFile());
			
		} else if (returnVal == JFileChooser.CANCEL_OPTION) {
			bCanceled = true;
		}
		
		return bCanceled;
	}
	
	/**
	 * Re-creates the nodes at the output resolution and clears the cylindrical parameters, then
	 * repaints so the panel shows the reset grid.
	 */
	public void doResetGrid() {
		logger.debug("Resetting Warping matrix.");
		warpMatrix.initNodes(outputResolutionWidth, outputResolutionHeight);
		warpMatrix.setCylindricalParameters(null, 0, 0);
		warpPanel.repaint();
	}

	public void doIncreaseActiveNodes() {
		logger.debug("Increase active nodes.");
		
		warpMatrix.increaseActiveNodes();
		warpPanel.repaint();
	}

	public void doDecreaseActiveNodes() {
		logger.debug("Decrease active nodes.");
		
		warpMatrix.decreaseActiveNodes();
		// Lets the panel update its own state after the active node count shrinks, before the
		// repaint.
		warpPanel.checkAfterDecreasingTotalActiveNodes();
		warpPanel.repaint();
	}

	public void addHardEdge(int typeOfHardEdgeToAdd) {

		// The newly added edge becomes the panel's active edge right away.
		WarpHardEdge addedHardEdge = warpMatrix.addHardEdge(typeOfHardEdgeToAdd);
		warpPanel.setActiveHardEdge(addedHardEdge);
	}

	public void deleteActiveHardEdge() {

		final WarpHardEdge hardEdgeToDelete = warpPanel.getActiveHardEdge();

		if (hardEdgeToDelete != null) {
			warpMatrix.deleteHardEdge(hardEdgeToDelete);
			
			// After a delete, the first remaining edge of the same type becomes active. If none
			// remain, this method leaves the panel's active edge as it was.
			if (warpMatrix.getWarpHardEdges(hardEdgeToDelete.getTypeOfHardEdge()).size() > 0) {
				WarpHardEdge hardEdgeToSelect = warpMatrix.getWarpHardEdges(hardEdgeToDelete.getTypeOfHardEdge()).get(0);
				warpPanel.setActiveHardEdge(hardEdgeToSelect);
			}

			warpPanel.repaint();
		}
	}
	
	
	/**
	 * A missing listener means stand-alone mode, in which preview is only logged and never
	 * attempted.
	 */
	public synchronized void doFastPreview() {

		if (uiRunnerListener == null) {
			logger.debug("Running in stand-alone mode: cannot preview warping configuration.");
		} else {
			doFastPreview(previewState);
		}
	}
	
	private void doFastPreview(PreviewState previewState) {
		
		boolean goAhead = false;
		
		if(previewState == PreviewState.WINDOW_OS_ONLY) {
			
			if(HostInfo.isWindowsOS()) {
				goAhead = true;
			}
			
		} else if(previewState == PreviewState.ALLWAYS_POSSIBLE) {
			goAhead = true;
		} 
		
		if(goAhead) {
			logger.debug("Running FastPreview");
			
			String path = System.getProperty("user.dir");
			// mkdir creates only the last directory level. If it fails, the exists check below
			// skips writing the file.
			final File previewDirectory = new File(path + File.separator + "warping_configuration");

			if (!previewDirectory.exists()) {
				logger.debug("Creating configuration directory '" + previewDirectory + "'.");

				if (!previewDirectory.mkdir()) {
					logger.error("Could not create configuration directory '" + previewDirectory + "'.");
				}

			}
			
			if (previewDirectory.exists() && previewDirectory.isDirectory()) {
				
				try {
					// The same hidden .preview.txt file is overwritten by each preview, and the
					// listener is handed its path.
					File previewFile = new File(previewDirectory.getCanonicalPath() + File.separator + ".preview" + ".txt");
					WarpFileConfiguratorUtil.generateTXTConfigFile(warpMatrix, previewFile);

					uiRunnerListener.doFastPreview(previewFile);
					
				} catch (IOException e) {
					logger.error("Error while creating preview file.", e);
				}
			}
		} else {
			logger.debug("FastPreview not possible");
		}
	}
	
	/**
	 * Sends a freshly initialised matrix at the current resolution to the listener through the
	 * preview path. The edited warpMatrix on screen is left unchanged.
	 */
	public void doResetWarpBoard() {

		if (uiRunnerListener == null) {
			logger.debug("Running in stand-alone mode: cannot reset warp board.");
			JOptionPane.showMessageDialog(warpFrame, "Running in stand-alone mode: cannot reset warp board.", "Stand-alone mode", JOptionPane.INFORMATION_MESSAGE);
		} else {
			logger.debug("Resetting warp board");
			
			// The listener's reset is called before the recovery file is written and previewed.
			uiRunnerListener.resetWarpBoard();
			
			String path = System.getProperty("user.dir");
			final File previewDirectory = new File(path + File.separator + "warping_configuration");

			if (!previewDirectory.exists()) {
				logger.debug("Creating configuration directory '" + previewDirectory + "'.");

				if (!previewDirectory.mkdir()) {
					logger.error("Could not create configuration directory '" + previewDirectory + "'.");
				}

			}
			
			if (previewDirectory.exists() && previewDirectory.isDirectory()) {
				
				try {
					// Uses .recover.txt, so the user's .preview.txt is not overwritten.
					File previewFile = new File(previewDirectory.getCanonicalPath() + File.separator + ".recover" + ".txt");
					
					WarpMatrix cleanMatrix = new WarpMatrix();
					
					cleanMatrix.setOutputResolution(outputResolutionWidth, outputResolutionHeight);
					cleanMatrix.setInputResolution(outputResolutionWidth, outputResolutionHeight);
					cleanMatrix.initNodes(outputResolutionWidth, outputResolutionHeight);
					
					WarpFileConfiguratorUtil.generateTXTConfigFile(cleanMatrix, previewFile);

					uiRunnerListener.doFastPreview(previewFile);
					
				} catch (IOException e) {
					logger.error("Error while creating preview file.", e);
				}
			}
		}
	}
	
	
	/**
	 * Passes the values straight to the listener; in stand-alone mode only an information dialog
	 * is shown.
	 */
	public void doResizeAndPosition(int top, int left, int width, int height) {
		
		if (uiRunnerListener == null) {
			logger.debug("Running in stand-alone mode: cannot set resize and position.");
			JOptionPane.showMessageDialog(warpFrame, "Running in stand-alone mode: cannot set resize and position.", "Stand-alone mode", JOptionPane.INFORMATION_MESSAGE);
		} else {
			uiRunnerListener.doResizeAndPosition(top, left, width, height);
		}
	}
	

	public static void main(String[] args) {

		// Runs stand-alone with no owner frame and no listener, so preview, board reset and
		// resizing report stand-alone mode, and exiting ends the JVM.
		new WarpingUIRunner(true, null, null);
		
	}
	
}
