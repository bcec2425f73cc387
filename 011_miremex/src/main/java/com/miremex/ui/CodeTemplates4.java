package com.miremex.ui;

/**
 * Text fragments for assembling generated Java source. Fields with equal text are still separate
 * fields, so editing one changes only the fragment that field supplies.
 */
public class CodeTemplates4 extends CodeGeneratorBase {
    // When set, used instead of the platform line separator in the generated code.
    protected static String lineSeparatorOverride;
    /**
     * Read once per instance, when the object is built, so setting lineSeparatorOverride later
     * only affects instances created afterwards. Java runs field initializers in declaration
     * order, so this field must stay above every field that concatenates it; any field placed
     * above it would see null and embed the text "null".
     */
    public final String lineSeparator = CodeTemplates4.lineSeparatorOverride == null ? System.getProperties().getProperty("line.separator") : CodeTemplates4.lineSeparatorOverride;
    protected final String emptyText = "";
    protected final String newline2 = lineSeparator;
    protected final String javadocOpen2 = "/**";
    protected final String newline3 = lineSeparator;
    protected final String javadocLinePrefix = " * ";
    protected final String newline4 = lineSeparator;
    protected final String javadocClose = " */ ";
    protected final String newline5 = lineSeparator;
    protected final String newline6 = lineSeparator;
    /**
     * The inserted number is followed by "L;", so it must be written without its own suffix.
     */
    protected final String serialVersionPrefix = "private static final long serialVersionUID = ";
    protected final String longLiteralSuffix = "L;";
    protected final String newline7 = lineSeparator;
    protected final String genericOpen = "<";
    protected final String commaSpace2 = ", ";
    protected final String newline8 = lineSeparator;
    protected final String space = " ";
    protected final String newline9 = lineSeparator;
    protected final String genericClose = ">";
    protected final String commaSpace3 = ", ";
    protected final String space3 = " ";
    protected final String commaSpace4 = ", ";
    protected final String commaSpace5 = ", ";
    protected final String commaSpace6 = ", ";
    protected final String commaSpace7 = ", ";
    protected final String commaSpace8 = ", ";
    protected final String indent4Newline = lineSeparator + "    ";
    protected final String shapePrefix = "shape.";
    protected final String setPrefix = "set";
    protected final String openParen6 = "(";
    protected final String newline10 = lineSeparator;
    protected final String space4 = " ";
    protected final String closeParenSemicolonNewline = lineSeparator + ");";
    /**
     * The braces scope _min and _max, so the range fragment can be emitted more than once in one
     * method without duplicate local variables.
     */
    protected final String openBraceSpaced = lineSeparator + "    {";
    protected final String indent6Newline = lineSeparator + "      ";
    protected final String doubleMinDecl = lineSeparator + "      double _min = ";
    protected final String newline11 = lineSeparator;
    protected final String space5 = " ";
    protected final String semicolon6 = ";";
    protected final String getMinCall = "getMin();";
    protected final String indent6Newline2 = lineSeparator + "      ";
    protected final String doubleMaxDecl = lineSeparator + "      double _max = ";
    protected final String newline12 = lineSeparator;
    protected final String space6 = " ";
    protected final String semicolon7 = ";";
    protected final String getMaxCall = "getMax();";
    protected final String indent6Newline3 = lineSeparator + "      ";
    /**
     * Closes the block opened by openBraceSpaced. It relies on _min and _max having been declared
     * by doubleMinDecl and doubleMaxDecl inside that block.
     */
    protected final String setRangeBlockEnd = "setRange( _min, _max );" + lineSeparator + "    }";
    protected final String indent4Newline2 = lineSeparator + "    ";
    protected final String shapePrefix2 = "shape.";
    protected final String setPrefix2 = "set";
    protected final String openParen2 = "(";
    protected final String newline13 = lineSeparator;
    protected final String space7 = " ";
    protected final String closeParenSemicolonNewline2 = lineSeparator + ");";
    /**
     * The flag is read from a method whose name is built from an underscore, the inserted name and
     * "_Visible()".
     */
    protected final String visibleDecl = lineSeparator + "    boolean _visible = ";
    protected final String underscore = "_";
    protected final String visibleSuffix = "_Visible();";
    protected final String newline14 = lineSeparator;
    protected final String space8 = " ";
    protected final String semicolon32 = lineSeparator + ";";
    protected final String indent4Newline3 = lineSeparator + "    ";
    protected final String shapePrefix3 = "shape.";
    /**
     * Leaves the if block open; a later fragment must close it. blockCloseTab uses the same
     * space-and-tab indent.
     */
    protected final String setVisibleBlock = "setVisible( _visible );" + lineSeparator + " \tif ( _visible ) {";
    /**
     * Each loop declares indexPt in its own for header, so the X, Y and Z loops can follow one
     * another in one method.
     */
    protected final String forLoopXStart = lineSeparator + "    for (int indexPt = 0; indexPt < ";
    protected final String shapePrefix4 = "shape.";
    protected final String getNPointsXLoop = "getNPoints(); indexPt++) {" + lineSeparator + "      ";
    protected final String shapePrefix5 = "shape.";
    protected final String setPointDxCall = "setPointDx( indexPt, ";
    protected final String newlineBeforeDx = lineSeparator;
    protected final String space9 = " ";
    protected final String setPointDxEnd = lineSeparator + ");" + lineSeparator + "     }";
    protected final String forLoopYStart = lineSeparator + "    for (int indexPt = 0; indexPt < ";
    protected final String shapePrefixF = "shape.";
    protected final String getNPointsYLoop = "getNPoints(); indexPt++) {" + lineSeparator + "      ";
    protected final String shapePrefix7 = "shape.";
    protected final String setPointDyPrefix = "setPointDy( indexPt, ";
    protected final String newline16 = lineSeparator;
    protected final String space10 = " ";
    protected final String yLoopEnd = lineSeparator + ");" + lineSeparator + "    }";
    protected final String forLoopZStart = lineSeparator + "    for (int indexPt = 0; indexPt < ";
    protected final String shapePrefix8 = "shape.";
    protected final String getNPointsZLoop = "getNPoints(); indexPt++) {" + lineSeparator + "      ";
    protected final String shapePrefix9 = "shape.";
    protected final String setPointDzCall = "setPointDz( indexPt, ";
    protected final String newline17 = lineSeparator;
    protected final String space11 = " ";
    protected final String zLoopEnd = lineSeparator + ");" + lineSeparator + "    }";
    /**
     * The braces scope value and percent, so repeated emission in one method does not redeclare
     * them. blockClose ends the block.
     */
    protected final String valueBlockStart = lineSeparator + "    {" + lineSeparator + "      double value = ";
    protected final String shapePrefix10 = "shape.";
    protected final String getValueCall = "getValue();" + lineSeparator + "      int percent = ";
    protected final String shapePrefix11 = "shape.";
    protected final String getPercentCall = "getPercent();";
    protected final String blockClose = lineSeparator + "    }";
    protected final String blockCloseTab = lineSeparator + " \t}";
    protected final String newline18 = lineSeparator;
    protected final String space12 = " ";
    protected final String semicolon4 = ";";
    protected final String newline19 = lineSeparator;
    protected final String equalsSpaced = " = ";
    protected final String hyperArrayNew = "new HyperArray( new double[] ";
    protected final String newline20 = lineSeparator;
    protected final String space13 = " ";
    protected final String newline21 = lineSeparator;
    protected final String commaSpace9 = ", ";
    protected final String closeParenSpace = " )";
    protected final String semicolon52 = ";";
    protected final String newline22 = lineSeparator;
    protected final String equalsSpaced2 = " = ";
    protected final String convertToOpen = ".convertTo( ";
    protected final String commaSpace10 = ", ";
    protected final String closeParenSemicolon3 = " );";
    protected final String newline23 = lineSeparator;
    protected final String returnKeyword = "return ";
    protected final String semicolon6b = ";";
    protected final String newline24 = lineSeparator;
    protected final String doubleKeyword = "double ";
    protected final String equalsSpaced3 = " = ";
    protected final String newline25 = lineSeparator;
    protected final String space14 = " ";
    protected final String newline26 = lineSeparator;
    protected final String semicolon7b = ";";
    protected final String newline27 = lineSeparator;
    protected final String equalsSpaced4 = " = ";
    protected final String convertToOpen2 = ".convertTo( ";
    protected final String commaSpace11 = ", ";
    protected final String closeParenSemicolon4 = " );";
    protected final String newline28 = lineSeparator;
    protected final String space15 = " ";
    protected final String equalsSpaced5 = " = ";
    protected final String nullSemicolon = "null;";
    protected final String lambdaArrow = " -> ";
    protected final String openBrace2 = "{";
    protected final String newline29 = lineSeparator;
    /**
     * The lambda body declares _value, converts it in place and returns it. lambdaEnd closes both
     * the body and the statement.
     */
    protected final String doubleValueDecl = "double _value = ";
    protected final String newline30 = lineSeparator;
    protected final String space16 = " ";
    protected final String newline31 = lineSeparator;
    protected final String semicolon8 = ";";
    protected final String newline32 = lineSeparator;
    protected final String valueAssign = "_value = ";
    protected final String convertToValue = ".convertTo( _value, ";
    protected final String closeParenSemicolon5 = " );";
    protected final String newline33 = lineSeparator;
    protected final String returnValue = "return _value;";
    protected final String lambdaEnd = "};";
    protected final String newline34 = lineSeparator;
    protected final String space17 = " ";
    protected final String objectTypeName2 = "Object";
    protected final String indent3Tabs = lineSeparator + "\t\t\t";
    protected final String setCallDot = ".set( ";
    protected final String indent8 = lineSeparator + "        ";
    protected final String setUnderscorePrefix = "set_";
    protected final String openParenSpace = "( ";
    protected final String indent8b = lineSeparator + "        ";
    protected final String equalsSpaced6 = " = ";
    /**
     * Each conversion expression reads a variable named value, so generated code using one of them
     * needs value in scope.
     */
    protected final String parseDoubleExpr = "Double.parseDouble(value)";
    protected final String parseIntExpr = "Integer.parseInt(value)";
    protected final String valueName = "value";
    protected final String stringValueOfExpr = "String.valueOf(value)";
    protected final String intCastExpr = "(int) value";
    protected final String valueName2 = "value";
    protected final String commaSpace12 = ", ";
    protected final String closeParenSemicolonSpaced = " );";
    protected final String closeParenSemicolonSpaced2 = " );";
    protected final String semicolon9 = ";";
    protected final String commentOpen = " /* ";
    protected final String commentClose = " */";
    protected final String openBraceSpaced2 = " {";
    protected final String indent10 = lineSeparator + "          ";
    /**
     * The inserted text precedes " self", so it is the declared type. The initializer reads index,
     * which must be in scope where this is emitted.
     */
    protected final String selfAssignPrefix = " self = this.";
    protected final String getIndexCall = ".get( index )";
    protected final String semicolon10 = ";";
    protected final String newline35 = lineSeparator;
    protected final String space18 = " ";
    protected final String returnBlockEnd = lineSeparator + ";}";
    protected final String indent2 = lineSeparator + "  ";
    /**
     * The field name starts with an underscore; underscore22 separates the two inserted parts of
     * the name.
     */
    protected final String colorFieldDecl = lineSeparator + "  protected static final Color _";
    protected final String underscore22 = "_";
    protected final String equalsSpaced7 = " = ";
    protected final String semicolon112 = ";";
    protected final String overrideAnnotation = lineSeparator + "  @Override";
    protected final String indent2b = lineSeparator + "  ";
    protected final String publicVoidPrefix = lineSeparator + "  public void ";
    /**
     * The parameter names _msg_xjal and _sender_xjal are also written literally into msgArgName,
     * senderArgName and fireEventCall. Renaming them here requires renaming them there.
     */
    protected final String onReceiveSignature = "( Object _msg_xjal, Agent _sender_xjal ) {";
    /**
     * The superclass handler runs before the casts and the event firing that follow.
     */
    protected final String superOnReceiveCall = lineSeparator + "    super.onReceive( _msg_xjal, _sender_xjal );";
    protected final String indent4b = lineSeparator + "    ";
    protected final String newline36 = lineSeparator;
    protected final String space19 = " ";
    protected final String objectType2 = "Object";
    protected final String msgDecl = " msg = ";
    protected final String openParen3 = "(";
    protected final String closeParenSpace2 = ") ";
    protected final String msgArgName = "_msg_xjal;";
    protected final String indent4c = lineSeparator + "    ";
    protected final String senderDecl = " sender = ";
    protected final String openParen42 = "(";
    protected final String closeParenSpaced = ") ";
    protected final String senderArgName = "_sender_xjal;" + lineSeparator + "    ";
    protected final String newline37 = lineSeparator;
    protected final String space20 = " ";
    protected final String indent4d = lineSeparator + "    ";
    protected final String fireEventCall = ".fireEvent( _msg_xjal );";
    /**
     * Ends the method with a line separator, so the next member starts on a fresh line.
     */
    protected final String closeBraceNewline = lineSeparator + "  }" + lineSeparator;
    protected final String newline38 = lineSeparator;
    protected final String space21 = " ";
    protected final String newline39 = lineSeparator;
    protected final String equalsSpaced8 = " = ";
    protected final String newline40 = lineSeparator;
    protected final String space22 = " ";
    protected final String newline41 = lineSeparator;
    protected final String semicolon12 = ";";
    protected final String newline42 = lineSeparator;
    protected final String equalsSpaced9 = " = ";
    protected final String semicolon13 = ";";
    protected final String newline43 = lineSeparator;
    protected final String equalsSpaced10 = " = ";
    protected final String newline44 = lineSeparator;
    protected final String space23 = " ";
    protected final String newline45 = lineSeparator;
    protected final String semicolon14 = ";";
    protected final String commaSpace13 = ", ";
    protected final String markupSegmentLineNew = lineSeparator + "   new MarkupSegmentLine( ";
    protected final String commaSpace14 = ", ";
    protected final String commaSpace15 = ", ";
    protected final String commaSpace16 = ", ";
    protected final String commaSpace17 = ", ";
    protected final String commaSpace18 = ", ";
    protected final String closeParenComma = "),";
    protected final String markupSegmentArcNew = lineSeparator + "   new MarkupSegmentArc( ";
    protected final String commaSpace19 = ", ";
    protected final String commaSpace20 = ", ";
    protected final String commaSpace21 = ", ";
    protected final String commaSpace22 = ", ";
    protected final String commaSpace23 = ", ";
    protected final String commaSpace24 = ", ";
    protected final String commaSpace25 = ", ";
    protected final String commaSpace26 = ", ";
    protected final String commaNewlineTabs = "," + lineSeparator + "\t\t";
    protected final String commaSpace27 = ", ";
    protected final String commaSpace28 = ", ";
    protected final String commaSpace29 = ", ";
    protected final String commaSpace30 = ", ";
    protected final String comma = ",";
    protected final String tabs2 = lineSeparator + "\t\t";
    protected final String commaSpace31 = ", ";
    protected final String commaSpace32 = ", ";
    protected final String commaSpace33 = ", ";
    protected final String commaSpace34 = ", ";
    protected final String tabs2b = lineSeparator + "\t\t";
    protected final String commaSpace35 = ", ";
    /**
     * Appends three literal zero arguments after the last inserted one.
     */
    protected final String zeroArgsSuffix = ", 0, 0, 0";
    protected final String closeParenComma2 = " ),";
    protected final String packageKeyword = "package ";
    protected final String importSemicolonLine = ";" + lineSeparator;
    protected final String newline46 = lineSeparator;
    protected final String newline47 = lineSeparator;
    protected final String newline48 = lineSeparator;
    protected final String newline49 = lineSeparator;
    protected final String space24 = " ";
    protected final String newline50 = lineSeparator;
    protected final String newline51 = lineSeparator;
    /**
     * The inserted class name is followed by the ExperimentParamVariation type parameter, then
     * classBodyOpen closes the generic and opens the body.
     */
    protected final String classDeclarationStart = lineSeparator + "public class ";
    protected final String extendsExperimentParamVariation = " extends ExperimentParamVariation<";
    protected final String classBodyOpen = "> {";
    protected final String indent2c = lineSeparator + "  ";
    /**
     * The array is empty unless assigned elsewhere. The instance initializer passes it to
     * setCommandLineArguments_xjal each time an instance is built.
     */
    protected final String commandLineArgumentsBlock = lineSeparator + "  public static String[] COMMAND_LINE_ARGUMENTS_xjal = new String[0];" + lineSeparator + "  {" + lineSeparator + "    setCommandLineArguments_xjal( COMMAND_LINE_ARGUMENTS_xjal );" + lineSeparator + "  }";
    protected final String databaseDecl = lineSeparator + "  // ";
    protected final String databaseInit = lineSeparator + "  public Database ";
    protected final String newDatabaseOpen = " = new Database( this, \"";
    protected final String databaseArgSep = "\", ";
    protected final String quote = "\"";
    protected final String quote2 = "\"";
    protected final String nullLiteral4 = "null";
    protected final String nullArgSep = ", null, ";
    protected final String argQuoteOpen = ", \"";
    protected final String argQuoteSep = "\", \"";
    protected final String argQuoteClose = "\", ";
    protected final String commaArgSep = ", ";
    protected final String argQuoteOpen2 = ", \"";
    protected final String argQuoteClose2 = "\", ";
    protected final String commaSpace37 = ", ";
    protected final String closeParenSpaced2 = " );";
    protected final String newlineBeforeCall = lineSeparator;
    protected final String lineCommentPrefix2 = lineSeparator + "  // ";
    protected final String publicQueryDecl = lineSeparator + "  public Query ";
    protected final String newQueryOpen = " = new Query( \"";
    protected final String queryArgSep = "\", ";
    protected final String newline53 = lineSeparator;
    protected final String space25 = " ";
    protected final String commaSpace38 = lineSeparator + ", ";
    protected final String nullArgSep2 = "null, ";
    protected final String argQuoteOpen3 = ", \"";
    protected final String quote3 = "\"";
    protected final String stringArrayArgs = ", new String[][] {";
    protected final String queryMappingRowStart = lineSeparator + "    { \"";
    protected final String stringArrayRowSep = "\", \"";
    protected final String stringArrayRowClose = "\" },";
    /**
     * Closes the String[][] mapping started by stringArrayArgs and the constructor argument list.
     * It then opens an anonymous subclass whose first override creates one element per row.
     */
    protected final String queryMappingFactoryStart = lineSeparator + "  } ) {" + lineSeparator + "    @Override" + lineSeparator + "    public Object createNewRowElementInstance_xjal() {";
    protected final String indexDecl = lineSeparator + "      int index = ";
    protected final String sizeCall = ".size();";
    protected final String indent6b = lineSeparator + "      ";
    protected final String elementInstantiateCall = " element = instantiate_";
    /**
     * The index is the collection size before the new element is added, so it becomes the next
     * free position. With 3 elements, the new one gets index 3. The element name is inserted
     * between instantiate_ and this suffix, and again after setupParameters_.
     */
    protected final String queryRowSetupSuffix = "_xjal( index );" + lineSeparator + "      setupParameters_";
    protected final String elementReturn = "_xjal( element, index, null );" + lineSeparator + "      return element;";
    /**
     * The inserted message sits inside a Java string literal, so it must not contain an unescaped
     * quote or line break. The same holds for queryCollectionUnsupportedStart and
     * queryObjectUnsupportedStart.
     */
    protected final String queryEmbeddedUnsupportedStart = lineSeparator + "      throw new UnsupportedOperationException(\"";
    protected final String unsupportedThrowEnd = "\");";
    protected final String indent6c = lineSeparator + "      ";
    protected final String itemDeclNew = " item = new ";
    protected final String constructorCallEnd = "();";
    protected final String indent6d = lineSeparator + "      ";
    protected final String addItemReturnBlock = ".add( item );" + lineSeparator + "      return item;";
    protected final String queryCollectionUnsupportedStart = lineSeparator + "      throw new UnsupportedOperationException(\"";
    protected final String unsupportedThrowEnd2 = "\");";
    /**
     * Closes createNewRowElementInstance_xjal before opening the second override, so this must
     * follow one of the element-creating bodies.
     */
    protected final String queryObjectMapperStart = lineSeparator + "    }" + lineSeparator + lineSeparator + "    @Override" + lineSeparator + "    public void registerNewRowElement_xjal(Object element, boolean startAgents) {";
    protected final String indent6e = lineSeparator + "      ";
    protected final String objectCastDecl = " object = (";
    protected final String doBeforeCreateStart = ") element;" + lineSeparator + "      doBeforeCreate_";
    protected final String doBeforeCreateArgs = "_xjal( object, ";
    /**
     * The object was already added to the collection, so its index is size() - 1. For example, a
     * collection grown from 3 to 4 elements gives index 3. The object is created in every case but
     * started only when startAgents is true.
     */
    protected final String createStartAgentsBlock = ".size() - 1, null );" + lineSeparator + "      object.create();" + lineSeparator + "      if (startAgents) {" + lineSeparator + "        object.start();" + lineSeparator + "      }";
    protected final String queryObjectUnsupportedStart = lineSeparator + "      throw new UnsupportedOperationException(\"";
    protected final String unsupportedThrowEnd3 = "\");";
    protected final String methodClose = lineSeparator + "    }";
    /**
     * The semicolon ends the field declaration whose initializer is the anonymous subclass.
     */
    protected final String anonymousClassClose = lineSeparator + "  };";
    protected final String closeParenSpaced3 = " );";
    protected final String newline54 = lineSeparator;
    protected final String lineCommentPrefix3 = lineSeparator + "  // ";
    protected final String publicKeyValueTableDecl = lineSeparator + "  public KeyValueTable<";
    protected final String commaSpace39 = ", ";
    protected final String genericClose2 = "> ";
    protected final String newKeyValueTableOpen = " = new KeyValueTable<";
    protected final String commaSpace40 = ", ";
    protected final String keyValueTableNameOpen = ">( \"";
    protected final String keyValueTableNameSep = "\", ";
    protected final String newline55 = lineSeparator;
    protected final String space26 = " ";
    protected final String commaSpace41 = lineSeparator + ", ";
    protected final String nullArgSep3 = "null, ";
    protected final String quote4 = "\"";
    protected final String quoteSepQuote = "\", \"";
    protected final String quoteSepQuoteB = "\", \"";
    protected final String quoteCloseParen = "\" );";
    protected final String newline56 = lineSeparator;
    protected final String lineCommentPrefix4 = lineSeparator + "  // ";
    protected final String insertFieldStart = lineSeparator + "  public Insert ";
    protected final String newInsertOpen = " = new Insert( \"";
    protected final String insertArgSep = "\", ";
    protected final String insertDatabaseCodeSeparator = lineSeparator;
    protected final String space27 = " ";
    protected final String commaSpace42 = lineSeparator + ", ";
    protected final String nullArgSep4 = "null, ";
    protected final String quote5 = "\"";
    /**
     * Closes the inserted statement string and opens the column-name array; columnsClose then
     * opens the value array.
     */
    protected final String insertColumnsOpen = "\", new String[] {";
    protected final String columnQuoteOpen = lineSeparator + "    \"";
    protected final String columnQuoteSep = "\",";
    protected final String columnsClose = lineSeparator + "  }, new String[] {";
    protected final String insertValueRowStart = lineSeparator + "    \"";
    protected final String valueQuoteSep = "\",";
    /**
     * The anonymous override only delegates to a private method named with the same inserted text
     * between the underscores. That method's header comes from privateEvaluateHeader and
     * evaluateValuesInsertSignature, so the two insertions must match.
     */
    protected final String evaluateValuesInsertHeader = lineSeparator + "  } ) {" + lineSeparator + "    @Override" + lineSeparator + "    public void evaluateValues_xjal(Object[] values) {" + lineSeparator + "      _";
    protected final String evaluateValuesInsertCall = "_evaluateValues(values);" + lineSeparator + "    }";
    protected final String anonymousClassClose2 = lineSeparator + "  };";
    protected final String indent2d = lineSeparator + "  ";
    protected final String privateEvaluateHeader = lineSeparator + "  private void _";
    protected final String evaluateValuesInsertSignature = "_evaluateValues(Object[] values) {";
    protected final String valuesAssignOpen = lineSeparator + "    values[ ";
    protected final String valuesAssignSep = " ] = ";
    /**
     * The semicolon goes on its own line so that a trailing // comment at the end of the inserted
     * expression cannot comment out the terminator. The same layout is used by
     * closeParenSemicolonNewline, semicolon32 and the point-loop endings.
     */
    protected final String semicolonNewline2 = lineSeparator + ";";
    protected final String blockClose2 = lineSeparator + "  }";
    protected final String newline58 = lineSeparator;
    protected final String lineCommentPrefix5 = lineSeparator + "  // ";
    protected final String publicUpdateDecl = lineSeparator + "  public Update ";
    protected final String newUpdateOpen = " = new Update( \"";
    protected final String updateArgSep = "\", ";
    protected final String newline59 = lineSeparator;
    protected final String space28 = " ";
    protected final String commaSpace43 = lineSeparator + ", ";
    protected final String nullArgSep5 = "null, ";
    protected final String quote6 = "\"";
    protected final String quoteSepQuote3 = "\", \"";
    /**
     * Each row is wrapped in braces by updateRowOpen and closeRowComma, giving one inner array per
     * row.
     */
    protected final String updateColumnsOpen = "\", new String[][] {";
    protected final String updateRowOpen = lineSeparator + "    { ";
    protected final String quote7 = "\"";
    protected final String updateRowSep = "\", ";
    protected final String closeRowComma = " },";
    /**
     * The update variant delegates the same way, passing both arrays. The name must match the one
     * inserted after privateEvaluateHeader2.
     */
    protected final String evaluateValuesUpdateHeader = lineSeparator + "  } ) {" + lineSeparator + "    @Override" + lineSeparator + "    public void evaluateValues_xjal(Object[] keyValues, Object[][] updateValues) {" + lineSeparator + "      _";
    protected final String evaluateValuesUpdateCall = "_evaluateValues(keyValues, updateValues);" + lineSeparator + "    }";
    protected final String anonymousClassClose3 = lineSeparator + "  };";
    protected final String indent2e = lineSeparator + "  ";
    protected final String privateEvaluateHeader2 = lineSeparator + "  private void _";
    protected final String evaluateValuesUpdateSignature = "_evaluateValues(Object[] keyValues, Object[][] updateValues) {";
    protected final String keyValuesAssignOpen = lineSeparator + "    keyValues[ ";
    protected final String keyValuesAssignSep = " ] = ";
    protected final String semicolonNewline3 = lineSeparator + ";";
    /**
     * Written as two indexes, so both the row and the column position must be inserted.
     */
    protected final String updateValuesAssignOpen = lineSeparator + "    updateValues[ ";
    protected final String updateValuesIndexSep = " ][ ";
    protected final String updateValuesAssignSep = " ] = ";
    protected final String semicolonNewline4 = lineSeparator + ";";
    protected final String blockClose3 = lineSeparator + "  }";
    protected final String newline60 = lineSeparator;
    protected final String lineCommentPrefix6 = lineSeparator + "  // ";
    protected final String publicTextFileDecl = lineSeparator + "  public TextFile ";
    protected final String newTextFileOpen = " = new TextFile( this, \"";
    protected final String textFileArgSep = "\", ";
    protected final String textFileArgQuote = ", \"";
    protected final String quote8 = "\"";
    /**
     * The inserted path sits between literal quotes, so it must be a plain string without
     * unescaped quotes.
     */
    protected final String createUrlCallOpen = "createURL_xjal(\"";
    protected final String createUrlCallClose = "\")";
    protected final String commaSpace44 = ", ";
    protected final String nullLiteral2 = "null";
    protected final String quote9 = "\"";
    protected final String quote10 = "\"";
    protected final String commaSpace45 = ", ";
    protected final String closeParenSpaced4 = " );";
    protected final String newline61 = lineSeparator;
    protected final String lineCommentPrefix7 = lineSeparator + "  // ";
    protected final String publicExcelFileDecl = lineSeparator + "  public ExcelFile ";
    protected final String newExcelFileOpen = " = new ExcelFile( ";
    /**
     * The inserted name is followed by ".this", giving a qualified outer-instance reference as the
     * first constructor argument.
     */
    protected final String excelOuterRef = ".this, \"";
    protected final String excelArgQuoteSep = "\", \"";
    protected final String excelArgSep = "\", ";
    protected final String closeParenSpaced5 = " );";
    protected final String newline62 = lineSeparator;
    protected final String indent2f = lineSeparator + "  ";
    protected final String elementDescriptorsDecl = lineSeparator + "  private static Map<String, IElementDescriptor> elementDesciptors_xjal = createElementDescriptors( ";
    /**
     * The inserted class name gets ".class", so the map is built once from that class when the
     * generated class initializes.
     */
    protected final String classLiteralClose = ".class );" + lineSeparator + "  ";
    protected final String indent2g = lineSeparator + "  ";
}
