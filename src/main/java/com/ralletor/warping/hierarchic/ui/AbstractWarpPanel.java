/*
 * Provides the abstract Swing panel for editing a warp grid: it builds a right-click popup menu,
 * keeps the single and multi-point selection, and turns move, set and navigate requests into edits
 * of the hierarchic coordinates held by a WarpSurface. Every edit follows one pattern: write the
 * new hierarchic values, call ConvertHierarchicToDisplacements, check isWarpMatrixValid, and write
 * back the old values and convert again if the result is invalid. Window-level actions (full
 * screen, exit, preview, reset) go to the FrameToggler, and an optional FloaterDialog is created,
 * shown and disposed through doShowFloatMenu. Subclasses do the painting and read the shared
 * selection, demarcation polygons, colours and paint flags. The constructor needs a non-null
 * FrameToggler, and setWarpSurface must run before any grid action because nearly every method
 * dereferences warpSurface.
 */
package com.ralletor.warping.hierarchic.ui;

import com.ralletor.afw.log.Logger;
import com.ralletor.warping.hierarchic.dao.WarpHierarchicMatrix;
import com.ralletor.warping.hierarchic.dao.WarpMatrixPoint;
import com.ralletor.warping.hierarchic.dao.WarpSurface;
import com.ralletor.warping.hierarchic.ui.floater.FloaterDialog;
import com.ralletor.warping.hierarchic.ui.floater.FloaterListener;
import com.ralletor.warping.hierarchic.ui.util.WarpFileConfiguratorUtil;
import com.ralletor.warping.hierarchic.ui.util.WarpImageUtil;
import com.ralletor.warping.hierarchic.ui.util.WarpUIUtil;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JColorChooser;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

/**
 * The panel for warping. It supports a background image and can react on mouse events.
 * 
 */
public abstract class AbstractWarpPanel extends JPanel implements FloaterListener
{
    /**
     * Created from this.getClass(), so log output is tagged with the concrete subclass, not with
     * this abstract class.
     */
    protected Logger logger = Logger.getInstanceFor(this.getClass());

    /**
     * Frame that owns the dialogs and gets the title. It stays null until setParent, so every use
     * of it here is either null-checked or handed to a Swing dialog as its owner.
     */
    protected JFrame parent;
    /**
     * Grid model being edited. It stays null until setWarpSurface, and the popup, navigation and
     * move actions dereference it without a check.
     */
    protected WarpSurface warpSurface;

    /**
     * Receives every window-level request (toggle, restore, exit, preview, reset). The constructor
     * makes sure it is non-null.
     */
    protected FrameToggler frameToggler;

    /**
     * Device name and action together decide the frame title. Both setters rebuild the title from
     * the two fields, so each setter reads the other field's current value.
     */
    protected String strDeviceName;
    protected String strDeviceAction;

    /**
     * Built once by addPopupMenu during construction and shown by the mouse listener on the
     * platform's popup trigger.
     */
    private JPopupMenu popupMenu;
    /**
     * Mirrors whether the floating dialog should be visible. doShowFloatMenu sets it, and the
     * dialog's window-closing listener clears it.
     */
    private JCheckBoxMenuItem showFloatingMenu;
    /**
     * These menu items are kept as fields so that doToggleManipulationMode can enable or disable
     * them after construction.
     */
    private JMenu multiSelectMenu;
    private JMenuItem deselectActivePointMenu;
    private JMenuItem multiSelectDeselectAllMenu;
    private JMenuItem multiSelectToggleRowMenu;
    private JMenuItem multiSelectToggleColumnMenu;
    private JMenuItem toggleFullScreenMenu;

    /**
     * Floating control dialog. It is null while hidden; doShowFloatMenu creates it on demand and
     * disposes it and sets it back to null when hiding.
     */
    protected FloaterDialog floater;

    /**
     * Multi-selection pool. Membership uses List.contains and remove, so WarpMatrixPoint equality
     * decides duplicates. Deselecting replaces the list instead of clearing it.
     */
    protected List<WarpMatrixPoint> multiSelectWarpMatrixPoints;
    /**
     * Current single selection, null when nothing is selected. Navigation and doMoveActivePoint
     * fall back to point (0,0) when it is null.
     */
    protected WarpMatrixPoint lastSelectedWarpMatrixPoint;

    /**
     * Outlines built by the computeDemarcation methods from a selected point. Each is set to null
     * when the method gets a null point.
     */
    protected Polygon demarcationOfActivePoints;
    protected Polygon demarcationOfSurroundingPoints;

    /**
     * Background choice read by subclasses when they paint. Picking any background colour sets the
     * image flag to false.
     */
    protected boolean showBackGroundImage = true;
    protected Color backGroundColor = Color.WHITE;

    /**
     * Starts at -1, which matches no mode, so the first doToggleManipulationMode call with a known
     * mode always gets past its equality check.
     */
    private int manipulationMode = -1;
    /**
     * Gates doMoveActive and doNavigate; while false, both ignore every request.
     */
    protected boolean manipulatingPoints = true;

    /**
     * The starting colours and the two paint flags below also decide which radio item of each
     * interconnection submenu addPopupMenu marks as selected.
     */
    protected Color colorActivePointIntersection = Color.BLUE;
    protected Color colorInactivePointIntersection = Color.GREEN;
    /**
     * Step size for moves while no floater exists. doShowFloatMenu copies the floater's increment
     * into it before disposing the dialog, so keyboard moves keep the last chosen step.
     */
    private double lastSelectedIncrementValue = 1.0;
    protected boolean paintActivePointInterconnection = false;
    protected boolean paintInactivePointInterconnection = true;

    protected int offsetImageX = 0;
    protected int offsetImageY = 0;
    protected Rectangle rectImage;
    /**
     * Passed to FloaterDialog only when a new dialog is constructed, so changing it leaves an
     * already created floater unchanged.
     */
    private int extendedVersion = 0;

    /**
     * Implement this part to paint the warping points.
     * 
     * @param g2D
     *            the AWT graphics handler
     */
    abstract void paintPoints(Graphics g2D);

    /**
     * Implement this part to paint the interconnections between the active points.<br/>
     * The possibility to activate and disable this painting should be done via {@link #paintActivePointInterconnection}.
     * 
     * @param g2D
     *            the AWT graphics handler
     */
    abstract void paintActivePointInterconnections(Graphics g2D);

    /**
     * Implement this part to paint the interconnections between the points.<br/>
     * The possibility to activate and disable this painting should be done via {@link #paintInactivePointInterconnection}.
     * 
     * @param g2D
     *            the AWT graphics handler
     */
    abstract void paintPointInterconnections(Graphics g2D);

    /**
     * Constructor needing a {@link FrameToggler} instance for the panel to operate.<br/>
     * The panel should be added to a parent window.
     * 
     * @param frameToggler
     *            de observer which helps the panel to modify the window
     */
    public AbstractWarpPanel(FrameToggler frameToggler)
    {
        // Field initializers of this class have already run when the body continues after super(),
        // so addPopupMenu sees the default colours and flags when it syncs the menu.
        super();
        if (frameToggler == null)
        {
            // Rejecting null here lets the other methods call frameToggler without checks, apart
            // from the deselect action and the config reader, which check anyway.
            throw new IllegalArgumentException("The frameToggler should not be null.");
        }
        setFrameToggler(frameToggler);
        // The list is created before initUI because the popup actions that read it must never find
        // it null.
        multiSelectWarpMatrixPoints = new ArrayList<WarpMatrixPoint>();

        initUI();
    }

    /**
     * Only updates the field; an existing floater keeps the value it was created with until
     * doToggleFullScreen, doRestoreFrame or a hide/show cycle builds a new one.
     */
    public void setExtendedVersion(int extendedVersion)
    {
        this.extendedVersion = extendedVersion;
    }

    /**
     * Declared final, so a subclass cannot change what runs when the constructor calls it.
     */
    protected final void setFrameToggler(FrameToggler frameToggler)
    {
        this.frameToggler = frameToggler;
    }

    /**
     * Sets the name of the device being used.
     * 
     * @param strDeviceName
     *            the name of the device currently used by this panel.
     */
    public void setDeviceName(String strDeviceName)
    {
        // The title has three forms. With name "P1" and action "Align" it is prefix + " : Align
        // for [P1]". With name only it is prefix + " for [P1]". With no name it is the bare
        // prefix, even if an action is set.
        this.strDeviceName = strDeviceName;
        if (parent != null)
        {
            if (strDeviceName != null)
            {
                if (strDeviceAction != null)
                {
                    parent.setTitle("Barco Warping application : " + strDeviceAction + " for [" + strDeviceName + "]");
                }
                else
                {
                    parent.setTitle("Barco Warping application for [" + strDeviceName + "]");
                }
            }
            else
            {
                parent.setTitle("Barco Warping application");
            }
        }
        // The floater also gets the name, including null, whenever it exists. setDeviceAction does
        // not do this, so only a name change reaches the floater.
        if (floater != null)
        {
            floater.setFrameTitleExtension(strDeviceName);
        }
    }

