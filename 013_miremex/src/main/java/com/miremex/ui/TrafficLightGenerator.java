/*
 * Builds Java source text for the traffic lights of an active object class, to be placed inside a
 * class body. For each traffic light that is not ignored, it appends a public field and a private
 * factory method that returns an anonymous subclass of the engine traffic light class, built from
 * the light's lines, its phase count and its signal states per line. Where durations or a
 * phase-change action exist, it adds override methods that call helper methods emitted after the
 * factory. The user-written code for those is wrapped in beginPlace/endPlace calls on a
 * TrafficLightCodePlaceWriter under keys that name the property. Every line break comes from the
 * per-instance lineSeparator.
 */
package com.miremex.ui;

import com.miremex.codegen.EngineClassNames;
import com.miremex.codegen.IModelGenerationContext;
import com.miremex.codegen.markup.ICodePlace;
import com.miremex.objectmodel.elements.ICodeValue;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.graphical.markup.road.ITrafficLightLine;
import com.miremex.objectmodel.elements.graphical.markup.road.OMTrafficLight;
import com.miremex.objectmodel.elements.graphical.markup.road.TrafficLightState;
import com.miremex.objectmodel.elements.util.ModelUtilities;

import java.util.List;

/**
 * Generator of {@link OMTrafficLight}.
 */
public class TrafficLightGenerator extends CodeGeneratorBase {

  /**
  * Line separator for the generator currently being created by {@link #withLineSeparator(String)};
  * {@code null} otherwise.
  */
  protected static String overrideLineSeparator;

  /**
  * Use this method to capture generators with custom line separator.
  * 
  * @param newLineSeparator
  * @return a custom generator that uses {@code newLineSeparator} for line separator
  */
  public synchronized static TrafficLightGenerator withLineSeparator(String newLineSeparator) {
    // The field initializers read the static override while the constructor runs, so it is set
    // just before new and cleared right after; synchronized keeps two concurrent calls from
    // picking up each other's separator.
    overrideLineSeparator = newLineSeparator;
    TrafficLightGenerator generator = new TrafficLightGenerator();
    overrideLineSeparator = null;
    return generator;
  }
  
  @Override
  protected String getLineSeparator() {
    return lineSeparator;
  }
  
  /**
   * Without an override, the JVM line.separator property is used. Instance initializers run in
   * textual order, and every fragment that uses the separator is declared after this field, so
   * each of them sees its value.
   */
  public final String lineSeparator = overrideLineSeparator == null ? System.getProperties().getProperty("line.separator"): overrideLineSeparator;
  protected final String empty = "" ;
  protected final String newline = lineSeparator;
  // javadoc
  protected final String javadocStart = "/**";
  protected final String javadocLine = " * ";
  protected final String javadocEnd = " */ ";
  protected final String serialVersionUidPrefix = "private static final long serialVersionUID = " ;
  protected final String longSuffix = "L;" ;
  protected final String openAngle = "<" ;
  protected final String commaSeparator = ", " ;
  protected final String space = " " ;
  protected final String closeAngle = ">" ;
  protected final String indent = lineSeparator + "\t" ;
  protected final String publicMethodPrefix = lineSeparator + "  public " ;
  protected final String privateFieldPrefix = ";" + lineSeparator + "  private " ;
  protected final String underscorePrefix = " _" ;
  /**
   * Together with underscorePrefix and the light's name this forms the factory method name, for
   * example _tl1_xjal().
   */
  protected final String selfFactoryStart = "_xjal() {" + lineSeparator + "\treturn new " ;
  protected final String openParen = "(" ;
  protected final String newKeyword = "new " ;
  protected final String arrayInitStart = "[] {" ;
  protected final String arrayItemIndent = lineSeparator + "      " ;
  protected final String comma = "," ;
  protected final String arrayInitEnd = lineSeparator + "    }" ;
  protected final String nullArrayCast = "[]) null" ;
  protected final String doubleArrayPrefix = ", new double[" ;
  /**
   * Closes the size of the durations array and opens the two-dimensional signal array, which has
   * one row per line.
   */
  protected final String signalArrayPrefix = "], new TrafficLightSignal[][] {" ;
  protected final String signalRowStart = lineSeparator + "\t\t\t\t\t{ " ;
  protected final String signalRowEnd = " }," ;
  protected final String factoryEnd = lineSeparator + "\t\t}) {" ;
  protected final String overrideAnnotation = lineSeparator + "    @Override" ;
  protected final String methodIndent = lineSeparator + "    ";
  /**
   * Emitted inside the anonymous subclass; the generated body passes this and the index on to the
   * helper named _<light>_phaseDuration_xjal.
   */
  protected final String phaseDurationMethodStart = lineSeparator + "    public double calcPhaseDurationInSeconds(int index) {" + lineSeparator + "        return _" ;
  protected final String phaseDurationMethodEnd = "_phaseDuration_xjal(this, index);" + lineSeparator + "    }" ;
  protected final String onPhaseChangedMethodStart = lineSeparator + "    public void onPhaseChanged(int currentPhaseIndex) {" + lineSeparator + "        _" ;
  protected final String onPhaseChangedMethodEnd = "_onPhaseChanged_xjal(this, currentPhaseIndex);" + lineSeparator + "    }" ;
  protected final String anonymousClassEnd = lineSeparator + "    };" + lineSeparator + "  }" ;
  protected final String javadocBlockStart = lineSeparator + lineSeparator + "  /**" + lineSeparator + "   * <i>";
  protected final String javadocBlockEnd = "</i>" + lineSeparator + "   */";
  protected final String javadocIndent = lineSeparator + "  ";
  protected final String phaseDurationField = lineSeparator + "  public double _";
  protected final String phaseDurationSwitchStart = "_phaseDuration_xjal(TrafficLight self, int index) {" + lineSeparator + "\tswitch (index) {";
  protected final String caseStart = lineSeparator + "\t  case ";
  protected final String caseBodyStart = ": {" + lineSeparator + "\t\treturn ";
  protected final String caseEnd = lineSeparator + ";" + lineSeparator + "\t  }";
  /**
   * The generated switch throws IndexOutOfBoundsException for an index with no case, that is, any
   * index outside 0 to the number of durations minus one.
   */
  protected final String switchEnd = lineSeparator + "\t}" + lineSeparator + "\tthrow new IndexOutOfBoundsException();" + lineSeparator + "  }";
  protected final String tab = "\t";
  protected final String javadocBlockStartIndented = lineSeparator + "  " + lineSeparator + "  /**" + lineSeparator + "   * <i>";
  protected final String onPhaseChangedField = lineSeparator + "  public void _";
  protected final String onPhaseChangedBodyStart = "_onPhaseChanged_xjal(TrafficLight self, int currentPhaseIndex) {" + lineSeparator + "\t";
  protected final String methodEnd = lineSeparator + "  }";
  
