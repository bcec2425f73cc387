package com.miremex.ui;

/**
 * String fragments used to assemble generated model source code.
 */
public class CodeTemplates2 extends CodeGeneratorBase {

    /**
     * Every fragment below is built from this value when the instance is created, so this field
     * must stay declared first. The override from the base class wins when it is non-null. If both
     * the override and the property are null, string concatenation embeds the text "null" wherever
     * a line break belongs.
     */
    public final String lineSeparator = lineSeparatorOverride != null ? lineSeparatorOverride : System.getProperties().getProperty("line.separator");

    protected final String space = " ";
	/**
	 * The comma begins the next line, so a list broken across lines keeps the separator at line
	 * start.
	 */
	protected final String lineSeparatorComma = lineSeparator + ", ";
	protected final String lineSeparatorAlias8 = lineSeparator;
	protected final String blankSpace = " ";
	protected final String lineSeparatorCommaTwo = lineSeparator + ", ";
	protected final String commaSpace = ", ";
	protected final String commaSeparatorOne = ", ";
	protected final String commaSeparatorTwo = ", ";
	/**
	 * _lastUpdateX starts as NaN, and NaN == x is always false, so the first update always adds a
	 * value. After that, repeated calls with the same x return early. For x expression time() and
	 * name h, the fragments produce "if ( time() == _lastUpdateX ) { return; }", then "_d.add(
	 * _h_Value() ); _lastUpdateX = time();".
	 */
	protected final String histogramUpdaterOpen = ", new DataUpdater_xjal() {" + lineSeparator + "    double _lastUpdateX = Double.NaN;" + 
	lineSeparator + "    @Override" + lineSeparator + "    public void update( HistogramData _d ) {" + lineSeparator + 
	"      if ( ";


	protected final String histogramUpdateCheckOpen = " == _lastUpdateX ) { return; }" + lineSeparator + "      _d.add( _";


	/**
	 * The "_Value()" suffix here must match the getter emitted through privateDoubleFieldOpen and
	 * getterValueOpen, or the generated call will not compile.
	 */
	protected final String histogramAssignPrefix = "_Value() );" + lineSeparator + "      _lastUpdateX = ";


	protected final String histogramUpdaterClose = ";" + lineSeparator + "    }";


	protected final String javadocHistogramOpen = lineSeparator + "  } );" + 
		lineSeparator + "  " + 
	lineSeparator + "  /**" + lineSeparator + "   * <i>";


	protected final String javadocCloseOne = "</i>" + lineSeparator + "   */";


	protected final String indentOne = lineSeparator + "  ";


	protected final String privateDoubleFieldOpen = lineSeparator + "  private double _";


	protected final String getterValueOpen = "_Value() {" + lineSeparator + "    return ";


	protected final String lineSeparatorAliasTwo = lineSeparator;
	protected final String spaceTwo = " ";


	/**
	 * The expression is closed on a line of its own. A user expression ending in a // comment
	 * therefore cannot swallow the semicolon or the closing brace.
	 */
	protected final String fieldCloseBlock = lineSeparator + ";" + lineSeparator + "  }";


	protected final String closeParenSemicolon = " );";


	/**
	 * This variant leaves the parameter type of update open. The caller inserts the type before
	 * histogramIfOpen, which supplies " _d ) {".
	 */
	protected final String histogramUpdateParamOpen = ", new DataUpdater_xjal() {" + lineSeparator + "    double _lastUpdateX = Double.NaN;" + 
	lineSeparator + "    @Override" + lineSeparator + "    public void update( ";


	protected final String histogramIfOpen = " _d ) {" + lineSeparator + "      if ( ";


	/**
	 * The add arguments are built either from the "_XValue()" / "_YValue()" getters or from the
	 * "0" literals that follow. The getter names must match xValueReturnOpen and yValueReturnOpen.
	 */
	protected final String histogramAddOpen = " == _lastUpdateX ) { return; }" + lineSeparator + "      _d.add( ";


	protected final String underscoreOne = "_";


	protected final String xValueSuffix2 = "_XValue()";


	protected final String zeroLiteralOne = "0";


