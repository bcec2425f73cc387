package com.miremex.ui;

public class EnumSwitchMaps extends CodeGeneratorBase {
  private static volatile int[] cachedIndexes1;

  private static volatile int[] cachedIndexes2;

  private static volatile int[] cachedIndexes3;

  private static volatile int[] cachedIndexes4;

  private static volatile int[] cachedIndexes5;

  private static volatile int[] cachedIndexes6;

  private static volatile int[] cachedIndexes7;

  // Line separator to use for the next instance; null means the system default
  protected static String lineSeparatorOverride;

  /**
   * This must stay the first instance field. Initializers run top to bottom, so any template
   * declared above it would read this.lineSeparator as null and embed the text "null". The static
   * override is read once, when the instance is constructed.
   */
  public final String lineSeparator = EnumSwitchMaps.lineSeparatorOverride == null
      ? System.getProperties().getProperty("line.separator")
      : EnumSwitchMaps.lineSeparatorOverride;

  protected final String empty = "";

  protected final String stringValueOfExpr = "String.valueOf(value)";

  protected final String exceptionsAnnuallyCall = "_ExceptionsAnnually_xjal()";

  protected final String onDestroyTemplate = this.lineSeparator
      + "    super.onDestroy_xjal();" + this.lineSeparator + "  }" + this.lineSeparator;

  protected final String mainMethodTemplate = this.lineSeparator
      + "  public static void main(String[] args) {" + this.lineSeparator + "    "
      + this.lineSeparator + "    COMMAND_LINE_ARGUMENTS_xjal = args;" + this.lineSeparator
      + "    prepareBeforeExperimentStart_xjal( ";

  protected final String classEndTemplate = ".class );";

  protected final String newInstanceTemplate = " ex = new ";

  protected final String setCommandLineArgsTemplate = "();" + this.lineSeparator
      + "    ex.setCommandLineArguments_xjal( args );";

  protected final String launchTemplate = " " + this.lineSeparator + this.lineSeparator
      + "    IExperimentHost host = new ExperimentHost( ex );" + this.lineSeparator + "    "
      + this.lineSeparator + "    ex.setup( host );" + this.lineSeparator + "    "
      + this.lineSeparator + "    host.launch();" + this.lineSeparator + "  }";

  /**
   * Java serialization expects defaultReadObject() to be the first call in a custom readObject.
   */
  protected final String readObjectTemplate = this.lineSeparator
      + "  private void readObject(java.io.ObjectInputStream in) throws java.io.IOException, ClassNotFoundException {"
      + this.lineSeparator + "    in.defaultReadObject();";

  protected final String initRandomGeneratorTemplate = this.lineSeparator
      + "  public void initDefaultRandomNumberGenerator(Engine _e) {";

  protected final String setDefaultRandomTemplate = this.lineSeparator
      + "    _e.setDefaultRandomGenerator( new java.util.Random() );";

  protected final String setSeedTemplate = this.lineSeparator
      + "    _e.getDefaultRandomGenerator().setSeed( ";

  protected final String randomVariableDeclTemplate = this.lineSeparator
      + "\tjava.util.Random _g = ";

  /**
   * The separator comes before ";". The statement still ends even if the inserted expression
   * finishes with a // comment.
   */
  protected final String setRandomGeneratorTemplate = this.lineSeparator + ";\t"
      + this.lineSeparator + "    _e.setDefaultRandomGenerator( _g );";

  protected final String constructorSuperTemplate = "() {" + this.lineSeparator
      + "    super( false );" + this.lineSeparator + "  }" + this.lineSeparator;

  protected final String optimizationEngineTypeTemplate = this.lineSeparator
      + "  public OptimizationEngine getOptimizationEngineType() {" + this.lineSeparator
      + "    return ";

  protected final String returnEndTemplate = ";" + this.lineSeparator + "  }"
      + this.lineSeparator;

  protected final String continuousVariableFieldTemplate = this.lineSeparator
      + "  public IContinuousVariable _oqvar_";

