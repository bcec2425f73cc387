/*
 * Holds, as per-instance final strings, the text fragments from which generated Java source is
 * assembled, plus static tables that turn enum constants into fixed case numbers. The fragments
 * that break lines do so with the lineSeparator chosen when the instance is built, so one instance
 * emits source with a single, consistent line ending. withLineSeparator sets a static override,
 * constructs an instance whose field initializers read it, then clears it again. Each of the five
 * switch-table methods builds its int array on first call and caches it in a volatile static field
 * for later calls.
 */
package com.miremex.ui;

import com.miremex.objectmodel.elements.experiment.RandomNumberGenerationType;
import com.miremex.objectmodel.elements.graphical.CustomDistributionDefinitionTypeEnum;
import com.miremex.objectmodel.elements.graphical.connectivity.DatabaseTypeEnum;
import com.miremex.objectmodel.elements.graphical.connectivity.TextFileTypeEnum;

/**
 * Fields are instance finals rather than static constants because many of them concatenate
 * lineSeparator, which is only known once an instance is constructed; each instance therefore
 * builds its own copies of those strings.
 */
public class CodeTemplates2 extends CodeGeneratorBase {
  /**
   * Non-null only while withLineSeparator is constructing an instance; any other construction sees
   * null and falls back to the system property.
   */
  protected static String lineSeparatorOverride;

  /**
   * Evaluated once per instance, before the fields below it: Java runs instance field initializers
   * in textual order, so any field that concatenates lineSeparator has to be declared after this
   * one. With no override, a Windows JVM yields carriage return plus line feed and Linux a single
   * line feed.
   */
  public final String lineSeparator = lineSeparatorOverride == null ? System.getProperties().getProperty("line.separator") : lineSeparatorOverride;

