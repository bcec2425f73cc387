package com.miremex.ui;

/*
 * String fragments that build generated code for data sets, statistics, histograms, view areas, fonts,
 * colors, shapes, replication, GIS regions and persistent elements.
 */
public class CodeTemplates3 extends CodeGeneratorBase
{
  // template data
  public final String lineSeparator = lineSeparatorOverride != null ? lineSeparatorOverride : System.getProperties().getProperty("line.separator");
  /**
   * Every field below that uses lineSeparator depends on it being declared above. Java runs field
   * initializers in textual order, so a field that reads it earlier would see null and build
   * strings containing "null".
   */
  protected final String space = " ";

  // x-value getter
  protected final String javadocOpenUi = lineSeparator + "  /**" + lineSeparator + "   * <i>";
  /**
   * The text inserted between javadocOpenUi and this string ends up inside a generated javadoc
   * comment, between <i> tags.
   */
  protected final String javadocCloseUi = "</i>" + lineSeparator + "   */";
  protected final String indentUi = lineSeparator + "  ";
  protected final String privateDoubleXField = lineSeparator + "  private double _";
  protected final String xValueGetterStart = "_XValue() {" + lineSeparator + "    return ";
  protected final String lineBreakAfterXReturn = lineSeparator;
  protected final String spaceAfterXReturn = " ";
  /**
   * The semicolon goes on its own line so it stays outside a // comment that may end the inserted
   * expression. Otherwise the generated getter would not compile.
   */
  protected final String closeXGetter = lineSeparator + ";" + lineSeparator + "  }";

  // y-value getter
  protected final String javadocOpenY = lineSeparator + "  /**" + lineSeparator + "   * <i>";
  protected final String javadocCloseY = "</i>" + lineSeparator + "   */";
  protected final String indentY = lineSeparator + "  ";
  protected final String privateDoubleYField = lineSeparator + "  private double _";
  protected final String yValueGetterStart = "_YValue() {" + lineSeparator + "    return ";
  protected final String lineBreakAfterYReturn = lineSeparator;
  protected final String spaceAfterYReturn = " ";
  /**
   * This differs from closeXGetter only by the trailing line separator.
   */
  protected final String closeYGetter = lineSeparator + ";" + lineSeparator + "  }" + lineSeparator;

  // DataSet
  protected final String dataSetDecl = lineSeparator + "  public DataSet ";
  /**
   * Arguments go after this opening. dataUpdaterStart begins with " new" and no comma, so it can
   * be the first argument here.
   */
  protected final String dataSetInit = " = new DataSet( ";

  // StatisticsDiscrete
  protected final String statisticsDiscreteDecl = lineSeparator + "  public StatisticsDiscrete ";
  protected final String statisticsDiscreteInit = " = new StatisticsDiscrete(";

  // StatisticsContinuous
  protected final String statisticsContinuousDecl = lineSeparator + "  public StatisticsContinuous ";
  protected final String statisticsContinuousInit = " = new StatisticsContinuous(";

  // DataUpdater
  protected final String dataUpdaterStart = " new DataUpdater_xjal() {" + lineSeparator + "    double _lastUpdateX = Double.NaN;" +
                        lineSeparator + "    @Override" + lineSeparator + "    public void update( ";
  protected final String updateMethodStart = " _d ) {" + lineSeparator + "      if ( ";
  /**
   * The generated _lastUpdateX starts as Double.NaN, and NaN == x is false for every x. The first
   * update therefore always adds a point, and later calls with an unchanged x return without
   * adding.
   */
  protected final String updateSkipCheck = " == _lastUpdateX ) { return; }" + lineSeparator + "      _d.add( _";
  protected final String xValueCallSuffix = "_Value()";
  /**
   * When it is used, time() becomes an extra argument to _d.add after the value getter call.
   */
  protected final String timeCallSuffix = ", time()";
  /**
   * The expression inserted after this string is stored as the last x. It should be the same
   * expression used in the skip check, or repeated calls would no longer be filtered.
   */
  protected final String updateLastXAssign = " );" + lineSeparator + "      _lastUpdateX = ";
  protected final String updateMethodEnd = ";" + lineSeparator + "    }";
  /**
   * This closes the anonymous updater and the constructor call with " } );". It then starts the
   * javadoc of the next getter after a blank line.
   */
  protected final String closeUpdaterAndOpenDoc = lineSeparator + "  } );" + lineSeparator + "  " + lineSeparator + "  /**" + lineSeparator + "   * <i>";
  protected final String javadocCloseZ = "</i>" + lineSeparator + "   */";