    /**
     * Sets the action currently being performed on the device.
     * 
     * @param strDeviceAction
     *            the action the user is currently performing.
     */
    public void setDeviceAction(String strDeviceAction)
    {
        // Uses the same three title forms as setDeviceName. Because the action only appears
        // together with a name, setting an action while the name is null leaves the title as the
        // bare prefix.
        this.strDeviceAction = strDeviceAction;
        if (parent != null)
        {
            if (strDeviceName != null)
            {
                if (strDeviceAction != null)
                {
                    parent.setTitle("Barco Warping application : " + strDeviceAction + " for [" + strDeviceName + "]");
                }
                else
                {
                    parent.setTitle("Barco Warping application for [" + strDeviceName + "]");
                }
            }
            else
            {
                parent.setTitle("Barco Warping application");
            }
        }
    }

    /**
     * Calling setDeviceName with the stored name applies the current name and action to the title
     * of the new frame right away.
     */
    public void setParent(JFrame parent)
    {
        this.parent = parent;
        setDeviceName(strDeviceName);
    }

    public void setWarpSurface(WarpSurface warpSurface)
    {
        // A null surface fails with a NullPointerException on the next line. The surface is then
        // linked to the same FrameToggler that this panel uses.
        this.warpSurface = warpSurface;
        warpSurface.setFrameToggler(frameToggler);

        // Gives subclasses the chance to rebuild selection-dependent state for the new surface.
        refreshSelection();
    }

    /**
     * Final and called from the constructor, so it runs before any subclass constructor body.
     * Nothing it does depends on subclass state.
     */
    protected final void initUI()
    {
        logger.debug("Initializing the UI");

        addPopupMenu();

        // A non-opaque panel tells Swing that it does not fill its whole area, so the area is not
        // cleared to the panel background colour before paintComponent. Whatever covers the panel
        // is left to the subclass painting.
        setOpaque(false);
    }

