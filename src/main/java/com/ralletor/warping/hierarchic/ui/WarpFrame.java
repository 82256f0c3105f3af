/*
 * Wraps an AbstractWarpPanel in a Swing window and turns window and keyboard events into calls on
 * that panel. The constructor places the panel in the centre and sets a small icon. It maps the
 * arrow keys to navigation, or, with Ctrl held, to moves, and adds multi-select and increment
 * shortcuts. It also routes close requests to the panel's exit and maximise or restore events to
 * its full-screen handling, then registers the frame as the panel's parent. setCursor keeps a
 * stack of cursors shared across threads and shows the top one on the event dispatch thread.
 */
package com.ralletor.warping.hierarchic.ui;

import com.ralletor.warping.hierarchic.ui.floater.FloaterListener;
import com.ralletor.warping.hierarchic.ui.util.WarpImageUtil;
import com.ralletor.warping.ui.UIRunnerListener;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Frame;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

public class WarpFrame extends JFrame {
	
	/**
	 * The constructor accepts only these two values; any other int throws
	 * IllegalArgumentException.
	 */
	public static final int NORMAL_SCREEN_MODE = 0;
	public static final int FULL_SCREEN_MODE   = 1;
	
	private AbstractWarpPanel warpPanel; 
	private UIRunnerListener uiRunnerListener;
	
	/**
	 * Stack of cursors with the top at the end; setCursor pushes and pops it while synchronising
	 * on the list itself.
	 */
	ArrayList<Cursor> cursorList = new ArrayList<Cursor>();
	
	public WarpFrame(final AbstractWarpPanel warpPanel, 
			int screenMode, int outputResolutionWidth, int outputResolutionHeight) {
		this.warpPanel = warpPanel;
		
		// Validate the parameters 
		if(warpPanel == null)
			throw new IllegalArgumentException("The warpPanel should not be null.");
		
		// Both modes build the same BorderLayout with the panel in the centre, so this check only
		// rejects unknown values.
		if(screenMode == FULL_SCREEN_MODE) {
			this.setLayout(new BorderLayout());
			this.add(warpPanel, BorderLayout.CENTER);
		} else if (screenMode == NORMAL_SCREEN_MODE){
			this.setLayout(new BorderLayout());
			this.add(warpPanel, BorderLayout.CENTER);
		} else {
			throw new IllegalArgumentException("Unknown screen mode, should be either NORMAL_SCREEN_MODE or FULL_SCREEN_MODE.");
		}
	
		// Set the icon
		if(WarpImageUtil.getImageIcon(WarpConstants.IMAGE_BARCO_LOGO_SMALL) != null) {
			this.setIconImage(WarpImageUtil.getImageIcon(WarpConstants.IMAGE_BARCO_LOGO_SMALL).getImage());
		}
		
		// The panel is also a FloaterListener, so key events reach it directly through this
		// reference.
		final FloaterListener listener = warpPanel;
		this.addKeyListener(new KeyAdapter() {
	
			@Override
			public void keyPressed(KeyEvent e) {
				// The modifier test is an exact match, so Ctrl combined with Shift or Alt falls to
				// the navigation branch; for example, Ctrl+Shift+Up navigates up instead of
				// moving.
				if(e.getModifiers() == InputEvent.CTRL_MASK) {
					// Move Active
					if(e.getKeyCode() == KeyEvent.VK_UP) {
						listener.doMoveActive(WarpConstants.MOVE_UP);
					} else if(e.getKeyCode() == KeyEvent.VK_DOWN) {
						listener.doMoveActive(WarpConstants.MOVE_DOWN);
					} else if(e.getKeyCode() == KeyEvent.VK_LEFT) {
						listener.doMoveActive(WarpConstants.MOVE_LEFT);
					} else if(e.getKeyCode() == KeyEvent.VK_RIGHT) {
						listener.doMoveActive(WarpConstants.MOVE_RIGHT);
					} else if (e.getKeyCode() == KeyEvent.VK_C) {
						listener.doToggleColumnMultiSelect();
					} else if (e.getKeyCode() == KeyEvent.VK_R) {
						listener.doToggleRowMultiSelect();
					} else if (e.getKeyCode() == KeyEvent.VK_I) {
						listener.doCycleIncrementValues();
					}
				} else {
					// Navigate Active
					if(e.getKeyCode() == KeyEvent.VK_UP) {
						listener.doNavigate(WarpConstants.NAVIGATE_UP);
					} else if(e.getKeyCode() == KeyEvent.VK_DOWN) {
						listener.doNavigate(WarpConstants.NAVIGATE_DOWN);
					} else if(e.getKeyCode() == KeyEvent.VK_LEFT) {
						listener.doNavigate(WarpConstants.NAVIGATE_LEFT);
					} else if(e.getKeyCode() == KeyEvent.VK_RIGHT) {
						listener.doNavigate(WarpConstants.NAVIGATE_RIGHT);
					}
				}
			}
	
		});
	
		// Because of DO_NOTHING_ON_CLOSE below, a close request only calls doExit, and the frame
		// stays open unless that call closes it.
		this.addWindowListener(new WindowAdapter() {
			public void windowClosed(WindowEvent e) {
				super.windowClosed(e);
			}
	
			public void windowClosing(WindowEvent e) {
				warpPanel.doExit();
			}
	
		});
		
		this.addWindowStateListener(new WindowAdapter() {
			
			public void windowStateChanged(WindowEvent e) {
				if (e.getID() == WindowEvent.WINDOW_STATE_CHANGED) {
					// MAXIMIZED_BOTH already includes MAXIMIZED_VERT, so the mask is 6 and only
					// full maximisation toggles full screen; vertical-only maximisation, state 4,
					// gives 4 & 6 = 4 and does nothing.
					if ((e.getNewState() & (Frame.MAXIMIZED_BOTH | Frame.MAXIMIZED_VERT)) == (Frame.MAXIMIZED_BOTH | Frame.MAXIMIZED_VERT)) {
						warpPanel.doToggleFullScreen();
					} else {
						// Only the exact NORMAL state restores the frame; an iconified state such
						// as 1 matches neither branch.
						if(e.getNewState() == Frame.NORMAL) {
							warpPanel.doRestoreFrame();
						}
					}
				}
			}
		});
	
		this.setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
		
		// The parent is set last, after the layout and the listeners are in place.
		warpPanel.setParent(this);
	}
	
