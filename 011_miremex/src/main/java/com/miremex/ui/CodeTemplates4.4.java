package com.miremex.ui;

/**
 * Fragments of generated Java source, joined together when the model code is written.
 */
public class CodeTemplates4 extends CodeGeneratorBase {
  /**
   * Line separator used in generated code; the system one unless an override is set.
   */
  public final String
      lineSeparator = lineSeparatorOverride == null ? System.getProperties().getProperty("line.separator") : lineSeparatorOverride;

  /**
   * Every template below reads lineSeparator. Java runs field initializers in declaration order
   * and rejects forward references, so lineSeparator has to stay declared above all of them.
   */
  protected final String space = " ";
  protected final String nullFalseTrueArgs2 = "( null, false, true )";
  protected final String closeCallSemicolon = " );";
  protected final String backgroundColorStart = 
      lineSeparator+"    presentation.getConfiguration3D().setBackgroundColor( ";
  protected final String backgroundColorEnd = " );";
  protected final String gridColorStart = 
      lineSeparator+"    presentation.getConfiguration3D().setGridColor( ";
  protected final String gridColorEnd = " );";
  protected final String indentFourSpaces = lineSeparator+"    ";
  protected final String setCameraCall2 = ".setCamera( ";
  protected final String argSeparatorSetCamera = ", ";
  protected final String newCamera3DCall = "new Camera3D( ";
  protected final String argSeparatorCamera3D = ", ";
  /**
   * The 300 between the two camera arguments is fixed text, not supplied by the caller.
   */
  protected final String camera3DSizeArgs = ", 300, ";
  protected final String argSeparatorCameraFov = ", ";
  /**
   * Closes the Camera3D constructor and passes false as the last setCamera argument.
   */
  protected final String camera3DTailArgs = " ), false";
  protected final String closeCallSemicolonCamera = " );";
  protected final String indentClosingBrace = 
      lineSeparator+"  }";

  protected final String overrideAnnotationLine = 
      lineSeparator+lineSeparator+"  @Override";
  protected final String indentTwoSpaces = lineSeparator+"  ";
  /**
   * Cameras are put into _output only when it is non-null, but the count is returned either way,
   * so a null argument yields the count alone.
   */
  protected final String getCameras3DStart = 
      lineSeparator+"  public int getCameras3D(Map<String, Camera3D> _output) {"+
        lineSeparator+"    if ( _output != null ) {";
  protected final String outputPutStart2 = 
      lineSeparator+"      _output.put( \"";
  /**
   * The camera name placed between outputPutStart2 and this fragment lands inside a Java string
   * literal, so quotes and backslashes in it must already be escaped.
   */
  protected final String outputPutKeySuffix = "\", this.";
  protected final String closeCallSemicolonOutput = " );";
  protected final String getCameras3DReturn = 
      lineSeparator+"    }"+
        lineSeparator+"    return ";
  /**
   * The count placed after "return " must be an int expression. With 2 the line reads "return 2 +
   * super.getCameras3D( _output );", so superclass cameras are added to this class's total.
   */
  protected final String getCameras3DSuperCall = 
      " + super.getCameras3D( _output );"+
      lineSeparator+"  }";
  protected final String presentationFieldDeclaration = 
      lineSeparator+"  protected ShapeTopLevelPresentationGroup presentation;"+
      lineSeparator+"  protected ShapeModelElementsGroup icon; ";

  protected final String overrideAnnotationLine2 = 
      lineSeparator+lineSeparator+"  @Override";
  protected final String indentTwoSpacesB = lineSeparator+"  ";
  protected final String getPresentationShapeMethod = 
      lineSeparator+"  public ShapeTopLevelPresentationGroup getPresentationShape() {"+
      lineSeparator+"    return presentation;"+
      lineSeparator+"  }"+
      lineSeparator+
          lineSeparator+"  @Override";

