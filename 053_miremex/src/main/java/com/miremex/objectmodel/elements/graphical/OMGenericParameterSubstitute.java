package com.miremex.objectmodel.elements.graphical;

import com.miremex.objectmodel.elements.IStringCodeValue;
import com.miremex.objectmodel.elements.references.IItemReferencable;
import com.miremex.objectmodel.elements.references.OMItemReference;

/**
 * The type given to a generic parameter of an agent type by an embedded object: it refers to the
 * generic parameter it substitutes.
 */
public interface OMGenericParameterSubstitute extends OMGenericParameter, IItemReferencable {

    @Override
    IStringCodeValue getValue();

    OMItemReference<OMGenericParameterSubstitute> getGenericParameterReference();

    /**
     * @return the embedded object of a substitute not yet placed in one
     */
    OMEmbeddedObject getEmbeddedObjectOfTmpGPS();
}
