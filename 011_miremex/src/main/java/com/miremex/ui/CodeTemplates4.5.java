package com.miremex.ui;

public class CodeTemplates4 extends CodeGeneratorBase {
  protected static String lineSeparatorOverride;

  /**
   * Builds an instance whose fragments use the given separator. The static override is read only
   * while the new instance's field initializers run, and is cleared straight after, so later plain
   * constructions fall back to the system property. Synchronized so two concurrent calls cannot
   * see each other's override.
   */
  public static synchronized CodeTemplates4 create(String lineSeparator) {
    lineSeparatorOverride = lineSeparator;
    CodeTemplates4 res = new CodeTemplates4();
    lineSeparatorOverride = null;
    return res;
  }

  /**
   * Resolved once per instance, during construction: a null override means the platform
   * "line.separator" property. This declaration must stay above every fragment that concatenates
   * it. Instance initializers run in textual order, and a simple-name forward reference does not
   * compile.
   */
  public final String lineSeparator = lineSeparatorOverride == null ? System.getProperties().getProperty("line.separator") : lineSeparatorOverride;

  /**
   * The superclass constructor runs before this class's field initializers, so this returns null
   * if it is called during superclass construction.
   */
  @Override
  protected String getLineSeparator() {
    return lineSeparator;
  }

