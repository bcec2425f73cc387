package com.miremex.serialization.converter.registry;

import com.miremex.codefield.CodeProcessingUtils;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.serialization.converter.IOldModelConverter;
import com.miremex.ui.ConversionMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.regex.Pattern;

import org.javatuples.Pair;

/**
 * Replaces references to RoadEnd.Type in code fields with PathEndType.
 */
public class RoadEndType83Converter implements IOldModelConverter {

  /**
   * The first group captures only a zero-width word boundary, so "$1" adds nothing back;
   * "RoadEnd.Type.X" becomes "PathEndType.X". "MyRoadEnd.Type.X" and a bare "RoadEnd.Type" without
   * the trailing dot stay unchanged.
   */
  static final Pair<Pattern, String> roadEndTypeRule = new Pair<>(
      Pattern.compile("(\\b)(RoadEnd\\.Type\\.)"), "$1PathEndType.");

  private List<Pair<Pattern, String>> replacementRules = new ArrayList<>();

  public RoadEndType83Converter() {
    replacementRules.add(roadEndTypeRule);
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
    CodeProcessingUtils.changeCodeFieldsDeep(model, replacementRules);
  }

  @Override
  public String getUuidStr() {
    return "404652e6-561a-404c-aab2-ab7415f40ef5";
  }

}
