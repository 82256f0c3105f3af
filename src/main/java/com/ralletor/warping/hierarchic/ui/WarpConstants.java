/*
 * Collects the shared string and integer constants of the warping user interface. These include a
 * map key and file names for stored configuration, image paths for logos, buttons, menu items,
 * grid-point dots and toggle icons, and integer codes for navigation and movement directions.
 * Because this is an interface, its fields are implicitly public, static and final, so any class
 * can read them by qualified name or by implementing it. Each area selection and warp mode option
 * has a descriptor string and three image paths built from it: a plain one, one ending in Selected
 * and one ending in Disabled. The direction codes are plain ints, so the NAVIGATE and MOVE
 * families reuse the same values and only the method that receives a code tells them apart.
 */
package com.ralletor.warping.hierarchic.ui;

/**
 * Provides the constants for the application that can be globally used 
 * 
 *
 */
public interface WarpConstants {
	/** Key to be used to store the configuration in the Maps */
	public static final String CONFIGURATION_MAP = "warping_configuration";
	/** the file extention  */
	public static final String CONFIGURATION_FILE_EXTENTION = ".txt";
	/** preview filename */
	public static final String PREVIEW_FILE_NAME = ".preview";
	/** Image to be used to display the logo */
	public static final String IMAGE_BARCO_LOGO = "/images/Barco.jpg";
	/** Small Image to be used to display the logo */
	public static final String IMAGE_BARCO_LOGO_SMALL = "/images/Barco_small.jpg";
	/** Image to be used to display the eye in splash screen */
	public static final String IMAGE_BARCO_EYE = "/images/Barco_eye.jpg";
	/** Image to be used to display the full screen */
	public static final String IMAGE_FULL_SCREEN = "/images/window.png";
	/** Image to be used to display the OK button */
	public static final String IMAGE_OK = "/images/check.png";
	/** Image to be used to display the Cancel Button */
	public static final String IMAGE_CANCEL = "/images/delete.png";

	/**
	 * Area Selection options
	 * Corresponding Image Urls should be in the order of 
	 * Default Image, Selected Image and Disabled Image Respectively
	 */
	public static final String DESCR_AREA_1_ALL          = "Area1All";
	/**
	 * Each descriptor equals the base name of its plain image; the digit splits the options into
	 * one name with 1, four side names with 2 and four corner names with 4.
	 */
	public static final String DESCR_AREA_2_BOTTOM       = "Area2Bottom";
	public static final String DESCR_AREA_2_LEFT         = "Area2Left";
	public static final String DESCR_AREA_2_RIGHT        = "Area2Right";
	public static final String DESCR_AREA_2_TOP          = "Area2Top";
	public static final String DESCR_AREA_4_LEFT_BOTTOM  = "Area4LeftBottom";
	public static final String DESCR_AREA_4_LEFT_TOP     = "Area4LeftTop";
	public static final String DESCR_AREA_4_RIGHT_BOTTOM = "Area4RightBottom";
	public static final String DESCR_AREA_4_RIGHT_TOP    = "Area4RightTop";
	
	/**
	 * Plain images follow the descriptors in the same order, for example DESCR_AREA_2_LEFT,
	 * "Area2Left", pairs with "/images/Area2Left.png".
	 */
	public static final String IMAGE_AREA_1_ALL          = "/images/Area1All.png";
	public static final String IMAGE_AREA_2_BOTTOM       = "/images/Area2Bottom.png";
	public static final String IMAGE_AREA_2_LEFT         = "/images/Area2Left.png";
	public static final String IMAGE_AREA_2_RIGHT        = "/images/Area2Right.png";
	public static final String IMAGE_AREA_2_TOP          = "/images/Area2Top.png";
	public static final String IMAGE_AREA_4_LEFT_BOTTOM  = "/images/Area4LeftBottom.png";
	public static final String IMAGE_AREA_4_LEFT_TOP     = "/images/Area4LeftTop.png";
	public static final String IMAGE_AREA_4_RIGHT_BOTTOM = "/images/Area4RightBottom.png";
	public static final String IMAGE_AREA_4_RIGHT_TOP    = "/images/Area4RightTop.png";

