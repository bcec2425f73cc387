package com.miremex.ui;

/**
 * Holds the fixed text fragments of generated Java source. Callers concatenate them with names and
 * expressions between them. Every line break inside a fragment comes from lineSeparator, so one
 * instance emits a single line-ending style.
 */
public class CodeTemplates2 extends CodeGeneratorBase {

	
	/**
	 * This is non-null only inside withLineSeparator, while one instance is being constructed.
	 */
	protected static String lineSeparatorOverride = null; 
	
	// The override is handed over through a static field because the instance field initializers read it during construction.
	public static synchronized CodeTemplates2 withLineSeparator(String lineSeparator) { 
		// The override must be set before construction, because field initializers read it while
		// the object is built. It is cleared right after, so a later plain construction falls back
		// to the system separator. The method is synchronized so that two concurrent callers never
		// build with each other's value.
		lineSeparatorOverride = lineSeparator; 
		CodeTemplates2 res = new CodeTemplates2();
		lineSeparatorOverride = null;
		return res;
	}

	/**
	 * Subclass field initializers run only after the CodeGeneratorBase constructor returns, so a
	 * call to this from that constructor sees null.
	 */
	@Override
	protected String getLineSeparator() { 
		return lineSeparator;
	}

	/**
	 * Java runs instance field initializers in textual order and rejects a simple-name forward
	 * reference, so this field must stay above every fragment that concatenates it. Without an
	 * override it takes the platform's line.separator property, for example "\n" or "\r\n".
	 */
	public final String lineSeparator = (lineSeparatorOverride == null) ? System.getProperties().getProperty("line.separator") : lineSeparatorOverride;
	
	protected final String empty = "";

	protected final String hyperArrayPrefix = "new HyperArray( new double[] ";
	protected final String valueOfExpression = "String.valueOf(value)";
	protected final String caseLabelPrefix = lineSeparator + "    case ";
	protected final String returnLinePrefix = ": return" + lineSeparator + "      ";
	
	/**
	 * This closes the generated switch and throws for an out-of-range _index. The caller appends
	 * the size expression, and closeBlockSuffix then closes the parenthesis and the method.
	 */
	protected final String indexErrorThrowPrefix = lineSeparator + "    }" +lineSeparator + "    throw new IndexOutOfBoundsException(\"Index: \" + _index + \", size: \" + ";
	protected final String closeBlockSuffix = ");" + lineSeparator + "  }" + lineSeparator + "  ";
	protected final String protectedDeclPrefix = lineSeparator + "  protected ";
	
	protected final String privateBooleanDeclPrefix = lineSeparator + "  private boolean _";
	protected final String visibleMethodHeader = "_Visible() {" + lineSeparator + "    return ";
	/**
	 * The semicolon goes on its own line so that a // comment ending the inserted expression
	 * cannot swallow it. For example, privateBooleanDeclPrefix, a name, visibleMethodHeader, an
	 * expression and this footer build "private boolean _X_Visible() { return expr ; }" across
	 * several lines.
	 */
	protected final String visibleMethodFooter = lineSeparator + ";" + lineSeparator + "  }" + lineSeparator + "  ";
	protected final String underscoreNamePrefix = " _";

	
	protected final String createShapeStaticName = "_createShapeWithStaticProperties_xjal( ";
	protected final String agentParamPrefix = "final Agent _a, ";
	protected final String indexParamSuffix = "final int _index ) {";
	
	protected final String setValueToDefaultCall = ".setValueToDefault();";
	protected final String shapeReturnFooter = lineSeparator + "    return shape;" + lineSeparator + "  }";

	protected final String privateIntDeclPrefix = lineSeparator + "  private int _";
	protected final String replicationMethodHeader = "_Replication() {" + lineSeparator + "    return ";
	protected final String protectedShapeDeclPrefix = lineSeparator + lineSeparator + "  protected ";
	protected final String replicatedShapeTypePrefix = "ReplicatedShape<";
	protected final String privateShapeDeclPrefix = lineSeparator + lineSeparator + "  private ";
	
	/**
	 * This begins with "_xjal;", which finishes the field declaration emitted before it. It then
	 * opens the public override that follows.
	 */
	protected final String overrideMethodPrefix = "_xjal;" + lineSeparator + lineSeparator + "  @Override" + lineSeparator + "  public ";
	protected final String arraySuffix = "[] ";
	protected final String nameMethodBodyPrefix = "() {" + lineSeparator + "    return _";
	protected final String nameMethodFooter = "_xjal;" + lineSeparator + "  }" + lineSeparator;
	