  /* Constants */
  protected final String empty = "";
  protected final String lineBreak = lineSeparator;
  /**
   * Doc comment pieces: docCommentOpen, one docCommentLinePrefix per text line, then
   * docCommentClose, which carries a trailing space so text following on the same line is not
   * glued to the closing marker.
   */
  protected final String docCommentOpen = "/**";
  protected final String docCommentLinePrefix = " * ";
  protected final String docCommentClose = " */ ";
  /**
   * Joined as serialVersionUidDecl, a number, then descriptorEnd; with 1 this yields "private
   * static final long serialVersionUID = 1L;", the L making the literal a long.
   */
  protected final String serialVersionUidDecl = "private static final long serialVersionUID = ";
  protected final String descriptorEnd = "L;";
  /**
   * genericOpen, names separated by listSeparator, and genericClose form a type-argument list,
   * e.g. "<Agent, Double>".
   */
  protected final String genericOpen = "<";
  protected final String listSeparator = ", ";
  protected final String space = " ";
  protected final String genericClose = ">";
  /**
   * Starts a new line indented by four spaces, the body indent used by most method fragments
   * below.
   */
  protected final String blockIndent = lineSeparator + "    ";
  protected final String shapePrefix = "shape.";
  protected final String setPrefix = "set";
  protected final String openParen = "(";
  protected final String closeCallLine = lineSeparator + ");";
  protected final String openBlock = lineSeparator + "    {";
  protected final String indentSix = lineSeparator + "      ";
  /**
   * With openBlock before it and setRangeLine after, this builds a braced block that reads bounds
   * into _min and _max and then calls setRange; e.g. minDeclLine + shapePrefix + getMinCall gives
   * a new line holding "double _min = shape.getMin();" at six-space indent. The braces keep _min
   * and _max local, so the block can be repeated within one method.
   */
  protected final String minDeclLine = lineSeparator + "      double _min = ";
  protected final String semicolon = ";";
  protected final String getMinCall = "getMin();";
  protected final String maxDeclLine = lineSeparator + "      double _max = ";
  protected final String getMaxCall = "getMax();";
  protected final String setRangeLine = "setRange( _min, _max );" + lineSeparator + "    }";
  protected final String visibleDeclLine = lineSeparator + "    boolean _visible = ";
  protected final String underscore = "_";
  protected final String visibleSuffix = "_Visible();";
  protected final String semicolonLine = lineSeparator + ";";
  /**
   * Ends by opening an if block on _visible, so code emitted after it runs only when the shape is
   * visible; that brace is left open and has to be closed by a later fragment such as
   * closeBraceTab.
   */
  protected final String setVisibleLine = "setVisible( _visible );" + lineSeparator + " \tif ( _visible ) {";
  /**
   * pointLoopHeader, a receiver such as shapePrefix, and pointLoopBody give "for (int indexPt = 0;
   * indexPt < shape.getNPoints(); indexPt++) {"; the setPointD* prefixes then take indexPt as
   * their first argument.
   */
  protected final String pointLoopHeader = lineSeparator + "    for (int indexPt = 0; indexPt < ";
  protected final String pointLoopBody = "getNPoints(); indexPt++) {" + lineSeparator + "      ";
  protected final String setPointDxPrefix = "setPointDx( indexPt, ";
  /**
   * Closes the setPointDx call and the point loop; pointDxLineEnd indents the brace by five spaces
   * and pointDyLineEnd by four, a difference only in layout.
   */
  protected final String pointDxLineEnd = lineSeparator + ");" + lineSeparator + "     }";
  protected final String setPointDyPrefix = "setPointDy( indexPt, ";
  protected final String pointDyLineEnd = lineSeparator + ");" + lineSeparator + "    }";
  protected final String setPointDzPrefix = "setPointDz( indexPt, ";
  /**
   * percentBlockStart, an expression and percentDeclLine read getValue() into value and start an
   * int percent declaration that getPercentCall completes; the surrounding braces keep both locals
   * private to the block.
   */
  protected final String percentBlockStart = lineSeparator + "    {" + lineSeparator + "      double value = ";
  protected final String percentDeclLine = "getValue();" + lineSeparator + "      int percent = ";
  protected final String getPercentCall = "getPercent();";
  protected final String closeBraceIndent = lineSeparator + "    }";
  protected final String closeBraceTab = lineSeparator + " \t}";
  protected final String assignOp = " = ";
  /**
   * Same text as hyperArrayPrefix further down; either one leaves "new HyperArray( new double[] "
   * waiting for an array initializer and closeParenSpace.
   */
  protected final String hyperArrayNew = "new HyperArray( new double[] ";
  protected final String closeParenSpace = " )";
  protected final String convertToCall = ".convertTo( ";
  protected final String closeParenSemi = " );";
  protected final String returnKeyword = "return ";
  protected final String doubleKeyword = "double ";
  protected final String nullSemi = "null;";
  /**
   * Pieces of a block lambda that converts a value: after the arrow, openBrace and doubleValueDecl
   * with an expression, then valueAssign, an expression and convertToValue reassign _value with
   * its converted form before returnValueLine returns it; closeLambda ends the lambda and its
   * statement with "};".
   */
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
  /**
   * Expressions applied to a variable named value (valueName): parsing it as a double or int,
   * turning it into a String, or narrowing it with an int cast; Double.parseDouble and
   * Integer.parseInt throw NumberFormatException on text that is not a number.
   */
  protected final String parseDoubleExpr = "Double.parseDouble(value)";
  protected final String parseIntExpr = "Integer.parseInt(value)";
  protected final String valueName = "value";
  protected final String valueOfExpression = "String.valueOf(value)";
  protected final String intCastValue = "(int) value";
  protected final String blockCommentOpen = " /* ";
  protected final String blockCommentClose = " */";
  protected final String spaceOpenBrace = " {";
  protected final String indentTen = lineSeparator + "          ";
  /**
   * Declares a local named self bound to a field of this; with a type before it and getIndexCall
   * after a field name, e.g. "Agent self = this.items.get( index )" reads one element.
   */
  protected final String selfAssignPrefix = " self = this.";
  protected final String getIndexCall = ".get( index )";
  protected final String semicolonBraceLine = lineSeparator + ";}";
  protected final String indentTwo = lineSeparator + "  ";
  /**
   * Starts a static final Color constant whose name gets a leading underscore, so a following "red
   * = ..." declares _red.
   */
  protected final String colorFieldPrefix = lineSeparator + "  protected static final Color _";
  protected final String overrideAnnotationLine = lineSeparator + "  @Override";
  protected final String publicVoidPrefix = lineSeparator + "  public void ";
  /**
   * Handler signature with fixed parameter names; superOnReceiveLine, msgArgSuffix,
   * senderArgSuffix and fireEventCall all refer to _msg_xjal and _sender_xjal, so renaming them
   * here means renaming them in those fragments too.
   */
  protected final String onReceiveSignature = "( Object _msg_xjal, Agent _sender_xjal ) {";
  protected final String superOnReceiveLine = lineSeparator + "    super.onReceive( _msg_xjal, _sender_xjal );";
  /**
   * With openParen, a type and castClose, msgArgSuffix completes a cast of the raw message, e.g.
   * type T gives " msg = (T) _msg_xjal;".
   */
  protected final String msgAssign = " msg = ";
  protected final String castClose = ") ";
  protected final String msgArgSuffix = "_msg_xjal;";
  protected final String senderAssign = " sender = ";
  /**
   * Ends the sender cast and moves to a fresh four-space-indented line, ready for the statement
   * that follows.
   */
  protected final String senderArgSuffix = "_sender_xjal;" + lineSeparator + "    ";
  protected final String fireEventCall = ".fireEvent( _msg_xjal );";
  protected final String closeBraceLine = lineSeparator + "  }" + lineSeparator;
  protected final String packageKeyword = "package ";
  protected final String semicolonNewline = ";" + lineSeparator;
  /**
   * publicClassPrefix, a class name, extendsExperiment, a root type and classOpenBrace give e.g.
   * "public class Compare extends ExperimentCompareRuns<Main> {".
   */
  protected final String publicClassPrefix = lineSeparator + "public class ";
  protected final String extendsExperiment = " extends ExperimentCompareRuns<";
  protected final String classOpenBrace = "> {";
  /**
   * Declares a static, initially empty argument array and an instance initializer that hands it to
   * setCommandLineArguments_xjal; mainMethodHeader assigns args to the same static field before
   * the experiment is created, so an instance made from main receives the real arguments.
   */
  protected final String commandLineArgsBlock = lineSeparator + "  public static String[] COMMAND_LINE_ARGUMENTS_xjal = new String[0];" + lineSeparator + "  {" + lineSeparator + "    setCommandLineArguments_xjal( COMMAND_LINE_ARGUMENTS_xjal );" + lineSeparator + "  }";
  protected final String lineCommentPrefix = lineSeparator + "  // ";
  protected final String databasePrefix = lineSeparator + "  public Database ";
  /**
   * databasePrefix, a field name and databaseInit open "new Database( this, " with a quoted first
   * argument; quoteCommaSep, nullCommaSep, commaQuote and quoteCommaQuote close or open the
   * further quoted and null arguments. Text placed between quote marks lands inside a Java string
   * literal, so it must be valid literal content.
   */
  protected final String databaseInit = " = new Database( this, \"";
  protected final String quoteCommaSep = "\", ";
  protected final String quoteMark = "\"";
  protected final String nullLiteral = "null";
  protected final String nullCommaSep = ", null, ";
  protected final String commaQuote = ", \"";
  protected final String quoteCommaQuote = "\", \"";
  protected final String textFilePrefix = lineSeparator + "  public TextFile ";
  /**
   * textFileInit likewise opens a quoted first argument; createUrlCall and createUrlClose wrap a
   * quoted text in a createURL_xjal(...) call.
   */
  protected final String textFileInit = " = new TextFile( this, \"";
  protected final String createUrlCall = "createURL_xjal(\"";
  protected final String createUrlClose = "\")";
  protected final String excelFilePrefix = lineSeparator + "  public ExcelFile ";
  protected final String excelFileInit = " = new ExcelFile( ";
  /**
   * excelThisQuote follows an enclosing class name, producing e.g. "new ExcelFile( Main.this, " so
   * the file is bound to the outer instance even when the statement sits inside an inner class.
   */
  protected final String excelThisQuote = ".this, \"";
  /**
   * Declares a static map filled once per generated class by createElementDescriptors, with the
   * class literal that classEndLine completes, e.g. "( Main.class );"; getElementDescriptorsMethod
   * returns that same static field, so the field name must be spelled identically in both strings.
   */
  protected final String elementDescriptorsDecl = lineSeparator + "  private static Map<String, IElementDescriptor> elementDesciptors_xjal = createElementDescriptors( ";
  protected final String classEndLine = ".class );" + lineSeparator + "  ";
  protected final String getElementDescriptorsMethod = lineSeparator + "  @Override" + lineSeparator +
      "  public Map<String, IElementDescriptor> getElementDesciptors() {" + lineSeparator +
      "    return elementDesciptors_xjal;" + lineSeparator + "  }";
  /**
   * Modifiers carry trailing spaces so they can be prefixed to a declaration in any combination,
   * e.g. staticKeyword + finalKeyword gives "static final ".
   */
  protected final String staticKeyword = "static ";
  protected final String finalKeyword = "final ";
  protected final String transientKeyword = "transient ";
  /**
   * Ends a declaration and starts a trailing line comment on the same line.
   */
  protected final String semicolonComment = "; // ";
  protected final String assignNew = " = new ";
  protected final String newCallClose = "();";
  protected final String voidKeyword = "void";
  /**
   * Closes a parameter list and opens the body on the same line; closeBraceIndent2 ends that body
   * at two-space indent.
   */
  protected final String paramBodyOpen = " ) { ";
  protected final String closeBraceIndent2 = lineSeparator + "  }";
  /**
   * Begins a static array field whose initializer calls a same-named method: doubleArrayDeclLine +
   * "T" + argumentsAssign + "T" + argumentsCallSemi gives "private final static double[]
   * _T_Arguments_xjal = _T_Arguments_xjal();". argumentsMethodHeader and argumentsMethodFooter
   * build the method returning the literal array, so the initializer and the method must use the
   * same name.
   */
  protected final String doubleArrayDeclLine = lineSeparator + "  private final static double[] _";
  protected final String argumentsAssign = "_Arguments_xjal = _";
  protected final String argumentsCallSemi = "_Arguments_xjal();";
  protected final String argumentsMethodHeader = "_Arguments_xjal() {" + lineSeparator + "    return new double[] { ";
  protected final String argumentsMethodFooter = " };" + lineSeparator + "  }";
  /**
   * valuesAssign, valuesCallSemi and valuesMethodHeader mirror the arguments trio for the
   * _Values_xjal array, which is passed next to it to the TableFunction.
   */
  protected final String valuesAssign = "_Values_xjal = _";
  protected final String valuesCallSemi = "_Values_xjal();";
  protected final String valuesMethodHeader = "_Values_xjal() {" + lineSeparator + "    return new double[] { ";
  /**
   * Starts a doc comment after a blank line at member indent; javadocClose ends it and leaves the
   * line indented for the member declaration.
   */
  protected final String javadocOpen = lineSeparator + lineSeparator + "  /**" + lineSeparator + "   * ";
  protected final String javadocClose = lineSeparator + "   */" + lineSeparator + "  ";
  protected final String tableFunctionFinal = "final TableFunction ";
  /**
   * tableFunctionFinal, a name, tableFunctionInit, the name, argumentsSuffixComma, the name and
   * valuesSuffixComma give "final TableFunction T = new TableFunction( _T_Arguments_xjal,
   * _T_Values_xjal, "; the remaining constructor arguments follow.
   */
  protected final String tableFunctionInit = " = new TableFunction( _";
  protected final String argumentsSuffixComma = "_Arguments_xjal, _";
  protected final String valuesSuffixComma = "_Values_xjal, ";
  protected final String indentSeven = lineSeparator + "       ";
  protected final String comma = ",";
  protected final String tableFunctionType = "TableFunction ";
  protected final String finalDoublePrefix = "final double ";
  /**
   * Wraps a table function as a method of x, e.g. finalDoublePrefix + "f" +
   * tableFunctionGetSignature + "t" + tableFunctionGetBody gives "final double f( double x ) {
   * return t.get( x ); }".
   */
  protected final String tableFunctionGetSignature = "( double x ) { return ";
  protected final String tableFunctionGetBody = ".get( x ); }";
  protected final String indentFour = lineSeparator + "\t\t\t\t";
  protected final String privateStaticFinalPrefix = lineSeparator + "  private final static ";
  /**
   * Array field prefix that takes an element type next, e.g. privateStaticFinalPrefix + "int" +
   * arrayDeclSuffix + "T" + startsAssign + "T" + startsCallSemi gives "private final static int[]
   * _T_Starts_xjal = _T_Starts_xjal();".
   */
  protected final String arrayDeclSuffix = "[] _";
  protected final String startsAssign = "_Starts_xjal = _";
  protected final String startsCallSemi = "_Starts_xjal();";
  /**
   * startsMethodHeader and endsMethodHeader stop after "return new " so an element type and
   * arrayInitOpen can follow, letting one template serve several element types.
   */
  protected final String startsMethodHeader = "_Starts_xjal() {" + lineSeparator + "    return new ";
  protected final String arrayInitOpen = "[] { ";
  protected final String endsAssign = "_Ends_xjal = _";
  protected final String endsCallSemi = "_Ends_xjal();";
  protected final String spaceOnly = lineSeparator + " ";
  protected final String endsMethodHeader = "_Ends_xjal() {" + lineSeparator + "    return new ";
  /**
   * Closes the array literal and the method, then indents three tabs for the text that comes next.
   */
  protected final String methodFooterTab = " };" + lineSeparator + "  }" + lineSeparator + "\t\t\t";
  protected final String indentTwoTab = lineSeparator + "\t\t";
  protected final String argumentsMethodHeaderShort = "_Arguments_xjal() {" + lineSeparator + "    return new ";
  protected final String valuesMethodHeaderShort = "_Values_xjal() {" + lineSeparator + "    return new ";
  protected final String indentTabs = lineSeparator + lineSeparator + "\t\t\t";
  /**
   * Emits an instance initializer that throws as soon as the class is instantiated, with the
   * distribution's name between the two strings. The throw sits under if (true) because Java
   * rejects an initializer that cannot complete normally; the condition lets it compile while it
   * still always throws.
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
  /**
   * customDistAbstractType, a type argument and typeSpaceSuffix give a return type such as
   * "CustomDistributionAbstract<Double> "; getterMethodBody and closeMethodBody then form the body
   * of an accessor.
   */
  protected final String customDistAbstractType = "CustomDistributionAbstract<";
  protected final String typeSpaceSuffix = "> ";
  protected final String getterMethodBody = "() { return ";
  protected final String closeMethodBody = "); }";
  protected final String publicStaticPrefix = lineSeparator + "  public static ";
  /**
   * Static sampling method taking a Random; randomMethodClose forwards that same rng, so
   * randomMethodBody + "d" + randomMethodClose gives "( Random rng ) { return d( rng ); }".
   */
  protected final String randomMethodBody = "( Random rng ) { return ";
  protected final String randomMethodClose = "( rng ); }";
  /**
   * Opens a constructor call with this as its first argument on a new line; commaUnderscorePrefix,
   * a name and startsCallArg, endsCallArg or valuesCallFalse then pass the results of the
   * generated methods, e.g. ", _T_Starts_xjal(), ".
   */
  protected final String thisArgLine = "(" + lineSeparator + "    this, ";
  protected final String commaUnderscorePrefix = ", _";
  protected final String startsCallArg = "_Starts_xjal(), ";
  protected final String endsCallArg = "_Ends_xjal()";
  protected final String valuesCallFalse = "_Values_xjal(), false, ";
  /**
   * Passes the boolean array returned by the _ExceptionsAnnually_xjal method that
   * booleanArrayPrefix and exceptionsMethodHeader build.
   */
  protected final String exceptionsAnnuallyCall = "_ExceptionsAnnually_xjal()";
  protected final String trueComma = "true, ";
  /**
   * zeroArgReturnHeader and getValueCallClose form a no-argument accessor returning getValue() of
   * an object; publicDoublePrefix, unitsParamReturn and getValueUnitsClose build the overload that
   * takes _units and returns getValue( _units ) as a Double.
   */
  protected final String zeroArgReturnHeader = "() {" + lineSeparator + "    return ";
  protected final String getValueCallClose = ".getValue();" + lineSeparator + "  }";
  protected final String publicDoublePrefix = lineSeparator + "  public Double ";
  protected final String unitsParamReturn = " _units ) {" + lineSeparator + "    return ";
  protected final String getValueUnitsClose = ".getValue( _units );" + lineSeparator + "  }";
  /**
   * Long arrays: each element is written followed by longSuffix, so the list ends with "L, "
   * before longArrayClose; Java accepts a trailing comma in an array initializer, so e.g. "{ 0L,
   * 3600L, };" compiles.
   */
  protected final String privateStaticLongPrefix = lineSeparator + "  private static long[] _";
  protected final String longStartsMethodHeader = "_Starts_xjal() {" + lineSeparator + "    return new long[] { ";
  protected final String longSuffix = "L, ";
  protected final String longArrayClose = "};" + lineSeparator + "  }";
  protected final String longEndsMethodHeader = "_Ends_xjal() {" + lineSeparator + "    return new long[] { ";
  /**
   * Object and boolean forms of the same pattern: objectValuesMethodHeader returns an Object array
   * of values, exceptionsMethodHeader a boolean array for _ExceptionsAnnually_xjal.
   */
  protected final String objectArrayPrefix = lineSeparator + "  private static Object[] _";
  protected final String objectValuesMethodHeader = "_Values_xjal() {" + lineSeparator + "    return new Object[] { ";
  protected final String booleanArrayPrefix = lineSeparator + "  private static boolean[] _";
  protected final String exceptionsMethodHeader = "_ExceptionsAnnually_xjal() {" + lineSeparator + "    return new boolean[] { ";
  protected final String javadocStar = lineSeparator + "   * ";
  /**
   * Declares a DataSet array and, in an instance initializer, sizes it with the count after
   * newDataSetArrayDecl and fills each slot with a DataSet whose updater reads one element of a
   * data source; the name is inserted after dataSetArrayPrefix, dataSetInitBlock and
   * forLoopHeader, so it must match at all three points.
   */
  protected final String dataSetArrayPrefix = lineSeparator + "  public DataSet[] _ds_";
  protected final String dataSetInitBlock = ";" + lineSeparator + "  {" + lineSeparator + "    _ds_";
  protected final String newDataSetArrayDecl = " = new DataSet[ ";
  protected final String forLoopHeader = " ];" + lineSeparator + "    for (int _i = 0; _i < _ds_";
  /**
   * final int _idx = _i copies the loop counter into a final local because the anonymous updater
   * made in the loop body can only capture final or effectively final variables, and _i changes
   * each iteration.
   */
  protected final String forLoopBody = ".length; _i++) {" + lineSeparator + "      final int _idx = _i;" + lineSeparator + "      _ds_";
  protected final String dataSetNewLine = "[ _i ] = new DataSet( ";
  /**
   * Each updater starts with _lastUpdateTime as NaN; NaN equals nothing, so the first update
   * always adds a point, while a repeated call at the time just recorded returns early without
   * adding a duplicate.
   */
  protected final String dataUpdaterSetupTime = ", new DataUpdater_xjal() {" + lineSeparator +
      "        double _lastUpdateTime = Double.NaN;" + lineSeparator + "        @Override" + lineSeparator +
      "        public void update( BasicDataSet _d ) {" + lineSeparator +
      "          if ( time() == _lastUpdateTime ) { return; }" + lineSeparator + "          _d.add( time(), ";
  /**
   * Placed between an outer class name and a source expression, giving e.g. "Main.this.";
   * dataGetDataSuffix then takes element _idx of getData(), closes the add call and records the
   * time.
   */
  protected final String thisDotPrefix = ".this.";
  protected final String dataGetDataSuffix = ".getData()[ _idx ] );" + lineSeparator +
      "          _lastUpdateTime = time();" + lineSeparator + "        }";
  /**
   * Closes the anonymous updater, the DataSet constructor, the for loop and the initializer block,
   * in that order.
   */
  protected final String dataUpdaterClose = lineSeparator + "      } );" + lineSeparator + "    }" + lineSeparator + "  }";
  /**
   * Single-DataSet form of the same pattern with no array, loop or _idx; dataUpdaterTail closes
   * the add call and stores the time, dataUpdaterClosePlain ends the anonymous class and the
   * constructor.
   */
  protected final String dataSetFieldPrefix = lineSeparator + "  public DataSet _ds_";
  protected final String newDataSetCall = " = new DataSet( ";
  protected final String dataUpdaterSetupPlain = ", new DataUpdater_xjal() {" + lineSeparator +
      "    double _lastUpdateTime = Double.NaN;" + lineSeparator + "    @Override" + lineSeparator +
      "    public void update( BasicDataSet _d ) {" + lineSeparator +
      "      if ( time() == _lastUpdateTime ) { return; }" + lineSeparator + "      _d.add( time(), ";
  protected final String dataUpdaterTail = " );" + lineSeparator + "      _lastUpdateTime = time();" + lineSeparator + "    }";
  protected final String dataUpdaterClosePlain = lineSeparator + "  } );";
  /**
   * Emits a private method at column zero returning the expression placed before
   * datasetUpdateTimeReturn; returnDatasetUpdateTime lets other generated methods return its
   * result.
   */
  protected final String datasetUpdateTimeMethod = lineSeparator + "private double _datasetUpdateTime_xjal() {" + lineSeparator + "\treturn ";
  protected final String datasetUpdateTimeReturn = ";" + lineSeparator + "}";
  protected final String javadocItalicOpen = lineSeparator + "  /**" + lineSeparator + "   * <i>";
  protected final String javadocItalicClose = "</i>" + lineSeparator + "   */";
  /**
   * privateDoubleFieldPrefix with xValueMethodOpen or yValueMethodOpen starts a private double
   * method _<name>_XValue( or _<name>_YValue(; returnLine or returnDatasetUpdateTime supplies the
   * body, and javadocSectionNext closes the method and opens the italic doc comment for the next
   * one.
   */
  protected final String privateDoubleFieldPrefix = lineSeparator + "  private double _";
  protected final String xValueMethodOpen = "_XValue( ";
  protected final String methodOpenBrace = " ) {";
  protected final String returnLine = lineSeparator + "\treturn ";
  protected final String returnDatasetUpdateTime = lineSeparator + "\treturn _datasetUpdateTime_xjal();";
  protected final String javadocSectionNext = lineSeparator + "  }" + lineSeparator + "  /**" + lineSeparator + "   * <i>";
  protected final String yValueMethodOpen = "_YValue( ";
  /**
   * returnBlockPrefix ends a parameter list and starts a return on the next line; closeDocBlock
   * puts the semicolon on its own line, so the returned expression may span lines or end in a line
   * comment without swallowing the semicolon.
   */
  protected final String returnBlockPrefix = " ) {" + lineSeparator + "    return ";
  protected final String closeDocBlock = lineSeparator + ";" + lineSeparator + "  }" + lineSeparator;
  protected final String publicDataSetPrefix = lineSeparator + "  public DataSet ";
  /**
   * Open StatisticsDiscrete or StatisticsContinuous fields whose constructor arguments follow the
   * opening parenthesis.
   */
  protected final String publicStatisticsDiscretePrefix = lineSeparator + "  public StatisticsDiscrete ";
  protected final String statisticsDiscreteInit = " = new StatisticsDiscrete(";
  protected final String publicStatisticsContinuousPrefix = lineSeparator + "  public StatisticsContinuous ";
  protected final String statisticsContinuousInit = " = new StatisticsContinuous(";
  /**
   * Updater keyed by an X value instead of time: the parameter type goes after "update( ",
   * dataUpdaterIfLine compares an expression with _lastUpdateX, dataUpdaterAddLine adds
   * _<name>_Value(), timeArg can append time(), and lastUpdateXAssign stores the X just used.
   */
  protected final String dataUpdaterXPlain = " new DataUpdater_xjal() {" + lineSeparator +
      "    double _lastUpdateX = Double.NaN;" + lineSeparator + "    @Override" + lineSeparator + "    public void update( ";
  protected final String dataUpdaterIfLine = " _d ) {" + lineSeparator + "      if ( ";
  protected final String dataUpdaterAddLine = " == _lastUpdateX ) { return; }" + lineSeparator + "      _d.add( _";
  protected final String valueSuffixMethod = "_Value()";
  protected final String timeArg = ", time()";
  protected final String lastUpdateXAssign = " );" + lineSeparator + "      _lastUpdateX = ";
  protected final String updaterCloseLine = ";" + lineSeparator + "    }";
  /**
   * Closes the updater and the constructor, then opens the italic doc comment for the accessor
   * that valueMethodBody and valueMethodClose build.
   */
  protected final String closeStatsDocBlock = lineSeparator + "  } );" + lineSeparator + "  " + lineSeparator + "  /**" + lineSeparator + "   * <i>";
  protected final String valueMethodBody = "_Value() {" + lineSeparator + "    return ";
  protected final String valueMethodClose = lineSeparator + ";" + lineSeparator + "  }";
  protected final String closeCallSemi = ");";
  /**
   * Declares a static array _<name>_envelopes holding the numbers written after envelopesInit;
   * envelopesName lets a histogram constructor call refer to it.
   */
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
   * Histogram updater: update takes HistogramData and skips an X equal to _lastUpdateX;
   * histogramValueUpdate finishes the add of _<name>_Value() and starts storing the new X.
   */
  protected final String histogramUpdaterX = ", new DataUpdater_xjal() {" + lineSeparator +
      "    double _lastUpdateX = Double.NaN;" + lineSeparator + "    @Override" + lineSeparator +
      "    public void update( HistogramData _d ) {" + lineSeparator + "      if ( ";
  protected final String histogramValueUpdate = "_Value() );" + lineSeparator + "      _lastUpdateX = ";
  /**
   * Generic X-keyed updater: dataUpdaterAddHeader opens "_d.add( " for arguments built from a name
   * plus xValueName, yValueName or zeroLiteral, e.g. "_c_XValue(), _c_YValue()".
   */
  protected final String dataUpdaterXHeader = ", new DataUpdater_xjal() {" + lineSeparator +
      "    double _lastUpdateX = Double.NaN;" + lineSeparator + "    @Override" + lineSeparator +
      "    public void update( ";
  protected final String dataUpdaterAddHeader = " == _lastUpdateX ) { return; }" + lineSeparator + "      _d.add( ";
  protected final String xValueName = "_XValue()";
  protected final String zeroLiteral = "0";
  protected final String yValueName = "_YValue()";
  /**
   * Overrides getDataXValue inside the anonymous updater, so the X it reports is the expression
   * written after the return.
   */
  protected final String getDataXValueMethod = lineSeparator + "    @Override" + lineSeparator +
      "    public double getDataXValue() {" + lineSeparator + "      return ";
  protected final String javadocDataComment = lineSeparator + lineSeparator + "  /**" + lineSeparator + "   * <i>";
  protected final String xValueMethodBody = "_XValue() {" + lineSeparator + "    return ";
  protected final String yValueMethodBody = "_YValue() {" + lineSeparator + "    return ";
  /**
   * viewAreaInit opens a ViewArea bound to this; _origin_VA puts its title inside "[...]" followed
   * by 0, 0, while areas named through publicViewAreaFieldPrefix and viewAreaFieldInit take their
   * own arguments after viewAreaArgsTail2.
   */
  protected final String publicViewAreaPrefix = lineSeparator + "  public ViewArea ";
  protected final String viewAreaInit = " = new ViewArea( this, ";
  protected final String originViewAreaField = lineSeparator + "  public ViewArea _origin_VA = new ViewArea( this, \"[";
  protected final String viewAreaArgsTail = "]\", 0, 0, ";
  protected final String publicViewAreaFieldPrefix = lineSeparator + "  public ViewArea _";
  protected final String viewAreaFieldInit = "_VA = new ViewArea( this, \"[";
  protected final String viewAreaArgsTail2 = "]\", ";
  /**
   * getViewAreas fills the map only when it is not null and returns this class's count plus the
   * superclass result, e.g. "return 2 + super.getViewAreas( _output );", so passing null just
   * counts.
   */
  protected final String getViewAreasMethod = lineSeparator + "  public int getViewAreas(Map<String, ViewArea> _output) {" + lineSeparator + "    if ( _output != null ) {";
  /**
   * outputPutPrefix, a key, outputPutThisSuffix and a field name give "_output.put( "key",
   * this.field", which a closing fragment such as closeParenSemi completes.
   */
  protected final String outputPutPrefix = lineSeparator + "      _output.put( \"";
  protected final String outputPutThisSuffix = "\", this.";
  protected final String getViewAreasReturn = lineSeparator + "    }" + lineSeparator + "    return ";
  protected final String superViewAreasReturn = " + super.getViewAreas( _output );" + lineSeparator + "  }";
  /**
   * Declares a static Font constant _<name>_Font whose new Font initializer receives the family
   * name right after the opening quote.
   */
  protected final String protectedFontPrefix = lineSeparator + "  protected static final Font _";
  protected final String fontAssign = "_Font = ";
  protected final String newFontPrefix = "new Font(\"";
  protected final String protectedColorPrefix = lineSeparator + "  protected static final Color ";
  /**
   * Declares an annotated static array _<name>_customColors_xjal of name and Color pairs; each
   * pairNewPrefix entry ends with pairClose's trailing comma, which Java permits before
   * arrayEndBrace. The array is created as a raw new Pair[] because Java forbids creating arrays
   * of a parameterized type, at the cost of an unchecked assignment.
   */
  protected final String customColorsArrayPrefix = lineSeparator + "  @MireMexInternalCodegenAPI" + lineSeparator + "  protected static final Pair<String, Color>[] _";
  protected final String customColorsInit = "_customColors_xjal = new Pair[] {";
  protected final String pairNewPrefix = lineSeparator + "    new Pair<String, Color>( \"";
  protected final String pairClose = " ),";
  protected final String arrayEndBrace = lineSeparator + "  };";
  protected final String javadocBlockOpen = lineSeparator + "  " + lineSeparator + "  /**" + lineSeparator + "   * <i>";
  /**
   * Emits a private helper _<name>_SetDynamicParams_xjal( T shape, int index );
   * setDynamicParamsCall2 calls it from setShapeDynamicProperties_xjal with the same shape and
   * index.
   */
  protected final String privateVoidPrefix = lineSeparator + "  private void _";
  protected final String setDynamicParamsCall = "_SetDynamicParams_xjal( ";
  protected final String shapeParam = " shape";
  protected final String indexParam = ", int index";
  protected final String closeBlockTwo = lineSeparator + "  }" + lineSeparator + "  ";
  /**
   * Emits _<name>_ColorRightHandSide( int _index ... ) as a switch on _index: caseLabelPrefix adds
   * one case per index that returns its color expression, and indexErrorThrowPrefix closes the
   * switch and throws IndexOutOfBoundsException for any index no case matched.
   */
  protected final String colorRhsSignature = "_ColorRightHandSide( int _index";
  protected final String switchHeader = " ) {" + lineSeparator + "    switch (_index) {";
	