  protected final String createContinuousVariableTemplate = " = createContinuousVariable_xjal();";

  protected final String discreteVariableFieldTemplate = this.lineSeparator
      + "  public IDiscreteVariable _oqvar_";

  protected final String createDiscreteVariableTemplate = " = createDicsreteVariable_xjal();";

  protected final String binaryVariableFieldTemplate = this.lineSeparator
      + "  public IBinaryVariable _oqvar_";

  protected final String createBinaryVariableTemplate = " = createBinaryVariable_xjal();";

  protected final String postConstraintFieldTemplate = this.lineSeparator + "  IPostConstraint _requirement";

  protected final String createPostConstraintTemplate = " = createPostConstraint_xjal();";

  protected final String preConstraintFieldTemplate = this.lineSeparator
      + "  IPreConstraint _constraint";

  protected final String createPreConstraintTemplate = " = createPreConstraint_xjal();";

  /**
   * Begins by closing the Javadoc opened by endSetupEngineDocTemplate.
   */
  protected final String overrideAnnotationTemplate = this.lineSeparator
      + "   */" + this.lineSeparator + "  @Override";

  protected final String setupEngineTemplate = this.lineSeparator
      + "  public void setupEngine(Engine engine) {";

  /**
   * Each following tolerance template starts with " );", which closes the call before it. For
   * example, setAtolTemplate + "1e-5" + setRtolTemplate gives "engine.setATOL( 1e-5 );" followed
   * by "engine.setRTOL( " on the next line.
   */
  protected final String setAtolTemplate = this.lineSeparator
      + "    engine.setATOL( ";

  protected final String setRtolTemplate = " );" + this.lineSeparator
      + "    engine.setRTOL( ";

  protected final String setTtolTemplate = " );" + this.lineSeparator
      + "    engine.setTTOL( ";

  protected final String setHtolTemplate = " );" + this.lineSeparator
      + "    engine.setHTOL( ";

  protected final String setSolverOdeTemplate = " );" + this.lineSeparator
      + "    engine.setSolverODE( ";

  protected final String setSolverNaeTemplate = " );" + this.lineSeparator
      + "    engine.setSolverNAE( ";

  protected final String setSolverDaeTemplate = " );" + this.lineSeparator
      + "    engine.setSolverDAE( ";

  protected final String setInspectionColorThemeTemplate = " );" + this.lineSeparator
      + "    engine.setInspectionWindowColorTheme(";

  protected final String setVMethodsTemplate = this.lineSeparator
      + "    engine.setVMethods( ";

  protected final String setSimultaneousEventsTemplate = " );" + this.lineSeparator
      + "    engine.setSimultaneousEventsSelectionMode( ";

  protected final String setStartTimeTemplate = " );" + this.lineSeparator
      + this.lineSeparator + "    engine.setStartTime( ";

  protected final String setTimeUnitTemplate = " );" + this.lineSeparator
      + "    engine.setTimeUnit( ";

  protected final String setStartDateTemplate = " );" + this.lineSeparator
      + "    engine.setStartDate( ";

  /**
   * Unlike setStartDateTemplate, this doesn't start with " );", so the text placed before it must
   * close the previous call itself.
   */
  protected final String setStopDateTemplate = this.lineSeparator
      + "    engine.setStopDate( ";

  protected final String setStopTimeTemplate = this.lineSeparator
      + "    engine.setStopTime( ";

  protected final String endSetupEngineDocTemplate = this.lineSeparator
      + "  }" + this.lineSeparator + this.lineSeparator + "  /**" + this.lineSeparator
      + "   * ";

  protected final String setupMethodTemplate = this.lineSeparator
      + "  public void setup( IExperimentHost _e ) {";

  /**
   * The text placed between this and endSetNameTemplate ends up inside a Java string literal, so
   * quotes and backslashes in it must already be escaped.
   */
  protected final String setNameTemplate = this.lineSeparator
      + "    setName( \"";

