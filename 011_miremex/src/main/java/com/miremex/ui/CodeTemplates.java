package com.miremex.ui;

/**
 * Holds the text fragments for generated Java source. The fields are per instance rather than
 * static because most of them embed LS, which is fixed at construction. Each fragment is its own
 * field even when the text repeats, so editing one, say separator3, changes only that spot.
 */
public class CodeTemplates extends AbstractCodeWriter
{
	/**Use to encode line separator */
	public final String LS = lineSeparatorOverride == null ? System.getProperties().getProperty("line.separator")
			: lineSeparatorOverride;

	/**
	 * This is read only while an instance is built, to fill LS. Set it before constructing.
	 * Instances already built keep their LS, and later changes never reach them. A null value
	 * means the system line separator is used.
	 */
	protected static String lineSeparatorOverride = null;

	/**
	 * LS must stay declared above every field that reads it. Instance initializers run in textual
	 * order, so a field placed before LS would see null. lineBreak1 would then be null, and LS + "
	 * " would become "null    ".
	 */
	protected final String emptyText = "";
	protected final String lineBreak1 = LS;
	protected final String javadocStart4 = "/**";
	protected final String lineBreak2 = LS;
	protected final String javadocLinePrefix = " * ";
	protected final String lineBreak3 = LS;
	protected final String javadocEnd3 = " */ ";
	protected final String lineBreak4 = LS;
	protected final String lineBreak5 = LS;
	protected final String serialVersionUidPrefix = "private static final long serialVersionUID = ";
	/**
	 * The L suffix makes the generated value a long literal. Without it, a value outside the int
	 * range fails to compile.
	 */
	protected final String serialVersionUidSuffix = "L;";
	protected final String lineBreak6 = LS;
	protected final String genericOpen = "<";
	protected final String genericSeparator = ", ";
	protected final String lineBreak7 = LS;
	protected final String space1 = " ";
	protected final String lineBreak8 = LS;
	protected final String genericClose = ">";
	protected final String separator1 = ", ";
	protected final String space2 = " ";
	protected final String separator2 = ", ";
	protected final String separator3 = ", ";
	protected final String separator4 = ", ";
	protected final String separator5 = ", ";
	protected final String separator6 = ", ";
	protected final String indentFour7 = LS + "    ";
	protected final String shapePrefix = "shape.";
	protected final String setterPrefix = "set";
	protected final String openParen5 = "(";
	protected final String lineBreak9 = LS;
	protected final String space34 = " ";
	/**
	 * The ");" sits on its own line so that a // comment at the end of the inserted text cannot
	 * swallow the closing parenthesis and semicolon. closeParenSemicolonLine2, semicolon33 and the
	 * point-loop endings rely on the same rule.
	 */
	protected final String closeParenSemicolonLine = LS + ");";
	/**
	 * Opens a block that setRangeCallBlock closes. The braces scope _min and _max, so the block
	 * can appear more than once in one method without duplicate local variable errors.
	 */
	protected final String openBraceIndentLine = LS + "    {";
	protected final String indentSix = LS + "      ";
	protected final String minDeclarationStart = LS + "      double _min = ";
	protected final String lineBreak10 = LS;
	protected final String space42 = " ";
	protected final String semicolon1 = ";";
	protected final String getMinCall = "getMin();";
	protected final String indentSix2 = LS + "      ";
	protected final String maxDeclarationStart = LS + "      double _max = ";
	protected final String lineBreak11 = LS;
	protected final String space54 = " ";
	protected final String semicolon24 = ";";
	protected final String getMaxCall = "getMax();";
	protected final String indentSix32 = LS + "      ";
	/**
	 * The closing brace here pairs with openBraceIndentLine. Adding or removing either one alone
	 * leaves the generated braces unbalanced.
	 */
	protected final String setRangeCallBlock = "setRange( _min, _max );" + LS + "    }";
	protected final String indentFour22 = LS + "    ";
	protected final String shapePrefix2 = "shape.";
	protected final String setterPrefix2 = "set";
	protected final String openParen22 = "(";
	protected final String lineBreak12 = LS;
	protected final String space64 = " ";
	protected final String closeParenSemicolonLine2 = LS + ");";
	protected final String visibleDeclarationStart = LS + "    boolean _visible = ";
	protected final String underscore1 = "_";
	protected final String visibleSuffixCall = "_Visible();";
	protected final String lineBreak13 = LS;
	protected final String space72 = " ";
	protected final String semicolon33 = LS + ";";
	protected final String indentFour3 = LS + "    ";
	protected final String shapePrefix3 = "shape.";
	/**
	 * Leaves "if ( _visible ) {" open. The generated code compiles only if a later fragment
	 * supplies the matching closing brace.
	 */
	protected final String setVisibleIfBlock = "setVisible( _visible );" + LS + " \tif ( _visible ) {";
	/**
	 * indexPt is declared inside the for header, so the Dx, Dy and Dz loops can each reuse the
	 * name.
	 */
	protected final String pointLoopStart = LS + "    for (int indexPt = 0; indexPt < ";
	protected final String shapePrefix4 = "shape.";
	protected final String pointLoopBody = "getNPoints(); indexPt++) {" + LS + "      ";
	protected final String shapePrefix5 = "shape.";
	protected final String setPointDxPrefix = "setPointDx( indexPt, ";
	protected final String lineBreak14 = LS;
	protected final String space = " ";
	protected final String setPointDxEnd = LS + ");" + LS + "     }";
	protected final String pointLoopStart2 = LS + "    for (int indexPt = 0; indexPt < ";
	protected final String shapePrefix6 = "shape.";
	protected final String pointLoopBody2 = "getNPoints(); indexPt++) {" + LS + "      ";
	protected final String shapePrefix7 = "shape.";
	protected final String setPointDyPrefix = "setPointDy( indexPt, ";
	protected final String lineBreak15 = LS;
	protected final String space92 = " ";
	protected final String setPointDyEnd = LS + ");" + LS + "    }";
	protected final String pointLoopStart3 = LS + "    for (int indexPt = 0; indexPt < ";
	protected final String shapePrefix8 = "shape.";
	protected final String pointLoopBody3 = "getNPoints(); indexPt++) {" + LS + "      ";
	protected final String shapePrefix9 = "shape.";
	protected final String setPointDzPrefix = "setPointDz( indexPt, ";
	protected final String lineBreak16 = LS;
	protected final String space10 = " ";
	protected final String setPointDzEnd = LS + ");" + LS + "    }";
	/**
	 * Opens a block that blockEndIndent closes. As with the range block, the braces keep value and
	 * percent local, so repeated blocks do not clash.
	 */
	protected final String valueBlockStart = LS + "    {" + LS + "      double value = ";
	protected final String shapePrefix10 = "shape.";
	protected final String getValueCallPercentDecl = "getValue();" + LS + "      int percent = ";
	protected final String shapePrefix11 = "shape.";
	protected final String getPercentCall = "getPercent();";
	protected final String blockEndIndent = LS + "    }";
	protected final String blockEndTab = LS + " \t}";
	protected final String lineBreak17 = LS;
	protected final String space112 = " ";
	protected final String semicolon42 = ";";
	protected final String lineBreak18 = LS;
	protected final String assignOperator1 = " = ";
	protected final String newHyperArrayPrefix = "new HyperArray( new double[] ";
	protected final String lineBreak19 = LS;
	protected final String space12 = " ";
	protected final String lineBreak20 = LS;
	protected final String separator7 = ", ";
	protected final String closeArrayParen = " )";
	protected final String semicolon53 = ";";
	protected final String lineBreak21 = LS;
	protected final String assignOperator2 = " = ";
	protected final String convertToCall1 = ".convertTo( ";
	protected final String separator8 = ", ";
	protected final String closeConvertCall1 = " );";
	protected final String lineBreak22 = LS;
	protected final String returnPrefix = "return ";
	protected final String semicolon63 = ";";
	protected final String lineBreak23 = LS;
	protected final String doubleKeyword = "double ";
	protected final String assignOperator3 = " = ";
	protected final String lineBreak24 = LS;
	protected final String space133 = " ";
	protected final String lineBreak25 = LS;
	protected final String semicolon72 = ";";
	protected final String lineBreak26 = LS;
	protected final String assignOperator42 = " = ";
	protected final String convertToCall2 = ".convertTo( ";
	protected final String separator9 = ", ";
	protected final String closeConvertCall2 = " );";
	protected final String lineBreak27 = LS;
	protected final String space14 = " ";
	protected final String assignOperator5 = " = ";
	protected final String nullSemicolon = "null;";
	protected final String lambdaArrow = " -> ";
	protected final String openBrace1 = "{";
	protected final String lineBreak28 = LS;
	/**
	 * Together with openBrace1 through closeBrace1, this builds a block body that declares _value,
	 * converts it in place and returns it. The closing "};" also ends the enclosing statement.
	 */
	protected final String doubleValueDecl = "double _value = ";
	protected final String lineBreak29 = LS;
	protected final String space153 = " ";
	protected final String lineBreak30 = LS;
	protected final String semicolon8 = ";";
	protected final String lineBreak31 = LS;
	protected final String valueAssignPrefix = "_value = ";
	protected final String convertToValueCall = ".convertTo( _value, ";
	protected final String closeConvertCall3 = " );";
	protected final String lineBreak32 = LS;
	protected final String returnValueStatement = "return _value;";
	protected final String closeBrace1 = "};";
	protected final String lineBreak33 = LS;
	protected final String space163 = " ";
	protected final String objectTypeName = "Object";
	protected final String indentThreeTabs = LS + "\t\t\t";
	protected final String setCallPrefix = ".set( ";
	protected final String indentEight2 = LS + "        ";
	protected final String setUnderscorePrefix = "set_";
	protected final String openParenSpace = "( ";
	protected final String indentEight22 = LS + "        ";
	protected final String assignOperator6 = " = ";
	protected final String parseDoubleValue = "Double.parseDouble(value)";
	protected final String parseIntValue = "Integer.parseInt(value)";
	protected final String valueName1 = "value";
	protected final String stringValueOfValue = "String.valueOf(value)";
	protected final String intCastValue = "(int) value";
	protected final String valueName2 = "value";
	protected final String separator10 = ", ";
	protected final String closeParenSpace1 = " );";
	protected final String closeParenSpace22 = " );";
	protected final String semicolon92 = ";";
	protected final String commentOpen = " /* ";
	protected final String commentClose = " */";
	protected final String openBraceSpace = " {";
	protected final String indentTen = LS + "          ";
	protected final String selfThisPrefix = " self = this.";
	protected final String getIndexCall = ".get( index )";
	protected final String semicolon102 = ";";
	protected final String lineBreak34 = LS;
	protected final String space17 = " ";
	protected final String closeBraceSemicolon = LS + ";}";
	protected final String indentTwo6 = LS + "  ";
	protected final String colorFieldDecl2 = LS + "  protected static final Color _";
	protected final String underscore2 = "_";
	protected final String assignOperator7 = " = ";
	protected final String semicolon112 = ";";
	protected final String overrideAnnotation2 = LS + "  @Override";
	protected final String indentTwo2 = LS + "  ";
	protected final String publicVoidPrefix = LS + "  public void ";
	protected final String onReceiveSignature = "( Object _msg_xjal, Agent _sender_xjal ) {";
	/**
	 * The generated onReceive calls super first, then casts the parameters to local msg and sender
	 * variables.
	 */
	protected final String superOnReceiveCall = LS + "    super.onReceive( _msg_xjal, _sender_xjal );";
	protected final String indentFour4 = LS + "    ";
	protected final String lineBreak35 = LS;
	protected final String space182 = " ";
	protected final String objectTypeName2 = "Object";
	protected final String msgDeclPrefix = " msg = ";
	protected final String castOpenParen1 = "(";
	protected final String castCloseSpace1 = ") ";
	protected final String msgParamName = "_msg_xjal;";
	protected final String indentFour52 = LS + "    ";
	protected final String senderDeclPrefix = " sender = ";
	protected final String castOpenParen2 = "(";
	protected final String castCloseSpace2 = ") ";
	/**
	 * Carries a trailing line break and indent, so the next fragment starts on a fresh indented
	 * line.
	 */
	protected final String senderParamName = "_sender_xjal;" + LS + "    ";
	protected final String lineBreak36 = LS;
	protected final String space19 = " ";
	protected final String indentFour6 = LS + "    ";
	protected final String fireEventCall = ".fireEvent( _msg_xjal );";
	protected final String methodEndBrace = LS + "  }" + LS;
	protected final String lineBreak37 = LS;
	protected final String space202 = " ";
	protected final String lineBreak38 = LS;
	protected final String assignOperator8 = " = ";
	protected final String lineBreak39 = LS;
	protected final String space212 = " ";
	protected final String lineBreak40 = LS;
	protected final String semicolon122 = ";";
	protected final String lineBreak41 = LS;
	protected final String assignOperator9 = " = ";
	protected final String semicolon13 = ";";
	protected final String lineBreak42 = LS;
	protected final String assignOperator10 = " = ";
	protected final String lineBreak43 = LS;
	protected final String space222 = " ";
	protected final String lineBreak44 = LS;
	protected final String semicolon14 = ";";
	protected final String separator11 = ", ";
	protected final String markupSegmentLineStart = LS + "   new MarkupSegmentLine( ";
	protected final String separator12 = ", ";
	protected final String separator13 = ", ";
	protected final String separator14 = ", ";
	protected final String separator15 = ", ";
	protected final String separator16 = ", ";
	/**
	 * Each segment ends with a comma, so the enclosing construct must accept a comma after the
	 * last segment, as a Java array initializer does.
	 */
	protected final String segmentLineEnd = "),";
	protected final String markupSegmentArcStart = LS + "   new MarkupSegmentArc( ";
	protected final String separator17 = ", ";
	protected final String separator18 = ", ";
	protected final String separator19 = ", ";
	protected final String separator20 = ", ";
	protected final String separator21 = ", ";
	protected final String separator22 = ", ";
	protected final String separator23 = ", ";
	protected final String separator24 = ", ";
	protected final String commaLineTabs = "," + LS + "\t\t";
	protected final String separator25 = ", ";
	protected final String separator26 = ", ";
	protected final String separator27 = ", ";
	protected final String separator28 = ", ";
	protected final String commaOnly2 = ",";
	protected final String lineTabs2 = LS + "\t\t";
	protected final String separator29 = ", ";
	protected final String separator30 = ", ";
	protected final String separator31 = ", ";
	protected final String separator32 = ", ";
	protected final String lineTabs3 = LS + "\t\t";
	protected final String separator33 = ", ";
	protected final String zeroArgsSuffix = ", 0, 0, 0";
	protected final String closeParenComma = " ),";
	protected final String packageKeyword = "package ";
	protected final String importSemicolonLine = ";" + LS;
	protected final String lineBreak45 = LS;
	protected final String arc2DImport = LS + "import java.awt.geom.Arc2D;" + LS;
	protected final String lineBreak46 = LS;
	protected final String space232 = " ";
	protected final String lineBreak47 = LS;
	protected final String publicClassPrefix = LS + "public class ";
	protected final String genericOpen2 = "<";
	protected final String genericComma = ",";
	protected final String lineBreak48 = LS;
	protected final String space24 = " ";
	protected final String lineBreak49 = LS;
	protected final String genericCloseLine = LS + ">";
	protected final String extendsKeyword = " extends ";
	protected final String lineBreak50 = LS;
	protected final String space25 = " ";
	protected final String agentTypeName = "Agent";
	protected final String implementsLine = LS + "        implements ";
	protected final String separator34 = ", ";
	protected final String lineBreak51 = LS;
	protected final String space26 = " ";
	protected final String openBraceLine = LS + "{";
	protected final String innerClassJavadocStart = LS + "  /**" + LS + "   * ";
	/**
	 * Closes the comment opened by innerClassJavadocStart before declaring the class.
	 */
	protected final String innerClassDeclStart = LS + "   */  " + LS + "  public static class ";
	protected final String angleOpen = "<";
	protected final String genericCloseIndent = LS + "    >";
	protected final String dynamicEventExtends = " extends DynamicEvent {";
	protected final String publicIndentPrefix = LS + "    public ";
	protected final String space27 = " ";
	protected final String semicolon15 = ";";
	protected final String eventJavadocStart = LS + "  " + LS + "    /**" + LS + "     * ";
	/**
	 * Javadoc is read as HTML, so <br> keeps the separate description lines from running together.
	 */
	protected final String htmlBreakDoc = "<br>" + LS + "     * ";
	protected final String constructorDocEnd = LS + "     */" + LS + "    public ";
	protected final String constructorOpenParen = "( ";
	protected final String constructorParams1 = " _ao_xjal, double _dt_xjal ";
	/**
	 * The dt constructors delegate with false for _absolute_xjal, so their time is relative. Field
	 * assignments appear only in the two absolute constructors, so the delegating ones must keep
	 * going through this(...) for the fields to be set.
	 */
	protected final String constructorBodyStart1 = " ) {" + LS + "      this( _ao_xjal, _dt_xjal, false";
	/**
	 * Extra constructor arguments are appended after this comma, each on its own line.
	 */
	protected final String constructorTabComma1 = LS + "\t\t, ";
	protected final String constructorEnd1 = " );" + LS + "    }" + LS + "    " + LS + "    /**" + LS + "     * ";
	protected final String htmlBreakDoc2 = "<br>" + LS + "     * ";
	protected final String constructorDocEnd2 = LS + "     */" + LS + "    public ";
	protected final String constructorOpenParen2 = "( ";
	protected final String constructorParams2 = " _ao_xjal, double _dt_xjal, TimeUnits _units ";
	protected final String constructorBodyStart2 = " ) {" + LS + "      this( _ao_xjal, _dt_xjal, _units, false";
	protected final String constructorTabComma2 = LS + "\t\t, ";
	protected final String constructorEnd2 = " );" + LS + "    }" + LS + "  " + LS + "    /**" + LS + "     * ";
	protected final String htmlBreakDoc3 = "<br>" + LS + "     * ";
	protected final String constructorDocEnd3 = LS + "     */" + LS + "    public ";
	protected final String constructorOpenParen3 = "( ";
	protected final String constructorParams3 = " _ao_xjal, double _t_xjal, boolean _absolute_xjal ";
	protected final String constructorBodyStart3 = " ) {" + LS + "      super( _ao_xjal, _t_xjal, _absolute_xjal );";
	protected final String thisFieldPrefix1 = LS + "      this.";
	protected final String assignOperator11 = " = ";
	protected final String semicolon16 = ";";
	protected final String constructorEnd3 = LS + "    }" + LS + "    " + LS + "    /**" + LS + "     * ";
	protected final String htmlBreakDoc4 = "<br>" + LS + "     * ";
	protected final String constructorDocEnd4 = LS + "     */" + LS + "    public ";
	protected final String constructorOpenParen4 = "( ";
	protected final String constructorParams4 = " _ao_xjal, double _t_xjal, TimeUnits _units, boolean _absolute_xjal ";
	protected final String constructorBodyStart4 = " ) {" + LS + "      super( _ao_xjal, _t_xjal, _units, _absolute_xjal );";
	protected final String thisFieldPrefix2 = LS + "      this.";
	protected final String assignOperator12 = " = ";
	protected final String semicolon172 = ";";
	protected final String constructorEnd4 = LS + "    }" + LS;
	protected final String indentFour72 = LS + "    ";
	/**
	 * The trailing "// " opens a line comment in the generated code, so text appended after it
	 * becomes comment text. The next fragment, agentCastPrefix, starts with LS. Without that break
	 * the call to the agent handler would be commented out. super.execute() is emitted before that
	 * call.
	 */
	protected final String executeMethodStart = LS + "    public void execute() {" + LS + "      super.execute(); // ";
	protected final String agentCastPrefix = LS + "      ((";
	protected final String genericOpen4 = "<";
	protected final String genericClose2 = ">";
	protected final String agentCastSuffix = ") getAgent()).on_";
	protected final String onEventCallPrefix = "_xjal( ";
	protected final String executeMethodEnd = " );" + LS + "    }";
	protected final String classEndBrace = LS + "  }" + LS;
	/**
	 * This opens a line comment, and databaseFieldDecl begins with LS, which ends it. Any fragment
	 * written next must start on a new line or it becomes part of the comment. lineComment2 and
	 * lineComment3 follow the same rule.
	 */
	protected final String lineComment = LS + "  // ";
	protected final String databaseFieldDecl = LS + "  public Database ";
	/**
	 * Text emitted between this opening quote and the next closing quote lands inside a Java
	 * string literal. Quotes and backslashes in it must already be escaped. The same holds for the
	 * query name and the row cells below.
	 */
	protected final String databaseInitArgs = " = new Database( this, \"";
	protected final String databaseSeparator1 = "\", ";
	protected final String quoteMark1 = "\"";
	protected final String quoteMark2 = "\"";
	protected final String nullLiteral3 = "null";
	protected final String databaseNullArgs = ", null, ";
	protected final String databaseQuoteSeparator1 = ", \"";
	protected final String databaseQuoteSeparator2 = "\", \"";
	protected final String databaseSeparator2 = "\", ";
	protected final String databaseSeparator3 = ", ";
	protected final String databaseQuoteSeparator3 = ", \"";
	protected final String databaseSeparator4 = "\", ";
	protected final String databaseSeparator5 = ", ";
	protected final String closeParenSpace3 = " );";
	protected final String lineBreak52 = LS;
	protected final String lineComment2 = LS + "  // ";
	protected final String queryFieldDecl = LS + "  public Query ";
	protected final String queryInitArgs = " = new Query( \"";
	protected final String querySeparator1 = "\", ";
	protected final String lineBreak53 = LS;
	protected final String space28 = " ";
	protected final String querySeparator2 = LS + ", ";
	protected final String queryNullArg = "null, ";
	protected final String querySeparator3 = ", \"";
	protected final String quoteMark3 = "\"";
	protected final String queryStringArrayStart = ", new String[][] {";
	/**
	 * Every row, including the last, ends with "},". Java accepts a trailing comma in an array
	 * initializer, so rows need no special case.
	 */
	protected final String queryRowStart = LS + "    { \"";
	protected final String querySeparator4 = "\", \"";
	protected final String queryRowEnd = "\" },";
	/**
	 * Closes the String[][] initializer and the constructor's argument list, then opens an
	 * anonymous subclass body whose methods follow.
	 */
	protected final String createRowElementMethod = LS + "  } ) {" + LS + "    @Override" + LS + "    public Object createNewRowElementInstance_xjal() {";
	protected final String indexDeclPrefix = LS + "      int index = ";
	protected final String sizeCallSemicolon = ".size();";
	protected final String indentSix4 = LS + "      ";
	protected final String elementInstantiatePrefix = " element = instantiate_";
	protected final String setupParametersPrefix = "_xjal( index );" + LS + "      setupParameters_";
	protected final String registerElementBody = "_xjal( element, index, null );" + LS + "      return element;";
	protected final String unsupportedOperationThrow1 = LS + "      throw new UnsupportedOperationException(\"";
	protected final String unsupportedOperationEnd1 = "\");";
	protected final String indentSix52 = LS + "      ";
	protected final String itemDeclPrefix = " item = new ";
	protected final String newItemSuffix = "();";
	protected final String indentSix62 = LS + "      ";
	/**
	 * The item is added before it is returned, so the caller receives an element the collection
	 * already holds.
	 */
	protected final String addItemReturn = ".add( item );" + LS + "      return item;";
	protected final String unsupportedOperationThrow2 = LS + "      throw new UnsupportedOperationException(\"";
	protected final String unsupportedOperationEnd2 = "\");";
	protected final String registerNewRowElementMethod = LS + "    }" + LS + LS + "    @Override" + LS + "    public void registerNewRowElement_xjal(Object element, boolean startAgents) {";
	protected final String indentSix7 = LS + "      ";
	protected final String objectCastPrefix = " object = (";
	protected final String doBeforeCreatePrefix = ") element;" + LS + "      doBeforeCreate_";
	protected final String doBeforeCreateArgs = "_xjal( object, ";
	/**
	 * The index passed is size() - 1, so the element must already be in the collection when this
	 * runs. create() is always emitted before start(), and start() runs only when startAgents is
	 * true.
	 */
	protected final String objectCreateStart = ".size() - 1, null );" + LS + "      object.create();" + LS + "      if (startAgents) {" + LS + "        object.start();" + LS + "      }";
	protected final String unsupportedOperationThrow3 = LS + "      throw new UnsupportedOperationException(\"";
	protected final String unsupportedOperationEnd3 = "\");";
	protected final String methodEndIndent = LS + "    }";
	protected final String anonymousClassEnd = LS + "  };";
	protected final String closeParenSpace4 = " );";
	protected final String lineBreak54 = LS;
	protected final String lineComment3 = LS + "  // ";
	protected final String keyValueTableFieldDecl = LS + "  public KeyValueTable<";
	protected final String keyValueSeparator1 = ", ";
	protected final String keyValueGenericClose = "> ";
	protected final String keyValueInitPrefix = " = new KeyValueTable<";
	protected final String keyValueSeparator2 = ", ";
	protected final String keyValueInitArgs = ">( \"";
}
