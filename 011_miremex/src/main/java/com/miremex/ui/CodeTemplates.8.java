package com.miremex.ui;

/**
 * Source-text fragments that are concatenated into generated Java. Many names hold equal values
 * (indent4a to indent4l are all a newline plus four spaces), so changing one name's value leaves
 * the others untouched.
 */
public class CodeTemplates extends CodeGeneratorBase {
	/**
	 * Instance fields are initialized in textual order, so this must stay above every field that
	 * uses it; a field placed earlier would see null and embed the text "null". The value is read
	 * once per instance, so a later change to the override does not affect these fragments.
	 */
	public final String lineSeparator = lineSeparatorOverride==null ? System.getProperties().getProperty("line.separator") : lineSeparatorOverride;
	protected final String space=" ";
	protected final String replicationEnd2 = "_Replication();"+lineSeparator+"      }";
	protected final String overrideMethodHeader = lineSeparator + "    "+lineSeparator + "      @Override"+lineSeparator + "      public ";
	/**
	 * Together with the next two fields this yields " createShapeWithStaticProperties_xjal( final
	 * Agent _a, int index ) {".
	 */
	protected final String createShapeMethodName2 = " createShapeWithStaticProperties_xjal( ";
	protected final String agentParamDecl = "final Agent _a, ";
	protected final String indexParamDecl = "int index ) {";
	protected final String bodyIndent = lineSeparator + "        ";
	/**
	 * Preceded by a type name and followed by a name, this gives "Type _e = _name..." in the
	 * emitted body.
	 */
	protected final String engineVarAssign = " _e = _";
	protected final String createShapeWithStaticCall = "_createShapeWithStaticProperties_xjal( ";
	protected final String agentArgCall = "_a, ";
	protected final String indexArgCall = "index );";
	/**
	 * Uses the same eight-space indent as bodyIndent and returnShapeEnd2, so the emitted lines
	 * stay aligned.
	 */
	protected final String setInvisibleLine = lineSeparator + "        _e.setVisible( false );";
	protected final String returnShapeEnd2 = lineSeparator + "        return _e;"+lineSeparator + "      }";
	protected final String setDynamicHeader = lineSeparator + "      "+lineSeparator + "      @Override"+lineSeparator +"      public void setShapeDynamicProperties_xjal( ";
	/**
	 * With a name between this and the next field, the emitted body is
	 * "_name_SetDynamicParams_xjal( shape, index );" on its own line.
	 */
	protected final String setDynamicBodyStart = " shape, int index ) {"+lineSeparator + "        _";
	protected final String setDynamicParamsCall = "_SetDynamicParams_xjal( shape, index );"+lineSeparator + "      }";
	/**
	 * Closes the emitted anonymous class with "};" because that class is part of an expression
	 * statement.
	 */
	protected final String anonymousClassEnd3 = lineSeparator + "    };";
	protected final String closeBraceLine2 = lineSeparator + "  }"+lineSeparator;
	protected final String lineEnd1 = lineSeparator;
	protected final String commentLine = lineSeparator + "  // ";
	protected final String instantiatePersistentHeader = lineSeparator + "  private void instantiatePersistentElements_xjal() {";
	protected final String indent4a = lineSeparator + "    ";
	/**
	 * With the three separators and the close below, the emitted call has four arguments, e.g.
	 * ".setSearchBounds( a, b, c, d );".
	 */
	protected final String setSearchBoundsCall = ".setSearchBounds( ";
	protected final String searchBoundsSep1 = ", ";
	protected final String searchBoundsSep2 = ", ";
	protected final String searchBoundsSep3 = ", ";
	protected final String searchBoundsClose = " );";
	protected final String tabIndent1 = lineSeparator + "\t";
	protected final String assignNewA = " = new ";
	protected final String openParenA = "(";
	protected final String quoteArgOpenA = ", \"";
	protected final String quoteArgCloseA = "\", ";
	protected final String closeStmtA = ");";
	protected final String tabIndent2 = lineSeparator + "\t";
	protected final String assignNewB = " = new ";
	protected final String thisQuoteOpenB = "(this, \"";
	protected final String quoteCloseB = "\", ";
	/**
	 * Ten separators in a row; each one separates two consecutive arguments of a single emitted
	 * constructor call.
	 */
	protected final String tableArgSepA = ", ";
	protected final String tableArgSepB = ", ";
	protected final String tableArgSepC = ", ";
	protected final String tableArgSepD = ", ";
	protected final String tableArgSepE = ", ";
	protected final String tableArgSepF = ", ";
	protected final String tableArgSepG = ", ";
	protected final String tableArgSepH = ", ";
	protected final String tableArgSepI = ", ";
	protected final String tableArgSepJ = ", ";
	protected final String closeStmtB = ");";
	protected final String indent4b = lineSeparator + "    ";
	protected final String assignNewC = " = new ";
	protected final String thisQuoteOpenC = "(this, \"";
	protected final String quoteCloseC = "\", ";
	protected final String argSepK = ", ";
	protected final String argSepL = ", ";
	protected final String argSepM = ", ";
	/**
	 * The trailing spaces and tabs stay on the emitted line, so whatever is appended next
	 * continues on that line.
	 */
	protected final String closeWithTabs = ");  \t\t\t";
	protected final String tabUnderscore3 = lineSeparator + "\t_";
	protected final String xjalAssign = "_xjal = ";
	protected final String semicolon11 = ";";
	protected final String createPersistentCall = lineSeparator + "    _createPersistentElements";
	protected final String xjalCallEnd1 = "_xjal();";
	protected final String initializePrefix = lineSeparator + "\t_initialize_";
	protected final String xjalCallEnd2 = "_xjal();";
	protected final String indent4c = lineSeparator + "    ";
	protected final String initializeCall1 = ".initialize();";
	protected final String indent4d = lineSeparator + "    ";
	protected final String initializeCall22 = ".initialize();";
	protected final String indent4e = lineSeparator + "    ";
	protected final String assignUnderscore = " = _";
	protected final String xjalCallEnd3 = "_xjal();";
	protected final String presentationNew = lineSeparator + "    presentation = new ShapeTopLevelPresentationGroup( ";
	/**
	 * Preceded by a class name, this forms a qualified "Name.this". The call is left open so more
	 * arguments can follow.
	 */
	protected final String presentationArgs = ".this, true, 0, 0, 0, 0 ";
	/**
	 * This call is left open; the two separators below add further arguments before it is closed.
	 */
	protected final String presentationInit = lineSeparator + "    presentation.initialize_xjal( false, false ";
	protected final String argSepN = ", ";
	protected final String argSepO = ", ";
	protected final String defaultLightComment = lineSeparator + "      // default light";
	protected final String indent62 = lineSeparator + "      ";
	protected final String nullFalseTrue = "( null, false, true )";
	protected final String closeParenA = " );";
	protected final String setBackgroundColorPrefix2 = lineSeparator + "    presentation.getConfiguration3D().setBackgroundColor( ";
	protected final String closeParenB = " );";
	protected final String setGridColorPrefix = lineSeparator + "    presentation.getConfiguration3D().setGridColor( ";
	protected final String closeParenC = " );";
	protected final String indent4f = lineSeparator + "    ";
	protected final String setCameraCall = ".setCamera( ";
	protected final String argSepP = ", ";
	protected final String newCamera3D = "new Camera3D( ";
	protected final String argSepQ = ", ";
	protected final String cameraArgs = ", 300, ";
	protected final String argSepR = ", ";
	/**
	 * Closes the Camera3D constructor and then passes false as the next argument of setCamera;
	 * closeParenD closes setCamera itself.
	 */
	protected final String cameraArgsEnd = " ), false";
	protected final String closeParenD = " );";
	protected final String closeBraceIndent22 = lineSeparator + "  }";
	protected final String overrideAnnotation1 = lineSeparator + ""+lineSeparator + "  @Override";
	protected final String indent2a = lineSeparator + "  ";
	/**
	 * The emitted method skips every put when _output is null but still returns the count.
	 */
	protected final String getCameras3DHeader = lineSeparator + "  public int getCameras3D(Map<String, Camera3D> _output) {"+lineSeparator + "    if ( _output != null ) {";
	protected final String outputPutStart2 = lineSeparator + "      _output.put( \"";
	protected final String outputPutMid = "\", this.";
	protected final String closeParenE = " );";
	/**
	 * The emitted return adds the inherited count, giving e.g. "2 + super.getCameras3D( _output )"
	 * when this class contributes two cameras.
	 */
	protected final String outputReturnStart = lineSeparator + "    }"+lineSeparator + "    return ";
	protected final String superCamerasReturn = " + super.getCameras3D( _output );"+lineSeparator + "  }";
	protected final String presentationFields = lineSeparator + "  protected ShapeTopLevelPresentationGroup presentation;"+lineSeparator + "  protected ShapeModelElementsGroup icon; ";
	protected final String overrideAnnotation22 = lineSeparator + ""+lineSeparator + "  @Override";
	protected final String indent2b = lineSeparator + "  ";
	protected final String getPresentationShapeMethod = lineSeparator + "  public ShapeTopLevelPresentationGroup getPresentationShape() {"+lineSeparator + "    return presentation;"+lineSeparator + "  }"+lineSeparator + ""+lineSeparator + "  @Override";
	protected final String indent2c = lineSeparator + "  ";
	protected final String getModelElementsShapeMethod = lineSeparator + "  public ShapeModelElementsGroup getModelElementsShape() {"+lineSeparator + "    return icon;"+lineSeparator + "  }"+lineSeparator;
	protected final String lineEnd2 = lineSeparator;
	protected final String indent2d = lineSeparator + "  ";
	/**
	 * No super call is emitted here; only the inserted text runs.
	 */
	protected final String onBeforeStepEnvironmentHeader = lineSeparator + "  public void onBeforeStepEnvironment() {"+lineSeparator + "    ";
	/**
	 * The newline after the inserted code keeps a trailing line comment in that code from
	 * swallowing the closing brace.
	 */
	protected final String lineEnd3 = lineSeparator;
	protected final String space23 = " ";
	protected final String closeBraceEnd1 = lineSeparator + "  }"+lineSeparator;
	protected final String indent2e = lineSeparator + "  ";
	protected final String onAfterStepEnvironmentHeader = lineSeparator + "  public void onAfterStepEnvironment() {"+lineSeparator + "    ";
	protected final String lineEnd4 = lineSeparator;
	protected final String space33 = " ";
	protected final String closeBraceEnd22 = lineSeparator + "  }"+lineSeparator;
	protected final String overrideAnnotation3 = lineSeparator + "  @Override";
	protected final String indent2f = lineSeparator + "  ";
	/**
	 * The emitted override calls super before the inserted code. The handlers below do the same
	 * and end with a four-space indent, so the inserted code starts inside the method body.
	 */
	protected final String onArrivalHeader = lineSeparator + "  public void onArrival() {"+lineSeparator + "    super.onArrival();";
	protected final String indent4g = lineSeparator + "    ";
	protected final String lineEnd5 = lineSeparator;
	protected final String space44 = " ";
	protected final String indent4h = lineSeparator + "    ";
	protected final String fireEventArrival = ".fireEvent( _ARRIVAL_message_xjal );";
	protected final String closeBraceEnd3 = lineSeparator + "  }"+lineSeparator;
	protected final String overrideAnnotation4 = lineSeparator + "  @Override";
	protected final String indent2g = lineSeparator + "  ";
	protected final String onStepHeader = lineSeparator + "  public void onStep() {"+lineSeparator + "    super.onStep();"+lineSeparator + "    ";
	protected final String lineEnd6 = lineSeparator;
	protected final String space52 = " ";
	protected final String closeBraceEnd4 = lineSeparator + "  }"+lineSeparator;
	protected final String overrideAnnotation5 = lineSeparator + "  @Override";
	protected final String indent2h = lineSeparator + "  ";
	protected final String onBeforeStepHeader = lineSeparator + "  public void onBeforeStep() {"+lineSeparator + "    super.onBeforeStep();"+lineSeparator + "    ";
	protected final String lineEnd7 = lineSeparator;
	protected final String space6 = " ";
	protected final String closeBraceEnd5 = lineSeparator + "  }"+lineSeparator;
	protected final String overrideAnnotation6 = lineSeparator + "  @Override";
	protected final String indent2i = lineSeparator + "  ";
	protected final String onEnterFlowchartBlockHeader = lineSeparator + "  public void onEnterFlowchartBlock(Agent oldBlock, Agent block) {"+lineSeparator + "    super.onEnterFlowchartBlock( oldBlock, block );"+lineSeparator + "    ";
	protected final String lineEnd8 = lineSeparator;
	protected final String space7 = " ";
	protected final String closeBraceEnd6 = lineSeparator + "  }"+lineSeparator;
	protected final String overrideAnnotation7 = lineSeparator + "  @Override";
	protected final String indent2j = lineSeparator + "  ";
	protected final String onExitFlowchartBlockHeader = lineSeparator + "  public void onExitFlowchartBlock(Agent block) {"+lineSeparator + "    super.onExitFlowchartBlock(block);"+lineSeparator + "    ";
	protected final String lineEnd9 = lineSeparator;
	protected final String space82 = " ";
	protected final String closeBraceEnd7 = lineSeparator + "  }"+lineSeparator;
	protected final String overrideAnnotation82 = lineSeparator + "  @Override";
	protected final String indent2k = lineSeparator + "  ";
	protected final String onSeizeResourceHeader = lineSeparator + "  public void onSeizeResource(Agent unit) {"+lineSeparator + "    super.onSeizeResource(unit);"+lineSeparator + "    ";
	protected final String lineEnd10 = lineSeparator;
	protected final String space9 = " ";
	protected final String closeBraceEnd8 = lineSeparator + "  }"+lineSeparator;
	protected final String overrideAnnotation9 = lineSeparator + "  @Override";
	protected final String indent2l = lineSeparator + "  ";
	protected final String onReleaseResourceHeader = lineSeparator + "  public void onReleaseResource(Agent unit) {"+lineSeparator + "    super.onReleaseResource(unit);"+lineSeparator + "    ";
	protected final String lineEnd11 = lineSeparator;
	protected final String space104 = " ";
	protected final String closeBraceEnd9 = lineSeparator + "  }"+lineSeparator;
	protected final String javadocStart1 = lineSeparator + "  /**"+lineSeparator + "   * ";
	protected final String publicCtorHeader1 = lineSeparator + "   */"+lineSeparator + "  public ";
	protected final String ctorParamsPrefix = "( Engine engine, Agent owner, AgentList<? extends ";
	/**
	 * The emitted constructor calls the private instantiateBaseStructureThis_xjal rather than the
	 * public override, so a subclass's override is not run from here.
	 */
	protected final String ctorBody1 = "> ownerPopulation ) {"+lineSeparator + "    super( engine, owner, ownerPopulation );"+lineSeparator + "    instantiateBaseStructureThis_xjal();"+lineSeparator + "  }"+lineSeparator;
	protected final String indent2m = lineSeparator + "  ";
	protected final String onOwnerChangedHeader = lineSeparator + "  public void onOwnerChanged_xjal() {"+lineSeparator + "    super.onOwnerChanged_xjal();"+lineSeparator + "    setupReferences_xjal();"+lineSeparator + "  }"+lineSeparator;
	protected final String indent2n = lineSeparator + "  ";
	/**
	 * Calls super first and then this class's part. Because the target is private, it cannot be
	 * overridden and always resolves to this class's version.
	 */
	protected final String instantiateBaseStructureHeader = lineSeparator + "  public void instantiateBaseStructure_xjal() {"+lineSeparator + "    super.instantiateBaseStructure_xjal();"+lineSeparator + "    instantiateBaseStructureThis_xjal();"+lineSeparator + "  }"+lineSeparator + "  ";
	protected final String indent2o = lineSeparator + "  ";
	protected final String instantiateBaseStructureThisHeader = lineSeparator + "  private void instantiateBaseStructureThis_xjal() {";
	protected final String indent4i = lineSeparator + "    ";
	protected final String instantiateAssign = " = instantiate_";
	protected final String xjalCallEnd4 = "_xjal();";
	/**
	 * Persistent elements are instantiated before setupReferences_xjal runs.
	 */
	protected final String instantiateBody = lineSeparator + "\tinstantiatePersistentElements_xjal();"+lineSeparator + "    setupReferences_xjal();";
	protected final String connectComment = lineSeparator + "    // Connect to \"";
	protected final String databaseComment = "\" database:";
	protected final String databaseCallIndent = lineSeparator + "    ";
	protected final String getConnectionCall = ".getConnection();";
	protected final String indent4k = lineSeparator + "    ";
	protected final String readFileCall = ".readFile();";
	protected final String commentStart = lineSeparator + "    // ";
	protected final String registerAgentCall = lineSeparator + "    getEngine().registerAgentWithEquations( this );";
	protected final String closeBraceAndIndent1 = lineSeparator + "  }"+lineSeparator + "  ";
	protected final String indent2p = lineSeparator + "  ";
	protected final String setupReferencesHeader = lineSeparator + "  private void setupReferences_xjal() {";
	protected final String indent4l = lineSeparator + "    ";
	protected final String getAssign = " = get_";
	protected final String getCallEnd = "();";
	protected final String closeAndIndent1 = lineSeparator + "  }"+lineSeparator + "  ";
	protected final String javadocStart2 = lineSeparator + "  /**"+lineSeparator + "   * ";
	protected final String publicCtorHeader2 = lineSeparator + "   */"+lineSeparator + "  public ";
	/**
	 * this(...) must be the first statement of a Java constructor, so error(...) can only follow
	 * the delegation. Null is passed as ownerPopulation.
	 */
	protected final String ctorWithOwnerSig = "( Agent owner ) {"+lineSeparator + "    this( _initGetEngine_xjal(owner), owner, null );"+lineSeparator + "    error(\"For entities, please use constructor without arguments. Constructor 'with owner' is no more supported and will be removed in the nearest future (it is a 7-alpha constructor and it is safe to remove it).\");";
	/**
	 * Emitted order: defaults are set, then create(), then start().
	 */
	protected final String simpleCtorBody = lineSeparator + "    setParametersToDefaultValues();"+lineSeparator + "    create();"+lineSeparator + "    start();"+lineSeparator + "  }"+lineSeparator;
	protected final String simpleCtorDoc1 = lineSeparator + "  /**"+lineSeparator + "   * Simple constructor. Please add created agent to some population by calling goToPopulation() function"+lineSeparator + "   */"+lineSeparator + "  public ";
	protected final String ctorSignatureEnd = "() {";
	protected final String closeAndIndent2 = lineSeparator + "  }"+lineSeparator + "  ";
	protected final String simpleCtorDoc2 = lineSeparator + "  /**"+lineSeparator + "   * Simple constructor. Please add created agent to some population by calling goToPopulation() function"+lineSeparator + "   */"+lineSeparator + "  public ";
	protected final String paramOpen = "( ";
	protected final String space114 = " ";
	protected final String argSepS = ", ";
	protected final String paramClose2 = " ) {";
	protected final String superCallStart = lineSeparator + "    super( ";
	protected final String argSepT = ", ";
	protected final String closeParenF = " );";
	/**
	 * Emitted right after the super(...) call and before the this.field = value assignments that
	 * follow.
	 */
	protected final String markParamsSet = lineSeparator + "    markParametersAreSet();";
	protected final String thisAssignStart2 = lineSeparator + "    this.";
	protected final String assignEq = " = ";
	protected final String semicolon22 = ";";
	protected final String closeAndIndent3 = lineSeparator + "  }"+lineSeparator + "  ";
	protected final String javadocStart32 = lineSeparator + "  /**"+lineSeparator + "   * ";
	protected final String javadocEnd2 = lineSeparator + "   */";
	protected final String indent2q = lineSeparator + "  ";
	protected final String instantiatePopulationsHeader = lineSeparator + "  private void instantiatePopulations_xjal() {";
	/**
	 * The braces scope _cnt, so several emitted blocks in one method do not clash.
	 */
	protected final String countVarStart = lineSeparator + "    {"+lineSeparator + "      int _cnt = ";
	protected final String lineEnd12 = lineSeparator;
	protected final String space122 = " ";
	/**
	 * The semicolon is placed on its own line, so a count expression ending in a line comment
	 * still terminates.
	 */
	protected final String forLoopStart2 = lineSeparator + ";"+lineSeparator + "      for ( int i = ";
	/**
	 * Indices start at the current size. With size 3 and _cnt 5, only indices 3 and 4 are
	 * instantiated; with _cnt at or below size, the loop body never runs.
	 */
	protected final String sizeLoopBody = ".size(); i < _cnt; i++ ) {"+lineSeparator + "        instantiate_";
	protected final String loopEnd = "_xjal( i );"+lineSeparator + "      }"+lineSeparator + "    }";
	protected final String closeAndIndent4 = lineSeparator + "  }"+lineSeparator;
	protected final String overrideAnnotation10 = lineSeparator + "  @Override";
	protected final String indent2r = lineSeparator + "  ";
	protected final String doCreateHeader = lineSeparator + "  public void doCreate() {"+lineSeparator + "    super.doCreate();";
	protected final String ifTab1 = lineSeparator + "\tif (";
	/**
	 * The builder only runs when the field is still null, so an already assigned value is kept.
	 */
	protected final String ifBodyStart = " == null) {"+lineSeparator + "\t\t";
	protected final String tableAssign1 = " = new TableElementDatabaseBuilder(this).setSqlQuery(";
	protected final String buildTableCall = ").buildTableFunction( "+lineSeparator + "    \t\t";
	protected final String argSepU = ", ";
	protected final String argSepV = ", ";
	protected final String argSepNewline1 = ","+lineSeparator + "    \t\t";
	protected final String closeIf1 = " );"+lineSeparator + "    }";
	protected final String ifTab2 = lineSeparator + "\tif (";
	/**
	 * Filling happens only when the emitted target reports isInitialized().
	 */
	protected final String initializedCheck = ".isInitialized()) {"+lineSeparator + "\t\tnew TableElementDatabaseBuilder(this).setSqlQuery(";
	protected final String fillScheduleCall = ").fillSchedule("+lineSeparator + "\t\t  ";
	protected final String argSepNewline2 = ","+lineSeparator + "\t\t  ";
	/**
	 * Appended after a type name, this gives a class literal such as "Type.class".
	 */
	protected final String classArg = ".class,"+lineSeparator + "\t\t  ";
	protected final String argSepNewline3 = ","+lineSeparator + "\t\t  ";
	protected final String argSepNewline4 = ","+lineSeparator + "\t\t  ";
	/**
	 * The "L" suffix makes the preceding number a long literal in the emitted code; closeIf2 does
	 * the same for the last argument.
	 */
	protected final String lArg = "L,"+lineSeparator + "\t\t  ";
	protected final String argSepNewline5 = ","+lineSeparator + "\t\t  ";
	protected final String argSepNewline6 = ","+lineSeparator + "\t\t  ";
	protected final String closeIf2 = "L"+lineSeparator + "\t\t  );"+lineSeparator + "    }";
	protected final String ifTab3 = lineSeparator + "\tif (";
	protected final String nullCheckEnd = " == null) {";
	protected final String indent2s = lineSeparator + "\t\t";
	protected final String tableAssign2 = " = new TableElementDatabaseBuilder(this).setSqlQuery(";
	protected final String closeParenG = ")";
	protected final String buildCustomDistribution = ".buildCustomDistributionOfOptions(";
	/**
	 * Closes buildCustomDistributionOfOptions with a class literal as its final argument.
	 */
	protected final String classClose = ".class);";
	protected final String indent2t = lineSeparator + "\t\t";
}
