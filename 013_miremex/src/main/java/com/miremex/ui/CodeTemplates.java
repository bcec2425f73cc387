/*
 * Holds, per instance, a large set of fixed string fragments that are concatenated into generated
 * Java source: field and method declarations, anonymous-class overrides, list builders for chart
 * data sets and histograms, and constructor arguments for shapes, paths and network elements. The
 * fragments take their line breaks from the instance field lineSeparator, which is fixed when the
 * instance is built, from the static lineSeparatorOverride when set and otherwise from the system
 * line.separator property. createWithLineSeparator sets that override, builds one instance and
 * clears the override again, all under the class lock. getLineSeparator exposes the same value
 * through the base class.
 */
package com.miremex.ui;

/**
 * String templates used to generate model code for shapes, points, colors, fonts, data sets and histograms.
 */
// String templates used to generate code.
public class CodeTemplates extends CodeGeneratorBase {

	// Overrides the line separator when set; otherwise the system one is used
	protected static String overrideLineSeparator;
	/**
	 * Read once per instance, so setting overrideLineSeparator later changes only instances built
	 * afterwards. Every separator-based template below copies this value when the instance is
	 * built, and Java rejects a forward reference by simple name, so this field must stay above
	 * all of them. Where the neighbouring comments show "\n", the output holds whatever this is,
	 * for example "\r\n".
	 */
	// line separator used in all templates below
	public final String lineSeparator = lineSeparatorOverride == null ? System.getProperties().getProperty("line.separator") : lineSeparatorOverride;

	protected final String empty = ""; // nothing
	
	/**
	 * Only the separator, with nothing after it, unlike indentFour and the other indent pieces,
	 * which add spaces or tabs after the break.
	 */
	protected final String lineBreak =  lineSeparator; // no indent
	
	protected final String javadocOpen = "/**"; //no indent
	protected final String javadocLinePrefix = " * ";// no indent
	/**
	 * The trailing space after the closing star-slash means anything appended next stays on the
	 * same line, one space further on.
	 */
	protected final String javadocClose = " */ "; // no indent
	
