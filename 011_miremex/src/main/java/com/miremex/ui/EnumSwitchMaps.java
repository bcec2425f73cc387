/*
 * Holds, as final instance fields, the literal text fragments from which Java source is assembled
 * by string concatenation. The fragments cover doc comments and serialVersionUID, shape setter
 * calls with range and visibility blocks, point-offset loops, HyperArray and convertTo
 * expressions, a value-converting lambda, message handlers, markup segment constructors, an
 * experiment class header, and Database, Query, KeyValueTable, Insert and Update declarations with
 * anonymous subclasses. Every line break inside them comes from lineSeparator, which is fixed per
 * instance when it is constructed. The fragments carry no names or values of their own, so the
 * braces they open and close balance only when they are emitted in a matching sequence.
 */
package com.miremex.ui;

/**
 * Fragments built from lineSeparator are computed per instance. Those with purely literal
 * initializers are constant variables, so their text is identical for every instance.
 */
public class EnumSwitchMaps extends CodeGeneratorBase {

  // When set, replaces the system line separator in the generated code fragments.
  protected static String lineSeparatorOverride;

  /**
   * Declared before every fragment that uses it, because instance initializers run in textual
   * order and Java rejects a simple-name forward reference in an initializer. With no override, a
   * JVM reporting "\n" makes fourSpaceIndent "\n    ", and one reporting "\r\n" makes it "\r\n
   * ".
   */
  public final String lineSeparator = EnumSwitchMaps.lineSeparatorOverride == null
          ? System.getProperties().getProperty("line.separator") : EnumSwitchMaps.lineSeparatorOverride;

  protected final String emptyString = "";

  protected final String lineBreakAfterEmpty = lineSeparator;

  protected final String javadocOpen2 = "/**";

  protected final String lineBreakAfterJavadocOpen = lineSeparator;

  protected final String javadocStarPrefix = " * ";

  protected final String lineBreakAfterStarPrefix = lineSeparator;

  protected final String javadocClose = " */ ";

  protected final String lineBreakAfterClose = lineSeparator;

  protected final String lineBreakBeforeSerial = lineSeparator;

  protected final String serialVersionPrefix = "private static final long serialVersionUID = ";

  protected final String longSuffix = "L;";

  protected final String lineBreakAfterSuffix = lineSeparator;

  /**
   * Type arguments go between genericOpen2 and genericClose with ", " between them, so "<" + "A" +
   * ", " + "B" + ">" gives "<A, B>".
   */
  protected final String genericOpen2 = "<";

  protected final String commaSeparator = ", ";

  protected final String lineBreakAfterComma = lineSeparator;

  protected final String spaceSeparator = " ";

  protected final String lineBreakAfterSpace = lineSeparator;

  protected final String genericClose = ">";

  /**
   * These six fields and commaSeparator all hold ", ", so choosing one over another does not
   * change the output text.
   */
  protected final String commaSpaceOne = ", ";

  protected final String spaceAfterComma = " ";

  protected final String commaSpaceTwo = ", ";

  protected final String commaSpaceThree = ", ";

  protected final String commaSpaceFour = ", ";

  protected final String commaSpaceFive = ", ";

  protected final String commaSpaceSix = ", ";

  /**
   * With a property name after setPrefix and an expression before closeParenStatement, these give
   * an indented "shape.set<Name>(" call whose closing ");" sits on its own line. That closing line
   * is why any value expression may end with a line comment without swallowing the statement end.
   */
  protected final String fourSpaceIndent = lineSeparator + "    ";

  protected final String shapePrefixA = "shape.";

  protected final String setPrefix = "set";

  protected final String openParen3 = "(";

  protected final String lineBreakAfterOpenParen = lineSeparator;

  protected final String spaceOne = " ";

  protected final String closeParenStatement = lineSeparator + ");";

  /**
   * This opens a brace-delimited block, so the locals _min and _max declared inside it stay scoped
   * to that block. Several range blocks can then be emitted into one method body without a
   * duplicate-variable compile error.
   */
  protected final String openBraceIndent2 = lineSeparator + "    {";

  protected final String sixSpaceIndent = lineSeparator + "      ";

