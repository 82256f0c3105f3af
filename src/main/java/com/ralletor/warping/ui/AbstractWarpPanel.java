package com.ralletor.warping.ui;

import com.ralletor.afw.log.Logger;
import com.ralletor.warping.dao.WarpHardEdge;
import com.ralletor.warping.dao.WarpMatrix;
import com.ralletor.warping.dao.WarpNode;
import com.ralletor.warping.ui.floater.CylindricalWarpDialog;
import com.ralletor.warping.ui.floater.FloaterDialog;
import com.ralletor.warping.ui.floater.FloaterListener;
import com.ralletor.warping.ui.util.WarpFileConfiguratorUtil;
import com.ralletor.warping.ui.util.WarpImageUtil;
import com.ralletor.warping.hierarchic.ui.util.WarpUIUtil;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Polygon;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JColorChooser;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

/**
 * Abstract class for constructing all necessary functionality for manipulating the WarpNodes for warping the image.
 */
public abstract class AbstractWarpPanel extends JPanel implements FloaterListener {

    /**
     * The logger
     */
    protected Logger logger = Logger.getInstanceFor(getClass());

    /**
     * The parent frame.
     */
    protected JFrame parent;

    /**
     * The warpMatrix holds the meta-data for all relevant WarpNodes.
     */
    protected WarpMatrix warpMatrix;

    /**
     * The frameToggler.
     * 
     * Allows the panel to toggle the window between normal and full-screen.
     */
    protected FrameToggler frameToggler;

    /**
     * The popupMenu.
     */
    private JPopupMenu popupMenu;

    /**
     * Menuitem for showing or hiding the floating toolbar menu.
     */
    private JCheckBoxMenuItem showFloatingMenu;

    /**
     * Menuitem for showing or hiding the hard edges.
     */
    protected JCheckBoxMenuItem showHardEdgesMenu;

    /**
     * *************** ALL NODE RELATED VARIABLES ******************************
     */

    private JMenu multiSelectMenu;

    /**
     * Menuitem for deselecting the active node.
     */
    private JMenuItem deselectActiveNodeMenu;

    private JMenuItem multiSelectDeselectAllMenu;

    private JMenuItem multiSelectToggleRowMenu;

    private JMenuItem multiSelectToggleColumnMenu;
    
    private JMenuItem cylindricalWarpMenu;

    /**
     * Menuitem for toggling the full-screen mode.
     */
    private JMenuItem toggleFullScreenMenu;

    /**
     * The floatingToolbar is a seperate dialog that displays all relevant buttons.
     * 
     * The JDialog is used in order to show the floatingToolbar whenever the user is in full-screen mode.
     */
    protected FloaterDialog floater;

    /**
     * Holds the multiSelect warpNodes.
     * 
     * Allows the user to select multiple warpNodes and manipulate them all in parallel.
     */
    protected List<WarpNode> multiSelectWarpNodes;

    /**
     * Holds the last single active warpNode that the user has selected.
     * 
     * This warpNode is used as source for calculating the demarcation polygon and for any move function.
     */
    protected WarpNode lastSelectedWarpNode;

    /**
     * Holds the last active HardEdge.
     * 
     * When only HardEdges are used for manipulation.
     */
    protected WarpHardEdge lastSelectedHardEdge;

    /**
     * Polygon representing the demarcation area for the activeNodes surrounding the lastSelectedWarpNode.
     * 
     * Will be used when the focus is on the active grid.
     */
    protected Polygon demarcationOfActiveNodes;

    /**
     * Polygon representing the demarcation area for all nodes surrounding the lastSelectedWarpNode.
     * 
     * Will be used when the focus is on bot the active - and error distribution grid.
     */
    protected Polygon demarcationOfSurroundingNodes;

    /**
     * Boolean for determining if background image should be used.
     */
    protected boolean showBackGroundImage = true;

    /**
     * The background color.
     */
    protected Color backGroundColor = Color.WHITE;

    /**
     * ********** MANIPULATION MODE *********************************************
     */

    /**
     * Current manipulationMode
     * 
     * 1 = nodes, 2 = hard edges
     */
    private int manipulationMode = -1;

    /**
     * Default mode is node manipulation.
     */
    protected boolean manipulatingNodes = true;

    /**
     * The color for active hardEdges.
     */
    protected Color colorActiveHardEdge = Color.RED;

    /**
     * The color for inactive hardEdges.
     */
    protected Color colorInActiveHardEdge = Color.GREEN;

    /**
     * The color for the ActiveNodeInterconnections.
     */
    protected Color colorActiveNodeIntersection = Color.BLUE;

    /**
     * The color for the InactiveNodeInterconnections.
     */
    protected Color colorInactiveNodeIntersection = Color.GREEN;

    /**
     * Incremental value according to last user-selection.
     * 
     * In order to keep the initial value in consistency with the last toggle-state - we have to keep track of it.
     * 
     * This value is also used when no floating toolbar is active.
     */
    private int lastSelectedIncrementValue = 1;

    /**
     * Cleared by the disable item, and set true again by either active intersection color item.
     */
    protected boolean paintActiveNodeInterconnection = true;

    /**
     * Off until an interpolation color is chosen or the cylindrical dialog is shown.
     */
    protected boolean paintInactiveNodeInterconnection = false;
    
    /**
     * Created on first use of the cylindrical menu item and kept for later reuse.
     */
    private CylindricalWarpDialog cylindricalWarpDialog;
    
    /**
     * ************************* ABSTRACT METHODS *******************************
     */

    /**
     * Method is responsible for painting the active grid of warpNodes.
     * 
     * @param g
     *            The graphics object.
     */
    abstract void paintNodes(Graphics g);

    /**
     * Method is responsible for painting the interconnecting lines between active warpNodes.
     * 
     * @param g
     *            The graphics object.
     */
    abstract void paintActiveNodeInterconnections(Graphics g);

    /**
     * Method is responsible for painting the interconnection for all inactive warpNodes.
     * 
     * @param g
     *            The graphics object.
     */
    abstract void paintNodeInterconnections(Graphics g);

    /**
     * Creates and initializes the UI.
     * 
     * @param frameToggler
     *            The FrameToggler interface.
     */
    public AbstractWarpPanel(FrameToggler frameToggler) {
	// Full-screen, exit, preview, board reset and grid reset all delegate to the toggler, so it
	// must be present from construction.
	if (frameToggler == null) {
	    throw new IllegalArgumentException("The frameToggler should not be null.");
	}
	setFrameToggler(frameToggler);
	// The list must exist before initUI, since every menu action and move reads
	// multiSelectWarpNodes.
	multiSelectWarpNodes = new ArrayList<WarpNode>();
	initUI();
    }

    /**
     * Sets the FrameToggler to the current panel.
     * 
     * The FrameToggler is resposible for toggling the main-frame - or certain UI elements from/into full-screen.
     * 
     * @param frameToggler
     *            The FrameToggler.
     */
    protected void setFrameToggler(FrameToggler frameToggler) {
	this.frameToggler = frameToggler;
    }

    /**
     * Sets the parent JFrame.
     * 
     * @param parent
     *            The parent JFrame.
     */
    public void setParent(JFrame parent) {
	this.parent = parent;
    }

    /**
     * Sets the WarpMatrix.
     * 
     * @param warpMatrix
     *            The given WarpMatrix.
     */
    public void setWarpMatrix(WarpMatrix warpMatrix) {
	this.warpMatrix = warpMatrix;
    }

    /**
     * Main initialization of the UI.
     * 
     * Creates the popupMenu.
     */
    protected void initUI() {
	logger.debug("Initializing the UI");
	addPopupMenu();
	// The panel is non-opaque, so Swing paints whatever lies behind it first.
	setOpaque(false);
    }

