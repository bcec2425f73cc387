package com.miremex.ui;

/**
 * Fixed text fragments that are concatenated into generated Java source. A fragment that starts a
 * new line begins with lineSeparator; class members are indented two spaces and statements four.
 */
public class CodeTemplates3 extends AbstractCodeWriter {

    /**
     * Computed once, when this object is built. Java runs field initializers in textual order, so
     * every field below that uses lineSeparator must stay below this line; a field moved above it
     * would embed the text "null".
     */
    public final String lineSeparator = lineSeparatorOverride == null ? System.getProperties().getProperty("line.separator") : lineSeparatorOverride;

    protected final String keyValueSpace = " ";
    /**
     * With keyValueAssign these produce "    keyValues[ k ] = v", one entry per line.
     */
    protected final String keyValuesOpen = lineSeparator + "    keyValues[ ";
    protected final String keyValueAssign = " ] = ";
    /**
     * The closing semicolon is placed on a line of its own.
     */
    protected final String keyValueEnd = lineSeparator + ";";
    /**
     * With the index separator these produce "    updateValues[ i ][ j ] = v".
     */
    protected final String updateValuesOpen = lineSeparator + "    updateValues[ ";
    protected final String updateValueIndexSeparator = " ][ ";
    protected final String updateValueAssign = " ] = ";
    protected final String updateValueEnd = lineSeparator + ";";
    protected final String valuesBlockClose = lineSeparator + "  }";
    protected final String textFilesStart = lineSeparator;

    protected final String textFileComment = lineSeparator + "  // ";
    protected final String textFileDeclaration = lineSeparator + "  public TextFile ";
    /**
     * Produces new TextFile( this, "name", ... ); the name is written between this and
     * textFileNameEnd.
     */
    protected final String textFileConstructor = " = new TextFile( this, \"";
    protected final String textFileNameEnd = "\", ";
    protected final String textFileCharsetStart = ", \"";
    protected final String textFileCharsetEnd = "\"";
    /**
     * A URL value is wrapped as createURL_xjal("...").
     */
    protected final String textFileUrlStart = "createURL_xjal(\"";
    protected final String textFileUrlEnd = "\")";
    protected final String textFileSeparator = ", ";
    protected final String textFileNull = "null";
    protected final String textFileQuoteOpen = "\"";
    protected final String textFileQuoteClose = "\"";
    protected final String textFileSeparator2 = ", ";
    protected final String textFileEnd = " );";
    protected final String textFileLineEnd = lineSeparator;

    protected final String excelFileComment = lineSeparator + "  // ";
    protected final String excelFileDeclaration = lineSeparator + "  public ExcelFile ";
    protected final String excelFileConstructor = " = new ExcelFile( ";
    /**
     * The owner class name is written before this fragment, giving Owner.this, "name", "...".
     */
    protected final String excelFileOwnerThis = ".this, \"";
    protected final String excelFileNameSeparator = "\", \"";
    protected final String excelFileNameEnd = "\", ";
    protected final String excelFileEnd = " );";
    protected final String excelFileLineEnd = lineSeparator;

    protected final String elementDescriptorsIndent = lineSeparator + "  ";
    protected final String elementDescriptorsDeclaration = lineSeparator + "  private static Map<String, IElementDescriptor> elementDesciptors_xjal = createElementDescriptors( ";
    /**
     * The class name is written before this fragment, e.g. createElementDescriptors( Main.class );
     */
    protected final String elementDescriptorsEnd = ".class );" + lineSeparator + "  ";
    protected final String elementDescriptorsGetterIndent = lineSeparator + "  ";
    protected final String elementDescriptorsGetter = lineSeparator + "  @Override" + lineSeparator + "  public Map<String, IElementDescriptor> getElementDesciptors() {" + lineSeparator + "    return elementDesciptors_xjal;" + lineSeparator + "  }";