	/**
	 * Ends right after the equals sign with no value and no semicolon; objectTypeSuffix supplies
	 * the long suffix and the semicolon, so serialVersionUidDecl + "1" + objectTypeSuffix gives
	 * private static final long serialVersionUID = 1L;
	 */
	protected final String serialVersionUidDecl	= "private static final long serialVersionUID = "; // serialVersionUID = <UID>; no indent
	protected final String objectTypeSuffix = "L;"; // long suffix no indent
	protected final String genericOpen = "<"; // "<"; no indent
	protected final String comma = ", "; // ", " no indent
	protected final String space = " "; // " " no indent
	protected final String genericClose = ">"; // ">" no indent
	/**
	 * The separator comes first, so this starts a new line four spaces in. With a lineSeparator of
	 * \r\n it is \r\n followed by four spaces. indentSix, indentEight, indentTen, indentTwelve and
	 * indentFourteen follow the same pattern with more spaces.
	 */
	protected final String indentFour = lineSeparator + "    "; // newline and 4 spaces indent
	protected final String shapePrefix = "shape.";
	protected final String setPrefix = "set";
	protected final String openParen = "("; // "("
	/**
	 * Puts the closing parenthesis and semicolon on a new line at column zero, so a call left open
	 * after openParen ends without indentation.
	 */
	protected final String closeParenLine2 = lineSeparator + ");";
	protected final String openBraceLine = lineSeparator + "    {";
	protected final String indentSix = lineSeparator + "      ";
	/**
	 * Leaves the assignment open after the equals sign. A receiver expression goes next and
	 * getMinCall completes it, so a receiver chart gives double _min = chart.getMin(); maxDeclLine
	 * and getMaxCall work the same way for _max.
	 */
	protected final String minDeclLine = lineSeparator + "      double _min = ";
	protected final String semicolon = ";"; // ";"
	protected final String getMinCall = "getMin();"; // "getMin();"
	protected final String maxDeclLine = lineSeparator + "      double _max = ";
	protected final String getMaxCall = "getMax();"; // "getMax();"
	/**
	 * Passes the two locals named in minDeclLine and maxDeclLine, then closes a
	 * four-space-indented block on a new line, the counterpart of the brace in openBraceLine, so
	 * _min and _max stay scoped to that block.
	 */
	protected final String setRangeLine = "setRange( _min, _max );"+ lineSeparator + "    }";
	protected final String visibleDecl = lineSeparator + "    boolean _visible = ";
	protected final String underscore = "_"; // "_"
	protected final String visibleSuffixCall = "_Visible();"; // "_Visible();"
	protected final String semicolonLine = lineSeparator + ";"; // "\n;"
	/**
	 * Leaves an if block open after its brace. A piece with a closing brace, such as
	 * blockCloseTabLine with the same space-and-tab indent, must follow for the output to compile.
	 */
	protected final String setVisibleLine = "setVisible( _visible );" + lineSeparator + " \tif ( _visible ) {";
	/**
	 * Leaves the loop bound open. With a receiver shape in between, pointLoopHeader completes the
	 * header as for (int indexPt = 0; indexPt < shape.getNPoints(); indexPt++) { and the loop body
	 * starts six spaces in.
	 */
	protected final String forLoopStart = lineSeparator + "    for (int indexPt = 0; indexPt < "; // "\n    for (int indexPt = 0; indexPt < "
	protected final String pointLoopHeader = "getNPoints(); indexPt++) {"	+ lineSeparator	+ "      ";// ...getNPoints(); indexPt++) {\n      "
	protected final String setPointDxPrefix	= "setPointDx( indexPt, ";// "setPointDx( indexPt, "
	/**
	 * Ends the setter call on its own line and then closes the loop with a five-space brace.
	 * pointDyEndLine does the same with a four-space brace.
	 */
	protected final String pointDxEndLine =	lineSeparator + ");" 	+ lineSeparator + "     }";	//"\n);\n     }"
	protected final String setPointDyPrefix = "setPointDy( indexPt, "; // "setPointDy( indexPt, "
	protected final String pointDyEndLine =	lineSeparator + ");" 	+ lineSeparator + "    }";// "\n);\n    }"
	protected final String setPointDzPrefix = "setPointDz( indexPt, "; // "setPointDz( indexPt, "
	/**
	 * Opens a nested block and a value assignment. percentDeclLine supplies getValue(); and opens
	 * the percent assignment, which getPercentCall completes, and blockCloseLine can end the
	 * block, so both locals are scoped to it.
	 */
	protected final String valueDeclLine =	lineSeparator + "    {" 	+ lineSeparator	+ "      double value = "; //"\n    {\n      double value = "
	protected final String percentDeclLine = "getValue();" 	+ lineSeparator	+ "      int percent = ";//"getValue();\n      int percent = "
	protected final String getPercentCall = "getPercent();"; // "getPercent();"
	protected final String blockCloseLine =	lineSeparator + "    }"; //"\n    }"
	protected final String blockCloseTabLine = lineSeparator + " \t}"; 	//"\n \t}"
	protected final String assignOp = " = "; // " = "
	/**
	 * Ends inside an unfinished constructor call whose argument is an array creation. The array
	 * initializer with its braces comes next, and closeParenSpace gives the closing parenthesis.
	 */
	protected final String hyperArrayNew = "new HyperArray( new double[] "; //"new HyperArray( new double[] "
	protected final String closeParenSpace = " )";	//" )"
	/**
	 * Spaced form of the call. convertToCall further down is the unspaced variant, and
	 * convertToUnderscore also starts the argument with an underscore.
	 */
	protected final String convertToCall2 = ".convertTo( "; // ".convertTo( "
	protected final String closeCallSuffix = " );"; //" );"
	protected final String returnKeyword = "return "; // "return "
	protected final String doubleType = "double "; // "double "
	protected final String nullStatement = "null;"; // "null;"
	/**
	 * lambdaArrow, openBrace, doubleValueDeclPrefix, convertToValueCall, returnValueStatement and
	 * lambdaEndStatement are separate pieces that can spell a block lambda that converts and
	 * returns _value. lambdaEndStatement ends with a semicolon, which fits where the lambda ends
	 * an assignment or a return statement.
	 */
	protected final String lambdaArrow = " -> ";	//" -> "
	protected final String openBrace = "{"; //"{"
	/**
	 * Assigns to an existing _value without declaring it, unlike doubleValueDeclPrefix below, so
	 * it compiles only where _value is already declared in the generated scope.
	 */
	protected final String valueAssign = "_value = ";
	protected final String doubleValueDeclPrefix = "double _value = "; //"double _value = "
	protected final String convertToValueCall = ".convertTo( _value, "; // ".convertTo( _value, "
	protected final String returnValueStatement = "return _value;"; //"return _value;"
	protected final String lambdaEndStatement = "};"; //"};"
	protected final String objectType = "Object"; //"Object"
	protected final String tabIndentThree = lineSeparator + "\t\t\t"; //"\n\t\t\t"
	protected final String setCallPrefix = ".set( "; // ".set( "
	protected final String indentEight = lineSeparator + "        "; // "\n        "
	protected final String setUnderscorePrefix = "set_"; // "set_"
	protected final String openParenSpace = "( "; // "( "
	/**
	 * Each of these expressions refers to a variable literally named value, as valueName spells
	 * it, so they compile only where the generated code declares that name. parseDoubleExpr and
	 * parseIntExpr throw NumberFormatException at run time when the string is not a number.
	 */
	protected final String parseDoubleExpr = "Double.parseDouble(value)";	//"Double.parseDouble(value)"
	protected final String parseIntExpr = "Integer.parseInt(value)"; // "Integer.parseInt(value)"
	protected final String valueName = "value"; // "value"
	protected final String stringValueOfExpr = "String.valueOf(value)"; // "String.valueOf(value)"
	protected final String intCastValueExpr	= "(int) value";	//"(int) value"
	protected final String blockCommentOpen = " /* ";	//" /* "
	protected final String blockCommentClose = " */"; //" */"
	protected final String spaceOpenBrace =	" {";	//" {"
	protected final String indentTen = lineSeparator + "          ";	//"\n          "
	/**
	 * Ends after this. so that a member name follows. The leading space expects a type right
	 * before it: a type T and a name x give T self = this.x, with no semicolon yet.
	 */
	protected final String selfThisAssign = " self = this.";// " self = this."
	protected final String getIndexCall = ".get( index )"; // ".get( index )"
	/**
	 * Puts a semicolon and a closing brace on a new line at column zero, ending a statement and a
	 * block in one piece.
	 */
	protected final String closeInline = lineSeparator + ";}"; //"\n;}"
	protected final String indentTwo = lineSeparator + "  "; //"\n  "
	/**
	 * Stops right after the underscore, so the field name, initializer and semicolon must follow.
	 * Every field declared this way starts with an underscore.
	 */
	protected final String colorFieldDeclLine = lineSeparator + "  protected static final Color _";	//"\n  protected static final Color _"
	protected final String overrideAnnotationLine = lineSeparator + "  @Override"; //"\n  @Override"
	protected final String publicVoidLine = lineSeparator + "  public void ";	//"\n  public void "
	/**
	 * Together with publicVoidLine and a method name before it, this opens an override taking the
	 * received message and sender. superOnReceiveLine delegates to super first, and the brace
	 * opened here is left for a piece such as blockEndLines to close.
	 */
	protected final String onReceiveParams = "( Object _msg_xjal, Agent _sender_xjal ) {"; //"( Object _msg_xjal, Agent _sender_xjal ) {"
	protected final String superOnReceiveLine = lineSeparator + "    super.onReceive( _msg_xjal, _sender_xjal );"; //"\n    super.onReceive( _msg_xjal, _sender_xjal );"
	protected final String msgAssign = " msg = "; // " msg = "
	/**
	 * Closes a cast whose opening parenthesis and type come before it. After msgAssign, "(" and a
	 * type T, this and msgVarSemicolon give msg = (T) _msg_xjal;
	 */
	protected final String castCloseSpace = ") "; //") "
	protected final String msgVarSemicolon = "_msg_xjal;"; //"_msg_xjal;"
	protected final String senderAssign = " sender = "; // " sender = "
	protected final String senderVarLine = "_sender_xjal;" + lineSeparator + "    "; //"_sender_xjal;\n    "
	protected final String fireEventCall = ".fireEvent( _msg_xjal );"; //".fireEvent( _msg_xjal );"
	/**
	 * Unlike indentTwoCloseBrace, a separator also follows the brace, so the next piece starts on
	 * a fresh line.
	 */
	protected final String blockEndLines = lineSeparator + "  }" + lineSeparator; //"\n  }\n"
	protected final String assignNew = " = new "; //" = new "
	protected final String indentFive = lineSeparator + "     "; //"\n     "
	protected final String commaOnly = "," ; // ","
	protected final String indentTwelve = lineSeparator + "            "; //"\n            "
	protected final String commaTabLines = "," + lineSeparator + "\t\t\t"; //",\n\t\t\t"
	protected final String openParenTabLine = "(" + lineSeparator + "\t\t"; //"(\n\t\t"
	protected final String thisQualifierComma = ".this, "; //".this, "
	protected final String commaQuote = ", \""; //", \""
	/**
	 * Ends a string literal with its quote and comma, then opens a String array initializer three
	 * tabs in. Its closing brace must come from another piece such as closeBrace.
	 */
	protected final String stringArrayInitLine = "\"," + lineSeparator + "\t\t\tnew String[]{"; //"\",\n\t\t\tnew String[]{"
	protected final String quote = "\""; //"\""
	protected final String quoteComma = "\","; //"\","
	protected final String closeBrace = "}"; //"}"
	/**
	 * Opens a string literal inside System.err.println. Text put between this and printErrEnd
	 * lands inside the quotes as it stands, so it must already be escaped for a Java string
	 * literal.
	 */
	protected final String printErrLine = lineSeparator + "    java.lang.System.err.println( \""; //"\n    java.lang.System.err.println( \""
	protected final String printErrEnd = "\" );"; //"\" );"
	protected final String quoteTabLines = "\"," + lineSeparator + "\t\t\t\""; //"\",\n\t\t\t\""
	protected final String quoteCommaSpace = "\", "; //"\", "
	protected final String typeLetterL = "L"; //"L"
	protected final String commaNull = ", null"; //", null" 
	protected final String commaUnderscore = ", _"; //", _"
	protected final String customColorsSuffix = "_customColors_xjal"; //"_customColors_xjal"
	protected final String quoteCommaQuote = "\", \""; //"\", \""
	protected final String newStringArrayDecl = ", new String[] {"; //", new String[] {"
	protected final String indentFourteenQuote = lineSeparator + "              \""; //"\n              \""
	/**
	 * Closes a String array initializer and opens a Color one in the same argument list. With
	 * newStringArrayDecl before it, the two arrays sit as consecutive arguments.
	 */
	protected final String closeNewColorArray = " }, new Color[] {"; //" }, new Color[] {"
	protected final String indentFourteen = lineSeparator + "              "; //"\n              "
	protected final String indentTwoCloseBrace = lineSeparator + "  }"; //"\n  }"
	/**
	 * First closes a string literal, then opens a layer array. Each newLayerLine opens one Layer
	 * constructor inside a string literal, and closeParenComma ends it with a trailing comma,
	 * which Java accepts before an array initializer's closing brace.
	 */
	protected final String layerArrayDecl = "\", new ShapeGISMap.Layer[] {"; //"\", new ShapeGISMap.Layer[] {"
	protected final String newLayerLine	= lineSeparator + "              new ShapeGISMap.Layer( \""; //"\n              new ShapeGISMap.Layer( \""
	protected final String closeParenComma = " ),"; //" ),"
	protected final String closeBraceComma = " }, "; //" }, "
	protected final String commaTabs2 = "," + lineSeparator + "\t\t"; //",\n\t\t"
	protected final String indentSeven = lineSeparator + "       "; //"\n       "
	protected final String commaTabSpaces = "," + lineSeparator + "\t   "; //",\n\t   "
	protected final String commaOpenQuote = ",\""; //",\"" 
	protected final String quoteNewlineUnderscore = "\"," + lineSeparator + "        _"; //"\",\n        _"
	protected final String fontArgComma = "_Font, "; //"_Font, "
	protected final String pointsDxCallComma = "_pointsDX_xjal(), _"; //"_pointsDX_xjal(), _"
	protected final String pointsDyCallLine = "_pointsDY_xjal()," + lineSeparator + " \t"; //"_pointsDY_xjal(),\n \t"
	protected final String commaTabs3 = "," + lineSeparator + " \t\t"; //",\n \t\t"
	protected final String commaTab = ",\t"; //",\t"
	protected final String pointsDyCallUnderscore = "_pointsDY_xjal(), _"; //"_pointsDY_xjal(), _"
	protected final String pointsDzCallComma = "_pointsDZ_xjal(), "; //"_pointsDZ_xjal(), "
	protected final String indentTab = lineSeparator + "\t"; //"\n\t"
	protected final String indentTabCommaSpace = lineSeparator + "\t     , "; //"\n\t     , "
	protected final String falseArgComma = "," + lineSeparator + "\t\tfalse, "; //",\n\t\tfalse, "
	protected final String aSuffix = "_a"; //"_a" 
	