    private void addPopupMenu()
    {
        logger.debug("Creating popupMenu");

        popupMenu = new JPopupMenu();

        toggleFullScreenMenu = new JMenuItem("Toggle full-screen", WarpImageUtil.getImageIcon("/images/window.png"));
        toggleFullScreenMenu.addActionListener(new ActionListener()
        {

            @Override
            public void actionPerformed(ActionEvent e)
            {
                doToggleFullScreen();
            }
        });

        JMenuItem generateConfigurationFile = new JMenuItem("Save configuration file", WarpImageUtil.getImageIcon("/images/disk_blue.png"));
        generateConfigurationFile.addActionListener(new ActionListener()
        {

            @Override
            public void actionPerformed(ActionEvent e)
            {
                // The save dialog proposes warpConfig.txt inside a warping_configuration folder
                // under the working directory. The file is written only when the user approves; a
                // cancel only logs the return value.
                String path = System.getProperty("user.dir");
                File fileToSave = new File(path + File.separator + "warping_configuration" + File.separator + "warpConfig.txt");

                JFileChooser fc = new JFileChooser();
                fc.setSelectedFile(fileToSave);
                int returnVal = fc.showSaveDialog(parent);
                logger.debug("returnVal: " + returnVal);
                if (returnVal == JFileChooser.APPROVE_OPTION)
                {
                    logger.debug("name: " + fc.getSelectedFile());
                    WarpFileConfiguratorUtil.generateTXTConfigFile(warpSurface, fc.getSelectedFile(), true);
                }
            }
        });

        JMenuItem readConfigurationFile = new JMenuItem("Load configuration file", WarpImageUtil.getImageIcon("/images/disk_blue.png"));
        readConfigurationFile.addActionListener(new ActionListener()
        {

            @Override
            public void actionPerformed(ActionEvent e)
            {
                // Reading, validating and resetting on bad input all happen in doReadConfigFile.
                doReadConfigFile();
            }
        });

        showFloatingMenu = new JCheckBoxMenuItem("Show floating menu");
        showFloatingMenu.addActionListener(new ActionListener()
        {

            @Override
            public void actionPerformed(ActionEvent e)
            {
                // The checkbox has already flipped when the action fires, so its new state is the
                // requested visibility.
                doShowFloatMenu(showFloatingMenu.isSelected());
            }
        });

        JMenuItem menuItemExit = new JMenuItem("Exit", WarpImageUtil.getImageIcon("/images/delete.png"));
        menuItemExit.addActionListener(new ActionListener()
        {

            @Override
            public void actionPerformed(ActionEvent e)
            {
                doExit();
            }
        });

        final JCheckBoxMenuItem backgroundImageToggle = new JCheckBoxMenuItem("Background image");
        // Starts selected to match showBackGroundImage, which is true from its field initializer.
        backgroundImageToggle.setSelected(true);
        backgroundImageToggle.addActionListener(new ActionListener()
        {

            @Override
            public void actionPerformed(ActionEvent e)
            {
                doShowBackgroundImage(backgroundImageToggle.isSelected());
            }
        });

        JCheckBoxMenuItem backgroundColorToggleWhite = new JCheckBoxMenuItem("Background color - White");
        backgroundColorToggleWhite.addActionListener(new ActionListener()
        {

            @Override
            public void actionPerformed(ActionEvent e)
            {
                // The white and black items pass fixed colours. The custom item passes null, which
                // makes doShowBackgroundColor open a colour chooser.
                doShowBackgroundColor(Color.WHITE);
            }
        });

        JCheckBoxMenuItem backgroundColorToggleBlack = new JCheckBoxMenuItem("Background color - Black");
        backgroundColorToggleBlack.addActionListener(new ActionListener()
        {

            @Override
            public void actionPerformed(ActionEvent e)
            {
                doShowBackgroundColor(Color.BLACK);
            }
        });

        JCheckBoxMenuItem backgroundColorToggleCustom = new JCheckBoxMenuItem("Background color - Custom");
        backgroundColorToggleCustom.addActionListener(new ActionListener()
        {

            @Override
            public void actionPerformed(ActionEvent e)
            {
                doShowBackgroundColor(null);
            }
        });

        deselectActivePointMenu = new JMenuItem("Active deselect", WarpImageUtil.getImageIcon("/images/multideselect.png"));
        deselectActivePointMenu.addActionListener(new ActionListener()
        {

            @Override
            public void actionPerformed(ActionEvent e)
            {
                // Clears only the single selection and the toggler's grid selection. The
                // multi-select pool is left as it is.
                lastSelectedWarpMatrixPoint = null;
                if (frameToggler != null)
                {
                    frameToggler.clearWarpGridSelection();
                }
                repaint();
            }
        });

        multiSelectDeselectAllMenu = new JMenuItem("Multi deselect", WarpImageUtil.getImageIcon("/images/multideselect.png"));
        multiSelectDeselectAllMenu.addActionListener(new ActionListener()
        {

            @Override
            public void actionPerformed(ActionEvent e)
            {
                // The row and column items work from lastSelectedWarpMatrixPoint and do nothing
                // while it is null.
                doDeselectMultiSelect();
            }
        });

        multiSelectToggleRowMenu = new JMenuItem("Toggle row multiSelect", WarpImageUtil.getImageIcon("/images/multiselect_row.png"));
        multiSelectToggleRowMenu.addActionListener(new ActionListener()
        {

            @Override
            public void actionPerformed(ActionEvent e)
            {
                doToggleRowMultiSelect();
            }
        });

        multiSelectToggleColumnMenu = new JMenuItem("Toggle column multiSelect", WarpImageUtil.getImageIcon("/images/multiselect_column.png"));
        multiSelectToggleColumnMenu.addActionListener(new ActionListener()
        {

            @Override
            public void actionPerformed(ActionEvent e)
            {
                doToggleColumnMultiSelect();
            }
        });

        JCheckBoxMenuItem intersectionActivePointDisable = new JCheckBoxMenuItem("Disabble Active Point Intersections");
        intersectionActivePointDisable.addActionListener(new ActionListener()
        {

            @Override
            public void actionPerformed(ActionEvent e)
            {
                // Only turns the flag off and keeps the colour. Choosing the default or a custom
                // colour later turns painting back on.
                paintActivePointInterconnection = false;
                repaint();
            }
        });

        JCheckBoxMenuItem intersectionActivePointDefaultColor = new JCheckBoxMenuItem("Active Point Intersection color - Default");
        intersectionActivePointDefaultColor.addActionListener(new ActionListener()
        {

            @Override
            public void actionPerformed(ActionEvent e)
            {
                // The default item passes the same Color.BLUE constant as the field initializer,
                // which the initial-selection check below compares by reference.
                doSetActivePointIntersectionColor(Color.BLUE);
            }
        });

        JCheckBoxMenuItem intersectionActivePointCustomColor = new JCheckBoxMenuItem("Active Point Intersection color - Custom");
        intersectionActivePointCustomColor.addActionListener(new ActionListener()
        {

            @Override
            public void actionPerformed(ActionEvent e)
            {
                doSetActivePointIntersectionColor(null);
            }
        });

        JCheckBoxMenuItem intersectionInactivePointDisable = new JCheckBoxMenuItem("Disable Interpolation Point Intersections");
        intersectionInactivePointDisable.addActionListener(new ActionListener()
        {

            @Override
            public void actionPerformed(ActionEvent e)
            {
                // Same as the active variant: the flag goes off and colorInactivePointIntersection
                // keeps its value.
                paintInactivePointInterconnection = false;
                repaint();
            }
        });

        JCheckBoxMenuItem intersectionInactivePointDefaultColor = new JCheckBoxMenuItem("Interpolation Point Intersection color - Default");
        intersectionInactivePointDefaultColor.addActionListener(new ActionListener()
        {

            @Override
            public void actionPerformed(ActionEvent e)
            {
                // Passes the same Color.GREEN constant as the initializer of
                // colorInactivePointIntersection.
                doSetInactivePointIntersectionColor(Color.GREEN);
            }
        });

        JCheckBoxMenuItem intersectionInactivePointCustomColor = new JCheckBoxMenuItem("Interpolation Point Intersection color - Custom");
        intersectionInactivePointCustomColor.addActionListener(new ActionListener()
        {

            @Override
            public void actionPerformed(ActionEvent e)
            {
                doSetInactivePointIntersectionColor(null);
            }
        });

        JMenuItem menuItemFastPreview = new JMenuItem("Fast Preview", WarpImageUtil.getImageIcon("/images/presentation.png"));
        menuItemFastPreview.addActionListener(new ActionListener()
        {

            @Override
            public void actionPerformed(ActionEvent e)
            {
                doFastPreview();
            }
        });

        JMenuItem menuItemResetWarpBoard = new JMenuItem("Recover from Warp Board crash", WarpImageUtil.getImageIcon("/images/recycle.png"));
        menuItemResetWarpBoard.addActionListener(new ActionListener()
        {

            @Override
            public void actionPerformed(ActionEvent e)
            {
                // Only logs and delegates to FrameToggler.doResetWarpBoard.
                doRecoverFromWarpBoardCrash();
            }
        });

        // Sync up the knowledge of wanted initial state.

        ButtonGroup group = new ButtonGroup();
        // In each ButtonGroup only one item is selected at a time. The image toggle shares a group
        // with the colour items, so picking a colour deselects it, which matches
        // doShowBackgroundColor setting showBackGroundImage to false. A ButtonGroup also keeps a
        // selected item selected when it is clicked again, so doShowBackgroundImage receives true
        // from that item.
        group.add(backgroundImageToggle);
        group.add(backgroundColorToggleWhite);
        group.add(backgroundColorToggleBlack);
        group.add(backgroundColorToggleCustom);

        ButtonGroup groupActivePointIntersections = new ButtonGroup();
        groupActivePointIntersections.add(intersectionActivePointDisable);
        groupActivePointIntersections.add(intersectionActivePointDefaultColor);
        groupActivePointIntersections.add(intersectionActivePointCustomColor);

        ButtonGroup groupInactivePointIntersections = new ButtonGroup();
        groupInactivePointIntersections.add(intersectionInactivePointDisable);
        groupInactivePointIntersections.add(intersectionInactivePointDefaultColor);
        groupInactivePointIntersections.add(intersectionInactivePointCustomColor);

        // Marks the radio item that matches the starting state. With the defaults (active flag
        // false, inactive flag true with Color.GREEN), "Disable" is marked in the active submenu
        // and "Default" in the interpolation submenu. Colours are compared with ==, so a different
        // Color instance with equal value would mark "Custom".
        if (paintActivePointInterconnection == false)
        {
            intersectionActivePointDisable.setSelected(true);
        }
        else
        {
            if (colorActivePointIntersection == Color.BLUE)
            {
                intersectionActivePointDefaultColor.setSelected(true);
            }
            else
            {
                intersectionActivePointCustomColor.setSelected(true);
            }
        }
        if (paintInactivePointInterconnection == false)
        {
            intersectionInactivePointDisable.setSelected(true);
        }
        else
        {
            if (colorInactivePointIntersection == Color.GREEN)
            {
                intersectionInactivePointDefaultColor.setSelected(true);
            }
            else
            {
                intersectionInactivePointCustomColor.setSelected(true);
            }
        }

        // Kept in a field together with its three items so that doToggleManipulationMode can
        // enable or disable the whole submenu.
        multiSelectMenu = new JMenu(" MultiSelect");
        multiSelectMenu.add(multiSelectDeselectAllMenu);
        multiSelectMenu.add(multiSelectToggleRowMenu);
        multiSelectMenu.add(multiSelectToggleColumnMenu);

        JMenu preferencesBackground = new JMenu(" Background");
        preferencesBackground.add(backgroundImageToggle);
        preferencesBackground.add(backgroundColorToggleWhite);
        preferencesBackground.add(backgroundColorToggleBlack);
        preferencesBackground.add(backgroundColorToggleCustom);
        JMenu preferencesPointIntersection = new JMenu(" Active Point Intersections");
        preferencesPointIntersection.add(intersectionActivePointDisable);
        preferencesPointIntersection.add(intersectionActivePointDefaultColor);
        preferencesPointIntersection.add(intersectionActivePointCustomColor);
        JMenu preferencesInactivePointIntersection = new JMenu(" Interpolation Point Intersections");
        preferencesInactivePointIntersection.add(intersectionInactivePointDisable);
        preferencesInactivePointIntersection.add(intersectionInactivePointDefaultColor);
        preferencesInactivePointIntersection.add(intersectionInactivePointCustomColor);

        JMenu fastPreview = new JMenu(" Fast Preview");
        fastPreview.setIcon(WarpImageUtil.getImageIcon("/images/presentation.png"));
        fastPreview.add(menuItemFastPreview);
        fastPreview.add(menuItemResetWarpBoard);

        JMenu preferences = new JMenu(" Preferences");
        preferences.add(preferencesBackground);
        preferences.add(preferencesPointIntersection);
        preferences.add(preferencesInactivePointIntersection);

        // Top-level order: preview, deselect and multi-select, floating menu, full screen,
        // save/load, preferences, exit, with separators between the groups.
        popupMenu.add(fastPreview);
        popupMenu.addSeparator();
        popupMenu.add(deselectActivePointMenu);
        popupMenu.add(multiSelectMenu);

        popupMenu.addSeparator();
        popupMenu.add(showFloatingMenu);

        popupMenu.addSeparator();
        popupMenu.add(toggleFullScreenMenu);

        popupMenu.addSeparator();
        popupMenu.add(generateConfigurationFile);
        popupMenu.add(readConfigurationFile);

        popupMenu.addSeparator();
        popupMenu.add(preferences);
        popupMenu.addSeparator();
        popupMenu.add(menuItemExit);

        // The popup check runs on both press and release because Swing reports isPopupTrigger on
        // press on some platforms and on release on others.
        addMouseListener(new MouseAdapter()
        {

            @Override
            public void mousePressed(MouseEvent e)
            {
                maybeShowPopup(e);
            }

            @Override
            public void mouseReleased(MouseEvent e)
            {
                maybeShowPopup(e);
            }

            private void maybeShowPopup(MouseEvent e)
            {
                if (e.isPopupTrigger())
                {
                    popupMenu.show(e.getComponent(), e.getX(), e.getY());
                }
            }
        });
    }

    /**
     * Assigns a new empty list instead of clearing the old one. lastSelectedWarpMatrixPoint is
     * kept, so the single selection survives.
     */
    private void doDeselectMultiSelect()
    {
        multiSelectWarpMatrixPoints = new ArrayList<WarpMatrixPoint>();
        repaint();
    }

    /**
     * Toggles the points on the row of the last selected point, skipping points whose column is fully selected.
     */
    public void doToggleRowMultiSelect()
    {
        // Without a single selection nothing changes and no repaint happens. Unlike
        // addOrRemoveMultiSelectPoint there is no active check, so inactive points of the row are
        // toggled too; the multi-move step later skips them. Each column check looks only at that
        // point's own column, which no earlier toggle in this loop touched, so loop order does not
        // change the result.
        if (lastSelectedWarpMatrixPoint != null)
        {
            int theRow = lastSelectedWarpMatrixPoint.getRow();

            for (int column = 0; column < warpSurface.getWarpMatrix().getCols(); column++)
            {
                WarpMatrixPoint tmpPoint = warpSurface.getWarpMatrixPoint(theRow, column);
                // Example on a 3x3 grid where column 1 is fully selected and the selection sits in
                // row 0: (0,0) and (0,2) are flipped and (0,1) stays selected, so a fully selected
                // column keeps its member in this row.
                if (!isPointPartOfColumnSelection(tmpPoint))
                {
                    toggleMultiSelectPoint(tmpPoint);
                }
            }
            repaint();
        }
    }