    protected final String variableComment = lineSeparator + "  // ";
    protected final String variableIndent = lineSeparator + "  ";
    protected final String variableModifierSpace = " ";
    protected final String variableStatic = "static ";
    protected final String variableFinal = "final ";
    protected final String variableTransient = "transient ";
    protected final String variableBreak = lineSeparator;
    protected final String variableTypeSpace = " ";
    protected final String variableBreak2 = lineSeparator;
    protected final String variableDefaultType = "Object";
    protected final String variableNameSpace = " ";
    protected final String variableAssign = " = ";
    protected final String variableBreak3 = lineSeparator;
    protected final String variableSpace = " ";
    protected final String variableEnd = ";";
    protected final String variableAssign2 = " = ";
    /**
     * A trailing // comment must be last on its line, so a line end has to follow whatever text
     * comes after it.
     */
    protected final String variableEndWithComment = "; // ";
    protected final String variableEnd2 = ";";
    protected final String variableLineEnd = lineSeparator;

    protected final String collectionComment = lineSeparator + "  // ";
    protected final String collectionIndent = lineSeparator + "  ";
    protected final String collectionModifierSpace = " ";
    protected final String collectionStatic = "static ";
    protected final String collectionBreak = lineSeparator;
    protected final String collectionTypeSpace = " ";
    protected final String collectionTypeArgumentsOpen = "<";
    protected final String collectionBreak2 = lineSeparator;
    protected final String collectionSpace = " ";
    protected final String collectionTypeArgumentSeparator = ", ";
    protected final String collectionBreak3 = lineSeparator;
    protected final String collectionSpace2 = " ";
    protected final String collectionDefaultElementType = "Object";
    protected final String collectionTypeArgumentsClose = ">";
    protected final String collectionNameSpace = " ";
    /**
     * The collection type and its type arguments go between this and the empty constructor call,
     * e.g. = new ArrayList<Object>();
     */
    protected final String collectionAssignNew = " = new ";
    protected final String collectionConstructorEnd = "();";
    protected final String collectionLineEnd = lineSeparator;

    protected final String functionComment = lineSeparator + "  // ";
    protected final String functionBreak = lineSeparator;
    protected final String functionIndent = lineSeparator + "  ";
    protected final String functionModifierSpace = " ";
    protected final String functionStatic = "static ";
    protected final String functionBreak2 = lineSeparator;
    protected final String functionSpace = " ";
    protected final String functionBreak3 = lineSeparator;
    protected final String functionVoidType = "void";
    protected final String functionNameSpace = " ";
    protected final String functionParametersOpen = "( ";
    protected final String functionBodyOpen = " ) { ";
    protected final String functionBreak4 = lineSeparator;
    protected final String functionBreak5 = lineSeparator;
    protected final String functionSpace2 = " ";
    protected final String functionBodyClose = lineSeparator + "  }";