	protected final String nullLiteral = "null"; //"null"
	
	protected final String newKeyword2 = "new "; // "new "
	protected final String commaNewlineUnderscore = "," + lineSeparator + "_"; // ",\n_"
	protected final String fontCommaQuoteLine = "_Font," + lineSeparator + "\t\t\t\""; //"_Font,\n\t\t\t\""
	protected final String thisQualifierNoSpace	= ".this,"; //".this,"
	protected final String commaIndentUnderscore = "," + lineSeparator + "            _"; //",\n            _"
	protected final String fontSuffix = "_Font"; //"_Font"
	protected final String indentTwelveComma = lineSeparator + "            , ";	//"\n            , "
	protected final String commaNewStringArrayLine = "," + lineSeparator + "            new String[]{"; //",\n            new String[]{"
	protected final String fontNewStringArrayLine = "_Font," + lineSeparator + "            new String[]{"; //"_Font,\n            new String[]{"
	protected final String closeBraceCommaSpace = "}, "; //"}, "
	protected final String fontCommaQuote = "_Font, \""; //"_Font, \""
	protected final String commaIndentQuote = "," + lineSeparator +  "            \""; //",\n            \""
	/**
	 * Carries its own leading comma and appends the two int literals 0 and 100 after a preceding
	 * argument.
	 */
	protected final String rangeZeroHundred = ", 0, 100"; //", 0, 100"
	