  // value getter
  protected final String indentZ = lineSeparator + "  ";
  protected final String privateDoubleZField = lineSeparator + "  private double _";
  protected final String valueGetterStart = "_Value() {" + lineSeparator + "    return ";
  protected final String lineBreakAfterZReturn = lineSeparator;
  protected final String spaceAfterZReturn = " ";
  protected final String closeZGetter = lineSeparator + ";" + lineSeparator + "  }";
  protected final String closeParenSemicolon2 = ");";

  // Histogram2DData
  protected final String indentW = lineSeparator + "  ";
  protected final String protectedStaticDoubleArrayDecl = lineSeparator + "  protected static double[] _";
  /**
   * The name inserted before this string must match the one that envelopesSuffix later rebuilds.
   * Elements are joined with commaSpace2 and closed by arrayInitClose.
   */
  protected final String envelopesArrayInit = "_envelopes = new double[] {";
  protected final String commaSpace2 = ", ";
  protected final String arrayInitClose = "};";
  protected final String histogram2DDataDecl = lineSeparator + "  public Histogram2DData ";
  protected final String histogram2DDataInit = " = new Histogram2DData( ";
  protected final String commaSpaceH2 = ", ";
  protected final String lineBreakH2 = lineSeparator;
  protected final String spaceH2 = " ";
  protected final String commaLineH2a = lineSeparator + ", ";
  protected final String lineBreakH2a = lineSeparator;
  protected final String spaceH2a = " ";
  protected final String commaLineH2b = lineSeparator + ", ";
  protected final String commaSpaceH2b = ", ";
  protected final String lineBreakH2b = lineSeparator;
  protected final String spaceH2b = " ";
  protected final String commaLineH2c = lineSeparator + ", ";
  protected final String lineBreakH2c = lineSeparator;
  protected final String spaceH2c = " ";
  protected final String commaLineH2d = lineSeparator + ", ";

  // envelopes argument
  protected final String underscore = "_";
  /**
   * "_" + name + this suffix must spell the static field declared by
   * protectedStaticDoubleArrayDecl + envelopesArrayInit. For example, the name h gives
   * _h_envelopes. nullLiteral is the alternative argument.
   */
  protected final String envelopesSuffix = "_envelopes";
  protected final String nullLiteral = "null";

  // HistogramSmartData
  protected final String histogramSmartDataDecl = lineSeparator + "  public HistogramSmartData ";
  protected final String histogramSmartDataInit = " = new HistogramSmartData( ";
  protected final String commaSpaceHs = ", ";
  protected final String lineBreakHs = lineSeparator;
  protected final String spaceHs = " ";
  protected final String commaLineHs = lineSeparator + ", ";

  // HistogramSimpleData
  protected final String histogramSimpleDataDecl = lineSeparator + "  public HistogramSimpleData ";
  protected final String histogramSimpleDataInit = " = new HistogramSimpleData( ";
  protected final String commaSpaceSs = ", ";
  protected final String lineBreakSs = lineSeparator;
  protected final String spaceSs = " ";
  protected final String commaLineSs = lineSeparator + ", ";
  protected final String lineBreakSs2 = lineSeparator;
  protected final String spaceSs2 = " ";
  protected final String commaLineSs2 = lineSeparator + ", ";
  protected final String commaSpaceSs3 = ", ";
  protected final String commaSpaceSs4 = ", ";
  protected final String commaSpaceSs5 = ", ";

