package com.miremex.ui;

/**
 * Provides access to template code to be used during code generation.
 */
public class CodeTemplates extends CodeGeneratorBase
{
  // the override separator is used when set, otherwise the platform's line separator
  public final String lineSeparator = ( lineSeparatorOverride == null ) ? System.getProperties().getProperty("line.separator") : lineSeparatorOverride;

  /**
   * Equal-looking fragments are kept as separate fields, so editing one template piece never
   * changes another.
   */
  protected final String space = " ";
  /**
   * Each fragment built from lineSeparator copies it when the instance is initialized. These
   * fields must stay below lineSeparator, because a simple-name forward reference to it in an
   * initializer does not compile.
   */
  protected final String commaNewLine = lineSeparator + ", ";
  protected final String lineBreakEnd = lineSeparator;

  protected final String spaceTwo = " ";
  protected final String commaNewLine2 = lineSeparator + ", ";
  protected final String comma5 = ", ";
  protected final String newLine2 = lineSeparator;

  protected final String space3 = " ";
  protected final String commaNewLine3 = lineSeparator + ", ";
  protected final String newLine32 = lineSeparator;

  protected final String space43 = " ";
  protected final String commaNewLine4 = lineSeparator + ", ";
  protected final String underscore4 = "_";
  protected final String envelopesSuffix = "_envelopes";
  protected final String nullLiteral4 = "null";

  protected final String histogramSmartDeclPrefix = lineSeparator + "  public HistogramSmartData ";
  protected final String histogramSmartInit = " = new HistogramSmartData( ";
  protected final String comma22 = ", ";
  protected final String newLine42 = lineSeparator;

  protected final String space53 = " ";
  protected final String commaNewLine5 = lineSeparator + ", ";

  protected final String histogramSimpleDeclPrefix = lineSeparator + "  public HistogramSimpleData ";
  protected final String histogramSimpleInit = " = new HistogramSimpleData( ";
  protected final String comma3 = ", ";
  protected final String newLine5 = lineSeparator;

  protected final String space63 = " ";
  protected final String commaNewLine6 = lineSeparator + ", ";
  protected final String newLine6 = lineSeparator;

  protected final String spaceMid = " ";
  protected final String commaNewLine7 = lineSeparator + ", ";
  protected final String comma4 = ", ";

  protected final String comma52 = ", ";
  protected final String comma6 = ", ";
  /**
   * The generated updater skips a call whose x equals _lastUpdateX. _lastUpdateX starts as NaN,
   * and NaN == NaN is false in Java, so the first update always adds a value. An x that is itself
   * NaN never matches, so every such call adds.
   */
  protected final String histogramUpdaterClassStart = ", new DataUpdater_xjal() {" + lineSeparator + "    double _lastUpdateX = Double.NaN;" + lineSeparator + "    @Override" + lineSeparator + "    public void update( HistogramData _d ) {" + lineSeparator + "      if ( ";
  /**
   * The value name is inserted between "_d.add( _" and "_Value() );", forming a call to the getter
   * generated from getterBodyStart.
   */
  protected final String updateCheckA = " == _lastUpdateX ) { return; }" + lineSeparator + "      _d.add( _";
  protected final String updateAssignA = "_Value() );" + lineSeparator + "      _lastUpdateX = ";
  protected final String updateEndA = ";" + lineSeparator + "    }";
  /**
   * This closes the anonymous DataUpdater_xjal and the constructor call that took it, then opens
   * the javadoc of the following value getter.
   */
  protected final String closeAnonAndDocStart = lineSeparator + "  } );" + lineSeparator + "  " + lineSeparator + "  /**" + lineSeparator + "   * <i>";
  protected final String docEnd = "</i>" + lineSeparator + "   */";
  protected final String indent2 = lineSeparator + "  ";
  protected final String privateDoubleFieldPrefix = lineSeparator + "  private double _";
  /**
   * The generated getter is named "_" + name + "_Value()", which is the method the histogram
   * updater calls.
   */
  protected final String getterBodyStart = "_Value() {" + lineSeparator + "    return ";
  protected final String newLine72 = lineSeparator;
  protected final String spaceAfterValue = " ";
  /**
   * The semicolon goes on its own line after the inserted expression. If the expression ended with
   * a // comment, a semicolon on the same line would be commented out and the generated code would
   * not compile.
   */
  protected final String fieldEnd = lineSeparator + ";" + lineSeparator + "  }";
  protected final String closeCallSuffix = " );";