    protected final String tableFunctionComment = lineSeparator + "  // ";
    protected final String tableFunctionBreak = lineSeparator;
    protected final String tableFunctionArgumentsIndent = lineSeparator + "  ";
    /**
     * A name such as tf yields a static field _tf_Arguments_xjal initialised by a static method of
     * the same name. Java allows a field and a method to share a name.
     */
    protected final String tableFunctionArgumentsDeclaration = lineSeparator + "  private final static double[] _";
    protected final String tableFunctionArgumentsAssign = "_Arguments_xjal = _";
    protected final String tableFunctionArgumentsEnd = "_Arguments_xjal();";
    protected final String tableFunctionArgumentsMethodIndent = lineSeparator + "  ";
    protected final String tableFunctionArgumentsMethodDeclaration = lineSeparator + "  private final static double[] _";
    protected final String tableFunctionArgumentsMethodBody = "_Arguments_xjal() {" + lineSeparator + "    return new double[] { ";
    protected final String tableFunctionArgumentSeparator = ", ";
    protected final String tableFunctionArgumentsMethodEnd = " };" + lineSeparator + "  }";
    protected final String tableFunctionValuesIndent = lineSeparator + "  ";
    protected final String tableFunctionValuesDeclaration = lineSeparator + "  private final static double[] _";
    protected final String tableFunctionValuesAssign = "_Values_xjal = _";
    protected final String tableFunctionValuesEnd = "_Values_xjal();";
    protected final String tableFunctionValuesMethodIndent = lineSeparator + "  ";
    protected final String tableFunctionValuesMethodDeclaration = lineSeparator + "  private final static double[] _";
    protected final String tableFunctionValuesMethodBody = "_Values_xjal() {" + lineSeparator + "    return new double[] { ";
    protected final String tableFunctionValueSeparator = ", ";
    protected final String tableFunctionValuesMethodEnd = " };" + lineSeparator + "  }";
    /**
     * The doubled line separator leaves a blank line before the Javadoc.
     */
    protected final String tableFunctionJavadocOpen = lineSeparator + lineSeparator + "  /**" + lineSeparator + "   * ";
    protected final String tableFunctionJavadocClose = lineSeparator + "   */" + lineSeparator + "  ";
    protected final String tableFunctionModifierSpace = " ";
    protected final String tableFunctionStatic = "static ";
    protected final String tableFunctionType = "final TableFunction ";
    /**
     * The suffixes here must match the declarations above: name tf gives new TableFunction(
     * _tf_Arguments_xjal, _tf_Values_xjal, ... ). Renaming a suffix in only one place breaks the
     * generated code.
     */
    protected final String tableFunctionConstructor = " = new TableFunction( _";
    protected final String tableFunctionArgumentsReference = "_Arguments_xjal, _";
    protected final String tableFunctionValuesReference = "_Values_xjal, ";
    protected final String tableFunctionOptionsIndent = lineSeparator + "       ";
    protected final String tableFunctionOptionSeparator = ", ";
    protected final String tableFunctionOptionSeparator2 = ", ";
    protected final String tableFunctionOptionSeparator3 = ",";
    protected final String tableFunctionOptionsIndent2 = lineSeparator + "       ";
    protected final String tableFunctionEnd = " );";
    protected final String tableFunctionPlainType = "TableFunction ";
    protected final String tableFunctionPlainEnd = ";";
    protected final String tableFunctionMethodIndent = lineSeparator + "  ";
    protected final String tableFunctionMethodIndent2 = lineSeparator + "  ";
    protected final String tableFunctionMethodModifierSpace = " ";
    protected final String tableFunctionMethodStatic = "static ";
    protected final String tableFunctionMethodType = "final double ";
    /**
     * Name tf gives an accessor of the form final double tf( double x ) { return tf.get( x ); }.
     */
    protected final String tableFunctionMethodParameters = "( double x ) { return ";
    protected final String tableFunctionMethodBody = ".get( x ); }";