	/**
	 * Ends on the initial capacity the caller appends. It only presizes the ArrayList, so a count
	 * that differs from the number of entries still yields a correct list.
	 */
	protected final String itemsListDecl = lineSeparator +  "    List<DataItem> _items = new ArrayList<>( "; //"\n    List<DataItem> _items = new ArrayList<>( "
	/**
	 * Ends at setValue( _ so a name stem follows. For a stem x, adding dataItemSuffix and
	 * valueCallOpen gives setValue( _x_DataItemValue( and dataItemEndBlock then closes the call,
	 * the update method and the anonymous class.
	 */
	protected final String dataItemAddBlock = lineSeparator + "    _items.add( new DataItem() {" + lineSeparator + "      @Override"
											+ lineSeparator + "      public void update() {" + lineSeparator + "        setValue( _" ; //"\n    _items.add( new DataItem() {\n      @Override\n      public void update() {\n        setValue( _"
	protected final String dataItemSuffix = "_DataItem"; //"_DataItem" 
	protected final String valueCallOpen = "Value(";	//"Value("
	protected final String dataItemEndBlock = ") );" + lineSeparator + "      }" + lineSeparator + "    });";	//") );\n      }\n    });"
	protected final String titlesListDecl = lineSeparator + "    List<String> _titles = new ArrayList<>( ";	//"\n    List<String> _titles = new ArrayList<>( "
	/**
	 * Opens a string literal for a title, so the title text must already be escaped. The literal,
	 * the call and the statement are still open at the end of this piece.
	 */
	protected final String titleAddPrefix = lineSeparator + "    _titles.add( \""; //"\n    _titles.add( \""
	protected final String colorsListDecl = lineSeparator + "    List<Color> _colors = new ArrayList<>( ";	//"\n    List<Color> _colors = new ArrayList<>( "
	protected final String colorAddPrefix = lineSeparator + "    _colors.add( "; //"\n    _colors.add( "
	protected final String commaNewline = "," + lineSeparator;	//",\n"
	protected final String zeroZero = "0, 0";
	protected final String itemsTitlesColorsArgs = ", _items, _titles, _colors";
	protected final String itemsTitlesColorsLine = lineSeparator +	"            _items, _titles, _colors";	
	protected final String zeroLiteral = "0";
	/**
	 * Declared final so that anonymous class bodies following it in the same scope can read index.
	 * getIndexCall refers to a variable of the same name.
	 */
	protected final String finalIndexDecl = lineSeparator + "    final int index = ";	//"\n    final int index = "
	protected final String dataSetListDecl = lineSeparator +  "    List<DataSet> _items = new ArrayList<DataSet>( "; //"\n    List<DataSet> _items = new ArrayList<DataSet>( "
	protected final String dataSetAddPrefix = lineSeparator + "    _items.add( new DataSet("; //"\n    _items.add( new DataSet("
	/**
	 * Each update compares the current dataset time with _lastUpdateX and returns early when they
	 * are equal, so repeated updates at one time add a single point. _lastUpdateX starts at NaN,
	 * and NaN == anything is false, so the first update always adds. updateBlockEnd stores the
	 * time after the add.
	 */
	protected final String dataUpdaterBlock= ", new DataUpdater_xjal() {" + lineSeparator + "    double _lastUpdateX = Double.NaN;" + lineSeparator
			+ "    @Override" + lineSeparator + "    public void update( BasicDataSet _d ) {" + lineSeparator + 
			"      if ( _datasetUpdateTime_xjal() == _lastUpdateX ) { return; }"; //", new DataUpdater_xjal() {\n    double _lastUpdateX = Double.NaN;\n    @Override\n    public void update( BasicDataSet _d ) {\n      if ( _datasetUpdateTime_xjal() == _lastUpdateX ) { return; }"
	protected final String dataAddPrefix = lineSeparator + "      _d.add( _"; //"\n      _d.add( _"
	/**
	 * For a stem s, dataAddPrefix, this, closeParenUnderscore and yValueCallPrefix spell _d.add(
	 * _s_XValue( a ), _s_YValue( a ) ); where a is the argument and updateBlockEnd supplies the
	 * last two parentheses and the semicolon.
	 */
	protected final String xValueCallOpen = "_XValue( "; //"_XValue( "
	protected final String closeParenUnderscore = " ), _"; //" ), _"
	protected final String yValueCallPrefix = "_YValue( "; //"_YValue( "
	protected final String updateBlockEnd =	" ) );" + lineSeparator + "      _lastUpdateX = _datasetUpdateTime_xjal();" + lineSeparator + "    }"; //" ) );\n      _lastUpdateX = _datasetUpdateTime_xjal();\n    }"
	/**
	 * The brace closes the anonymous updater class, and the two parentheses close the DataSet
	 * constructor and the _items.add call opened by dataSetAddPrefix.
	 */
	protected final String dataSetAddEnd = lineSeparator + "  } ) ); ";	//"\n  } ) ); "
	protected final String itemsAddPrefix = lineSeparator + "    _items.add( "; //"\n    _items.add( "
	protected final String closeAddSuffix = lineSeparator + " ); "; //"\n ); "
	protected final String appearancesListDecl = lineSeparator + "    List<Chart2DPlot.Appearance> _appearances = new ArrayList<>( "; //"\n    List<Chart2DPlot.Appearance> _appearances = new ArrayList<>( "
	protected final String chart2DAppearanceAdd = lineSeparator + "    _appearances.add( new Chart2DPlot.Appearance( "; //"\n    _appearances.add( new Chart2DPlot.Appearance( "
	protected final String appearanceEndSuffix = " ) );";	 //" ) );"
	protected final String itemsTitlesAppearancesArgs = ", _items, _titles, _appearances";
	/**
	 * Declares one reusable _item variable before the list. Each entry is assigned after
	 * itemAssignPrefix and appended by histogramAddLine. Since the variable holds a reference,
	 * reassigning it does not change entries already added.
	 */
	protected final String histogramItemsDecl = lineSeparator + "    HistogramData _item;"
									+ lineSeparator +  "    List<HistogramData> _items = new ArrayList<>( "; //"\n    HistogramData _item;\n    List<HistogramData> _items = new ArrayList<>( "
	protected final String itemAssignPrefix = lineSeparator + "    _item = "; //"\n    _item = "
	/**
	 * The semicolon goes on its own line at column zero to end the _item assignment, and the add
	 * call that follows also starts at column zero.
	 */
	protected final String histogramAddLine = lineSeparator + ";" + lineSeparator + "_items.add( _item );";	//"\n;\n_items.add( _item );"
	protected final String histogramAppearancesDecl = lineSeparator +  "    List<Histogram.Appearance> _appearances = new ArrayList<>( "; //"\n    List<Histogram.Appearance> _appearances = new ArrayList<>( "
	protected final String histogramAppearanceAdd =	lineSeparator +  "    _appearances.add( new Histogram.Appearance( ";	//"\n    _appearances.add( new Histogram.Appearance( "
	protected final String histogramArgsLine = ","	+ lineSeparator + "            _items, _titles, _appearances";	//",\n            _items, _titles, _appearances"
	protected final String histogram2DItemsDecl	= lineSeparator + "    Histogram2DData _item;" + lineSeparator + "    List<Histogram2DData> _items = new ArrayList<>( ";
	// Set only while createWithLineSeparator builds an instance
	protected static String lineSeparatorOverride;

