/*
 * Dialog that bends the warp grid into a horizontal or vertical cylinder from three inputs: a
 * direction choice, an indentation from -300 to 300 and a gradient from -1 to 1. Changing the
 * direction or either slider calls doCalculateWarping. It checks the values, reinitialises the
 * WarpMatrix nodes and stores the parameters on the matrix. It then runs the gradient step and the
 * warping step for the selected direction and repaints the shared AbstractWarpPanel. The
 * refreshingData flag lets setDefaults load values from the matrix without the listeners
 * recalculating. Fast preview enables the resize-and-center action, which works out a projector
 * window from a preview file.
 */
package com.ralletor.warping.ui.floater;

import com.ralletor.afw.log.Logger;
import com.ralletor.util.ui.BaseValueSlider;
import com.ralletor.util.ui.FloatSlider;
import com.ralletor.util.ui.FloatSliderAdjustmentListener;
import com.ralletor.util.ui.JValueSlider;
import com.ralletor.util.ui.SliderAdjustmentListener;
import com.ralletor.warping.dao.WarpMatrix;
import com.ralletor.warping.dao.WarpNode;
import com.ralletor.warping.ui.AbstractWarpPanel;
import com.ralletor.warping.ui.FrameToggler;
import com.ralletor.warping.ui.util.WarpFileConfiguratorUtil;
import com.ralletor.warping.ui.util.WarpImageUtil;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.util.Hashtable;

import javax.swing.AbstractAction;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSlider;
import javax.swing.SwingUtilities;

public class CylindricalWarpDialog extends JDialog
{
	private Logger 						logger							= Logger.getInstanceFor( this );
	
	/**
	 * Bounds of the indentation slider and of the range check in doCalculateWarping; the warping
	 * formulas add the indentation directly to node coordinates.
	 */
	private static final int			MIN_INDENTATION					= -300;
	private static final int			MAX_INDENTATION					= 300;
	/**
	 * Gradient bounds; the slider value is divided by 100 before it is checked against these, and
	 * the gradient formulas add 1, giving a factor from 0 to 2.
	 */
	private static final int			MIN_GRADIENT					= -1;
	private static final int			MAX_GRADIENT					= 1;

	/**
	 * Restored when the pointer leaves a button, because hovering replaces the title with the
	 * button text.
	 */
	private String						defaultTitle					= "Cylindrical Warping";
	
	private AbstractAction				calculateWarping;
	private AbstractAction				resetGrid;
	private AbstractAction				fastPreview;
	/**
	 * Disabled by setDefaults and by its own handler; only the fast preview thread enables it.
	 */
	private AbstractAction				resizeAndCenterProjector;

	private JRadioButton				horizontalCylinderInput;
	private JRadioButton				verticalCylinderInput;
	private JValueSlider 				indentationInput;
	private FloatSlider 				gradientInput;

	private FrameToggler 				frameToggler;
	private AbstractWarpPanel 			warpPanel;
	private WarpMatrix 					warpMatrix;

	/**
	 * Either "cylindrical_vertical" or "cylindrical_horizontal" and stored on the matrix with the
	 * parameters; the calculation itself picks its direction from the radio buttons.
	 */
	private String						typeOfCylindricalWarp			= "cylindrical_vertical"; 
	/**
	 * True while setDefaults pushes matrix values into the controls, so the slider listeners and
	 * the horizontal radio listener skip recalculation.
	 */
	private boolean						refreshingData					= false;

	/**
	 * Actions must exist before initUI because createJButton wraps them, and setDefaults needs
	 * both the controls and the resize action; pack runs after all three so the dialog is sized to
	 * the finished layout.
	 */
	public CylindricalWarpDialog(final JFrame parent, FrameToggler frameToggler, final AbstractWarpPanel warpPanel, WarpMatrix warpMatrix)
	{
		super( parent );

		this.frameToggler = frameToggler;
		this.warpPanel = warpPanel;
		this.warpMatrix = warpMatrix;

		initActions();
		initUI();
		setDefaults();

		setTitle( defaultTitle );

		pack();
		setResizable( false );

		addWindowListener( new WindowAdapter()
		{
			@Override
			public void windowClosing(WindowEvent e)
			{
				super.windowClosing( e );
				// Tells the warp panel, by passing false, that this floater is closing.
				warpPanel.syncWithCylindricalFloaterStatus( false );
			}
		} );

	}