    protected final String distributionComment = lineSeparator + "  // ";
    protected final String distributionArgumentsIndent = lineSeparator + "  ";
    protected final String distributionArgumentsDeclaration = lineSeparator + "  private final static double[] _";
    protected final String distributionArgumentsAssign = "_Arguments_xjal = _";
    protected final String distributionArgumentsEnd = "_Arguments_xjal();";
    protected final String distributionArgumentsMethodIndent = lineSeparator + "  ";
    protected final String distributionArgumentsMethodDeclaration = lineSeparator + "  private final static double[] _";
    protected final String distributionArgumentsMethodBody = "_Arguments_xjal() {" + lineSeparator + "    return new double[] { ";
    protected final String distributionArgumentSeparator = ", ";
    protected final String distributionArgumentsMethodEnd = " };" + lineSeparator + "  }";
    protected final String distributionValuesIndent = lineSeparator + "  ";
    protected final String distributionValuesDeclaration = lineSeparator + "  private final static double[] _";
    protected final String distributionValuesAssign = "_Values_xjal = _";
    protected final String distributionValuesEnd = "_Values_xjal();";
    protected final String distributionValuesMethodIndent = lineSeparator + "  ";
    protected final String distributionValuesMethodDeclaration = lineSeparator + "  private final static double[] _";
    protected final String distributionValuesMethodBody = "_Values_xjal() {" + lineSeparator + "    return new double[] { ";
    protected final String distributionValueSeparator = ", ";
    protected final String distributionValuesMethodEnd = " };" + lineSeparator + "  }";
    protected final String distributionOptionValuesIndent = lineSeparator + "  ";
    protected final String distributionOptionValuesDeclaration = lineSeparator + "  private final static ";
    /**
     * The option type name is written between the modifiers and this fragment, e.g. private final
     * static Opt[] _d_Values_xjal = _d_Values_xjal();
     */
    protected final String distributionOptionValuesArray = "[] _";
    protected final String distributionOptionValuesAssign = "_Values_xjal = _";
    protected final String distributionOptionValuesEnd = "_Values_xjal();";
    protected final String distributionOptionValuesMethodIndent = lineSeparator + "  ";
    protected final String distributionOptionValuesMethodDeclaration = lineSeparator + "  private final static ";
    protected final String distributionOptionValuesMethodArray = "[] _";
    protected final String distributionOptionValuesMethodBody = "_Values_xjal() {" + lineSeparator + "    return new ";
    protected final String distributionOptionValuesArrayOpen = "[] { ";
    protected final String distributionOptionValueSeparator = ", ";
    protected final String distributionOptionValueSeparator2 = ", ";
    protected final String distributionOptionValuesMethodEnd = " };" + lineSeparator + "  }";
    // Initializer block that fails at model start when the options of a custom distribution are missing
    protected final String distributionUndefinedOptionsStart = lineSeparator + "  {" + lineSeparator + "    if (true) throw new RuntimeException(\"ERROR in model: custom distribution ";
    /**
     * The start fragment wraps the throw in if (true) because Java rejects an initializer block
     * that cannot complete normally. This end closes the message string and the block.
     */
    protected final String distributionUndefinedOptionsEnd = " has undefined options list and/or options\");" + lineSeparator + "  }";
    protected final String distributionOptionArgumentsIndent = lineSeparator + "  ";
    protected final String distributionOptionArgumentsDeclaration = lineSeparator + "  private final static ";
    protected final String distributionOptionArgumentsArray = "[] _";
    protected final String distributionOptionArgumentsAssign = "_Arguments_xjal = _";
    protected final String distributionOptionArgumentsEnd = "_Arguments_xjal();";
    protected final String distributionOptionArgumentsMethodIndent = lineSeparator + "  ";
    protected final String distributionOptionArgumentsMethodDeclaration = lineSeparator + "  private final static ";
    protected final String distributionOptionArgumentsMethodArray = "[] _";
    protected final String distributionOptionArgumentsMethodBody = "_Arguments_xjal() {" + lineSeparator + "    return new ";
    protected final String distributionOptionArgumentsArrayOpen = "[] { ";
    /**
     * Qualifies each option element with its type name, e.g. Opt.A.
     */
    protected final String distributionOptionArgumentDot = ".";
    protected final String distributionOptionArgumentSeparator = ", ";
    protected final String distributionOptionArgumentsMethodEnd = " };" + lineSeparator + "  }";
    protected final String distributionFrequenciesIndent = lineSeparator + "  ";
    protected final String distributionFrequenciesDeclaration = lineSeparator + "  private final static double[] _";
    /**
     * Frequencies reuse the _Values_xjal suffix of the values and option values fragments. At most
     * one of these may be emitted for a given name, or the generated class declares the same
     * member twice.
     */
    protected final String distributionFrequenciesAssign = "_Values_xjal = _";
    protected final String distributionFrequenciesEnd = "_Values_xjal();";
    protected final String distributionFrequenciesMethodIndent = lineSeparator + "  ";
    protected final String distributionFrequenciesMethodDeclaration = lineSeparator + "  private final static double[] _";
    protected final String distributionFrequenciesMethodBody = "_Values_xjal() {" + lineSeparator + "    return new double[] { ";
    protected final String distributionFrequencySeparator = ", ";
    protected final String distributionFrequenciesMethodEnd = " };" + lineSeparator + "  }";
    protected final String distributionJavadocOpen = lineSeparator + lineSeparator + "  /**" + lineSeparator + "   * ";
    protected final String distributionJavadocClose = lineSeparator + "   */";
    protected final String distributionDeclaration = lineSeparator + "  public ";
    protected final String distributionNameSpace = " ";
    protected final String distributionAssignNew = " = new ";
    protected final String distributionConstructorOpen = "( ";
    /**
     * Name d gives new Type( _d_Arguments_xjal, _d_Values_xjal ); the prefixes and suffixes must
     * agree with the array declarations.
     */
    protected final String distributionArgumentsPrefix = "_";
    protected final String distributionArgumentsReference = "_Arguments_xjal, _";
    protected final String distributionValuesReference = "_Values_xjal";
    protected final String distributionOptionArgumentsPrefix = "_";
    protected final String distributionOptionArgumentsReference = "_Arguments_xjal, _";
    protected final String distributionOptionValuesReference = "_Values_xjal, ";
    protected final String distributionFrequenciesPrefix = "_";
    protected final String distributionFrequenciesReference = "_Values_xjal";
    protected final String distributionConstructorEnd = " );";
    protected final String distributionFieldDeclaration = lineSeparator + "  public ";
    protected final String distributionFieldNameSpace = " ";
    protected final String distributionFieldEnd = ";";
    protected final String distributionBreak = lineSeparator;
    protected final String distributionGetterDeclaration = lineSeparator + "  public ";
    protected final String distributionGetterNameSpace = " ";
    protected final String distributionGetterBody = "() { return ";
    protected final String distributionGetterDot = ".";
    protected final String distributionGetterCallOpen = "(";
    protected final String distributionGetterEnd = "); }";
    protected final String distributionRandomGetterDeclaration = lineSeparator + "  public static ";
    protected final String distributionRandomGetterNameSpace = " ";
    /**
     * The generated method is static, so whatever is written before the dot must be reachable
     * without an instance.
     */
    protected final String distributionRandomGetterBody = "( Random rng ) { return ";
    protected final String distributionRandomGetterDot = ".";
    protected final String distributionRandomGetterEnd = "( rng ); }";
    protected final String distributionLineEnd = lineSeparator;