  protected final String minDeclaration = lineSeparator + "      double _min = ";

  protected final String lineBreakAfterMinDecl = lineSeparator;

  protected final String spaceBeforeSemicolon = " ";

  protected final String semicolon = ";";

  protected final String getMinCall = "getMin();";

  protected final String sixSpaceIndentTwo = lineSeparator + "      ";

  protected final String maxDeclaration = lineSeparator + "      double _max = ";

  protected final String lineBreakAfterMaxDecl = lineSeparator;

  protected final String spaceMax = " ";

  protected final String semicolonMax = ";";

  protected final String getMaxCall = "getMax();";

  protected final String sixSpaceIndentThree = lineSeparator + "      ";

  /**
   * The block's closing brace is part of this fragment, so it must be emitted after both
   * declarations. Otherwise the brace opened by openBraceIndent2 is closed too early or never.
   */
  protected final String setRangeCall = "setRange( _min, _max );" + lineSeparator + "    }";

  protected final String fourSpaceIndentTwo = lineSeparator + "    ";

  protected final String shapePrefixB = "shape.";

  protected final String setPrefixTwo = "set";

  protected final String openParenTwo = "(";

  protected final String lineBreakAfterSetOpen = lineSeparator;

  protected final String spaceAfterSetName = " ";

  protected final String closeParenStatementTwo = lineSeparator + ");";

  /**
   * Declares the local _visible. The terminating ";" in semicolonVisible starts a new line, for
   * the same reason as closeParenStatement.
   */
  protected final String visibleDecl = lineSeparator + "    boolean _visible = ";

  protected final String underscore = "_";

  protected final String visibleSuffixCall = "_Visible();";

  protected final String lineBreakAfterVisible = lineSeparator;

  protected final String spaceVisible = " ";

  protected final String semicolonVisible = lineSeparator + ";";

  protected final String fourSpaceIndentThree = lineSeparator + "    ";

  protected final String shapePrefixC = "shape.";

  /**
   * Ends with "if ( _visible ) {", which leaves a brace open. Everything emitted after it, down to
   * closeTabBrace, runs only when the generated _visible is true.
   */
  protected final String setVisibleCall = "setVisible( _visible );" + lineSeparator + " " +
          "\tif ( _visible ) {";

  /**
   * Each loop redeclares indexPt in its own for header. The Dx, Dy and Dz loops can therefore
   * follow one another in the same body, bounded by shape.getNPoints() each time, so a shape with
   * 3 points gets indexPt 0, 1 and 2.
   */
  protected final String forLoopHeader = lineSeparator + "    for (int indexPt = 0; indexPt < ";

  protected final String shapePrefixD = "shape.";

  protected final String getNPointsLoop = "getNPoints(); indexPt++) {" + lineSeparator +
          "      ";

  protected final String shapePrefixE = "shape.";

  /**
   * Produces "shape.setPointDx( indexPt, <expr>" with the closing ");" on its own line and the
   * loop's closing brace after it, so the per-point expression may use indexPt.
   */
  protected final String setPointDxPrefix = "setPointDx( indexPt, ";

  protected final String lineBreakAfterDx = lineSeparator;

  protected final String spaceAfterDx = " ";

  protected final String setPointDxClose = lineSeparator + ");" + lineSeparator + "     }";

  /**
   * Same loop shape as the Dx loop, with its own indexPt, driving setPointDy.
   */
  protected final String forLoopHeaderTwo = lineSeparator + "    for (int indexPt = 0; indexPt" +
          " < ";

  protected final String shapePrefixF = "shape.";

  protected final String getNPointsLoopTwo = "getNPoints(); indexPt++) {" + lineSeparator +
          "      ";

  protected final String shapePrefixG = "shape.";

  protected final String setPointDyPrefix = "setPointDy( indexPt, ";

  protected final String lineBreakAfterDy = lineSeparator;

  protected final String spaceDy = " ";

  protected final String setPointDyClose = lineSeparator + ");" + lineSeparator + "    }";

  /**
   * Third loop, for setPointDz, again scoped by its own for header.
   */
  protected final String forLoopHeaderThree = lineSeparator + "    for (int indexPt = 0; indexPt" +
          " < ";

