/*
 * Warns when a model uses a CAD drawing that is too large to render comfortably. It walks the
 * model's containers recursively, going down only through container elements, levels and groups,
 * and looks for CAD drawings. For each drawing, it resolves the file path and skips the drawing if
 * the file is missing or no valid renderer is found. Otherwise it counts the elements on the
 * drawing's visible layers and posts one warning per drawing whose count reaches the static
 * threshold. A threshold of zero turns the whole check off.
 */
package com.miremex.serialization.converter.registry;

import com.miremex.dxf.CADRenderer;
import com.miremex.dxf.CADRendererRegistry;
import com.miremex.objectmodel.elements.OMAbstractContainerElement;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.graphical.markup.OMLevel;
import com.miremex.objectmodel.elements.graphical.shapes.Group;
import com.miremex.objectmodel.elements.graphical.shapes.OMCADDrawing;
import com.miremex.objectmodel.elements.graphical.shapes.OMCADLayer;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.serialization.converter.IOldModelConverter;
import com.miremex.ui.ConversionMessageTexts;
import com.miremex.ui.ConversionMessageTypes;
import com.miremex.ui.ConversionMessage;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.Consumer;

/**
 * The goal is to warn user about large DXF files using in model.
 */
public class LargeDxfRenderWarningConverter898 implements IOldModelConverter {
  @Override
  public void process(OMModel model, Consumer<ConversionMessage> bus) {
    // With the default threshold of 0, nothing is visited and no message is ever sent.
    if (cad2svgMaximumElementsCount == 0) return;

    ModelUtilities.visitChildrenDeep(model.getContainers(),
        me -> me instanceof OMAbstractContainerElement || me instanceof OMLevel || me instanceof Group,
        me -> {
          if (me instanceof OMCADDrawing) {
            OMCADDrawing drawing = (OMCADDrawing) me;
            Path anyPath = Path.of(drawing.getResourceReference().getFileName());
            // Relative references are resolved against the model folder, so "plan.dxf" in folder
            // "/models/a" becomes "/models/a/plan.dxf".
            if (!anyPath.isAbsolute()) {
              anyPath = Path.of(model.getModelFolder(), anyPath.toString());
            }
            // Missing files are skipped silently, with no message on the bus.
            if (!Files.exists(anyPath)) return;
            CADRenderer renderer = new CADRendererRegistry().getRendererForFile(anyPath.toString());
            if (renderer == null) return;
            if (!renderer.isValid()) return;
            // Only the names of visible layers are passed, so hidden layers do not add to the
            // count.
            long count = renderer.getElementNumber(
                drawing.getLayers().stream().filter(OMCADLayer::isVisible).map(OMCADLayer::getName).toList()
            );

            // The comparison is inclusive: with a threshold of 50000, a count of 50000 warns and
            // 49999 does not.
            if (count < cad2svgMaximumElementsCount) return;

            String message = String.format(ConversionMessageTexts.DXF_TOO_LARGE_WARNING, anyPath);

            bus.accept(new ConversionMessage(model, ConversionMessageTypes.WARNING, me, message));
          }
        }
    );
  }

  @Override
  public String getUuidStr() {
    return "bb27038a-0f3a-48bb-b235-4a44066a14aa";
  }

  /**
   * Static, so one value is shared by every instance.
   */
  public static long cad2svgMaximumElementsCount = 0;
}
