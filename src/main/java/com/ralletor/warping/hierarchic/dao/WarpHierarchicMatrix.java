package com.ralletor.warping.hierarchic.dao;

/**
 * A hierarchic matrix for warping data.
 * 
 * Internally grids are always 33x33 points 
 */

public class WarpHierarchicMatrix {
	
	/** Maximum width and height for the warping grid; warping grid will always have this size. */
	public static final int MAX_WARP_POINTS = 33;
	
	/** The warping areas. */
	public enum WarpingArea {
		/**
		 * The area code is the index into every per-area array. Codes must stay 0..N-1 without
		 * gaps.
		 */
		WARPING_AREA_1_ALL(0, "Area1All"),
		WARPING_AREA_2_RIGHT(1, "Area2Right"),
		WARPING_AREA_2_BOTTOM(2, "Area2Bottom"),
		WARPING_AREA_2_TOP(3, "Area2Top"),
		WARPING_AREA_2_LEFT(4, "Area2Left"),
		WARPING_AREA_4_LEFT_TOP(5, "Area4LeftTop"),
		WARPING_AREA_4_RIGHT_TOP(6, "Area4RightTop"),
		WARPING_AREA_4_LEFT_BOTTOM(7, "Area4LeftBottom"),
		WARPING_AREA_4_RIGHT_BOTTOM(8, "Area4RightBottom");
		
		private WarpingArea(int area, String description) {
			this.area = area;
			this.description = description;
		}
		
		public int getArea() {
			return area;
		}
		
		public String getDescription() {
			return description;
		}
		
		private int area;
		private String description;
	}
	
	/** The warping modes. */
	public enum WarpingMode {
		WARPING_MODE_KEYSTONE(0, "Keystone"),
		WARPING_MODE_LINEAR(1, "Linear"),
		WARPING_MODE_HIERARCHIC_POINT(2, "HierarchicPoint"),
		WARPING_MODE_SCALE(3, "Scale"),
		WARPING_MODE_SHIFT(4, "Shift"),
		WARPING_MODE_ROTATE(5, "Rotate"),
		WARPING_MODE_AXIS_POSITION(6, "AxisPosition");

		private WarpingMode(int mode, String description) {
			this.mode = mode;
			this.description = description;
		}

		public int getMode() {
			return mode;
		}
		
		public String getDescription() {
			return description;
		}

		private int mode;
		private String description;
	}
	
	/* Internal storage of the warping data. */
	
	/** The stencil start point for all warping points. */
	private int[] stencilStart;
	
	/** The stencil end point for all warping points. */
	private int[] stencilEnd;
	
	/** The stencil values. */
	private double[][] stencilValues;
	
	/** The hierarchic anchor point levels. */
	private double[][] hierarchicAnchorPointLevel;
	
	/**
	 *  The warping points, for all areas, in hierarchical representation. All rows, 
	 * then all cols
	 */
	private WarpMatrixPoint[][][] gridHierarchic;
	
	private WarpMatrixPoint[] LinearityHierarchic;
	private WarpMatrixPoint[] KeystoneHierarchic;
	private WarpMatrixPoint[] Scale;
	private WarpMatrixPoint Shift;
	private WarpMatrixPoint AxisPoint;
	private double RotationAngle;
	
	/** The resolution of the image. */
	private final int resolutionWidth;
	private final int resolutionHeight;

	
	public WarpHierarchicMatrix(final int resolutionWidth, final int resolutionHeight) {
		
		// The number of areas is the highest code + 1, which is 9 here.
		int nofWarpingAreas = 0;
		
		for (WarpingArea area : WarpingArea.values()) {
			if (area.getArea() > nofWarpingAreas) {
				nofWarpingAreas = area.getArea();
			}
		}
		
		nofWarpingAreas++;
		
		// init fields
		this.stencilStart = new int[MAX_WARP_POINTS];
		this.stencilEnd = new int[MAX_WARP_POINTS];
		this.stencilValues = new double[MAX_WARP_POINTS][MAX_WARP_POINTS];
		this.hierarchicAnchorPointLevel = new double[MAX_WARP_POINTS][MAX_WARP_POINTS];
		this.gridHierarchic = new WarpMatrixPoint[nofWarpingAreas][MAX_WARP_POINTS][MAX_WARP_POINTS];
		this.LinearityHierarchic = new WarpMatrixPoint[nofWarpingAreas];
		this.KeystoneHierarchic = new WarpMatrixPoint[nofWarpingAreas];
		this.Scale = new WarpMatrixPoint[nofWarpingAreas];
		this.Shift = new WarpMatrixPoint();
		this.AxisPoint = new WarpMatrixPoint();
		this.RotationAngle = 0;
		
		this.resolutionWidth = resolutionWidth;
		this.resolutionHeight = resolutionHeight;

		// init default warping grid (identity)
		
		for (WarpingArea area : WarpingArea.values()) {
			for (int y = 0; y < MAX_WARP_POINTS; y++) {
				for (int x = 0; x < MAX_WARP_POINTS; x++) {
					this.gridHierarchic[area.getArea()][y][x] = new WarpMatrixPoint(y, x, 0, 0);
				}
			}
		}
		
		// init points
		for (WarpingArea area : WarpingArea.values()) {
			this.LinearityHierarchic[area.getArea()] = new WarpMatrixPoint(0, 0, 0, 0);
		}
		
		for (WarpingArea area : WarpingArea.values()) {
			this.KeystoneHierarchic[area.getArea()] = new WarpMatrixPoint(0, 0, 0, 0);
		}
		
		for (WarpingArea area : WarpingArea.values()) {
			this.Scale[area.getArea()] = new WarpMatrixPoint(0, 0, 1.0, 1.0);
		}
		
		this.Shift.setX(0);
		this.Shift.setY(0);
		// The rotation axis defaults to the image centre, for example (960, 540) at 1920x1080.
		this.AxisPoint.setX(this.resolutionWidth / 2.0);
		this.AxisPoint.setY(this.resolutionHeight / 2.0);
		this.RotationAngle = 0;
		
		// initialize stencils
		
		CreateStencils();
	}
	
	/**
	 * initializes all points
	 */
	public void initPoints() {
		
	    // Restores the constructor defaults: zero coefficients, linearity and keystone, unit
	    // scale, no shift or rotation, and the axis at the image centre.
	    for (WarpingArea area : WarpingArea.values()) {
	         for (int y = 0; y < MAX_WARP_POINTS; y++) {
	            for (int x = 0; x < MAX_WARP_POINTS; x++) {
	               this.gridHierarchic[area.getArea()][y][x].setX(0);
	               this.gridHierarchic[area.getArea()][y][x].setY(0);
	            }
	         }

	         this.LinearityHierarchic[area.getArea()].setX(0);
	         this.LinearityHierarchic[area.getArea()].setY(0);
	         this.KeystoneHierarchic[area.getArea()].setX(0);
	         this.KeystoneHierarchic[area.getArea()].setY(0);
	         this.Scale[area.getArea()].setX(1.0);
	         this.Scale[area.getArea()].setY(1.0);
	      }

	      this.Shift.setX(0);
	      this.Shift.setY(0);
	      this.AxisPoint.setX(resolutionWidth / 2.0);
	      this.AxisPoint.setY(resolutionHeight / 2.0);
	      this.RotationAngle = 0;

	}
	
	/**
	 * initializes the points for the provided warping area; point are set to 0; Linerarity and keystone are also set to 0
	 * @param area
	 */
	public void initPoints(WarpingArea area) {
	    
	      // Resets only this area's coefficients, linearity and keystone. Scale, shift, axis and
	      // rotation are left as they are.
	      for (int y = 0; y < MAX_WARP_POINTS; y++) {
	         for (int x = 0; x < MAX_WARP_POINTS; x++) {
	            gridHierarchic[area.getArea()][y][x].setX(0);
	            gridHierarchic[area.getArea()][y][x].setY(0);

	            this.LinearityHierarchic[area.getArea()].setX(0);
	            this.LinearityHierarchic[area.getArea()].setY(0);
	            this.KeystoneHierarchic[area.getArea()].setX(0);
	            this.KeystoneHierarchic[area.getArea()].setY(0);
	         }
	      }
	}
	
