package com.miremex.ui;

/**
 * Holds the constant fragments of generated Java source. Generation code joins them with model
 * values in between. Every line break comes from the one per-instance lineSeparator, so a single
 * output uses one line ending throughout.
 */
public class ShapeCodeStrings extends CodeGeneratorBase{

	protected static String lineSeparatorOverride; // read by the instance initializers; set only while an instance is being created
	/**
	 * Field initializers run in declaration order, and every fragment below concatenates this
	 * value. It must therefore stay declared above all of them. A null override falls back to the
	 * system property, so createWithLineSeparator(null) gives the same result as a plain
	 * constructor.
	 */
	public final String lineSeparator = (lineSeparatorOverride==null) ? System.getProperties().getProperty("line.separator") : lineSeparatorOverride;

	protected final String space = " ";

	// Creates an instance whose fragments use the given line separator
	public static synchronized ShapeCodeStrings createWithLineSeparator(String lineSeparator){
		final ShapeCodeStrings generator;
		// The override is static and is read during construction, so it is set just before new and
		// cleared just after. Calls are synchronized on the class so that two concurrent calls
		// cannot pick up each other's separator. Clearing it makes later instances use the system
		// separator again.
		lineSeparatorOverride = lineSeparator;
		generator = new ShapeCodeStrings();
		lineSeparatorOverride = null;

		return generator;
	}

	/**
	 * Gives the base class the same separator the fragments were built with, so its output and
	 * this class's output do not mix line endings.
	 */
	@Override
	protected String getLineSeparator(){
		return lineSeparator;
	}

	/**
	 * Ends a statement and closes a block at four-space indent. With "\n" this is ";\n    }".
	 */
	protected final String endBlockSemicolon = ";" +	lineSeparator +
			"    }";

	protected final String closeMethodIndent = 
			lineSeparator + "  }" + 
					lineSeparator + "  ";



	protected final String overrideAnnotationLine = lineSeparator + "  @Override";
	protected final String indentTwo2 = lineSeparator + "  ";
	/**
	 * Used with a type name between it and beforeRunBodyStart. With "\n" and type T the two give
	 * "\n  public void onBeforeSimulationRun( T root ) {\n    // ". Whatever follows lands inside
	 * that line comment until the next line separator.
	 */
	protected final String beforeRunSignature = lineSeparator +"  public void onBeforeSimulationRun( ";

	protected final String beforeRunBodyStart =" root ) {" +
			lineSeparator + "    // ";

	protected final String indentFour2 = lineSeparator + "    ";
	protected final String lineSeparatorCopy = lineSeparator;
	protected final String singleSpaceB = " ";
	protected final String closeMethodNewline = lineSeparator + "  }" + lineSeparator;

	protected final String indentTwoBeforeMethod = lineSeparator + "  ";
	protected final String publicMethodPrefix = lineSeparator + "  public ";
	protected final String rootNameSuffix = " root_";
	protected final String xjalParamsPrefix = "_xjal( final ";
	protected final String singleSpaceC = " ";
	protected final String paramsCloseBrace = " ) {";
	protected final String closeMethodBlock = lineSeparator + "  }";


	/**
	 * The two leading separators leave one blank line before the doc comment. The text that
	 * follows goes after "   * ".
	 */
	protected final String javadocOpen = lineSeparator + lineSeparator +
			"  /**" + lineSeparator +
			"   * ";
	protected final String javadocCloseOverride = lineSeparator + "   */" + lineSeparator + "  @Override";

	protected final String indentTwoOverride = lineSeparator + "  ";
	protected final String setupEngineSignature =
			lineSeparator +	"  public void setupEngine(Engine engine) {";

