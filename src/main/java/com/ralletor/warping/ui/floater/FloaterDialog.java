/*
 * A tool dialog that lets the user switch between node and hard-edge editing, step between items,
 * move the active one and watch its coordinates and warning status. Button clicks run Swing
 * actions that forward to two collaborators: frameToggler takes save, exit, node-count, grid
 * reset, hard-edge add and delete and preview commands, and floaterListener takes moves,
 * navigation and mode changes and reports hard-edge counts. The dialog registers itself as key
 * listener on every component, including ones added later, so arrow keys work whichever child has
 * focus. The owner pushes state back in through propagateNodeCoords, propagateMatrix and
 * propagateHardEdgeCoords. The mode methods and syncHardEdgeActions keep the enabled buttons in
 * line with the current mode and edge counts.
 */
package com.ralletor.warping.ui.floater;

import com.ralletor.afw.log.Logger;
import com.ralletor.warping.dao.WarpHardEdge;
import com.ralletor.warping.dao.WarpMatrix;
import com.ralletor.warping.dao.WarpNode;
import com.ralletor.warping.ui.FrameToggler;
import com.ralletor.warping.ui.WarpConstants;
import com.ralletor.warping.ui.util.WarpImageUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;

/**
 * Floating tool dialog for manipulating the warping nodes and hard edges.
 * Movement codes: 1 = up, 2 = down, 3 = left, 4 = right.
 * Hard edge types: 1 = vertical, 2 = horizontal.
 * Indicator levels: 0 = OK, 1 = warning, 2 = error.
 */
public class FloaterDialog extends JDialog implements ContainerListener, KeyListener {

    /**
     * Created for the runtime class through getClass(), so a subclass logs under its own name; in
     * this class only doCycleIncrementValues writes to it.
     */
    protected Logger logger = Logger.getInstanceFor(getClass());
    
    /**
     * Receives the application-level commands: save, exit, node count changes, grid reset,
     * hard-edge add and delete, and fast preview.
     */
    private FrameToggler frameToggler;
    /**
     * Title shown while the pointer is over no button; createJButton replaces it with a button's
     * tooltip text on hover and puts this back on exit.
     */
    private String defaultTitle = "Floater";
    
    /**
     * Each action is built in initActions and backs one button or radio button, so enabling or
     * disabling an action greys out its control; this is how the mode methods limit what the user
     * can press.
     */
    private AbstractAction manipulateNodesAction;
    private AbstractAction manipulateHardEdgesAction;
    private AbstractAction saveAndExitAction;
    private AbstractAction saveAction;
    private AbstractAction increaseActiveNodesAction;
    private AbstractAction decreaseActiveNodesAction;
    private AbstractAction resetGridAction;
    private AbstractAction addHardEdgeVerticalAction;
    private AbstractAction addHardEdgeHorizontalAction;
    private AbstractAction deleteHardEdgeAction;
    private AbstractAction moveLeftAction;
    private AbstractAction moveRightAction;
    private AbstractAction moveUpAction;
    private AbstractAction moveDownAction;
    private AbstractAction navigateLeftAction;
    private AbstractAction navigateRightAction;
    private AbstractAction navigateUpAction;
    private AbstractAction navigateDownAction;
    private AbstractAction fastPreviewAction;
    
    /**
     * Read-outs filled by propagateNodeCoords and propagateHardEdgeCoords; they show NA until the
     * first state is pushed in.
     */
    private JLabel rowPositionOutput; 
    private JLabel columnPositionOutput;
    private JLabel xPositionOutput;
    private JLabel yPositionOutput;
    private JLabel horizontalMovedPercentageOutput;
    private JLabel verticalMovedPercentageOutput;
    /**
     * Icon labels: the first reflects the selected node's combined level, the second the worst
     * level found over the whole matrix.
     */
    private JLabel statusIndicatorCurrentSelectedNode;
    private JLabel statusIndicatorMatrix;
    /**
     * Step selector holding Integer items; reach it through getIncrementInput, which creates it on
     * first use.
     */
    private JComboBox incrementInput;
    
    /**
     * Both go into one ButtonGroup, so exactly one mode is selected at a time.
     */
    private JRadioButton manipulateNodes;
    private JRadioButton manipulateHardEdges;
    
    /**
     * Receives per-item operations (move, navigate, mode change) and answers the hard-edge counts
     * that syncHardEdgeActions relies on.
     */
    private FloaterListener floaterListener;
    
    public FloaterDialog(JFrame owner, FrameToggler frameToggler, FloaterListener floaterListener) {
        super(owner);
        this.frameToggler = frameToggler;
        this.floaterListener = floaterListener;
        // Actions must exist before initUI, because every button is constructed from an action
        // field; built the other way round, the buttons would have no action.
        initActions();
        initUI();
        // Runs after the whole component tree is built so the recursive walk reaches every child.
        addKeyAndContainerListenerRecursively(this);
        // manipulateNodes starts selected, but setSelected fires no ActionEvent, so
        // doManipulateNodes does not run at start-up; these lines reproduce its hard-edge part so
        // the initial state matches node mode.
        addHardEdgeVerticalAction.setEnabled(false);
        deleteHardEdgeAction.setEnabled(false);
        addHardEdgeHorizontalAction.setEnabled(false);
        setTitle(defaultTitle);
        // Sized once from the finished layout; together with setResizable(false) the dialog keeps
        // this size.
        pack();
        setResizable(false);
    }
    