  /**
   * Every fragment is a final instance field, so the ones built from lineSeparator carry this
   * instance's separator. Several names hold identical text, such as the comma separators; each is
   * a separate field, so editing one leaves the others unchanged.
   */
  protected final String space = " ";
  protected final String falseArgSuffix = " ), false";
  protected final String closeCallSuffix = " );";
  protected final String newlineCommentIndent = lineSeparator + "    // ";
  protected final String newlineIndent = lineSeparator + "    ";
  protected final String setSearchBoundsCall2 = ".setSearchBounds( ";
  protected final String commaSepA = ", ";
  protected final String commaSepB = ", ";
  protected final String commaSepC = ", ";
  protected final String closeCallB = " );";
  /**
   * Tab indentation here and four-space indentation in the neighbouring fragments are both emitted
   * exactly as written; the generated text mixes the two.
   */
  protected final String newlineTab = lineSeparator + "\t";
  protected final String newAssignment = " = new ";
  protected final String openParen = "(";
  protected final String commaQuote = ", \"";
  protected final String quoteComma = "\", ";
  protected final String closeStatement = ");";
  protected final String newlineTabB = lineSeparator + "\t";
  protected final String newAssignmentB = " = new ";
  protected final String thisQuoteOpen = "(this, \"";
  protected final String quoteCommaB2 = "\", ";
  protected final String commaSepD = ", ";
  protected final String commaSepE = ", ";
  protected final String commaSepF = ", ";
  protected final String commaSepG = ", ";
  protected final String commaSepH = ", ";
  protected final String commaSepI = ", ";
  protected final String commaSepJ = ", ";
  protected final String commaSepK = ", ";
  protected final String commaSepL = ", ";
  protected final String commaSepM = ", ";
  protected final String closeStatementB = ");";
  protected final String newlineIndentB = lineSeparator + "    ";
  protected final String newAssignmentC = " = new ";
  protected final String thisQuoteOpenB = "(this, \"";
  protected final String quoteCommaC2 = "\", ";
  protected final String commaSepN = ", ";
  protected final String commaSepO = ", ";
  protected final String commaSepP = ", ";
  /**
   * The trailing spaces and tabs after ");" are part of the emitted text.
   */
  protected final String closeStatementPadded = ");  \t\t\t";
  protected final String newlineTabUnderscore = lineSeparator + "\t_";
  protected final String xjalAssign = "_xjal = ";
  protected final String semicolon3 = ";";
  protected final String createPersistentElementsLine = lineSeparator + "    _createPersistentElements";
  protected final String xjalCall = "_xjal();";
  protected final String initializeLinePrefix = lineSeparator + "\t_initialize_";
  protected final String xjalCallB = "_xjal();";
  protected final String newlineIndentC = lineSeparator + "    ";
  protected final String initializeCall = ".initialize();";
  protected final String newlineIndentD = lineSeparator + "    ";
  protected final String initializeCallB = ".initialize();";
  protected final String newlineIndentE = lineSeparator + "    ";
  protected final String assignUnderscore2 = " = _";
  protected final String xjalCallC = "_xjal();";
  protected final String presentationCreateLine = lineSeparator + "    presentation = new ShapeTopLevelPresentationGroup( ";
  /**
   * Starts with ".this", so the text emitted just before it must be a class name to form a
   * qualified this expression.
   */
  protected final String presentationArgs = ".this, true, 0, 0, 0, 0 ";
  protected final String presentationInitLine = lineSeparator + "    presentation.initialize_xjal( false, false ";
  protected final String commaSepQ = ", ";
  protected final String commaSepR = ", ";
  protected final String defaultLightComment2 = lineSeparator + "      // default light";
  protected final String lineIndentSix = lineSeparator + "      ";
  protected final String nullFalseTrueArgs = "( null, false, true )";
  protected final String closeCallC = " );";
  protected final String backgroundColorLine = lineSeparator + "    presentation.getConfiguration3D().setBackgroundColor( ";
  protected final String closeCallD = " );";
  protected final String gridColorLine = lineSeparator + "    presentation.getConfiguration3D().setGridColor( ";
  protected final String closeCallE = " );";
  protected final String newlineIndentF = lineSeparator + "    ";
  protected final String setCameraCall = ".setCamera( ";
  protected final String commaSepS = ", ";
  protected final String newCamera3DOpen = "new Camera3D( ";
  protected final String commaSepT = ", ";
  /**
   * The literal 300 sits between two Camera3D arguments in the emitted constructor call.
   */
  protected final String commaSep300 = ", 300, ";
  protected final String commaSepU = ", ";
  protected final String falseArgSuffixB = " ), false";
  protected final String closeCallF = " );";
  protected final String iconGroupLine = lineSeparator + "    icon = new ShapeModelElementsGroup( ";
  /**
   * Same qualified-this rule as presentationArgs: a class name must come right before this
   * fragment.
   */
  protected final String elementPropertyOpen = ".this, getElementProperty( \"";
  protected final String dot = ".";
  protected final String iconDescriptorSuffix = ".icon\", IElementDescriptor.MODEL_ELEMENT_DESCRIPTORS ) ";
  protected final String commaSepV = ", ";
  protected final String closeCallG = " );";
  protected final String addAllLine = lineSeparator + "    addAll( ";
  protected final String commaSepW = ", ";
  protected final String newKeyword = "new ";
  protected final String arrayBrackets = "[] ";
  protected final String newlineAliasA = lineSeparator;
  protected final String spaceB = " ";
  protected final String closeLineIndent = lineSeparator + "    );";
  protected final String zoomPanningLine = lineSeparator + "    _e.setZoomAndPanningEnabled( ";
  /**
   * Closes the previous call and opens the next one in a single fragment, so no separate close
   * fragment goes between them.
   */
  protected final String developerPanelLine = " );" + lineSeparator + "    _e.setDeveloperPanelEnabled( ";
  protected final String developerPanelVisibleLine = " );" + lineSeparator + "    _e.setDeveloperPanelVisibleOnStart( ";
  protected final String closeCallH = " );";
  protected final String newlineIndentG = lineSeparator + "    ";
  protected final String setValueToDefaultCall2 = ".setValueToDefault();";
  protected final String loadRootSnapshotLine = lineSeparator + "    setLoadRootFromSnapshot( \"";
  protected final String closeQuoteCall = "\" );";
  protected final String newlineIndentH = lineSeparator + "    ";
  protected final String newlineAliasB = lineSeparator;
  protected final String spaceC2 = " ";
  protected final String closeBraceOverrideBlock = lineSeparator + "  }" + lineSeparator + "  " + lineSeparator + "  @Override";
  protected final String indentTwo2 = lineSeparator + "  ";
  protected final String publicMethodPrefix = lineSeparator + "  public ";
  protected final String createRootSignature = " createRoot( Engine engine ) {";
  protected final String commentLine = lineSeparator + "    // ";
  protected final String returnNewLine = lineSeparator + "    return new ";
  protected final String nullEngineArgs = "( engine, null, null )";
  protected final String openBrace = " {";
  protected final String overridePublicBlock = lineSeparator + "      @Override" + lineSeparator + "      public ";
  protected final String spaceD3 = " ";
  protected final String openParenSpace3 = "( ";
  protected final String methodOpenLine = " ) {" + lineSeparator + "        ";
  protected final String returnKeyword2 = "return ";
  /**
   * Together with xjalThisArg this forms a call to "root_<name>_xjal( this ...", which must match
   * the method declared through rootPrefixB and xjalFinalParam.
   */
  protected final String rootPrefix = "root_";
  protected final String xjalThisArg = "_xjal( this";
  protected final String methodCloseLine2 = " );" + lineSeparator + "      }";
  protected final String blockClose4 = lineSeparator + "    }";
  protected final String semicolonB4 = ";";
  /**
   * Text written between this and closeThrowString ends up inside a Java string literal in the
   * generated code.
   */
  protected final String throwRuntimeLine = lineSeparator + "\tthrow new RuntimeException(\"";
  protected final String closeThrowString = "\");";
  protected final String closeBraceIndent = lineSeparator + "  }" + lineSeparator + "  ";
  protected final String overrideAnnotation2 = lineSeparator + "  @Override";
  protected final String indentTwoB2 = lineSeparator + "  ";
  protected final String onBeforeSimulationRunHeader = lineSeparator + "  public void onBeforeSimulationRun(";
  protected final String rootParamClose = " root) {";
  protected final String indentFourC = lineSeparator + "    ";
  /**
   * Copies a field out of the root object into a same-named target.
   */
  protected final String assignRootField = " = root.";
  protected final String semicolonC2 = ";";
  protected final String indentFourD = lineSeparator + "    ";
  protected final String newlineAliasC = lineSeparator;
  protected final String spaceE = " ";
  protected final String closeBraceBlockB = lineSeparator + "  }" + lineSeparator + "  ";
  protected final String overrideAnnotationB = lineSeparator + "  @Override";
  protected final String indentTwoC2 = lineSeparator + "  ";
  protected final String onEngineFinishedHeader = lineSeparator + "  public void onEngineFinished() {" + lineSeparator + "    final ";
  /**
   * The type written before " root = (" and the one written inside the cast should be the same, or
   * the generated assignment does not compile.
   */
  protected final String rootCastOpen = " root = (";
  protected final String engineRootCastLine = ") getEngine().getRoot();" + lineSeparator + "    // ";
  protected final String indentFourE = lineSeparator + "    ";
  protected final String newlineAliasD = lineSeparator;
  protected final String spaceF = " ";
  protected final String closeBraceBlockC = lineSeparator + "  }" + lineSeparator + "  ";
  protected final String overrideAnnotationC = lineSeparator + "  @Override";
  protected final String indentTwoD2 = lineSeparator + "  ";
  protected final String onAfterIterationHeader = lineSeparator + "  public void onAfterIteration() {";
  protected final String commentIndentB = lineSeparator + "    // ";
  protected final String indentFourF2 = lineSeparator + "    ";
  protected final String newlineAliasE = lineSeparator;
  protected final String spaceG = " ";
  /**
   * The size is read once into _cnt, and each element's updateData() is called by index.
   */
  protected final String forLoopOpen = lineSeparator + "\t\tfor (int _index = 0, _cnt = ";
  protected final String forLoopSizeCondition = ".size(); _index < _cnt; _index++) {";
  protected final String indentEightA = lineSeparator + "        ";
  protected final String forLoopBodyClose = ".get(_index).updateData(); " + lineSeparator + "      }";
  protected final String indentSixA2 = lineSeparator + "      ";
  protected final String updateDataCall = ".updateData();";
  protected final String indentSixB = lineSeparator + "      ";
  protected final String updateCall = ".update();";
  protected final String closeBraceBlockD = lineSeparator + "  }" + lineSeparator + "  ";
  protected final String overrideAnnotationD = lineSeparator + "  @Override";
  protected final String indentTwoE = lineSeparator + "  ";
  protected final String onAfterExperimentHeader = lineSeparator + "  public void onAfterExperiment() {" + lineSeparator + "    // ";
  protected final String indentEightB = lineSeparator + "        ";
  protected final String newlineAliasF = lineSeparator;
  protected final String spaceH2 = " ";
  protected final String closeBraceNewline2 = lineSeparator + "  }" + lineSeparator;
  protected final String overrideAnnotationE = lineSeparator + "  @Override";
  protected final String indentTwoF = lineSeparator + "  ";
  protected final String evaluateStopConditionsHeader = lineSeparator + "  public boolean evaluateStopConditions(";
  protected final String rootParamCloseB = " root) {";
  /**
   * Stop conditions are joined with ||, and each one is wrapped in its own parentheses so
   * operators inside a user condition cannot bind across the ||.
   */
  protected final String returnKeywordB = lineSeparator + "    return";
  protected final String orOperator = " ||";
  protected final String conditionOpen = lineSeparator + "      ( ";
  protected final String newlineAliasG = lineSeparator;
  protected final String spaceI2 = " ";
  /**
   * The closing parenthesis goes on its own line, so a condition ending in a // comment does not
   * swallow it.
   */
  protected final String conditionClose = lineSeparator + "      )";
  protected final String semicolonD2 = ";";
  /**
   * This alternate form assigns each condition to _t and returns _t; with no condition it returns
   * false.
   */
  protected final String booleanTDeclaration = lineSeparator + "    boolean _t = false;";
  protected final String booleanTAssign = lineSeparator + "    _t = ";
  protected final String newlineAliasH = lineSeparator;
  protected final String spaceJB = " ";
  /**
   * A lone ";" on a new line ends the "_t = ..." statement even when the emitted expression ends
   * with a // comment.
   */
  protected final String emptyStatement = lineSeparator + "    ;";
  protected final String returnTLine = lineSeparator + "\treturn _t;";
  protected final String closeBraceBlockE = lineSeparator + "  }" + lineSeparator + "  ";
  protected final String indentTwoG = lineSeparator + "  ";
  protected final String indentTwoH2 = lineSeparator + "  ";
  protected final String publicMethodPrefixB = lineSeparator + "  public ";
  /**
   * Declares root_<name>_xjal( final <Type> <name> ), the counterpart of the call built from
   * rootPrefix and xjalThisArg.
   */
  protected final String rootPrefixB = " root_";
  protected final String xjalFinalParam = "_xjal( final ";
  protected final String spaceK = " ";
  protected final String paramClose = " ) {";
  protected final String closeBraceC = lineSeparator + "  }";
  protected final String overrideAnnotationF = lineSeparator + lineSeparator + "  @Override";
  protected final String indentTwoI2 = lineSeparator + "  ";
  protected final String resetHeader = lineSeparator + "  public void reset() {";
  protected final String commentIndentC = lineSeparator + "    // ";
  protected final String indentFourG = lineSeparator + "    ";
  protected final String newlineAliasI = lineSeparator;
  protected final String spaceL2 = " ";
  protected final String newlineAliasJ = lineSeparator;
  protected final String commentIndentD = lineSeparator + "    // ";
  protected final String setUseReplicationsLine = lineSeparator + "    setUseReplications( ";
  protected final String closeCallI = " );";
  protected final String setFixedReplicationsLine = lineSeparator + "    setFixedReplicationsNumber( ";
  protected final String closeCallJ = " );";
  protected final String setVariableReplicationsLine = lineSeparator + "    setVariableReplicationsNumber( ";
  protected final String commaSepX = ", ";
  protected final String commaSepY = ", ";
  protected final String commaSepZ = ", ";
  protected final String closeCallK = " );";
  protected final String closeBraceBlockF = lineSeparator + "  }" + lineSeparator + "  ";
  protected final String overrideAnnotationG = lineSeparator + "  @Override";
  protected final String indentTwoJ = lineSeparator + "  ";
  protected final String confidenceComputationHeader = lineSeparator + "  public double getValueForConfidenceComputation(";
  protected final String confidenceComputationBody = " root) {" + lineSeparator + "    return ";
  protected final String newlineAliasK = lineSeparator;
  protected final String spaceM2 = " ";
  /**
   * The semicolon is on its own line for the same reason as emptyStatement: a trailing // comment
   * in the returned expression cannot hide it.
   */
  protected final String closeBlockSemicolon = lineSeparator + ";" + lineSeparator + "  }" + lineSeparator + "  ";
  protected final String maximumIterationsHeader = lineSeparator + "  @Override" + lineSeparator + "  public int getMaximumIterations() {" + lineSeparator + "    return ";
  protected final String closeBlockSemicolonB = ";" + lineSeparator + "  }" + lineSeparator + "  " + lineSeparator + "  @Override";
  protected final String indentTwoK = lineSeparator + "  ";
  protected final String setupRootParametersHeader = lineSeparator + "  public void setupRootParameters( final ";
  protected final String spaceN2 = " ";
  protected final String setupRootParametersSignatureTail = ", int index, boolean callOnChangeActions ) {" + lineSeparator + "    final ";
  protected final String rootVarAssign = " root = ";
  protected final String compatibilityComment = "; // for compatibility";
  protected final String indentFourH = lineSeparator + "    ";
  protected final String spaceO2 = " ";
  protected final String semicolonE = ";";
  protected final String indentFourI2 = lineSeparator + "    ";
  protected final String assignSpaced = " = ";
  /**
   * Produces "<target>._<name>_DefaultValue_xjal();", which resets a parameter to the value of its
   * default method.
   */
  protected final String defaultValueUnderscore = "._";
  protected final String defaultValueCall = "_DefaultValue_xjal();";
  /**
   * The generated code calls the set_ setter when callOnChangeActions is true and assigns the
   * field directly otherwise.
   */
  protected final String callOnChangeIfOpen = lineSeparator + "    if (callOnChangeActions) {";
  protected final String indentSixC = lineSeparator + "      ";
  protected final String setterPrefix = ".set_";
  protected final String setterArgOpen = "( ";
  protected final String elseBranchOpen = " );" + lineSeparator + "    } else {";
  protected final String indentSixD = lineSeparator + "      ";
  protected final String dotB = ".";
  protected final String assignSpacedB = " = ";
  protected final String elseBranchClose = ";" + lineSeparator + "    }";
  protected final String closeBraceBlockG = lineSeparator + "  }" + lineSeparator + "  ";
  protected final String rangeParametersNumberHeader = lineSeparator + "  @Override" + lineSeparator + "  public int getRangeParametersNumber() {" + lineSeparator + "    return ";
  protected final String closeBlockSemicolonC = ";" + lineSeparator + "  }" + lineSeparator + "  ";
  protected final String indentTwoL2 = lineSeparator + "  ";
  /**
   * Generated _<name>_From, _To and _Step accessors; the text between the throw fragments is a
   * string literal message.
   */
  protected final String privateMethodPrefix = lineSeparator + "  private ";
  protected final String underscoreSpace = " _";
  protected final String fromMethodSuffix = "_From() {";
  protected final String throwExceptionOpen = lineSeparator + "    throw new RuntimeException( \"";
  protected final String throwExceptionClose = "\" )";
  protected final String closeBraceD = lineSeparator + "  }";
  protected final String indentTwoM2 = lineSeparator + "  ";
  protected final String privateMethodPrefixB = lineSeparator + "  private ";
  protected final String underscoreSpaceB = " _";
  protected final String toMethodSuffix = "_To() {";
  protected final String throwExceptionOpenB = lineSeparator + "    throw new RuntimeException( \"";
  protected final String throwExceptionCloseB = "\" )";
  protected final String closeBraceE = lineSeparator + "  }";
  protected final String indentTwoN2 = lineSeparator + "  ";
  protected final String privateMethodPrefixC = lineSeparator + "  private ";
  protected final String underscoreSpaceC = " _";
  protected final String stepMethodSuffix = "_Step() {";
  protected final String throwExceptionOpenC = lineSeparator + "    throw new RuntimeException( \"";
  protected final String throwExceptionCloseC = "\" )";
  protected final String closeBraceBlockH = lineSeparator + "  }" + lineSeparator + "  ";
  protected final String overrideAnnotationH = lineSeparator + "  @Override";
  protected final String indentTwoO2 = lineSeparator + "  ";
  /**
   * The array size written between this and arrayClose must equal the number of res[...]
   * assignments that follow.
   */
  protected final String rangeValuesNumbersHeader = lineSeparator + "  public int[] calculateRangeParameterValuesNumbers() {" + lineSeparator + "    int[] res = new int[";
  protected final String arrayClose = "];";
  protected final String resArrayIndex = lineSeparator + "    res[";
  /**
   * Boolean range parameters always get two values, 0 and 1.
   */
  protected final String resTwoAssign = "] = 2;";
  protected final String resArrayIndexB = lineSeparator + "    res[";
  /**
   * Count of values is (int)((To - From) / Step + 1). For example, From 0, To 10, Step 2 gives 6
   * values (0..10). With Step 3 it gives (int)(3.33 + 1) = 4 values (0, 3, 6, 9), because the cast
   * truncates.
   */
  protected final String resCountAssign = "] = (int) ((_";
  protected final String toMethodCall = "_To() - _";
  protected final String fromMethodCall = "_From()) / _";
  protected final String stepMethodCall = "_Step() + 1);";
  protected final String returnResBlock = lineSeparator + "    return res;" + lineSeparator + "  }" + lineSeparator + "  ";
  protected final String overrideAnnotationI = lineSeparator + "  @Override";
  protected final String indentTwoP = lineSeparator + "  ";
  protected final String rangeVariedParameterHeader = lineSeparator + "  public void setupRangeVariedParameter(";
  /**
   * paramIndex selects the parameter and valueIndex selects one of the values counted by
   * calculateRangeParameterValuesNumbers.
   */
  protected final String rangeVariedParameterBody = " root, int paramIndex, int valueIndex, boolean callOnChangeActions) {" + lineSeparator + "    switch (paramIndex) {";
  protected final String caseLabelOpen = lineSeparator + "      case ";
  protected final String caseLabelClose = " :";
  protected final String indentEightC = lineSeparator + "        ";
  protected final String spaceP2 = " ";
  protected final String xjalAssignB = "_xjal = ";
  /**
   * Boolean parameters map valueIndex 0 to false and any other index to true.
   */
  protected final String booleanValueComment = "valueIndex != 0; // boolean: 0=false, 1=true";
  protected final String underscoreB = "_";
  /**
   * The value is From + valueIndex * Step. For example, From 5, Step 2 and valueIndex 3 give 11.
   */
  protected final String valueIndexStepExpr = "_From() + valueIndex * _";
  protected final String stepCallClose = "_Step();";
  /**
   * Same setter-or-direct-assignment choice as in setupRootParameters, keyed on
   * callOnChangeActions.
   */
  protected final String rangeCallbackIfOpen = lineSeparator + "        if (callOnChangeActions) {" + lineSeparator + "          root.set_";
  protected final String setterArgOpenB = "( ";
  protected final String rangeCallbackElse = "_xjal );" + lineSeparator + "        } else {" + lineSeparator + "          root.";
  protected final String assignSpacedC = " = ";
  protected final String rangeCallbackBreak = "_xjal;" + lineSeparator + "        }" + lineSeparator + "        break;";
  /**
   * Any paramIndex without a case here is passed on to the superclass implementation unchanged.
   */
  protected final String rangeDefaultCase = lineSeparator + "      default:" + lineSeparator + "        super.setupRangeVariedParameter(root, paramIndex, valueIndex, callOnChangeActions);" + lineSeparator + "        break;" + lineSeparator + "    }" + lineSeparator + "  }" + lineSeparator + "  ";
  protected final String overrideAnnotationJ = lineSeparator + "  @Override";
  protected final String indentTwoQ2 = lineSeparator + "  ";
  protected final String setupRootParametersHeaderB = lineSeparator + "  public void setupRootParameters( final ";
  protected final String spaceQ = " ";
  protected final String setupRootParametersSignatureTailB = ", int index, boolean callOnChangeActions ) {" + lineSeparator + "    final ";
  protected final String rootVarAssignB = " root = ";
  /**
   * Unlike the first setupRootParameters form, this one calls the superclass version before
   * assigning its own parameters.
   */
  protected final String superSetupRootParameters = "; // for compatibility" + lineSeparator + "    super.setupRootParameters( ";
  protected final String superArgsClose = ", index, callOnChangeActions );";
  protected final String indentFourJ = lineSeparator + "    ";
  protected final String spaceR = " ";
  protected final String semicolonF = ";";
  protected final String indentFourK = lineSeparator + "    ";
  protected final String assignSpacedD = " = ";
  protected final String defaultValueDot = "._";
  protected final String defaultValueCallB = "_DefaultValue_xjal();";
  protected final String indentFourL = lineSeparator + "    ";
  protected final String assignSpacedE = " = ";
  protected final String semicolonG = ";";
  protected final String callOnChangeIfOpenB = lineSeparator + "    if (callOnChangeActions) {";
  protected final String indentSixE = lineSeparator + "      ";
  protected final String setterPrefixB = ".set_";
  protected final String setterArgOpenC = "( ";
  protected final String elseBranchOpenB = " );" + lineSeparator + "    } else {";
  protected final String indentSixF = lineSeparator + "      ";
  protected final String dotC2 = ".";
  protected final String assignSpacedF = " = ";
  protected final String elseBranchCloseB = ";" + lineSeparator + "    }";
  protected final String closeBraceBlockI = lineSeparator + "  }" + lineSeparator + "  ";
  protected final String closeBraceFinal = lineSeparator + "}";
  protected final String newlineAliasL = lineSeparator;

  private static int[] cachedRangeValueIndexes;
  private static int[] cachedReplicationCounts;
  private static int[] cachedParamIndexes;
  private static int[] cachedValueCounts;
  private static int[] cachedRangeSteps;
  private static int[] cachedRangeStarts;
  private static int[] cachedRangeEnds;
}
