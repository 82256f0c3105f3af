/*
 * Loads Swing image icons from classpath resources, returning null when the named resource is
 * absent.
 */
package com.ralletor.warping.ui.util;

import java.net.URL;

import javax.swing.ImageIcon;

public class WarpImageUtil {

	public static ImageIcon getImageIcon(String imageName) {
		ImageIcon imageIcon = null;
        // A name without a leading slash resolves against this class's package.
        URL imageURL = WarpImageUtil.class.getResource(imageName);
        if (imageURL != null) {
            imageIcon = new ImageIcon(imageURL);
        }
        return imageIcon;
	}
}
