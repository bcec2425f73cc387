package com.miremex.ui;

// String templates used to generate code for histograms, data updaters, view areas, fonts, colors,
// shape creation and persistent elements.
public class CodeTemplates4 extends CodeGeneratorBase
{
	/**
	 * Every field below is built from this value when the instance is created, so a later change
	 * to lineSeparatorOverride does not reach them. Java also rejects a forward reference to it in
	 * these initializers, so it must stay the first field.
	 */
	public final String lineSeparator = lineSeparatorOverride == null ? System.getProperties().getProperty("line.separator") : lineSeparatorOverride;
	protected final String space = " ";

	protected final String histogramSmartDataHeader = lineSeparator + "  public HistogramSmartData ";
	/**
	 * Histogram smart and simple data use separate fields even though their text is identical, so
	 * each can change without affecting the other.
	 */
	protected final String histogramSmartDataConstructorStart = " = new HistogramSmartData( ";
	protected final String comma2 = ", ";
	protected final String lineBreakAfterSmartData = lineSeparator;
	protected final String spaceBeforeSmartDataName = " ";
	protected final String commaLineBreak = lineSeparator + ", ";

	protected final String histogramSimpleDataHeader = lineSeparator + "  public HistogramSimpleData ";
	protected final String histogramSimpleDataConstructorStart = " = new HistogramSimpleData( ";
	protected final String simpleCommaSeparator = ", ";
	protected final String lineBreakAfterSimpleData = lineSeparator;
	protected final String spaceBeforeSimpleDataName = " ";
	protected final String simpleCommaLineBreak = lineSeparator + ", ";

	protected final String lineBreakBeforeDataUpdater = lineSeparator;
	protected final String spaceBeforeDataName = " ";
	protected final String dataCommaLineBreak = lineSeparator + ", ";
	protected final String dataArgComma = ", ";
	protected final String updaterComma = ", ";
	protected final String updaterArgComma = ", ";
	/**
	 * _lastUpdateX starts as NaN, and NaN == x is false for every x. So the first update() call
	 * always adds a value, and each later call adds only when the tested expression has moved to a
	 * new number.
	 */
	protected final String dataUpdaterStart = ", new DataUpdater_xjal() {" + lineSeparator +
			"    double _lastUpdateX = Double.NaN;" + lineSeparator + "    @Override" + lineSeparator +
			"    public void update( HistogramData _d ) {" + lineSeparator + "      if ( ";
	/**
	 * The caller writes the tested expression between dataUpdaterStart and this text. A repeat of
	 * the same value returns before _d.add, so one x value is never recorded twice in a row.
	 */
	protected final String dataUpdaterGuard = " == _lastUpdateX ) { return; }" + lineSeparator +
			"      _d.add( _";
	/**
	 * Together with the preceding text this gives "_d.add( _<name>_Value() );". The name must
	 * match the one written after privateDoubleFieldStart, or the generated call has no target.
	 */
	protected final String dataUpdaterAssignLastX = "_Value() );" + lineSeparator +
			"      _lastUpdateX = ";
	protected final String dataUpdaterEnd = ";" + lineSeparator + "    }";
	protected final String updaterCloseAndDocStart = lineSeparator + "  } );" + lineSeparator +
			"  " + lineSeparator +
			"  /**" + lineSeparator +
			"   * <i>";
	protected final String javadocCloseText = "</i>" + lineSeparator + "   */";
	protected final String indentLine = lineSeparator + "  ";
	protected final String privateDoubleFieldStart = lineSeparator + "  private double _";
	protected final String doubleValueGetterBody = "_Value() {" + lineSeparator + "    return ";
	protected final String lineBreakBeforeFieldMethod = lineSeparator;
	protected final String spaceBeforeFieldName = " ";
	/**
	 * The closing semicolon goes on its own line after the spliced expression, so an expression
	 * that ends in a // comment cannot swallow it. The same layout is used by every getter and
	 * case template below that ends in a line break followed by ";".
	 */
	protected final String fieldGetterEnd = lineSeparator + ";" + lineSeparator + "  }";
	protected final String closeParenSemicolon2 = " );";

