/*
 * Runs an interactive warp-grid editing session in Swing. The constructor shows a modal startup
 * dialog. On confirmation it builds the warp surface and panel, sizes the active grid and opens
 * the frame; on cancel it exits at once. The panel is created with this object and calls back into
 * it for frame switching, saving, grid edits and undo. Fast previews and board resets write a text
 * configuration under user.dir/warping_configuration and pass that file to the UIRunnerListener;
 * with no listener they only log or show a message. Grid overlay requests are remembered in
 * fields, so re-enabling the grid or its points replays the last state to the extended listener.
 */
package com.ralletor.warping.hierarchic;

import com.ralletor.afw.log.Logger;
import com.ralletor.afw.test.FrameworkEnabler;
import com.ralletor.util.lang.HostInfo;
import com.ralletor.warping.hierarchic.dao.WarpHierarchicMatrix;
import com.ralletor.warping.hierarchic.dao.WarpMatrix;
import com.ralletor.warping.hierarchic.dao.WarpSurface;
import com.ralletor.warping.hierarchic.ui.AbstractWarpPanel;
import com.ralletor.warping.hierarchic.ui.FrameToggler;
import com.ralletor.warping.hierarchic.ui.UIExtendedRunnerListener;
import com.ralletor.warping.hierarchic.ui.WarpFrame;
import com.ralletor.warping.hierarchic.ui.WarpPanel;
import com.ralletor.warping.hierarchic.ui.start.StartupDialog;
import com.ralletor.warping.hierarchic.ui.util.WarpFileConfiguratorUtil;
import com.ralletor.warping.hierarchic.ui.util.WarpUIUtil;
import com.ralletor.warping.ui.UIRunnerListener;

import java.awt.Cursor;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

public class WarpingUIRunner implements FrameToggler {
	
	/**
	 * Resolution labels in "width x height" form; this class itself only forwards the
	 * fixedResolution argument to StartupDialog.
	 */
	public static final String RES_1400_x_1050 = "1400 x 1050";
	public static final String RES_1920_x_1080 = "1920 x 1080";
	public static final String RES_1920_x_1200 = "1920 x 1200";
	public static final String RES_2048_x_1080 = "2048 x 1080"; 
	
	/**
	 * Decides whether doFastPreview(PreviewState) goes ahead: WINDOW_OS_ONLY only when HostInfo
	 * reports Windows, ALLWAYS_POSSIBLE in every case, NEVER_POSSIBLE never.
	 */
	public enum PreviewState {
		WINDOW_OS_ONLY,
		ALLWAYS_POSSIBLE,	
		NEVER_POSSIBLE
	}
	
	private PreviewState previewState = PreviewState.WINDOW_OS_ONLY;

	/**
	 * Replaced in the constructor when running stand-alone, after the framework has been enabled.
	 */
	private Logger logger = Logger.getInstanceFor(this);
	
	/**
	 * Replaced on each mode switch; the previous frame is disposed first.
	 */
	private WarpFrame warpFrame;
	
	private AbstractWarpPanel warpPanel;
	
	private WarpSurface warpSurface;
	
	/**
	 * Optional; while null, isValidWarpMatrix answers true and getMaxDistortionLimit answers 0.0.
	 */
	private WarpMatrixValidation warpMatrixValidation;
	
	/**
	 * Size of the frame in normal (windowed) mode.
	 */
	public static final int SMALL_WIDTH = 1200;
	public static final int SMALL_HEIGHT = 800;
	
	/**
	 * Chosen in the startup dialog; passed to every new WarpFrame and used to build the clean
	 * surface in doResetWarpBoard.
	 */
	protected int outputResolutionWidth;
	protected int outputResolutionHeight;
	
	/**
	 * Current frame mode; doToggleFrame flips it after rebuilding the frame.
	 */
	private boolean isFrameInFullMode;
	
	/**
	 * When true, doExit ends the JVM instead of notifying the listener.
	 */
	private boolean isRunningStandAlone;
	
	/**
	 * Set for both constructor families; the extended field is non-null only when an extended
	 * listener was given, and that same object also fills this field.
	 */
	private UIRunnerListener uiRunnerListener;
	private UIExtendedRunnerListener uiExtendedRunnerListener;
	
	/**
	 * Index into GraphicsEnvironment.getScreenDevices(). It starts at 0, is taken from the startup
	 * dialog, and is then read back from the old frame before each frame rebuild.
	 */
	private int screenId = 0;

	// Warp grid stuff
	// ---------------

	private enum WarpGridSelectionType {
		WGST_NONE,			// no selections done yet
		WGST_COLUMN,		// column has been selected
		WGST_ROW,			// row has been selected
		WGST_POINT,			// single point has been selected
		WGST_AXIS_POINT		// selection has been updated by axis point change
	}
	