	// The override is handed over through a static field because the instance field initializers read it during construction.
	public static synchronized CodeTemplates2 withLineSeparator(String lineSeparator) { 
		// Runs under the class lock, so concurrent withLineSeparator calls cannot see each other's
		// override; the constructor picks the value up through the lineSeparator initializer, and
		// the reset to null right after makes later plain constructions use the system property
		// again.
		lineSeparatorOverride = lineSeparator; 
		CodeTemplates2 res = new CodeTemplates2();
		lineSeparatorOverride = null;
		return res;
	}

	/**
	 * Reports this instance's separator, so base-class code joins lines with the same ending as
	 * the fragments here.
	 */
	@Override
	protected String getLineSeparator() { 
		return lineSeparator;
	}

	protected final String hyperArrayPrefix = "new HyperArray( new double[] ";
	protected final String caseLabelPrefix = lineSeparator + "    case ";
	protected final String returnLinePrefix = ": return" + lineSeparator + "      ";
	
	/**
	 * Every case returns, so control reaches this throw only for an index outside the cases;
	 * _index 5 with three cases gives a message like "Index: 5, size: 3", the size expression
	 * being written before closeBlockSuffix.
	 */
	protected final String indexErrorThrowPrefix = lineSeparator + "    }" +lineSeparator + "    throw new IndexOutOfBoundsException(\"Index: \" + _index + \", size: \" + ";
	protected final String closeBlockSuffix = ");" + lineSeparator + "  }" + lineSeparator + "  ";
	protected final String protectedDeclPrefix = lineSeparator + "  protected ";
	