	/**
	 * From setRtolPrefix through setSolverDaePrefix, each prefix starts with " );", which closes
	 * the call opened by the fragment before it. These fragments must therefore be emitted in this
	 * order with one value after each. The chain is closed by callCloseParen. With "\n" and values
	 * a and b: "\n    engine.setATOL( a );\n    engine.setRTOL( b".
	 */
	protected final String setAtolPrefix = lineSeparator +
			"    engine.setATOL( ";
	protected final String setRtolPrefix =  " );" + lineSeparator + 
			"    engine.setRTOL( ";

	protected final String setTtolPrefix =  " );" + lineSeparator +
			"    engine.setTTOL( ";
	protected final String setHtolPrefix =  " );" + lineSeparator +
			"    engine.setHTOL( ";
	protected final String setSolverOdePrefix =  " );" + lineSeparator +
			"    engine.setSolverODE( ";
	protected final String setSolverNaePrefix =  " );" + lineSeparator +
			"    engine.setSolverNAE( ";
	protected final String setSolverDaePrefix =  " );" + lineSeparator +
			"    engine.setSolverDAE( ";
	/**
	 * Closes the last call of the tolerance and solver chain. Without it, the generated
	 * setupEngine does not compile.
	 */
	protected final String callCloseParen =  " );";

	protected final String setVMethodsPrefix =  lineSeparator +
			"    engine.setVMethods( ";
	protected final String setSimultaneousPrefix =  " );" + lineSeparator +
			"    engine.setSimultaneousEventsSelectionMode( ";

	/**
	 * The doubled separator leaves a blank line between the solver settings and the time settings.
	 * Like the prefixes above, it first closes the previous open call.
	 */
	protected final String setStartTimePrefix =  " );" + lineSeparator + lineSeparator +
			"    engine.setStartTime( ";
	protected final String setTimeUnitPrefix =  " );" + lineSeparator +
			"    engine.setTimeUnit( ";
	protected final String setStartDatePrefix =  " );" + lineSeparator +
			"    engine.setStartDate( ";
	protected final String callCloseParenB =  " );";
	/**
	 * From here on, each call prefix starts with a line separator instead of " );". It therefore
	 * must follow a fragment that already ended the previous statement, and each of these calls is
	 * closed by its own suffix.
	 */
	protected final String setStopDatePrefix =  lineSeparator +
			"    engine.setStopDate( ";
	protected final String callCloseParenC =  " );";
	protected final String setStopTimePrefix =  lineSeparator +
			"    engine.setStopTime( ";
	protected final String callCloseParenD =  " );";

	protected final String setRealTimeModePrefix =  lineSeparator +
			"    engine.setRealTimeMode( ";
	protected final String callCloseParenE =  " );";

	protected final String setRealTimeScalePrefix =  lineSeparator +
			"    engine.setRealTimeScale( ";
	protected final String callCloseParenF =  " );";

	protected final String closeSetupJavadocOpen = lineSeparator + "  }" + lineSeparator + lineSeparator +
			"  /**" + lineSeparator +
			"   * ";
	protected final String javadocCloseOverrideB = lineSeparator + "   */" + lineSeparator + "  @Override";

	protected final String indentThree = lineSeparator + "  ";
	protected final String setupMethodSignature = lineSeparator + "  public void setup( IExperimentHost _e ) {";

	/**
	 * Text placed between setNameOpen and setNameClose ends up inside a Java string literal. A
	 * quote or backslash in it would end the literal early or start an escape. The same holds for
	 * the pairs built from nameArgOpen, thisNameOpen and loadRootFromSnapshotCall.
	 */
	protected final String setNameOpen = lineSeparator + "    setName( \"";
	protected final String setNameClose = "\" );" + lineSeparator;
	protected final String lineCommentIndent =  lineSeparator + "    // ";
	protected final String indentFourB2 = lineSeparator + "    ";

	@SuppressWarnings("unused")
	protected final String setSearchBoundsPrefix = 
	".setSearchBounds( ";
	protected final String boundsArgSepA = ", ";
	protected final String boundsArgSepB = ", ";
	protected final String boundsArgSepC = ", ";
	@SuppressWarnings("unused")
	protected final String boundsCallEnd = " );";
	
	

