package com.miremex.ui;

/**
 * Fragments of the Java source code that is generated for a model.
 */
public class CodeTemplates3 extends CodeGeneratorBase
{
	/**
	 * line separator = 'lineSeparatorOverride' (if not null) or "line.separator"
	 */
	public final String lineSeparator = lineSeparatorOverride == null ?
			System.getProperties().getProperty( "line.separator" ) :
			lineSeparatorOverride;

	/**
	 * Every fragment below uses lineSeparator, so that field must stay declared above them; Java
	 * rejects a forward reference to it from these initializers.
	 */
	protected final String space =
		" ";

	/**
	 * Closes a generated setter whose parameter is named _value, so the setter header that comes
	 * before this must use that name.
	 */
	protected final String bidirectionalSetterEnd =
		".setBidirectional(_value);" + lineSeparator +
		"\t}";

	/**
	 * The line separator comes first, so whatever is appended next starts on a fresh line indented
	 * four spaces.
	 */
	protected final String indent4 =
		lineSeparator + "    ";

	protected final String setEmbeddedObjectPrefix = ".setEmbeddedObject_xjal( ";
	protected final String closeParenStatement = " );";
	protected final String methodEndIndent2 = lineSeparator + "  }" + lineSeparator + "  ";
	protected final String indent2 = lineSeparator + "  ";
	/**
	 * Combined as header + name + xjalMethodSuffix; a name "Foo" gives "private void
	 * _createPersistentElementsFoo_xjal() {".
	 */
	protected final String createPersistentElementsHeader = lineSeparator + "  private void _createPersistentElements";
	protected final String xjalMethodSuffix = "_xjal() {";
	protected final String openBlockIndent4 = lineSeparator + "    {";
	protected final String closeBlockIndent4 = lineSeparator + "    }";
	protected final String indentBeforeStatement = lineSeparator + "    ";
	protected final String setVisibleFalse = ".setVisible( false );";
	protected final String indentBeforeStatement2 = lineSeparator + "    ";
	protected final String assignNewSpace = " = new ";
	protected final String thisArgOpen = "(this, ";
	protected final String argSeparatorA = ", ";
	protected final String argSeparatorB = ", ";
	protected final String constructorBodyOpen = ") {";
	/**
	 * The header ends with "setVisible( _" and the footer starts with "_Visible() );", so a shape
	 * name "rect" between them gives "setVisible( _rect_Visible() );".
	 */
	protected final String updateDynamicPropertiesHeader = lineSeparator +
			"      @Override" + lineSeparator +
			"      public void updateDynamicProperties() {" + lineSeparator +
			"        setVisible( _";
	protected final String updateDynamicPropertiesFooter = "_Visible() );" + lineSeparator +
			"        super.updateDynamicProperties();" + lineSeparator +
			"      }";
	protected final String indentBeforeStatement3 = lineSeparator + "    ";
	/**
	 * Opens an anonymous ReplicatedShape subclass; the element type goes between "<" and ">", and
	 * the same type goes inside "Class<...>".
	 */
	protected final String replicatedShapeAssign = " = new ReplicatedShape<";
	protected final String replicatedShapeClassHeader = ">() {" + lineSeparator +
			"      @Override" + lineSeparator +
			"      public Class<";
	protected final String getShapeClassBody = "> getShapeClass() {" + lineSeparator +
			"        return ";
	/**
	 * The shape class name goes before ".class"; the replication name goes after "return _",
	 * giving e.g. "return _rect_Replication();".
	 */
	protected final String getReplicationBody = ".class;" + lineSeparator +
			"      }" + lineSeparator +
			"    " + lineSeparator +
			"      @Override" + lineSeparator +
			"      public int getReplication() {" + lineSeparator +
			"        return _";
	protected final String getReplicationFooter = "_Replication();" + lineSeparator +
			"      }";
	protected final String overrideMethodHeader = lineSeparator +
			"    " + lineSeparator +
			"      @Override" + lineSeparator +
			"      public ";
	protected final String createShapeWithStaticPropsName = " createShapeWithStaticProperties_xjal( ";
	protected final String agentParamDecl2 = "final Agent _a, ";
	protected final String indexParamEnd = "int index ) {";
	protected final String indentBodyLine = lineSeparator + "        ";
	/**
	 * Builds "_e = _rect_createShapeWithStaticProperties_xjal( _a, index );" for a shape "rect",
	 * with the shape type written before this fragment.
	 */
	protected final String localShapeAssign = " _e = _";
	protected final String createShapeCallPrefix = "_createShapeWithStaticProperties_xjal( ";
	protected final String agentArgument = "_a, ";
	protected final String indexArgument = "index );";
	protected final String hideShapeStatement = lineSeparator + "        _e.setVisible( false );";
	protected final String returnShapeBlock = lineSeparator + "        return _e;" + lineSeparator + "      }";
	protected final String setDynamicPropertiesHeader = lineSeparator +
			"      " + lineSeparator +
			"      @Override" + lineSeparator +
			"      public void setShapeDynamicProperties_xjal( ";
	/**
	 * The shape type goes before " shape"; the name goes after "_", e.g.
	 * "_rect_SetDynamicParams_xjal( shape, index );".
	 */
	protected final String setDynamicPropertiesBody = " shape, int index ) {" + lineSeparator +
			"        _";
	protected final String setDynamicParamsCall2 = "_SetDynamicParams_xjal( shape, index );" + lineSeparator +
			"      }";
	/**
	 * The semicolon ends the assignment that holds the anonymous class expression.
	 */
	protected final String anonymousClassEnd = lineSeparator + "    };";
	protected final String methodClosing = lineSeparator + "  }" + lineSeparator;
	protected final String newlineOnly = lineSeparator;
	protected final String lineCommentPrefix = lineSeparator + "  // ";
	protected final String instantiatePersistentElementsHeader = lineSeparator + "  private void instantiatePersistentElements_xjal() {";
	protected final String indentBlock4b = lineSeparator + "    ";
	protected final String setSearchBoundsPrefix = ".setSearchBounds( ";
	protected final String commaSep1 = ", ";
	protected final String commaSep2 = ", ";
	protected final String commaSep3 = ", ";
	protected final String statementEndSpace = " );";
	protected final String tabIndent = lineSeparator + "\t";
	protected final String assignNewTail = " = new ";
	protected final String openParen = "(";
	/**
	 * Text placed between this and the suffix lands inside a Java string literal, so quotes and
	 * backslashes in it must already be escaped.
	 */
	protected final String quotedArgPrefix = ", \"";
	protected final String quotedArgSuffix = "\", ";
	protected final String closeParenSemicolon = ");";
	protected final String tabIndent2 = lineSeparator + "\t";
	protected final String assignNewTwo = " = new ";
	protected final String thisQuotedOpen = "(this, \"";
	protected final String quotedArgSeparator = "\", ";
	protected final String commaSep4 = ", ";
	protected final String commaSep5 = ", ";
	protected final String commaSep6 = ", ";
	protected final String commaSep7 = ", ";
	protected final String commaSep8 = ", ";
	protected final String commaSep9 = ", ";
	protected final String commaSep10 = ", ";
	protected final String commaSep11 = ", ";
	protected final String commaSep12 = ", ";
	protected final String commaSep13 = ", ";
	protected final String closeParenSemicolon22 = ");";
	protected final String indentBlock4c = lineSeparator + "    ";
	protected final String assignNewThree = " = new ";
	protected final String thisQuotedOpen2 = "(this, \"";
	protected final String quotedArgSeparator2 = "\", ";
	protected final String commaSep14 = ", ";
	protected final String commaSep15 = ", ";
	protected final String commaSep16 = ", ";
	/**
	 * Trailing spaces and tabs are written into the generated line as they are.
	 */
	protected final String closeParenTabs = ");  \t\t\t";
	protected final String tabUnderscore = lineSeparator + "\t_";
	protected final String xjalAssign2 = "_xjal = ";
	protected final String semicolon5 = ";";
	protected final String createPersistentCall = lineSeparator + "    _createPersistentElements";
	protected final String xjalCallSuffix = "_xjal();";
	protected final String initializeCallHeader = lineSeparator + "\t_initialize_";
	protected final String xjalCallSuffix2 = "_xjal();";
	protected final String indentBlock4d = lineSeparator + "    ";
	protected final String initializeCall6 = ".initialize();";
	protected final String indentBlock4e = lineSeparator + "    ";
	protected final String initializeCall22 = ".initialize();";
	protected final String indentBlock4f = lineSeparator + "    ";
	protected final String assignUnderscore3 = " = _";
	protected final String xjalCallSuffix3 = "_xjal();";
	/**
	 * The enclosing class name goes before ".this", so the group is built on the outer instance.
	 */
	protected final String presentationAssignHeader = lineSeparator + "    presentation = new ShapeTopLevelPresentationGroup( ";
	protected final String topLevelPresentationArgs = ".this, true, 0, 0, 0, 0 ";
	protected final String presentationInitializeHeader = lineSeparator + "    presentation.initialize_xjal( false, false ";
	protected final String commaSep17 = ", ";
	protected final String commaSep18 = ", ";
	protected final String defaultLightComment = lineSeparator + "      // default light";
	protected final String indentBlock6 = lineSeparator + "      ";
	protected final String nullFalseTrueArgs = "( null, false, true )";
	protected final String closeParenSpace = " );";
	protected final String setBackgroundColorHeader = lineSeparator + "    presentation.getConfiguration3D().setBackgroundColor( ";
	protected final String closeParenSpace2 = " );";
	protected final String setGridColorHeader = lineSeparator + "    presentation.getConfiguration3D().setGridColor( ";
	protected final String closeParenSpace3 = " );";
	protected final String indentBlock4g = lineSeparator + "    ";
	protected final String setCameraCall = ".setCamera( ";
	protected final String commaSep19 = ", ";
	protected final String newCamera3DArg = "new Camera3D( ";
	protected final String commaSep20 = ", ";
	protected final String camera3DArgs = ", 300, ";
	protected final String commaSep21 = ", ";
	protected final String camera3DSuffix = " ), false";
	protected final String closeParenSpace4 = " );";
	protected final String methodBlockEnd2 = lineSeparator + "  }";
	protected final String overrideAnnotationBlock = lineSeparator + lineSeparator + "  @Override";
	protected final String memberIndent = lineSeparator + "  ";
	/**
	 * The null guard still lets the method return a count when no map is passed.
	 */
	protected final String getCameras3DHeader = lineSeparator + "  public int getCameras3D(Map<String, Camera3D> _output) {" + lineSeparator + "    if ( _output != null ) {";
	protected final String putCameraOpen = lineSeparator + "      _output.put( \"";
	protected final String putCameraThis = "\", this.";
	protected final String closeParenSpace5 = " );";
	protected final String getCamerasReturnPrefix = lineSeparator + "    }" + lineSeparator + "    return ";
	/**
	 * The returned count is this class's cameras plus those of super.
	 */
	protected final String getCamerasSuperSuffix = " + super.getCameras3D( _output );" + lineSeparator + "  }";
	protected final String presentationAndIconFields = lineSeparator + "  protected ShapeTopLevelPresentationGroup presentation;" + lineSeparator + "  protected ShapeModelElementsGroup icon; ";
	protected final String overrideAnnotationBlock2 = lineSeparator + lineSeparator + "  @Override";
	protected final String indentBlock2p = lineSeparator + "  ";
	protected final String getPresentationShapeMethod = lineSeparator + "  public ShapeTopLevelPresentationGroup getPresentationShape() {" + lineSeparator + "    return presentation;" + lineSeparator + "  }" + lineSeparator + lineSeparator + "  @Override";
	protected final String indentBlock2d = lineSeparator + "  ";
	protected final String getModelElementsShapeMethod = lineSeparator + "  public ShapeModelElementsGroup getModelElementsShape() {" + lineSeparator + "    return icon;" + lineSeparator + "  }";
	/**
	 * A bare brace at member level is an instance initializer in Java, so its body runs on every
	 * construction.
	 */
	protected final String staticInitOpen = lineSeparator + lineSeparator + "  {";
	/**
	 * The builder is assigned only when the field is null, so an existing value is kept.
	 */
	protected final String ifNullOpen = lineSeparator + "\tif (";
	protected final String ifNullBodyTail = " == null) {" + lineSeparator + "\t\t";
	protected final String tableBuilderAssign = " = new TableElementDatabaseBuilder(this).setSqlQuery(";
	protected final String buildTableFunctionCall = ").buildTableFunction( " + lineSeparator + "    \t\t";
	protected final String commaSep22 = ", ";
	protected final String commaSep23 = ", ";
	protected final String argsNewlineIndent = "," + lineSeparator + "    \t\t";
	protected final String closeTableCall = " );" + lineSeparator + "    }";
	protected final String ifOpen2 = lineSeparator + "\tif (";
	/**
	 * fillSchedule is emitted only inside the isInitialized() check.
	 */
	protected final String isInitializedBlock = ".isInitialized()) {" + lineSeparator + "\t\tnew TableElementDatabaseBuilder(this).setSqlQuery(";
	protected final String fillScheduleCall = ").fillSchedule(" + lineSeparator + "\t\t  ";
	protected final String commaNewline2 = "," + lineSeparator + "\t\t  ";
	protected final String classArg = ".class," + lineSeparator + "\t\t  ";
	protected final String commaNewline3 = "," + lineSeparator + "\t\t  ";
	protected final String commaNewline4 = "," + lineSeparator + "\t\t  ";
	/**
	 * The "L" suffix makes the inserted number a long literal; a value "5" gives "5L," so the
	 * inserted text must not carry its own suffix.
	 */
	protected final String lArg = "L," + lineSeparator + "\t\t  ";
	protected final String commaNewline5 = "," + lineSeparator + "\t\t  ";
	protected final String commaNewline6 = "," + lineSeparator + "\t\t  ";
	/**
	 * The final argument is also suffixed with "L" before the call closes.
	 */
	protected final String closeFillSchedule = "L" + lineSeparator + "\t\t  );" + lineSeparator + "    }";
	protected final String ifOpen3 = lineSeparator + "\tif (";
	protected final String nullCheckBrace = " == null) {";
	protected final String indentBlock2e = lineSeparator + "\t\t";
	protected final String tableBuilderAssign2 = " = new TableElementDatabaseBuilder(this).setSqlQuery(";
	protected final String closeParen2 = ")";
	protected final String buildCustomDistributionOfOptionsCall = ".buildCustomDistributionOfOptions(";
	protected final String classClose = ".class);";
	protected final String indentBlock2f = lineSeparator + "\t\t";
	protected final String tableBuilderAssign3 = " = new TableElementDatabaseBuilder(this).setSqlQuery(";
	protected final String closeParen3 = ")";
	/**
	 * Opens a quoted string argument, which quoteComma then closes.
	 */
	protected final String buildCustomDistributionCall = ".buildCustomDistribution(" + lineSeparator + "\t\t  \"";
	protected final String quoteComma = "\", ";
	protected final String closeDistributionArgs = lineSeparator + "\t\t);";
	protected final String indentBlockClose = lineSeparator + "    }";
	protected final String methodBlockClose = lineSeparator + "  }";
	/**
	 * The width expression goes after "return "; the next fragment starts with ";" to end that
	 * statement.
	 */
	protected final String getWindowWidthHeader = lineSeparator + lineSeparator + "  @Override" + lineSeparator + "  public int getWindowWidth() {" + lineSeparator + "    return ";
	protected final String getWindowHeightHeader = ";" + lineSeparator + "  }" + lineSeparator + lineSeparator + "  @Override" + lineSeparator + "  public int getWindowHeight() {" + lineSeparator + "    return ";
	protected final String overrideAnnotationBlock3 = ";" + lineSeparator + "  }" + lineSeparator + "  " + lineSeparator + "  @Override";
	protected final String indentBlock2g = lineSeparator + "  ";
	protected final String onDestroyHeader = lineSeparator + "  public void onDestroy_xjal() {";
	protected final String lineCommentIndent = lineSeparator + "    // ";
	protected final String indentBlock4h = lineSeparator + "    ";
	protected final String destroyCall = ".destroy();";
	protected final String indentBlock4i = lineSeparator + "    ";
	protected final String closeCall = ".close();";
	protected final String indentBlock4j = lineSeparator + "    ";
	protected final String writeFileCall = ".writeFile();";
	protected final String indentBlock4k = lineSeparator + "    ";
	protected final String dot = ".";
	protected final String emptyCallParens = "();";
	protected final String lineCommentIndent2 = lineSeparator + "  // ";
	protected final String forDataSetHeader = lineSeparator + "    for ( DataSet _d : _ds_";
	/**
	 * Loops over a collection named "_ds_" + name and calls destroyUpdater_xjal() on each DataSet.
	 */
	protected final String forDataSetFooter = " ) {" + lineSeparator + "  \t  _d.destroyUpdater_xjal();" + lineSeparator + "    }";
	protected final String dsAssign = lineSeparator + "    _ds_";
	protected final String destroyUpdaterCall = ".destroyUpdater_xjal();";
	protected final String indentBlock4l = lineSeparator + "    ";
	protected final String destroyUpdaterCall2 = ".destroyUpdater_xjal();";
	protected final String indentBlock4m = lineSeparator + "    ";
	protected final String destroyUpdaterCall3 = ".destroyUpdater_xjal();";
	protected final String logToDBCallHeader = lineSeparator + "    logToDB( ";
	protected final String logQuote = ", \"";
	protected final String logEndQuote = "\" );";
	protected final String logToDBCallHeader2 = lineSeparator + "    logToDB( ";
	protected final String logQuote2 = ", \"";
	protected final String logSeparator = " : ";
	protected final String logEndQuote2 = "\" );";
	protected final String superOnDestroyBlock = lineSeparator + "    super.onDestroy_xjal();" + lineSeparator + "  }" + lineSeparator;
	protected final String lineCommentIndent3 = lineSeparator + "  // ";
	protected final String newlineOnly2 = lineSeparator;
	protected final String spaceOnly = " ";
	protected final String lineCommentIndent4 = lineSeparator + "  // ";
	protected final String newlineOnly3 = lineSeparator;
	protected final String indentBlock2h = lineSeparator + "  ";
	protected final String indentBlock2i = lineSeparator + "  ";
	/**
	 * COMMAND_LINE_ARGUMENTS_xjal is set before prepareBeforeExperimentStart_xjal runs, so the
	 * arguments are already stored when that call happens.
	 */
	protected final String mainMethodHeader = lineSeparator + "  public static void main(String[] args) {" + lineSeparator + "    " + lineSeparator + "    COMMAND_LINE_ARGUMENTS_xjal = args;" + lineSeparator + "    prepareBeforeExperimentStart_xjal( ";
	protected final String classArgEnd = ".class );";
	protected final String indentBlock4n = lineSeparator + "    ";
	protected final String exVarDecl = " ex = new ";
	protected final String mainExSetup = "();" + lineSeparator + "    ex.setCommandLineArguments_xjal( args );";
	/**
	 * ex.setup( host ) is emitted before host.launch(), so the experiment is set up before launch.
	 */
	protected final String mainLaunchBlock = " " + lineSeparator + lineSeparator + "    IExperimentHost host = new ExperimentHost( ex );" + lineSeparator + "    " + lineSeparator + "    ex.setup( host );" + lineSeparator + "    " + lineSeparator + "    host.launch();" + lineSeparator + "  }";
	protected final String newlineOnly4 = lineSeparator;
	protected final String indentBlock2j = lineSeparator + "  ";
	/**
	 * defaultReadObject is called first so the serialized fields are restored before the
	 * reassignments that follow.
	 */
	protected final String readObjectHeader = lineSeparator + "  private void readObject(java.io.ObjectInputStream in) throws java.io.IOException, ClassNotFoundException {" + lineSeparator + "    in.defaultReadObject();";
	protected final String indentBlock4o = lineSeparator + "    ";
	protected final String assignNewFour = " = new ";
	protected final String emptyParensSemicolon = "();";
	protected final String methodBlockClose2 = lineSeparator + "  }";
	protected final String newlineOnly5 = lineSeparator;
	protected final String overrideAnnotation4 = lineSeparator + "  @Override";
	protected final String indentBlock2k = lineSeparator + "  ";
	protected final String initRandomHeader = lineSeparator + "  public void initDefaultRandomNumberGenerator(Engine _e) {";
	/**
	 * This sets an unseeded generator; setSeedPrefix seeds the existing one; randomGenAssign
	 * assigns a custom expression.
	 */
	protected final String setDefaultRandomNew = lineSeparator + "    _e.setDefaultRandomGenerator( new java.util.Random() );";
	protected final String setSeedPrefix = lineSeparator + "    _e.getDefaultRandomGenerator().setSeed( ";
	protected final String closeParenSpace6 = " );";
	protected final String randomGenAssign = lineSeparator + "\tjava.util.Random _g = ";
	protected final String newlineOnly6 = lineSeparator;
	protected final String spaceOnly2 = " ";
	/**
	 * The semicolon sits on its own line, so a trailing // comment in the inserted expression
	 * cannot swallow it.
	 */
	protected final String setRandomGenFooter = lineSeparator + ";\t" + lineSeparator + "    _e.setDefaultRandomGenerator( _g );";
	protected final String methodBlockEndOverride = lineSeparator + "  }" + lineSeparator + lineSeparator + "  @Override";
	protected final String indentBlock2l = lineSeparator + "  ";
	protected final String publicPrefix = lineSeparator + "  public ";
	/**
	 * The root type goes before this; the body returns "new Type( engine, null, null )" plus an
	 * optional anonymous-class body.
	 */
	protected final String createRootSuffix = " createRoot( Engine engine ) {";
	protected final String lineCommentIndent5 = lineSeparator + "    // ";
	protected final String returnNewPrefix = lineSeparator + "    return new ";
	protected final String engineNullArgs = "( engine, null, null )";
	protected final String openBraceSpace = " {";
	protected final String overrideMemberHeader = lineSeparator + "      @Override" + lineSeparator + "      public ";
	protected final String spaceOnly3 = " ";
	protected final String openParenSpace2 = "( ";
	protected final String bodyIndent8 = " ) {" + lineSeparator + "        ";
	protected final String returnKeyword2 = "return ";
	/**
	 * Gives "root_" + name + "_xjal( true", and any further arguments follow before
	 * overrideMethodEnd.
	 */
	protected final String rootPrefix = "root_";
	protected final String xjalTrueArg = "_xjal( true";
	protected final String overrideMethodEnd = " );" + lineSeparator + "      }";
	protected final String blockClose4 = lineSeparator + "    }";
	protected final String semicolon23 = ";";
	/**
	 * The message is placed inside a string literal and needs to be escaped the same way.
	 */
	protected final String throwRuntimeHeader = lineSeparator + "    throw new RuntimeException(\"";
	protected final String throwRuntimeEnd = "\");";
	protected final String methodBlockEnd3 = lineSeparator + "  }" + lineSeparator + "  " + lineSeparator + "  @Override";
	protected final String indentBlock2m = lineSeparator + "  ";
	protected final String setupRootParamsHeader = lineSeparator + "  public void setupRootParameters( final ";
	protected final String spaceOnly4 = " ";
	protected final String setupRootParamsBody = ", boolean callOnChangeActions ) {" + lineSeparator + "    final ";
	protected final String rootAssign = " root = ";
	/**
	 * Ends the statement and starts a line comment, so the next fragment must begin with a line
	 * separator, as indentBlock4p does.
	 */
	protected final String compatibilityComment = "; // for compatibility";
	protected final String indentBlock4p = lineSeparator + "    ";
	protected final String spaceOnly5 = " ";
	protected final String semicolon3 = ";";
	protected final String indentBlock4q = lineSeparator + "    ";
	protected final String assignSpace = " = ";
	/**
	 * Gives "._" + name + "_DefaultValue_xjal();" after the root class reference, e.g.
	 * "root._speed_DefaultValue_xjal();".
	 */
	protected final String defaultValuePrefix = "._";
	protected final String defaultValueSuffix = "_DefaultValue_xjal();";
	protected final String callOnChangeIf = lineSeparator + "    if (callOnChangeActions) {";

}