	protected final String protectedRegionDeclPrefix = lineSeparator + "  protected GISMultiRegion ";
	/**
	 * The leading ";" ends the protected declaration begun by protectedRegionDeclPrefix.
	 */
	protected final String privateRegionDeclPrefix = ";"+lineSeparator+"  "+lineSeparator+"  private GISMultiRegion _";
	protected final String regionFactoryHeader = "_xjal() {"+ lineSeparator+"    return new GISMultiRegion( \"";
	protected final String regionFactoryFooter = " );"+lineSeparator+"  }";

	protected final String instantiatePersistentHeader = lineSeparator + "  private void _createPersistentElements";
	protected final String persistentMethodHeaderSuffix = "_xjal() {";
	
	/**
	 * Each setting is wrapped in its own brace block, so several of these blocks in one method can
	 * each declare _value without a duplicate-variable error.
	 */
	protected final String doubleValueBlockStart = lineSeparator + "\t{" + lineSeparator + "\t\tdouble _value = ";
	protected final String doubleValueBlockEnd = lineSeparator + "\t\t;" + lineSeparator + "\t\t";
	protected final String setMaxSpeedCall = ".setMaxSpeed(_value, MPS);" + lineSeparator + "\t}";
	
	protected final String intValueBlockStart = lineSeparator + "\t{" + lineSeparator + "\t\tint _value = ";
	protected final String setMaxTransportersCall = ".setMaxNumberOfTransporters(_value);" + lineSeparator + "\t}";
	
	protected final String booleanValueBlockStart = lineSeparator + "\t{" + lineSeparator + "\t\tboolean _value = ";
	protected final String setBidirectionalCall = ".setBidirectional(_value);" + lineSeparator + "\t}";
	
	protected final String setEmbeddedObjectCall = ".setEmbeddedObject_xjal( ";
	
	protected final String hideShapeCall = ".setVisible( false );";
	protected final String thisArgOpen = "(this, ";
	protected final String anonymousClassOpen = ") {";
	protected final String updateDynamicPropsStart = lineSeparator + "      @Override" + lineSeparator + "      public void updateDynamicProperties() {" + lineSeparator + "        setVisible( _";
	/**
	 * The called method name must match the one built from privateBooleanDeclPrefix, the element
	 * name and visibleMethodHeader, which is "_<name>_Visible".
	 */
	protected final String updateDynamicPropsEnd = "_Visible() );" + lineSeparator + "        super.updateDynamicProperties();" + lineSeparator + "      }";

	protected final String replicatedShapeAssignment = " = new ReplicatedShape<";
	protected final String shapeClassMethodStart = ">() {" + lineSeparator + "      @Override" + lineSeparator + "      public Class<";
	protected final String shapeClassMethodBody = "> getShapeClass() {" + lineSeparator + "        return ";
	protected final String replicationMethodBody = ".class;" + lineSeparator + "      }" + lineSeparator + "    " + lineSeparator + "      @Override" + lineSeparator + "      public int getReplication() {" + lineSeparator + "        return _";
	/**
	 * This must match the method declared with privateIntDeclPrefix, the name and
	 * replicationMethodHeader, which is "_<name>_Replication".
	 */
	protected final String replicationMethodEnd = "_Replication();" + lineSeparator + "      }";
	
	protected final String publicOverrideStart = lineSeparator + "    " + lineSeparator + "      @Override" + lineSeparator + "      public ";
	protected final String createShapeStaticSignature = " createShapeWithStaticProperties_xjal( ";
	protected final String indexParamClose = "int index ) {";
	
	protected final String elementAssignmentPrefix = " _e = _";
	protected final String agentArgSuffix = "_a, ";
	protected final String indexArgClose = "index );";
	protected final String hideElementCall = lineSeparator + "        _e.setVisible( false );";
	protected final String returnElementBlock = lineSeparator + "        return _e;" + lineSeparator + "      }";
	protected final String setDynamicPropsHeader = lineSeparator + "      " + lineSeparator + "      @Override" + lineSeparator + "      public void setShapeDynamicProperties_xjal( ";
	protected final String setDynamicPropsBodyStart = " shape, int index ) {" + lineSeparator + "        _";
	protected final String setDynamicParamsCall2 = "_SetDynamicParams_xjal( shape, index );" + lineSeparator + "      }";
	protected final String anonymousClassEnd = lineSeparator + "    };";
	
