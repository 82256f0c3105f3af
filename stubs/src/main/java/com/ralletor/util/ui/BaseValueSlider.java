// Stand-in for the maker's shared library (com.ralletor.util.ui), which can't be had.
// A panel holding a JSlider and a label showing its value. Values, tick spacings and the reset
// value are given in the slider's own units; the JSlider runs on them times getScale().
package com.ralletor.util.ui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;

public abstract class BaseValueSlider extends JPanel {

	private final JSlider slider;
	private final JLabel valueLabel = new JLabel();
	private boolean resetOnDoubleClick;
	private int resetValue;
	/** 0: the listeners hear every change; 1: only once the knob is let go. */
	private int adjustPolicy;

	protected BaseValueSlider(int orientation, int min, int max, int value) {
		super(new BorderLayout());
		slider = new JSlider(orientation, min, max, value);
		add(slider, BorderLayout.CENTER);
		add(valueLabel, BorderLayout.EAST);
		// A fixed width for the widest value, so showing a value never resizes the panel.
		String widest = format(min).length() > format(max).length() ? format(min) : format(max);
		valueLabel.setPreferredSize(new Dimension(valueLabel.getFontMetrics(valueLabel.getFont()).stringWidth(widest + "0") + 4,
				valueLabel.getPreferredSize().height));
		showValue();
		slider.addChangeListener(e -> {
			showValue();
			if (adjustPolicy == 0 || !slider.getValueIsAdjusting()) {
				fireAdjusted(slider.getValue());
			}
		});
		slider.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if (resetOnDoubleClick && e.getClickCount() == 2) {
					slider.setValue(resetValue * getScale());
				}
			}
		});
	}

	/** The factor between the slider's units and the JSlider's int values. */
	protected abstract int getScale();

	/** Tells the listeners the JSlider's new raw value. */
	protected abstract void fireAdjusted(int rawValue);

	private void showValue() {
		valueLabel.setText(format(slider.getValue()));
	}

	private String format(int raw) {
		return getScale() == 1 ? String.valueOf(raw) : String.valueOf(raw / (float) getScale());
	}

	public JSlider getSlider() {
		return slider;
	}

	public int getValue() {
		return slider.getValue();
	}

	public void setPaintTicks(boolean paint, int major, int minor) {
		slider.setMajorTickSpacing(major * getScale());
		slider.setMinorTickSpacing(minor * getScale());
		slider.setPaintTicks(paint);
	}

	public void setResetOnDoubleClickEnabled(boolean enabled, int value) {
		resetOnDoubleClick = enabled;
		resetValue = value;
	}

	public void setAdjustPolicy(int policy) {
		adjustPolicy = policy;
	}

	@Override
	public void setToolTipText(String text) {
		super.setToolTipText(text);
		slider.setToolTipText(text);
	}
}