    /**
     * Toggles the points on the column of the last selected point, skipping points whose row is fully selected.
     */
    public void doToggleColumnMultiSelect()
    {
        if (lastSelectedWarpMatrixPoint != null)
        {
            // Mirror of the row toggle: every point of the selected column is flipped except those
            // whose whole row is already in the pool.
            int theColumn = lastSelectedWarpMatrixPoint.getColumn();
            for (int row = 0; row < warpSurface.getWarpMatrix().getRows(); row++)
            {
                WarpMatrixPoint tmpPoint = warpSurface.getWarpMatrixPoint(row, theColumn);
                if (!isPointPartOfRowSelection(tmpPoint))
                {
                    toggleMultiSelectPoint(tmpPoint);
                }
            }

            repaint();
        }
    }

    /**
     * Adds or removes the {@link WarpMatrixPoint} from the multi select pool. Only active points can be added to this pool.
     * 
     * @param warpPoint
     *            the clicked warp matrix point
     */
    protected void addOrRemoveMultiSelectPoint(WarpMatrixPoint warpPoint)
    {
        // Null or inactive points are only logged. Nothing here repaints, so the caller must
        // repaint to show the change.
        if (warpPoint != null && warpPoint.isActive())
        {
            if (multiSelectWarpMatrixPoints.contains(warpPoint))
            {
                logger.debug("Removing WarpMatrixPoint from multiSelect");
                multiSelectWarpMatrixPoints.remove(warpPoint);
            }
            else
            {
                logger.debug("Adding WarpMatrixPoint to multiSelect");
                multiSelectWarpMatrixPoints.add(warpPoint);
            }
        }
        else
        {
            logger.debug("WarpMatrixPoint is null or not active - not added to multiSelect");
        }
    }

    /**
     * Flips membership with no null or active check. Both row and column toggles go through this
     * method.
     */
    private void toggleMultiSelectPoint(WarpMatrixPoint warpPoint)
    {
        if (multiSelectWarpMatrixPoints.contains(warpPoint))
        {
            multiSelectWarpMatrixPoints.remove(warpPoint);
        }
        else
        {
            multiSelectWarpMatrixPoints.add(warpPoint);
        }
    }