	/**
	 * Selected variants insert Selected before .png, so "Area2Left" becomes
	 * "/images/Area2LeftSelected.png".
	 */
	public static final String IMAGE_SELECTED_AREA_1_ALL          = "/images/Area1AllSelected.png";
	public static final String IMAGE_SELECTED_AREA_2_BOTTOM       = "/images/Area2BottomSelected.png";
	public static final String IMAGE_SELECTED_AREA_2_LEFT         = "/images/Area2LeftSelected.png";
	public static final String IMAGE_SELECTED_AREA_2_RIGHT        = "/images/Area2RightSelected.png";
	public static final String IMAGE_SELECTED_AREA_2_TOP          = "/images/Area2TopSelected.png";
	public static final String IMAGE_SELECTED_AREA_4_LEFT_BOTTOM  = "/images/Area4LeftBottomSelected.png";
	public static final String IMAGE_SELECTED_AREA_4_LEFT_TOP     = "/images/Area4LeftTopSelected.png";
	public static final String IMAGE_SELECTED_AREA_4_RIGHT_BOTTOM = "/images/Area4RightBottomSelected.png";
	public static final String IMAGE_SELECTED_AREA_4_RIGHT_TOP    = "/images/Area4RightTopSelected.png";
	
	/**
	 * Disabled variants follow the same rule with Disabled; adding an area option needs a
	 * descriptor and all three images so every set keeps nine entries.
	 */
	public static final String IMAGE_DISABLED_AREA_1_ALL          = "/images/Area1AllDisabled.png";
	public static final String IMAGE_DISABLED_AREA_2_BOTTOM       = "/images/Area2BottomDisabled.png";
	public static final String IMAGE_DISABLED_AREA_2_LEFT         = "/images/Area2LeftDisabled.png";
	public static final String IMAGE_DISABLED_AREA_2_RIGHT        = "/images/Area2RightDisabled.png";
	public static final String IMAGE_DISABLED_AREA_2_TOP          = "/images/Area2TopDisabled.png";
	public static final String IMAGE_DISABLED_AREA_4_LEFT_BOTTOM  = "/images/Area4LeftBottomDisabled.png";
	public static final String IMAGE_DISABLED_AREA_4_LEFT_TOP     = "/images/Area4LeftTopDisabled.png";
	public static final String IMAGE_DISABLED_AREA_4_RIGHT_BOTTOM = "/images/Area4RightBottomDisabled.png";
	public static final String IMAGE_DISABLED_AREA_4_RIGHT_TOP    = "/images/Area4RightTopDisabled.png";
	
	/**
	 * Warp Mode options with 
	 * Corresponding Image Urls should be in the order of 
	 * Default Image, Selected Image and Disabled Image Respectively
	 */
	public static final String DESCR_WARP_MODE_KEYSTONE        = "Keystone";
	/**
	 * The seven warp mode descriptors match the base names of their images below, in the same way
	 * as the area options.
	 */
	public static final String DESCR_WARP_MODE_LINEAR          = "Linear";
	public static final String DESCR_WARP_MODE_HIERARCHIC_POINT= "HierarchicPoint";
	public static final String DESCR_WARP_MODE_SCALE           = "Scale";
	public static final String DESCR_WARP_MODE_SHIFT           = "Shift";
	public static final String DESCR_WARP_MODE_ROTATE          = "Rotate";
	public static final String DESCR_WARP_MODE_AXIS_POSITION   = "AxisPosition";
	
	/**
	 * Plain warp mode images, in descriptor order from Keystone to AxisPosition.
	 */
	public static final String IMAGE_WARP_MODE_KEYSTONE        = "/images/Keystone.png";
	public static final String IMAGE_WARP_MODE_LINEAR          = "/images/Linear.png";
	public static final String IMAGE_WARP_MODE_HIERARCHIC_POINT= "/images/HierarchicPoint.png";
	public static final String IMAGE_WARP_MODE_SCALE           = "/images/Scale.png";
	public static final String IMAGE_WARP_MODE_SHIFT           = "/images/Shift.png";
	public static final String IMAGE_WARP_MODE_ROTATE          = "/images/Rotate.png";
	public static final String IMAGE_WARP_MODE_AXIS_POSITION   = "/images/AxisPosition.png";
	
