/*
 * Writes a DXF file with three entities on two layers. It then builds a model whose Main agent
 * type holds a CAD drawing of that file, with walls marked true and marks false. The converter
 * runs twice on that model, once under each of two values of its static
 * cad2svgMaximumElementsCount. Both runs add their messages to one shared list through the
 * consumer passed to process.
 */
package com.miremex.serialization.converter.registry;

import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.graphical.shapes.CADDrawing;
import com.miremex.objectmodel.elements.references.ResourceReference;
import com.miremex.objectmodel.elements.resources.Resource;
import com.miremex.ui.ConversionMessage;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Opening a model whose CAD drawing shows more elements (of its visible layers) than the set limit warns about the
 * drawing; hidden layers don't count.
 */
class LargeDxfRenderWarningConverter898Test {

    /**
     * The limit is a static field, so without this reset a test's setting would carry over into
     * every later test in the same JVM.
     */
    @AfterEach
    void noLimit() {
        LargeDxfRenderWarningConverter898.cad2svgMaximumElementsCount = 0;
    }

    @Test
    void warnsAboutADrawingWithTooManyVisibleElements(@TempDir Path dir) throws Exception {
        // In DXF group codes, 0 starts an entity, 8 names its layer, and 10/20 and 11/21 are
        // coordinates: two LINEs on walls and one POINT on marks.
        Files.writeString(dir.resolve("plan.dxf"), String.join("\n",
                "0", "SECTION", "2", "ENTITIES",
                "0", "LINE", "8", "walls", "10", "0", "20", "0", "11", "100", "21", "0",
                "0", "LINE", "8", "walls", "10", "0", "20", "0", "11", "0", "21", "50",
                "0", "POINT", "8", "marks", "10", "10", "20", "20",
                "0", "ENDSEC", "0", "EOF", ""));
        Model model = new Model();
        model.setName("Plant");
        model.setModelFolder(dir.toString());
        Resource file = new Resource();
        file.setName("plan.dxf");
        // The path is relative and is resolved against the model folder set above.
        file.setPath("plan.dxf");
        model.addModelElement(file);
        ActiveObjectClass main = new ActiveObjectClass();
        main.setName("Main");
        model.addModelElement(main);
        CADDrawing drawing = new CADDrawing();
        drawing.setName("plan");
        drawing.setResourceReference(new ResourceReference(file));
        // The assertions treat walls as the visible layer and marks as the hidden one.
        drawing.getLayers().add(new CADDrawing.CADLayer("walls", true, null));
        drawing.getLayers().add(new CADDrawing.CADLayer("marks", false, null));
        main.addModelElement(drawing);

        List<ConversionMessage> messages = new ArrayList<>();
        // At limit 3 the two walls lines stay under it; counting the hidden POINT as well would
        // make three.
        LargeDxfRenderWarningConverter898.cad2svgMaximumElementsCount = 3;
        new LargeDxfRenderWarningConverter898().process(model, messages::add);
        assertTrue(messages.isEmpty(), "two visible elements stay under a limit of three: " + messages);

        // The same drawing under a limit of two must now produce a message.
        LargeDxfRenderWarningConverter898.cad2svgMaximumElementsCount = 2;
        new LargeDxfRenderWarningConverter898().process(model, messages::add);
        // The list is shared by both runs, so a size of one means the first run added nothing and
        // the second added exactly one.
        assertEquals(1, messages.size());
        assertSame(drawing, messages.get(0).getElement());
    }
}