	/**
	 * Enable flags are master switches and show flags hold the caller's last request; an overlay
	 * is forwarded as shown only while both are true.
	 */
	private boolean bEnableWarpGrid = true;
	private boolean bEnableWarpGridPoints = true;
	private boolean bShowWarpGrid = true;
	private boolean bShowWarpGridPoints = true;
	
	// Last warp grid drawing parameters
	private int warpGridPointsX = 0;
	/**
	 * Last grid and selection arguments, kept so enableWarpGridPoints can replay them.
	 */
	private int warpGridPointsY = 0;
	private int warpGridSelectionPointX = 0;
	private int warpGridSelectionPointY = 0;
	private int warpGridSelectionAxisPointX = 0;
	private int warpGridSelectionAxisPointY = 0;
	/**
	 * Selects which stored selection enableWarpGridPoints replays; only NONE, POINT and AXIS_POINT
	 * have a replay.
	 */
	private WarpGridSelectionType warpGridSelectionType = WarpGridSelectionType.WGST_NONE;
	
	// Auto preview stuff
	// ------------------
	private boolean bEnableAutoPreview = true;
	/**
	 * Counts preview threads started by the timer that have not yet taken this object's monitor;
	 * guarded by pendingPreviewRequestSync.
	 */
	private int pendingPreviewRequests = 0;
	private Object pendingPreviewRequestSync = new Object();
	/**
	 * Created on the first trigger and reused after that.
	 */
	private Timer previewTimer;

	// ------------------------------------------------------------------------------------------

	public WarpingUIRunner(Frame owner, UIRunnerListener uiRunnerListener) {
		this(false, owner, uiRunnerListener);
	}
	
	public WarpingUIRunner(Frame owner, UIExtendedRunnerListener uiExtendedRunnerListener) {
		this(false, owner, uiExtendedRunnerListener);
	}
	
	public WarpingUIRunner(Frame owner, UIRunnerListener uiRunnerListener, String fixedResolution) {
		this(false, owner, uiRunnerListener, fixedResolution);
	}
	
	public WarpingUIRunner(Frame owner, UIExtendedRunnerListener uiExtendedRunnerListener, String fixedResolution) {
		this(false, owner, uiExtendedRunnerListener, fixedResolution);
	}

	public WarpingUIRunner(boolean isRunningStandAlone, Frame owner, UIRunnerListener uiRunnerListener) {
		this(isRunningStandAlone, owner, uiRunnerListener, null);
	}

	public WarpingUIRunner(	boolean isRunningStandAlone, 
							Frame owner,
							UIExtendedRunnerListener uiExtendedRunnerListener) {
		this(isRunningStandAlone, owner, uiExtendedRunnerListener, null);
	}	
	
	public WarpingUIRunner(	boolean isRunningStandAlone, 
							Frame owner, 
							UIRunnerListener uiRunnerListener,
							String fixedResolution) {
		this(isRunningStandAlone, owner, null, uiRunnerListener, fixedResolution);
	}
	
	public WarpingUIRunner(	boolean isRunningStandAlone, 
							Frame owner, 
							UIExtendedRunnerListener uiExtendedRunnerListener,
							String fixedResolution) {
		// The extended listener is passed as both arguments, so it also receives every
		// base-listener callback.
		this(isRunningStandAlone, owner, uiExtendedRunnerListener, uiExtendedRunnerListener, fixedResolution);
	}