  protected final String shapePrefixH = "shape.";

  protected final String getNPointsLoopThree = "getNPoints(); indexPt++) {" + lineSeparator +
          "      ";

  protected final String shapePrefixI = "shape.";

  protected final String setPointDzPrefix = "setPointDz( indexPt, ";

  protected final String lineBreakAfterDz = lineSeparator;

  protected final String spaceDz = " ";

  protected final String setPointDzClose = lineSeparator + ");" + lineSeparator + "    }";

  /**
   * Opens a block declaring the locals value and percent from shape.getValue() and
   * shape.getPercent(). closeBraceIndent2 ends this block, so both names are visible only to text
   * emitted between the two.
   */
  protected final String valueBlockOpen = lineSeparator + "    {" + lineSeparator +
          "      double value = ";

  protected final String shapePrefixJ = "shape.";

  protected final String getValueCall = "getValue();" + lineSeparator +
          "      int percent = ";

  protected final String shapePrefixK = "shape.";

  protected final String getPercentCall = "getPercent();";

  protected final String closeBraceIndent2 = lineSeparator + "    }";

  /**
   * Closes the "if ( _visible ) {" opened by setVisibleCall. Without it the generated method would
   * have one unmatched brace.
   */
  protected final String closeTabBrace = lineSeparator + " \t}";

  protected final String lineBreakAfterTab = lineSeparator;

  protected final String spaceTab = " ";

  protected final String semicolonTab = ";";

  protected final String lineBreakBeforeHyperArray = lineSeparator;

  protected final String assignEquals = " = ";

  /**
   * Assembles "<name> = new HyperArray( new double[] <array literal>, <more args> );". The array
   * literal, including its braces, is supplied between the prefix and commaHyper.
   */
  protected final String newHyperArrayPrefix = "new HyperArray( new double[] ";

  protected final String lineBreakAfterHyper = lineSeparator;

  protected final String spaceHyper = " ";

  protected final String lineBreakAfterHyper2 = lineSeparator;

  protected final String commaHyper = ", ";

  protected final String closeHyperParen = " )";

  protected final String semicolonHyper = ";";

  protected final String lineBreakAfterAssign = lineSeparator;

  protected final String assignSpace = " = ";

  /**
   * Gives "<target> = <receiver>.convertTo( <a>, <b> );". A second identical set follows at
   * convertToCallTwo, for a separate assignment elsewhere in the output.
   */
  protected final String convertToCall = ".convertTo( ";

  protected final String commaConvert = ", ";

  protected final String closeConvertCall = " );";

  protected final String lineBreakAfterConvert = lineSeparator;

  protected final String returnPrefix = "return ";

  protected final String semicolonReturn = ";";

  protected final String lineBreakAfterReturn = lineSeparator;

  /**
   * Gives "double <name> = <expr>;" with optional line breaks around the expression.
   */
  protected final String doubleDecl = "double ";

  protected final String assignDouble = " = ";

  protected final String lineBreakAfterDouble = lineSeparator;

  protected final String spaceDouble = " ";

  protected final String lineBreakAfterSpaceDouble = lineSeparator;

  protected final String semicolonDouble = ";";

  protected final String lineBreakBeforeConvertTwo = lineSeparator;

  protected final String assignConvert = " = ";

  protected final String convertToCallTwo = ".convertTo( ";

  protected final String commaConvertTwo = ", ";

  protected final String closeConvertTwo = " );";

  protected final String lineBreakAfterConvertTwo = lineSeparator;

  protected final String spaceConvertTwo = " ";

  protected final String assignEquals2 = " = ";

  /**
   * Gives "<name> = null;", an explicit null assignment.
   */
  protected final String nullSemicolon = "null;";

  /**
   * Builds a block-bodied lambda: " -> {", "double _value = <expr>;", "_value =
   * <receiver>.convertTo( _value, <arg> );", "return _value;" and "};". The trailing semicolon
   * after the brace ends the enclosing statement, so the lambda text must follow an assignment or
   * declaration.
   */
  protected final String arrowSeparator = " -> ";

  protected final String openBraceLiteral = "{";

  protected final String lineBreakAfterBrace = lineSeparator;