	protected final String privateStringDeclPrefix = lineSeparator + "  private String _";
	protected final String inspectionWindowStringName = "_inspectionWindowString_xjal(";
	protected final String inspectionWindowStringBody = " self) {" + lineSeparator + "    return String.valueOf(";
	/**
	 * The closing parenthesis and semicolon go on their own lines so that a trailing // comment in
	 * the inserted expression does not swallow them.
	 */
	protected final String inspectionWindowStringFooter = ")" + lineSeparator + ";" + lineSeparator + "  }";
	
	protected final String instantiatePersistentElementsHeader = lineSeparator + "  private void instantiatePersistentElements_xjal() {";
	protected final String setSearchBoundsCall = ".setSearchBounds( ";
	protected final String tabIndent = lineSeparator + "\t";
	protected final String initListenerArgs = "(this, \"";
	protected final String listenerArgsEnd = ");  \t\t\t";
	protected final String tabPrivatePrefix = lineSeparator + "\t_";
	
	protected final String xjalAssignment = "_xjal = ";
	protected final String createPersistentCall = lineSeparator + "    _createPersistentElements";
	protected final String xjalCall = "_xjal();";
	protected final String initializeCallPrefix = lineSeparator + "\t_initialize_";
	protected final String initializeCall = ".initialize();";
	protected final String privateAssignmentPrefix = " = _";
	protected final String presentationCreateStart = lineSeparator + "    presentation = new ShapeTopLevelPresentationGroup( ";
	/**
	 * The caller prefixes the enclosing class name, which gives a qualified this as the first
	 * constructor argument.
	 */
	protected final String presentationCreationArgs = ".this, true, 0, 0, 0, 0 ";
	protected final String presentationInitializeCall = lineSeparator + "    presentation.initialize_xjal( false, false ";
		
	protected final String defaultLightComment = lineSeparator + "      // default light";
	protected final String nullFalseTrueArgs = "( null, false, true )";

	protected final String backgroundColorCall = lineSeparator + "    presentation.getConfiguration3D().setBackgroundColor( ";
	
	protected final String gridColorCall = lineSeparator + "    presentation.getConfiguration3D().setGridColor( ";
	protected final String setCameraCall = ".setCamera( ";
	protected final String newCamera3DPrefix = "new Camera3D( ";
	protected final String camera3DArgs = ", 300, ";
	protected final String camera3DArgsEnd = " ), false";
	
	
	protected final String overrideAnnotationHead = lineSeparator + lineSeparator + "  @Override";
	protected final String getCameras3DHeader = lineSeparator + "  public int getCameras3D(Map<String, Camera3D> _output) {" + lineSeparator + "    if ( _output != null ) {";
	/**
	 * This begins with " + ", so the text emitted before it must be the left operand of the
	 * returned sum. The caller also has to close the if block opened by getCameras3DHeader.
	 */
	protected final String getCameras3DFooter = " + super.getCameras3D( _output );" + lineSeparator + "  }";
	
	protected final String presentationIconFields = lineSeparator + "  protected ShapeTopLevelPresentationGroup presentation;" +
			lineSeparator + "  protected ShapeModelElementsGroup icon; ";

	protected final String presentationGetterMethod = lineSeparator + "  public ShapeTopLevelPresentationGroup getPresentationShape() {" + lineSeparator + "    return presentation;" + lineSeparator + "  }" + lineSeparator + lineSeparator + "  @Override";
	protected final String modelElementsGetterMethod = lineSeparator + "  public ShapeModelElementsGroup getModelElementsShape() {" + lineSeparator + "    return icon;" + lineSeparator + "  }";
	protected final String initializerBlockStart = lineSeparator + lineSeparator + "  {";


	protected final String ifNotNullStart = lineSeparator + "\tif (";
	protected final String ifNullBlockStart = " == null) {" + lineSeparator + "\t\t";
	protected final String tableBuilderAssignment = " = new TableElementDatabaseBuilder(this).setSqlQuery(";
	protected final String buildTableFunctionCall = ").buildTableFunction( " + lineSeparator + "    \t\t";
	protected final String tableArgSeparator = "," + lineSeparator + "    \t\t";
	protected final String tableCallEnd = " );" + lineSeparator + "    }";
	
