package com.miremex.ui;

// Code-template string fragments used when generating experiment source, plus a factory
// method that creates an instance with a given line separator.
public class CodeTemplates3 extends CodeGeneratorBase {

	// The override is read by the field initializers of the new instance, so it is set only
	// while that instance is being constructed.
	public static synchronized CodeTemplates3 create(String lineSep) {
		// Written only while the class lock is held, so two concurrent calls never see each
		// other's separator. A null argument falls back to the system line separator.
		lineSeparatorOverride = lineSep;
		// The separator is captured by the field initializers during this constructor call.
		// Nothing after it rereads the static, so the instance keeps the separator it was built
		// with.
		CodeTemplates3 result = new CodeTemplates3();
		// Cleared so that a later plain construction uses the system separator instead of a stale
		// override.
		lineSeparatorOverride = null;
		return result;
	}

	/**
	 * Read only by the instance initializer of lineSeparator. The value is meaningful only inside
	 * create.
	 */
	protected static String lineSeparatorOverride;

	/**
	 * Must stay above every field that concatenates it. Instance initializers run top to bottom,
	 * so a fragment declared earlier would read null and embed the text "null".
	 */
	public final String lineSeparator = CodeTemplates3.lineSeparatorOverride == null ? System.getProperties().getProperty("line.separator") : CodeTemplates3.lineSeparatorOverride;

	protected final String space = " ";