  protected final String doubleValueDecl = "double _value = ";

  protected final String lineBreakAfterValueDecl = lineSeparator;

  protected final String spaceValue = " ";

  protected final String lineBreakAfterSpaceValue = lineSeparator;

  protected final String semicolonValue = ";";

  protected final String lineBreakAfterSemicolonValue = lineSeparator;

  protected final String valueAssign = "_value = ";

  protected final String convertToValue = ".convertTo( _value, ";

  protected final String closeConvertValue = " );";

  protected final String lineBreakBeforeReturnValue = lineSeparator;

  protected final String returnValueStatement = "return _value;";

  protected final String closeBraceSemicolon = "};";

  protected final String lineBreakBeforeObjectType = lineSeparator;

  protected final String spaceBeforeObjectType = " ";

  protected final String objectType = "Object";

  protected final String tabIndent3 = lineSeparator + "\t\t\t";

  protected final String setCallDot = ".set( ";

  protected final String eightSpaceIndent = lineSeparator + "        ";

  protected final String setUnderscore = "set_";

  protected final String openParenSpace = "( ";

  protected final String eightSpaceIndentTwo = lineSeparator + "        ";

  protected final String assignSpaced = " = ";

  /**
   * These four expressions convert a variable named value. Double.parseDouble and Integer.parseInt
   * turn a String into a number, and the generated code throws NumberFormatException at run time
   * for text such as "2.5" passed to parseInt. String.valueOf goes the other way. The "(int)
   * value" cast truncates toward zero, so 2.9 becomes 2 and -2.9 becomes -2.
   */
  protected final String parseDoubleCall = "Double.parseDouble(value)";

  protected final String parseIntCall = "Integer.parseInt(value)";

  protected final String valueIdentifier = "value";

  protected final String valueOfCall = "String.valueOf(value)";

  protected final String intCastValue = "(int) value";

  protected final String valueIdentifierTwo = "value";

  protected final String commaSpaceSeven = ", ";

  protected final String closeParenSpaceSemicolon = " );";

  protected final String closeParenSpaceSemicolonTwo = " );";

  protected final String semicolonAfterSet = ";";

  protected final String commentOpen = " /* ";

  protected final String commentClose = " */";

  protected final String openBraceSpace = " {";

  protected final String tenSpaceIndent = lineSeparator + "          ";

  /**
   * Declares a local self holding "this.<collection>.get( index )", so the text must land where an
   * int index is in scope.
   */
  protected final String selfThisPrefix = " self = this.";

  protected final String getIndexCall = ".get( index )";

  protected final String semicolonAfterSelf = ";";

  protected final String lineBreakAfterSelf = lineSeparator;

  protected final String spaceAfterSelf = " ";

  protected final String closeBraceStatement = lineSeparator + ";}";

  protected final String twoSpaceIndent = lineSeparator + "  ";

  /**
   * Gives "protected static final Color _<a>_<b> = <expr>;", a class-level color constant whose
   * name joins two parts with an underscore.
   */
  protected final String privateColorDecl = lineSeparator + "  protected static final Color _";

  protected final String colorUnderscore = "_";

  protected final String colorAssign = " = ";

  protected final String colorSemicolon = ";";

  protected final String overrideAnnotation = lineSeparator + "  @Override";

  protected final String twoSpaceIndentTwo = lineSeparator + "  ";

  protected final String publicVoidDecl = lineSeparator + "  public void ";

  protected final String onReceiveSignature = "( Object _msg_xjal, Agent _sender_xjal ) {";

  protected final String superOnReceive = lineSeparator + "    super.onReceive( _msg_xjal, " +
          "_sender_xjal );";

  protected final String fourSpaceIndentFour = lineSeparator + "    ";

  protected final String lineBreakBeforeMsgType = lineSeparator;

  protected final String spaceBeforeMsgType = " ";

  protected final String objectTypeTwo = "Object";

  protected final String msgAssign = " msg = ";

  protected final String msgCastOpen = "(";

  protected final String closeParenSpace = ") ";

  protected final String modelMessageSuffix = "_msg_xjal;";

  protected final String fourSpaceIndentFive = lineSeparator + "    ";