	/**
	 * Loads the direction, indentation and gradient stored in the WarpMatrix into the controls; a
	 * null type, or any type other than "cylindrical_horizontal", selects vertical. The cast
	 * truncates the indentation to an int, so 120.7 becomes 120.
	 */
	public void setDefaults()
	{
		refreshingData = true;

		// resizeAndCenterProjector is only enabled again after a fast preview.
		resizeAndCenterProjector.setEnabled( false );
		
		
		if (warpMatrix.getCylindricalType() != null && warpMatrix.getCylindricalType().equals( "cylindrical_horizontal"))
		{
			getHorizontalCylinderInput().setSelected( true );
			typeOfCylindricalWarp = "cylindrical_horizontal";
		}
		else
		{
			getVerticalCylinderInput().setSelected( true );
			typeOfCylindricalWarp = "cylindrical_vertical";
		}
		
		getIndentationInput().setValue((int) warpMatrix.getCylindricalIndentation());
		getGradientInput().setValue((float) warpMatrix.getCylindricalGradient());
		
		refreshingData = false;
	}

	private void initActions()
	{
		calculateWarping = new AbstractAction( "", WarpImageUtil.getImageIcon( "/images/CylindricalWarp.png" ) )
		{
			public void actionPerformed(ActionEvent e)
			{
				doCalculateWarping();
			}
		};

		// Delegates to the warp panel instead of changing the matrix here.
		resetGrid = new AbstractAction( "", WarpImageUtil.getImageIcon( "/images/table.png" ) )
		{
			public void actionPerformed(ActionEvent e)
			{
				warpPanel.doResetGrid();
			}
		};

		fastPreview = new AbstractAction( "", WarpImageUtil.getImageIcon( "/images/presentation.png" ) )
		{
			public void actionPerformed(ActionEvent e)
			{
				doFastPreview();
			}
		};

		resizeAndCenterProjector = new AbstractAction( "", WarpImageUtil.getImageIcon( "/images/center_resize.png" ) )
		{

			public void actionPerformed(ActionEvent e)
			{
				doResizeAndCenterProjector();
			}
		};

	}

	/**
	 * Runs frameToggler.doFastPreview on its own thread so the message below can be shown while it
	 * works. When that call returns, the thread enables the resize action and sizes the projector
	 * output to the full input resolution at 0, 0.
	 */
	private void doFastPreview()
	{

		Thread fastPreview_Thread = new Thread( "fastPreviewThread" )
		{
			@Override
			public void run()
			{
				frameToggler.doFastPreview();
				resizeAndCenterProjector.setEnabled( true );
				frameToggler.doResizeAndPosition( 0, 0, warpMatrix.getInputResolutionWidth(), warpMatrix.getInputResolutionHeight() );
			}
		};
		fastPreview_Thread.start();

		// The message is modal and blocks the event thread until it is closed; the preview thread
		// carries on regardless.
		JOptionPane.showMessageDialog( this,
				"Previewing Cylindrical Configuration... \n\n" + "Please wait until warp board has finished calculating (< 10 seconds)\n\n" + "You should now switch to a testPattern on the projector \n"
						+ "or reset the warp grid (otherwise a double distorion will be seen: applied warp + modified grid).", "Previewing Cylindrical Configuration",
				JOptionPane.INFORMATION_MESSAGE );

	}