	/**
	 * This form differs from dataUpdaterStart in that the caller writes the parameter type of
	 * update() before dataUpdaterParamGuard.
	 */
	protected final String dataUpdaterStartWithArg = ", new DataUpdater_xjal() {" + lineSeparator +
			"    double _lastUpdateX = Double.NaN;" + lineSeparator + "    @Override" + lineSeparator +
			"    public void update( ";
	protected final String dataUpdaterParamGuard = " _d ) {" + lineSeparator + "      if ( ";
	protected final String dataUpdaterAddCall = " == _lastUpdateX ) { return; }" + lineSeparator +
			"      _d.add( ";
	protected final String underscore2 = "_";
	protected final String xValueSuffix2 = "_XValue()";
	/**
	 * This literal is written in place of the x argument when no _XValue() getter is generated,
	 * and zeroLiteralY does the same for y.
	 */
	protected final String zeroLiteralX = "0";
	protected final String pointCommaSeparator = ", ";
	protected final String underscoreForY = "_";
	protected final String yValueSuffix = "_YValue()";
	protected final String zeroLiteralY = "0";
	protected final String dataUpdaterCloseAndSetX = " );" + lineSeparator +
			"      _lastUpdateX = ";
	protected final String dataUpdaterBodyEnd = ";" + lineSeparator + "    }";
	/**
	 * getDataXValue() returns the same expression that the guard compares against _lastUpdateX.
	 */
	protected final String getDataXValueHeader = lineSeparator + "    @Override" + lineSeparator +
			"    public double getDataXValue() {" + lineSeparator + "      return ";
	protected final String getterBodyEnd = ";" + lineSeparator + "    }";
	protected final String updaterCloseLine = lineSeparator + "  } );";
	protected final String javadocOpenWithBlank = lineSeparator + lineSeparator +
			"  /**" + lineSeparator + "   * <i>";
	protected final String javadocCloseLine = "</i>" + lineSeparator + "   */";
	protected final String indentLineB = lineSeparator + "  ";
	protected final String privateDoubleFieldStartB = lineSeparator + "  private double _";
	protected final String xValueGetterBody = "_XValue() {" + lineSeparator + "    return ";
	protected final String lineBreakBeforeXGetter = lineSeparator;
	protected final String spaceBeforeXName = " ";
	protected final String getterTailClose = lineSeparator + ";" + lineSeparator + "  }";
	protected final String javadocOpenWithBlankB = lineSeparator + lineSeparator +
			"  /**" + lineSeparator + "   * <i>";
	protected final String javadocCloseLineB = "</i>" + lineSeparator + "   */";
	protected final String indentLineC = lineSeparator + "  ";
	protected final String privateDoubleFieldStartC = lineSeparator + "  private double _";
	protected final String yValueGetterBody = "_YValue() {" + lineSeparator + "    return ";
	protected final String lineBreakBeforeYGetter = lineSeparator;
	protected final String spaceBeforeYName = " ";
	protected final String yGetterTailClose = lineSeparator + ";" + lineSeparator + "  }";
	protected final String closeParenSemicolonB2 = " );";

	protected final String indentLineD = lineSeparator + "  ";
	protected final String commentLinePrefix2 = lineSeparator + "  // ";

	protected final String viewAreaHeader = lineSeparator + "  public ViewArea ";
	protected final String viewAreaConstructorStart = " = new ViewArea( this, ";
	protected final String nullLiteral = "null";
	protected final String quoteOpen = "\"";
	protected final String quoteClose = "\"";
	protected final String viewAreaArgComma1 = ", ";
	protected final String viewAreaArgComma2 = ", ";
	protected final String viewAreaArgComma3 = ", ";
	protected final String viewAreaArgComma4 = ", ";
	protected final String viewAreaCloseParen = " );";

	/**
	 * The text between the brackets becomes the area's quoted name. The first two numeric
	 * arguments are fixed at 0, 0, and the caller supplies the remaining two.
	 */
	protected final String originViewAreaDeclStart = lineSeparator +
			"  public ViewArea _origin_VA = new ViewArea( this, \"[";
	protected final String originViewAreaCoordsSeparator = "]\", 0, 0, ";
	protected final String originViewAreaComma = ", ";
	protected final String originViewAreaCloseParen = " );";