  /**
   * Unlike dataUpdaterStart, the update parameter type here is fixed to HistogramData, and the
   * string starts with a comma because the updater follows earlier constructor arguments.
   */
  protected final String histogramUpdaterStart = ", new DataUpdater_xjal() {" + lineSeparator + "    double _lastUpdateX = Double.NaN;" + lineSeparator + "    @Override" + lineSeparator + "    public void update( HistogramData _d ) {" + lineSeparator + "      if ( ";
  protected final String histogramSkipCheck = " == _lastUpdateX ) { return; }" + lineSeparator + "      _d.add( _";
  /**
   * The call "_" + name + "_Value()" must resolve to the getter emitted with
   * histogramValueGetterStart under the same name.
   */
  protected final String histogramLastXAssign = "_Value() );" + lineSeparator + "      _lastUpdateX = ";
  protected final String histogramUpdaterEnd = ";" + lineSeparator + "    }";
  protected final String closeHistogramUpdaterAndOpenDoc = lineSeparator + "  } );" + lineSeparator + "  " + lineSeparator + "  /**" + lineSeparator + "   * <i>";
  protected final String javadocCloseH = "</i>" + lineSeparator + "   */";
  protected final String indentH = lineSeparator + "  ";
  protected final String privateDoubleHField = lineSeparator + "  private double _";
  protected final String histogramValueGetterStart = "_Value() {" + lineSeparator + "    return ";
  protected final String lineBreakHv = lineSeparator;
  protected final String spaceHv = " ";
  protected final String closeHGetter = lineSeparator + ";" + lineSeparator + "  }";

  // x/y data updater
  protected final String closeCallParen = " );";
  /**
   * This starts with a comma, so the updater is never the first constructor argument. The
   * parameter type of update is inserted after this string.
   */
  protected final String dataUpdaterStartX = ", new DataUpdater_xjal() {" + lineSeparator + "    double _lastUpdateX = Double.NaN;" + lineSeparator + "    @Override" + lineSeparator + "    public void update( ";
  protected final String updateMethodStartX = " _d ) {" + lineSeparator + "      if ( ";
  protected final String updateSkipCheckX = " == _lastUpdateX ) { return; }" + lineSeparator + "      _d.add( ";
  protected final String underscoreX = "_";
  protected final String xValueCallX = "_XValue()";
  /**
   * The literal 0 is the alternative to the "_" + name + "_XValue()" call as the x argument of
   * _d.add.
   */
  protected final String zeroX = "0";
  protected final String commaSpaceX = ", ";
  protected final String underscoreY = "_";
  protected final String yValueCallY = "_YValue()";
  /**
   * The literal 0 is the alternative to the "_" + name + "_YValue()" call as the y argument.
   */
  protected final String zeroY = "0";
  protected final String updateLastXAssignX = " );" + lineSeparator + "      _lastUpdateX = ";
  protected final String updateMethodEndX = ";" + lineSeparator + "    }";
  /**
   * The generated getDataXValue override sits in the same anonymous updater, before
   * closeUpdaterAnon ends it.
   */
  protected final String getDataXValueStart = lineSeparator + "    @Override" + lineSeparator + "    public double getDataXValue() {" + lineSeparator + "      return ";
  protected final String closeGetDataXValue = ";" + lineSeparator + "    }";
  protected final String closeUpdaterAnon = lineSeparator + "  } );";

  // x-value getter (second variant)
  protected final String javadocOpenW = lineSeparator + lineSeparator + "  /**" + lineSeparator + "   * <i>";
  protected final String javadocCloseW = "</i>" + lineSeparator + "   */";
  protected final String indentW2 = lineSeparator + "  ";
  protected final String privateDoubleWField = lineSeparator + "  private double _";
  protected final String xGetterStartW = "_XValue() {" + lineSeparator + "    return ";
  protected final String lineBreakW = lineSeparator;
  protected final String spaceW = " ";
  protected final String closeWGetter = lineSeparator + ";" + lineSeparator + "  }";

  // y-value getter (second variant)
  protected final String javadocOpenV = lineSeparator + lineSeparator + "  /**" + lineSeparator + "   * <i>";
  protected final String javadocCloseV = "</i>" + lineSeparator + "   */";
  protected final String indentV = lineSeparator + "  ";
  protected final String privateDoubleVField = lineSeparator + "  private double _";
  protected final String yGetterStartV = "_YValue() {" + lineSeparator + "    return ";
  protected final String lineBreakV = lineSeparator;
  protected final String spaceV2 = " ";
  protected final String closeVGetter = lineSeparator + ";" + lineSeparator + "  }";
  protected final String closeCallParen2 = " );";