	protected final String tabIndent4 = lineSeparator + "\t";
	protected final String newInstanceAssign = " = new ";
	protected final String openParen2 = "(";
	protected final String nameArgOpen = ", \"";
	protected final String nameArgClose = "\", ";
	protected final String newInstanceCallEnd = ");";
	
	

	protected final String tabIndentB3 = lineSeparator + "\t";
	protected final String newInstanceAssignB2 = " = new ";
	protected final String thisNameOpen = "(this, \"";
	protected final String thisNameClose = "\", ";
	protected final String ctorArgSepA = ", ";
	protected final String ctorArgSepB = ", ";
	protected final String ctorArgSepC = ", ";
	protected final String ctorArgSepD = ", ";
	protected final String ctorArgSepNil = ", ";
	protected final String ctorArgSepF = ", ";
	protected final String ctorArgSepG = ", ";
	protected final String ctorArgSepH = ", ";
	protected final String ctorArgSepI = ", ";
	protected final String ctorArgSepJ = ", ";
	protected final String ctorCallEnd = ");";
	
	

	protected final String indentFourC2 = lineSeparator + "    ";
	protected final String newInstanceAssignC2 = " = new ";
	protected final String thisNameOpenB = "(this, \"";
	protected final String thisNameCloseB = "\", ";
	protected final String ctorArgSepK = ", ";
	protected final String ctorArgSepL = ", ";
	protected final String ctorArgSepM = ", ";
	/**
	 * The call ends with two spaces and three tabs before the next fragment. Output compared
	 * character by character must keep them.
	 */
	protected final String ctorCallEndTabs = ");  \t\t\t";	
	
	

	protected final String tabUnderscore2 = lineSeparator + "\t_";
	protected final String rootFieldAssign = "_xjal = ";
	protected final String semicolon2 = ";";

	protected final String createPersistentCall = lineSeparator +
			"    _createPersistentElements";
	
	protected final String xjalCallEnd =
			"_xjal();";
	
	protected final String initializeTab = lineSeparator +
			"\t_initialize_";
	
	protected final String xjalCallEndB =
					"_xjal();";
	
	protected final String indentFourD = lineSeparator + "    ";
	protected final String initializeCall =  ".initialize();";
	
	
	

	protected final String indentFourE = lineSeparator + "    ";
	protected final String initializeCallB2 =  ".initialize();";
	
	

	protected final String indentFourF = lineSeparator + "    ";
	protected final String fieldAssignRoot = " = _";
	protected final String xjalCallEndC = "_xjal();";
	
	

	/**
	 * Leaves the constructor argument list open after the last 0. A later fragment has to supply "
	 * );" or the generated statement does not compile. With name M this begins "\n    presentation
	 * = new ShapeTopLevelPresentationGroup( M.this, true, 0, 0, 0, 0 ".
	 */
	protected final String presentationGroupNew = lineSeparator + "    presentation = new ShapeTopLevelPresentationGroup( ";
	protected final String presentationGroupArgs =  ".this, true, 0, 0, 0, 0 ";

	protected final String presentationInitCall2 =  lineSeparator + "    presentation.initialize_xjal( false, false ";
	protected final String initArgSepA =  ", ";
	protected final String initArgSepB =  ", ";
	
	

	protected final String defaultLightComment = lineSeparator + "      // default light";
	protected final String indentSix4 = lineSeparator + "      ";
	protected final String nullLightArgs = "( null, false, true )";
	protected final String closeParenSemi2 =  " );";

	
	
	protected final String setBackgroundColorCall =  lineSeparator + "    presentation.getConfiguration3D().setBackgroundColor( ";
	protected final String closeParenSemi32 =  " );";
	
	

	protected final String setGridColorCall =  lineSeparator + "    presentation.getConfiguration3D().setGridColor( ";
	protected final String closeParenSemi42 =  " );";
	
	