	/**
	 * Does not return until the modal startup dialog is closed. When setup is cancelled, the
	 * panel, surface and frame stay null.
	 */
	private WarpingUIRunner(boolean isRunningStandAlone, 
							Frame owner, 
							UIExtendedRunnerListener uiExtendedRunnerListener,
							UIRunnerListener uiRunnerListener, 
							String fixedResolution) 
	{
		this.uiExtendedRunnerListener = uiExtendedRunnerListener;
		this.isRunningStandAlone = isRunningStandAlone;
		this.uiRunnerListener = uiRunnerListener;
		
		// The logger is fetched again after the framework is enabled. This replaces the instance
		// made by the field initializer, which ran before this body.
		if (isRunningStandAlone == true) {
			FrameworkEnabler.enableFramework();
			logger = Logger.getInstanceFor(this);
		}

		logger.debug("Warping up basic setup...");
		
		// Perform basic setup:

		StartupDialog startup = new StartupDialog(owner, this.uiRunnerListener, fixedResolution);
		// Modal, so setVisible below blocks and the dialog's selections are read only after the
		// operator closes it.
		startup.setModal(true);

		// screenId is still 0 here, so the dialog is centered using screen 0.
		WarpUIUtil.centerScreen(startup, screenId);

		startup.setVisible(true);

		if (startup.isOK()) // Ok pressed ?
		{
			this.outputResolutionWidth = startup.getSelectedOutputResolutionWidth();
			this.outputResolutionHeight = startup.getSelectedOutputResolutionHeight();
			this.isFrameInFullMode = startup.getSelectedFullScreenMode();

			// Show selected basic setup in debug:

			logger.debug("Setup: Output W: " + outputResolutionWidth);
			logger.debug("Setup: Output H: " + outputResolutionHeight);
			logger.debug("Setup: FullScreen: " + isFrameInFullMode);

			// OK, finish initialisation:

			// Create warp surface
			this.warpSurface = this.getWarpSurface(outputResolutionWidth, outputResolutionHeight);

			// Create warp panel
			this.warpPanel = this.getWarpPanel();
			// 1 marks the extended version when an extended listener is present, otherwise 0.
			this.warpPanel.setExtendedVersion(this.uiExtendedRunnerListener != null ? 1 : 0);
			this.warpPanel.setWarpSurface(this.warpSurface); // attach this warping panel to the warp surface

			// Adjust warping grid as selected in dialog

			int rows = startup.getSelectedNbrOfRows();
			int cols = startup.getSelectedNbrOfCols();
			// Note the argument order: columns first, then rows.
			warpSurface.setActiveMatrix(cols, rows);

			// Now we can adjust point coordinates:
			this.warpSurface.initPoints();

			// Also we can adjust fixed selection range (this cannot be done before warp surface is initialized):
			this.warpPanel.refreshSelection();

			// Remember screen id, for next warp frame draw operation:
			screenId = startup.getScreenId();

			logger.debug("Setup: Active Rows: " + rows + " (max:" + this.warpSurface.getWarpMatrix().getRows() + ")");
			logger.debug("Setup: Active Cols: " + cols + " (max:" + this.warpSurface.getWarpMatrix().getCols() + ")");

			// Create desired frame type
			if (this.isFrameInFullMode) {
				showFrameFullScreenMode();
			} else {
				showFrameNormalScreenMode();
			}

			// Finally show float menu
			warpPanel.doShowFloatMenu(true);

			logger.debug("Basic setup done.");
		} 
		else 
		{
			logger.debug("Canceling setup.");
			// No save prompt on cancel: stand-alone mode ends the JVM, and in-process mode
			// notifies the listener.
			doExit(false);
		}
	}
	
	public void setPreviewState(PreviewState previewState) {
		this.previewState = previewState;
	}

	// ------------------------------------------------------------------------------------------

	public void setDeviceName(String strDeviceName) {
		// Guarded because a cancelled setup leaves warpPanel null.
		if(this.warpPanel!=null)
		{
			warpPanel.setDeviceName(strDeviceName);
		}
	}
	
	public void setDeviceAction(String strDeviceAction) {
		if(this.warpPanel!=null)
		{
			warpPanel.setDeviceAction(strDeviceAction);
		}
	}
	
	/**
	 * The active screen is read from the old frame before it is disposed, so the new frame opens
	 * on the same monitor. The panel is then reparented to the new frame.
	 */
	private void showFrameNormalScreenMode() {
		// Take care of previously opened dialog and screen:
		if (this.warpFrame != null) {
			screenId = WarpUIUtil.getActiveScreen(this.warpFrame);
			this.warpFrame.dispose();
		}

		// Create new dialog:
		this.warpFrame = createWarpFrame(this.warpPanel, WarpFrame.NORMAL_SCREEN_MODE);
		this.warpFrame.setSize(SMALL_WIDTH, SMALL_HEIGHT);
		this.warpFrame.setTitle("Barco Warping application");
		this.warpPanel.setParent(this.warpFrame);

		// Position on appropriate screen
		WarpUIUtil.rightScreen(warpFrame, screenId); 
		
		this.warpFrame.setVisible(true);
	}

	private void showFrameFullScreenMode() {
		// Take care of previously opened dialog and screen:
		if (this.warpFrame != null) {
			screenId = WarpUIUtil.getActiveScreen(this.warpFrame);
			this.warpFrame.dispose();
		}

		// Create new dialog:
		this.warpFrame = createWarpFrame(this.warpPanel, WarpFrame.FULL_SCREEN_MODE);

		// setUndecorated is only allowed while the frame is not displayable. This holds because
		// the new frame has not been shown yet.
		this.warpFrame.setUndecorated(true);

		// Make full screen :

		GraphicsEnvironment environment = GraphicsEnvironment.getLocalGraphicsEnvironment();

		// screenId must be a valid device index. Example: a 1920x1080 second screen placed right
		// of a 1920-wide primary gives bounds (1920, 0, 1920, 1080), which the frame then covers
		// exactly.
		Rectangle screenRect = environment.getScreenDevices()[screenId].getDefaultConfiguration().getBounds();

		try {
			synchronized (this)
			{
				warpFrame.setBounds(screenRect.x, screenRect.y, screenRect.width, screenRect.height);
			}
		} catch (Exception e) {
			// Only the setBounds failure is logged; the frame is still shown below.
			logger.error("Failed to switch to full screen mode: " + e.getMessage());
		}
		
		this.warpFrame.setVisible(true);
	}