	protected final String tableInitializedCheck = ".isInitialized()) {" + lineSeparator + "\t\tnew TableElementDatabaseBuilder(this).setSqlQuery(";
	protected final String fillScheduleCall = ").fillSchedule(" + lineSeparator + "\t\t  ";
	protected final String fillScheduleSeparator = "," + lineSeparator + "\t\t  ";
	protected final String classArgSeparator = ".class," + lineSeparator + "\t\t  ";
	/**
	 * The "L" suffix turns the preceding numeric argument into a long literal in the generated
	 * fillSchedule call.
	 */
	protected final String lArgSeparator = "L," + lineSeparator + "\t\t  ";
	protected final String lArgEnd = "L" + lineSeparator + "\t\t  );" + lineSeparator + "    }";

	
	protected final String nullCheckTail = " == null) {" ;
	protected final String closeParen = ")";
	protected final String buildCustomDistributionOfOptions = ".buildCustomDistributionOfOptions(";	
	protected final String classArgEnd = ".class);";
	protected final String buildCustomDistributionCall = ".buildCustomDistribution(" + lineSeparator + "\t\t  \"";
	protected final String buildCustomDistributionEnd = "\"" + lineSeparator + "\t\t);";
	
	protected final String getWindowWidthMethod = lineSeparator + lineSeparator + "  @Override" + lineSeparator + "  public int getWindowWidth() {" + lineSeparator + "    return ";
	protected final String getWindowHeightMethod = ";" + lineSeparator + "  }" + lineSeparator + lineSeparator + "  @Override" + lineSeparator + "  public int getWindowHeight() {" + lineSeparator + "    return ";
	protected final String overrideAnnotationTail = ";" + lineSeparator + "  }" + lineSeparator + "  " + lineSeparator + "  @Override";
	
	protected final String onDestroyMethodHeader = lineSeparator + "  public void onDestroy_xjal() {";
	protected final String commentLinePrefix = lineSeparator + "    // ";
	
	protected final String destroyCall = ".destroy();";
	protected final String closeCall = ".close();";
	protected final String writeFileCall = ".writeFile();";
	protected final String destroyUpdaterLoopHeader = lineSeparator + "    for ( DataSet _d : _ds_";
	protected final String destroyUpdaterLoopFooter = " ) {" + lineSeparator + "  \t  _d.destroyUpdater_xjal();" + lineSeparator + "    }";
	protected final String dataSetPrefix = lineSeparator + "    _ds_";
	protected final String destroyUpdaterCall = ".destroyUpdater_xjal();";
	protected final String chartLoopHeader = lineSeparator + "  for (Chart2D ";
	protected final String forEachSeparator = " : ";
	protected final String pIdxLoopHeader = lineSeparator + "  \tfor (int _pIdx = 0; _pIdx < ";
	protected final String pIdxLoopBody = ".getCount(); _pIdx++) {" + lineSeparator + "  \t\tDataSet _ds = ";
	protected final String pIdxLoopDataSetBody = ".get(_pIdx);" + lineSeparator + "  \t\t_ds.destroyUpdater_xjal();" + lineSeparator + "  \t\tString _t = ";
	/**
	 * An untitled series is logged under a generated name. For example, _pIdx 2 with an empty
	 * title becomes "Value_2".
	 */
	protected final String logToDBCall = ".getTitle(_pIdx);" + lineSeparator + "  \t\tif (_t.isEmpty()) {" + lineSeparator + "  \t\t\t_t = \"Value_\" + _pIdx;" + lineSeparator + "  \t\t}" + lineSeparator + "  \t\tlogToDB( _ds, \"";
	protected final String logToDBTail = " : \" + _t );" + lineSeparator + "  \t}";
	protected final String logToDBStart = lineSeparator + "    logToDB( ";
	
	protected final String logToDBArgEnd = "\" );";
	
	protected final String onDestroySuperCall = lineSeparator + "    super.onDestroy_xjal();" + lineSeparator + "  }" + lineSeparator;
	protected final String mainMethodHeader = lineSeparator + "  public static void main(String[] args) {" + lineSeparator + "    " + lineSeparator + "    COMMAND_LINE_ARGUMENTS_xjal = args;" + lineSeparator + "    prepareBeforeExperimentStart_xjal( ";
	protected final String mainClassArgEnd = ".class );";
	protected final String exVarDeclaration = " ex = new ";
	