  /**
   * This is the same updater as histogramUpdaterClassStart, except that the data parameter type is
   * inserted after "update( " instead of being fixed to HistogramData.
   */
  protected final String histogramUpdaterClassStartB = ", new DataUpdater_xjal() {" + lineSeparator + "    double _lastUpdateX = Double.NaN;" + lineSeparator + "    @Override" + lineSeparator + "    public void update( ";
  protected final String updateParamEnd = " _d ) {" + lineSeparator + "      if ( ";
  protected final String updateCheckB = " == _lastUpdateX ) { return; }" + lineSeparator + "      _d.add( ";
  protected final String underscore22 = "_";
  /**
   * Either "_" + name + "_XValue()" or zeroLiteral3 is emitted as the first argument of _d.add.
   * The y argument works the same way with yValueMethodName or zeroLiteral2.
   */
  protected final String xValueMethodName = "_XValue()";
  protected final String zeroLiteral3 = "0";
  protected final String comma7 = ", ";
  protected final String underscore3 = "_";
  protected final String yValueMethodName = "_YValue()";
  protected final String zeroLiteral2 = "0";
  protected final String updateAssignB = " );" + lineSeparator + "      _lastUpdateX = ";
  protected final String updateEndB = ";" + lineSeparator + "    }";
  protected final String getDataXValueHeader = lineSeparator + "    @Override" + lineSeparator + "    public double getDataXValue() {" + lineSeparator + "      return ";
  protected final String getterEndX = ";" + lineSeparator + "    }";
  protected final String closeAnonX = lineSeparator + "  } );";

  protected final String docStartB = lineSeparator + lineSeparator + "  /**" + lineSeparator + "   * <i>";
  protected final String docEndB = "</i>" + lineSeparator + "   */";
  protected final String indent3 = lineSeparator + "  ";
  protected final String privateDoubleFieldPrefixB = lineSeparator + "  private double _";
  protected final String xValueGetterBodyStart = "_XValue() {" + lineSeparator + "    return ";
  protected final String newLine82 = lineSeparator;
  protected final String spaceAfterXValue = " ";
  protected final String fieldEndB = lineSeparator + ";" + lineSeparator + "  }";

  protected final String docStartC = lineSeparator + lineSeparator + "  /**" + lineSeparator + "   * <i>";
  protected final String docEndC = "</i>" + lineSeparator + "   */";
  protected final String indent4 = lineSeparator + "  ";
  protected final String privateDoubleFieldPrefixC = lineSeparator + "  private double _";
  protected final String yValueGetterBodyStart = "_YValue() {" + lineSeparator + "    return ";
  protected final String newLine9 = lineSeparator;
  protected final String spaceAfterYValue = " ";
  protected final String fieldEndC = lineSeparator + ";" + lineSeparator + "  }";
  protected final String closeCallSuffix2 = " );";

  protected final String indent5 = lineSeparator + "  ";
  /**
   * The label constant name is appended after "Label." and closed with closeParen.
   */
  protected final String customProposalAnnotationStart = lineSeparator + "  @MireMexCustomProposalType(MireMexCustomProposalType.Label.";
  protected final String closeParen = ")";

  protected final String publicPrefix = lineSeparator + "  public ";
  protected final String space11 = " ";
  /**
   * The leading semicolon ends the field declaration started by publicPrefix before the update_
   * method begins.
   */
  protected final String updateMethodHeader = ";" + lineSeparator + "  public void update_";
  protected final String methodOpenBrace = "() {";

  protected final String indent6 = lineSeparator + "    ";
  protected final String assignEq3 = " = ";
  protected final String newLine10 = lineSeparator;
  protected final String space123 = " ";
  protected final String semicolon17 = ";";

  /**
   * The message is placed inside a Java string literal, so it must already be escaped for one.
   */
  protected final String printlnStart = lineSeparator + "    System.err.println(\"";
  protected final String printlnEnd2 = "\");";

