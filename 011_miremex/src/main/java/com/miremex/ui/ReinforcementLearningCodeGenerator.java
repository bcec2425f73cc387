/*
 * Emits the Java source of a reinforcement-learning experiment class as one string, driven by an
 * RLExperiment and its Model. The constructor builds the fixed text fragments once, all with the
 * same line separator. generateSource appends those fragments in a set order to a buffer, mixing
 * in class names, data-field declarations and user-written code taken from the experiment. Each
 * user fragment sits between beginPlace and endPlace calls on a CodePlaceWriter that shares the
 * buffer, the marker list and the checksum. createForSeparator lets a caller pick the line
 * separator through a static field that the constructor reads.
 */
package com.miremex.ui;

import com.miremex.codegen.CommonCodegenUtils;
import com.miremex.codegen.markup.ISourceMarker;
import com.miremex.objectmodel.elements.ITypedElement;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.experiment.ExperimentModelTimeProperties;
import com.miremex.objectmodel.elements.experiment.RLExperiment;
import com.miremex.objectmodel.elements.experiment.SelectionModeForSimultaneousEventsEnum;
import com.miremex.objectmodel.elements.experiment.StopOptionsEnum;
import com.miremex.objectmodel.elements.util.ModelUtilities;

import java.util.List;

public class ReinforcementLearningCodeGenerator
  extends CodeGeneratorBase
{
  /**
   * Sets the static override before constructing, so the constructor picks up the requested
   * separator. It then clears it, so later plain constructions fall back to the system line
   * separator. The method is static synchronized, so two calls through it cannot interleave their
   * set and clear steps.
   */
  public static synchronized ReinforcementLearningCodeGenerator createForSeparator(String separator)
  {
    lineSeparatorOverride = separator;
    ReinforcementLearningCodeGenerator result = new ReinforcementLearningCodeGenerator();
    lineSeparatorOverride = null;
    return result;
  }
  
  /**
   * Read by the constructor; null means the line.separator system property is used instead.
   */
  protected static String lineSeparatorOverride = null;
  /**
   * Separator used by every fragment below that ends a line, so the whole generated file uses one
   * kind of line break.
   */
  public final String lineSeparator;
  protected final String emptyString;
  protected final String newlineAfterEmpty;
  protected final String javadocOpen;
  protected final String newlineAfterJavadocOpen;
  protected final String javadocLinePrefix;
  protected final String newlineAfterJavadocLine;
  protected final String javadocClose;
  protected final String newlineAfterJavadocClose;
  protected final String newlineBeforeSerialVersion;
  protected final String serialVersionPrefix;
  protected final String serialVersionSuffix;
  protected final String newlineAfterSerialVersion;
  protected final String genericOpen;
  protected final String typeArgSeparator;
  protected final String newlineAfterGenericOpen;
  protected final String spaceOne;
  protected final String newlineAfterSpace;
  protected final String genericClose;
  protected final String packageKeyword;
  protected final String packageTerminator;
  protected final String newlineAfterPackage;
  protected final String importBlock;
  protected final String newlineAfterImportBlock;
  protected final String spaceTwo;
  protected final String newlineAfterImport;
  protected final String newlineBeforeClass;
  protected final String publicFinalClassKeyword;
  protected final String extendsReinforcementLearning;
  protected final String superTypeSeparatorOne;
  protected final String superTypeDotOne;
  protected final String superTypeSeparatorTwo;
  protected final String superTypeDotTwo;
  protected final String superTypeSeparatorThree;
  protected final String superTypeDotThree;
  protected final String classBodyOpen;
  protected final String publicStaticClassOpen;
  protected final String extendsDataClass;
  protected final String dataClassBodyOpen;
  protected final String publicFieldOpen;
  protected final String spaceThree;
  protected final String semicolonOne;
  protected final String dataClassClose;
  protected final String publicMemberOpen;
  protected final String constructorOpen;
  protected final String learningAgentInterfaceOpen;
  protected final String interfaceDotOne;
  protected final String interfaceSeparatorOne;
  protected final String interfaceDotTwo;
  protected final String interfaceSeparatorTwo;
  protected final String interfaceDotThree;
  protected final String constructorSuperCall;
  protected final String publicCreateRootOpen;
  protected final String createRootBody;
  protected final String createRootEnd;
  protected final String publicCreateObservationOpen;
  protected final String createObservationBody;
  protected final String createObservationEnd;
  protected final String publicCreateActionOpen;
  protected final String createActionBody;
  protected final String createActionEnd;
  protected final String publicCreateConfigurationOpen;
  protected final String createConfigurationBody;
  protected final String createConfigurationEnd;
  protected final String overrideAnnotationOne;
  protected final String checkStopConditionSignature;
  protected final String checkStopConditionReturn;
  protected final String newlineBeforeStopCondition;
  protected final String spaceFour;
  protected final String checkStopConditionEnd;
  protected final String overrideAnnotationTwo;
  protected final String getObservationSignature;
  protected final String getObservationSeparator;
  protected final String getObservationSignatureEnd;
  protected final String indentObservation;
  protected final String spaceFive;
  protected final String nullInitializer;
  protected final String newlineBeforeObservationCode;
  protected final String spaceSix;
  protected final String observationNullCheckOpen;
  protected final String observationAssignOpen;
  protected final String assignOperator;
  protected final String observationAssignEnd;
  protected final String applyActionPrefix;
  protected final String applyActionSignature;
  protected final String applyActionSeparator;
  protected final String applyActionSignatureEnd;
  protected final String indentAction;
  protected final String spaceSeven;
  protected final String actionFieldAccess;
  protected final String semicolonTwo;
  protected final String newlineBeforeActionCode;
  protected final String spaceEight;
  protected final String applyActionEnd;
  protected final String applyConfigurationSignature;
  protected final String applyConfigurationSeparator;
  protected final String applyConfigurationNullCheck;
  protected final String indentConfiguration;
  protected final String spaceNine;
  protected final String configurationFieldAccess;
  protected final String semicolonThree;
  protected final String newlineBeforeConfigurationCode;
  protected final String spaceTen;
  protected final String setupEngineEnd;
  protected final String indentEngine;
  protected final String setupEngineSignature;
  protected final String setAtolPrefix;
  protected final String setRtolPrefix;
  protected final String setTtolPrefix;
  protected final String setHtolPrefix;
  protected final String setSolverOdePrefix;
  protected final String setSolverNaePrefix;
  protected final String setSolverDaePrefix;
  protected final String closeCallOne;
  protected final String setVMethodsPrefix;
  protected final String setSimultaneousEventsPrefix;
  protected final String setStartTimePrefix;
  protected final String setTimeUnitPrefix;
  protected final String setStartDatePrefix;
  protected final String closeCallTwo;
  protected final String setStopDatePrefix;
  protected final String closeCallThree;
  protected final String setStopTimePrefix;
  protected final String closeCallFour;
  protected final String setupEngineClose;
  protected final String overrideInitRandom;
  protected final String indentRandom;
  protected final String initRandomSignature;
  protected final String setDefaultRandomGeneratorCall;
  protected final String setSeedPrefix;
  protected final String closeCallFive;
  protected final String customGeneratorPrefix;
  protected final String newlineBeforeGeneratorCode;
  protected final String spaceEleven;
  protected final String setCustomGeneratorCall;
  protected final String initRandomEnd;
  protected final String mainSignature;
  protected final String exVariableNew;
  protected final String mainBodyEnd;
  protected final String newlineAfterSource;
  
  public ReinforcementLearningCodeGenerator()
  {
    // Must be assigned first, because each later fragment concatenates it; with an override of
    // "\n", for example, packageTerminator becomes ";\n".
    this.lineSeparator = ((lineSeparatorOverride == null) ? System.getProperties().getProperty("line.separator") : lineSeparatorOverride);
    this.emptyString = "";
    this.newlineAfterEmpty = this.lineSeparator;
    this.javadocOpen = "/**";
    this.newlineAfterJavadocOpen = this.lineSeparator;
    this.javadocLinePrefix = " * ";
    this.newlineAfterJavadocLine = this.lineSeparator;
    this.javadocClose = " */ ";
    this.newlineAfterJavadocClose = this.lineSeparator;
    this.newlineBeforeSerialVersion = this.lineSeparator;
    this.serialVersionPrefix = "private static final long serialVersionUID = ";
    this.serialVersionSuffix = "L;";
    this.newlineAfterSerialVersion = this.lineSeparator;
    this.genericOpen = "<";
    this.typeArgSeparator = ", ";
    this.newlineAfterGenericOpen = this.lineSeparator;
    this.spaceOne = " ";
    this.newlineAfterSpace = this.lineSeparator;
    this.genericClose = ">";
    this.packageKeyword = "package ";
    this.packageTerminator = (";" + this.lineSeparator);
    this.newlineAfterPackage = this.lineSeparator;
    // Fixed imports appended after the ones ImportHeaderBuilder produces: two static imports from
    // the engine package and the two rl.data wildcard imports, with a blank line between the
    // groups.
    this.importBlock = (this.lineSeparator + "import static com.miremex.engine.ExperimentOptimization.createOptimization;" + this.lineSeparator + "import static com.miremex.engine.Utilities.*;" + this.lineSeparator + "" + this.lineSeparator + "import com.miremex.rl.data.*;" + this.lineSeparator + "import com.miremex.rl.data.types.*;" + this.lineSeparator + "");
    
    this.newlineAfterImportBlock = this.lineSeparator;
    this.spaceTwo = " ";
    this.newlineAfterImport = this.lineSeparator;
    this.newlineBeforeClass = this.lineSeparator;
    this.publicFinalClassKeyword = (this.lineSeparator + "public final class ");
    
    this.extendsReinforcementLearning = " extends ExperimentReinforcementLearning<";
    
    this.superTypeSeparatorOne = ", ";
    this.superTypeDotOne = ".";
    this.superTypeSeparatorTwo = ", ";
    this.superTypeDotTwo = ".";
    this.superTypeSeparatorThree = ", ";
    this.superTypeDotThree = ".";
    this.classBodyOpen = "> {";
    
    this.publicStaticClassOpen = (this.lineSeparator + this.lineSeparator + "\tpublic static class ");
    
    this.extendsDataClass = " extends com.miremex.rl.data.";
    this.dataClassBodyOpen = " {";
    this.publicFieldOpen = (this.lineSeparator + "\t\tpublic ");
    this.spaceThree = " ";
    this.semicolonOne = ";";
    this.dataClassClose = (this.lineSeparator + "\t}");
    this.publicMemberOpen = (this.lineSeparator + this.lineSeparator + "\tpublic ");
    // Closes an empty no-argument constructor and opens the next public member, which
    // generateSource completes as the constructor taking a LearningAgentInterface; the generated
    // main relies on the no-argument form.
    this.constructorOpen = ("() {" + this.lineSeparator + "\t}" + this.lineSeparator + this.lineSeparator + "\tpublic ");
    
    this.learningAgentInterfaceOpen = "(LearningAgentInterface<";
    this.interfaceDotOne = ".";
    this.interfaceSeparatorOne = ", ";
    this.interfaceDotTwo = ".";
    this.interfaceSeparatorTwo = ", ";
    this.interfaceDotThree = ".";
    // Passes the agent interface on to the superclass constructor, then writes the @Override and
    // indentation that precede the createRoot method.
    this.constructorSuperCall = ("> learningAgentInterface) {" + this.lineSeparator + "\t\tsuper(learningAgentInterface);" + this.lineSeparator + "\t}" + this.lineSeparator + "" + this.lineSeparator + "\t@Override" + this.lineSeparator + "\t");
    
    this.publicCreateRootOpen = (this.lineSeparator + "\tpublic ");
    this.createRootBody = (" createRoot(Engine engine) {" + this.lineSeparator + "\t\treturn new ");
    
    // The generated createRoot passes null for the two trailing constructor arguments of the
    // active class; the fragment ends with the @Override for the next factory method.
    this.createRootEnd = ("( engine, null, null );" + this.lineSeparator + "\t}" + this.lineSeparator + "\t" + this.lineSeparator + "\t@Override" + this.lineSeparator + "\t");
    
    this.publicCreateObservationOpen = (this.lineSeparator + "\tpublic ");
    this.createObservationBody = (" createObservation() {" + this.lineSeparator + "\t\treturn new ");
    
    this.createObservationEnd = ("();" + this.lineSeparator + "\t}" + this.lineSeparator + "\t" + this.lineSeparator + "\t@Override" + this.lineSeparator + "\t");
    
    this.publicCreateActionOpen = (this.lineSeparator + "\tpublic ");
    
    this.createActionBody = (" createAction() {" + this.lineSeparator + "\t\treturn new ");
    
    this.createActionEnd = ("();" + this.lineSeparator + "\t}" + this.lineSeparator + "\t" + this.lineSeparator + "\t@Override" + this.lineSeparator + "\t");
    
    this.publicCreateConfigurationOpen = (this.lineSeparator + "\tpublic ");
    
    this.createConfigurationBody = (" createConfiguration() {" + this.lineSeparator + "\t\treturn new ");
    this.createConfigurationEnd = ("();" + this.lineSeparator + "\t}" + this.lineSeparator + "");
    
    this.overrideAnnotationOne = (this.lineSeparator + "\t@Override" + this.lineSeparator + "\t");
    
    this.checkStopConditionSignature = (this.lineSeparator + "\tpublic boolean checkEpisodeStopCondition(");
    
    this.checkStopConditionReturn = (" root) {" + this.lineSeparator + "\t\treturn ");
    
    this.newlineBeforeStopCondition = this.lineSeparator;
    this.spaceFour = " ";
    
    // The semicolon sits on its own line after the user's condition text, so the condition must be
    // a single expression, and a trailing line comment inside it cannot swallow the semicolon.
    this.checkStopConditionEnd = (this.lineSeparator + "\t\t;" + this.lineSeparator + "\t}" + this.lineSeparator + "");
    
    this.overrideAnnotationTwo = (this.lineSeparator + "\t@Override" + this.lineSeparator + "\t");
    
    this.getObservationSignature = (this.lineSeparator + "\tpublic void getObservation(");
    
    this.getObservationSeparator = " root, ";
    this.getObservationSignatureEnd = " observation) {";
    this.indentObservation = (this.lineSeparator + "\t\t");
    this.spaceFive = " ";
    this.nullInitializer = " = null;";
    this.newlineBeforeObservationCode = this.lineSeparator;
    this.spaceSix = " ";
    
    this.observationNullCheckOpen = (this.lineSeparator + "\t\tif ( ");
    
    this.observationAssignOpen = " != null ) { observation.";
    this.assignOperator = " = ";
    this.observationAssignEnd = "; }";
    // Closes getObservation and starts the @Override for applyAction. The closing brace of each
    // generated hook method is carried by the next method's leading fragment, so removing or
    // reordering these fragments breaks the brace nesting.
    this.applyActionPrefix = (this.lineSeparator + "\t}" + this.lineSeparator + "" + this.lineSeparator + "\t@Override" + this.lineSeparator + "\t");
    
    this.applyActionSignature = (this.lineSeparator + "\tpublic void applyAction(");
    
    this.applyActionSeparator = " root, ";
    this.applyActionSignatureEnd = " action) {";
    this.indentAction = (this.lineSeparator + "\t\t");
    this.spaceSeven = " ";
    
    this.actionFieldAccess = " = action.";
    this.semicolonTwo = ";";
    this.newlineBeforeActionCode = this.lineSeparator;
    this.spaceEight = " ";
    this.applyActionEnd = (this.lineSeparator + "\t}" + this.lineSeparator + "" + this.lineSeparator + "\t@Override" + this.lineSeparator + "\t");
    
    this.applyConfigurationSignature = (this.lineSeparator + "\tpublic void applyConfiguration(");
    
    this.applyConfigurationSeparator = " root, ";
    // The generated applyConfiguration returns at once when given a null configuration, so the
    // field copies and user code that follow run only with a configuration object.
    this.applyConfigurationNullCheck = " configuration) {" + this.lineSeparator + "\t\tif (configuration == null) {" + this.lineSeparator + "\t\t\treturn;" + this.lineSeparator + "\t\t}";
    
    this.indentConfiguration = (this.lineSeparator + "\t\t");
    this.spaceNine = " ";
    
    this.configurationFieldAccess = " = configuration.";
    this.semicolonThree = ";";
    this.newlineBeforeConfigurationCode = this.lineSeparator;
    this.spaceTen = " ";
    // Closes applyConfiguration and writes the @Override for setupEngine_xjal, switching from tab
    // to two-space indentation for the engine and random-generator methods.
    this.setupEngineEnd = (this.lineSeparator + "\t}" + this.lineSeparator + "  " + this.lineSeparator + "  @Override");
    
    this.indentEngine = (this.lineSeparator + "  ");
    
    this.setupEngineSignature = (this.lineSeparator + "  public void setupEngine_xjal(Engine engine) {");
    
    this.setAtolPrefix = (this.lineSeparator + "    engine.setATOL( ");
    
    // Each engine setter prefix from here on begins with " );", which closes the previous call, so
    // the fragments must be appended in this order. ATOL with a and then RTOL with b gives
    // "engine.setATOL( a );" followed by a line "engine.setRTOL( b", and closeCallOne closes the
    // last solver call.
    this.setRtolPrefix = (" );" + this.lineSeparator + "    engine.setRTOL( ");
    
    this.setTtolPrefix = (" );" + this.lineSeparator + "    engine.setTTOL( ");
    
    this.setHtolPrefix = (" );" + this.lineSeparator + "    engine.setHTOL( ");
    
    this.setSolverOdePrefix = (" );" + this.lineSeparator + "    engine.setSolverODE( ");
    
    this.setSolverNaePrefix = (" );" + this.lineSeparator + "    engine.setSolverNAE( ");
    
    this.setSolverDaePrefix = (" );" + this.lineSeparator + "    engine.setSolverDAE( ");
    
    this.closeCallOne = " );";
    this.setVMethodsPrefix = (this.lineSeparator + "    engine.setVMethods( ");
    
    this.setSimultaneousEventsPrefix = (" );" + this.lineSeparator + "    engine.setSimultaneousEventsSelectionMode( ");
    
    this.setStartTimePrefix = (" );" + this.lineSeparator + "" + this.lineSeparator + "    engine.setStartTime( ");
    
    this.setTimeUnitPrefix = (" );" + this.lineSeparator + "    engine.setTimeUnit( ");
    
    this.setStartDatePrefix = (" );" + this.lineSeparator + "    engine.setStartDate( ");
    
    this.closeCallTwo = " );";
    // Has no leading close, because setStartDate is already closed by closeCallTwo before either
    // stop setter is appended; each stop setter carries its own closing fragment.
    this.setStopDatePrefix = (this.lineSeparator + "    engine.setStopDate( ");
    
    this.closeCallThree = " );";
    this.setStopTimePrefix = (this.lineSeparator + "    engine.setStopTime( ");
    
    this.closeCallFour = " );";
    
    this.setupEngineClose = (this.lineSeparator + "  }" + this.lineSeparator + "");
    
    this.overrideInitRandom = (this.lineSeparator + "  @Override");
    
    this.indentRandom = (this.lineSeparator + "  ");
    this.initRandomSignature = (this.lineSeparator + "  public void initDefaultRandomNumberGenerator(Engine _e) {");
    
    this.setDefaultRandomGeneratorCall = (this.lineSeparator + "    _e.setDefaultRandomGenerator( new java.util.Random() );");
    
    this.setSeedPrefix = (this.lineSeparator + "    _e.getDefaultRandomGenerator().setSeed( ");
    
    this.closeCallFive = " );";
    this.customGeneratorPrefix = (this.lineSeparator + "\tjava.util.Random _g = ");
    
    this.newlineBeforeGeneratorCode = this.lineSeparator;
    this.spaceEleven = " ";
    // Ends the user's generator text with a semicolon on a new line, so the custom code must be
    // one expression assignable to java.util.Random; _g is then installed as the default
    // generator.
    this.setCustomGeneratorCall = (this.lineSeparator + ";\t" + this.lineSeparator + "    _e.setDefaultRandomGenerator( _g );");
    
    this.initRandomEnd = (this.lineSeparator + "  }" + this.lineSeparator + "" + this.lineSeparator + "\t");
    
    this.mainSignature = (this.lineSeparator + "\tpublic static void main(String[] args) {" + this.lineSeparator + "\t\t");
    
    this.exVariableNew = " ex = new ";
    // The generated main builds the experiment through its no-argument constructor, passes in the
    // command-line arguments and runs it. This fragment also holds the closing brace of the outer
    // class.
    this.mainBodyEnd = ("();" + this.lineSeparator + "\t\tex.setCommandLineArguments_xjal( args );" + this.lineSeparator + "\t\tex.run();" + this.lineSeparator + "\t}" + this.lineSeparator + "}");
    
    this.newlineAfterSource = this.lineSeparator;
  }
  
  /**
   * Returns the separator chosen at construction, including one set through createForSeparator.
   */
  @Override
  protected String getLineSeparator()
  {
    return this.lineSeparator;
  }
  
  /**
   * Builds the whole source in one pass: package and imports, class header, the three nested data
   * classes, constructors and factory methods, the optional stop condition, then the observation,
   * action and configuration hooks, engine setup, random-generator setup and main. Throws
   * IllegalStateException when checksum does not fit the range check or when the random-number
   * generation type matches none of the handled cases.
   */
  public String generateSource(RLExperiment experiment, List<ISourceMarker> markers, long checksum)
  {
    StringBuffer out = new StringBuffer();
    Model model = experiment.getModel();
    
    // Experiment-specific key, passed only to the import builder.
    String elementKey = ModelCodegenUtils.getExperimentPrefix(experiment);
    // Tracks a region of the output that is removed again unless it was committed
    class PendingOutput
    {
      /**
       * Buffer offset where the current region begins; mark resets it to the current end of out.
       */
      int start = 0;
      boolean committed = false;
      
      void mark()
      {
        this.start = out.length();
        this.committed = false;
      }
      
      void commit()
      {
        this.committed = true;
      }
      
      /**
       * Returns whether the region was committed. If it was not, deletes everything appended since
       * mark. In both cases it starts a new region at the current end of the buffer.
       */
      boolean finish()
      {
        boolean was = this.committed;
        if (!this.committed) {
          out.delete(this.start, out.length());
        }
        mark();
        return was;
      }
    }
    new PendingOutput();
    // Given the same buffer, marker list, checksum and model. Each user-written fragment below is
    // bracketed by a beginPlace call, which carries a label naming the fragment, and a matching
    // endPlace call.
    CodePlaceWriter markerWriter = new CodePlaceWriter(this, out, markers, checksum, model);
    
    out.append("package ");
    out.append(model.getJavaPackageName());
    out.append(this.packageTerminator);
    
    out.append(this.newlineAfterPackage);
    out.append(ImportHeaderBuilder.defaultInstance.buildImports(model, elementKey));
    out.append(this.importBlock);
    // Import text is optional; when present it is framed as the "Import" place and followed by a
    // space and a line break.
    if (experiment.getImportText() != null)
    {
      markerWriter.beginPlace(experiment, "Import");
      out.append(this.newlineAfterImportBlock);
      out.append(experiment.getImportText());
      out.append(" ");
      markerWriter.endPlace();
      out.append(this.newlineAfterImport);
    }
    String uExperimentJavaClassName = experiment.getName();
    // Root agent type of the experiment, falling back to "Agent" when no active object class is
    // set. It becomes the first type argument and the root parameter type of every hook method.
    String active = experiment.getActiveObjectClass() != null ? experiment.getActiveObjectClass().getName() : "Agent";
    out.append(this.newlineBeforeClass);
    appendDescriptionIndented(out, experiment, 0);
    // For experiment "Train" with active class "Main", this writes public final class Train
    // extends ExperimentReinforcementLearning<Main, Train.Observation, Train.Action,
    // Train.Configuration> {.
    out.append(this.publicFinalClassKeyword);out.append(uExperimentJavaClassName);out.append(" extends ExperimentReinforcementLearning<");
    out.append(active);out.append(", ");
    out.append(uExperimentJavaClassName);
    out.append(".");out.append("Observation");out.append(", ");
    out.append(uExperimentJavaClassName);
    out.append(".");out.append("Action");out.append(", ");
    out.append(uExperimentJavaClassName);
    out.append(".");out.append("Configuration");out.append("> {");
    
    // lists and names are parallel arrays. Index 0 pairs observation data with the nested class
    // Observation, 1 pairs action data with Action, and 2 pairs configuration data with
    // Configuration. Because the array holds raw Lists, the loop below needs an unchecked cast.
    List[] lists = { experiment.getObservationData(), experiment.getActionData(), experiment.getConfigurationData() };
    String[] names = { "Observation", "Action", "Configuration" };
    for (int i = 0; i < lists.length; i++)
    {
      // Emits, for example, public static class Action extends com.miremex.rl.data.Action {, then
      // one public field per data element, then the closing brace from dataClassClose.
      out.append(this.publicStaticClassOpen);out.append(names[i]);out.append(" extends com.miremex.rl.data.");out.append(names[i]);out.append(" {");
      
      for (ITypedElement te : (List<ITypedElement>) lists[i])
      {
        String rt = ModelUtilities.getGeneratedType(te);
        out.append(this.publicFieldOpen);
        // A null or blank generated type falls back to Object: "  " trims to length 0 and gives
        // Object, while "double" is kept. The action and configuration locals below repeat the
        // same rule.
        out.append(rt != null ? (rt.trim().length() > 0) ? rt : "Object" : "Object");
        out.append(" ");out.append(te.getName());out.append(";");
      }
      out.append(this.dataClassClose);
    }
    
    out.append(this.publicMemberOpen);out.append(uExperimentJavaClassName);out.append(this.constructorOpen);
    out.append(uExperimentJavaClassName);
    out.append("(LearningAgentInterface<");out.append(uExperimentJavaClassName);
    out.append(".");out.append("Observation");out.append(", ");
    out.append(uExperimentJavaClassName);
    out.append(".");out.append("Action");out.append(", ");
    out.append(uExperimentJavaClassName);
    out.append(".");out.append("Configuration");out.append(this.constructorSuperCall);
    
    // Placed after the @Override and indentation that the previous fragment ends with, so each
    // generated member carries both annotations.
    out.append("@MireMexInternalCodegenAPI");
    out.append(this.publicCreateRootOpen);out.append(active);out.append(this.createRootBody);out.append(active);out.append(this.createRootEnd);
    
    out.append("@MireMexInternalCodegenAPI");
    out.append(this.publicCreateObservationOpen);out.append("Observation");out.append(this.createObservationBody);out.append("Observation");
    out.append(this.createObservationEnd);
    
    out.append("@MireMexInternalCodegenAPI");
    out.append(this.publicCreateActionOpen);out.append("Action");out.append(this.createActionBody);out.append("Action");out.append(this.createActionEnd);
    
    out.append("@MireMexInternalCodegenAPI");
    out.append(this.publicCreateConfigurationOpen);out.append("Configuration");out.append(this.createConfigurationBody);
    out.append("Configuration");out.append(this.createConfigurationEnd);
    // The checkEpisodeStopCondition override is emitted only when a stop condition is set;
    // otherwise no such method is generated.
    if (experiment.getStopCondition() != null)
    {
      out.append(this.overrideAnnotationOne);
      out.append("@MireMexInternalCodegenAPI");out.append(this.checkStopConditionSignature);out.append(active);out.append(this.checkStopConditionReturn);
      markerWriter.beginPlace(experiment, "Stop Condition");
      // The user's condition follows "return " on a new line and is framed as the "Stop Condition"
      // place; the trailing space keeps it apart from the closing text.
      out.append(this.newlineBeforeStopCondition);out.append(experiment.getStopCondition());out.append(" ");
      markerWriter.endPlace();out.append(this.checkStopConditionEnd);
    }
    
    out.append(this.overrideAnnotationTwo);
    out.append("@MireMexInternalCodegenAPI");out.append(this.getObservationSignature);out.append(active);out.append(this.getObservationSeparator);
    out.append("Observation");out.append(this.getObservationSignatureEnd);
    // Without observation code, the generated getObservation body stays empty. With it, each
    // observation field gets a local of the boxed form of its type, set to null, because a
    // primitive local cannot hold null. The user code assigns these locals. Afterwards only
    // non-null locals are copied into observation, so fields the code leaves unset are not
    // overwritten.
    if (experiment.getObservationCode() != null)
    {
      for (ITypedElement td : experiment.getObservationData())
      {
        String rt = ModelUtilities.getGeneratedType(td);
        out.append(this.indentObservation);
        out.append(ModelUtilities.getAutoboxedType(rt != null ? rt.trim().length() > 0 ? rt : "Object" : "Object"));
        out.append(" ");out.append(td.getName());out.append(" = null;");
      }
      markerWriter.beginPlace(experiment, "RL Observation Code");
      out.append(this.newlineBeforeObservationCode);out.append(experiment.getObservationCode());out.append(" ");
      markerWriter.endPlace();
      for (ITypedElement td : experiment.getObservationData())
      {
        ModelUtilities.getGeneratedType(td);
        out.append(this.observationNullCheckOpen);out.append(td.getName());
        out.append(" != null ) { observation.");
        out.append(td.getName());out.append(" = ");
        out.append(td.getName());
        out.append("; }");
      }
    }
    out.append(this.applyActionPrefix);
    out.append("@MireMexInternalCodegenAPI");out.append(this.applyActionSignature);out.append(active);out.append(this.applyActionSeparator);
    out.append("Action");out.append(this.applyActionSignatureEnd);
    // Action fields are copied into locals of the same names before the user code runs, so the
    // code reads them as plain variables. These locals keep the declared type unboxed, since none
    // starts as null. Without action code the body stays empty and nothing is copied.
    if (experiment.getActionCode() != null)
    {
      for (ITypedElement td : experiment.getActionData())
      {
        String rt = ModelUtilities.getGeneratedType(td);
        out.append(this.indentAction);
        out.append(rt != null ? (rt.trim().length() > 0) ? rt : "Object" : "Object");
        out.append(" ");out.append(td.getName());out.append(this.actionFieldAccess);
        out.append(td.getName());out.append(this.semicolonTwo);
      }
      markerWriter.beginPlace(experiment, "RL Action Code");
      out.append(this.newlineBeforeActionCode);out.append(experiment.getActionCode());out.append(" ");
      markerWriter.endPlace();
    }
    out.append(this.applyActionEnd);
    out.append("@MireMexInternalCodegenAPI");out.append(this.applyConfigurationSignature);out.append(active);out.append(this.applyConfigurationSeparator);
    out.append("Configuration");out.append(this.applyConfigurationNullCheck);
    // Same pattern as applyAction, reading from configuration; the early null return above is
    // emitted whether or not configuration code exists.
    if (experiment.getConfigurationCode() != null)
    {
      for (ITypedElement td : experiment.getConfigurationData())
      {
        String rt = ModelUtilities.getGeneratedType(td);
        out.append(this.indentConfiguration);
        out.append(rt != null ? (rt.trim().length() > 0) ? rt : "Object" : "Object");
        out.append(" ");out.append(td.getName());out.append(this.configurationFieldAccess);
        out.append(td.getName());out.append(this.semicolonThree);
      }
      markerWriter.beginPlace(experiment, "RL Configuration Code");
      out.append(this.newlineBeforeConfigurationCode);out.append(experiment.getConfigurationCode());
      out.append(" ");markerWriter.endPlace();
    }
    out.append(this.setupEngineEnd);
    
    // Indentation before the annotation. setupEngine_xjal and initDefaultRandomNumberGenerator use
    // two spaces, unlike the tab-indented members above.
    out.append(this.indentEngine);
    out.append("@MireMexInternalCodegenAPI");
    out.append(this.setupEngineSignature);
    
    // Supplies the start time, start date and stop option used below.
    ExperimentModelTimeProperties mtp = experiment.getModelTimeProperties();
    
    // Doubles pass through prepareDoubleForCodegen, and solver choices through their engine
    // constants, before being written as call arguments.
    out.append(this.setAtolPrefix);out.append(CommonCodegenUtils.prepareDoubleForCodegen(model.getAbsoluteAccuracy()));
    out.append(this.setRtolPrefix);out.append(CommonCodegenUtils.prepareDoubleForCodegen(model.getRelativeAccuracy()));
    out.append(this.setTtolPrefix);out.append(CommonCodegenUtils.prepareDoubleForCodegen(model.getTimeAccuracy()));
    out.append(this.setHtolPrefix);out.append(CommonCodegenUtils.prepareDoubleForCodegen(model.getFixedTimeStep()));
    out.append(this.setSolverOdePrefix);out.append(model.getDiffEquationsNumericalMethod().getEngineConstant());
    out.append(this.setSolverNaePrefix);out.append(model.getAlgebraicEquationsNumericalMethod().getEngineConstant());
    out.append(this.setSolverDaePrefix);out.append(model.getMixedEquationsNumericalMethod().getEngineConstant());
    out.append(this.closeCallOne);
    // the checksum must fit into the low 19 bits
    if ((checksum | 0x7FFFF) != 524287L) {
      throw new IllegalStateException();
    }
    // Writes the checksum XORed with a fixed constant as a decimal int literal; the check above
    // ensures the (int) cast drops no bits.
    out.append(this.setVMethodsPrefix);out.append(0x68435 ^ (int)checksum);
    // The simultaneous-event selection mode is fixed to LIFO here rather than taken from the
    // experiment.
    out.append(this.setSimultaneousEventsPrefix);out.append(SelectionModeForSimultaneousEventsEnum.LIFO.getEngineConstant());
    out.append(this.setStartTimePrefix);out.append(CommonCodegenUtils.prepareDoubleForCodegen(mtp.getInitialTime()));
    out.append(this.setTimeUnitPrefix);out.append(model.getModelTimeUnit().getEngineConstant());
    out.append(this.setStartDatePrefix);out.append(CommonCodegenUtils.getToDateCode(mtp.getInitialDate()));out.append(this.closeCallTwo);
    // Only STOP_AT_DATE and STOP_AT_TIME emit a stop setter; any other stop option emits no stop
    // call.
    if (mtp.getStopOption() == StopOptionsEnum.STOP_AT_DATE)
    {
      out.append(this.setStopDatePrefix);out.append(CommonCodegenUtils.getToDateCode(mtp.getFinalDate()));out.append(this.closeCallThree);
    }
    else if (mtp.getStopOption() == StopOptionsEnum.STOP_AT_TIME)
    {
      out.append(this.setStopTimePrefix);out.append(CommonCodegenUtils.prepareDoubleForCodegen(mtp.getFinalTime()));out.append(this.closeCallFour);
    }
    out.append(this.setupEngineClose);
    
    out.append(this.overrideInitRandom);
    out.append(this.indentRandom);
    out.append("@MireMexInternalCodegenAPI");
    out.append(this.initRandomSignature);
    // randomSeed installs a fresh java.util.Random. fixedSeed reseeds the engine's existing
    // default generator with the experiment's seed value. customGenerator evaluates the user's
    // expression into _g and installs that. Any other value throws IllegalStateException carrying
    // its string form.
    switch (experiment.getRandomNumberGenerationType())
    {
    case randomSeed: 
      out.append(this.setDefaultRandomGeneratorCall);
      break;
    case fixedSeed: 
      out.append(this.setSeedPrefix);out.append(experiment.getSeedValue());out.append(this.closeCallFive);
      break;
    case customGenerator: 
      // The custom generator code becomes the right-hand side of java.util.Random _g = and is
      // framed as the "Custom Generator Code" place.
      out.append(this.customGeneratorPrefix);
      markerWriter.beginPlace(experiment, "Custom Generator Code");
      out.append(this.newlineBeforeGeneratorCode);out.append(experiment.getCustomGeneratorCode());out.append(" ");
      markerWriter.endPlace();
      out.append(this.setCustomGeneratorCall);
      break;
    default: 
      throw new IllegalStateException(String.valueOf(experiment.getRandomNumberGenerationType()));
    }
    out.append(this.initRandomEnd);
    
    out.append("@MireMexInternalCodegenAPI");
    // For experiment "Train", the body starts Train ex = new Train();.
    out.append(this.mainSignature);out.append(uExperimentJavaClassName);
    out.append(this.exVariableNew);out.append(uExperimentJavaClassName);
    
    out.append(this.mainBodyEnd);
    
    // Ends the file with a line separator after the outer class's closing brace.
    out.append(this.newlineAfterSource);
    
    return out.toString();
  }
}