	/**
	 * Same statement pair as histogramAddLine, with the add call indented four spaces instead of
	 * starting at column zero.
	 */
	protected final String addItemStatement = 
		lineSeparator + ";" + lineSeparator +
		"    _items.add( _item );";

	protected final String appearancesListInit =
		lineSeparator + "    List<Histogram2D.Appearance> _appearances = new ArrayList<>( ";

	protected final String addAppearanceStatement =
		lineSeparator + "    _appearances.add( new Histogram2D.Appearance( ";

	/**
	 * Ends with a comma and space, so a third argument must follow. itemsTitlesAppearancesArgs is
	 * the complete variant.
	 */
	protected final String itemsTitlesSeparator = ", _items, _titles, ";

	/**
	 * Opens a ColorMapping array. Each colorMappingOpen starts a mapping inside a string literal,
	 * colorRightHandSideCall and argumentSeparator pass a generated call, and arrayClose ends the
	 * initializer.
	 */
	protected final String colorMappingArrayOpen = ", new ColorMapping[] {";

	protected final String colorMappingOpen =
		lineSeparator + 
		"              new ColorMapping( \"";

	protected final String colorRightHandSideCall = "_ColorRightHandSide( ";

	protected final String argumentSeparator = " ), ";

	protected final String arrayClose = " }";
	
	/**
	 * Puts the comma at the start of a new line, at column zero.
	 */
	protected final String comma2 = lineSeparator + ",";
	protected final String thisArgumentOpen = "( this, ";