  /**
   * This closes the preceding generated method before opening a typed update_ method that takes
   * _value.
   */
  protected final String closeUpdateStart = lineSeparator + "  }" + lineSeparator + "  public void update_";
  protected final String openParen6 = "(";
  protected final String valueParamClose = " _value) {";
  protected final String indent7 = lineSeparator + "    ";
  protected final String assignValueEnd = " = _value;" + lineSeparator + "  }";

  protected final String publicPrefix2 = lineSeparator + "  public ";
  protected final String space132 = " ";
  protected final String openParen24 = "(";
  protected final String unitsGetterStart = " _units) {" + lineSeparator + "    return ";
  protected final String convertToCall3 = ".convertTo( ";
  /**
   * This ends the units getter and opens the units-taking update. The parameter type goes between
   * "(" and " _value, ".
   */
  protected final String unitsUpdateStart = ", _units );" + lineSeparator + "  }" + lineSeparator + "  public void update_";
  protected final String openParen3 = "(";
  protected final String valueUnitsSep = " _value, ";
  protected final String unitsParamClose = " _units) {";
  protected final String indent8 = lineSeparator + "    ";
  /**
   * The generated update with units stores _value converted into the field's own units. The getter
   * above converts back out with convertTo, so the field always holds values in those units.
   */
  protected final String convertAssign = " = _units.convertTo( _value, ";
  protected final String internalUnitsDocEnd = " );" + lineSeparator + "  }" + lineSeparator + "  /**" + lineSeparator + "   * Internal method. Returns the units of the output." + lineSeparator + "   */";
  protected final String indent9 = lineSeparator + "  ";
  protected final String publicPrefix3 = lineSeparator + "  public ";

  protected final String getUnitsOfPrefix = " getUnitsOf_";
  protected final String getUnitsBody = "() {" + lineSeparator + "    return ";
  protected final String getUnitsEnd = ";" + lineSeparator + "  }";

  protected final String newLine11 = lineSeparator;

  protected final String lineCommentStart = lineSeparator + "  // ";

  protected final String viewAreaDeclPrefix = lineSeparator + "  public ViewArea ";
  protected final String viewAreaInit = " = new ViewArea( this, ";
  protected final String nullLiteral22 = "null";
  /**
   * The name between these two quotes ends up inside a string literal and has to be literal-safe.
   */
  protected final String quote4 = "\"";
  protected final String quote2 = "\"";
  protected final String comma8 = ", ";
  protected final String comma9 = ", ";
  protected final String comma10 = ", ";
  protected final String comma11 = ", ";
  protected final String closeCallSuffix3 = " );";

  /**
   * The name of the origin area is placed between "[" and "]" inside a quoted string. The first
   * two arguments are fixed at 0, 0.
   */
  protected final String originViewAreaDecl = lineSeparator + "  public ViewArea _origin_VA = new ViewArea( this, \"[";
  protected final String originViewAreaArgs = "]\", 0, 0, ";
  protected final String comma12 = ", ";
  protected final String closeCallSuffix4 = " );";

  protected final String indent10 = lineSeparator + "  ";
  protected final String viewAreaFieldPrefix = lineSeparator + "  public ViewArea _";
  protected final String viewAreaInitMid = "_VA = new ViewArea( this, \"[";
  protected final String viewAreaArgsMid = "]\", ";
  protected final String comma13 = ", ";
  protected final String comma14 = ", ";
  protected final String comma15 = ", ";
  protected final String closeCallSuffix5 = " );";

  protected final String overrideAnnotation8 = lineSeparator + "  @Override";
  protected final String indent11 = lineSeparator + "  ";
  protected final String getViewAreasHeader = lineSeparator + "  public int getViewAreas(Map<String, ViewArea> _output) {" + lineSeparator + "    if ( _output != null ) {";
  /**
   * Each entry maps a quoted key to the field of the same object, "this." followed by the field
   * name.
   */
  protected final String outputPutStart = lineSeparator + "      _output.put( \"";
  protected final String outputPutMid2 = "\", this.";
  protected final String closeCallSuffix6 = " );";

  protected final String outputPutStartB = lineSeparator + "      _output.put( \"";
  protected final String outputPutMidB = "\", this.";
  protected final String closeCallSuffix7 = " );";

