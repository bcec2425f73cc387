package com.miremex.ui;

/**
 * Holds the literal fragments a generator joins in order, with computed text between them. Fields
 * with the same text but different suffixes are separate emission points. Every fragment of one
 * instance uses the same separator, taken at construction time.
 */
public class CodeTemplates3 extends CodeGeneratorBase
{

  // When set, replaces the platform line separator in all generated code fragments.
  protected static String lineSeparatorOverride;

  /**
   * Java runs instance field initializers in declaration order, and naming a later field by simple
   * name in an initializer does not compile. This field must therefore stay above every fragment
   * built from it. The override is read once per instance, so changing it later does not affect
   * generators that already exist.
   */
  public final String lineSeparator = 
  lineSeparatorOverride !=null ? lineSeparatorOverride : System.getProperties().getProperty("line.separator"); 

  protected final String emptyString
    = "";

  protected final String newlineAfterEmpty
    = lineSeparator;

  protected final String javadocOpen
    = "/**";

  protected final String newlineAfterJavadocOpen
    = lineSeparator;

  protected final String javadocLinePrefix
    = " * ";

  protected final String newlineAfterPrefix
    = lineSeparator;

  protected final String javadocClose2
    = " */ ";

  protected final String newlineAfterClose
    = lineSeparator;

  protected final String newlineA
    = lineSeparator;

  protected final String serialVersionUidDecl
    = "private static final long serialVersionUID = ";

  protected final String longSuffix
    = "L;";

  protected final String newlineB
    = lineSeparator;

  protected final String openAngle
    = "<";

  protected final String commaSpace
    = ", ";

  protected final String newlineC
    = lineSeparator;

  protected final String space4
    = " ";

  protected final String newlineD
    = lineSeparator;

  protected final String closeAngle
    = ">";

  protected final String commaSpaceA
    = ", ";

  protected final String spaceA
    = " ";

  protected final String commaSpaceB
    = ", ";

  protected final String commaSpaceC
    = ", ";

  protected final String commaSpaceD
    = ", ";

  protected final String commaSpaceE
    = ", ";

  protected final String commaSpaceF
    = ", ";

  protected final String indentFour
    = lineSeparator + "    ";

  protected final String shapePrefix
    = "shape.";

  protected final String setPrefix3
    = "set";

  protected final String openParen4
    = "(";

  protected final String newline
    = lineSeparator;

  protected final String spaceB
    = " ";

  /**
   * The closing parenthesis goes on its own line so that an inserted expression ending in a line
   * comment cannot swallow it.
   */
  protected final String closeCallLine
    = lineSeparator + ");";

  protected final String openBlockLine
    = lineSeparator + "    {";

  protected final String indentSix
    = lineSeparator + "      ";

  /**
   * Declares _min inside the block opened by openBlockLine. Its initializer is completed by the
   * inserted text and ends with getMinCall.
   */
  protected final String minDeclLine
    = lineSeparator + "      double _min = ";

  protected final String newlineF
    = lineSeparator;

  protected final String spaceC
    = " ";

  protected final String semicolon
    = ";";

  protected final String getMinCall
    = "getMin();";

  protected final String indentSixB
    = lineSeparator + "      ";

  protected final String maxDeclLine
    = lineSeparator + "      double _max = ";

  protected final String newlineG
    = lineSeparator;

  protected final String spaceD
    = " ";

  protected final String semicolonA
    = ";";

  protected final String getMaxCall
    = "getMax();";

  protected final String indentSixC
    = lineSeparator + "      ";

  /**
   * This refers to _min and _max, so it must come after minDeclLine and maxDeclLine in the same
   * block, or the generated code does not compile. It also closes the brace opened by
   * openBlockLine.
   */
  protected final String setRangeLine
    = "setRange( _min, _max );" + lineSeparator + "    }";

  protected final String indentFourB
    = lineSeparator + "    ";

  protected final String shapePrefixB
    = "shape.";

  protected final String setPrefix2
    = "set";

  protected final String openParenB
    = "(";

  protected final String newlineH
    = lineSeparator;

  protected final String spaceE
    = " ";

  protected final String closeCallLineB
    = lineSeparator + ");";