  protected final String endSetNameTemplate = "\" );" + this.lineSeparator;

  protected final String getConnectionTemplate = ".getConnection();";

  protected final String readFileTemplate = ".readFile();";

  protected final String iconGroupTemplate = this.lineSeparator
      + "    icon = new ShapeModelElementsGroup( ";

  protected final String iconElementPropertyTemplate = ".this, getElementProperty( \"";

  protected final String iconDescriptorTemplate = ".icon\", IElementDescriptor.MODEL_ELEMENT_DESCRIPTORS ) ";

  protected final String addAllTemplate = this.lineSeparator
      + "    addAll( ";

  protected final String newKeywordTemplate = "new ";

  protected final String closeParenTemplate = this.lineSeparator
      + "    );";

  protected final String setZoomTemplate = this.lineSeparator
      + "    _e.setZoomAndPanningEnabled( ";

  protected final String setDeveloperPanelTemplate = " );" + this.lineSeparator
      + "    _e.setDeveloperPanelEnabled( ";

  protected final String setDeveloperPanelVisibleTemplate = " );" + this.lineSeparator
      + "    _e.setDeveloperPanelVisibleOnStart( ";

  protected final String setLoadRootFromSnapshotTemplate = this.lineSeparator
      + "    setLoadRootFromSnapshot( \"";

  /**
   * Ends inside a line comment. Inserted text must be a single line, or everything after a line
   * break is compiled as code. The same holds for the other templates ending in "// ".
   */
  protected final String commentTemplate = this.lineSeparator
      + "  }" + this.lineSeparator + "  " + this.lineSeparator + "  // ";

  protected final String overrideMethodTemplate = this.lineSeparator
      + "  " + this.lineSeparator + "  @Override";

  protected final String createRootSignatureTemplate = " createRoot( Engine engine ) {";

  protected final String returnNewTemplate = this.lineSeparator
      + "    return new ";

  protected final String rootConstructorArgsTemplate = "( engine, null, null )";

  protected final String anonymousOverrideTemplate = this.lineSeparator
      + "      @Override" + this.lineSeparator + "      public ";

  protected final String anonymousBodyTemplate = " ) {" + this.lineSeparator
      + "        ";

  protected final String rootPrefixTemplate = "root_";

  /**
   * rootPrefixTemplate + "x" + this gives "root_x_xjal( this". Further arguments follow, and
   * anonymousEndTemplate closes the call and the method.
   */
  protected final String rootSuffixTemplate = "_xjal( this";

  protected final String anonymousEndTemplate = " );" + this.lineSeparator
      + "      }";

  protected final String throwTemplate = this.lineSeparator
      + "\tthrow new RuntimeException(\"";

  protected final String throwEndTemplate = "\");";

  protected final String endMethodOverrideTemplate = this.lineSeparator
      + "  }" + this.lineSeparator + "  " + this.lineSeparator + "  @Override";

  protected final String setupRootParametersTemplate = this.lineSeparator
      + "  public void setupRootParameters( final ";

  protected final String setupRootParamsBodyTemplate = ", boolean callOnChangeActions ) {"
      + this.lineSeparator + "    final ";

  protected final String rootAssignTemplate = " root = ";

  protected final String compatibilityCommentTemplate = "; // for compatibility";

  protected final String fieldPrefixTemplate = "._";

  protected final String defaultValueSuffixTemplate = "_DefaultValue_xjal();";

  protected final String callOnChangeIfTemplate = this.lineSeparator
      + "    if (callOnChangeActions) {";

  protected final String setterPrefixTemplate = ".set_";

  protected final String elseTemplate = " );" + this.lineSeparator
      + "    } else {";

  protected final String getCurrentParamTemplate = "getCurrentParam( _oqvar_";

  protected final String ifCallOnChangeTemplate = " );" + this.lineSeparator
      + "    if (callOnChangeActions) {";