  /**
   * The generated method returns its own count plus super.getViewAreas, so the text inserted here
   * must be an int expression. When _output is null the puts are skipped, but the count is still
   * returned.
   */
  protected final String getViewAreasReturn = lineSeparator + "    }" + lineSeparator + "    return ";
  protected final String superGetViewAreas = " + super.getViewAreas( _output );" + lineSeparator + "  }";

  protected final String indent12 = lineSeparator + "  ";
  protected final String fontFieldDecl = lineSeparator + "  protected static final Font _";
  protected final String fontInit = "_Font = ";
  /**
   * The font name is emitted inside quotes, followed by two comma-separated arguments and " )".
   */
  protected final String fontCtorStart = "new Font(\"";
  protected final String fontCommaQuote = "\", ";
  protected final String comma16 = ", ";
  protected final String closeParenSpace2 = " )";
  protected final String semicolon23 = ";";

  protected final String indent13 = lineSeparator + "  ";
  protected final String colorFieldDecl = lineSeparator + "  protected static final Color ";
  protected final String assignEq2 = " = ";
  protected final String semicolon3 = ";";

  protected final String colorFieldDecl22 = lineSeparator + "  protected static final Color ";
  protected final String assignEq32 = " = ";
  protected final String semicolon43 = ";";

  protected final String colorFieldDecl3 = lineSeparator + "  protected static final Color ";
  protected final String assignEq4 = " = ";
  protected final String semicolon5 = ";";

  protected final String colorFieldDecl4 = lineSeparator + "  protected static final Color ";
  protected final String assignEq5 = " = ";
  protected final String semicolon62 = ";";

  /**
   * The generated array is a static field named "_" + prefix + "_customColors_xjal".
   */
  protected final String customColorsAnnotationDecl = lineSeparator + "  @MireMexInternalCodegenAPI" + lineSeparator + "  protected static final Pair<String, Color>[] _";
  protected final String customColorsInit = "_customColors_xjal = new Pair[] {";
  protected final String customColorEntryStart = lineSeparator + "    new Pair<String, Color>( \"";
  protected final String quoteComma = "\", ";
  /**
   * Every entry ends with a comma, including the last; Java accepts a trailing comma before the
   * closing brace of an array initializer.
   */
  protected final String entryEnd = " ),";
  protected final String customColorsEnd = lineSeparator + "  };";

  protected final String docStartD = lineSeparator + "  " + lineSeparator + "  /**" + lineSeparator + "   * <i>";
  protected final String docEndD = "</i>" + lineSeparator + "   */";
  protected final String indent14 = lineSeparator + "  ";
  protected final String privateVoidShapeDynamicPrefix = lineSeparator + "  private void _";
  protected final String setDynamicParamsName = "_SetDynamicParams_xjal( ";
  protected final String shapeParam = " shape";
  /**
   * The index parameter is optional; when it is omitted, paramClose follows shapeParam directly.
   */
  protected final String indexParam = ", int index";
  protected final String paramClose = " ) {";
  protected final String blockEnd = lineSeparator + "  }" + lineSeparator + "  ";

  protected final String indentBlock = lineSeparator + "  ";
  protected final String privateDoubleFieldPrefixD = lineSeparator + "  private double _";
  protected final String colorRhsHeader = "_ColorRightHandSide( int _index";
  protected final String switchOpen = " ) {" + lineSeparator + "    switch (_index) {";
  protected final String caseStart = lineSeparator + "    case ";
  protected final String returnStart = ": return" + lineSeparator + "      ";
  protected final String newLine122 = lineSeparator;
  protected final String space143 = " ";
  /**
   * The semicolon is on a new line for the same reason: a trailing // comment in the returned
   * expression must not swallow it.
   */
  protected final String semicolon74 = lineSeparator + ";";
  /**
   * Control reaches the throw only when no case matched _index. The size expression is inserted
   * between this fragment and switchEnd, which closes the call and the method.
   */
  protected final String indexOutOfBoundsThrow = lineSeparator + "    }" + lineSeparator + "    throw new IndexOutOfBoundsException(\"Index: \" + _index + \", size: \" + ";
  protected final String switchEnd = ");" + lineSeparator + "  }" + lineSeparator + "  ";

