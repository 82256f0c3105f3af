/*
 * A Swing dialog that collects the warp grid size (rows and columns, each picked from a fixed
 * list), an output resolution and a full-screen flag, and hands them back through getters that
 * parse the selected strings into ints. The constructor builds the actions before the UI so the
 * buttons can bind to them. An optional forced resolution is checked, selected and locked before
 * packing. OK warns when the chosen resolution differs from the default screen's display mode,
 * then marks the dialog confirmed and disposes it; Cancel disposes it and notifies the listener.
 * Callers read isOK and the getters once the dialog is gone.
 */
package com.ralletor.warping.ui.start;

import com.ralletor.afw.log.Logger;
import com.ralletor.warping.ui.UIRunnerListener;
import com.ralletor.warping.ui.util.WarpImageUtil;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.DisplayMode;
import java.awt.Frame;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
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

/**
 * Dialog to enter the warp parameters.
 * 
 */
public class StartupDialog extends JDialog
{
	/**
	 * Keyed to the runtime class, so subclasses log under their own name.
	 */
	protected Logger logger = Logger.getInstanceFor(getClass());

	private AbstractAction okAction;
	private AbstractAction cancelAction;

	/**
	 * Set only by doOK, so it stays false after Cancel or after the window is closed any other
	 * way.
	 */
	private boolean isOK;

	/**
	 * The three combo boxes are created lazily by their getters, and each getter always returns
	 * the same instance afterwards.
	 */
	private JComboBox nbrOfRowsInput;
	private JComboBox nbrOfColsInput;
	private JComboBox outputResolutionInput;
	/**
	 * Created in getInputPanel, so getSelectedFullScreenMode only works once initUI has run, which
	 * the constructor ensures.
	 */
	private JCheckBox startFullScreen;

	private UIRunnerListener uiRunnerListener;
	/**
	 * When null, the user may pick any resolution; otherwise it holds the one the dialog locks to.
	 */
	private String forcedResolution;

	/**
	 * 
	 * @param owner the parent frame
	 * @param listener notified when the dialog is cancelled
	 */
	public StartupDialog(Frame owner, UIRunnerListener listener)
	{
		// Delegates with no forced resolution, which leaves the resolution combo enabled.
		this(owner, listener, null);
	}

	public StartupDialog(Frame owner, UIRunnerListener listener, String forceResolution)
	{
		super(owner);
		uiRunnerListener = listener;
		forcedResolution = forceResolution;
		setTitle("Warping settings (v0.00.20111212)");

		// Must come before initUI, because getButtonPanel wraps okAction and cancelAction, which
		// would otherwise still be null.
		initActions();
		initUI();

		if (forcedResolution != null)
		{
			// The string must match a combo item exactly, spaces included, such as "1920 x 1080";
			// the compact form "1920x1080" is rejected here.
			if (!forceResolution.equals("1400 x 1050") && !forceResolution.equals("1920 x 1080") && !forceResolution.equals("1920 x 1200") && !forceResolution.equals("2048 x 1080"))
			{
				throw new IllegalArgumentException("Resolution to force is not supported, should be 1400x1050, 1920x1080, 1920x1200 or 2048x1080.");
			}
			// Selection succeeds because an equal string is in the list; disabling the combo keeps
			// the user from changing it.
			getOutputResolutionInput().setSelectedItem(forceResolution);
			getOutputResolutionInput().setEnabled(false);
		}
		// Packing after the forced selection sizes the dialog to its final contents.
		pack();
		setResizable(false);
	}

	private void initActions()
	{
		// The action name is empty, so the button caption comes from createJButton; the action
		// supplies only the icon and the behaviour.
		okAction = new AbstractAction("", WarpImageUtil.getImageIcon("/images/check.png"))
		{
			public void actionPerformed(ActionEvent e)
			{
				doOK();
			}
		};

		cancelAction = new AbstractAction("", WarpImageUtil.getImageIcon("/images/delete.png"))
		{
			public void actionPerformed(ActionEvent e)
			{
				doCancel();
			}
		};
	}