	protected final String commaSeparatorThree = ", ";


	protected final String underscoreTwo = "_";


	protected final String yValueSuffix = "_YValue()";


	protected final String zeroLiteralTwo = "0";


	protected final String histogramAssignOpen = " );" + lineSeparator + "      _lastUpdateX = ";


	protected final String blockEndSemi = ";" + lineSeparator + "    }";


	protected final String dataXValueGetterOpen = lineSeparator + "    @Override" + lineSeparator + "    public double getDataXValue() {" + lineSeparator + 
	"      return ";


	protected final String getterEndBlock = ";" + lineSeparator + "    }";


	protected final String histogramClose = lineSeparator + "  } );";


	protected final String javadocOpenTwo = lineSeparator + 
	lineSeparator + "  /**" + lineSeparator + "   * <i>";


	protected final String javadocCloseTwo = "</i>" + lineSeparator + "   */";


	protected final String indentTwo = lineSeparator + "  ";


	protected final String privateDoubleOpenTwo = lineSeparator + "  private double _";


	protected final String xValueReturnOpen = "_XValue() {" + lineSeparator + "    return ";


	protected final String lineSeparatorAliasThree = lineSeparator;
	protected final String spaceThree = " ";


	protected final String fieldCloseTwo = lineSeparator + ";" + lineSeparator + "  }";


	protected final String javadocOpenThree = lineSeparator + 
	lineSeparator + "  /**" + lineSeparator + "   * <i>";


	protected final String javadocCloseThree = "</i>" + lineSeparator + "   */";


	protected final String indentThree = lineSeparator + "  ";


	protected final String privateDoubleOpenThree = lineSeparator + "  private double _";


	protected final String yValueReturnOpen = "_YValue() {" + lineSeparator + "    return ";


	protected final String lineSeparatorAliasFour = lineSeparator;
	protected final String spaceFour = " ";


	protected final String fieldCloseThree = lineSeparator + ";" + lineSeparator + "  }";


	protected final String closeParenSemicolonTwo = " );";


	protected final String indentFour = lineSeparator + "  ";


	protected final String lineCommentOne = lineSeparator + "  // ";


	protected final String viewAreaFieldOpen = lineSeparator + "  public ViewArea ";


	protected final String viewAreaInit = " = new ViewArea( this, ";


	protected final String nullLiteral = "null";


	protected final String quoteOpen = "\"";


	protected final String quoteClose = "\"";


	protected final String commaSeparatorFour = ", ";


	protected final String commaSeparatorFive = ", ";


	protected final String commaSeparatorSix = ", ";


	protected final String commaSeparatorSeven = ", ";


	protected final String closeParenSemicolonThree = " );";


	/**
	 * The origin area's name is wrapped in "[...]" inside the string literal, and its first two
	 * coordinates are fixed at 0, 0.
	 */
	protected final String originViewAreaOpen = lineSeparator + "  public ViewArea _origin_VA = new ViewArea( this, \"[";


	protected final String originViewAreaTail = "]\", 0, 0, ";


	protected final String commaSeparatorEight = ", ";


	protected final String closeParenSemicolonFour = " );";


	protected final String indentFive2 = lineSeparator + "  ";


	protected final String namedViewAreaOpen = lineSeparator + "  public ViewArea _";


	protected final String viewAreaSuffixInit = "_VA = new ViewArea( this, \"[";


	protected final String viewAreaBracketTail = "]\", ";


	protected final String commaSeparatorNine = ", ";


	protected final String commaSeparatorTen = ", ";


	protected final String commaSeparatorEleven = ", ";


	protected final String closeParenSemicolonFive = " );";


	protected final String overrideAnnotation2 = lineSeparator + "  @Override";


	protected final String indentSix2 = lineSeparator + "  ";


	/**
	 * The map is filled only when _output is non-null. The count is still returned either way.
	 * With two areas the tail reads "return 2 + super.getViewAreas( _output );".
	 */
	protected final String getViewAreasHeader = lineSeparator + "  public int getViewAreas(Map<String, ViewArea> _output) {" + lineSeparator + "    if ( _output != null ) {";


