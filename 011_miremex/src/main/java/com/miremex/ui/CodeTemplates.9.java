package com.miremex.ui;

/**
 * Fixed pieces of Java source that are joined with model-specific text between them. A Start piece
 * and its End piece bracket one inserted value, so the two must change together. All fields are
 * built once per instance at construction. The static override is read only then, so a later
 * change to it does not reach an existing instance.
 */
public class CodeTemplates extends CodeGeneratorBase
{
	// Line separator for generated code: the override if set, else the system one
	public final String lineSeparator = CodeTemplates.lineSeparatorOverride == null ? System.getProperties().getProperty("line.separator") : CodeTemplates.lineSeparatorOverride;
	/**
	 * Every later initializer reads lineSeparator, so it must stay the first field. Java runs
	 * instance initializers in textual order. A field moved above it would read null, and
	 * String.valueOf or append would embed the text "null" in the generated source.
	 */
	protected final String space = " ";
	/**
	 * The SQL query text follows the open paren. closeParen3 closes the call without a semicolon,
	 * so the builder chain can continue.
	 */
	protected final String tableBuilderAssignPrefix = " = new TableElementDatabaseBuilder(this).setSqlQuery(";
	protected final String closeParen3 = ")";
	/**
	 * Leaves a Java string literal open after a line break and indent. quoteCommaSeparator closes
	 * it, so the text placed between must not contain an unescaped double quote.
	 */
	protected final String customDistributionStart = new StringBuilder(".buildCustomDistribution(").append(this.lineSeparator).append("\t\t  \"").toString();
	protected final String quoteCommaSeparator = "\", ";
	/**
	 * Puts the closing paren and semicolon of buildCustomDistribution on their own line.
	 */
	protected final String customDistributionEnd = new StringBuilder(String.valueOf(this.lineSeparator)).append("\t\t);").toString();
	protected final String closingBraceIndented = new StringBuilder(String.valueOf(this.lineSeparator)).append("    }").toString();
	protected final String commentIndentOne = new StringBuilder(String.valueOf(this.lineSeparator)).append("    // ").toString();
	protected final String indentFourSpaces = new StringBuilder(String.valueOf(this.lineSeparator)).append("    ").toString();
	protected final String variableDelayAssign = " = new VariableDelay( ";
	protected final String commaThis = ", this";
	protected final String commaSpace = ", ";
	/**
	 * Opens an anonymous VariableDelay subclass and leaves "return _" open. A name n placed
	 * between this and delayTimeGetterEnd gives "return _n_DelayTime_xjal();". anonymousClassEnd2
	 * closes the class body with "};".
	 */
	protected final String delayTimeGetterStart = new StringBuilder(" ) {").append(this.lineSeparator).append("      public double getDelayTime() {").append(this.lineSeparator).append("        return _").toString();
	protected final String delayTimeGetterEnd = new StringBuilder("_DelayTime_xjal();").append(this.lineSeparator).append("      }").toString();
	/**
	 * The HyperArray getters fill the passed array and return nothing. The scalar versions
	 * starting at inputScalarGetterStart return a double instead. With name n this pair emits
	 * "_n_Input_xjal( _a );".
	 */
	protected final String inputGetterStart = new StringBuilder(String.valueOf(this.lineSeparator)).append("      @Override").append(this.lineSeparator).append("      public void getInput( HyperArray _a ) {").append(this.lineSeparator).append("      \t_").toString();
	protected final String inputGetterEnd = new StringBuilder("_Input_xjal( _a );").append(this.lineSeparator).append("      }").toString();
	protected final String initialValueGetterStart = new StringBuilder(String.valueOf(this.lineSeparator)).append("      @Override").append(this.lineSeparator).append("      public void getInitialValue( HyperArray _a ) {").append(this.lineSeparator).append("      \t_").toString();
	protected final String initialValueGetterEnd = new StringBuilder("_InitialValue_xjal( _a );").append(this.lineSeparator).append("      }").toString();
	protected final String missingValueGetterStart = new StringBuilder(String.valueOf(this.lineSeparator)).append("      @Override").append(this.lineSeparator).append("      public void getMissingValue( HyperArray _a ) {").append(this.lineSeparator).append("      \t_").toString();
	protected final String missingValueGetterEnd = new StringBuilder("_MissingValue_xjal( _a );").append(this.lineSeparator).append("      }").toString();
	protected final String inputScalarGetterStart = new StringBuilder(String.valueOf(this.lineSeparator)).append("      @Override").append(this.lineSeparator).append("      public double getInput() {").append(this.lineSeparator).append("        return _").toString();
	protected final String inputScalarGetterEnd = new StringBuilder("_Input_xjal();").append(this.lineSeparator).append("      }").toString();
	protected final String initialValueScalarGetterStart = new StringBuilder(String.valueOf(this.lineSeparator)).append("      @Override").append(this.lineSeparator).append("      public double getInitialValue() {").append(this.lineSeparator).append("        return _").toString();
	protected final String initialValueScalarGetterEnd = new StringBuilder("_InitialValue_xjal();").append(this.lineSeparator).append("      }").toString();
	protected final String missingValueScalarGetterStart = new StringBuilder(String.valueOf(this.lineSeparator)).append("      @Override").append(this.lineSeparator).append("      public double getMissingValue() {").append(this.lineSeparator).append("        return _").toString();
	protected final String missingValueScalarGetterEnd = new StringBuilder("_MissingValue_xjal();").append(this.lineSeparator).append("      }").toString();
	/**
	 * Closes the anonymous class opened in delayTimeGetterStart. The semicolon ends the assignment
	 * that began with variableDelayAssign.
	 */
	protected final String anonymousClassEnd2 = new StringBuilder(String.valueOf(this.lineSeparator)).append("    };").toString();
	protected final String commentBeforeRegisterDelay = new StringBuilder(String.valueOf(this.lineSeparator)).append("    // ").toString();
	protected final String registerDelayStart = new StringBuilder(String.valueOf(this.lineSeparator)).append("    getEngine().registerDelay( ").toString();
	protected final String registerDelayEnd = " );";
	protected final String commentBeforeInstantiate = new StringBuilder(String.valueOf(this.lineSeparator)).append("    // ").toString();
	protected final String instantiatePopulationsCall = new StringBuilder(String.valueOf(this.lineSeparator)).append("    instantiatePopulations_xjal();").toString();
	protected final String commentBeforeSetupPlainVariables = new StringBuilder(String.valueOf(this.lineSeparator)).append("    // ").toString();
	protected final String setupPlainVariablesPrefix = new StringBuilder(String.valueOf(this.lineSeparator)).append("    setupPlainVariables_").toString();
	protected final String setupPlainVariablesSuffix = "_xjal();";
	protected final String commentBeforeBlock = new StringBuilder(String.valueOf(this.lineSeparator)).append("    // ").toString();
	protected final String indentBeforeSearchBounds = new StringBuilder(String.valueOf(this.lineSeparator)).append("    ").toString();
	protected final String setSearchBoundsStart = ".setSearchBounds( ";
	protected final String commaSearchA = ", ";
	protected final String commaSearchB = ", ";
	protected final String commaSearchC = ", ";
	protected final String closeParenSemicolonSpace = " );";
	protected final String tabIndent3 = new StringBuilder(String.valueOf(this.lineSeparator)).append("\t").toString();
	protected final String newAssignPrefix = " = new ";
	protected final String openParen2 = "(";
	protected final String commaQuoteOpen = ", \"";
	protected final String quoteCommaClose = "\", ";
	protected final String closeParenSemi = ");";
	protected final String tabIndentAlt = new StringBuilder(String.valueOf(this.lineSeparator)).append("\t").toString();
	protected final String newAssignPrefixThis = " = new ";
	protected final String thisQuoteOpen = "(this, \"";
	protected final String quoteCommaClose2 = "\", ";
	protected final String commaArg1 = ", ";
	protected final String commaArg2 = ", ";
	protected final String commaArg3 = ", ";
	protected final String commaArg4 = ", ";
	protected final String commaArg5 = ", ";
	protected final String commaArg6 = ", ";
	protected final String commaArg7 = ", ";
	protected final String commaArg8 = ", ";
	protected final String commaArg9 = ", ";
	protected final String commaArg10 = ", ";
	protected final String closeParenSemi22 = ");";
	protected final String indentFourC3 = new StringBuilder(String.valueOf(this.lineSeparator)).append("    ").toString();
	protected final String newAssignPrefix2 = " = new ";
	protected final String thisQuoteOpen2 = "(this, \"";
	protected final String quoteCommaClose3 = "\", ";
	protected final String commaArg11 = ", ";
	protected final String commaArg12 = ", ";
	protected final String commaArg13 = ", ";
	/**
	 * There is no line break after the statement: two spaces and three tabs end it, and the next
	 * piece, tabUnderscore, supplies the line separator itself.
	 */
	protected final String closeParenTabs = ");  \t\t\t";
	/**
	 * With name n and value v, this piece, xjalAssign3 and semicolon12 emit a tab, then "_n_xjal =
	 * v;".
	 */
	protected final String tabUnderscore = new StringBuilder(String.valueOf(this.lineSeparator)).append("\t_").toString();
	protected final String xjalAssign3 = "_xjal = ";
	protected final String semicolon12 = ";";
	protected final String createPersistentElementsStart = new StringBuilder(String.valueOf(this.lineSeparator)).append("    _createPersistentElements").toString();
	protected final String xjalCallSuffix = "_xjal();";
	protected final String initializeStart = new StringBuilder(String.valueOf(this.lineSeparator)).append("\t_initialize_").toString();
	protected final String xjalCallSuffix2 = "_xjal();";
	protected final String indentFourD3 = new StringBuilder(String.valueOf(this.lineSeparator)).append("    ").toString();
	protected final String initializeCall = ".initialize();";
	protected final String indentFourE = new StringBuilder(String.valueOf(this.lineSeparator)).append("    ").toString();
	protected final String initializeCall2 = ".initialize();";
	protected final String indentFourF3 = new StringBuilder(String.valueOf(this.lineSeparator)).append("    ").toString();
	protected final String assignUnderscore3 = " = _";
	protected final String xjalCallSuffix3 = "_xjal();";
	protected final String presentationGroupStart = new StringBuilder(String.valueOf(this.lineSeparator)).append("    presentation = new ShapeTopLevelPresentationGroup( ").toString();
	/**
	 * Starts with ".this", so the text placed before it must be an enclosing class name, giving a
	 * qualified this such as "Outer.this".
	 */
	protected final String presentationGroupArgs = ".this, true, 0, 0, 0, 0 ";
	protected final String presentationInitializeStart = new StringBuilder(String.valueOf(this.lineSeparator)).append("    presentation.initialize_xjal( false, false ").toString();
	protected final String commaPresA = ", ";
	protected final String commaPresB = ", ";
	protected final String commentDefaultLight = new StringBuilder(String.valueOf(this.lineSeparator)).append("      // default light").toString();
	protected final String indentSixSpaces = new StringBuilder(String.valueOf(this.lineSeparator)).append("      ").toString();
	protected final String nullFalseTrueArgs = "( null, false, true )";
	protected final String closeParenSpace = " );";
	protected final String backgroundColorStart = new StringBuilder(String.valueOf(this.lineSeparator)).append("    presentation.getConfiguration3D().setBackgroundColor( ").toString();
	protected final String closeParenSemi3 = " );";
	protected final String gridColorStart = new StringBuilder(String.valueOf(this.lineSeparator)).append("    presentation.getConfiguration3D().setGridColor( ").toString();
	protected final String closeParenSemi4 = " );";
	protected final String indentFourG = new StringBuilder(String.valueOf(this.lineSeparator)).append("    ").toString();
	protected final String setCameraStart = ".setCamera( ";
	protected final String commaCamA = ", ";
	protected final String newCamera3DStart = "new Camera3D( ";
	protected final String commaCamB = ", ";
	/**
	 * Sits between two inserted Camera3D arguments. The literal 300 is emitted unchanged.
	 */
	protected final String camera300 = ", 300, ";
	protected final String commaCamC = ", ";
	protected final String camera3DEnd = " ), false";
	protected final String closeParenSemi5 = " );";
	protected final String commentBeforeCreateShapes = new StringBuilder(String.valueOf(this.lineSeparator)).append("    // ").toString();
	protected final String indentFourH2 = new StringBuilder(String.valueOf(this.lineSeparator)).append("    ").toString();
	protected final String createShapesCall = ".createShapes();";
	protected final String addAllStart = new StringBuilder(String.valueOf(this.lineSeparator)).append("    addAll( ").toString();
	protected final String commaAddAll = ", ";
	protected final String newKeyword = "new ";
	protected final String arrayBrackets = "[] ";
	/**
	 * The lineSeparatorCopy fields hold the same value as lineSeparator and depend on it being
	 * initialized first.
	 */
	protected final String lineSeparatorCopy1 = this.lineSeparator;
	protected final String spacer1 = " ";
	protected final String addAllEnd = new StringBuilder(String.valueOf(this.lineSeparator)).append("    );").toString();
	/**
	 * The braces scope the local _value, so this block can be emitted several times in one method
	 * without a duplicate declaration. The inserted expression must be assignable to int.
	 */
	protected final String intValueBlockStart2 = new StringBuilder(String.valueOf(this.lineSeparator)).append("    {").append(this.lineSeparator).append("      int _value;").toString();
	protected final String intValueAssign = new StringBuilder(String.valueOf(this.lineSeparator)).append("      _value = ").toString();
	protected final String lineSeparatorCopy2 = this.lineSeparator;
	protected final String spacer2 = " ";
	/**
	 * The semicolon starts its own line, so an inserted expression that ends in a // comment does
	 * not comment out the terminator.
	 */
	protected final String semicolon63 = new StringBuilder(String.valueOf(this.lineSeparator)).append(";").toString();
	protected final String indentSix6 = new StringBuilder(String.valueOf(this.lineSeparator)).append("      ").toString();
	/**
	 * Uses the _value local declared in intValueBlockStart2, so it is valid only inside that
	 * block.
	 */
	protected final String setCapacityCall = ".setCapacity( _value );";
	protected final String closingBraceFour = new StringBuilder(String.valueOf(this.lineSeparator)).append("    }").toString();
	protected final String commentBeforeInstantiate2 = new StringBuilder(String.valueOf(this.lineSeparator)).append("    // ").toString();
	protected final String instantiatePopulationsCall2 = new StringBuilder(String.valueOf(this.lineSeparator)).append("    instantiatePopulations_xjal();").toString();
	protected final String iconAssignStart = new StringBuilder(String.valueOf(this.lineSeparator)).append("    icon = new ShapeModelElementsGroup( ").toString();
	/**
	 * With names a and b placed around dot, this builds the property key "a.b.icon".
	 */
	protected final String getElementPropertyStart = ".this, getElementProperty( \"";
	protected final String dot = ".";
	protected final String iconDescriptorEnd = ".icon\", IElementDescriptor.MODEL_ELEMENT_DESCRIPTORS ) ";
	/**
	 * Builds the same "a.b.icon" key form as iconAssignStart, using dot2 between the two names.
	 */
	protected final String iconInitializeStart = new StringBuilder(String.valueOf(this.lineSeparator)).append("    icon.initialize_xjal( this.<ModelElementDescriptor[]>getElementProperty( \"").toString();
	protected final String dot2 = ".";
	protected final String iconDescriptorEnd2 = ".icon\", IElementDescriptor.MODEL_ELEMENT_DESCRIPTORS ), ";
	protected final String trueArg = ", true ";
	protected final String commaIcon = ", ";
	protected final String closeParenSemi6 = " );";
	protected final String setIconOffsetsStart = new StringBuilder(String.valueOf(this.lineSeparator)).append("    icon.setIconOffsets( ").toString();
	protected final String commaIconOffset = ", ";
	protected final String closeParenSemi7 = " );";
	protected final String commentBeforeSpaceBlock = new StringBuilder(String.valueOf(this.lineSeparator)).append("    // ").toString();
	/**
	 * Braces keep _x_xjal, _y_xjal and _z_xjal local, so the block can repeat in one method. Each
	 * value is closed by a semicolon on a new line, for the same reason as semicolon63.
	 */
	protected final String spaceBlockXStart = new StringBuilder(String.valueOf(this.lineSeparator)).append("    {").append(this.lineSeparator).append("      double _x_xjal = ").toString();
	protected final String lineSeparatorCopy3 = this.lineSeparator;
	protected final String spacer3 = " ";
	protected final String spaceBlockYStart = new StringBuilder(String.valueOf(this.lineSeparator)).append(";").append(this.lineSeparator).append("      double _y_xjal = ").toString();
	protected final String lineSeparatorCopy4 = this.lineSeparator;
	protected final String spacer4 = " ";
	protected final String spaceBlockZStart = new StringBuilder(String.valueOf(this.lineSeparator)).append(";").append(this.lineSeparator).append("      double _z_xjal = ").toString();
	protected final String lineSeparatorCopy5 = this.lineSeparator;
	protected final String spacer5 = " ";
	/**
	 * Calls setupSpace with the three locals, then closes the block opened by spaceBlockXStart.
	 */
	protected final String setupSpaceXyzEnd = new StringBuilder(String.valueOf(this.lineSeparator)).append(";").append(this.lineSeparator).append("      setupSpace( _x_xjal, _y_xjal, _z_xjal );").append(this.lineSeparator).append("    }").toString();
	protected final String blockXYStart = new StringBuilder(String.valueOf(this.lineSeparator)).append("    {").append(this.lineSeparator).append("      double _x_xjal = ").toString();
	protected final String lineSeparatorCopy6 = this.lineSeparator;
	protected final String spacer6 = " ";
	protected final String blockYStart = new StringBuilder(String.valueOf(this.lineSeparator)).append(";").append(this.lineSeparator).append("      double _y_xjal = ").toString();
	protected final String lineSeparatorCopy7 = this.lineSeparator;
	protected final String spacer7 = " ";
	protected final String blockV1Start = new StringBuilder(String.valueOf(this.lineSeparator)).append(";").append(this.lineSeparator).append("      int _v1_xjal = ").toString();
	protected final String lineSeparatorCopy8 = this.lineSeparator;
	protected final String spacer8 = " ";
	protected final String blockV2Start = new StringBuilder(String.valueOf(this.lineSeparator)).append(";").append(this.lineSeparator).append("      int _v2_xjal = ").toString();
	protected final String lineSeparatorCopy9 = this.lineSeparator;
	protected final String spacer9 = " ";
	/**
	 * Leaves the setupSpace argument list open after ", ". closeParenBlockEnd supplies " );" and
	 * the closing brace of the block opened by blockXYStart.
	 */
	protected final String setupSpaceV1V2Start = new StringBuilder(String.valueOf(this.lineSeparator)).append(";").append(this.lineSeparator).append("      setupSpace( _x_xjal, _y_xjal, _v1_xjal, _v2_xjal, ").toString();
	protected final String closeParenBlockEnd = new StringBuilder(" );").append(this.lineSeparator).append("    }").toString();
	protected final String setupSpaceStart = new StringBuilder(String.valueOf(this.lineSeparator)).append("    setupSpace( ").toString();
	protected final String closeParenSemi8 = " );";
	/**
	 * Declares _v1_xjal without a value. The code placed before enableStepsBlock must assign it,
	 * or the generated method fails Java's definite-assignment check.
	 */
	protected final String blockV1Decl = new StringBuilder(String.valueOf(this.lineSeparator)).append("    {").append(this.lineSeparator).append("      double _v1_xjal;").toString();
	/**
	 * Closes the block opened by blockV1Decl, after passing _v1_xjal to enableSteps.
	 */
	protected final String enableStepsBlock = new StringBuilder(String.valueOf(this.lineSeparator)).append("      enableSteps( _v1_xjal );").append(this.lineSeparator).append("    }").toString();
	protected final String disableStepsCall = new StringBuilder(String.valueOf(this.lineSeparator)).append("    disableSteps();").toString();
	protected final String setNetworkUserDefinedCall = new StringBuilder(String.valueOf(this.lineSeparator)).append("    setNetworkUserDefined();").toString();
	protected final String blockV1Assign = new StringBuilder(String.valueOf(this.lineSeparator)).append("    {").append(this.lineSeparator).append("      double _v1_xjal = ").toString();
	protected final String lineSeparatorCopy10 = this.lineSeparator;
	protected final String spacer10 = " ";
	protected final String setNetworkRandomBlock = new StringBuilder(String.valueOf(this.lineSeparator)).append(";").append(this.lineSeparator).append("      setNetworkRandom( _v1_xjal );").append(this.lineSeparator).append("    }").toString();
	protected final String blockV1Assign2 = new StringBuilder(String.valueOf(this.lineSeparator)).append("    {").append(this.lineSeparator).append("      double _v1_xjal = ").toString();
	protected final String lineSeparatorCopy11 = this.lineSeparator;
	protected final String spacer11 = " ";
	protected final String setNetworkAllInRangeBlock = new StringBuilder(String.valueOf(this.lineSeparator)).append(";").append(this.lineSeparator).append("      setNetworkAllInRange( _v1_xjal );").append(this.lineSeparator).append("    }").toString();
	/**
	 * _v1_xjal is int here and in the small-world and scale-free blocks, but double in the random
	 * and all-in-range blocks. The inserted expression must fit the declared type.
	 */
	protected final String blockIntV1Assign = new StringBuilder(String.valueOf(this.lineSeparator)).append("    {").append(this.lineSeparator).append("      int _v1_xjal = ").toString();
	protected final String lineSeparatorCopy12 = this.lineSeparator;
	protected final String spacer12 = " ";
	protected final String setNetworkRingLatticeBlock = new StringBuilder(String.valueOf(this.lineSeparator)).append(";").append(this.lineSeparator).append("      setNetworkRingLattice( _v1_xjal );").append(this.lineSeparator).append("    }").toString();
	protected final String blockIntV1Assign2 = new StringBuilder(String.valueOf(this.lineSeparator)).append("    {").append(this.lineSeparator).append("      int _v1_xjal = ").toString();
	protected final String lineSeparatorCopy13 = this.lineSeparator;
	protected final String spacer13 = " ";
	protected final String blockV2DoubleAssign = new StringBuilder(String.valueOf(this.lineSeparator)).append(";").append(this.lineSeparator).append("      double _v2_xjal = ").toString();
	protected final String lineSeparatorCopy14 = this.lineSeparator;
	protected final String spacer14 = " ";
	protected final String setNetworkSmallWorldBlock = new StringBuilder(String.valueOf(this.lineSeparator)).append(";").append(this.lineSeparator).append("      setNetworkSmallWorld( _v1_xjal, _v2_xjal );").append(this.lineSeparator).append("    }").toString();
	protected final String blockIntV1Assign3 = new StringBuilder(String.valueOf(this.lineSeparator)).append("    {").append(this.lineSeparator).append("      int _v1_xjal = ").toString();
	protected final String lineSeparatorCopy15 = this.lineSeparator;
	protected final String spacer15 = " ";
	protected final String setNetworkScaleFreeBlock = new StringBuilder(String.valueOf(this.lineSeparator)).append(";").append(this.lineSeparator).append("      setNetworkScaleFree( _v1_xjal );").append(this.lineSeparator).append("    }").toString();
	protected final String setLayoutTypeStart = new StringBuilder(String.valueOf(this.lineSeparator)).append("    setLayoutType( ").toString();
	protected final String closeParenSemi9 = " );";
	protected final String commentBeforeSetupParams = new StringBuilder(String.valueOf(this.lineSeparator)).append("    // ").toString();
	protected final String setupParametersStart = new StringBuilder(String.valueOf(this.lineSeparator)).append("    setupParameters_").toString();
	protected final String xjalOpenParen = "_xjal( ";
	/**
	 * Ends the setupParameters call with a null last argument and starts doBeforeCreate on the
	 * next line. With name n and argument a the output reads "setupParameters_n_xjal( a, null );"
	 * then "doBeforeCreate_n_xjal( a, null );".
	 */
	protected final String nullCloseDoBeforeCreate = new StringBuilder(", null );").append(this.lineSeparator).append("    doBeforeCreate_").toString();
	protected final String xjalOpenParen2 = "_xjal( ";
	protected final String nullClose = ", null );";
	protected final String indentFourI = new StringBuilder(String.valueOf(this.lineSeparator)).append("    ").toString();
	protected final String createAsEmbeddedCall = ".createAsEmbedded();";
	protected final String commentBeforeMap = new StringBuilder(String.valueOf(this.lineSeparator)).append("    // ").toString();
	protected final String indentFourJ2 = new StringBuilder(String.valueOf(this.lineSeparator)).append("    ").toString();
	protected final String mapCallStart = ".map( ";
	protected final String closeParenSemi10 = " );";
	protected final String indentFourK2 = new StringBuilder(String.valueOf(this.lineSeparator)).append("    ").toString();
	protected final String mapCallStart2 = ".map( ";
	protected final String closeParenSemi11 = " );";
	protected final String tabCommentBeforeMap = new StringBuilder(String.valueOf(this.lineSeparator)).append("\t // ").toString();
	protected final String indentFourL = new StringBuilder(String.valueOf(this.lineSeparator)).append("    ").toString();
	protected final String dotSep = ".";
	protected final String connectCallStart = ".connect( ";
	protected final String dotSep2 = ".";
	protected final String closeParenSemi12 = " );";
	protected final String indentFourM2 = new StringBuilder(String.valueOf(this.lineSeparator)).append("    ").toString();
	protected final String mapCallStart3 = ".map( ";
	protected final String dotSep3 = ".";
	protected final String closeParenSemi13 = " );";
	protected final String indentFourN = new StringBuilder(String.valueOf(this.lineSeparator)).append("    ").toString();
	protected final String mapCallStart4 = ".map( ";
	protected final String dotSep4 = ".";
	protected final String closeParenSemi14 = " );";
	protected final String commentBeforeSetEnv = new StringBuilder(String.valueOf(this.lineSeparator)).append("    // ").toString();
	protected final String spaceCommentSlash = " // ";
	protected final String commentBeforeError = new StringBuilder(String.valueOf(this.lineSeparator)).append("    // ").toString();
	protected final String indentFourO = new StringBuilder(String.valueOf(this.lineSeparator)).append("    ").toString();
	protected final String setEnvironmentCall = ".setEnvironment( this );";
	/**
	 * The population name lands inside a Java string literal. It must not contain an unescaped
	 * double quote or backslash, or the generated source will not compile.
	 */
	protected final String errorPopulationStart = new StringBuilder(String.valueOf(this.lineSeparator)).append("    error(\"Population ").toString();
	protected final String errorPopulationEnd = " is configured to be initialized from not existing database table\");";
	protected final String indentFourP = new StringBuilder(String.valueOf(this.lineSeparator)).append("    ").toString();
	/**
	 * The intersection cast with Serializable makes the lambda serializable. Supplier is written
	 * fully qualified, but ResultSet and Serializable are not, so the generated file needs imports
	 * for both. fillFromTableEnd closes the TableInput after the lambda body and passes null as
	 * its next argument.
	 */
	protected final String fillFromTableStart = ".fillFromTable( new TableInput( this, (java.util.function.Supplier<ResultSet> & Serializable) () -> ";
	protected final String fillFromTableEnd = "), null";
	/**
	 * Adds a second lambda that reads the named column as Integer. The column name goes inside the
	 * quotes, before integerClassEnd.
	 */
	protected final String lambdaValueStart = new StringBuilder(",").append(this.lineSeparator).append("        _t -> _t.getValue( \"").toString();
	protected final String integerClassEnd = "\", Integer.class )";
	protected final String trueFalseArgs = ", true, false );";
	/**
	 * The loop fixes the names i and _a. With list L, type T and name n it emits: for ( int i = 0;
	 * i < L.size(); i++ ) { T _a = L.get(i); setupParameters_n_xjal( _a, i, null );
	 * doBeforeCreate_n_xjal( _a, i, null ); _a.createAsEmbedded(); }
	 */
	protected final String forLoopStart = new StringBuilder(String.valueOf(this.lineSeparator)).append("    for ( int i = 0; i < ").toString();
	protected final String sizeLoopEnd = ".size(); i++ ) {";
	protected final String indentSixB2 = new StringBuilder(String.valueOf(this.lineSeparator)).append("      ").toString();
	protected final String underscoreAssign = " _a = ";
	protected final String getIndexStart = new StringBuilder(".get(i); ").append(this.lineSeparator).append("      setupParameters_").toString();
	protected final String xjalIndexArgs = new StringBuilder("_xjal( _a, i, null );").append(this.lineSeparator).append("      doBeforeCreate_").toString();
	/**
	 * Closes the loop body opened by sizeLoopEnd after creating the element as embedded.
	 */
	protected final String xjalIndexArgsEnd = new StringBuilder("_xjal( _a, i, null );").append(this.lineSeparator).append("      _a.createAsEmbedded();").append(this.lineSeparator).append("    }").toString();
	protected final String indentFourQ2 = new StringBuilder(String.valueOf(this.lineSeparator)).append("    ").toString();
	protected final String executeAndMapCall = ".executeAndMap( false );";
	/**
	 * The inserted text must be a type name, since ".class" follows it.
	 */
	protected final String setupInitialConditionsStart = new StringBuilder(String.valueOf(this.lineSeparator)).append("    setupInitialConditions_xjal( ").toString();
	protected final String classCallEnd = ".class );";
	protected final String commentBeforeStoreSample = new StringBuilder(String.valueOf(this.lineSeparator)).append("    // ").toString();
	protected final String indentFourR = new StringBuilder(String.valueOf(this.lineSeparator)).append("    ").toString();
	protected final String storeSampleCall = ".storeSample();";
	protected final String commentBeforeX = new StringBuilder(String.valueOf(this.lineSeparator)).append("    // ").toString();
	protected final String indentFourS = new StringBuilder(String.valueOf(this.lineSeparator)).append("    ").toString();
	/**
	 * From here the fragments repeat the text of the run that starts at setSearchBoundsStart, in
	 * the same order. A change to one run's text does not carry over to the other.
	 */
	protected final String setSearchBoundsStart2 = ".setSearchBounds( ";
	protected final String commaSearch2 = ", ";
	protected final String commaSearch3 = ", ";
	protected final String commaSearch4 = ", ";
	protected final String closeParenSemi15 = " );";
	protected final String tabAlt = new StringBuilder(String.valueOf(this.lineSeparator)).append("\t").toString();
	protected final String newAssign22 = " = new ";
	protected final String openParen23 = "(";
	protected final String quoteComma2 = ", \"";
	protected final String quoteComma3 = "\", ";
	protected final String closeParenSemi16 = ");";
	protected final String tabAlt2 = new StringBuilder(String.valueOf(this.lineSeparator)).append("\t").toString();
	protected final String newAssign3 = " = new ";
	protected final String thisQuote3 = "(this, \"";
	protected final String quoteComma4 = "\", ";
	protected final String commaArg14 = ", ";
	protected final String commaArg15 = ", ";
	protected final String commaArg16 = ", ";
	protected final String commaArg17 = ", ";
	protected final String commaArg18 = ", ";
	protected final String commaArg19 = ", ";
	protected final String commaArg20 = ", ";
	protected final String commaArg21 = ", ";
	protected final String commaArg22 = ", ";
	protected final String commaArg23 = ", ";
	protected final String closeParenSemi17 = ");";
	protected final String indentFourT2 = new StringBuilder(String.valueOf(this.lineSeparator)).append("    ").toString();
	protected final String newAssign4 = " = new ";
	protected final String thisQuote4 = "(this, \"";
	protected final String quoteComma5 = "\", ";
	protected final String commaArg24 = ", ";
	protected final String commaArg25 = ", ";
	protected final String commaArg26 = ", ";
	protected final String closeParenTabs2 = ");  \t\t\t";
	protected final String tabUnderscore2 = new StringBuilder(String.valueOf(this.lineSeparator)).append("\t_").toString();
	protected final String xjalAssign2 = "_xjal = ";
	protected final String semicolon25 = ";";
	protected final String createPersistentElementsStart2 = new StringBuilder(String.valueOf(this.lineSeparator)).append("    _createPersistentElements").toString();
	protected final String xjalCall = "_xjal();";
	protected final String initializeStart2 = new StringBuilder(String.valueOf(this.lineSeparator)).append("\t_initialize_").toString();
	protected final String xjalCall2 = "_xjal();";
	protected final String indentFourU = new StringBuilder(String.valueOf(this.lineSeparator)).append("    ").toString();
	protected final String initializeCall3 = ".initialize();";
	protected final String indentFourV = new StringBuilder(String.valueOf(this.lineSeparator)).append("    ").toString();
	protected final String initializeCall4 = ".initialize();";
	protected final String indentFourW2 = new StringBuilder(String.valueOf(this.lineSeparator)).append("    ").toString();
	protected final String assignUnderscore2 = " = _";
	protected final String xjalCall3 = "_xjal();";
	protected final String presentationGroupStart2 = new StringBuilder(String.valueOf(this.lineSeparator)).append("    presentation = new ShapeTopLevelPresentationGroup( ").toString();
	protected final String presentationGroupArgs2 = ".this, true, 0, 0, 0, 0 ";
	protected final String presentationInitializeStart2 = new StringBuilder(String.valueOf(this.lineSeparator)).append("    presentation.initialize_xjal( false, false ").toString();
	protected final String commaPres3 = ", ";
	protected final String commaPres4 = ", ";
}