  protected final String visibleDeclLine
    = lineSeparator + "    boolean _visible = ";

  protected final String underscore2
    = "_";

  protected final String visibleCall
    = "_Visible();";

  protected final String newlineI
    = lineSeparator;

  protected final String spaceF
    = " ";

  /**
   * The semicolon goes on a new line so that an inserted expression ending in a line comment still
   * ends its statement in the generated source.
   */
  protected final String semicolonLineA
    = lineSeparator + ";";

  protected final String indentFourC
    = lineSeparator + "    ";

  protected final String shapePrefixC
    = "shape.";

  /**
   * This opens "if ( _visible ) {" and leaves it unclosed. A later fragment such as
   * closeBlockTabLine must close it, or the generated method has unbalanced braces.
   */
  protected final String setVisibleBlock
    = "setVisible( _visible );" + lineSeparator + " \tif ( _visible ) {";

  /**
   * The generated loop variable indexPt is reused by setPointDxPrefix. Both fragments must be
   * emitted in the same loop body.
   */
  protected final String forLoopStartA
    = lineSeparator + "    for (int indexPt = 0; indexPt < ";

  protected final String shapePrefixD
    = "shape.";

  protected final String nPointsLoopLineA
    = "getNPoints(); indexPt++) {" + lineSeparator + "      ";

  protected final String shapePrefixE
    = "shape.";

  protected final String setPointDxPrefix
    = "setPointDx( indexPt, ";

  protected final String newlineAE
    = lineSeparator;

  protected final String space
    = " ";

  protected final String closePointDxBlock
    = lineSeparator + ");" + lineSeparator + "     }";

  protected final String forLoopStartB
    = lineSeparator + "    for (int indexPt = 0; indexPt < ";

  protected final String shapePrefixF
    = "shape.";

  protected final String nPointsLoopLineB
    = "getNPoints(); indexPt++) {" + lineSeparator + "      ";

  protected final String shapePrefixG
    = "shape.";

  protected final String setPointDyPrefix
    = "setPointDy( indexPt, ";

  protected final String newlineK
    = lineSeparator;

  protected final String spaceH
    = " ";

  protected final String closePointDyBlock
    = lineSeparator + ");" + lineSeparator + "    }";

  protected final String forLoopStartC
    = lineSeparator + "    for (int indexPt = 0; indexPt < ";

  protected final String shapePrefixH
    = "shape.";

  protected final String nPointsLoopLineC
    = "getNPoints(); indexPt++) {" + lineSeparator + "      ";

  protected final String shapePrefixI
    = "shape.";

  protected final String setPointDzPrefix
    = "setPointDz( indexPt, ";

  protected final String newlineL
    = lineSeparator;

  protected final String spaceI
    = " ";

  protected final String closePointDzBlock
    = lineSeparator + ");" + lineSeparator + "    }";

  /**
   * Opens a block that declares value and, through getValueLine, percent. closeBlockLine ends that
   * scope.
   */
  protected final String valueBlockStart
    = lineSeparator + "    {" + lineSeparator + "      double value = ";

  protected final String shapePrefixJ
    = "shape.";

  protected final String getValueLine
    = "getValue();" + lineSeparator + "      int percent = ";

  protected final String shapePrefixK
    = "shape.";

  protected final String getPercentCall
    = "getPercent();";

  protected final String closeBlockLine
    = lineSeparator + "    }";

  protected final String closeBlockTabLine
    = lineSeparator + " \t}";

  protected final String newlineM
    = lineSeparator;

  protected final String spaceJ
    = " ";

  protected final String semicolonB
    = ";";

  protected final String newlineN
    = lineSeparator;

  protected final String assignOp
    = " = ";

  /**
   * The inserted array initializer follows directly after "new double[] ". closeParenSpace7 then
   * closes the HyperArray call.
   */
  protected final String hyperArrayNewPrefix
    = "new HyperArray( new double[] ";

  protected final String newlineO
    = lineSeparator;

  protected final String spaceK
    = " ";

  protected final String newlineP
    = lineSeparator;

  protected final String commaSpaceG
    = ", ";

  protected final String closeParenSpace7
    = " )";