	protected final String indentLineE = lineSeparator + "  ";
	protected final String namedViewAreaDeclStart = lineSeparator +
			"  public ViewArea _";
	/**
	 * The generated field name is "_" + name + "_VA", which is the same pattern as _origin_VA
	 * above.
	 */
	protected final String namedViewAreaConstructorStart = "_VA = new ViewArea( this, \"[";
	protected final String namedViewAreaNameClose = "]\", ";
	protected final String namedViewAreaComma1 = ", ";
	protected final String namedViewAreaComma2 = ", ";
	protected final String namedViewAreaComma3 = ", ";
	protected final String namedViewAreaCloseParen = " );";

	protected final String overrideAnnotationLine3 = lineSeparator +
			"  @Override";
	protected final String indentLineF = lineSeparator + "  ";
	protected final String getViewAreasHeader = lineSeparator +
			"  public int getViewAreas(Map<String, ViewArea> _output) {" + lineSeparator +
			"    if ( _output != null ) {";
	/**
	 * The key is written as a quoted string, and the value is read from the field of that name
	 * through "this.".
	 */
	protected final String outputPutStart = lineSeparator + "      _output.put( \"";
	protected final String outputPutThisDot = "\", this.";
	protected final String outputPutCloseParen = " );";

	protected final String outputPutStartB = lineSeparator + "      _output.put( \"";
	protected final String outputPutThisDotB = "\", this.";
	protected final String outputPutCloseParenB = " );";

	/**
	 * _output.put runs only when the map is non-null, but the count is returned either way. The
	 * caller writes the local count here, so three local areas give "return 3 +
	 * super.getViewAreas( _output );".
	 */
	protected final String getViewAreasReturn = lineSeparator + "    }" + lineSeparator + "    return ";
	protected final String superViewAreasReturnTail = " + super.getViewAreas( _output );" + lineSeparator + "  }";

	protected final String indentLineG = lineSeparator + "  ";
	/**
	 * The field is static, so every instance of the generated class shares one Font. Its name is
	 * "_" + name + "_Font".
	 */
	protected final String fontFieldHeader = lineSeparator + "  protected static final Font _";
	protected final String fontFieldAssign = "_Font = ";
	/**
	 * The caller supplies the quoted font name first, then two comma-separated values.
	 */
	protected final String fontConstructorStart = "new Font(\"";
	protected final String fontNameComma = "\", ";
	protected final String fontSizeComma = ", ";
	protected final String fontConstructorClose = " )";
	protected final String semicolon5 = ";";

	protected final String indentLineH = lineSeparator + "  ";
	protected final String colorFieldHeaderA = lineSeparator + "  protected static final Color ";
	protected final String assignOperator = " = ";
	protected final String semicolonB = ";";
	protected final String colorFieldHeaderB = lineSeparator + "  protected static final Color ";
	protected final String assignOperatorB2 = " = ";
	protected final String semicolonC3 = ";";
	protected final String colorFieldHeaderC = lineSeparator + "  protected static final Color ";
	protected final String assignOperatorC = " = ";
	protected final String semicolonD = ";";
	protected final String colorFieldHeaderD = lineSeparator + "  protected static final Color ";
	protected final String assignOperatorD = " = ";
	protected final String semicolonE2 = ";";
	protected final String customColorsFieldHeader = lineSeparator +
			"  @MireMexInternalCodegenAPI" + lineSeparator +
			"  protected static final Pair<String, Color>[] _";
	/**
	 * Java cannot create an array of a parameterized type, so the raw "new Pair[]" is assigned to
	 * the Pair<String, Color>[] field. The generated code compiles with an unchecked warning.
	 */
	protected final String customColorsArrayStart = "_customColors_xjal = new Pair[] {";
	protected final String customColorPairStart = lineSeparator + "    new Pair<String, Color>( \"";
	protected final String customColorNameComma = "\", ";
	/**
	 * Every pair ends with a comma, including the last one. Java array initializers accept a
	 * trailing comma, so the last entry needs no special case before customColorsArrayEnd.
	 */
	protected final String customColorPairEnd = " ),";
	protected final String customColorsArrayEnd = lineSeparator + "  };";