  protected final String indentTwoSpacesC = lineSeparator+"  ";
  protected final String getModelElementsShapeMethod = 
      lineSeparator+"  public ShapeModelElementsGroup getModelElementsShape() {"+
      lineSeparator+"    return icon;"+
      lineSeparator+"  }";
  /**
   * Opens an instance initializer block in the generated class. It runs on each construction,
   * after super() and before the rest of the constructor body.
   */
  protected final String initializerBlockStart = 
      lineSeparator+
      lineSeparator+"  {";
  protected final String tableIfStart = 
      lineSeparator+"\tif (";
  /**
   * The field is built only while it is still null, so running this block again leaves an existing
   * table function in place.
   */
  protected final String tableNullBlockStart = 
      " == null) {"+
      lineSeparator+"\t\t";
  protected final String tableBuilderAssign = 
      " = new TableElementDatabaseBuilder(this).setSqlQuery(";
  protected final String tableBuildFunctionCall = 
      ").buildTableFunction( "+
      lineSeparator+"    \t\t";
  protected final String tableArgSeparatorA = ", ";
  protected final String tableArgSeparatorB = ", ";
  protected final String tableArgSeparatorC = 
      ","+
      lineSeparator+"    \t\t";
  protected final String tableCloseBlock = 
      " );"+
      lineSeparator+"    }";

  protected final String tableInitIfStart = 
      lineSeparator+"\tif (";
  /**
   * The schedule is filled only when its isInitialized() check is true at that moment.
   */
  protected final String tableInitializedCheck = 
      ".isInitialized()) {"+
      lineSeparator+"\t\tnew TableElementDatabaseBuilder(this).setSqlQuery(";
  protected final String scheduleFillCall = 
      ").fillSchedule("+
      lineSeparator+"\t\t  ";
  protected final String scheduleArgSeparatorA = 
      ","+
      lineSeparator+"\t\t  ";
  protected final String scheduleClassArg = 
      ".class,"+
      lineSeparator+"\t\t  ";
  protected final String scheduleArgSeparatorB = 
      ","+
      lineSeparator+"\t\t  ";
  protected final String scheduleArgSeparatorC = 
      ","+
      lineSeparator+"\t\t  ";
  /**
   * Appends L to the number placed before it, so that value must be an integer literal. For
   * example, 3600 becomes the long literal "3600L,".
   */
  protected final String scheduleLongArg = 
      "L,"+
      lineSeparator+"\t\t  ";
  protected final String scheduleArgSeparatorD = 
      ","+
      lineSeparator+"\t\t  ";
  protected final String scheduleArgSeparatorE = 
      ","+
      lineSeparator+"\t\t  ";
  /**
   * Adds the same L suffix to the last numeric argument, then closes the fillSchedule call and the
   * if block.
   */
  protected final String scheduleCloseBlock = 
      "L"+
      lineSeparator+"\t\t  );"+
      lineSeparator+"    }";

  protected final String tableNullIfStart = 
      lineSeparator+"\tif (";
  protected final String tableNullBlockEnd = " == null) {";
  protected final String indentTablePrefix = lineSeparator+"\t\t";
  protected final String tableBuilderAssignB = " = new TableElementDatabaseBuilder(this).setSqlQuery(";
  protected final String closeParenTable = ")";
  protected final String buildCustomDistributionOfOptionsCall = ".buildCustomDistributionOfOptions(";
  protected final String classArgSemicolon = ".class);";
  protected final String indentTableBody = lineSeparator+"\t\t";
  protected final String tableBuilderAssignC = " = new TableElementDatabaseBuilder(this).setSqlQuery(";
  protected final String closeParenTableC = ")";
  /**
   * Ends inside an open string literal that customDistributionNameSeparator closes. The name
   * between them must already be escaped for a Java string.
   */
  protected final String buildCustomDistributionCall = ".buildCustomDistribution("+
      lineSeparator+"\t\t  \"";
  protected final String customDistributionNameSeparator = "\", ";
  protected final String indentCloseCall = 
      lineSeparator+"\t\t);";
  protected final String indentClosingBraceB = 
      lineSeparator+"    }";
  protected final String indentClosingBraceC = 
      lineSeparator+"  }";