	protected final String putViewAreaOpen = lineSeparator + "      _output.put( \"";


	/**
	 * The key is written inside quotes and the value as "this." plus a field name. The name must
	 * match a field declared with namedViewAreaOpen, which adds "_" before and "_VA" after the
	 * name.
	 */
	protected final String putViewAreaThis = "\", this.";


	protected final String putClose = " );";


	protected final String putViewAreaOpenTwo = lineSeparator + "      _output.put( \"";


	protected final String putViewAreaThisTwo = "\", this.";


	protected final String putCloseTwo = " );";


	protected final String getViewAreasReturn = lineSeparator + "    }" + lineSeparator + "    return ";


	protected final String superViewAreasTail = " + super.getViewAreas( _output );" + lineSeparator + "  }";


	protected final String indentSeven2 = lineSeparator + "  ";


	protected final String fontFieldOpen = lineSeparator + "  protected static final Font _";


	protected final String fontAssign = "_Font = ";


	protected final String newFontOpen = "new Font(\"";


	protected final String fontNameEnd = "\", ";


	protected final String commaSeparatorTwelve = ", ";


	protected final String closeParenSpace = " )";


	protected final String semicolonOne = ";";


	protected final String indentEight = lineSeparator + "  ";


	protected final String colorFieldOpenOne = lineSeparator + "  protected static final Color ";


	protected final String equalsSpaced = " = ";


	protected final String semicolonTwo = ";";


	protected final String colorFieldOpenTwo = lineSeparator + "  protected static final Color ";


	protected final String equalsSpacedTwo = " = ";


	protected final String semicolonThree = ";";


	protected final String colorFieldOpenThree = lineSeparator + "  protected static final Color ";


	protected final String equalsSpacedThree = " = ";


	protected final String semicolonFour = ";";


	protected final String colorFieldOpenFour = lineSeparator + "  protected static final Color ";


	protected final String equalsSpacedFour = " = ";


	protected final String semicolonFive = ";";


	/**
	 * A raw "new Pair[]" is assigned to a Pair<String, Color>[] field, because Java does not allow
	 * creating generic arrays. Each entry ends with " ),". A trailing comma before the closing
	 * "};" is legal in an array initializer, so the last entry needs no special case.
	 */
	protected final String customColorsFieldOpen = lineSeparator + "  @MireMexInternalCodegenAPI" + lineSeparator + "  protected static final Pair<String, Color>[] _";


	protected final String customColorsInit = "_customColors_xjal = new Pair[] {";


	protected final String customColorEntryOpen = lineSeparator + "    new Pair<String, Color>( \"";


	protected final String customColorEntryName = "\", ";


	protected final String customColorEntryClose = " ),";


	protected final String customColorsEnd = lineSeparator + "  };";


	protected final String javadocOpenFour = lineSeparator + "  " + 
	lineSeparator + "  /**" + lineSeparator + "   * <i>";


	protected final String javadocCloseFour = "</i>" + lineSeparator + "   */";


	protected final String indentNine2 = lineSeparator + "  ";


	protected final String privateVoidOpen = lineSeparator + "  private void _";


	protected final String setDynamicParamsCall = "_SetDynamicParams_xjal( ";


	protected final String shapeParam = " shape";


	protected final String indexParam = ", int index";


	protected final String paramsClose = " ) {";


	/**
	 * Ends a method and leaves a two-space indent open for whatever is appended next.
	 */
	protected final String methodEndIndent = lineSeparator + "  }" + lineSeparator + "  ";


	protected final String indentTen = lineSeparator + "  ";


	protected final String privateDoubleOpenFour = lineSeparator + "  private double _";


	protected final String colorRightHandSideHeader = "_ColorRightHandSide( int _index";


	/**
	 * Each case returns directly, so there is no fall-through. An index outside the cases reaches
	 * the throw. With a size argument of 3 and _index 5, the message is "Index: 5, size: 3".
	 */
	protected final String switchIndexOpen = " ) {" + lineSeparator + "    switch (_index) {";


	protected final String switchCaseOpen = lineSeparator + "    case ";


