package com.miremex.ui;

/**
 * Text fragments concatenated, in the order declared, into generated Java source. Every fragment
 * that contains a break uses lineSeparator, so the output uses one consistent line ending.
 */
public class ShapeCodeStrings extends AbstractCodeWriter {
	
	
	
	/**
	 * Instance field initializers run top to bottom, and Java rejects a forward reference by
	 * simple name in an initializer. This field must therefore stay above every fragment built
	 * from it. It is read once per instance, so changing lineSeparatorOverride after construction
	 * does not change the fragments. If the override is null and the line.separator property is
	 * absent, concatenation inserts the text "null" wherever a break belongs.
	 */
	final public String lineSeparator = (lineSeparatorOverride == null)? 
			System.getProperties().getProperty("line.separator") : lineSeparatorOverride;
		
		 protected final String space = " ";
		 
		 /**
		  * A generated X getter reads as "private double _" + name + "_XValue() {", then "return "
		  * and the expression, closed by doubleGetterEnd.
		  */
		 protected final String privateDoubleXDecl = lineSeparator + "  private double _";
		 protected final String xValueGetterStart = "_XValue() {" + lineSeparator + "    return ";
		 protected final String lineBreak = lineSeparator;
		 protected final String spaceSep = " ";
		 /**
		  * Puts the semicolon on its own line after the user expression, so an expression ending
		  * in a // comment still compiles. Example output: "return a + b // note", then ";" on the
		  * next line.
		  */
		 protected final String doubleGetterEnd = lineSeparator + ";" + lineSeparator + "  }";
		 protected final String docCommentStart = lineSeparator + "  /**" + lineSeparator + "   * <i>";
		 protected final String docCommentEnd = "</i>" + lineSeparator + "   */";
		 
		 protected final String indentLine = lineSeparator + "  ";
		 protected final String privateDoubleYDecl = lineSeparator + "  private double _";
		 protected final String yValueGetterStart = "_YValue() {" + lineSeparator + "    return ";
		 protected final String newlineAfterY = lineSeparator;
		 protected final String spaceAfterY = " ";
		 /**
		  * Same as doubleGetterEnd, plus a trailing line break.
		  */
		 protected final String getterClose = lineSeparator + ";" + lineSeparator + "  }" + lineSeparator;
		 protected final String dataSetDecl = lineSeparator + "  public DataSet ";
		 protected final String dataSetInit = " = new DataSet( ";
		 
		 protected final String statsDiscreteDecl = lineSeparator + "  public StatisticsDiscrete ";
		 protected final String statsDiscreteInit = " = new StatisticsDiscrete(";
		 protected final String statsContinuousDecl = lineSeparator + "  public StatisticsContinuous ";
		 protected final String statsContinuousInit = " = new StatisticsContinuous(";
		 
		 /**
		  * Opens an anonymous updater whose last seen X starts as NaN. NaN == x is false for every
		  * x, so the first update always adds. Later updates add only when X differs from the
		  * previous call. If X itself is NaN, the check never skips.
		  */
		 protected final String dataUpdaterHeader = " new DataUpdater_xjal() {" + lineSeparator +
		 	"    double _lastUpdateX = Double.NaN;" + lineSeparator +
		 	"    @Override" + lineSeparator +
		 	"    public void update( ";
		 protected final String updaterCondStart = " _d ) {" + lineSeparator + "      if ( ";
		 /**
		  * Together with valueCallSuffix, this builds _d.add( _name_Value(). timeArgument may
		  * follow as a second argument before updaterAssignLast closes the call.
		  */
		 protected final String updaterAddStart = " == _lastUpdateX ) { return; }" + lineSeparator + "      _d.add( _";
		 protected final String valueCallSuffix = "_Value()";
		 protected final String timeArgument = ", time()";
		 protected final String updaterAssignLast = " );" + lineSeparator + "      _lastUpdateX = ";
		 protected final String updaterEnd = ";" + lineSeparator + "    }";
		 /**
		  * Closes the anonymous updater and its constructor call, then opens the doc comment of
		  * the next member.
		  */
		 protected final String updaterCloseDoc = lineSeparator + "  } );" + lineSeparator + "  " + lineSeparator + "  /**" + lineSeparator + "   * <i>";
		 
