/*
 * Hosts a warp panel in a window. In full-screen mode the panel fills the center of a
 * BorderLayout. In normal mode it sits in a scroll pane at the output resolution. Key presses go
 * to the panel as a FloaterListener: Ctrl with an arrow moves the active selection, and plain
 * arrows navigate. The close request is handed to the panel's doExit. Maximizing or restoring the
 * window toggles the panel's full-screen state, and the UIRunnerListener hears when the window has
 * closed.
 */
package com.ralletor.warping.ui;

import com.ralletor.warping.ui.floater.FloaterListener;
import com.ralletor.warping.ui.util.WarpImageUtil;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JScrollPane;

/**
 * Normal frame that wraps mouse / key listenable panel.
 * <br><br>
 * Uses a wrapper panel (simple scroll pane / border layout)
 */
public class WarpFrame extends JFrame {

	public static final int NORMAL_SCREEN_MODE = 0;
	public static final int FULL_SCREEN_MODE = 1;
	
	/**
	 * Optional; stays null until setUIRunnerListener is called, and the closed handler checks for
	 * that.
	 */
	private UIRunnerListener uiRunnerListener;
	
	/**
	 * 
	 * @param warpPanel panel to wrap
	 * @param screenMode screen mode see static final content
	 */
	public WarpFrame(final AbstractWarpPanel warpPanel, int screenMode, int outputResolutionWidth, int outputResolutionHeight) {
		
		if (warpPanel == null) {
			throw new IllegalArgumentException("The warpPanel should not be null.");
		}
		if (screenMode == FULL_SCREEN_MODE) {
			setLayout(new BorderLayout());
			
			add(warpPanel,BorderLayout.CENTER);

			
		}
		else if (screenMode == NORMAL_SCREEN_MODE) {

			JScrollPane scroll = new JScrollPane(warpPanel);

			// The preferred size is what lets the scroll pane show scrollbars when the output
			// resolution exceeds the window.
			warpPanel.setPreferredSize(new Dimension(outputResolutionWidth,outputResolutionHeight));
			
			add(scroll);
			
		}
		else {
			throw new IllegalArgumentException("Unknown screen mode, should be either NORMAL_SCREEN_MODE or FULL_SCREEN_MODE.");
		}
		// The small logo icon is used only when the image loads; otherwise the platform default
		// icon stays.
		if (WarpImageUtil.getImageIcon(WarpConstants.IMAGE_BARCO_LOGO_SMALL) != null){	
			this.setIconImage(WarpImageUtil.getImageIcon(WarpConstants.IMAGE_BARCO_LOGO_SMALL).getImage());
		}
		
		// Gives the panel this frame as parent, which AbstractMouseWarpPanel uses to set the
		// cursor on the content pane.
		warpPanel.setParent(this);
		
		
		final FloaterListener listener = warpPanel;
		
		//move action is done with CTRL -ARROW
		//navigate with ARROWS
		addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {

				// Exact equality with CTRL_MASK means Ctrl+Shift+Up, for example, falls into the
				// else branch and navigates instead of moving.
				if (e.getModifiers() == KeyEvent.CTRL_MASK) {
					if (e.getKeyCode() == KeyEvent.VK_UP) {
						listener.doMoveActive(WarpConstants.MOVE_UP);
					} else if (e.getKeyCode() == KeyEvent.VK_DOWN) {
						listener.doMoveActive(WarpConstants.MOVE_DOWN);
					} else if (e.getKeyCode() == KeyEvent.VK_LEFT) {
						listener.doMoveActive(WarpConstants.MOVE_LEFT);
					} else if (e.getKeyCode() == KeyEvent.VK_RIGHT) {
						listener.doMoveActive(WarpConstants.MOVE_RIGHT);
					} else if (e.getKeyCode() == KeyEvent.VK_I) {
						listener.doCycleIncrementValues();
					}
				}
				else {
					if (e.getKeyCode() == KeyEvent.VK_UP) {
						listener.doNavigate(WarpConstants.NAVIGATE_UP);
					} else if (e.getKeyCode() == KeyEvent.VK_DOWN) {
						listener.doNavigate(WarpConstants.NAVIGATE_DOWN);
					} else if (e.getKeyCode() == KeyEvent.VK_LEFT) {
						listener.doNavigate(WarpConstants.NAVIGATE_LEFT);
					} else if (e.getKeyCode() == KeyEvent.VK_RIGHT) {
						listener.doNavigate(WarpConstants.NAVIGATE_RIGHT);
					}

				}
			}
		});	
				

		addWindowListener(new WindowAdapter() {
			
			@Override
			public void windowClosed(WindowEvent e) {				
				//notify the listener that the frame stopped running
				if (uiRunnerListener != null) {
					uiRunnerListener.hasStoppedRunning();
				}
				
				super.windowClosed(e);
			}

			@Override
			public void windowClosing(WindowEvent e) {
				// Because of DO_NOTHING_ON_CLOSE the window stays open here, and whether it closes
				// is left to the panel's doExit.
				warpPanel.doExit();
			}
		});
		addWindowStateListener(new WindowAdapter() {
			
			@Override
			public void windowStateChanged(WindowEvent e) {
				
				//toggle full screen when maximized or restored to normal
				if (e.getID() == WindowEvent.WINDOW_STATE_CHANGED) {
					// Requires both maximized bits, so a frame maximized in one direction only, or
					// iconified, does not toggle full screen.
					if ((e.getNewState() & (Frame.MAXIMIZED_BOTH)) == (Frame.MAXIMIZED_BOTH) || e.getNewState() == Frame.NORMAL) {
						warpPanel.doToggleFullScreen();
					}
				}
							
			}
		});
		
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);		
	}
	
	public void setUIRunnerListener(
			UIRunnerListener uiRunnerListener) {
		this.uiRunnerListener = uiRunnerListener;
	}

}