    /**
     * Adds the popupMenu items.
     */
    private void addPopupMenu() {
	logger.debug("Creating popupMenu");
	popupMenu = new JPopupMenu();

	toggleFullScreenMenu = new JMenuItem("Toggle full-screen", WarpImageUtil
	        .getImageIcon("/images/window.png"));
	toggleFullScreenMenu.addActionListener(new ActionListener() {
	    @Override
	    public void actionPerformed(ActionEvent e) {
		doToggleFullScreen();
	    }
	});

	JCheckBoxMenuItem backgroundImageToggle;

	JMenuItem generateConfigurationFile = new JMenuItem("Save configuration file", WarpImageUtil
	        .getImageIcon("/images/disk_blue.png"));
	generateConfigurationFile.addActionListener(new ActionListener() {

	    @Override
	    public void actionPerformed(ActionEvent e) {

		/*
		 * Get the base directory.
		 */
		String path = System.getProperty("user.dir");
		// The suggested target is <user.dir>/warping_configuration/warpConfig.txt. Nothing is
		// written unless the dialog is approved.
		File fileToSave = new File(path + File.separator + "warping_configuration" + File.separator
		        + "warpConfig.txt");
		JFileChooser fc = new JFileChooser();
		fc.setSelectedFile(fileToSave);

		int returnVal = fc.showSaveDialog(parent);
		logger.debug("returnVal: " + returnVal);
		if (returnVal == JFileChooser.APPROVE_OPTION) {
		    logger.debug("name: " + fc.getSelectedFile());
		    WarpFileConfiguratorUtil.generateTXTConfigFile(warpMatrix, fc.getSelectedFile());
		}

	    }
	});

	JMenuItem readConfigurationFile = new JMenuItem("Load configuration file", WarpImageUtil
	        .getImageIcon("/images/disk_blue.png"));
	readConfigurationFile.addActionListener(new ActionListener() {

	    @Override
	    public void actionPerformed(ActionEvent e) {

		doReadConfigFile();
	    }
	});

	showFloatingMenu = new JCheckBoxMenuItem("Show floating menu");
	showFloatingMenu.addActionListener(new ActionListener() {
	    @Override
	    public void actionPerformed(ActionEvent e) {
		doShowFloatMenu(showFloatingMenu.isSelected());
	    }
	});

	showHardEdgesMenu = new JCheckBoxMenuItem("Show Hard Edges");
	showHardEdgesMenu.addActionListener(new ActionListener() {
	    @Override
	    public void actionPerformed(ActionEvent e) {
		doShowHardEdges();
	    }
	});

	JMenuItem menuItemExit = new JMenuItem("Exit", WarpImageUtil.getImageIcon("/images/delete.png"));
	menuItemExit.addActionListener(new ActionListener() {
	    @Override
	    public void actionPerformed(ActionEvent e) {
		doExit();
	    }
	});

	/*
	 * In order to show a radioButton selectedState we have to create a group.
	 */
	backgroundImageToggle = new JCheckBoxMenuItem("Background image");
	// Preselected to match showBackGroundImage = true.
	backgroundImageToggle.setSelected(true);
	backgroundImageToggle.addActionListener(new ActionListener() {
	    @Override
	    public void actionPerformed(ActionEvent e) {
		doShowBackgroundImage(backgroundImageToggle.isSelected());
	    }
	});

	JCheckBoxMenuItem backgroundColorToggleWhite = new JCheckBoxMenuItem("Background color - White");
	backgroundColorToggleWhite.addActionListener(new ActionListener() {

	    @Override
	    public void actionPerformed(ActionEvent e) {
		doShowBackgroundColor(Color.WHITE);
	    }
	});

	JCheckBoxMenuItem backgroundColorToggleBlack = new JCheckBoxMenuItem("Background color - Black");
	backgroundColorToggleBlack.addActionListener(new ActionListener() {

	    @Override
	    public void actionPerformed(ActionEvent e) {
		doShowBackgroundColor(Color.BLACK);
	    }
	});

	JCheckBoxMenuItem backgroundColorToggleCustom = new JCheckBoxMenuItem("Background color - Custom");
	backgroundColorToggleCustom.addActionListener(new ActionListener() {

	    @Override
	    public void actionPerformed(ActionEvent e) {
		doShowBackgroundColor(null);
	    }
	});

	/*
	 * NODES
	 */
	deselectActiveNodeMenu = new JMenuItem("Active deselect", WarpImageUtil
	        .getImageIcon("/images/multideselect.png"));
	deselectActiveNodeMenu.addActionListener(new ActionListener() {
	    @Override
	    public void actionPerformed(ActionEvent e) {
		// Only the single selection is cleared. The multi-select list and the demarcation polygons
		// are left as they were.
		lastSelectedWarpNode = null;
		repaint();
	    }
	});

	multiSelectDeselectAllMenu = new JMenuItem("Multi deselect", WarpImageUtil
	        .getImageIcon("/images/multideselect.png"));
	multiSelectDeselectAllMenu.addActionListener(new ActionListener() {
	    @Override
	    public void actionPerformed(ActionEvent e) {
		doDeselectMultiSelect();
	    }
	});

	multiSelectToggleRowMenu = new JMenuItem("Toggle row multiSelect", WarpImageUtil
	        .getImageIcon("/images/multiselect_row.png"));
	multiSelectToggleRowMenu.addActionListener(new ActionListener() {
	    @Override
	    public void actionPerformed(ActionEvent e) {
		doToggleRowMultiSelectMenu();
	    }
	});

	multiSelectToggleColumnMenu = new JMenuItem("Toggle column multiSelect", WarpImageUtil
	        .getImageIcon("/images/multiselect_column.png"));
	multiSelectToggleColumnMenu.addActionListener(new ActionListener() {
	    @Override
	    public void actionPerformed(ActionEvent e) {
		doToggleColumnMultiSelectMenu();
	    }
	});

	/*
	 * In order to show a radioButton selectedState we have to create a group.
	 */
	JCheckBoxMenuItem intersectionActiveNodeDisable = new JCheckBoxMenuItem("Disabble Active Node Intersections");
	intersectionActiveNodeDisable.addActionListener(new ActionListener() {

	    @Override
	    public void actionPerformed(ActionEvent e) {
		paintActiveNodeInterconnection = false;
		repaint();
	    }
	});

	JCheckBoxMenuItem intersectionActiveNodeDefaultColor = new JCheckBoxMenuItem(
	        "Active Node Intersection color - Default");
	intersectionActiveNodeDefaultColor.addActionListener(new ActionListener() {

	    @Override
	    public void actionPerformed(ActionEvent e) {
		doSetActiveNodeIntersectionColor(Color.BLUE);
	    }
	});

	JCheckBoxMenuItem intersectionActiveNodeCustomColor = new JCheckBoxMenuItem(
	        "Active Node Intersection color - Custom");
	intersectionActiveNodeCustomColor.addActionListener(new ActionListener() {

	    @Override
	    public void actionPerformed(ActionEvent e) {
		doSetActiveNodeIntersectionColor(null);
	    }
	});

	JCheckBoxMenuItem intersectionInactiveNodeDisable = new JCheckBoxMenuItem(
	        "Disable Interpolation Node Intersections");
	intersectionInactiveNodeDisable.addActionListener(new ActionListener() {

	    @Override
	    public void actionPerformed(ActionEvent e) {
		paintInactiveNodeInterconnection = false;
		repaint();
	    }
	});

	JCheckBoxMenuItem intersectionInactiveNodeDefaultColor = new JCheckBoxMenuItem(
	        "Interpolation Node Intersection color - Default");
	intersectionInactiveNodeDefaultColor.addActionListener(new ActionListener() {

	    @Override
	    public void actionPerformed(ActionEvent e) {
		doSetInactiveNodeIntersectionColor(Color.GREEN);
	    }
	});

	JCheckBoxMenuItem intersectionInactiveNodeCustomColor = new JCheckBoxMenuItem(
	        "Interpolation Node Intersection color - Custom");
	intersectionInactiveNodeCustomColor.addActionListener(new ActionListener() {

	    @Override
	    public void actionPerformed(ActionEvent e) {
		doSetInactiveNodeIntersectionColor(null);
	    }
	});

	/*
	 * In order to show a radioButton selectedState we have to create a group.
	 */
	JCheckBoxMenuItem hardEdgeActiveDefaultColor = new JCheckBoxMenuItem("Active HardEdge color - Default");
	hardEdgeActiveDefaultColor.addActionListener(new ActionListener() {

	    @Override
	    public void actionPerformed(ActionEvent e) {
		doSetHardEdgeColor(true, Color.RED);
	    }
	});

	JCheckBoxMenuItem hardEdgeActiveCustomColor = new JCheckBoxMenuItem("Active HardEdge color - Custom");
	hardEdgeActiveCustomColor.addActionListener(new ActionListener() {

	    @Override
	    public void actionPerformed(ActionEvent e) {
		doSetHardEdgeColor(true, null);
	    }
	});

	JCheckBoxMenuItem hardEdgeInactiveDefaultColor = new JCheckBoxMenuItem("Inactive HardEdge color - Default");
	hardEdgeInactiveDefaultColor.addActionListener(new ActionListener() {

	    @Override
	    public void actionPerformed(ActionEvent e) {
		doSetHardEdgeColor(false, Color.GREEN);
	    }
	});

	JCheckBoxMenuItem hardEdgeInactiveCustomColor = new JCheckBoxMenuItem("Inactive HardEdge color - Custom");
	hardEdgeInactiveCustomColor.addActionListener(new ActionListener() {

	    @Override
	    public void actionPerformed(ActionEvent e) {
		doSetHardEdgeColor(false, null);
	    }
	});

	JMenuItem menuItemFastPreview = new JMenuItem("Fast Preview", WarpImageUtil.getImageIcon("/images/presentation.png"));
	menuItemFastPreview.addActionListener(new ActionListener() {
	    @Override
	    public void actionPerformed(ActionEvent e) {
		doFastPreview();
	    }
	});

	JMenuItem menuItemResetWarpBoard = new JMenuItem("Recover from Warp Board crash", WarpImageUtil.getImageIcon("/images/presentation.png"));
	menuItemResetWarpBoard.addActionListener(new ActionListener() {
	    @Override
	    public void actionPerformed(ActionEvent e) {
		doRecoverFromWarpBoardCrash();
	    }
	});
	
	cylindricalWarpMenu = new JMenuItem("Cylindrical warp", WarpImageUtil.getImageIcon("/images/CylindricalWarp.png"));
	cylindricalWarpMenu.addActionListener(new ActionListener() {
	    @Override
	    public void actionPerformed(ActionEvent e) {
		showCylindricalWarpDialog();
	    }
	});
	

	// The group makes the image and the three colors mutually exclusive. Choosing a color unchecks
	// the image item, matching showBackGroundImage being set to false.
	ButtonGroup group = new ButtonGroup();
	group.add(backgroundImageToggle);
	group.add(backgroundColorToggleWhite);
	group.add(backgroundColorToggleBlack);
	group.add(backgroundColorToggleCustom);

	ButtonGroup groupActiveNodeIntersections = new ButtonGroup();
	groupActiveNodeIntersections.add(intersectionActiveNodeDisable);
	groupActiveNodeIntersections.add(intersectionActiveNodeDefaultColor);
	groupActiveNodeIntersections.add(intersectionActiveNodeCustomColor);

	ButtonGroup groupInactiveNodeIntersections = new ButtonGroup();
	groupInactiveNodeIntersections.add(intersectionInactiveNodeDisable);
	groupInactiveNodeIntersections.add(intersectionInactiveNodeDefaultColor);
	groupInactiveNodeIntersections.add(intersectionInactiveNodeCustomColor);
	// These initial selections match the field defaults: active interconnections painted in blue,
	// and inactive ones not painted.
	intersectionActiveNodeDefaultColor.setSelected(true);
	intersectionInactiveNodeDisable.setSelected(true);

	ButtonGroup groupHardEdgeActive = new ButtonGroup();
	groupHardEdgeActive.add(hardEdgeActiveDefaultColor);
	groupHardEdgeActive.add(hardEdgeActiveCustomColor);

	ButtonGroup groupHardEdgeInactive = new ButtonGroup();
	groupHardEdgeInactive.add(hardEdgeInactiveDefaultColor);
	groupHardEdgeInactive.add(hardEdgeInactiveCustomColor);

	// The defaults selected here match colorActiveHardEdge RED and colorInActiveHardEdge GREEN.
	hardEdgeActiveDefaultColor.setSelected(true);
	hardEdgeInactiveDefaultColor.setSelected(true);

	multiSelectMenu = new JMenu(" MultiSelect");
	multiSelectMenu.add(multiSelectDeselectAllMenu);
	multiSelectMenu.add(multiSelectToggleRowMenu);
	multiSelectMenu.add(multiSelectToggleColumnMenu);

	JMenu preferencesBackground = new JMenu(" Background");
	preferencesBackground.add(backgroundImageToggle);
	preferencesBackground.add(backgroundColorToggleWhite);
	preferencesBackground.add(backgroundColorToggleBlack);
	preferencesBackground.add(backgroundColorToggleCustom);

	JMenu preferencesNodeIntersection = new JMenu(" Active Node Intersections");
	preferencesNodeIntersection.add(intersectionActiveNodeDisable);
	preferencesNodeIntersection.add(intersectionActiveNodeDefaultColor);
	preferencesNodeIntersection.add(intersectionActiveNodeCustomColor);

	JMenu preferencesInactiveNodeIntersection = new JMenu(" Interpolation Node Intersections");
	preferencesInactiveNodeIntersection.add(intersectionInactiveNodeDisable);
	preferencesInactiveNodeIntersection.add(intersectionInactiveNodeDefaultColor);
	preferencesInactiveNodeIntersection.add(intersectionInactiveNodeCustomColor);

	JMenu preferencesHardEdges = new JMenu(" HardEdges");
	preferencesHardEdges.add(hardEdgeActiveDefaultColor);
	preferencesHardEdges.add(hardEdgeActiveCustomColor);
	preferencesHardEdges.addSeparator();
	preferencesHardEdges.add(hardEdgeInactiveDefaultColor);
	preferencesHardEdges.add(hardEdgeInactiveCustomColor);

	JMenu fastPreview = new JMenu(" Fast Preview");
	fastPreview.setIcon(WarpImageUtil.getImageIcon("/images/presentation.png"));
	fastPreview.add(menuItemFastPreview);
	fastPreview.add(menuItemResetWarpBoard);
	
	JMenu preferences = new JMenu(" Preferences");
	preferences.add(preferencesBackground);
	preferences.add(preferencesNodeIntersection);
	preferences.add(preferencesInactiveNodeIntersection);
	preferences.add(preferencesHardEdges);

	popupMenu.add(fastPreview);
	popupMenu.addSeparator();
	popupMenu.add(deselectActiveNodeMenu);
	popupMenu.add(multiSelectMenu);
	popupMenu.addSeparator();
	popupMenu.add(showFloatingMenu);
	popupMenu.add(showHardEdgesMenu);
	popupMenu.addSeparator();
	popupMenu.add(toggleFullScreenMenu);
	popupMenu.addSeparator();
	popupMenu.add(generateConfigurationFile);
	popupMenu.add(readConfigurationFile);
	popupMenu.addSeparator();
	popupMenu.add(preferences);
	popupMenu.addSeparator();
	popupMenu.add(cylindricalWarpMenu);
	popupMenu.addSeparator();
	popupMenu.add(menuItemExit);

	// Both press and release are checked because the popup trigger fires on press on some
	// platforms and on release on others.
	addMouseListener(new MouseAdapter() {
	    @Override
	    public void mousePressed(MouseEvent e) {
		maybeShowPopup(e);
	    }

	    @Override
	    public void mouseReleased(MouseEvent e) {
		maybeShowPopup(e);
	    }

	    private void maybeShowPopup(MouseEvent e) {
		if (e.isPopupTrigger()) {
		    popupMenu.show(e.getComponent(), e.getX(), e.getY());
		}
	    }
	});
    }

