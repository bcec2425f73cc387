/*
 * Stores the settings of a collection variable: access type, static flag, the class names of the
 * collection and of its elements, initializer code, custom modifier code and a snapshot flag.
 * Every accessor only reads or replaces a field, so no check ties the element class names to the
 * chosen collection class. BASE_JAVA_COLLECTIONS_SIMPLE is a fixed, unmodifiable list of java.util
 * class simple names, three of them maps.
 */
package com.miremex.objectmodel.elements.graphical.variables;

import java.util.List;

import com.miremex.objectmodel.elements.AccessTypeEnum;
import com.miremex.objectmodel.elements.ICodeValue;
import com.miremex.objectmodel.metadata.annotation.CodeField;
import com.miremex.objectmodel.metadata.annotation.Property;
import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;

/**
 * A variable holding a collection.
 */
public class CollectionVariable extends AbstractGraphicalElement implements OMCollectionVariable {

    /**
     * No default is set, so getAccessType returns null until setAccessType is called.
     */
    private AccessTypeEnum accessType;
    private boolean staticVariable;
    @CodeField
    @Property("Collection Class")
    private String collectionClass;
    /**
     * Class names are kept as plain strings, so a misspelt name is stored as given.
     */
    @CodeField
    @Property("Element Class")
    private String elementClass;
    @CodeField
    @Property("Value Element Class")
    private String valueElementClass;
    /**
     * Starts null, as do the class names, so readers of these values have to handle null.
     */
    private String customModifierCode;

    @Override
    public AccessTypeEnum getAccessType() {
        return accessType;
    }

    @Override
    public void setAccessType(AccessTypeEnum accessType) {
        this.accessType = accessType;
    }

    @Override
    public boolean isStaticVariable() {
        return staticVariable;
    }

    @Override
    public void setStaticVariable(boolean staticVariable) {
        this.staticVariable = staticVariable;
    }

    @Override
    public String getCollectionClass() {
        return collectionClass;
    }

    @Override
    public void setCollectionClass(String collectionClass) {
        this.collectionClass = collectionClass;
    }

    @Override
    public String getElementClass() {
        return elementClass;
    }

    @Override
    public void setElementClass(String elementClass) {
        this.elementClass = elementClass;
    }

    @Override
    public String getValueElementClass() {
        return valueElementClass;
    }

    @Override
    public void setValueElementClass(String valueElementClass) {
        this.valueElementClass = valueElementClass;
    }

    /** The code of the collection's first elements, e.g. "{a, b}" */
    @CodeField
    @Property("Initializer Code")
    private ICodeValue initializerCode;

    public ICodeValue getInitializerCode() {
        return initializerCode;
    }

    public void setInitializerCode(ICodeValue initializerCode) {
        this.initializerCode = initializerCode;
    }

    @Override
    public String getCustomModifierCode() {
        return customModifierCode;
    }

    @Override
    public void setCustomModifierCode(String customModifierCode) {
        this.customModifierCode = customModifierCode;
    }

    /** The collection classes of java.util a collection variable is offered, by simple name. */
    public static final List<String> BASE_JAVA_COLLECTIONS_SIMPLE = List.of("ArrayList", "LinkedList", "HashSet", "LinkedHashSet", "TreeSet", "HashMap", "LinkedHashMap", "TreeMap");
    /**
     * The only field given a non-default start value: true, while staticVariable starts false.
     */
    private boolean saveInSnapshot = true;
    public boolean isSaveInSnapshot() { return saveInSnapshot; }
    public void setSaveInSnapshot(boolean saveInSnapshot) { this.saveInSnapshot = saveInSnapshot; }
}