  protected final String protectedPrefix = lineSeparator + "  protected ";
  protected final String space152 = " ";
  protected final String semicolon83 = ";";
  protected final String indent16 = lineSeparator + "  ";

  protected final String docStartE = lineSeparator + "  /**" + lineSeparator + "   * <i>";
  protected final String docEndE = "</i>" + lineSeparator + "   */";
  protected final String indent17 = lineSeparator + "  ";
  protected final String privateBoolFieldPrefix = lineSeparator + "  private boolean _";
  protected final String visibleGetterStart = "_Visible() {" + lineSeparator + "    return ";
  protected final String newLine13 = lineSeparator;
  protected final String space16 = " ";
  /**
   * The semicolon sits on its own line so that a trailing line comment in the visibility
   * expression cannot hide it.
   */
  protected final String visibleEnd = lineSeparator + ";" + lineSeparator + "  }" + lineSeparator + "  ";

  protected final String docStartF = lineSeparator + "  /**" + lineSeparator + "   * <i>";
  protected final String docEndF = "</i>" + lineSeparator + "   */";
  protected final String indent18 = lineSeparator + "  ";
  protected final String protectedPrefix2 = lineSeparator + "  protected ";
  protected final String underscorePrefix = " _";
  protected final String createShapeMethodName = "_createShapeWithStaticProperties_xjal( ";
  /**
   * The agent parameter is optional; indexParamClose always ends the parameter list.
   */
  protected final String agentParam = "final Agent _a, ";
  protected final String indexParamClose = "final int _index ) {";
  protected final String indent19 = lineSeparator + "    ";
  protected final String setValueToDefaultCall = ".setValueToDefault();";
  protected final String returnShapeEnd = lineSeparator + "    return shape;" + lineSeparator + "  }";

  protected final String docStartG = lineSeparator + lineSeparator + "  /**" + lineSeparator + "   * <i>";
  protected final String docEndG = "</i>" + lineSeparator + "   */";
  protected final String indent20 = lineSeparator + "  ";
  protected final String privateIntFieldPrefix = lineSeparator + "  private int _";
  protected final String replicationGetterStart = "_Replication() {" + lineSeparator + "    return ";
  protected final String newLine142 = lineSeparator;
  protected final String space172 = " ";
  /**
   * The semicolon is put on a fresh line so that a line comment ending the replication expression
   * leaves it intact.
   */
  protected final String replicationEnd = lineSeparator + ";" + lineSeparator + "  }";

  protected final String protectedPrefix3 = lineSeparator + lineSeparator + "  protected ";
  protected final String replicatedShapeOpen = "ReplicatedShape<";
  protected final String angleClose2 = ">";
  protected final String space18 = " ";
  protected final String semicolon9 = ";";

  protected final String protectedPrefix4 = lineSeparator + "  protected ";
  protected final String space193 = " ";
  protected final String semicolonLine = ";";

  protected final String privateArrayFieldPrefix = lineSeparator + lineSeparator + "  private ";
  protected final String arrayFieldSuffix = "[] _";
  /**
   * The private array field is "_" + name + "_xjal", and the generated override getter returns
   * that same field.
   */
  protected final String overrideArrayGetter = "_xjal;" + lineSeparator + lineSeparator + "  @Override" + lineSeparator + "  public ";
  protected final String arrayType = "[] ";
  protected final String arrayReturnStart = "() {" + lineSeparator + "    return _";
  protected final String arrayGetterEnd = "_xjal;" + lineSeparator + "  }" + lineSeparator;

  protected final String protectedGISRegion = lineSeparator + "  protected GISMultiRegion ";
  /**
   * The preceding fragment declares the protected field. This fragment ends that declaration and
   * starts a private factory method named "_" + name + "_xjal" that builds the region from a
   * quoted name.
   */
  protected final String privateGISRegionPrefix = ";" + lineSeparator + "  " + lineSeparator + "  private GISMultiRegion _";
  protected final String gisRegionInit = "_xjal() {" + lineSeparator + "    return new GISMultiRegion( \"";
  protected final String quote3 = "\"";
  protected final String gisRegionEnd = " );" + lineSeparator + "  }";