    /**
     * Will clear all selected warpNodes to a new empty ArrayList.
     */
    private void doDeselectMultiSelect() {
	// A fresh list replaces the old one rather than clearing it, so any caller still holding the
	// old list keeps its contents.
	multiSelectWarpNodes = new ArrayList<WarpNode>();
	repaint();
    }

    /**
     * Select or deselect all nodes in the same row as the last single selected warpNode.
     */
    private void doToggleRowMultiSelectMenu() {

	if (lastSelectedWarpNode != null) {
	    int theRow = lastSelectedWarpNode.getRow();

	    int column;
	    WarpNode tmpNode;
	    for (column = 0; column < WarpMatrix.MAX_COLS; column++) {
		tmpNode = warpMatrix.getWarpNode(theRow, column);
		toggleMultiSelectNode(tmpNode);
	    }
	    repaint();
	}
    }

    /**
     * Select or deselect all nodes in the same column as the last single selected warpNode.
     */
    private void doToggleColumnMultiSelectMenu() {
	if (lastSelectedWarpNode != null) {
	    int theColumn = lastSelectedWarpNode.getColumn();

	    int row;
	    WarpNode tmpNode;
	    for (row = 0; row < WarpMatrix.MAX_ROWS; row++) {
		tmpNode = warpMatrix.getWarpNode(row, theColumn);
		toggleMultiSelectNode(tmpNode);
	    }
	    repaint();
	}
    }

