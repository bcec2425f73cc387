package com.miremex.objectmodel.elements;

import com.miremex.objectmodel.elements.library.Library;
import com.miremex.objectmodel.elements.references.IModule;
import com.miremex.objectmodel.metadata.annotation.CodeField;
import com.miremex.objectmodel.metadata.annotation.Property;

/**
 * A Java class written by the user in a model or library.
 */
public class JavaClass extends AbstractModelElement implements OMJavaClass, Comparable<JavaClass> {

    @CodeField
    @Property("Text")
    private String text = "";
    private JavaTypeEnum type = JavaTypeEnum.JAVA_CLASS;

    public JavaClass() {
    }

    public JavaClass(String name) {
        setName(name);
    }

    @Override
    public String getText() {
        return text;
    }

    @Override
    public void setText(String text) {
        this.text = text;
    }

    /** Drops the class's Java files, as after a rename; they are made anew for the new name. */
    public void recreateJavaResources() {
        if (getModel() != null) {
            getModel().getModelWorkSupport().disposeJavaResources(this);
        }
    }

    @Override
    public JavaTypeEnum getType() {
        return type;
    }

    @Override
    public void setType(JavaTypeEnum type) {
        this.type = type;
    }

    /**
     * @return the library the class is in, or null if it is in a model
     */
    public Library getLibrary() {
        return getParent() instanceof Library ? (Library) getParent() : null;
    }

    @Override
    public IModule getPackageReferencableParent() {
        return getParent() instanceof IModule ? (IModule) getParent() : null;
    }

    /** Classes are listed in the order of their names. */
    @Override
    public int compareTo(JavaClass other) {
        return getName().compareTo(other.getName());
    }
}