  protected final String senderAssign = " sender = ";

  protected final String senderCastOpen = "(";

  protected final String closeParenSpaceTwo = ") ";

  protected final String senderParamSuffix = "_sender_xjal;" + lineSeparator + "    ";

  protected final String lineBreakBeforeEvent = lineSeparator;

  protected final String spaceBeforeEvent = " ";

  protected final String fourSpaceIndentSix = lineSeparator + "    ";

  /**
   * Forwards the raw message to "<target>.fireEvent( _msg_xjal )", and closeBraceLineBreak then
   * ends the method.
   */
  protected final String fireEventCall = ".fireEvent( _msg_xjal );";

  protected final String closeBraceLineBreak = lineSeparator + "  }" + lineSeparator;

  /**
   * Pieces for field or variable declarations of the form "<type> <name> = <expr>;", with optional
   * line breaks around each part.
   */
  protected final String declarationLineBreak = lineSeparator;

  protected final String declarationSpace = " ";

  protected final String declarationLineBreakTwo = lineSeparator;

  protected final String declarationAssign = " = ";

  protected final String declarationLineBreakThree = lineSeparator;

  protected final String declarationSpaceTwo = " ";

  protected final String declarationLineBreakFour = lineSeparator;

  protected final String declarationSemicolon = ";";

  protected final String declarationLineBreakFive = lineSeparator;

  protected final String declarationAssignTwo = " = ";

  protected final String declarationSemicolonTwo = ";";

  protected final String declarationLineBreakSix = lineSeparator;

  protected final String declarationAssignThree = " = ";

  protected final String declarationLineBreakSeven = lineSeparator;

  protected final String declarationSpaceThree = " ";

  protected final String declarationLineBreakEight = lineSeparator;

  protected final String declarationSemicolonThree = ";";

  protected final String segmentListComma = ", ";

  /**
   * MarkupSegmentLine has five comma separators, so six argument values go between prefix and
   * closeParenComma. If segments are emitted into an array initializer, the trailing comma after
   * the last one is still legal Java.
   */
  protected final String markupLinePrefix = lineSeparator + "   new MarkupSegmentLine( ";

  protected final String markupLineCommaFirst = ", ";

  protected final String markupLineCommaSecond = ", ";

  protected final String markupLineCommaThird = ", ";

  protected final String markupLineCommaFourth = ", ";

  protected final String markupLineCommaFifth = ", ";

  protected final String closeParenComma = "),";

  /**
   * The arc constructor's argument list is split across lines by commaTabs, tabsTwo and tabsThree.
   * zeroTriple appends three literal 0 arguments just before closeParenCommaSpace.
   */
  protected final String markupArcPrefix = lineSeparator + "   new MarkupSegmentArc( ";

  protected final String markupArcCommaFirst = ", ";

  protected final String markupArcCommaSecond = ", ";

  protected final String markupArcCommaThird = ", ";

  protected final String markupArcCommaFourth = ", ";

  protected final String markupArcCommaFifth = ", ";

  protected final String markupArcCommaSixth = ", ";

  protected final String markupArcCommaSeventh = ", ";

  protected final String markupArcCommaEighth = ", ";

  protected final String commaTabs = "," + lineSeparator + "\t\t";

  protected final String markupArcCommaNinth = ", ";

  protected final String markupArcCommaTenth = ", ";

  protected final String markupArcCommaEleventh = ", ";

  protected final String markupArcCommaTwelfth = ", ";

  protected final String commaOnly = ",";

  protected final String tabsTwo = lineSeparator + "\t\t";

  protected final String markupArcCommaThirteenth = ", ";

  protected final String markupArcCommaFourteenth = ", ";

  protected final String markupArcCommaFifteenth = ", ";

  protected final String markupArcCommaSixteenth = ", ";

  protected final String tabsThree = lineSeparator + "\t\t";

  protected final String markupArcCommaSeventeenth = ", ";

  protected final String zeroTriple = ", 0, 0, 0";

  protected final String closeParenCommaSpace = " ),";