	protected final String indentFourG = lineSeparator + "    ";
	protected final String setCameraCall =  ".setCamera( ";
	protected final String cameraArgSepA =  ", ";
	protected final String newCamera3D =  "new Camera3D( ";
	protected final String cameraArgSepB =  ", ";
	protected final String camera300Arg =  ", 300, ";
	protected final String cameraArgSepC =  ", ";
	protected final String camera3DEnd =  " ), false";
	protected final String closeParenSemi5 =  " );";
	
	
	

	protected final String lineSeparatorD = lineSeparator;
	protected final String lineCommentIndentB =  lineSeparator + "    // ";
	
	

	protected final String indentFourH = lineSeparator + "    ";
	protected final String getConnectionCall =  ".getConnection();";
	
	

	protected final String indentFourI2 = lineSeparator + "    ";
	protected final String readFileCall =  ".readFile();";
	
	

	protected final String lineSeparatorE = lineSeparator;
	
	

	protected final String lineSeparatorF = lineSeparator;
	protected final String indentFourJ2 = lineSeparator + "    ";
	protected final String executeAndMapCall =  ".executeAndMap();";
	
	

	protected final String lineCommentIndentC =  lineSeparator + "    // ";
	protected final String indentFourK2 = lineSeparator + "    ";
	
	
	protected final String setSearchBoundsPrefixB = ".setSearchBounds( ";
	protected final String boundsArgSepD = ", ";
	protected final String boundsArgSepE = ", ";
	protected final String boundsArgSepF = ", ";
	protected final String boundsCallEndB = " );";

	
	

	protected final String tabIndentC = lineSeparator + "\t";
	protected final String newInstanceAssignD2 = " = new ";
	protected final String openParenB = "(";
	protected final String nameArgOpenB = ", \"";
	protected final String nameArgCloseB = "\", ";
	protected final String closeParenSemi6 = ");";
	
	
	

	protected final String tabIndentD = lineSeparator + "\t";
	protected final String newInstanceAssignE2 = " = new ";
	protected final String thisNameOpenC = "(this, \"";
	protected final String thisNameCloseC = "\", ";
	protected final String ctorArgSepN = ", ";
	protected final String ctorArgSepO = ", ";
	protected final String ctorArgSepP = ", ";
	protected final String ctorArgSepQ = ", ";
	protected final String ctorArgSepR = ", ";
	protected final String ctorArgSepS = ", ";
	protected final String ctorArgSepT = ", ";
	protected final String ctorArgSepU = ", ";
	protected final String ctorArgSepV = ", ";
	protected final String ctorArgSepW = ", ";
	protected final String ctorCallEndB = ");";
	
	
	

	protected final String indentFourL = lineSeparator + "    ";
	protected final String newInstanceAssignF = " = new ";
	protected final String thisNameOpenD = "(this, \"";
	protected final String thisNameCloseD = "\", ";
	protected final String ctorArgSepX = ", ";
	protected final String ctorArgSepY = ", ";
	protected final String ctorArgSepZ = ", ";
	protected final String ctorCallEndTabsB = ");  \t\t\t";
	
	
	

	protected final String tabUnderscoreB = lineSeparator + "\t_";
	protected final String rootFieldAssignB = "_xjal = ";
	protected final String semicolonB = ";";

	protected final String createPersistentCallB = lineSeparator +
			"    _createPersistentElements";
	protected final String xjalCallEndD =
					"_xjal();";
	
	protected final String initializeTabB = lineSeparator +
			"\t_initialize_";
	
	protected final String xjalCallEndE =
					"_xjal();";
	
	protected final String indentFourM = lineSeparator + "    ";
	protected final String initializeCallC =  ".initialize();";
	
	
	

	protected final String indentFourN = lineSeparator + "    ";
	protected final String initializeCallD =  ".initialize();";
	
	
	

	protected final String indentFourO2 = lineSeparator + "    ";
	protected final String fieldAssignRootB = " = _";
	protected final String xjalCallEndF = "_xjal();";
	
	

