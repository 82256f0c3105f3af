package com.ralletor.warping.hierarchic.ui.util;

import java.awt.Component;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;

public class WarpUIUtil {

	private static final int BOTTOM_BORDER = 50;
	
	/**
	 * screenId indexes getScreenDevices(); an index outside that array throws
	 * ArrayIndexOutOfBoundsException. Insets remove areas such as taskbars.
	 */
	private static Rectangle getEffectiveScreenArea(int screenId) {
		//get the effective screen area for the requested screen
		GraphicsConfiguration gc = GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices()[screenId].getDefaultConfiguration();
		Rectangle bounds = gc.getBounds();
		Insets screenInsets = Toolkit.getDefaultToolkit().getScreenInsets(gc);

		Rectangle effectiveScreenArea = new Rectangle(
				bounds.x + screenInsets.left,
				bounds.y + screenInsets.top,
				bounds.width - screenInsets.left - screenInsets.right,
				bounds.height - screenInsets.top - screenInsets.bottom);
		return effectiveScreenArea;
	}
	
	/**
	 * Center the window on the specified screen. Screen 0 is the primary screen.
	 */
	public static void centerScreen(Window window, int screenId) {
		//place the dialog on desired screen
		Rectangle screenRect = getEffectiveScreenArea(screenId);
		
		// Integer halving; a window larger than the area gets a negative offset and extends past
		// both edges.
		int x = screenRect.x + (screenRect.width - window.getWidth())  / 2;
		int y = screenRect.y + (screenRect.height - window.getHeight()) / 2;
		window.setLocation(x, y);
	}

	/**
	 * Align the center left of the screen on the specified screen. Screen 0 is the primary screen.
	 */
	public static void centerLeftScreen(Window window, int screenId) {
		//place the dialog on desired screen
		Rectangle screenRect = getEffectiveScreenArea(screenId);
		
		int x = screenRect.x;
		int y = screenRect.y + (screenRect.height - window.getHeight()) / 2;
		window.setLocation(x, y);
	}

	/**
	 * Place the left window directly left of the 'right' window (but not beyond the screen's left edge),
	 * vertically centered on the specified screen. Screen 0 is the primary screen.
	 */
	public static void centerLeftOfWindow(Window windowLeft, Window windowRight, int screenId) {
		//place the dialog on desired screen
		Rectangle screenRect = getEffectiveScreenArea(screenId);
		
		int x = windowRight.getX() - windowLeft.getWidth();
		// Only the left edge is clamped; the window can still overlap windowRight if the clamp
		// applies.
		if (x < screenRect.x) {
			x = screenRect.x;
		}
		int y = screenRect.y + (screenRect.height - windowLeft.getHeight()) / 2;
		windowLeft.setLocation(x, y);
	}
	
	/**
	 * Align the center right of the screen on the specified screen. Screen 0 is the primary screen.
	 */
	public static void rightScreen(Window window, int screenId) {
		//place the dialog on desired screen
		Rectangle screenRect = getEffectiveScreenArea(screenId);
		
		int x = screenRect.x + (screenRect.width - window.getWidth());
		int y = screenRect.y + (screenRect.height - window.getHeight()) / 2;
		window.setLocation(x, y);
	}
	
	/**
	 * Align the center bottom of the screen on the specified screen. Screen 0 is the primary screen.
	 */
	public static void centerBottomScreen(Window window, int screenId) {
		//place the dialog on desired screen
		Rectangle screenRect = getEffectiveScreenArea(screenId);
		
		int x = screenRect.x + (screenRect.width - window.getWidth())  / 2;
		// Places the window's bottom edge one pixel above the bottom of the usable area.
		int y = screenRect.y + (screenRect.height - window.getHeight()) - 1;
		window.setLocation(x, y);
	}

	/**
	 * Returns the index of the screen with the largest overlap with the component, or 0 if none
	 * overlaps or it cannot be validated.
	 */
	public static int getActiveScreen(Component jc) {
		int screenId = 0;
		int maxIntersection = 0;

		if (!jc.isValid()) {
			// Validation is forced so that the size used for the overlap is up to date.
			jc.validate();
		}
		if (jc.isValid()) {
			// Get the local GraphicsEnvironment
			GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
			// Get the all GraphicsDevice objects of the local GraphicsEnvironment
			GraphicsDevice[] gd = ge.getScreenDevices();
			// Now, Iterate through the GraphicsDevice objects
			for (int i = 0; i < gd.length; i++) {
				GraphicsConfiguration gc = gd[i].getDefaultConfiguration();
				Rectangle rd = gc.getBounds();
				// getLocationOnScreen throws IllegalComponentStateException if the component is
				// not showing.
				Point p = jc.getLocationOnScreen();
				Rectangle rw = new Rectangle(p.x, p.y, jc.getWidth(), jc.getHeight());
				Rectangle ri = rd.intersection(rw);
				// A strict comparison means ties keep the lower screen index. A screen that does not
				// overlap gives an empty intersection, whose negative sizes are not an area.
				if (!ri.isEmpty() && (ri.width * ri.height) > maxIntersection) {
					maxIntersection = (ri.width * ri.height);
					screenId = i;
				}
			}
		}
		return screenId;
	}
}