  protected final String indent21 = lineSeparator + "  ";
  protected final String createPersistentElementsPrefix = lineSeparator + "  private void _createPersistentElements";
  protected final String createPersistentElementsSuffix = "_xjal() {";

  /**
   * The braces give _value its own scope, so several of these blocks can sit in one generated
   * method and each can declare _value again.
   */
  protected final String doubleValueBlockStart = lineSeparator + "\t" + "{" + lineSeparator + "\t\t" + "double _value = ";
  protected final String indent22 = lineSeparator + "\t\t";
  /**
   * The inserted value expression is closed with a semicolon on its own line, so a trailing //
   * comment in it does no harm.
   */
  protected final String valueSemicolon = lineSeparator + "\t\t;" + lineSeparator + "\t\t";
  protected final String setMaxSpeedCall = ".setMaxSpeed(_value, MPS);" + lineSeparator + "\t" + "}";

  protected final String intValueBlockStart = lineSeparator + "\t" + "{" + lineSeparator + "\t\t" + "int _value = ";
  protected final String indent23 = lineSeparator + "\t\t";
  protected final String space203 = " ";
  protected final String valueSemicolon2 = lineSeparator + "\t\t;" + lineSeparator + "\t\t";
  protected final String setMaxTransportersCall = ".setMaxNumberOfTransporters(_value);" + lineSeparator + "\t" + "}";

  protected final String boolValueBlockStart = lineSeparator + "\t" + "{" + lineSeparator + "\t\t" + "boolean _value = ";
  protected final String indent24 = lineSeparator + "\t\t";
  protected final String space213 = " ";
  protected final String valueSemicolon3 = lineSeparator + "\t\t;" + lineSeparator + "\t\t";
  protected final String setBidirectionalCall = ".setBidirectional(_value);" + lineSeparator + "\t" + "}";

  protected final String indent25 = lineSeparator + "    ";
  protected final String setEmbeddedObjectCall = ".setEmbeddedObject_xjal( ";
  protected final String closeCallSuffix8 = " );";

  protected final String blockEndB2 = lineSeparator + "  }" + lineSeparator + "  ";

  protected final String indent26 = lineSeparator + "  ";
  protected final String createPersistentElementsPrefix2 = lineSeparator + "  private void _createPersistentElements";
  protected final String createPersistentElementsSuffix2 = "_xjal() {";

  /**
   * Each block gets its own braces so local names inside one do not clash with those in the next.
   */
  protected final String blockOpen3 = lineSeparator + "    {";
  protected final String blockClose = lineSeparator + "    }";

  protected final String indent27 = lineSeparator + "    ";
  protected final String setVisibleFalse = ".setVisible( false );";
  protected final String indent28 = lineSeparator + "    ";
  protected final String newAssign = " = new ";
  protected final String thisCtorStart = "(this, ";
  protected final String comma17 = ", ";
  protected final String comma18 = ", ";
  protected final String ctorBodyOpen = ") {";
  /**
   * The generated override sets visibility from the shape's _Visible() getter before calling
   * super.updateDynamicProperties().
   */
  protected final String updateDynamicPropsStart = lineSeparator + "      @Override" + lineSeparator + "      public void updateDynamicProperties() {" + lineSeparator + "        setVisible( _";
  protected final String updateDynamicPropsEnd = "_Visible() );" + lineSeparator + "        super.updateDynamicProperties();" + lineSeparator + "      }";

  protected final String indent29 = lineSeparator + "    ";
  protected final String replicatedShapeNew = " = new ReplicatedShape<";
  protected final String replicatedShapeClassStart = ">() {" + lineSeparator + "      @Override" + lineSeparator + "      public Class<";
  protected final String getShapeClassBody = "> getShapeClass() {" + lineSeparator + "        return ";
  /**
   * The returned expression starts with "_"; the rest of the name and the call are appended after
   * this fragment.
   */
  protected final String getReplicationStart = ".class;" + lineSeparator + "      }" + lineSeparator + "    " + lineSeparator + "      @Override" + lineSeparator + "      public int getReplication() {" + lineSeparator + "        return _";
}