	/**
	 * Works out a top, left, width and height and passes them to frameToggler in that order. A
	 * positive indentation uses the full input resolution at the origin. Otherwise the method
	 * reads invertedConfig/.preview.txt under the working directory into a separate WarpMatrix and
	 * shrinks the output resolution by the largest X or Y node value, in 16:9 proportion.
	 */
	private void doResizeAndCenterProjector()
	{
		logger.debug( "doResizeAndCenterProjector" );
		// Disabled on entry, so running it again needs another fast preview.
		resizeAndCenterProjector.setEnabled( false );
		int calculatedHeight = 0;
		int calculatedWidth = 0;
		int calculatedLeft = 0;
		int calculatedTop = 0;

		try
		{			
			if(getIndentationInput().getValue() > 0 ) {
				logger.debug( "default params for resize and position");
				calculatedHeight = warpMatrix.getInputResolutionHeight();
				calculatedWidth = warpMatrix.getInputResolutionWidth();
				calculatedLeft = 0;
				calculatedTop = 0;
			}else {
				logger.debug( "calculate params for resize and position");
	
				String path = System.getProperty( "user.dir" );
				String suffixInvertionDirectory = "invertedConfig";
				File previewDirectory = new File( path + File.separator + suffixInvertionDirectory  );
				File previewFile = new File( previewDirectory.getCanonicalPath() + File.separator + ".preview" + ".txt" );
	
				// Reading into a fresh matrix leaves the dialog's own matrix untouched.
				WarpMatrix tmpWarpMatrix = new WarpMatrix();
				WarpFileConfiguratorUtil.readConfigFile( previewFile, tmpWarpMatrix );
	
				logger.debug( "WarpMatrix is loaded, ready for calculation" );
				int maxX = WarpFileConfiguratorUtil.getMaxXValue( tmpWarpMatrix );
				int maxY = WarpFileConfiguratorUtil.getMaxYValue( tmpWarpMatrix );
				int height = tmpWarpMatrix.getOutputResolutionHeight();
				int width = tmpWarpMatrix.getOutputResolutionWidth();
	
				logger.debug( "maxX: " + maxX );
				logger.debug( "maxY: " + maxY );
				logger.debug( "resolution height: " + height );
				logger.debug( "resolution width: " + width );
	
				// If both or neither of maxX and maxY are positive, the image keeps the full output
				// resolution at the origin.
				calculatedHeight = height;
				calculatedWidth = width;
				if ( maxX == 0 && maxY == 0 )
				{
					logger.debug( "no reposition possible, X & Y are both 0" );
	
				}
				else if ( maxX == 0 && maxY > 0 )
				{
					// Example: 1920x1080 with maxY 90 gives height 900, width 1920 - 2*90*16/9 =
					// 1600, top 90 and left 160; the multiplications run before the integer
					// division, so only the final quotient is truncated.
					logger.debug( "calculate params for VERTICAL Y: " + maxY );
					calculatedHeight = height - ( 2 * maxY );
					calculatedWidth = width - ( 2 * maxY * 16 / 9 );
					calculatedTop = maxY;
					calculatedLeft = ( width - calculatedWidth ) / 2;
				}
				else if ( maxX > 0 && maxY == 0 )
				{
					// Example: 1920x1080 with maxX 160 gives width 1600, height 1080 - 2*160*9/16
					// = 900, top 90 and left 160.
					logger.debug( "calculate params for HORIZONAL X: " + maxX );
					calculatedWidth = width - ( 2 * maxX );
					calculatedHeight = height - ( 2 * maxX * 9 / 16 );
					calculatedTop = ( height - calculatedHeight ) / 2;
					calculatedLeft = maxX;
				}
				else
				{
					logger.debug( "calc not needed" );
				}
			}

			frameToggler.doResizeAndPosition( calculatedTop, calculatedLeft, calculatedWidth, calculatedHeight );

		}
		catch ( IOException e )
		{
			// On a read failure no resize is sent and the action stays disabled.
			logger.error( "Error while calculating resize", e );
		}

	}

