package com.ralletor.warping.hierarchic.dao;

/**
 * Concrete Warp Matrix class.
 *
 */
public class WarpMatrix
{
    /**
     * Both sizes are fixed at construction, so the grid is never resized.
     */
    private final int MAX_COLS;
    private final int MAX_ROWS;
    WarpMatrixPoint points[][];


    /**
     * parametrized constructor
     *
     * @param cols number of Columns
     * @param rows number of Rows
     */
    public WarpMatrix(int cols, int rows)
    {
        this.MAX_COLS = cols ;
        this.MAX_ROWS = rows ;
        // Indexed [row][col], that is [y][x]. Each point object is created once here and then
        // reused, so getPoint hands out live references into the grid.
        points = new WarpMatrixPoint[MAX_ROWS][MAX_COLS];
        for (int y = 0; y < MAX_ROWS; y++)
        {
            for (int x = 0; x < MAX_COLS; x++)
            {
                WarpMatrixPoint point = new WarpMatrixPoint(y, x, 0, 0);
                points[y][x] = point;
            }
        }

    }


    /**
     * clears all values
     */
    public void initPoints()
    {
        // Only X and Y are reset to 0; the point objects stay in place.
        for (int y = 0; y < MAX_ROWS; y++)
        {
            for (int x = 0; x < MAX_COLS; x++)
            {
                points[y][x].setX(0);
                points[y][x].setY(0);
            }
        }
    }

    
    /**
     * returns number of rows in Warp Matrix
     */
    public int getRows()
    {
        return MAX_ROWS;
    }


    /**
     * returns number of columns in Warp Matrix
     */
    public int getCols()
    {
        return MAX_COLS;
    }


    /**
     * returns warp point specified at specific row and column
     *
     * @param row row of given point to return
     * @param col column of given point to return
     */
    public WarpMatrixPoint getPoint(int row, int col)
    {
        // Only the upper bounds are checked, so a negative row or col throws
        // ArrayIndexOutOfBoundsException. An index past the end returns a new point that is not in
        // the grid, so writes to it never reach the matrix.
        if (row < MAX_ROWS && col < MAX_COLS)
            return points[row][col];
        return new WarpMatrixPoint();
    }


    /**
     * sets the values of the warp point specified at specific row and column
     *
     * @param row row of given point to set
     * @param col column of given point to set
     * @param warpMatrixPoint point whose values are copied
     */
    public void setPoint(int row, int col, WarpMatrixPoint warpMatrixPoint)
    {
        // Copies X and Y into the existing point instead of storing the argument, so the caller
        // keeps its own object. Indices past the end are ignored without notice.
        if (row < MAX_ROWS && col < MAX_COLS)
        {
            points[row][col].setX(warpMatrixPoint.getX());
            points[row][col].setY(warpMatrixPoint.getY());
        }
    }


    /**
     * returns horizontal value of warp point specified at specific row and column
     *
     * @param row row of given point to return
     * @param col column of given point to return
     */
    public double getX(int row, int col)
    {
        if (row < MAX_ROWS && col < MAX_COLS)
            return points[row][col].getX();
        // A read past the end gives 0, which looks the same as a real zero value.
        return 0;
    }


    /**
     * sets horizontal value of Warp point specified at specific row and column
     *
     * @param row row of given point to return
     * @param col column of given point to return
     * @param x   horizontal value to set
     */
    public void setX(int row, int col, double x)
    {
        // A write past the end is dropped without notice.
        if (row < MAX_ROWS && col < MAX_COLS)
        {
            points[row][col].setX(x);
        }
    }


    /**
     * returns vertical value of warp point specified at specific row and column
     *
     * @param row row of given point to return
     * @param col column of given point to return
     */
    public double getY(int row, int col)
    {
        if (row < MAX_ROWS && col < MAX_COLS)
            return points[row][col].getY();
        return 0;
    }


    /**
     * sets vertical value of Warp point specified at specific row and column
     *
     * @param row row of given point to return
     * @param col column of given point to return
     * @param y   vertical value to set
     */
    public void setY(int row, int col, double y)
    {
        if (row < MAX_ROWS && col < MAX_COLS)
        {
            points[row][col].setY(y);
        }
    }


}