    /**
     * Walks the component tree depth-first, making the dialog the key listener of every component
     * and the container listener of every container, so a key press reaches keyPressed whichever
     * child has focus. Removing before adding stops a component from receiving the listener twice
     * when it is visited again, for example when componentAdded re-walks a subtree.
     */
    private void addKeyAndContainerListenerRecursively(Component component) {
        component.removeKeyListener(this);
        component.addKeyListener(this);
        if(component instanceof Container) {
            Container cont = (Container)component;
            cont.removeContainerListener(this);
            cont.addContainerListener(this);
            Component[] children = cont.getComponents();
            for(int i = 0; i < children.length; i++) {
                addKeyAndContainerListenerRecursively(children[i]);
            }
        }    
    }

    /**
     * Extends the registration to components added after construction, including all of their
     * children.
     */
    public void componentAdded(ContainerEvent e) {
        addKeyAndContainerListenerRecursively(e.getChild());
    }

    /**
     * Components removed from a container keep the listeners attached; nothing here undoes the
     * registration.
     */
    public void componentRemoved(ContainerEvent e) {
        // do nothing
    }

    public void keyPressed(KeyEvent e) {
        if (e.getModifiers() == KeyEvent.CTRL_MASK) {
            // move the active item
            if (e.getKeyCode() == KeyEvent.VK_UP) {
                floaterListener.doMoveActive(WarpConstants.MOVE_UP);
            } else if (e.getKeyCode() == KeyEvent.VK_DOWN) {
                floaterListener.doMoveActive(WarpConstants.MOVE_DOWN);
            } else if (e.getKeyCode() == KeyEvent.VK_LEFT) {
                floaterListener.doMoveActive(WarpConstants.MOVE_LEFT);
            } else if (e.getKeyCode() == KeyEvent.VK_RIGHT) {
                floaterListener.doMoveActive(WarpConstants.MOVE_RIGHT);
            }else if (e.getKeyCode() == KeyEvent.VK_I) {
                // Also works while the step box is disabled in hard-edge mode, since
                // setSelectedIndex does not check whether the box is enabled.
                doCycleIncrementValues();
            }
        } else {
            //navigate
            if (e.getKeyCode() == KeyEvent.VK_UP) {
                floaterListener.doNavigate(WarpConstants.NAVIGATE_UP);
            } else if (e.getKeyCode() == KeyEvent.VK_DOWN) {
                floaterListener.doNavigate(WarpConstants.NAVIGATE_DOWN);
            } else if (e.getKeyCode() == KeyEvent.VK_LEFT) {
                floaterListener.doNavigate(WarpConstants.NAVIGATE_LEFT);
            } else if (e.getKeyCode() == KeyEvent.VK_RIGHT) {
                floaterListener.doNavigate(WarpConstants.NAVIGATE_RIGHT);
            }
        }
    }

    public void keyReleased(KeyEvent e) {
        // do nothing
    }

    public void keyTyped(KeyEvent e) {
        // do nothing
    }
    
