/*
 * Declares eight callbacks that return nothing and take a direction or mode int, an X or Y double,
 * or no argument.
 */
package com.ralletor.warping.hierarchic.ui.floater;

public interface FloaterListener {

    public void doNavigate(int direction);

    public void doMoveActive(int direction);

    public void doSetActiveX(double value);

    public void doSetActiveY(double value);

    public void doCycleIncrementValues();

    public void doToggleManipulationMode(int mode);

    public void doToggleRowMultiSelect();

    public void doToggleColumnMultiSelect();


}