  protected final String semicolonC
    = ";";

  protected final String newlineQ
    = lineSeparator;

  protected final String assignOpB
    = " = ";

  protected final String convertToPrefix
    = ".convertTo( ";

  protected final String commaSpaceH
    = ", ";

  protected final String convertToSuffix
    = " );";

  protected final String newlineR
    = lineSeparator;

  protected final String returnKeyword
    = "return ";

  protected final String semicolonD
    = ";";

  protected final String newlineS
    = lineSeparator;

  protected final String doubleKeyword
    = "double ";

  protected final String assignOpC
    = " = ";

  protected final String newlineT
    = lineSeparator;

  protected final String spaceL
    = " ";

  protected final String newlineU
    = lineSeparator;

  protected final String semicolonE
    = ";";

  protected final String newlineV
    = lineSeparator;

  protected final String assignOpD
    = " = ";

  protected final String convertToPrefixB
    = ".convertTo( ";

  protected final String commaSpaceI
    = ", ";

  protected final String convertToSuffixB
    = " );";

  protected final String newlineW
    = lineSeparator;

  protected final String spaceM
    = " ";

  protected final String assignOpE
    = " = ";

  protected final String nullStatement
    = "null;";

  protected final String arrowLiteral
    = " -> ";

  protected final String openBrace
    = "{";

  protected final String newlineX
    = lineSeparator;

  /**
   * The first statement of the lambda body opened by arrowLiteral and openBrace.
   * closeBraceSemicolon ends that body.
   */
  protected final String doubleValueDecl
    = "double _value = ";

  protected final String newlineY
    = lineSeparator;

  protected final String spaceN
    = " ";

  protected final String newlineZ
    = lineSeparator;

  protected final String semicolonF
    = ";";

  protected final String newlineAA
    = lineSeparator;

  protected final String valueAssign
    = "_value = ";

  /**
   * Converts _value in place. returnValueStatement must follow so the lambda returns the converted
   * value.
   */
  protected final String convertToValuePrefix
    = ".convertTo( _value, ";

  protected final String convertToValueSuffix
    = " );";

  protected final String newlineAB
    = lineSeparator;

  protected final String returnValueStatement
    = "return _value;";

  /**
   * The semicolon ends the statement that assigns the lambda. The brace matches openBrace.
   */
  protected final String closeBraceSemicolon
    = "};";

  protected final String newlineAC
    = lineSeparator;

  protected final String spaceO
    = " ";

  protected final String objectTypeName
    = "Object";

  protected final String tabIndentThree
    = lineSeparator + "\t\t\t";

  protected final String setCallPrefix
    = ".set( ";

  protected final String indentEight
    = lineSeparator + "        ";

  protected final String setUnderscorePrefix
    = "set_";

  protected final String openParenSpace
    = "( ";

  protected final String indentEightB
    = lineSeparator + "        ";

  protected final String assignOpF
    = " = ";

  protected final String parseDoubleExpr
    = "Double.parseDouble(value)";

  protected final String parseIntExpr
    = "Integer.parseInt(value)";

  protected final String valueName
    = "value";

  protected final String stringValueOfExpr
    = "String.valueOf(value)";

  protected final String intCastExpr
    = "(int) value";

  protected final String valueNameB
    = "value";

  protected final String commaSpaceJ
    = ", ";

  protected final String closeCallSpace
    = " );";

  protected final String closeCallSpaceB
    = " );";

  protected final String semicolonG
    = ";";

  protected final String commentOpen
    = " /* ";

  protected final String commentClose
    = " */";

  protected final String openBraceSpace2
    = " {";

  protected final String indentTen
    = lineSeparator + "          ";

  protected final String selfAssignPrefix
    = " self = this.";

  protected final String getIndexExpr
    = ".get( index )";

  protected final String semicolonH
    = ";";

  protected final String newlineAD
    = lineSeparator;

  protected final String spaceP
    = " ";

  /**
   * The closing ";}" goes on its own line so that a line comment at the end of the inserted
   * expression cannot hide it. It closes the brace opened by openBraceSpace2.
   */
  protected final String closeInlineBrace
    = lineSeparator + ";}";

  protected final String indentTwo
    = lineSeparator + "  ";

