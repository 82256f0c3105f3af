package com.ralletor.warping.hierarchic.ui.floater;

import com.ralletor.afw.log.Logger;
import com.ralletor.util.ui.NumericValidatingTextField;
import com.ralletor.util.ui.TextChangeListener;
import com.ralletor.util.ui.ValidatingTextField;
import com.ralletor.warping.hierarchic.dao.WarpHierarchicMatrix;
import com.ralletor.warping.hierarchic.dao.WarpHierarchicMatrix.WarpingArea;
import com.ralletor.warping.hierarchic.dao.WarpHierarchicMatrix.WarpingMode;
import com.ralletor.warping.hierarchic.dao.WarpMatrixPoint;
import com.ralletor.warping.hierarchic.dao.WarpSurface;
import com.ralletor.warping.hierarchic.ui.FrameToggler;
import com.ralletor.warping.hierarchic.ui.WarpConstants;
import com.ralletor.warping.hierarchic.ui.util.WarpImageUtil;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;

/**
 * Floating tool dialog for warping. Area, mode, grid, file and undo actions go to the
 * FrameToggler. Point navigation, moves and typed coordinates go to the FloaterListener. The key
 * shortcuts work whichever child has focus, because every descendant carries this dialog as its
 * key listener.
 */
public class FloaterDialog extends JDialog implements ContainerListener, KeyListener {

	/**
	 * Numeric input field which notifies its listeners whenever its value changes.
	 */
	private class PositionField extends JPanel implements PropertyChangeListener {
		private NumericValidatingTextField test;
		private JFormattedTextField position;
		private ArrayList<TextChangeListener> listeners = new ArrayList<>();

		/**
		 * The field holds a number only; its value property is watched so listeners hear about
		 * real changes.
		 */
		public PositionField(String strLabel) {
			NumberFormat numberFormatter = NumberFormat.getNumberInstance();
			// Grouping is switched off so 1234.5 shows as "1234.5" and not with a thousands
			// separator. Up to 9 decimals are kept when the field is formatted.
			numberFormatter.setGroupingUsed(false);
			numberFormatter.setMaximumFractionDigits(9);
			position = new JFormattedTextField(numberFormatter);
			position.setVisible(true);
			position.addPropertyChangeListener("value", this);
			add(position);
		}

		public void setHorizontalAlignment(int alignment) {
			position.setHorizontalAlignment(alignment);
		}

		@Override
		public void setPreferredSize(Dimension dimension) {
			position.setPreferredSize(dimension);
		}

		public void setValue(Object value) {
			position.setValue(value);
		}

		/**
		 * Converts the field's Number value (a Long or a Double from the formatter) to a double
		 * through its text, for example "12" gives 12.0. Text that cannot be parsed gives 0.0.
		 */
		public double getValue() {
			try {
				String strValue = position.getValue().toString();
				Double d = new Double(strValue);
				return d;
			} catch (NumberFormatException e) {
				return 0.0;
			}
		}

		/**
		 * Listeners are told only when both the old and the new value are non-null and their text
		 * differs. So the very first value put into an empty field never notifies, and setting the
		 * same number again is silent.
		 */
		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			boolean bChanged = false;
			if (evt.getNewValue() != null && evt.getNewValue().toString() != null && evt.getOldValue() != null
					&& evt.getOldValue().toString() != null) {
				bChanged = !evt.getNewValue().toString().equals(evt.getOldValue().toString());
			}
			if (bChanged) {
				List<TextChangeListener> copiedList = null;
				synchronized (listeners) {
					// Listeners are called from a copy, so a listener may add or remove listeners
					// while being notified.
					copiedList = (ArrayList) listeners.clone();
				}
				for (TextChangeListener listener : copiedList) {
					listener.onTextChanged(null, evt.getNewValue().toString());
				}
			}
		}

		public void addTextChangeListener(TextChangeListener listener) {
			// Adding the same listener twice has no effect.
			if (!listeners.contains(listener)) {
				listeners.add(listener);
			}
		}