  /**
   * Starts a source file with "package <name>;", then "public class <Name> extends
   * ExperimentSimulation<<Type>> {". The type argument goes between extendsExperiment and
   * openClassBrace, e.g. "ExperimentSimulation<Main> {".
   */
  protected final String packageKeyword = "package ";

  protected final String semicolonNewline2 = ";" + lineSeparator;

  protected final String headerLineBreakFirst = lineSeparator;

  protected final String headerLineBreakSecond = lineSeparator;

  protected final String headerLineBreakThird = lineSeparator;

  protected final String headerSpace = " ";

  protected final String headerLineBreakFourth = lineSeparator;

  protected final String headerLineBreakFifth = lineSeparator;

  protected final String classDeclarationStart = lineSeparator + "public class ";

  protected final String extendsExperiment = " extends ExperimentSimulation<";

  protected final String openClassBrace = "> {";

  protected final String memberIndent = lineSeparator + "  ";

  /**
   * Declares an empty static String array and an instance initializer that passes it to
   * setCommandLineArguments_xjal. Each generated instance receives whatever array the static field
   * holds when that instance is constructed.
   */
  protected final String commandLineArgsBlock = lineSeparator + "  public static String[] COMMAND_LINE_ARGUMENTS_xjal = new String[0];" + lineSeparator + "  {" + lineSeparator + "    setCommandLineArguments_xjal( COMMAND_LINE_ARGUMENTS_xjal );" + lineSeparator + "  }";

  protected final String commentLinePrefix = lineSeparator + "  // ";

  /**
   * Gives "public Database <name> = new Database( this, "<text>", ... );". nullLiteral4 and
   * nullSep let a caller write a bare null instead of a quoted string for an argument.
   */
  protected final String databaseDecl = lineSeparator + "  public Database ";

  protected final String databaseInit = " = new Database( this, \"";

  protected final String databaseNameSep = "\", ";

  protected final String quoteOpen2 = "\"";

  protected final String quoteClose = "\"";

  protected final String nullLiteral4 = "null";

  protected final String nullSep = ", null, ";

  protected final String quoteSpaceOpen = ", \"";

  protected final String quoteCommaQuote = "\", \"";

  protected final String quoteCommaSep = "\", ";

  protected final String commaSpaceEight = ", ";

  protected final String quoteCommaOpen = ", \"";

  protected final String quoteCommaSpace = "\", ";

  protected final String commaSpaceNine = ", ";

  protected final String closeParenSemi4 = " );";

  protected final String lineBreakAfterDatabase = lineSeparator;

  protected final String commentPrefixTwo = lineSeparator + "  // ";

  /**
   * Gives "public Query <name> = new Query( "<text>", ...", then a String[][] of quoted pairs such
   * as { "a", "b" }. insertRowMethodBlock closes that array and the argument list with "} ) {",
   * opening an anonymous subclass.
   */
  protected final String queryDecl = lineSeparator + "  public Query ";

  protected final String queryInit = " = new Query( \"";

  protected final String queryNameSep = "\", ";

  protected final String queryLineBreak = lineSeparator;

  protected final String querySpace = " ";

  protected final String commaSeparator2 = lineSeparator + ", ";

  protected final String nullComma = "null, ";

  protected final String commaQuoteTwo = ", \"";

  protected final String queryQuoteClose = "\"";

  protected final String stringArrayStart = ", new String[][] {";

  protected final String mappingPairStart = lineSeparator + "    { \"";

  protected final String quoteCommaQuoteTwo = "\", \"";

  protected final String quoteCloseComma = "\" },";

  protected final String insertRowMethodBlock = lineSeparator + "  } ) {" + lineSeparator + "    @Override" + lineSeparator + "    public Object createNewRowElementInstance_xjal() {";

  /**
   * The generated index is the collection size before the new element exists, so with 3 elements
   * present it is 3. That value goes to instantiate_<X>_xjal and setupParameters_<X>_xjal(element,
   * index, null), and the element is returned.
   */
  protected final String indexDecl = lineSeparator + "      int index = ";

  protected final String sizeCall = ".size();";

  protected final String indentSix3 = lineSeparator + "      ";

  protected final String instantiateAssign = " element = instantiate_";

  protected final String setupParametersCall = "_xjal( index );" + lineSeparator + "      setupParameters_";

