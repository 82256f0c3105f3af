// Stand-in for the maker's shared library (com.ralletor.util.ui), which can't be had: an int slider.
package com.ralletor.util.ui;

import java.util.ArrayList;
import java.util.List;

public class JValueSlider extends BaseValueSlider {

	private final List<SliderAdjustmentListener> listeners = new ArrayList<>();

	public JValueSlider(int orientation, int min, int max, int value) {
		super(orientation, min, max, value);
	}

	@Override
	protected int getScale() {
		return 1;
	}

	public void setValue(int value) {
		getSlider().setValue(value);
	}

	public void addAdjustmentListener(SliderAdjustmentListener listener) {
		listeners.add(listener);
	}

	@Override
	protected void fireAdjusted(int rawValue) {
		for (SliderAdjustmentListener listener : new ArrayList<>(listeners)) {
			listener.sliderAdjusted(this, rawValue);
		}
	}
}