	protected final String switchReturnOpen = ": return" + lineSeparator + "      ";


	protected final String lineSeparatorAliasFive = lineSeparator;
	protected final String spaceFive = " ";


	protected final String lineEndSemi = lineSeparator + ";";


	protected final String indexOutOfBoundsThrow = lineSeparator + "    }" + lineSeparator + "    throw new IndexOutOfBoundsException(\"Index: \" + _index + \", size: \" + ";


	/**
	 * This closes the throw expression opened by indexOutOfBoundsThrow. The size expression goes
	 * between the two.
	 */
	protected final String throwClose2 = ");" + lineSeparator + "  }" + lineSeparator + "  ";


	protected final String protectedOpen = lineSeparator + "  protected ";


	protected final String spaceSix = " ";


	protected final String semicolonSix = ";";


	protected final String indentEleven2 = lineSeparator + "  ";


	protected final String javadocOpenFive = lineSeparator + 
	"  /**" + lineSeparator + "   * <i>";


	protected final String javadocCloseFive = "</i>" + lineSeparator + "   */";


	protected final String indentTwelve2 = lineSeparator + "  ";


	protected final String privateBooleanOpen = lineSeparator + "  private boolean _";


	protected final String visibleReturnOpen = "_Visible() {" + lineSeparator + "    return ";


	protected final String lineSeparatorAliasSix = lineSeparator;
	protected final String spaceSeven = " ";


	/**
	 * Closes the visibility getter the same way fieldCloseBlock does: the semicolon goes on its
	 * own line after the expression.
	 */
	protected final String visibleEndIndent = lineSeparator + ";" + lineSeparator + "  }" + lineSeparator + "  ";


	protected final String javadocOpenSix = lineSeparator + 
	"  /**" + lineSeparator + "   * <i>";


	protected final String javadocCloseSix = "</i>" + lineSeparator + "   */";


	protected final String indentThirteen = lineSeparator + "  ";


	protected final String protectedOpenTwo = lineSeparator + "  protected ";


	protected final String spaceUnderscore = " _";


	/**
	 * The generated factory takes the owning agent and a replica index. Its body must declare a
	 * local named "shape", since returnShapeEnd returns that name.
	 */
	protected final String createShapeCallPrefix = "_createShapeWithStaticProperties_xjal( ";


	protected final String agentParamDecl = "final Agent _a, ";


	protected final String indexParamDecl = "final int _index ) {";


	protected final String indentFourteen2 = lineSeparator + "    ";


	protected final String setValueToDefaultCall = ".setValueToDefault();";


	protected final String returnShapeEnd = lineSeparator + "    return shape;" + lineSeparator + "  }";


	protected final String javadocOpenSeven = lineSeparator + 
	lineSeparator + "  /**" + lineSeparator + "   * <i>";


	protected final String javadocCloseSeven = "</i>" + lineSeparator + "   */";


	protected final String indentFifteen = lineSeparator + "  ";


	protected final String privateIntOpen = lineSeparator + "  private int _";


	protected final String replicationReturnOpen = "_Replication() {" + lineSeparator + "    return ";


	protected final String lineSeparatorAliasSeven = lineSeparator;
	protected final String spaceEight = " ";


	protected final String replicationEndBlock = lineSeparator + ";" + lineSeparator + "  }";


	protected final String protectedOpenThree = lineSeparator + 
	lineSeparator + "  protected ";


	protected final String replicatedShapeOpen = "ReplicatedShape<";


	protected final String angleClose = ">";


	protected final String spaceNine = " ";


	protected final String semicolonSeven = ";";


	protected final String protectedOpenFour = lineSeparator + "  protected ";


	protected final String spaceTen = " ";


	protected final String semicolonEight = ";";


	protected final String privateOpen = lineSeparator + 
	lineSeparator + "  private ";


	protected final String arrayFieldOpen = "[] _";


	protected final String arrayOverrideHeader = "_xjal;" + lineSeparator + 
	lineSeparator + "  @Override" + lineSeparator + "  public ";


	protected final String arrayTypeSuffix = "[] ";


	protected final String arrayReturnOpen = "() {" + lineSeparator + "    return _";