	protected final String setCommandLineArgsCall = "();" + lineSeparator + "    ex.setCommandLineArguments_xjal( args );";
	protected final String mainLaunchBody = " " + lineSeparator + lineSeparator + "    IExperimentHost host = new ExperimentHost( ex );" + lineSeparator + "    " + lineSeparator + "    ex.setup( host );" + lineSeparator + "    " + lineSeparator + "    host.launch();" + lineSeparator + "  }";
	
	
	/**
	 * defaultReadObject comes first, as Java serialization requires before any custom state is
	 * read.
	 */
	protected final String readObjectMethod = lineSeparator + "  private void readObject(java.io.ObjectInputStream in) throws java.io.IOException, ClassNotFoundException {" + lineSeparator + "    in.defaultReadObject();";
	
	protected final String initDefaultRandomGeneratorHeader = lineSeparator + "  public void initDefaultRandomNumberGenerator(Engine _e) {";
	protected final String setDefaultRandomGeneratorCall = lineSeparator + "    _e.setDefaultRandomGenerator( new java.util.Random() );";
	protected final String setSeedCall = lineSeparator + "    _e.getDefaultRandomGenerator().setSeed( ";
	protected final String randomGeneratorDeclaration = lineSeparator + "\tjava.util.Random _g = ";
	/**
	 * The semicolon after the inserted generator expression goes on a new line for the same
	 * reason: a trailing // comment in that expression would hide it.
	 */
	protected final String randomGeneratorAssign = lineSeparator + ";\t" + lineSeparator + "    _e.setDefaultRandomGenerator( _g );";
	
	protected final String blockEndOverride = lineSeparator + "  }" + lineSeparator + lineSeparator + "  @Override";
	protected final String createRootSignature = " createRoot( Engine engine ) {";
	protected final String returnNewPrefix = lineSeparator + "    return new ";
	protected final String createRootArgs = "( engine, null, null )";
	protected final String publicOverrideStart2 = lineSeparator + "      @Override" + lineSeparator + "      public ";
	protected final String overrideBodyStart = " ) {" + lineSeparator + "        ";
	protected final String rootPrefix = "root_";
	protected final String rootXjalArgs = "_xjal( true";

	protected final String overrideBodyEnd = " );" + lineSeparator + "      }";
	protected final String throwRuntimeStart = lineSeparator + "    throw new RuntimeException(\"";
	protected final String throwRuntimeEnd = "\");";
	
	protected final String overrideAnnotationStart2 = lineSeparator + "  }" + lineSeparator + "  " + lineSeparator + "  @Override";
	
	protected final String setupRootParametersHeader = lineSeparator + "  public void setupRootParameters( final ";
	protected final String setupRootParametersBody = ", boolean callOnChangeActions ) {" + lineSeparator + "    final ";
	
	protected final String rootAssignment = " root = ";
	protected final String compatibilityComment = "; // for compatibility";
	protected final String dotUnderscorePrefix = "._";
	protected final String defaultValueCall = "_DefaultValue_xjal();";
	protected final String callOnChangeStart = lineSeparator + "    if (callOnChangeActions) {";

	protected final String setPrefix2 = ".set_";	
	protected final String elseBranchStart = " );" + lineSeparator +"    } else {";
	
	protected final String rootVariablePrefix = " root_";
	protected final String rootXjalParamPrefix = "_xjal( final ";
	
	protected final String javadocEndOverride = lineSeparator + "   */" + lineSeparator + "  @Override";
	
	protected final String setupEngineHeader = lineSeparator + "  public void setupEngine(Engine engine) {";
	protected final String setATOLCall = lineSeparator + "    engine.setATOL( ";
	/**
	 * The fragments from here through setInspectionThemeCall each begin with " );", which closes
	 * the previous engine call. They must be emitted in this order after setATOLCall, with one
	 * value between each pair.
	 */
	protected final String setRTOLCall = " );" + lineSeparator + "    engine.setRTOL( ";
	protected final String setTTOLCall = " );" + lineSeparator + "    engine.setTTOL( ";
	protected final String setHTOLCall = " );" + lineSeparator + "    engine.setHTOL( ";
	protected final String setSolverODECall = " );" + lineSeparator + "    engine.setSolverODE( ";
	protected final String setSolverNAECall = " );" + lineSeparator + "    engine.setSolverNAE( ";
	protected final String setSolverDAECall = " );" + lineSeparator + "    engine.setSolverDAE( ";
	protected final String setInspectionThemeCall = " );" + lineSeparator + "    engine.setInspectionWindowColorTheme(";
	