	protected final String javadocOpenC2 = lineSeparator +
			"  " + lineSeparator +
			"  /**" + lineSeparator +
			"   * <i>";
	protected final String javadocCloseC = "</i>" + lineSeparator + "   */";
	protected final String indentLineI = lineSeparator + "  ";
	protected final String privateVoidMethodStart = lineSeparator + "  private void _";
	/**
	 * The shape parameter type is written by the caller before shapeParamDecl. The index parameter
	 * is added only when indexParamDecl is emitted.
	 */
	protected final String setDynamicParamsSuffix = "_SetDynamicParams_xjal( ";
	protected final String shapeParamDecl = " shape";
	protected final String indexParamDecl = ", int index";
	protected final String methodOpenBrace = " ) {";
	protected final String methodCloseIndent = lineSeparator + "  }" + lineSeparator + "  ";

	protected final String indentLineJ = lineSeparator + "  ";
	protected final String privateDoubleFieldStartD = lineSeparator + "  private double _";
	/**
	 * The caller writes a return type and name before this text. Each case label is the index
	 * value that selects its expression.
	 */
	protected final String colorRightHandSideHeader = "_ColorRightHandSide( int _index";
	protected final String switchIndexOpen = " ) {" + lineSeparator + "    switch (_index) {";
	protected final String caseLabelStart = lineSeparator + "    case ";
	/**
	 * The return expression starts on a new line, and caseStatementEnd puts its semicolon on yet
	 * another line.
	 */
	protected final String caseReturnStart = ": return" + lineSeparator + "      ";
	protected final String lineBreakCaseEnd = lineSeparator;
	protected final String spaceCaseName = " ";
	protected final String caseStatementEnd = lineSeparator + ";";
	/**
	 * Every case returns, so control only reaches this throw for an index with no case. The caller
	 * appends the size expression, giving a message such as "Index: 5, size: 3".
	 */
	protected final String indexOutOfBoundsThrow = lineSeparator +
			"    }" + lineSeparator +
			"    throw new IndexOutOfBoundsException(\"Index: \" + _index + \", size: \" + ";
	protected final String indexOutOfBoundsClose = ");" + lineSeparator + "  }" + lineSeparator + "  ";

	protected final String protectedModifierLine = lineSeparator + "  protected ";
	protected final String spaceProtected = " ";
	protected final String semicolonF2 = ";";

	protected final String indentLineK = lineSeparator + "  ";
	protected final String javadocOpenD = lineSeparator + "  /**" + lineSeparator + "   * <i>";
	protected final String javadocCloseD2 = "</i>" + lineSeparator + "   */";
	protected final String indentLineL = lineSeparator + "  ";
	protected final String privateBooleanFieldStart = lineSeparator + "  private boolean _";
	protected final String visibleGetterBody = "_Visible() {" + lineSeparator + "    return ";
	protected final String lineBreakVisible = lineSeparator;
	protected final String spaceVisible = " ";
	protected final String visibleGetterClose = lineSeparator + ";" + lineSeparator + "  }" + lineSeparator + "  ";
	protected final String javadocOpenE = lineSeparator + "  /**" + lineSeparator + "   * <i>";
	protected final String javadocCloseE2 = "</i>" + lineSeparator + "   */";
	protected final String indentLineM = lineSeparator + "  ";

	protected final String protectedModifierLineB = lineSeparator + "  protected ";
	protected final String spaceUnderscore = " _";
	/**
	 * Together with agentParamDecl and indexParamDeclFinal this forms the parameter list "( final
	 * Agent _a, final int _index ) {".
	 */
	protected final String createShapeStaticSuffix = "_createShapeWithStaticProperties_xjal( ";
	protected final String agentParamDecl = "final Agent _a, ";
	protected final String indexParamDeclFinal = "final int _index ) {";
	protected final String indentLineN = lineSeparator + "    ";
	/**
	 * Each listed element is reset to its default value before the shape is returned.
	 */
	protected final String setValueToDefaultCall = ".setValueToDefault();";
	protected final String returnShapeClose = lineSeparator + "    return shape;" + lineSeparator + "  }";