	protected final String arrayReturnEnd = "_xjal;" + lineSeparator + "  }" + lineSeparator;


	protected final String gisRegionFieldOpen = lineSeparator + "  protected GISMultiRegion ";


	/**
	 * The region field is declared first. A private factory "_" + name + "_xjal()" then returns a
	 * new GISMultiRegion whose first argument is a quoted string.
	 */
	protected final String gisRegionPrivateOpen = ";" + lineSeparator + "  " + 
	lineSeparator + "  private GISMultiRegion _";


	protected final String gisRegionNewOpen = "_xjal() {" + lineSeparator + "    return new GISMultiRegion( \"";


	protected final String quoteThree = "\"";


	protected final String gisRegionClose = " );" + lineSeparator + "  }";


	protected final String indentSixteen2 = lineSeparator + "  ";


	protected final String createPersistentElementsOpen = lineSeparator + "  private void _createPersistentElements";


	protected final String xjalBlockOpen = "_xjal() {";


	/**
	 * Each property assignment gets its own { } block so that several "_value" locals can be
	 * declared in one generated method without a duplicate-variable error.
	 */
	protected final String doubleValueBlockOpen = lineSeparator + "\t{" + lineSeparator + 
	"\t\tdouble _value = ";


	protected final String tabIndentTwo2 = lineSeparator + "\t\t";


	/**
	 * The semicolon sits on its own line for the same reason as fieldCloseBlock: a trailing //
	 * comment in the inserted expression stays harmless.
	 */
	protected final String tabSemiTwo = lineSeparator + "\t\t;" + lineSeparator + 
	"\t\t";


	/**
	 * The speed is passed with MPS as the unit, so the inserted expression must yield a value in
	 * that unit.
	 */
	protected final String setMaxSpeedCall = ".setMaxSpeed(_value, MPS);" + lineSeparator + "\t}";


	protected final String intValueBlockOpen = lineSeparator + "\t{" + lineSeparator + 
	"\t\tint _value = ";


	protected final String tabIndentThree = lineSeparator + "\t\t";


	protected final String spaceEleven = " ";


	protected final String tabSemiThree = lineSeparator + "\t\t;" + lineSeparator + 
	"\t\t";


	protected final String setMaxTransportersCall = ".setMaxNumberOfTransporters(_value);" + lineSeparator + "\t}";


	protected final String booleanValueBlockOpen = lineSeparator + "\t{" + lineSeparator + 
	"\t\tboolean _value = ";


	protected final String tabIndentFour = lineSeparator + "\t\t";


	protected final String spaceTwelve = " ";


	protected final String tabSemiFour = lineSeparator + "\t\t;" + lineSeparator + 
	"\t\t";


	protected final String setBidirectionalCall = ".setBidirectional(_value);" + lineSeparator + "\t}";


	protected final String indentSeventeen2 = lineSeparator + "    ";


	protected final String setEmbeddedObjectCall = ".setEmbeddedObject_xjal( ";


	protected final String closeParenSemicolonSix = " );";


	protected final String blockEndIndent = lineSeparator + "  }" + lineSeparator + "  ";


	protected final String indentEighteen = lineSeparator + "  ";


	protected final String createPersistentElementsOpenTwo = lineSeparator + "  private void _createPersistentElements";


	protected final String xjalBlockOpenTwo = "_xjal() {";


	protected final String blockOpenIndent = lineSeparator + "    {";


	protected final String blockCloseIndent = lineSeparator + "    }";


	protected final String indentNineteen2 = lineSeparator + "    ";


	protected final String setVisibleFalseCall = ".setVisible( false );";


	protected final String indentTwenty2 = lineSeparator + "    ";


	protected final String newAssignOpen = " = new ";


	protected final String thisArgsOpen = "(this, ";


	protected final String commaSeparatorThirteen = ", ";


	protected final String commaSeparatorFourteen = ", ";


	protected final String anonymousClassOpen = ") {";


