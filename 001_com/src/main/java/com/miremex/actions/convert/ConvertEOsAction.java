/*
 * Converts a set of embedded objects into replacements inside their nearest ActiveObjectClass
 * ancestor, then selects the results in the model tree. run climbs from the first object's parent
 * to that ancestor and hands off to getConvertedElements. There EmbeddedObjectConverter produces
 * old-to-new mappings, LinksResolver relinks the new objects, and one compound command deletes
 * each original and creates its replacement. Any conversion messages are shown in the conversion
 * log view.
 */
package com.miremex.actions.convert;

import com.miremex.objectmodel.commands.CompoundCommand;
import com.miremex.objectmodel.commands.PropertyChangeCommandFactory;
import com.miremex.objectmodel.elements.AbstractContainerElement;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.MiremexWorkspace;
import com.miremex.objectmodel.elements.graphical.EmbeddedObject;
import com.miremex.ui.ModelTreeLabels;
import com.miremex.ui.EmbeddedObjectConverter;
import com.miremex.ui.ActionStrings;
import com.miremex.ui.LinksResolver;
import com.miremex.views.conversionlog.ConversionLogView;
import com.miremex.views.modeltree.ModelTreeView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.StructuredSelection;

public class ConvertEOsAction extends Action {


    private List<EmbeddedObject> embeddedObjects;

    private ModelTreeView modelTreeView;

    public ConvertEOsAction(List<EmbeddedObject> embeddedObjects, ModelTreeView modelTreeView) {
        this.embeddedObjects = embeddedObjects;
        this.modelTreeView = modelTreeView;
        setText(ActionStrings.CONVERT_EOS);
    }

    @Override
    public void run() {
        // Only the first object's ancestry is examined, so the list must not be empty; all objects
        // are converted into that one container.
        AbstractModelElement commonParent = embeddedObjects.get(0).getParent();

        while (commonParent != null && !(commonParent instanceof ActiveObjectClass)) {
            commonParent = commonParent.getParent();
        }
        // Without an ActiveObjectClass ancestor nothing is converted and the tree is left as it
        // was.
        if (commonParent == null) {
            return;
        }
        Collection<EmbeddedObject> converted = getConvertedElements((ActiveObjectClass) commonParent, embeddedObjects);
        if (converted == null) {
            return;
        }
        ArrayList<EmbeddedObject> result = new ArrayList<>(converted);
        
        // The new objects are selected first and the viewer refreshed afterwards, so the tree
        // shows the converted items.
        StructuredSelection selection = new StructuredSelection(result);
        modelTreeView.setSelection(selection);
        modelTreeView.getViewer().refresh();
    }

    /**
     * Returns null when the converter gives no result; otherwise returns the replacement objects
     * after the command has run.
     */
    public static Collection<EmbeddedObject> getConvertedElements(AbstractContainerElement container, List<EmbeddedObject> embeddedObjects) {
        EmbeddedObjectConverter converter = new EmbeddedObjectConverter();
        EmbeddedObjectConverter.ConversionResult conversionResult = converter.convert(embeddedObjects, container);
        if (conversionResult == null) {
            return null;
        }
        LinksResolver linksResolver = new LinksResolver();
        // Links are resolved across both the converted objects and the related elements before the
        // command is built, so replacements are created with their links already set.
        linksResolver.resolve(conversionResult.getConvertedObjects().values(), conversionResult.getConvertedRelatedElements().values());

        CompoundCommand compoundCommand = new CompoundCommand(ModelTreeLabels.CONVERT_COMMAND);
        // create and delete embeddedObjects processed
        for (Map.Entry<EmbeddedObject, EmbeddedObject> entry : conversionResult.getConvertedObjects().entrySet()) {
            // Each delete is queued just before its matching create, so the original is removed
            // and its replacement added to container; related elements follow the same pattern
            // after all objects.
            compoundCommand.addCommand(PropertyChangeCommandFactory.createDeleteCommand(entry.getKey()));
            compoundCommand.addCommand(PropertyChangeCommandFactory.createCreateCommand(container, entry.getValue()));
        }
        // create and delete the related elements processed
        for (Map.Entry<? extends AbstractModelElement, ? extends AbstractModelElement> entry : conversionResult.getConvertedRelatedElements().entrySet()) {
            compoundCommand.addCommand(PropertyChangeCommandFactory.createDeleteCommand(entry.getKey()));
            compoundCommand.addCommand(PropertyChangeCommandFactory.createCreateCommand(container, entry.getValue()));
        }

        MiremexWorkspace.getCommandStack().execute(compoundCommand);

        if (converter.getLog().size() != 0) {
            ConversionLogView.showConversionResults(converter.getLog());
        }
        return conversionResult.getConvertedObjects().values();
    }
}
