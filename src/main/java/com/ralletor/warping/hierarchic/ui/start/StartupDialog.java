/*
 * Shows a settings dialog for picking grid rows and columns, an output resolution and full-screen
 * start, and exposes those choices as numbers. The constructor builds the OK and Cancel actions,
 * lays out a logo, the input panel and the buttons, then optionally locks a forced resolution.
 * Each combo box is built lazily by its getter, so the layout and the public getters share one
 * instance. OK records the current screen, may warn about a size mismatch, sets the OK flag and
 * disposes the dialog. Cancel disposes it and tells the listener that running has stopped.
 */
package com.ralletor.warping.hierarchic.ui.start;

import com.ralletor.afw.log.Logger;
import com.ralletor.warping.hierarchic.ui.util.WarpImageUtil;
import com.ralletor.warping.hierarchic.ui.util.WarpUIUtil;
import com.ralletor.warping.ui.UIRunnerListener;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class StartupDialog extends JDialog {

    protected Logger logger = Logger.getInstanceFor(getClass());

    private AbstractAction okAction;
    private AbstractAction cancelAction;

    /**
     * Stays false unless OK was pressed, so a caller reading it after the dialog closes can tell
     * OK from Cancel or a window close.
     */
    private boolean isOK;

    private JComboBox nbrOfRowsInput;
    private JComboBox nbrOfColsInput;
    private JComboBox outputResolutionInput;
    private JCheckBox startFullScreen;

    private UIRunnerListener uiRunnerListener;

    /**
     * Null means the user may choose any listed resolution.
     */
    private String forcedResolution;

    /**
     * Index into the local screen devices; it stays 0 until OK stores the dialog's actual screen.
     */
    private int screenId = 0;

    public StartupDialog(Frame owner, UIRunnerListener listener) {
        this(owner, listener, null);
    }

    public StartupDialog(Frame owner, UIRunnerListener listener, String forceResolution) {
        super(owner);

        this.uiRunnerListener = listener;
        this.forcedResolution = forceResolution;

        this.setTitle("Warping settings (v0.00.20111212)");

        // Actions must exist before initUI, because the button panel wraps them in buttons.
        initActions();
        initUI();

        // The forced value must match one of the combo's items exactly, spacing included, or the
        // constructor throws and no dialog is returned.
        if (forcedResolution != null) {
            if (forcedResolution.equals("1400 x 1050") ||
                    forcedResolution.equals("1920 x 1080") ||
                    forcedResolution.equals("1920 x 1200") ||
                    forcedResolution.equals("2048 x 1080")) {
                getOutputResolutionInput().setSelectedItem(forcedResolution);
                getOutputResolutionInput().setEnabled(false);
            } else {
                throw new IllegalArgumentException("Resolution to force is not supported, should be 1400x1050, 1920x1080, 1920x1200 or 2048x1080.");
            }
        }

        // Packing comes last so the size fits every component, including a locked resolution
        // combo.
        this.pack();
        this.setResizable(false);
    }

    private void initActions() {

        okAction = new AbstractAction("", WarpImageUtil.getImageIcon("/images/check.png")) {
            public void actionPerformed(ActionEvent e) {
                doOK();
            }
        };

        cancelAction = new AbstractAction("", WarpImageUtil.getImageIcon("/images/delete.png")) {
            public void actionPerformed(ActionEvent e) {
                doCancel();
            }
        };
    }

    private void initUI() {
        setLayout(new BorderLayout());

        ImageIcon logoImage = WarpImageUtil.getImageIcon("/images/Barco.jpg");

        JLabel logo = new JLabel(logoImage);
        add(logo, BorderLayout.CENTER);
        add(getInputPanel(), BorderLayout.EAST);
        add(getButtonPanel(), BorderLayout.SOUTH);

    }

    /**
     * Labels sit in grid column 0 and their inputs in column 1, one pair per row. The first row
     * gets the larger top inset and the last row an extra bottom margin of 20.
     */
    private JPanel getInputPanel() {
        JPanel inputPanel = new JPanel();
        inputPanel.setLayout(new GridBagLayout());

        JLabel nbrOfRows = new JLabel("Nbr of Rows (max 33):");
        JLabel nbrOfColumns = new JLabel("Nbr of Columns (max 33):");
        JLabel outputResolution = new JLabel("Output Resolution:");
        // Created here rather than lazily, so getSelectedFullScreenMode only works after initUI
        // has run.
        startFullScreen = new JCheckBox("Start full-screen");
        startFullScreen.setSelected(false); //start in a window by default

        int borderInset = 10;
        int topInset = 5;
        int row = 0;

        inputPanel.add(nbrOfRows, new GridBagConstraints(0, row, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(borderInset, borderInset, 0, 0), 0, 0));
        inputPanel.add(getNbrOfRowsInput(), new GridBagConstraints(1, row, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(borderInset, borderInset, 0, 0), 0, 0));

        row++;
        inputPanel.add(nbrOfColumns, new GridBagConstraints(0, row, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(topInset, borderInset, 0, 0), 0, 0));
        inputPanel.add(getNbrOfColumnsInput(), new GridBagConstraints(1, row, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(topInset, borderInset, 0, 0), 0, 0));

        row++;
        inputPanel.add(outputResolution, new GridBagConstraints(0, row, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(topInset, borderInset, 0, 0), 0, 0));
        inputPanel.add(getOutputResolutionInput(), new GridBagConstraints(1, row, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(topInset, borderInset, 0, borderInset), 0, 0));
        row++;
        inputPanel.add(startFullScreen, new GridBagConstraints(0, row, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(topInset, borderInset, 20, 0), 0, 0));

        return inputPanel;
    }

    private JPanel getButtonPanel() {
        JPanel buttonPanel = new JPanel();

        JButton ok = createJButton("OK", okAction);
        JButton cancel = createJButton("Cancel", cancelAction);

        Box buttonBox = Box.createHorizontalBox();
        buttonBox.add(ok);
        buttonBox.add(Box.createHorizontalStrut(15));
        buttonBox.add(cancel);
        buttonPanel.add(buttonBox);

        return buttonPanel;
    }

    /**
     * The text is set after construction because the action's own name is empty and only its icon
     * comes from the action.
     */
    private JButton createJButton(String text, AbstractAction action) {
        JButton button = new JButton(action);
        button.setText(text);
        return button;
    }


    /**
     * Items are fixed numeric strings, so getSelectedNbrOfRows can always parse the selection.
     */
    private JComboBox getNbrOfRowsInput() {
        if (nbrOfRowsInput == null) {
            nbrOfRowsInput = new JComboBox();
            nbrOfRowsInput.addItem("2");
            nbrOfRowsInput.addItem("3");
            nbrOfRowsInput.addItem("5");
            nbrOfRowsInput.addItem("9");
            nbrOfRowsInput.addItem("17");
            nbrOfRowsInput.addItem("33");
            nbrOfRowsInput.setPreferredSize(new Dimension(100, 20));
        }
        return nbrOfRowsInput;
    }


    private JComboBox getNbrOfColumnsInput() {
        if (nbrOfColsInput == null) {
            nbrOfColsInput = new JComboBox();
            nbrOfColsInput.addItem("2");
            nbrOfColsInput.addItem("3");
            nbrOfColsInput.addItem("5");
            nbrOfColsInput.addItem("9");
            nbrOfColsInput.addItem("17");
            nbrOfColsInput.addItem("33");
            nbrOfColsInput.setPreferredSize(new Dimension(100, 20));
        }
        return nbrOfColsInput;
    }


    private JComboBox getOutputResolutionInput() {
        if (outputResolutionInput == null) {
            outputResolutionInput = new JComboBox();
            outputResolutionInput.addItem("1400 x 1050");
            outputResolutionInput.addItem("1920 x 1080");
            outputResolutionInput.addItem("1920 x 1200");
            outputResolutionInput.addItem("2048 x 1080");
            // Preselects one item; the constructor may override this with a forced resolution and
            // disable the combo.
            outputResolutionInput.setSelectedItem("1920 x 1080");
            outputResolutionInput.setPreferredSize(new Dimension(100, 20));
        }
        return outputResolutionInput;
    }

    public int getSelectedNbrOfRows() {
        String value = (String) getNbrOfRowsInput().getSelectedItem();
        return Integer.parseInt(value);
    }

    public int getSelectedNbrOfCols() {
        String value = (String) getNbrOfColumnsInput().getSelectedItem();
        return Integer.parseInt(value);
    }


    /**
     * Takes the text before the first space, so "1920 x 1080" yields 1920.
     */
    public int getSelectedOutputResolutionWidth() {
        String selectedItem = (String) getOutputResolutionInput().getSelectedItem();
        String value = selectedItem.substring(0, selectedItem.indexOf(" "));
        int retval = Integer.parseInt(value);
        return retval;
    }


    /**
     * Takes the text after the last space, so "1920 x 1080" yields 1080.
     */
    public int getSelectedOutputResolutionHeight() {
        String selectedItem = (String) getOutputResolutionInput().getSelectedItem();
        String value = selectedItem.substring(selectedItem.lastIndexOf(" ") + 1, selectedItem.length());
        int retval = Integer.parseInt(value);
        return retval;
    }


    public boolean getSelectedFullScreenMode() {
        return startFullScreen.isSelected();
    }

    /**
     * Compares the chosen output size with the bounds of the screen at index screenId, so screenId
     * must already hold the dialog's screen.
     */
    private void checkOutputResolution() {

        // Bounds of the screen the dialog was on
        Rectangle screenRect = GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices()[screenId].getDefaultConfiguration().getBounds();

        // Warns only in full-screen mode and when either dimension differs; for example 1920 x
        // 1200 on a 1920 x 1080 screen differs in height. The message is informational and does
        // not block OK.
        if ((getSelectedOutputResolutionWidth() != screenRect.width ||
                getSelectedOutputResolutionHeight() != screenRect.height) && getSelectedFullScreenMode()) {
            int w = screenRect.width;
            int h = screenRect.height;
            logger.debug("Input resolution (" + w + "x" + h + ") is not same as chosen output resolution (" + getSelectedOutputResolutionWidth() + "x" + getSelectedOutputResolutionHeight() + ").");
            JOptionPane.showMessageDialog(this, "Your current resolution (" + w + "x" + h + ") is not the same as chosen output resolution (" + getSelectedOutputResolutionWidth() + "x" + getSelectedOutputResolutionHeight() + ").\nYou might want to change your native resolution to match the output.", "Warning", JOptionPane.INFORMATION_MESSAGE);
        }

    }

    private void doOK() {

        // Must run before the resolution check, which looks up the screen by this index.
        screenId = WarpUIUtil.getActiveScreen(this);

        // Do some checks on resolution
        checkOutputResolution();

        // The flag is set only after any warning box has been closed, then the dialog is disposed.
        isOK = true;
        this.dispose();
    }

    /**
     * Leaves isOK false, and the listener is notified only when one was given.
     */
    private void doCancel() {
        this.dispose();
        if (uiRunnerListener != null) {
            uiRunnerListener.hasStoppedRunning();
        }
    }

    public boolean isOK() {
        return isOK;
    }

    public int getScreenId() {
        return screenId;
    }

}
