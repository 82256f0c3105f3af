package com.ralletor.warping.hierarchic.ui.util;

import java.net.URL;

import javax.swing.ImageIcon;

public class WarpImageUtil {
	/**
	 * Returns an ImageIcon, or null if the path was invalid.
	 * @param imageName The image path, i.e. "/images/javademo.gif"
	 */
    public static ImageIcon getImageIcon(String imageName) {
    	
        ImageIcon imageIcon = null;
        // Without a leading '/' the name is resolved relative to this class's package.
        URL imageURL = WarpImageUtil.class.getResource(imageName);
        if (imageURL != null) {
        	imageIcon = new ImageIcon(imageURL);
        }
        return imageIcon;
    }
}