  /**
   * Generated color constants are static final and get an underscore prefix, with the caller
   * adding the name after it.
   */
  protected final String colorFieldPrefix
    = lineSeparator + "  protected static final Color _";

  protected final String underscoreB
    = "_";

  protected final String assignOpG
    = " = ";

  protected final String semicolonI
    = ";";

  protected final String overrideAnnotationLine
    = lineSeparator + "  @Override";

  protected final String indentTwoB
    = lineSeparator + "  ";

  protected final String publicVoidPrefix
    = lineSeparator + "  public void ";

  protected final String onReceiveSignature
    = "( Object _msg_xjal, Agent _sender_xjal ) {";

  /**
   * The generated override calls super.onReceive before the typed msg and sender locals are
   * declared, so the base handling runs first.
   */
  protected final String superOnReceiveLine
    = lineSeparator + "    super.onReceive( _msg_xjal, _sender_xjal );";

  protected final String indentFourD
    = lineSeparator + "    ";

  protected final String newlineJ
    = lineSeparator;

  protected final String spaceQ
    = " ";

  protected final String objectTypeNameB
    = "Object";

  protected final String msgAssign
    = " msg = ";

  protected final String openParenC
    = "(";

  protected final String closeParenSpaceB
    = ") ";

  protected final String msgSuffix
    = "_msg_xjal;";

  protected final String indentFourE
    = lineSeparator + "    ";

  protected final String senderAssign
    = " sender = ";

  protected final String openParenD
    = "(";

  protected final String closeParenSpaceC
    = ") ";

  /**
   * Ends with a newline and a four-space indent, so whatever the caller emits next starts on a
   * fresh body line.
   */
  protected final String senderSuffix
    = "_sender_xjal;" + lineSeparator + "    ";

  protected final String newlineAF
    = lineSeparator;

  protected final String spaceR
    = " ";

  protected final String indentFourF
    = lineSeparator + "    ";

  protected final String fireEventCall
    = ".fireEvent( _msg_xjal );";

  protected final String closeMethodBlock
    = lineSeparator + "  }" + lineSeparator;

  protected final String newlineAG
    = lineSeparator;

  protected final String spaceS
    = " ";

  protected final String newlineAH
    = lineSeparator;

  protected final String assignOpH
    = " = ";

  protected final String newlineAI
    = lineSeparator;

  protected final String spaceT
    = " ";

  protected final String newlineAJ
    = lineSeparator;

  protected final String semicolonJ
    = ";";

  protected final String newlineAK
    = lineSeparator;

  protected final String assignOpI
    = " = ";

  protected final String semicolonK
    = ";";

  protected final String newlineAL
    = lineSeparator;

  protected final String assignOpJ
    = " = ";

  protected final String newlineAM
    = lineSeparator;

  protected final String spaceU
    = " ";

  protected final String newlineAN
    = lineSeparator;

  protected final String semicolonL
    = ";";

  protected final String commaSpaceK
    = ", ";

  protected final String markupSegmentLineStart
    = lineSeparator + "   new MarkupSegmentLine( ";

  protected final String commaSpaceL
    = ", ";

  protected final String commaSpaceM
    = ", ";

  protected final String commaSpaceN
    = ", ";

  protected final String commaSpaceO
    = ", ";

  protected final String commaSpaceP
    = ", ";

  protected final String closeTupleComma
    = "),";

  protected final String markupSegmentArcStart
    = lineSeparator + "   new MarkupSegmentArc( ";

  protected final String commaSpaceQ
    = ", ";

  protected final String commaSpaceR
    = ", ";

  protected final String commaSpaceS
    = ", ";

  protected final String commaSpaceT
    = ", ";

  protected final String commaSpaceU
    = ", ";

  protected final String commaSpaceV
    = ", ";

  protected final String commaSpaceW
    = ", ";

  protected final String commaSpaceX2
    = ", ";

  protected final String commaTabsLine
    = "," + lineSeparator + "\t\t";

  protected final String commaSpaceY
    = ", ";

  protected final String commaSpaceZ
    = ", ";

  protected final String commaSpaceAA
    = ", ";

  protected final String commaSpaceAB
    = ", ";