	protected final String javadocOpenF2 = lineSeparator +
			"  " + lineSeparator +
			"  /**" + lineSeparator +
			"   * <i>";
	protected final String javadocCloseF = "</i>" + lineSeparator + "   */";
	protected final String indentLineO = lineSeparator + "  ";
	protected final String privateIntFieldStart = lineSeparator + "  private int _";
	protected final String replicationGetterBody = "_Replication() {" + lineSeparator + "    return ";
	protected final String lineBreakReplication = lineSeparator;
	protected final String spaceReplication = " ";
	protected final String replicationGetterClose = lineSeparator + ";" + lineSeparator + "  }";
	protected final String protectedModifierLineC = lineSeparator + lineSeparator + "  protected ";
	protected final String replicatedShapeTypeStart = "ReplicatedShape<";
	protected final String genericClose3 = ">";
	protected final String spaceC4 = " ";
	protected final String semicolonG2 = ";";
	protected final String protectedModifierLineD = lineSeparator + "  protected ";
	protected final String spaceD2 = " ";
	protected final String semicolonH = ";";
	protected final String privateModifierLine = lineSeparator + lineSeparator + "  private ";
	protected final String arrayFieldStart = "[] _";
	protected final String arrayGetterOverrideHeader = "_xjal;" + lineSeparator + lineSeparator + "  @Override" + lineSeparator + "  public ";
	protected final String arrayTypeSpace = "[] ";
	protected final String arrayGetterBodyStart = "() {" + lineSeparator + "    return _";
	protected final String arrayGetterBodyEnd = "_xjal;" + lineSeparator + "  }" + lineSeparator;
	protected final String gisMultiRegionFieldHeader = lineSeparator + "  protected GISMultiRegion ";
	protected final String gisMultiRegionPrivateStart = ";" + lineSeparator + "  " + lineSeparator + "  private GISMultiRegion _";
	/**
	 * The GIS region is built by a private factory method named "_<name>_xjal", with the name
	 * passed as a quoted string.
	 */
	protected final String gisMultiRegionConstructorStart = "_xjal() {" + lineSeparator + "    return new GISMultiRegion( \"";
	protected final String quoteGIS = "\"";
	protected final String gisMultiRegionClose = " );" + lineSeparator + "  }";

	protected final String indentLineP = lineSeparator + "  ";
	protected final String createPersistentElementsHeader = lineSeparator + "  private void _createPersistentElements";
	protected final String persistentElementsBodyOpen = "_xjal() {";
	/**
	 * Each value is set inside its own { } block. This lets the double, int and boolean forms all
	 * declare a local named _value in one generated method without a duplicate-variable error.
	 */
	protected final String doubleValueAssignStart = lineSeparator + "\t{" + lineSeparator + "\t\tdouble _value = ";
	protected final String tabIndentA = lineSeparator + "\t\t";
	/**
	 * This also keeps the semicolon on a separate line from the spliced value expression.
	 */
	protected final String valueStatementSep = lineSeparator + "\t\t;" + lineSeparator + "\t\t";
	/**
	 * The value is passed with the MPS unit constant.
	 */
	protected final String setMaxSpeedCall = ".setMaxSpeed(_value, MPS);" + lineSeparator + "\t}";
	protected final String intValueAssignStart = lineSeparator + "\t{" + lineSeparator + "\t\tint _value = ";
	protected final String tabIndentB = lineSeparator + "\t\t";
	protected final String spaceIntValue = " ";
	protected final String valueStatementSepB = lineSeparator + "\t\t;" + lineSeparator + "\t\t";
	protected final String setMaxTransportersCall = ".setMaxNumberOfTransporters(_value);" + lineSeparator + "\t}";
	protected final String booleanValueAssignStart = lineSeparator + "\t{" + lineSeparator + "\t\tboolean _value = ";
	protected final String tabIndentC = lineSeparator + "\t\t";
	protected final String spaceBooleanValue = " ";
	protected final String valueStatementSepC = lineSeparator + "\t\t;" + lineSeparator + "\t\t";
	protected final String setBidirectionalCall = ".setBidirectional(_value);" + lineSeparator + "\t}";
	protected final String indentFour = lineSeparator + "    ";
	protected final String setEmbeddedObjectStart = ".setEmbeddedObject_xjal( ";
	protected final String closeParenSemicolonC = " );";
	protected final String methodCloseIndentB = lineSeparator + "  }" + lineSeparator + "  ";