	/**
	 * allToAllSwitchType and doubleSlipSwitchType are complete factory calls,
	 * singleSlipNullSwitchType passes null, and singleSlipSwitchTypeOpen leaves the argument open
	 * for closeParenLine to end.
	 */
	protected final String allToAllSwitchType =
		lineSeparator  +  "\t\t\tRailwaySwitch.IRailwaySwitchType.createAllToAll()" + lineSeparator + "\t\t" ;

	protected final String doubleSlipSwitchType = 
		lineSeparator  +  "\t\t\tRailwaySwitch.IRailwaySwitchType.createDoubleSlip()" + lineSeparator + "\t\t" ;

	protected final String singleSlipNullSwitchType = 
		lineSeparator  +  "RailwaySwitch.IRailwaySwitchType.createSingleSlip(null)" + lineSeparator + "\t\t " ;

	protected final String singleSlipSwitchTypeOpen = 
		lineSeparator  +  "RailwaySwitch.IRailwaySwitchType.createSingleSlip(" ;

	protected final String closeParenLine = ")" + lineSeparator + "\t\t";

	/**
	 * markupSegmentsConvertPrefixTab and markupSegmentsConvertPrefixIndented differ only in
	 * indentation. Each ends inside an open string literal that markupSegmentsClose or
	 * markupSegmentsCloseTab closes, along with two parentheses: one for getElementProperty and
	 * one for the convert call.
	 */
	protected final String markupSegmentsConvertPrefix =
		"," + lineSeparator + "\t\t\tconvertMarkupSegmentDescriptors_xjal(this.<MarkupSegmentDescriptor[]>getElementProperty(\"";

	protected final String markupSegmentsClose =
		"\", IElementDescriptor.MARKUP_SEGMENTS))";

	/**
	 * Puts the int literal 10 between two other arguments.
	 */
	protected final String pathEndCapacitySeparator = ", 10, ";
	protected final String pathEndArrayOpen = ", new PathEnd[] {";
	protected final String pathEndOpen = " new PathEnd(";
	protected final String pathEndTypePrefix = ", PathEndType.";
	protected final String closeParen = ")";

	protected final String attractorsCall = "_attractors_xjal()";

	protected final String markupSegmentsConvertPrefixTab = 
			"," + lineSeparator + "\t\tconvertMarkupSegmentDescriptors_xjal(this.<MarkupSegmentDescriptor[]>getElementProperty(\"";

	protected final String pointsDYCallSeparator = "_pointsDY_xjal(), ";
	protected final String segmentsCall = "_segments_xjal()";

	protected final String indentWide = lineSeparator + "             ";
	protected final String thisCallArgs = "(this, ";

	protected final String indentTabs = lineSeparator + "\t\t";
	/**
	 * Both property reads close their string literal and pass an IElementDescriptor constant as
	 * the second argument. latLonPairsPropertyClose ends with a comma, so another argument must
	 * follow, while gisMarkupPropertyClose does not.
	 */
	protected final String latLonPairsPropertyPrefix = ", this.<double[]>getElementProperty(\"";
	
	protected final String latLonPairsPropertyClose = "\", IElementDescriptor.LAT_LON_PAIRS), ";
	
	protected final String gisMarkupPropertyPrefix = 
			", this.<GISMarkupSegmentDescriptor[]>getElementProperty(\"";
	
	protected final String gisMarkupPropertyClose = 
			"\", IElementDescriptor.GIS_MARKUP_SEGMENTS)";
	
	protected final String markupSegmentsConvertPrefixIndented = 
		"," + lineSeparator +
		"    \t\t\t\t\t\tconvertMarkupSegmentDescriptors_xjal(this.<MarkupSegmentDescriptor[]>getElementProperty(\"";
	
	protected final String servicePointArrayOpen = "," + lineSeparator + "        new ServicePoint[] { ";
	/**
	 * Starts with a comma and a line break. With a type T and arrayInitOpen it gives , new T[] {
	 * on a new line, eight spaces in.
	 */
	protected final String newKeyword =  "," + lineSeparator + "        new ";
	protected final String arrayInitOpen =  "[] { ";
	/**
	 * Closes the preceding array initializer and opens a QueuePath one as the next argument.
	 * queuePathArrayOpen opens it without closing anything first.
	 */
	protected final String queuePathArrayJoin = "}," + lineSeparator + "        new QueuePath[] { ";
	protected final String queuePathArrayOpen = lineSeparator + "        new QueuePath[] { ";
	
	/**
	 * Opens an argument list with this as its first argument. speedMpsSuffix and meterSuffix end
	 * convertTo calls in MPS and METER units, and each leaves a comma and a three-tab break before
	 * the next argument.
	 */
	protected final String thisCallOpenTabbed = lineSeparator + "\t(" + lineSeparator + "\t\t\tthis, ";
	protected final String convertToUnderscore = ".convertTo(_";
	protected final String speedMpsSuffix = "_speed_xjal(), MPS)," + lineSeparator + "\t\t\t";
	protected final String convertToCall = ".convertTo(";
	protected final String meterSuffix = ", METER)," + lineSeparator + "\t\t\t";
	/**
	 * The brace on the last line opens the Escalator initializer. escalatorArrayClose ends it on a
	 * three-tab line and then leaves a one-tab break.
	 */
	protected final String escalatorArrayOpen = "," + lineSeparator + "\t\t\tnew Escalator[]" + lineSeparator + "\t\t\t{";
	protected final String indentFiveTabs = lineSeparator + "\t\t\t\t\t";
	protected final String escalatorArrayClose = lineSeparator + "\t\t\t}" + lineSeparator + "\t";