  protected final String getWindowWidthMethod = 
      lineSeparator+
      lineSeparator+"  @Override"+
      lineSeparator+"  public int getWindowWidth() {"+
      lineSeparator+"    return ";
  /**
   * Starts with ";" to end the return statement opened by getWindowWidthMethod, so the width value
   * goes between the two. For a width of 800 the joined text reads "return 800;" followed by the
   * getWindowHeight header.
   */
  protected final String getWindowHeightMethod = 
      ";"+
      lineSeparator+"  }"+
      lineSeparator+
      lineSeparator+"  @Override"+
      lineSeparator+"  public int getWindowHeight() {"+
      lineSeparator+"    return ";
  protected final String overrideAnnotationTail = 
      ";"+
      lineSeparator+"  }"+
      lineSeparator+"  "+
      lineSeparator+"  @Override";


  protected final String indentTwoSpacesD = lineSeparator+"  ";
  protected final String onDestroyMethodStart = 
      lineSeparator+"  public void onDestroy_xjal() {";
  /**
   * Text after "// " must be a single line, because a line break in it would turn the rest into
   * live code.
   */
  protected final String commentIndentStart = 
      lineSeparator+"    // ";
  protected final String indentFourSpacesB = lineSeparator+"    ";
  protected final String destroyCallSemicolon = ".destroy();";

  protected final String indentFourSpacesC = lineSeparator+"    ";
  protected final String closeCallSemicolonB = ".close();";

  protected final String indentFourSpacesD = lineSeparator+"    ";
  protected final String writeFileCallSemicolon = ".writeFile();";

  protected final String indentFourSpacesE = lineSeparator+"    ";
  protected final String dotSeparator = ".";
  protected final String emptyCallSemicolon = "();";

  protected final String commentLineStart = 
      lineSeparator+"  // ";
  /**
   * The data set name is appended to the "_ds_" prefix, so a name of speed iterates over the field
   * _ds_speed.
   */
  protected final String dataSetLoopStart = 
      lineSeparator+"    for ( DataSet _d : _ds_";
  protected final String dataSetLoopEnd = 
      " ) {"+
      lineSeparator+"  \t  _d.destroyUpdater_xjal();"+
      lineSeparator+"    }";
  protected final String dataSetFieldPrefix = 
      lineSeparator+"    _ds_";

  protected final String destroyUpdaterCallA = ".destroyUpdater_xjal();";
  protected final String indentFourSpacesF = lineSeparator+"    ";
  protected final String destroyUpdaterCallB = ".destroyUpdater_xjal();";
  protected final String indentFourSpacesG = lineSeparator+"    ";
  protected final String destroyUpdaterCallC = ".destroyUpdater_xjal();";
  protected final String logToDBStart = 
      lineSeparator+"    logToDB( ";
  /**
   * This form logs one quoted text. logToDBStartB below joins two texts with " : " inside the same
   * string literal.
   */
  protected final String logToDBQuoteStart = ", \"";
  protected final String logToDBQuoteEnd = "\" );";
  protected final String logToDBStartB = 
      lineSeparator+"    logToDB( ";
  protected final String logToDBQuoteStartB = ", \"";
  protected final String logToDBSeparator = " : ";
  protected final String logToDBQuoteEndB = "\" );";
  /**
   * The superclass onDestroy_xjal runs last, after this class has destroyed, closed and written
   * its own resources.
   */
  protected final String superOnDestroyCall = 
      lineSeparator+"    super.onDestroy_xjal();"+
      lineSeparator+"  }"+
      lineSeparator;

  protected final String commentIndentStartB = 
      lineSeparator+"  // ";
  protected final String lineSeparatorB = lineSeparator;
  protected final String spaceB2 = " ";

  protected final String commentIndentStartC = 
      lineSeparator+"  // ";
  protected final String lineSeparatorC = lineSeparator;

  protected final String indentTwoSpacesE = lineSeparator+"  ";

