package com.miremex.objectmodel.elements.graphical.controls;

/**
 * A control whose initial value is given by code (used when the control is linked to no variable).
 */
public interface IDefaultValueCode {

    String getDefaultValueCode();
}