    /**
     * If selected node is not in the multiSelect - it will be added.
     * 
     * Else the node will be removed from the multiSelect array.
     * 
     * @param warpNode
     *            The given node to check.
     */
    protected void addOrRemoveMultiSelectNode(WarpNode warpNode) {

	/*
	 * Select only the warpNodes that are active.
	 */
	if (warpNode != null && warpNode.isActive()) {
	    if (multiSelectWarpNodes.contains(warpNode)) {
		logger.debug("Removing WarpNode from multiSelect");
		multiSelectWarpNodes.remove(warpNode);
	    } else {
		logger.debug("Adding WarpNode to multiSelect");
		multiSelectWarpNodes.add(warpNode);
	    }
	} else {
	    logger.debug("WarpNode is null or not active - not added to multiSelect");
	}
    }

    /**
     * Will add or remove the given WarpNode from the multiSelect WarpNode array.
     * 
     * If the WarpNode is the currently selected WarpNode - it will not be added nor toggled.
     * 
     * @param warpNode
     *            The WarpNode which will be added or removed from the array.
     */
    private void toggleMultiSelectNode(WarpNode warpNode) {
	// Each node flips on its own, so a row with some nodes already selected ends with those
	// deselected and the rest selected. Inactive nodes and the last selected node are never added
	// by a row or column toggle.
	if (warpNode.isActive() && warpNode != lastSelectedWarpNode) {
	    if (multiSelectWarpNodes.contains(warpNode)) {
		multiSelectWarpNodes.remove(warpNode);
	    } else {
		multiSelectWarpNodes.add(warpNode);
	    }
	}
    }

    /**
     * Displays or hides the background image.
     * 
     * @param isSelected
     *            True for displaying - else false.
     */
    private void doShowBackgroundImage(boolean isSelected) {
	logger.debug("doShowBackgroundImage: " + isSelected);
	showBackGroundImage = isSelected;
	repaint();
    }

    /**
     * Hides the background image and sets the background color, asking the user when no color is given.
     * 
     * @param theColor
     *            The selected color, or null for a custom color
     */
    private void doShowBackgroundColor(Color theColor) {
	logger.debug("doShowBackgroundColor");
	showBackGroundImage = false;

	if (theColor != null) {
	    backGroundColor = theColor;
	} else {
	    // JColorChooser.showDialog returns null when the user cancels, and that null is stored as
	    // the background color. Picking any color also hides the background image.
	    backGroundColor = JColorChooser.showDialog(parent, "Background Color Chooser", Color.WHITE);
	}
	repaint();
    }

    /**
     * Changes the color of the intersection between 2 active nodes.
     * 
     * @param theColor
     *            The selected color
     */
    private void doSetActiveNodeIntersectionColor(Color theColor) {
	logger.debug("doSetActiveNodeIntersectionColor");

	Color choosenColor;
	if (theColor == null) {
	    // A cancelled chooser returns null, and that null becomes the active intersection color.
	    // Painting is switched on either way.
	    choosenColor = JColorChooser.showDialog(parent, "Node Intersection Color Chooser", Color.WHITE);
	} else {
	    choosenColor = theColor;
	}
	colorActiveNodeIntersection = choosenColor;
	paintActiveNodeInterconnection = true;

	repaint();
    }

    /**
     * Changes the color of the intersection between 2 inactive nodes.
     * 
     * @param theColor
     *            The selected color
     */
    private void doSetInactiveNodeIntersectionColor(Color theColor) {
	logger.debug("doSetInactiveNodeIntersectionColor");

	Color choosenColor;
	if (theColor == null) {
	    // A cancelled chooser returns null, and that null becomes the interpolation intersection
	    // color. Painting is switched on either way.
	    choosenColor = JColorChooser.showDialog(parent, "Interpolation Node Intersection Color Chooser", Color.WHITE);
	} else {
	    choosenColor = theColor;
	}
	colorInactiveNodeIntersection = choosenColor;
	paintInactiveNodeInterconnection = true;

	repaint();
    }

    /**
     * Changes the color of the active or inactive hardEdges.
     * 
     * @param activeHardEdge
     *            True for active - false for inactive
     * @param theColor
     *            The selected color
     */
    private void doSetHardEdgeColor(boolean activeHardEdge, Color theColor) {
	logger.debug("doSetHardEdgeColor");

	Color choosenColor;
	if (theColor == null) {
	    // A cancelled chooser returns null, and that null is stored for the chosen hard-edge kind.
	    choosenColor = JColorChooser.showDialog(parent, "HardEdge Color Chooser", Color.WHITE);
	} else {
	    choosenColor = theColor;
	}

	if (activeHardEdge) {
	    colorActiveHardEdge = choosenColor;
	} else {
	    colorInActiveHardEdge = choosenColor;
	}

	repaint();
    }

    /**
     * Read a configuration file and use its contents for building the warpNode structure.
     */
    private void doReadConfigFile() {

	logger.debug("Read configuration file");

	/*
	 * Get the base directory.
	 */
	String path = System.getProperty("user.dir");
	File directoryToRead = new File(path + File.separator + "warping_configuration");

	// If the configuration subdirectory is missing, the chooser opens in the working directory.
	if (!directoryToRead.exists()) {
	    directoryToRead = new File(path);
	}

	JFileChooser fc = new JFileChooser(directoryToRead);
	int returnVal = fc.showOpenDialog(parent);

	if (returnVal == JFileChooser.APPROVE_OPTION) {
	    File selectedFile = fc.getSelectedFile();
	    logger.debug("Reading file '" + selectedFile.getName() + "'");
	    boolean isOK = WarpFileConfiguratorUtil.readConfigFile(selectedFile, warpMatrix);

	    // Only after a successful read are the floater and the cylindrical dialog refreshed, since
	    // both hold values derived from the matrix.
	    if (isOK) {
		repaint();
		if (floater != null) {
		    floater.propagateMatrix(warpMatrix);
		}
		if(cylindricalWarpDialog != null) {
		    cylindricalWarpDialog.setDefaults();
		}
	    }
	} else {
	    logger.debug("Canceled fileChooser");
	}
    }

    /**
     * Toggles the frame into fullscreen and vice-versa.
     * 
     * The floating menu is recreated afterwards if it was selected.
     */
    public void doToggleFullScreen() {
	// Dropping the reference makes doShowFloatMenu build a new FloaterDialog for the toggled
	// frame, and only when the menu item is checked.
	frameToggler.doToggleFrame();
	resetFloatMenu();
	doShowFloatMenu(showFloatingMenu.isSelected());
	
	// Full-screen toggling re-enables the cylindrical menu item even if the cylindrical dialog is
	// still open.
	if(!cylindricalWarpMenu.isEnabled()){
	    cylindricalWarpMenu.setEnabled(true);
	}
    }