  protected final String indentTwoSpacesF = lineSeparator+"  ";
  protected final String mainMethodStart = 
      lineSeparator+"  public static void main(String[] args) {"+
      lineSeparator+"    "+
      lineSeparator+"    COMMAND_LINE_ARGUMENTS_xjal = args;"+
      lineSeparator+"    prepareBeforeExperimentStart_xjal( ";
  protected final String classArgSemicolonB = ".class );";
  protected final String indentFourSpacesH = lineSeparator+"    ";
  protected final String exAssignSeparator = " ex = new ";
  /**
   * Command-line arguments are stored twice: in the static COMMAND_LINE_ARGUMENTS_xjal before the
   * experiment exists, and then on the experiment instance.
   */
  protected final String newExperimentCallEnd = "();"+
      lineSeparator+"    ex.setCommandLineArguments_xjal( args );";
  /**
   * host.launch() comes after ex.setup( host ), so the experiment is configured before it is
   * launched.
   */
  protected final String mainMethodBody = " "+
      lineSeparator+
      lineSeparator+"    IExperimentHost host = new ExperimentHost( ex );"+
      lineSeparator+"    "+
      lineSeparator+"    ex.setup( host );"+
      lineSeparator+"    "+
      lineSeparator+"    host.launch();"+
      lineSeparator+"  }";
  protected final String lineSeparatorD = lineSeparator;

  protected final String indentTwoSpacesG = lineSeparator+"  ";
  /**
   * defaultReadObject restores the serialized fields first. The " = new ...();" lines appended
   * after it run later, so they replace whatever the stream supplied for those fields.
   */
  protected final String readObjectMethod = 
      lineSeparator+"  private void readObject(java.io.ObjectInputStream in) throws java.io.IOException, ClassNotFoundException {"+
      lineSeparator+"    in.defaultReadObject();";
  protected final String indentFourSpacesI = lineSeparator+"    ";
  protected final String newAssignSeparator = " = new ";
  protected final String newCallSemicolon = "();";
  protected final String indentClosingBraceD = 
      lineSeparator+"  }";

  protected final String lineSeparatorE = lineSeparator;

  protected final String overrideAnnotationC2 = 
      lineSeparator+"  @Override";
  protected final String indentTwoSpacesH = lineSeparator+"  ";
  protected final String initDefaultRandomMethod = 
      lineSeparator+"  public void initDefaultRandomNumberGenerator(Engine _e) {";
  protected final String setDefaultRandomGeneratorLine = 
      lineSeparator+"    _e.setDefaultRandomGenerator( new java.util.Random() );";
  /**
   * This seeds whatever generator the engine holds at that point, so it has to follow
   * setDefaultRandomGeneratorLine to act on the new one.
   */
  protected final String setSeedLine = 
      lineSeparator+"    _e.getDefaultRandomGenerator().setSeed( ";
  protected final String closeCallSemicolonC = " );";
  protected final String randomGeneratorDeclaration = 
      lineSeparator+"\tjava.util.Random _g = ";
  protected final String lineSeparatorF = lineSeparator;
  protected final String spaceC = " ";
  /**
   * The semicolon sits on a new line so that a trailing // comment in the inserted generator
   * expression cannot swallow it.
   */
  protected final String setRandomGeneratorEnd = 
      lineSeparator+";\t"+
      lineSeparator+"    _e.setDefaultRandomGenerator( _g );";
  protected final String indentClosingBraceE = 
      lineSeparator+"  }"+
      lineSeparator;

  protected final String publicMethodStart = 
      lineSeparator+"  public ";
  /**
   * After publicMethodStart and a class name, this forms a no-argument constructor that delegates
   * to super( false ).
   */
  protected final String superFalseConstructorBody = "() {"+
      lineSeparator+"    super( false );"+
      lineSeparator+"  }"+
      lineSeparator;

