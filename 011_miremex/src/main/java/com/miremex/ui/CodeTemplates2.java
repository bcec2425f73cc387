package com.miremex.ui;

/**
 * Text fragments for emitting Java source. Fields with equal text are still separate members, so
 * editing one leaves the others unchanged. Many fragments begin with the line separator, so
 * appending one starts a new line.
 */
public class CodeTemplates2 extends CodeGeneratorBase
{
  /**
   * Static, and read whenever an instance is constructed, so it must be set before creating an
   * instance for it to take effect. Null means use the JVM "line.separator" property.
   */
  protected static String lineSeparatorOverride = null;

  /**
   * The separator is read once per instance, while fields initialize. Setting
   * lineSeparatorOverride later does not change an instance that already exists. Every field that
   * uses lineSeparator must stay declared below this one, because initializers run in declaration
   * order. If the property is absent and no override is set, fields assigned lineSeparator
   * directly are null, and the StringBuilder-based ones begin with the text "null".
   */
  public final String lineSeparator = lineSeparatorOverride == null ? System.getProperties().getProperty("line.separator") : lineSeparatorOverride;

  protected final String emptyText = "";
  protected final String lineBreakBeforeComment = lineSeparator;
  protected final String docCommentOpen = "/**";
  protected final String lineBreakAfterOpen = lineSeparator;
  protected final String commentLinePrefix = " * ";
  protected final String lineBreakAfterPrefix = lineSeparator;
  protected final String commentClose = " */ ";
  protected final String lineBreakAfterClose = lineSeparator;
  protected final String lineBreakA = lineSeparator;
  /**
   * The L suffix makes the emitted number a long literal. Without it, a value such as 3000000000
   * would not compile as an int literal.
   */
  protected final String serialVersionPrefix = "private static final long serialVersionUID = ";
  protected final String serialVersionUidSuffix = "L;";
  protected final String lineBreakBeforeGeneric = lineSeparator;
  protected final String genericOpen = "<";
  protected final String typeArgSeparator = ", ";
  protected final String lineBreakAfterTypeArg = lineSeparator;
  protected final String spaceA = " ";
  protected final String lineBreakBeforeGenericClose = lineSeparator;
  protected final String genericClose = ">";
  protected final String typeArgSeparatorB = ", ";
  protected final String spaceB = " ";
  protected final String argSeparatorC = ", ";
  protected final String argSeparatorD = ", ";
  protected final String argSeparatorE = ", ";
  protected final String argSeparatorF = ", ";
  protected final String argSeparatorG = ", ";
  protected final String indentFourLine = new StringBuilder(String.valueOf(lineSeparator)).append("    ").toString();
  protected final String shapePrefix = "shape.";
  protected final String setterPrefix = "set";
  protected final String openParen5 = "(";
  protected final String lineBreakInSetterCall = lineSeparator;
  protected final String spaceC = " ";
  /**
   * The closing ");" sits on its own line, so a trailing // comment in the text inserted before it
   * cannot swallow the parenthesis. The same holds for the other fragments that put ")" or ";"
   * after a line break.
   */
  protected final String closeParenSemicolonLine = new StringBuilder(String.valueOf(lineSeparator)).append(");").toString();
  /**
   * Opens a brace block that setRangeLine closes. Scoping _min and _max to that block lets these
   * statements appear more than once in one method without duplicate-variable errors.
   */
  protected final String openBraceIndentLine = new StringBuilder(String.valueOf(lineSeparator)).append("    {").toString();
  protected final String indentSixLine = new StringBuilder(String.valueOf(lineSeparator)).append("      ").toString();
  protected final String minVarDeclLine = new StringBuilder(String.valueOf(lineSeparator)).append("      double _min = ").toString();
  protected final String lineBreakInMinDecl = lineSeparator;
  protected final String spaceD = " ";
  protected final String semicolon = ";";
  protected final String getMinCall = "getMin();";
  protected final String indentSixB = new StringBuilder(String.valueOf(lineSeparator)).append("      ").toString();
  protected final String maxVarDeclLine = new StringBuilder(String.valueOf(lineSeparator)).append("      double _max = ").toString();
  protected final String lineBreakInMaxDecl = lineSeparator;
  protected final String spaceE = " ";
  protected final String semicolonB2 = ";";
  protected final String getMaxCall = "getMax();";
  protected final String indentSixC = new StringBuilder(String.valueOf(lineSeparator)).append("      ").toString();
  /**
   * Closes the block opened by openBraceIndentLine. _min is read before _max, and setRange runs
   * only after both are read.
   */
  protected final String setRangeLine = new StringBuilder("setRange( _min, _max );").append(lineSeparator).append("    }").toString();
  protected final String indentFourB = new StringBuilder(String.valueOf(lineSeparator)).append("    ").toString();
  protected final String shapePrefixB = "shape.";
  protected final String setPrefix = "set";
  protected final String openParenB = "(";
  protected final String lineBreakInSetterCallB = lineSeparator;
  protected final String spaceF = " ";
  protected final String closeParenSemicolonB = new StringBuilder(String.valueOf(lineSeparator)).append(");").toString();
  protected final String visibleDeclLine = new StringBuilder(String.valueOf(lineSeparator)).append("    boolean _visible = ").toString();
  protected final String underscore = "_";
  protected final String visibleSuffix = "_Visible();";
  protected final String lineBreakInVisibleDecl = lineSeparator;
  protected final String spaceG = " ";
  protected final String semicolonC2 = new StringBuilder(String.valueOf(lineSeparator)).append(";").toString();
  protected final String indentFourC = new StringBuilder(String.valueOf(lineSeparator)).append("    ").toString();
  protected final String shapePrefixC = "shape.";
  /**
   * Leaves "if ( _visible ) {" open. closeTabBraceLine, with the same " \t" indent, is the
   * matching close.
   */
  protected final String setVisibleLine = new StringBuilder("setVisible( _visible );").append(lineSeparator).append(" \tif ( _visible ) {").toString();
  /**
   * Each of the three loop headers declares its own indexPt, so repeating the header in one method
   * still compiles.
   */
  protected final String forLoopHeaderStart = new StringBuilder(String.valueOf(lineSeparator)).append("    for (int indexPt = 0; indexPt < ").toString();
  protected final String shapePrefixD = "shape.";
  protected final String getNPointsLoopLine = new StringBuilder("getNPoints(); indexPt++) {").append(lineSeparator).append("      ").toString();
  protected final String shapePrefixE = "shape.";
  protected final String setPointDxStart = "setPointDx( indexPt, ";
  protected final String lineBreakInSetPointDx = lineSeparator;
  protected final String space = " ";
  protected final String setPointDxEnd = new StringBuilder(String.valueOf(lineSeparator)).append(");").append(lineSeparator).append("     }").toString();
  protected final String forLoopHeaderB = new StringBuilder(String.valueOf(lineSeparator)).append("    for (int indexPt = 0; indexPt < ").toString();
  protected final String shapePrefixF = "shape.";
  protected final String getNPointsLoopB = new StringBuilder("getNPoints(); indexPt++) {").append(lineSeparator).append("      ").toString();
  protected final String shapePrefixG = "shape.";
  protected final String setPointDyStart = "setPointDy( indexPt, ";
  protected final String lineBreakInSetPointDy = lineSeparator;
  protected final String spaceI = " ";
  protected final String setPointDyEnd = new StringBuilder(String.valueOf(lineSeparator)).append(");").append(lineSeparator).append("    }").toString();
  protected final String forLoopHeaderC = new StringBuilder(String.valueOf(lineSeparator)).append("    for (int indexPt = 0; indexPt < ").toString();
  protected final String shapePrefixH = "shape.";
  protected final String getNPointsLoopC = new StringBuilder("getNPoints(); indexPt++) {").append(lineSeparator).append("      ").toString();
  protected final String shapePrefixI = "shape.";
  protected final String setPointDzStart = "setPointDz( indexPt, ";
  protected final String lineBreakInSetPointDz = lineSeparator;
  protected final String spaceJ = " ";
  protected final String setPointDzEnd = new StringBuilder(String.valueOf(lineSeparator)).append(");").append(lineSeparator).append("    }").toString();
  /**
   * Opens a block whose locals, value and percent, end at closeBraceLine, which keeps those names
   * out of the enclosing scope.
   */
  protected final String valueBlockStart = new StringBuilder(String.valueOf(lineSeparator)).append("    {").append(lineSeparator).append("      double value = ").toString();
  protected final String shapePrefixJ = "shape.";
  protected final String getValueLine = new StringBuilder("getValue();").append(lineSeparator).append("      int percent = ").toString();
  protected final String shapePrefixK = "shape.";
  protected final String getPercentCall = "getPercent();";
  protected final String closeBraceLine = new StringBuilder(String.valueOf(lineSeparator)).append("    }").toString();
  protected final String closeTabBraceLine = new StringBuilder(String.valueOf(lineSeparator)).append(" \t}").toString();
  protected final String lineBreakBeforeHyperArrayDecl = lineSeparator;
  protected final String spaceK = " ";
  protected final String semicolonD = ";";
  protected final String lineBreakBeforeHyperArrayAssign = lineSeparator;
  protected final String assignEquals = " = ";
  /**
   * The text that follows must be a braced array initializer, because "new double[]" with no size
   * requires one.
   */
  protected final String newHyperArrayPrefix = "new HyperArray( new double[] ";
  protected final String lineBreakInHyperArrayValues = lineSeparator;
  protected final String spaceL = " ";
  protected final String lineBreakBeforeHyperArraySeparator = lineSeparator;
  protected final String commaSpaceA = ", ";
  protected final String closeParenSpace3 = " )";
  protected final String semicolonE = ";";
  protected final String lineBreakBeforeConvertAssign = lineSeparator;
  protected final String assignEqualsB = " = ";
  protected final String convertToCall = ".convertTo( ";
  protected final String commaSpaceB = ", ";
  protected final String closeParenSemicolonC = " );";
  protected final String lineBreakBeforeReturn = lineSeparator;
  protected final String returnKeyword = "return ";
  protected final String semicolonF = ";";
  protected final String lineBreakBeforeDoubleDecl = lineSeparator;
  protected final String doubleKeyword = "double ";
  protected final String assignEqualsC = " = ";
  protected final String lineBreakInDoubleDecl = lineSeparator;
  protected final String spaceM = " ";
  protected final String lineBreakBeforeDoubleDeclEnd = lineSeparator;
  protected final String semicolonG = ";";
  protected final String lineBreakBeforeDoubleConvert = lineSeparator;
  protected final String assignEqualsD = " = ";
  protected final String convertToCallB = ".convertTo( ";
  protected final String commaSpaceC = ", ";
  protected final String closeParenSemicolonD = " );";
  protected final String lineBreakBeforeLambdaDecl = lineSeparator;
  protected final String spaceN = " ";
  protected final String assignEqualsE = " = ";
  /**
   * Alternative to the lambda form below: the variable is declared and left null.
   */
  protected final String nullSemicolon = "null;";
  protected final String lambdaArrow = " -> ";
  protected final String openBrace2 = "{";
  protected final String lineBreak = lineSeparator;
  protected final String doubleValueDecl2 = "double _value = ";
  protected final String lineBreakInLambdaValue = lineSeparator;
  protected final String spaceO = " ";
  protected final String lineBreakBeforeLambdaValueEnd = lineSeparator;
  protected final String semicolonH = ";";
  protected final String lineBreakBeforeLambdaConvert = lineSeparator;
  protected final String valueAssignPrefix = "_value = ";
  /**
   * The converted result is assigned back to _value, which the lambda returns. closeBraceSemicolon
   * then ends both the lambda body and the declaration.
   */
  protected final String convertToValueCall = ".convertTo( _value, ";
  protected final String closeParenSemicolonE = " );";
  protected final String lineBreakBeforeLambdaReturn = lineSeparator;
  protected final String returnValueLine = "return _value;";
  protected final String closeBraceSemicolon = "};";
  protected final String lineBreakBeforeSetCall = lineSeparator;
  protected final String spaceP = " ";
  protected final String objectType = "Object";
  protected final String indentThreeTabs = new StringBuilder(String.valueOf(lineSeparator)).append("\t\t\t").toString();
  protected final String setCallPrefix = ".set( ";
  /**
   * The emitted setter name starts with "set_", the argument follows after "( ", and the
   * assignment target is written on its own indented line.
   */
  protected final String indentEightA = new StringBuilder(String.valueOf(lineSeparator)).append("        ").toString();
  protected final String setterPrefixUnderscore = "set_";
  protected final String openParenSpace = "( ";
  protected final String indentEightB = new StringBuilder(String.valueOf(lineSeparator)).append("        ").toString();
  protected final String assignSpaceF = " = ";
  /**
   * These convert a variable named value in the emitted code, so value must be in scope wherever
   * one of them is placed. Integer.parseInt and Double.parseDouble throw NumberFormatException on
   * text that is not a number.
   */
  protected final String parseDoubleCall = "Double.parseDouble(value)";
  protected final String parseIntCall = "Integer.parseInt(value)";
  protected final String valueName = "value";
  protected final String valueOfCall = "String.valueOf(value)";
  /**
   * The cast truncates toward zero, so 2.9 becomes 2 and -2.9 becomes -2. Values beyond the int
   * range clamp to Integer.MAX_VALUE or Integer.MIN_VALUE, and NaN becomes 0.
   */
  protected final String intCastValue = "(int) value";
  protected final String valueNameB = "value";
  protected final String commaSpaceD = ", ";
  protected final String closeParenSpaceA = " );";
  protected final String closeParenSpaceB = " );";
  protected final String semicolonI = ";";
  protected final String blockCommentOpen = " /* ";
  protected final String blockCommentClose = " */";
  protected final String openBraceSpace = " {";
  protected final String indentTenSpaces = new StringBuilder(String.valueOf(lineSeparator)).append("          ").toString();
  protected final String selfAssignPrefix = " self = this.";
  /**
   * The emitted text reads a variable named index, which must be in scope where it is placed.
   */
  protected final String getIndexCall = ".get( index )";
  protected final String semicolonJ = ";";
  protected final String lineBreakInSelfBlock = lineSeparator;
  protected final String spaceQ = " ";
  protected final String closeBraceSemicolonB = new StringBuilder(String.valueOf(lineSeparator)).append(";}").toString();
  protected final String indentTwo2 = new StringBuilder(String.valueOf(lineSeparator)).append("  ").toString();
  /**
   * Each emitted color constant name starts with an underscore, followed by the inserted name
   * parts and an initializer.
   */
  protected final String privateColorField = new StringBuilder(String.valueOf(lineSeparator)).append("  protected static final Color _").toString();
  protected final String underscoreB = "_";
  protected final String assignSpaceG = " = ";
  protected final String semicolonK = ";";
  protected final String overrideAnnotation = new StringBuilder(String.valueOf(lineSeparator)).append("  @Override").toString();
  protected final String indentTwoB = new StringBuilder(String.valueOf(lineSeparator)).append("  ").toString();
  protected final String publicVoidPrefix = new StringBuilder(String.valueOf(lineSeparator)).append("  public void ").toString();
  /**
   * The parameter names _msg_xjal and _sender_xjal must match the super call, the two casts and
   * the fireEvent call below, which all refer to them by name.
   */
  protected final String onReceiveSignature = "( Object _msg_xjal, Agent _sender_xjal ) {";
  /**
   * The emitted override calls super.onReceive before anything else, so the base handling runs
   * before the casts and before fireEvent.
   */
  protected final String superOnReceiveLine = new StringBuilder(String.valueOf(lineSeparator)).append("    super.onReceive( _msg_xjal, _sender_xjal );").toString();
  protected final String indentFourD = new StringBuilder(String.valueOf(lineSeparator)).append("    ").toString();
  protected final String lineBreakBeforeMsgDecl = lineSeparator;
  protected final String spaceR = " ";
  protected final String objectTypeB = "Object";
  protected final String msgDeclPrefix = " msg = ";
  protected final String openParenC = "(";
  protected final String closeParenSpaceC = ") ";
  protected final String msgParamName = "_msg_xjal;";
  protected final String indentFourE = new StringBuilder(String.valueOf(lineSeparator)).append("    ").toString();
  protected final String senderDeclPrefix = " sender = ";
  protected final String openParenD = "(";
  protected final String closeParenSpaceD = ") ";
  protected final String senderParamLine = new StringBuilder("_sender_xjal;").append(lineSeparator).append("    ").toString();
  protected final String lineBreakBeforeFireEvent = lineSeparator;
  protected final String spaceS = " ";
  protected final String indentFourF = new StringBuilder(String.valueOf(lineSeparator)).append("    ").toString();
  protected final String fireEventCall = ".fireEvent( _msg_xjal );";
  /**
   * Unlike most fragments, this one also ends with a line break after the closing brace.
   */
  protected final String closeBraceLineB = new StringBuilder(String.valueOf(lineSeparator)).append("  }").append(lineSeparator).toString();
  protected final String lineBreakMarkupA = lineSeparator;
  protected final String spaceT = " ";
  protected final String lineBreakMarkupB = lineSeparator;
  protected final String assignSpaceH = " = ";
  protected final String lineBreakMarkupC = lineSeparator;
  protected final String spaceU = " ";
  protected final String lineBreakMarkupD = lineSeparator;
  protected final String semicolonL = ";";
  protected final String lineBreakMarkupE = lineSeparator;
  protected final String assignSpaceI = " = ";
  protected final String semicolonM = ";";
  protected final String lineBreakMarkupF = lineSeparator;
  protected final String assignSpaceJ = " = ";
  protected final String lineBreakMarkupG = lineSeparator;
  protected final String spaceV = " ";
  protected final String lineBreakMarkupH = lineSeparator;
  protected final String semicolonN = ";";
  protected final String commaSpaceE = ", ";
  protected final String markupLineStart = new StringBuilder(String.valueOf(lineSeparator)).append("   new MarkupSegmentLine( ").toString();
  protected final String commaSpaceF = ", ";
  protected final String commaSpaceG = ", ";
  protected final String commaSpaceH = ", ";
  protected final String commaSpaceI = ", ";
  protected final String commaSpaceJ = ", ";
  protected final String closeParenCommaLine = "),";
  protected final String markupArcStart = new StringBuilder(String.valueOf(lineSeparator)).append("   new MarkupSegmentArc( ").toString();
  protected final String commaSpaceK = ", ";
  protected final String commaSpaceL = ", ";
  protected final String commaSpaceM = ", ";
  protected final String commaSpaceN = ", ";
  protected final String commaSpaceO = ", ";
  protected final String commaSpaceP = ", ";
  protected final String commaSpaceQ = ", ";
  protected final String commaSpaceR = ", ";
  protected final String commaTabLine = new StringBuilder(",").append(lineSeparator).append("\t\t").toString();
  protected final String commaSpaceS = ", ";
  protected final String commaSpaceT = ", ";
  protected final String commaSpaceU = ", ";
  protected final String commaSpaceV = ", ";
  protected final String commaOnly = ",";
  protected final String tabsLine = new StringBuilder(String.valueOf(lineSeparator)).append("\t\t").toString();
  protected final String commaSpaceW = ", ";
  protected final String commaSpaceX = ", ";
  protected final String commaSpaceY = ", ";
  protected final String commaSpaceZ = ", ";
  protected final String tabsLineB = new StringBuilder(String.valueOf(lineSeparator)).append("\t\t").toString();
  protected final String commaSpaceAA = ", ";
  protected final String zeroArgsSuffix = ", 0, 0, 0";
  protected final String closeParenCommaB = " ),";
  protected final String packageKeyword = "package ";
  protected final String semicolonLine = new StringBuilder(";").append(lineSeparator).toString();
  protected final String lineBreakAfterPackage = lineSeparator;
  /**
   * Two separators leave a blank line between the package statement and the import.
   */
  protected final String importOptquestBlock = new StringBuilder(String.valueOf(lineSeparator)).append(lineSeparator).append("import com.opttek.optquest.*;").append(lineSeparator).toString();
  protected final String importLineBreak = lineSeparator;
  protected final String importEndLineBreak = lineSeparator;
  protected final String spaceW = " ";
  protected final String importTrailLineBreak = lineSeparator;
  protected final String classLineBreak = lineSeparator;
  protected final String publicClassPrefix = new StringBuilder(String.valueOf(lineSeparator)).append("public class ").toString();
  /**
   * The type argument of ExperimentOptimization is inserted between this fragment and
   * openBraceClassBody, which closes it with ">".
   */
  protected final String extendsExperimentOptimization = " extends ExperimentOptimization<";
  protected final String openBraceClassBody = "> {";
  protected final String indentTwoC = new StringBuilder(String.valueOf(lineSeparator)).append("  ").toString();
  /**
   * The instance initializer hands the static array to setCommandLineArguments_xjal each time an
   * instance is constructed. The array is empty unless the field is reassigned before
   * construction.
   */
  protected final String commandLineArgsBlock = new StringBuilder(String.valueOf(lineSeparator)).append("  public static String[] COMMAND_LINE_ARGUMENTS_xjal = new String[0];").append(lineSeparator).append("  {").append(lineSeparator).append("    setCommandLineArguments_xjal( COMMAND_LINE_ARGUMENTS_xjal );").append(lineSeparator).append("  }").toString();
  protected final String databaseCommentStart = new StringBuilder(String.valueOf(lineSeparator)).append("  // ").toString();
  protected final String databaseFieldStart = new StringBuilder(String.valueOf(lineSeparator)).append("  public Database ").toString();
  /**
   * Text inserted between these quote fragments lands inside Java string literals unchanged, so
   * any quote or backslash in it must already be escaped.
   */
  protected final String databaseInitPrefix = " = new Database( this, \"";
  protected final String databaseNameSep = "\", ";
  protected final String quoteA = "\"";
  protected final String quoteB = "\"";
  protected final String nullLiteral5 = "null";
  protected final String nullCommaPart = ", null, ";
  protected final String quoteCommaQuote = ", \"";
  protected final String quoteSepQuote = "\", \"";
  protected final String quoteCommaSep = "\", ";
  protected final String databaseArgSeparator = ", ";
  protected final String commaQuote = ", \"";
  protected final String quoteCommaB = "\", ";
  protected final String commaSpaceAC = ", ";
  protected final String closeParenSpaceD2 = " );";
  protected final String databaseBlockEnd = lineSeparator;
  protected final String lineCommentB = new StringBuilder(String.valueOf(lineSeparator)).append("  // ").toString();
  protected final String publicQueryPrefix = new StringBuilder(String.valueOf(lineSeparator)).append("  public Query ").toString();
  protected final String queryInitPrefix = " = new Query( \"";
  protected final String queryNameSep = "\", ";
  protected final String lineBreakInQueryDatabase = lineSeparator;
  protected final String spaceX = " ";
  protected final String argumentSeparator = new StringBuilder(String.valueOf(lineSeparator)).append(", ").toString();
  protected final String nullCommaSpace = "null, ";
  protected final String commaQuoteB = ", \"";
  protected final String quoteLiteral = "\"";
  /**
   * Each row ends with "},". Java accepts a trailing comma after the last row of an array
   * initializer, so the last row needs no special case.
   */
  protected final String newStringArrayStart = ", new String[][] {";
  protected final String mappingRowStart = new StringBuilder(String.valueOf(lineSeparator)).append("    { \"").toString();
  protected final String quoteSepQuoteB = "\", \"";
  protected final String quoteRowEnd = "\" },";
  /**
   * "} ) {" closes the row array and the constructor arguments, then opens an anonymous subclass
   * body that holds the overrides.
   */
  protected final String createNewRowElementBlock = new StringBuilder(String.valueOf(lineSeparator)).append("  } ) {").append(lineSeparator).append("    @Override").append(lineSeparator).append("    public Object createNewRowElementInstance_xjal() {").toString();
  /**
   * index is the collection size before the new element is created. With 3 elements it is 3, the
   * next free position.
   */
  protected final String indexDeclPrefix = new StringBuilder(String.valueOf(lineSeparator)).append("      int index = ").toString();
  protected final String sizeCall = ".size();";
  protected final String bodyIndent = new StringBuilder(String.valueOf(lineSeparator)).append("      ").toString();
  protected final String elementDeclPrefix = " element = instantiate_";
  protected final String instantiatePart = new StringBuilder("_xjal( index );").append(lineSeparator).append("      setupParameters_").toString();
  protected final String elementAddAndReturnPart = new StringBuilder("_xjal( element, index, null );").append(lineSeparator).append("      return element;").toString();
  /**
   * Alternative body that throws instead of creating a row. The message is inserted inside a
   * string literal, so it must already be escaped.
   */
  protected final String throwUnsupportedPrefix = new StringBuilder(String.valueOf(lineSeparator)).append("      throw new UnsupportedOperationException(\"").toString();
  protected final String throwUnsupportedSuffix = "\");";
  protected final String collectionItemIndent = new StringBuilder(String.valueOf(lineSeparator)).append("      ").toString();
  protected final String itemDeclPrefix = " item = new ";
  protected final String newCallSuffix = "();";
  protected final String collectionItemAssignIndent = new StringBuilder(String.valueOf(lineSeparator)).append("      ").toString();
  protected final String addItemReturn = new StringBuilder(".add( item );").append(lineSeparator).append("      return item;").toString();
  protected final String throwUnsupportedPrefixB = new StringBuilder(String.valueOf(lineSeparator)).append("      throw new UnsupportedOperationException(\"").toString();
  protected final String throwUnsupportedSuffixB = "\");";
  protected final String registerNewRowElementBlock = new StringBuilder(String.valueOf(lineSeparator)).append("    }").append(lineSeparator).append(lineSeparator).append("    @Override").append(lineSeparator).append("    public void registerNewRowElement_xjal(Object element, boolean startAgents) {").toString();
  protected final String indentSixG = new StringBuilder(String.valueOf(lineSeparator)).append("      ").toString();
  protected final String objectDeclPrefix = " object = (";
  /**
   * doBeforeCreate receives size() - 1, which is the element's position only if the element is
   * already in the collection. With 4 elements it passes 3; with none it passes -1.
   */
  protected final String castElementPart = new StringBuilder(") element;").append(lineSeparator).append("      doBeforeCreate_").toString();
  protected final String doBeforeCreateCall = "_xjal( object, ";
  /**
   * Order in the emitted code is doBeforeCreate, then create(), then start(), and start() runs
   * only when startAgents is true.
   */
  protected final String createStartAgentsBlock = new StringBuilder(".size() - 1, null );").append(lineSeparator).append("      object.create();").append(lineSeparator).append("      if (startAgents) {").append(lineSeparator).append("        object.start();").append(lineSeparator).append("      }").toString();
  protected final String throwUnsupportedPrefixC = new StringBuilder(String.valueOf(lineSeparator)).append("      throw new UnsupportedOperationException(\"").toString();
  protected final String throwUnsupportedSuffixC = "\");";
  protected final String closeBraceIndentFour = new StringBuilder(String.valueOf(lineSeparator)).append("    }").toString();
  protected final String closeAnonClass = new StringBuilder(String.valueOf(lineSeparator)).append("  };").toString();
  protected final String closeParenSpaceE = " );";
  protected final String lineBreakAfterQuery = lineSeparator;
  protected final String lineCommentC = new StringBuilder(String.valueOf(lineSeparator)).append("  // ").toString();
  /**
   * The key and value type names are inserted twice, once in the field type and once in the
   * constructor, and the two must match for the emitted declaration to compile.
   */
  protected final String keyValueTableFieldStart = new StringBuilder(String.valueOf(lineSeparator)).append("  public KeyValueTable<").toString();
  protected final String genericCommaSpace = ", ";
  protected final String genericCloseSpace = "> ";
  protected final String keyValueTableInit = " = new KeyValueTable<";
  protected final String genericCommaB = ", ";
  protected final String keyValueTableNameStart = ">( \"";
  protected final String keyValueTableSep = "\", ";
  protected final String lineBreakInKeyValueTableDatabase = lineSeparator;
  protected final String spaceY = " ";
  protected final String commaLineC = new StringBuilder(String.valueOf(lineSeparator)).append(", ").toString();
  protected final String nullCommaB = "null, ";
  protected final String quoteC = "\"";
  protected final String quoteSepQuoteC = "\", \"";
  protected final String quoteSepQuoteD = "\", \"";
  protected final String quoteSemicolonLine = "\" );";
  protected final String lineBreakAfterKeyValueTable = lineSeparator;
  protected final String insertCommentStart = new StringBuilder(String.valueOf(lineSeparator)).append("  // ").toString();
  protected final String insertFieldStart = new StringBuilder(String.valueOf(lineSeparator)).append("  public Insert ").toString();
  protected final String insertInitPrefix = " = new Insert( \"";
  protected final String insertNameSep = "\", ";
  protected final String insertDatabaseCodeStart = lineSeparator;
  protected final String spaceZ = " ";
  protected final String commaLineD = new StringBuilder(String.valueOf(lineSeparator)).append(", ").toString();
  protected final String nullCommaC = "null, ";
  protected final String quoteD = "\"";
  /**
   * Insert takes two string arrays, each entry quoted and followed by a comma. The trailing comma
   * after the last entry is legal in a Java array initializer.
   */
  protected final String quoteNewStringArray = "\", new String[] {";
  protected final String indentFourG = new StringBuilder(String.valueOf(lineSeparator)).append("    \"").toString();
  protected final String quoteCommaLine = "\",";
  protected final String closeRowsNewArray = new StringBuilder(String.valueOf(lineSeparator)).append("  }, new String[] {").toString();
  protected final String indentFourH = new StringBuilder(String.valueOf(lineSeparator)).append("    \"").toString();
  protected final String quoteCommaLineB = "\",";
  /**
   * The anonymous override delegates to a private _..._evaluateValues method. The same name is
   * inserted here, in evaluateCallLine, and in privateEvalMethodPrefix/evaluateValuesSignature, so
   * the three must agree.
   */
  protected final String evaluateValuesBlock = new StringBuilder(String.valueOf(lineSeparator)).append("  } ) {").append(lineSeparator).append("    @Override").append(lineSeparator).append("    public void evaluateValues_xjal(Object[] values) {").append(lineSeparator).append("      _").toString();
  protected final String evaluateCallLine = new StringBuilder("_evaluateValues(values);").append(lineSeparator).append("    }").toString();
  protected final String closeAnonClassB = new StringBuilder(String.valueOf(lineSeparator)).append("  };").toString();
  protected final String indentTwoD = new StringBuilder(String.valueOf(lineSeparator)).append("  ").toString();
  protected final String privateEvalMethodPrefix = new StringBuilder(String.valueOf(lineSeparator)).append("  private void _").toString();
  protected final String evaluateValuesSignature = "_evaluateValues(Object[] values) {";
  /**
   * The slot index and the value expression are inserted between these pieces. The semicolon
   * follows on a new line (semicolonO), keeping it outside any trailing // comment in the
   * expression.
   */
  protected final String valuesAssignPrefix = new StringBuilder(String.valueOf(lineSeparator)).append("    values[ ").toString();
  protected final String valuesAssignSep = " ] = ";
  protected final String semicolonO = new StringBuilder(String.valueOf(lineSeparator)).append(";").toString();
  protected final String closeBraceIndentTwo = new StringBuilder(String.valueOf(lineSeparator)).append("  }").toString();
  protected final String insertsBlockEnd = lineSeparator;
  protected final String lineCommentE = new StringBuilder(String.valueOf(lineSeparator)).append("  // ").toString();
  protected final String publicUpdatePrefix = new StringBuilder(String.valueOf(lineSeparator)).append("  public Update ").toString();
  protected final String updateInitPrefix = " = new Update( \"";
  protected final String updateNameSep = "\", ";
  protected final String lineBreakInUpdateDatabase = lineSeparator;
  protected final String spaceAA = " ";
  protected final String commaLineE = new StringBuilder(String.valueOf(lineSeparator)).append(", ").toString();
  protected final String nullCommaD = "null, ";
  protected final String quoteE = "\"";
  protected final String quoteSepQuoteE = "\", \"";
  protected final String quoteNewStringArrayB = "\", new String[][] {";
  protected final String updateRowStart = new StringBuilder(String.valueOf(lineSeparator)).append("    { ").toString();
  protected final String quoteF = "\"";
  protected final String quoteCommaB2 = "\", ";
  protected final String rowEndComma = " },";
  /**
   * The Update override fills two arrays: keyValues one index at a time, and updateValues by row
   * and column through updateValuesIndexSep.
   */
  protected final String evaluateKeyValuesBlock = new StringBuilder(String.valueOf(lineSeparator)).append("  } ) {").append(lineSeparator).append("    @Override").append(lineSeparator).append("    public void evaluateValues_xjal(Object[] keyValues, Object[][] updateValues) {").append(lineSeparator).append("      _").toString();
  protected final String evaluateKeyValuesCall = new StringBuilder("_evaluateValues(keyValues, updateValues);").append(lineSeparator).append("    }").toString();
  protected final String closeAnonClassC = new StringBuilder(String.valueOf(lineSeparator)).append("  };").toString();
  protected final String indentTwoE = new StringBuilder(String.valueOf(lineSeparator)).append("  ").toString();
  protected final String privateEvalKeyValuesPrefix = new StringBuilder(String.valueOf(lineSeparator)).append("  private void _").toString();
  protected final String evaluateKeyValuesSignature = "_evaluateValues(Object[] keyValues, Object[][] updateValues) {";
  /**
   * keyValues slots come before updateValues slots in this fragment order. Each assignment again
   * ends with a semicolon on its own line.
   */
  protected final String keyValuesAssignPrefix = new StringBuilder(String.valueOf(lineSeparator)).append("    keyValues[ ").toString();
  protected final String keyValuesAssignSep = " ] = ";
  protected final String semicolonP = new StringBuilder(String.valueOf(lineSeparator)).append(";").toString();
  protected final String updateValuesAssignPrefix = new StringBuilder(String.valueOf(lineSeparator)).append("    updateValues[ ").toString();
  protected final String updateValuesIndexSep = " ][ ";
  protected final String updateValuesAssignSep = " ] = ";
  protected final String semicolonQ = new StringBuilder(String.valueOf(lineSeparator)).append(";").toString();
  protected final String closeBraceIndentTwoB = new StringBuilder(String.valueOf(lineSeparator)).append("  }").toString();
  protected final String lineBreakAfterUpdate = lineSeparator;
  protected final String lineCommentF = new StringBuilder(String.valueOf(lineSeparator)).append("  // ").toString();
  protected final String publicTextFilePrefix = new StringBuilder(String.valueOf(lineSeparator)).append("  public TextFile ").toString();
  protected final String textFileInitPrefix = " = new TextFile( this, \"";
  protected final String textFileNameSep = "\", ";
  protected final String textFileUrlSep = ", \"";
  protected final String quoteG = "\"";
  /**
   * The file name is wrapped in a createURL_xjal call here, as an alternative to passing it as a
   * plain quoted string.
   */
  protected final String createUrlCallPrefix = "createURL_xjal(\"";
  protected final String createUrlCallSuffix = "\")";
  protected final String commaSpaceAD = ", ";
  protected final String nullLiteralB = "null";
  protected final String quoteH = "\"";
  protected final String quoteI = "\"";
  protected final String commaSpaceAE = ", ";
  protected final String closeParenSpaceF = " );";
  protected final String lineBreakAfterTextFile = lineSeparator;
  protected final String lineCommentG = new StringBuilder(String.valueOf(lineSeparator)).append("  // ").toString();
  protected final String publicExcelFilePrefix = new StringBuilder(String.valueOf(lineSeparator)).append("  public ExcelFile ").toString();
  protected final String excelFileInitPrefix = " = new ExcelFile( ";
  /**
   * A class name goes before ".this", forming a qualified this. It names the enclosing instance of
   * that class, even when the code sits inside nested code.
   */
  protected final String excelThisSep = ".this, \"";
  protected final String excelSheetSep = "\", \"";
  protected final String excelFileNameSep = "\", ";
  protected final String closeParenSpaceG = " );";
  protected final String lineBreakAfterExcelFile = lineSeparator;
  protected final String indentTwoF = new StringBuilder(String.valueOf(lineSeparator)).append("  ").toString();
  protected final String elementDescriptorsDecl = new StringBuilder(String.valueOf(lineSeparator)).append("  private static Map<String, IElementDescriptor> elementDesciptors_xjal = createElementDescriptors( ").toString();
  protected final String classLiteralLine = new StringBuilder(".class );").append(lineSeparator).append("  ").toString();
  protected final String indentTwoG = new StringBuilder(String.valueOf(lineSeparator)).append("  ").toString();
  protected final String getElementDescriptorsOverride = new StringBuilder(String.valueOf(lineSeparator)).append("  @Override").append(lineSeparator).append("  public Map<String, IElementDescriptor> getElementDesciptors() {").append(lineSeparator).append("    return elementDesciptors_xjal;").append(lineSeparator).append("  }").toString();
  protected final String lineCommentH = new StringBuilder(String.valueOf(lineSeparator)).append("  // ").toString();
}
