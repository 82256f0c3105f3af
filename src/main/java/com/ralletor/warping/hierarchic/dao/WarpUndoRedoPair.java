/*
 * Couples a point's state before an edit with its state after it. WarpUndoRedoCollection's undo
 * returns the first item and its redo returns the second.
 */
package com.ralletor.warping.hierarchic.dao;

/**
 * Contains two UndoRedoItems an UNDO and REDO.
 *
 */
public class WarpUndoRedoPair
{
    private WarpUndoRedoItem undoItem;
    private WarpUndoRedoItem redoItem;


    /**
     * The references are stored as given, with no null check.
     */
    public WarpUndoRedoPair(WarpUndoRedoItem undoItem, WarpUndoRedoItem redoItem)
    {
        this.undoItem = undoItem;
        this.redoItem = redoItem;
    }

    public WarpUndoRedoItem getUndoItem()
    {
        return this.undoItem;
    }


    public void setUndoItem(WarpUndoRedoItem undoItem)
    {
        this.undoItem = undoItem;
    }
    

    public WarpUndoRedoItem getRedoItem()
    {
        return this.redoItem;
    }


    public void setRedoItem(WarpUndoRedoItem redoItem)
    {
        this.redoItem = redoItem;
    }
}
