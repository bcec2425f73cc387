package com.miremex.ui;

public class CodeTemplates2 extends CodeGeneratorBase {

	/**
	 * Field initializers run in textual order, so this one must stay first because every fragment
	 * below reads it. It runs after the superclass constructor returns, so lineSeparatorOverride
	 * must already be set by then. A later change to the override does not update any fragment.
	 * With no override, a Unix JVM gives "\n" and Windows gives "\r\n".
	 */
	public final String lineSeparator = lineSeparatorOverride == null ? System
	                .getProperties().getProperty("line.separator") : lineSeparatorOverride;
	protected final String space = " ";

	protected final String overrideAnnotationStart = lineSeparator
	                + lineSeparator + "  @Override";
	protected final String indentLine = lineSeparator + "  ";
	/**
	 * The null check lets callers pass null to get only the count. The camera puts come after this
	 * header, then getCameras3DReturn closes the if.
	 */
	protected final String getCameras3DHeader = lineSeparator
	                + "  public int getCameras3D(Map<String, Camera3D> _output) {"
	                + lineSeparator + "    if ( _output != null ) {";
	/**
	 * The camera name goes inside a Java string literal without escaping, so it must not contain a
	 * quote, a backslash or a line break.
	 */
	protected final String putCameraStart = lineSeparator
	                + "      _output.put( \"";
	protected final String putCameraMid = "\", this.";
	protected final String putCameraEnd = " );";
	/**
	 * The text placed between this and getCameras3DSuperTail must be an int expression. For
	 * example, 2 yields "return 2 + super.getCameras3D( _output );", so the inherited cameras are
	 * both added to the map and counted.
	 */
	protected final String getCameras3DReturn = lineSeparator + "    }"
	                + lineSeparator + "    return ";
	protected final String getCameras3DSuperTail = " + super.getCameras3D( _output );"
	                + lineSeparator + "  }";
	protected final String presentationAndIconFields = lineSeparator
	                + "  protected ShapeTopLevelPresentationGroup presentation;"
	                + lineSeparator + "  protected ShapeModelElementsGroup icon; ";
	protected final String overrideAnnotationWithBlank = lineSeparator
	                + lineSeparator + "  @Override";
	protected final String memberIndent = lineSeparator + "  ";
	protected final String getPresentationShapeMethod = lineSeparator
	                + "  public ShapeTopLevelPresentationGroup getPresentationShape() {"
	                + lineSeparator + "    return presentation;" + lineSeparator + "  }"
	                + lineSeparator + lineSeparator + "  @Override";
	protected final String blockIndent = lineSeparator + "  ";
	protected final String getModelElementsShapeMethod = lineSeparator
	                + "  public ShapeModelElementsGroup getModelElementsShape() {"
	                + lineSeparator + "    return icon;" + lineSeparator + "  }";
	/**
	 * This opens an instance initializer block whose closing brace comes from methodCloseLine.
	 */
	protected final String initializerBlockStart = lineSeparator
	                + lineSeparator + "  {";
	/**
	 * Together these produce "if (X == null) {\n\t\tX = new
	 * TableElementDatabaseBuilder(this).setSqlQuery(Q).buildTableFunction( ...". The same name X
	 * must be placed both before tableNullCheckOpen and before tableBuilderAssign, so the function
	 * is built only once.
	 */
	protected final String tableIfStart = lineSeparator + "\tif (";
	protected final String tableNullCheckOpen = " == null) {"
	                + lineSeparator + "\t\t";
	protected final String tableBuilderAssign = " = new TableElementDatabaseBuilder(this).setSqlQuery(";
	protected final String buildTableFunctionTail = ").buildTableFunction( "
	                + lineSeparator + "    \t\t";
	protected final String argSeparator = ", ";
	protected final String argComma = ", ";
	/**
	 * The mix of tabs and spaces is copied verbatim into the generated source. Editing it changes
	 * only layout, not meaning.
	 */
	protected final String argLineBreak = ","
	                + lineSeparator
	                + "    \t\t";
	/**
	 * The " );" closes buildTableFunction and the brace closes the if from tableIfStart.
	 */
	protected final String statementCloseBlock = " );"
	                + lineSeparator
	                + "    }";
	protected final String fillIfStart = lineSeparator + "\tif (";
	/**
	 * Unlike the table function, the schedule is filled only when the target already reports
	 * isInitialized(); otherwise nothing is generated to run.
	 */
	protected final String isInitializedCheck = ".isInitialized()) {"
	                + lineSeparator
	                + "\t\tnew TableElementDatabaseBuilder(this).setSqlQuery(";
	protected final String fillScheduleCall = ").fillSchedule(" + lineSeparator
	                + "\t\t  ";
	protected final String scheduleArgBreak = "," + lineSeparator + "\t\t  ";
	protected final String scheduleClassArg = ".class," + lineSeparator
	                + "\t\t  ";
	protected final String scheduleSecondArg = "," + lineSeparator + "\t\t  ";
	protected final String scheduleThirdArg = "," + lineSeparator + "\t\t  ";
	/**
	 * The value placed before this must be a bare integer literal, because the L suffix makes it a
	 * long, e.g. 3600000 becomes 3600000L. A value that already ends in L would produce "LL" and
	 * fail to compile.
	 */
	protected final String scheduleLongArg = "L," + lineSeparator + "\t\t  ";
	protected final String scheduleFourthArg = "," + lineSeparator + "\t\t  ";
	protected final String scheduleFifthArg = "," + lineSeparator + "\t\t  ";
	/**
	 * This fragment closes the last long argument, the fillSchedule call and the if block in one
	 * piece.
	 */
	protected final String scheduleEndLong = "L" + lineSeparator
	                + "\t\t  );" + lineSeparator + "    }";
	protected final String distIfStart = lineSeparator + "\tif (";
	protected final String nullCheckOpen = " == null) {";
	protected final String distIndent = lineSeparator + "\t\t";
	protected final String distBuilderAssign = " = new TableElementDatabaseBuilder(this).setSqlQuery(";
	protected final String closeParen = ")";
	protected final String buildDistOptionsCall = ".buildCustomDistributionOfOptions(";
	/**
	 * This closes both setSqlQuery's result call and the statement, so the class literal must be
	 * the only argument.
	 */
	protected final String classArgClose = ".class);";
	protected final String customDistIndent = lineSeparator + "\t\t";
	protected final String customDistBuilderAssign = " = new TableElementDatabaseBuilder(this).setSqlQuery(";
	protected final String closeParenCustom = ")";
	/**
	 * The first argument opens a string literal that quoteCommaArg closes, so the inserted text
	 * must not contain an unescaped quote.
	 */
	protected final String buildCustomDistCall = ".buildCustomDistribution("
	                + lineSeparator + "\t\t  \"";
	protected final String quoteCommaArg = "\", ";
	protected final String customDistClose = lineSeparator + "\t\t);";
	protected final String blockCloseLine = lineSeparator + "    }";
	protected final String methodCloseLine = lineSeparator + "  }";
	protected final String getWindowWidthMethod = lineSeparator
	                + lineSeparator + "  @Override" + lineSeparator
	                + "  public int getWindowWidth() {" + lineSeparator
	                + "    return ";
	protected final String getWindowHeightMethod = ";" + lineSeparator
	                + "  }" + lineSeparator + lineSeparator + "  @Override"
	                + lineSeparator + "  public int getWindowHeight() {"
	                + lineSeparator + "    return ";
	protected final String windowHeightEnd = ";" + lineSeparator + "  }"
	                + lineSeparator + "  " + lineSeparator + "  @Override";
	protected final String indentThree2 = lineSeparator + "  ";
	protected final String onDestroyHeader = lineSeparator
	                + "  public void onDestroy_xjal() {";
	protected final String commentLineStart = lineSeparator + "    // ";
	protected final String statementIndent = lineSeparator + "    ";
	protected final String destroyCall = ".destroy();";
	protected final String statementIndentTwo = lineSeparator + "    ";
	protected final String closeCall = ".close();";
	protected final String statementIndentThree = lineSeparator + "    ";
	protected final String writeFileCall = ".writeFile();";
	protected final String statementIndentFour = lineSeparator + "    ";
	protected final String dotSeparator = ".";
	protected final String emptyCallEnd = "();";
	protected final String lineCommentStart = lineSeparator + "  // ";
	/**
	 * The inserted text follows "_ds_" directly, so it is a name suffix, not a full identifier.
	 * The result must be iterable over DataSet.
	 */
	protected final String forDataSetStart = lineSeparator
	                + "    for ( DataSet _d : _ds_";
	protected final String forDataSetBodyEnd = " ) {" + lineSeparator
	                + "  \t  _d.destroyUpdater_xjal();" + lineSeparator
	                + "    }";
	protected final String dataSetPrefix = lineSeparator + "    _ds_";
	protected final String destroyUpdaterCallA = ".destroyUpdater_xjal();";
	protected final String updaterIndent = lineSeparator + "    ";
	protected final String destroyUpdaterCallB = ".destroyUpdater_xjal();";
	protected final String updaterIndentTwo = lineSeparator + "    ";
	protected final String destroyUpdaterCallC = ".destroyUpdater_xjal();";
	/**
	 * This emits logToDB( X, "Y" ); the second argument is a literal, so Y must be free of quotes
	 * and backslashes.
	 */
	protected final String logToDBStartA = lineSeparator + "    logToDB( ";
	protected final String logQuoteArg = ", \"";
	protected final String logEndQuote = "\" );";
	protected final String logToDBStartB = lineSeparator + "    logToDB( ";
	protected final String logQuoteArgTwo = ", \"";
	/**
	 * This joins two texts inside one literal, e.g. "A : B".
	 */
	protected final String logColonSeparator = " : ";
	protected final String logEndQuoteTwo = "\" );";
	/**
	 * The super call comes last, after every generated destroy, close and write statement. The
	 * fragment ends with a separator so the next member starts on a fresh line.
	 */
	protected final String superOnDestroyBlock = lineSeparator
	                + "    super.onDestroy_xjal();" + lineSeparator + "  }"
	                + lineSeparator;
	protected final String lineCommentStartTwo = lineSeparator + "  // ";
	protected final String lineBreak2 = lineSeparator;
	protected final String spaceChar = " ";
	protected final String commentIndent = lineSeparator + "  // ";
	protected final String newLineB = lineSeparator;
	protected final String lineIndent = lineSeparator + "  ";
	protected final String lineIndentTwo = lineSeparator + "  ";
	/**
	 * The arguments are stored in COMMAND_LINE_ARGUMENTS_xjal before
	 * prepareBeforeExperimentStart_xjal runs and before the experiment is constructed. The class
	 * name goes before classArgEnd.
	 */
	protected final String mainMethodHeader = lineSeparator
	                + "  public static void main(String[] args) {"
	                + lineSeparator + "    " + lineSeparator
	                + "    COMMAND_LINE_ARGUMENTS_xjal = args;" + lineSeparator
	                + "    prepareBeforeExperimentStart_xjal( ";
	protected final String classArgEnd = ".class );";
	protected final String mainIndent = lineSeparator + "    ";
	protected final String exVarAssign = " ex = new ";
	/**
	 * The leading "();" closes the constructor begun by exVarAssign, so the class name must go
	 * between them: "Foo ex = new Foo();".
	 */
	protected final String setCommandLineArgsCall = "();" + lineSeparator
	                + "    ex.setCommandLineArguments_xjal( args );";
	/**
	 * setup(host) is emitted before launch(), so the experiment is configured before the host
	 * starts it.
	 */
	protected final String mainLaunchTail = " " + lineSeparator
	                + lineSeparator
	                + "    IExperimentHost host = new ExperimentHost( ex );"
	                + lineSeparator
	                + "    "
	                + lineSeparator
	                + "    ex.setup( host );"
	                + lineSeparator
	                + "    "
	                + lineSeparator
	                + "    host.launch();" + lineSeparator + "  }";
	protected final String newLineC = lineSeparator;
	protected final String memberIndentTwo = lineSeparator + "  ";
	/**
	 * defaultReadObject() is emitted first, so default-serialized fields are restored before the
	 * "X = new Y();" reassignments that follow.
	 */
	protected final String readObjectHeader = lineSeparator
	                + "  private void readObject(java.io.ObjectInputStream in) throws java.io.IOException, ClassNotFoundException {"
	                + lineSeparator + "    in.defaultReadObject();";
	protected final String readObjectIndent = lineSeparator + "    ";
	protected final String fieldNewAssign = " = new ";
	protected final String emptyCtorEnd = "();";
	protected final String methodCloseTwo = lineSeparator + "  }";
	protected final String newLineD = lineSeparator;
	protected final String overrideLine = lineSeparator + "  @Override";
	protected final String indentFive = lineSeparator + "  ";
	/**
	 * One of two bodies follows. The first is a new java.util.Random with an optional setSeed. The
	 * second is a user expression assigned to _g and then installed.
	 */
	protected final String initRandomHeader = lineSeparator
	                + "  public void initDefaultRandomNumberGenerator(Engine _e) {";
	protected final String setDefaultRandomNew = lineSeparator
	                + "    _e.setDefaultRandomGenerator( new java.util.Random() );";
	/**
	 * The seed text is inserted as-is between the parentheses of setSeed.
	 */
	protected final String setRandomSeedStart = lineSeparator
	                + "    _e.getDefaultRandomGenerator().setSeed( ";
	protected final String setRandomSeedEnd = " );";
	protected final String randomLocalAssign = lineSeparator
	                + "\tjava.util.Random _g = ";
	protected final String newLineE = lineSeparator;
	protected final String spaceSeparator = " ";
	/**
	 * The ";" is placed on its own line after the user expression, so a trailing // comment in
	 * that expression cannot swallow it.
	 */
	protected final String setRandomFromLocal = lineSeparator + ";\t"
	                + lineSeparator + "    _e.setDefaultRandomGenerator( _g );";
	protected final String methodCloseThree = lineSeparator + "  }"
	                + lineSeparator;
	protected final String publicMethodStart = lineSeparator
	                + "  public ";
	/**
	 * The class name goes between publicMethodStart and this, producing a no-argument constructor
	 * that calls super( false ).
	 */
	protected final String superFalseCtor = "() {" + lineSeparator
	                + "    super( false );" + lineSeparator + "  }"
	                + lineSeparator;
	protected final String commentLineThree = lineSeparator + "  // ";
	protected final String publicMemberStart = lineSeparator
	                + "  public ";
	protected final String spaceFour2 = " ";
	protected final String semicolonEnd2 = ";";
	protected final String newLineF = lineSeparator;
	protected final String commentLineFour = lineSeparator + "  // ";
	protected final String newLineG = lineSeparator;
	protected final String commentLineFive = lineSeparator + "  // ";
	/**
	 * Each optimization variable field is named "_oqvar_" plus the inserted suffix, and each has a
	 * matching initializer fragment.
	 */
	protected final String coptContinuousVarDecl = lineSeparator
	                + "  public COptQuestContinuousVariable _oqvar_";
	protected final String coptContinuousVarInit = " = new COptQuestContinuousVariable();";
	protected final String coptDiscreteVarDecl = lineSeparator
	                + "  public COptQuestDiscreteVariable _oqvar_";
	protected final String coptDiscreteVarInit = " = new COptQuestDiscreteVariable();";
	protected final String coptIntegerVarDecl = lineSeparator
	                + "  public COptQuestIntegerVariable _oqvar_";
	protected final String coptIntegerVarInit = " = new COptQuestIntegerVariable();";
	protected final String coptBinaryVarDecl = lineSeparator
	                + "  public COptQuestBinaryVariable _oqvar_";
	protected final String coptBinaryVarInit = " = new COptQuestBinaryVariable();";
	protected final String coptDesignVarDecl = lineSeparator
	                + "  public COptQuestDesignVariable _oqvar_";
	protected final String coptDesignVarInit = " = new COptQuestDesignVariable();";
	protected final String newLineH = lineSeparator;
	protected final String commentLineSix = lineSeparator + "  // ";
	protected final String indentSix = lineSeparator + "  ";
	protected final String indentSeven = lineSeparator + "  ";
	/**
	 * The leading space separates the type placed before it. The same type is repeated before
	 * requirementCtorEnd, giving "T _requirement = new T();".
	 */
	protected final String requirementSuffix = " _requirement";
	protected final String requirementNewAssign = " = new ";
	protected final String requirementCtorEnd = "();";
	protected final String newLineI = lineSeparator;
	protected final String javadocStart = lineSeparator + "  /**"
	                + lineSeparator + "   * ";
	protected final String javadocEndOverride = lineSeparator + "   */"
	                + lineSeparator + "  @Override";
	protected final String indentEight2 = lineSeparator + "  ";
	protected final String setupEngineHeader = lineSeparator
	                + "  public void setupEngine(Engine engine) {";
	/**
	 * Each following fragment starts with " );" to close the previous call. Values must therefore
	 * arrive in the fixed order ATOL, RTOL, TTOL, HTOL, ODE, NAE, DAE.
	 */
	protected final String setAtolCall = lineSeparator
	                + "    engine.setATOL( ";
	protected final String setRtolCall = " );" + lineSeparator
	                + "    engine.setRTOL( ";
	protected final String setTtolCall = " );" + lineSeparator
	                + "    engine.setTTOL( ";
	protected final String setHtolCall = " );" + lineSeparator
	                + "    engine.setHTOL( ";
	protected final String setSolverOdeCall = " );" + lineSeparator
	                + "    engine.setSolverODE( ";
	protected final String setSolverNaeCall = " );" + lineSeparator
	                + "    engine.setSolverNAE( ";
	protected final String setSolverDaeCall = " );" + lineSeparator
	                + "    engine.setSolverDAE( ";
	/**
	 * This closes setSolverDAE, which is why setVMethodsCall opens without a closing prefix.
	 */
	protected final String callCloseSpace = " );";
	protected final String setVMethodsCall = lineSeparator
	                + "    engine.setVMethods( ";
	protected final String setSimultaneousEventsCall = " );" + lineSeparator
	                + "    engine.setSimultaneousEventsSelectionMode( ";
	/**
	 * The start time, time unit and start date form one chain in that order. The stop date and
	 * stop time close themselves, so each can be emitted or left out independently.
	 */
	protected final String setStartTimeCall = " );" + lineSeparator
	                + lineSeparator + "    engine.setStartTime( ";
	protected final String setTimeUnitCall = " );" + lineSeparator
	                + "    engine.setTimeUnit( ";
	protected final String setStartDateCall = " );" + lineSeparator
	                + "    engine.setStartDate( ";
	protected final String setStartDateEnd = " );";
	protected final String setStopDateCall = lineSeparator
	                + "    engine.setStopDate( ";
	protected final String setStopDateEnd = " );";
	protected final String setStopTimeCall = lineSeparator
	                + "    engine.setStopTime( ";
	protected final String callCloseSpaceFour = " );";
	/**
	 * This closes setupEngine and opens the Javadoc of the next member in one piece.
	 */
	protected final String setupEngineCloseJavadoc = lineSeparator + "  }"
	                + lineSeparator + lineSeparator + "  /**" + lineSeparator + "   * ";
	protected final String javadocEndOverrideTwo = lineSeparator + "   */"
	                + lineSeparator + "  @Override";
	protected final String indentNine = lineSeparator + "  ";
	protected final String setupHeader = lineSeparator
	                + "  public void setup( IExperimentHost _e ) {";
	/**
	 * The name is placed inside a string literal unescaped.
	 */
	protected final String setNameStart = lineSeparator
	                + "    setName( \"";
	protected final String setNameEnd = "\" );" + lineSeparator;
	protected final String commentLineSeven = lineSeparator + "    // ";
	protected final String statementIndentFive = lineSeparator + "    ";
	/**
	 * This takes four arguments: three comma fragments and the closing " );".
	 */
	protected final String setSearchBoundsCall3 = ".setSearchBounds( ";
	protected final String searchBoundsComma = ", ";
	protected final String searchBoundsCommaTwo = ", ";
	protected final String searchBoundsCommaThree = ", ";
	protected final String searchBoundsEnd2 = " );";
	protected final String tabIndent3 = lineSeparator + "\t";
	protected final String tabNewAssign = " = new ";
	protected final String openParen = "(";
	protected final String quoteArgStart = ", \"";
	protected final String quoteArgEnd = "\", ";
	protected final String closeParenSemi = ");";
	protected final String tabIndentTwo = lineSeparator + "\t";
	protected final String tabNewAssignTwo = " = new ";
	/**
	 * The generated constructor takes this, a quoted name, then eleven values separated by
	 * commaArgA through commaArgJ.
	 */
	protected final String thisQuoteStart3 = "(this, \"";
	protected final String thisQuoteEnd = "\", ";
	protected final String commaArgA = ", ";
	protected final String commaArgB = ", ";
	protected final String commaArgC = ", ";
	protected final String commaArgD = ", ";
	protected final String commaArgE = ", ";
	protected final String commaArgF = ", ";
	protected final String commaArgG = ", ";
	protected final String commaArgH = ", ";
	protected final String commaArgI = ", ";
	protected final String commaArgJ = ", ";
	protected final String closeParenSemiB = ");";
	protected final String indentTen2 = lineSeparator + "    ";
	protected final String newAssignThree = " = new ";
	/**
	 * Here the constructor takes this, a quoted name, then four values.
	 */
	protected final String thisQuoteStartB = "(this, \"";
	protected final String thisQuoteEndB = "\", ";
	protected final String commaArgK = ", ";
	protected final String commaArgL = ", ";
	protected final String commaArgM = ", ";
	/**
	 * The trailing spaces and tabs become trailing whitespace in the output. The next fragment
	 * starts with a separator.
	 */
	protected final String closeParenTabs2 = ");  \t\t\t";
	/**
	 * With a name N and value V, this produces "\t_N_xjal = V;".
	 */
	protected final String tabUnderscore3 = lineSeparator + "\t_";
	protected final String xjalAssign4 = "_xjal = ";
	protected final String semicolonB = ";";
	protected final String createPersistentElementsCall2 = lineSeparator
	                + "    _createPersistentElements";
	protected final String xjalCallEnd = "_xjal();";
	protected final String initializeCallStart = lineSeparator
	                + "\t_initialize_";
	protected final String xjalCallEndB = "_xjal();";
	protected final String indentEleven = lineSeparator + "    ";
	protected final String initializeCall = ".initialize();";
	protected final String indentTwelve = lineSeparator + "    ";
	protected final String initializeCallB = ".initialize();";
	protected final String indentThirteen2 = lineSeparator + "    ";
	protected final String assignUnderscore2 = " = _";
	protected final String xjalCallEndC = "_xjal();";
	/**
	 * The inserted class name makes "Outer.this", a qualified this. It refers to the enclosing
	 * instance even when the code lands inside a nested or anonymous class.
	 */
	protected final String presentationNewCall = lineSeparator
	                + "    presentation = new ShapeTopLevelPresentationGroup( ";
	protected final String presentationArgs = ".this, true, 0, 0, 0, 0 ";
	protected final String presentationInitCall = lineSeparator
	                + "    presentation.initialize_xjal( false, false ";
	protected final String presentationCommaA = ", ";
	protected final String presentationCommaB = ", ";
	protected final String defaultLightComment3 = lineSeparator
	                + "      // default light";
	protected final String lightIndent = lineSeparator + "      ";
	protected final String lightArgs = "( null, false, true )";
	protected final String lightCallEnd = " );";
	protected final String setBackgroundColorCall = lineSeparator
	                + "    presentation.getConfiguration3D().setBackgroundColor( ";
	protected final String backgroundColorEnd = " );";
	protected final String setGridColorCall = lineSeparator
	                + "    presentation.getConfiguration3D().setGridColor( ";
	protected final String gridColorEnd = " );";
	protected final String indentFourteen = lineSeparator + "    ";
	/**
	 * This produces "X.setCamera( A, new Camera3D( v1, v2, 300, v3, v4 ), false );". The 300 is
	 * fixed by camera3DCommaB.
	 */
	protected final String setCameraCall3 = ".setCamera( ";
	protected final String setCameraComma = ", ";
	protected final String newCamera3DStart = "new Camera3D( ";
	protected final String camera3DCommaA = ", ";
	protected final String camera3DCommaB = ", 300, ";
	protected final String camera3DCommaC = ", ";
	/**
	 * This closes the Camera3D constructor and passes false as setCamera's last argument.
	 */
	protected final String camera3DEnd = " ), false";
	protected final String setCameraEnd = " );";
	protected final String newLineJ = lineSeparator;
	protected final String commentLineEight = lineSeparator + "    // ";
	protected final String indentFifteen2 = lineSeparator + "    ";
	protected final String getConnectionCall = ".getConnection();";
	protected final String indentSixteen = lineSeparator + "    ";
	protected final String readFileCall = ".readFile();";
	protected final String newLineK = lineSeparator;
	protected final String newLineL = lineSeparator;
	protected final String indentSeventeen = lineSeparator + "    ";
	protected final String executeAndMapCall = ".executeAndMap();";
	protected final String commentLineNine = lineSeparator + "    // ";
	protected final String indentEighteen2 = lineSeparator + "    ";
	/**
	 * From here on the text matches the block beginning at setSearchBoundsCall3, but the fields
	 * are separate: editing one copy leaves the other unchanged.
	 */
	protected final String setSearchBoundsCallB = ".setSearchBounds( ";
	protected final String searchBoundsCommaFour = ", ";
	protected final String searchBoundsCommaFive = ", ";
	protected final String searchBoundsCommaSix = ", ";
	protected final String searchBoundsEndB = " );";
	protected final String tabIndentThree2 = lineSeparator + "\t";
	protected final String tabNewAssignThree = " = new ";
	protected final String openParenB2 = "(";
	protected final String quoteArgStartB = ", \"";
	protected final String quoteArgEndB = "\", ";
	protected final String closeParenSemiC = ");";
	protected final String tabIndentFour2 = lineSeparator + "\t";
	protected final String newAssignFour = " = new ";
	protected final String thisQuoteStartC = "(this, \"";
	protected final String thisQuoteEndC = "\", ";
	protected final String commaArgN = ", ";
	protected final String commaArgO = ", ";
	protected final String commaArgP = ", ";
	protected final String commaArgQ = ", ";
	protected final String commaArgR = ", ";
	protected final String commaArgS = ", ";
	protected final String commaArgT = ", ";
	protected final String commaArgU = ", ";
	protected final String commaArgV = ", ";
	protected final String commaArgW = ", ";
	protected final String closeParenSemiD = ");";
	protected final String indentNineteen = lineSeparator + "    ";
	protected final String newAssignFive = " = new ";
	protected final String thisQuoteStartD = "(this, \"";
	protected final String thisQuoteEndD = "\", ";
	protected final String commaArgX = ", ";
	protected final String commaArgY = ", ";
	protected final String commaArgZ = ", ";
	protected final String closeParenTabsB = ");  \t\t\t";
	protected final String tabUnderscoreB = lineSeparator + "\t_";
	protected final String xjalAssignB = "_xjal = ";
	protected final String semicolonC = ";";
	protected final String createPersistentElementsCallB = lineSeparator
	                + "    _createPersistentElements";
	protected final String xjalCallEndD = "_xjal();";
	protected final String initializeCallStartB = lineSeparator
	                + "\t_initialize_";
	protected final String xjalCallEndE = "_xjal();";
	protected final String indentTwenty = lineSeparator + "    ";
	protected final String initializeCallC = ".initialize();";
	protected final String indentTwentyOne = lineSeparator + "    ";
	protected final String initializeCallD = ".initialize();";
	protected final String indentTwentyTwo = lineSeparator + "    ";
	protected final String assignUnderscoreB = " = _";
	protected final String xjalCallEndF = "_xjal();";
	protected final String presentationNewCallB = lineSeparator
	                + "    presentation = new ShapeTopLevelPresentationGroup( ";
	protected final String presentationArgsB = ".this, true, 0, 0, 0, 0 ";
	protected final String presentationInitCallB = lineSeparator
	                + "    presentation.initialize_xjal( false, false ";
	protected final String presentationCommaC = ", ";
	protected final String presentationCommaD = ", ";
	protected final String defaultLightCommentB = lineSeparator
	                + "      // default light";
	protected final String lightIndentB = lineSeparator + "      ";
	protected final String lightArgsB = "( null, false, true )";
	protected final String lightCallEndB = " );";
	protected final String setBackgroundColorCallB = lineSeparator
	                + "    presentation.getConfiguration3D().setBackgroundColor( ";
	protected final String backgroundColorEndB = " );";

}