    /**
     * Shows or hides the floating toolbar menu.
     * 
     * @param isVisible
     *            True for show - false for hide.
     */
    public void doShowFloatMenu(boolean isVisible) {
	logger.debug("Showing floating menu");
	// The check box is kept in step with the requested state, because this method is public and
	// can be called from outside the menu.
	showFloatingMenu.setSelected(isVisible);

	if (isVisible) {
	    if (floater == null) {
		// The dialog is created only once while shown. Closing it through its window decoration
		// unchecks the item but keeps this instance for reuse.
		floater = new FloaterDialog(parent, frameToggler, this);
		WarpUIUtil.centerBottomScreen(floater, 0);
		floater.addWindowListener(new WindowAdapter() {
		    @Override
		    public void windowClosing(WindowEvent e) {
			super.windowClosing(e);
			showFloatingMenu.setSelected(false);
		    }
		});
	    }
	    // Each time the floater is shown it is told the current mode, so a reused dialog matches a
	    // mode changed while it was hidden.
	    floater.selectNodeManipulationMode(manipulatingNodes);
	    floater.setVisible(true);
	} else {
	    if (floater != null) {
		// The increment is read before the dialog is disposed, so moves made while no floater is
		// shown keep the same step size.
		lastSelectedIncrementValue = floater.getIncrementValue();
		floater.setVisible(false);
		floater.dispose();
		floater = null;
	    }
	}
    }

    /**
     * Repaints so that the hard edges are shown or hidden.
     */
    private void doShowHardEdges() {
	repaint();
    }

    /**
     * Resets the floatingMenu to 'null' so that it will be recreated in the next event.
     */
    private void resetFloatMenu() {
	floater = null;
    }

    /**
     * Exits the application.
     */
    public void doExit() {
	frameToggler.doExit();
    }

    /**
     * Calculates a demarcation area for the selected warpNode enabing movement for only active nodes.
     * 
     * The area will be calculated as defined by the compound warpNode structure.
     * 
     * @param selectedWarpNode
     *            The given source warpNode
     */
    protected void computeDemarcationForSurroundingActiveNodes(WarpNode selectedWarpNode) {
	// A null node clears the polygon, so no move is allowed until a node is selected again.
	if (selectedWarpNode == null) {
	    demarcationOfActiveNodes = null;
	} else {
	    demarcationOfActiveNodes = getDemarcationPolygon(selectedWarpNode, true);
	}
    }

    /**
     * Calculates a demarcation area for the selected warpNode enabling movement for all nodes.
     * 
     * The area will be calculated as defined by the compound warpNode structure.
     * 
     * @param selectedWarpNode
     *            The given source warpNode.
     */
    protected void computeDemarcationForSurroundingNormalNodes(WarpNode selectedWarpNode) {
	if (selectedWarpNode == null) {
	    demarcationOfSurroundingNodes = null;
	} else {
	    demarcationOfSurroundingNodes = getDemarcationPolygon(selectedWarpNode, false);
	}
    }

    /**
     * <pre>
     * Creates and returns a new 'demarcationPolygon' based on the existing WarpNodes.
     * 
     * </pre>
     * 
     * @param node
     *            The given warpNode
     * @param onlyActive
     *            True for restricting demarcation area to active nodes only - false for inclusive
     * @return A new demarcation polygon
     */
    public Polygon getDemarcationPolygon(WarpNode node, boolean onlyActive) {

	WarpNode topLeft;
	WarpNode topMiddle;
	WarpNode topRight;
	WarpNode left;
	WarpNode right;
	WarpNode bottomLeft;
	WarpNode bottomMiddle;
	WarpNode bottomRight;

	if (onlyActive) {
	    topLeft = warpMatrix.getActiveNeighborWarpNode(node, WarpMatrix.TOP_LEFT_NODE);
	    topMiddle = warpMatrix.getActiveNeighborWarpNode(node, WarpMatrix.TOP_MIDDLE_NODE);
	    topRight = warpMatrix.getActiveNeighborWarpNode(node, WarpMatrix.TOP_RIGHT_NODE);
	    left = warpMatrix.getActiveNeighborWarpNode(node, WarpMatrix.LEFT_NODE);
	    right = warpMatrix.getActiveNeighborWarpNode(node, WarpMatrix.RIGHT_NODE);
	    bottomLeft = warpMatrix.getActiveNeighborWarpNode(node, WarpMatrix.BOTTOM_LEFT_NODE);
	    bottomMiddle = warpMatrix.getActiveNeighborWarpNode(node, WarpMatrix.BOTTOM_MIDDLE_NODE);
	    bottomRight = warpMatrix.getActiveNeighborWarpNode(node, WarpMatrix.BOTTOM_RIGHT_NODE);
	} else {
	    topLeft = warpMatrix.getNeighborWarpNode(node, WarpMatrix.TOP_LEFT_NODE);
	    topMiddle = warpMatrix.getNeighborWarpNode(node, WarpMatrix.TOP_MIDDLE_NODE);
	    topRight = warpMatrix.getNeighborWarpNode(node, WarpMatrix.TOP_RIGHT_NODE);
	    left = warpMatrix.getNeighborWarpNode(node, WarpMatrix.LEFT_NODE);
	    right = warpMatrix.getNeighborWarpNode(node, WarpMatrix.RIGHT_NODE);
	    bottomLeft = warpMatrix.getNeighborWarpNode(node, WarpMatrix.BOTTOM_LEFT_NODE);
	    bottomMiddle = warpMatrix.getNeighborWarpNode(node, WarpMatrix.BOTTOM_MIDDLE_NODE);
	    bottomRight = warpMatrix.getNeighborWarpNode(node, WarpMatrix.BOTTOM_RIGHT_NODE);
	}

	return constructPolygon(node, topLeft, topMiddle, topRight, left, right, bottomLeft, bottomMiddle, bottomRight);
    }