	/**
	 * Decomposes the area's part of warpMatrix, read as absolute pixel positions, into hierarchic
	 * coefficients for that area. Only grid points that correspond to source points are
	 * overwritten.
	 */
	public void convertDisplacementToHierarchic(WarpingArea area,
			WarpMatrix warpMatrix) {
		
		WarpMatrixPoint[][] grid_hierarchic = new WarpMatrixPoint[MAX_WARP_POINTS][MAX_WARP_POINTS];
		WarpMatrixPoint[][] Reconstructed = new WarpMatrixPoint[MAX_WARP_POINTS][MAX_WARP_POINTS];
		WarpMatrixPoint[][] flat = new WarpMatrixPoint[MAX_WARP_POINTS][MAX_WARP_POINTS];
		double delta_x = (double) resolutionWidth / (MAX_WARP_POINTS - 1);
		double delta_y = (double) resolutionHeight / (MAX_WARP_POINTS - 1);
		int Gx, Gy;
		boolean bValid = false;
		int mx = 1, sx = 0, ex = 0, my = 1, sy = 0, ey = 0;
		
		Gx = warpMatrix.getCols();
		Gy = warpMatrix.getRows();
		
		switch (  area )
		{
			case WARPING_AREA_1_ALL:
				sx = 0;
				ex = Gx;
				// mx spreads the source columns over the 33-point grid. For example Gx = 33 gives
				// 1, Gx = 17 gives 2 and Gx = 5 gives 8. The mapping only reaches both edges when
				// Gx - 1 divides 32, and Gx = 1 divides by zero.
				mx = 32 / (Gx - 1);
				sy = 0;
				ey = Gy;
				my = 32 / (Gy - 1);
				bValid = true;
				break;
			case WARPING_AREA_2_RIGHT:
				// Half areas map only half the source columns onto all 33 points, hence 64 in
				// place of 32. For example Gx = 33 maps columns 16..32 with step 2. Left and top
				// halves stop before the middle column or row, and right and bottom halves start
				// at it.
				sx = Gx / 2;
				ex = Gx;
				mx = 64 / (Gx - 1);
				sy = 0;
				ey = Gy;
				my = 32 / (Gy - 1);
				bValid = true;
				break;
			case WARPING_AREA_2_BOTTOM:
				sx = 0;
				ex = Gx;
				mx = 32 / (Gx - 1);
				sy = Gy / 2;
				ey = Gy;
				my = 64 / (Gy - 1);
				bValid = true;
				break;
			case WARPING_AREA_2_TOP:
				sx = 0;
				ex = Gx;
				mx = 32 / (Gx - 1);
				sy = 0;
				ey = Gy / 2;
				my = 64 / (Gy - 1);
				bValid = true;
				break;
			case WARPING_AREA_2_LEFT:
				sx = 0;
				ex = Gx / 2;
				mx = 64 / (Gx - 1);
				sy = 0;
				ey = Gy;
				my = 32 / (Gy - 1);
				bValid = true;
				break;
			case WARPING_AREA_4_LEFT_TOP:
				sx = 0;
				ex = Gx / 2;
				mx = 64 / (Gx - 1);
				sy = 0;
				ey = Gy / 2;
				my = 64 / (Gy - 1);
				bValid = true;
				break;
			case WARPING_AREA_4_RIGHT_TOP:
				sx = Gx / 2;
				ex = Gx;
				mx = 64 / (Gx - 1);
				sy = 0;
				ey = Gy / 2;
				my = 64 / (Gy - 1);
				bValid = true;
				break;
			case WARPING_AREA_4_LEFT_BOTTOM:
				sx = 0;
				ex = Gx / 2;
				mx = 64 / (Gx - 1);
				sy = Gy / 2;
				ey = Gy;
				my = 64 / (Gy - 1);
				bValid = true;
				break;
			case WARPING_AREA_4_RIGHT_BOTTOM:
				sx = Gx / 2;
				ex = Gx;
				mx = 64 / (Gx - 1);
				sy = Gy / 2;
				ey = Gy;
				my = 64 / (Gy - 1);
				bValid = true;
				break;
		}

		for (int y = 0; y < MAX_WARP_POINTS; y++) {
			for (int x = 0; x < MAX_WARP_POINTS; x++) {
				grid_hierarchic[y][x] = new WarpMatrixPoint(y, x, 0, 0);
				Reconstructed[y][x] = new WarpMatrixPoint(y, x, 0, 0);
				flat[y][x] = new WarpMatrixPoint(y, x, 0, 0);
			}
		}
		
	      boolean bAllZero = true;
	      for (int y = sy; y < ey; y++)
	      {
	    	  for (int x = sx; x < ex; x++)
	    	  {
	    		  WarpMatrixPoint point = warpMatrix.getPoint(y,  x);
	    		  // Turns an absolute position into a displacement from the identity grid. With a
	    		  // width of 1920, delta_x is 60, so a point at 1210 in column 20 becomes 10.
	    		  double flX = point.getX() - x * delta_x;
	    		  double flY = point.getY() - y * delta_y;
	    		  flat[(y - sy) * my][(x - sx) * mx].setX(flX);
	    		  flat[(y - sy) * my][(x - sx) * mx].setY(flY);
	    		  bAllZero = ( bAllZero && flX == 0 && flY == 0 );
	    	  }
	      }
		
		// If every displacement in the area is zero, nothing is written and the area keeps
		// whatever coefficients it already held.
		if (!bAllZero)
		{
			// Levels must run coarse to fine. Each anchor's coefficient is its residual after all
			// coarser anchors have been spread into Reconstructed, so a different order gives
			// different coefficients.
			for (int level = 1; level <= 21; level++)
			{
				for (int yh = 0; yh < MAX_WARP_POINTS; yh++)
				{
					for (int xh = 0; xh < MAX_WARP_POINTS; xh++)
					{
						if (hierarchicAnchorPointLevel[yh][xh] == level) 
						{
							// The coefficient is only the part of the flat displacement that
							// coarser levels have not already produced.
							grid_hierarchic[yh][xh].setX(flat[yh][xh].getX() - Reconstructed[yh][xh].getX());
							grid_hierarchic[yh][xh].setY(flat[yh][xh].getY() - Reconstructed[yh][xh].getY());
							// Spreads the coefficient over its support as the product of the
							// column stencil and the row stencil. Finer anchors read this sum when
							// they compute their residual.
							for (int xf = stencilStart[xh]; xf <= stencilEnd[xh]; xf++) 
							{
								for (int yf = stencilStart[yh]; yf <= stencilEnd[yh]; yf++)
								{
									double conv = stencilValues[xh][xf] * stencilValues[yh][yf];
									Reconstructed[yf][xf].setX(Reconstructed[yf][xf].getX() + grid_hierarchic[yh][xh].getX() * conv);
									Reconstructed[yf][xf].setY(Reconstructed[yf][xf].getY() + grid_hierarchic[yh][xh].getY() * conv);
								}
							}
						}
					}
				}
			}
	
			for (int y = sy; y < ey; y++)
			{
				for (int x = sx; x < ex; x++)
				{
					// Coefficients are stored at the source point's position on the full 33 grid,
					// not at the local half-area position. For example, right-area column 24 of 33
					// is stored at 24 but was computed at local 16.
					int _x = 32 / (Gx - 1) * x;
					int _y = 32 / (Gy - 1) * y;
					double flX = grid_hierarchic[(y - sy) * my][(x - sx) * mx].getX();
					double flY = grid_hierarchic[(y - sy) * my][(x - sx) * mx].getY();
					gridHierarchic[area.getArea()][_y][_x].setX(flX);
					gridHierarchic[area.getArea()][_y][_x].setY(flY);
				}
			}
		}
	}
	
	/**
	 * Applies the hierarchic linearity shortcut in Y direction
	 * @param area - the warping area to apply the shortcuts to
	 * @param x - current point X
	 * @param y - current point Y
	 * @param Gx - current process, order, of x points in warping grid
	 * @param Gy - current process, order, of y points in warping grid
	 * @return displacement after shortcut in Y direction
	 */
	private double applyHierarchicShortcutsLinearityY(WarpingArea area, int x, int y, int Gx, int Gy)
	{
		double flRetval = 0;
		
		switch ( area )
		{
			case WARPING_AREA_1_ALL:
				// Gives +L at the four corners and -L at the middle of the left and right edges.
				// The corner ramps then give L at each corner and 0 at the edge middle, since 0.5L
				// + 0.5L - L = 0.
				if ((x == 0 || x == (Gx - 1)) && (y == 0 || y == (Gy - 1)) )
				{
					flRetval = LinearityHierarchic[area.getArea()].getY();
				}
				else if ((x == 0 || x == (Gx - 1)) && y == ((Gy - 1) / 2))
				{
					flRetval = -LinearityHierarchic[area.getArea()].getY();
				}
				break;
				
			case WARPING_AREA_2_BOTTOM:
				// Bottom half: +L on the outer row, and -L/2 on the row that maps to the local
				// middle (24 when Gy = 33). Displacement is then 0 at the inner edge, 0 at the
				// middle and L at the outer edge.
				if ((x == 0 || x == (Gx - 1)) && y == (Gy - 1))
				{
					flRetval = LinearityHierarchic[area.getArea()].getY();
				}
				else if ((x == 0 || x == (Gx - 1)) && y == ((Gy - 1) / 2 + (Gy - 1) / 4))
				{
					flRetval = -LinearityHierarchic[area.getArea()].getY()/2.0;
				}
				break;
				
			case WARPING_AREA_2_TOP:
				if ((x == 0 || x == (Gx - 1)) && y == 0)
				{
					flRetval = LinearityHierarchic[area.getArea()].getY();
				}
				else if ((x == 0 || x == (Gx - 1)) && y == ((Gy - 1) / 4))
				{
					flRetval = -LinearityHierarchic[area.getArea()].getY()/2.0;
				}
				break;

			default:
				break;
		}
		
		return flRetval;
	}
	