		public void removeTextChangeListener(TextChangeListener listener) {
			listeners.remove(listener);
		}
	}

	protected Logger logger = Logger.getInstanceFor(getClass());

	private FrameToggler frameToggler; // hold reference to inform about changes in ui
	private String defaultTitle = "Floater";
	private String frameTitle = defaultTitle;
	private WarpHierarchicMatrix.WarpingArea area;
	private WarpHierarchicMatrix.WarpingMode mode;
	/**
	 * The mode whose step values the combo box currently lists. It lags behind mode until
	 * setIncrementInput runs.
	 */
	private WarpHierarchicMatrix.WarpingMode modeIncrementInput;
	/**
	 * Remembered step index per group of modes. Slot 0 is shared by keystone, linear, hierarchic
	 * point, shift and axis position; slot 1 is rotate; slot 2 is scale. The defaults pick "10"
	 * (index 7 of the 14 linear steps), "10" (index 2 of the rotate steps) and "0.1" (index 2 of
	 * the scale steps).
	 */
	private int incrementInputSelection[] = new int[] { 7, 2, 2 };

	private AbstractAction manipulatePointsAction;    // Buttons on Panel, manipulate points
	private AbstractAction Area1AllAction;		      // Buttons on Panel, area 1 (all)
	private AbstractAction Area2BottomAction;			  // Buttons on Panel, area 2 (bottom)
	private AbstractAction Area2LeftAction;			      // Buttons on Panel, area 2 (left)
	private AbstractAction Area2RightAction;			  // Buttons on Panel, area 2 (right)
	private AbstractAction Area2TopAction;			      // Buttons on Panel, area 2 (top)
	private AbstractAction Area4LeftBottomAction;		  // Buttons on Panel, area 4 (Left/Bottom)
	private AbstractAction Area4LeftTopAction;		      // Buttons on Panel, area 4 (Left/Top)
	private AbstractAction Area4RightBottomAction;		  // Buttons on Panel, area 4 (Right/Bottom)
	private AbstractAction Area4RightTopAction;		      // Buttons on Panel, area 4 (Right/Top)
	private AbstractAction warpModeKeystoneAction;	      // Buttons on Panel, warping mode(keystone)
	private AbstractAction warpModeLinearAction;		  // Buttons on Panel, warping mode(linear)
	private AbstractAction warpModeHierarchicPointAction; // Buttons on Panel, warping mode(hierarchic point)
	private AbstractAction warpModeScaleAction;			  // Buttons on Panel, warping mode(scale)
	private AbstractAction warpModeShiftAction;			  // Buttons on Panel, warping mode(shift)
	private AbstractAction warpModeRotateAction;		  // Buttons on Panel, warping mode(rotate)
	private AbstractAction warpModeAxisPositionAction;	  // Buttons on Panel, warping mode(axis position)
	private AbstractAction saveAndExitAction;			  // Buttons on Panel, File manipulation (exit)
	private AbstractAction saveAction;		 		      // Buttons on Panel, File manipulation (save)
	private AbstractAction increaseActivePointsAction;	  // Buttons on Panel, Tools (increase active points)
	private AbstractAction decreaseActivePointsAction;	  // Buttons on Panel, Tools (decrease active points)
	private AbstractAction resetGridAction;				  // Buttons on Panel, Tools (reset grid)
	private AbstractAction enableGridAction;			  // Buttons on Panel, Tools (enable warp grid)
	private AbstractAction disableGridAction;			  // Buttons on Panel, Tools (disable warp grid)
	private AbstractAction enableGridPointsAction;		  // Buttons on Panel, Tools (enable warp grid points)
	private AbstractAction disableGridPointsAction;		  // Buttons on Panel, Tools (disable warp grid points)
	private AbstractAction moveLeftAction;				  // Buttons on Panel, Tools (move left)
	private AbstractAction moveRightAction;				  // Buttons on Panel, Tools (move right)
	private AbstractAction moveUpAction;				  // Buttons on Panel, Tools (move up)
	private AbstractAction moveDownAction;				  // Buttons on Panel, Tools (move down)
	private AbstractAction navigateLeftAction;		 	  // Buttons on Panel, Tools (navigate left)
	private AbstractAction navigateRightAction;		 	  // Buttons on Panel, Tools (navigate right)
	private AbstractAction navigateUpAction;		 	  // Buttons on Panel, Tools (navigate up)
	private AbstractAction navigateDownAction;		 	  // Buttons on Panel, Tools (navigate down)
	private AbstractAction fastPreviewAction;             // Buttons on Panel, File manipulation (fast preview)
	private AbstractAction recoverFromWarpBoardCrashAction;             // Buttons on Panel, File manipulation (reset warpboard)
	private AbstractAction undoAction;				      // Buttons on Panel, undo/redo
	private AbstractAction redoAction;					  // Buttons on Panel, undo/redo
	private AbstractAction enableAutoPreviewAction;  // Buttons on Panel, File manipulation (enable autopreview)
	private AbstractAction disableAutoPreviewAction; // Buttons on Panel, File manipulation (disable autopreview)
	//Buttons
	JButton enableGrid;
	JButton disableGrid;
	JButton enableGridPoints;
	JButton disableGridPoints;
	JButton enableAutoPreview;
	JButton disableAutoPreview;

	private JToggleButton Area1All; 			// Toggle button, area (1 all)
	private JToggleButton Area2Bottom; 		    // Toggle button, area (2 Bottom)
	private JToggleButton Area2Left; 			// Toggle button, area (2 Left)
	private JToggleButton Area2Right; 			// Toggle button, area (2 Right)
	private JToggleButton Area2Top; 			// Toggle button, area (2 Top)
	private JToggleButton Area4LeftBottom; 	    // Toggle button, area (4 Left bottom)
	private JToggleButton Area4LeftTop; 		// Toggle button, area (4 Left top)
	private JToggleButton Area4RightBottom;     // Toggle button, area (4 Right bottom)
	private JToggleButton Area4RightTop; 		// Toggle button, area (4 Right top)
	private JToggleButton warpModeKeystone;     // Toggle button, warping mode (keystone)
	private JToggleButton warpModeLinear; 		// Toggle button, warping mode (linear)
	private JToggleButton warpModeHierarchicPoint; // Toggle button, warping mode (Hierarchic point)
	private JToggleButton warpModeScale;           // Toggle button, warping mode (scale)
	private JToggleButton warpModeShift; 	    // Toggle button, warping mode (shift)
	private JToggleButton warpModeRotate;       // Toggle button, warping mode (rotate)
	private JToggleButton warpModeAxisPosition; // Toggle button, warping mode (axis position)
	private JLabel rowLabel;                   // Label for the row.
	private JLabel columnLabel;                 // Label for the column.
	private JLabel xLabel;                     // Label for the x Point Coordinate.
	private JLabel yLabel;                     // Label for the y point coordinate.
	private JLabel rowPositionOutput;          // Display the current row of the point under focus.
	private JLabel columnPositionOutput;       // Display the current column of the point under focus.
	private PositionField xPositionOutput;          // Display the x position of the point under focus.
	private PositionField yPositionOutput;          // Display the y position of the point under focus.
	private JComboBox incrementInput;          // Display the increase value.
	private JRadioButton manipulatePoints;     // Button on panel, manipulate points

	private FloaterListener floaterListener; // parent warp panel, to catch actions which should take effect on matrix

	private int extendedVersion = 0;
	/**
	 * Creates a new instance.
	 * 
	 * @param frameToggler
	 * Reference necessary for transferring changes and actions from UI
	 * 
	 * @param floaterListener
	 * Needed for setting the state of the floater to indicate if the warp panel is in 'point manipulation' or 'warped' mode.
	 */
	
	public FloaterDialog(final JFrame parent, FrameToggler frameToggler, FloaterListener floaterListener, final int extendedVersion) {
		super(parent);
		this.frameToggler = frameToggler;
		this.floaterListener = floaterListener;

		this.extendedVersion = extendedVersion;

		// Building the UI already calls frameToggler (area, mode, grid, undo and auto preview
		// state) and floaterListener, so both must be set before this point.
		initActions();
		initUI(); // must be initialized after actions - otherwise the components depending on an action will not be created and NPE will be thrown
		addKeyAndContainerListenerRecursively(this); // important if used KeyboardAction for items in the dialog
		setTitle(defaultTitle);
		// Packed after all panels and listeners are in place, so the fixed, non-resizable size
		// fits every panel.
		pack();
		setResizable(false);
	}

	/**
	 * For example, "left" gives the title "Floater for [left]", and null restores plain "Floater".
	 * The value is kept in frameTitle so hover titles can return to it.
	 */
	public void setFrameTitleExtension(String strTitleExtension) {
		if (strTitleExtension != null)
			frameTitle = defaultTitle + " for [" + strTitleExtension + "]";
		else
			frameTitle = defaultTitle;
		this.setTitle(frameTitle);
	}

	/**
	 * Adds a key and a container listener to all children of the given component recursively
	 * 
	 * @param component The parent component to which a key and a container listener are to added recursively
	 */
	private void addKeyAndContainerListenerRecursively(Component component) {
		component.removeKeyListener(this); // if previously added remove KeyListener to avoid adding the listener twice - it does not produce an error, if the listener was not listening yet, the remove-function call is just ignored then
		component.addKeyListener(this);

		// Only containers have children. The container listener also hooks children added later,
		// through componentAdded.
		if (component instanceof Container) {
			Container cont = (Container) component;
			cont.removeContainerListener(this); // if previously added remove ContainerListener to avoid adding the listener twice - if not listening yet, ignored
			cont.addContainerListener(this);

			Component[] children = cont.getComponents();
			for (int i = 0; i < children.length; i++) {
				addKeyAndContainerListenerRecursively(children[i]);
			}
		}
	}


	@Override // ContainerListener
	public void componentAdded(ContainerEvent e) {
		addKeyAndContainerListenerRecursively(e.getChild()); // important if used KeyboardAction for newly added components
	}

	@Override // ContainerListener
	public void componentRemoved(ContainerEvent e) {
	}

	@Override
	public void keyPressed(KeyEvent e) {
		// The modifiers must equal exactly Ctrl. Ctrl together with Shift or Alt falls to the else
		// branch, so Ctrl+Shift+arrow navigates instead of moving.
		if (e.getModifiers() == InputEvent.CTRL_MASK) {
			// Direction codes are the same as for the panel buttons: 1 up, 2 down, 3 left, 4
			// right. Ctrl+arrow moves the active point, and a plain arrow navigates.
			if (e.getKeyCode() == KeyEvent.VK_UP) {
				floaterListener.doMoveActive(WarpConstants.MOVE_UP);

			}
			else if (e.getKeyCode() == KeyEvent.VK_DOWN) {
				floaterListener.doMoveActive(WarpConstants.MOVE_DOWN);

			}
			else if (e.getKeyCode() == KeyEvent.VK_LEFT) {
				floaterListener.doMoveActive(WarpConstants.MOVE_LEFT);

			}
			else if (e.getKeyCode() == KeyEvent.VK_RIGHT) {
				floaterListener.doMoveActive(WarpConstants.MOVE_RIGHT);

			}
			else if (e.getKeyCode() == KeyEvent.VK_C) // toggle column multiselect
				floaterListener.doToggleColumnMultiSelect();

			else if (e.getKeyCode() == KeyEvent.VK_R) // toggle row multiselect
				floaterListener.doToggleRowMultiSelect();

			else if (e.getKeyCode() == KeyEvent.VK_I) // cycle through move increment values
				doCycleIncrementValues();
		}
		else {
			if (e.getKeyCode() == KeyEvent.VK_UP) {
				floaterListener.doNavigate(WarpConstants.NAVIGATE_UP);

			}
			else if (e.getKeyCode() == KeyEvent.VK_DOWN) {
				floaterListener.doNavigate(WarpConstants.NAVIGATE_DOWN);

			}
			else if (e.getKeyCode() == KeyEvent.VK_LEFT) {
				floaterListener.doNavigate(WarpConstants.NAVIGATE_LEFT);

			}
			else if (e.getKeyCode() == KeyEvent.VK_RIGHT) {
				floaterListener.doNavigate(WarpConstants.NAVIGATE_RIGHT);

			}
		}
	}

	@Override
	public void keyReleased(KeyEvent e) {
	}

	@Override
	public void keyTyped(KeyEvent e) {
	}

	/**
	 * Initializes the actions which are used at various places inside the UI.
	 */
	private void initActions() {
		this.Area1AllAction = new AbstractAction("", WarpImageUtil.getImageIcon("/images/Area1All.png")) {
			@Override
			public void actionPerformed(final ActionEvent e) {
				doArea1AllSelect();
			}
		};

		this.Area2BottomAction = new AbstractAction("", WarpImageUtil.getImageIcon("/images/Area2Bottom.png")) {
			@Override
			public void actionPerformed(final ActionEvent e) {
				doArea2BottomSelect();
			}
		};

		this.Area2LeftAction = new AbstractAction("", WarpImageUtil.getImageIcon("/images/Area2Left.png")) {
			@Override
			public void actionPerformed(final ActionEvent e) {
				doArea2LeftSelect();
			}
		};

		this.Area2RightAction = new AbstractAction("", WarpImageUtil.getImageIcon("/images/Area2Right.png")) {
			@Override
			public void actionPerformed(final ActionEvent e) {
				doArea2RightSelect();
			}
		};

		this.Area2TopAction = new AbstractAction("", WarpImageUtil.getImageIcon("/images/Area2Top.png")) {
			@Override
			public void actionPerformed(final ActionEvent e) {
				doArea2TopSelect();
			}
		};

		this.Area4LeftBottomAction = new AbstractAction("", WarpImageUtil.getImageIcon("/images/Area4LeftBottom.png")) {
			@Override
			public void actionPerformed(final ActionEvent e) {
				doArea4LeftBottomSelect();
			}
		};

		this.Area4LeftTopAction = new AbstractAction("", WarpImageUtil.getImageIcon("/images/Area4LeftTop.png")) {
			@Override
			public void actionPerformed(final ActionEvent e) {
				doArea4LeftTopSelect();
			}
		};

		this.Area4RightBottomAction = new AbstractAction("", WarpImageUtil.getImageIcon("/images/Area4RightBottom.png")) {
			@Override
			public void actionPerformed(final ActionEvent e) {
				doArea4RightBottomSelect();
			}
		};

		this.Area4RightTopAction = new AbstractAction("", WarpImageUtil.getImageIcon("/images/Area4RightTop.png")) {
			@Override
			public void actionPerformed(final ActionEvent e) {
				doArea4RightTopSelect();
			}
		};

		this.warpModeKeystoneAction = new AbstractAction("", WarpImageUtil.getImageIcon("/images/Keystone.png")) {
			@Override
			public void actionPerformed(final ActionEvent e) {
				doWarpModeKeystoneSelect();

			}
		};

		this.warpModeLinearAction = new AbstractAction("", WarpImageUtil.getImageIcon("/images/Linear.png")) {
			@Override
			public void actionPerformed(final ActionEvent e) {
				doWarpModeLinearSelect();
			}
		};

		this.warpModeHierarchicPointAction = new AbstractAction("", WarpImageUtil.getImageIcon("/images/HierarchicPoint.png")) {
			@Override
			public void actionPerformed(final ActionEvent e) {
				doWarpModeHierarchicPointSelect();
			}
		};

		this.warpModeScaleAction = new AbstractAction("", WarpImageUtil.getImageIcon("/images/Scale.png")) {
			@Override
			public void actionPerformed(final ActionEvent e) {
				doWarpModeScaleSelect();
			}
		};

		this.warpModeShiftAction = new AbstractAction("", WarpImageUtil.getImageIcon("/images/Shift.png")) {
			@Override
			public void actionPerformed(final ActionEvent e) {
				doWarpModeShiftSelect();

			}
		};

		this.warpModeRotateAction = new AbstractAction("", WarpImageUtil.getImageIcon("/images/Rotate.png")) {
			@Override
			public void actionPerformed(final ActionEvent e) {
				doWarpModeRotateSelect();

			}
		};

		this.warpModeAxisPositionAction = new AbstractAction("", WarpImageUtil.getImageIcon("/images/AxisPosition.png")) {
			@Override
			public void actionPerformed(final ActionEvent e) {
				doWarpModeAxisPositionSelect();

			}
		};

		this.saveAndExitAction = new AbstractAction("", WarpImageUtil.getImageIcon("/images/delete.png")) {
			@Override
			public void actionPerformed(final ActionEvent e) {
				doExit();
			}
		};

		this.saveAction = new AbstractAction("", WarpImageUtil.getImageIcon("/images/disk_blue.png")) {
			@Override
			public void actionPerformed(final ActionEvent e) {
				doSave();
			}
		};

		// Increase Active Points Button
		this.increaseActivePointsAction = new AbstractAction("", WarpImageUtil.getImageIcon("/images/nodes_increase.png")) {
			@Override
			public void actionPerformed(final ActionEvent e) {
				doIncreaseActivePoints();
			}
		};

		// Decrease Active Points Button
		this.decreaseActivePointsAction = new AbstractAction("", WarpImageUtil.getImageIcon("/images/nodes_decrease.png")) {
			@Override
			public void actionPerformed(final ActionEvent e) {
				doDecreaseActivePoints();
			}
		};

		// Reset Grid Button
		this.resetGridAction = new AbstractAction("", WarpImageUtil.getImageIcon("/images/table.png")) {
			@Override
			public void actionPerformed(final ActionEvent e) {
				doResetGrid();
			}
		};

		// Enable Grid
		this.enableGridAction = new AbstractAction("", WarpImageUtil.getImageIcon("/images/enableGrid.png")) {
			@Override
			public void actionPerformed(final ActionEvent e) {
				doEnableGrid();
			}
		};

		// Disable Grid
		this.disableGridAction = new AbstractAction("", WarpImageUtil.getImageIcon("/images/disableGrid.png")) {
			@Override
			public void actionPerformed(final ActionEvent e) {
				doDisableGrid();
			}
		};
		
		// Enable Grid Points
		this.enableGridPointsAction = new AbstractAction("", WarpImageUtil.getImageIcon("/images/enableGridPoints.png")) {
			@Override
			public void actionPerformed(final ActionEvent e) {
				doEnableGridPoints();
			}
		};

		// Disable Grid Points
		this.disableGridPointsAction = new AbstractAction("", WarpImageUtil.getImageIcon("/images/disableGridPoints.png")) {
			@Override
			public void actionPerformed(final ActionEvent e) {
				doDisableGridPoints();
			}

		};

		// Move Left
		this.moveLeftAction = new AbstractAction("", WarpImageUtil.getImageIcon("/images/arrow_left_blue.png")) {
			@Override
			public void actionPerformed(final ActionEvent e) {
				doMove(WarpConstants.MOVE_LEFT);
			}

		};

		// Move Right
		this.moveRightAction = new AbstractAction("", WarpImageUtil.getImageIcon("/images/arrow_right_blue.png")) {
			@Override
			public void actionPerformed(final ActionEvent e) {
				doMove(WarpConstants.MOVE_RIGHT);
			}
		};

		// Move Up
		this.moveUpAction = new AbstractAction("", WarpImageUtil.getImageIcon("/images/arrow_up_blue.png")) {
			@Override
			public void actionPerformed(final ActionEvent e) {
				doMove(WarpConstants.MOVE_UP);
			}
		};

		// Move Down
		this.moveDownAction = new AbstractAction("", WarpImageUtil.getImageIcon("/images/arrow_down_blue.png")) {
			@Override
			public void actionPerformed(final ActionEvent e) {
				doMove(WarpConstants.MOVE_DOWN);
			}
		};

		// Navigate Left
		this.navigateLeftAction = new AbstractAction("", WarpImageUtil.getImageIcon("/images/nav_left_blue.png")) {
			@Override
			public void actionPerformed(final ActionEvent e) {
				doNavigate(WarpConstants.NAVIGATE_LEFT);
			}
		};

		// Navigate Right
		this.navigateRightAction = new AbstractAction("", WarpImageUtil.getImageIcon("/images/nav_right_blue.png")) {
			@Override
			public void actionPerformed(final ActionEvent e) {
				doNavigate(WarpConstants.NAVIGATE_RIGHT);
			}
		};

		// Navigate Up
		this.navigateUpAction = new AbstractAction("", WarpImageUtil.getImageIcon("/images/nav_up_blue.png")) {
			@Override
			public void actionPerformed(final ActionEvent e) {
				doNavigate(WarpConstants.NAVIGATE_UP);
			}
		};

		// Navigate Down
		this.navigateDownAction = new AbstractAction("", WarpImageUtil.getImageIcon("/images/nav_down_blue.png")) {
			@Override
			public void actionPerformed(final ActionEvent e) {
				doNavigate(WarpConstants.NAVIGATE_DOWN);
			}
		};

		// Manipulate Points
		this.manipulatePointsAction = new AbstractAction("Manipulate Points") {
			@Override
			public void actionPerformed(final ActionEvent e) {
				doManipulatePoints();
			}
		};
		
		this.fastPreviewAction = new AbstractAction("", WarpImageUtil.getImageIcon("/images/presentation.png")) {
			@Override
			public void actionPerformed(final ActionEvent e) {
				doFastPreview();
			}
		};

		this.recoverFromWarpBoardCrashAction = new AbstractAction("", WarpImageUtil.getImageIcon("/images/recycle.png")) {
			@Override
			public void actionPerformed(final ActionEvent e) {
				doRecoverFromWarpBoardCrash();
			}
		};

		this.undoAction = new AbstractAction("", WarpImageUtil.getImageIcon("/images/undo.png")) {
			@Override
			public void actionPerformed(final ActionEvent e) {
				doUndo();
			}
		};

		this.redoAction = new AbstractAction("", WarpImageUtil.getImageIcon("/images/redo.png")) {
			@Override
			public void actionPerformed(final ActionEvent e) {
				doRedo();
			}
		};
		
		// Enable Auto Preview
		this.enableAutoPreviewAction = new AbstractAction("", WarpImageUtil.getImageIcon("/images/enableAutoPreview.png")) {
			@Override
			public void actionPerformed(final ActionEvent e) {
				doEnableAutoPreviewAction();
			}
		};
		
		// Disable Auto Preview
		this.disableAutoPreviewAction = new AbstractAction("", WarpImageUtil.getImageIcon("/images/disableAutoPreview.png")) {
			@Override
			public void actionPerformed(final ActionEvent e) {
				doDisableAutoPreviewAction();
			}
		};
	}

	/**
	 * Initalizes and creates all components for the GUI.
	 */
	private void initUI() {
		setLayout(new GridBagLayout());

		int insetTop = 5;
		int row = 0;
		int column = 0;

		add(getManipulationPanel(), new GridBagConstraints(column, row, 1, 1, 0, 0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(insetTop, 0, 0, 0), 0, 0));

		JPanel areaPanel = this.getAreaPanel();
		row++;
		add(areaPanel, new GridBagConstraints(column, row, 1, 1, 0, 0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(insetTop, 0, 0, 0), 0, 0));


		JPanel modePanel = this.getModePanel();
		row++;
		add(modePanel, new GridBagConstraints(column, row, 1, 1, 0, 0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(insetTop, 0, 0, 0), 0, 0));

		JPanel coordsPanel = this.getCoordsPanel();
		row++;
		add(coordsPanel, new GridBagConstraints(column, row, 1, 1, 0, 0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(insetTop, 0, 0, 0), 0, 0));

		JPanel navigationPanel = this.getNavigationPanel();
		row++;
		add(navigationPanel, new GridBagConstraints(column, row, 1, 1, 0, 0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(insetTop, 0, 0, 0), 0, 0));

		JPanel movementPanel = this.getMovementPanel();
		row++;
		add(movementPanel, new GridBagConstraints(column, row, 1, 1, 0, 0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(insetTop, 0, 0, 0), 0, 0));

		JPanel toolsPanel = this.getToolsPanel();
		row++;
		add(toolsPanel, new GridBagConstraints(column, row, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(insetTop, 0, 0, 0), 0, 0));

		JPanel undoRedoPanel = this.getUndoRedoPanel();
		
		row++;
		add(undoRedoPanel, new GridBagConstraints(column, row, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(insetTop, 0, 0, 0), 0, 0));

		JPanel fileManipulationPanel = this.getFileManipulationPanel();
		row++;
		add(fileManipulationPanel, new GridBagConstraints(column, row, 1, 1, 0, 0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(insetTop, 0, 0, 0), 0, 0));

		// doManipulatePoints enables the navigation, move and grid actions and reads the grid
		// buttons and the increment combo box, all of which are created by the panels above.
		doManipulatePoints(); // must be called after all components have been created
	}

	/**
	 * Gets the panel with the warp area's.
	 * 
	 * @return The panel containing the warp area's.
	 */
	private JPanel getAreaPanel() {
		int insetLeft;
		JPanel panel = new JPanel(new GridBagLayout());
		Area1All = createJToggleButton("All area", Area1AllAction, WarpImageUtil.getImageIcon("/images/Area1AllSelected.png"),
				WarpImageUtil.getImageIcon("/images/Area1AllDisabled.png"));
		Area2Bottom = createJToggleButton("Bottom area", Area2BottomAction, WarpImageUtil.getImageIcon("/images/Area2BottomSelected.png"),
				WarpImageUtil.getImageIcon("/images/Area2BottomDisabled.png"));
		Area2Left = createJToggleButton("Left area", Area2LeftAction, WarpImageUtil.getImageIcon("/images/Area2LeftSelected.png"),
				WarpImageUtil.getImageIcon("/images/Area2LeftDisabled.png"));
		Area2Right = createJToggleButton("Right area", Area2RightAction, WarpImageUtil.getImageIcon("/images/Area2RightSelected.png"),
				WarpImageUtil.getImageIcon("/images/Area2RightDisabled.png"));
		Area2Top = createJToggleButton("Top area", Area2TopAction, WarpImageUtil.getImageIcon("/images/Area2TopSelected.png"),
				WarpImageUtil.getImageIcon("/images/Area2TopDisabled.png"));
		Area4LeftBottom = createJToggleButton("Left bottom area", Area4LeftBottomAction, WarpImageUtil.getImageIcon("/images/Area4LeftBottomSelected.png"),
				WarpImageUtil.getImageIcon("/images/Area4LeftBottomDisabled.png"));
		Area4LeftTop = createJToggleButton("Left top area", Area4LeftTopAction, WarpImageUtil.getImageIcon("/images/Area4LeftTopSelected.png"),
				WarpImageUtil.getImageIcon("/images/Area4LeftTopDisabled.png"));
		Area4RightBottom = createJToggleButton("Right bottom area", Area4RightBottomAction,
				WarpImageUtil.getImageIcon("/images/Area4RightBottomSelected.png"), WarpImageUtil.getImageIcon("/images/Area4RightBottomDisabled.png"));
		Area4RightTop = createJToggleButton("Right top area", Area4RightTopAction, WarpImageUtil.getImageIcon("/images/Area4RightTopSelected.png"),
				WarpImageUtil.getImageIcon("/images/Area4RightTopDisabled.png"));

		ButtonGroup group = new ButtonGroup();
		group.add(Area1All);
		group.add(Area2Bottom);
		group.add(Area2Left);
		group.add(Area2Right);
		group.add(Area2Top);
		group.add(Area4LeftBottom);
		group.add(Area4LeftTop);
		group.add(Area4RightBottom);
		group.add(Area4RightTop);

		// setSelected on a button in a group does not fire its action, so the area is set and
		// reported to the toggler directly. refreshWarpMode is not called here because the mode
		// buttons are created later, in getModePanel.
		Area1All.setSelected(true); // set the first button in the group as default selected
		area = WarpingArea.WARPING_AREA_1_ALL;
		frameToggler.doAreaSelect(area); // inform about initially chosen value

		int row = 1;
		int column = 1;

		// place the title border on the top
		panel.setBorder(javax.swing.BorderFactory.createTitledBorder("Warp area"));

		insetLeft = 2;
		panel.add(Area1All, new GridBagConstraints(column++, row, 1, 1, 0, 0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(0, insetLeft, 0, 0), 0, 0));

		panel.add(Area2Bottom, new GridBagConstraints(column++, row, 1, 1, 0, 0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(0, insetLeft, 0, 0), 0, 0));

		panel.add(Area2Left, new GridBagConstraints(column++, row, 1, 1, 0, 0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(0, insetLeft, 0, 0), 0, 0));

		panel.add(Area2Right, new GridBagConstraints(column++, row, 1, 1, 0, 0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(0, insetLeft, 0, 0), 0, 0));

		panel.add(Area2Top, new GridBagConstraints(column++, row, 1, 1, 0, 0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(0, insetLeft, 0, 0), 0, 0));

		panel.add(Area4LeftBottom, new GridBagConstraints(column++, row, 1, 1, 0, 0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(0, insetLeft, 0, 0), 0, 0));

		panel.add(Area4LeftTop, new GridBagConstraints(column++, row, 1, 1, 0, 0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(0, insetLeft, 0, 0), 0, 0));

		panel.add(Area4RightBottom, new GridBagConstraints(column++, row, 1, 1, 0, 0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(0, insetLeft, 0, 0), 0, 0));

		panel.add(Area4RightTop, new GridBagConstraints(column++, row, 1, 1, 0, 0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(0, insetLeft, 0, 0), 0, 0));

		return panel;
	}

	/**
	 * Gets the panel with the possible warp modes.
	 * 
	 * @return The panel containing the warp modes.
	 */
	private JPanel getModePanel() {
		int insetLeft;
		JPanel panel = new JPanel(new GridBagLayout());

		warpModeKeystone = createJToggleButton("Keystone mode", warpModeKeystoneAction, WarpImageUtil.getImageIcon("/images/KeystoneSelected.png"),
				WarpImageUtil.getImageIcon("/images/KeystoneDisabled.png"));
		warpModeLinear = createJToggleButton("Linear mode", warpModeLinearAction, WarpImageUtil.getImageIcon("/images/LinearSelected.png"),
				WarpImageUtil.getImageIcon("/images/LinearDisabled.png"));
		warpModeHierarchicPoint = createJToggleButton("Hierarchic point mode", warpModeHierarchicPointAction, WarpImageUtil.getImageIcon("/images/HierarchicPointSelected.png"),
				WarpImageUtil.getImageIcon("/images/HierarchicPointDisabled.png"));
		warpModeScale = createJToggleButton("Scale mode", warpModeScaleAction, WarpImageUtil.getImageIcon("/images/ScaleSelected.png"),
				WarpImageUtil.getImageIcon("/images/ScaleDisabled.png"));
		warpModeShift = createJToggleButton("Shift mode", warpModeShiftAction, WarpImageUtil.getImageIcon("/images/ShiftSelected.png"),
				WarpImageUtil.getImageIcon("/images/ShiftDisabled.png"));
		warpModeRotate = createJToggleButton("Rotation mode", warpModeRotateAction, WarpImageUtil.getImageIcon("/images/RotateSelected.png"),
				WarpImageUtil.getImageIcon("/images/RotateDisabled.png"));
		warpModeAxisPosition = createJToggleButton("Axis position mode", warpModeAxisPositionAction, WarpImageUtil.getImageIcon("/images/AxisPositionSelected.png"),
				WarpImageUtil.getImageIcon("/images/AxisPositionDisabled.png"));

		ButtonGroup group = new ButtonGroup();
		group.add(warpModeKeystone);
		group.add(warpModeLinear);
		group.add(warpModeHierarchicPoint);
		group.add(warpModeScale);
		group.add(warpModeShift);
		group.add(warpModeRotate);
		group.add(warpModeAxisPosition);

		// As with the area buttons, selecting the button does not run its action. The select
		// method is called explicitly, which also fills the increment list for the first time.
		warpModeHierarchicPoint.setSelected(true);
		doWarpModeHierarchicPointSelect();

		int row = 1;
		int column = 1;

		// place the title border on the top
		panel.setBorder(javax.swing.BorderFactory.createTitledBorder("Warp mode"));

		insetLeft = 2;
		panel.add(warpModeKeystone, new GridBagConstraints(column++, row, 1, 1, 0, 0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(0, insetLeft, 0, 0), 0, 0));

		panel.add(warpModeLinear, new GridBagConstraints(column++, row, 1, 1, 0, 0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(0, insetLeft, 0, 0), 0, 0));

		panel.add(warpModeHierarchicPoint, new GridBagConstraints(column++, row, 1, 1, 0, 0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(0, insetLeft, 0, 0), 0, 0));

		panel.add(warpModeScale, new GridBagConstraints(column++, row, 1, 1, 0, 0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(0, insetLeft, 0, 0), 0, 0));

		panel.add(warpModeShift, new GridBagConstraints(column++, row, 1, 1, 0, 0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(0, insetLeft, 0, 0), 0, 0));

		panel.add(warpModeRotate, new GridBagConstraints(column++, row, 1, 1, 0, 0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(0, insetLeft, 0, 0), 0, 0));

		panel.add(warpModeAxisPosition, new GridBagConstraints(column++, row, 1, 1, 0, 0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(0, insetLeft, 0, 0), 0, 0));

		return panel;
	}

	/**
	 * Gets the (hidden) panel with the manipulation option.
	 * 
	 * @return The panel containing elements for manipulations.
	 */
	private JPanel getManipulationPanel() {
		JPanel panel = new JPanel(new GridBagLayout());

		// Invisible radio button and panel. The button is selected at once and only set again
		// through selectPointManipulationMode.
		manipulatePoints = new JRadioButton(manipulatePointsAction);
		manipulatePoints.setMnemonic(KeyEvent.VK_N);
		manipulatePoints.setVisible(false);
		ButtonGroup group = new ButtonGroup();

		group.add(manipulatePoints);

		manipulatePoints.setSelected(true);

		panel.add(manipulatePoints, new GridBagConstraints(1, 1, 1, 1, 0, 0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		panel.setVisible(false);
		return panel;
	}

	/**
	 * Gets the panel currently with the coordinate of the selected point.
	 * 
	 * @return The panel containing the coordinate output fields.
	 */
	private JPanel getCoordsPanel() {
		JPanel panel = new JPanel(new GridBagLayout());

		panel.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));

		rowLabel = new JLabel("Row:");
		columnLabel = new JLabel("Column:");
		xLabel = new JLabel("X:");
		yLabel = new JLabel("Y:");
		rowPositionOutput = new JLabel("NA");
		columnPositionOutput = new JLabel("NA");
		xPositionOutput = new PositionField("NA");
		yPositionOutput = new PositionField("NA");
		xPositionOutput.addTextChangeListener(new TextChangeListener() {

			@Override
			public void onTextChanged(ValidatingTextField source, String newValue) {
				floaterListener.doSetActiveX(xPositionOutput.getValue());
			}
		});
		yPositionOutput.addTextChangeListener(new TextChangeListener() {

			@Override
			public void onTextChanged(ValidatingTextField source, String newValue) {
				floaterListener.doSetActiveY(yPositionOutput.getValue());
			}
		});

		rowPositionOutput.setHorizontalAlignment(SwingConstants.RIGHT);
		columnPositionOutput.setHorizontalAlignment(SwingConstants.RIGHT);
		xPositionOutput.setHorizontalAlignment(SwingConstants.RIGHT);
		yPositionOutput.setHorizontalAlignment(SwingConstants.RIGHT);

		Dimension rowColumnDimension = new Dimension(20, 20);
		rowPositionOutput.setPreferredSize(rowColumnDimension);
		columnPositionOutput.setPreferredSize(rowColumnDimension);

		Dimension coordinateDimension = new Dimension(120, 20);
		xPositionOutput.setPreferredSize(coordinateDimension);
		yPositionOutput.setPreferredSize(coordinateDimension);


		int row = 0;
		// place the title border on the top
		panel.setBorder(BorderFactory.createTitledBorder("Co-ordinates"));

		panel.add(rowLabel, new GridBagConstraints(0, row, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(0, 5, 0, 0), 0, 0));

		panel.add(rowPositionOutput, new GridBagConstraints(1, row, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(0, 0, 0, 0), 0, 0));

		panel.add(xLabel, new GridBagConstraints(2, row, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(0, 15, 0, 0), 0, 0));

		panel.add(xPositionOutput, new GridBagConstraints(3, row, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(0, 0, 0, 0), 0, 0));

		row++;
		panel.add(columnLabel, new GridBagConstraints(0, row, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(0, 5, 0, 0), 0, 0));

		panel.add(columnPositionOutput, new GridBagConstraints(1, row, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(0, 0, 0, 0), 0, 0));

		panel.add(yLabel, new GridBagConstraints(2, row, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(0, 15, 0, 0), 0, 0));

		panel.add(yPositionOutput, new GridBagConstraints(3, row, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(0, 0, 0, 0), 0, 0));

		return panel;
	}

	/**
	 * Gets the panel with the "navigate in the matrix" buttons/options.
	 * 
	 * @return The panel with the navigation buttons.
	 */
	private JPanel getNavigationPanel() {
		JPanel panel = new JPanel(new GridBagLayout());

		JButton navigateUp = createJButton("Navigate up", navigateUpAction);
		JButton navigateDown = createJButton("Navigate down", navigateDownAction);
		JButton navigateLeft = createJButton("Navigate left", navigateLeftAction);
		JButton navigateRight = createJButton("Navigate right", navigateRightAction);

		// place the title border on the top
		panel.setBorder(javax.swing.BorderFactory.createTitledBorder("Navigation"));

		panel.add(navigateLeft, new GridBagConstraints(0, 1, 1, 2, 0, 0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.NONE, new Insets(10, 0, 0, 0), 0, 0));

		panel.add(navigateUp, new GridBagConstraints(1, 1, 1, 1, 0, 0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

		panel.add(navigateDown, new GridBagConstraints(1, 2, 1, 1, 0, 0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

		panel.add(navigateRight, new GridBagConstraints(2, 1, 1, 2, 0, 0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.NONE, new Insets(10, 0, 0, 0), 0, 0));

		return panel;
	}

	/**
	 * Gets the panel with the "move point in the matrix" buttons/options.
	 * 
	 * @return The panel with move buttons.
	 */
	private JPanel getMovementPanel() {
		JPanel panel = new JPanel(new GridBagLayout());

		JButton moveUp = createJButton("Move up", moveUpAction);
		JButton moveDown = createJButton("Move down", moveDownAction);
		JButton moveLeft = createJButton("Move left", moveLeftAction);
		JButton moveRight = createJButton("Move right", moveRightAction);

		// place the title border on the top
		panel.setBorder(javax.swing.BorderFactory.createTitledBorder("Move"));

		panel.add(moveLeft, new GridBagConstraints(0, 1, 1, 2, 0, 0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.NONE, new Insets(10, 0, 0, 0), 0, 0));

		panel.add(moveUp, new GridBagConstraints(1, 1, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
				new Insets(0, 0, 0, 0), 0, 0));

		panel.add(moveDown, new GridBagConstraints(1, 2, 1, 1, 0, 0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

		panel.add(moveRight, new GridBagConstraints(2, 1, 1, 2, 0, 0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.NONE, new Insets(10, 0, 0, 0), 0, 0));

		panel.add(new JLabel("step"), new GridBagConstraints(3, 1, 1, 1, 0, 0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.NONE, new Insets(12, 5, 0, 0), 0, 0));

		panel.add(getIncrementInput(), new GridBagConstraints(4, 1, 1, 1, 0, 0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.NONE, new Insets(10, 5, 0, 0), 0, 0));

		return panel;
	}

	/**
	 * Gets the panel with the "other tools" buttons/options.
	 * 
	 * @return The panel with the various buttons.
	 */
	private JPanel getToolsPanel() {
		JPanel panel = new JPanel(new GridBagLayout());

		JButton increaseActivePoints = createJButton("Increase active Points", increaseActivePointsAction);
		JButton decreaseActivePoints = createJButton("Decrease active points", decreaseActivePointsAction);
		JButton resetGrid = createJButton("Reset grid", resetGridAction);
		
		// show and hide buttons share a cell; only one of each pair is visible at a time
		enableGrid = createJButton("Show grid", enableGridAction);
		disableGrid = createJButton("Hide grid", disableGridAction);
		enableGridPoints = createJButton("Show grid points", enableGridPointsAction);
		disableGridPoints = createJButton("Hide grid points", disableGridPointsAction);
		
		int insetLeft = 2;
		// place the title border on the top
		panel.setBorder(javax.swing.BorderFactory.createTitledBorder("Grid"));

		panel.add(increaseActivePoints, new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(0, insetLeft, 0, 0), 0, 0));

		panel.add(decreaseActivePoints, new GridBagConstraints(1, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(0, insetLeft, 0, 0), 0, 0));

		panel.add(resetGrid, new GridBagConstraints(2, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(0, insetLeft, 0, 0), 0, 0));
		
		// grid and grid point visibility buttons only exist in the extended version
		if (this.extendedVersion >= 1)
		{
			// Enable and disable grid share column 3, and the two grid point buttons share column
			// 4. updateGridButtons keeps only one of each pair visible.
			panel.add(enableGrid, new GridBagConstraints(3, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(0, insetLeft+2, 0, 0), 0, 0));
			
			panel.add(disableGrid, new GridBagConstraints(3, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
					new Insets(0, insetLeft+2, 0, 0), 0, 0));
			
			panel.add(enableGridPoints, new GridBagConstraints(4, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
					new Insets(0, insetLeft, 0, 0), 0, 0));
			
			panel.add(disableGridPoints, new GridBagConstraints(4, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
					new Insets(0, insetLeft, 0, 0), 0, 0));
			// Buttons are created before this check, so updateGridButtons from doManipulatePoints
			// never meets null fields, even without the extended version.
			updateGridButtons();
		}
					
		return panel;
	}
	
	/**
	 * Gets the panel with the undo/redo buttons.
	 * 
	 * @return The panel with the undo/redo buttons.
	 */
	private JPanel getUndoRedoPanel() {
		JPanel panel = new JPanel(new GridBagLayout());
		JButton undo = createJButton("Undo", undoAction);
		JButton redo = createJButton("Redo", redoAction);
		int insetLeft = 2;
		// place the title border on the top
		panel.setBorder(javax.swing.BorderFactory.createTitledBorder("Undo/Redo"));
		panel.add(undo, new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(
				0, insetLeft, 0, 0), 0, 0));
		panel.add(redo, new GridBagConstraints(1, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(
				0, insetLeft, 0, 0), 0, 0));
		// Called here so the buttons start with the toggler's current undo/redo state.
		updateUndoRedoButtons();
		return panel;
	}
	
	/**
	 * Gets the panel with the load/save file manipulation buttons.
	 * 
	 * @return The panel with the file manipulation buttons.
	 */
	private JPanel getFileManipulationPanel() {
		JPanel panel = new JPanel(new GridBagLayout());

		JButton exit = createJButton("Exit application", saveAndExitAction);
		JButton save = createJButton("Save configuration", saveAction);
		JButton fastPreview = createJButton("Fast preview of warping configuration", fastPreviewAction);
		JButton recoverFromWarpBoardCrash = createJButton("Recover from Warp Board crash", recoverFromWarpBoardCrashAction);
		enableAutoPreview = createJButton("Enable auto preview", enableAutoPreviewAction);
		disableAutoPreview = createJButton("Disable auto preview", disableAutoPreviewAction);
		enableAutoPreview.setMargin(new Insets(2, 2, 2, 2));
		disableAutoPreview.setMargin(new Insets(2, 2, 2, 2));

		int insetLeft = 2;
		// place the title border on the top
		panel.setBorder(javax.swing.BorderFactory.createTitledBorder("File"));
		panel.add(exit, new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(
				0, insetLeft, 0, 0), 0, 0));
		panel.add(save, new GridBagConstraints(1, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(0, insetLeft, 0, 0), 0, 0));
		panel.add(fastPreview, new GridBagConstraints(2, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(0, insetLeft, 0, 0), 0, 0));
		// enable and disable buttons share a cell; only one of them is visible at a time
		panel.add(enableAutoPreview, new GridBagConstraints(3, 1, 1, 1, 0, 0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(0, insetLeft+12, 0, 0), 0, 0));
		panel.add(disableAutoPreview, new GridBagConstraints(3, 1, 1, 1, 0, 0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(0, insetLeft+12, 0, 0), 0, 0));
		panel.add(recoverFromWarpBoardCrash, new GridBagConstraints(4, 1, 1, 1, 0, 0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(0, insetLeft+12, 0, 0), 0, 0));
		
		updateAutoPreviewButtons();
		return panel;
	}
	
	/**
	 * Enables/disables the 'Grid' buttons.
	 * 
	 */
	private void updateGridButtons(){
		// Without the extended version the grid buttons are never added to a panel, so their state
		// is left alone.
		if (this.extendedVersion >= 1)
		{
			// Exactly one button of each show/hide pair is visible and enabled, chosen from the
			// toggler's current grid and grid point state.
			if( frameToggler.isEnableWarpGrid()){
				enableGridAction.setEnabled(false);
				disableGridAction.setEnabled(true);

				enableGrid.setVisible(false);
				disableGrid.setVisible(true);
			}
			else{
				enableGridAction.setEnabled(true);
				disableGridAction.setEnabled(false);

				enableGrid.setVisible(true);
				disableGrid.setVisible(false);
			}
	
			if( frameToggler.isEnableWarpGridPoints()){
				enableGridPointsAction.setEnabled(false);
				disableGridPointsAction.setEnabled(true);
	
				enableGridPoints.setVisible(false);
				disableGridPoints.setVisible(true);
			}
			else{
				enableGridPointsAction.setEnabled(true);
				disableGridPointsAction.setEnabled(false);
			
				enableGridPoints.setVisible(true);
				disableGridPoints.setVisible(false);
			}
		}
	}
	
	/**
	 * Enables/disables the 'Undo/Redo' buttons.
	 * 
	 */
	public void updateUndoRedoButtons(){
		// Public so the owner can refresh the buttons after changes made outside this dialog. The
		// undo action must already exist, which initActions guarantees.
		undoAction.setEnabled(frameToggler.isUndoEnabled());
		redoAction.setEnabled(frameToggler.isRedoEnabled());
	}
	
	public void updateAutoPreviewButtons(){
		// Like the grid buttons, exactly one of the enable/disable pair is visible and enabled,
		// depending on whether auto preview is on. The buttons must exist, so this may only run
		// after getFileManipulationPanel has created them.
		enableAutoPreviewAction.setEnabled(!frameToggler.isAutoPreviewEnabled());
		enableAutoPreview.setVisible(!frameToggler.isAutoPreviewEnabled());
		disableAutoPreviewAction.setEnabled(frameToggler.isAutoPreviewEnabled());
		disableAutoPreview.setVisible(frameToggler.isAutoPreviewEnabled());
	}

	/**
	 * Gets the combobox for the increment input.
	 * 
	 * @return The increment input combo-box
	 * 
	 * @see #setIncrementInput()
	 */
	private JComboBox getIncrementInput() {
		// Created lazily on first use. getModePanel selects the initial mode before
		// getMovementPanel runs, so the combo box already exists and is filled when the movement
		// panel adds it.
		if (this.incrementInput == null) {
			this.incrementInput = new JComboBox();
			this.incrementInput.setPreferredSize(new Dimension(80, 20));
			setIncrementInput();
		}
		return this.incrementInput;
	}

	/** 
	 * Initializes the list used for the various increment values depending on the selected mode.
	 * 
	 * @see #getIncrementInput()
	 */
	private void setIncrementInput() {
		// Rebuilds the list only when the mode changed or the list is empty. On first use the
		// combo box is created inside this call and fills itself through a nested call, which also
		// sets modeIncrementInput. When control returns here the guard is false, so the list is
		// not filled a second time.
		if (modeIncrementInput != mode || getIncrementInput().getItemCount() == 0) {
			int selected = getIncrementInput().getSelectedIndex();
			if (modeIncrementInput == WarpingMode.WARPING_MODE_KEYSTONE ||
					modeIncrementInput == WarpingMode.WARPING_MODE_LINEAR ||
					modeIncrementInput == WarpingMode.WARPING_MODE_HIERARCHIC_POINT ||
					modeIncrementInput == WarpingMode.WARPING_MODE_SHIFT ||
					modeIncrementInput == WarpingMode.WARPING_MODE_AXIS_POSITION) {
				// Before the list is swapped, the step chosen in the old mode is stored in that
				// mode's slot. Index -1, on an empty list, leaves the slot as it was.
				if (selected >= 0) incrementInputSelection[0] = selected;
			} else if (modeIncrementInput == WarpingMode.WARPING_MODE_ROTATE) {
				if (selected >= 0) incrementInputSelection[1] = selected;
			} else if (modeIncrementInput == WarpingMode.WARPING_MODE_SCALE) {
				if (selected >= 0) incrementInputSelection[2] = selected;
			}

			modeIncrementInput = mode;
			getIncrementInput().removeAllItems();

			if (modeIncrementInput == WarpingMode.WARPING_MODE_KEYSTONE ||
					modeIncrementInput == WarpingMode.WARPING_MODE_LINEAR ||
					modeIncrementInput == WarpingMode.WARPING_MODE_HIERARCHIC_POINT ||
					modeIncrementInput == WarpingMode.WARPING_MODE_SHIFT ||
					modeIncrementInput == WarpingMode.WARPING_MODE_AXIS_POSITION) {
				// Steps for keystone, linear, hierarchic point, shift and axis position. Each
				// entry is formatted in the default locale and read back by getIncrementValue.
				getIncrementInput().addItem(NumberFormat.getInstance().format(new Double("0.1")));
				getIncrementInput().addItem(NumberFormat.getInstance().format(new Double("0.5")));
				getIncrementInput().addItem(NumberFormat.getInstance().format(new Double("1")));
				getIncrementInput().addItem(NumberFormat.getInstance().format(new Double("2")));
				getIncrementInput().addItem(NumberFormat.getInstance().format(new Double("3")));
				getIncrementInput().addItem(NumberFormat.getInstance().format(new Double("4")));
				getIncrementInput().addItem(NumberFormat.getInstance().format(new Double("5")));
				getIncrementInput().addItem(NumberFormat.getInstance().format(new Double("10")));
				getIncrementInput().addItem(NumberFormat.getInstance().format(new Double("15")));
				getIncrementInput().addItem(NumberFormat.getInstance().format(new Double("20")));
				getIncrementInput().addItem(NumberFormat.getInstance().format(new Double("25")));
				getIncrementInput().addItem(NumberFormat.getInstance().format(new Double("50")));
				getIncrementInput().addItem(NumberFormat.getInstance().format(new Double("100")));
				getIncrementInput().addItem(NumberFormat.getInstance().format(new Double("200")));
				selected = incrementInputSelection[0];
			} else if (modeIncrementInput == WarpingMode.WARPING_MODE_ROTATE) {
				// Rotate steps; "90" is the last entry, index 3.
				getIncrementInput().addItem(NumberFormat.getInstance().format(new Double("0.1")));
				getIncrementInput().addItem(NumberFormat.getInstance().format(new Double("1")));
				getIncrementInput().addItem(NumberFormat.getInstance().format(new Double("10")));
				getIncrementInput().addItem(NumberFormat.getInstance().format(new Double("90")));
				selected = incrementInputSelection[1];
			} else if (modeIncrementInput == WarpingMode.WARPING_MODE_SCALE) {
				// Scale steps are fractional, from 0.01 to 0.2.
				getIncrementInput().addItem(NumberFormat.getInstance().format(new Double("0.01")));
				getIncrementInput().addItem(NumberFormat.getInstance().format(new Double("0.05")));
				getIncrementInput().addItem(NumberFormat.getInstance().format(new Double("0.1")));
				getIncrementInput().addItem(NumberFormat.getInstance().format(new Double("0.2")));
				selected = incrementInputSelection[2];
			}

			// Keeps the restored index inside the new list. If the mode matches no branch, the
			// list is empty (items 0), so the index ends up at -1 and the selection is cleared.
			int items = getIncrementInput().getItemCount();
			if (selected < 0)
				selected = 0;
			if (selected >= items)
				selected = items - 1;
			getIncrementInput().setSelectedIndex(selected);
		}
	}

	/**
	 * Gets the increment value selected via the combob-box.
	 * 
	 * @return The currently selected increment value.
	 */
	public double getIncrementValue() {
		double incrementValue = 0;
		try {
			// Uses the same default-locale NumberFormat that formatted the entries, so "0,5" in a
			// comma-decimal locale parses back to 0.5. A parse failure leaves the value at 0.
			incrementValue = NumberFormat.getInstance().parse((String) this.getIncrementInput().getSelectedItem()).doubleValue();
		} catch (ParseException ex) {

		}
		return incrementValue;
	}

	/**
	 * Cycle through the possible increment values, incrementing the values for the combo-box.
	 */
	public void doCycleIncrementValues() {
		this.logger.debug("Cycling through the increment values.");
		int selected = this.getIncrementInput().getSelectedIndex();
		int items = this.getIncrementInput().getItemCount();
		// Wraps around. With 4 entries and index 3 selected, the index becomes -1 and then 0 after
		// the pre-increment. On an empty list (items 0) nothing is selected (index -1), so the
		// index is set to 0.
		if (selected == (items - 1)) {
			selected = -1;
		}
		this.getIncrementInput().setSelectedIndex(++selected);
	}

	/**
	 * Creates and returns a JToggleButton.
	 * 
	 * @param text
	 * Text for the button (shown when mouse-over the button), the text is also used to indicate the button's role/function.
	 * 
	 * @param action
	 * Action executed (implemented) when the button is pressed/toggled.
	 * 
	 * @param selectedIcon
	 * Icon displayed when the button is toggled on.
	 * 
	 * @param disabledIcon
	 * Icon displayed when the button is disabled.
	 * 
	 * @return The created button, with the specified properties.
	 */
	private JToggleButton createJToggleButton(final String text, AbstractAction action, Icon selectedIcon, Icon disabledIcon) {
		JToggleButton button = new JToggleButton(action);
		
		button.setSelectedIcon(selectedIcon);
		button.setDisabledIcon(disabledIcon);
		
		
		button.setToolTipText(text);
		// Buttons are fixed at 28 by 28 pixels without a border, so the icon fills the button.
		button.setPreferredSize(new Dimension(28, 28));
		button.setBorder(null);
		
		button.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseEntered(MouseEvent e) {
				// Hovering shows the button's text in the title bar, and leaving restores
				// frameTitle. Title extensions set through setFrameTitleExtension therefore
				// survive hovering.
				FloaterDialog.this.setTitle(text);
			}

			@Override
			public void mouseExited(MouseEvent e) {
				FloaterDialog.this.setTitle(frameTitle);
			}
		});

		return button;
	}

	/**
	 * This method creates and returns a JButton.
	 * 
	 * @param text
	 * Text for the button (shown when mouse-over the button), the text is also used to indicate the button's role/function.
	 * 
	 * @param action
	 * Action executed (implemented) when the button is pressed/toggled.
	 * 
	 * @return The created button, with the specified properties.
	 */
	private JButton createJButton(final String text, AbstractAction action) {
		JButton button = new JButton(action);
		
		button.setToolTipText(text);
		button.setPreferredSize(new Dimension(28, 28));
		button.setBorder(null);
		
		button.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseEntered(MouseEvent e) {
				// Same title-on-hover behaviour as the toggle buttons.
				FloaterDialog.this.setTitle(text);
			}

			@Override
			public void mouseExited(MouseEvent e) {
				FloaterDialog.this.setTitle(frameTitle);
			}
		});

		return button;
	}

	/**
	 * Triggered when  'Area 1 - All'  option is toggled on.
	 * 
	 * @see #Area1All
	 */
	private void doArea1AllSelect() {
		area = WarpingArea.WARPING_AREA_1_ALL;
		frameToggler.doAreaSelect(area);
		refreshWarpMode();
	}

	/**
	 * Triggered when  'Area 2 - Bottom '  option is toggled on.
	 * 
	 * @see #Area2Bottom
	 */
	private void doArea2BottomSelect() {
		area = WarpingArea.WARPING_AREA_2_BOTTOM;
		frameToggler.doAreaSelect(area);
		refreshWarpMode();
	}

	/**
	 * Triggered when  'Area 2 - Left '  option is toggled on.
	 * 
	 * @see #Area2Left
	 */
	private void doArea2LeftSelect() {
		area = WarpingArea.WARPING_AREA_2_LEFT;
		frameToggler.doAreaSelect(area);
		refreshWarpMode();
	}

	/**
	 * Triggered when  'Area 2 - Right '  option is toggled on.
	 * 
	 * @see #Area2Right
	 */
	private void doArea2RightSelect() {
		area = WarpingArea.WARPING_AREA_2_RIGHT;
		frameToggler.doAreaSelect(area);
		refreshWarpMode();
	}

	/**
	 * Triggered when  'Area 2 - Top '  option is toggled on.
	 * 
	 * @see #Area2Top
	 */
	private void doArea2TopSelect() {
		area = WarpingArea.WARPING_AREA_2_TOP;
		frameToggler.doAreaSelect(area);
		refreshWarpMode();
	}

	/**
	 * Triggered when  'Area 4 - Left Bottom '  option is toggled on.
	 * 
	 * @see #Area4LeftBottom
	 */
	private void doArea4LeftBottomSelect() {
		area = WarpingArea.WARPING_AREA_4_LEFT_BOTTOM;
		frameToggler.doAreaSelect(area);
		refreshWarpMode();
	}

	/**
	 * Triggered when  'Area 4 - Left Top '  option is toggled on.
	 * 
	 * @see #Area4LeftTop
	 */
	private void doArea4LeftTopSelect() {
		area = WarpingArea.WARPING_AREA_4_LEFT_TOP;
		frameToggler.doAreaSelect(area);
		refreshWarpMode();
	}

	/**
	 * Triggered when  'Area 4 - Right Bottom '  option is toggled on.
	 * 
	 * @see #Area4RightBottom
	 */
	private void doArea4RightBottomSelect() {
		area = WarpingArea.WARPING_AREA_4_RIGHT_BOTTOM;
		frameToggler.doAreaSelect(area);
		refreshWarpMode();
	}

	/**
	 * Triggered when  'Area 4 - Right Top '  option is toggled on.
	 * 
	 * @see #Area4RightTop
	 */
	private void doArea4RightTopSelect() {
		area = WarpingArea.WARPING_AREA_4_RIGHT_TOP;
		frameToggler.doAreaSelect(area);
		refreshWarpMode();
	}

	/**
	 * Triggered when Keystone mode is toggled on. Sets the mode and triggered the UI to be updated.
	 * 
	 * @see #warpModeKeystone
	 */
	private void doWarpModeKeystoneSelect() {
		mode = WarpingMode.WARPING_MODE_KEYSTONE;
		// Swaps the step list to this mode's values before the toggler learns of the mode. The
		// step last chosen in the same slot is restored.
		setIncrementInput();
		frameToggler.doModeSelect(mode);
		frameToggler.refresh();
	}

	/**
	 * Triggered when Linear mode is toggled on. Sets the mode and triggered the UI to be updated.
	 * 
	 * @see #warpModeLinear
	 */
	private void doWarpModeLinearSelect() {
		mode = WarpingMode.WARPING_MODE_LINEAR;
		setIncrementInput();
		frameToggler.doModeSelect(mode);
		frameToggler.refresh();
	}

	/**
	 * Triggered when Hirarchic point mode is toggled on. Sets the mode and triggered the UI to be updated.
	 * 
	 * @see #warpModeHierarchicPoint
	 */
	private void doWarpModeHierarchicPointSelect() {
		mode = WarpingMode.WARPING_MODE_HIERARCHIC_POINT;
		setIncrementInput();
		frameToggler.doModeSelect(mode);
		frameToggler.refresh();
	}

	/**
	 * Triggered when scaling mode is toggled on. Sets the mode and triggered the UI to be updated.
	 * 
	 * @see #warpModeScale
	 */
	private void doWarpModeScaleSelect() {
		mode = WarpingMode.WARPING_MODE_SCALE;
		setIncrementInput();
		frameToggler.doModeSelect(mode);
		frameToggler.refresh();
	}

	/**
	 * Triggered when shift mode is toggled on. Sets the mode and triggered the UI to be updated.
	 * 
	 * @see #warpModeShift
	 */
	private void doWarpModeShiftSelect() {
		mode = WarpingMode.WARPING_MODE_SHIFT;
		setIncrementInput();
		frameToggler.doModeSelect(mode);
		frameToggler.refresh();
	}

	/**
	 * Triggered when rotation mode is toggled on. Sets the mode and triggered the UI to be updated.
	 * 
	 * @see #warpModeRotate
	 */
	private void doWarpModeRotateSelect() {
		mode = WarpingMode.WARPING_MODE_ROTATE;
		setIncrementInput();
		frameToggler.doModeSelect(mode);
		frameToggler.refresh();
	}

	/**
	 * Triggered when axisposition mode is toggled on.
	 * Sets the mode and triggered the UI to be updated.
	 * 
	 * @see #warpModeAxisPosition
	 */
	private void doWarpModeAxisPositionSelect() {
		mode = WarpingMode.WARPING_MODE_AXIS_POSITION;
		setIncrementInput();
		frameToggler.doModeSelect(mode);
		frameToggler.refresh();
	}

	/**
	 * Refreshes and checks the currently allowed warp modes.
	 */
	private void refreshWarpMode() {
		// Allowed modes per area. Area 1 allows all modes. The 2-part areas allow keystone,
		// linear, hierarchic point and scale. The 4-part areas allow only keystone and hierarchic
		// point.
		if (area == WarpingArea.WARPING_AREA_1_ALL) {
			warpModeKeystone.setEnabled(true);
			warpModeLinear.setEnabled(true);
			warpModeHierarchicPoint.setEnabled(true);
			warpModeScale.setEnabled(true);
			warpModeShift.setEnabled(true);
			warpModeRotate.setEnabled(true);
			warpModeAxisPosition.setEnabled(true);
		} else if (area == WarpingArea.WARPING_AREA_2_RIGHT || area == WarpingArea.WARPING_AREA_2_BOTTOM || area == WarpingArea.WARPING_AREA_2_TOP || area == WarpingArea.WARPING_AREA_2_LEFT) {
			warpModeKeystone.setEnabled(true);
			warpModeLinear.setEnabled(true);
			warpModeHierarchicPoint.setEnabled(true);
			warpModeScale.setEnabled(true);
			warpModeShift.setEnabled(false);
			warpModeRotate.setEnabled(false);
			warpModeAxisPosition.setEnabled(false);
			// If the current mode is disabled for the new area, hierarchic point is selected and
			// applied. setSelected alone would not fire the mode's action.
			if (mode == WarpingMode.WARPING_MODE_SHIFT || mode == WarpingMode.WARPING_MODE_ROTATE || mode == WarpingMode.WARPING_MODE_AXIS_POSITION) {
				warpModeHierarchicPoint.setSelected(true);
				doWarpModeHierarchicPointSelect();
			}
		} else if (area == WarpingArea.WARPING_AREA_4_LEFT_TOP || area == WarpingArea.WARPING_AREA_4_RIGHT_TOP || area == WarpingArea.WARPING_AREA_4_LEFT_BOTTOM || area == WarpingArea.WARPING_AREA_4_RIGHT_BOTTOM) {
			warpModeKeystone.setEnabled(true);
			warpModeLinear.setEnabled(false);
			warpModeHierarchicPoint.setEnabled(true);
			warpModeScale.setEnabled(false);
			warpModeShift.setEnabled(false);
			warpModeRotate.setEnabled(false);
			warpModeAxisPosition.setEnabled(false);
			// Here linear and scale are also disabled, so they fall back to hierarchic point as
			// well.
			if (mode == WarpingMode.WARPING_MODE_LINEAR || mode == WarpingMode.WARPING_MODE_SCALE || mode == WarpingMode.WARPING_MODE_SHIFT || mode == WarpingMode.WARPING_MODE_ROTATE || mode == WarpingMode.WARPING_MODE_AXIS_POSITION) {
				warpModeHierarchicPoint.setSelected(true);
				doWarpModeHierarchicPointSelect();
			}
		}
		// Refreshes even when no mode change was needed, so the display follows the new area.
		frameToggler.refresh();
	}

	/**
	 * Saves the configuration.
	 * 
	 * @see FrameToggler#doSave()
	 */
	private void doSave() {
		frameToggler.doSave();
	}

	/**
	 * Executed when the 'exit' action is toggled on.
	 * Exit the current application by calling the exit method for the frame.
	 * 
	 * @see #saveAndExitAction
	 */

	private void doExit() {
		this.frameToggler.doExit();
	}

	/**
	 * Increase the number of active point.
	 */
	private void doIncreaseActivePoints() {
		frameToggler.doIncreaseActivePoints();
	}

	/**
	 * Decrease the number of active point.
	 */
	private void doDecreaseActivePoints() {
		frameToggler.doDecreaseActivePoints();
	}

	/**
	 * Sets the surface back to the default surface and clears the undo/redo history.
	 */
	private void doResetGrid() {
		// The undo/redo history is cleared after the reset, so undo cannot step back across it.
		// The buttons are then re-read so both are disabled or enabled to match.
		this.frameToggler.doResetGrid();
		this.frameToggler.clearUndoRedo();
		this.updateUndoRedoButtons();
	}
	
	/**
	 * Enables the warping grid to be visible.
	 */
	private void doEnableGrid(){

		frameToggler.enableWarpGrid(true);
		updateGridButtons();
	}

	/**
	 * Disables the warping grid to be shown.
	 */
	private void doDisableGrid(){
		frameToggler.enableWarpGrid(false);
		updateGridButtons();
	}

	/**
	 * Enables the grid points to be visible.
	 */
	private void doEnableGridPoints(){
		
		frameToggler.enableWarpGridPoints(true);
		updateGridButtons();
	}

	/**
	 * Disables the grid points to be shown.
	 */
	private void doDisableGridPoints(){
		frameToggler.enableWarpGridPoints(false);
		updateGridButtons();
	}

	/**
	 * Triggered when 'Navigate' buttons are pressed. Asks the floater listener to navigate in the specified direction.
	 * 
	 * @param movement
	 * The direction to navigate (1 up, 2 down, 3 left, 4 right).
	 */
	private void doNavigate(int movement) {
		floaterListener.doNavigate(movement);
	}

	/**
	 * Triggered when 'Move' buttons are pressed. Asks the floater listener to move in the specified direction.
	 * 
	 * @param movement
	 * The direction to move (1 up, 2 down, 3 left, 4 right).
	 */
	private void doMove(int movement) {
		floaterListener.doMoveActive(movement);
	}

	/**
	 * Triggered whenever a new point is selected. Propagates the values of the selected points (row, column, x and y).
	 * Updates the UI, display coordiantes for current row,col (x and y).
	 */
	
	public void propagatePointCoords(WarpMatrixPoint warpMatrixPoint, WarpSurface warpSurface) {
		// Keystone, linear, hierarchic point, scale and shift all show row, column, X and Y. The X
		// label is never hidden in any mode.
		if (mode == WarpingMode.WARPING_MODE_KEYSTONE) {
			rowLabel.setText("Row:");
			columnLabel.setText("Column:");
			xLabel.setText("X:");
			yLabel.setText("Y:");
			this.xPositionOutput.setValue(new Double(warpSurface.getHierarchicX(warpMatrixPoint.getRow(), warpMatrixPoint.getColumn())));
			this.yPositionOutput.setValue(new Double(warpSurface.getHierarchicY(warpMatrixPoint.getRow(), warpMatrixPoint.getColumn())));
			rowPositionOutput.setText(warpMatrixPoint.getRow() + "");
			columnPositionOutput.setText(warpMatrixPoint.getColumn() + "");
			rowLabel.setVisible(true);
			columnLabel.setVisible(true);
			yLabel.setVisible(true);
			yPositionOutput.setVisible(true);
			rowPositionOutput.setVisible(true);
			columnPositionOutput.setVisible(true);
		} else if (mode == WarpingMode.WARPING_MODE_LINEAR) {
			rowLabel.setText("Row:");
			columnLabel.setText("Column:");
			xLabel.setText("X:");
			yLabel.setText("Y:");
			xPositionOutput.setValue(new Double(warpSurface.getHierarchicX(warpMatrixPoint.getRow(), warpMatrixPoint.getColumn())));
			yPositionOutput.setValue(new Double(warpSurface.getHierarchicY(warpMatrixPoint.getRow(), warpMatrixPoint.getColumn())));
			rowPositionOutput.setText(warpMatrixPoint.getRow() + "");
			columnPositionOutput.setText(warpMatrixPoint.getColumn() + "");
			rowLabel.setVisible(true);
			columnLabel.setVisible(true);
			yLabel.setVisible(true);
			yPositionOutput.setVisible(true);
			rowPositionOutput.setVisible(true);
			columnPositionOutput.setVisible(true);
		} else if (mode == WarpingMode.WARPING_MODE_HIERARCHIC_POINT) {
			rowLabel.setText("Row:");
			columnLabel.setText("Column:");
			xLabel.setText("X:");
			yLabel.setText("Y:");
			xPositionOutput.setValue(new Double(warpSurface.getHierarchicX(warpMatrixPoint.getRow(), warpMatrixPoint.getColumn())));
			yPositionOutput.setValue(new Double(warpSurface.getHierarchicY(warpMatrixPoint.getRow(), warpMatrixPoint.getColumn())));
			rowPositionOutput.setText(warpMatrixPoint.getRow() + "");
			columnPositionOutput.setText(warpMatrixPoint.getColumn() + "");
			rowLabel.setVisible(true);
			columnLabel.setVisible(true);
			yLabel.setVisible(true);
			yPositionOutput.setVisible(true);
			rowPositionOutput.setVisible(true);
			columnPositionOutput.setVisible(true);
		} else if (mode == WarpingMode.WARPING_MODE_SCALE) {
			rowLabel.setText("Row:");
			columnLabel.setText("Column:");
			xLabel.setText("X:");
			yLabel.setText("Y:");
			xPositionOutput.setValue(new Double(warpSurface.getHierarchicX(warpMatrixPoint.getRow(), warpMatrixPoint.getColumn())));
			yPositionOutput.setValue(new Double(warpSurface.getHierarchicY(warpMatrixPoint.getRow(), warpMatrixPoint.getColumn())));
			rowPositionOutput.setText(warpMatrixPoint.getRow() + "");
			columnPositionOutput.setText(warpMatrixPoint.getColumn() + "");
			rowLabel.setVisible(true);
			columnLabel.setVisible(true);
			yLabel.setVisible(true);
			yPositionOutput.setVisible(true);
			rowPositionOutput.setVisible(true);
			columnPositionOutput.setVisible(true);
		} else if (mode == WarpingMode.WARPING_MODE_SHIFT) {
			rowLabel.setText("Row:");
			columnLabel.setText("Column:");
			xLabel.setText("X:");
			yLabel.setText("Y:");
			xPositionOutput.setValue(new Double(warpSurface.getHierarchicX(warpMatrixPoint.getRow(), warpMatrixPoint.getColumn())));
			yPositionOutput.setValue(new Double(warpSurface.getHierarchicY(warpMatrixPoint.getRow(), warpMatrixPoint.getColumn())));
			rowPositionOutput.setText(warpMatrixPoint.getRow() + "");
			columnPositionOutput.setText(warpMatrixPoint.getColumn() + "");
			rowLabel.setVisible(true);
			columnLabel.setVisible(true);
			yLabel.setVisible(true);
			yPositionOutput.setVisible(true);
			rowPositionOutput.setVisible(true);
			columnPositionOutput.setVisible(true);
		} else if (mode == WarpingMode.WARPING_MODE_ROTATE) {
			// In rotate mode only the first field is shown, relabelled "Angle:". Row, column and Y
			// are hidden but still receive values.
			rowLabel.setVisible(false);
			columnLabel.setVisible(false);
			yLabel.setVisible(false);
			yPositionOutput.setVisible(false);
			rowPositionOutput.setVisible(false);
			columnPositionOutput.setVisible(false);
			rowLabel.setText("Row:");
			columnLabel.setText("Column:");
			xLabel.setText("Angle:");
			yLabel.setText("Y:");
			xPositionOutput.setValue(new Double(warpSurface.getHierarchicX(warpMatrixPoint.getRow(), warpMatrixPoint.getColumn())));
			yPositionOutput.setValue(new Double(warpSurface.getHierarchicY(warpMatrixPoint.getRow(), warpMatrixPoint.getColumn())));
			rowPositionOutput.setText(warpMatrixPoint.getRow() + "");
			columnPositionOutput.setText(warpMatrixPoint.getColumn() + "");
		} else if (mode == WarpingMode.WARPING_MODE_AXIS_POSITION) {
			// In axis position mode the row and column are hidden, and X and Y stay visible.
			rowLabel.setVisible(false);
			columnLabel.setVisible(false);
			rowPositionOutput.setVisible(false);
			columnPositionOutput.setVisible(false);
			rowLabel.setText("Row:");
			columnLabel.setText("Column:");
			xLabel.setText("X:");
			yLabel.setText("Y:");
			xPositionOutput.setValue(new Double(warpSurface.getHierarchicX(warpMatrixPoint.getRow(), warpMatrixPoint.getColumn())));
			yPositionOutput.setValue(new Double(warpSurface.getHierarchicY(warpMatrixPoint.getRow(), warpMatrixPoint.getColumn())));
			rowPositionOutput.setText(warpMatrixPoint.getRow() + "");
			columnPositionOutput.setText(warpMatrixPoint.getColumn() + "");
			yLabel.setVisible(true);
			yPositionOutput.setVisible(true);
		}
	}

	/**
	 * Activates the point manipulation mode, and enables the buttons which are valid in this mode.
	 */
	private void doManipulatePoints() {
		// Informs the floater listener first, then enables every action that acts on points, along
		// with the step combo box.
		floaterListener.doToggleManipulationMode(WarpConstants.MANIPULATE_POINTS);
		increaseActivePointsAction.setEnabled(true);
		decreaseActivePointsAction.setEnabled(true);
		resetGridAction.setEnabled(true);
		navigateLeftAction.setEnabled(true);
		navigateRightAction.setEnabled(true);
		navigateUpAction.setEnabled(true);
		navigateDownAction.setEnabled(true);
		moveUpAction.setEnabled(true);
		moveDownAction.setEnabled(true);
		moveLeftAction.setEnabled(true);
		moveRightAction.setEnabled(true);
		getIncrementInput().setEnabled(true);
		updateGridButtons();
	}

	/**
	 * Sets the floater in manipulation point mode.
	 * @param isManipulatingPoints
	 */
	public void selectPointManipulationMode(boolean isManipulatingPoints) {
		// Passing false changes nothing; this method only ever switches manipulation on.
		if (isManipulatingPoints) {
			manipulatePoints.setSelected(true);
			doManipulatePoints();
		}
	}

	/**
	 * Triggered when the preview button is pressed. Previews the current warp configuration.
	 */
	private void doFastPreview(){
		frameToggler.doFastPreview();
	}

	/**
	 * Triggered when the button for recovering from  WarpBoard crash is pressed. 
	 * Asks the frame toggler to reset the warp board.
	 */

	private void doRecoverFromWarpBoardCrash(){
		frameToggler.doResetWarpBoard();
	}

	/**
	 * Triggered when 'Undo' buttons is pressed. Undoes the last triggered action.
	 */
	private void doUndo(){
		// Undo changes the history, so the enabled state of both buttons is read again.
		frameToggler.undo();
		updateUndoRedoButtons();
	}

	/**
	 * Triggered when 'Redo' buttons is pressed. Redoes the last undone action.
	 */
	private void doRedo(){
		frameToggler.redo();
		updateUndoRedoButtons();
	}
	
	private void doEnableAutoPreviewAction(){
		frameToggler.enableAutoPreview(true);
		updateAutoPreviewButtons();
	}
	
	private void doDisableAutoPreviewAction(){
		frameToggler.enableAutoPreview(false);
		updateAutoPreviewButtons();
	}
}