	/**
	 * Lays out a single GridBag row: the input panel, then the calculate, reset, preview and
	 * resize buttons. column is incremented before each add, so the cells start at 1 and column 0
	 * stays empty.
	 */
	private void initUI()
	{
		// Create all buttons:
		JButton calculateWarpingButton = createJButton( "Calculate warp", calculateWarping );
		JButton resetGridButton = createJButton( "Reset the grid", resetGrid );
		JButton fastPreviewButton = createJButton( "Fast preview of warping configuration", fastPreview );
		JButton resizeAndCenterButton = createJButton( "Resize and center Fast preview on projector (needs a preview)", resizeAndCenterProjector );

		// inputs and button should be added to following layout:
		setLayout( new GridBagLayout() );

		int insetTop = 0;
		int insetHorizontal = 10;

		int row = 0;
		int column = 0;

		JPanel inputPanel = getInputPanel();
		column++;
		add( inputPanel, new GridBagConstraints( column, row, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets( insetTop, insetHorizontal, 0, 0 ), 0, 0 ) );

		column++;
		add( calculateWarpingButton, new GridBagConstraints( column, row, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
				new Insets( insetTop, insetHorizontal, 0, insetHorizontal ), 0, 0 ) );
		column++;
		add( resetGridButton, new GridBagConstraints( column, row, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
				new Insets( insetTop, insetHorizontal, 0, insetHorizontal ), 0, 0 ) );

		column++;
		add( fastPreviewButton, new GridBagConstraints( column, row, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
				new Insets( insetTop, insetHorizontal, 0, insetHorizontal ), 0, 0 ) );

		column++;
		add( resizeAndCenterButton, new GridBagConstraints( column, row, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
				new Insets( insetTop, insetHorizontal, 0, insetHorizontal ), 0, 0 ) );

	}