  protected final String elseXjalTemplate = "_xjal );" + this.lineSeparator
      + "    } else {";

  protected final String elseEndTemplate = "_xjal;" + this.lineSeparator
      + "    }";

  protected final String evaluatorFieldTemplate = this.lineSeparator
      + "  private final ConstraintEvaluator evaluator_xjal = new ConstraintEvaluator(this);";

  protected final String evaluateConstraintsTemplate = this.lineSeparator
      + "  public void evaluateConstraints(List<? extends IPreConstraint> constraints, List<? extends IVariable> variables) {"
      + this.lineSeparator
      + "  \tevaluator_xjal.evaluate(constraints, variables);"
      + this.lineSeparator + "  }" + this.lineSeparator;

  protected final String constraintEvaluatorClassTemplate = this.lineSeparator
      + "  private static class ConstraintEvaluator {" + this.lineSeparator
      + "  \tprivate ExperimentOptimization experiment;" + this.lineSeparator
      + "  \tConstraintEvaluator(ExperimentOptimization experiment) {" + this.lineSeparator
      + "  \t\tthis.experiment = experiment;" + this.lineSeparator + "  \t}"
      + this.lineSeparator + this.lineSeparator
      + "  \tvoid evaluate(List<? extends IPreConstraint> constraints, List<? extends IVariable> variables) {"
      + this.lineSeparator + "\t\tIVariable _vr_xjal;";

  /**
   * The name goes inside a string literal. A name not present in variables makes orElseThrow throw
   * a RuntimeException when the generated code runs.
   */
  protected final String findVariableTemplate = this.lineSeparator
      + "\t_vr_xjal = variables.stream().filter(v -> v.getName().equals(\"";

  /**
   * Ends the lookup statement with the tab indentation that the following cast assignment expects.
   */
  protected final String findFirstTemplate = "\")).findFirst().orElseThrow(RuntimeException::new);"
      + this.lineSeparator + "\t";

  protected final String castTemplate = " = (";

  protected final String getCurrentParamCastTemplate = ") experiment.getCurrentParam(_vr_xjal);"
      + this.lineSeparator + "\t\t\t";

  protected final String endStatementTemplate = ";" + this.lineSeparator + "\t\t\t";

  /**
   * Declares _value as IPreConstraint, while doubleValueDeclTemplate declares _value as double.
   * The two must land in different method bodies.
   */
  protected final String preConstraintValueDeclTemplate = this.lineSeparator
      + "  \t\tIPreConstraint _value;";

  protected final String constraintsGetTemplate = this.lineSeparator
      + "  \t_value = constraints.get(";

  protected final String setCurrentPreConstraintTemplate = ");" + this.lineSeparator
      + "  \texperiment.setCurrentPreConstraintValue_xjal(_value, ";

  protected final String endCallTemplate = this.lineSeparator + "\t\t);"
      + this.lineSeparator + "  \t\t";

  protected final String evaluatorEndTemplate = this.lineSeparator
      + "\t}" + this.lineSeparator + "  }";

  protected final String optquestCommentTemplate = "//if not optquest" + this.lineSeparator;

  protected final String onBeforeRunTemplate = this.lineSeparator
      + "  private void onBeforeSimulationRun_xjal( ";

  protected final String rootParamCloseTemplate = " root ) {";

  protected final String rootFieldAccessTemplate = " = root.";

  protected final String onAfterRunTemplate = this.lineSeparator
      + "  private void onAfterSimulationRun_xjal( ";

  /**
   * Declared once. Each requirement then reuses _tmp_req through assignTmpReqTemplate, so this
   * must come before any of those assignments in the same method.
   */
  protected final String declareTmpReqTemplate = this.lineSeparator
      + "    double _tmp_req;";

  protected final String assignTmpReqTemplate = this.lineSeparator
      + "    _tmp_req = ";

  /**
   * The ";" sits on a new line, so a trailing // comment in the inserted expression can't swallow
   * it.
   */
  protected final String setRequirementValueTemplate = this.lineSeparator
      + ";" + this.lineSeparator + "    setCurrentRequirementValue_xjal( _requirement";

