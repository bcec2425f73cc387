package com.miremex.ui;

/**
 * String pieces of generated Java source, joined by the generator in a fixed order. Many pieces
 * open a statement and the next piece closes it, so each pair must be emitted together with the
 * caller's text between them.
 */
public class ShapeCodeStrings extends CodeGeneratorBase
{
  // Uses the configured separator when one is set, otherwise the platform default
  public final String lineSeparator = ShapeCodeStrings.lineSeparatorOverride == null ? System.getProperties().getProperty("line.separator") : ShapeCodeStrings.lineSeparatorOverride;
  protected final String space = " ";
  protected final String indentTwo3 = lineSeparator + "  ";
  protected final String persistentElementsDeclStart = lineSeparator + "  " + "private void _createPersistentElements";
  protected final String persistentElementsDeclEnd = "_xjal() {";
  protected final String openBraceIndent = lineSeparator + "    {";
  protected final String closeBraceIndent = lineSeparator + "    }";
  protected final String indentFourA = lineSeparator + "    ";
  protected final String hideElementCall = ".setVisible( false );";
  protected final String indentFourB = lineSeparator + "    ";
  protected final String newInstanceAssign3 = " = new ";
  protected final String thisArgOpen = "(this, ";
  protected final String argSeparatorA = ", ";
  protected final String argSeparatorB = ", ";
  protected final String anonClassOpen = ") {";
  /**
   * With the footer this gives "setVisible( _NAME_Visible() );". The caller supplies NAME between
   * the two pieces, without leading or trailing underscores.
   */
  protected final String updateDynamicPropertiesHeader = lineSeparator + "      @Override" + lineSeparator + "      public void updateDynamicProperties() {" + lineSeparator + "        setVisible( _";
  protected final String updateDynamicPropertiesFooter = "_Visible() );" + lineSeparator + "        super.updateDynamicProperties();" + lineSeparator + "      }";
  protected final String indentFourC = lineSeparator + "    ";
  protected final String replicatedShapeAssign = " = new ReplicatedShape<";
  protected final String replicatedShapeClassHeader = ">() {" + lineSeparator + "      @Override" + lineSeparator + "      public Class<";
  protected final String getShapeClassBody = "> getShapeClass() {" + lineSeparator + "        return ";
  /**
   * Closes getShapeClass() and opens getReplication() in one piece. It ends with "return _", which
   * the inserted name and getReplicationFooter complete.
   */
  protected final String getReplicationBody = ".class;" + lineSeparator + "      }" + lineSeparator + "    "
      + lineSeparator + "      @Override" + lineSeparator + "      public int getReplication() {" + lineSeparator + "        return _";
  protected final String getReplicationFooter = "_Replication();" + lineSeparator + "      }";
  protected final String overrideMethodHeader = lineSeparator + "    " + lineSeparator + "      @Override" + lineSeparator + "      public ";
  protected final String createShapeSignature = " createShapeWithStaticProperties_xjal( ";
  protected final String agentParamDecl2 = "final Agent _a, ";
  protected final String indexParamDecl2 = "int index ) {";
  protected final String indentEight2 = lineSeparator + "        ";
  /**
   * Together with createShapeCall and the two argument pieces this yields "_e =
   * _NAME_createShapeWithStaticProperties_xjal( _a, index );".
   */
  protected final String shapeVarAssign = " _e = _";
  protected final String createShapeCall = "_createShapeWithStaticProperties_xjal( ";
  protected final String agentArgSeparator = "_a, ";
  protected final String indexArgClose = "index );";
  protected final String hideShapeVarLine = lineSeparator + "        _e.setVisible( false );";
  protected final String returnShapeVarBlock = lineSeparator + "        return _e;" + lineSeparator + "      }";
  protected final String setShapeDynamicHeader = lineSeparator + "      " + lineSeparator + "      @Override" + lineSeparator + "      public void setShapeDynamicProperties_xjal( ";
  /**
   * Ends with "_" so the inserted name plus setShapeDynamicFooter forms
   * "_NAME_SetDynamicParams_xjal( shape, index );".
   */
  protected final String setShapeDynamicBody = " shape, int index ) {" + lineSeparator + "        _";
  protected final String setShapeDynamicFooter = "_SetDynamicParams_xjal( shape, index );" + lineSeparator + "      }";
  protected final String anonClassEnd = lineSeparator + "    };";
  protected final String classEndBlock = lineSeparator + "  }" + lineSeparator;
  protected final String lineSeparatorCopy = lineSeparator;
  protected final String commentIndent = lineSeparator + "  // ";
  protected final String instantiateHeader = lineSeparator + "  private void instantiatePersistentElements_xjal() {";
  protected final String indentFourD2 = lineSeparator + "    ";
  protected final String setSearchBoundsCall = ".setSearchBounds( ";
  protected final String searchBoundsSep1 = ", ";
  protected final String searchBoundsSep2 = ", ";
  protected final String searchBoundsSep3 = ", ";
  protected final String callCloseParen2 = " );";
  protected final String tabIndent2 = lineSeparator + "\t";
  protected final String newInstanceAssignB = " = new ";
  protected final String openParen = "(";
  /**
   * The text between quotedArgSep and quotedArgClose lands inside a Java string literal, so it
   * must already be escaped for one.
   */
  protected final String quotedArgSep = ", \"";
  protected final String quotedArgClose = "\", ";
  protected final String statementEnd = ");";
  protected final String tabIndentB2 = lineSeparator + "\t";
  protected final String newInstanceAssignC = " = new ";
  /**
   * The name after this piece is emitted inside quotes and must be escaped for a Java string
   * literal.
   */
  protected final String thisQuotedOpen = "(this, \"";
  protected final String quotedNameSep = "\", ";
  protected final String argSepC = ", ";
  protected final String argSepD = ", ";
  protected final String argSepE = ", ";
  protected final String argSepF = ", ";
  protected final String argSepG = ", ";
  protected final String argSepH = ", ";
  protected final String argSepI = ", ";
  protected final String argSepJ = ", ";
  protected final String argSepK = ", ";
  protected final String argSepL = ", ";
  protected final String closeCallSemi = ");";
  protected final String indentFourE2 = lineSeparator + "    ";
  protected final String newInstanceAssignD = " = new ";
  protected final String thisQuotedOpenB = "(this, \"";
  protected final String quotedNameSepB = "\", ";
  protected final String argSepM = ", ";
  protected final String argSepN = ", ";
  protected final String argSepO = ", ";
  protected final String closeCallTabs = ");  \t\t\t";
  protected final String tabUnderscore = lineSeparator + "\t_";
  protected final String xjalAssign = "_xjal = ";
  protected final String semicolon4 = ";";
  protected final String createPersistentCall2 = lineSeparator + "    _createPersistentElements";
  protected final String xjalCallStatement = "_xjal();";
  protected final String initializeCallPrefix = lineSeparator + "\t_initialize_";
  protected final String xjalCallStatementB = "_xjal();";
  protected final String indentFourF2 = lineSeparator + "    ";
  protected final String initializeCall2 = ".initialize();";
  protected final String indentFourG2 = lineSeparator + "    ";
  protected final String initializeCallB = ".initialize();";
  protected final String indentFourH2 = lineSeparator + "    ";
  protected final String underscoreAssign = " = _";
  protected final String xjalCallStatementC = "_xjal();";
  protected final String presentationCreate = lineSeparator + "    presentation = new ShapeTopLevelPresentationGroup( ";
  /**
   * Starts with ".this", so the caller places the outer class name before it. The constructor call
   * is left unclosed for the following text.
   */
  protected final String presentationArgs = ".this, true, 0, 0, 0, 0 ";
  protected final String presentationInitCall = lineSeparator + "    presentation.initialize_xjal( false, false ";
  protected final String presentationArgSepA = ", ";
  protected final String presentationArgSepB = ", ";
  protected final String defaultLightComment2 = lineSeparator + "      // default light";
  protected final String indentSix = lineSeparator + "      ";
  protected final String lightArgs = "( null, false, true )";
  protected final String closeLightCall = " );";
  protected final String backgroundColorCall = lineSeparator + "    presentation.getConfiguration3D().setBackgroundColor( ";
  protected final String closeColorCall = " );";
  protected final String gridColorCall = lineSeparator + "    presentation.getConfiguration3D().setGridColor( ";
  protected final String gridColorClose = " );";
  protected final String indentFourI = lineSeparator + "    ";
  protected final String setCameraCall2 = ".setCamera( ";
  protected final String cameraArgSepA2 = ", ";
  protected final String newCamera3DCall = "new Camera3D( ";
  protected final String cameraArgSepB2 = ", ";
  /**
   * The 300 is written literally into the generated Camera3D call, not taken from the model.
   */
  protected final String cameraArgSepC2 = ", 300, ";
  protected final String cameraArgSepD = ", ";
  /**
   * Closes the Camera3D constructor, then passes false as the next setCamera argument.
   */
  protected final String cameraFalseArg = " ), false";
  protected final String closeCameraCall = " );";
  protected final String methodEndIndent = lineSeparator + "  }";
  protected final String overrideAnnotationBlock = lineSeparator + lineSeparator + "  @Override";
  protected final String indentTwoB = lineSeparator + "  ";
  /**
   * Cameras are put into the map only when _output is non-null. The count is returned either way.
   */
  protected final String getCameras3DHeader = lineSeparator + "  public int getCameras3D(Map<String, Camera3D> _output) {" + lineSeparator + "    if ( _output != null ) {";
  protected final String cameraPutPrefix = lineSeparator + "      _output.put( \"";
  protected final String cameraPutMiddle = "\", this.";
  protected final String cameraPutClose = " );";
  /**
   * The caller inserts the number of cameras after "return ". For example, 2 gives "return 2 +
   * super.getCameras3D( _output );".
   */
  protected final String getCameras3DReturn = lineSeparator + "    }" + lineSeparator + "    return ";
  protected final String getCameras3DSuper = " + super.getCameras3D( _output );" + lineSeparator + "  }";
  protected final String presentationFieldDecl = lineSeparator + "  protected ShapeTopLevelPresentationGroup presentation;" + lineSeparator + "  protected ShapeModelElementsGroup icon; ";
  protected final String overrideAnnotationBlockB = lineSeparator + lineSeparator + "  @Override";
  protected final String indentTwoO = lineSeparator + "  ";
  protected final String getPresentationShapeMethod = lineSeparator + "  public ShapeTopLevelPresentationGroup getPresentationShape() {" + lineSeparator + "    return presentation;" + lineSeparator + "  }" + lineSeparator + lineSeparator + "  @Override";
  protected final String indentTwoD = lineSeparator + "  ";
  protected final String getModelElementsShapeMethod = lineSeparator + "  public ShapeModelElementsGroup getModelElementsShape() {" + lineSeparator + "    return icon;" + lineSeparator + "  }";
  protected final String initializerBlockOpen = lineSeparator + lineSeparator + "  {";
  protected final String tabIfOpen = lineSeparator + "\tif (";
  /**
   * The table function is built only while the field is still null, so a second pass does not
   * replace it.
   */
  protected final String nullCheckBlockOpen = " == null) {" + lineSeparator + "\t\t";
  protected final String tableDatabaseAssign = " = new TableElementDatabaseBuilder(this).setSqlQuery(";
  protected final String buildTableFunctionCall = ").buildTableFunction( " + lineSeparator + "    \t\t";
  protected final String tableArgSepA = ", ";
  protected final String tableArgSepB = ", ";
  protected final String tableArgSepLine = "," + lineSeparator + "    \t\t";
  protected final String tableBlockClose = " );" + lineSeparator + "    }";
  protected final String tabIfOpenB = lineSeparator + "\tif (";
  /**
   * fillSchedule runs only when the target reports isInitialized().
   */
  protected final String isInitializedBlock = ".isInitialized()) {" + lineSeparator + "\t\tnew TableElementDatabaseBuilder(this).setSqlQuery(";
  protected final String fillScheduleCall = ").fillSchedule(" + lineSeparator + "\t\t  ";
  protected final String fillScheduleArgSepA = "," + lineSeparator + "\t\t  ";
  protected final String fillScheduleClassArg = ".class," + lineSeparator + "\t\t  ";
  protected final String fillScheduleArgSepB = "," + lineSeparator + "\t\t  ";
  protected final String fillScheduleArgSepC = "," + lineSeparator + "\t\t  ";
  /**
   * The "L" suffix makes the preceding inserted number a long literal, e.g. "3600" becomes
   * "3600L". The inserted text must be a bare integer.
   */
  protected final String fillScheduleLongArg = "L," + lineSeparator + "\t\t  ";
  protected final String fillScheduleArgSepD = "," + lineSeparator + "\t\t  ";
  protected final String fillScheduleArgSepE = "," + lineSeparator + "\t\t  ";
  /**
   * The last value also gets an "L" suffix before the call is closed.
   */
  protected final String fillScheduleClose = "L" + lineSeparator + "\t\t  );" + lineSeparator + "    }";
  protected final String tabIfOpenC = lineSeparator + "\tif (";
  protected final String nullCheckSuffix = " == null) {";
  protected final String tabTwiceIndent = lineSeparator + "\t\t";
  protected final String tableDatabaseAssignB = " = new TableElementDatabaseBuilder(this).setSqlQuery(";
  protected final String closeParenSimple = ")";
  protected final String buildCustomOptionsCall = ".buildCustomDistributionOfOptions(";
  protected final String classArgClose = ".class);";
  protected final String tabTwiceIndentB = lineSeparator + "\t\t";
  protected final String tableDatabaseAssignC = " = new TableElementDatabaseBuilder(this).setSqlQuery(";
  protected final String closeParenSimpleB = ")";
  /**
   * The first argument is opened with a quote. customDistArgSep closes it, so the inserted text
   * must be escaped for a Java string literal.
   */
  protected final String buildCustomDistributionCall = ".buildCustomDistribution(" + lineSeparator + "\t\t  \"";
  protected final String customDistArgSep = "\", ";
  protected final String customDistClose = lineSeparator + "\t\t);";
  protected final String indentFourO = lineSeparator + "    }";
  protected final String indentTwoE = lineSeparator + "  }";
  protected final String getWindowWidthMethod = lineSeparator + lineSeparator + "  @Override" + lineSeparator + "  public int getWindowWidth() {" + lineSeparator + "    return ";
  protected final String getWindowHeightMethod = ";" + lineSeparator + "  }" + lineSeparator + lineSeparator + "  @Override" + lineSeparator + "  public int getWindowHeight() {" + lineSeparator + "    return ";
  protected final String overrideAnnotationBlockC = ";" + lineSeparator + "  }" + lineSeparator + "  " + lineSeparator + "  @Override";
  protected final String indentTwoF = lineSeparator + "  ";
  protected final String onDestroyHeader = lineSeparator + "  public void onDestroy_xjal() {";
  protected final String commentFourIndent = lineSeparator + "    // ";
  protected final String indentFourK = lineSeparator + "    ";
  protected final String destroyCall = ".destroy();";
  protected final String indentFourL2 = lineSeparator + "    ";
  protected final String closeCall = ".close();";
  protected final String indentFourM2 = lineSeparator + "    ";
  protected final String writeFileCall = ".writeFile();";
  protected final String indentFourN2 = lineSeparator + "    ";
  protected final String dotSeparator = ".";
  protected final String emptyCallEnd = "();";
  protected final String commentTwoIndent = lineSeparator + "  // ";
  protected final String dataSetLoopHeader = lineSeparator + "    for ( DataSet _d : _ds_";
  /**
   * Destroys the updater of every DataSet in the named collection.
   */
  protected final String dataSetLoopFooter = " ) {" + lineSeparator + "  \t  _d.destroyUpdater_xjal();" + lineSeparator + "    }";
  protected final String dataSetVarPrefix = lineSeparator + "    _ds_";
  protected final String destroyUpdaterCallA = ".destroyUpdater_xjal();";
  protected final String indentFourO2 = lineSeparator + "    ";
  protected final String destroyUpdaterCallB = ".destroyUpdater_xjal();";
  protected final String indentFourP = lineSeparator + "    ";
  protected final String destroyUpdaterCallC = ".destroyUpdater_xjal();";
  protected final String logToDBCallStart = lineSeparator + "    logToDB( ";
  /**
   * The message text sits inside quotes in the generated logToDB call.
   */
  protected final String logQuoteOpen = ", \"";
  protected final String logQuoteClose = "\" );";
  protected final String logToDBCallStartB = lineSeparator + "    logToDB( ";
  protected final String logQuoteOpenB = ", \"";
  protected final String logColonSep = " : ";
  protected final String logQuoteCloseB = "\" );";
  /**
   * super.onDestroy_xjal() is emitted after all element cleanup.
   */
  protected final String superOnDestroyBlock = lineSeparator + "    super.onDestroy_xjal();" + lineSeparator + "  }" + lineSeparator;
  protected final String commentTwoIndentB = lineSeparator + "  // ";
  protected final String lineSeparatorAlias = lineSeparator;
  protected final String spaceSeparator2 = " ";
  protected final String commentTwoIndentC = lineSeparator + "  // ";
  protected final String lineSeparatorAliasB = lineSeparator;
  protected final String indentTwoG = lineSeparator + "  ";
  protected final String indentTwoH = lineSeparator + "  ";
  /**
   * COMMAND_LINE_ARGUMENTS_xjal is assigned before prepareBeforeExperimentStart_xjal is called.
   */
  protected final String mainMethodHeader = lineSeparator + "  public static void main(String[] args) {" + lineSeparator + "    " + lineSeparator + "    COMMAND_LINE_ARGUMENTS_xjal = args;" + lineSeparator + "    prepareBeforeExperimentStart_xjal( ";
  protected final String prepareClassClose = ".class );";
  protected final String indentFourQ = lineSeparator + "    ";
  protected final String exVarAssign = " ex = new ";
  protected final String setArgsCall = "();" + lineSeparator + "    ex.setCommandLineArguments_xjal( args );";
  /**
   * ex.setup( host ) is emitted before host.launch().
   */
  protected final String launchHostBlock = " " + lineSeparator + lineSeparator + "    IExperimentHost host = new ExperimentHost( ex );" + lineSeparator + "    " + lineSeparator + "    ex.setup( host );" + lineSeparator + "    " + lineSeparator + "    host.launch();" + lineSeparator + "  }";
  protected final String lineSeparatorAliasC = lineSeparator;
  protected final String indentTwoI = lineSeparator + "  ";
  /**
   * defaultReadObject() runs first, and the "= new X();" lines that follow then assign fresh
   * instances over the restored object.
   */
  protected final String readObjectHeader = lineSeparator + "  private void readObject(java.io.ObjectInputStream in) throws java.io.IOException, ClassNotFoundException {" + lineSeparator + "    in.defaultReadObject();";
  protected final String indentFourR2 = lineSeparator + "    ";
  protected final String newInstanceAssignE = " = new ";
  protected final String emptyCallEndB = "();";
  protected final String indentTwoJ = lineSeparator + "  }";
  protected final String lineSeparatorAliasD = lineSeparator;
  protected final String overrideAnnotationBlockD = lineSeparator + "  @Override";
  protected final String indentTwoK = lineSeparator + "  ";
  protected final String initDefaultRngHeader = lineSeparator + "  public void initDefaultRandomNumberGenerator(Engine _e) {";
  protected final String setDefaultRngNewRandom = lineSeparator + "    _e.setDefaultRandomGenerator( new java.util.Random() );";
  /**
   * The seed goes to the generator installed by the previous piece, so both are emitted together
   * and in this order.
   */
  protected final String setSeedCallStart = lineSeparator + "    _e.getDefaultRandomGenerator().setSeed( ";
  protected final String seedCallClose = " );";
  /**
   * The caller's expression for the custom generator goes after "_g = ".
   */
  protected final String randomGenDeclStart = lineSeparator + "\tjava.util.Random _g = ";
  protected final String lineSeparatorAliasE = lineSeparator;
  protected final String spaceSeparatorB = " ";
  /**
   * The ";" is placed on its own line, so a trailing // comment in the inserted expression cannot
   * swallow it.
   */
  protected final String setDefaultRngWithGen = lineSeparator + ";\t" + lineSeparator + "    _e.setDefaultRandomGenerator( _g );";
  protected final String methodEndOverrideBlock = lineSeparator + "  }" + lineSeparator + lineSeparator + "  @Override";
  protected final String indentTwoL = lineSeparator + "  ";
  protected final String publicMethodStart = lineSeparator + "  public ";
  protected final String createRootSignature = " createRoot( Engine engine ) {";
  protected final String commentFourIndentB = lineSeparator + "    // ";
  protected final String returnNewStatement = lineSeparator + "    return new ";
  /**
   * The root is built with the engine and two null arguments.
   */
  protected final String rootCtorArgs = "( engine, null, null )";
  protected final String anonBodyOpen = " {";
  protected final String overridePublicHeader = lineSeparator + "      @Override" + lineSeparator + "      public ";
  protected final String spaceSeparatorC = " ";
  protected final String openParenSpaced = "( ";
  protected final String methodBodyOpen = " ) {" + lineSeparator + "        ";
  protected final String returnKeyword = "return ";
  protected final String rootPrefix = "root_";
  /**
   * Yields "return root_NAME_xjal( this", left open for further arguments. rootReturnClose closes
   * it.
   */
  protected final String rootXjalSuffix = "_xjal( this";
  protected final String rootReturnClose = " );" + lineSeparator + "      }";
  protected final String indentFourS = lineSeparator + "    }";
  protected final String semicolonB3 = ";";
  /**
   * The inserted message lands inside a Java string literal and must be escaped for one.
   */
  protected final String throwRuntimeStart = lineSeparator + "    throw new RuntimeException(\"";
  protected final String throwRuntimeEnd = "\");";
  protected final String methodEndOverrideBlockB = lineSeparator + "  }" + lineSeparator + "  " + lineSeparator + "  @Override";
  protected final String indentTwoM = lineSeparator + "  ";
  protected final String setupRootParamsHeader = lineSeparator + "  public void setupRootParameters( final ";
  protected final String spaceSeparatorD = " ";
  protected final String setupRootParamsBody = ", boolean callOnChangeActions ) {" + lineSeparator + "    final ";
  protected final String rootVarAssign = " root = ";
  /**
   * The text after "//" is a comment inside the generated code.
   */
  protected final String compatibilityComment = "; // for compatibility";
  protected final String indentFourT = lineSeparator + "    ";
  protected final String spaceSeparatorE = " ";
  protected final String semicolonC2 = ";";
  protected final String indentFourU = lineSeparator + "    ";
  protected final String equalsAssign = " = ";
  protected final String dotUnderscore = "._";
  /**
   * Gives "VAR = root._NAME_DefaultValue_xjal();".
   */
  protected final String defaultValueCall = "_DefaultValue_xjal();";
  /**
   * When callOnChangeActions is true, values go through ".set_NAME( value )". Otherwise the else
   * branch assigns the field directly with ".NAME = value".
   */
  protected final String callOnChangeBlockOpen = lineSeparator + "    if (callOnChangeActions) {";
  protected final String indentSixA = lineSeparator + "      ";
  protected final String setterPrefix = ".set_";
  protected final String setterOpenParen = "( ";
  protected final String elseBlockClose = " );" + lineSeparator + "    } else {";
  protected final String indentSixB2 = lineSeparator + "      ";
  protected final String dotSeparatorB = ".";
  protected final String equalsAssignB = " = ";
}
