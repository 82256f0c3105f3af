/*
 * Holds one recorded state of a single warp point: its grid row and column, the area and mode in
 * effect, and its X and Y values. Two such items, one taken before an edit and one after, form a
 * WarpUndoRedoPair. The undo/redo collection hands back one item or the other, depending on the
 * direction.
 */
package com.ralletor.warping.hierarchic.dao;

/**
 * Describes a warp undo/redo based on trigger coordinates, values, Warp Modes.
 *
 */
public class WarpUndoRedoItem
{

    private WarpHierarchicMatrix.WarpingArea area;
    private WarpHierarchicMatrix.WarpingMode mode;
    /**
     * Grid position of the point; no range check is made here.
     */
    private int row, column;
    private double valueX, valueY;

    /**
     * Defaults to the whole-area, hierarchic-point setting at row and column 0. valueY is not
     * assigned here, so it keeps Java's default of 0.0.
     */
    public WarpUndoRedoItem()
    {
        area = WarpHierarchicMatrix.WarpingArea.WARPING_AREA_1_ALL;
        mode = WarpHierarchicMatrix.WarpingMode.WARPING_MODE_HIERARCHIC_POINT;
        this.row = this.column = 0;
        this.valueX = 0.0;
    }


    /**
     * Records one point's X/Y values together with its row, column, area and mode.
     */
    public WarpUndoRedoItem(WarpHierarchicMatrix.WarpingArea area, WarpHierarchicMatrix.WarpingMode mode, int row, int column,
                            double valueX, double valueY)
    {
        this.area = area;
        this.mode = mode;
        this.row = row;
        this.column = column;
        this.valueX = valueX;
        this.valueY = valueY;
    }
    
    public WarpHierarchicMatrix.WarpingArea getArea()
    {
        return area;
    }

    public void setArea(WarpHierarchicMatrix.WarpingArea area)
    {
        this.area = area;
    }


    public WarpHierarchicMatrix.WarpingMode getMode()
    {
        return mode;
    }


    public void setMode(WarpHierarchicMatrix.WarpingMode mode)
    {
        this.mode = mode;
    }


    public int getRow()
    {
        return row;
    }

    public void setRow(int row)
    {
        this.row = row;
    }


    public int getColumn()
    {
        return column;
    }


    public void setColumn(int column)
    {
        this.column = column;
    }
    

    public double getValueX()
    {
        return valueX;
    }


    public void setValueX(double value)
    {
        this.valueX = value;
    }


    public double getValueY()
    {
        return valueY;
    }


    public void setValueY(double value)
    {
        this.valueY = value;
    }


}