	/**
	 * Visibility is set before super.updateDynamicProperties() runs. The "_Visible()" suffix must
	 * match visibleReturnOpen.
	 */
	protected final String updateDynamicPropertiesOpen = lineSeparator + "      @Override" + lineSeparator + "      public void updateDynamicProperties() {" + 
	lineSeparator + "        setVisible( _";


	protected final String updateDynamicPropertiesClose = "_Visible() );" + lineSeparator + "        super.updateDynamicProperties();" + lineSeparator + 
	"      }";


	protected final String indentTwentyOne2 = lineSeparator + "    ";


	protected final String replicatedShapeAssign = " = new ReplicatedShape<";


	protected final String replicatedShapeClassOpen = ">() {" + lineSeparator + "      @Override" + lineSeparator + "      public Class<";


	protected final String getShapeClassOpen = "> getShapeClass() {" + lineSeparator + "        return ";


	/**
	 * getReplication delegates to the "_Replication()" method emitted through
	 * replicationReturnOpen. The two names must stay in step.
	 */
	protected final String getReplicationOpen = ".class;" + lineSeparator + "      }" + lineSeparator + "    " + 
	lineSeparator + "      @Override" + lineSeparator + "      public int getReplication() {" + lineSeparator + 
	"        return _";


	protected final String getReplicationClose = "_Replication();" + lineSeparator + "      }";


	protected final String publicOverrideOpen = lineSeparator + "    " + 
	lineSeparator + "      @Override" + lineSeparator + "      public ";


	protected final String createShapeOverrideSig = " createShapeWithStaticProperties_xjal( ";


	protected final String agentParamDeclTwo = "final Agent _a, ";


	protected final String intIndexParamDecl = "int index ) {";


	protected final String indentTwentyTwo2 = lineSeparator + "        ";


	/**
	 * The replica is created through the same "_createShapeWithStaticProperties_xjal" method as
	 * createShapeCallPrefix. It is hidden before it is returned.
	 */
	protected final String localShapeAssign = " _e = _";


	protected final String createShapeCallTwo = "_createShapeWithStaticProperties_xjal( ";


	protected final String agentArgComma = "_a, ";


	protected final String indexArgClose = "index );";


	protected final String localSetVisibleFalse = lineSeparator + "        _e.setVisible( false );";


	protected final String localReturnEnd = lineSeparator + "        return _e;" + lineSeparator + 
	"      }";


	protected final String setShapeDynamicPropsSig = lineSeparator + "      " + 
	lineSeparator + "      @Override" + lineSeparator + "      public void setShapeDynamicProperties_xjal( ";


	protected final String setShapeDynamicPropsBody = " shape, int index ) {" + lineSeparator + "        _";


	/**
	 * This must name the method emitted through setDynamicParamsCall. Its parameters are shape,
	 * then index, in that order.
	 */
	protected final String setShapeDynamicPropsEnd = "_SetDynamicParams_xjal( shape, index );" + lineSeparator + "      }";


	protected final String anonymousClassEnd = lineSeparator + "    };";


	protected final String closeIndent = lineSeparator + "  }" + lineSeparator;


	protected final String lineSeparatorAliasNine = lineSeparator;
	protected final String lineCommentTwo = lineSeparator + "  // ";


	protected final String instantiatePersistentHeader = lineSeparator + "  private void instantiatePersistentElements_xjal() {";


	protected final String indentTwentyThree = lineSeparator + "    ";


	protected final String setSearchBoundsCall = ".setSearchBounds( ";


	protected final String commaSeparatorFifteen = ", ";


	protected final String commaSeparatorSixteen = ", ";


	protected final String commaSeparatorSeventeen = ", ";


	protected final String closeParenSemicolonSeven = " );";


	protected final String tabBreak = lineSeparator + "\t";


	protected final String newAssignSpaced = " = new ";


	protected final String openParen2 = "(";


	protected final String commaQuoteOpen = ", \"";


	protected final String quoteCommaClose = "\", ";


	protected final String closeParenSemicolonEight = ");";


	protected final String tabBreakTwo = lineSeparator + "\t";


	protected final String newAssignSpacedTwo = " = new ";


	protected final String thisQuoteOpen = "(this, \"";


	protected final String quoteCommaTwo = "\", ";