  protected final String endSetRequirementTemplate = ", _tmp_req );";

  protected final String commentLineTemplate = this.lineSeparator
      + this.lineSeparator + "    // ";

  protected final String setObjectiveValueTemplate = this.lineSeparator
      + "    setCurrentObjectiveValue( ";

  /**
   * The separator before ");" keeps the call closed when the inserted expression ends in a //
   * comment.
   */
  protected final String endObjectiveTemplate = this.lineSeparator
      + ");" + this.lineSeparator + "    ";

  /**
   * These pieces build the stop condition. For two conditions c1 and c2: ifStartTemplate,
   * conditionOpenTemplate + c1 + conditionCloseTemplate + orTemplate, then conditionOpenTemplate +
   * c2 + conditionCloseTemplate + stopOptimizationTemplate. The result is "if ( ( c1 ) || ( c2 ) )
   * { stopOptimization(); }". orTemplate goes only between conditions.
   */
  protected final String ifStartTemplate = this.lineSeparator
      + "    if (";

  protected final String orTemplate = " ||";

  protected final String conditionOpenTemplate = this.lineSeparator
      + "      ( ";

  protected final String conditionCloseTemplate = this.lineSeparator
      + "      )";

  protected final String stopOptimizationTemplate = " ) {" + this.lineSeparator
      + "      stopOptimization();" + this.lineSeparator + "    }";

  protected final String blockBooleanTemplate = this.lineSeparator
      + "    {" + this.lineSeparator + "      boolean _t = ";

  /**
   * The ";" is on its own line for the same reason: the inserted expression may end in a line
   * comment.
   */
  protected final String blockEndTemplate = this.lineSeparator + "      ;"
      + this.lineSeparator + "    }";

  /**
   * Starts with "}", which closes the method before it, then opens an instance initializer. The
   * listener is therefore registered every time the generated class is constructed.
   */
  protected final String listenerTemplate = this.lineSeparator
      + "  }" + this.lineSeparator + this.lineSeparator + "  {" + this.lineSeparator
      + "    addExecutionListener(new ExperimentExecutionListener() {"
      + this.lineSeparator + "      private static final long serialVersionUID = 1L;"
      + this.lineSeparator + "      " + this.lineSeparator
      + "      @Override" + this.lineSeparator
      + "      public void onBeforeSimulationRun(Agent root) {";

  /**
   * A qualified this is required here: inside the anonymous listener, a plain this means the
   * listener. For example, "Exp" + this + "Main" + onBeforeEndTemplate gives
   * "Exp.this.onBeforeSimulationRun_xjal((Main) root);".
   */
  protected final String onBeforeCallTemplate = ".this.onBeforeSimulationRun_xjal((";

  protected final String onBeforeEndTemplate = ") root);" + this.lineSeparator
      + "      }" + this.lineSeparator + "      " + this.lineSeparator
      + "      @Override" + this.lineSeparator
      + "      public void onAfterSimulationRun(Agent root) {";

  protected final String onAfterCallTemplate = ".this.onAfterSimulationRun_xjal((";

  protected final String listenerEndTemplate = ") root);" + this.lineSeparator
      + "      }" + this.lineSeparator + "    });" + this.lineSeparator + "  }"
      + this.lineSeparator + "  ";

  protected final String rootVarPrefixTemplate = " root_";

  protected final String rootVarSuffixTemplate = "_xjal( final ";

  protected final String onAfterIterationTemplate = this.lineSeparator
      + "  public void onAfterIteration() {";

  // Loop that calls updateData() on every element of a list
  protected final String loopHeaderTemplate = this.lineSeparator
      + "\t\tfor (int _index = 0, _cnt = ";

