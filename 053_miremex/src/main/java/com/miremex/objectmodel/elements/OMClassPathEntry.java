package com.miremex.objectmodel.elements;

/**
 * An entry of the model's class path.
 */
public interface OMClassPathEntry extends OMAbstractModelElement {

    /** The jar or folder, under the model folder when {@link #isRelative()}. */
    String getFileName();

    boolean isRelative();
}