    /**
     * Check whether all points of the given points row are in the multi select pool.<br/>
     * 
     * 
     * @param warpPoint
     *            the warp matrix point used for calculation.
     * @return a boolean indicating that the whole row of the point is selected or not.
     */
    private boolean isPointPartOfRowSelection(WarpMatrixPoint warpPoint)
    {
        // Returns false at the first point of the row that is missing from the pool. Each contains
        // call scans the list, so one call costs columns × pool size comparisons. A row with zero
        // columns counts as fully selected.
        int theRow = warpPoint.getRow();
        for (int column = 0; column < warpSurface.getWarpMatrix().getCols(); column++)
        {
            WarpMatrixPoint tmpPoint = warpSurface.getWarpMatrixPoint(theRow, column);
            if (!multiSelectWarpMatrixPoints.contains(tmpPoint))
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Check whether all points of the given points column are in the multi select pool.<br/>
     * 
     * 
     * @param warpPoint
     *            the warp matrix point used for calculation.
     * @return a boolean indicating that the whole column of the point is selected or not.
     */
    private boolean isPointPartOfColumnSelection(WarpMatrixPoint warpPoint)
    {
        // Returns false at the first point of the column that is missing from the pool. A column
        // with zero rows counts as fully selected.
        int theColumn = warpPoint.getColumn();
        for (int row = 0; row < warpSurface.getWarpMatrix().getRows(); row++)
        {
            WarpMatrixPoint tmpPoint = warpSurface.getWarpMatrixPoint(row, theColumn);
            if (!multiSelectWarpMatrixPoints.contains(tmpPoint))
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Check to enable the background image in the background.
     * 
     * @param isSelected
     *            if <code>true</code> the backgroundimage will be painted by the panel.
     */
    private void doShowBackgroundImage(boolean isSelected)
    {
        logger.debug("doShowBackgroundImage: " + isSelected);
        // Only the flag changes; backGroundColor keeps its last value, so the same colour comes
        // back when the image is turned off again through a colour item.
        showBackGroundImage = isSelected;
        repaint();
    }

    /**
     * Set a non transparent background color which should be used when painting the panel.
     * 
     * @param theColor
     *            the color value to use to paint, null lets the user choose a color
     */
    private void doShowBackgroundColor(Color theColor)
    {
        logger.debug("doShowBackgroundColor");
        // Choosing any background colour turns off the image first, matching the shared
        // ButtonGroup in the menu.
        showBackGroundImage = false;
        if (theColor == null)
        {
            // JColorChooser.showDialog returns null when the user cancels, and that null is stored
            // as the background colour as is.
            backGroundColor = JColorChooser.showDialog(parent, "Background Color Chooser", Color.WHITE);
        }
        else
        {
            backGroundColor = theColor;
        }
        repaint();
    }

    /**
     * Sets the color to use when painting interconnections between active points.
     * 
     * @param theColor
     *            the color to use for painting active points, null lets the user choose a color.
     */
    private void doSetActivePointIntersectionColor(Color theColor)
    {
        logger.debug("doSetActivePointIntersectionColor");
        // A null argument opens a chooser starting at white. The chosen colour, null after a
        // cancel, is stored and painting of active interconnections is turned on in both cases.
        Color choosenColor;
        if (theColor == null)
        {
            choosenColor = JColorChooser.showDialog(parent, "Point Intersection Color Chooser", Color.WHITE);
        }
        else
        {
            choosenColor = theColor;
        }
        colorActivePointIntersection = choosenColor;
        paintActivePointInterconnection = true;

        repaint();
    }

    /**
     * Sets the color to use when painting interconnections between inactive points.
     * 
     * @param theColor
     *            the color to use for painting inactive points, null lets the user choose a color.
     */
    private void doSetInactivePointIntersectionColor(Color theColor)
    {
        logger.debug("doSetInactivePointIntersectionColor");
        // Same flow as the active variant, applied to colorInactivePointIntersection and
        // paintInactivePointInterconnection.
        Color choosenColor;
        if (theColor == null)
        {
            choosenColor = JColorChooser.showDialog(parent, "Interpolation Point Intersection Color Chooser", Color.WHITE);
        }
        else
        {
            choosenColor = theColor;
        }
        colorInactivePointIntersection = choosenColor;
        paintInactivePointInterconnection = true;

        repaint();
    }

    private void doReadConfigFile()
    {
        logger.debug("Read configuration file");
        String path = System.getProperty("user.dir");
        // The chooser opens in warping_configuration under the working directory, or in the
        // working directory itself if that folder does not exist.
        File directoryToRead = new File(path + File.separator + "warping_configuration");
        if (!directoryToRead.exists())
        {
            directoryToRead = new File(path);
        }

        JFileChooser fc = new JFileChooser(directoryToRead);
        // Hidden files are listed, so configuration files whose names start with a dot can be
        // picked.
        fc.setFileHidingEnabled(false);
        int returnVal = fc.showOpenDialog(parent);
        if (returnVal == JFileChooser.APPROVE_OPTION)
        {
            File selectedFile = fc.getSelectedFile();
            logger.debug("Reading file '" + selectedFile.getName() + "'");
            // A false result leaves the method without repaint or reset, so whatever
            // readConfigFile left in the surface is shown at the next repaint.
            boolean isOK = WarpFileConfiguratorUtil.readConfigFile(selectedFile, warpSurface);
            if (isOK)
            {
                // Displacements are rebuilt from the freshly read hierarchic values before the
                // validity check, because isWarpMatrixValid is checked after the conversion
                // everywhere in this class.
                warpSurface.ConvertHierarchicToDisplacements();
                if (!warpSurface.isWarpMatrixValid())
                {
                    StringBuffer msg = new StringBuffer();
                    msg.append("You have selected the file '");
                    msg.append(selectedFile.getPath());
                    msg.append("'.\n");
                    msg.append("This file is not supported.\n\n");
                    msg.append("The file should be a valid warp file with extension '.txt'.");
                    if (frameToggler != null)
                    {
                        // The limit is cut to an int before it is shown. Example: 12.7 shows as
                        // "limited to 12%", while 0.5 becomes 0 and adds no limit sentence.
                        int limit = (int) frameToggler.getMaxDistortionLimit();
                        if (limit > 0)
                        {
                            msg.append("\nThe max distortion is limited to " + limit + "%.");
                        }
                    }
                    JOptionPane.showMessageDialog(this, msg.toString());
                    // After the user closes the message, the grid is reset through initPoints and
                    // converted again, so the rejected file leaves no partial edits behind.
                    // Subclasses are then told to refresh their selection.
                    warpSurface.initPoints();
                    warpSurface.ConvertHierarchicToDisplacements();
                    refreshSelection();
                }
                repaint();
            }
        }
        else
        {
            logger.debug("Canceled fileChooser");
        }
    }

    public void doRestoreFrame()
    {
        // The toggler changes the frame first, so the floater built below is placed against the
        // restored window.
        frameToggler.doRestoreFrame();

        // Recreate the floating menu so no reference to the old dialog is kept.
        resetFloatMenu();
        // If the checkbox is unchecked, no new floater is built and the field stays null.
        doShowFloatMenu(showFloatingMenu.isSelected());
    }

    public void doToggleFullScreen()
    {
        // Same sequence as doRestoreFrame, with the frame toggled between full screen and windowed
        // instead of restored.
        frameToggler.doToggleFrame();

        // Recreate the floating menu so no reference to the old dialog is kept.
        resetFloatMenu();
        doShowFloatMenu(showFloatingMenu.isSelected());
    }

    public void doShowFloatMenu(boolean isVisible)
    {
        logger.debug("Showing floating menu");
        // The screen is taken from this panel's current location so the dialog appears on the same
        // monitor.
        int screenId = WarpUIUtil.getActiveScreen(this);

        // Syncing the checkbox here keeps the menu right when this is called from code and not
        // from the menu item.
        showFloatingMenu.setSelected(isVisible);
        if (isVisible)
        {
            if (floater == null)
            {
                // Created only when no floater exists, so repeated show calls reuse one dialog.
                // Once placed, its position is not changed by later show calls.
                floater = new FloaterDialog(parent, frameToggler, this, extendedVersion);
                if (parent != null)
                {
                    WarpUIUtil.centerLeftOfWindow(floater, parent, screenId);
                }
                else
                {
                    WarpUIUtil.centerLeftScreen(floater, screenId);
                }

                floater.addWindowListener(new WindowAdapter()
                {

                    @Override
                    public void windowClosing(WindowEvent e)
                    {
                        super.windowClosing(e);
                        // Closing the dialog window only unchecks the menu item. The floater field
                        // keeps the dialog, so the next show reuses it.
                        showFloatingMenu.setSelected(false);
                    }
                });

            }

            // The mode and device name are pushed each time the dialog is shown, so a reused
            // dialog also picks up changes made while it was hidden. setDeviceName also rebuilds
            // the parent title.
            floater.selectPointManipulationMode(manipulatingPoints);
            setDeviceName(strDeviceName);
            floater.setVisible(true);
        }
        else
        {
            if (floater != null)
            {
                // The increment is read before disposal, so doMoveActive keeps moving by the step
                // last chosen in the dialog.
                lastSelectedIncrementValue = floater.getIncrementValue();

                floater.setVisible(false);
                floater.dispose();

                floater = null;
            }
        }
    }

    private void resetFloatMenu()
    {
        // Only drops the reference. doShowFloatMenu then builds a new dialog on its next visible
        // call.
        floater = null;
    }

    public void doExit()
    {
        // Exiting is left entirely to the FrameToggler; nothing else here is torn down.
        frameToggler.doExit();
    }

    /**
     * Computes the polygon around the active points starting from the <code>selectedWarpMatrixPoint</code>.
     * 
     * @param selectedWarpMatrixPoint
     *            the start point to build the polygon from.
     */
    protected void computeDemarcationForSurroundingActivePoints(WarpMatrixPoint selectedWarpMatrixPoint)
    {
        // Without a selected point the outline is cleared, so subclasses can treat null as "draw
        // no outline".
        if (selectedWarpMatrixPoint == null)
        {
            demarcationOfActivePoints = null;
        }
        else
        {
            // Passing true restricts the outline to active neighbours, which may lie several cells
            // away from the point.
            demarcationOfActivePoints = getDemarcationPolygon(selectedWarpMatrixPoint, true);
        }
    }

    /**
     * Computes the polygon around the normal points starting from the <code>selectedWarpMatrixPoint</code>.
     * 
     * @param selectedWarpMatrixPoint
     *            the start point to build the polygon from.
     */
    protected void computeDemarcationForSurroundingNormalPoints(WarpMatrixPoint selectedWarpMatrixPoint)
    {
        if (selectedWarpMatrixPoint == null)
        {
            demarcationOfSurroundingPoints = null;
        }
        else
        {
            // Passing false uses the direct grid neighbours for the outline.
            demarcationOfSurroundingPoints = getDemarcationPolygon(selectedWarpMatrixPoint, false);
        }
    }

    /**
     * The eight neighbour positions go to the surface's neighbour lookups. With onlyActive the active-neighbour
     * lookup is used instead. Any neighbour that comes back null is left out of the outline.
     */
    public Polygon getDemarcationPolygon(WarpMatrixPoint point, boolean onlyActive)
    {
        WarpMatrixPoint topLeft;
        WarpMatrixPoint topMiddle;
        WarpMatrixPoint topRight;
        WarpMatrixPoint left;
        WarpMatrixPoint right;
        WarpMatrixPoint bottomLeft;
        WarpMatrixPoint bottomMiddle;
        WarpMatrixPoint bottomRight;
        // All eight lookups go through the same WarpSurface method, so a null from any of them
        // means that side has no neighbour of the requested kind, for example at the grid edge.
        if (onlyActive)
        {
            topLeft = warpSurface.getActiveNeighborWarpMatrixPoint(point, WarpSurface.TOP_LEFT_POINT);
            topMiddle = warpSurface.getActiveNeighborWarpMatrixPoint(point, WarpSurface.TOP_MIDDLE_POINT);
            topRight = warpSurface.getActiveNeighborWarpMatrixPoint(point, WarpSurface.TOP_RIGHT_POINT);

            left = warpSurface.getActiveNeighborWarpMatrixPoint(point, WarpSurface.LEFT_POINT);
            right = warpSurface.getActiveNeighborWarpMatrixPoint(point, WarpSurface.RIGHT_POINT);

            bottomLeft = warpSurface.getActiveNeighborWarpMatrixPoint(point, WarpSurface.BOTTOM_LEFT_POINT);
            bottomMiddle = warpSurface.getActiveNeighborWarpMatrixPoint(point, WarpSurface.BOTTOM_MIDDLE_POINT);
            bottomRight = warpSurface.getActiveNeighborWarpMatrixPoint(point, WarpSurface.BOTTOM_RIGHT_POINT);
        }
        else
        {
            topLeft = warpSurface.getNeighborWarpMatrixPoint(point, WarpSurface.TOP_LEFT_POINT);
            topMiddle = warpSurface.getNeighborWarpMatrixPoint(point, WarpSurface.TOP_MIDDLE_POINT);
            topRight = warpSurface.getNeighborWarpMatrixPoint(point, WarpSurface.TOP_RIGHT_POINT);

            left = warpSurface.getNeighborWarpMatrixPoint(point, WarpSurface.LEFT_POINT);
            right = warpSurface.getNeighborWarpMatrixPoint(point, WarpSurface.RIGHT_POINT);

            bottomLeft = warpSurface.getNeighborWarpMatrixPoint(point, WarpSurface.BOTTOM_LEFT_POINT);
            bottomMiddle = warpSurface.getNeighborWarpMatrixPoint(point, WarpSurface.BOTTOM_MIDDLE_POINT);
            bottomRight = warpSurface.getNeighborWarpMatrixPoint(point, WarpSurface.BOTTOM_RIGHT_POINT);
        }
        // The selected point is passed along so the outline can pass through it when a whole side
        // of neighbours is missing.
        return constructPolygon(point, topLeft, topMiddle, topRight, left, right, bottomLeft, bottomMiddle, bottomRight);
    }

    private void constructPath(final WarpMatrixPoint start, final WarpMatrixPoint end, Polygon demarcationPolygon)
    {
        // Adds every grid point between start and end, both included, in walking order, when the
        // two share a row or a column. Example: (2,3)→(2,5) adds (2,3),(2,4),(2,5), and
        // (4,5)→(2,5) adds rows 4,3,2. Points that share neither row nor column add nothing. Since
        // each call starts at the previous end, shared endpoints appear twice in a row.
        int rowFirst = start.getRow();
        int rowLast = end.getRow();
        int colFirst = start.getColumn();
        int colLast = end.getColumn();

        if (rowFirst == rowLast)
        {
            if (colFirst <= colLast)
            {
                for (int col = colFirst; col <= colLast; col++)
                {
                    WarpMatrixPoint point = warpSurface.getWarpMatrixPoint(rowFirst, col);
                    // Vertices use the integer pixel position of each grid point, so the polygon
                    // follows the current warped shape and not the grid indices.
                    demarcationPolygon.addPoint(point.getIntX(), point.getIntY());
                }
            }
            else
            {
                for (int col = colFirst; col >= colLast; col--)
                {
                    WarpMatrixPoint point = warpSurface.getWarpMatrixPoint(rowFirst, col);
                    demarcationPolygon.addPoint(point.getIntX(), point.getIntY());
                }
            }
        }
        else if (colFirst == colLast)
        {
            if (rowFirst <= rowLast)
            {
                for (int row = rowFirst; row <= rowLast; row++)
                {
                    WarpMatrixPoint point = warpSurface.getWarpMatrixPoint(row, colFirst);
                    demarcationPolygon.addPoint(point.getIntX(), point.getIntY());
                }
            }
            else
            {
                for (int row = rowFirst; row >= rowLast; row--)
                {
                    WarpMatrixPoint point = warpSurface.getWarpMatrixPoint(row, colFirst);
                    demarcationPolygon.addPoint(point.getIntX(), point.getIntY());
                }
            }
        }
    }

    private Polygon constructPolygon(final WarpMatrixPoint point, final WarpMatrixPoint topLeft, final WarpMatrixPoint topMiddle, final WarpMatrixPoint topRight,
            final WarpMatrixPoint left, final WarpMatrixPoint right, final WarpMatrixPoint bottomLeft, final WarpMatrixPoint bottomMiddle,
            final WarpMatrixPoint bottomRight)
    {
        // Visits the neighbours in a fixed ring order: top-left, top, top-right, right,
        // bottom-right, bottom, bottom-left, left. With screen y growing downward this runs
        // clockwise. The first neighbour present is added directly and each later one is joined
        // from the previous one through constructPath, so grid points between far-apart active
        // neighbours also become vertices.
        Polygon demarcationPolygon = new Polygon();
        WarpMatrixPoint firstPoint = null;
        WarpMatrixPoint prevPoint = null;

        // Ensures the selected point enters the ring at most once, even when several sides are
        // missing.
        boolean bPointAdded = false;
        // TOP LEFT
        if (topLeft != null)
        {
            // Top-left is the first neighbour in the ring, so when present it is always the
            // starting vertex and later becomes the target of the closing path.
            demarcationPolygon.addPoint(topLeft.getIntX(), topLeft.getIntY());
            prevPoint = topLeft;

            if (firstPoint == null)
            {
                firstPoint = topLeft;
            }
        }

        // TOP MIDDLE
        if (topMiddle != null)
        {
            if (prevPoint == null)
            {
                demarcationPolygon.addPoint(topMiddle.getIntX(), topMiddle.getIntY());
            }
            else
            {
                constructPath(prevPoint, topMiddle, demarcationPolygon);
            }
            prevPoint = topMiddle;

            if (firstPoint == null)
            {
                firstPoint = topMiddle;
            }

            // When every neighbour to the right is missing, the point is on the right edge of the
            // region. The ring then runs down from the top neighbour to the point itself before
            // going on, so that edge is closed through the point.
            if (!bPointAdded && topRight == null && right == null && bottomRight == null && point != null)
            {
                // interpolate
                constructPath(prevPoint, point, demarcationPolygon);
                prevPoint = point;
                bPointAdded = true;
            }
        }

        // TOP RIGHT
        if (topRight != null)
        {
            if (prevPoint == null)
            {
                demarcationPolygon.addPoint(topRight.getIntX(), topRight.getIntY());
            }
            else
            {
                // Joining through constructPath adds the grid points between the top-middle and
                // top-right neighbours, which share a row.
                constructPath(prevPoint, topRight, demarcationPolygon);
            }
            prevPoint = topRight;

            if (firstPoint == null)
            {
                firstPoint = topRight;
            }
        }

        // RIGHT
        if (right != null)
        {
            if (prevPoint == null)
            {
                demarcationPolygon.addPoint(right.getIntX(), right.getIntY());
            }
            else
            {
                constructPath(prevPoint, right, demarcationPolygon);
            }
            prevPoint = right;

            if (firstPoint == null)
            {
                firstPoint = right;
            }

            // When nothing exists below, the ring runs from the right neighbour in to the point
            // along its row, closing the bottom edge through the selected point.
            if (!bPointAdded && bottomRight == null && bottomMiddle == null && bottomLeft == null && point != null)
            {
                // interpolate
                constructPath(prevPoint, point, demarcationPolygon);
                prevPoint = point;
                bPointAdded = true;
            }
        }

        // BOTTOM RIGHT
        if (bottomRight != null)
        {
            if (prevPoint == null)
            {
                demarcationPolygon.addPoint(bottomRight.getIntX(), bottomRight.getIntY());
            }
            else
            {
                constructPath(prevPoint, bottomRight, demarcationPolygon);
            }
            prevPoint = bottomRight;

            if (firstPoint == null)
            {
                firstPoint = bottomRight;
            }
        }

        // BOTTOM MIDDLE
        if (bottomMiddle != null)
        {
            if (prevPoint == null)
            {
                demarcationPolygon.addPoint(bottomMiddle.getIntX(), bottomMiddle.getIntY());
            }
            else
            {
                constructPath(prevPoint, bottomMiddle, demarcationPolygon);
            }
            prevPoint = bottomMiddle;

            if (firstPoint == null)
            {
                firstPoint = bottomMiddle;
            }

            // When all three left-side neighbours are missing, the ring runs up from the bottom
            // neighbour to the point along its column. Example at the top-right corner cell: only
            // bottom-middle, bottom-left and left exist. The ring is bottom-middle → bottom-left →
            // left, then the left-side rule below leads left → point, and the closing step point →
            // bottom-middle traces the corner square.
            if (!bPointAdded && bottomLeft == null && left == null && topLeft == null && point != null)
            {
                // interpolate
                constructPath(prevPoint, point, demarcationPolygon);
                prevPoint = point;
                bPointAdded = true;
            }
        }

        // BOTTOM LEFT
        if (bottomLeft != null)
        {
            if (prevPoint == null)
            {
                demarcationPolygon.addPoint(bottomLeft.getIntX(), bottomLeft.getIntY());
            }
            else
            {
                constructPath(prevPoint, bottomLeft, demarcationPolygon);
            }
            prevPoint = bottomLeft;

            if (firstPoint == null)
            {
                firstPoint = bottomLeft;
            }
        }

        // LEFT
        if (left != null)
        {
            if (prevPoint == null)
            {
                demarcationPolygon.addPoint(left.getIntX(), left.getIntY());
            }
            else
            {
                constructPath(prevPoint, left, demarcationPolygon);
            }
            prevPoint = left;

            if (firstPoint == null)
            {
                firstPoint = left;
            }

            // The last interpolation case: when nothing lies above, the ring runs from the left
            // neighbour to the point along its row.
            if (!bPointAdded && topLeft == null && topMiddle == null && topRight == null && point != null)
            {
                // interpolate
                constructPath(prevPoint, point, demarcationPolygon);
                prevPoint = point;
                bPointAdded = true;
            }
        }

        // close the polygon
        if (firstPoint != null)
        {
            // The closing path runs from the last vertex back to the first. If no neighbour is
            // present at all, this step is skipped and the polygon has no points.
            if (prevPoint == null)
            {
                demarcationPolygon.addPoint(firstPoint.getIntX(), firstPoint.getIntY());
            }
            else
            {
                constructPath(prevPoint, firstPoint, demarcationPolygon);
            }
        }
        return demarcationPolygon;
    }

    protected boolean isMultiSelectPoint(WarpMatrixPoint warpMatrixPoint)
    {
        // Depends on WarpMatrixPoint equality in the same way as the add and remove operations on
        // the pool.
        return multiSelectWarpMatrixPoints.contains(warpMatrixPoint);
    }

    /**
     * Move the active point(s).
     * 
     * @param orientation
     *            1 up, 2 down, 3 left, 4 right
     */
    public void doMoveActive(int orientation)
    {
        // The floater's current increment wins. Without a floater, the value saved when the
        // floater was last hidden is used, which starts at 1.0.
        double incrementValue = lastSelectedIncrementValue;
        if (floater != null)
        {
            incrementValue = floater.getIncrementValue();
        }

        if (manipulatingPoints)
        {
            // With a non-empty pool, the pool is moved first. The single selection is then moved
            // on its own only if it is not in the pool, so a pooled point never moves twice.
            // Example: pool {A,B} with C selected moves A and B, then C, and each move is checked
            // and possibly undone separately.
            if (multiSelectWarpMatrixPoints != null && multiSelectWarpMatrixPoints.size() > 0)
            {
                doMoveMultiSelectActivePoints(orientation, incrementValue);
                if (lastSelectedWarpMatrixPoint != null && !isMultiSelectPoint(lastSelectedWarpMatrixPoint))
                {
                    doMoveActivePoint(orientation, incrementValue);
                }
                else if (lastSelectedWarpMatrixPoint == null)
                {
                    // With no single selection and a non-empty pool, doMove runs after the pool
                    // move.
                    doMove(orientation, incrementValue);
                }
            }
            else
            {
                if (lastSelectedWarpMatrixPoint == null)
                {
                    doMove(orientation, incrementValue);
                }
                else
                {
                    doMoveActivePoint(orientation, incrementValue);
                }
            }
        }
    }

    /**
     * Sets the x-position of the last selected {@link WarpMatrixPoint}
     * 
     * @param value
     *            the new x-coordinate to set for the selected point.
     */
    public void doSetActiveX(double value)
    {
        // Does nothing without a selection, outside the active area, or when the value is
        // unchanged, which also skips a needless conversion.
        if (lastSelectedWarpMatrixPoint == null)
        {
            return;
        }

        int row = lastSelectedWarpMatrixPoint.getRow();
        int col = lastSelectedWarpMatrixPoint.getColumn();

        if (warpSurface.isPointInActiveArea(warpSurface.getWarpMatrixPoint(row, col)) == false)
        {
            return;
        }

        double undoX = warpSurface.getHierarchicX(row, col);
        if (undoX == value)
        {
            // No need to change this point.
            return;
        }

        // The value is written and converted, then undone if the matrix becomes invalid. Example:
        // x 10.0 set to 12.5 and rejected goes back to 10.0. The repaint below runs whether or not
        // the change was kept.
        warpSurface.setHierarchicX(row, col, value);
        warpSurface.ConvertHierarchicToDisplacements();

        if (warpSurface.isWarpMatrixValid() == false)
        {
            warpSurface.setHierarchicX(row, col, undoX);
            warpSurface.ConvertHierarchicToDisplacements();
        }

        repaint();
    }

    /**
     * Sets the y-position of the last selected {@link WarpMatrixPoint}
     * 
     * @param value
     *            the new y-coordinate to set for the selected point.
     */
    public void doSetActiveY(double value)
    {
        // Same checks as doSetActiveX, applied to the y coordinate.
        if (lastSelectedWarpMatrixPoint == null)
        {
            return;
        }

        int row = lastSelectedWarpMatrixPoint.getRow();
        int col = lastSelectedWarpMatrixPoint.getColumn();

        if (warpSurface.isPointInActiveArea(warpSurface.getWarpMatrixPoint(row, col)) == false)
        {
            return;
        }

        double undoY = warpSurface.getHierarchicY(row, col);
        if (undoY == value)
        {
            // No need to change this point.
            return;
        }

        // Tentative write, conversion and undo on invalid result, as in doSetActiveX. The repaint
        // below happens in every case that passes the guards above.
        warpSurface.setHierarchicY(row, col, value);
        warpSurface.ConvertHierarchicToDisplacements();

        if (warpSurface.isWarpMatrixValid() == false)
        {
            warpSurface.setHierarchicY(row, col, undoY);
            warpSurface.ConvertHierarchicToDisplacements();
        }

        repaint();
    }

    /**
     * Moves the selection to a neighbouring point.
     * 
     * @param orientation
     *            1 up, 2 down, 3 left, 4 right
     */
    public void doNavigate(int orientation)
    {
        if (manipulatingPoints)
        {
            // While manipulatingPoints is false, navigation requests are ignored.
            doNavigatePoint(orientation);
        }
    }

    /**
     * Cycles between the possible increment values.
     */
    public void doCycleIncrementValues()
    {
        if (floater != null)
        {
            // Without a floater there is nothing to cycle, so the call is ignored and
            // lastSelectedIncrementValue stays as it is.
            floater.doCycleIncrementValues();
        }
    }

    /**
     * Selects the neighbouring active point in the given orientation.
     * 
     * @param orientation
     *            the orientation to navigate to
     */
    private void doNavigatePoint(int orientation)
    {
        // The first navigation with no selection always lands on (0,0), whatever the orientation
        // and whether or not that point is active. Later steps use the surface's active-point
        // lookups.
        WarpMatrixPoint navigatedToPoint = null;
        if (lastSelectedWarpMatrixPoint == null)
        {
            logger.debug("No initial selected point, selecting point[0][0]");
            navigatedToPoint = warpSurface.getWarpMatrixPoint(0, 0);
        }
        else
        {
            logger.debug("Navigate from '" + lastSelectedWarpMatrixPoint + "'");

            switch (orientation)
            {
            case WarpConstants.NAVIGATE_UP:
                navigatedToPoint = warpSurface.getActivePointUp(lastSelectedWarpMatrixPoint);
                break;
            case WarpConstants.NAVIGATE_DOWN:
                navigatedToPoint = warpSurface.getActivePointDown(lastSelectedWarpMatrixPoint);
                break;
            case WarpConstants.NAVIGATE_LEFT:
                navigatedToPoint = warpSurface.getActivePointLeft(lastSelectedWarpMatrixPoint);
                break;
            case WarpConstants.NAVIGATE_RIGHT:
                navigatedToPoint = warpSurface.getActivePointRight(lastSelectedWarpMatrixPoint);
                break;
            default:
                // An unknown orientation leaves the target null, so the selection stays where it
                // was.
                logger.debug("Unknown orientation '" + orientation + "'");
                break;
            }
        }
        if (navigatedToPoint == null)
        {
            logger.debug("Could not navigate to requested point, staying put.");
        }
        else
        {
            logger.debug("Navigate to '" + navigatedToPoint + "'");
            // The selection is updated before refreshSelection so subclasses rebuild their state
            // around the new point.
            lastSelectedWarpMatrixPoint = navigatedToPoint;
            refreshSelection();
            repaint();
        }
    }

    private void doMove(int orientation, double increment)
    {
        boolean bX = false;
        boolean bY = false;

        // This method always edits the hierarchic entry at row 0, column 0.
        int row = 0;
        int col = 0;

        // In the hierarchic-point mode the method returns without any change or repaint. In any
        // other mode the step is applied to the (0,0) entry.
        if (warpSurface.getSelectedMode() == WarpHierarchicMatrix.WarpingMode.WARPING_MODE_HIERARCHIC_POINT)
        {
            return;
        }

        double tmpX = warpSurface.getHierarchicX(row, col);
        double tmpY = warpSurface.getHierarchicY(row, col);

        double undoX = tmpX;
        double undoY = tmpY;

        // Up and down change y, left and right change x. Example: MOVE_LEFT with increment 0.5
        // turns x 3.0 into 2.5. An unknown orientation sets neither flag, yet conversion and
        // repaint still run.
        switch (orientation)
        {
        case WarpConstants.MOVE_UP:
            tmpY = tmpY - increment;
            bY = true;
            break;
        case WarpConstants.MOVE_DOWN:
            tmpY = tmpY + increment;
            bY = true;
            break;
        case WarpConstants.MOVE_LEFT:
            tmpX = tmpX - increment;
            bX = true;
            break;
        case WarpConstants.MOVE_RIGHT:
            tmpX = tmpX + increment;
            bX = true;
            break;
        default:
            logger.debug("Unknown orientation '" + orientation + "'");
            break;
        }

        if (bX)
        {
            warpSurface.setHierarchicX(row, col, tmpX);
        }
        if (bY)
        {
            warpSurface.setHierarchicY(row, col, tmpY);
        }

        warpSurface.ConvertHierarchicToDisplacements();

        // Both coordinates are written back even though only one changed, which leaves the
        // untouched one at its current value.
        if (!warpSurface.isWarpMatrixValid())
        {
            warpSurface.setHierarchicX(row, col, undoX);
            warpSurface.setHierarchicY(row, col, undoY);

            warpSurface.ConvertHierarchicToDisplacements();
        }
        repaint();
    }

    private void doMoveActivePoint(int orientation, double increment)
    {
        logger.debug("move '" + orientation + "' increment '" + increment + "'");
        // With no selection, (0,0) is selected and its active outline computed first, so the first
        // key press also sets up the selection.
        if (lastSelectedWarpMatrixPoint == null)
        {
            logger.debug("No initial selected point, selecting point[0][0]");
            lastSelectedWarpMatrixPoint = warpSurface.getWarpMatrixPoint(0, 0);
            refreshSelection();
            computeDemarcationForSurroundingActivePoints(lastSelectedWarpMatrixPoint);
        }

        boolean bX = false;
        boolean bY = false;

        int row = lastSelectedWarpMatrixPoint.getRow();
        int col = lastSelectedWarpMatrixPoint.getColumn();
        // Points outside the active area are not moved. The default selection made just above
        // stays in place even if this check returns.
        if (!warpSurface.isPointInActiveArea(warpSurface.getWarpMatrixPoint(row, col)))
        {
            return;
        }

        double tmpX = warpSurface.getHierarchicX(row, col);
        double tmpY = warpSurface.getHierarchicY(row, col);

        double undoX = tmpX;
        double undoY = tmpY;

        // Screen y grows downward, so MOVE_UP subtracts. Example: increment 1.0 moves y 40.0 to
        // 39.0, and if the matrix becomes invalid the undo below puts it back at 40.0.
        switch (orientation)
        {
        case WarpConstants.MOVE_UP:
            tmpY = tmpY - increment;
            bY = true;
            break;
        case WarpConstants.MOVE_DOWN:
            tmpY = tmpY + increment;
            bY = true;
            break;
        case WarpConstants.MOVE_LEFT:
            tmpX = tmpX - increment;
            bX = true;
            break;
        case WarpConstants.MOVE_RIGHT:
            tmpX = tmpX + increment;
            bX = true;
            break;
        default:
            logger.debug("Unknown orientation '" + orientation + "'");
            break;
        }

        if (bX)
        {
            warpSurface.setHierarchicX(row, col, tmpX);
        }
        if (bY)
        {
            warpSurface.setHierarchicY(row, col, tmpY);
        }

        // One conversion covers the single changed coordinate. The undo path converts again so
        // displacements match the restored values.
        warpSurface.ConvertHierarchicToDisplacements();

        if (!warpSurface.isWarpMatrixValid())
        {
            warpSurface.setHierarchicX(row, col, undoX);
            warpSurface.setHierarchicY(row, col, undoY);

            warpSurface.ConvertHierarchicToDisplacements();
        }
        repaint();
    }

    /**
     * Move a set of active points.
     * 
     * @param orientation
     *            the orientation to move the point to
     * @param increment
     *            the distance to move the point
     */
    protected void doMoveMultiSelectActivePoints(int orientation, double increment)
    {
        // Pool moves only happen in hierarchic-point mode with the whole-area setting. Otherwise
        // nothing moves here, and doMoveActive may still move the single selection afterwards.
        if (warpSurface.getSelectedMode() != WarpHierarchicMatrix.WarpingMode.WARPING_MODE_HIERARCHIC_POINT
                || warpSurface.getSelectedArea() != WarpHierarchicMatrix.WarpingArea.WARPING_AREA_1_ALL)
        {
            return;
        }

        // Old values are keyed by row * columns + column. Example with 5 columns: (3,2) becomes
        // 17, decoded later as 17 / 5 = 3 and 17 % 5 = 2.
        HashMap<Integer, Double> undoMapX = new HashMap<Integer, Double>();
        HashMap<Integer, Double> undoMapY = new HashMap<Integer, Double>();
        for (WarpMatrixPoint tmpPoint : multiSelectWarpMatrixPoints)
        {
            // Inactive points can reach the pool through row or column toggles, which do no active
            // check, so they are filtered out here.
            if (!tmpPoint.isActive())
            {
                // For certain we can not use this point, it has to be active.
                continue;
            }

            int row = tmpPoint.getRow();
            int col = tmpPoint.getColumn();

            boolean bPointIsPartOfColumnSelection = isPointPartOfColumnSelection(tmpPoint);
            boolean bPointIsPartOfRowSelection = isPointPartOfRowSelection(tmpPoint);

            // Points of a fully selected row or column are only moved when they lie on the matrix edge.
            if (!((bPointIsPartOfColumnSelection && ((row == 0) || (row == warpSurface.getWarpMatrix().getRows() - 1)))
                    || (bPointIsPartOfRowSelection && ((col == 0) || (col == warpSurface.getWarpMatrix().getCols() - 1)))
                    || (!bPointIsPartOfColumnSelection && !bPointIsPartOfRowSelection)))
            {
                // Example on a 5x5 grid with only column 2 fully selected: (0,2) and (4,2) move,
                // while (1,2) to (3,2) are skipped because their column is full and they are not
                // on the top or bottom row. A pooled point whose row and column are both
                // incomplete always moves.
                continue;
            }

            boolean bX = false;
            boolean bY = false;

            double tmpX = warpSurface.getHierarchicX(row, col);
            double tmpY = warpSurface.getHierarchicY(row, col);

            // Values are saved before the switch, so the undo maps also hold points whose
            // orientation was unknown and left them unchanged.
            undoMapX.put(row * warpSurface.getWarpMatrix().getCols() + col, tmpX);
            undoMapY.put(row * warpSurface.getWarpMatrix().getCols() + col, tmpY);

            switch (orientation)
            {
            case WarpConstants.MOVE_UP:
                tmpY = tmpY - increment;
                bY = true;
                break;
            case WarpConstants.MOVE_DOWN:
                tmpY = tmpY + increment;
                bY = true;
                break;
            case WarpConstants.MOVE_LEFT:
                tmpX = tmpX - increment;
                bX = true;
                break;
            case WarpConstants.MOVE_RIGHT:
                tmpX = tmpX + increment;
                bX = true;
                break;
            default:
                logger.debug("Unknown orientation '" + orientation + "'");
                break;
            }

            if (bX)
            {
                warpSurface.setHierarchicX(row, col, tmpX);
            }
            if (bY)
            {
                warpSurface.setHierarchicY(row, col, tmpY);
            }
        }

        // The check is on the pool size, not on how many points moved, so conversion and repaint
        // still run when every pooled point was skipped.
        if (multiSelectWarpMatrixPoints.size() > 0)
        {
            warpSurface.ConvertHierarchicToDisplacements();

            // The change is all or nothing: if the combined result is invalid, every moved point
            // is restored from the maps, not just the one that broke validity.
            if (warpSurface.isWarpMatrixValid() == false)
            {
                // should convert hierarchic again according to the data restoration we are about to do.
                for (Integer key : undoMapX.keySet())
                {
                    Double valueX = undoMapX.get(key);
                    Double valueY = undoMapY.get(key);
                    // Dividing by the column count reverses the row * columns + column key built
                    // when the old values were saved.
                    int row = key / warpSurface.getWarpMatrix().getCols();
                    int col = key % warpSurface.getWarpMatrix().getCols();
                    warpSurface.setHierarchicX(row, col, valueX);
                    warpSurface.setHierarchicY(row, col, valueY);
                }
                warpSurface.ConvertHierarchicToDisplacements(); // these points should show up in correct location
            }
            repaint();
        }
    }

    public void checkAfterDecreasingTotalActivePoints()
    {
        if (lastSelectedWarpMatrixPoint == null)
        {
            // With no selection, the check starts from the point at row 16, column 16.
            lastSelectedWarpMatrixPoint = warpSurface.getWarpMatrixPoint(16, 16);
        }
        if (lastSelectedWarpMatrixPoint.isActive())
        {
            logger.debug("The lastSelectedWarpMatrixPoint is still active");
        }
        else
        {
            // The current active point the user has selected, became deactivated when changing the active points.
            logger.debug("The lastSelectedWarpMatrixPoint is not active anymore, selecting another point.");
            // Falls back to the middle point. Integer division rounds down for even sizes, so 9
            // columns give index 4 and 8 columns give 3. If that point is inactive too, (0,0) is
            // tried.
            int col = (warpSurface.getWarpMatrix().getCols() - 1) / 2;
            int row = (warpSurface.getWarpMatrix().getRows() - 1) / 2;

            lastSelectedWarpMatrixPoint = warpSurface.getWarpMatrixPoint(row, col);
            if (!lastSelectedWarpMatrixPoint.isActive())
            {
                lastSelectedWarpMatrixPoint = warpSurface.getWarpMatrixPoint(0, 0);
                if (!lastSelectedWarpMatrixPoint.isActive())
                {
                    // Reaching this means neither the middle point nor (0,0) is active. The
                    // selection has already been set to the inactive (0,0) point when this is
                    // thrown.
                    throw new IllegalStateException("Point should be active.");
                }
            }
        }
        refreshSelection();
    }

    /**
     * Sets the given manipulation mode.<br/>
     * Only MANIPULATE_POINTS is known; it sets the {@link #manipulatingPoints} attribute to <code>true</code>.
     * 
     * @param manipulationMode
     *            the mode to activate.
     * @throws IllegalArgumentException
     *             on unknown mode.
     */
    public void doToggleManipulationMode(int manipulationMode) throws IllegalArgumentException
    {
        // manipulationMode starts at -1, so the first call with MANIPULATE_POINTS always runs.
        if (this.manipulationMode == manipulationMode)
        {
            // Repeating the current mode returns before the menus are touched and without a
            // repaint.
            logger.debug("Already in correct manipulation mode.");
            return;
        }

        logger.debug("doToggleManipulationMode");

        if (manipulationMode == WarpConstants.MANIPULATE_POINTS)
        {
            manipulatingPoints = true;
        }
        else
        {
            // Thrown before the mode field is assigned, so an unknown mode leaves the previous
            // mode and menu state in place.
            throw new IllegalArgumentException("Manipulation mode is unknown.");
        }

        this.manipulationMode = manipulationMode;

        // The full-screen item and all multi-select items follow manipulatingPoints, which this
        // method only ever sets to true.
        toggleFullScreenMenu.setEnabled(manipulatingPoints);
        multiSelectMenu.setEnabled(manipulatingPoints);
        multiSelectDeselectAllMenu.setEnabled(manipulatingPoints);
        multiSelectToggleRowMenu.setEnabled(manipulatingPoints);
        multiSelectToggleColumnMenu.setEnabled(manipulatingPoints);

        repaint();
    }

    private void doFastPreview()
    {
        logger.debug("Invoking fast preview");
        // Only logs and delegates; the preview itself is handled by the FrameToggler.
        frameToggler.doFastPreview();

    }

    private void doRecoverFromWarpBoardCrash()
    {
        logger.debug("Invoking reset warp board");
        frameToggler.doResetWarpBoard();
    }

    public void doResetGrid()
    {
        // Not reachable from the popup menu; callers outside this class invoke it directly.
        frameToggler.doResetGrid();
    }

    /**
     * Called after each selection or surface change: setWarpSurface, navigation, default selection
     * in doMoveActivePoint, the bad-file reset and checkAfterDecreasingTotalActivePoints.
     */
    public void refreshSelection()
    {
        // Does nothing by default; subclasses update their selection here.
    }

    public FloaterDialog getFloater()
    {
        // Returns null while the floating dialog is hidden or has not been created yet.
        return floater;
    }
}
