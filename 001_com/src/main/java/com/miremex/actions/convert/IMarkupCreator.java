package com.miremex.actions.convert;

import com.miremex.objectmodel.commands.CompoundCommand;
import com.miremex.objectmodel.elements.IContainer;
import com.miremex.objectmodel.elements.graphical.markup.AbstractLevelElement;
import com.miremex.objectmodel.elements.graphical.shapes.CADDrawing;

import java.util.List;

/**
 * Interface of classes are responsible for making markups of specific types from shapes
 */
@SuppressWarnings("restriction")
public interface IMarkupCreator {
    /**
     * Set element container. Required for creating command.
     *
     * @param container element container
     */
    void setContainer(IContainer container);

    /**
     * Shapes will used for building markups
     */
    void setShapes(List<AbstractLevelElement> shapes);

    /*
     * Set the source element
     */
    void setSourceElement(AbstractLevelElement source);

    /**
     * Create markups.
     */
    CompoundCommand make();

    /**
     * CAD layers the creator takes its shapes from.
     */
    List<CADDrawing.CADLayer> layers();

    /**
     * True when the layer belongs to this creator; MarkupCreator accepts only layers listed in its
     * CADData.
     */
    boolean filter(CADDrawing.CADLayer layer);
}
