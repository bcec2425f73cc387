/*
 * Works in two phases. While the XML is loaded, preprocessElement stores the raw XML of each view
 * area and experiment. process then reads legacy tags from those stored elements to rewrite the
 * in-memory model, so preprocessElement must run first. process moves the root experiment's frame
 * into the model, resizes and repositions every view area from its old scaling and alignment, and
 * merges each experiment's panning and zoom flags into one. It then rewrites presentation calls in
 * code fields. reset clears the stored XML so mappings from one model do not carry into the next.
 */
package com.miremex.serialization.converter.registry;

import com.miremex.codefield.CodeProcessingUtils;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.experiment.OMExperiment;
import com.miremex.objectmodel.elements.experiment.OMExperimentPresentationProperties;
import com.miremex.objectmodel.elements.graphical.shapes.Frame;
import com.miremex.objectmodel.elements.graphical.shapes.OMFrame;
import com.miremex.objectmodel.elements.graphical.shapes.OMViewArea;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.serialization.BasicOMSerializerImpl;
import com.miremex.serialization.converter.IOldModelConverter;
import com.miremex.serialization.converter.IOldXMLModelConverter;
import com.miremex.ui.ConversionMessage;
import com.miremex.util.Logger;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.javatuples.Pair;
import org.jdom2.Element;

/**
 * Moves the frame from the root experiment to the model, recalculates view areas from their old
 * scaling and alignment settings, and merges the experiments' zoom and panning flags.
 */
public class ViewAreaFrameAndZoomConverter802 implements IOldModelConverter, IOldXMLModelConverter {

  /**
   * Names of legacy XML tags and attributes, read here only to convert old models.
   */
  @Deprecated
  public static final String XML_ELEMENT_ALIGN_TO = "AlignTo";
  @Deprecated
  public static final String XML_ELEMENT_SCALING = "Scaling";
  @Deprecated
  public static final String XML_ELEMENT_ZOOM = "Zoom";
  @Deprecated
  public static final String XML_ATTR_EXPERIMENT_ENABLE_PANNING = "EnablePanning";
  @Deprecated
  public static final String XML_ATTR_EXPERIMENT_ENABLE_ZOOM = "EnableZoom";

  /**
   * Rules are applied in list order, and each keeps the getPresentation() prefix through group 1.
   * The third rule turns setZoom(1) or setZoom(1.0) into navigateHome() before the fourth runs, so
   * only other setZoom arguments get the inserted marker comment.
   */
  private List<Pair<Pattern, String>> presentationRules = Arrays.asList(
      new Pair<>(
          Pattern.compile("(\\bgetPresentation\\s*\\(\\s*\\)\\s*\\.\\s*)(?:isPanningEnabled|isZoomEnabled)(\\s*\\()"),
          "$1isZoomAndPanningEnabled$2"),
      new Pair<>(
          Pattern.compile("(\\bgetPresentation\\s*\\(\\s*\\)\\s*\\.\\s*)(?:setPanningEnabled|setZoomEnabled)(\\s*\\()"),
          "$1setZoomAndPanningEnabled$2"),
      new Pair<>(
          Pattern.compile("(\\bgetPresentation\\s*\\(\\s*\\)\\s*\\.\\s*)getPanel\\s*\\(\\s*\\)\\s*\\.\\s*setZoom\\s*\\(\\s*1(?:\\.0)?\\s*\\)"),
          "$1navigateHome() --- TODO automatically replaced (was .getPanel().setZoom(1)) "),
      new Pair<>(
          Pattern.compile("(\\bgetPresentation\\s*\\(\\s*\\)\\s*\\.\\s*getPanel\\s*\\(\\s*\\)\\s*\\.\\s*setZoom\\s*)(\\()"),
          "$1/* TODO replace with getPresentation().zoomIn() or zoomOut() */$2"),
      new Pair<>(
          Pattern.compile("(\\bgetPresentation\\s*\\(\\s*\\)\\s*\\.\\s*getPanel\\s*\\(\\s*\\)\\s*\\.\\s*(?:setOffsets|setOffsetX|setOffsetY)\\s*)(\\()"),
          "$1/* TODO replace with getPresentation().setCenter() */$2")
  );

  /**
   * Filled by preprocessElement and read by process, convertViewAreas and convertViewArea.
   */
  private final Map<OMAbstractModelElement, Element> xmlElementsByElement = new HashMap<>();

  @Override
  public void reset() {
    xmlElementsByElement.clear();
  }

  @Override
  public void preprocessElement(OMAbstractModelElement element, Element xmlElement) {
    // Only view areas and experiments carry the legacy tags this converter reads.
    if (element instanceof OMViewArea || element instanceof OMExperiment) {
      xmlElementsByElement.put(element, xmlElement);
    }
  }

