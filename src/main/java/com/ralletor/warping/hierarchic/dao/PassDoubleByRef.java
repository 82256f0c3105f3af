package com.ralletor.warping.hierarchic.dao;

/**
 * Mutable holder for a double value, used to pass a double by reference.
 *
 */
public class PassDoubleByRef
{
    /**
     * Public and mutable so a callee can write a result back through the caller's holder.
     */
    public double theValue;

    public PassDoubleByRef() { theValue=0; }
    public PassDoubleByRef(double valueToSet) { theValue=valueToSet;}

}