	/**
	 * Apply hierarchic shortcuts for keystone in Y direction
	 * @param area - current warping area
	 * @param x - x coordinate of the point
	 * @param y - y coordinate of the point
	 * @param Gx - current process, order, of x points in warping grid
	 * @param Gy - current process, order, of y points in warping grid
	 * @return displacement in Y direction for provided point
	 */
	private double applyHierarchicShortcutsKeystoneY(WarpingArea area, int x, int y, int Gx, int Gy)
	{
		double flRetval = 0;
		
		switch ( area )
		{
			case WARPING_AREA_1_ALL:
				// The sign chooses the edge. K >= 0 acts on the left corners and K < 0 on the
				// right corners. In both cases the top corner gets |K| and the bottom corner gets
				// -|K|.
				if (KeystoneHierarchic[area.getArea()].getY() >= 0)
				{
					if (x == 0 && y == 0)
					{
						flRetval = KeystoneHierarchic[area.getArea()].getY();
					}
					else if (x == 0 && y == (Gy - 1))
					{
						flRetval = -KeystoneHierarchic[area.getArea()].getY();
					}
				}
				else
				{
					if (x == (Gx - 1) && y == 0)
					{
						flRetval = - KeystoneHierarchic[area.getArea()].getY();
					}
					else if (x == (Gx - 1) && y == (Gy - 1))
					{
						flRetval = KeystoneHierarchic[area.getArea()].getY();
					}
				}
				break;
				
			case WARPING_AREA_2_RIGHT:
				// The right half has no sign test: top-right gets +K and bottom-right gets -K.
				if (x == (Gx - 1) && y == 0)
				{
					flRetval = KeystoneHierarchic[area.getArea()].getY();
				}
				else if (x == (Gx - 1) && y == (Gy - 1))
				{
					flRetval = -KeystoneHierarchic[area.getArea()].getY();
				}
				break;

			case WARPING_AREA_2_BOTTOM:
				if (KeystoneHierarchic[area.getArea()].getY() >= 0)
				{
					if (x == 0 && y == (Gy - 1))
					{
						flRetval = KeystoneHierarchic[area.getArea()].getY();
					}
				}
				else 
				{
					if (x == (Gx - 1) && y == (Gy - 1))
					{
						flRetval = -KeystoneHierarchic[area.getArea()].getY();
					}
				}
				break;
				
			case WARPING_AREA_2_TOP:
				if (KeystoneHierarchic[area.getArea()].getY() >= 0)
				{
					if (x == 0 && y == 0)
					{
						flRetval = KeystoneHierarchic[area.getArea()].getY();
					}
				}
				else
				{
					if (x == (Gx - 1) && y == 0)
					{
						flRetval = -KeystoneHierarchic[area.getArea()].getY();
					}
				}
				break;
				
			case WARPING_AREA_2_LEFT:
				if (x == 0 && y == 0)
				{
					flRetval = KeystoneHierarchic[area.getArea()].getY();
				}
				else if (x == 0 && y == (Gy - 1))
				{
					flRetval = -KeystoneHierarchic[area.getArea()].getY();
				}
				break;
				
			case WARPING_AREA_4_LEFT_TOP:
				// Quarter areas move only their outer corner, by K with its sign kept.
				if (x == 0 && y == 0)
				{
					flRetval = KeystoneHierarchic[area.getArea()].getY();
				}
				break;
				
			case WARPING_AREA_4_RIGHT_TOP:
				if (x == (Gx - 1) && y == 0)
				{
					flRetval = KeystoneHierarchic[area.getArea()].getY();
				}
				break;
				
			case WARPING_AREA_4_LEFT_BOTTOM:
				if (x == 0 && y == (Gy - 1))
				{
					flRetval = KeystoneHierarchic[area.getArea()].getY();
				}
				break;
				
			case WARPING_AREA_4_RIGHT_BOTTOM:
				if (x == (Gx - 1) && y == (Gy - 1))
				{
					flRetval = KeystoneHierarchic[area.getArea()].getY();
				}
				break;
		}
		return flRetval;
	}
	
	/**
	 * Apply hierarchic shortcuts in Y direction for provided x, y point
	 * @param area - the warping area associated with the x, y point
	 * @param Gx - Gx - current process, order, of x points in warping grid
	 * @param Gy - Gy - current process, order, of y points in warping grid
	 * @return - the result offset in Y direction
	 */
	private double applyHierarchicShortcutsY(WarpingArea area, int x, int y, int Gx, int Gy)
	{
		double flRetval = 0;
		
		flRetval += applyHierarchicShortcutsLinearityY(area, x, y, Gx, Gy);
		flRetval += applyHierarchicShortcutsKeystoneY(area, x, y, Gx, Gy);
		
		return flRetval;
	}
	
	/**
	 * Apply hierarchic shortcuts for Linearity in X direction
	 * @param area - the warping area associated with the x, y point
	 * @param x - current x point
	 * @param y - current y point
	 * @param Gx - Gx - current process, order, of x points in warping grid
	 * @param Gy - Gy - current process, order, of y points in warping grid
	 * @return - X offset for linearity
	 */
	private double applyHierarchicShortcutsLinearityX(WarpingArea area, int x, int y, int Gx, int Gy)
	{
		double flRetval = 0;
		
		switch ( area )
		{
			case WARPING_AREA_1_ALL:
				if ((y == 0 || y == (Gy - 1)) && (x == 0 || x == (Gx - 1)))
				{
					flRetval = LinearityHierarchic[area.getArea()].getX();
				}
				else if ((y == 0 || y == (Gy - 1)) && x == (Gx - 1) / 2)
				{
					flRetval = - LinearityHierarchic[area.getArea()].getX();
				}
				break;

			case WARPING_AREA_2_RIGHT:
				// Right half: +L on the outer column, and -L/2 on the column that maps to local 16
				// (24 when Gx = 33). The inner column gets nothing.
				if ((y == 0 || y == (Gy - 1)) && x == (Gx - 1))
				{
					flRetval = LinearityHierarchic[area.getArea()].getX();
				}
				else if ((y == 0 || y == (Gy - 1)) && x == ((Gx - 1) / 2 + (Gx - 1) / 4))
				{
					flRetval = - LinearityHierarchic[area.getArea()].getX()/2.0;
				}
				break;
				
			case WARPING_AREA_2_LEFT:
				if ((y == 0 || y == (Gy - 1)) && x == 0)
				{
					flRetval = LinearityHierarchic[area.getArea()].getX();
				}
				else if ((y == 0 || y == (Gy - 1)) && x == ((Gx - 1) / 4))
				{
					flRetval = - LinearityHierarchic[area.getArea()].getX()/2.0;
				}
				break;
				
			default:
				break;
		}
		return flRetval;
	}
	
	/**
	 * Apply hierarchic shortcuts for keystone in X dorection
	 * @param area - the warping area associated with the x, y point
	 * @param x - current x point
	 * @param y - current y point
	 * @param Gx - current process, order, of x points in warping grid
	 * @param Gy - current process, order, of y points in warping grid
	 * @return - X offset for keystone
	 */
	private double applyHierarchicShortcutsKeystoneX(WarpingArea area, int x, int y, int Gx, int Gy)
	{
		double flRetval = 0;
		
		switch ( area )
		{
			case WARPING_AREA_1_ALL:
				// The sign chooses the row. K >= 0 acts on the top corners and K < 0 on the bottom
				// corners. In both cases the left corner gets |K| and the right corner gets -|K|.
				if (KeystoneHierarchic[area.getArea()].getX() >= 0)
				{
					if (x == 0 && y == 0)
					{
						flRetval = KeystoneHierarchic[area.getArea()].getX();
					}
					else if (x == (Gx - 1) && y == 0)
					{
						flRetval = -KeystoneHierarchic[area.getArea()].getX();
					}
				}
				else
				{
					if (x == 0 && y == (Gy - 1))
					{
						flRetval = -KeystoneHierarchic[area.getArea()].getX();
					}
					else if (x == (Gx - 1) && y == (Gy - 1))
					{
						flRetval = KeystoneHierarchic[area.getArea()].getX();
					}
				}
				break;
				
			case WARPING_AREA_2_RIGHT:
				if (KeystoneHierarchic[area.getArea()].getX() >= 0)
				{
					if (x == (Gx - 1) && y == 0)
					{
						flRetval = KeystoneHierarchic[area.getArea()].getX();
					}
				}
				else
				{
					if (x == (Gx - 1) && y == (Gy - 1))
					{
						flRetval = -KeystoneHierarchic[area.getArea()].getX();
					}
				}
				break;
				
			case WARPING_AREA_2_BOTTOM:
				if (x == 0 && y == (Gy - 1))
				{
					flRetval = KeystoneHierarchic[area.getArea()].getX();
				}
				else if (x == (Gx - 1) && y == (Gy - 1))
				{
					flRetval = -KeystoneHierarchic[area.getArea()].getX();
				}
				break;

			case WARPING_AREA_2_TOP:
				if (x == 0 && y == 0)
				{
					flRetval = KeystoneHierarchic[area.getArea()].getX();
				}
				else if (x == (Gx - 1) && y == 0)
				{
					flRetval = -KeystoneHierarchic[area.getArea()].getX();
				}
				break;
				
			case WARPING_AREA_2_LEFT:
				if (KeystoneHierarchic[area.getArea()].getX() >= 0)
				{
					if (x == 0 && y == 0)
					{
						flRetval = KeystoneHierarchic[area.getArea()].getX();
					}
				}
				else
				{
					if (x == 0 && y == (Gy - 1))
					{
						flRetval = -KeystoneHierarchic[area.getArea()].getX();
					}
				}
				break;

			case WARPING_AREA_4_LEFT_TOP:
				if (x == 0 && y == 0)
				{
					flRetval = KeystoneHierarchic[area.getArea()].getX();
				}
				break;

			case WARPING_AREA_4_RIGHT_TOP:
				if (x == (Gx - 1) && y == 0)
				{
					flRetval = KeystoneHierarchic[area.getArea()].getX();
				}
				break;

			case WARPING_AREA_4_LEFT_BOTTOM:
				if (x == 0 && y == (Gy - 1))
				{
					flRetval = KeystoneHierarchic[area.getArea()].getX();
				}
				break;
				
			case WARPING_AREA_4_RIGHT_BOTTOM:
				if (x == (Gx - 1) && y == (Gy - 1))
				{
					flRetval = KeystoneHierarchic[area.getArea()].getX();
				}
				break;
		}
		return flRetval;
	}
	
