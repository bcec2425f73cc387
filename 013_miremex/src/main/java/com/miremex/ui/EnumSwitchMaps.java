package com.miremex.ui;

// String constants used to build generated source code.
public class EnumSwitchMaps extends CodeGeneratorBase {
  /**
   * Must be set before an instance is constructed; changing it afterwards leaves existing
   * instances with the separator they already captured.
   */
  protected static String lineSeparatorOverride; // replaces the system line separator when set

  /**
   * Computed once per instance while the object is being built, so it sees lineSeparatorOverride
   * as it was at that moment. This declaration must stay above every field that uses
   * lineSeparator, because instance fields are initialized in textual order.
   */
  public final String lineSeparator = (EnumSwitchMaps.lineSeparatorOverride == null) ? System.getProperties().getProperty("line.separator") : EnumSwitchMaps.lineSeparatorOverride;

  protected final String empty = "";
  /**
   * Same value as lineSeparator, kept under a second name.
   */
  protected final String lineEnd = lineSeparator;
  protected final String javadocOpen = "/**";
  protected final String javadocLine = " * ";
  /**
   * Has a trailing space, so the text appended next sits on the same line as the comment close.
   */
  protected final String javadocClose = " */ ";
  protected final String serialVersionDecl = "private static final long serialVersionUID = ";
  /**
   * The L suffix makes the emitted serialVersionUID value a long literal. The trailing semicolon
   * ends the declaration started by serialVersionDecl.
   */
  protected final String longTypeSuffix = "L;";
  protected final String angleOpen = "<";
  /**
   * Includes a trailing space; comma2 is the bare form without one.
   */
  protected final String comma = ", ";
  protected final String space = " ";
  protected final String angleClose = ">";
  /**
   * Fields built from lineSeparator plus spaces or tabs start a new line at a fixed indent:
   * indent1 uses 4 spaces, indent2 6, indent4 8, indent5 10 and indent7 7.
   */
  protected final String indent1 = new StringBuilder(String.valueOf(lineSeparator)).append("    ").toString();
  protected final String shapePrefix = "shape.";
  protected final String setPrefix = "set";
  protected final String openParen = "(";
  protected final String closeCallLine = new StringBuilder(String.valueOf(lineSeparator)).append(");").toString();
  protected final String openBraceIndent = new StringBuilder(String.valueOf(lineSeparator)).append("    {").toString();
  protected final String indent2 = new StringBuilder(String.valueOf(lineSeparator)).append("      ").toString();
  protected final String minDeclLine = new StringBuilder(String.valueOf(lineSeparator)).append("      double _min = ").toString();
  protected final String semicolon = ";";
  protected final String getMinCall = "getMin();";
  protected final String maxDeclLine = new StringBuilder(String.valueOf(lineSeparator)).append("      double _max = ").toString();
  protected final String getMaxCall = "getMax();";
  /**
   * Starts without a line separator, so the caller must already have ended the previous line. The
   * "    }" closes the block opened by openBraceIndent.
   */
  protected final String setRangeFooter = new StringBuilder("setRange( _min, _max );").append(lineSeparator).append("    }").toString();
  protected final String visibleDeclLine = new StringBuilder(String.valueOf(lineSeparator)).append("    boolean _visible = ").toString();
  protected final String underscore = "_";
  protected final String visibleSuffix = "_Visible();";
  protected final String semicolonLine = new StringBuilder(String.valueOf(lineSeparator)).append(";").toString();
  /**
   * Uses a space-and-tab indent; blockEndTab carries the same " \t" indent for the closing brace
   * of the if block opened here.
   */
  protected final String setVisibleBlock = new StringBuilder("setVisible( _visible );").append(lineSeparator).append(" \tif ( _visible ) {").toString();
  protected final String forLoopStart = new StringBuilder(String.valueOf(lineSeparator)).append("    for (int indexPt = 0; indexPt < ").toString();
  protected final String forLoopHeadTail = new StringBuilder("getNPoints(); indexPt++) {").append(lineSeparator).append("      ").toString();
  protected final String setPointDxPrefix = "setPointDx( indexPt, ";
  protected final String pointDxEnd = new StringBuilder(String.valueOf(lineSeparator)).append(");").append(lineSeparator).append("     }").toString();
  protected final String setPointDyPrefix = "setPointDy( indexPt, ";
  protected final String pointDyEnd = new StringBuilder(String.valueOf(lineSeparator)).append(");").append(lineSeparator).append("    }").toString();
  protected final String setPointDzPrefix = "setPointDz( indexPt, ";
  protected final String valueDeclBlock = new StringBuilder(String.valueOf(lineSeparator)).append("    {").append(lineSeparator).append("      double value = ").toString();
  protected final String percentDeclBlock = new StringBuilder("getValue();").append(lineSeparator).append("      int percent = ").toString();
  protected final String getPercentCall = "getPercent();";
  protected final String blockEnd = new StringBuilder(String.valueOf(lineSeparator)).append("    }").toString();
  protected final String blockEndTab = new StringBuilder(String.valueOf(lineSeparator)).append(" \t}").toString();
  protected final String assignOp = " = ";
  protected final String hyperArrayNew = "new HyperArray( new double[] ";
  protected final String argsClose = " )";
  protected final String convertToOpen = ".convertTo( ";
  protected final String closeParenSemi = " );";
  protected final String returnKeyword = "return ";
  protected final String doubleType = "double ";
  protected final String nullStatement = "null;";
  protected final String lambdaArrow = " -> ";
  protected final String openBrace = "{";
  protected final String doubleValueDecl = "double _value = ";
  protected final String valueAssign = "_value = ";
  protected final String convertToValue = ".convertTo( _value, ";
  protected final String returnValueStmt = "return _value;";
  protected final String closeBraceSemi = "};";
  protected final String objectType = "Object";
  protected final String indentTabs3 = new StringBuilder(String.valueOf(lineSeparator)).append("\t\t\t").toString();
  protected final String setCallOpen = ".set( ";
  protected final String indent4 = new StringBuilder(String.valueOf(lineSeparator)).append("        ").toString();
  protected final String setUnderscorePrefix = "set_";
  protected final String openParenSpace = "( ";
  protected final String parseDoubleExpr = "Double.parseDouble(value)";
  protected final String parseIntExpr = "Integer.parseInt(value)";
  protected final String valueName = "value";
  protected final String stringValueOfExpr = "String.valueOf(value)";
  protected final String intCastExpr = "(int) value";
  protected final String blockCommentOpen = " /* ";
  protected final String blockCommentClose = " */";
  protected final String openBraceSpace = " {";
  protected final String indent5 = new StringBuilder(String.valueOf(lineSeparator)).append("          ").toString();
  protected final String selfThisPrefix = " self = this.";
  protected final String getIndexExpr = ".get( index )";
  /**
   * Ends the expression and the enclosing brace on one new line.
   */
  protected final String oneLineEnd = new StringBuilder(String.valueOf(lineSeparator)).append(";}").toString();
  protected final String indentTwo = new StringBuilder(String.valueOf(lineSeparator)).append("  ").toString();
  protected final String colorFieldDecl = new StringBuilder(String.valueOf(lineSeparator)).append("  protected static final Color _").toString();
  protected final String overrideAnnotation2 = new StringBuilder(String.valueOf(lineSeparator)).append("  @Override").toString();
  protected final String publicVoidDecl = new StringBuilder(String.valueOf(lineSeparator)).append("  public void ").toString();
  /**
   * The parameter names _msg_xjal and _sender_xjal are referenced by name in superOnReceiveCall,
   * msgVarSemi, senderVarLine and fireEventCall; renaming one means renaming all of them.
   */
  protected final String onReceiveSignature = "( Object _msg_xjal, Agent _sender_xjal ) {";
  protected final String superOnReceiveCall = new StringBuilder(String.valueOf(lineSeparator)).append("    super.onReceive( _msg_xjal, _sender_xjal );").toString();
  protected final String msgAssign = " msg = ";
  protected final String closeParenGap = ") ";
  protected final String msgVarSemi = "_msg_xjal;";
  protected final String senderAssign = " sender = ";
  protected final String senderVarLine = new StringBuilder("_sender_xjal;").append(lineSeparator).append("    ").toString();
  protected final String fireEventCall = ".fireEvent( _msg_xjal );";
  protected final String methodCloseLine = new StringBuilder(String.valueOf(lineSeparator)).append("  }").append(lineSeparator).toString();
  protected final String packageKeyword = "package ";
  protected final String semicolonNewline = new StringBuilder(";").append(lineSeparator).toString();
  /**
   * Starts with two separators, so a blank line follows the package statement written with
   * semicolonNewline.
   */
  protected final String importBlock = new StringBuilder(String.valueOf(lineSeparator)).append(lineSeparator).append("import com.opttek.optquest.*;").append(lineSeparator).append("import com.miremex.engine.optimization.*;").append(lineSeparator).toString();
  protected final String publicClassKeyword = new StringBuilder(String.valueOf(lineSeparator)).append("public class ").toString();
  protected final String extendsExperimentOpt = " extends ExperimentOptimization<";
  protected final String angleBraceOpen = "> {";
  /**
   * Emits an empty argument array plus an instance initializer block, so every generated
   * experiment passes COMMAND_LINE_ARGUMENTS_xjal to setCommandLineArguments_xjal when it is
   * constructed.
   */
  protected final String commandLineArgsBlock = new StringBuilder(String.valueOf(lineSeparator)).append("  public static String[] COMMAND_LINE_ARGUMENTS_xjal = new String[0];").append(lineSeparator).append("  {").append(lineSeparator).append("    setCommandLineArguments_xjal( COMMAND_LINE_ARGUMENTS_xjal );").append(lineSeparator).append("  }").toString();
  protected final String lineCommentPrefix = new StringBuilder(String.valueOf(lineSeparator)).append("  // ").toString();
  protected final String databaseDeclPrefix = new StringBuilder(String.valueOf(lineSeparator)).append("  public Database ").toString();
  /**
   * Opens a Java string literal in the generated code; the caller must close it, for example with
   * quoteCommaSep or quoteChar.
   */
  protected final String databaseNewPrefix = " = new Database( this, \"";
  protected final String quoteCommaSep = "\", ";
  protected final String quoteChar = "\"";
  protected final String nullLiteral = "null";
  protected final String nullArgSep = ", null, ";
  protected final String commaQuoteOpen = ", \"";
  protected final String quoteCommaQuote = "\", \"";
  protected final String textFileDeclPrefix = new StringBuilder(String.valueOf(lineSeparator)).append("  public TextFile ").toString();
  /**
   * Opens a string literal just as databaseNewPrefix does; the caller must emit the closing quote.
   */
  protected final String textFileNewPrefix = " = new TextFile( this, \"";
  /**
   * The generated call's argument is a string literal that quoteCloseParen closes.
   */
  protected final String createUrlCallOpen = "createURL_xjal(\"";
  protected final String quoteCloseParen = "\")";
  protected final String excelFileDeclPrefix = new StringBuilder(String.valueOf(lineSeparator)).append("  public ExcelFile ").toString();
  protected final String excelFileNewPrefix = " = new ExcelFile( ";
  protected final String outerThisQuote = ".this, \"";
  protected final String elementDescriptorsDecl = new StringBuilder(String.valueOf(lineSeparator)).append("  private static Map<String, IElementDescriptor> elementDesciptors_xjal = createElementDescriptors( ").toString();
  protected final String classLiteralClose = new StringBuilder(".class );").append(lineSeparator).append("  ").toString();
  protected final String elementDescriptorsGetter = new StringBuilder(String.valueOf(lineSeparator)).append("  @Override").append(lineSeparator).append("  public Map<String, IElementDescriptor> getElementDesciptors() {").append(lineSeparator).append("    return elementDesciptors_xjal;").append(lineSeparator).append("  }").toString();
  protected final String staticKeyword = "static ";
  protected final String finalKeyword = "final ";
  protected final String transientKeyword = "transient ";
  protected final String semicolonComment = "; // ";
  protected final String newAssign = " = new ";
  protected final String emptyCtorCall = "();";
  protected final String voidType = "void";
  protected final String paramBlockOpen = " ) { ";
  protected final String closeMethodLine = new StringBuilder(String.valueOf(lineSeparator)).append("  }").toString();
  protected final String doubleArrayFieldDecl = new StringBuilder(String.valueOf(lineSeparator)).append("  private final static double[] _").toString();
  protected final String argumentsAssign = "_Arguments_xjal = _";
  protected final String argumentsCall = "_Arguments_xjal();";
  /**
   * The generated array is returned from a method and assigned once to the static final field
   * declared with doubleArrayFieldDecl. The name between them must match, so "_x_Arguments_xjal"
   * is declared and called consistently.
   */
  protected final String argumentsMethodHead = new StringBuilder("_Arguments_xjal() {").append(lineSeparator).append("    return new double[] { ").toString();
  protected final String arrayMethodTail = new StringBuilder(" };").append(lineSeparator).append("  }").toString();
  protected final String valuesAssign = "_Values_xjal = _";
  protected final String valuesCall = "_Values_xjal();";
  protected final String valuesMethodHead = new StringBuilder("_Values_xjal() {").append(lineSeparator).append("    return new double[] { ").toString();
  protected final String javadocStartBlock = new StringBuilder(String.valueOf(lineSeparator)).append(lineSeparator).append("  /**").append(lineSeparator).append("   * ").toString();
  protected final String javadocEndBlock = new StringBuilder(String.valueOf(lineSeparator)).append("   */").append(lineSeparator).append("  ").toString();
  protected final String tableFunctionFinalDecl = "final TableFunction ";
  protected final String tableFunctionNew = " = new TableFunction( _";
  protected final String argumentsCommaSep = "_Arguments_xjal, _";
  protected final String valuesCommaSep = "_Values_xjal, ";
  protected final String indent7 = new StringBuilder(String.valueOf(lineSeparator)).append("       ").toString();
  /**
   * No trailing space, unlike comma.
   */
  protected final String comma2 = ",";
  protected final String tableFunctionType = "TableFunction ";
  protected final String finalDoubleDecl = "final double ";
  protected final String tableFunctionGetHead = "( double x ) { return ";
  protected final String tableFunctionGetTail = ".get( x ); }";
  protected final String indentTabs4 = new StringBuilder(String.valueOf(lineSeparator)).append("\t\t\t\t").toString();
  protected final String privateStaticFinalDecl = new StringBuilder(String.valueOf(lineSeparator)).append("  private final static ").toString();
  protected final String arrayFieldSuffix = "[] _";
  protected final String startsAssign = "_Starts_xjal = _";
  protected final String startsCall = "_Starts_xjal();";
  /**
   * Unlike argumentsMethodHead, this leaves the element type open; the caller appends it followed
   * by arrayInitOpen.
   */
  protected final String startsMethodHead = new StringBuilder("_Starts_xjal() {").append(lineSeparator).append("    return new ").toString();
  protected final String arrayInitOpen = "[] { ";
  protected final String endsAssign = "_Ends_xjal = _";
  protected final String endsCall = "_Ends_xjal();";
  /**
   * A newline followed by a single space.
   */
  protected final String indentOne = new StringBuilder(String.valueOf(lineSeparator)).append(" ").toString();
  protected final String endsMethodHead = new StringBuilder("_Ends_xjal() {").append(lineSeparator).append("    return new ").toString();
  /**
   * Ends with a newline and three tabs, so text appended next starts on an indented line.
   */
  protected final String endsMethodTail = new StringBuilder(" };").append(lineSeparator).append("  }").append(lineSeparator).append("\t\t\t").toString();
  protected final String indentTabs2 = new StringBuilder(String.valueOf(lineSeparator)).append("\t\t").toString();
  protected final String argumentsReturnHead = new StringBuilder("_Arguments_xjal() {").append(lineSeparator).append("    return new ").toString();
  protected final String valuesReturnHead = new StringBuilder("_Values_xjal() {").append(lineSeparator).append("    return new ").toString();
  protected final String doubleNewlineTabs = new StringBuilder(String.valueOf(lineSeparator)).append(lineSeparator).append("\t\t\t").toString();
  /**
   * The generated initializer wraps the throw in "if (true)" because Java rejects an initializer
   * block that cannot complete normally; a bare throw there would make the generated class fail to
   * compile. The distribution name goes between this string and customDistThrowTail, which closes
   * the message literal.
   */
  protected final String customDistThrowHead = new StringBuilder(String.valueOf(lineSeparator)).append("  {").append(lineSeparator).append("    if (true) throw new RuntimeException(\"ERROR in model: custom distribution ").toString();
  protected final String customDistThrowTail = new StringBuilder(" has undefined options list and/or options\");").append(lineSeparator).append("  }").toString();
  protected final String dot = ".";
  protected final String javadocOpenBlock = new StringBuilder(String.valueOf(lineSeparator)).append("  /**").append(lineSeparator).append("   * ").toString();
  protected final String javadocCloseLine = new StringBuilder(String.valueOf(lineSeparator)).append("   */").toString();
  protected final String publicPrefix = new StringBuilder(String.valueOf(lineSeparator)).append("  public ").toString();
  protected final String startsCommaSep = "_Starts_xjal, _";
  protected final String endsCommaSep = "_Ends_xjal, _";
  protected final String valuesName = "_Values_xjal";
  protected final String customDistAbstractOpen = "CustomDistributionAbstract<";
  protected final String angleSpace = "> ";
  protected final String returnGetterHead = "() { return ";
  protected final String callEndBrace = "); }";
  protected final String publicStaticPrefix = new StringBuilder(String.valueOf(lineSeparator)).append("  public static ").toString();
  protected final String randomFactoryHead = "( Random rng ) { return ";
  protected final String randomFactoryTail = "( rng ); }";
  protected final String thisArgLine = new StringBuilder("(").append(lineSeparator).append("    this, ").toString();
  protected final String commaUnderscore = ", _";
  protected final String startsCallComma = "_Starts_xjal(), ";
  protected final String endsCallName = "_Ends_xjal()";
  protected final String valuesCallFalse = "_Values_xjal(), false, ";
  protected final String exceptionsAnnuallyCall = "_ExceptionsAnnually_xjal()";
  protected final String trueComma = "true, ";
  protected final String getterBodyHead = new StringBuilder("() {").append(lineSeparator).append("    return ").toString();
  protected final String getValueCallClose = new StringBuilder(".getValue();").append(lineSeparator).append("  }").toString();
  protected final String publicDoubleDecl = new StringBuilder(String.valueOf(lineSeparator)).append("  public Double ").toString();
  protected final String unitsParamHead = new StringBuilder(" _units ) {").append(lineSeparator).append("    return ").toString();
  protected final String getValueUnitsCall = new StringBuilder(".getValue( _units );").append(lineSeparator).append("  }").toString();
  protected final String longArrayFieldDecl = new StringBuilder(String.valueOf(lineSeparator)).append("  private static long[] _").toString();
  protected final String startsLongHead = new StringBuilder("_Starts_xjal() {").append(lineSeparator).append("    return new long[] { ").toString();
  /**
   * The L suffix makes each emitted element a long literal, so values outside the int range still
   * compile inside the long[] initializer.
   */
  protected final String longComma = "L, ";
  protected final String arrayCloseLine = new StringBuilder("};").append(lineSeparator).append("  }").toString();
  protected final String endsLongHead = new StringBuilder("_Ends_xjal() {").append(lineSeparator).append("    return new long[] { ").toString();
  protected final String objectArrayFieldDecl = new StringBuilder(String.valueOf(lineSeparator)).append("  private static Object[] _").toString();
  protected final String valuesObjectHead = new StringBuilder("_Values_xjal() {").append(lineSeparator).append("    return new Object[] { ").toString();
  protected final String booleanArrayFieldDecl = new StringBuilder(String.valueOf(lineSeparator)).append("  private static boolean[] _").toString();
  protected final String exceptionsHead = new StringBuilder("_ExceptionsAnnually_xjal() {").append(lineSeparator).append("    return new boolean[] { ").toString();
  protected final String javadocStarLine = new StringBuilder(String.valueOf(lineSeparator)).append("   * ").toString();
  protected final String dataSetArrayDecl = new StringBuilder(String.valueOf(lineSeparator)).append("  public DataSet[] _ds_").toString();
  /**
   * Completes the DataSet[] declaration from dataSetArrayDecl, then opens an instance initializer
   * that fills the array. The array's name goes between this string and dataSetArrayNew.
   */
  protected final String dataSetArrayInitHead = new StringBuilder(";").append(lineSeparator).append("  {").append(lineSeparator).append("    _ds_").toString();
  protected final String dataSetArrayNew = " = new DataSet[ ";
  /**
   * The loop bound is the array's length, so it follows whatever size was given after
   * dataSetArrayNew.
   */
  protected final String dataSetLoopHead = new StringBuilder(" ];").append(lineSeparator).append("    for (int _i = 0; _i < _ds_").toString();
  /**
   * The generated loop copies _i into the final _idx because the anonymous DataUpdater_xjal can
   * only capture effectively final locals, and _i changes on each pass. Each updater then reads
   * its own element through getData()[ _idx ].
   */
  protected final String dataSetLoopBody = new StringBuilder(".length; _i++) {").append(lineSeparator).append("      final int _idx = _i;").append(lineSeparator).append("      _ds_").toString();
  protected final String dataSetElementNew = "[ _i ] = new DataSet( ";
  /**
   * _lastUpdateTime starts as NaN, and NaN never compares equal, so the first update always adds a
   * point. Later calls at the same model time return early; for example, two updates at time 5.0
   * add only one point.
   */
  protected final String dataUpdaterAnonBlock = new StringBuilder(", new DataUpdater_xjal() {").append(lineSeparator).append("        double _lastUpdateTime = Double.NaN;").append(lineSeparator).append("        @Override").append(lineSeparator).append("        public void update( BasicDataSet _d ) {").append(lineSeparator).append("          if ( time() == _lastUpdateTime ) { return; }").append(lineSeparator).append("          _d.add( time(), ").toString();
  protected final String outerThisDot = ".this.";
  protected final String getDataIndexTail = new StringBuilder(".getData()[ _idx ] );").append(lineSeparator).append("          _lastUpdateTime = time();").append(lineSeparator).append("        }").toString();
  /**
   * Closes, in order, the anonymous updater call, the for loop and the initializer block opened by
   * dataSetArrayInitHead.
   */
  protected final String dataSetLoopEnd2 = new StringBuilder(String.valueOf(lineSeparator)).append("      } );").append(lineSeparator).append("    }").append(lineSeparator).append("  }").toString();
  protected final String dataSetFieldDecl = new StringBuilder(String.valueOf(lineSeparator)).append("  public DataSet _ds_").toString();
  protected final String dataSetNewCall = " = new DataSet( ";
  /**
   * Single-DataSet form of the updater in dataUpdaterAnonBlock, with four spaces less indentation
   * because it is not nested inside a loop.
   */
  protected final String dataUpdaterSimpleBlock = new StringBuilder(", new DataUpdater_xjal() {").append(lineSeparator).append("    double _lastUpdateTime = Double.NaN;").append(lineSeparator).append("    @Override").append(lineSeparator).append("    public void update( BasicDataSet _d ) {").append(lineSeparator).append("      if ( time() == _lastUpdateTime ) { return; }").append(lineSeparator).append("      _d.add( time(), ").toString();
  protected final String dataUpdateEnd = new StringBuilder(" );").append(lineSeparator).append("      _lastUpdateTime = time();").append(lineSeparator).append("    }").toString();
  protected final String dataUpdaterClose = new StringBuilder(String.valueOf(lineSeparator)).append("  } );").toString();
  /**
   * Generated helper that returns the dataset update time; tabReturnDatasetUpdateTime emits calls
   * to it.
   */
  protected final String datasetUpdateTimeHead = new StringBuilder(String.valueOf(lineSeparator)).append("private double _datasetUpdateTime_xjal() {").append(lineSeparator).append("\treturn ").toString();
  protected final String datasetUpdateTimeTail = new StringBuilder(";").append(lineSeparator).append("}").toString();
  protected final String javadocItalicOpen = new StringBuilder(String.valueOf(lineSeparator)).append("  /**").append(lineSeparator).append("   * <i>").toString();
  protected final String javadocItalicClose = new StringBuilder("</i>").append(lineSeparator).append("   */").toString();
  protected final String privateDoubleFieldPrefix = new StringBuilder(String.valueOf(lineSeparator)).append("  private double _").toString();
  protected final String xValueCallOpen = "_XValue( ";
  protected final String paramBlockEnd = " ) {";
  protected final String tabReturn = new StringBuilder(String.valueOf(lineSeparator)).append("\treturn ").toString();
  protected final String tabReturnDatasetUpdateTime = new StringBuilder(String.valueOf(lineSeparator)).append("\treturn _datasetUpdateTime_xjal();").toString();
  /**
   * Closes one generated method and opens the italic javadoc of the next in a single piece.
   */
  protected final String closeAndJavadocStart = new StringBuilder(String.valueOf(lineSeparator)).append("  }").append(lineSeparator).append("  /**").append(lineSeparator).append("   * <i>").toString();
  protected final String yValueCallOpen = "_YValue( ";
  protected final String yValueBodyHead = new StringBuilder(" ) {").append(lineSeparator).append("    return ").toString();
  /**
   * The leading separator puts the semicolon on its own line, so the appended expression may span
   * several lines.
   */
  protected final String yValueBodyTail = new StringBuilder(String.valueOf(lineSeparator)).append(";").append(lineSeparator).append("  }").append(lineSeparator).toString();
  protected final String publicDataSetPrefix = new StringBuilder(String.valueOf(lineSeparator)).append("  public DataSet ").toString();
  protected final String publicStatsDiscreteDecl = new StringBuilder(String.valueOf(lineSeparator)).append("  public StatisticsDiscrete ").toString();
  protected final String statsDiscreteNew = " = new StatisticsDiscrete(";
  protected final String publicStatsContinuousDecl = new StringBuilder(String.valueOf(lineSeparator)).append("  public StatisticsContinuous ").toString();
  protected final String statsContinuousNew = " = new StatisticsContinuous(";
  /**
   * Same one-point-per-value guard as the time-based updaters, but keyed on the caller-supplied x
   * expression. The NaN start value lets the first call through.
   */
  protected final String dataUpdaterXAnonHead = new StringBuilder(" new DataUpdater_xjal() {").append(lineSeparator).append("    double _lastUpdateX = Double.NaN;").append(lineSeparator).append("    @Override").append(lineSeparator).append("    public void update( ").toString();
  protected final String dataUpdaterXParamHead = new StringBuilder(" _d ) {").append(lineSeparator).append("      if ( ").toString();
  /**
   * The expression compared here must be the same one later stored by lastUpdateXAssign; otherwise
   * the duplicate check never matches.
   */
  protected final String lastUpdateXCheck = new StringBuilder(" == _lastUpdateX ) { return; }").append(lineSeparator).append("      _d.add( _").toString();
  protected final String valueCallName = "_Value()";
  protected final String timeArg = ", time()";
  protected final String lastUpdateXAssign = new StringBuilder(" );").append(lineSeparator).append("      _lastUpdateX = ").toString();
  protected final String dataUpdaterXEnd = new StringBuilder(";").append(lineSeparator).append("    }").toString();
  /**
   * Closes the anonymous updater call, leaves a blank indented line, and opens the next italic
   * javadoc.
   */
  protected final String dataUpdaterXCloseJavadoc = new StringBuilder(String.valueOf(lineSeparator)).append("  } );").append(lineSeparator).append("  ").append(lineSeparator).append("  /**").append(lineSeparator).append("   * <i>").toString();
  protected final String valueGetterHead = new StringBuilder("_Value() {").append(lineSeparator).append("    return ").toString();
  /**
   * As with yValueBodyTail, the semicolon goes on a new line after the returned expression.
   */
  protected final String valueGetterTail = new StringBuilder(String.valueOf(lineSeparator)).append(";").append(lineSeparator).append("  }").toString();
  protected final String closeParenSemiPlain = ");";
}