	/**
	 * screenType is WarpFrame.NORMAL_SCREEN_MODE or FULL_SCREEN_MODE. Also stores the frame in
	 * warpFrame.
	 */
	private WarpFrame createWarpFrame(AbstractWarpPanel warpPanel, int screenType) 
	{
		this.warpFrame = new WarpFrame(warpPanel,
									   screenType, 
				   					   this.outputResolutionWidth,
				   					   this.outputResolutionHeight); 
		
		// The frame gets the base listener, which is null in stand-alone mode.
		this.warpFrame.setUIRunnerListener(this.uiRunnerListener);

		return this.warpFrame;
	}	
	
	/**
	 * Created once and given this object as its FrameToggler; later calls return the same panel.
	 */
	private AbstractWarpPanel getWarpPanel() {
		if (this.warpPanel == null) {
			this.warpPanel = new WarpPanel(this);
		}

		return this.warpPanel;
	}

	/**
	 * The resolution arguments only matter on the first call; afterwards the existing surface is
	 * returned unchanged.
	 */
	private WarpSurface getWarpSurface(int outputResolutionWidth, int outputResolutionHeight) {
		if (this.warpSurface == null) {
			this.warpSurface = new WarpSurface(outputResolutionWidth, outputResolutionHeight);
		}

		return this.warpSurface;
	}

	// ------------------------------------------------------------------------------------------	

	public void doRestoreFrame() {
		if (this.isFrameInFullMode) {
			showFrameFullScreenMode();
			this.isFrameInFullMode = true;
		} else {
			showFrameNormalScreenMode();
			this.isFrameInFullMode = false;
		}
	}

	/**
	 * Rebuilds the frame in the other mode and records the new mode afterwards.
	 */
	public void doToggleFrame() {
		if (this.isFrameInFullMode) {
			showFrameNormalScreenMode();
			this.isFrameInFullMode = false;
		} else {
			showFrameFullScreenMode();
			this.isFrameInFullMode = true;
		}
	}

	/**
	 * Exits with the save prompt.
	 */
	public void doExit() {
		doExit(true);
	}
	
	/**
	 * Exit the application.
	 * Optionally prompt first to save warp configuration. Warp configuration is saved to a file chosen by the
	 * operator if saving is chosen.
	 */

	public final void doExit(boolean bAsk) {

		boolean bCanceled = false;

		// prompt only when asked for:
		if (bAsk == true) {
			// Closing the dialog returns CLOSED_OPTION, which matches neither branch below, so the
			// exit goes ahead without saving.
			int response = JOptionPane.showConfirmDialog(this.warpFrame, "Do you want to save warp configuration before exiting ?", "Confirm", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);

			// Operator decided to not save:
			if (response == JOptionPane.NO_OPTION) {
				logger.debug("Not saving warp configuration.");

			}
			// Operator decided to save:
			else if (response == JOptionPane.YES_OPTION) {
				logger.debug("Saving warp configuration.");

				// Only a cancelled file chooser aborts the exit.
				bCanceled = this.doSave();
			}

		}

		// Do stop only if not canceled:
		if (!bCanceled) {
			logger.debug("Stopping Warping application.");

			if (this.warpFrame != null) {
				this.warpFrame.dispose();
			}

			// Stop running:

			// Stand-alone mode:
			if (this.isRunningStandAlone) {
				// Ends the JVM. The listener is not notified in this mode.
				System.exit(0);
			}
			// In-process mode:
			else {
				if (this.uiRunnerListener != null) {
					this.uiRunnerListener.hasStoppedRunning();
				}
			}
		}

	}

	/**
	 * Offers the file last used, or else a default path. Example: user.dir "/home/op" gives
	 * "/home/op/warping_configuration/warpConfig.txt". Returns true only for CANCEL_OPTION; a
	 * chooser error returns false, so doExit still exits.
	 */
	public boolean doSave() {
		boolean bCanceled = false;

		String strFileToSave = null;

		// Get current file to save
		String path = System.getProperty("user.dir");
		String strUsedWarpFile = WarpFileConfiguratorUtil.getCurrentUsedWarpFile();

		if ((strUsedWarpFile == null) || (strUsedWarpFile.length() == 0)) 
		{
			strFileToSave = path + File.separator + "warping_configuration" + File.separator + "warpConfig.txt";
		} 
		else 
		{
			strFileToSave = strUsedWarpFile;
		}

		File fileToSave = new File(strFileToSave);

		// Create a file chooser
		JFileChooser fc = new JFileChooser();
		fc.setSelectedFile(fileToSave);

		int returnVal = fc.showSaveDialog(this.warpFrame);
		logger.debug("returnVal: " + returnVal);
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			logger.debug("name: " + fc.getSelectedFile());

			WarpFileConfiguratorUtil.generateTXTConfigFile(this.warpSurface, fc.getSelectedFile(), true);

		} else if (returnVal == JFileChooser.CANCEL_OPTION) {
			bCanceled = true;
		}

