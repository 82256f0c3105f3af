package com.ralletor.warping.hierarchic.dao;

import java.util.LinkedList;

/**
 * Stores a collection of UndoRedoPairwarp items.
 *
 */
public class WarpUndoRedoCollection
{

    /**
     * Invariant: undoRedoIndex runs from -1 to size-1 and points at the last applied pair. -1
     * means there is nothing left to undo.
     */
    private LinkedList<WarpUndoRedoPair> undoRedoCollection;
    private int undoRedoIndex;

    public WarpUndoRedoCollection()
    {
        this.undoRedoCollection = new LinkedList<WarpUndoRedoPair>();
        this.undoRedoIndex = -1;
    }


    /**
     * adds new UndoRedoWarpItem pair to the linked list, discarding any entries after the current position
     *
     * @param warpUndoRedoPair UndoRedoWarpItem pair
     */
    public void addUndoRedo(WarpUndoRedoPair warpUndoRedoPair)
    {
        // Pairs after the index are redo history. They are dropped before appending, so the
        // history never branches.
        if (this.undoRedoIndex != this.undoRedoCollection.size() - 1)
        {
            // Example: size 5, index 2 removes the last two pairs; the add below then gives size
            // 4, index 3. Index -1 clears the whole list.
            if (this.undoRedoIndex >= 0 && this.undoRedoIndex < this.undoRedoCollection.size() - 1)
            {
                while (this.undoRedoIndex != this.undoRedoCollection.size() - 1)
                {
                    this.undoRedoCollection.removeLast();
                }
            }
            else this.undoRedoCollection.clear();
        }
        this.undoRedoCollection.add(warpUndoRedoPair);
        this.undoRedoIndex = this.undoRedoCollection.size() - 1;
    }


    /**
     * Returns the UndoWarpItem at the current position and steps one position back
     *
     * @return Pointer to UndoRedoWarpItem object
     */
    public WarpUndoRedoItem undo()
    {
        WarpUndoRedoPair warpUndoRedoPair = null;

        if(undoRedoCollection.size()>0 && undoRedoIndex >= 0)
        {
            warpUndoRedoPair = this.undoRedoCollection.get(this.undoRedoIndex);
            // Undo returns the current pair's undo item first and then steps back, so the next
            // undo reaches the pair before it.
            this.undoRedoIndex--;
        }
        if (warpUndoRedoPair != null) return warpUndoRedoPair.getUndoItem();
        else return null;
    }


    /**
     * Steps one position forward and returns the RedoWarpItem there
     *
     * @return Pointer to UndoRedoWarpItem object
     */
    public WarpUndoRedoItem redo()
    {
        WarpUndoRedoPair warpUndoRedoPair = null;

        // Redo steps forward first and then returns that pair's redo item. At the end of the list
        // it returns null and the index stays put.
        if (this.undoRedoIndex != this.undoRedoCollection.size() - 1)
        {
            this.undoRedoIndex++;
            warpUndoRedoPair = this.undoRedoCollection.get(this.undoRedoIndex);
        }
        if (warpUndoRedoPair != null) return warpUndoRedoPair.getRedoItem();
        else return null;
    }


    /**
     * returns true if undo is enabled else false
     */
    public boolean isUndoEnabled()
    {
        return this.undoRedoCollection.size() > 0 && this.undoRedoIndex >= 0;
    }


    /**
     * returns true if redo is enabled else false
     */
    public boolean isRedoEnabled()
    {
        return this.undoRedoIndex != this.undoRedoCollection.size() - 1;
    }


    /**
     * resets Undo/Redo object.
     */
    public void clear()
    {
        this.undoRedoCollection.clear();
        // Size is 0 here, so the index becomes -1, which is the empty state.
        this.undoRedoIndex = this.undoRedoCollection.size() - 1;
    }

}
