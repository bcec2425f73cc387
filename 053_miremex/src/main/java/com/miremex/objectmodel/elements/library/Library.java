package com.miremex.objectmodel.elements.library;

import com.miremex.objectmodel.elements.AbstractContainerElement;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.OMJavaClass;
import com.miremex.objectmodel.elements.references.OMPackageReference;

import java.util.ArrayList;
import java.util.List;

/**
 * A library of agent types and classes that models use.
 */
public class Library extends AbstractContainerElement implements OMLibrary {

    private String javaPackageName;
    private String iconFileName;
    private String libraryFileName;
    private boolean developerMode;
    private final List<OMPackageReference<?>> dependencies = new ArrayList<>();

    @Override
    public String getJavaPackageName() {
        return javaPackageName;
    }

    public void setJavaPackageName(String javaPackageName) {
        this.javaPackageName = javaPackageName;
    }

    @Override
    public String getIconFileName() {
        return iconFileName;
    }

    @Override
    public void setIconFileName(String iconFileName) {
        this.iconFileName = iconFileName;
    }

    /**
     * @return the path of the library's jar file
     */
    @Override
    public String getLibraryFileName() {
        return libraryFileName;
    }

    public void setLibraryFileName(String libraryFileName) {
        this.libraryFileName = libraryFileName;
    }

    /**
     * Marks a library opened from the modules' own jars, which the developer works on.
     */
    public void setDeveloperMode(boolean developerMode) {
        this.developerMode = developerMode;
    }

    @Override
    public List<OMPackageReference<?>> getDependencies() {
        return dependencies;
    }

    /**
     * @return the library's Java classes (its children that are Java classes)
     */
    public List<OMJavaClass> getJavaClasses() {
        return getChildren(OMJavaClass.class);
    }

    /**
     * A library is in no model.
     */
    @Override
    public Model getModel() {
        return null;
    }
}