  protected final String commentIndentStartD = 
      lineSeparator+"  // ";
  protected final String publicMethodStartB = 
      lineSeparator+"  public ";
  protected final String spaceD4 = " ";
  protected final String semicolon2 = ";";
  protected final String lineSeparatorG = lineSeparator;
  protected final String javadocStart = 
      lineSeparator+"  /**"+
      lineSeparator+"   * ";
  protected final String javadocEndOverride = 
      lineSeparator+"   */"+
      lineSeparator+"  @Override";
  protected final String indentTwoSpacesI = lineSeparator+"  ";
  protected final String setupEngineMethod = 
      lineSeparator+"  public void setupEngine(Engine engine) {";
  protected final String setATOLCall = 
      lineSeparator+"    engine.setATOL( ";
  protected final String setRTOLCall = 
      " );"+
      lineSeparator+"    engine.setRTOL( ";
  protected final String setTTOLCall = 
      " );"+
      lineSeparator+"    engine.setTTOL( ";
  protected final String setHTOLCall = 
      " );"+
      lineSeparator+"    engine.setHTOL( ";
  protected final String setSolverODECall = 
      " );"+
      lineSeparator+"    engine.setSolverODE( ";
  protected final String setSolverNAECall = 
      " );"+
      lineSeparator+"    engine.setSolverNAE( ";
  protected final String setSolverDAECall = 
      " );"+
      lineSeparator+"    engine.setSolverDAE( ";
  /**
   * Closes the setSolverDAE call. setVMethodsCall after it opens a new statement without closing
   * anything.
   */
  protected final String closeCallSemicolonD = " );";
  protected final String setVMethodsCall = 
      lineSeparator+"    engine.setVMethods( ";
  protected final String setSimultaneousEventsCall = 
      " );"+
      lineSeparator+"    engine.setSimultaneousEventsSelectionMode( ";
  /**
   * Closes the setSimultaneousEventsSelectionMode call and leaves a blank line before the time
   * settings.
   */
  protected final String setStartTimeCall = 
      " );"+
      lineSeparator+
      lineSeparator+"    engine.setStartTime( ";
  protected final String setTimeUnitCall = 
      " );"+
      lineSeparator+"    engine.setTimeUnit( ";
  protected final String setStartDateCall = 
      " );"+
      lineSeparator+"    engine.setStartDate( ";
  protected final String closeCallSemicolonE = " );";
  protected final String setStopDateCall = 
      lineSeparator+"    engine.setStopDate( ";
  protected final String closeCallSemicolonF = " );";
  protected final String setStopTimeCall = 
      lineSeparator+"    engine.setStopTime( ";
  protected final String closeCallSemicolonG = " );";
  /**
   * Closes setupEngine and opens the Javadoc for the next method. Its text goes after "   * ", and
   * javadocEndOverrideB closes it.
   */
  protected final String setupEngineEndBlock = 
      lineSeparator+"  }"+
      lineSeparator+
      lineSeparator+"  /**"+
      lineSeparator+"   * ";

  protected final String javadocEndOverrideB = 
      lineSeparator+"   */"+
      lineSeparator+"  @Override";
  protected final String indentTwoSpacesJ = lineSeparator+"  ";
  protected final String setupMethod = 
      lineSeparator+"  public void setup( IExperimentHost _e ) {";
  protected final String setNameCallStart = 
      lineSeparator+"    setName( \"";
  protected final String setNameCallEnd = 
      "\" );"+
      lineSeparator;

  protected final String commentIndentStartE = 
      lineSeparator+"    // ";
  protected final String indentFourSpacesJ = lineSeparator+"    ";
  protected final String setSearchBoundsCall3 = ".setSearchBounds( ";
  protected final String searchBoundsSeparatorA = ", ";
  protected final String searchBoundsSeparatorB = ", ";
  protected final String searchBoundsSeparatorC = ", ";
  protected final String closeCallSemicolonH = " );";
  protected final String indentTabA = lineSeparator+"\t";
  protected final String newAssignSeparatorB = " = new ";

  protected final String newCallParen = "(";
  protected final String newCallNameQuoteStart = ", \"";
  protected final String newCallNameQuoteEnd = "\", ";
  protected final String newCallEnd = ");";
  protected final String indentTabB = lineSeparator+"\t";
  protected final String newAssignSeparatorC = " = new ";

  protected final String newThisCallStart = "(this, \"";
  protected final String newThisCallNameEnd = "\", ";
  protected final String newThisSeparatorA = ", ";
  protected final String newThisSeparatorB = ", ";
  protected final String newThisSeparatorC = ", ";
  protected final String newThisSeparatorD = ", ";
  protected final String newThisSeparatorE = ", ";
  protected final String newThisSeparatorF = ", ";
  protected final String newThisSeparatorG = ", ";
  protected final String newThisSeparatorH = ", ";
  protected final String newThisSeparatorI = ", ";
  protected final String newThisSeparatorJ = ", ";
  protected final String newThisCallEnd = ");";
  protected final String indentFourSpacesK = lineSeparator+"    ";
  protected final String newAssignSeparatorD = " = new ";

