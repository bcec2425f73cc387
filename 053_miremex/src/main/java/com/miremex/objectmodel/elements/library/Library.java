package com.miremex.objectmodel.elements.library;

import com.miremex.objectmodel.elements.AbstractContainerElement;
import com.miremex.objectmodel.elements.Model;

/**
 * A library of agent types and classes that models use.
 */
public class Library extends AbstractContainerElement implements OMLibrary {

    private String javaPackageName;

    @Override
    public String getJavaPackageName() {
        return javaPackageName;
    }

    public void setJavaPackageName(String javaPackageName) {
        this.javaPackageName = javaPackageName;
    }

    /**
     * A library is in no model.
     */
    @Override
    public Model getModel() {
        return null;
    }
}
