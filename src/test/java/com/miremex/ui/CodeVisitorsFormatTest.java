package com.miremex.ui;

import com.miremex.objectmodel.OM8;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.CodeValue;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.ParamValue;
import com.miremex.objectmodel.elements.graphical.EmbeddedObject;
import com.miremex.objectmodel.elements.graphical.variables.ModificatorEnum;
import com.miremex.objectmodel.elements.graphical.variables.Parameter;
import com.miremex.objectmodel.elements.util.CodeFormattingUtils;
import com.miremex.objectmodel.metadata.annotation.CodeKind;
import com.miremex.ui.CodeVisitors.CodeVisitor;
import com.miremex.ui.CodeVisitors.ElementGetter;
import org.eclipse.jdt.core.formatter.CodeFormatter;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The code format action's path (CodeFormatAction.collectOperations, out of the build until its
 * CompareDialog builds): the code properties of an agent population are visited, an action
 * parameter's value is formatted as statements.
 */
class CodeVisitorsFormatTest {

    @Test
    void actionParameterValueOfAPopulationIsFormattedAsStatements() throws Exception {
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
        onArrival.setModificator(ModificatorEnum.ACTION);
        truck.addModelElement(onArrival);
        EmbeddedObject trucks = new EmbeddedObject(OM8.newClassReference(truck));
        trucks.setName("trucks");
        main.addModelElement(trucks);
        trucks.getParamValues().get(0).setValue(new CodeValue("int n=1;if(n>0){n++;}"));

        CodeFormatter formatter = CodeFormattingUtils.newCodeFormatter();
        List<String> formatted = new ArrayList<>();
        assertTrue(CodeVisitors.visit(trucks, new CodeVisitor() {
            @Override
            public boolean visit(AbstractModelElement element, String propertyName, CodeKind type,
                    ElementGetter getter, ElementGetter setter) {
                return true;
            }

            @Override
            public boolean visit(AbstractModelElement element, String propertyName, CodeKind type, ParamValue value) {
                assertSame(trucks, element);
                assertEquals("Parameter Value 0", propertyName);
                assertEquals(CodeKind.STATEMENTS, type);
                try {
                    formatted.add(CodeFormattingUtils.formatCode(formatter, value.getValue().getCode(), type));
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
                return true;
            }
        }));
        assertEquals(List.of("int n = 1;\nif (n > 0) {\n\tn++;\n}"), formatted);
        // not statements as an expression
        assertThrows(Exception.class, () -> CodeFormattingUtils.formatCode(formatter, "int n=1;", CodeKind.EXPRESSION));
    }
}
