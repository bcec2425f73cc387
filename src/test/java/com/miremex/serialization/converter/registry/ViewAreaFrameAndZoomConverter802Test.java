package com.miremex.serialization.converter.registry;

import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.experiment.simulation.SimulationExperiment;
import com.miremex.objectmodel.elements.graphical.shapes.Frame;
import com.miremex.objectmodel.elements.graphical.shapes.ViewArea;
import org.jdom2.Element;
import org.junit.jupiter.api.Test;


import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Reading a model of format 8.0.1: a view area stored with a scaling mode, a zoom and an alignment gets the size
 * the model's frame shows at that zoom and its top-left corner; an experiment that let the user pan lets them zoom
 * and pan.
 */
class ViewAreaFrameAndZoomConverter802Test {

    @Test
    void viewAreaFitsTheFrame() {
        Model model = new Model();
        model.setName("Plant");
        Frame frame = new Frame();
        frame.setWidth(1000);
        frame.setHeight(600);
        model.setFrame(frame);
        ActiveObjectClass main = new ActiveObjectClass();
        main.setName("Main");
        model.addModelElement(main);
        ViewArea area = new ViewArea();
        area.setName("overview");
        area.setX(100);
        area.setY(50);
        area.setWidth(500);
        area.setHeight(200);
        main.addModelElement(area);
        SimulationExperiment simulation = new SimulationExperiment();
        simulation.setName("Simulation");
        simulation.setActiveObjectClass(main);
        simulation.getPresentationProperties().setEnableZoomAndPanning(false);
        model.addModelElement(simulation);

        ViewAreaFrameAndZoomConverter802 converter = new ViewAreaFrameAndZoomConverter802();
        converter.preprocessElement(area, new Element("ViewArea")
                .addContent(new Element("Scaling").setText("ZOOM_TO_FIT"))
                .addContent(new Element("Zoom").setText("1"))
                .addContent(new Element("AlignTo").setText("CENTER")));
        converter.preprocessElement(simulation, new Element("Experiment").addContent(new Element("PresentationProperties")
                .setAttribute("EnablePanning", "true").setAttribute("EnableZoom", "false")));
        converter.process(model, message -> { throw new AssertionError(message); });

        // the 500x200 area fits the 1000x600 frame at zoom 2: it shows 500x300 around its old centre
        assertEquals(500, area.getWidth(), 1e-9);
        assertEquals(300, area.getHeight(), 1e-9);
        assertEquals(-150, area.getX(), 1e-9);
        assertEquals(-100, area.getY(), 1e-9);
        assertTrue(simulation.getPresentationProperties().isEnableZoomAndPanning());
    }
}