	private void initUI()
	{

		setLayout(new BorderLayout());
		ImageIcon logoImage = WarpImageUtil.getImageIcon("/images/Barco.jpg");
		JLabel logo = new JLabel(logoImage);
		add(logo, BorderLayout.CENTER);

		// Building the input panel also creates the startFullScreen checkbox.
		add(getInputPanel(), BorderLayout.EAST);
		add(getButtonPanel(), BorderLayout.SOUTH);
	}

	private JPanel getInputPanel()
	{
		JPanel inputPanel = new JPanel();
		inputPanel.setLayout(new GridBagLayout());

		JLabel nbrOfRows = new JLabel("Nbr of Rows (max 25):");
		JLabel nbrOfColumns = new JLabel("Nbr of Columns (max 33):");
		JLabel outputResolution = new JLabel("Output Resolution:");
		startFullScreen = new JCheckBox("Start full-screen");
		startFullScreen.setSelected(true);
		
		// The first row gets a 10-pixel top inset and later rows 5, so the fields start clear of
		// the dialog edge and stay tightly spaced below.
		int borderInset = 10;
		int topInset = 5;

		int row = 0;
		inputPanel.add(nbrOfRows, new GridBagConstraints(0, row, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(borderInset, borderInset, 0, 0), 0, 0));
		inputPanel.add(getNbrOfRowsInput(), new GridBagConstraints(1, row, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(borderInset, borderInset, 0, 0), 0, 0));

		inputPanel.add(nbrOfColumns, new GridBagConstraints(0, ++row, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(topInset, borderInset, 0, 0), 0, 0));
		inputPanel.add(getNbrOfColumnsInput(), new GridBagConstraints(1, row, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(topInset, borderInset, 0, 0), 0, 0));

		inputPanel.add(outputResolution, new GridBagConstraints(0, ++row, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(topInset, borderInset, 0, 0), 0, 0));
		// Only the resolution row gets a right inset, which sets the panel's right margin.
		inputPanel.add(getOutputResolutionInput(), new GridBagConstraints(1, row, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(topInset, borderInset, 0, borderInset), 0, 0));
		
		// The 20-pixel bottom inset separates the checkbox from the button panel below it.
		inputPanel.add(startFullScreen, new GridBagConstraints(0, ++row, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(topInset, borderInset, 20, 0), 0, 0));

		return inputPanel;
	}