	public void setUIRunnerListener(UIRunnerListener uiRunnerListener) {
		this.uiRunnerListener = uiRunnerListener;
	}
	
	/**
	 * A null cursor or a DEFAULT_CURSOR pops the top of the stack, any other cursor is pushed, and
	 * popping an empty stack is ignored. Example: pushing WAIT and then HAND, followed by DEFAULT,
	 * shows WAIT again; a second DEFAULT empties the stack and sets null on the content pane.
	 */
	public void setCursor(final Cursor cursor) {
		// The preview threads and the event thread share the stack, so each reads and changes it
		// under its lock.
		synchronized(cursorList) {
			if(cursor == null) {
				if(cursorList.size() > 0) {
					cursorList.remove(cursorList.size() - 1);
				}
			} else {
				if(cursor.getType() == Cursor.DEFAULT_CURSOR) {
					if(cursorList.size() > 0) {
						cursorList.remove(cursorList.size() - 1);
					}
				} else {
					cursorList.add(cursor);
				}
			}
		}
		
		// The runnable reads the stack when it runs, not when setCursor was called, and applies
		// the cursor to the content pane rather than the frame.
		Runnable r = new Runnable() {
			public void run() {
				synchronized(cursorList) {
					if(cursorList.size() > 0) {
						getContentPane().setCursor(cursorList.get(cursorList.size() - 1));
					} else {
						getContentPane().setCursor(null);
					}
				}
			}
		};
		
		// Calls from other threads are queued onto the event dispatch thread, so the content pane
		// is only changed there.
		if(SwingUtilities.isEventDispatchThread()){
			r.run();
		} else {
			SwingUtilities.invokeLater(r);
		}
	}
}