  // ViewArea
  protected final String indentU = lineSeparator + "  ";
  protected final String lineCommentStart = lineSeparator + "  // ";
  protected final String viewAreaDecl = lineSeparator + "  public ViewArea ";
  protected final String viewAreaInit = " = new ViewArea( this, ";
  protected final String nullViewArg = "null";
  protected final String quoteOpen = "\"";
  protected final String quoteClose = "\"";
  protected final String commaSpaceVa1 = ", ";
  protected final String commaSpaceVa2 = ", ";
  protected final String commaSpaceVa3 = ", ";
  protected final String commaSpaceVa4 = ", ";
  protected final String closeViewAreaCall = " );";

  // _origin_VA
  protected final String originViewAreaDecl = lineSeparator + "  public ViewArea _origin_VA = new ViewArea( this, \"[";
  protected final String originViewAreaArgs = "]\", 0, 0, ";
  protected final String commaSpaceOr = ", ";
  protected final String closeOriginCall = " );";

  // named view areas
  protected final String indentT = lineSeparator + "  ";
  protected final String namedViewAreaDecl = lineSeparator + "  public ViewArea _";
  /**
   * The view area field is named "_" + name + "_VA". The name between the square brackets is
   * passed as a quoted string.
   */
  protected final String namedViewAreaInit = "_VA = new ViewArea( this, \"[";
  protected final String namedViewAreaArgs = "]\", ";
  protected final String commaSpaceNv1 = ", ";
  protected final String commaSpaceNv2 = ", ";
  protected final String commaSpaceNv3 = ", ";
  protected final String closeNamedViewAreaCall = " );";

  // getViewAreas
  protected final String overrideAnnotation2 = lineSeparator + "  @Override";
  protected final String indentS = lineSeparator + "  ";
  /**
   * With a null map the puts are skipped, but the generated method still returns the count.
   */
  protected final String getViewAreasHeader = lineSeparator + "  public int getViewAreas(Map<String, ViewArea> _output) {" + lineSeparator + "    if ( _output != null ) {";
  protected final String outputPutOpen = lineSeparator + "      _output.put( \"";
  protected final String outputPutThisDot = "\", this.";
  protected final String closeOutputPut = " );";
  protected final String outputPutOpen2 = lineSeparator + "      _output.put( \"";
  protected final String outputPutThisDot2 = "\", this.";
  protected final String closeOutputPut2 = " );";
  protected final String getViewAreasReturn = lineSeparator + "    }" + lineSeparator + "    return ";
  /**
   * The returned total is the count written before this string plus whatever the superclass
   * reports for the same map.
   */
  protected final String getViewAreasSuperCall = " + super.getViewAreas( _output );" + lineSeparator + "  }";

  // fonts
  protected final String indentR = lineSeparator + "  ";
  protected final String protectedStaticFontDecl = lineSeparator + "  protected static final Font _";
  /**
   * Font fields are named "_" + name + "_Font". They are static final, so their arguments must be
   * constant expressions that need no instance.
   */
  protected final String fontFieldInit = "_Font = ";
  protected final String newFontOpen = "new Font(\"";
  protected final String fontNameSep = "\", ";
  protected final String fontStyleSep = ", ";
  protected final String closeFontCall = " )";
  protected final String semicolonFont = ";";

  // colors
  protected final String indentQ = lineSeparator + "  ";
  protected final String protectedStaticColorDecl1 = lineSeparator + "  protected static final Color ";
  protected final String colorAssign1 = " = ";
  protected final String semicolonColor1 = ";";
  protected final String protectedStaticColorDecl2 = lineSeparator + "  protected static final Color ";
  protected final String colorAssign2 = " = ";
  protected final String semicolonColor2 = ";";
  protected final String protectedStaticColorDecl3 = lineSeparator + "  protected static final Color ";
  protected final String colorAssign3 = " = ";
  protected final String semicolonColor3 = ";";
  protected final String protectedStaticColorDecl4 = lineSeparator + "  protected static final Color ";
  protected final String colorAssign4 = " = ";
  protected final String semicolonColor4 = ";";
  protected final String customColorsDecl = lineSeparator + "  @MireMexInternalCodegenAPI" + lineSeparator + "  protected static final Pair<String, Color>[] _";
  /**
   * The raw new Pair[] is needed because Java rejects creating an array of Pair<String, Color>.
   * The assignment to the generic array type is unchecked.
   */
  protected final String customColorsInit = "_customColors_xjal = new Pair[] {";
  protected final String customColorPairOpen = lineSeparator + "    new Pair<String, Color>( \"";
  protected final String customColorPairSep = "\", ";
  /**
   * Every pair ends with a comma. A trailing comma is legal in a Java array initializer, so the
   * last pair needs no special case.
   */
  protected final String customColorPairClose = " ),";
  protected final String customColorsClose = lineSeparator + "  };";