    /**
     * Builds a polygon based on the given WarpNodes and their relative positions towards the source node.
     * 
     * @param node
     *            The source node
     * @param topLeft
     *            The WarpNode at topLeft
     * @param topMiddle
     *            The WarpNode at topMiddle
     * @param topRight
     *            The WarpNode at topRight
     * @param left
     *            The WarpNode at left
     * @param right
     *            The WarpNode at right
     * @param bottomLeft
     *            The WarpNode at bottomLeft
     * @param bottomMiddle
     *            The WarpNode at bottomMiddle
     * @param bottomRight
     *            The WarpNode at bottomRight
     * @return The demarcation polygon
     */
    private Polygon constructPolygon(WarpNode node, WarpNode topLeft, WarpNode topMiddle, WarpNode topRight,
	    WarpNode left, WarpNode right, WarpNode bottomLeft, WarpNode bottomMiddle, WarpNode bottomRight) {

	Polygon demarcationPolygon = new Polygon();

	/*
	 * Top left
	 * 1) Top left node exists then go normal
	 * 2) Middle left node exist then use the original coordinate
	 * 3) topMiddle exist then use the original coordinate
	 * - else use the node with original coordinate
	 */
	if (topLeft != null) {
	    // Points go clockwise from top-left: TL, T, TR, R, BR, B, BL, L, then TL again. A missing
	    // corner borrows the original (unwarped) position of the side neighbour, then the middle
	    // neighbour, then the node itself. At the grid border this puts an edge through original
	    // positions, so a border node cannot be pushed past its unwarped row or column.
	    demarcationPolygon.addPoint(topLeft.getScreenX(), topLeft.getScreenY());
	} else if (left != null) {
	    demarcationPolygon.addPoint(left.getScreenXOriginal(), left.getScreenYOriginal());
	} else if (topMiddle != null) {
	    demarcationPolygon.addPoint(topMiddle.getScreenXOriginal(), topMiddle.getScreenYOriginal());
	} else {
	    // This applies only when TL, L and T are all absent, as at grid position (0,0). The corner
	    // collapses onto the node's own original position.
	    demarcationPolygon.addPoint(node.getScreenXOriginal(), node.getScreenYOriginal());
	}

	/*
	 * Top middle
	 * 1) Top middle exists then go normal
	 * 2) Use the original coordinate of the node
	 */
	if (topMiddle != null) {
	    demarcationPolygon.addPoint(topMiddle.getScreenX(), topMiddle.getScreenY());
	} else {
	    demarcationPolygon.addPoint(node.getScreenXOriginal(), node.getScreenYOriginal());
	}

	/*
	 * Top right
	 * 1) Top right node exists then go normal
	 * 2) Middle right node exist then use the original coordinate
	 * 3) topMiddle exist then use the original coordinate
	 * - else use the node with original coordinate
	 */
	if (topRight != null) {
	    demarcationPolygon.addPoint(topRight.getScreenX(), topRight.getScreenY());
	} else if (right != null) {
	    demarcationPolygon.addPoint(right.getScreenXOriginal(), right.getScreenYOriginal());
	} else if (topMiddle != null) {
	    demarcationPolygon.addPoint(topMiddle.getScreenXOriginal(), topMiddle.getScreenYOriginal());
	} else {
	    demarcationPolygon.addPoint(node.getScreenXOriginal(), node.getScreenYOriginal());
	}

	/*
	 * Middle right
	 * 1) Middle right exists then go normal
	 * 2) Use the original coordinate of the node
	 */
	if (right != null) {
	    demarcationPolygon.addPoint(right.getScreenX(), right.getScreenY());
	} else {
	    demarcationPolygon.addPoint(node.getScreenXOriginal(), node.getScreenYOriginal());
	}

	/*
	 * Bottom right
	 * 1) Bottom right node exists then go normal
	 * 2) Middle right node exist then use the original coordinate
	 * 3) bottomMiddle exist then use the original coordinate
	 * - else use the node with original coordinate
	 */
	if (bottomRight != null) {
	    demarcationPolygon.addPoint(bottomRight.getScreenX(), bottomRight.getScreenY());
	} else if (right != null) {
	    demarcationPolygon.addPoint(right.getScreenXOriginal(), right.getScreenYOriginal());
	} else if (bottomMiddle != null) {
	    demarcationPolygon.addPoint(bottomMiddle.getScreenXOriginal(), bottomMiddle.getScreenYOriginal());
	} else {
	    demarcationPolygon.addPoint(node.getScreenXOriginal(), node.getScreenYOriginal());
	}

	/*
	 * Bottom middle
	 * 1) Bottom middle exists then go normal
	 * 2) Use the original coordinate of the node
	 */
	if (bottomMiddle != null) {
	    demarcationPolygon.addPoint(bottomMiddle.getScreenX(), bottomMiddle.getScreenY());
	} else {
	    demarcationPolygon.addPoint(node.getScreenXOriginal(), node.getScreenYOriginal());
	}

	/*
	 * Bottom left
	 * 1) Bottom left node exists then go normal
	 * 2) Middle left node exist then use the original coordinate
	 * 3) bottomMiddle exist then use the original coordinate
	 * - else use the node with original coordinate
	 */
	if (bottomLeft != null) {
	    demarcationPolygon.addPoint(bottomLeft.getScreenX(), bottomLeft.getScreenY());
	} else if (left != null) {
	    demarcationPolygon.addPoint(left.getScreenXOriginal(), left.getScreenYOriginal());
	} else if (bottomMiddle != null) {
	    demarcationPolygon.addPoint(bottomMiddle.getScreenXOriginal(), bottomMiddle.getScreenYOriginal());
	} else {
	    demarcationPolygon.addPoint(node.getScreenXOriginal(), node.getScreenYOriginal());
	}

	/*
	 * Middle left
	 * 1) Middle left exists then go normal
	 * 2) Use the original coordinate of the node
	 */
	if (left != null) {
	    demarcationPolygon.addPoint(left.getScreenX(), left.getScreenY());
	} else {
	    demarcationPolygon.addPoint(node.getScreenXOriginal(), node.getScreenYOriginal());
	}

	/*
	 * Top left
	 * 1) Repeat the first point in order to close the demarcationPolygon
	 */
	if (topLeft != null) {
	    demarcationPolygon.addPoint(topLeft.getScreenX(), topLeft.getScreenY());
	} else if (left != null) {
	    demarcationPolygon.addPoint(left.getScreenXOriginal(), left.getScreenYOriginal());
	} else if (topMiddle != null) {
	    demarcationPolygon.addPoint(topMiddle.getScreenXOriginal(), topMiddle.getScreenYOriginal());
	} else {
	    demarcationPolygon.addPoint(node.getScreenXOriginal(), node.getScreenYOriginal());
	}

	return demarcationPolygon;
    }

    /**
     * Is the given warpNode part of the multiselect array?
     * 
     * @param warpNode
     *            The warpNode to check.
     * @return true/false.
     */
    protected boolean isMultiSelectNode(WarpNode warpNode) {
	return multiSelectWarpNodes.contains(warpNode);
    }

    /**
     * Moves the selected nodes, or the selected hardEdge, in the given orientation.
     * 
     * @param orientation
     *            1 = up, 2 = down, 3 = left, 4 = right
     */
    @Override
    public void doMoveActive(int orientation) {

	// Without a floater, the step is the value saved when the floater was last closed (1 before
	// any floater existed). With a floater, its current value is used.
	int incrementValue = lastSelectedIncrementValue;
	if (floater != null) {
	    incrementValue = floater.getIncrementValue();
	}

	if (manipulatingNodes) {
	    if (multiSelectWarpNodes != null && multiSelectWarpNodes.size() > 0) {
		doMoveMultiSelectActiveNodes(orientation, incrementValue);

		// Nodes added through addOrRemoveMultiSelectNode can include the last selected node. The
		// check keeps that node from moving twice by the increment in one keystroke.
		if (lastSelectedWarpNode != null && !isMultiSelectNode(lastSelectedWarpNode)) {
		    doMoveActiveNode(orientation, incrementValue);
		}

	    } else {
		doMoveActiveNode(orientation, incrementValue);
	    }
	} else {

	    doMoveActiveHardEdge(orientation);

	}
    }

    /**
     * Navigates to another node or hardEdge in the given orientation.
     * 
     * @param orientation
     *            1 = up, 2 = down, 3 = left, 4 = right
     */
    @Override
    public void doNavigate(int orientation) {
	if (manipulatingNodes) {
	    doNavigateNode(orientation);
	} else {
	    doNavigateHardEdge(orientation);
	}
    }

    @Override
    public void doCycleIncrementValues() {
	// Without a floater there is no increment cycle, and the remembered increment stays fixed.
	if (floater != null) {
	    floater.doCycleIncrementValues();
	}
    }

    private boolean doCheckCanNavigateHardEdges(int orientation) {
	boolean canNavigate = false;

	// Up/down cycles through horizontal edges and left/right through vertical edges. Navigation needs at
	// least two edges of the matching type; otherwise nothing changes and nothing is repainted.
	if ((orientation == WarpConstants.NAVIGATE_UP || orientation == WarpConstants.NAVIGATE_DOWN) && getHardEdgeCount(WarpConstants.HARD_EDGES_HORIZONTAL) > 1) {
	    canNavigate = true;
	}

	if ((orientation == WarpConstants.NAVIGATE_LEFT || orientation == WarpConstants.NAVIGATE_RIGHT) && getHardEdgeCount(WarpConstants.HARD_EDGES_VERTICAL) > 1) {
	    canNavigate = true;
	}

	return canNavigate;
    }