    /**
     * Names are empty so buttons show only their icon; createJButton supplies the tooltip.
     */
    private void initActions() {
        
        // Clicking the exit button goes through doExit to frameToggler.doExit; what exiting
        // involves is decided there.
        saveAndExitAction = new AbstractAction("", WarpImageUtil.getImageIcon("/images/delete.png")){
            public void actionPerformed(ActionEvent e) {
                doExit();
            }
        };
        
        saveAction = new AbstractAction("", WarpImageUtil.getImageIcon("/images/disk_blue.png")){
            public void actionPerformed(ActionEvent e) {
                doSave();
            }
        };
        
        increaseActiveNodesAction = new AbstractAction("", WarpImageUtil.getImageIcon("/images/nodes_increase.png")){
            public void actionPerformed(ActionEvent e) {
                doIncreaseActiveNodes();
            }
        };
        
        decreaseActiveNodesAction = new AbstractAction("", WarpImageUtil.getImageIcon("/images/nodes_decrease.png")){
            public void actionPerformed(ActionEvent e) {
                doDecreaseActiveNodes();
            }
        };
        
        resetGridAction = new AbstractAction("", WarpImageUtil.getImageIcon("/images/table.png")){
            public void actionPerformed(ActionEvent e) {
                doResetGrid();
            }
        };
        
        // Move actions pass a direction code to floaterListener.doMoveActive, shifting the active
        // item itself.
        moveLeftAction = new AbstractAction("", WarpImageUtil.getImageIcon("/images/arrow_left_blue.png")){
            public void actionPerformed(ActionEvent e) {
                doMove(WarpConstants.MOVE_LEFT);
            }
        };
        
        moveRightAction = new AbstractAction("", WarpImageUtil.getImageIcon("/images/arrow_right_blue.png")){
            public void actionPerformed(ActionEvent e) {
                doMove(WarpConstants.MOVE_RIGHT);
            }
        };
        
        moveUpAction = new AbstractAction("", WarpImageUtil.getImageIcon("/images/arrow_up_blue.png")){
            public void actionPerformed(ActionEvent e) {
                doMove(WarpConstants.MOVE_UP);
            }
        };
        
        moveDownAction = new AbstractAction("", WarpImageUtil.getImageIcon("/images/arrow_down_blue.png")){
            public void actionPerformed(ActionEvent e) {
                doMove(WarpConstants.MOVE_DOWN);
            }
        };
        
        // Navigate actions pass a direction code to floaterListener.doNavigate, which selects a
        // different item instead of moving one.
        navigateLeftAction = new AbstractAction("", WarpImageUtil.getImageIcon("/images/nav_left_blue.png")){
            public void actionPerformed(ActionEvent e) {
                doNavigate(WarpConstants.NAVIGATE_LEFT);
            }
        };
        
        navigateRightAction = new AbstractAction("", WarpImageUtil.getImageIcon("/images/nav_right_blue.png")){
            public void actionPerformed(ActionEvent e) {
                doNavigate(WarpConstants.NAVIGATE_RIGHT);
            }
        };
        
        navigateUpAction = new AbstractAction("", WarpImageUtil.getImageIcon("/images/nav_up_blue.png")){
            public void actionPerformed(ActionEvent e) {
                doNavigate(WarpConstants.NAVIGATE_UP);
            }
        };
        
        navigateDownAction = new AbstractAction("", WarpImageUtil.getImageIcon("/images/nav_down_blue.png")){
            public void actionPerformed(ActionEvent e) {
                doNavigate(WarpConstants.NAVIGATE_DOWN);
            }
        };
        
        // The two mode actions keep text names because they back radio buttons rather than icon
        // buttons.
        manipulateNodesAction = new AbstractAction("Manipulate Nodes"){
            public void actionPerformed(ActionEvent e) {
                doManipulateNodes();
            }
        };
        
        manipulateHardEdgesAction = new AbstractAction("Manipulate Hard Edges"){
            public void actionPerformed(ActionEvent e) {
                doManipulateHardEdges();
            }
        };
        
        // Both add actions share doAddHardEdge and differ only in the orientation code; the
        // constructor disables them because the dialog starts in node mode.
        addHardEdgeVerticalAction = new AbstractAction("", WarpImageUtil.getImageIcon("/images/column_add.png")){
            public void actionPerformed(ActionEvent e) {
                doAddHardEdge(WarpConstants.HARD_EDGES_VERTICAL);
            }
        };
        
        addHardEdgeHorizontalAction = new AbstractAction("", WarpImageUtil.getImageIcon("/images/row_add.png")){
            public void actionPerformed(ActionEvent e) {
                doAddHardEdge(WarpConstants.HARD_EDGES_HORIZONTAL);
            }
        };
        
        // Deletes whichever hard edge is active, then re-syncs the enabled controls.
        deleteHardEdgeAction = new AbstractAction("", WarpImageUtil.getImageIcon("/images/active_delete.png")){
            public void actionPerformed(ActionEvent e) {
                doDeleteActiveHardEdge();
            }
        };
        
        // Never disabled by any method here, so preview stays available in both modes, as do save
        // and exit.
        fastPreviewAction = new AbstractAction("", WarpImageUtil.getImageIcon("/images/presentation.png")){
            public void actionPerformed(ActionEvent e) {
                doFastPreview();
            }
        };
        
    }
    