	/**
	 * Apply hierarchic shortcuts for linearity and keystone in X dorection
	 * @param area - the warping area associated with the x, y point
	 * @param x - current x point
	 * @param y - current y point
	 * @param Gx - current process, order, of x points in warping grid
	 * @param Gy - current process, order, of y points in warping grid
	 * @return - X offset for linearity and keystone
	 */
	private double applyHierarchicShortcutsX(WarpingArea area, int x, int y, int Gx, int Gy)
	{
		double flRetval = 0;
		
		flRetval += applyHierarchicShortcutsLinearityX(area, x, y, Gx, Gy);
		flRetval += applyHierarchicShortcutsKeystoneX(area, x, y, Gx, Gy);
		
		return flRetval;
	}
	
	/**
	 * Given the hierarchic data and the scaled to touch displacements, create the flat matrix with displacements; 
	 * Also apply the shortcuts, if necessary
	 * @param area - the warping area to apply the displacements to
	 * @param bApplyShortcuts whether to apply shortcuts or not
	 * @param warpMatrix the input warping matrix; the shortcuts will be applied to it
	 */
	public void ConvertHierarchicToFlatDisplacements(WarpingArea area,
			boolean bApplyShortcuts, WarpMatrix warpMatrix)
	{
		WarpMatrixPoint[][] flat = new WarpMatrixPoint[MAX_WARP_POINTS][MAX_WARP_POINTS];
		WarpMatrixPoint[][] grid_hierarchic = new WarpMatrixPoint[MAX_WARP_POINTS][MAX_WARP_POINTS];
		int Gx, Gy;
		boolean bValid = false;
		int mx = 1, sx = 0, ex = 0, my = 1, sy = 0, ey = 0;

		for (int y = 0; y < MAX_WARP_POINTS; y++) {
			for (int x = 0; x < MAX_WARP_POINTS; x++) {
				flat[y][x] = new WarpMatrixPoint(y, x, 0, 0);
				grid_hierarchic[y][x] = new WarpMatrixPoint(y, x, 0, 0);
			}
		}
		
		Gx = warpMatrix.getCols();
		Gy = warpMatrix.getRows();
		
		switch (  area )
		{
			case WARPING_AREA_1_ALL:
				sx = 0;
				ex = Gx;
				mx = 32 / (Gx - 1);
				sy = 0;
				ey = Gy;
				my = 32 / (Gy - 1);
				bValid = true;
				break;
			case WARPING_AREA_2_RIGHT:
				sx = Gx / 2;
				ex = Gx;
				mx = 64 / (Gx - 1);
				sy = 0;
				ey = Gy;
				my = 32 / (Gy - 1);
				bValid = true;
				break;
			case WARPING_AREA_2_BOTTOM:
				sx = 0;
				ex = Gx;
				mx = 32 / (Gx - 1);
				sy = Gy / 2;
				ey = Gy;
				my = 64 / (Gy - 1);
				bValid = true;
				break;
			case WARPING_AREA_2_TOP:
				sx = 0;
				ex = Gx;
				mx = 32 / (Gx - 1);
				sy = 0;
				ey = Gy / 2;
				my = 64 / (Gy - 1);
				bValid = true;
				break;
			case WARPING_AREA_2_LEFT:
				sx = 0;
				ex = Gx / 2;
				mx = 64 / (Gx - 1);
				sy = 0;
				ey = Gy;
				my = 32 / (Gy - 1);
				bValid = true;
				break;
			case WARPING_AREA_4_LEFT_TOP:
				sx = 0;
				ex = Gx / 2;
				mx = 64 / (Gx - 1);
				sy = 0;
				ey = Gy / 2;
				my = 64 / (Gy - 1);
				bValid = true;
				break;
			case WARPING_AREA_4_RIGHT_TOP:
				sx = Gx / 2;
				ex = Gx;
				mx = 64 / (Gx - 1);
				sy = 0;
				ey = Gy / 2;
				my = 64 / (Gy - 1);
				bValid = true;
				break;
			case WARPING_AREA_4_LEFT_BOTTOM:
				sx = 0;
				ex = Gx / 2;
				mx = 64 / (Gx - 1);
				sy = Gy / 2;
				ey = Gy;
				my = 64 / (Gy - 1);
				bValid = true;
				break;
			case WARPING_AREA_4_RIGHT_BOTTOM:
				sx = Gx / 2;
				ex = Gx;
				mx = 64 / (Gx - 1);
				sy = Gy / 2;
				ey = Gy;
				my = 64 / (Gy - 1);
				bValid = true;
				break;

		}
		
		if (bValid)
		{
		      boolean bAllZero = true;

		      for (int y = 0; y <= 32; y++)
		      {
		          for (int x = 0; x <= 32; x++)
		          {
		            flat[y][x].setX(0);
		            flat[y][x].setY(0);
		            grid_hierarchic[y][x].setX(0);
		            grid_hierarchic[y][x].setY(0);
		          }
		       }

		    for (int y = sy; y < ey; y++)
		    {
				for (int x = sx; x < ex; x++)
		         {
		            // Reads the coefficient from where convertDisplacementToHierarchic stored it.
		            // The shortcuts take source indices, so edge tests use 0 and Gx - 1 even for
		            // half areas.
		            int _x = 32 / (Gx - 1) * x;
		            int _y = 32 / (Gy - 1) * y;
		            double flX = gridHierarchic[area.getArea()][_y][_x].getX();
		            double flY = gridHierarchic[area.getArea()][_y][_x].getY();
		            if (bApplyShortcuts)
		            {
		               flX += applyHierarchicShortcutsX(area, x, y, Gx, Gy);
		               flY += applyHierarchicShortcutsY(area, x, y, Gx, Gy);
		            }

		            grid_hierarchic[(y - sy) * my][(x - sx) * mx].setX(flX);
		            grid_hierarchic[(y - sy) * my][(x - sx) * mx].setY(flY);
		            bAllZero = (bAllZero && (flX == 0) && (flY == 0));
		         }

		      }

		      // An all-zero area leaves warpMatrix untouched.
		      if (!bAllZero)
		      {
		         for (int xh = 0; xh <= 32; xh++)
		         {
		            for (int yh = 0; yh <= 32; yh++)
		            {
		               double coefficientX = grid_hierarchic[yh][xh].getX();
		               double coefficientY = grid_hierarchic[yh][xh].getY();
		               int stencilEndX = stencilEnd[xh];
		               int stencilEndY = stencilEnd[yh];

		               // Synthesis is a plain sum, so the anchor order does not matter here. Zero
		               // weights are skipped only to save work.
		               for (int xf = stencilStart[xh]; xf <= stencilEndX; xf++)
		               {
		                  double conv_x = stencilValues[xh][xf];

		                  if (conv_x == 0)
		                  {
		                	  continue;
		                  }

		                  for (int yf = stencilStart[yh]; yf <= stencilEndY; yf++)
		                  {
		                     double conv_y = stencilValues[yh][yf];

		                     if (conv_y != 0)
		                     {
		                        double conv = conv_x * conv_y;
		                        flat[yf][xf].setX(flat[yf][xf].getX() + coefficientX * conv);
		                        flat[yf][xf].setY(flat[yf][xf].getY() + coefficientY * conv);
		                     }
		                  }
		               }
		            }
		         }

				for (int y = sy; y < ey; y++) 
		         {
					for (int x = sx; x < ex; x++) 
					{
						// Adds to what warpMatrix already holds rather than replacing it, so
						// converting several areas into one matrix accumulates their
						// contributions.
						warpMatrix.setX(y, x, warpMatrix.getX(y, x) + flat[(y - sy) * my][(x - sx) * mx].getX());
						warpMatrix.setY(y, x, warpMatrix.getY(y, x) + flat[(y - sy) * my][(x - sx) * mx].getY());
					}
		         }
		      }
		} // if (bValid)
	}
	
