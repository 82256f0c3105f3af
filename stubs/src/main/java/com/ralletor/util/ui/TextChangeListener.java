// Stand-in for the maker's shared library (com.ralletor.util.ui), which can't be had.
package com.ralletor.util.ui;

public interface TextChangeListener {

	void onTextChanged(ValidatingTextField source, String newValue);
}