  protected final String registerCall = "_xjal( element, index, null );" + lineSeparator + "      return element;";

  /**
   * Alternative body that throws UnsupportedOperationException with a caller-supplied message
   * instead of creating an element.
   */
  protected final String throwUnsupported = lineSeparator + "      throw new UnsupportedOperationException(\"";

  protected final String closeStatementQuote = "\");";

  protected final String itemIndent = lineSeparator + "      ";

  /**
   * Alternative body that constructs "new <Type>()", adds it to a collection and returns it.
   */
  protected final String newItemAssign = " item = new ";

  protected final String constructorCallEnd = "();";

  protected final String addItemIndent = lineSeparator + "      ";

  protected final String addItemCall = ".add( item );" + lineSeparator + "      return item;";

  protected final String throwUnsupportedCollectionCreate = lineSeparator + "      throw new UnsupportedOperationException(\"";

  protected final String throwEndTwo = "\");";

  /**
   * Begins with "}" to close the preceding overridden method, then opens
   * registerNewRowElement_xjal. It must follow one of the create bodies.
   */
  protected final String registerBlock = lineSeparator + "    }" + lineSeparator + lineSeparator + "    @Override" + lineSeparator + "    public void registerNewRowElement_xjal(Object element, boolean startAgents) {";

  protected final String objectIndent = lineSeparator + "      ";

  protected final String objectCastAssign = " object = (";

  protected final String doBeforeCreateCall = ") element;" + lineSeparator + "      doBeforeCreate_";

  protected final String doBeforeCreateArgs = "_xjal( object, ";

  /**
   * Here the index is size() - 1, the position of the last element, so the element must already be
   * in the collection: with 4 elements it is 3. create() always runs, while start() runs only when
   * startAgents is true.
   */
  protected final String createAndStartBlock = ".size() - 1, null );" + lineSeparator + "      object.create();" + lineSeparator + "      if (startAgents) {" + lineSeparator + "        object.start();" + lineSeparator + "      }";

  protected final String throwUnsupportedEmbeddedRegister = lineSeparator + "      throw new UnsupportedOperationException(\"";

  protected final String throwEndThree = "\");";

  protected final String closeBlockBrace = lineSeparator + "    }";

  /**
   * Ends the anonymous class with "};" for the Query initializer. closeParenSpaceSemi is the
   * variant used when no class body was opened.
   */
  protected final String closeAnonymousClass = lineSeparator + "  };";

  protected final String closeParenSpaceSemi = " );";

  protected final String lineBreakAfterQuery = lineSeparator;

  protected final String commentPrefixThree = lineSeparator + "  // ";

  /**
   * Gives "public KeyValueTable<K, V> <name> = new KeyValueTable<K, V>( "<text>", ..." with the
   * key and value types written twice, ending in quoted arguments and "" );".
   */
  protected final String keyValueTableDecl = lineSeparator + "  public KeyValueTable<";

  protected final String commaKvt = ", ";

  protected final String closeKvtGeneric = "> ";

  protected final String keyValueTableInit = " = new KeyValueTable<";

  protected final String commaKvtTwo = ", ";

  protected final String keyValueTableQuote = ">( \"";

  protected final String quoteCommaKvt = "\", ";

  protected final String keyValueTableLineBreak = lineSeparator;

  protected final String keyValueTableSpace = " ";

  protected final String commaSpaceEleven = lineSeparator + ", ";

  protected final String nullCommaKvt = "null, ";

  protected final String quoteKvt = "\"";

  protected final String quoteCommaQuoteKvt = "\", \"";

  protected final String quoteCommaQuoteKvtTwo = "\", \"";

  protected final String closeKvtQuote = "\" );";

  protected final String lineBreakAfterKeyValueTable = lineSeparator;

  protected final String commentPrefixFour = lineSeparator + "  // ";

  /**
   * Gives "public Insert <name> = new Insert( "<text>", ..." followed by two String arrays of
   * quoted entries, one entry per line.
   */
  protected final String insertDecl = lineSeparator + "  public Insert ";

  protected final String insertInit = " = new Insert( \"";

  protected final String insertNameSep = "\", ";