	/**
	 * Given the initial positions for the grid and the displacements, create the flat matrix with displacements; 
	 * Also apply the shortcuts, if necessary
	 * @param bApplyShortcuts whether to apply shortcuts or not
	 * @param warpMatrix the input warping matrix; the shortcuts will be applied to it
	 */
	public void convertFlatToDisplacements(boolean bApplyShortcuts, WarpMatrix warpMatrix) {
		
		double delta_x = (double) resolutionWidth / (MAX_WARP_POINTS - 1);
		double delta_y = (double) resolutionHeight / (MAX_WARP_POINTS - 1);
		
		// Always walks all 33x33 points, so warpMatrix needs at least that many rows and columns.
		for (int y = 0; y < MAX_WARP_POINTS; y++) {
			for (int x = 0; x < MAX_WARP_POINTS; x++) {
				WarpMatrixPoint point = warpMatrix.getPoint(y, x);
				// Restores absolute positions from displacements. With a width of 1920, column 32
				// gets +1920.
				point.setX(point.getX() + x * delta_x);
				point.setY(point.getY() + y * delta_y);
			}
		}

		if (bApplyShortcuts) {
			applyGridShortcuts(warpMatrix);
		}
	}
	
	/**
	 * Apply warping grid shortcuts; scale, rotation, shift
	 * @param warpMatrix the warping matrix to apply the shortcuts to
	 */
	private void applyGridShortcuts(WarpMatrix warpMatrix) {
		// Scale runs before rotation, so it acts along the image axes. Shift runs last, so it is
		// neither scaled nor rotated.
		applyGridShortcutsScale(warpMatrix);
		applyGridShortcutsRotation(warpMatrix);
		applyGridShortcutsShift(warpMatrix);
	}
	
	/**
	 * Apply warping grid shortcut for scale on provided warpMarix
	 * @param warpMatrix the warping matrix to apply the shortcuts to
	 */
	private void applyGridShortcutsScale(WarpMatrix warpMatrix)
	{
		int Gx = warpMatrix.getCols();
		int Gy = warpMatrix.getRows();
		double W = resolutionWidth;
		double H = resolutionHeight;
		boolean bValid, bScaleX, bScaleY;
		int sx, ex, sy, ey;

		
	      // Areas are applied one after another, so a point in the right half gets both the
	      // full-area X scale and the right-half X scale. Quarter areas have no scale shortcut.
	      for (WarpingArea area : WarpingArea.values())
	      {
	         bValid = false;
	         bScaleX = false;
	         bScaleY = false;
	         sx = ex = sy = ey = 0;

	         switch ( area )
	         {
	            case WARPING_AREA_1_ALL:
	               sx = 0;
	               ex = Gx;
	               sy = 0;
	               ey = Gy;
	               bValid = true;
	               bScaleX = true;
	               bScaleY = true;
	               break;

	            case WARPING_AREA_2_RIGHT:
	               sx = Gx / 2;
	               ex = Gx;
	               sy = 0;
	               ey = Gy;
	               bValid = true;
	               bScaleX = true;
	               break;
	    
	            case WARPING_AREA_2_BOTTOM:
	               sx = 0;
	               ex = Gx;
	               sy = Gy / 2;
	               ey = Gy;
	               bValid = true;
	               bScaleY = true;
	               break;
	    
	            case WARPING_AREA_2_TOP:
	               sx = 0;
	               ex = Gx;
	               sy = 0;
	               ey = Gy / 2;
	               bValid = true;
	               bScaleY = true;
	               break;
	    
	            case WARPING_AREA_2_LEFT:
	               sx = 0;
	               ex = Gx / 2;
	               sy = 0;
	               ey = Gy;
	               bValid = true;
	               bScaleX = true;
	               break;
	         }

	         if (bValid)
	         {
	            for (int y = sy; y < ey; y++)
	            {
	               for (int x = sx; x < ex; x++)
	               {
	            	   WarpMatrixPoint point = warpMatrix.getPoint(y, x);
	            	   if (bScaleX)
	                  {
	                     // Scales about the image centre, not about AxisPoint. With W = 1920 and
	                     // scale 1.1, x = 1920 becomes 960 + 960*1.1 = 2016.
	                     point.setX( W / 2 + (point.getX() - W / 2) * Scale[area.getArea()].getX());
	                  }

	                  if (bScaleY)
	                  {
	                     point.setY(H / 2 + (point.getY() - H / 2) * Scale[area.getArea()].getY());
	                  }
	               }
	            }
	         }
	      }
	}
	
	/**
	 * Apply warping grid shortcut for rotation on provided warpMarix
	 * @param warpMatrix the warping matrix to apply the shortcuts to
	 */
	private void applyGridShortcutsRotation(WarpMatrix warpMatrix)
	{
		int Gx = warpMatrix.getCols();
		int Gy = warpMatrix.getRows();
		double tempAngle;
        double cosR, sinR;
        double cx, cy;
        tempAngle = RotationAngle;
        // RotationAngle is in degrees. A positive angle turns from +x towards +y, so at 90 degrees
        // the point (cx+10, cy) goes to (cx, cy+10).
        cosR = Math.cos(tempAngle * Math.PI / 180.0);
        sinR = Math.sin(tempAngle * Math.PI / 180.0);

        cx = AxisPoint.getX();
        cy = AxisPoint.getY();
  
         for (int j = 0; j < Gy; j++)
         {
            for (int i = 0; i < Gx; i++)
            {
               WarpMatrixPoint point = warpMatrix.getPoint(j, i);

               // Both old coordinates are read before either is written, because each new
               // coordinate needs both.
               double x = point.getX();
               double y = point.getY();
               point.setX( cosR * (x - cx) - sinR * (y - cy) + cx);
               point.setY(sinR * (x - cx) + cosR * (y - cy) + cy);
            }
         }
	}
	
	/**
	 * Apply warping grid shortcut for shift on provided warpMarix
	 * @param warpMatrix the warping matrix to apply the shortcuts to
	 */
	private void applyGridShortcutsShift(WarpMatrix warpMatrix)
	{
		int Gx = warpMatrix.getCols();
		int Gy = warpMatrix.getRows();
  
         for (int y = 0; y < Gy; y++)
         {
            for (int x = 0; x < Gx; x++)
            {
            	WarpMatrixPoint point = warpMatrix.getPoint(y, x);
            	// The shift is in pixels and is the same for every point of every area.
            	point.setX(point.getX() + Shift.getX());
            	point.setY(point.getY() + Shift.getY());
            }
         }
	}
	
	/*
	 * Set/Get methods
	 */

	public double getHierarchicX(WarpingArea area, int row, int col) {
		// row and col are positions on the 33 grid (0..32). Coefficients sit at steps of 32/(G-1)
		// for a source grid of G points.
		return this.gridHierarchic[area.getArea()][row][col].getX();
	}
	
	public void setHierarchicX(WarpingArea area, int row, int col, double value) {
		this.gridHierarchic[area.getArea()][row][col].setX(value);
	}
	
	public double getHierarchicY(WarpingArea area, int row, int col) {
		return this.gridHierarchic[area.getArea()][row][col].getY();
	}
	
	public void setHierarchicY(WarpingArea area, int row, int col, double value) {
		this.gridHierarchic[area.getArea()][row][col].setY(value);
	}
	
	public double getLinearityHierarchicX(WarpingArea area) {
		return this.LinearityHierarchic[area.getArea()].getX();
	}
	
	public void setLinearityHierarchicX(WarpingArea area, double value) {
		this.LinearityHierarchic[area.getArea()].setX(value);
	}
	
	public double getLinearityHierarchicY(WarpingArea area) {
		return this.LinearityHierarchic[area.getArea()].getY();
	}
	
	public void setLinearityHierarchicY(WarpingArea area, double value) {
		this.LinearityHierarchic[area.getArea()].setY(value);
	}
	
	public double getKeystoneHierarchicX(WarpingArea area) {
		return this.KeystoneHierarchic[area.getArea()].getX();
	}

	public void setKeystoneHierarchicX(WarpingArea area, double value) {
		this.KeystoneHierarchic[area.getArea()].setX(value);
	}
	
	public double getKeystoneHierarchicY(WarpingArea area) {
		return this.KeystoneHierarchic[area.getArea()].getY();
	}
	
	public void setKeystoneHierarchicY(WarpingArea area, double value) {
		this.KeystoneHierarchic[area.getArea()].setY(value);
	}
	
	public void setScaleX(WarpingArea area, double value) {
		this.Scale[area.getArea()].setX(value);
	}
	
	public double getScaleX(WarpingArea area) {
		return this.Scale[area.getArea()].getX();
	}
	
	public void setScaleY(WarpingArea area, double value) {
		this.Scale[area.getArea()].setY(value);
	}
	
	public double getScaleY(WarpingArea area) {
		return this.Scale[area.getArea()].getY();
	}
	
	public void setShiftX(double value) {
		this.Shift.setX(value);
	}
	
	public double getShiftX() {
		return this.Shift.getX();
	}
	
	public void setShiftY(double value) {
		this.Shift.setY(value);
	}
	
	public double getShiftY() {
		return this.Shift.getY();
	}

	public void setAxisPointX(double value) {
		this.AxisPoint.setX(value);
	}
	
	public double getAxisPointX() {
		return this.AxisPoint.getX();
	}
	
	public void setAxisPointY(double value) {
		this.AxisPoint.setY(value);
	}
	
	public double getAxisPointY() {
		return this.AxisPoint.getY();
	}
	
	public double getRotationAngle() {
		return this.RotationAngle;
	}
	
	public void setRotationAngle(double angle) {
		this.RotationAngle = angle;
	}

