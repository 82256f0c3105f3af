/*
 * Turns mouse input into edits of the warp grid: a left press picks the nearest node or hard edge,
 * a drag moves it, and a release drops it. The manipulatingNodes flag from the base class decides
 * whether nodes or hard edges are handled. The press stores the picked object in a tmp field and
 * its start position in previousX/previousY. The drag handler reads both, and the release handler
 * clears the tmp field. A dragged node carries the multi-selected active nodes along by the same
 * pixel delta.
 */
package com.ralletor.warping.ui;

import com.ralletor.warping.dao.WarpHardEdge;
import com.ralletor.warping.dao.WarpNode;

import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import javax.swing.SwingUtilities;

/**
 * Base class of the panel that should be displayed, when e.g. calibrating grid (nodes / hardEdges).
 * Panels extending this class get mouse listening for selecting and dragging nodes and hard edges.
 */
public abstract class AbstractMouseWarpPanel extends AbstractWarpPanel {

	/**
	 * Set only between a left press that hits something and the next release; lastSelected fields
	 * from the base class keep the choice after release.
	 */
	protected WarpNode tmpSelectedWarpNode;
	protected WarpHardEdge tmpSelectedHardEdge;

	/**
	 * Screen position of the held node at the press or the last accepted drag step, used as the
	 * base for the next drag delta.
	 */
	private int previousX;
	private int previousY;
	
	public AbstractMouseWarpPanel(FrameToggler frameToggler) {
		super(frameToggler);
		// Listeners are registered here, so every subclass instance reacts to the mouse from
		// construction on.
		initMouseListeners();		
	};

