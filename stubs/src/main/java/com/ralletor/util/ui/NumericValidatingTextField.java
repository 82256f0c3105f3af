// Stand-in for the maker's shared library (com.ralletor.util.ui), which can't be had.
package com.ralletor.util.ui;

public class NumericValidatingTextField extends ValidatingTextField {
}