	/**
	 * Emits private boolean _<name>_Visible() whose returned expression gets its semicolon on its
	 * own line; updateDynamicPropsStart calls a method by the same name.
	 */
	protected final String privateBooleanDeclPrefix = lineSeparator + "  private boolean _";
	protected final String visibleMethodHeader = "_Visible() {" + lineSeparator + "    return ";
	protected final String visibleMethodFooter = lineSeparator + ";" + lineSeparator + "  }" + lineSeparator + "  ";
	protected final String underscoreNamePrefix = " _";

	
	/**
	 * Header of a static factory _<name>_createShapeWithStaticProperties_xjal( final Agent _a,
	 * ..., final int _index ) {; elementAssignmentPrefix, agentArgSuffix and indexArgClose build
	 * the call that passes _a and index to it.
	 */
	protected final String createShapeStaticName = "_createShapeWithStaticProperties_xjal( ";
	protected final String agentParamPrefix = "final Agent _a, ";
	protected final String indexParamSuffix = "final int _index ) {";
	
	/**
	 * shapeReturnFooter ends the factory by returning a local that the generated body must have
	 * named shape.
	 */
	protected final String setValueToDefaultCall = ".setValueToDefault();";
	protected final String shapeReturnFooter = lineSeparator + "    return shape;" + lineSeparator + "  }";