  protected final String commaOnly
    = ",";

  protected final String tabIndentTwo
    = lineSeparator + "\t\t";

  protected final String commaSpaceAC
    = ", ";

  protected final String commaSpaceAD
    = ", ";

  protected final String commaSpaceAE
    = ", ";

  protected final String commaSpaceAF
    = ", ";

  protected final String tabIndentTwoB
    = lineSeparator + "\t\t";

  protected final String commaSpaceAG
    = ", ";

  protected final String zeroTriple
    = ", 0, 0, 0";

  protected final String closeParenCommaLine
    = " ),";

  protected final String packageKeyword
    = "package ";

  protected final String semicolonLine
    = ";" + lineSeparator;

  protected final String newlineAO
    = lineSeparator;

  protected final String newlineAP
    = lineSeparator;

  protected final String newlineAQ
    = lineSeparator;

  protected final String newlineAR
    = lineSeparator;

  protected final String spaceV
    = " ";

  protected final String newlineAS
    = lineSeparator;

  protected final String newlineAT
    = lineSeparator;

  protected final String publicClassDeclaration
    = lineSeparator + "public class ";

  protected final String extendsExperimentRunsPrefix
    = " extends ExperimentCompareRuns<";

  protected final String classOpenBrace
    = "> {";

  protected final String classIndent
    = lineSeparator + "  ";

  /**
   * Emits an instance initializer in the generated class, so the empty argument array is passed to
   * setCommandLineArguments_xjal for every instance.
   */
  protected final String commandLineArgsBlock
    = lineSeparator + "  public static String[] COMMAND_LINE_ARGUMENTS_xjal = new String[0];" + lineSeparator + "  {" + lineSeparator + "    setCommandLineArguments_xjal( COMMAND_LINE_ARGUMENTS_xjal );" + lineSeparator + "  }";

  protected final String commentLinePrefix
    = lineSeparator + "  // ";

  protected final String databaseDeclaration
    = lineSeparator + "  public Database ";

  /**
   * Text placed between this quote and the next closing quote ends up inside a Java string literal
   * in the generated source. It must already be valid literal content.
   */
  protected final String newDatabaseStart
    = " = new Database( this, \"";

  protected final String quoteCommaSep
    = "\", ";

  protected final String quoteOnly
    = "\"";

  protected final String quoteOnlyB
    = "\"";

  protected final String nullLiteral4
    = "null";

  protected final String nullArgSep
    = ", null, ";

  protected final String commaQuoteStart
    = ", \"";

  protected final String quoteCommaQuote
    = "\", \"";

  protected final String quoteCommaB
    = "\", ";

  protected final String commaSpaceAH
    = ", ";

  protected final String commaQuoteB
    = ", \"";

  protected final String quoteCommaC
    = "\", ";

  protected final String commaSpaceAI
    = ", ";

  protected final String closeCallSpaceC
    = " );";

  protected final String newlineAU
    = lineSeparator;

  protected final String commentLinePrefixB
    = lineSeparator + "  // ";

  protected final String publicQueryField
    = lineSeparator + "  public Query ";

  /**
   * The name inserted here lands inside a string literal, so quotes or backslashes in it must
   * already be escaped.
   */
  protected final String newQueryStart
    = " = new Query( \"";

  protected final String quoteCommaD
    = "\", ";

  protected final String newlineAV
    = lineSeparator;

  protected final String spaceW2
    = " ";

  protected final String commaSpaceAJ
    = lineSeparator + ", ";

  protected final String nullComma
    = "null, ";

  protected final String commaQuoteC
    = ", \"";

  protected final String quoteOnlyC
    = "\"";

  protected final String newStringArrayStart
    = ", new String[][] {";

  protected final String rowOpenQuote
    = lineSeparator + "    { \"";

  protected final String quoteCommaE
    = "\", \"";

  protected final String rowCloseComma
    = "\" },";

  /**
   * Closes the constructor argument list and opens an anonymous subclass. closeAnonClassLine must
   * eventually follow to end it with "};".
   */
  protected final String createRowElementMethod
    = lineSeparator + "  } ) {" + lineSeparator + "    @Override" + lineSeparator + "    public Object createNewRowElementInstance_xjal() {";