  /**
   * Converts the given model.
   *
   * @param model    The model for conversion
   * @param bus It is a bus, where you can send any serialization errors or warnings that appear on
   *                 the process.
   */
  @Override
  public void process(OMModel model, Consumer<ConversionMessage> bus) {
    OMFrame frame = model.getFrame();
    OMExperiment experimentCandidate = ModelUtilities.getRootExperimentCandidate(model);
    // If there is no root experiment candidate, no stored XML, or no Frame child, the model frame
    // keeps its current values.
    Optional.ofNullable(experimentCandidate)
        .map(xmlElementsByElement::get)
        .map(e -> e.getChild("Frame"))
        .ifPresent(el -> new BasicOMSerializerImpl().processFrame(frame, el)); // move frame from experiment to ALP model

    // Must come after the frame is filled in, because view area sizes are derived from the frame's
    // width and height.
    convertViewAreas(model, frame, experimentCandidate);
    for (OMExperiment experiment : model.getExperiments()) {
      Element xmlElement = xmlElementsByElement.get(experiment);
      OMExperimentPresentationProperties presentationProperties = experiment.getPresentationProperties();
      // An experiment gets a new Frame only when its old XML had a Frame child.
      if (xmlElement.getChild("Frame") != null) {
        experiment.setFrame(new Frame());
      }
      Element ppEl = xmlElement.getChild("PresentationProperties");
      if (ppEl != null) {
        boolean isPanningEnabled = Boolean.parseBoolean(ppEl.getAttributeValue(XML_ATTR_EXPERIMENT_ENABLE_PANNING));
        boolean isZoomEnabled = Boolean.parseBoolean(ppEl.getAttributeValue(XML_ATTR_EXPERIMENT_ENABLE_ZOOM));
        // Either flag being true enables both. A missing attribute parses as false, so
        // EnablePanning="true" with no EnableZoom still enables zoom and panning.
        presentationProperties.setEnableZoomAndPanning(isPanningEnabled || isZoomEnabled);
      }
    }
    CodeProcessingUtils.changeCodeFieldsDeep(model, presentationRules);
  }

  private void convertViewAreas(OMModel model, OMFrame frame, OMExperiment experiment) {
    Stream.concat(model.getActiveObjectClasses().stream(), model.getExperiments().stream())
        .flatMap(c -> c.getViewAreas().stream())
        .forEach(viewArea -> convertViewArea(viewArea, frame, experiment));
  }

  /**
   * Derives a zoom factor from the scaling mode, sets the area to the frame size divided by that
   * factor, then moves the stored position by the new size according to the alignment.
   */
  private void convertViewArea(OMViewArea viewArea, OMFrame frame, OMExperiment experiment) {
    Element xmlElement = xmlElementsByElement.get(viewArea);
    if (xmlElement == null) {
      Logger.info("Couldn't find xml element for " + viewArea);
      return;
    }

    String s = xmlElement.getChildText(XML_ELEMENT_SCALING);
    String z = xmlElement.getChildText(XML_ELEMENT_ZOOM);
    String a = xmlElement.getChildText(XML_ELEMENT_ALIGN_TO);
    // If any of the three tags is missing, the view area is logged and left unchanged.
    if (s == null || z == null || a == null) {
      Logger.info("Couldn't find tags for " + viewArea + " : " + s + ", " + z + ", " + a);
      return;
    }

    double xp = viewArea.getX();
    double yp = viewArea.getY();
    double xs = viewArea.getWidth();
    double ys = viewArea.getHeight();
    double pw = frame.getWidth();
    double ph = frame.getHeight();
    double zf = Float.parseFloat(z);
    // Example: with a 1000x600 frame and a 500x400 area, ZOOM_TO_FIT gives min(2, 1.5) = 1.5. An
    // unknown mode keeps the parsed zoom.
    switch (s) {
      case "NONE":
        zf = 1;
        break;
      case "SPECIFIED_ZOOM":
        // as it is
        break;
      case "ZOOM_TO_FIT":
        zf = Math.min(pw / xs, ph / ys);
        break;
      case "SHRINK_TO_FIT":
        zf = Math.min(zf, ph / ys);
        zf = Math.min(zf, pw / xs);
        break;
      case "ZOOM_TO_HEIGHT":
        zf = ph / ys;
        break;
      case "ZOOM_TO_WIDTH":
        zf = pw / xs;
        break;
      case "SHRINK_TO_HEIGHT":
        zf = Math.min(zf, ph / ys);
        break;
      case "SHRINK_TO_WIDTH":
        zf = Math.min(zf, pw / xs);
        break;
      default:
    }

    // Continuing the example, the new size is 1000/1.5 ≈ 666.67 by 600/1.5 = 400.
    xs = pw / zf;
    ys = ph / zf;


    // CENTER on an area at (300,200) with that new size gives x = 300 − 333.33 = −33.33 and y =
    // 200 − 200 = 0. An unknown alignment leaves the position as it was.
    switch (a) {
      case "TOP_LEFT":
        // nothing
        break;
      case "TOP_RIGHT":
        xp = xp - xs;
        break;
      case "BOTTOM_LEFT":
        yp = yp - ys;
        break;
      case "BOTTOM_RIGHT":
        xp = xp - xs;
        yp = yp - ys;
        break;
      case "CENTER":
        xp = xp - xs / 2;
        yp = yp - ys / 2;
      default:
    }

    viewArea.setX(xp);
    viewArea.setY(yp);
    viewArea.setWidth(xs);
    viewArea.setHeight(ys);
  }

  @Override
  public String getUuidStr() {
    return "9f7858c9-b2c8-4ead-9244-fd08833f642b";
  }

}