	/**
	 * Emits private int _<name>_Replication(), which the getReplication override built with
	 * replicationMethodEnd returns, so both must use the same name.
	 */
	protected final String privateIntDeclPrefix = lineSeparator + "  private int _";
	protected final String replicationMethodHeader = "_Replication() {" + lineSeparator + "    return ";
	protected final String protectedShapeDeclPrefix = lineSeparator + lineSeparator + "  protected ";
	protected final String replicatedShapeTypePrefix = "ReplicatedShape<";
	protected final String privateShapeDeclPrefix = lineSeparator + lineSeparator + "  private ";
	
	/**
	 * Ends a field initializer with _xjal; and starts a public override whose getter, built with
	 * nameMethodBodyPrefix and nameMethodFooter, returns the field _<name>_xjal; arraySuffix turns
	 * its return type into an array.
	 */
	protected final String overrideMethodPrefix = "_xjal;" + lineSeparator + lineSeparator + "  @Override" + lineSeparator + "  public ";
	protected final String arraySuffix = "[] ";
	protected final String nameMethodBodyPrefix = "() {" + lineSeparator + "    return _";
	protected final String nameMethodFooter = "_xjal;" + lineSeparator + "  }" + lineSeparator;
	
	/**
	 * GIS region: a protected field, then a private factory _<name>_xjal() returning new
	 * GISMultiRegion( with a quoted first argument, the remaining arguments going before
	 * regionFactoryFooter.
	 */
	protected final String protectedRegionDeclPrefix = lineSeparator + "  protected GISMultiRegion ";
	protected final String privateRegionDeclPrefix = ";"+lineSeparator+"  "+lineSeparator+"  private GISMultiRegion _";
	protected final String regionFactoryHeader = "_xjal() {"+ lineSeparator+"    return new GISMultiRegion( \"";
	protected final String regionFactoryFooter = " );"+lineSeparator+"  }";

	/**
	 * Header of _createPersistentElements<suffix>_xjal(); createPersistentCall and xjalCall emit
	 * the matching call, so the suffix must be identical at both places.
	 */
	protected final String instantiatePersistentHeader = lineSeparator + "  private void _createPersistentElements";
	protected final String persistentMethodHeaderSuffix = "_xjal() {";
	
	/**
	 * Each setter block wraps its _value in braces so several of them, of type double, int or
	 * boolean, can sit in one method without redeclaring _value; the value expression ends on its
	 * own line before the setter call, and setMaxSpeedCall passes MPS as the unit.
	 */
	protected final String doubleValueBlockStart = lineSeparator + "\t{" + lineSeparator + "\t\tdouble _value = ";
	protected final String doubleValueBlockEnd = lineSeparator + "\t\t;" + lineSeparator + "\t\t";
	protected final String setMaxSpeedCall = ".setMaxSpeed(_value, MPS);" + lineSeparator + "\t}";
	
	protected final String intValueBlockStart = lineSeparator + "\t{" + lineSeparator + "\t\tint _value = ";
	protected final String setMaxTransportersCall = ".setMaxNumberOfTransporters(_value);" + lineSeparator + "\t}";
	
	protected final String booleanValueBlockStart = lineSeparator + "\t{" + lineSeparator + "\t\tboolean _value = ";
	protected final String setBidirectionalCall = ".setBidirectional(_value);" + lineSeparator + "\t}";
	
	/**
	 * Passes an embedded object to setEmbeddedObject_xjal; its arguments follow.
	 */
	protected final String setEmbeddedObjectCall = ".setEmbeddedObject_xjal( ";
	
	/**
	 * Hides an element right after creation; updateDynamicPropsStart instead overrides
	 * updateDynamicProperties in an anonymous subclass so visibility is recomputed from
	 * _<name>_Visible() before the superclass update runs.
	 */
	protected final String hideShapeCall = ".setVisible( false );";
	protected final String thisArgOpen = "(this, ";
	protected final String anonymousClassOpen = ") {";
	protected final String updateDynamicPropsStart = lineSeparator + "      @Override" + lineSeparator + "      public void updateDynamicProperties() {" + lineSeparator + "        setVisible( _";
	protected final String updateDynamicPropsEnd = "_Visible() );" + lineSeparator + "        super.updateDynamicProperties();" + lineSeparator + "      }";

	/**
	 * Emits an anonymous ReplicatedShape whose getShapeClass returns a class literal and whose
	 * getReplication returns _<name>_Replication(); the _e fragments add a factory that calls the
	 * static creator, can hide the result with hideElementCall, and returns it, and
	 * setDynamicPropsHeader adds the hook forwarding to _<name>_SetDynamicParams_xjal.
	 */
	protected final String replicatedShapeAssignment = " = new ReplicatedShape<";
	protected final String shapeClassMethodStart = ">() {" + lineSeparator + "      @Override" + lineSeparator + "      public Class<";
	protected final String shapeClassMethodBody = "> getShapeClass() {" + lineSeparator + "        return ";
	protected final String replicationMethodBody = ".class;" + lineSeparator + "      }" + lineSeparator + "    " + lineSeparator + "      @Override" + lineSeparator + "      public int getReplication() {" + lineSeparator + "        return _";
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
	/**
	 * Ends the anonymous ReplicatedShape class and the statement that assigns it.
	 */
	protected final String anonymousClassEnd = lineSeparator + "    };";
	
