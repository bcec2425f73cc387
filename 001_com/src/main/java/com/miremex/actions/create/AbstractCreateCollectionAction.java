/*
 * A JFace action that turns a group of model elements into one collection variable.
 * createCollection climbs from the first element to its nearest ActiveObjectClass ancestor and
 * creates a CollectionVariable there. The variable's initializer lists the element names in
 * braces, and its creation is executed on the workspace command stack. selectionChanged enables
 * the action only for a non-empty structured selection. The static getCollectionType checks
 * whether the elements share one class and, for embedded objects, one object type, and returns
 * that type's name or null.
 */
package com.miremex.actions.create;

import com.miremex.ImageManager;
import com.miremex.application.MireMexUIPlugin;
import com.miremex.objectmodel.commands.ICommand;
import com.miremex.objectmodel.commands.PropertyChangeCommandFactory;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.MiremexWorkspace;
import com.miremex.objectmodel.elements.CodeValue;
import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.EmbeddedObject;
import com.miremex.objectmodel.elements.graphical.variables.CollectionVariable;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.ui.ElementFactory;
import com.miremex.ui.ActionStrings;
import com.miremex.util.MireMexReflections;

import java.util.Collection;
import java.util.Set;

import org.eclipse.jdt.annotation.Nullable;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;

public abstract class AbstractCreateCollectionAction
        extends Action
        implements ISelectionChangedListener {

    /**  The selection which fired the last selection changed event
     *  or null.
     */
    protected IStructuredSelection selection = null;
    /**
     * Set on the new collection variable as its element class.
     */
    private String elementClassName;
    private Collection<AbstractModelElement> elements;

    public AbstractCreateCollectionAction(Collection<AbstractModelElement> elements, String elementClassName) {
        super();
        this.elements = elements;
        this.elementClassName = elementClassName;
        this.setText(ActionStrings.createCollectionText);
        this.setImageDescriptor(ImageManager.getInstance(MireMexUIPlugin.getDefault().getBundle()).findImage("icons/etool16/CreateCollection.gif"));
    }

    @Nullable protected final CollectionVariable createCollection() {

        ActiveObjectClass aoc = null;
        // The collection must not be empty: iterator().next() throws on an empty one.
        AbstractModelElement e = elements.iterator().next();
        // Only ancestors are tested, never the first element itself. The loop stops at the nearest
        // ActiveObjectClass.
        while (e.getParent() != null) {
            if (e.getParent() instanceof ActiveObjectClass) {
                aoc = (ActiveObjectClass)e.getParent();
                break;
            }
            e = e.getParent();
        }

        // Without such an ancestor, nothing is created and null is returned.
        if (aoc == null) return null;

        CollectionVariable collectionVariable = ElementFactory.createElement(CollectionVariable.class, aoc);
        collectionVariable.setElementClass(elementClassName);
        StringBuffer code = new StringBuffer().append("{");

        // The counter leaves the separator off after the last name, so elements a, b and c give
        // "{a, b, c}".
        int i = 0;
        for (AbstractModelElement element : elements) {
            code.append(element.getName());
            if (i < elements.size() -1) code.append(", ");
            i++;
        }

        code.append("}");
        collectionVariable.setInitializerCode(new CodeValue(code.toString()));
        // X is fixed at 180; Y comes from ModelUtilities.findAvailableY for that X.
        collectionVariable.setY(ModelUtilities.findAvailableY(aoc, 180, -50));
        collectionVariable.setX(180);
        ICommand createCommand = PropertyChangeCommandFactory.createCreateCommand(aoc, collectionVariable);
        // Executed immediately, so the variable is already in the model when it is returned.
        MiremexWorkspace.getCommandStack().execute(createCommand);

        return collectionVariable;
    }

    /**
     *  Notifies this action delegate that the selection
     *  has changed.
     *
     *  Definition yielded from ISelectionChangedListener.
     */
    @Override
    public void selectionChanged( SelectionChangedEvent event ) {
        ISelection selection = event.getSelection();

        if (!(selection instanceof IStructuredSelection)
         || selection.isEmpty()) {
            // A non-structured or empty selection clears the stored selection and disables the
            // action.
            this.selection = null;
            setEnabled( false );
            return;
        }

        this.selection = (IStructuredSelection) selection;

        if (this.selection.isEmpty()) {
            setEnabled( false );
            return;
        }

        setEnabled( true );
    }

    public static String getCollectionType(Collection<AbstractModelElement> elements) {
        // Needs a non-empty collection. The reference class is taken from the first element in
        // iteration order.
        AbstractModelElement anyElement = elements.iterator().next();

        if (!(anyElement instanceof OMAbstractGraphicalElement))
            return null;

        OMAbstractGraphicalElement example = ( OMAbstractGraphicalElement ) anyElement;
        Class<? extends AbstractModelElement> klass = anyElement.getClass();

        // Only EmbeddedObject instances, or classes that MireMexReflections reports as engine
        // class generators, can be collected; anything else gives null.
        if (klass == EmbeddedObject.class
                || MireMexReflections.getInstance().isEngineClassesGenerator(klass)) {

            // collect object type info and verify the same object type for all selected objects
            String objectTypeName = null;
            boolean isEmbeddedType = klass.equals(EmbeddedObject.class);
            if (isEmbeddedType)
                objectTypeName = ((EmbeddedObject) example).getObjectTypeName();
            else {
                // Uses the first engine class in the set's iteration order, falling back to the
                // element's own simple class name.
                Set<Class> c = MireMexReflections.getInstance().getEngineClasses(example);
                if ((c != null) && (c.size()>0))
                    objectTypeName = c.iterator().next().getSimpleName();
                else
                    objectTypeName = klass.getSimpleName();
            }

            if (!allSameType(elements, klass, isEmbeddedType, objectTypeName)) {
                return null;
            }

            return objectTypeName;
        }

        return null;

    }

    private static <T> boolean allSameType(Collection<AbstractModelElement> elements, Class<T> klass, boolean isEmbeddedType, String objectTypeName) {
        for (AbstractModelElement e : elements) {
            // Classes must match exactly, so a subclass fails. Embedded objects must also have the
            // same object type name.
            if (!klass.equals(e.getClass())
                    || (isEmbeddedType
                            && !((EmbeddedObject) e).getObjectTypeName().equals(objectTypeName)
                       )
                    ) {
                return false;
            }
        }

        return true;
    }

}