	/**
	 * expand fwdGrid into the size of warpMatrixExp, using cubic interpolation on normalized (0..1) coordinates
	 * @param warpMatrixFwd -  the source warp matrix; coordinates are in pixels
	 * @param W - the width of the image for which the displacements were computed
	 * @param H - the height of the image for which the displacements were computed
	 * @param warpMatrixExp - the target expanded matrix; coordinates are in pixels for resolutionWidth x resolutionHeight
	 * @return true if operation was successful and displacemets were monotone; false - in otherwise
	 */
	public boolean expandGrid(WarpMatrix warpMatrixFwd, int W, int H, WarpMatrix warpMatrixExp) {
		boolean bRetval = true;

		// Rescales source positions to this resolution first. With W = 960 and a width of 1920, x
		// = 480 becomes 960.
		if ( (W != resolutionWidth) || (H != resolutionHeight) ) {
			WarpMatrix warpMatrixTmp = new WarpMatrix(warpMatrixFwd.getCols(), warpMatrixFwd.getRows());
			
			for (int y = 0; y < warpMatrixFwd.getRows(); y++) {
				for (int x = 0; x < warpMatrixFwd.getCols(); x++) {
					warpMatrixTmp.setX(y, x, warpMatrixFwd.getX(y, x) * resolutionWidth / W);
					warpMatrixTmp.setY(y, x, warpMatrixFwd.getY(y, x) * resolutionHeight / H);
				}
			}
			warpMatrixFwd = warpMatrixTmp;
		}
		
		// Target samples sit at destIndex / (target cols - 1) in normalised units, for example a
		// step of 1/64 for 65 columns.
		double target_hgrid_size = (double) resolutionWidth / (warpMatrixExp.getCols() - 1);
		double target_vgrid_size = (double) resolutionHeight / (warpMatrixExp.getRows() - 1);
		
		// Intermediate buffers. X is interpolated along rows first (target cols by source rows),
		// and Y down columns first (source cols by target rows).
		double[] pxPositions = new double[warpMatrixExp.getCols() * warpMatrixFwd.getRows()];
		double[] pyPositions = new double[warpMatrixFwd.getCols() * warpMatrixExp.getRows()];
		
		// If the source has fewer than 4 rows or columns, the interpolation loops below never run.
		// The target then keeps these identity positions, scaled to pixels at the end.
		for (int y = 0; y < warpMatrixExp.getRows(); y++) {
			for (int x = 0; x < warpMatrixExp.getCols(); x++) {
				// place the new displacement;
				double X, Y;
				X = target_hgrid_size * x / resolutionWidth;
				Y = target_vgrid_size * y / resolutionHeight;
				warpMatrixExp.setX(y, x, X);  // first assign unscaled coordinates, then scale them
				warpMatrixExp.setY(y, x, Y);
			}
		}
		
		for (int y = 0; y < warpMatrixFwd.getRows(); y++) {
			// remember position where next free interpolation of previous set starts
			int destIndexX = 0;
			int destPointIndex;
			// Slides a window of 4 source samples A..D. The first window fills targets up to B,
			// every window fills B to C, and the last one also fills beyond C. destIndexX carries
			// over between windows, so each target is computed once.
			for (int x = 3; x < warpMatrixFwd.getCols(); x++) {
				double sXX[] = new double[4];
				double dXX[] = new double[4];
				for (int i = 3; i >= 0; i--) {
					destPointIndex = 3 - i;
					sXX[destPointIndex] = (double) (x - i) / (warpMatrixFwd.getCols() - 1);
					dXX[destPointIndex] = warpMatrixFwd.getX(y, x - i) / resolutionWidth;
				}

				// check monotonicity
				int iDec = 0;
				int iInc = 0;
				for (int i = 1; i < 4; i++) {
					if (dXX[i] < dXX[i - 1]) {
						iDec++;
					} else {
						iInc++;
					}
				}
				// A mixed window only clears the return value. Interpolation still runs and the
				// target is still written.
				if ( iDec != 3 && iInc != 3) {
					// only accept set when all values are increasing
					// or all values are decreasing
					// otherwise the (interpolated) set goes back
					bRetval = false;
				}
				// interpolate up to s[1], then between s[1] and s[2]
				while (destIndexX < warpMatrixExp.getCols() && target_hgrid_size * destIndexX / resolutionWidth <= sXX[1]) {
					// Before B only the ABC1 curve applies. Below A this is a straight line
					// through A and B.
					pxPositions[y * warpMatrixExp.getCols() + destIndexX] = interpolateABC1(target_hgrid_size * destIndexX
							/ resolutionWidth, sXX[0], sXX[1], sXX[2], dXX[0], dXX[1], dXX[2]);
					destIndexX++;
				}
				while (destIndexX < warpMatrixExp.getCols() && target_hgrid_size * destIndexX / resolutionWidth <= sXX[2]) {
					pxPositions[y * warpMatrixExp.getCols() + destIndexX] = interpolateABCD(target_hgrid_size * destIndexX
							/ resolutionWidth, sXX[0], sXX[1], sXX[2], sXX[3], dXX[0], dXX[1], dXX[2], dXX[3]);
					destIndexX++;
				}
				// special case for last step
				if (x == warpMatrixFwd.getCols() - 1) {
					// After C the last window uses ABC2, which becomes a straight line through C
					// and D past D.
					while (destIndexX < warpMatrixExp.getCols()) {
						pxPositions[y * warpMatrixExp.getCols() + destIndexX] = interpolateABC2(target_hgrid_size * destIndexX
								/ resolutionWidth, sXX[1], sXX[2], sXX[3], dXX[1], dXX[2], dXX[3]);
						destIndexX++;
					}
				}
			}
		}
		
		// Second pass: interpolates the row results down each target column into the X coordinates
		// of the target.
		for (int x = 0; x < warpMatrixExp.getCols(); x++) {
			int destIndexY = 0;
			int destPointIndex;

			for (int y = 3; y < warpMatrixFwd.getRows(); y++) {
				double sXY[] = new double[4];
				double dXY[] = new double[4];

				for (int i = 3; i >= 0; i--) {
					destPointIndex = 3 - i;
					sXY[destPointIndex] = (double) (y - i) / (warpMatrixFwd.getRows() - 1);
					dXY[destPointIndex] = pxPositions[(y - i) * warpMatrixExp.getCols() + x];
				}
				
				// interpolate up to s[1], then between s[1] and s[2]
				while (destIndexY < warpMatrixExp.getRows() && target_vgrid_size * destIndexY / resolutionHeight <= sXY[1]) {
					warpMatrixExp.setX(destIndexY, x, interpolateABC1(target_vgrid_size * destIndexY / resolutionHeight,
							sXY[0], sXY[1], sXY[2], dXY[0], dXY[1], dXY[2]));
					destIndexY++;
				}
				
				while (destIndexY < warpMatrixExp.getRows() && target_vgrid_size * destIndexY / resolutionHeight <= sXY[2]) {
					warpMatrixExp.setX(destIndexY, x, interpolateABCD(target_vgrid_size * destIndexY / resolutionHeight,
							sXY[0], sXY[1], sXY[2], sXY[3], dXY[0], dXY[1], dXY[2], dXY[3]));
					destIndexY++;
				}

				// special case for last step
				if (y == warpMatrixFwd.getRows() - 1) {
					while (destIndexY < warpMatrixExp.getRows()) {
						warpMatrixExp.setX(destIndexY, x, interpolateABC2(target_vgrid_size * destIndexY / resolutionHeight,
								sXY[1], sXY[2], sXY[3], dXY[1], dXY[2], dXY[3]));
						destIndexY++;
					}
				}
			}
		}
		
		// Y mirrors X but goes down columns first and then along rows.
		for (int x = 0; x < warpMatrixFwd.getCols(); x++) {
			int destIndexY = 0;
			int destPointIndex;
			
			for (int y = 3; y < warpMatrixFwd.getRows(); y++) {
				double sYY[] = new double[4];
				double dYY[] = new double[4];
				for (int i = 3; i >= 0; i--) {
					destPointIndex = 3 - i;
					sYY[destPointIndex] = (double) (y - i) / (warpMatrixFwd.getRows() - 1);
					dYY[destPointIndex] = warpMatrixFwd.getY(y - i, x) / resolutionHeight;
				}
				// check monotonicity
				int iDec = 0;
				int iInc = 0;
				for (int i = 1; i < 4; i++) {
					if (dYY[i] < dYY[i - 1]) {
						iDec++;
					} else {
						iInc++;
					}
				}
				if ( iDec != 3 && iInc != 3) {
					// only accept set when all values are increasing
					// or all values are decreasing
					// otherwise the (interpolated) set goes back
					bRetval = false;
				}
				
				// interpolate up to s[1], then between s[1] and s[2]
				while (destIndexY < warpMatrixExp.getRows() && target_vgrid_size * destIndexY / resolutionHeight <= sYY[1]) {
					pyPositions[destIndexY * warpMatrixFwd.getCols() + x] = interpolateABC1(target_vgrid_size * destIndexY
							/ resolutionHeight, sYY[0], sYY[1], sYY[2], dYY[0], dYY[1], dYY[2]);
					destIndexY++;
				}
				while (destIndexY < warpMatrixExp.getRows() && target_vgrid_size * destIndexY / resolutionHeight <= sYY[2]) {
					pyPositions[destIndexY * warpMatrixFwd.getCols() + x] = interpolateABCD(target_vgrid_size * destIndexY
							/ resolutionHeight, sYY[0], sYY[1], sYY[2], sYY[3], dYY[0], dYY[1], dYY[2], dYY[3]);
					destIndexY++;
				}
				// special case for last step
				if (y == warpMatrixFwd.getRows() - 1) {
					while (destIndexY < warpMatrixExp.getRows()) {
						pyPositions[destIndexY * warpMatrixFwd.getCols() + x] = interpolateABC2(target_vgrid_size * destIndexY
								/ resolutionHeight, sYY[1], sYY[2], sYY[3], dYY[1], dYY[2], dYY[3]);
						destIndexY++;
					}
				}
			}
		}
		
		for (int y = 0; y < warpMatrixExp.getRows(); y++) {
			int destIndexX = 0;
			int destPointIndex;
			for (int x = 3; x < warpMatrixFwd.getCols(); x++) {
				double sYX[] = new double[4];
				double dYX[] = new double[4];
				
				for (int i = 3; i >= 0; i--) {
					destPointIndex = 3 - i;
					sYX[destPointIndex] = (double) (x - i) / (warpMatrixFwd.getCols() - 1);
					dYX[destPointIndex] = pyPositions[y * warpMatrixFwd.getCols() + (x - i)];
				}
				// interpolate up to s[1], then between s[1] and s[2]
				while (destIndexX < warpMatrixExp.getCols() && target_hgrid_size * destIndexX / resolutionWidth <= sYX[1]) {
					warpMatrixExp.setY(y, destIndexX, interpolateABC1(target_hgrid_size * destIndexX / resolutionWidth,
							sYX[0], sYX[1], sYX[2], dYX[0], dYX[1], dYX[2]));
					destIndexX++;
				}
				while (destIndexX < warpMatrixExp.getCols() && target_hgrid_size * destIndexX / resolutionWidth <= sYX[2]) {
					warpMatrixExp.setY(y, destIndexX, interpolateABCD(target_hgrid_size * destIndexX / resolutionWidth,
							sYX[0], sYX[1], sYX[2], sYX[3], dYX[0], dYX[1], dYX[2], dYX[3]));
					destIndexX++;
				}
				// special case for last step
				if (x == warpMatrixFwd.getCols() - 1) {
					while (destIndexX < warpMatrixExp.getCols()) {
						warpMatrixExp.setY(y, destIndexX, interpolateABC2(target_hgrid_size * destIndexX / resolutionWidth,
								sYX[1], sYX[2], sYX[3], dYX[1], dYX[2], dYX[3]));
						destIndexX++;
					}
				}
			}
		}

		// scale up back to resolutionWidthxresolutionHeight
		for (int y = 0; y < warpMatrixExp.getRows(); y++) {
			for (int x = 0; x < warpMatrixExp.getCols(); x++) {
				// Converts normalised 0..1 positions back to pixels.
				warpMatrixExp.setX(y, x, warpMatrixExp.getX(y, x) * resolutionWidth);
				warpMatrixExp.setY(y, x, warpMatrixExp.getY(y, x) * resolutionHeight);
			}
		}
		
		return bRetval;
	}