	/**
	 * Emits a private method taking self and returning String.valueOf of the expression placed
	 * between inspectionWindowStringBody and inspectionWindowStringFooter.
	 */
	protected final String privateStringDeclPrefix = lineSeparator + "  private String _";
	protected final String inspectionWindowStringName = "_inspectionWindowString_xjal(";
	protected final String inspectionWindowStringBody = " self) {" + lineSeparator + "    return String.valueOf(";
	protected final String inspectionWindowStringFooter = ")" + lineSeparator + ";" + lineSeparator + "  }";
	
	/**
	 * Header of instantiatePersistentElements_xjal; setSearchBoundsCall, tabIndent and the
	 * listener fragments emit its statements on tab-indented lines.
	 */
	protected final String instantiatePersistentElementsHeader = lineSeparator + "  private void instantiatePersistentElements_xjal() {";
	protected final String setSearchBoundsCall = ".setSearchBounds( ";
	protected final String tabIndent = lineSeparator + "\t";
	protected final String initListenerArgs = "(this, \"";
	protected final String listenerArgsEnd = ");  \t\t\t";
	protected final String tabPrivatePrefix = lineSeparator + "\t_";
	
	protected final String xjalAssignment = "_xjal = ";
	protected final String createPersistentCall = lineSeparator + "    _createPersistentElements";
	protected final String xjalCall = "_xjal();";
	/**
	 * initializeCallPrefix, a name and initializeCall give "_initialize_<name>.initialize();" on a
	 * tab-indented line.
	 */
	protected final String initializeCallPrefix = lineSeparator + "\t_initialize_";
	protected final String initializeCall = ".initialize();";
	protected final String privateAssignmentPrefix = " = _";
	/**
	 * Creates the top-level presentation group from the outer instance, true and four zeros;
	 * presentationInitializeCall then initializes it with two false flags and any further
	 * arguments.
	 */
	protected final String presentationCreateStart = lineSeparator + "    presentation = new ShapeTopLevelPresentationGroup( ";
	protected final String presentationCreationArgs = ".this, true, 0, 0, 0, 0 ";
	protected final String presentationInitializeCall = lineSeparator + "    presentation.initialize_xjal( false, false ";
		
	protected final String defaultLightComment = lineSeparator + "      // default light";
	protected final String nullFalseTrueArgs = "( null, false, true )";

	/**
	 * The 3D background and grid colors are set through presentation.getConfiguration3D(), with
	 * the color expression following each call.
	 */
	protected final String backgroundColorCall = lineSeparator + "    presentation.getConfiguration3D().setBackgroundColor( ";
	
	protected final String gridColorCall = lineSeparator + "    presentation.getConfiguration3D().setGridColor( ";
	/**
	 * setCameraCall, newCamera3DPrefix, camera3DArgs and camera3DArgsEnd build ".setCamera( new
	 * Camera3D( a, 300, b ), false", with one Camera3D argument fixed at 300.
	 */
	protected final String setCameraCall = ".setCamera( ";
	protected final String newCamera3DPrefix = "new Camera3D( ";
	protected final String camera3DArgs = ", 300, ";
	protected final String camera3DArgsEnd = " ), false";
	
	
	protected final String overrideAnnotationHead = lineSeparator + lineSeparator + "  @Override";
	/**
	 * getCameras3D follows the getViewAreas pattern: fill the map when it is not null, return the
	 * local count plus super.getCameras3D( _output ).
	 */
	protected final String getCameras3DHeader = lineSeparator + "  public int getCameras3D(Map<String, Camera3D> _output) {" + lineSeparator + "    if ( _output != null ) {";
	protected final String getCameras3DFooter = " + super.getCameras3D( _output );" + lineSeparator + "  }";
	
	/**
	 * Declares the presentation and icon fields that presentationGetterMethod and
	 * modelElementsGetterMethod return.
	 */
	protected final String presentationIconFields = lineSeparator + "  protected ShapeTopLevelPresentationGroup presentation;" +
			lineSeparator + "  protected ShapeModelElementsGroup icon; ";

	protected final String presentationGetterMethod = lineSeparator + "  public ShapeTopLevelPresentationGroup getPresentationShape() {" + lineSeparator + "    return presentation;" + lineSeparator + "  }" + lineSeparator + lineSeparator + "  @Override";
	protected final String modelElementsGetterMethod = lineSeparator + "  public ShapeModelElementsGroup getModelElementsShape() {" + lineSeparator + "    return icon;" + lineSeparator + "  }";
	protected final String initializerBlockStart = lineSeparator + lineSeparator + "  {";


	protected final String ifNotNullStart = lineSeparator + "\tif (";
	protected final String ifNullBlockStart = " == null) {" + lineSeparator + "\t\t";
	/**
	 * Inside an if on a field being null, assigns it a table function built by
	 * TableElementDatabaseBuilder from an SQL query; builder arguments are joined with
	 * tableArgSeparator, and the query runs only while the field is still null.
	 */
	protected final String tableBuilderAssignment = " = new TableElementDatabaseBuilder(this).setSqlQuery(";
	protected final String buildTableFunctionCall = ").buildTableFunction( " + lineSeparator + "    \t\t";
	protected final String tableArgSeparator = "," + lineSeparator + "    \t\t";
	protected final String tableCallEnd = " );" + lineSeparator + "    }";
	
	/**
	 * Schedule form: after an expression and tableInitializedCheck, fillSchedule takes arguments
	 * joined by fillScheduleSeparator, classArgSeparator after a type name, and long values
	 * finished by lArgSeparator or lArgEnd, e.g. "3600L".
	 */
	protected final String tableInitializedCheck = ".isInitialized()) {" + lineSeparator + "\t\tnew TableElementDatabaseBuilder(this).setSqlQuery(";
	protected final String fillScheduleCall = ").fillSchedule(" + lineSeparator + "\t\t  ";
	protected final String fillScheduleSeparator = "," + lineSeparator + "\t\t  ";
	protected final String classArgSeparator = ".class," + lineSeparator + "\t\t  ";
	protected final String lArgSeparator = "L," + lineSeparator + "\t\t  ";
	protected final String lArgEnd = "L" + lineSeparator + "\t\t  );" + lineSeparator + "    }";

	
	/**
	 * Custom distribution from a database: nullCheckTail opens the null test, then either
	 * buildCustomDistributionOfOptions with a class literal ended by classArgEnd, or
	 * buildCustomDistribution with a quoted argument ended by buildCustomDistributionEnd.
	 */
	protected final String nullCheckTail = " == null) {" ;
	protected final String closeParen = ")";
	protected final String buildCustomDistributionOfOptions = ".buildCustomDistributionOfOptions(";	
	protected final String classArgEnd = ".class);";
	protected final String buildCustomDistributionCall = ".buildCustomDistribution(" + lineSeparator + "\t\t  \"";
	protected final String buildCustomDistributionEnd = "\"" + lineSeparator + "\t\t);";
	
	/**
	 * getWindowWidth and getWindowHeight return the numbers written after each header;
	 * getWindowHeightMethod starts with the semicolon and brace that close the width method, so
	 * the two must be emitted in this order.
	 */
	protected final String getWindowWidthMethod = lineSeparator + lineSeparator + "  @Override" + lineSeparator + "  public int getWindowWidth() {" + lineSeparator + "    return ";
	protected final String getWindowHeightMethod = ";" + lineSeparator + "  }" + lineSeparator + lineSeparator + "  @Override" + lineSeparator + "  public int getWindowHeight() {" + lineSeparator + "    return ";
	protected final String overrideAnnotationTail = ";" + lineSeparator + "  }" + lineSeparator + "  " + lineSeparator + "  @Override";
	
	/**
	 * onDestroy_xjal body: cleanup calls such as destroyCall, closeCall, writeFileCall and
	 * destroyUpdaterCall each follow a field name, and onDestroySuperCall ends the method with the
	 * superclass call.
	 */
	protected final String onDestroyMethodHeader = lineSeparator + "  public void onDestroy_xjal() {";
	protected final String commentLinePrefix = lineSeparator + "    // ";
	