    private void initUI() {
        
        // createJButton gives each button its tooltip, which also becomes the dialog title while
        // the pointer rests on it.
        JButton exit = createJButton("Exit application", saveAndExitAction);
        JButton save = createJButton("Save configuration", saveAction);
        JButton increaseActiveNodes = createJButton("Increase active nodes", increaseActiveNodesAction);
        JButton decreaseActiveNodes = createJButton("Decrease active nodes", decreaseActiveNodesAction);
        JButton resetGrid = createJButton("Reset grid", resetGridAction);
        JButton addHardEdgeVertical = createJButton("Add HardEdge Vertical", addHardEdgeVerticalAction);
        JButton addHardEdgeHorizontal = createJButton("Add HardEdge Horizontal", addHardEdgeHorizontalAction);
        JButton deleteHardEdge = createJButton("Remove Active HardEdge", deleteHardEdgeAction);
        JButton fastPreview = createJButton("Fast preview of warping configuration", fastPreviewAction);
 
        statusIndicatorMatrix = new JLabel(WarpImageUtil.getImageIcon("/images/gear_ok.png"));
        statusIndicatorMatrix.setToolTipText("Status of all nodes");
        
        // Every component shares grid row 0. Left to right: mode radios, node count buttons,
        // reset, hard-edge buttons, coordinates, navigation, movement, matrix status, preview,
        // save, exit.
        setLayout(new GridBagLayout());
        
        // Most cells get top inset 0 and left inset 10; the navigation and movement panels use a
        // top inset of 5 instead.
        int insetTop = 0;
        int insetHorizontal = 10;
        
        int row = 0;
        // column is pre-incremented at each add, so the first component lands in column 1 and
        // column 0 stays empty.
        int column = 0;
        JPanel manipulationPanel = getManipulationPanel();
        add(manipulationPanel, new GridBagConstraints(++column, row, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(insetTop, insetHorizontal, 0, 0), 0, 0));
        add(increaseActiveNodes, new GridBagConstraints(++column, row, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(insetTop, insetHorizontal, 0, 0) , 0, 0));
        add(decreaseActiveNodes, new GridBagConstraints(++column, row, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(insetTop, insetHorizontal, 0, 0) , 0, 0));
        add(resetGrid, new GridBagConstraints(++column, row, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(insetTop, insetHorizontal, 0, 0) , 0, 0));
        add(addHardEdgeVertical, new GridBagConstraints(++column, row, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(insetTop, insetHorizontal, 0, 0), 0, 0));
        add(addHardEdgeHorizontal, new GridBagConstraints(++column, row, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(insetTop, insetHorizontal, 0, 0), 0, 0));
        add(deleteHardEdge, new GridBagConstraints(++column, row, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(insetTop, insetHorizontal, 0, 0) , 0, 0));
        
        JPanel coordsPanel = getCoordsPanel();
        add(coordsPanel, new GridBagConstraints(++column, row, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(insetTop, insetHorizontal, 0, 0), 0, 0));
       
        JPanel navigationPanel = getNavigationPanel();
        
        add(navigationPanel, new GridBagConstraints(++column, row, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, insetHorizontal, 0, 0), 0, 0));
        