  protected final String insertLineBreak = lineSeparator;

  protected final String insertSpace = " ";

  protected final String commaSpaceTwelve = lineSeparator + ", ";

  protected final String nullCommaInsert = "null, ";

  protected final String insertQuote = "\"";

  protected final String quoteStringArray = "\", new String[] {";

  protected final String fourSpaceQuote = lineSeparator + "    \"";

  protected final String quoteComma = "\",";

  protected final String closeArrayOpen = lineSeparator + "  }, new String[] {";

  protected final String fourSpaceQuoteTwo = lineSeparator + "    \"";

  protected final String quoteCommaSuffix = "\",";

  /**
   * The anonymous subclass's evaluateValues_xjal only delegates to
   * "_<name>_evaluateValues(values)", a private method emitted after it. The name written after
   * this fragment and after privateUnderscoreDecl must match, or the generated code will not
   * compile.
   */
  protected final String evaluateValuesDecl = lineSeparator + "  } ) {" + lineSeparator + "    @Override" + lineSeparator + "    public void evaluateValues_xjal(Object[] values) {" + lineSeparator + "      _";

  protected final String evaluateValuesCall = "_evaluateValues(values);" + lineSeparator + "    }";

  protected final String closeArrayBrace = lineSeparator + "  };";

  protected final String twoSpaceIndentFive = lineSeparator + "  ";

  protected final String privateUnderscoreDecl = lineSeparator + "  private void _";

  protected final String evaluateValuesSig = "_evaluateValues(Object[] values) {";

  /**
   * Each line of the private method fills one slot, "values[ i ] = <expr>", with the terminating
   * ";" on its own line. Indexes are expected to follow the order of the column array emitted
   * above.
   */
  protected final String valuesIndex = lineSeparator + "    values[ ";

  protected final String valuesAssign2 = " ] = ";

  protected final String valuesSemicolon = lineSeparator + ";";

  protected final String closeBraceSix = lineSeparator + "  }";

  protected final String lineBreakAfterInsert = lineSeparator;

  protected final String commentPrefixFive = lineSeparator + "  // ";

  /**
   * Gives "public Update <name> = new Update( "<text>", ...", then a String[][] whose rows look
   * like { "<key>", <value> }.
   */
  protected final String updateDecl = lineSeparator + "  public Update ";

  protected final String updateInit = " = new Update( \"";

  protected final String updateNameSep = "\", ";

  protected final String updateLineBreak = lineSeparator;

  protected final String updateSpace = " ";

  protected final String updateCommaLine = lineSeparator + ", ";

  protected final String nullCommaUpdate = "null, ";

  protected final String updateQuote = "\"";

  protected final String quoteCommaQuoteUpdate = "\", \"";

  protected final String quoteUpdateArray = "\", new String[][] {";

  protected final String fourSpaceUpdate = lineSeparator + "    { ";

  protected final String updateKeyQuote = "\"";

  protected final String quoteCommaUpdate = "\", ";

  protected final String closeArrayComma = " },";

  /**
   * As with Insert, the overridden evaluateValues_xjal passes keyValues and updateValues on to a
   * private "_<name>_evaluateValues" method emitted after the declaration.
   */
  protected final String updateValuesHeader = lineSeparator + "  } ) {" + lineSeparator + "    @Override" + lineSeparator + "    public void evaluateValues_xjal(Object[] keyValues, Object[][] updateValues) {" + lineSeparator + "      _";

  protected final String evaluateValuesUpdateCall = "_evaluateValues(keyValues, updateValues);" + lineSeparator + "    }";

  protected final String closeBraceSeven = lineSeparator + "  };";

  protected final String twoSpaceIndentSix = lineSeparator + "  ";

  protected final String privateUnderscoreUpdate = lineSeparator + "  private void _";

  protected final String evaluateValuesUpdateSig = "_evaluateValues(Object[] keyValues, Object[][] updateValues) {";

  /**
   * Body lines of that private method assign "keyValues[ i ] = <expr>" one slot at a time.
   */
  protected final String keyValuesIndex = lineSeparator + "    keyValues[ ";

  protected final String valuesAssignUpdate = " ] = ";

}