		 protected final String docEndTagB = "</i>" + lineSeparator + "   */";
		 protected final String indentLine2 = lineSeparator + "  ";
		 protected final String privateDoubleDecl2 = lineSeparator + "  private double _";
		 protected final String valueGetterBody = "_Value() {" + lineSeparator + "    return ";
		 protected final String newlineC = lineSeparator;
		 protected final String spaceC = " ";
		 protected final String getterCloseB = lineSeparator + ";" + lineSeparator + "  }";
		 protected final String closeParenSemi = ");";
		 protected final String indentLine3 = lineSeparator + "  ";
		 /**
		  * Static, so one array is shared by every instance of the generated class.
		  */
		 protected final String protectedDoubleArrayDecl = lineSeparator + "  protected static double[] _";
		 protected final String envelopesArrayInit = "_envelopes = new double[] {";
		 protected final String commaSep = ", ";
		 protected final String arrayInitEnd = "};";
		 
		 protected final String histogram2DDecl = lineSeparator + "  public Histogram2DData ";
		 protected final String histogram2DInit = " = new Histogram2DData( ";
		 protected final String commaSepB = ", ";
		 protected final String newlineD = lineSeparator;
		 protected final String spaceD = " ";
		 protected final String commaNewline = lineSeparator + ", ";
		 protected final String newlineE = lineSeparator;
		 protected final String spaceE = " ";
		 protected final String commaNewlineB = lineSeparator + ", ";
		 protected final String commaSepC = ", ";
		 protected final String newlineF = lineSeparator;
		 protected final String spaceF = " ";
		 protected final String commaNewlineC = lineSeparator + ", ";
		 protected final String newlineG = lineSeparator;
		 protected final String spaceG = " ";
		 protected final String commaNewlineD = lineSeparator + ", ";
		 protected final String underscore2 = "_";
		 /**
		  * "_" + name + this suffix matches the field declared by protectedDoubleArrayDecl and
		  * envelopesArrayInit. nullLiteral is the alternative text.
		  */
		 protected final String envelopesSuffix = "_envelopes";
		 protected final String nullLiteral = "null";
		 protected final String histogramSmartDecl = lineSeparator + "  public HistogramSmartData ";
		 protected final String histogramSmartInit = " = new HistogramSmartData( ";
		 protected final String commaSepD = ", ";
		 protected final String newlineH = lineSeparator;
		 protected final String spaceH = " ";
		 protected final String commaNewlineE = lineSeparator + ", ";
		 protected final String histogramSimpleDecl = lineSeparator + "  public HistogramSimpleData ";
		 protected final String histogramSimpleInit = " = new HistogramSimpleData( ";
		 protected final String commaSepE = ", ";
		 protected final String newlineI = lineSeparator;
		 protected final String spaceI = " ";
		 protected final String commaNewlineF = lineSeparator + ", ";
		 protected final String newlineJ = lineSeparator;
		 protected final String spaceJ = " ";
		 protected final String commaNewlineG = lineSeparator + ", ";
		 protected final String commaSepF = ", ";
		 protected final String commaSepG = ", ";
		 protected final String commaSepH = ", ";
		 /**
		  * The update parameter type is fixed to HistogramData. The leading comma attaches the
		  * updater as a further constructor argument.
		  */
		 protected final String histogramUpdaterHeader = ", new DataUpdater_xjal() {" + lineSeparator + "    double _lastUpdateX = Double.NaN;" + lineSeparator + "    @Override" + lineSeparator + "    public void update( HistogramData _d ) {" + lineSeparator + "      if ( ";
		 protected final String histogramUpdaterAdd = " == _lastUpdateX ) { return; }" + lineSeparator + "      _d.add( _";
		 protected final String histogramUpdaterAssign = "_Value() );" + lineSeparator + "      _lastUpdateX = ";
		 protected final String histogramUpdaterEnd = ";" + lineSeparator + "    }";
		 protected final String histogramDocStart = lineSeparator + "  } );" + lineSeparator + "  " + lineSeparator + "  /**" + lineSeparator + "   * <i>";
		 