	protected final String indentLineQ = lineSeparator + "  ";
	protected final String createPersistentElementsHeaderB = lineSeparator + "  private void _createPersistentElements";
	protected final String persistentElementsBodyOpenB = "_xjal() {";
	protected final String blockOpenIndent = lineSeparator + "    {";
	protected final String blockCloseIndent = lineSeparator + "    }";
	protected final String indentFourB = lineSeparator + "    ";
	/**
	 * Each element in this block is hidden as soon as it is created.
	 */
	protected final String setVisibleFalseCall = ".setVisible( false );";

	protected final String indentFourC2 = lineSeparator + "    ";
	protected final String newInstanceAssign2 = " = new ";
	protected final String thisArgStart = "(this, ";
	protected final String commaA = ", ";
	protected final String commaB = ", ";
	protected final String anonymousClassOpen = ") {";
	protected final String updateDynamicPropertiesHeader = lineSeparator +
			"      @Override" + lineSeparator +
			"      public void updateDynamicProperties() {" + lineSeparator +
			"        setVisible( _";
	/**
	 * Visibility is assigned from the generated _<name>_Visible() getter before
	 * super.updateDynamicProperties() runs.
	 */
	protected final String updateDynamicPropertiesTail = "_Visible() );" + lineSeparator +
			"        super.updateDynamicProperties();" + lineSeparator +
			"      }";

	protected final String indentFourD2 = lineSeparator + "    ";
	protected final String replicatedShapeInstanceStart = " = new ReplicatedShape<";
	protected final String replicatedShapeClassHeader = ">() {" + lineSeparator +
			"      @Override" + lineSeparator +
			"      public Class<";
	protected final String getShapeClassBodyStart = "> getShapeClass() {" + lineSeparator +
			"        return ";
	/**
	 * The class literal closes getShapeClass(). The replication count is then read from the
	 * generated _<name>_Replication() method each time getReplication() is called.
	 */
	protected final String getReplicationHeader = ".class;" + lineSeparator +
			"      }" + lineSeparator +
			"    " + lineSeparator +
			"      @Override" + lineSeparator +
			"      public int getReplication() {" + lineSeparator +
			"        return _";
	protected final String getReplicationTail = "_Replication();" + lineSeparator +
			"      }";
	protected final String publicMethodHeader = lineSeparator +
			"    " + lineSeparator +
			"      @Override" + lineSeparator +
			"      public ";
	protected final String createShapeWithStaticPropertiesCall = " createShapeWithStaticProperties_xjal( ";
	protected final String agentParamDeclB = "final Agent _a, ";
	protected final String indexParamDeclB = "int index ) {";
	protected final String indentEightA2 = lineSeparator + "        ";
	protected final String localVarAssignStart = " _e = _";
	protected final String createShapeStaticSuffixB2 = "_createShapeWithStaticProperties_xjal( ";
	protected final String agentArgB = "_a, ";
	protected final String indexArgCloseB = "index );";
	/**
	 * The element created through the static-properties method is hidden before it is returned.
	 */
	protected final String setVisibleFalseLocalCall = lineSeparator + "        _e.setVisible( false );";
	protected final String returnLocalEndBlock = lineSeparator + "        return _e;" + lineSeparator + "      }";
	protected final String setShapeDynamicPropertiesHeader = lineSeparator +
			"      " + lineSeparator +
			"      @Override" + lineSeparator +
			"      public void setShapeDynamicProperties_xjal( ";
	/**
	 * The replicated shape delegates dynamic properties to the shared
	 * _<name>_SetDynamicParams_xjal method, passing the same shape and index.
	 */
	protected final String setShapeDynamicPropertiesBodyStart = " shape, int index ) {" + lineSeparator + "        _";
	protected final String setShapeDynamicPropertiesTail = "_SetDynamicParams_xjal( shape, index );" + lineSeparator + "      }";
	protected final String anonymousClassEnd = lineSeparator + "    };";
	protected final String methodCloseLine = lineSeparator + "  }" + lineSeparator;
	protected final String lineBreakAfterMethod = lineSeparator;
	protected final String commentLinePrefixB = lineSeparator + "  // ";

