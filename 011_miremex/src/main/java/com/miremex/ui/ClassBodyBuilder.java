package com.miremex.ui;

import com.miremex.codegen.markup.ISourceMarker;
import com.miremex.objectmodel.elements.AbstractContainerElement;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.EmbeddedObject;
import com.miremex.objectmodel.elements.graphical.analysis.charts.AbstractChart;
import com.miremex.objectmodel.elements.graphical.controls.Control;
import com.miremex.objectmodel.elements.graphical.shapes.AbstractShape;

import java.util.Collection;
import java.util.List;

/**
 * The shape members of an experiment's class body: {@link ShapeWriter} under the name the
 * experiment writers use, with {@code build} for its {@code generateShapeSource}.
 */
public class ClassBodyBuilder extends ShapeWriter {

    public String build(AbstractContainerElement container, ActiveObjectClass aoc, Collection<AbstractShape> shapes,
            Collection<Control> controls, Collection<AbstractChart> charts, Collection<AbstractGraphicalElement> markupElements,
            Collection<AbstractGraphicalElement> idObjects, Collection<MarkupCollection<?>> markupGroups,
            Collection<EmbeddedObject> embeddedObjects, List<ISourceMarker> markers) {
        return generateShapeSource(container, aoc, shapes, controls, charts, markupElements, idObjects, markupGroups,
                embeddedObjects, markers);
    }
}
