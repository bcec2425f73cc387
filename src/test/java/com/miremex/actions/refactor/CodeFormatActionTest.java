/*
 * Builds a model with two agent types: Main holds an event whose action is unformatted code and a
 * population of Truck whose action parameter value holds the same code. The test first calls the
 * private collectOperations by reflection to get the pending changes. It then feeds them to the
 * preview dialog's nested content provider and checks the tree path from model to agent type to
 * element to change. With the preview off, it runs performFor, checks both codes are formatted,
 * and undoes once on the shared command stack to restore both. The model sits in the global
 * workspace only for the test and is removed in finally.
 */
package com.miremex.actions.refactor;

import com.miremex.objectmodel.OM8;
import com.miremex.preferences.MireMexPreferences;
import com.miremex.objectmodel.commands.SimplePropertyChangeOperation;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.CodeValue;
import com.miremex.objectmodel.elements.MiremexWorkspace;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.ParamValue;
import com.miremex.objectmodel.elements.graphical.EmbeddedObject;
import com.miremex.objectmodel.elements.graphical.event.Event;
import com.miremex.objectmodel.elements.graphical.variables.ModificatorEnum;
import com.miremex.objectmodel.elements.graphical.variables.Parameter;
import com.miremex.objectmodel.elements.util.CodeFormattingUtils;
import com.miremex.objectmodel.metadata.annotation.CodeKind;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.junit.jupiter.api.Test;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Format code of an agent type (preview off): its event's action and its population's action
 * parameter value are formatted in one undoable command; the preview's tree (CompareDialog's
 * content) leads from the model down to each change.
 */
class CodeFormatActionTest {

    /**
     * Expected result of formatting "int n=1;if(n>0){n++;}": one statement per line, spaces around
     * operators and assignments, and the block body indented by a tab.
     */
    private static final String FORMATTED = "int n = 1;\nif (n > 0) {\n\tn++;\n}";

    @Test
    void formatsTheCodeOfAnAgentTypeAndItsPopulationAsOneCommand() throws Exception {
        Model model = new Model();
        model.setName("Supply");
        ActiveObjectClass main = new ActiveObjectClass();
        main.setName("Main");
        model.addModelElement(main);
        ActiveObjectClass truck = new ActiveObjectClass();
        truck.setName("Truck");
        model.addModelElement(truck);
        Parameter onArrival = new Parameter();
        onArrival.setName("onArrival");
        // The ACTION modificator makes onArrival an action parameter, the kind whose value in the
        // population is collected below as code.
        onArrival.setModificator(ModificatorEnum.ACTION);
        truck.addModelElement(onArrival);
        Event tick = new Event();
        tick.setName("tick");
        tick.setAction("int n=1;if(n>0){n++;}");
        main.addModelElement(tick);
        EmbeddedObject trucks = new EmbeddedObject(OM8.newClassReference(truck));
        trucks.setName("trucks");
        main.addModelElement(trucks);
        // Truck has only the one parameter, so index 0 is onArrival's value; the change for it is
        // therefore named "Parameter Value 0".
        ParamValue value = (ParamValue) trucks.getParamValues().get(0);
        value.setValue(new CodeValue("int n=1;if(n>0){n++;}"));
        // The tree's roots are taken from the workspace, so the model must be added to it for
        // getElements to return it.
        MiremexWorkspace.getWorkspace().addModelElement(model);
        try {
            // collectOperations is static (it is invoked with a null target) and given only main,
            // yet it returns changes for code found inside main's elements, here the event action
            // and the population value.
            Method collect = CodeFormatAction.class.getDeclaredMethod("collectOperations", java.util.Collection.class);
            collect.setAccessible(true);
            @SuppressWarnings("unchecked")
            List<SimplePropertyChangeOperation> operations = (List<SimplePropertyChangeOperation>) collect.invoke(null, List.of(main));
            // The provider is a nested class, looked up by its binary name with '$' and built from
            // the operation list, giving the same tree the preview shows.
            Class<?> providerClass = Class.forName(CompareDialog.class.getName() + "$OperationContentProvider");
            Constructor<?> newProvider = providerClass.getDeclaredConstructor(List.class);
            newProvider.setAccessible(true);
            ITreeContentProvider tree = (ITreeContentProvider) newProvider.newInstance(operations);
            assertEquals(List.of(model), Arrays.asList(tree.getElements(MiremexWorkspace.getWorkspace())));
            assertEquals(List.of(main), Arrays.asList(tree.getChildren(model)));
            // Under main come the two changed elements, in the order they were added.
            assertEquals(List.of(tick, trucks), Arrays.asList(tree.getChildren(main)));
            SimplePropertyChangeOperation tickChange = (SimplePropertyChangeOperation) tree.getChildren(tick)[0];
            assertEquals(FORMATTED, tickChange.getNewCode());
            // getParent leads from a change back to its element, so the tree can be walked both
            // ways.
            assertSame(tick, tree.getParent(tickChange));
            SimplePropertyChangeOperation valueChange = (SimplePropertyChangeOperation) tree.getChildren(trucks)[0];
            assertEquals("Parameter Value 0", valueChange.getPropertyName());
            assertEquals(FORMATTED, valueChange.getNewCode());

            // With this preference off, performFor applies the changes without showing the
            // preview.
            MireMexPreferences.getPreferenceStore().setValue("CodeFormatPreviewChanges", false);
            assertTrue(CodeFormatAction.performFor(List.<AbstractModelElement>of(main), null));
            assertEquals(FORMATTED, tick.getAction());
            assertEquals(FORMATTED, value.getValue().getCode());
            // A single undo restores both texts, so both changes went into one command.
            MiremexWorkspace.getCommandStack().undo();
            assertEquals("int n=1;if(n>0){n++;}", tick.getAction());
            assertEquals("int n=1;if(n>0){n++;}", value.getValue().getCode());
            // statements are no expression
            assertThrows(Exception.class, () -> CodeFormattingUtils.formatCode(CodeFormattingUtils.newCodeFormatter(), "int n=1;", CodeKind.EXPRESSION));
        } finally {
            // Removing the model keeps the shared workspace as other tests expect it.
            MiremexWorkspace.getWorkspace().removeModelElement(model);
        }
    }
}