  protected final String intIndexDecl
    = lineSeparator + "      int index = ";

  protected final String sizeCall
    = ".size();";

  protected final String indentSixD
    = lineSeparator + "      ";

  protected final String elementInstantiatePrefix
    = " element = instantiate_";

  protected final String setupParamsCallBlock
    = "_xjal( index );" + lineSeparator + "      setupParameters_";

  /**
   * The index passed here is size() taken before the element is added, so it equals the current
   * count. With three existing elements, the new one gets index 3.
   */
  protected final String registerElementCallBlock
    = "_xjal( element, index, null );" + lineSeparator + "      return element;";

  /**
   * The message inserted after this lands inside a string literal that throwSuffix closes.
   */
  protected final String throwUnsupportedA
    = lineSeparator + "      throw new UnsupportedOperationException(\"";

  protected final String throwSuffix
    = "\");";

  protected final String indentSixE
    = lineSeparator + "      ";

  protected final String itemNewPrefix
    = " item = new ";

  protected final String emptyCtorSuffix
    = "();";

  protected final String indentSixF
    = lineSeparator + "      ";

  protected final String addItemReturnBlock
    = ".add( item );" + lineSeparator + "      return item;";

  protected final String throwUnsupportedB
    = lineSeparator + "      throw new UnsupportedOperationException(\"";

  protected final String throwSuffixB
    = "\");";

  protected final String registerRowHeaderBlock
    = lineSeparator + "    }" + lineSeparator + lineSeparator + "    @Override" + lineSeparator + "    public void registerNewRowElement_xjal(Object element, boolean startAgents) {";

  protected final String indentSixG
    = lineSeparator + "      ";

  protected final String objectCastPrefix
    = " object = (";

  protected final String elementCastSuffix
    = ") element;" + lineSeparator + "      doBeforeCreate_";

  protected final String doBeforeCreateTail
    = "_xjal( object, ";

  /**
   * The generated code passes size() - 1 as the index, which assumes the element is already the
   * last entry in the collection. For example, after the third element is added it gets index 2.
   * The doBeforeCreate call comes before create(), and start() runs only when startAgents is true.
   */
  protected final String createStartBlock
    = ".size() - 1, null );" + lineSeparator + "      object.create();" + lineSeparator + "      if (startAgents) {" + lineSeparator + "        object.start();" + lineSeparator + "      }";

  protected final String throwUnsupportedC
    = lineSeparator + "      throw new UnsupportedOperationException(\"";

  protected final String throwSuffixC
    = "\");";

  protected final String closeBlockLineB
    = lineSeparator + "    }";

  protected final String closeAnonClassLine
    = lineSeparator + "  };";

  protected final String closeCallSpaceD
    = " );";

  protected final String newlineAW
    = lineSeparator;

  protected final String commentLinePrefixC
    = lineSeparator + "  // ";

  protected final String keyValueTableDeclaration
    = lineSeparator + "  public KeyValueTable<";

  protected final String commaSpaceAK
    = ", ";

  protected final String angleSpace
    = "> ";

  protected final String newKeyValueTableStart
    = " = new KeyValueTable<";

  protected final String commaSpaceAL
    = ", ";

  protected final String angleParenQuote
    = ">( \"";

  protected final String quoteCommaF
    = "\", ";

  protected final String newlineAX
    = lineSeparator;

  protected final String spaceX
    = " ";

  protected final String commaSpaceAM
    = lineSeparator + ", ";

  protected final String nullCommaB
    = "null, ";

  protected final String quoteOnlyD
    = "\"";

  protected final String quoteCommaG
    = "\", \"";

  protected final String quoteCommaH
    = "\", \"";

  protected final String quoteCloseCall
    = "\" );";

  protected final String newlineAY
    = lineSeparator;

  protected final String commentLinePrefixD
    = lineSeparator + "  // ";

  protected final String insertDeclaration
    = lineSeparator + "  public Insert ";

  protected final String newInsertStart
    = " = new Insert( \"";

  protected final String quoteCommaI
    = "\", ";

  protected final String newlineAZ
    = lineSeparator;