		return bCanceled;
	}

	/**
	 * Same order as setup: points are reinitialised first, then the panel's selection is refreshed
	 * to match them.
	 */
	public void doResetGrid() {
		logger.debug("Resetting Warping matrix.");
		this.warpSurface.initPoints();
		this.warpPanel.refreshSelection();
		this.warpPanel.repaint();
	}

	public void doIncreaseActivePoints() {
		logger.debug("Increase active Points.");
		this.warpSurface.increaseActivePoints();
		this.warpPanel.repaint();
	}

	/**
	 * The panel re-checks its state after the surface has shrunk and before repainting.
	 */
	public void doDecreaseActivePoints() {
		logger.debug("Decrease active Points.");
		this.warpSurface.decreaseActivePoints();
		this.warpPanel.checkAfterDecreasingTotalActivePoints();
		this.warpPanel.repaint();
	}

	public void doAreaSelect(WarpHierarchicMatrix.WarpingArea area) {
		this.warpSurface.setSelectedArea(area);
	}

	/**
	 * The axis-position mode refreshes the selection; every other mode runs the same check as
	 * after decreasing points.
	 */
	public void doModeSelect(WarpHierarchicMatrix.WarpingMode mode) {
		this.warpSurface.setSelectedMode(mode);

		if (mode == WarpHierarchicMatrix.WarpingMode.WARPING_MODE_AXIS_POSITION) {
			this.warpPanel.refreshSelection();

		} else {
			this.warpPanel.checkAfterDecreasingTotalActivePoints();
		}
	}

	public void refresh() {
		this.warpPanel.repaint();
	}
	
	/**
	 * Schedules a fast preview 100 ms after the last trigger. Each new trigger restarts the timer, so only the
	 * last request of a burst results in a preview. Nothing is scheduled when auto preview is disabled.
	 */
	public synchronized void doTriggerOffFastPreview() 
	{
		// Without a listener, no timer is created and nothing is scheduled.
		if (this.uiRunnerListener == null) {
			logger.debug("Running in stand-alone mode: cannot preview warping configuration.");
		} 
		else if (this.previewTimer == null) {
			// Fire once, 100 ms after the last trigger
			ActionListener actionListener = new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent actionEvent) {
					// Swing runs this on the event thread when the single-shot timer fires.
					boolean bDoPreview = false;
					
					synchronized(pendingPreviewRequestSync)
					{
						// A thread is started only when none is pending. Example: preview A runs
						// and the count is back to 0; a fire starts B, which waits on the monitor
						// with the count at 1; a further fire is skipped.
						if(pendingPreviewRequests == 0)
						{
							pendingPreviewRequests++;
							bDoPreview = true;
						}
					}

					// Start a new preview only if none is pending
					Runnable r = new Runnable() {
						public void run() {
							// The monitor is taken before the count is decremented, so a thread
							// blocked behind a running preview still counts as pending.
							synchronized(WarpingUIRunner.this)
							{
								synchronized(pendingPreviewRequestSync)
								{
									if(pendingPreviewRequests>0)
									{
										pendingPreviewRequests--;
									}
								}

								doFastPreview();
							}
						}
					};
					
					if(bDoPreview)
					{
						new Thread(r).start();
					}
				}
			};

			// Single-shot 100 ms timer. restart() resets the delay, so triggers at 0, 40 and 90 ms
			// produce one fire at about 190 ms.
			this.previewTimer = new Timer(100, actionListener);
			this.previewTimer.setRepeats(false);

			if (bEnableAutoPreview) {
				// With auto preview disabled at creation, the timer exists but does not run until
				// a later trigger restarts it.
				this.previewTimer.start();
			}

		} 
		else 
		{
			// Stop or restart next preview ?
			if (bEnableAutoPreview) {
				this.previewTimer.restart();
			} 
			else 
			{
				// Cancels any pending fire while auto preview is off.
				this.previewTimer.stop();
			}
		}
	}

	/**
	 * Synchronized on this, like the trigger method and the preview runnables, so previews do not
	 * overlap.
	 */
	public synchronized void doFastPreview() 
	{
		if (this.uiRunnerListener == null) {
			logger.debug("Running in stand-alone mode: cannot preview warping configuration.");
		} 
		else 
		{
			doFastPreview(this.previewState);
		}
	}

	/**
	 * The chosen state is applied here; NEVER_POSSIBLE and WINDOW_OS_ONLY on other systems only
	 * log.
	 */
	private void doFastPreview(final PreviewState previewState) {
		// Run the fast preview only where the preview state allows it

		boolean goAhead = false;

		if (previewState == PreviewState.WINDOW_OS_ONLY) {
			if (HostInfo.isWindowsOS()) {
				goAhead = true;
			}
		} 
		else if (previewState == PreviewState.ALLWAYS_POSSIBLE) {
			goAhead = true;
		} 
		else
		{
			goAhead = false;
		}

		if (goAhead) {
			Runnable runnable = new Runnable() {
				public void run() {
					// Java monitors are reentrant, so this does not block when the caller already
					// holds this object's monitor, as the timer's preview thread does.
					synchronized(WarpingUIRunner.this)
					{
						Cursor hourglassCursor = new Cursor(Cursor.WAIT_CURSOR);
						WarpingUIRunner.this.warpFrame.setCursor(hourglassCursor);
	
						logger.debug("Running FastPreview");
						
						// Recover the current directory to read and write files
						String path = System.getProperty("user.dir");
	
						File previewDirectory = new File(path + File.separator + "warping_configuration");
	
						// A missing directory is created first. If the path exists but is not a
						// directory, nothing is written.
						if (!previewDirectory.exists()) {
							logger.debug("Creating configuration directory '" + previewDirectory + "'.");
							if (!previewDirectory.mkdir()) {
								logger.error("Could not create configuration directory '" + previewDirectory + "'.");
							}
	
						}

						if (previewDirectory.exists() && previewDirectory.isDirectory()) 
						{
							try
							{
								// Fixed name .preview.txt in the canonical configuration
								// directory, overwritten on each preview; getCanonicalPath can
								// throw IOException.
								File previewFile = new File(previewDirectory.getCanonicalPath() + File.separator + ".preview" + ".txt");
								WarpFileConfiguratorUtil.generateTXTConfigFile(WarpingUIRunner.this.warpSurface, previewFile, false);
								WarpingUIRunner.this.uiRunnerListener.doFastPreview(previewFile);
							}
							catch(IOException ioe)
							{
								logger.error("Error while creating preview file.", ioe);
							}
						}
	
						// Also reached after a caught IOException.
						WarpingUIRunner.this.warpFrame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
					}
				}
			};

			// On the event thread the work moves to a new thread, keeping the UI responsive while
			// the wait cursor shows; elsewhere, such as the timer's preview thread, it runs
			// inline.
			if(SwingUtilities.isEventDispatchThread())
			{
				new Thread(runnable).start();
			}
			else
			{
				runnable.run();
			}

		} 
		else 
		{
			logger.debug("FastPreview not possible");				
		}
	}

	/**
	 * Not synchronized, unlike the preview path. The listener resets the board first; then a fresh
	 * surface at the same resolution, with initialised points, is written to .recover.txt and
	 * previewed, leaving the edited surface untouched.
	 */
	public void doResetWarpBoard() {
		if (this.uiRunnerListener == null) {
			logger.debug("Running in stand-alone mode: cannot reset warp board.");
			JOptionPane.showMessageDialog(warpFrame, "Running in stand-alone mode: cannot reset warp board.", "Stand-alone mode", JOptionPane.INFORMATION_MESSAGE);
		}
		else
		{
			Runnable runnable = new Runnable() 
			{
				public void run() {
					Cursor hourglassCursor = new Cursor(Cursor.WAIT_CURSOR);
					WarpingUIRunner.this.warpFrame.setCursor(hourglassCursor);
	
					logger.debug("Resetting warp board");
					
					WarpingUIRunner.this.uiRunnerListener.resetWarpBoard();
	
					// Recover the current directory to read and write files
					String path = System.getProperty("user.dir");
	
					File previewDirectory = new File(path + File.separator + "warping_configuration");
	
					if (!previewDirectory.exists()) {
						logger.debug("Creating configuration directory '" + previewDirectory + "'.");
						if (!previewDirectory.mkdir()) {
							logger.error("Could not create configuration directory '" + previewDirectory + "'.");
						}
	
					}

					if (previewDirectory.exists() && previewDirectory.isDirectory()) 
					{
						try
						{
							File previewFile = new File(previewDirectory.getCanonicalPath() + File.separator + ".recover" + ".txt");

							WarpSurface cleanWarpSurface = new WarpSurface(WarpingUIRunner.this.outputResolutionWidth, WarpingUIRunner.this.outputResolutionHeight);
							cleanWarpSurface.initPoints();
							WarpFileConfiguratorUtil.generateTXTConfigFile(cleanWarpSurface, previewFile, false);
		
							WarpingUIRunner.this.uiRunnerListener.doFastPreview(previewFile);
						}
						catch(IOException ioe)
						{
							logger.error("Error while creating preview file.", ioe);
						}
					}
	
					WarpingUIRunner.this.warpFrame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
				}
			};
	
			// Same thread choice as the fast preview.
			if(SwingUtilities.isEventDispatchThread())
			{
				new Thread(runnable).start();
			}
			else
			{
				runnable.run();
			}
		}
	}
	
	/**
	 * Only forwarded to the listener; stand-alone mode shows an information dialog instead.
	 */
	public void doResizeAndPosition(int top, int left, int width, int height) {
		if (this.uiRunnerListener == null) {
			logger.debug("Running in stand-alone mode: cannot set resize and position.");
			JOptionPane.showMessageDialog(warpFrame, "Running in stand-alone mode: cannot set resize and position.",
					"Stand-alone mode", JOptionPane.INFORMATION_MESSAGE);
		} else {
			this.uiRunnerListener.doResizeAndPosition(top, left, width, height);
		}
	}	

	/**
	 * Both OSD calls are no-ops without an extended listener.
	 */
	public void showOsdWarpBackground() {	
		if (this.uiExtendedRunnerListener != null) {
			this.uiExtendedRunnerListener.showOsdWarpBackground();
		}
	}
	
	public void hideOsdWarpBackground() {	
		if (this.uiExtendedRunnerListener != null) {
			this.uiExtendedRunnerListener.hideOsdWarpBackground();
		}
	}
	
	/**
	 * The show flag is recorded even without an extended listener, so enableWarpGrid can restore
	 * the grid later. It is forwarded only while the grid is enabled.
	 */
	public void showWarpGrid() {
		bShowWarpGrid = true;
		
		if (this.uiExtendedRunnerListener != null && bEnableWarpGrid == true) {
			this.uiExtendedRunnerListener.showWarpGrid();
		}
	}
	
	/**
	 * Hiding is forwarded even while the grid is disabled.
	 */
	public void hideWarpGrid() {
		bShowWarpGrid = false;
		
		if (this.uiExtendedRunnerListener != null) {
			this.uiExtendedRunnerListener.hideWarpGrid();
		}
	}
	
	/**
	 * Gx and Gy are stored before the enable check, so enableWarpGridPoints can resend them later.
	 */
	public void showWarpGridPoints(int Gx, int Gy) {
		bShowWarpGridPoints = true;
		
		warpGridPointsX = Gx;
		warpGridPointsY = Gy;
		
		if (this.uiExtendedRunnerListener != null && bEnableWarpGridPoints == true) {
			this.uiExtendedRunnerListener.showWarpGridPoints(Gx, Gy);
		}
	}
	
	public void hideWarpGridPoints() {
		bShowWarpGridPoints = false;
		
		if (this.uiExtendedRunnerListener != null) {
			this.uiExtendedRunnerListener.hideWarpGridPoints();
		}
	}
	
	/**
	 * The selection is stored even when points are disabled, so it can be replayed later.
	 */
	public void showWarpGridSelectionPoint(int x, int y) {
		warpGridSelectionType = WarpGridSelectionType.WGST_POINT;
		
		warpGridSelectionPointX = x;
		warpGridSelectionPointY = y;
		
		if (this.uiExtendedRunnerListener != null && bEnableWarpGridPoints == true) {
			this.uiExtendedRunnerListener.showWarpGridSelectionPoint(x, y);
		}
	}
	
	/**
	 * Stored separately from the plain selection point, and becomes the selection that is
	 * replayed.
	 */
	public void showWarpGridAxisSelectionPoint(int x, int y) {
		warpGridSelectionType = WarpGridSelectionType.WGST_AXIS_POINT;
		
		warpGridSelectionAxisPointX = x;
		warpGridSelectionAxisPointY = y;
		
		if (this.uiExtendedRunnerListener != null && bEnableWarpGridPoints == true) {
			this.uiExtendedRunnerListener.showWarpGridAxisSelectionPoint(x, y);
		}
	}	
	
	/**
	 * Resets the replay state so re-enabling points sends a clear.
	 */
	public void clearWarpGridSelection() {
		warpGridSelectionType = WarpGridSelectionType.WGST_NONE;
		
		if (this.uiExtendedRunnerListener != null) {
			this.uiExtendedRunnerListener.clearWarpGridSelection();
		}
	}
	
	/**
	 * Example: after hideWarpGrid(), enableWarpGrid(true) forwards hideWarpGrid, because the
	 * stored show flag is false.
	 */
	public void enableWarpGrid(boolean bEnable) {
		bEnableWarpGrid = bEnable;
		
		if (bEnableWarpGrid && bShowWarpGrid) {
			if (this.uiExtendedRunnerListener != null) {
				this.uiExtendedRunnerListener.showWarpGrid();
			}
		} else {
			if (this.uiExtendedRunnerListener != null) {
				this.uiExtendedRunnerListener.hideWarpGrid();
			}
		}
	}
	
	/**
	 * Example: showWarpGridPoints(8, 6), then showWarpGridSelectionPoint(2, 3), then disable and
	 * re-enable points: the listener receives showWarpGridPoints(8, 6) and then
	 * showWarpGridSelectionPoint(2, 3).
	 */
	public void enableWarpGridPoints(boolean bEnable) {
		bEnableWarpGridPoints = bEnable;
		
		if (bEnableWarpGridPoints && bShowWarpGridPoints) {
			if (this.uiExtendedRunnerListener != null) {
				this.uiExtendedRunnerListener.showWarpGridPoints(warpGridPointsX, warpGridPointsY);
				
				if (warpGridSelectionType == WarpGridSelectionType.WGST_NONE) {
					this.uiExtendedRunnerListener.clearWarpGridSelection();
				}
				
				if (warpGridSelectionType == WarpGridSelectionType.WGST_POINT) {
					this.uiExtendedRunnerListener.showWarpGridSelectionPoint(warpGridSelectionPointX, warpGridSelectionPointY);
				}
				
				if (warpGridSelectionType == WarpGridSelectionType.WGST_AXIS_POINT) {
					this.uiExtendedRunnerListener.showWarpGridAxisSelectionPoint(warpGridSelectionAxisPointX, warpGridSelectionAxisPointY);
				}
			}
		} else {
			if (this.uiExtendedRunnerListener != null) {
				this.uiExtendedRunnerListener.hideWarpGridPoints();
				this.uiExtendedRunnerListener.clearWarpGridSelection();
			}			
		}
	}
	
	public boolean isEnableWarpGrid() {
		return bEnableWarpGrid;
	}
	
	public boolean isEnableWarpGridPoints() {
		return bEnableWarpGridPoints;
	}

	// ------------------------------------------------------------------------------------------	

	public void undo() {
		this.warpSurface.undo();
		this.warpSurface.ConvertHierarchicToDisplacements();
		this.getWarpPanel().repaint();
		
		// update button state
		this.getWarpPanel().getFloater().updateUndoRedoButtons();
	}
	
	public void redo() {
		this.warpSurface.redo();
		this.warpSurface.ConvertHierarchicToDisplacements();
		this.getWarpPanel().repaint();
		
		// update button state
		this.getWarpPanel().getFloater().updateUndoRedoButtons();
	}	
	
	public boolean isUndoEnabled() {
		return this.warpSurface.isUndoEnabled(); 
	}
	
	public boolean isRedoEnabled() {
		return this.warpSurface.isRedoEnabled(); 
	}	
	
	public void clearUndoRedo() {
		this.warpSurface.clearUndoRedo();
	}
	
	/**
	 * Disabling stops a pending fire. Enabling starts nothing; the next trigger restarts the
	 * timer.
	 */
	public void enableAutoPreview(boolean bEnableAutoPreview) {
		this.bEnableAutoPreview = bEnableAutoPreview;
		
		if (bEnableAutoPreview == false) {
			if (previewTimer != null) {
				previewTimer.stop();
			}
		}

		this.getWarpPanel().repaint();
		
		// update button state
		this.getWarpPanel().getFloater().updateAutoPreviewButtons();
	}	
	
	public boolean isAutoPreviewEnabled() {
		return bEnableAutoPreview;
	}	
	
	public Frame getFrame() {
		return this.warpFrame;
	}	
	
	// ------------------------------------------------------------------------------------------	
	
	public boolean isValidWarpMatrix(WarpMatrix warpMatrix, int Gu, int Gv, int W, int H) {
		boolean valid = true;
		if (this.warpMatrixValidation != null) {
			valid = this.warpMatrixValidation.isValidWarpMatrix(warpMatrix, Gu, Gv, W, H);
		}
		return valid;
	}

	// ------------------------------------------------------------------------------------------	
	
	public double getMaxDistortionLimit() {
		if (this.warpMatrixValidation != null) {
			return this.warpMatrixValidation.getMaxDistortionLimit();
		}
		return 0.0;
		
	}
	
	// ------------------------------------------------------------------------------------------	
	
	public void setWarpMatrixValidation(WarpMatrixValidation warpMatrixValidation) {
		this.warpMatrixValidation = warpMatrixValidation;
	}

	// ------------------------------------------------------------------------------------------	
	
	public static void main(String[] args) {
		new WarpingUIRunner(true, null, (UIRunnerListener) null);
	}

	// ------------------------------------------------------------------------------------------
}