  /**
   * If the element has no traffic lights that are not ignored, the result is just the leading
   * indent, a line separator followed by a tab.
   */
  public String generateTrafficLights(OMModel model, OMActiveObjectClass element, List<ICodePlace> expressionPlaces, final IModelGenerationContext context) {
    StringBuffer sb = new StringBuffer();
    String empty =  "";
    sb.append(empty);
    
    class Checkpoint {
      int startPosition = 0;
      boolean changed = false;
      
      void reset() {
        startPosition = sb.length();
        changed = false;        
      }
      
      void markChanged() {
        changed = true;
      }
      
      /**
       * If changed since latest checkpoint, just resets to current location.
       * Otherwise deletes all writes and resets to current location.
       * @return true if already changed
       */
      boolean rollbackIfUnchanged() {
        boolean result = changed;
        if (!changed) {
          sb.delete(startPosition, sb.length());
        }
        reset();
        return result;
      }
    }
    Checkpoint cp = new Checkpoint();
    
    TrafficLightCodePlaceWriter ceWriter = new TrafficLightCodePlaceWriter(this, sb, expressionPlaces, context, model);
    
    sb.append(indent);

    // Ignored traffic lights produce no code at all.
    List<OMTrafficLight> trafficLights = ModelUtilities.filterIgnored(element.getTrafficLights());
    for(OMTrafficLight tl : trafficLights) {

      String trafficLightClazzName = EngineClassNames.getEngineClassSimpleName(tl);
      // Engine constant for the line type, used as the element type of the lines array.
      String trafficLineEnumName = ModelCodegenUtils.getEngineConstant(tl.getType());
      // For a light named tl1 of engine class C, this part produces "public C tl1;", then "private
      // C _tl1_xjal() {" and "return new C(" on the following lines.
      sb.append(publicMethodPrefix);
      sb.append(trafficLightClazzName);
      sb.append(space);
      sb.append(tl.getName());
      sb.append(privateFieldPrefix);
      sb.append(trafficLightClazzName);
      sb.append(underscorePrefix);
      sb.append(tl.getName());
      sb.append(selfFactoryStart);
      sb.append(trafficLightClazzName);
      sb.append(openParen);
      // Only lines that are not ignored go into the array, for example "new T[] { L1, L2, }" (the
      // trailing comma is legal in Java). With no such lines, a cast null "(T[]) null" is passed,
      // so the argument still has an array type.
      List<ITrafficLightLine> engineLines = ModelUtilities.filterIgnored(tl.getLines());
      // lines
      if (!engineLines.isEmpty()) {
        sb.append(newKeyword);
        sb.append(trafficLineEnumName);
        sb.append(arrayInitStart);
        for(ITrafficLightLine engLine: engineLines) {
          sb.append(arrayItemIndent);
          sb.append(engLine.getName());
          sb.append(comma);
        }
        sb.append(arrayInitEnd);
      } else {
        sb.append(openParen);
        sb.append(trafficLineEnumName);
        sb.append(nullArrayCast);
      }
      // durations
      sb.append(doubleArrayPrefix);
      // Only the count goes into new double[n]; the actual durations come from the generated
      // calcPhaseDurationInSeconds override.
      sb.append(tl.getDurations().size());
      
      sb.append(signalArrayPrefix);
      // Iterates over all lines by index rather than over engineLines, so i stays aligned with
      // getStates(); rows for ignored lines are left out. Each row lists its states with a
      // trailing comma, for example "{ A, B,  },".
      for(int i = 0; i < tl.getLines().size(); i++){
        ITrafficLightLine engLine = tl.getLines().get(i);
        if (ModelUtilities.isNotIgnored((OMAbstractModelElement) engLine)) {
          sb.append(signalRowStart);
            for(TrafficLightState state : tl.getStates().get(i)) {
              
                sb.append(ModelCodegenUtils.getEngineConstant(state));
                sb.append(", ");
            }
            sb.append(signalRowEnd);
        }
      }
    
      // Closes the signal array and the constructor arguments, then opens the body of the
      // anonymous subclass.
      sb.append(factoryEnd);
      // Uses the same condition as the helper method emitted below, so the generated call always
      // has a helper to call.
      if (!tl.getDurations().isEmpty()) {
        sb.append(overrideAnnotation);
        sb.append(methodIndent);
        sb.append("@MireMexInternalCodegenAPI");
        sb.append(phaseDurationMethodStart);
        sb.append(tl.getName());
        sb.append(phaseDurationMethodEnd);
      }
      
      // Mirrors the condition used for the _onPhaseChanged_xjal helper further down, for the same
      // reason.
      if (hasCodeValue(tl.getOnPhaseChangeAction())) {
        sb.append(overrideAnnotation);
        sb.append(methodIndent);
        sb.append("@MireMexInternalCodegenAPI");
        sb.append(onPhaseChangedMethodStart);
        sb.append(tl.getName());
        sb.append(onPhaseChangedMethodEnd);
      }
      
      // Closes the anonymous class, the return statement and the factory method.
      sb.append(anonymousClassEnd);
      
      // phase duration method with javadoc
      if (!tl.getDurations().isEmpty()) {

        sb.append(javadocBlockStart);
        sb.append(CodegenMessages.generatedMethodComment);
        sb.append(javadocBlockEnd);
        sb.append(javadocIndent);
        sb.append("@MireMexInternalCodegenAPI");
  
        sb.append(phaseDurationField);
        sb.append(tl.getName());
        sb.append(phaseDurationSwitchStart);
        // One case per duration index: two durations give case 0 and case 1, and any other index
        // reaches the throw. The user expression sits on its own line, and caseEnd puts the
        // semicolon after it, so each duration must be a single expression.
        for(int i = 0; i < tl.getDurations().size(); i++) {
          sb.append(caseStart);
          sb.append(i);
          sb.append(caseBodyStart);
          // The place key carries the index, for example TRAFFIC_LIGHT_DURATIONS0 for the first
          // duration.
          ceWriter.beginPlace(tl,"TRAFFIC_LIGHT_DURATIONS" + i);
          sb.append(newline);
          // Every entry of getDurations must be an ICodeValue, or this cast throws
          // ClassCastException.
          sb.append(ModelCodegenUtils.getCodeValueText((ICodeValue) tl.getDurations().get(i)));
          sb.append(space);
          ceWriter.endPlace();
          sb.append(caseEnd);
        }
        sb.append(switchEnd);
      }
      
      // A tab is appended after each traffic light, whether or not any helper methods were
      // emitted.
      sb.append(tab);
      
      if (hasCodeValue(tl.getOnPhaseChangeAction())) {

        sb.append(javadocBlockStartIndented);
        sb.append(CodegenMessages.generatedMethodComment);
        sb.append(javadocBlockEnd);
        sb.append(javadocIndent);
        sb.append("@MireMexInternalCodegenAPI");
  
        sb.append(onPhaseChangedField);
        sb.append(tl.getName());
        sb.append(onPhaseChangedBodyStart);
        // The action text becomes the body of a void helper method that methodEnd closes, so it
        // must be a sequence of statements.
        ceWriter.beginPlace(tl,"TRAFFIC_LIGHT_ON_PHASE_CHANGED_ACTION");
        sb.append(newline);
        sb.append(ModelCodegenUtils.getCodeValueText(tl.getOnPhaseChangeAction()));
        sb.append(space);
        ceWriter.endPlace();
        sb.append(methodEnd);
      }
    }

    return sb.toString();
  }
}