    protected final String scheduleDeclaration = lineSeparator + "  public ";
    protected final String scheduleNameSpace = " ";
    protected final String scheduleAssignNew = " = new ";
    /**
     * The first constructor argument is always this, on its own line.
     */
    protected final String scheduleConstructorOpen = "(" + lineSeparator + "    this, ";
    protected final String scheduleArgumentSeparator1 = ", ";
    protected final String scheduleArgumentSeparator2 = ", ";
    protected final String scheduleArgumentSeparator3 = ", ";
    protected final String scheduleArgumentSeparator4 = ", ";
    protected final String scheduleArgumentSeparator5 = ", ";
    /**
     * Schedules call the array builders inside the constructor instead of caching them in static
     * fields, so each construction gets new arrays. Name s gives , _s_Starts_xjal(),
     * _s_Ends_xjal(), or null in place of the ends.
     */
    protected final String scheduleStartsPrefix = ", _";
    protected final String scheduleStartsCall = "_Starts_xjal(), ";
    protected final String scheduleEndsPrefix = "_";
    protected final String scheduleEndsCall = "_Ends_xjal()";
    protected final String scheduleNoEnds = "null";
    protected final String scheduleValuesPrefix = ", _";
    /**
     * The values call is always followed by the literal false, then either null or
     * _s_ExceptionsAnnually_xjal().
     */
    protected final String scheduleValuesCall = "_Values_xjal(), false, ";
    protected final String scheduleNoExceptions = "null";
    protected final String scheduleExceptionsPrefix = "_";
    protected final String scheduleExceptionsCall = "_ExceptionsAnnually_xjal()";
    protected final String scheduleArgumentSeparator6 = ", ";
    protected final String scheduleTrueArgument = "true, ";
    protected final String scheduleArgumentSeparator7 = ", ";
    protected final String scheduleConstructorEnd = " );";
    protected final String scheduleValueGetterDeclaration = lineSeparator + "  public ";
    protected final String scheduleValueGetterNameSpace = " ";
    protected final String scheduleValueGetterBody = "() {" + lineSeparator + "    return ";
    protected final String scheduleValueGetterEnd = ".getValue();" + lineSeparator + "  }";
    protected final String scheduleUnitsGetterDeclaration = lineSeparator + "  public Double ";
    protected final String scheduleUnitsGetterParametersOpen = "( ";
    protected final String scheduleUnitsGetterBody = " _units ) {" + lineSeparator + "    return ";
    protected final String scheduleUnitsGetterEnd = ".getValue( _units );" + lineSeparator + "  }";
    protected final String scheduleStartsIndent = lineSeparator + "  ";
    protected final String scheduleStartsDeclaration = lineSeparator + "  private static long[] _";
    protected final String scheduleStartsBody = "_Starts_xjal() {" + lineSeparator + "    return new long[] { ";
    /**
     * The L makes the preceding start a long literal. Without it, a value outside the int range,
     * such as 3000000000, does not compile.
     */
    protected final String scheduleStartSeparator = "L, ";
    protected final String scheduleStartSeparator2 = ", ";
    protected final String scheduleStartsEnd = "};" + lineSeparator + "  }";
    protected final String scheduleEndsIndent = lineSeparator + "  ";
    protected final String scheduleEndsDeclaration = lineSeparator + "  private static long[] _";
    protected final String scheduleEndsBody = "_Ends_xjal() {" + lineSeparator + "    return new long[] { ";
    /**
     * Same long-literal suffix as for starts.
     */
    protected final String scheduleEndSeparator = "L, ";
    protected final String scheduleEndSeparator2 = ", ";
    protected final String scheduleEndsEnd = "};" + lineSeparator + "  }";
    protected final String scheduleValuesIndent = lineSeparator + "  ";
    protected final String scheduleValuesDeclaration = lineSeparator + "  private static Object[] _";
    protected final String scheduleValuesBody = "_Values_xjal() {" + lineSeparator + "    return new Object[] { ";
    protected final String scheduleValueSeparator = ", ";
    protected final String scheduleValueSeparator2 = ", ";
    protected final String scheduleValuesEnd = "};" + lineSeparator + "  }";
    protected final String scheduleExceptionsIndent = lineSeparator + "  ";
    protected final String scheduleExceptionsDeclaration = lineSeparator + "  private static boolean[] _";
    protected final String scheduleExceptionsBody = "_ExceptionsAnnually_xjal() {" + lineSeparator + "    return new boolean[] { ";
    protected final String scheduleExceptionSeparator = ", ";
    protected final String scheduleExceptionsEnd = "};" + lineSeparator + "  }";
    protected final String scheduleLineEnd = lineSeparator;

