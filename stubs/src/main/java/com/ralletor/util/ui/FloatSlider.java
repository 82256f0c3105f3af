// Stand-in for the maker's shared library (com.ralletor.util.ui), which can't be had: a float
// slider whose JSlider runs from min*100 to max*100; getValue() gives that raw int value.
package com.ralletor.util.ui;

import java.util.ArrayList;
import java.util.List;

public class FloatSlider extends BaseValueSlider {

	private static final int SCALE = 100;

	private final List<FloatSliderAdjustmentListener> listeners = new ArrayList<>();

	public FloatSlider(int orientation, int min, int max, float value) {
		super(orientation, min * SCALE, max * SCALE, Math.round(value * SCALE));
	}

	@Override
	protected int getScale() {
		return SCALE;
	}

	public void setValue(float value) {
		getSlider().setValue(Math.round(value * SCALE));
	}

	public void addFloatAdjustmentListener(FloatSliderAdjustmentListener listener) {
		listeners.add(listener);
	}

	@Override
	protected void fireAdjusted(int rawValue) {
		for (FloatSliderAdjustmentListener listener : new ArrayList<>(listeners)) {
			listener.floatSliderAdjusted(this, rawValue / (float) SCALE);
		}
	}
}
