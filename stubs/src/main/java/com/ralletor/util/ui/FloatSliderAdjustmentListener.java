// Stand-in for the maker's shared library (com.ralletor.util.ui), which can't be had.
package com.ralletor.util.ui;

public interface FloatSliderAdjustmentListener {

	void floatSliderAdjusted(BaseValueSlider slider, float value);
}
