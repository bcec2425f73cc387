package com.miremex.codegen;

import com.miremex.engine.Agent;
import com.miremex.engine.Position;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.elements.MarkupSegmentDescriptor;
import com.miremex.engine.markup.MarkupSegment;
import com.miremex.engine.markup.MarkupSegmentArc;
import com.miremex.engine.markup.MarkupSegmentLine;
import com.miremex.engine.presentation.ModelElementDescriptor;
import com.miremex.engine.presentation.ModelElementType;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.geometry.GPrecisionPoint;
import com.miremex.objectmodel.elements.geometry3d.GPrecisionPointList;
import com.miremex.objectmodel.elements.graphical.markup.Level;
import com.miremex.objectmodel.elements.graphical.markup.Path;
import com.miremex.objectmodel.elements.graphical.markup.Wall;
import com.miremex.objectmodel.elements.graphical.variables.Parameter;
import com.miremex.ui.SegmentGeometry;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The element descriptors of an agent type (a parameter, and a curved path and a closed wall on a level), stored as
 * the engine reads them from the class's ".data" resource, give the agent's icon its element under the key the
 * generated code asks for, and become the engine's markup segments: the path's arc runs where the editor draws it,
 * the closed wall gets its closing side.
 */
class ElementDescriptorsGeneratorTest {

    @Test
    void markupDescriptorsBecomeEngineSegments() throws Exception {
        Model model = new Model();
        model.setJavaPackageName("shop");
        ActiveObjectClass main = new ActiveObjectClass();
        main.setName("Main");
        model.addModelElement(main);
        Parameter rate = new Parameter();
        rate.setName("rate");
        main.addModelElement(rate);
        Level level = new Level();
        main.addModelElement(level);
        Path aisle = new Path();
        aisle.setName("aisle");
        aisle.setX(10);
        aisle.setY(20);
        // two vertices, each with its incoming and outgoing control point: leaves upwards, arrives downwards
        aisle.setPointList(points(0, 0, 0, 0, 0, -40, 100, 0, 100, -40, 100, 0));
        level.addModelElement(aisle);
        Wall fence = new Wall();
        fence.setName("fence");
        fence.setClosed(true);
        fence.setPointList(points(0, 0, 0, 0, 0, 0, 50, 0, 50, 0, 50, 0, 50, 30, 50, 30, 50, 30));
        level.addModelElement(fence);

        Map<String, IElementDescriptor> descriptors = stored(ElementDescriptorsGenerator.generateElementDescriptors(main));
        ModelElementDescriptor[] icon = (ModelElementDescriptor[]) descriptors.get("shop.Main.icon").getProperty(IElementDescriptor.MODEL_ELEMENT_DESCRIPTORS);
        assertEquals(1, icon.length);
        assertEquals("rate", icon[0].name);
        assertEquals(ModelElementType.PARAMETER_STATIC, icon[0].type);

        MarkupSegment[] path = Markup.segments(descriptors.get("aisle"));
        assertEquals(1, path.length);
        MarkupSegmentArc arc = assertInstanceOf(MarkupSegmentArc.class, path[0]);
        assertEquals(10, arc.getStartX(), 1e-9);
        assertEquals(110, arc.getEndX(), 1e-9);
        assertEquals(20, arc.getEndY(), 1e-9);
        assertEquals(SegmentGeometry.getLength(aisle), arc.length(), 1e-6);
        Position middle = arc.getPositionAtOffset(arc.length() / 2, new Position());
        GPrecisionPoint drawn = SegmentGeometry.getPointAtOffset(aisle, new GPrecisionPoint(), SegmentGeometry.getLength(aisle) / 2);
        assertEquals(drawn.preciseX(), middle.x, 1e-6);
        assertEquals(drawn.preciseY(), middle.y, 1e-6);
        assertTrue(middle.y < 20, "the arc bulges up, as its control points lead");

        MarkupSegment[] wall = Markup.segments(descriptors.get("fence"));
        assertEquals(3, wall.length);
        assertInstanceOf(MarkupSegmentLine.class, wall[2]);
        assertEquals(30, wall[2].getStartY(), 1e-9);
        assertEquals(0, wall[2].getEndX(), 1e-9);
        assertEquals(0, wall[2].getEndY(), 1e-9);
    }

    private static GPrecisionPointList<?> points(double... xy) {
        GPrecisionPointList<?> list = new GPrecisionPointList<>();
        for (int i = 0; i < xy.length; i += 2) {
            list.addPoint(xy[i], xy[i + 1]);
        }
        return list;
    }

    /** The descriptors as the engine reads them back from the generated class's ".data" resource. */
    @SuppressWarnings("unchecked")
    private static Map<String, IElementDescriptor> stored(Map<String, IElementDescriptor> descriptors) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(descriptors);
        }
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
            return (Map<String, IElementDescriptor>) in.readObject();
        }
    }

    /** Generated agent code converts the descriptors through its base class, as this one does. */
    private abstract static class Markup extends Agent {
        Markup() {
            super(null, null, null);
        }

        static MarkupSegment[] segments(IElementDescriptor descriptor) {
            return convertMarkupSegmentDescriptors_xjal((MarkupSegmentDescriptor[]) descriptor.getProperty(IElementDescriptor.MARKUP_SEGMENTS));
        }
    }
}