	/**
	 * Like thisCallOpenTabbed, but this starts at column zero.
	 */
	protected final String thisCallPrefix = lineSeparator + "\t(" + lineSeparator + "this, ";
	protected final String underscoreArgPrefix = "," + lineSeparator + "\t\t\t_";
	protected final String segmentsCallSuffix = "_segments_xjal()" + lineSeparator + "\t\t\t";
	protected final String markupSegmentsCloseTab = 
			"\", IElementDescriptor.MARKUP_SEGMENTS))" + lineSeparator + "\t\t\t";
	
	/**
	 * yieldSignArg and endOfSpeedLimitSignArg are complete arguments. This one leaves
	 * newSpeedLimit( open for a value and a closing parenthesis such as closeParen.
	 */
	protected final String speedLimitSignOpen = ", RoadSignType.newSpeedLimit(";
	protected final String yieldSignArg = ", RoadSignType.newYield()";
	protected final String endOfSpeedLimitSignArg = ", RoadSignType.newEndOfSpeedLimit()";
	
	protected final String pathEndOpenSpaced = lineSeparator + "\t\t\tnew PathEnd( ";
	protected final String closeBraceUnderscore = lineSeparator + "\t\t}, _";
	protected final String laneConnectorsCall = "_laneConnectors_xjal()" + lineSeparator;
	
	/**
	 * Passes this as the first constructor argument and leaves the list open. The remaining
	 * arguments and ); must follow. conveyorPortAssign does the same for the other port type.
	 */
	protected final String networkPortAssign = " = new NetworkPortImpl( this, ";
	protected final String newPathEndOpen = "new PathEnd(";

	protected final String conveyorPortAssign = " = new ConveyorPortImpl( this, ";

	/**
	 * Starts with a comma, unlike indentFourTabsAlt, which is only the break and four tabs.
	 */
	protected final String indentFourTabs = "," + lineSeparator + "\t\t\t\t";
	protected final String zeroDouble = "0.0";
	protected final String rackOddLeft = "RACK_ODD_LEFT";
	protected final String rackOddRight = "RACK_ODD_RIGHT";

	protected final String indentFourTabsAlt = lineSeparator + "\t\t\t\t";
	protected final String indentSpaceTab = "," + lineSeparator + "    \t";

	protected final String overheadCraneBridgeArrayOpen = "," + lineSeparator + "\t\tnew OverheadCraneBridge[]" + lineSeparator + "\t\t\t{";	
	protected final String arrayBlockClose = lineSeparator + "\t\t\t}";

	protected final String doubleArrayOpen = "," + lineSeparator + "    \tnew double[]{";	
	protected final String doubleArrayClose = "}," + lineSeparator + "    \t";

	/**
	 * Ends at return _ so that a name stem follows, and inspectionWindowStringClose completes the
	 * call with this as argument and closes the method.
	 */
	protected final String inspectionWindowStringOverride =
		lineSeparator +
		"      @Override" + lineSeparator +
		"      public String getInspectionWindowString() {" + lineSeparator +
		"        return _";
	
	protected final String inspectionWindowStringClose =
		"_inspectionWindowString_xjal(this);" +
		lineSeparator +
		"      }";

	/**
	 * The generated override returns true without any other work. Its closing brace sits at column
	 * zero and a break follows it.
	 */
	protected final String onClickOverride =
		lineSeparator +
		"      @Override" + lineSeparator +
		"      @MireMexInternalCodegenAPI" + lineSeparator + 
		"      public boolean onClick(double clickx, double clicky) {" + lineSeparator +
		"        return true;" + lineSeparator +
		"}" + lineSeparator;
	
	/**
	 * The generated override always returns false.
	 */
	protected final String isVisibleCurrentlyOverride = 
		lineSeparator +
		"\t  @Override" + lineSeparator +
		"\t  public boolean isVisibleCurrently() {" + lineSeparator + 
		"\t  \treturn false;" + lineSeparator +
		"\t  }" + lineSeparator + "\t";
	
	protected final String overrideAnnotation = lineSeparator + "      @Override" + lineSeparator + "\t";
	/**
	 * Opens the method body without closing it. closeBlockIndent supplies the six-space closing
	 * brace, and setDynamicParamsCall or superUpdateDynamicPropertiesCall can fill the body.
	 */
	protected final String updateMethodOpen = lineSeparator + "      public void update() {" + lineSeparator + "\t";
	protected final String updateDynamicPropertiesOpen = lineSeparator + "      public void updateDynamicProperties() {" + lineSeparator + "\t";
	protected final String underscoreIndent = lineSeparator + "      _" ;
	protected final String setDynamicParamsCall = 
		"_SetDynamicParams_xjal( this );" + lineSeparator + "\t";
	protected final String superUpdateDynamicPropertiesCall = lineSeparator + "      super.updateDynamicProperties();" + lineSeparator + "\t";
	protected final String closeBlockIndent = lineSeparator + "      }" ;

	/**
	 * Two separators leave a blank line before the annotation.
	 */
	protected final String overrideIndent = lineSeparator + lineSeparator + "      @Override";
	/**
	 * The generated method returns whatever onShapeClick returns for the first argument supplied
	 * next and the click position. shapeOnClickClose adds the coordinates and closes the method.
	 */
	protected final String shapeOnClickOpen =
		lineSeparator +
		"      public boolean onClick( double clickx, double clicky ) {" + lineSeparator +
		"        return onShapeClick( ";
	protected final String shapeOnClickClose = ", clickx, clicky );" + lineSeparator + "      }";
	protected final String onDrawOpen =
		lineSeparator + 
		"      public void onDraw() {" + lineSeparator + 
		"        onShapeGroupDraw( ";
	protected final String closeCallIndent = " );" + lineSeparator + "      }";
	/**
	 * Leaves the call open after its first argument. valueArg or valuesArg can add one more
	 * argument before closeCallIndent closes the call and the method.
	 */
	protected final String actionOpen =
		lineSeparator +
		"      public void action() {" + lineSeparator +
		"        executeShapeControlAction( ";
	protected final String valueArg = ", value";
	protected final String valuesArg = ", values";
	