	protected final String instantiatePersistentElementsHeader = lineSeparator +
			"  private void instantiatePersistentElements_xjal() {";
	protected final String indentFourE2 = lineSeparator + "    ";
	protected final String setSearchBoundsCall = ".setSearchBounds( ";
	protected final String commaC = ", ";
	protected final String commaD = ", ";
	protected final String commaE = ", ";
	protected final String closeParenSemicolonD = " );";
	protected final String tabLineA = lineSeparator + "\t";
	protected final String newInstanceAssignB = " = new ";
	protected final String openParen4 = "(";
	protected final String commaQuoteA = ", \"";
	protected final String quoteCommaA = "\", ";
	protected final String closeParenSemicolonE = ");";
	protected final String tabLineB = lineSeparator + "\t";
	protected final String newInstanceAssignC = " = new ";
	protected final String thisQuoteStart = "(this, \"";
	protected final String quoteCommaB = "\", ";
	protected final String commaF = ", ";
	protected final String commaG = ", ";
	protected final String commaH = ", ";
	protected final String commaI = ", ";
	protected final String commaJ = ", ";
	protected final String commaK = ", ";
	protected final String commaL = ", ";
	protected final String commaM = ", ";
	protected final String commaN = ", ";
	protected final String commaO = ", ";
	protected final String closeParenSemicolonF = ");";
	protected final String indentFourF = lineSeparator + "    ";
	protected final String newInstanceAssignD = " = new ";
	protected final String thisQuoteStartB = "(this, \"";
	protected final String quoteCommaC = "\", ";
	protected final String commaP = ", ";
	protected final String commaQ = ", ";
	protected final String commaR = ", ";
	protected final String closeWithTabs = ");  \t\t\t";
	protected final String tabUnderscore = lineSeparator + "\t_";
	protected final String xjalAssign2 = "_xjal = ";
	protected final String semicolonI = ";";
	/**
	 * The persistent elements are created before the _initialize_ and initialize() calls that
	 * follow in the generated method.
	 */
	protected final String callCreatePersistentElements = lineSeparator + "    _createPersistentElements";
	protected final String xjalCallSemicolon = "_xjal();";
	protected final String tabInitializePrefix = lineSeparator + "\t_initialize_";
	protected final String xjalCallSemicolonB = "_xjal();";
	protected final String indentFourG2 = lineSeparator + "    ";
	protected final String initializeCall2 = ".initialize();";
	protected final String indentFourH2 = lineSeparator + "    ";
	protected final String initializeCallB2 = ".initialize();";
	protected final String indentFourI = lineSeparator + "    ";
	protected final String assignUnderscore = " = _";
	protected final String xjalCallSemicolonC = "_xjal();";

	protected final String presentationGroupCreation = lineSeparator + "    presentation = new ShapeTopLevelPresentationGroup( ";
	/**
	 * The class name written before ".this" makes it a qualified this, which names the enclosing
	 * instance of that class rather than any inner object.
	 */
	protected final String presentationGroupArgs = ".this, true, 0, 0, 0, 0 ";
	protected final String presentationInitializeStart = lineSeparator + "    presentation.initialize_xjal( false, false ";
	protected final String commaS = ", ";
	protected final String commaT = ", ";
	/**
	 * This writes only a comment line into the generated code.
	 */
	protected final String defaultLightComment = lineSeparator + "      // default light";
	protected final String indentSixA = lineSeparator + "      ";
}
