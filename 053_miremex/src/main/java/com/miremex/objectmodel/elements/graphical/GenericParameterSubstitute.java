package com.miremex.objectmodel.elements.graphical;

import com.miremex.objectmodel.elements.references.OMItemReference;

/**
 * The type an embedded object gives to a generic parameter of its agent type.
 */
public class GenericParameterSubstitute extends GenericParameter implements OMGenericParameterSubstitute {

    private OMItemReference<OMGenericParameterSubstitute> genericParameterReference;
    private OMEmbeddedObject embeddedObjectOfTmpGPS;

    @Override
    public OMItemReference<OMGenericParameterSubstitute> getGenericParameterReference() {
        return genericParameterReference;
    }

    public void setGenericParameterReference(OMItemReference<OMGenericParameterSubstitute> genericParameterReference) {
        this.genericParameterReference = genericParameterReference;
    }

    @Override
    public OMEmbeddedObject getEmbeddedObjectOfTmpGPS() {
        return embeddedObjectOfTmpGPS;
    }

    /** The embedded object of a substitute not yet placed in one (while the object is made) */
    public void setEmbeddedObjectOfTmpGPS(OMEmbeddedObject embeddedObjectOfTmpGPS) {
        this.embeddedObjectOfTmpGPS = embeddedObjectOfTmpGPS;
    }
}