	/**
	 * This group has the same text as the presentation fragments without a suffix. An edit to one
	 * group is not carried over to the others.
	 */
	protected final String presentationGroupNewB = lineSeparator + "    presentation = new ShapeTopLevelPresentationGroup( ";
	protected final String presentationGroupArgsB =  ".this, true, 0, 0, 0, 0 ";

	protected final String presentationInitCallB =  lineSeparator + "    presentation.initialize_xjal( false, false ";
	protected final String initArgSepC =  ", ";
	protected final String initArgSepD =  ", ";
	
	

	protected final String defaultLightCommentB = lineSeparator + "      // default light";
	protected final String indentSixB = lineSeparator + "      ";
	protected final String nullLightArgsB = "( null, false, true )";
	protected final String closeParenSemi7 =  " );";

	
	
	protected final String setBackgroundColorCallB =  lineSeparator + "    presentation.getConfiguration3D().setBackgroundColor( ";
	protected final String closeParenSemi8 =  " );";
	
	

	protected final String setGridColorCallB =  lineSeparator + "    presentation.getConfiguration3D().setGridColor( ";
	protected final String closeParenSemi9 =  " );";
	
	

	protected final String indentFourP2 = lineSeparator + "    ";
	protected final String setCameraCallB =  ".setCamera( ";
	protected final String cameraArgSepD2 =  ", ";
	protected final String newCamera3DB =  "new Camera3D( ";
	protected final String cameraArgSepE =  ", ";
	protected final String camera300ArgB =  ", 300, ";
	protected final String cameraArgSepF =  ", ";
	protected final String camera3DEndB =  " ), false";
	protected final String closeParenSemi10 =  " );";
	
	
	

	protected final String lineCommentIndentD =  lineSeparator + "    // ";
	protected final String indentFourQ2 = lineSeparator + "    ";
	
	
	protected final String setSearchBoundsPrefixC = ".setSearchBounds( ";
	protected final String boundsArgSepG = ", ";
	protected final String boundsArgSepH = ", ";
	protected final String boundsArgSepI = ", ";
	protected final String boundsCallEndC = " );";

	
	protected final String tabIndentE = lineSeparator + "\t";
	protected final String newInstanceAssignG = " = new ";
	protected final String openParenC = "(";
	protected final String nameArgOpenC = ", \"";
	protected final String nameArgCloseC = "\", ";
	protected final String closeParenSemi11= ");";
	

	protected final String tabIndentF = lineSeparator + "\t";
	protected final String newInstanceAssignH = " = new ";
	protected final String thisNameOpenE = "(this, \"";
	protected final String thisNameCloseE = "\", ";
	protected final String ctorArgSepAA = ", ";
	protected final String ctorArgSepAB = ", ";
	protected final String ctorArgSepAC = ", ";
	protected final String ctorArgSepAD = ", ";
	protected final String ctorArgSepAE = ", ";
	protected final String ctorArgSepAF = ", ";
	protected final String ctorArgSepAG = ", ";
	protected final String ctorArgSepAH = ", ";
	protected final String ctorArgSepAI = ", ";
	protected final String ctorArgSepAJ = ", ";
	protected final String ctorCallEndC = ");";
	
	
	

	protected final String indentFourR = lineSeparator + "    ";
	protected final String newInstanceAssignI = " = new ";
	protected final String thisNameOpenF = "(this, \"";
	protected final String thisNameCloseF = "\", ";
	protected final String ctorArgSepAK = ", ";
	protected final String ctorArgSepAL = ", ";
	protected final String ctorArgSepAM = ", ";
	protected final String ctorCallEndTabsC = ");  \t\t\t";
	
	
	

	protected final String tabUnderscoreC = lineSeparator + "\t_";
	protected final String rootFieldAssignC = "_xjal = ";
	protected final String semicolonC3 = ";";

