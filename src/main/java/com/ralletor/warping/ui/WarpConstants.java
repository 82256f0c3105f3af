/*
 * Holds shared constants for the warping UI: classpath-style image paths for toolbar, dot and
 * indicator icons, integer codes for navigation, movement, editing modes and hard-edge
 * orientation, and string names for configuration, preview, FTP and warp files. All fields are
 * static final literals, so they are compile-time constants that Java inlines into callers, and a
 * changed value only takes effect once those callers are rebuilt. Int codes are compared by value
 * alone, so families that reuse the same numbers are told apart only by which handler receives
 * them.
 */
package com.ralletor.warping.ui;

/**
 * Constants of the warping UI, e.g. defining which image to use for what toggle,
 * navigation / move directions, modes and configuration names.
 */
public interface WarpConstants {

	
	public static final String CONFIGURATION_MAP = "warping_configuration";
	/**
	 * The extension includes its dot, so it is appended directly to the base name.
	 */
	public static final String CONFIGURATION_FILE_EXTENTION = ".txt";
	public static final String PREVIEW_FILE_NAME = ".preview";
	
	//IMAGES
	public static final String IMAGE_BARCO_LOGO = "/images/Barco.jpg";
	public static final String IMAGE_BARCO_LOGO_SMALL = "/images/Barco_small.jpg";
	public static final String IMAGE_BARCO_EYE = "/images/Barco_eye.jpg";
	public static final String IMAGE_FULL_SCREEN = "/images/window.png";
	public static final String IMAGE_OK = "/images/check.png";
	public static final String IMAGE_CANCEL = "/images/delete.png";
	
	/**
	 * IMAGE_LOAD and IMAGE_SAVE use one file, as do IMAGE_CANCEL and IMAGE_EXIT.
	 */
	public static final String IMAGE_LOAD = "/images/disk_blue.png";
	public static final String IMAGE_SAVE = "/images/disk_blue.png";	
	public static final String IMAGE_INCREASE_ACTIVE_NODES = "/images/nodes_increase.png";
	public static final String IMAGE_DECREASE_ACTIVE_NODES = "/images/nodes_decrease.png";
	public static final String IMAGE_RESET_GRID = "/images/table.png";
	public static final String IMAGE_DEBUG_GRID = "/images/bug_green.png";
	public static final String IMAGE_EXIT = "/images/delete.png";
	
	public static final String IMAGE_UNDO = "/images/undo.png";
	public static final String IMAGE_REDO = "/images/redo.png";
	
	/**
	 * The MOVE_ and NAVIGATE_ arrows use separate icon files, so the two families look different
	 * on screen even though their int codes coincide.
	 */
	public static final String IMAGE_MOVE_LEFT = "/images/arrow_left_blue.png";
	public static final String IMAGE_MOVE_RIGHT = "/images/arrow_right_blue.png";
	public static final String IMAGE_MOVE_UP = "/images/arrow_up_blue.png";
	public static final String IMAGE_MOVE_DOWN = "/images/arrow_down_blue.png";
	
	public static final String IMAGE_NAVIGATE_LEFT = "/images/nav_left_blue.png";
	public static final String IMAGE_NAVIGATE_RIGHT = "/images/nav_right_blue.png";
	public static final String IMAGE_NAVIGATE_UP = "/images/nav_up_blue.png";
	public static final String IMAGE_NAVIGATE_DOWN = "/images/nav_down_blue.png";
	
	public static final String IMAGE_HARDEDGE_ADD_VERTICAL = "/images/column_add.png";
	public static final String IMAGE_HARDEDGE_ADD_HORIZONTAL = "/images/row_add.png";
	
	public static final String IMAGE_HARDEDGE_DELETE = "/images/active_delete.png";
	
	
	/**
	 * NAVIGATE_ and MOVE_ values overlap in 1 to 4, so a handler must know which family it
	 * receives.
	 */
	public static final int NAVIGATE_UP = 1;
	public static final int NAVIGATE_DOWN = 2;
	public static final int NAVIGATE_LEFT = 3;
	public static final int NAVIGATE_RIGHT = 4;
	