  protected final String spaceY
    = " ";

  protected final String commaSpaceAN
    = lineSeparator + ", ";

  protected final String nullCommaC
    = "null, ";

  protected final String quoteOnlyE
    = "\"";

  /**
   * Starts the first of two string arrays. closeArrayNewArray ends it and opens the second.
   */
  protected final String quoteNewStringArray
    = "\", new String[] {";

  protected final String indentQuoteLine
    = lineSeparator + "    \"";

  protected final String quoteCommaEnd
    = "\",";

  protected final String closeArrayNewArray
    = lineSeparator + "  }, new String[] {";

  protected final String indentQuoteB
    = lineSeparator + "    \"";

  protected final String quoteCommaEndB
    = "\",";

  /**
   * Ends with "_", and evaluateValuesCallBlock starts with "_evaluateValues", so the caller puts a
   * name between them. With the name q this yields "_q_evaluateValues(values);".
   */
  protected final String evaluateValuesHeaderA
    = lineSeparator + "  } ) {" + lineSeparator + "    @Override" + lineSeparator + "    public void evaluateValues_xjal(Object[] values) {" + lineSeparator + "      _";

  protected final String evaluateValuesCallBlock
    = "_evaluateValues(values);" + lineSeparator + "    }";

  protected final String closeAnonClassLineB
    = lineSeparator + "  };";

  protected final String indentTwoD
    = lineSeparator + "  ";

  /**
   * Together with the name and evaluateValuesSignature, this must give the same method name that
   * the evaluateValuesHeaderA call produces, or the generated call does not resolve.
   */
  protected final String privateVoidPrefix
    = lineSeparator + "  private void _";

  protected final String evaluateValuesSignature
    = "_evaluateValues(Object[] values) {";

  protected final String valuesIndexPrefix
    = lineSeparator + "    values[ ";

  protected final String valuesIndexAssign
    = " ] = ";

  /**
   * The semicolon goes on a new line so that an inserted value expression ending in a line comment
   * still ends its assignment.
   */
  protected final String semicolonM
    = lineSeparator + ";";

  protected final String closeBraceIndentLine
    = lineSeparator + "  }";

  protected final String newlineBA
    = lineSeparator;

  protected final String commentLinePrefixE
    = lineSeparator + "  // ";

  protected final String publicUpdateField
    = lineSeparator + "  public Update ";

  protected final String newUpdateStart
    = " = new Update( \"";

  protected final String quoteCommaJ
    = "\", ";

  protected final String newlineBB
    = lineSeparator;

  protected final String spaceZ
    = " ";

  protected final String commaSpaceAO
    = lineSeparator + ", ";

  protected final String nullCommaD
    = "null, ";

  protected final String quoteOnlyF
    = "\"";

  protected final String quoteCommaK
    = "\", \"";

  protected final String quoteNewStringArray2
    = "\", new String[][] {";

  protected final String rowOpenBrace
    = lineSeparator + "    { ";

  protected final String quoteOnlyG
    = "\"";

  protected final String quoteCommaL
    = "\", ";

  protected final String rowCloseBrace
    = " },";

  /**
   * Same naming scheme as evaluateValuesHeaderA, but with the key and update arrays. The name the
   * caller inserts must match the one used with privateVoidPrefixB.
   */
  protected final String evaluateValuesHeaderB
    = lineSeparator + "  } ) {" + lineSeparator + "    @Override" + lineSeparator + "    public void evaluateValues_xjal(Object[] keyValues, Object[][] updateValues) {" + lineSeparator + "      _";

  protected final String evaluateValuesCallBlockB
    = "_evaluateValues(keyValues, updateValues);" + lineSeparator + "    }";

  protected final String closeAnonClassLineC
    = lineSeparator + "  };";

  protected final String indentTwoE
    = lineSeparator + "  ";

  protected final String privateVoidPrefixB
    = lineSeparator + "  private void _";

  /**
   * Completes the private method that the evaluateValuesHeaderB call delegates to. Its parameter
   * list must match the arguments in evaluateValuesCallBlockB.
   */
  protected final String keyValueTableInit
    = "_evaluateValues(Object[] keyValues, Object[][] updateValues) {";

}