	protected final String createPersistentCallC = lineSeparator +	"    _createPersistentElements";
	protected final String xjalCallEndG =
					"_xjal();";
	
	protected final String initializeTabC = lineSeparator +
			"\t_initialize_";
	
	protected final String xjalCallEndH =
					"_xjal();";
	
	protected final String indentFourS2 = lineSeparator + "    ";
	protected final String initializeCallE =  ".initialize();";
	
	
	

	protected final String indentFourT2 = lineSeparator + "    ";
	protected final String initializeCallF =  ".initialize();";
	
	
	

	protected final String indentFourU2 = lineSeparator + "    ";
	protected final String fieldAssignRootC = " = _";
	protected final String xjalCallEndI = "_xjal();";
	
	

	/**
	 * Same text as the two earlier presentation groups. Keep all three in step if the generated
	 * form has to match.
	 */
	protected final String presentationGroupNewC = lineSeparator + "    presentation = new ShapeTopLevelPresentationGroup( ";
	protected final String presentationGroupArgsC =  ".this, true, 0, 0, 0, 0 ";

	protected final String presentationInitCallC =  lineSeparator + "    presentation.initialize_xjal( false, false ";
	protected final String initArgSepE =  ", ";
	protected final String initArgSepF =  ", ";
	
	

	protected final String defaultLightCommentC = lineSeparator + "      // default light";
	protected final String indentSixC = lineSeparator + "      ";
	protected final String nullLightArgsC = "( null, false, true )";
	protected final String closeParenSemi12 =  " );";

	
	
	protected final String setBackgroundColorCallC =  lineSeparator + "    presentation.getConfiguration3D().setBackgroundColor( ";
	protected final String closeParenSemi13 =  " );";
	
	

	protected final String setGridColorCallC =  lineSeparator + "    presentation.getConfiguration3D().setGridColor( ";
	protected final String closeParenSemi14 =  " );";
	
	

	protected final String indentFourV = lineSeparator + "    ";
	protected final String setCameraCallC =  ".setCamera( ";
	protected final String cameraArgSepG =  ", ";
	protected final String newCamera3DC =  "new Camera3D( ";
	protected final String cameraArgSepH =  ", ";
	protected final String camera300ArgC =  ", 300, ";
	protected final String cameraArgSepI2 =  ", ";
	protected final String camera3DEndC =  " ), false";
	protected final String closeParenSemi15 =  " );";
	
	
	

	protected final String iconGroupNew = lineSeparator + "    icon = new ShapeModelElementsGroup( ";
	/**
	 * Opens a string literal that iconDescriptorEnd closes with ".icon\"". With a and b joined by
	 * dot, the argument becomes getElementProperty( "a.b.icon",
	 * IElementDescriptor.MODEL_ELEMENT_DESCRIPTORS ). Quoting rules as for setNameOpen apply.
	 */
	protected final String iconElementProperty = ".this, getElementProperty( \"";
	protected final String dot = ".";
	protected final String iconDescriptorEnd = ".icon\", IElementDescriptor.MODEL_ELEMENT_DESCRIPTORS ) ";
	protected final String iconArgSep = ", ";
	protected final String closeParenSemi16 = " );";

	

	protected final String addAllCall = lineSeparator + "    addAll( ";
	protected final String addAllArgSep = ", ";
	protected final String newKeyword = "new ";
	protected final String arrayBrackets = "[] ";
	protected final String lineSeparatorG = lineSeparator;
	protected final String singleSpaceD = " ";
	protected final String closeAddAll = lineSeparator + "    );";

	
	
	/**
	 * The next two fragments start with " );", closing this call. The three calls must be emitted
	 * in order, ending with closeParenSemi17.
	 */
	protected final String zoomPanningCall =  lineSeparator + "    _e.setZoomAndPanningEnabled( ";
	protected final String developerPanelCall =  " );" + lineSeparator +	"    _e.setDeveloperPanelEnabled( ";
	protected final String developerPanelVisibleCall =  " );" + lineSeparator +	"    _e.setDeveloperPanelVisibleOnStart( ";
	protected final String closeParenSemi17 =  " );";
	
	