  protected final String newThisCallStartB = "(this, \"";
  protected final String newThisCallNameEndB = "\", ";
  protected final String newThisSeparatorK = ", ";
  protected final String newThisSeparatorL = ", ";
  protected final String newThisSeparatorM = ", ";
  protected final String newThisCallTabEnd = ");  \t\t\t";
  /**
   * With a name between them, this and underscoreAssignXjal yield "_name_xjal = ", e.g.
   * "_road_xjal = ".
   */
  protected final String underscoreIndentA = lineSeparator+"\t_";

  protected final String underscoreAssignXjal = "_xjal = ";
  protected final String semicolonB3 = ";";
  protected final String createPersistentElementsCall = 
      lineSeparator+"    _createPersistentElements";
  protected final String xjalCallEnd = "_xjal();";
  protected final String initializeCallPrefix = 
      lineSeparator+"\t_initialize_";
  protected final String xjalCallEndB = "_xjal();";
  protected final String indentFourSpacesL = lineSeparator+"    ";
  protected final String initializeCallEnd = ".initialize();";
  protected final String indentFourSpacesM = lineSeparator+"    ";
  protected final String initializeCallEndB = ".initialize();";
  protected final String indentFourSpacesN = lineSeparator+"    ";
  protected final String assignUnderscoreA = " = _";
  protected final String xjalCallEndC = "_xjal();";
  protected final String presentationNewCall = 
      lineSeparator+"    presentation = new ShapeTopLevelPresentationGroup( ";
  /**
   * The enclosing class name goes before this to form a qualified this, e.g. "Main.this, true, 0,
   * 0, 0, 0 ".
   */
  protected final String presentationNewArgs = ".this, true, 0, 0, 0, 0 ";
  protected final String presentationInitializeCall = 
      lineSeparator+"    presentation.initialize_xjal( false, false ";
  protected final String presentationInitArgSeparatorA = ", ";
  protected final String presentationInitArgSeparatorB = ", ";
  protected final String defaultLightComment3 = 
      lineSeparator+"      // default light";
  protected final String indentSixSpaces = lineSeparator+"      ";
  protected final String nullFalseTrueArgsB = "( null, false, true )";
  protected final String closeCallSemicolonJ = " );";
  /**
   * Same text as backgroundColorStart, but a separate field. Editing one copy does not change the
   * others, including backgroundColorStartC.
   */
  protected final String backgroundColorStartB = 
      lineSeparator+"    presentation.getConfiguration3D().setBackgroundColor( ";
  protected final String backgroundColorEndB = " );";
  protected final String gridColorStartB = 
      lineSeparator+"    presentation.getConfiguration3D().setGridColor( ";
  protected final String gridColorEndB = " );";
  protected final String indentFourSpacesO = lineSeparator+"    ";
  protected final String setCameraCallB = ".setCamera( ";
  protected final String setCameraSeparatorA = ", ";
  protected final String newCamera3DCallB = "new Camera3D( ";
  protected final String camera3DSeparatorA = ", ";
  protected final String camera3DSizeArgsB = ", 300, ";
  protected final String camera3DSeparatorB = ", ";
  protected final String camera3DTailArgsB = " ), false";
  protected final String closeCallSemicolonK = " );";
  protected final String lineSeparatorH = lineSeparator;

  protected final String commentIndentStartF = 
      lineSeparator+"    // ";
  protected final String indentFourSpacesP = lineSeparator+"    ";
  protected final String getConnectionCall = ".getConnection();";
  protected final String indentFourSpacesQ = lineSeparator+"    ";
  protected final String readFileCall = ".readFile();";
  protected final String lineSeparatorI = lineSeparator;
  protected final String lineSeparatorJ = lineSeparator;

  protected final String indentFourSpacesR = lineSeparator+"    ";
  protected final String executeAndMapCall = ".executeAndMap();";
  protected final String commentIndentStartG = 
      lineSeparator+"    // ";
  protected final String indentFourSpacesS = lineSeparator+"    ";
  protected final String setSearchBoundsCallB = ".setSearchBounds( ";
  protected final String searchBoundsSeparatorD = ", ";
  protected final String searchBoundsSeparatorE = ", ";
  protected final String searchBoundsSeparatorF = ", ";
  protected final String closeCallSemicolonL = " );";
  protected final String indentTabC = lineSeparator+"\t";
  protected final String newAssignSeparatorE = " = new ";

