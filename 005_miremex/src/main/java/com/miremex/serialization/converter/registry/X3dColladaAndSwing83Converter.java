/*
 * Brings 3D content and presentation code up to date. It first converts the model's 3D object
 * files to Collada. Any exception there becomes a warning naming the model plus a log entry, and
 * the remaining steps still run. Next it renames getPresentation() calls in code fields to
 * getExperimentHost(). Last, it makes every color in the 3D objects' color tables fully opaque.
 */
package com.miremex.serialization.converter.registry;

import com.miremex.codefield.CodeProcessingUtils;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.serialization.converter.IOldModelConverter;
import com.miremex.ui.ConversionMessageTypes;
import com.miremex.ui.ColladaConversionUtils;
import com.miremex.ui.ConversionMessage;
import com.miremex.util.Logger;

import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;
import java.util.regex.Pattern;

import org.javatuples.Pair;

public class X3dColladaAndSwing83Converter implements IOldModelConverter {

  /**
   * \b stops matches inside longer identifiers, and group 1 keeps the original parentheses and
   * spacing. In the registry list this converter comes after ViewAreaFrameAndZoomConverter802,
   * whose rules match getPresentation().
   */
  private List<Pair<Pattern, String>> experimentHostRules = Arrays.asList(
      new Pair<>(Pattern.compile("\\bgetPresentation" + "(\\s*\\(\\s*\\))"), "getExperimentHost$1")
  );

  /**
   * Converts the given model.
   *
   * @param model    The model for conversion
   * @param bus It is a bus, where you can send any serialization errors or warnings that appear on
   *                 the process.
   */
  @Override
  public void process(OMModel model, Consumer<ConversionMessage> bus) {
    // The broad catch means a failed 3D conversion still lets the code rewrite and color changes
    // run.
    try {
      ColladaConversionUtils.convertModelObjects(model, bus);
    } catch (Exception e) {
      String message = String.format(
          "Failed to convert 3D Object file in \"%s\" model to Collada format: " +
              "it will not be displayed in the model. Try converting this file in any third-party software.",
          model.getName()
      );
      bus.accept(new ConversionMessage(model, ConversionMessageTypes.WARNING, message));
      Logger.info(message, e);
    }
    CodeProcessingUtils.changeCodeFieldsDeep(model, experimentHostRules);
    // OR-ing with 0xFF000000 sets only the top eight bits and leaves RGB untouched, so 0x00336699
    // becomes 0xFF336699. Objects with no table and mappings with no color are skipped.
    ModelUtilities.get3DObjects(model, false).stream()
        .filter(object3D -> object3D.getColorTable() != null)
        .flatMap(obj -> obj.getColorTable().stream())
        .filter(mapping -> mapping.getColor() != null)
        .forEach(mapping -> mapping.setColor(mapping.getColor() | 0xFF000000)); // Set transparency = 0 for all colors of color mapping
  }

  @Override
  public String getUuidStr() {
    return "3325dc48-3ad4-41e3-836f-dfd0e98fe1ed";
  }

}