	protected final String destroyCall = ".destroy();";
	protected final String closeCall = ".close();";
	protected final String writeFileCall = ".writeFile();";
	/**
	 * Loops over a DataSet array and stops each element's updater.
	 */
	protected final String destroyUpdaterLoopHeader = lineSeparator + "    for ( DataSet _d : _ds_";
	protected final String destroyUpdaterLoopFooter = " ) {" + lineSeparator + "  \t  _d.destroyUpdater_xjal();" + lineSeparator + "    }";
	protected final String dataSetPrefix = lineSeparator + "    _ds_";
	protected final String destroyUpdaterCall = ".destroyUpdater_xjal();";
	/**
	 * For each chart, goes over its data sets by _pIdx, stops each updater and logs the set under
	 * "<prefix> : <title>"; an empty title is replaced, so the third set of an untitled chart is
	 * logged as "Value_2".
	 */
	protected final String chartLoopHeader = lineSeparator + "  for (Chart2D ";
	protected final String forEachSeparator = " : ";
	protected final String pIdxLoopHeader = lineSeparator + "  \tfor (int _pIdx = 0; _pIdx < ";
	protected final String pIdxLoopBody = ".getCount(); _pIdx++) {" + lineSeparator + "  \t\tDataSet _ds = ";
	protected final String pIdxLoopDataSetBody = ".get(_pIdx);" + lineSeparator + "  \t\t_ds.destroyUpdater_xjal();" + lineSeparator + "  \t\tString _t = ";
	protected final String logToDBCall = ".getTitle(_pIdx);" + lineSeparator + "  \t\tif (_t.isEmpty()) {" + lineSeparator + "  \t\t\t_t = \"Value_\" + _pIdx;" + lineSeparator + "  \t\t}" + lineSeparator + "  \t\tlogToDB( _ds, \"";
	protected final String logToDBTail = " : \" + _t );" + lineSeparator + "  \t}";
	protected final String logToDBStart = lineSeparator + "    logToDB( ";
	
	protected final String logToDBArgEnd = "\" );";
	
	protected final String onDestroySuperCall = lineSeparator + "    super.onDestroy_xjal();" + lineSeparator + "  }" + lineSeparator;
	/**
	 * main stores args in COMMAND_LINE_ARGUMENTS_xjal first, calls
	 * prepareBeforeExperimentStart_xjal with the class literal, creates the experiment as ex,
	 * passes args again, then wraps it in an ExperimentHost, runs setup and launches.
	 */
	protected final String mainMethodHeader = lineSeparator + "  public static void main(String[] args) {" + lineSeparator + "    " + lineSeparator + "    COMMAND_LINE_ARGUMENTS_xjal = args;" + lineSeparator + "    prepareBeforeExperimentStart_xjal( ";
	protected final String mainClassArgEnd = ".class );";
	protected final String exVarDeclaration = " ex = new ";
	
	protected final String setCommandLineArgsCall = "();" + lineSeparator + "    ex.setCommandLineArguments_xjal( args );";
	protected final String mainLaunchBody = " " + lineSeparator + lineSeparator + "    IExperimentHost host = new ExperimentHost( ex );" + lineSeparator + "    " + lineSeparator + "    ex.setup( host );" + lineSeparator + "    " + lineSeparator + "    host.launch();" + lineSeparator + "  }";
	
	
	/**
	 * readObject calls defaultReadObject first, so statements emitted after it can rely on the
	 * serialized fields being restored.
	 */
	protected final String readObjectMethod = lineSeparator + "  private void readObject(java.io.ObjectInputStream in) throws java.io.IOException, ClassNotFoundException {" + lineSeparator + "    in.defaultReadObject();";
	
	/**
	 * Random generator setup: either a fresh java.util.Random, optionally seeded through
	 * setSeedCall, or an expression assigned to _g and installed by randomGeneratorAssign, whose
	 * semicolon on its own line ends that expression.
	 */
	protected final String initDefaultRandomGeneratorHeader = lineSeparator + "  public void initDefaultRandomNumberGenerator(Engine _e) {";
	protected final String setDefaultRandomGeneratorCall = lineSeparator + "    _e.setDefaultRandomGenerator( new java.util.Random() );";
	protected final String setSeedCall = lineSeparator + "    _e.getDefaultRandomGenerator().setSeed( ";
	protected final String randomGeneratorDeclaration = lineSeparator + "\tjava.util.Random _g = ";
	protected final String randomGeneratorAssign = lineSeparator + ";\t" + lineSeparator + "    _e.setDefaultRandomGenerator( _g );";
	
	/**
	 * Ends the previous method and annotates the next; createRoot returns a new root built from
	 * engine and two null arguments.
	 */
	protected final String blockEndOverride = lineSeparator + "  }" + lineSeparator + lineSeparator + "  @Override";
	protected final String createRootSignature = " createRoot( Engine engine ) {";
	protected final String returnNewPrefix = lineSeparator + "    return new ";
	protected final String createRootArgs = "( engine, null, null )";
	/**
	 * Anonymous override whose body calls root_<name>_xjal( true ...; overrideBodyEnd closes the
	 * call and the method.
	 */
	protected final String publicOverrideStart2 = lineSeparator + "      @Override" + lineSeparator + "      public ";
	protected final String overrideBodyStart = " ) {" + lineSeparator + "        ";
	protected final String rootPrefix = "root_";
	protected final String rootXjalArgs = "_xjal( true";

	protected final String overrideBodyEnd = " );" + lineSeparator + "      }";
	/**
	 * Emits a statement throwing RuntimeException with the message placed between the two strings.
	 */
	protected final String throwRuntimeStart = lineSeparator + "    throw new RuntimeException(\"";
	protected final String throwRuntimeEnd = "\");";
	
	protected final String overrideAnnotationStart2 = lineSeparator + "  }" + lineSeparator + "  " + lineSeparator + "  @Override";
	
	/**
	 * setupRootParameters declares a final local root; callOnChangeStart opens the branch taken
	 * when callOnChangeActions is true, which goes through set_<name> setters, and elseBranchStart
	 * closes its last call and opens the alternative.
	 */
	protected final String setupRootParametersHeader = lineSeparator + "  public void setupRootParameters( final ";
	protected final String setupRootParametersBody = ", boolean callOnChangeActions ) {" + lineSeparator + "    final ";
	
	protected final String rootAssignment = " root = ";
	protected final String compatibilityComment = "; // for compatibility";
	protected final String dotUnderscorePrefix = "._";
	/**
	 * Reads a default on another object, e.g. "root" + dotUnderscorePrefix + "p" +
	 * defaultValueCall gives "root._p_DefaultValue_xjal();".
	 */
	protected final String defaultValueCall = "_DefaultValue_xjal();";
	protected final String callOnChangeStart = lineSeparator + "    if (callOnChangeActions) {";

	protected final String setPrefix2 = ".set_";	
	protected final String elseBranchStart = " );" + lineSeparator +"    } else {";
	
	protected final String rootVariablePrefix = " root_";
	protected final String rootXjalParamPrefix = "_xjal( final ";
	
	protected final String javadocEndOverride = lineSeparator + "   */" + lineSeparator + "  @Override";
	
	/**
	 * setupEngine chain: from setRTOLCall to setInspectionThemeCall and from setSimultaneousCall
	 * to setStartDateCall each fragment begins with " );" closing the previous call, so they must
	 * be emitted in this order with one value between each pair.
	 */
	protected final String setupEngineHeader = lineSeparator + "  public void setupEngine(Engine engine) {";
	protected final String setATOLCall = lineSeparator + "    engine.setATOL( ";
	protected final String setRTOLCall = " );" + lineSeparator + "    engine.setRTOL( ";
	protected final String setTTOLCall = " );" + lineSeparator + "    engine.setTTOL( ";
	protected final String setHTOLCall = " );" + lineSeparator + "    engine.setHTOL( ";
	protected final String setSolverODECall = " );" + lineSeparator + "    engine.setSolverODE( ";
	protected final String setSolverNAECall = " );" + lineSeparator + "    engine.setSolverNAE( ";
	protected final String setSolverDAECall = " );" + lineSeparator + "    engine.setSolverDAE( ";
	protected final String setInspectionThemeCall = " );" + lineSeparator + "    engine.setInspectionWindowColorTheme(";
	
	protected final String setVMethodsCall = lineSeparator + "    engine.setVMethods( ";
	protected final String setSimultaneousCall = " );" + lineSeparator + "    engine.setSimultaneousEventsSelectionMode( ";
	protected final String setStartTimeCall = " );" + lineSeparator + lineSeparator + "    engine.setStartTime( ";
	protected final String setTimeUnitCall = " );" + lineSeparator + "    engine.setTimeUnit( ";
	protected final String setStartDateCall = " );" + lineSeparator + "    engine.setStartDate( ";
	protected final String setStopDateCall = lineSeparator + "    engine.setStopDate( ";
	protected final String setStopTimeCall = lineSeparator + "    engine.setStopTime( ";
	/**
	 * Closes a method and opens a doc comment for the next member.
	 */
	protected final String javadocStart = lineSeparator + "  }" + lineSeparator + lineSeparator + "  /**" + lineSeparator + "   * ";
	
	protected final String setupExperimentHeader = lineSeparator + "  public void setup( IExperimentHost _e ) {";
	