	private JPanel getButtonPanel()
	{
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

	private JButton createJButton(String text, AbstractAction action)
	{
		JButton button = new JButton(action);
		// Runs after construction because the action's empty name would otherwise leave the button
		// with no label.
		button.setText(text);

		return button;
	}

	/**
	 * Dropdown for nbr of rows.
	 * 
	 * @return the dropdown component
	 */
	private JComboBox getNbrOfRowsInput()
	{

		if (nbrOfRowsInput == null)
		{
			nbrOfRowsInput = new JComboBox();

			nbrOfRowsInput.addItem("3");
			nbrOfRowsInput.addItem("5");
			nbrOfRowsInput.addItem("9");
			nbrOfRowsInput.addItem("25");
			// The fixed preferred size keeps all three combos the same width.
			nbrOfRowsInput.setPreferredSize(new Dimension(100, 20));

		}
		return nbrOfRowsInput;
	}

	/**
	 * Dropdown for nbr of Columns.
	 * 
	 * @return the dropdown component
	 */
	private JComboBox getNbrOfColumnsInput()
	{
		if (nbrOfColsInput == null)
		{
			nbrOfColsInput = new JComboBox();

			nbrOfColsInput.addItem("3");
			nbrOfColsInput.addItem("5");
			nbrOfColsInput.addItem("9");
			nbrOfColsInput.addItem("17");
			nbrOfColsInput.addItem("33");
			nbrOfColsInput.setPreferredSize(new Dimension(100, 20));
		}
		return nbrOfColsInput;
	}

	private JComboBox getOutputResolutionInput()
	{
		if (outputResolutionInput == null)
		{
			outputResolutionInput = new JComboBox();

			outputResolutionInput.addItem("1400 x 1050");
			outputResolutionInput.addItem("1920 x 1080");
			outputResolutionInput.addItem("1920 x 1200");
			outputResolutionInput.addItem("2048 x 1080");
			
			// Picks the default shown when nothing is forced; the constructor may override it.
			outputResolutionInput.setSelectedItem("1920 x 1080");

			outputResolutionInput.setPreferredSize(new Dimension(100, 20));
		}

		return outputResolutionInput;
	}

	public int getSelectedNbrOfRows()
	{
		String value = (String) getNbrOfRowsInput().getSelectedItem();

		// Every item is a plain numeric string, so parsing cannot fail for a selection, for
		// example "9" gives 9.
		return Integer.parseInt(value);
	}

	public int getSelectedNbrOfCols()
	{
		String value = (String) getNbrOfColumnsInput().getSelectedItem();
		return Integer.parseInt(value);
	}

	public int getSelectedOutputResolutionWidth()
	{
		String selectedItem = (String) getOutputResolutionInput().getSelectedItem();
		// Takes the text before the first space: "2048 x 1080" yields "2048".
		String value = selectedItem.substring(0, selectedItem.indexOf(" "));
		return Integer.parseInt(value);
	}

	public int getSelectedOutputResolutionHeight()
	{
		String selectedItem = (String) getOutputResolutionInput().getSelectedItem();
		// Takes the text after the last space: "2048 x 1080" yields "1080".
		String value = selectedItem.substring(selectedItem.lastIndexOf(" ") + 1, selectedItem.length());

		return Integer.parseInt(value);
	}
	
	public boolean getSelectedFullScreenMode()
	{
		return startFullScreen.isSelected();
	}
	
	private void checkOutputResolution()
	{
		GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
		GraphicsDevice defaultScreenDevice = ge.getDefaultScreenDevice();
		DisplayMode defaultDisplayMode = defaultScreenDevice.getDisplayMode();
		// Compares against the current mode of the default screen only; any other monitors are
		// ignored.
		if ((getSelectedOutputResolutionWidth() != defaultDisplayMode.getWidth()) || (getSelectedOutputResolutionHeight() != defaultDisplayMode.getHeight()))
		{
			logger.debug("Input resolution (" + defaultDisplayMode.getWidth() + "x" + defaultDisplayMode.getHeight() + ") is not same as chosen output resolution (" + getSelectedOutputResolutionWidth()
					+ "x" + getSelectedOutputResolutionHeight() + ").");

			// The message is informational only; once it is dismissed, OK goes ahead regardless.
			JOptionPane.showMessageDialog(this, "Your current resolution (" + defaultDisplayMode.getWidth() + "x" + defaultDisplayMode.getHeight() + ") is not the same as chosen output resolution ("
					+ getSelectedOutputResolutionWidth() + "x" + getSelectedOutputResolutionHeight() + ").\nYou might want to change your native resolution to match the output.", "Warning",
					JOptionPane.INFORMATION_MESSAGE);

		}
	}

	private void doOK()
	{
		// Because the message dialog is modal, the flag is set and the dialog disposed only after
		// the user dismisses the warning.
		checkOutputResolution();
		isOK = true;
		dispose();
	}

	private void doCancel()
	{
		// The dialog is disposed before the listener runs, and the listener is notified only on
		// Cancel, never on OK.
		dispose();
		if (uiRunnerListener != null)
		{
			uiRunnerListener.hasStoppedRunning();
		}
	}

	public boolean isOK()
	{
		return isOK;
	}
}