	/**
	 * initializes the stencil arrays and the hierarchic anchor point levels
	 */
	private void CreateStencils()
	{
		  int s;

		  // Support half-widths are 31 for 0 and 32, 15 for multiples of 8, 7 for multiples of 4,
		  // 3 for other even points and 0 for odd points. Each is one less than the distance to
		  // the next coarser anchor.
		  for (s = 0; s <= 32; s++)
		  {
		    // Both 0 and 32 take this branch. 16 takes the multiple-of-8 branch, but its values
		    // below are the level-0 parabola.
		    if ((s % 32) == 0)
		    {
		      stencilStart[s] = s - 31;
		      stencilEnd[s] = s + 31;
		    }
		    else
		    if ((s % 8) == 0)
		    {
		      stencilStart[s] = s - 15;
		      stencilEnd[s] = s + 15;
		    }
		    else
		    if ((s % 4) == 0)
		    {
		      stencilStart[s] = s - 7;
		      stencilEnd[s] = s + 7;
		    }
		    else
		    if ((s % 2) == 0)
		    {
		      stencilStart[s] = s - 3;
		      stencilEnd[s] = s + 3;
		    }
		    else
		    {
		      stencilStart[s] = s;
		      stencilEnd[s] = s;
		    }

		    // Clamps the support to the grid, so 0 covers 0..31, 32 covers 1..32 and 8 covers
		    // 0..23.
		    if (stencilStart[s] < 0)
		    {
		      stencilStart[s] = 0;
		    }

		    if (stencilEnd[s] > 32)
		    {
		      stencilEnd[s] = 32;
		    }
		  }

		  //clear all stencil values

		  for (s = 0; s <= 32; s++)
		    for (int x = 0; x <= 32; x++)
		    {
		      stencilValues[s][x] = 0;
		    }

		  for (int x = 0; x <= 32; x++)
		  {
		    //level 0 - build the largest stencil 32 steps from the anchor point
		    stencilValues[0][x] = (32.0 - x) / 32.0;
		    stencilValues[16][x] = (x * (32.0 - x)) / 256.0;
		    stencilValues[32][x] = x / 32.0;

		    //level 1 - build the 8 and 24 stencils
		    if (x < 8)
		    {
		      // Stencil 8 is 1 at x = 8 and 0 at 0, 16 and from 24 on, for example 4*12/64 = 0.75
		      // at x = 4. It is zero on every coarser anchor, so it leaves their values unchanged.
		      stencilValues[8][x] = (x * (16.0 - x)) / 64.0;
		    }
		    else
		    if (x < 16)
		    {
		      stencilValues[8][x] = (x * (16.0 - x) * (16.0 - x)) / 512.0 +
		                    ((16.0 - x) * (24.0 - x) * (x - 8.0)) / 1024.0;
		    }
		    else
		    if (x < 24)
		    {
		      stencilValues[8][x] = ((16.0 - x) * (24.0 - x) * (24.0 - x)) / 1024.0;
		    }
		    else
		    {
		      stencilValues[8][x] = 0;
		    }

		    // Stencil 24 is stencil 8 mirrored about the middle of the grid.
		    stencilValues[24][32 - x] = stencilValues[8][x];

		    //level 2 - derive the 4, 12, 20 and 28 sets from set 8
		    int twox = 2 * x;

		    // Stencils 4, 12, 20 and 28 are stencil 8 squeezed to half width, for example stencil
		    // 4 at k equals stencil 8 at 2k. Stencil 4 therefore peaks at 4 and is zero from 8 on.
		    // The x < 16 branch clears the upper half.
		    if (x < 16)
		    {
		      stencilValues[4][32 - x] = 0;
		      stencilValues[28][x] = 0;
		    }
		    else
		    {
		      stencilValues[4][x - 16] = stencilValues[8][twox - 32];
		      stencilValues[28][48 - x] = stencilValues[8][twox - 32];
		    }

		    if (x < 12)
		    {
		      stencilValues[12][32 - x] = 0;
		      stencilValues[20][x] = 0;
		    }
		    else
		    if (x < 16)
		    {
		      stencilValues[12][x] = stencilValues[8][twox - 16];
		      stencilValues[20][32 - x] = stencilValues[8][twox - 16];
		    }
		    else
		    if (x < 20)
		    {
		      stencilValues[12][28 - x] = stencilValues[8][twox - 24];
		      stencilValues[20][4 + x] = stencilValues[8][twox - 24];
		    }
		    else
		    if (x < 24)
		    {
		      stencilValues[12][x - 4] = stencilValues[8][twox - 24];
		      stencilValues[20][36 - x] = stencilValues[8][twox - 24];
		    }
		    else
		    {
		      stencilValues[12][32 - x] = stencilValues[8][twox - 32];
		      stencilValues[20][x] = stencilValues[8][twox - 32];
		    }
		  }

		  for (int x = 0; x <= 32; x++)
		  {
		    //levels 3 and 4 - derive the remaining even sets from the current sets
		    int twox = 2 * x;

		    // The remaining even stencils are squeezed the same way from 4, 12, 20 and 28. Stencil
		    // 2 at k is stencil 4 at 2k, so it peaks at 2 and is zero from 4 on.
		    if (x < 6)
		    {
		      stencilValues[2][x] = stencilValues[4][twox];
		    }
		    else
		    if (x < 14)
		    {
		      stencilValues[10][x] = stencilValues[12][twox - 8];
		    }
		    else
		    if (x < 22)
		    {
		      stencilValues[18][x] = stencilValues[20][twox - 16];
		    }
		    else
		    if (x < 30)
		    {
		      stencilValues[26][x] = stencilValues[20][twox - 32];
		    }

		    if (x < 10)
		    {
		      stencilValues[6][x] = stencilValues[12][twox];
		    }
		    else
		    if (x < 18)
		    {
		      stencilValues[14][x] = stencilValues[12][twox - 16];
		    }
		    else
		    if (x < 26)
		    {
		      stencilValues[22][x] = stencilValues[20][twox - 24];
		    }
		    else
		    {
		      stencilValues[30][x] = stencilValues[28][twox - 32];
		    }
		  }

		  // Odd points have a support of only themselves, so their coefficient is exactly their
		  // residual.
		  for (int x = 1; x <= 31; x += 2)
		  {
		    //and the final direct key stone sets
		    stencilValues[x][x] = 1.0;
		  }

		  //create a list of levels for every point
		  for (int x = 0; x <= 32; x++) //for every vertical x grid point set the hierarchic levels
		  {
		    // Counts halvings of 32 until x divides evenly: level 1 for 0 and 32, 2 for 16, 3 for
		    // 8 and 24, 4 for other multiples of 4, 5 for other even points and 6 for odd points.
		    int divisor = 32;
		    int hlevel = 1;

		    while (( x % divisor != 0))
		    {
		    	divisor = divisor / 2;
		    	hlevel ++;
		    }

		    for (int y = 0; y <= 32; y++)
		    {
		    	divisor = 32;
		    	int vlevel = 1;

		    	while (( y % divisor != 0))
		    	{
		    		divisor = divisor / 2;
		    		vlevel ++;
		    	}

		    	int max, min;
		    	if (vlevel > hlevel) 
		    	{
		    		max = vlevel;
		    		min = hlevel;
		    	}
		    	else
		    	{
		    		min = vlevel;
		    		max = hlevel;
		    }

		    	// j is the triangular number max*(max-1)/2, so each unordered pair of axis levels
		    	// gets its own rank: (16,0) is 2, (16,16) is 3, (8,0) is 4 and (odd,odd) is 15 + 6
		    	// = 21, which is why the decomposition loops over levels 1 to 21.
		    	int j = 0;
		    	for (int i = 0; i <= max-1; i++)
		    	{
		    		j += i;
		    	}

		    	hierarchicAnchorPointLevel[y][x] = j + min;
		    }
		  }
		}