	/**
	 * setName takes the experiment name as a string literal between the two fragments; setNameEnd
	 * leaves a fresh line after it.
	 */
	protected final String setNameCall = lineSeparator + "    setName( \"";
	protected final String setNameEnd  = "\" );" + lineSeparator;
	
	protected final String getConnectionCall = ".getConnection();";
	protected final String readFileCall = ".readFile();";
	
	/**
	 * Builds the icon group from the outer instance and the element property "<name>.icon" with
	 * the model element descriptors.
	 */
	protected final String iconAssignment = lineSeparator + "    icon = new ShapeModelElementsGroup( ";
	protected final String iconElementProperty = ".this, getElementProperty( \"";
	protected final String iconDescriptorSuffix = ".icon\", IElementDescriptor.MODEL_ELEMENT_DESCRIPTORS ) ";
	
	/**
	 * addAll( groups the objects created after newKeyword; addAllEnd closes the call on its own
	 * line.
	 */
	protected final String addAllCall = lineSeparator + "    addAll( ";
	protected final String newKeyword = "new ";
	protected final String addAllEnd = lineSeparator + "    );";
	
	/**
	 * Each later host call begins by closing the previous one, so zoom, developer panel and
	 * panel-on-start settings must come in this order.
	 */
	protected final String zoomPanningCall = lineSeparator + "    _e.setZoomAndPanningEnabled( ";
	protected final String developerPanelCall = " );" + lineSeparator + "    _e.setDeveloperPanelEnabled( ";
	protected final String developerPanelVisibleCall = " );" + lineSeparator + "    _e.setDeveloperPanelVisibleOnStart( ";
	
	/**
	 * Headers of onBeforeSimulationRun_xjal and onAfterSimulationRun_xjal taking the typed root;
	 * addListenerBlock registers a listener that casts its Agent root to that type and forwards to
	 * them.
	 */
	protected final String setLoadRootCall = lineSeparator + "    setLoadRootFromSnapshot( \"";
	protected final String onBeforeRunHeader = lineSeparator + "  private void onBeforeSimulationRun_xjal( ";
	protected final String rootParamEnd = " root ) {";
	protected final String onAfterRunHeader = lineSeparator + "  private void onAfterSimulationRun_xjal( ";
	
	/**
	 * The loop reads size() once into _cnt, so elements appended during the loop are not visited;
	 * updateDataLoopBody calls updateData on each element in index order.
	 */
	protected final String tableLoopStart = lineSeparator + "\t\tfor (int _index = 0, _cnt = ";
	protected final String tableLoopSize = ".size(); _index < _cnt; _index++) {";
	protected final String updateDataLoopBody = ".get(_index).updateData(); " + lineSeparator + "      }";
	
	protected final String updateDataCall = ".updateData();";
	protected final String updateCall = ".update();";
	
	/**
	 * Closes the previous method and adds an instance initializer registering an
	 * ExperimentExecutionListener; the type written between onBeforeCallPrefix and
	 * onBeforeCallEnd, and between onAfterCallPrefix and addListenerEnd, is the cast target for
	 * root.
	 */
	protected final String addListenerBlock = lineSeparator + "  }" + lineSeparator + lineSeparator + "  {" + lineSeparator + "    addExecutionListener(new ExperimentExecutionListener() {" + lineSeparator + "      private static final long serialVersionUID = 1L;" + lineSeparator + "      " + lineSeparator + "      @Override" + lineSeparator + "      public void onBeforeSimulationRun(Agent root) {"; 
	protected final String onBeforeCallPrefix = ".this.onBeforeSimulationRun_xjal((";
	protected final String onBeforeCallEnd = ") root);" + lineSeparator + "      }" + lineSeparator + "      " + lineSeparator + "      @Override" + lineSeparator + "      public void onAfterSimulationRun(Agent root) {";
	protected final String onAfterCallPrefix = ".this.onAfterSimulationRun_xjal((";
	protected final String addListenerEnd = ") root);" + lineSeparator + "      }" + lineSeparator + "    });" + lineSeparator + "  }" + lineSeparator;
	
	/**
	 * Opens reset() with a four-space indent ready for its first statement; closingBrace ends the
	 * generated class.
	 */
	protected final String resetMethodHeader = lineSeparator + "  public void reset() {" + lineSeparator + "    ";
	protected final String closingBrace = lineSeparator + '}';

    // Lazily built ordinal-to-case tables for switches over enums
    private static volatile int[] databaseTypeOrdinals;
    /**
     * Caches the TextFileTypeEnum table built by textFileTypeSwitchTable.
     */
    private static volatile int[] charArrayCache;
    /**
     * Caches the CustomDistributionDefinitionTypeEnum table.
     */
    private static volatile int[] distanceTypeOrdinals;
    /**
     * Caches the InitPhase table.
     */
    private static volatile int[] initPhaseOrdinals;
    /**
     * Caches the RandomNumberGenerationType table.
     */
    private static volatile int[] intArrayCache;

    /**
     * Maps each DatabaseTypeEnum ordinal to a fixed case number, e.g. POSTGRESQL to 3 and OTHER to
     * 6; a constant not listed keeps 0. Two threads calling first at the same moment may each
     * build a table, but both hold the same numbers, so whichever write lands last changes
     * nothing.
     */
    static int[] databaseTypeSwitchTable() {
        int[] cached = databaseTypeOrdinals;
        if (cached != null) {
            return cached;
        }
        // Sized by the enum's constant count at run time, so every ordinal indexes inside the
        // array.
        int[] table = new int[DatabaseTypeEnum.values().length];
        // Each assignment has its own try: if the enum loaded at run time lacks that constant,
        // resolving it throws NoSuchFieldError, that entry stays 0, and the other entries are
        // still filled.
        try {
            table[DatabaseTypeEnum.EXCEL_ACCESS.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            table[DatabaseTypeEnum.MARIADB.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            table[DatabaseTypeEnum.MS_SQL_SERVER.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            table[DatabaseTypeEnum.ORACLE.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            table[DatabaseTypeEnum.OTHER.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            table[DatabaseTypeEnum.POSTGRESQL.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        // Stored only after every entry is set, so a reader of the volatile field sees a complete
        // table or null.
        databaseTypeOrdinals = table;
        return table;
    }

    /**
     * TextFileTypeEnum: FILE maps to 1 and URL to 2; any other constant keeps 0.
     */
    static int[] textFileTypeSwitchTable() {
        int[] cached = charArrayCache;
        if (cached != null) {
            return cached;
        }
        int[] table = new int[TextFileTypeEnum.values().length];
        try {
            table[TextFileTypeEnum.FILE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            table[TextFileTypeEnum.URL.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        charArrayCache = table;
        return table;
    }

    /**
     * The case numbers do not follow the order of these assignments: OPTIONS is 4 while RANGES is
     * 3, so a caller has to use the table rather than the ordinal itself.
     */
    static int[] distributionDefinitionTypeSwitchTable() {
        int[] cached = distanceTypeOrdinals;
        if (cached != null) {
            return cached;
        }
        int[] table = new int[CustomDistributionDefinitionTypeEnum.values().length];
        try {
            table[CustomDistributionDefinitionTypeEnum.FREQUENCY_TABLE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            table[CustomDistributionDefinitionTypeEnum.OBSERVED_SAMPLES.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            table[CustomDistributionDefinitionTypeEnum.OPTIONS.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            table[CustomDistributionDefinitionTypeEnum.RANGES.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        distanceTypeOrdinals = table;
        return table;
    }

    /**
     * InitPhase: BEFORE_PARAMETERS_IN_CLASS_CONSTRUCTOR is 1, AFTER_PARAMETERS_IN_CREATE_METHOD 2
     * and BEFORE_START_AFTER_CREATE 3, with the same caching and NoSuchFieldError handling as
     * above.
     */
    static int[] initPhaseSwitchTable() {
        int[] cached = initPhaseOrdinals;
        if (cached != null) {
            return cached;
        }
        int[] table = new int[InitPhase.values().length];
        try {
            table[InitPhase.AFTER_PARAMETERS_IN_CREATE_METHOD.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            table[InitPhase.BEFORE_PARAMETERS_IN_CLASS_CONSTRUCTOR.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            table[InitPhase.BEFORE_START_AFTER_CREATE.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        initPhaseOrdinals = table;
        return table;
    }

    /**
     * randomSeed maps to 1, fixedSeed to 2 and customGenerator to 3; an unlisted constant keeps 0.
     */
    static int[] randomNumberGenerationTypeSwitchTable() {
        int[] cached = intArrayCache;
        if (cached != null) {
            return cached;
        }
        int[] table = new int[RandomNumberGenerationType.values().length];
        try {
            table[RandomNumberGenerationType.customGenerator.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            table[RandomNumberGenerationType.fixedSeed.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            table[RandomNumberGenerationType.randomSeed.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        intArrayCache = table;
        return table;
    }
}
