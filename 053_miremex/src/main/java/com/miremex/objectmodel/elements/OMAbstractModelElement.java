package com.miremex.objectmodel.elements;

/**
 * A named element of the object model, held by a parent element.
 */
public interface OMAbstractModelElement extends IModelElement {

    long getId();

    @Override
    String getName();

    void setName(String name);

    OMAbstractModelElement getParent();

    void setParent(OMAbstractModelElement parent);

    /**
     * @return the model this element belongs to, or null if it is not in a model
     */
    OMModel getModel();

    /**
     * @return the kind of the element as shown to the user
     */
    String getObjectTypeName();

    String getDescription();

    void setDescription(String description);

    boolean isExcludeFromBuild();

    void setExcludeFromBuild(boolean excludeFromBuild);

    /**
     * @return whether the element or one it is in is left out of the build
     */
    boolean isIgnored();
}