	/**
	 * Selected warp mode images add Selected to the descriptor name, so "Scale" gives
	 * "/images/ScaleSelected.png".
	 */
	public static final String IMAGE_SELECTED_WARP_MODE_KEYSTONE        = "/images/KeystoneSelected.png";
	public static final String IMAGE_SELECTED_WARP_MODE_LINEAR          = "/images/LinearSelected.png";
	public static final String IMAGE_SELECTED_WARP_MODE_HIERARCHIC_POINT= "/images/HierarchicPointSelected.png";
	public static final String IMAGE_SELECTED_WARP_MODE_SCALE           = "/images/ScaleSelected.png";
	public static final String IMAGE_SELECTED_WARP_MODE_SHIFT           = "/images/ShiftSelected.png";
	public static final String IMAGE_SELECTED_WARP_MODE_ROTATE          = "/images/RotateSelected.png";
	public static final String IMAGE_SELECTED_WARP_MODE_AXIS_POSITION   = "/images/AxisPositionSelected.png";
	
	/**
	 * Disabled warp mode images add Disabled in the same way; adding a mode needs all four
	 * constants.
	 */
	public static final String IMAGE_DISABLED_WARP_MODE_KEYSTONE        = "/images/KeystoneDisabled.png";
	public static final String IMAGE_DISABLED_WARP_MODE_LINEAR          = "/images/LinearDisabled.png";
	public static final String IMAGE_DISABLED_WARP_MODE_HIERARCHIC_POINT= "/images/HierarchicPointDisabled.png";
	public static final String IMAGE_DISABLED_WARP_MODE_SCALE           = "/images/ScaleDisabled.png";
	public static final String IMAGE_DISABLED_WARP_MODE_SHIFT           = "/images/ShiftDisabled.png";
	public static final String IMAGE_DISABLED_WARP_MODE_ROTATE          = "/images/RotateDisabled.png";
	public static final String IMAGE_DISABLED_WARP_MODE_AXIS_POSITION   = "/images/AxisPositionDisabled.png";
	
	/**
	 * Images for Menu Items
	 */
	public static final String IMAGE_LOAD        = "/images/disk_blue.png";
	/**
	 * Load and save point to the same image file, so wherever both are used they look alike.
	 */
	public static final String IMAGE_SAVE        = "/images/disk_blue.png";
	public static final String IMAGE_INCREASE_ACTIVE_POINTS = "/images/nodes_increase.png";
	public static final String IMAGE_DECREASE_ACTIVE_POINTS = "/images/nodes_decrease.png";
	public static final String IMAGE_RESET_GRID  = "/images/table.png";
	public static final String IMAGE_DEBUG_GRID  = "/images/bug_green.png";
	/**
	 * Exit uses the same file as IMAGE_CANCEL.
	 */
	public static final String IMAGE_EXIT        = "/images/delete.png";
	public static final String IMAGE_UNDO        = "/images/undo.png";
	public static final String IMAGE_REDO        = "/images/redo.png";
	/**
	 * Move images come from the arrow_* files, while the navigate images below come from separate
	 * nav_* files.
	 */
	public static final String IMAGE_MOVE_LEFT   = "/images/arrow_left_blue.png";
	public static final String IMAGE_MOVE_RIGHT  = "/images/arrow_right_blue.png";
	public static final String IMAGE_MOVE_UP     = "/images/arrow_up_blue.png";
	public static final String IMAGE_MOVE_DOWN   = "/images/arrow_down_blue.png";
	
	public static final String IMAGE_NAVIGATE_LEFT   = "/images/nav_left_blue.png";
	public static final String IMAGE_NAVIGATE_RIGHT  = "/images/nav_right_blue.png";
	public static final String IMAGE_NAVIGATE_UP     = "/images/nav_up_blue.png";
	public static final String IMAGE_NAVIGATE_DOWN   = "/images/nav_down_blue.png";
	
	/**
	 * Navigation codes run from 1 to 4; WarpFrame passes these to doNavigate when an arrow key is
	 * pressed without Ctrl.
	 */
	public static final int NAVIGATE_UP    = 1;
	public static final int NAVIGATE_DOWN  = 2;
	public static final int NAVIGATE_LEFT  = 3;
	public static final int NAVIGATE_RIGHT = 4;
	