    protected final String dataSetComment = lineSeparator + "  // ";
    protected final String dataSetArrayJavadocOpen = lineSeparator + "  /**" + lineSeparator + "   * ";
    protected final String dataSetArrayJavadocLine = lineSeparator + "   * ";
    protected final String dataSetArrayJavadocClose = lineSeparator + "   */";
    protected final String dataSetArrayIndent = lineSeparator + "  ";
    protected final String dataSetArrayDeclaration = lineSeparator + "  public DataSet[] _ds_";
    /**
     * Produces a field declaration followed by an instance initializer block that allocates the
     * array and fills it in a loop.
     */
    protected final String dataSetArrayInitializerOpen = ";" + lineSeparator + "  {" + lineSeparator + "    _ds_";
    protected final String dataSetArrayAssign = " = new DataSet[ ";
    protected final String dataSetArrayLoopOpen = " ];" + lineSeparator + "    for (int _i = 0; _i < _ds_";
    /**
     * The copy into _idx is needed because the anonymous updater can capture only final or
     * effectively final locals, and _i changes on every pass.
     */
    protected final String dataSetArrayLoopBody = ".length; _i++) {" + lineSeparator + "      final int _idx = _i;" + lineSeparator + "      _ds_";
    protected final String dataSetArrayElementAssign = "[ _i ] = new DataSet( ";
    /**
     * The updater returns early when time() equals the time of the last added point, so at most
     * one point is added per model time. The NaN start compares unequal to every time, so the
     * first update always adds.
     */
    protected final String dataSetArrayUpdaterOpen = ", new DataUpdater_xjal() {" + lineSeparator + "        double _lastUpdateTime = Double.NaN;" + lineSeparator + "        @Override" + lineSeparator + "        public void update( DataSet _d ) {" + lineSeparator + "          if ( time() == _lastUpdateTime ) { return; }" + lineSeparator + "          _d.add( time(), ";
    /**
     * A plain this inside the anonymous updater would mean the updater itself, so the owner class
     * name is written before this fragment to reach the enclosing object, e.g.
     * Main.this.field.getData()[ _idx ].
     */
    protected final String dataSetArrayOwnerThis = ".this.";
    protected final String dataSetArrayUpdaterEnd = ".getData()[ _idx ] );" + lineSeparator + "          _lastUpdateTime = time();" + lineSeparator + "        }";
    protected final String dataSetArrayInitializerClose = lineSeparator + "      } );" + lineSeparator + "    }" + lineSeparator + "  }";
    protected final String dataSetJavadocOpen = lineSeparator + "  /**" + lineSeparator + "   * ";
    protected final String dataSetJavadocClose = lineSeparator + "   */";
    protected final String dataSetIndent = lineSeparator + "  ";
    protected final String dataSetDeclaration = lineSeparator + "  public DataSet _ds_";
    protected final String dataSetAssign = " = new DataSet( ";
    protected final String dataSetUpdaterOpen = ", new DataUpdater_xjal() {" + lineSeparator + "    double _lastUpdateTime = Double.NaN;" + lineSeparator + "    @Override" + lineSeparator + "    public void update( DataSet _d ) {" + lineSeparator + "      if ( time() == _lastUpdateTime ) { return; }" + lineSeparator + "      _d.add( time(), ";
    /**
     * The owner class name is written before this fragment for the same reason as in the array
     * form: inside the updater, this is the updater.
     */
    protected final String dataSetOwnerThis = ".this.";
    protected final String dataSetUpdaterEnd = " );" + lineSeparator + "      _lastUpdateTime = time();" + lineSeparator + "    }";
    protected final String dataSetClose = lineSeparator + "  } );";
    protected final String xyDataSetIndent = lineSeparator + "  ";
    protected final String xyDataSetDeclaration = lineSeparator + "  public DataSet ";
    protected final String xyDataSetAssign = " = new DataSet( ";
    /**
     * Like the time-based updater, but it skips while the x value equals the last recorded x. NaN
     * makes the first call always add a point.
     */
    protected final String xyDataSetUpdaterOpen = ", new DataUpdater_xjal() {" + lineSeparator + "    double _lastUpdateX = Double.NaN;" + lineSeparator + "    @Override" + lineSeparator + "    public void update( DataSet _d ) {" + lineSeparator + "      if ( ";
    protected final String xyDataSetUpdaterCheck = " == _lastUpdateX ) { return; }";
    protected final String xyDataSetAdd = lineSeparator + "      _d.add( ";
    protected final String xyDataSetXPrefix = "_";
    protected final String xyDataSetXCall = "_XValue()";
    protected final String xyDataSetYPrefix = ", _";
    /**
     * Name n gives _d.add( _n_XValue(), _n_YValue() ); then records the last x.
     */
    protected final String xyDataSetYCall = "_YValue() );" + lineSeparator + "      _lastUpdateX = ";
    protected final String xyDataSetUpdaterEnd = ";" + lineSeparator + "    }";
    protected final String xyDataSetClose = lineSeparator + "  } );";
}