	protected final String setVMethodsCall = lineSeparator + "    engine.setVMethods( ";
	/**
	 * These fragments chain the same way after setVMethodsCall. setStopDateCall and
	 * setStopTimeCall do not close a prior call, so the caller must emit the closing itself.
	 */
	protected final String setSimultaneousCall = " );" + lineSeparator + "    engine.setSimultaneousEventsSelectionMode( ";
	protected final String setStartTimeCall = " );" + lineSeparator + lineSeparator + "    engine.setStartTime( ";
	protected final String setTimeUnitCall = " );" + lineSeparator + "    engine.setTimeUnit( ";
	protected final String setStartDateCall = " );" + lineSeparator + "    engine.setStartDate( ";
	protected final String setStopDateCall = lineSeparator + "    engine.setStopDate( ";
	protected final String setStopTimeCall = lineSeparator + "    engine.setStopTime( ";
	protected final String javadocStart = lineSeparator + "  }" + lineSeparator + lineSeparator + "  /**" + lineSeparator + "   * ";
	
	protected final String setupExperimentHeader = lineSeparator + "  public void setup( IExperimentHost _e ) {";
	
	protected final String setNameCall = lineSeparator + "    setName( \"";
	protected final String setNameEnd  = "\" );" + lineSeparator;
	
	protected final String getConnectionCall = ".getConnection();";
	protected final String readFileCall = ".readFile();";
	
	protected final String iconAssignment = lineSeparator + "    icon = new ShapeModelElementsGroup( ";
	protected final String iconElementProperty = ".this, getElementProperty( \"";
	protected final String iconDescriptorSuffix = ".icon\", IElementDescriptor.MODEL_ELEMENT_DESCRIPTORS ) ";
	
	protected final String addAllCall = lineSeparator + "    addAll( ";
	protected final String newKeyword = "new ";
	protected final String addAllEnd = lineSeparator + "    );";
	
	protected final String zoomPanningCall = lineSeparator + "    _e.setZoomAndPanningEnabled( ";
	protected final String developerPanelCall = " );" + lineSeparator + "    _e.setDeveloperPanelEnabled( ";
	protected final String developerPanelVisibleCall = " );" + lineSeparator + "    _e.setDeveloperPanelVisibleOnStart( ";
	
	protected final String setLoadRootCall = lineSeparator + "    setLoadRootFromSnapshot( \"";
	protected final String onBeforeRunHeader = lineSeparator + "  private void onBeforeSimulationRun_xjal( ";
	protected final String rootParamEnd = " root ) {";
	protected final String onAfterRunHeader = lineSeparator + "  private void onAfterSimulationRun_xjal( ";
	
	protected final String tableLoopStart = lineSeparator + "\t\tfor (int _index = 0, _cnt = ";
	/**
	 * The generated loop reads the size once into _cnt rather than on every iteration.
	 */
	protected final String tableLoopSize = ".size(); _index < _cnt; _index++) {";
	protected final String updateDataLoopBody = ".get(_index).updateData(); " + lineSeparator + "      }";
	
	protected final String updateDataCall = ".updateData();";
	protected final String updateCall = ".update();";
	
	/**
	 * The anonymous listener declares its own serialVersionUID because it is a serializable class
	 * in its own right.
	 */
	protected final String addListenerBlock = lineSeparator + "  }" + lineSeparator + lineSeparator + "  {" + lineSeparator + "    addExecutionListener(new ExperimentExecutionListener() {" + lineSeparator + "      private static final long serialVersionUID = 1L;" + lineSeparator + "      " + lineSeparator + "      @Override" + lineSeparator + "      public void onBeforeSimulationRun(Agent root) {"; 
	/**
	 * The outer class name goes before ".this", because inside the anonymous listener a plain this
	 * would refer to the listener. The root type name then fills the cast before ") root)".
	 */
	protected final String onBeforeCallPrefix = ".this.onBeforeSimulationRun_xjal((";
	protected final String onBeforeCallEnd = ") root);" + lineSeparator + "      }" + lineSeparator + "      " + lineSeparator + "      @Override" + lineSeparator + "      public void onAfterSimulationRun(Agent root) {";
	protected final String onAfterCallPrefix = ".this.onAfterSimulationRun_xjal((";
	protected final String addListenerEnd = ") root);" + lineSeparator + "      }" + lineSeparator + "    });" + lineSeparator + "  }" + lineSeparator;
	
	protected final String resetMethodHeader = lineSeparator + "  public void reset() {" + lineSeparator + "    ";
	/**
	 * Because the left operand is a String, the char '}' is appended as text rather than added as
	 * a number.
	 */
	protected final String closingBrace = lineSeparator + '}';
}