	/**
	 * Created lazily, so setDefaults and getInputPanel, which call this more than once, share one
	 * instance. The listener records the horizontal type and recalculates unless refreshingData is
	 * set.
	 */
	private JRadioButton getHorizontalCylinderInput()
	{
		if ( horizontalCylinderInput == null )
		{
			horizontalCylinderInput = new JRadioButton( "horizontalcylinder" );
			horizontalCylinderInput.addActionListener( new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					if(!refreshingData) {
						typeOfCylindricalWarp = "cylindrical_horizontal";
						doCalculateWarping();
					}
				}
			} );
		}
		return horizontalCylinderInput;
	}

	/**
	 * Same lazy pattern; this listener records the vertical type and recalculates without checking
	 * refreshingData.
	 */
	private JRadioButton getVerticalCylinderInput()
	{
		if ( verticalCylinderInput == null )
		{
			verticalCylinderInput = new JRadioButton( "vertical cylinder" );
			verticalCylinderInput.addActionListener( new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					typeOfCylindricalWarp = "cylindrical_vertical";
					doCalculateWarping();
				}
			} );
		}
		return verticalCylinderInput;
	}

	/**
	 * Stacks the two radio buttons in column 0 and puts them in one ButtonGroup, so only one can
	 * be selected. The indentation and gradient labels sit above their sliders in columns 2 and 3.
	 */
	private JPanel getInputPanel()
	{
		// LABELS
		JPanel panel = new JPanel( new GridBagLayout() );
		JLabel labelIndentation = new JLabel( "Indentation" );
		JLabel labelGradient = new JLabel( "Gradient" );
		
		ButtonGroup group01 = new ButtonGroup();
		group01.add( getHorizontalCylinderInput() );
		group01.add( getVerticalCylinderInput() );
		
		panel.add( getHorizontalCylinderInput(), new GridBagConstraints( 0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0 ) );
		panel.add( getVerticalCylinderInput(), new GridBagConstraints( 0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0 ) );
			
		panel.add( labelIndentation, new GridBagConstraints( 2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 20, 0, 0), 0, 0 ) );
		panel.add( getIndentationInput(), new GridBagConstraints( 2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 20, 0, 0), 0, 0 ) );
		
		panel.add( labelGradient, new GridBagConstraints( 3, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 20, 0, 0), 0, 0 ) );
		panel.add( getGradientInput(), new GridBagConstraints( 3, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 20, 0, 0), 0, 0 ) );
		
		return panel;
	}

	/**
	 * Integer slider from -300 to 300 that starts at 0, has ticks every 50 and 25 and resets to 0
	 * on a double click; its labels mark -300, 0 and 300 as out, none and in. Adjusting it
	 * recalculates the warp unless refreshingData is set.
	 */
	private JValueSlider getIndentationInput()
	{

		if ( indentationInput == null )
		{
			indentationInput = new JValueSlider( JSlider.HORIZONTAL, MIN_INDENTATION, MAX_INDENTATION, 0 );
			indentationInput.setPaintTicks( true, 50, 25 );
			indentationInput.setToolTipText( "Indentation value" );
			indentationInput.setResetOnDoubleClickEnabled( true, 0 );
			indentationInput.setAdjustPolicy( 1 );

			// Labels (out - none - in):
			Hashtable<Integer, JComponent> labels = new Hashtable<Integer, JComponent>();
			labels.put( MIN_INDENTATION, new JLabel( "out" ) );
			labels.put( 0, new JLabel( "none" ) );
			labels.put( MAX_INDENTATION, new JLabel( "in" ) );

			indentationInput.getSlider().setLabelTable( labels );
			indentationInput.getSlider().setPaintLabels( true );

			indentationInput.addAdjustmentListener( new SliderAdjustmentListener()
			{
				public void sliderAdjusted(BaseValueSlider slider, int value)
				{
					if(!refreshingData) 
						doChangedIndentation( value );
				}
			} );

		}

		return indentationInput;
	}

	/**
	 * Float slider from -1 to 1 that starts at 0.0; adjusting it recalculates unless
	 * refreshingData is set.
	 */
	private FloatSlider getGradientInput()
	{

		if ( gradientInput == null )
		{
			gradientInput = createFloatSlider( MIN_GRADIENT, MAX_GRADIENT, 0.0f, 0, "to outside", "none", "to center" );
			gradientInput.setPaintTicks( true, 1, 0 );
			gradientInput.setToolTipText( "Gradient value" );
			gradientInput.addFloatAdjustmentListener( new FloatSliderAdjustmentListener()
			{
				public void floatSliderAdjusted(BaseValueSlider slider, float value)
				{
					if(!refreshingData) 
						doChangedGradient( value );
				}
			} );

		}

		return gradientInput;
	}

	/**
	 * Only logs the value; doCalculateWarping reads both sliders again itself, so the argument
	 * plays no part in the calculation.
	 */
	private void doChangedIndentation(int value)
	{
		logger.debug( "doChangedIndentation: " + value );
		doCalculateWarping();
	}

	/**
	 * Like doChangedIndentation, the value is only logged before a full recalculation.
	 */
	private void doChangedGradient(float value)
	{
		logger.debug( "doChangedGradient: " + value );
		doCalculateWarping();
	}

	/**
	 * Builds a horizontal FloatSlider that resets to 0 on a double click. Labels are added only
	 * when all three texts are non-null. Their keys are min, middle and max times 100, for the
	 * gradient -100, 0 and 100, the same scale that doCalculateWarping divides by 100.
	 */
	private FloatSlider createFloatSlider(int min, int max, float value, int middle, String labelLeft, String labelMiddle, String labelRight)
	{
		FloatSlider floatSlider = new FloatSlider( JSlider.HORIZONTAL, min, max, value );
		floatSlider.setResetOnDoubleClickEnabled( true, 0 );
		floatSlider.setAdjustPolicy( 1 );

		if ( labelLeft != null && labelRight != null && labelMiddle != null )
		{
			// One label for left, center and right:
			Hashtable<Integer, JComponent> labels = new Hashtable<Integer, JComponent>();
			labels.put( ( min * 100 ), new JLabel( labelLeft ) );
			labels.put( ( middle * 100 ), new JLabel( labelMiddle ) );
			labels.put( ( max * 100 ), new JLabel( labelRight ) );

			floatSlider.getSlider().setLabelTable( labels );
			floatSlider.getSlider().setPaintLabels( true );
		}

		return floatSlider;
	}

	/**
	 * Makes a borderless 25x25 button from the action, whose empty name leaves only the icon; text
	 * serves as the tooltip and replaces the dialog title while the pointer is over the button.
	 */
	private JButton createJButton(final String text, AbstractAction action)
	{
		JButton button = new JButton( action );
		button.setToolTipText( text );
		button.setPreferredSize( new Dimension( 25, 25 ) );
		button.setBorder( null );
		button.addMouseListener( new MouseAdapter()
		{
			@Override
			public void mouseEntered(MouseEvent e)
			{
				setTitle( text );
			}

			@Override
			public void mouseExited(MouseEvent e)
			{
				setTitle( defaultTitle );
			}
		} );

		return button;
	}

	/**
	 * Reads both sliders and checks them against the bounds; a gradient slider value of 50 becomes
	 * 0.5. The matrix's cylindrical parameters are reset to null and zeros before anything else,
	 * so out-of-range input leaves them cleared and applies no warp.
	 */
	private void doCalculateWarping()
	{
		boolean indentationValueIsOK = false;
		boolean gradientValueIsOK = false;
		// convert indentation and gradient values
		final double indentationValue = getIndentationInput().getValue();
		final double gradientValue = getGradientInput().getValue() / 100.0;

		if (indentationValue <= MAX_INDENTATION && indentationValue >= MIN_INDENTATION)
			indentationValueIsOK = true;
		else
			logger.debug("Indentation value '" + indentationValue + "' is not in interval " + MIN_INDENTATION + "..." + MAX_INDENTATION);
		
		if (gradientValue <= MAX_GRADIENT && gradientValue >= MIN_GRADIENT)
			gradientValueIsOK = true;
		else
			logger.debug("Gradientvalue '" + gradientValue + "' is not in interval " + MIN_GRADIENT + "..." + MAX_GRADIENT);
		
		// Clear last-set parameters
		warpMatrix.setCylindricalParameters(null, 0.0, 0.0);
		
		if (indentationValueIsOK && gradientValueIsOK) {
		
			Thread calculateWarp_Thread = new Thread( "calculateWarpThread" )
			{
				@Override
				public void run()
				{
					// Calculate:
					logger.debug( "Calculating cylindrical warping" );
					warpMatrix.initNodes( warpMatrix.getOutputResolutionWidth(), warpMatrix.getOutputResolutionHeight() );
					warpMatrix.setCylindricalParameters(typeOfCylindricalWarp, indentationValue, gradientValue);
					//gradient
					if ( getHorizontalCylinderInput().isSelected() )
					{
						// The gradient step runs first because the warping step reads the node
						// positions the gradient just set along the other axis.
						horizontalCylindricalGradient( gradientValue );
						horizontalCylindricalWarping( indentationValue );
					}
					else if ( getVerticalCylinderInput().isSelected() )
					{
						verticalCylindricalGradient( gradientValue );
						verticalCylindricalWarping( indentationValue );
					}
	
					// Repaint:
					warpPanel.repaint();
				}
			};
	
			// Handing the Thread to invokeLater runs its run method on the event dispatch thread
			// after pending events; the thread itself is never started.
			SwingUtilities.invokeLater( calculateWarp_Thread );
		}
		
	}

	/**
	 * Redistributes Y down each column with y' = ((1-r)/h)*y^2 + r*y, where r = gradient + 1 and h
	 * is half the input height, starting from each node's original Y. The curve keeps y = 0 and y
	 * = h fixed, and r = 1 leaves Y unchanged. Example with h = 540 and gradient 0.5: y = 270
	 * gives -67.5 + 405 = 337.5, stored as 337.
	 */
	private void horizontalCylindricalGradient(double gradient)
	{
		logger.debug( "horizontalCylindricalGradient, gradient: " + gradient );
		double realGradient = gradient + 1;
		// The integer division happens before the conversion to double, so an odd height loses its
		// half pixel.
		double halfHeight = warpMatrix.getInputResolutionHeight() / 2;
		int intervals = 12;

		for ( int column = 0; column < WarpMatrix.MAX_COLS; column++ )
		{
			// Only rows 0 to 11 are computed, and each is mirrored to row 24 - row as input height
			// minus y', so rows 13 to 24 follow and row 12 keeps the position initNodes gave it.
			for ( int row = 0; row < intervals; row++ )
			{
				WarpNode node = warpMatrix.getWarpNode( row, column );
				double y = node.getScreenYOriginal();
				double yGradient = ( ( 1 - realGradient ) / halfHeight ) * ( y * y ) + ( realGradient * y );
				node.setScreenY( (int) yGradient );

				// MIRROR
				double calculatedMirrorYGradient = ( warpMatrix.getInputResolutionHeight() - yGradient );
				int rowMirror = 24 - row;
				WarpNode mirrorNode = warpMatrix.getWarpNode( rowMirror, column );
				mirrorNode.setScreenY( (int) calculatedMirrorYGradient );

			}
		}

	}

	/**
	 * Sets X for columns 0 to 16 in every row with x = (i*a - d)/V^2 * (y - V)^2 + d + i*b, where
	 * a = d/16, b = (W/2 - d)/16 and V is half the input height, using the Y that the gradient
	 * step produced. Column 16 lands at W/2 for every y. Column 0 bows from 0 at the top and
	 * bottom to d at y = V, and the columns in between blend the two.
	 */
	private void horizontalCylindricalWarping(double indentation)
	{
		logger.debug( "horizontalCylindricalWarping, indentation: " + indentation );
		double pixelsHorizontal = warpMatrix.getInputResolutionWidth() / 2;
		double pixelsVertical = warpMatrix.getInputResolutionHeight() / 2;
		int nbrOfIntervals = 16;
		double indentationStep = indentation / nbrOfIntervals;
		double offsetStep = ( pixelsHorizontal - indentation ) / nbrOfIntervals;

		logger.debug( "indent:	 " + indentation );
		logger.debug( "lnsH:	 " + pixelsHorizontal );
		logger.debug( "intrs:	 " + nbrOfIntervals );
		logger.debug( "lnsV:	 " + pixelsVertical );
		logger.debug( "a:	 " + indentationStep );
		logger.debug( "b:	 " + offsetStep );

		for ( int column = 0; column < nbrOfIntervals + 1; column++ )
		{
			for ( int row = 0; row < WarpMatrix.MAX_ROWS; row++ )
			{
				WarpNode node = warpMatrix.getWarpNode( row, column );
				double y = node.getScreenY();
				double columnPosition = column;

				// x = (i*a - indent)/lnsV^2 * (y-lnsV)^2 + indent + i*b
				double columnOffset = ( columnPosition * indentationStep ) - indentation;
				// Example with W = 1920, H = 1080 and d = 100: column 8 at y = 540 gives 0 + 100 +
				// 8*53.75 = 530, and at y = 0 gives -50 + 100 + 430 = 480.
				double calculatedX = ( ( columnOffset ) / ( pixelsVertical * pixelsVertical ) * ( ( y - pixelsVertical ) * ( y - pixelsVertical ) ) + indentation + ( columnPosition * offsetStep ) );
				node.setScreenX( (int) calculatedX );

				double calculatedMirrorX = ( ( warpMatrix.getInputResolutionWidth() ) - calculatedX );
				// Each column is mirrored to 32 - column as W - x; column 16 maps onto itself and
				// stays at W/2.
				int columnMirror = 32 - column;
				WarpNode mirrorNode = warpMatrix.getWarpNode( row, columnMirror );
				mirrorNode.setScreenX( (int) calculatedMirrorX );

			}
		}
	}

	/**
	 * Same curve as horizontalCylindricalGradient but on X, with h as half the input width. It
	 * covers columns 0 to 15 and mirrors them to 32 - column, so column 16 keeps the position
	 * initNodes gave it.
	 */
	private void verticalCylindricalGradient(double gradient)
	{
		logger.debug( "verticalCylindricalGradient, gradient: " + gradient );
		double realGradient = gradient + 1;
		double halfWidth = warpMatrix.getInputResolutionWidth() / 2;
		int intervals = 16;

		for ( int row = 0; row < WarpMatrix.MAX_ROWS; row++ )
		{
			for ( int column = 0; column < intervals; column++ )
			{
				WarpNode node = warpMatrix.getWarpNode( row, column );
				double x = node.getScreenXOriginal();
				double xGradient = ( ( 1 - realGradient ) / halfWidth ) * ( x * x ) + ( realGradient * x );
				node.setScreenX( (int) xGradient );

				// MIRROR
				double calculatedMirrorXGradient = ( warpMatrix.getInputResolutionWidth() - xGradient );
				int columnMirror = 32 - column;
				WarpNode mirrorNode = warpMatrix.getWarpNode( row, columnMirror );
				mirrorNode.setScreenX( (int) calculatedMirrorXGradient );

			}
		}

	}

	/**
	 * Same scheme as horizontalCylindricalWarping with the axes swapped; here pixelsHorizontal
	 * holds half the input height and pixelsVertical half the width. Rows 0 to 12 get y = (j*a -
	 * d)/V^2 * (x - V)^2 + d + j*b, with a = d/12 and b = (H/2 - d)/12. Row 12 therefore sits flat
	 * at H/2, and each row is mirrored to 24 - row as H - y.
	 */
	private void verticalCylindricalWarping(double indentation)
	{
		logger.debug( "verticalCylindricalWarping, indentation: " + indentation );
		double pixelsHorizontal = warpMatrix.getInputResolutionHeight() / 2;
		double pixelsVertical = warpMatrix.getInputResolutionWidth() / 2;
		int nbrOfIntervals = 12;
		double indentationStep = indentation / nbrOfIntervals;
		double offsetStep = ( pixelsHorizontal - indentation ) / nbrOfIntervals;

		logger.debug( "indent:	 " + indentation );
		logger.debug( "lnsH:	 " + pixelsHorizontal );
		logger.debug( "intrs:	 " + nbrOfIntervals );
		logger.debug( "lnsV:	 " + pixelsVertical );
		logger.debug( "a:	 " + indentationStep );
		logger.debug( "b:	 " + offsetStep );

		for ( int row = 0; row < nbrOfIntervals + 1; row++ )
		{
			for ( int column = 0; column < WarpMatrix.MAX_COLS; column++ )
			{
				WarpNode node = warpMatrix.getWarpNode( row, column );
				double x = node.getScreenX();
				double rowPosition = row;

				// y' = (i*a - indent)/lnsV^2 * (x-lnsV)^2 + indent + i*b
				double rowOffset = ( rowPosition * indentationStep ) - indentation;
				double calculatedY = ( ( ( rowOffset ) / ( pixelsVertical * pixelsVertical ) * ( ( x - pixelsVertical ) * ( x - pixelsVertical ) ) + indentation + ( rowPosition * offsetStep ) ) );
				node.setScreenY( (int) calculatedY );
				
				// MIRROR
				double calculatedMirrorY = ( warpMatrix.getInputResolutionHeight() - calculatedY );
				int rowMirror = 24 - row;
				WarpNode mirrorNode = warpMatrix.getWarpNode( rowMirror, column );
				mirrorNode.setScreenY( (int) calculatedMirrorY );

			}
		}

	}

}