	protected final String onSelectionChangedSignature =
		lineSeparator +
		"      public void onSelectionChanged_xjal( int[] selectedIndices, boolean programmatically ) {";
	
	protected final String outerOnSelectionChangedCall = ".this.onSelectionChanged_xjal( ";
	/**
	 * Forwards both parameters unchanged after the caller's first argument, which follows
	 * outerOnSelectionChangedCall.
	 */
	protected final String onSelectionChangedClose = ", selectedIndices, programmatically );" + lineSeparator + "      }";
	
	protected final String setValueToDefaultOpen =
		lineSeparator +
		lineSeparator +
		"      @Override" + lineSeparator +
		"      public void setValueToDefault() {";
	
	 protected final String setSelectedDefaultCall = lineSeparator + "\t\tsetSelected( getShapeControlDefaultValueBoolean( ";
	 protected final String setTextDefaultCall = lineSeparator + "\t\tsetText( getShapeControlDefaultValueString( ";
	 protected final String setValueStringDefaultCall = lineSeparator + "\t\tsetValue( getShapeControlDefaultValueString( ";
	 protected final String setValueIntDefaultCall = lineSeparator + "\t\tsetValue( getShapeControlDefaultValueInt( ";
	 /**
	  * Clamps the default between getMin() and getMax(). limitDoubleClose closes, in order, the
	  * default getter, limit and setValue, then adds the semicolon.
	  */
	 protected final String setValueLimitDoubleDefaultCall = 
			 	lineSeparator + 
		    	"\t\tsetValue( limit( getMin(), getShapeControlDefaultValueDouble( ";

	 protected final String limitDoubleClose = " ), getMax() ) );";
	
	protected final String customSelectQueueSignatureOpen = 
			lineSeparator + "      public QueuePath customSelectQueue(";
	
	/**
	 * Expects a parameter type right before it, since it supplies only the parameter name
	 * serviceUnit and opens a return of a generated call.
	 */
	protected final String serviceUnitSignatureClose = " serviceUnit) {" + lineSeparator + "        return _";
	protected final String customSelectQueueCallClose = "_customSelectQueue_xjal( serviceUnit );" + lineSeparator + "      }";
	protected final String queuePriorityOpen = lineSeparator + "      public int queuePriority(QueuePath queue) {" + lineSeparator + "        return _";
	protected final String customSelectQueueNoArgOpen = lineSeparator + "      public QueuePath customSelectQueue() {" + lineSeparator + "        return _";
	protected final String customSelectQueueNoArgCall = "_customSelectQueue_xjal();" + lineSeparator + "      }";
	/**
	 * Same call as queuePriorityCallClose, without the spaces inside the parentheses.
	 */
	protected final String queuePriorityQueueCall = "_queuePriority_xjal(queue);" + lineSeparator + "      }";
	protected final String queuePriorityCallClose = "_queuePriority_xjal( queue );" + lineSeparator + "      }";

	protected final String indentTwoTabs = lineSeparator + "\t  ";
	protected final String walkingPercentageUpOpen = 
	lineSeparator +
	"\t  public double walkingPercentageUp() {" + lineSeparator +
	"\t\treturn _";
	
	/**
	 * Completes the return started by walkingPercentageUpOpen and closes the method, leaving a
	 * one-tab break after it.
	 */
	protected final String walkingPercentageUpClose = 
	"_walkingPercentageUp_xjal();" + lineSeparator +
	"\t  }" + lineSeparator + "\t";
	
	protected final String walkingPercentageDownOpen = 
			lineSeparator +
			"\t  public double walkingPercentageDown() {" + lineSeparator +
			"\t\treturn _";

	protected final String walkingPercentageDownClose = "_walkingPercentageDown_xjal();" + lineSeparator +
			"\t  }";
	
	/**
	 * Ends at return _ so that a name stem follows, and customColorClose passes density on and
	 * closes the method.
	 */
	protected final String customColorOpen = lineSeparator +
			"      public Color customColor(double density) {" + lineSeparator +
			"        return _";

	protected final String customColorClose = "_customColor_xjal(density);" + lineSeparator +
			"      }";
	
	// Creates an instance whose templates use the given line separator
	public static synchronized CodeTemplates createWithLineSeparator( String lineSeparator )
	{
		// Must be set before construction, because the lineSeparator field reads this static value
		// while the new instance is being built. A null argument makes the instance use the system
		// separator.
		lineSeparatorOverride = lineSeparator;
		// Every separator-based template in the instance copies the value now, so
		// createWithLineSeparator("\n") gives templates with \n breaks whatever the system
		// separator is.
		CodeTemplates instance = new CodeTemplates();
		// Cleared at once so that later plain constructions fall back to line.separator. The class
		// lock stops another caller from replacing the value between the set and the construction.
		lineSeparatorOverride = null;
		return instance;
	}
	
	private static volatile int[] indexCache;
	private static volatile int[] indexCacheAlt;
	
	@Override
	protected String getLineSeparator()
	{
		// Returns the separator fixed at construction, so base-class code that asks for it matches
		// the breaks already built into this instance's templates.
		return lineSeparator;
	}

}