  // _SetDynamicParams_xjal
  protected final String javadocOpenP = lineSeparator + "  " + lineSeparator + "  /**" + lineSeparator + "   * <i>";
  protected final String javadocCloseP = "</i>" + lineSeparator + "   */";
  protected final String indentP = lineSeparator + "  ";
  protected final String privateVoidSetDynamicDecl = lineSeparator + "  private void _";
  protected final String setDynamicParamsCall = "_SetDynamicParams_xjal( ";
  /**
   * The emitted body refers to the parameter by the name shape. The optional index parameter is
   * added with indexParamDecl.
   */
  protected final String shapeParamDecl = " shape";
  protected final String indexParamDecl = ", int index";
  protected final String methodOpenBrace = " ) {";
  protected final String closeSetDynamicMethod = lineSeparator + "  }" + lineSeparator + "  ";

  // _ColorRightHandSide
  protected final String indentO = lineSeparator + "  ";
  protected final String privateDoubleOField = lineSeparator + "  private double _";
  protected final String colorRhsSwitchDecl = "_ColorRightHandSide( int _index";
  /**
   * Each case returns directly, so no case falls through. An index with no case reaches the throw
   * after the switch.
   */
  protected final String colorRhsSwitchOpen = " ) {" + lineSeparator + "    switch (_index) {";
  protected final String colorRhsCaseOpen = lineSeparator + "    case ";
  protected final String colorRhsReturn = ": return" + lineSeparator + "      ";
  protected final String lineBreakColorRhs = lineSeparator;
  protected final String spaceColorRhs = " ";
  protected final String semicolonColorRhs = lineSeparator + ";";

  /**
   * The expression inserted after this string must give the number of cases. It appears in the
   * exception message as the size.
   */
  protected final String colorRhsThrowIndex = lineSeparator + "    }" + lineSeparator + "    throw new IndexOutOfBoundsException(\"Index: \" + _index + \", size: \" + ";
  protected final String closeColorRhsSwitch = ");" + lineSeparator + "  }" + lineSeparator + "  ";

  // protected declarations
  protected final String protectedDecl = lineSeparator + "  protected ";
  protected final String spaceDecl = " ";
  protected final String semicolonDecl = ";";

  // _Visible getter
  protected final String indentM = lineSeparator + "  ";
  protected final String javadocOpenM = lineSeparator + "  /**" + lineSeparator + "   * <i>";
  protected final String javadocCloseM = "</i>" + lineSeparator + "   */";
  protected final String indentN = lineSeparator + "  ";
  protected final String privateBooleanVisibleDecl = lineSeparator + "  private boolean _";
  protected final String visibleGetterStart = "_Visible() {" + lineSeparator + "    return ";
  protected final String lineBreakVisible = lineSeparator;
  protected final String spaceVisible = " ";
  protected final String closeVisibleGetter = lineSeparator + ";" + lineSeparator + "  }" + lineSeparator + "  ";

  // _createShapeWithStaticProperties_xjal
  protected final String javadocOpenL = lineSeparator + "  /**" + lineSeparator + "   * <i>";
  protected final String javadocCloseL = "</i>" + lineSeparator + "   */";
  protected final String indentL = lineSeparator + "  ";
  protected final String protectedDeclL = lineSeparator + "  protected ";
  protected final String spaceBeforeUnderscore = " _";
  protected final String createShapeCall = "_createShapeWithStaticProperties_xjal( ";
  protected final String agentParamDecl = "final Agent _a, ";
  /**
   * The body inserted after this declaration must declare a local named shape, because
   * returnShapeClose returns it.
   */
  protected final String indexParamDeclClose = "final int _index ) {";
  protected final String indentK = lineSeparator + "    ";
  protected final String setValueToDefaultCall = ".setValueToDefault();";
  protected final String returnShapeClose = lineSeparator + "    return shape;" + lineSeparator + "  }";

