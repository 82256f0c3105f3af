// Stand-in for the maker's shared library (com.ralletor.util.ui), which can't be had.
package com.ralletor.util.ui;

public interface SliderAdjustmentListener {

	void sliderAdjusted(BaseValueSlider slider, int value);
}