		 protected final String histogramDocEnd = "</i>" + lineSeparator + "   */";
		 protected final String indentLine4 = lineSeparator + "  ";
		 protected final String privateDoubleDecl3 = lineSeparator + "  private double _";
		 protected final String valueGetterBody2 = "_Value() {" + lineSeparator + "    return ";
		 protected final String newlineK = lineSeparator;
		 protected final String spaceK = " ";
		 protected final String getterClose2 = lineSeparator + ";" + lineSeparator + "  }";
		 protected final String closeParenSpace2 = " );";
		 /**
		  * Unlike histogramUpdaterHeader, the DataUpdater parameter type is written between this
		  * fragment and updaterCondStartB.
		  */
		 protected final String updaterHeaderB = ", new DataUpdater_xjal() {" + lineSeparator + "    double _lastUpdateX = Double.NaN;" + lineSeparator + "    @Override" + lineSeparator + "    public void update( ";
		 protected final String updaterCondStartB = " _d ) {" + lineSeparator + "      if ( ";
		 protected final String updaterAddStartB = " == _lastUpdateX ) { return; }" + lineSeparator + "      _d.add( ";
		 protected final String underscoreB = "_";
		 protected final String xValueCall = "_XValue()";
		 /**
		  * The literal 0 replaces the X getter call when no X getter is emitted. zeroLiteralY does
		  * the same for Y.
		  */
		 protected final String zeroLiteralX = "0";
		 protected final String commaSepI = ", ";
		 protected final String underscoreC = "_";
		 protected final String yValueCall = "_YValue()";
		 protected final String zeroLiteralY = "0";
		 protected final String updaterAssignLastB = " );" + lineSeparator + "      _lastUpdateX = ";
		 protected final String updaterEndB = ";" + lineSeparator + "    }";
		 /**
		  * This override sits inside the anonymous updater, before updaterCloseB ends it with "}
		  * );".
		  */
		 protected final String getDataXValueMethod = lineSeparator + "    @Override" + lineSeparator + "    public double getDataXValue() {" + lineSeparator + "      return ";
		 protected final String getterEndC = ";" + lineSeparator + "    }";
		 protected final String updaterCloseB = lineSeparator + "  } );";
		 protected final String docStartB = lineSeparator + lineSeparator + "  /**" + lineSeparator + "   * <i>";
		 protected final String docEndC = "</i>" + lineSeparator + "   */";
		 protected final String indentLine5 = lineSeparator + "  ";
		 protected final String privateDoubleDecl4 = lineSeparator + "  private double _";
		 protected final String xValueGetterBodyB = "_XValue() {" + lineSeparator + "    return ";
		 protected final String newlineL = lineSeparator;
		 protected final String spaceL = " ";
		 protected final String getterCloseD = lineSeparator + ";" + lineSeparator + "  }";
		 protected final String docStartC = lineSeparator + lineSeparator + "  /**" + lineSeparator + "   * <i>";
		 protected final String docEndD = "</i>" + lineSeparator + "   */";
		 protected final String indentLine6 = lineSeparator + "  ";
		 protected final String privateDoubleDecl5 = lineSeparator + "  private double _";
		 protected final String yValueGetterBodyB = "_YValue() {" + lineSeparator + "    return ";
		 protected final String newlineM = lineSeparator;
		 protected final String spaceM = " ";
		 protected final String getterCloseE = lineSeparator + ";" + lineSeparator + "  }";
		 protected final String closeParenSpaceB = " );";
		 protected final String indentLine7 = lineSeparator + "  ";
		 protected final String lineCommentStart = lineSeparator + "  // ";
		 protected final String viewAreaDecl = lineSeparator + "  public ViewArea ";
		 protected final String viewAreaInit = " = new ViewArea( this, ";
		 protected final String nullLiteralB = "null";
		 protected final String quoteChar = "\"";
		 protected final String quoteCharB = "\"";
		 protected final String commaSepJ = ", ";
		 protected final String commaSepK = ", ";
		 protected final String commaSepL = ", ";
		 protected final String commaSepM = ", ";
		 protected final String closeParenSpaceC = " );";
		 /**
		  * The origin view area is always at 0, 0. Its name is written between the square
		  * brackets.
		  */
		 protected final String originViewAreaDecl = lineSeparator + "  public ViewArea _origin_VA = new ViewArea( this, \"[";
		 protected final String originViewAreaArgs = "]\", 0, 0, ";
		 protected final String commaSepN = ", ";
		 protected final String closeParenSpaceD = " );";
		 protected final String indentLine8 = lineSeparator + "  ";
		 /**
		  * Named view areas follow the pattern _ + name + _VA, with the display name written
		  * inside "[...]".
		  */
		 protected final String viewAreaDeclPrefix = lineSeparator + "  public ViewArea _";
		 protected final String viewAreaSuffixInit = "_VA = new ViewArea( this, \"[";
		 protected final String viewAreaArgClose = "]\", ";
		 protected final String commaSepO = ", ";
		 protected final String commaSepP = ", ";
		 protected final String commaSepQ = ", ";
		 protected final String closeParenSpaceE = " );";
		 protected final String overrideAnnotation2 = lineSeparator + "  @Override";
		 protected final String indentLine9 = lineSeparator + "  ";
		 /**
		  * Entries are put into the map only when _output is not null. The returned count is built
		  * either way, as this class's literal count plus the count from super.getViewAreas.
		  */
		 protected final String getViewAreasHeader = lineSeparator + "  public int getViewAreas(Map<String, ViewArea> _output) {" + lineSeparator + "    if ( _output != null ) {";
		 protected final String outputPutStart = lineSeparator + "      _output.put( \"";
		 protected final String outputPutMid = "\", this.";
		 protected final String outputPutEnd = " );";
		 protected final String outputPutStartB = lineSeparator + "      _output.put( \"";
		 protected final String outputPutMidB = "\", this.";
		 protected final String outputPutEndB = " );";
		 /**
		  * The text written between this and getViewAreasSuper must be an int expression, since it
		  * is added to the super call's result.
		  */
		 protected final String getViewAreasReturn = lineSeparator + "    }" + lineSeparator + "    return ";
		 protected final String getViewAreasSuper = " + super.getViewAreas( _output );" + lineSeparator + "  }";
		 protected final String indentLine10 = lineSeparator + "  ";
		 protected final String fontDecl = lineSeparator + "  protected static final Font _";
		 protected final String fontInit = "_Font = ";
		 protected final String fontCtorStart = "new Font(\"";
		 protected final String fontNameSep = "\", ";
		 protected final String commaSepR = ", ";
		 protected final String closeParenB = " )";
		 protected final String semicolon6 = ";";
		 protected final String indentLine11 = lineSeparator + "  ";
		 protected final String colorDecl = lineSeparator + "  protected static final Color ";
		 protected final String assignSpace2 = " = ";
		 protected final String semicolonB2 = ";";
		 protected final String colorDeclB = lineSeparator + "  protected static final Color ";
		 protected final String assignSpaceB = " = ";
		 protected final String semicolonC = ";";
		 protected final String colorDeclC = lineSeparator + "  protected static final Color ";
		 protected final String assignSpaceC = " = ";
		 protected final String semicolonD = ";";
		 protected final String colorDeclD = lineSeparator + "  protected static final Color ";
		 protected final String assignSpaceD = " = ";
		 protected final String semicolonE = ";";
		 /**
		  * Generic array creation is illegal in Java, so the initializer uses raw new Pair[]
		  * against the Pair<String, Color>[] type. The generated source compiles with an unchecked
		  * warning.
		  */
		 protected final String customColorsDecl = lineSeparator + "  @MireMexInternalCodegenAPI" + lineSeparator + "  protected static final Pair<String, Color>[] _";
		 protected final String customColorsInit = "_customColors_xjal = new Pair[] {";
		 protected final String customColorPairStart = lineSeparator + "    new Pair<String, Color>( \"";
		 protected final String customColorPairSep = "\", ";
		 /**
		  * Every pair ends with a comma, including the last one. Java allows a trailing comma in
		  * an array initializer, so no special case is needed. An empty list still yields the
		  * valid "new Pair[] {" followed by "};".
		  */
		 protected final String customColorPairEnd = " ),";
		 protected final String customColorsClose = lineSeparator + "  };";
		 protected final String docStartD = lineSeparator + "  " + lineSeparator + "  /**" + lineSeparator + "   * <i>";
		 protected final String docEndE = "</i>" + lineSeparator + "   */";
		 protected final String indentLine12 = lineSeparator + "  ";
		 protected final String privateVoidDecl = lineSeparator + "  private void _";
		 protected final String setDynamicParamsCall = "_SetDynamicParams_xjal( ";
		 protected final String shapeParam = " shape";
		 protected final String indexParam = ", int index";
		 protected final String methodOpen = " ) {";
		 protected final String methodCloseIndent = lineSeparator + "  }" + lineSeparator + "  ";
		 protected final String indentLine13 = lineSeparator + "  ";
		 protected final String privateDoubleDecl6 = lineSeparator + "  private double _";
		 /**
		  * The parameter list is left open, so further parameters can be appended before
		  * switchOpen closes it.
		  */
		 protected final String colorRightHandSideHeader = "_ColorRightHandSide( int _index";
		 protected final String switchOpen = " ) {" + lineSeparator + "    switch (_index) {";
		 protected final String caseStart = lineSeparator + "    case ";
		 protected final String caseReturn = ": return" + lineSeparator + "      ";
		 protected final String newlineN = lineSeparator;
		 protected final String spaceN = " ";
		 protected final String caseEnd = lineSeparator + ";";
		 /**
		  * A case with no match falls out of the switch into this throw, so every path of the
		  * generated method returns or throws. Example: index 5 with size expression 3 throws
		  * "Index: 5, size: 3".
		  */
		 protected final String indexOutOfBoundsThrow = lineSeparator + "    }" + lineSeparator + "    throw new IndexOutOfBoundsException(\"Index: \" + _index + \", size: \" + ";
		 protected final String throwEnd2 = ");" + lineSeparator + "  }" + lineSeparator + "  ";
		 protected final String protectedDecl = lineSeparator + "  protected ";
		 protected final String spaceO = " ";
		 protected final String semicolonF = ";";
		 protected final String indentLine14 = lineSeparator + "  ";
		 protected final String docStartE = lineSeparator + "  /**" + lineSeparator + "   * <i>";
		 protected final String docEndF = "</i>" + lineSeparator + "   */";
		 protected final String indentLine15 = lineSeparator + "  ";
		 protected final String privateBooleanDecl = lineSeparator + "  private boolean _";
		 protected final String visibleGetterBody = "_Visible() {" + lineSeparator + "    return ";
		 protected final String newlineO = lineSeparator;
		 protected final String spaceP = " ";
		 protected final String visibleGetterEnd = lineSeparator + ";" + lineSeparator + "  }" + lineSeparator + "  ";
		 protected final String docStartF = lineSeparator + "  /**" + lineSeparator + "   * <i>";
		 protected final String docEndG = "</i>" + lineSeparator + "   */";
		 protected final String indentLine16 = lineSeparator + "  ";
		 protected final String protectedDeclB = lineSeparator + "  protected ";
		 protected final String spaceUnderscore = " _";
		 protected final String createShapeCallStart = "_createShapeWithStaticProperties_xjal( ";
		 /**
		  * Together with indexParamDecl, this completes the parameter list and opens the method
		  * body.
		  */
		 protected final String agentParamDecl = "final Agent _a, ";
		 protected final String indexParamDecl = "final int _index ) {";
		 protected final String indentLine17 = lineSeparator + "    ";
		 protected final String setValueToDefaultCall = ".setValueToDefault();";
		 /**
		  * The body written before this fragment must declare a local named shape, or the
		  * generated return does not compile.
		  */
		 protected final String returnShapeEnd = lineSeparator + "    return shape;" + lineSeparator + "  }";
		 protected final String docStartG = lineSeparator + lineSeparator + "  /**" + lineSeparator + "   * <i>";
		 protected final String docEndH = "</i>" + lineSeparator + "   */";
		 protected final String indentLine18 = lineSeparator + "  ";
		 protected final String privateIntDecl = lineSeparator + "  private int _";
		 protected final String replicationGetterBody = "_Replication() {" + lineSeparator + "    return ";
		 protected final String newlineP = lineSeparator;
		 protected final String spaceQ = " ";
		 protected final String replicationGetterEnd = lineSeparator + ";" + lineSeparator + "  }";
		 protected final String protectedDeclC = lineSeparator + lineSeparator + "  protected ";
		 protected final String replicatedShapeOpen = "ReplicatedShape<";
		 protected final String angleClose = ">";
		 protected final String spaceR = " ";
		 protected final String semicolonG = ";";
		 protected final String protectedDeclD = lineSeparator + "  protected ";
		 protected final String spaceS = " ";
		 protected final String semicolonH = ";";
		 /**
		  * Together with the following fragments, this emits a private _name_xjal array field and
		  * a public override that returns it.
		  */
		 protected final String privateDecl = lineSeparator + lineSeparator + "  private ";
		 protected final String arrayDeclUnderscore = "[] _";
		 protected final String arrayGetterHeader = "_xjal;" + lineSeparator + lineSeparator + "  @Override" + lineSeparator + "  public ";
		 protected final String arrayTypeSuffix = "[] ";
		 protected final String arrayGetterBody = "() {" + lineSeparator + "    return _";
		 protected final String arrayGetterEnd = "_xjal;" + lineSeparator + "  }" + lineSeparator;
		 protected final String gisMultiRegionDecl = lineSeparator + "  protected GISMultiRegion ";
		 /**
		  * Ends the protected GISMultiRegion field, then starts a private factory method that
		  * builds the region.
		  */
		 protected final String gisMultiRegionPrivateDecl = ";" + lineSeparator + "  " + lineSeparator + "  private GISMultiRegion _";
		 protected final String gisMultiRegionInit = "_xjal() {" + lineSeparator + "    return new GISMultiRegion( \"";
		 protected final String quoteCharC = "\"";
		 protected final String gisMultiRegionClose = " );" + lineSeparator + "  }";
		 protected final String indentLine19 = lineSeparator + "  ";
		 protected final String createPersistentDecl = lineSeparator + "  private void _createPersistentElements";
		 protected final String persistentBodyOpen = "_xjal() {";
		 /**
		  * Each setter is wrapped in its own braces, so several blocks declaring _value can sit in
		  * one method without a duplicate-variable error. The lone semicolon line guards against
		  * trailing comments, as in the getters.
		  */
		 protected final String doubleValueSetterStart = lineSeparator + "\t{" + lineSeparator + "\t\tdouble _value = ";
		 protected final String tabIndent = lineSeparator + "\t\t";
		 protected final String valueSetterMid = lineSeparator + "\t\t;" + lineSeparator + "\t\t";
		 /**
		  * The value passes as the first argument, with MPS as the speed unit.
		  */
		 protected final String setMaxSpeedCall = ".setMaxSpeed(_value, MPS);" + lineSeparator + "\t}";
		 protected final String intValueSetterStart = lineSeparator + "\t{" + lineSeparator + "\t\tint _value = ";
		 protected final String tabIndentB = lineSeparator + "\t\t";
		 protected final String spaceT = " ";
		 protected final String valueSetterMidB = lineSeparator + "\t\t;" + lineSeparator + "\t\t";
		 protected final String setMaxTransportersCall = ".setMaxNumberOfTransporters(_value);" + lineSeparator + "\t}";
		 protected final String booleanValueSetterStart = lineSeparator + "\t{" + lineSeparator + "\t\tboolean _value = ";
		 protected final String tabIndentC2 = lineSeparator + "\t\t";
		 protected final String spaceU = " ";
		 protected final String valueSetterMidC = lineSeparator + "\t\t;" + lineSeparator + "\t\t";
		 protected final String setBidirectionalCall = ".setBidirectional(_value);" + lineSeparator + "\t}";
		 protected final String indentLine20 = lineSeparator + "    ";
		 protected final String setEmbeddedObjectCall = ".setEmbeddedObject_xjal( ";
		 protected final String closeParenSpaceF = " );";
		 protected final String methodCloseIndentB = lineSeparator + "  }" + lineSeparator + "  ";
	}