	/**
	 * Linear interpolation between (xA, yA) and (xB, yB), returns y value at x
	 * @param x
	 * @param xA
	 * @param xB
	 * @param yA
	 * @param yB
	 */

	private static double interpolateAB(double x, double xA, double xB, double yA, double yB)
	{ 
	   double lineAB = yA + ( yB - yA ) *	( x - xA ) / ( xB - xA ); 
	 
	   return lineAB;
	}

	/**
	 * Cubic interpolation between (xA, yA, dyA) and (xB, yB, dyB)
	 * @param x
	 * @param xA
	 * @param xB
	 * @param yA
	 * @param yB
	 * @param dyA
	 * @param dyB
	 */
	private static double interpolate(double x, double xA, double xB, double yA, double yB, double dyA, double dyB)
	{
	   double d, p, r;	

	   d = (xB-xA);
	   p = (x-xA);
	   r = p / d;

	   // Cubic Hermite segment with slopes dyA and dyB per unit x. It gives yA at r = 0 and yB at
	   // r = 1, and has slope dyA at A.
	   return  (((dyB+dyA)*d+2.0*yA-2.0*yB) * r*r*r -
	                ((dyB+2.0*dyA)*d+3.0*yA-3.0*yB) * r*r +
	                dyA*p + yA); 
	}

	private static double interpolateABC1(double x, double xA, double xB, double xC, double yA, double yB, double yC)
	{
		if (x < xA) {
			// line between A and B
			return interpolateAB(x, xA, xB, yA, yB);
		}
		// The slope at A is the secant A-B and at B the secant A-C, so the curve meets the linear
		// extension below A without a kink.
		double dyA = (yB - yA) / (xB - xA);
		double dyB = (yC - yA) / (xC - xA);
		return interpolate(x, xA, xB, yA, yB, dyA, dyB);
	}

	private static double interpolateABC2(double x, double xA, double xB, double xC, double yA, double yB, double yC)
	{
		if (x > xC) {
			// line between B and C
			return interpolateAB(x, xB, xC, yB, yC);
		}
		// The slope at B is the secant A-C and at C the secant B-C, so the curve matches the
		// linear extension past C.
		double dyB = (yC - yA) / (xC - xA);
		double dyC = (yC - yB) / (xC - xB);
		return (interpolate(x, xB, xC, yB, yC, dyB, dyC));
	}

	private static double interpolateABCD(double x, double xA, double xB, double xC, double xD, double yA, double yB, double yC, double yD)
	{		
		// Catmull-Rom slopes: each inner point takes the secant across its two neighbours.
		double dyB = (yC - yA) / (xC - xA);
		double dyC = (yD - yB) / (xD - xB);
		return interpolate(x, xB, xC, yB, yC, dyB, dyC);
	}
	
	/**
	 * Do a one dimensional interpolation over 'degree' points: constant, linear, cubic (3 or 4 points),
	 * or Lagrange polynomial for more points.
	 * No sorting of positions and values is done...
	 * @param pos
	 * @param val
	 * @param degree
	 * @param desired_pos
	 * @return the result value at the 'desired' position
	 */
	public static double interpolate(double[] pos, double[] val, int degree, double desired_pos) {
		double ret_val = 0.0;

		// degree is the number of points, not the polynomial order. 0 gives 0, 1 gives the single
		// value, 2 is linear and 3 or 4 use the cubic pieces.
		switch (degree) {
		case 0:
			break;
		case 1:
			ret_val = val[0];
			break;
		case 2:
			ret_val = interpolateAB(desired_pos, pos[0], pos[1], val[0], val[1]);
			break;
		case 3:
			if (desired_pos <= pos[1]) {
				ret_val = interpolateABC1(desired_pos, pos[0], pos[1], pos[2], val[0], val[1], val[2]);
			} else {
				ret_val = interpolateABC2(desired_pos, pos[0], pos[1], pos[2], val[0], val[1], val[2]);
			}
			break;
		case 4:
			ret_val = interpolateABCD(desired_pos, pos[0], pos[1], pos[2], pos[3], val[0], val[1], val[2], val[3]);
			break;
		default:
			for (int i = 0; i < degree; i++) {
				double weight = 1.0;
				for (int j = 0; j < degree; j++) {
					if (j != i) {
						// The Lagrange weights divide by position differences, so positions must
						// be distinct.
						weight *= (desired_pos - pos[j]) / (pos[i] - pos[j]);
					}
				}
				ret_val += weight * val[i];
			}
			break;
		}

		return ret_val;
	}
	
	/**
	 * Do a bi-cubic (2D) interpolation in two steps;
	 * 1. interpolate in the fractional column direction for all intermediate columns,
	 * 2. interpolate the resulting intermediate values in the fractional row direction.
	 * The interpolation path is at most 4x4 points.
	 * Near the grid borders the number of points, and so the degree, is reduced.
	 * 
	 * @param grid the warping grid
	 * @param Gx - current process, order, of x points in warping grid
	 * @param Gy - current process, order, of y points in warping grid
	 * @param fi - current go along x axis; 0 -> Gx
	 * @param fj - current go along y axis; 0 -> Gy
	 * @param x - the x value on returned position
	 * @param y - the y value on returned position
	 */
	public static void interpolate(WarpMatrix grid, int Gx, int Gy, double fi, double fj, PassDoubleByRef x,
			PassDoubleByRef y) {
		
		double[] posA = new double[4];
		double[] valAx = new double[4];
		double[] valAy = new double[4];
		double[] posB = new double[4];
		double[] valBx = new double[4];
		double[] valBy = new double[4];
		int i, j;
		int ki, kj;

		int interpolsy = 4;
		if (fj > Gy - 1) {
			fj = Gy - 1;
		}
		// The window starts one row before fj and is clamped. With Gy = 33, fj = 10.4 uses rows
		// 9..12, fj = 0.5 uses rows 0..2, and fj = 32 uses rows 30..32.
		j = (int) fj;

		if (--j < 0) {
			j = 0;  // near top border
			interpolsy--;
		}
		if (j > Gy - 4) {
			j = Gy - 3;
			interpolsy--;  // near bottom border
		}

		for (kj = interpolsy - 1; kj >= 0; kj--) {
			// Filled from the far end into ascending slots, so posA and posB hold positions in
			// ascending order, as the three-point helpers expect.
			posA[kj] = j + kj;

			int interpolsx = 4;
			if (fi > Gx - 1) {
				fi = Gx - 1;
			}
			i = (int) fi;

			if (--i < 0) {
				i = 0;
				interpolsx--;
			}
			if (i > Gx - 4) {
				i = Gx - 3;
				interpolsx--;
			}

			for (ki = interpolsx - 1; ki >= 0; ki--) {
				posB[ki] = i + ki;
				valBx[ki] = grid.getX(j + kj, i + ki);
				valBy[ki] = grid.getY(j + kj, i + ki);
				// Only the last pass of this loop, with all interpolsx points filled, leaves the
				// value that is used.
				valAx[kj] = interpolate(posB, valBx, interpolsx, fi);
				valAy[kj] = interpolate(posB, valBy, interpolsx, fi);
			}
		}

		// now do the column wise interpolation
		x.theValue = interpolate(posA, valAx, interpolsy, fj);
		y.theValue = interpolate(posA, valAy, interpolsy, fj);
	}

	public int getResolutionWidth() {
		return resolutionWidth;
	}
	
	public int getResolutionHeight() {
		return resolutionHeight;
	}
}