	protected final String indentFourW = lineSeparator + "    ";
	protected final String setValueToDefaultCall2 =  ".setValueToDefault();";
	
	

	protected final String loadRootFromSnapshotCall =  lineSeparator + "    setLoadRootFromSnapshot( \"";
	protected final String closeParenSemi18 =  "\" );";
	
	

	protected final String indentFourX = lineSeparator + "    ";
	protected final String lineSeparatorH = lineSeparator;
	protected final String singleSpaceE = " ";
	
	

	protected final String runAndShowRootCall =  lineSeparator + "\trunAndShowRoot_xjal();";
	
	

	protected final String closeMethodNewlineB = lineSeparator + "  }" + lineSeparator;
	
	

	protected final String overrideAnnotationB = lineSeparator + "  @Override";
	protected final String indentTwoB2 = lineSeparator + "  ";
	
	/**
	 * Ends with "final " so that a type name must follow, then rootLocalDeclStart, the same type,
	 * and engineRootCast. For type T this gives "    final T root = (T) getEngine().getRoot();".
	 */
	protected final String onEngineFinishedSignature = lineSeparator + "  public void onEngineFinished() {" + lineSeparator + "    final ";
	
	

	protected final String rootLocalDeclStart = " root = (";
	protected final String engineRootCast = ") getEngine().getRoot();";
	
	

	/**
	 * With a collection named items written after this fragment and after indentEight3, the output
	 * is "\t\tfor (int _index = 0, _cnt = items.size(); _index < _cnt; _index++) {", then "
	 * items.get(_index).updateData(); ", then "      }". The size is read once into _cnt, so
	 * elements added while the loop runs are not visited.
	 */
	protected final String forLoopStart = lineSeparator + "\t\tfor (int _index = 0, _cnt = ";
	protected final String forLoopSizeEnd =
			".size(); _index < _cnt; _index++) {";
	
	protected final String indentEight3 = lineSeparator + "        ";
	protected final String updateDataLoopEnd = ".get(_index).updateData(); " + lineSeparator + "      }";
	protected final String indentSixD = lineSeparator + "      ";
	protected final String updateDataCall = ".updateData();";
	protected final String indentSixE = lineSeparator + "      ";
	protected final String updateCall = ".update();";
	
	

	protected final String lineCommentIndentE =  lineSeparator + "    // ";
	@SuppressWarnings("unused")
	protected final String lineSeparatorI = lineSeparator;
	protected final String lineSeparatorJ = lineSeparator;
	protected final String singleSpaceF = " ";

	
	
	protected final String closeMethodNewlineC = lineSeparator + "  }" + lineSeparator;
	
	

	protected final String overrideAnnotationC = lineSeparator + "  @Override";
	protected final String indentTwoC2 = lineSeparator + "  ";
	
	/**
	 * Ends at four-space indent, so body text can be appended directly. The method is then closed
	 * with closeMethodNewlineD.
	 */
	protected final String resetSignature = lineSeparator + "  public void reset() {" + lineSeparator + "    ";
	
	

	protected final String lineSeparatorK = lineSeparator;
	protected final String singleSpaceG = " ";
	
	

	protected final String closeMethodNewlineD = lineSeparator + "  }" + lineSeparator;
	/**
	 * Closes the generated class. lineSeparatorL after it gives the output a trailing line break.
	 */
	protected final String closeClassBrace = lineSeparator + "}";
	protected final String lineSeparatorL = lineSeparator;




	private static int[] cachedIndexesA;
	private static int[] cachedIndexesB;
	private static int[] cachedIndexesC;
	private static int[] cachedIndexesD;
	private static int[] cachedIndexesE;
	private static int[] cachedIndexesF;
	private static int[] cachedIndexesG;
}