	protected final String commaSeparatorEighteen = ", ";


	protected final String commaSeparatorNineteen = ", ";


	protected final String commaSeparatorTwenty = ", ";


	protected final String commaSeparatorTwentyOne = ", ";


	protected final String commaSeparatorTwentyTwo = ", ";


	protected final String commaSeparatorTwentyThree = ", ";


	protected final String commaSeparatorTwentyFour = ", ";


	protected final String commaSeparatorTwentyFive = ", ";


	protected final String commaSeparatorTwentySix = ", ";


	protected final String commaSeparatorTwentySeven = ", ";


	protected final String closeParenSemicolonNine = ");";


	protected final String indentTwentyFour = lineSeparator + "    ";


	protected final String newAssignSpacedThree = " = new ";


	protected final String thisQuoteOpenTwo = "(this, \"";


	protected final String quoteCommaThree = "\", ";


	protected final String commaSeparatorTwentyEight = ", ";


	protected final String commaSeparatorTwentyNine = ", ";


	protected final String commaSeparatorThirty = ", ";


	/**
	 * The trailing spaces and tabs are copied verbatim into the output after the closing
	 * parenthesis.
	 */
	protected final String closeParenTabs = ");  \t\t\t";


	protected final String tabUnderscore = lineSeparator + "\t_";


	protected final String xjalAssign = "_xjal = ";


	protected final String semicolonNine = ";";


	/**
	 * Calls into the methods declared with createPersistentElementsOpen. The suffix between
	 * "_createPersistentElements" and "_xjal" must be the same at both sites.
	 */
	protected final String createPersistentElementsCall = lineSeparator + "    _createPersistentElements";


	protected final String xjalCallSemi = "_xjal();";


	protected final String initializeOpenTab = lineSeparator + "\t_initialize_";


	protected final String xjalCallSemiTwo = "_xjal();";


	protected final String indentTwentyFive = lineSeparator + "    ";


	protected final String initializeCall3 = ".initialize();";


	protected final String indentTwentySix = lineSeparator + "    ";


	protected final String initializeCallTwo = ".initialize();";


	protected final String indentTwentySeven = lineSeparator + "    ";


	protected final String assignUnderscore3 = " = _";


	protected final String xjalCallSemiThree = "_xjal();";


	protected final String presentationNewOpen = lineSeparator + "    presentation = new ShapeTopLevelPresentationGroup( ";


	/**
	 * The leading "." forms a qualified "Outer.this" once the class name is written before it. The
	 * four zeros fill the remaining numeric arguments.
	 */
	protected final String presentationTopLevelArgs = ".this, true, 0, 0, 0, 0 ";


	protected final String presentationInitializeOpen = lineSeparator + "    presentation.initialize_xjal( false, false ";


	protected final String commaSeparatorThirtyOne = ", ";


	protected final String commaSeparatorThirtyTwo = ", ";


	protected final String defaultLightComment = lineSeparator + "      // default light";


	protected final String indentTwentyEight = lineSeparator + "      ";


	protected final String nullFalseTrueArgs = "( null, false, true )";


	protected final String closeParenSemicolonTen = " );";


	protected final String setBackgroundColorOpen = lineSeparator + "    presentation.getConfiguration3D().setBackgroundColor( ";


	protected final String closeParenSemicolonEleven = " );";


	protected final String setGridColorOpen = lineSeparator + "    presentation.getConfiguration3D().setGridColor( ";


	protected final String closeParenSemicolonTwelve = " );";


	protected final String indentTwentyNine = lineSeparator + "    ";


	protected final String setCameraCall4 = ".setCamera( ";


	protected final String commaSeparatorThirtyThree = ", ";


	protected final String newCamera3DOpen = "new Camera3D( ";


	protected final String commaSeparatorThirtyFour = ", ";


	protected final String camera3DDistanceArgs = ", 300, ";


	protected final String commaSeparatorThirtyFive = ", ";


	protected final String camera3DTail = " ), false";


	protected final String closeParenSemicolonThirteen = " );";


	protected final String indentThirty = lineSeparator + "  }";

}