  /**
   * The size is read once, before the loop. Example: loopHeaderTemplate + "items" + this + "items"
   * + loopBodyTemplate gives "for (int _index = 0, _cnt = items.size(); _index < _cnt; _index++)
   * {items.get(_index).updateData(); }".
   */
  protected final String loopSizeTemplate = ".size(); _index < _cnt; _index++) {";

  protected final String loopBodyTemplate = ".get(_index).updateData(); " + this.lineSeparator
      + "      }";

  protected final String updateDataTemplate = ".updateData();";

  protected final String updateCallTemplate = ".update();";

  protected final String onAfterExperimentTemplate = this.lineSeparator
      + "  public void onAfterExperiment() {" + this.lineSeparator + "    // ";

  protected final String resetTemplate = this.lineSeparator
      + "  public void reset() {";

  protected final String setLogBufferTemplate = this.lineSeparator
      + "\tsetLogBufferLength( ";

  protected final String setObjectiveMinimizeTemplate = this.lineSeparator
      + "    setObjectiveMinimize();";

  protected final String setObjectiveMaximizeTemplate = this.lineSeparator
      + "    setObjectiveMaximize();";

  protected final String commentIndentTemplate = this.lineSeparator
      + this.lineSeparator + "      // ";

  protected final String setMaxIterationsTemplate = this.lineSeparator
      + "    setMaximumIterations( ";

  protected final String setAutoStopTemplate = this.lineSeparator
      + "    setAutoStop( ";

  protected final String setUserStopTemplate = this.lineSeparator
      + "    setUserControlledStop( true );";

  protected final String doubleValueDeclTemplate = this.lineSeparator
      + "    double _value;";

  protected final String errorTemplate = this.lineSeparator
      + "    error( \"";

  protected final String errorTabTemplate = this.lineSeparator
      + "\terror( \"";

  protected final String setParameterVariableTemplate = this.lineSeparator
      + "\tsetParameterVariable(_oqvar_";

  protected final String quoteCommaTemplate = "\",\"";

  protected final String addParameterVariableTemplate = this.lineSeparator
      + "    addParameterVariable( _oqvar_";

  protected final String setParameterSuggestedTemplate = this.lineSeparator
      + "    setParameterSuggestedValue( _oqvar_";

  protected final String commaCastTemplate = ", (";

  protected final String addSuggestedSolutionTemplate = this.lineSeparator
      + "    addSuggestedSolution();";

  protected final String commentPrefixTemplate = this.lineSeparator
      + "      // ";

  protected final String doubleTemplate = this.lineSeparator
      + "  double _t = ";

  protected final String setConstraintTemplate = this.lineSeparator
      + "  setConstraint( _constraint";

  /**
   * Starts by closing a string literal and its call, so the text before it must be an open string
   * argument.
   */
  protected final String addConstraintTemplate = "\" );" + this.lineSeparator
      + "  addConstraint( _constraint";

  protected final String setRequirementTemplate = this.lineSeparator
      + "  setRequirement( _requirement";

  protected final String addRequirementTemplate = " );" + this.lineSeparator
      + "  addRequirement( _requirement";

  protected final String setUseReplicationsTemplate = this.lineSeparator
      + "    setUseReplications( ";

  protected final String setFixedReplicationsTemplate = this.lineSeparator
      + "    setFixedReplicationsNumber( ";

  protected final String setVariableReplicationsTemplate = this.lineSeparator
      + "    setVariableReplicationsNumber( ";

  protected final String closeClassTemplate = this.lineSeparator
      + "  }" + this.lineSeparator + "}";

  /**
   * Synchronized so two callers can't interleave their set, construct and reset steps. The
   * override is cleared before returning, so later plain constructions go back to the system
   * default. Passing null also gives the default.
   */
  public static synchronized EnumSwitchMaps withLineSeparator(String ls) {
    lineSeparatorOverride = ls;
    EnumSwitchMaps self = new EnumSwitchMaps();
    lineSeparatorOverride = null;
    return self;
  }

  @Override
  protected String getLineSeparator() {
    return this.lineSeparator;
  }
}