  protected final String newCallParenB = "(";
  protected final String newCallNameQuoteStartB = ", \"";
  protected final String newCallNameQuoteEndB = "\", ";
  protected final String newCallEndB = ");";
  protected final String indentTabD = lineSeparator+"\t";
  protected final String newAssignSeparatorF = " = new ";

  protected final String newThisCallStartC = "(this, \"";
  protected final String newThisCallNameEndC = "\", ";
  protected final String newThisSeparatorN = ", ";
  protected final String newThisSeparatorO = ", ";
  protected final String newThisSeparatorP = ", ";
  protected final String newThisSeparatorQ = ", ";
  protected final String newThisSeparatorR = ", ";
  protected final String newThisSeparatorS = ", ";
  protected final String newThisSeparatorT = ", ";
  protected final String newThisSeparatorU = ", ";
  protected final String newThisSeparatorV = ", ";
  protected final String newThisSeparatorW = ", ";
  protected final String newThisCallEndB = ");";
  protected final String indentFourSpacesT = lineSeparator+"    ";
  protected final String newAssignSeparatorG = " = new ";

  protected final String newThisCallStartD = "(this, \"";
  protected final String newThisCallNameEndD = "\", ";
  protected final String newThisSeparatorX = ", ";
  protected final String newThisSeparatorY = ", ";
  protected final String newThisSeparatorZ = ", ";
  protected final String newThisCallTabEndB = ");  \t\t\t";
  protected final String underscoreIndentB = lineSeparator+"\t_";

  protected final String underscoreAssignXjalB = "_xjal = ";
  protected final String semicolonC = ";";
  protected final String createPersistentElementsCallB = 
      lineSeparator+"    _createPersistentElements";
  protected final String xjalCallEndD = "_xjal();";
  protected final String initializeCallPrefixB = 
      lineSeparator+"\t_initialize_";
  protected final String xjalCallEndE = "_xjal();";
  protected final String indentFourSpacesU = lineSeparator+"    ";
  protected final String initializeCallEndC = ".initialize();";

  protected final String indentFourSpacesV = lineSeparator+"    ";
  protected final String initializeCallEndD = ".initialize();";

  protected final String indentFourSpacesW = lineSeparator+"    ";
  protected final String assignUnderscoreB = " = _";
  protected final String xjalCallEndF = "_xjal();";
  /**
   * Repeats presentationNewCall as its own field, so both copies have to be kept in step by hand.
   */
  protected final String presentationNewCallB = 
      lineSeparator+"    presentation = new ShapeTopLevelPresentationGroup( ";
  protected final String presentationNewArgsB = ".this, true, 0, 0, 0, 0 ";
  protected final String presentationInitializeCallB = 
      lineSeparator+"    presentation.initialize_xjal( false, false ";
  protected final String presentationInitArgSeparatorC = ", ";
  protected final String presentationInitArgSeparatorD = ", ";
  protected final String defaultLightCommentB = 
      lineSeparator+"      // default light";
  protected final String indentSixSpacesB = lineSeparator+"      ";
  protected final String nullFalseTrueArgsC = "( null, false, true )";
  protected final String closeCallSemicolonM = " );";
  protected final String backgroundColorStartC = 
      lineSeparator+"    presentation.getConfiguration3D().setBackgroundColor( ";
  protected final String backgroundColorEndC = " );";
  protected final String gridColorStartC = 
      lineSeparator+"    presentation.getConfiguration3D().setGridColor( ";
  protected final String gridColorEndC = " );";
  protected final String indentFourSpacesX = lineSeparator+"    ";
  protected final String setCameraCallC = ".setCamera( ";
  protected final String setCameraSeparatorB = ", ";
  protected final String newCamera3DCallC = "new Camera3D( ";
  protected final String camera3DSeparatorC = ", ";
  protected final String camera3DSizeArgsC = ", 300, ";
  protected final String camera3DSeparatorD = ", ";
}