	/**
	 * AbstractMouseWarpPanel uses -1 for "no move" and tests for values above -1, so every MOVE_
	 * value must stay non-negative.
	 */
	public static final int MOVE_UP = 1;
	public static final int MOVE_DOWN = 2;
	public static final int MOVE_LEFT = 3;
	public static final int MOVE_RIGHT = 4;	
	/**
	 * The diagonal codes run 5, 6, 7 and then 9, skipping 8 because MOVE_REFRESH holds it. This
	 * keeps all nine move values distinct, so a new direction must avoid 1 to 9.
	 */
	public static final int MOVE_LEFT_DOWN = 5;
	public static final int MOVE_LEFT_UP = 9;
	public static final int MOVE_RIGHT_DOWN = 6;
	public static final int MOVE_RIGHT_UP = 7;
	
	
	/**
	 * Outside 1 to 4, the directions the mouse drag and arrow keys send.
	 */
	public static final int MOVE_REFRESH = 8;
	
	
	
	
	/**
	 * Dot icons come in five colours, plus a multi-select variant of the red one.
	 */
	public static final String IMAGE_RED_DOT = "/images/bullet_ball_glass_red.png";
	public static final String IMAGE_BLUE_DOT = "/images/bullet_ball_glass_blue.png";
	public static final String IMAGE_GREEN_DOT = "/images/bullet_ball_glass_green.png";
	public static final String IMAGE_YELLOW_DOT = "/images/bullet_ball_glass_yellow.png";
	public static final String IMAGE_GREY_DOT = "/images/bullet_ball_glass_grey.png";
	public static final String IMAGE_MULTI_SELECT_DOT = "/images/bullet_ball_glass_red_multiselect.png";
	/**
	 * These three icons are for multi-selection tools, deselecting and selecting a whole row or
	 * column. They are not node dots.
	 */
	public static final String IMAGE_MULTI_DESELECT = "/images/multideselect.png";
	public static final String IMAGE_MULTI_SELECT_ROW = "/images/multiselect_row.png";
	public static final String IMAGE_MULTI_SELECT_COLUMN = "/images/multiselect_column.png";
	
	public static final String IMAGE_CYLINDRICAL_WARP = "/images/CylindricalWarp.png";
	
	
		
	//mode
	public static final int MANIPULATE_NODES = 1;
	public static final int MANIPULATE_HARD_EDGES = 2;
	/**
	 * HARD_EDGES_ codes reuse 1 and 2 from the mode codes above. A value of 2 is therefore
	 * horizontal as a hard-edge type but hard-edge manipulation as a mode.
	 */
	public static final int HARD_EDGES_VERTICAL = 1;
	public static final int HARD_EDGES_HORIZONTAL = 2;
	public static final String IMAGE_INDICATOR_OK = "/images/gear_ok.png";
	public static final String IMAGE_INDICATOR_WARNING = "/images/gear_warning.png";
	public static final String IMAGE_INDICATOR_ERROR = "/images/gear_forbidden.png";
	public static final String IMAGE_FAST_PREVIEW = "/images/presentation.png";
	public static final String IMAGE_CENTER_RESIZE = "/images/center_resize.png";
	
	
	/**
	 * String forms of the hard edge and cylindrical settings, kept apart from the int constants.
	 */
	public static final String HARD_EDGES_VERTICAL_DESCRIPTION = "hardedge_vertical";
	public static final String HARD_EDGES_HORIZONTAL_DESCRIPTION = "hardedge_horizontal";
	
	/**
	 * The cylindrical names are five separate lowercase strings with no duplicates, so each can be
	 * matched on its own without clashing.
	 */
	public static final String CYLINDRICAL_TYPE_HORIZONTAL_DESCRIPTION = "cylindrical_horizontal";
	public static final String CYLINDRICAL_TYPE_VERTICAL_DESCRIPTION = "cylindrical_vertical";
	public static final String CYLINDRICAL_TYPE_DESCRIPTION = "cylindrical_type";
	public static final String CYLINDRICAL_INDENTATION_DESCRIPTION = "cylindrical_indentation";
	public static final String CYLINDRICAL_GRADIENT_DESCRIPTION = "cylindrical_gradient";
	
	/**
	 * Login name for the FTP account. It pairs with FTP_PWD on the next line.
	 */
	public static final String FTP_USER = "warp";
	public static final String FTP_PWD = "<FTP_PASSWORD>";
	/**
	 * Both FTP directories are absolute, and the originals directory sits inside the warp home.
	 * Moving the home therefore means editing both strings.
	 */
	public static final String FTP_DIR_WARP_ORIGINALS = "/home/warp/original";
	public static final String FTP_DIR_WARP_HOME = "/home/warp";
	
	public static final String SLOTS_FILENAME = "slots.txt";
	/**
	 * A name built from this prefix and suffix ends in .txt, which is the same text as
	 * CONFIGURATION_FILE_EXTENTION. The two are still separate constants, so changing one leaves
	 * the other unchanged.
	 */
	public static final String WARP_FILE_NAME_PREFIX = "warp";
	public static final String WARP_FILE_NAME_SUFFIX = ".txt";
	
}