	/**
	 * Move codes reuse 1 to 4 for the same directions as the navigation codes, so a value alone
	 * does not tell which family it belongs to; WarpFrame passes these four to doMoveActive when
	 * Ctrl is held.
	 */
	public static final int MOVE_UP         = 1;
	public static final int MOVE_DOWN       = 2;
	public static final int MOVE_LEFT       = 3;
	public static final int MOVE_RIGHT      = 4;
	public static final int MOVE_LEFT_DOWN  = 5;	
	/**
	 * The codes are distinct but not in direction order: the diagonals are 5, 6, 7 and 9, because
	 * 8 belongs to MOVE_REFRESH, so the diagonals do not form one run of values.
	 */
	public static final int MOVE_LEFT_UP    = 9;	
	public static final int MOVE_RIGHT_DOWN = 6;
	public static final int MOVE_RIGHT_UP   = 7;
	/**
	 * MOVE_REFRESH carries no direction even though it shares the number space of the direction
	 * codes.
	 */
	public static final int MOVE_REFRESH    = 8;
	
	/**
	 * Images for Grid points
	 */
	public static final String IMAGE_RED_DOT   = "/images/bullet_ball_glass_red.png";
	/**
	 * Grid point dots come in five colours, all from the bullet_ball_glass family of files.
	 */
	public static final String IMAGE_BLUE_DOT  = "/images/bullet_ball_glass_blue.png";
	public static final String IMAGE_GREEN_DOT = "/images/bullet_ball_glass_green.png";
	public static final String IMAGE_YELLOW_DOT= "/images/bullet_ball_glass_yellow.png";
	public static final String IMAGE_GREY_DOT  = "/images/bullet_ball_glass_grey.png";
	
	/**
	 * The multi-select dot is the red dot file with a _multiselect suffix; the deselect image is a
	 * separate file.
	 */
	public static final String IMAGE_MULTI_SELECT_DOT = "/images/bullet_ball_glass_red_multiselect.png";
	public static final String IMAGE_MULTI_DESELECT = "/images/multideselect.png";

	/**
	 * Images for the row and the column form of multi-select.
	 */
	public static final String IMAGE_MULTI_SELECT_ROW    = "/images/multiselect_row.png";
	public static final String IMAGE_MULTI_SELECT_COLUMN = "/images/multiselect_column.png";

	
	/** Different Set opertions on the warping points */
	public static final int MANIPULATE_POINTS = 1;
	
	/**
	 * Indicator
	 */
	public static final String IMAGE_INDICATOR_OK      = "/images/gear_ok.png";
	public static final String IMAGE_FAST_PREVIEW      = "/images/presentation.png";
	
	/**
	 * Icons on the front page
	 */
	
	public static final String RECYCLE_ICON = "/images/recycle.png";
	/**
	 * These two front-page icons have a single image each, unlike the toggles that follow.
	 */
	public static final String IMAGE_CENTER_RESIZE = "/images/center_resize.png";
	
	/**
	 * Each toggle below has an enable image and a disable image, for the grid, the grid points and
	 * auto preview, so a control can swap images when its state flips.
	 */
	public static final String IMAGE_ENABLE_GRID = "/images/enableGrid.png";
	public static final String IMAGE_DISABLE_GRID = "/images/disableGrid.png";
	
	public static final String IMAGE_ENABLE_GRID_POINTS = "/images/enableGridPoints.png";
	public static final String IMAGE_DISABLE_GRID_POINTS = "/images/disableGridPoints.png";
	
	public static final String IMAGE_ENABLE_AUTO_PREVIEW = "/images/enableAutoPreview.png";
	public static final String IMAGE_DISABLE_AUTO_PREVIEW = "/images/disableAutoPreview.png";
	
	/**
	 * FTP related settings
	 */
	public static final String FTP_USER = "warp";
	public static final String FTP_PWD  = "<FTP_PASSWORD>";
	/**
	 * The originals directory sits one level inside FTP_DIR_WARP_HOME.
	 */
	public static final String FTP_DIR_WARP_ORIGINALS = "/home/warp/original";
	public static final String FTP_DIR_WARP_HOME = "/home/warp";
	
	/**
	 * The slot list file name is given without a directory.
	 */
	public static final String SLOTS_FILENAME = "slots.txt";
	/**
	 * Warp file names start with this prefix and end with WARP_FILE_NAME_SUFFIX, which is the same
	 * ".txt" as CONFIGURATION_FILE_EXTENTION.
	 */
	public static final String WARP_FILE_NAME_PREFIX = "warp";
	public static final String WARP_FILE_NAME_SUFFIX = ".txt";
}