        JPanel movementPanel = getMovementPanel();
        // From the movement panel onward, cells also get a right inset of 10, spacing the last
        // five cells on both sides.
        add(movementPanel, new GridBagConstraints(++column, row, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, insetHorizontal, 0, insetHorizontal), 0, 0));
        
        
        add(statusIndicatorMatrix, new GridBagConstraints(++column, row, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(insetTop, insetHorizontal, 0,  insetHorizontal), 0, 0));
 
        add(fastPreview, new GridBagConstraints(++column, row, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(insetTop, insetHorizontal, 0, insetHorizontal), 0, 0));
        add(save, new GridBagConstraints(++column, row, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(insetTop, insetHorizontal, 0, insetHorizontal), 0, 0));
        add(exit, new GridBagConstraints(++column, row, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(insetTop, insetHorizontal, 0, insetHorizontal), 0, 0));
        
    }


    
    /**
     * Stacks the two mode radio buttons in one column; clicking either runs its action, which
     * calls doManipulateNodes or doManipulateHardEdges.
     */
    private JPanel getManipulationPanel() {
        JPanel panel = new JPanel(new GridBagLayout());
        // selects the node manipulation mode
        manipulateNodes = new JRadioButton(manipulateNodesAction);
        // The mnemonic key clicks the radio button, running its action exactly as a mouse click
        // would.
        manipulateNodes.setMnemonic(KeyEvent.VK_N);
        
        // selects the hard edge manipulation mode
        manipulateHardEdges = new JRadioButton(manipulateHardEdgesAction);
        manipulateHardEdges.setMnemonic(KeyEvent.VK_H);
        manipulateHardEdges.setToolTipText("<html><ul><li>HardeEdges should stay 32 pixels from border</li>" +
                                    "<li>Vertical hardEdges are a multiple of 4 pixels</li>" + 
                                    "<li>Horizontal hardEdges are a multiple of 8 pixels</li></ul></html>");
        ButtonGroup group = new ButtonGroup();
        group.add(manipulateNodes);
        group.add(manipulateHardEdges);
        // setSelected changes only the button state, so no mode action runs here.
        manipulateNodes.setSelected(true);
        // Not focusable: the group's own arrow-key selection would switch the mode on the floater's navigation keys.
        manipulateNodes.setFocusable(false);
        manipulateHardEdges.setFocusable(false);
        
        panel.add(manipulateNodes, new GridBagConstraints(1, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        panel.add(manipulateHardEdges, new GridBagConstraints(1, 2, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
       
        return panel;
    }
    
    /**
     * Lays out two rows of read-outs: row, X and horizontal percentage on top, column, Y and
     * vertical percentage below, with the node status icon at the right spanning both rows.
     */
    private JPanel getCoordsPanel() {
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
        
        JLabel rowLabel = new JLabel("Row:"); 
        JLabel columnLabel = new JLabel("Column:");
        JLabel xLabel = new JLabel("X:");
        JLabel yLabel = new JLabel("Y:");
        
         rowPositionOutput = new JLabel("NA"); 
         columnPositionOutput = new JLabel("NA"); 
         xPositionOutput = new JLabel("NA"); 
         yPositionOutput = new JLabel("NA"); 
         horizontalMovedPercentageOutput = new JLabel("NA%");
         verticalMovedPercentageOutput = new JLabel("NA%");

         rowPositionOutput.setHorizontalAlignment(SwingConstants.RIGHT);
         columnPositionOutput.setHorizontalAlignment(SwingConstants.RIGHT);
         xPositionOutput.setHorizontalAlignment(SwingConstants.RIGHT);
         yPositionOutput.setHorizontalAlignment(SwingConstants.RIGHT);
         horizontalMovedPercentageOutput.setHorizontalAlignment(SwingConstants.RIGHT);
         verticalMovedPercentageOutput.setHorizontalAlignment(SwingConstants.RIGHT);
         
         // Fixed preferred sizes make the read-out widths independent of their text, so the layout
         // does not follow the length of the value shown.
         Dimension rowColumnDimension = new Dimension(20,20);
         rowPositionOutput.setPreferredSize(rowColumnDimension); 
         columnPositionOutput.setPreferredSize(rowColumnDimension);
         
         Dimension coordinateDimension = new Dimension(30,20);
         xPositionOutput.setPreferredSize(coordinateDimension); 
         yPositionOutput.setPreferredSize(coordinateDimension); 
         
         Dimension percentageDimension = new Dimension(60,20);
         horizontalMovedPercentageOutput.setPreferredSize(percentageDimension);
         verticalMovedPercentageOutput.setPreferredSize(percentageDimension);
         
         int row = 0;
         panel.add(rowLabel, new GridBagConstraints(0, row, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
         panel.add(rowPositionOutput, new GridBagConstraints(1, row, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
         panel.add(xLabel, new GridBagConstraints(2, row, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 15, 0, 0), 0, 0));
         panel.add(xPositionOutput, new GridBagConstraints(3, row, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
         panel.add(horizontalMovedPercentageOutput, new GridBagConstraints(4, row, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));   
         // Created mid-layout but kept in a field so propagateNodeCoords can swap its icon later.
         statusIndicatorCurrentSelectedNode = new JLabel(WarpImageUtil.getImageIcon("/images/gear_ok.png"));
         statusIndicatorCurrentSelectedNode.setToolTipText("Status of current selected node");
         
        // A grid height of 2 makes the icon span both rows of the panel.
        panel.add(statusIndicatorCurrentSelectedNode, new GridBagConstraints(5, row, 1, 2, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
        row = 1;
        panel.add(columnLabel, new GridBagConstraints(0, row, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
        panel.add(columnPositionOutput, new GridBagConstraints(1, row, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        panel.add(yLabel, new GridBagConstraints(2, row, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 15, 0, 0), 0, 0));
        panel.add(yPositionOutput, new GridBagConstraints(3, row, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        panel.add(verticalMovedPercentageOutput, new GridBagConstraints(4, row, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
        return panel;

    }
    
    
    /**
     * Builds a cross: up and down stacked in the middle column, while left and right each span
     * both rows and their top inset of 10 lowers them to sit between up and down.
     */
    private JPanel getNavigationPanel() {
        
        JPanel panel = new JPanel(new GridBagLayout());
        
        JButton navigateUp = createJButton("Navigate up", navigateUpAction);
        JButton navigateDown = createJButton("Navigate down", navigateDownAction);
        JButton navigateLeft = createJButton("Navigate left", navigateLeftAction);
        JButton navigateRight = createJButton("Navigate right", navigateRightAction);
       
        panel.add(navigateLeft, new GridBagConstraints(0, 1, 1, 2, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(10, 0, 0, 0), 0, 0));
        panel.add(navigateUp, new GridBagConstraints(1, 1, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        panel.add(navigateDown, new GridBagConstraints(1, 2, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        panel.add(navigateRight, new GridBagConstraints(2, 1, 1, 2, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(10, 0, 0, 0), 0, 0));
        
        return panel;
    }
    
    
    /**
     * Same cross layout as the navigation panel, with the step label and selector added to its
     * right in row 1.
     */
    private JPanel getMovementPanel() {
        
        JPanel panel = new JPanel(new GridBagLayout());
        
        JButton moveUp = createJButton("Move up", moveUpAction);
        JButton moveDown = createJButton("Move down", moveDownAction);
        JButton moveLeft = createJButton("Move left", moveLeftAction);
        JButton moveRight = createJButton("Move right", moveRightAction);
        
        panel.add(moveLeft, new GridBagConstraints(0, 1, 1, 2, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(10, 0, 0, 0), 0, 0));
        panel.add(moveUp, new GridBagConstraints(1, 1, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        panel.add(moveDown, new GridBagConstraints(1, 2, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        panel.add(moveRight, new GridBagConstraints(2, 1, 1, 2, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(10, 0, 0, 0), 0, 0));
        
        //add the increment ComboBox
        panel.add(new JLabel("step") , new GridBagConstraints(3, 1, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(12, 5, 0, 0), 0, 0));
        // The combo box is created here on the first getIncrementInput call; every later call
        // returns this same instance.
        panel.add(getIncrementInput(), new GridBagConstraints(4, 1, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(10, 5, 0, 0), 0, 0));
        
        return panel;
    }
    
    /**
     * Creates the step selector once, holding nine Integer steps from 1 to 25. The first item
     * added becomes the selection, so the default step is 1.
     */
    private JComboBox getIncrementInput() {
        
        if (incrementInput == null) {
            incrementInput = new JComboBox();
            incrementInput.addItem(new Integer("1"));
            incrementInput.addItem(new Integer("2"));
            incrementInput.addItem(new Integer("3"));
            incrementInput.addItem(new Integer("4"));
            incrementInput.addItem(new Integer("5"));
            incrementInput.addItem(new Integer("10"));
            incrementInput.addItem(new Integer("15"));
            incrementInput.addItem(new Integer("20"));
            incrementInput.addItem(new Integer("25"));
            incrementInput.setPreferredSize(new Dimension(40,20));
        }
        return incrementInput;
    }
    
    /**
     * The cast holds because getIncrementInput only ever adds Integer items; the value is unboxed,
     * so choosing the sixth item returns 10.
     */
    public int getIncrementValue() {
        
        int incrementValue = (Integer)getIncrementInput().getSelectedItem();
        
        return incrementValue;
         
    }
    
    /**
     * Advances to the next step and wraps after the last. With nine items, index 8 (step 25) is
     * reset to -1 and pre-incremented to 0 (step 1), while index 4 (step 5) becomes 5 (step 10). A
     * box with no selection reports -1 and also moves to 0.
     */
    public void doCycleIncrementValues() {
        logger.debug("Cycling through the increment values.");
        int selected = getIncrementInput().getSelectedIndex();
        int items = getIncrementInput().getItemCount();
        if (selected == (items - 1)) {
            selected = -1;
        }
        getIncrementInput().setSelectedIndex(++selected);
     
    }
    
    /**
     * Makes a compact icon button: 25 by 25 pixels, no border, tooltip set to text. Hovering
     * copies the same text into the dialog title and leaving restores defaultTitle. text is final
     * because the anonymous mouse listener captures it.
     */
    private JButton createJButton(final String text, AbstractAction action) {
        JButton button = new JButton(action);
        button.setToolTipText(text);
        button.setPreferredSize(new Dimension(25, 25));
        button.setBorder(null);
        button.addMouseListener(new MouseAdapter(){
            public void mouseEntered(MouseEvent e) {
                setTitle(text);
            }
            public void mouseExited(MouseEvent e) {
                setTitle(defaultTitle);
            }
        });
        return button;
    }
    
    /**
     * This and the following private do methods only forward to a collaborator, without checking
     * mode or state first.
     */
    private void doSave() {
        frameToggler.doSave();
    }
    
    private void doExit() {
        frameToggler.doExit();
    }
    
    private void doIncreaseActiveNodes() {
        frameToggler.doIncreaseActiveNodes();
    }
    
    private void doDecreaseActiveNodes() {
        frameToggler.doDecreaseActiveNodes();
    }
    
    private void doResetGrid() {
        frameToggler.doResetGrid();
    }
    
    /**
     * Used by the navigate and move buttons; keyPressed reaches the listener directly rather than
     * through these two methods.
     */
    private void doNavigate(final int movement) {
        floaterListener.doNavigate(movement);
    }
    
    private void doMove(final int movement) {
        floaterListener.doMoveActive(movement);
    }
    
    /**
     * Pushes a node's state into the read-outs: coordinates as plain numbers, the two percentages
     * with a percent sign, each percentage coloured by its own axis level, and the status icon
     * chosen from the node's combined level. A combined level other than the three known values
     * leaves the icon as it was.
     */
    public void propagateNodeCoords(WarpNode warpNode) {
        xPositionOutput.setText("" + warpNode.getScreenX());
        yPositionOutput.setText("" + warpNode.getScreenY());
        rowPositionOutput.setText("" + warpNode.getRow());
        columnPositionOutput.setText("" + warpNode.getColumn());
        horizontalMovedPercentageOutput.setText(warpNode.getIndicatorPercentageX() + " %");
        verticalMovedPercentageOutput.setText(warpNode.getIndicatorPercentageY() + " %");
        setIndicatorColor(warpNode.getIndicatorLevelX(), horizontalMovedPercentageOutput);
        setIndicatorColor(warpNode.getIndicatorLevelY(), verticalMovedPercentageOutput);
        int indicatorAll = warpNode.getIndicatorLevelAll();  
        if (indicatorAll == WarpNode.INDICATOR_LEVEL_OK) {
            statusIndicatorCurrentSelectedNode.setIcon(WarpImageUtil.getImageIcon("/images/gear_ok.png"));
           
        } else if (indicatorAll == WarpNode.INDICATOR_LEVEL_WARNING) {
            statusIndicatorCurrentSelectedNode.setIcon(WarpImageUtil.getImageIcon("/images/gear_warning.png"));
        } else if (indicatorAll == WarpNode.INDICATOR_LEVEL_ERROR) {
            statusIndicatorCurrentSelectedNode.setIcon(WarpImageUtil.getImageIcon("/images/gear_forbidden.png"));
        }
        
    }
    
    /**
     * Finds the worst level over all MAX_ROWS by MAX_COLS nodes by keeping the largest
     * getIndicatorLevelAll seen, then shows it as the matrix icon and tooltip. For example, a
     * matrix where every node is OK except one warning ends with the warning icon and the tooltip
     * text Warning.
     */
    public void propagateMatrix(WarpMatrix warpMatrix) {
        int indicatorLevel = WarpNode.INDICATOR_LEVEL_OK;
        for (int row = 0 ; row < WarpMatrix.MAX_ROWS; row++) {
            for (int col = 0; col < WarpMatrix.MAX_COLS; col++) {
                WarpNode tmpNode = warpMatrix.getWarpNode(row, col);
                if (tmpNode.getIndicatorLevelAll() > indicatorLevel) {
                    indicatorLevel = tmpNode.getIndicatorLevelAll();
                }
                // The break ends only the column loop; each later row still reads its first node
                // and then breaks again, because the level stays at error.
                if (indicatorLevel == WarpNode.INDICATOR_LEVEL_ERROR) {
                    break;
                }
            }
        }
        
      // A level matching none of the three branches leaves both icon and tooltip unchanged.
      if (indicatorLevel == WarpNode.INDICATOR_LEVEL_OK) {
            statusIndicatorMatrix.setIcon(WarpImageUtil.getImageIcon("/images/gear_ok.png"));
            statusIndicatorMatrix.setToolTipText("Status of all nodes: OK");
           
        } else if (indicatorLevel == WarpNode.INDICATOR_LEVEL_WARNING) {
            statusIndicatorMatrix.setIcon(WarpImageUtil.getImageIcon("/images/gear_warning.png"));
            statusIndicatorMatrix.setToolTipText("Status of all nodes: Warning");
        } else if (indicatorLevel == WarpNode.INDICATOR_LEVEL_ERROR) {
            statusIndicatorMatrix.setIcon(WarpImageUtil.getImageIcon("/images/gear_forbidden.png"));
            statusIndicatorMatrix.setToolTipText("Status of all nodes: Error");
        }
        
    }
    
    /**
     * Red for error, orange for warning, green for OK; any other value keeps the label's current
     * colour.
     */
    private void setIndicatorColor(int level, JLabel label){
        if (level == WarpNode.INDICATOR_LEVEL_ERROR){
            label.setForeground(Color.RED);
        } else if (level == WarpNode.INDICATOR_LEVEL_WARNING){
            label.setForeground(Color.ORANGE);
        }  else if (level == WarpNode.INDICATOR_LEVEL_OK){
            label.setForeground(Color.GREEN);
        }
    }
    
    /**
     * Shows one hard edge: a vertical edge can only move left or right and its coordinate goes in
     * X, a horizontal edge only up or down with its coordinate in Y, and the other axis shows NA.
     * These settings replace the move states syncHardEdgeActions set. Any other type throws
     * IllegalArgumentException before any label or action is changed.
     */
    public void propagateHardEdgeCoords(WarpHardEdge hardEdge) {
        if (hardEdge.getTypeOfHardEdge() == WarpConstants.HARD_EDGES_VERTICAL) {
            moveLeftAction.setEnabled(true);
            moveRightAction.setEnabled(true);
            moveUpAction.setEnabled(false);
            moveDownAction.setEnabled(false);
            xPositionOutput.setText(String.valueOf(hardEdge.getCoordinate()));
            yPositionOutput.setText("NA");
        } else if (hardEdge.getTypeOfHardEdge() == WarpConstants.HARD_EDGES_HORIZONTAL) {
            moveLeftAction.setEnabled(false);
            moveRightAction.setEnabled(false);
            moveUpAction.setEnabled(true);
            moveDownAction.setEnabled(true);
            xPositionOutput.setText("NA");
            yPositionOutput.setText(String.valueOf(hardEdge.getCoordinate()));
        } else {
            throw new IllegalArgumentException("Unknown type of hardEdge.");
        }
    }
    
    /**
     * MANIPULATE_NODES tells the listener it is in node mode. Every control that hard-edge mode may
     * have disabled is re-enabled here, including the increment box.
     */
    private void doManipulateNodes() {
        // The listener learns of the switch first; the button states follow.
        floaterListener.doToggleManipulationMode(WarpConstants.MANIPULATE_NODES);
        increaseActiveNodesAction.setEnabled(true);
        decreaseActiveNodesAction.setEnabled(true);
        resetGridAction.setEnabled(true);
        // These are the same three hard-edge actions the constructor disables, so node mode looks
        // the same at start-up and after switching back.
        addHardEdgeVerticalAction.setEnabled(false);
        deleteHardEdgeAction.setEnabled(false);
        addHardEdgeHorizontalAction.setEnabled(false);
        navigateLeftAction.setEnabled(true);
        navigateRightAction.setEnabled(true);
        navigateUpAction.setEnabled(true);
        navigateDownAction.setEnabled(true);
        moveUpAction.setEnabled(true);
        moveDownAction.setEnabled(true);
        moveLeftAction.setEnabled(true);
        moveRightAction.setEnabled(true);
        getIncrementInput().setEnabled(true);
    }
    
    /**
     * MANIPULATE_HARD_EDGES tells the listener it is in hard-edge mode. The move and navigate states then
     * depend on how many hard edges exist, so they are left to syncHardEdgeActions.
     */
    private void doManipulateHardEdges() {
        floaterListener.doToggleManipulationMode(WarpConstants.MANIPULATE_HARD_EDGES);
        increaseActiveNodesAction.setEnabled(false);
        decreaseActiveNodesAction.setEnabled(false);
        resetGridAction.setEnabled(false);
        addHardEdgeVerticalAction.setEnabled(true);
        deleteHardEdgeAction.setEnabled(true);
        addHardEdgeHorizontalAction.setEnabled(true);
        getIncrementInput().setEnabled(false);
        // Sets move, navigate and delete from the listener's current edge counts, so the mode
        // switch leaves them right even when edges already exist.
        syncHardEdgeActions();
    }
    
    /**
     * Enables controls from the listener's hard-edge counts: horizontal edges move up and down,
     * vertical ones left and right. Moving needs at least one edge of that type and navigating at
     * least two. Example: one horizontal and three vertical edges give up/down move on, up/down
     * navigate off, left/right move and navigate on, and delete on. With no edges at all, every
     * action set here is off.
     */
    private void syncHardEdgeActions() {
        boolean horizontalMove = false;
        boolean horizontalNavigate = false;
        boolean verticalMove = false;
        boolean verticalNavigate = false;
        if (floaterListener.getHardEdgeCount(WarpConstants.HARD_EDGES_HORIZONTAL) > 0) {
            horizontalMove = true;
        }
        if (floaterListener.getHardEdgeCount(WarpConstants.HARD_EDGES_HORIZONTAL) > 1) {
            horizontalNavigate = true;
        }
        if (floaterListener.getHardEdgeCount(WarpConstants.HARD_EDGES_VERTICAL) > 0) {
            verticalMove = true;
        }
        if (floaterListener.getHardEdgeCount(WarpConstants.HARD_EDGES_VERTICAL) > 1) {
            verticalNavigate = true;
        }
        moveUpAction.setEnabled(horizontalMove);
        moveDownAction.setEnabled(horizontalMove);
        moveLeftAction.setEnabled(verticalMove);
        moveRightAction.setEnabled(verticalMove);
        
        // Delete is enabled as soon as either type has at least one edge.
        deleteHardEdgeAction.setEnabled(horizontalMove || verticalMove);
        
        navigateUpAction.setEnabled(horizontalNavigate);
        navigateDownAction.setEnabled(horizontalNavigate);
        navigateLeftAction.setEnabled(verticalNavigate);
        navigateRightAction.setEnabled(verticalNavigate);

    }
    
    /**
     * Adds through frameToggler first so the recount includes the new edge; the first edge of a
     * type is what turns on its move buttons and delete.
     */
    private void doAddHardEdge(int typeOfHardEdge) {
        frameToggler.addHardEdge(typeOfHardEdge);
        syncHardEdgeActions();
    }
    
    /**
     * Recounts afterwards: removing the last remaining edge disables delete, and dropping to one
     * edge of a type disables navigation for that type.
     */
    private void doDeleteActiveHardEdge() {
        frameToggler.deleteActiveHardEdge();
        syncHardEdgeActions();
    }
    
    /**
     * Lets the owner switch mode from outside. setSelected updates the radio without firing its
     * action, so the matching do method is called explicitly to notify the listener and set the
     * buttons.
     */
    public void selectNodeManipulationMode(boolean isManipulatingNodes) {
        if (isManipulatingNodes) {
            manipulateNodes.setSelected(true);
            doManipulateNodes();
        } else {
            manipulateHardEdges.setSelected(true);
            doManipulateHardEdges();
        }
    }
    
    /**
     * Forwards to frameToggler; the action behind it is never disabled, so preview is available in
     * either mode.
     */
    private void doFastPreview() {
        frameToggler.doFastPreview();
    }

}