	/**
	 * Several fields below hold equal text but are separate members. Editing one changes only the
	 * output that uses that name.
	 */
	protected final String newlineIndent6 = lineSeparator + "      ";
	protected final String setPrefix = ".set_";
	protected final String openArgsSpace = "( ";
	protected final String elseBranchClose = " );" + lineSeparator + "    } else {";
	protected final String newlineIndent6_2 = lineSeparator + "      ";
	protected final String dot2 = ".";
	protected final String assignOperator = " = ";
	protected final String ifBlockClose = ";" + lineSeparator + "    }";
	protected final String methodEndBlock = lineSeparator + "  }" + lineSeparator + "  ";
	protected final String overrideAnnotation = lineSeparator + "  @Override";
	protected final String newlineIndent2 = lineSeparator + "  ";
	protected final String onBeforeSimulationRunHeader = lineSeparator + "  public void onBeforeSimulationRun( ";
	/**
	 * Text appended after this lands inside a line comment in the generated source. A line break
	 * in it would turn the rest into code.
	 */
	protected final String rootParamCloseComment = " root ) {" + lineSeparator + "    // ";
	protected final String newlineIndent4 = lineSeparator + "    ";
	protected final String lineSeparatorAlias = lineSeparator;
	protected final String space23 = " ";
	protected final String methodEndBlock2 = lineSeparator + "  }" + lineSeparator + "  ";
	protected final String newlineIndent2_2 = lineSeparator + "  ";
	/**
	 * Joined in declaration order with values between, for example "double", "p", "Main" and
	 * "root" give "public double root_p_xjal( final Main root ) {".
	 */
	protected final String publicMethodStart = lineSeparator + "  public ";
	protected final String rootFieldPrefix = " root_";
	protected final String xjalSignaturePrefix = "_xjal( final ";
	protected final String space32 = " ";
	protected final String signatureClose = " ) {";
	protected final String endBlock = lineSeparator + "  }";
	protected final String javadocStart = lineSeparator + lineSeparator + "  /**" + lineSeparator + "   * ";
	protected final String javadocEndOverride = lineSeparator + "   */" + lineSeparator + "  @Override";
	protected final String newlineIndent2_3 = lineSeparator + "  ";
	protected final String setupEngineHeader = lineSeparator + "  public void setupEngine(Engine engine) {";
	/**
	 * Each following engine fragment starts with " );" to close the argument written before it, so
	 * they must be appended in this order. For example, setATOLCallStart + "a" + setRTOLCallStart
	 * + "b" + statementClose yields "engine.setATOL( a );" and "engine.setRTOL( b );" on separate
	 * lines.
	 */
	protected final String setATOLCallStart = lineSeparator + "    engine.setATOL( ";
	protected final String setRTOLCallStart = " );" + lineSeparator + "    engine.setRTOL( ";
	protected final String setTTOLCallStart = " );" + lineSeparator + "    engine.setTTOL( ";
	protected final String setHTOLCallStart = " );" + lineSeparator + "    engine.setHTOL( ";
	protected final String setSolverODECallStart = " );" + lineSeparator + "    engine.setSolverODE( ";
	protected final String setSolverNAECallStart = " );" + lineSeparator + "    engine.setSolverNAE( ";
	protected final String setSolverDAECallStart = " );" + lineSeparator + "    engine.setSolverDAE( ";
	protected final String statementClose = " );";
	protected final String setVMethodsCallStart = lineSeparator + "    engine.setVMethods( ";
	protected final String setSimultaneousEventsModeCallStart = " );" + lineSeparator + "    engine.setSimultaneousEventsSelectionMode( ";
	/**
	 * Closes the previous call and then leaves a blank line before setStartTime in the output.
	 */
	protected final String setStartTimeCallStart = " );" + lineSeparator + lineSeparator + "    engine.setStartTime( ";
	protected final String setTimeUnitCallStart = " );" + lineSeparator + "    engine.setTimeUnit( ";
	protected final String setStartDateCallStart = " );" + lineSeparator + "    engine.setStartDate( ";
	protected final String statementClose2 = " );";
	/**
	 * Unlike the fragments above, this does not close a previous call, so the preceding value must
	 * already be closed by statementClose2.
	 */
	protected final String setStopDateCallStart = lineSeparator + "    engine.setStopDate( ";
	protected final String statementClose3 = " );";
	protected final String setStopTimeCallStart = lineSeparator + "    engine.setStopTime( ";
	protected final String statementClose4 = " );";
	/**
	 * Closes the previous method's body before opening the next doc comment, so no separate
	 * closing brace is needed there.
	 */
	protected final String javadocStart22 = lineSeparator + "  }" + lineSeparator + lineSeparator + "  /**" + lineSeparator + "   * ";
	protected final String javadocEndOverride2 = lineSeparator + "   */" + lineSeparator + "  @Override";
	protected final String newlineIndent2_4 = lineSeparator + "  ";
	protected final String setupMethodHeader = lineSeparator + "  public void setup( IExperimentHost _e ) {";
	/**
	 * The name is written between double quotes of a Java string literal. A quote or backslash in
	 * it would end or alter the literal.
	 */
	protected final String setNameCallStart = lineSeparator + "    setName( \"";
	protected final String setNameCallClose = "\" );" + lineSeparator;
	protected final String commentLine = lineSeparator + "    // ";
	protected final String newlineIndent4_2 = lineSeparator + "    ";
	protected final String setSearchBoundsCallStart = ".setSearchBounds( ";
	protected final String argSeparator = ", ";
	protected final String argSeparator2 = ", ";
	protected final String argSeparator3 = ", ";
	protected final String callClose = " );";
	/**
	 * Output indented from here uses a tab, not spaces, so mixed indentation in generated code is
	 * expected.
	 */
	protected final String tabIndent3 = lineSeparator + "\t";
	protected final String assignNew = " = new ";
	protected final String openParen2 = "(";
	protected final String quotedArgStart = ", \"";
	protected final String quotedArgEnd = "\", ";
	protected final String callSemicolon = ");";
	protected final String tabIndent22 = lineSeparator + "\t";
	protected final String assignNew2 = " = new ";
	protected final String thisQuotedStart = "(this, \"";
	protected final String quotedEnd2 = "\", ";
	protected final String argSeparator4 = ", ";
	protected final String argSeparator5 = ", ";
	protected final String argSeparator6 = ", ";
	protected final String argSeparator7 = ", ";
	protected final String argSeparator8 = ", ";
	protected final String argSeparator9 = ", ";
	protected final String argSeparator10 = ", ";
	protected final String argSeparator11 = ", ";
	protected final String argSeparator12 = ", ";
	protected final String argSeparator13 = ", ";
	protected final String callSemicolon2 = ");";
	protected final String newlineIndent4_3 = lineSeparator + "    ";
	protected final String assignNew3 = " = new ";
	protected final String thisQuotedStart2 = "(this, \"";
	protected final String quotedEnd3 = "\", ";
	protected final String argSeparator14 = ", ";
	protected final String argSeparator15 = ", ";
	protected final String argSeparator16 = ", ";
	/**
	 * Ends with two spaces and three tabs after the closing parenthesis. Generated text compared
	 * byte for byte depends on them.
	 */
	protected final String callCloseTabs = ");  \t\t\t";
	/**
	 * Yields "\t_" + name + "_xjal = " + value + ";", for example "_x_xjal = y;".
	 */
	protected final String tabUnderscorePrefix = lineSeparator + "\t_";
	protected final String xjalAssign = "_xjal = ";
	protected final String semicolon4 = ";";
	/**
	 * The inserted name goes between "_createPersistentElements" and "_xjal();", forming one
	 * method call.
	 */
	protected final String createPersistentElementsPrefix = lineSeparator + "    _createPersistentElements";
	protected final String xjalCallEmpty = "_xjal();";
	protected final String initializePrefix = lineSeparator + "\t_initialize_";
	protected final String xjalCallEmpty2 = "_xjal();";
	protected final String newlineIndent4_4 = lineSeparator + "    ";
	protected final String initializeCall = ".initialize();";
	protected final String newlineIndent4_5 = lineSeparator + "    ";
	protected final String initializeCall2 = ".initialize();";
	protected final String newlineIndent4_6 = lineSeparator + "    ";
	protected final String assignUnderscore = " = _";
	protected final String xjalCallEmpty3 = "_xjal();";
	protected final String presentationCreate = lineSeparator + "    presentation = new ShapeTopLevelPresentationGroup( ";
	/**
	 * Preceded by a class name to form a qualified this, for example "Main.this, true, 0, 0, 0, 0
	 * ". The constructor call stays open after this fragment.
	 */
	protected final String presentationArgs = ".this, true, 0, 0, 0, 0 ";
	protected final String presentationInitialize = lineSeparator + "    presentation.initialize_xjal( false, false ";
	protected final String argSeparator17 = ", ";
	protected final String argSeparator18 = ", ";
	protected final String defaultLightComment4 = lineSeparator + "      // default light";
	protected final String newlineIndent6_3 = lineSeparator + "      ";
	protected final String nullFalseTrue = "( null, false, true )";
	protected final String callSemicolon3 = " );";
	protected final String setBackgroundColorCallStart = lineSeparator + "    presentation.getConfiguration3D().setBackgroundColor( ";
	protected final String callClose2 = " );";
	protected final String setGridColorCallStart = lineSeparator + "    presentation.getConfiguration3D().setGridColor( ";
	protected final String callClose3 = " );";
	protected final String newlineIndent4_7 = lineSeparator + "    ";
	protected final String setCameraCallStart = ".setCamera( ";
	protected final String argSeparator19 = ", ";
	protected final String newCamera3DStart = "new Camera3D( ";
	protected final String argSeparator20 = ", ";
	/**
	 * The literal 300 is fixed between the two values inserted around it.
	 */
	protected final String camera300Args = ", 300, ";
	protected final String argSeparator21 = ", ";
	/**
	 * Closes the Camera3D constructor and adds false as the last setCamera argument.
	 */
	protected final String cameraTail = " ), false";
	protected final String callClose4 = " );";
	protected final String lineSeparatorAlias2 = lineSeparator;
	protected final String commentIndent = lineSeparator + "    // ";
	protected final String newlineIndent4_8 = lineSeparator + "    ";
	protected final String getConnectionCall = ".getConnection();";
	protected final String newlineIndent4_9 = lineSeparator + "    ";
	protected final String readFileCall = ".readFile();";
	protected final String lineSeparatorAlias3 = lineSeparator;
	protected final String lineSeparatorAlias4 = lineSeparator;
	protected final String newlineIndent4_10 = lineSeparator + "    ";
	protected final String executeAndMapCall = ".executeAndMap();";
	protected final String commentIndent2 = lineSeparator + "    // ";
	protected final String newlineIndent4_11 = lineSeparator + "    ";
	protected final String setSearchBoundsCallStart2 = ".setSearchBounds( ";
	protected final String argSeparator22 = ", ";
	protected final String argSeparator23 = ", ";
	protected final String argSeparator24 = ", ";
	protected final String callClose5 = " );";
	protected final String tab = lineSeparator + "\t";
	protected final String assignNew4 = " = new ";
	protected final String openParen22 = "(";
	protected final String quotedStart2 = ", \"";
	protected final String quotedEnd4 = "\", ";
	protected final String callSemicolon4 = ");";
	protected final String tab2 = lineSeparator + "\t";
	protected final String assignNew5 = " = new ";
	protected final String thisQuotedStart3 = "(this, \"";
	protected final String quotedEnd5 = "\", ";
	protected final String argSeparator25 = ", ";
	protected final String argSeparator26 = ", ";
	protected final String argSeparator27 = ", ";
	protected final String argSeparator28 = ", ";
	protected final String argSeparator29 = ", ";
	protected final String argSeparator30 = ", ";
	protected final String argSeparator31 = ", ";
	protected final String argSeparator32 = ", ";
	protected final String argSeparator33 = ", ";
	protected final String argSeparator34 = ", ";
	protected final String callSemicolon5 = ");";
	protected final String newlineIndent4_12 = lineSeparator + "    ";
	protected final String assignNew6 = " = new ";
	protected final String thisQuotedStart4 = "(this, \"";
	protected final String quotedEnd6 = "\", ";
	protected final String argSeparator35 = ", ";
	protected final String argSeparator36 = ", ";
	protected final String argSeparator37 = ", ";
	protected final String callCloseTabs2 = ");  \t\t\t";
	protected final String tabUnderscorePrefix2 = lineSeparator + "\t_";
	protected final String xjalAssign22 = "_xjal = ";
	protected final String semicolon22 = ";";
	protected final String createPersistentElementsPrefix2 = lineSeparator + "    _createPersistentElements";
	protected final String xjalCallEmpty4 = "_xjal();";
	protected final String initializePrefix2 = lineSeparator + "\t_initialize_";
	protected final String xjalCallEmpty5 = "_xjal();";
	protected final String newlineIndent4_13 = lineSeparator + "    ";
	protected final String initializeCall3 = ".initialize();";
	protected final String newlineIndent4_14 = lineSeparator + "    ";
	protected final String initializeCall4 = ".initialize();";
	protected final String newlineIndent4_15 = lineSeparator + "    ";
	protected final String assignUnderscore2 = " = _";
	protected final String xjalCallEmpty6 = "_xjal();";
	protected final String presentationCreate2 = lineSeparator + "    presentation = new ShapeTopLevelPresentationGroup( ";
	protected final String presentationArgs2 = ".this, true, 0, 0, 0, 0 ";
	protected final String presentationInitialize2 = lineSeparator + "    presentation.initialize_xjal( false, false ";
	protected final String argSeparator38 = ", ";
	protected final String argSeparator39 = ", ";
	protected final String defaultLightComment2 = lineSeparator + "      // default light";
	protected final String newlineIndent6_4 = lineSeparator + "      ";
	protected final String nullFalseTrue2 = "( null, false, true )";
	protected final String callClose6 = " );";
	protected final String setBackgroundColorCallStart2 = lineSeparator + "    presentation.getConfiguration3D().setBackgroundColor( ";
	protected final String callClose7 = " );";
	protected final String setGridColorCallStart2 = lineSeparator + "    presentation.getConfiguration3D().setGridColor( ";
	protected final String callClose8 = " );";
	protected final String newlineIndent4_16 = lineSeparator + "    ";
	protected final String setCameraCallStart2 = ".setCamera( ";
	protected final String argSeparator40 = ", ";
	protected final String newCamera3DStart2 = "new Camera3D( ";
	protected final String argSeparator41 = ", ";
	protected final String camera300Args2 = ", 300, ";
	protected final String argSeparator42 = ", ";
	protected final String cameraTail2 = " ), false";
	protected final String callClose9 = " );";
	protected final String commentIndent3 = lineSeparator + "    // ";
	protected final String newlineIndent4_17 = lineSeparator + "    ";
	protected final String setSearchBoundsCallStart3 = ".setSearchBounds( ";
	protected final String argSeparator43 = ", ";
	protected final String argSeparator44 = ", ";
	protected final String argSeparator45 = ", ";
	protected final String callClose10 = " );";
	protected final String tab3 = lineSeparator + "\t";
	protected final String assignNew7 = " = new ";
	protected final String openParen3 = "(";
	protected final String quotedStart3 = ", \"";
	protected final String quotedEnd7 = "\", ";
	protected final String callSemicolon6 = ");";
	protected final String tab4 = lineSeparator + "\t";
	protected final String assignNew8 = " = new ";
	protected final String thisQuotedStart5 = "(this, \"";
	protected final String quotedEnd8 = "\", ";
	protected final String argSeparator46 = ", ";
	protected final String argSeparator47 = ", ";
	protected final String argSeparator48 = ", ";
	protected final String argSeparator49 = ", ";
	protected final String argSeparator50 = ", ";
	protected final String argSeparator51 = ", ";
	protected final String argSeparator52 = ", ";
	protected final String argSeparator53 = ", ";
	protected final String argSeparator54 = ", ";
	protected final String argSeparator55 = ", ";
	protected final String callSemicolon7 = ");";
	protected final String newlineIndent4_18 = lineSeparator + "    ";
	protected final String assignNew9 = " = new ";
	protected final String thisQuotedStart6 = "(this, \"";
	protected final String quotedEnd9 = "\", ";
	protected final String argSeparator56 = ", ";
	protected final String argSeparator57 = ", ";
	protected final String argSeparator58 = ", ";
	protected final String callCloseTabs3 = ");  \t\t\t";
	protected final String tabUnderscorePrefix3 = lineSeparator + "\t_";
	protected final String xjalAssign3 = "_xjal = ";
	protected final String semicolon33 = ";";
	protected final String createPersistentElementsPrefix3 = lineSeparator + "    _createPersistentElements";
	protected final String xjalCallEmpty7 = "_xjal();";
	protected final String initializePrefix3 = lineSeparator + "\t_initialize_";
	protected final String xjalCallEmpty8 = "_xjal();";
	protected final String newlineIndent4_19 = lineSeparator + "    ";
	protected final String initializeCall5 = ".initialize();";
	protected final String newlineIndent4_20 = lineSeparator + "    ";
	protected final String initializeCall62 = ".initialize();";
	protected final String newlineIndent4_21 = lineSeparator + "    ";
	protected final String assignUnderscore32 = " = _";
	protected final String xjalCallEmpty9 = "_xjal();";
	protected final String presentationCreate3 = lineSeparator + "    presentation = new ShapeTopLevelPresentationGroup( ";
	protected final String presentationArgs3 = ".this, true, 0, 0, 0, 0 ";
	protected final String presentationInitialize3 = lineSeparator + "    presentation.initialize_xjal( false, false ";
	protected final String argSeparator59 = ", ";
	protected final String argSeparator60 = ", ";
	protected final String defaultLightComment3 = lineSeparator + "      // default light";
	protected final String newlineIndent6_5 = lineSeparator + "      ";
	protected final String nullFalseTrue3 = "( null, false, true )";
	protected final String callClose11 = " );";
	protected final String setBackgroundColorCallStart3 = lineSeparator + "    presentation.getConfiguration3D().setBackgroundColor( ";
	protected final String callClose12 = " );";
	protected final String setGridColorCallStart3 = lineSeparator + "    presentation.getConfiguration3D().setGridColor( ";
	protected final String callClose13 = " );";
	protected final String newlineIndent4_22 = lineSeparator + "    ";
	protected final String setCameraCallStart3 = ".setCamera( ";
	protected final String argSeparator61 = ", ";
	protected final String newCamera3DStart3 = "new Camera3D( ";
	protected final String argSeparator62 = ", ";
	protected final String camera300Args3 = ", 300, ";
	protected final String argSeparator63 = ", ";
	protected final String cameraTail3 = " ), false";
	protected final String callClose14 = " );";
	protected final String iconCreate = lineSeparator + "    icon = new ShapeModelElementsGroup( ";
	/**
	 * With "a" and "B" inserted around dot23, the key becomes "a.B.icon".
	 */
	protected final String elementPropertyPrefix = ".this, getElementProperty( \"";
	protected final String dot23 = ".";
	protected final String iconDescriptorSuffix = ".icon\", IElementDescriptor.MODEL_ELEMENT_DESCRIPTORS ) ";
	protected final String argSeparator64 = ", ";
	protected final String callClose15 = " );";
	/**
	 * Opens addAll and later an array creation "new T[] ". The multi-line argument list is closed
	 * by addAllClose on its own line.
	 */
	protected final String addAllCallStart = lineSeparator + "    addAll( ";
	protected final String argSeparator65 = ", ";
	protected final String newKeyword = "new ";
	protected final String arrayBrackets = "[] ";
	protected final String lineSeparatorAlias5 = lineSeparator;
	protected final String space42 = " ";
	protected final String addAllClose = lineSeparator + "    );";
	protected final String setZoomAndPanningCallStart = lineSeparator + "    _e.setZoomAndPanningEnabled( ";
	protected final String setDeveloperPanelEnabledCallStart = " );" + lineSeparator + "    _e.setDeveloperPanelEnabled( ";
	protected final String setDeveloperPanelVisibleCallStart = " );" + lineSeparator + "    _e.setDeveloperPanelVisibleOnStart( ";
	protected final String callClose16 = " );";
	protected final String newlineIndent4_23 = lineSeparator + "    ";
	protected final String setValueToDefaultCall2 = ".setValueToDefault();";
	/**
	 * The snapshot value is placed inside a string literal, with the same quoting rule as setName.
	 */
	protected final String setLoadRootFromSnapshotCallStart = lineSeparator + "    setLoadRootFromSnapshot( \"";
	protected final String setLoadRootFromSnapshotCallClose = "\" );";
	protected final String newlineIndent4_24 = lineSeparator + "    ";
	protected final String lineSeparatorAlias6 = lineSeparator;
	protected final String space5 = " ";
	protected final String endBlockLineSeparator = lineSeparator + "  }" + lineSeparator;
	protected final String overrideAnnotation22 = lineSeparator + "  @Override";
	protected final String newlineIndent2_5 = lineSeparator + "  ";
	/**
	 * With "Main" inserted twice, this yields "final Main root = (Main) getEngine().getRoot();".
	 */
	protected final String onEngineFinishedHeader = lineSeparator + "  public void onEngineFinished() {" + lineSeparator + "    final ";
	protected final String rootCastPrefix = " root = (";
	protected final String rootCastSuffix = ") getEngine().getRoot();";
	/**
	 * The generated loop reads size() once into _cnt. Elements added during the loop are not
	 * visited.
	 */
	protected final String forLoopStart = lineSeparator + "\t\tfor (int _index = 0, _cnt = ";
	protected final String forLoopEnd = ".size(); _index < _cnt; _index++) {";
	protected final String newlineIndent8 = lineSeparator + "        ";
	protected final String updateDataLoopEnd = ".get(_index).updateData(); " + lineSeparator + "      }";
	protected final String newlineIndent6_6 = lineSeparator + "      ";
	protected final String updateDataCall = ".updateData();";
	protected final String newlineIndent6_7 = lineSeparator + "      ";
	protected final String updateCall = ".update();";
	protected final String commentIndent4 = lineSeparator + "    // ";
	protected final String lineSeparatorAlias7 = lineSeparator;
	protected final String lineSeparatorAlias8 = lineSeparator;
	protected final String space62 = " ";
	protected final String endBlockLineSeparator2 = lineSeparator + "  }" + lineSeparator;
	protected final String overrideAnnotation3 = lineSeparator + "  @Override";
	protected final String newlineIndent2_6 = lineSeparator + "  ";
	protected final String resetHeader = lineSeparator + "  public void reset() {" + lineSeparator + "    ";
	protected final String lineSeparatorAlias9 = lineSeparator;
	protected final String space72 = " ";
	protected final String endBlock2 = lineSeparator + "  }" + lineSeparator;
	protected final String closeBrace = lineSeparator + "}";
	protected final String lineSeparatorAlias10 = lineSeparator;

	/**
	 * Returns this instance's separator, not the system one, so base-class output matches the
	 * fragments above.
	 */
	@Override
	protected String getLineSeparator() {
		return lineSeparator;
	}

	/**
	 * Static, so one table serves every instance whatever its line separator.
	 */
	private static int[] databaseTypeOrdinalMap;

	private static int[] queryMappingTypeOrdinalMap;

	private static int[] savedIndexTable3;

	private static int[] customDistributionTypeOrdinalMap;

	private static int[] customDistributionDefinitionTypeOrdinalMap;

	private static int[] codeInsertionPointOrdinalMap;

	private static int[] randomNumberGenerationTypeOrdinalMap;

}