    private void doNavigateHardEdge(int orientation) {

	if (doCheckCanNavigateHardEdges(orientation)) {

	    if (lastSelectedHardEdge == null) {
		logger.debug("navigate HardEdge - no initial selected hardEdge, selecting a hardEdge");

		// Edge navigation with no current edge picks the first edge of the type matching the arrow
		// direction, falling back to the other type.
		if (orientation == WarpConstants.NAVIGATE_UP || orientation == WarpConstants.NAVIGATE_DOWN) {
		    if (getHardEdgeCount(WarpConstants.HARD_EDGES_HORIZONTAL) > 0) {
			lastSelectedHardEdge = warpMatrix.getWarpHardEdges(WarpConstants.HARD_EDGES_HORIZONTAL).get(0);
		    } else {
			if (getHardEdgeCount(WarpConstants.HARD_EDGES_VERTICAL) > 0) {
			    lastSelectedHardEdge = warpMatrix.getWarpHardEdges(WarpConstants.HARD_EDGES_VERTICAL).get(0);
			}
		    }
		} else {

		    if (getHardEdgeCount(WarpConstants.HARD_EDGES_VERTICAL) > 0) {
			lastSelectedHardEdge = warpMatrix.getWarpHardEdges(WarpConstants.HARD_EDGES_VERTICAL).get(0);
		    } else {

			if (getHardEdgeCount(WarpConstants.HARD_EDGES_HORIZONTAL) > 0) {
			    lastSelectedHardEdge = warpMatrix.getWarpHardEdges(WarpConstants.HARD_EDGES_HORIZONTAL).get(0);
			}

		    }

		}

	    } else {
		logger.debug("navigate HardEdge - get next/previous hardEdge");

		int index;
		List<WarpHardEdge> edges;

		// indexOf gives -1 if the edge is not in its type list, for example when it was set
		// through setActiveHardEdge. Up or left then yields 0, and down or right yields -2, which
		// wraps to the last edge.
		edges = warpMatrix.getWarpHardEdges(lastSelectedHardEdge.getTypeOfHardEdge());

		index = edges.indexOf(lastSelectedHardEdge);
		switch (orientation) {
		case WarpConstants.NAVIGATE_UP:
		case WarpConstants.NAVIGATE_LEFT:
		    index++;
		    break;
		case WarpConstants.NAVIGATE_DOWN:
		case WarpConstants.NAVIGATE_RIGHT:
		    index--;
		    break;
		default:
		    logger.debug("Unknown orientation '" + orientation + "'");
		    break;
		}

		// The index wraps around in both directions. With 3 edges, index 2 plus 1 becomes 0, and
		// index 0 minus 1 becomes 2.
		if (index > edges.size() - 1) {
		    index = 0;
		} else {
		    if (index < 0) {
			index = edges.size() - 1;
		    }
		}

		// With an empty list the wrap leaves index at 0, which fails index < size, so the
		// selection stays unchanged.
		if (index > -1 && index < edges.size()) {
		    lastSelectedHardEdge = edges.get(index);
		}
	    }

	    repaint();
	}

    }

    private void doMoveActiveHardEdge(int orientation) {
	if (lastSelectedHardEdge == null) {
	    logger.debug("move HardEdge - no hardEdge selected");
	} else {

	    if (lastSelectedHardEdge != null) {
		logger.debug("move HardEdge");

		int coords;
		// An edge is kept at least 32 px from both borders. Vertical edges are clamped against the
		// input width and horizontal ones against the input height. For example, width 1920 and coordinate
		// 1886 + 4 = 1890 is clamped to 1888.
		int pixelBoundary = 32;
		int incrementValue;

		// Vertical edges step 4 px and horizontal edges step 8 px per keystroke, and the floater
		// increment is not used here. Up and left lower the coordinate; down and right raise it.
		if (lastSelectedHardEdge.getTypeOfHardEdge() == WarpConstants.HARD_EDGES_VERTICAL) {
		    incrementValue = 4;
		} else {
		    incrementValue = 8;
		}
		coords = lastSelectedHardEdge.getCoordinate();
		switch (orientation) {
		case WarpConstants.MOVE_UP:
		case WarpConstants.MOVE_LEFT:
		    coords -= incrementValue;
		    break;
		case WarpConstants.MOVE_DOWN:
		case WarpConstants.MOVE_RIGHT:
		    coords += incrementValue;
		    break;
		default:
		    logger.debug("Unknown orientation '" + orientation + "'");
		    break;
		}

		/*
		 * Check inner-coordinate boundaries
		 */
		if (lastSelectedHardEdge.getTypeOfHardEdge() == WarpConstants.HARD_EDGES_VERTICAL) {
		    if (coords < pixelBoundary) {
			logger.debug("in LEFT boundary");
			coords = pixelBoundary;
		    } else {
			if (coords > warpMatrix.getInputResolutionWidth() - pixelBoundary) {
			    logger.debug("in RIGHT boundary");
			    coords = warpMatrix.getInputResolutionWidth() - pixelBoundary;
			}
		    }
		} else {
		    if (coords < pixelBoundary) {
			logger.debug("in TOP boundary");
			coords = pixelBoundary;
		    } else {
			if (coords > warpMatrix.getInputResolutionHeight() - pixelBoundary) {
			    logger.debug("in BOTTOM boundary");
			    coords = warpMatrix.getInputResolutionHeight() - pixelBoundary;
			}
		    }
		}

		lastSelectedHardEdge.setCoordinate(coords);
		repaint();
	    }
	}

    }

    /**
     * Selects the neighboring active node in the given orientation, or node[0][0] when none is selected.
     * 
     * @param orientation
     *            1 = up, 2 = down, 3 = left, 4 = right
     */
    private void doNavigateNode(int orientation) {
	WarpNode navigatedToNode = null;

	// With no selection, navigation picks (0,0) whatever the arrow is, without checking whether
	// that node is active.
	if (lastSelectedWarpNode == null) {
	    logger.debug("No initial selected node, selecting node[0][0]");
	    navigatedToNode = warpMatrix.getWarpNode(0, 0);
	} else {
	    logger.debug("Navigate from '" + lastSelectedWarpNode + "'");
	    switch (orientation) {
	    case WarpConstants.NAVIGATE_UP:
		navigatedToNode = warpMatrix.getActiveNodeUp(lastSelectedWarpNode);
		break;
	    case WarpConstants.NAVIGATE_DOWN:
		navigatedToNode = warpMatrix.getActiveNodeDown(lastSelectedWarpNode);
		break;
	    case WarpConstants.NAVIGATE_LEFT:
		navigatedToNode = warpMatrix.getActiveNodeLeft(lastSelectedWarpNode);
		break;
	    case WarpConstants.NAVIGATE_RIGHT:
		navigatedToNode = warpMatrix.getActiveNodeRight(lastSelectedWarpNode);
		break;
	    default:
		logger.debug("Unknown orientation '" + orientation + "'");
		break;
	    }
	}

	// At the grid edge, or for an unknown orientation, the selection stays put and nothing is
	// repainted.
	if (navigatedToNode == null) {
	    logger.debug("Could not navigate to requested node, staying put.");
	} else {
	    logger.debug("Navigate to '" + navigatedToNode + "'");
	    lastSelectedWarpNode = navigatedToNode;
	    repaint();
	}
    }

    private void doMoveActiveNode(int orientation, int increment) {
	logger.debug("move '" + orientation + "' increment '" + increment + "'");
	// With no selection, a move first selects (0,0) and computes both of its polygons, as paint
	// does.
	if (lastSelectedWarpNode == null) {
	    logger.debug("No initial selected node, selecting node[0][0]");
	    lastSelectedWarpNode = warpMatrix.getWarpNode(0, 0);
	    computeDemarcationForSurroundingActiveNodes(lastSelectedWarpNode);
	    computeDemarcationForSurroundingNormalNodes(lastSelectedWarpNode);
	}

	int tmpX = lastSelectedWarpNode.getScreenX();
	int tmpY = lastSelectedWarpNode.getScreenY();

	switch (orientation) {
	case WarpConstants.MOVE_UP:
	    tmpY -= increment;
	    break;
	case WarpConstants.MOVE_DOWN:
	    tmpY += increment;
	    break;
	case WarpConstants.MOVE_LEFT:
	    tmpX -= increment;
	    break;
	case WarpConstants.MOVE_RIGHT:
	    tmpX += increment;
	    break;
	default:
	    logger.debug("Unknown orientation '" + orientation + "'");
	    break;
	}

	/*
	 * Compensate the position of the node - so that the nodeCoordinate does not go out of range of the unwarped grid. Will still allow the node to bulge out of the grid
	 * - where the interconnection stays inside the border.
	 */
	int testX = tmpX;
	int testY = tmpY;
	// Polygon.contains counts a point on the right or bottom edge as outside, so a node sitting
	// exactly on the input width or height would always be rejected. The test therefore uses a
	// copy pulled in by one pixel, while the node still stores the unshifted tmpX/tmpY. For
	// example, with width 1920 and tmpX 1920, the test uses 1919.
	if (tmpX == (warpMatrix.getInputResolutionWidth())) {
	    testX--;
	}
	if (tmpY == (warpMatrix.getInputResolutionHeight())) {
	    testY--;
	}

	// The move is refused while demarcationOfSurroundingNodes is null. Only
	// computeDemarcationForSurroundingNormalNodes fills that field.
	if (demarcationOfSurroundingNodes == null || !demarcationOfSurroundingNodes.contains(testX, testY)) {
	    logger.debug("outside demarcation polygon...");
	} else {
	    // Only the unshifted coordinates are stored. The one-pixel shift above is used for the
	    // containment test alone.
	    lastSelectedWarpNode.setScreenX(tmpX);
	    lastSelectedWarpNode.setScreenY(tmpY);
	    repaint();
	}

    }

