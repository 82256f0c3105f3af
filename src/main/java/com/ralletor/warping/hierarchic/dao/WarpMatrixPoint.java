package com.ralletor.warping.hierarchic.dao;

/**
 * One point of a WarpMatrix: its row and column index in the grid and its X / Y position.
 * WarpMatrix hands out live references, so setX / setY change the point in the grid. Points are
 * compared by identity.
 */
public class WarpMatrixPoint
{
    private int row;
    private int column;
    private double x;
    private double y;
    /** True while the point lies on the active sub-grid. */
    private boolean active;


    public WarpMatrixPoint()
    {
    }


    public WarpMatrixPoint(int row, int column, double x, double y)
    {
        this.row = row;
        this.column = column;
        this.x = x;
        this.y = y;
    }


    public int getRow()
    {
        return row;
    }


    public int getColumn()
    {
        return column;
    }


    public double getX()
    {
        return x;
    }


    public double getY()
    {
        return y;
    }


    public void setX(double x)
    {
        this.x = x;
    }


    public void setY(double y)
    {
        this.y = y;
    }


    /** X rounded to the nearest pixel; coordinates may be negative. */
    public int getIntX()
    {
        return (int) Math.round(x);
    }


    /** Y rounded to the nearest pixel; coordinates may be negative. */
    public int getIntY()
    {
        return (int) Math.round(y);
    }


    public boolean isActive()
    {
        return active;
    }


    public void setActive(boolean active)
    {
        this.active = active;
    }
}
