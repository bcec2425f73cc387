package com.miremex.objectmodel.elements.graphical;

import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.references.ClassReference;
import com.miremex.objectmodel.elements.references.IClassReferencable;
import com.miremex.objectmodel.elements.references.IItemReferencable;

/**
 * An agent (or a population of agents) of some agent type embedded in another agent type.
 */
public class EmbeddedObject extends AbstractGraphicalElement implements IItemReferencable {

    private ClassReference<ActiveObjectClass> aocReference;

    public EmbeddedObject(ClassReference<ActiveObjectClass> aocReference) {
        this.aocReference = aocReference;
    }

    /**
     * @return the reference to the agent type of this embedded object
     */
    public ClassReference<ActiveObjectClass> getAocReference() {
        return aocReference;
    }

    public void setAocReference(ClassReference<ActiveObjectClass> aocReference) {
        this.aocReference = aocReference;
    }

    @Override
    public IClassReferencable getClassReferencableParent() {
        for (OMAbstractModelElement e = getParent(); e != null; e = e.getParent()) {
            if (e instanceof IClassReferencable) {
                return (IClassReferencable) e;
            }
        }
        return null;
    }
}
