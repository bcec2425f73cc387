package com.miremex.objectmodel.elements.graphical;

import com.miremex.objectmodel.elements.IReadContainer;
import com.miremex.objectmodel.elements.OMAbstractModelElement;

/**
 * The shape that shows an embedded agent (or population) on its owner's diagram. It lies in the
 * same container as the embedded object it presents.
 */
public class EmbeddedObjectPresentation extends AbstractGraphicalElement implements OMEmbeddedObjectPresentation {

    /**
     * @return the embedded object of the same container whose presentation this is, or null
     */
    @Override
    public EmbeddedObject getOwner() {
        if (getParent() instanceof IReadContainer) {
            for (OMAbstractModelElement e : ((IReadContainer<?>) getParent()).getChildren()) {
                if (e instanceof EmbeddedObject && ((EmbeddedObject) e).getPresentation() == this) {
                    return (EmbeddedObject) e;
                }
            }
        }
        return null;
    }
}
