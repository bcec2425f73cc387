package com.miremex.objectmodel.elements.library;

import com.miremex.objectmodel.elements.AbstractContainerElement;
import com.miremex.objectmodel.elements.ClassPathEntry;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.OMJavaClass;
import com.miremex.objectmodel.elements.references.OMPackageReference;

import java.io.File;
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

    private String provider;
    private int versionMajor;
    private int versionMinor;
    private int versionBuild;

    @Override
    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    @Override
    public int getVersionMajor() {
        return versionMajor;
    }

    public void setVersionMajor(int versionMajor) {
        this.versionMajor = versionMajor;
    }

    @Override
    public int getVersionMinor() {
        return versionMinor;
    }

    public void setVersionMinor(int versionMinor) {
        this.versionMinor = versionMinor;
    }

    @Override
    public int getVersionBuild() {
        return versionBuild;
    }

    public void setVersionBuild(int versionBuild) {
        this.versionBuild = versionBuild;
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

    private final List<ClassPathEntry> classPathEntries = new ArrayList<>();
    private final List<AOCEntry> aocEntries = new ArrayList<>();
    private LibraryPaletteDescriptor paletteDescriptor;

    @Override
    public List<ClassPathEntry> getClassPathEntries() {
        return classPathEntries;
    }

    /**
     * @return the folder of the model the library is developed in; for a library opened from its
     *         jar, the "lib" folder next to the jar, where the export put its class path entries
     */
    @Override
    public String getClassPathEntriesFolder() {
        Model model = getModel();
        return model != null ? model.getClassPathEntriesFolder()
                : new File(new File(libraryFileName).getAbsoluteFile().getParentFile(), "lib").getPath(); //$NON-NLS-1$
    }

    /**
     * @return the library itself, as its elements answer the library they are in
     */
    public Library getLibrary() {
        return this;
    }

    /**
     * @return the agent types the library offers, in palette order
     */
    public List<AOCEntry> getAocEntries() {
        return aocEntries;
    }

    /**
     * @return the palette categories of the library, or null when it has none
     */
    public LibraryPaletteDescriptor getPaletteDescriptor() {
        return paletteDescriptor;
    }

    public void setPaletteDescriptor(LibraryPaletteDescriptor paletteDescriptor) {
        this.paletteDescriptor = paletteDescriptor;
    }
}
