// Stand-in for the maker's shared library (com.ralletor.util.ui), which can't be had: a plain text field.
package com.ralletor.util.ui;

import javax.swing.JTextField;

public class ValidatingTextField extends JTextField {
}