	private void initMouseListeners() {
		addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				doMousePressed(e);
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				doMouseReleased();
			}
	
		});
		addMouseMotionListener(new MouseMotionAdapter() {

			@Override
			public void mouseDragged(MouseEvent e) {
				doMouseDragged(e);
			}

			@Override
			public void mouseMoved(MouseEvent e) {
				doMouseMoved(e);
			}
		});		
	}

	private void doMousePressed(MouseEvent e) {
		if (SwingUtilities.isLeftMouseButton(e)) {
			if (manipulatingNodes) {
				// Picks a node within 5 pixels of the pointer; a miss returns null and keeps
				// lastSelectedWarpNode at its earlier value.
				tmpSelectedWarpNode = warpMatrix.getWarpNodeForScreenCoords(e.getX(),	e.getY(), 5, true);
				
				if (tmpSelectedWarpNode != null) {							
					previousX = tmpSelectedWarpNode.getScreenX();
					previousY = tmpSelectedWarpNode.getScreenY();								
															
					parent.getContentPane().setCursor(new Cursor(Cursor.HAND_CURSOR));
					lastSelectedWarpNode = tmpSelectedWarpNode;
				
					//double click toggles the node in the multi selection
					if (e.getClickCount() == 2) {							
						addOrRemoveMultiSelectNode(tmpSelectedWarpNode);								
					}
				} else {
					parent.getContentPane().setCursor(new Cursor(Cursor.DEFAULT_CURSOR));	
					demarcationOfActiveNodes = null;
					demarcationOfSurroundingNodes = null;
				}	
				
				// Runs on both hit and miss, recomputing the demarcation areas around
				// lastSelectedWarpNode; a drag checks moves against demarcationOfSurroundingNodes.
				computeDemarcationForSurroundingActiveNodes(lastSelectedWarpNode);
				computeDemarcationForSurroundingNormalNodes(lastSelectedWarpNode);
				
				repaint();
			}	
			
			else {
				// Hard edges use a tighter 3-pixel pick distance than nodes.
				tmpSelectedHardEdge = warpMatrix.getWarpHardEdgeForScreenCoords(e.getX(),	e.getY(), 3);
				
				if (tmpSelectedHardEdge != null) {
					parent.getContentPane().setCursor(new Cursor(Cursor.HAND_CURSOR));
					lastSelectedHardEdge = tmpSelectedHardEdge;
				} else {
					parent.getContentPane().setCursor(new Cursor(Cursor.DEFAULT_CURSOR));				
				}				
				repaint();				
			}
		}
	}

	/**
	 * Clears whichever tmp selection matches the current mode for any button, so later drags and
	 * moves do nothing until the next hit.
	 */
	private void doMouseReleased() {
		if (manipulatingNodes) {
			tmpSelectedWarpNode = null;
			parent.getContentPane().setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		} else {
			tmpSelectedHardEdge = null;				
			parent.getContentPane().setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		}
	}

	private void doMouseDragged(MouseEvent e) {
		int xNewValue = e.getX();
		int yNewValue = e.getY();
		if (manipulatingNodes) {
			if (tmpSelectedWarpNode != null) {
				// A drag step that leaves the surrounding area is dropped, and previousX/previousY
				// stay put, so the next accepted step measures from the last accepted spot.
				if (demarcationOfSurroundingNodes.contains(xNewValue, yNewValue)) {
					
					tmpSelectedWarpNode.setScreenX(xNewValue);
					tmpSelectedWarpNode.setScreenY(yNewValue);				
					 
					//move the multi selected active nodes along with the dragged node
					int orientationHor = -1;					
					int orientationVer = -1;
					
					int incrementHor = 1;
					int incrementVer = 1;
					
					// Example: with previousX 100 and the mouse at 96, the move is MOVE_LEFT with
					// increment 4. An equal x keeps -1, so there is no horizontal move.
					if (xNewValue < previousX) {
						orientationHor = WarpConstants.MOVE_LEFT;
						incrementHor = previousX-xNewValue;
					}
					else if (xNewValue > previousX) {
						orientationHor = WarpConstants.MOVE_RIGHT;
						incrementHor = xNewValue-previousX;
					}
				
					if (yNewValue < previousY) {
						orientationVer = WarpConstants.MOVE_UP;
						incrementVer = previousY-yNewValue;
					}
					
					else if (yNewValue > previousY) {
						orientationVer = WarpConstants.MOVE_DOWN;
						incrementVer = yNewValue-previousY;
					}

					// A diagonal drag moves the multi-selection twice, once per axis, each by its
					// own increment.
					if (orientationHor > -1) {
						doMoveMultiSelectActiveNodes(orientationHor, incrementHor);
					}	

					if (orientationVer > -1) {
						doMoveMultiSelectActiveNodes(orientationVer, incrementVer);
					}
				
					// Reading back from the node keeps the delta base in step with where the node
					// really ended up.
					previousX = tmpSelectedWarpNode.getScreenX();
					previousY = tmpSelectedWarpNode.getScreenY();
				}
				else {
					logger.debug("outside polygon...");
				}

			}	
		}
		
		else {
			if (tmpSelectedHardEdge != null) {		
	
				if (tmpSelectedHardEdge.getTypeOfHardEdge() == WarpConstants.HARD_EDGES_VERTICAL) {
	
					// Vertical edges are clamped 32 pixels inside the input width and otherwise
					// only move on multiples of 4: with width 1920, x 10 sets 32, x 1900 sets
					// 1888, x 100 sets 100, and x 101 leaves the edge where it was.
					if (xNewValue < 32) {
						logger.debug("in LEFT boundary");
						tmpSelectedHardEdge.setCoordinate(32);
					}
					else if (xNewValue > warpMatrix.getInputResolutionWidth() - 32) {
						logger.debug("in RIGHT boundary");
						tmpSelectedHardEdge.setCoordinate(warpMatrix.getInputResolutionWidth()-32);
					} else {
	
						int result = xNewValue%4;
						if (result == 0) {
							logger.debug("multiple of 4");
							tmpSelectedHardEdge.setCoordinate(xNewValue);
						} else {
							logger.debug("not multiple of 4");
						}
					}
				} else {//horizontal
	
					// Horizontal edges follow the same 32-pixel margin on the input height but
					// snap to multiples of 8, so y 100 leaves the edge and y 104 moves it.
					if (yNewValue < 32) {
						logger.debug("in TOP boundary");
						tmpSelectedHardEdge.setCoordinate(32);
					} else if (yNewValue > warpMatrix.getInputResolutionHeight() - 32) {
						logger.debug("in BOTTOM boundary");
						tmpSelectedHardEdge.setCoordinate(warpMatrix.getInputResolutionHeight() - 32);
					} else {
	
						int result = yNewValue%8;
						if (result == 0) {
							logger.debug("multiple of 8");
							tmpSelectedHardEdge.setCoordinate(yNewValue);
						} else {
							logger.debug("not multiple of 8");
						}
					}
				}			
			}
		}
		repaint();
	}

	/**
	 * A held node follows the pointer on plain motion too, with no check against the demarcation
	 * area.
	 */
	private void doMouseMoved(MouseEvent e) {
		if (manipulatingNodes) {
			if (tmpSelectedWarpNode != null) {
				tmpSelectedWarpNode.setScreenX(e.getX());
				tmpSelectedWarpNode.setScreenY(e.getY());
				repaint();
			}
		}
	}

	
}
