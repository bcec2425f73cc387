package com.miremex.ui;

public class CodeTemplates2 extends CodeGeneratorBase {
  /**
   * This is read only while an instance is being constructed, so it must be set before the
   * generator is created. Instances that already exist keep the separator they were built with.
   */
  protected static String lineSeparatorOverride;

  /**
   * Instance field initializers run in the order they are written, so every later field that
   * concatenates lineSeparator depends on this one being declared first. A forward reference by
   * simple name would not compile. If no override is set and the property is absent, the value is
   * null, and every fragment built from it would contain the text "null".
   */
  public final String lineSeparator = lineSeparatorOverride == null ? System.getProperties().getProperty("line.separator") : lineSeparatorOverride;

  /* Constants */
  protected final String empty = "";
  /**
   * This holds the same value as lineSeparator, so overriding the separator also changes line
   * breaks in the generated code.
   */
  protected final String lineBreak = lineSeparator;
  protected final String docCommentOpen = "/**";
  protected final String docCommentLinePrefix = " * ";
  /**
   * The trailing space is part of the emitted text, so code appended directly after it is
   * separated from the closing marker.
   */
  protected final String docCommentClose = " */ ";
  /**
   * The number goes between this and descriptorEnd, which closes it as a long literal. For
   * example, 42 becomes "= 42L;".
   */
  protected final String serialVersionUidDecl = "private static final long serialVersionUID = ";
  protected final String descriptorEnd = "L;";
  protected final String genericOpen = "<";
  protected final String listSeparator = ", ";
  protected final String space = " ";
  protected final String genericClose = ">";
  protected final String blockIndent = lineSeparator + "    ";
  protected final String shapePrefix = "shape.";
  protected final String setPrefix = "set";
  protected final String openParen = "(";
  protected final String closeCallLine = lineSeparator + ");";
  protected final String openBlock = lineSeparator + "    {";
  protected final String indentSix = lineSeparator + "      ";
  protected final String minDeclLine = lineSeparator + "      double _min = ";
  protected final String semicolon = ";";
  protected final String getMinCall = "getMin();";
  protected final String maxDeclLine = lineSeparator + "      double _max = ";
  protected final String getMaxCall = "getMax();";
  /**
   * The generated call relies on the locals _min and _max declared by minDeclLine and maxDeclLine.
   * These three fragments must be emitted together inside the block opened by openBlock.
   */
  protected final String setRangeLine = "setRange( _min, _max );" + lineSeparator + "    }";
  protected final String visibleDeclLine = lineSeparator + "    boolean _visible = ";
  protected final String underscore = "_";
  protected final String visibleSuffix = "_Visible();";
  protected final String semicolonLine = lineSeparator + ";";
  /**
   * This uses the _visible local declared by visibleDeclLine. The if block it opens is closed
   * later by closeBraceTab.
   */
  protected final String setVisibleLine = "setVisible( _visible );" + lineSeparator + " \tif ( _visible ) {";
  /**
   * The loop variable indexPt is the name used by setPointDxPrefix, setPointDyPrefix and
   * setPointDzPrefix. Renaming it here means renaming it in all three.
   */
  protected final String pointLoopHeader = lineSeparator + "    for (int indexPt = 0; indexPt < ";
  protected final String pointLoopBody = "getNPoints(); indexPt++) {" + lineSeparator + "      ";
  protected final String setPointDxPrefix = "setPointDx( indexPt, ";
  /**
   * This closes both the call and the loop. It differs from pointDyLineEnd only in how far the
   * brace is indented.
   */
  protected final String pointDxLineEnd = lineSeparator + ");" + lineSeparator + "     }";
  protected final String setPointDyPrefix = "setPointDy( indexPt, ";
  protected final String pointDyLineEnd = lineSeparator + ");" + lineSeparator + "    }";
  protected final String setPointDzPrefix = "setPointDz( indexPt, ";
  /**
   * This opens a block declaring value and then percent through percentDeclLine. closeBraceIndent
   * ends it, so the locals do not leak into the surrounding generated code.
   */
  protected final String percentBlockStart = lineSeparator + "    {" + lineSeparator + "      double value = ";
  protected final String percentDeclLine = "getValue();" + lineSeparator + "      int percent = ";
  protected final String getPercentCall = "getPercent();";
  protected final String closeBraceIndent = lineSeparator + "    }";
  protected final String closeBraceTab = lineSeparator + " \t}";
  protected final String assignOp = " = ";
  protected final String hyperArrayNew = "new HyperArray( new double[] ";
  protected final String closeParenSpace = " )";
  protected final String convertToCall = ".convertTo( ";
  protected final String closeParenSemi = " );";
  protected final String returnKeyword = "return ";
  protected final String doubleKeyword = "double ";
  protected final String nullSemi = "null;";
  protected final String lambdaArrow = " -> ";
  protected final String openBrace = "{";
  protected final String doubleValueDecl = "double _value = ";
  protected final String valueAssign = "_value = ";
  protected final String convertToValue = ".convertTo( _value, ";
  protected final String returnValueLine = "return _value;";
  protected final String closeLambda = "};";
  protected final String objectType = "Object";
  protected final String indentThree = lineSeparator + "\t\t\t";
  protected final String setCallDot = ".set( ";
  protected final String indentEight = lineSeparator + "        ";
  protected final String setUnderscorePrefix = "set_";
  protected final String openParenSpace = "( ";
  protected final String parseDoubleExpr = "Double.parseDouble(value)";
  protected final String parseIntExpr = "Integer.parseInt(value)";
  protected final String valueName = "value";
  protected final String valueOfExpression = "String.valueOf(value)";
  protected final String intCastValue = "(int) value";
  protected final String blockCommentOpen = " /* ";
  protected final String blockCommentClose = " */";
  protected final String spaceOpenBrace = " {";
  protected final String indentTen = lineSeparator + "          ";
  protected final String selfAssignPrefix = " self = this.";
  protected final String getIndexCall = ".get( index )";
  protected final String semicolonBraceLine = lineSeparator + ";}";
  protected final String indentTwo = lineSeparator + "  ";
  protected final String colorFieldPrefix = lineSeparator + "  protected static final Color _";
  protected final String overrideAnnotationLine = lineSeparator + "  @Override";
  protected final String publicVoidPrefix = lineSeparator + "  public void ";
  protected final String onReceiveSignature = "( Object _msg_xjal, Agent _sender_xjal ) {";
  protected final String superOnReceiveLine = lineSeparator + "    super.onReceive( _msg_xjal, _sender_xjal );";
  protected final String msgAssign = " msg = ";
  protected final String castClose = ") ";
  protected final String msgArgSuffix = "_msg_xjal;";
  protected final String senderAssign = " sender = ";
  protected final String senderArgSuffix = "_sender_xjal;" + lineSeparator + "    ";
  protected final String fireEventCall = ".fireEvent( _msg_xjal );";
  protected final String closeBraceLine = lineSeparator + "  }" + lineSeparator;
  protected final String packageKeyword = "package ";
  protected final String semicolonNewline = ";" + lineSeparator;
  protected final String publicClassPrefix = lineSeparator + "public class ";
  protected final String extendsExperiment = " extends ExperimentCompareRuns<";
  protected final String classOpenBrace = "> {";
  /**
   * This emits both the static argument array and an instance initializer. Every generated
   * instance passes that array to setCommandLineArguments_xjal during construction.
   */
  protected final String commandLineArgsBlock = lineSeparator + "  public static String[] COMMAND_LINE_ARGUMENTS_xjal = new String[0];" + lineSeparator + "  {" + lineSeparator + "    setCommandLineArguments_xjal( COMMAND_LINE_ARGUMENTS_xjal );" + lineSeparator + "  }";
  protected final String lineCommentPrefix = lineSeparator + "  // ";
  protected final String databasePrefix = lineSeparator + "  public Database ";
  protected final String databaseInit = " = new Database( this, \"";
  protected final String quoteCommaSep = "\", ";
  protected final String quoteMark = "\"";
  protected final String nullLiteral = "null";
  protected final String nullCommaSep = ", null, ";
  protected final String commaQuote = ", \"";
  protected final String quoteCommaQuote = "\", \"";
  protected final String textFilePrefix = lineSeparator + "  public TextFile ";
  protected final String textFileInit = " = new TextFile( this, \"";
  protected final String createUrlCall = "createURL_xjal(\"";
  protected final String createUrlClose = "\")";
  protected final String excelFilePrefix = lineSeparator + "  public ExcelFile ";
  protected final String excelFileInit = " = new ExcelFile( ";
  protected final String excelThisQuote = ".this, \"";
  /**
   * This identifier must match, letter for letter, the name returned in
   * getElementDescriptorsMethod. The overridden method name there must also stay as written.
   * Changing only one of them breaks the generated class.
   */
  protected final String elementDescriptorsDecl = lineSeparator + "  private static Map<String, IElementDescriptor> elementDesciptors_xjal = createElementDescriptors( ";
  protected final String classEndLine = ".class );" + lineSeparator + "  ";
  /**
   * The name returned here has to be the field declared by elementDescriptorsDecl.
   */
  protected final String getElementDescriptorsMethod = lineSeparator + "  @Override" + lineSeparator +
      "  public Map<String, IElementDescriptor> getElementDesciptors() {" + lineSeparator +
      "    return elementDesciptors_xjal;" + lineSeparator + "  }";
  protected final String staticKeyword = "static ";
  protected final String finalKeyword = "final ";
  protected final String transientKeyword = "transient ";
  protected final String semicolonComment = "; // ";
  protected final String assignNew = " = new ";
  protected final String newCallClose = "();";
  protected final String voidKeyword = "void";
  protected final String paramBodyOpen = " ) { ";
  protected final String closeBraceIndent2 = lineSeparator + "  }";
  protected final String doubleArrayDeclLine = lineSeparator + "  private final static double[] _";
  protected final String argumentsAssign = "_Arguments_xjal = _";
  protected final String argumentsCallSemi = "_Arguments_xjal();";
  /**
   * The array returned here is assigned to the static field named by argumentsAssign and
   * argumentsCallSemi, so the method and field names must share the same prefix.
   */
  protected final String argumentsMethodHeader = "_Arguments_xjal() {" + lineSeparator + "    return new double[] { ";
  protected final String argumentsMethodFooter = " };" + lineSeparator + "  }";
  protected final String valuesAssign = "_Values_xjal = _";
  protected final String valuesCallSemi = "_Values_xjal();";
  protected final String valuesMethodHeader = "_Values_xjal() {" + lineSeparator + "    return new double[] { ";
  protected final String javadocOpen = lineSeparator + lineSeparator + "  /**" + lineSeparator + "   * ";
  protected final String javadocClose = lineSeparator + "   */" + lineSeparator + "  ";
  protected final String tableFunctionFinal = "final TableFunction ";
  protected final String tableFunctionInit = " = new TableFunction( _";
  protected final String argumentsSuffixComma = "_Arguments_xjal, _";
  protected final String valuesSuffixComma = "_Values_xjal, ";
  protected final String indentSeven = lineSeparator + "       ";
  protected final String comma = ",";
  protected final String tableFunctionType = "TableFunction ";
  protected final String finalDoublePrefix = "final double ";
  protected final String tableFunctionGetSignature = "( double x ) { return ";
  protected final String tableFunctionGetBody = ".get( x ); }";
  protected final String indentFour = lineSeparator + "\t\t\t\t";
  protected final String privateStaticFinalPrefix = lineSeparator + "  private final static ";
  protected final String arrayDeclSuffix = "[] _";
  protected final String startsAssign = "_Starts_xjal = _";
  protected final String startsCallSemi = "_Starts_xjal();";
  protected final String startsMethodHeader = "_Starts_xjal() {" + lineSeparator + "    return new ";
  protected final String arrayInitOpen = "[] { ";
  protected final String endsAssign = "_Ends_xjal = _";
  protected final String endsCallSemi = "_Ends_xjal();";
  protected final String spaceOnly = lineSeparator + " ";
  protected final String endsMethodHeader = "_Ends_xjal() {" + lineSeparator + "    return new ";
  protected final String methodFooterTab = " };" + lineSeparator + "  }" + lineSeparator + "\t\t\t";
  protected final String indentTwoTab = lineSeparator + "\t\t";
  protected final String argumentsMethodHeaderShort = "_Arguments_xjal() {" + lineSeparator + "    return new ";
  protected final String valuesMethodHeaderShort = "_Values_xjal() {" + lineSeparator + "    return new ";
  protected final String indentTabs = lineSeparator + lineSeparator + "\t\t\t";
  /**
   * A bare throw would stop the generated instance initializer from completing normally, which
   * Java rejects at compile time. The if (true) wrapper keeps the generated class compilable.
   * Constructing it then fails at run time with this message.
   */
  protected final String customDistErrorHeader = lineSeparator + "  {" + lineSeparator + "    if (true) throw new RuntimeException(\"ERROR in model: custom distribution ";
  protected final String customDistErrorFooter = " has undefined options list and/or options\");" + lineSeparator + "  }";
  protected final String dotChar = ".";
  protected final String javadocOpen2 = lineSeparator + "  /**" + lineSeparator + "   * ";
  protected final String javadocClose2 = lineSeparator + "   */";
  protected final String publicPrefix = lineSeparator + "  public ";
  protected final String startsSuffixArg = "_Starts_xjal, _";
  protected final String endsSuffixArg = "_Ends_xjal, _";
  protected final String valuesName = "_Values_xjal";
  protected final String customDistAbstractType = "CustomDistributionAbstract<";
  protected final String typeSpaceSuffix = "> ";
  protected final String getterMethodBody = "() { return ";
  protected final String closeMethodBody = "); }";
  protected final String publicStaticPrefix = lineSeparator + "  public static ";
  protected final String randomMethodBody = "( Random rng ) { return ";
  protected final String randomMethodClose = "( rng ); }";
  /**
   * The generated call receives this as its first argument, on a new line after the opening
   * parenthesis.
   */
  protected final String thisArgLine = "(" + lineSeparator + "    this, ";
  protected final String commaUnderscorePrefix = ", _";
  protected final String startsCallArg = "_Starts_xjal(), ";
  protected final String endsCallArg = "_Ends_xjal()";
  protected final String valuesCallFalse = "_Values_xjal(), false, ";
  protected final String exceptionsAnnuallyCall = "_ExceptionsAnnually_xjal()";
  protected final String trueComma = "true, ";
  protected final String zeroArgReturnHeader = "() {" + lineSeparator + "    return ";
  protected final String getValueCallClose = ".getValue();" + lineSeparator + "  }";
  protected final String publicDoublePrefix = lineSeparator + "  public Double ";
  protected final String unitsParamReturn = " _units ) {" + lineSeparator + "    return ";
  protected final String getValueUnitsClose = ".getValue( _units );" + lineSeparator + "  }";
  protected final String privateStaticLongPrefix = lineSeparator + "  private static long[] _";
  protected final String longStartsMethodHeader = "_Starts_xjal() {" + lineSeparator + "    return new long[] { ";
  /**
   * Each element is written as a long literal followed by a comma. The trailing comma after the
   * last element is legal in a Java array initializer closed by longArrayClose.
   */
  protected final String longSuffix = "L, ";
  protected final String longArrayClose = "};" + lineSeparator + "  }";
  protected final String longEndsMethodHeader = "_Ends_xjal() {" + lineSeparator + "    return new long[] { ";
  protected final String objectArrayPrefix = lineSeparator + "  private static Object[] _";
  protected final String objectValuesMethodHeader = "_Values_xjal() {" + lineSeparator + "    return new Object[] { ";
  protected final String booleanArrayPrefix = lineSeparator + "  private static boolean[] _";
  protected final String exceptionsMethodHeader = "_ExceptionsAnnually_xjal() {" + lineSeparator + "    return new boolean[] { ";
  protected final String javadocStar = lineSeparator + "   * ";
  protected final String dataSetArrayPrefix = lineSeparator + "  public DataSet[] _ds_";
  protected final String dataSetInitBlock = ";" + lineSeparator + "  {" + lineSeparator + "    _ds_";
  protected final String newDataSetArrayDecl = " = new DataSet[ ";
  protected final String forLoopHeader = " ];" + lineSeparator + "    for (int _i = 0; _i < _ds_";
  /**
   * The anonymous updater can only capture effectively final locals, and _i keeps changing. Each
   * pass therefore copies the index into _idx, so dataset i keeps reading element i.
   */
  protected final String forLoopBody = ".length; _i++) {" + lineSeparator + "      final int _idx = _i;" + lineSeparator + "      _ds_";
  protected final String dataSetNewLine = "[ _i ] = new DataSet( ";
  /**
   * _lastUpdateTime starts as NaN, and NaN == x is always false, so the first update always adds a
   * point. Later calls at the same time() are skipped. This variant is indented for use inside the
   * generated per-index loop.
   */
  protected final String dataUpdaterSetupTime = ", new DataUpdater_xjal() {" + lineSeparator +
      "        double _lastUpdateTime = Double.NaN;" + lineSeparator + "        @Override" + lineSeparator +
      "        public void update( BasicDataSet _d ) {" + lineSeparator +
      "          if ( time() == _lastUpdateTime ) { return; }" + lineSeparator + "          _d.add( time(), ";
  protected final String thisDotPrefix = ".this.";
  /**
   * Element _idx of getData() feeds dataset _idx. The time is recorded only after the add, so an
   * add that throws is retried on the next update.
   */
  protected final String dataGetDataSuffix = ".getData()[ _idx ] );" + lineSeparator +
      "          _lastUpdateTime = time();" + lineSeparator + "        }";
  protected final String dataUpdaterClose = lineSeparator + "      } );" + lineSeparator + "    }" + lineSeparator + "  }";
  protected final String dataSetFieldPrefix = lineSeparator + "  public DataSet _ds_";
  protected final String newDataSetCall = " = new DataSet( ";
  /**
   * This has the same duplicate-time guard as the looped variant, but its indentation fits a
   * single top-level DataSet field.
   */
  protected final String dataUpdaterSetupPlain = ", new DataUpdater_xjal() {" + lineSeparator +
      "    double _lastUpdateTime = Double.NaN;" + lineSeparator + "    @Override" + lineSeparator +
      "    public void update( BasicDataSet _d ) {" + lineSeparator +
      "      if ( time() == _lastUpdateTime ) { return; }" + lineSeparator + "      _d.add( time(), ";
  protected final String dataUpdaterTail = " );" + lineSeparator + "      _lastUpdateTime = time();" + lineSeparator + "    }";
  protected final String dataUpdaterClosePlain = lineSeparator + "  } );";
  /**
   * The generated method has this exact name, which returnDatasetUpdateTime calls. Both must
   * change together.
   */
  protected final String datasetUpdateTimeMethod = lineSeparator + "private double _datasetUpdateTime_xjal() {" + lineSeparator + "\treturn ";
  protected final String datasetUpdateTimeReturn = ";" + lineSeparator + "}";
  protected final String javadocItalicOpen = lineSeparator + "  /**" + lineSeparator + "   * <i>";
  protected final String javadocItalicClose = "</i>" + lineSeparator + "   */";
  protected final String privateDoubleFieldPrefix = lineSeparator + "  private double _";
  protected final String xValueMethodOpen = "_XValue( ";
  protected final String methodOpenBrace = " ) {";
  protected final String returnLine = lineSeparator + "\treturn ";
  protected final String returnDatasetUpdateTime = lineSeparator + "\treturn _datasetUpdateTime_xjal();";
  protected final String javadocSectionNext = lineSeparator + "  }" + lineSeparator + "  /**" + lineSeparator + "   * <i>";
  protected final String yValueMethodOpen = "_YValue( ";
  protected final String returnBlockPrefix = " ) {" + lineSeparator + "    return ";
  protected final String closeDocBlock = lineSeparator + ";" + lineSeparator + "  }" + lineSeparator;
  protected final String publicDataSetPrefix = lineSeparator + "  public DataSet ";
  protected final String publicStatisticsDiscretePrefix = lineSeparator + "  public StatisticsDiscrete ";
  protected final String statisticsDiscreteInit = " = new StatisticsDiscrete(";
  protected final String publicStatisticsContinuousPrefix = lineSeparator + "  public StatisticsContinuous ";
  protected final String statisticsContinuousInit = " = new StatisticsContinuous(";
  /**
   * This is the same NaN-seeded guard, keyed on the x value instead of time. It skips an add only
   * when x equals the previously added x.
   */
  protected final String dataUpdaterXPlain = " new DataUpdater_xjal() {" + lineSeparator +
      "    double _lastUpdateX = Double.NaN;" + lineSeparator + "    @Override" + lineSeparator + "    public void update( ";
  protected final String dataUpdaterIfLine = " _d ) {" + lineSeparator + "      if ( ";
  protected final String dataUpdaterAddLine = " == _lastUpdateX ) { return; }" + lineSeparator + "      _d.add( _";
  protected final String valueSuffixMethod = "_Value()";
  protected final String timeArg = ", time()";
  protected final String lastUpdateXAssign = " );" + lineSeparator + "      _lastUpdateX = ";
  protected final String updaterCloseLine = ";" + lineSeparator + "    }";
  protected final String closeStatsDocBlock = lineSeparator + "  } );" + lineSeparator + "  " + lineSeparator + "  /**" + lineSeparator + "   * <i>";
  protected final String valueMethodBody = "_Value() {" + lineSeparator + "    return ";
  protected final String valueMethodClose = lineSeparator + ";" + lineSeparator + "  }";
  protected final String closeCallSemi = ");";
  protected final String protectedDoubleArrayPrefix = lineSeparator + "  protected static double[] _";
  protected final String envelopesInit = "_envelopes = new double[] {";
  protected final String publicHistogram2DPrefix = lineSeparator + "  public Histogram2DData ";
  protected final String histogram2DInit = " = new Histogram2DData( ";
  protected final String commaSpace = lineSeparator + ", ";
  protected final String envelopesName = "_envelopes";
  protected final String publicHistogramSmartPrefix = lineSeparator + "  public HistogramSmartData ";
  protected final String histogramSmartInit = " = new HistogramSmartData( ";
  protected final String publicHistogramSimplePrefix = lineSeparator + "  public HistogramSimpleData ";
  protected final String histogramSimpleInit = " = new HistogramSimpleData( ";
  /**
   * The histogram form of the x-keyed guard. Its first update always passes because the starting
   * value is NaN.
   */
  protected final String histogramUpdaterX = ", new DataUpdater_xjal() {" + lineSeparator +
      "    double _lastUpdateX = Double.NaN;" + lineSeparator + "    @Override" + lineSeparator +
      "    public void update( HistogramData _d ) {" + lineSeparator + "      if ( ";
  protected final String histogramValueUpdate = "_Value() );" + lineSeparator + "      _lastUpdateX = ";
  /**
   * The caller supplies the updater's parameter type. The guard then follows from
   * dataUpdaterAddHeader.
   */
  protected final String dataUpdaterXHeader = ", new DataUpdater_xjal() {" + lineSeparator +
      "    double _lastUpdateX = Double.NaN;" + lineSeparator + "    @Override" + lineSeparator +
      "    public void update( ";
  protected final String dataUpdaterAddHeader = " == _lastUpdateX ) { return; }" + lineSeparator + "      _d.add( ";
  protected final String xValueName = "_XValue()";
  protected final String zeroLiteral = "0";
  protected final String yValueName = "_YValue()";
  protected final String getDataXValueMethod = lineSeparator + "    @Override" + lineSeparator +
      "    public double getDataXValue() {" + lineSeparator + "      return ";
  protected final String javadocDataComment = lineSeparator + lineSeparator + "  /**" + lineSeparator + "   * <i>";
  protected final String xValueMethodBody = "_XValue() {" + lineSeparator + "    return ";
  protected final String yValueMethodBody = "_YValue() {" + lineSeparator + "    return ";
  protected final String publicViewAreaPrefix = lineSeparator + "  public ViewArea ";
  protected final String viewAreaInit = " = new ViewArea( this, ";
  /**
   * The origin view area is always emitted with coordinates 0, 0. Named areas take their position
   * from the text after viewAreaArgsTail2.
   */
  protected final String originViewAreaField = lineSeparator + "  public ViewArea _origin_VA = new ViewArea( this, \"[";
  protected final String viewAreaArgsTail = "]\", 0, 0, ";
  protected final String publicViewAreaFieldPrefix = lineSeparator + "  public ViewArea _";
  protected final String viewAreaFieldInit = "_VA = new ViewArea( this, \"[";
  protected final String viewAreaArgsTail2 = "]\", ";
  /**
   * Entries are written only when _output is non-null. The count returned by getViewAreasReturn
   * and superViewAreasReturn is produced in both cases, so a null map can be used just to count
   * view areas.
   */
  protected final String getViewAreasMethod = lineSeparator + "  public int getViewAreas(Map<String, ViewArea> _output) {" + lineSeparator + "    if ( _output != null ) {";
  protected final String outputPutPrefix = lineSeparator + "      _output.put( \"";
  protected final String outputPutThisSuffix = "\", this.";
  protected final String getViewAreasReturn = lineSeparator + "    }" + lineSeparator + "    return ";
  /**
   * The result adds this class's own view areas to the superclass's count. For example, 2 local
   * areas plus 3 inherited ones returns 5.
   */
  protected final String superViewAreasReturn = " + super.getViewAreas( _output );" + lineSeparator + "  }";
  protected final String protectedFontPrefix = lineSeparator + "  protected static final Font _";
  protected final String fontAssign = "_Font = ";
  protected final String newFontPrefix = "new Font(\"";
  protected final String protectedColorPrefix = lineSeparator + "  protected static final Color ";
  protected final String customColorsArrayPrefix = lineSeparator + "  @MireMexInternalCodegenAPI" + lineSeparator + "  protected static final Pair<String, Color>[] _";
  /**
   * Java does not allow creating a generic array, so a raw Pair array is created and assigned to
   * the Pair<String, Color>[] field. This produces an unchecked warning, not an error.
   */
  protected final String customColorsInit = "_customColors_xjal = new Pair[] {";
  protected final String pairNewPrefix = lineSeparator + "    new Pair<String, Color>( \"";
  /**
   * Every entry ends with a comma, including the last one. Java allows a trailing comma before the
   * closing brace written by arrayEndBrace.
   */
  protected final String pairClose = " ),";
  protected final String arrayEndBrace = lineSeparator + "  };";
  protected final String javadocBlockOpen = lineSeparator + "  " + lineSeparator + "  /**" + lineSeparator + "   * <i>";
  protected final String privateVoidPrefix = lineSeparator + "  private void _";
  protected final String setDynamicParamsCall = "_SetDynamicParams_xjal( ";
  protected final String shapeParam = " shape";
  protected final String indexParam = ", int index";
  protected final String closeBlockTwo = lineSeparator + "  }" + lineSeparator + "  ";
  protected final String colorRhsSignature = "_ColorRightHandSide( int _index";
  protected final String switchHeader = " ) {" + lineSeparator + "    switch (_index) {";
}