    /**
     * Moves the given multiSelect array of warpNodes based on the given orientation and pixel-increment.
     * 
     * @param orientation
     *            The orientation (1 = up, 2 = down, 3 = left, 4 = right)
     * @param increment
     *            The pixel-increment
     */
    protected void doMoveMultiSelectActiveNodes(int orientation, int increment) {
	int tmpX;
	int tmpY;
	Polygon tmpPolygon;
	for (WarpNode tmpNode : multiSelectWarpNodes) {
	    tmpX = tmpNode.getScreenX();
	    tmpY = tmpNode.getScreenY();

	    switch (orientation) {
	    case WarpConstants.MOVE_UP:
		tmpY -= increment;
		break;
	    case WarpConstants.MOVE_DOWN:
		tmpY += increment;
		break;
	    case WarpConstants.MOVE_LEFT:
		tmpX -= increment;
		break;
	    case WarpConstants.MOVE_RIGHT:
		tmpX += increment;
		break;
	    default:
		logger.debug("Unknown orientation '" + orientation + "'");
		break;
	    }

	    /*
	     * Compensate the position of the node - so that the nodeCoordinate does not go out of range of the unwarped grid. Will still allow the node to bulge out of the
	     * grid - where the interconnection stays inside the border.
	     */
	    int testX = tmpX;
	    int testY = tmpY;
	    // A position exactly on the input width or height is tested one pixel inside, because
	    // Polygon.contains treats the right and bottom edges as outside. The stored coordinates
	    // are left unshifted.
	    if (tmpX == (warpMatrix.getInputResolutionWidth())) {
		testX--;
	    }
	    if (tmpY == (warpMatrix.getInputResolutionHeight())) {
		testY--;
	    }

	    // The polygon is rebuilt for each node from its neighbours' current positions. Nodes
	    // earlier in the list have already moved, so a later neighbour is bounded by their new
	    // positions, and the list order can change which moves are accepted.
	    tmpPolygon = getDemarcationPolygon(tmpNode, false);
	    if (tmpPolygon.contains(testX, testY)) {
		tmpNode.setScreenX(tmpX);
		tmpNode.setScreenY(tmpY);
	    } else {
		logger.debug("outside demarcation polygon...");
	    }
	}
	repaint();

    }

    @Override
    public void checkAfterDecreasingTotalActiveNodes() {

	// A new node is chosen only when the current selection has become inactive. A null selection
	// is left as it is.
	if (lastSelectedWarpNode != null && !lastSelectedWarpNode.isActive()) {
	    logger.debug("The lastSelectedWarpNode is not active anymore, selecting another node.");
	    // middle of the grid
	    int col = 16;
	    int row = 12;

	    lastSelectedWarpNode = warpMatrix.getWarpNode(row, col);
	    if (!lastSelectedWarpNode.isActive()) {
		lastSelectedWarpNode = warpMatrix.getWarpNode(0, 0);
		if (!lastSelectedWarpNode.isActive()) {
		    throw new IllegalStateException("Node should be active.");
		}
	    }
	} else {
	    logger.debug("The lastSelectedWarpNode is still active");
	}
    }

    /**
     * Toggles the given manipulationMode if not already in that mode.
     * 
     * @param manipulationMode
     *            The given manipulationMode (1 = nodes, 2 = hard edges)
     */
    @Override
    public void doToggleManipulationMode(int manipulationMode) {

	// The mode starts at -1, so the first call with 1 or 2 always applies. An unknown mode throws
	// before any field is changed.
	if (this.manipulationMode == manipulationMode) {
	    logger.debug("Already in correct manipulation mode.");
    	} else {
    	    logger.debug("doToggleManipulationMode");
    	    if (manipulationMode == WarpConstants.MANIPULATE_NODES) {
    		manipulatingNodes = true;
    	    } else if (manipulationMode == WarpConstants.MANIPULATE_HARD_EDGES) {
    		manipulatingNodes = false;
    	    } else {
    		throw new IllegalArgumentException("Manipulation mode is unknown.");
    	    }
    	    this.manipulationMode = manipulationMode;
    	    // In hard-edge mode the full-screen toggle, hard-edge visibility and all multi-select
    	    // items are disabled. They are enabled again only by switching back to node mode.
    	    toggleFullScreenMenu.setEnabled(manipulatingNodes);
    	    showHardEdgesMenu.setEnabled(manipulatingNodes);
    
    	    multiSelectMenu.setEnabled(manipulatingNodes);
    	    multiSelectDeselectAllMenu.setEnabled(manipulatingNodes);
    	    multiSelectToggleRowMenu.setEnabled(manipulatingNodes);
    	    multiSelectToggleColumnMenu.setEnabled(manipulatingNodes);
    
    	    repaint();
    	}
    }

    @Override
    public int getHardEdgeCount(int typeOfHardEdge) {
	// getWarpHardEdges must return a list and not null for any type asked for here (1 or 2).
	return warpMatrix.getWarpHardEdges(typeOfHardEdge).size();
    }

    @Override
    public void setActiveHardEdge(WarpHardEdge hardEdge) {
	// The edge need not belong to either list. Navigation then restarts from the first or last
	// edge of its type.
	lastSelectedHardEdge = hardEdge;
	repaint();
    }

    @Override
    public WarpHardEdge getActiveHardEdge() {
	return lastSelectedHardEdge;
    }
    
    private void doFastPreview(){
	logger.debug("Invoking fast preview");
	frameToggler.doFastPreview();
    }
    
    private void doRecoverFromWarpBoardCrash(){
        logger.debug("Invoking reset warp board");
        frameToggler.doResetWarpBoard();
    }
    
    private void showCylindricalWarpDialog(){
	if(cylindricalWarpDialog == null){
	    // The dialog is created once and reused, keeping the matrix that was current when it was
	    // first opened.
	    cylindricalWarpDialog = new CylindricalWarpDialog(parent, frameToggler, this, warpMatrix);
	}

	Toolkit toolkit = Toolkit.getDefaultToolkit();
	Dimension screenSize = toolkit.getScreenSize();
	// The dialog is centred horizontally and placed 170 px above the screen bottom. For example,
	// on a 1920 x 1080 screen a 600 x 300 dialog goes to x 660, y 610.
	int x = (screenSize.width  - cylindricalWarpDialog.getWidth()) / 2;
	int y = screenSize.height - cylindricalWarpDialog.getHeight() - 170;

	// Set the new frame location
	cylindricalWarpDialog.setLocation(x, y);
	cylindricalWarpDialog.setVisible(true);
	
	syncWithCylindricalFloaterStatus(true);
    }
    /**
     * The Thread is never started; invokeLater only calls its run method on the event dispatch
     * thread. The menu state and flag therefore change in the same queue as painting.
     */
    public void syncWithCylindricalFloaterStatus(final boolean isVisible) {
	// 1) Toggle the paintInactiveNodeInterconnection variable
	// 2) Disable-enable the Cylindrical menu item
	// 3) Repaint the show the new representation of the interconnection mesh
	Thread showInterconnectionThread = new Thread("showInterconnectionThread") {
	    @Override
	    public void run() {
		// While the cylindrical dialog is visible, its menu item is disabled and inactive
		// interconnections are painted. Passing false restores both.
		cylindricalWarpMenu.setEnabled(!isVisible);
		paintInactiveNodeInterconnection = isVisible;
		repaint();
	    }
	};
	SwingUtilities.invokeLater(showInterconnectionThread);
    }
    
    @Override
    public void doResetGrid() {
	frameToggler.doResetGrid();
    }
}
