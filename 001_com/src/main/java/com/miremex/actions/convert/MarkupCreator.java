/*
 * Builds one kind of markup, chosen by a DataSourceInfo value, from those shapes that match the
 * style selection of an ElementType, working across CAD layers. make first narrows shapes in
 * place. Then, if the CADData asks for it, it queues a change that hides the chosen CAD layers,
 * followed by the creation commands, all in one compound command. filter admits a layer only if
 * the CADData lists it.
 */
package com.miremex.actions.convert;

import com.miremex.objectmodel.commands.CompoundCommand;
import com.miremex.objectmodel.commands.PropertyChangeCommandFactory;
import com.miremex.objectmodel.elements.graphical.shapes.CADDrawing;
import com.miremex.ui.DataSourceInfo;
import com.miremex.ui.ElementStyles;
import com.miremex.ui.ElementType;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * The markup creator that supports multiple layers
 *
 */
@SuppressWarnings("restriction")
public class MarkupCreator extends MarkupCreatorBase {

    private ElementType selectorFactory;
    private DataSourceInfo elementType;
    private CADData cadData;

    private MarkupCreator(){
    }

    public MarkupCreator(CADData cadData, ElementType selectorFactory, DataSourceInfo elementType) {
        this.cadData = cadData;
        this.selectorFactory = selectorFactory;
        this.elementType = elementType;
    }

    @Override
    public CompoundCommand make() {
        // The matching shapes are collected into a new list before retainAll runs, so shapes is
        // not changed while it is being streamed. Shapes that fail the match are removed from
        // shapes for good.
        shapes.retainAll(shapes.stream()
                .map(e -> new ElementStyles(e, selectorFactory))
                .filter(ElementStyles::matches)
                .map(ElementStyles::getElement)
                .collect(Collectors.toList()));
        CompoundCommand compoundCommand = new CompoundCommand();
        if (cadData.hideLayer()) {
            CADDrawing cad = cadData.getCad();
            List<CADDrawing.CADLayer> layers = cad.getLayers();
            List<CADDrawing.CADLayer> layersToHide = cadData.layers();
            List<CADDrawing.CADLayer> newLayers = new ArrayList<>();
            for (CADDrawing.CADLayer layer : layers) {
                // Each layer is rebuilt with its own name and colour. Listed layers become hidden
                // and the others keep their current visibility; for example, visible layers A and
                // B with only B listed give A visible and B hidden.
                boolean visi = layersToHide.contains(layer) ? false : layer.isVisible();
                newLayers.add(new CADDrawing.CADLayer(layer.getName(), visi, layer.getColor()));
            }
            // The layer change is added to the compound before the creation commands.
            compoundCommand.addCommand(PropertyChangeCommandFactory.createCommand(cad, "CAD layers", newLayers));
        }
        compoundCommand.addCommand(createCommand(new NewElement(elementType)));
        return compoundCommand;
    }

    @Override
    public boolean filter(CADDrawing.CADLayer layer) {
        return cadData.layers().contains(layer);
    }

}