  // _Replication getter
  protected final String javadocOpenJ = lineSeparator + lineSeparator + "  /**" + lineSeparator + "   * <i>";
  protected final String javadocCloseJ = "</i>" + lineSeparator + "   */";
  protected final String indentJ = lineSeparator + "  ";
  protected final String privateIntField = lineSeparator + "  private int _";
  protected final String replicationGetterStart = "_Replication() {" + lineSeparator + "    return ";
  protected final String lineBreakReplication = lineSeparator;
  protected final String spaceReplication = " ";
  protected final String closeReplicationGetter = lineSeparator + ";" + lineSeparator + "  }";

  // ReplicatedShape and array declarations
  protected final String protectedDeclReplicated = lineSeparator + lineSeparator + "  protected ";
  protected final String replicatedShapeOpen = "ReplicatedShape<";
  protected final String replicatedShapeClose = ">";
  protected final String spaceReplicated = " ";
  protected final String semicolonReplicated = ";";

  protected final String protectedDeclRs = lineSeparator + "  protected ";
  protected final String spaceRs = " ";
  protected final String semicolonRs = ";";
  protected final String privateArrayDecl = lineSeparator + lineSeparator + "  private ";
  protected final String arrayFieldUnderscore = "[] _";
  protected final String publicArrayGetterStart = "_xjal;" + lineSeparator + lineSeparator + "  @Override" + lineSeparator + "  public ";
  protected final String arrayTypeSpace = "[] ";
  protected final String arrayGetterReturn = "() {" + lineSeparator + "    return _";
  protected final String closeArrayGetter = "_xjal;" + lineSeparator + "  }" + lineSeparator;

  // GISMultiRegion
  protected final String protectedGisMultiRegionDecl = lineSeparator + "  protected GISMultiRegion ";
  /**
   * This ends the protected field declaration and begins a private method, "_" + name + "_xjal()".
   * That method builds a new GISMultiRegion on each call.
   */
  protected final String gisMultiRegionPrivateDecl = ";" + lineSeparator + "  " + lineSeparator + "  private GISMultiRegion _";
  protected final String gisMultiRegionInit = "_xjal() {" + lineSeparator + "    return new GISMultiRegion( \"";
  protected final String gisMultiRegionQuote = "\"";
  protected final String closeGisMultiRegionInit = " );" + lineSeparator + "  }";

  // _createPersistentElements
  protected final String indentG = lineSeparator + "  ";
  protected final String createPersistentElementsDecl = lineSeparator + "  private void _createPersistentElements";
  protected final String createPersistentElementsOpen = "_xjal() {";
  /**
   * Each value gets its own brace block, so many _value locals can be declared in the one
   * generated method without clashing. These blocks are indented with tabs, not spaces.
   */
  protected final String doubleValueBlockStart = lineSeparator + "\t{" + lineSeparator + "\t\tdouble _value = ";
  protected final String tabIndentDouble = lineSeparator + "\t\t";
  protected final String doubleValueBlockEnd = lineSeparator + "\t\t;" + lineSeparator + "\t\t";
  /**
   * The speed is always passed with the MPS unit, so the inserted expression is taken in that
   * unit.
   */
  protected final String setMaxSpeedCall = ".setMaxSpeed(_value, MPS);" + lineSeparator + "\t}";
  protected final String intValueBlockStart = lineSeparator + "\t{" + lineSeparator + "\t\tint _value = ";
  protected final String tabIndentInt = lineSeparator + "\t\t";
  protected final String spaceInt = " ";
  protected final String intValueBlockEnd = lineSeparator + "\t\t;" + lineSeparator + "\t\t";
  /**
   * The int block assigns its _value through setMaxNumberOfTransporters on the object named
   * between intValueBlockEnd and this string.
   */
  protected final String setMaxTransportersCall = ".setMaxNumberOfTransporters(_value);" + lineSeparator + "\t}";
  protected final String booleanValueBlockStart = lineSeparator + "\t{" + lineSeparator + "\t\tboolean _value = ";
  protected final String tabIndentBoolean = lineSeparator + "\t\t";
  protected final String spaceBoolean = " ";
  protected final String booleanValueBlockEnd = lineSeparator + "\t\t;" + lineSeparator + "\t\t";

}
