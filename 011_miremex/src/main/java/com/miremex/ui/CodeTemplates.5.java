package com.miremex.ui;

/**
 * Holds the text pieces of generated Java source. Callers join them in order, with generated
 * names, types and expressions in between. Most pieces start or end mid-statement, so their
 * leading and trailing spaces and line breaks are part of the output.
 */
public class CodeTemplates extends CodeGeneratorBase {

	/**
	 * This must stay the first field. Every later initializer concatenates lineSeparator, and Java
	 * runs field initializers in textual order, so a fragment declared above it would not compile.
	 * lineSeparatorOverride is read once per instance, here. With no override the platform value
	 * is used, e.g. "\r\n" on Windows and "\n" elsewhere.
	 */
	public final String lineSeparator = lineSeparatorOverride == null ? System.getProperties().getProperty("line.separator") : lineSeparatorOverride;
	protected final String space = " ";
	
	/**
	 * Joined as ifAgentEqualsPrefix + ref + nameReturnClose + text + quoteSemicolon, this gives
	 * `if ( ao == ref ) return "text";`. The text goes between quotes as is, so a quote or
	 * backslash in it would break the literal.
	 */
	protected final String nameReturnClose = " ) return \"";
	protected final String quoteSemicolon = "\";";
	
	// getNameOf(Agent ao) override
	protected final String agentOverrideHeader = lineSeparator +
		 "    return super.getNameOf( ao );" + lineSeparator +
         "  }" + lineSeparator +
         lineSeparator +
		 "  public AgentAnimationSettings getAnimationSettingsOf( Agent ao ) {";
	/**
	 * agentOverrideHeader ends getNameOf with its fall-back to super and opens
	 * getAnimationSettingsOf. All name branches must come before it and all settings branches
	 * after it.
	 */
	protected final String ifAgentEqualsPrefix = lineSeparator +
		 "    if ( ao == ";
	/**
	 * With ref and name, this gives `if ( ao == ref ) return _name_animationSettings_xjal;`, so
	 * name must match the generated settings field.
	 */
	protected final String returnAnimationPrefix = " ) return _";
	protected final String animationSettingsSuffix = "_animationSettings_xjal;";
	/**
	 * Ends getAnimationSettingsOf, handing any agent with no matching branch to super.
	 */
	protected final String superAnimationSettingsMethod = lineSeparator +
		 "    return super.getAnimationSettingsOf( ao );" + lineSeparator +
         "  }" + lineSeparator;
	
	// For nested agent classes
	protected final String innerClassDeclarationStart = lineSeparator +
		 "  public class ";
	/**
	 * Joined as innerClassDeclarationStart + X + extendsKeyword2 + Base + openAngle + T +
	 * closeAngleBlockOpen, this gives `public class X extends Base<T> {`.
	 */
	protected final String extendsKeyword2 = " extends ";
	protected final String openAngle = "<";
	protected final String closeAngleBlockOpen = "> {";
	
	protected final String indentFour5 = lineSeparator +
		 "    ";
	
	/**
	 * The nested class constructor takes only the owner and hands it to super. The class name is
	 * written before this piece.
	 */
	protected final String ownerConstructorBody = "( Agent owner ) {" + lineSeparator +
	     "      super( owner );" + lineSeparator +
	     "    }" + lineSeparator;
	
	protected final String indentFourAlt = lineSeparator +
		 "    ";
	protected final String publicMethodStart = lineSeparator +
		 "    public ";
	/**
	 * Gives `public T instantiateAgent( int index ) { return instantiate_X_xjal( index ); }`. X
	 * must match the name used with instantiatePrefix, or the generated call won't resolve.
	 */
	protected final String instantiateAgentSignature = " instantiateAgent( int index ) {" + lineSeparator + 
		 "    \treturn instantiate_";
	
	protected final String instantiateCallTail = "_xjal( index );" + lineSeparator +
		 "    }" + lineSeparator;
	
	protected final String indentBlock2 = lineSeparator +
		 "    ";
	protected final String callSetupParametersStart = lineSeparator +
		 "    public void callSetupParameters( ";
	/**
	 * Forwards to setupParameters_X_xjal, so X must match the name written after
	 * setupParamsPrivateStart.
	 */
	protected final String setupParametersBody = " agent, int index, TableInput tableInput ) {" + lineSeparator +
		 "      setupParameters_";
	
	protected final String setupParametersTail = "_xjal( agent, index, tableInput );" + lineSeparator +
		 "    }" + lineSeparator;
	
	protected final String indentBlockAlt = lineSeparator +
		 "    ";
	protected final String callCreateStart = lineSeparator +
		 "    public void callCreate( ";
	protected final String doBeforeCreateParams = " agent, int index, TableInput tableInput ) {" + lineSeparator +
		 "      doBeforeCreate_";
	
	/**
	 * agent.create() is written after the doBeforeCreate_X_xjal call, so anything that method sets
	 * (speed, size, location) is in place before create runs. closingBlock then ends the method.
	 */
	protected final String createCallBody = "_xjal( agent, index, tableInput );" + lineSeparator +
		 "      agent.create();";
	
	protected final String closingBlock = lineSeparator +
		 "    }" + lineSeparator;
	
	protected final String indentSpace = lineSeparator +
		 "    ";
	protected final String presentationEnabledMethod = lineSeparator +
		 "    public boolean isPresentationEnabled() {" + lineSeparator +
		 "      return ";
	
	protected final String presentationEnabledTail = ";" + lineSeparator +
		 "    }" + lineSeparator;
	
	protected final String publicMethodPrefixAlt = lineSeparator + lineSeparator +
		 "    public ";
	
	protected final String spaceChar2 = " ";
	/**
	 * Joined as publicMethodPrefixAlt + T + spaceChar2 + n + getterReturnStart + a + underscore +
	 * b + unitsCallTail, this gives `public T n() { return _a_b_xjal(); }`.
	 */
	protected final String getterReturnStart = "() {" + lineSeparator +
		 "      return _";
	
	protected final String underscore = "_";
	protected final String unitsCallTail = "_xjal();" + lineSeparator +
		 "    }";
	
	protected final String closeBlockIndent = lineSeparator +
		 "  }" + lineSeparator +
		 "  ";
	
	/**
	 * The custom text goes inside a quoted annotation value, then `public Type name = new Type(
	 * this );` follows.
	 */
	protected final String customProposalAnnotation2 = lineSeparator +
		 "  @MireMexCustomProposalType(value = MireMexCustomProposalType.Label.POPULATION, customText = \"";
	
	protected final String annotationEndPublic = "\")" + lineSeparator +
		 "  public ";
	
	protected final String spaceCharAlt = " ";
	protected final String assignNew = " = new ";
	protected final String thisArgTail = "( this );";

	protected final String aolistNameOfHeader = lineSeparator + 
		 lineSeparator +
         "  public String getNameOf( AgentList<?> aolist ) {";
    
    /**
     * This is the same pattern as the agent branches, but for AgentList: name branches, then a
     * fall-back to super.getNameOf, then the settings branches.
     */
    protected final String ifListEqualsPrefix = lineSeparator +
    	 "    if( aolist == ";
    
    protected final String listReturnPrefix = " ) return \"";
    protected final String semicolonQuote = "\";";
    
    /**
     * This piece ends the list getNameOf and opens getAnimationSettingsOf. Its ordering rule is
     * the same as for agentOverrideHeader.
     */
    protected final String superListNameAndSettings = lineSeparator +
    	 "    return super.getNameOf( aolist );" + lineSeparator +
         "  }" + lineSeparator +
         "  " + lineSeparator +
         "  public AgentAnimationSettings getAnimationSettingsOf( AgentList<?> aolist ) {";
    
    protected final String ifListEqualsPrefixAlt = lineSeparator +
    	 "    if( aolist == ";
    
    protected final String listReturnUnderscore = " ) return _";
    protected final String listSettingsSuffix = "_animationSettings_xjal;";
    
    protected final String superListSettings = lineSeparator +
    	 "    return super.getAnimationSettingsOf( aolist );" + lineSeparator +
         "  }" + lineSeparator;

	protected final String javadocPositionStart = lineSeparator +
		 "  /**" + lineSeparator +
		 "   * Returns the agent element at the specified position in ";
	
	protected final String javadocPopulationEnd = lineSeparator +
		"   * population." + lineSeparator + 
		"   * @see com.miremex.engine.AgentList#get(int)" + lineSeparator + 
		"   * @since 7.3.7" + lineSeparator + 
		"   */" + lineSeparator + 
		"  public ";
	
	protected final String spaceCharThree = " ";
	/**
	 * Gives `public T name(int index) { return list.get( index ); }`.
	 */
	protected final String getIndexedSignature = "(int index) {" + lineSeparator +
		 "    return ";
	
	protected final String getIndexedTail = ".get( index );" + lineSeparator +
		 "  }" + lineSeparator +
		 lineSeparator +
		 "  /**" + lineSeparator +
		 "   * ";
	
	protected final String javadocReturnBr = "<br>" + lineSeparator + 
		 "   * @return ";
	protected final String publicJavadocEnd = lineSeparator + 
		 "   */" + lineSeparator + 
		 "  public ";
	
	protected final String addPrefix = " add_";
	/**
	 * index is read before the new agent exists. For a list of three agents it is 3, the position
	 * the agent takes once appended.
	 */
	protected final String addBodyStart = "() {" + lineSeparator + 
		 "    int index = ";
	
	protected final String sizeAndIndentation = ".size();" + lineSeparator + 
		 "    ";
	
	
	protected final String resultInstantiateStart = " _result_xjal = instantiate_";
	protected final String instantiateIndexSuffix = "_xjal( index );";
	
	protected final String indentSpaceTwo = lineSeparator + 
		 "    ";
	
	protected final String callSetupParamsTail = ".callSetupParameters( _result_xjal, index );";	
	
	protected final String indentSpaceThree = lineSeparator + 
		 "    ";
	/**
	 * The emitted order is instantiate, then callSetupParameters, then callCreate, then start.
	 * Parameters are therefore set before create runs, and create runs before start.
	 */
	protected final String callCreateTailStart = ".callCreate( _result_xjal, index );" + lineSeparator + 
		 "    _result_xjal.start();" + lineSeparator + 
		 "    return _result_xjal;" + lineSeparator + 
		 "  }" + lineSeparator;

	protected final String javadocStart5 = lineSeparator + 
		 "  /**" + lineSeparator + 
		 "   * ";
	
	protected final String brJavadocStart = "<br>" + lineSeparator + 
		 "   * ";
	protected final String brJavadocStartAlt = "<br>" + lineSeparator + 
		 "   * ";

	protected final String javadocParamStart = lineSeparator + 
		 "   * @param ";
	protected final String javadocReturnStart = lineSeparator + 
		 "   * @return ";
	protected final String publicJavadocEndAlt = lineSeparator + 
		 "   */" + lineSeparator + 
		 "  public ";
	protected final String addPrefixAlt = " add_";
	protected final String openParen = "(";
	protected final String comma = ",";
	
	protected final String spaceCharFour = " ";
	protected final String spaceCharFive = " ";
	
	protected final String addBodyParenEnd = " ) {" + lineSeparator + 
		 "    int index = ";
	
	protected final String sizeIndentationAlt = ".size();" + lineSeparator + 
		 "    ";
	
	protected final String resultInstantiateStartAlt = " _result_xjal = instantiate_";
	protected final String instantiateCommentTail = "_xjal( index );" + lineSeparator + 
		 "    // ";
	
	/**
	 * The parameter-taking add_ variant assigns each argument directly as `_result_xjal.p =
	 * value;` and does not read a table.
	 */
	protected final String markParametersCall = lineSeparator + 
		 "    _result_xjal.markParametersAreSet();";
	
	protected final String resultFieldAssign = lineSeparator + 
		 "    _result_xjal.";
	protected final String equalsSign = " = ";
	protected final String semicolonChar = ";";
	protected final String commentIndent = lineSeparator + 
		 "    // ";
	protected final String indentSpaceFour = lineSeparator + 
		 "    ";
	protected final String callCreateTailStartAlt = ".callCreate( _result_xjal, index );" + lineSeparator + 
		 "    _result_xjal.start();" + lineSeparator + 
		 "    return _result_xjal;" + lineSeparator + 
		 "  }" + lineSeparator;
	

	protected final String javadocStartAlt = lineSeparator + 
		 "  /**" + lineSeparator + 
		 "   * ";
	
	protected final String brJavadocStartThree = "<br>" + lineSeparator + 
		 "   * ";
	protected final String javadocParamObject = lineSeparator + 
		 "   * @param object ";
	protected final String javadocReturnStartAlt = lineSeparator + 
		 "   * @return ";
	protected final String removeJavadocEnd = lineSeparator + 
		 "   */" + lineSeparator + 
		 "  public boolean remove_";
	protected final String openParenSpace2 = "( ";
	protected final String removeParamEnd = " object ) {" + lineSeparator + 
		 "    if( ! ";
	
	/**
	 * If _remove fails, the method returns false and leaves the agent untouched. Only on success
	 * is the agent taken out of the flowchart and marked destroyed.
	 */
	protected final String removeBody = "._remove( object ) ) {" + lineSeparator + 
		 "      return false;" + lineSeparator + 
		 "    }" + lineSeparator + 
		 "    object.removeFromFlowchart();" + lineSeparator + 
		 "    object.setDestroyed();" + lineSeparator + 
		 "    return true;" + lineSeparator + 
		 "  }";
	protected final String newLineAlt = lineSeparator;
				
	protected final String javadocStartThree = lineSeparator + 
		 "  /**" + lineSeparator + 
		 "   * ";
	protected final String brItalicStart = "<br>" + lineSeparator + 
		 "   * <i>";
	protected final String italicEndProtected = "</i>" + lineSeparator + 
		 "   */" + lineSeparator + 
		 "  protected ";
	
	protected final String instantiatePrefix = " instantiate_";
	protected final String instantiateSuffixParen = "_xjal(";
	protected final String finalIndexParam = " final int index ";
	protected final String instantiateBodyStart = ") {" + lineSeparator + 
		 "    ";
	
	protected final String resultNewStart = " _result_xjal = new ";
	/**
	 * Gives `new X( getEngine(), this, null )` when nullLiteral2 is used as the third argument.
	 */
	protected final String engineArgs = "( getEngine(), this, ";
	protected final String nullLiteral2 = "null";
	protected final String closeParen4 = " )";
	protected final String openBrace = " {";
	protected final String overrideAnnotation11 = lineSeparator + 
		 "      @Override";
	
	protected final String indentSix8 = lineSeparator + 
		 "      ";
	
	/**
	 * The generated anonymous subclass overrides isLoggingToDB to return false for every logging
	 * type.
	 */
	protected final String loggingMethod = lineSeparator + 
		 "      public boolean isLoggingToDB(LoggingType loggingType) {" + lineSeparator + 
		 "        return false;" + lineSeparator + 	
		 "      }" + lineSeparator;
	
	protected final String commentSix = lineSeparator + 
		 "      // ";
	protected final String lineSeparatorThree = lineSeparator;
	protected final String lineSeparatorFour = lineSeparator;
	
	protected final String spaceCharSix = " ";
	protected final String commentSixAlt = lineSeparator + 
		 "      // ";
	protected final String overridePublic = lineSeparator + 
		 "      @Override" + lineSeparator + 
		 "      public ";
	protected final String spaceCharSeven = " ";
	protected final String openParenSpaceAlt = "( ";
	
	protected final String paramEndBlock = " ) {" + lineSeparator + 
		 "        ";
	
	protected final String returnKeyword = "return ";
	protected final String underscoreTwo = "_";
	protected final String underscoreThree = "_";
	/**
	 * Joined as returnKeyword + a + underscoreTwo + b + xjalThisCall + ", " + indexWord +
	 * closeMethodBlock, this gives `return a_b_xjal( this, index );`.
	 */
	protected final String xjalThisCall = "_xjal( this";
	protected final String indexWord = "index";
	protected final String closeMethodBlock = " );" + lineSeparator + 
		 "      }";
			
	protected final String lineSeparatorFive = lineSeparator;

	protected final String indentSixAlt = lineSeparator + 
		 "      ";
	protected final String  publicPrefixThree = lineSeparator + 
		 "      public ";
	protected final String getUnitsForCodeOfPrefix = " getUnitsForCodeOf_";
	protected final String unitsReturnBody2 = "() {" + lineSeparator + 
		 "        return ";
	
	protected final String unitsReturnTail = ";" + lineSeparator + 
		 "      }";
				
	protected final String tabClose = lineSeparator + 
		 "\t}";
	
	protected final String semicolonCharTwo = ";";
	protected final String unregisterCall = lineSeparator +  
		 lineSeparator + "    // unregister in Engine continuous part" + lineSeparator + 
		 "    getEngine().unregisterAgentWithEquations( _result_xjal );";

	protected final String indentFourThree = lineSeparator +  
		 "    ";
	protected final String indentFourFour = lineSeparator +  
		 "    ";
	
	/**
	 * When `list._add( _result_xjal );` is emitted, it comes before the return, so the agent is in
	 * the list when instantiate returns.
	 */
	protected final String addToCall = "._add( _result_xjal );" + lineSeparator;
	
	protected final String returnResultBlock = lineSeparator +  
		 "    return _result_xjal;" + lineSeparator + 
		 "  }" + lineSeparator;

	protected final String javadocStartFour = lineSeparator +  
		 "  /**" + lineSeparator +
		 "   * ";

	protected final String brJavadocStartFour = "<br>" + lineSeparator +  
		 "   * ";

	/**
	 * Gives `private void setupParameters_X_xjal( final T self, final int index, TableInput _t )
	 * {`.
	 */
	protected final String setupParamsPrivateStart = lineSeparator +  
		 "   */" + lineSeparator +
		 "  private void setupParameters_";
	protected final String xjalParamsStart = "_xjal( final ";
	protected final String spaceCharEight = " ";
	protected final String finalIndexParamTail = ", final int index";
	protected final String tableInputParamEnd = ", TableInput _t ) {";
	protected final String indentFourFive = lineSeparator +  
		 "    ";
	
	protected final String spaceCharNine = " ";
	protected final String equalsSignTwo = " = ";
	protected final String semicolonCharThree = ";";
	/**
	 * For each parameter, a non-null _t gives `self.p = _t.getValue( "p", Type.class );`. A null
	 * _t gives `self.p = self._p_DefaultValue_xjal();`. The quoted key must match the table
	 * column.
	 */
	protected final String ifTNotNull = lineSeparator +  
		 "    if (_t != null) {";
	protected final String indentSixThree = lineSeparator +  
		 "      ";
	protected final String getValueOpen = " = _t.getValue( \"";
	protected final String classOpen = "\", ";
	protected final String elseDefault = ".class );" + lineSeparator +  
		 "    } else {";
		
	protected final String indentFourSix = lineSeparator +  
		 "    ";
	protected final String equalsSignThree = " = ";
	protected final String underscoreDot = "._";
	protected final String defaultValueSuffix = "_DefaultValue_xjal();";
	protected final String closeBrace2 = lineSeparator +  
		 "    }";
	protected final String closeBlockJavadoc = lineSeparator +  
		 "  }" + lineSeparator +
		 lineSeparator + 
		 "  /**" + lineSeparator +
		 "   * ";
	
	protected final String brJavadocStartFive = "<br>" + lineSeparator +  
		 "   * ";
	
	protected final String javadocEnd = lineSeparator +  
		 "   */";
	protected final String indentTwo = lineSeparator +   
		 "  ";
	protected final String doBeforeCreatePrivate = lineSeparator +   
		 "  private void doBeforeCreate_";
	
	protected final String xjalParamsStartTwo = "_xjal( ";
	protected final String selfParam = " self";
	protected final String finalIndexParamTwo = ", final int index";
	protected final String tableInputParamEndTwo = ", TableInput _t ) {";
	
	protected final String setSpeedBody = lineSeparator +  
		 "    if (_t != null) {" + lineSeparator +  
		 "        self.setSpeed( _t.getValue( \"";
	
	protected final String speedDefault = "\", double.class ) );" + lineSeparator +   
		 "    } else {";
	
	/**
	 * Each size or speed value is first stored in a local and then passed to its setter along with
	 * the units. For example, `double _initial_speed = e;` is followed by
	 * `self.setSpeed(_initial_speed, u);`.
	 */
	protected final String initialSpeedVar = lineSeparator +  
		 "\tdouble _initial_speed = "; 
	
	protected final String lineSeparatorSix = lineSeparator;
	protected final String spaceCharTen = " ";
	/**
	 * The ';' starts a new line, so the statement still compiles when the inserted expression ends
	 * with a // line comment.
	 */
	protected final String setSpeedTail = lineSeparator +  
		 ";" + lineSeparator +  
		 "\tself.setSpeed(_initial_speed, ";
	
	protected final String closeParenSemicolon3 = ");";
	protected final String lengthVar = lineSeparator +  
		 "\tdouble _length = ";
	
	protected final String lineSeparatorSeven = lineSeparator;
	protected final String spaceCharEleven = " ";
	protected final String setLengthTail = lineSeparator +   
		 ";" + lineSeparator +  
		 "\tself.setLength(_length, ";
	
	protected final String closeParenSemicolonTwo = ");";
	protected final String widthVar = lineSeparator +  
		 "\tdouble _width = ";
	
	protected final String lineSeparatorEight = lineSeparator;
	protected final String spaceCharTwelve = " ";
	protected final String setWidthTail = lineSeparator +   
		 ";" + lineSeparator +  
		 "\tself.setWidth(_width, ";
	
	protected final String closeParenSemicolonThree = ");";
	protected final String heightVar = lineSeparator +   
		 "\tdouble _height = ";
	
	protected final String lineSeparatorNine = lineSeparator;
	protected final String spaceCharThirteen = " ";
	protected final String setHeightTail = lineSeparator +   
		 ";" + lineSeparator +  
		 "\tself.setHeight(_height, ";
	
	protected final String closeParenSemicolonFour = ");";
	protected final String closeBlockIndentTwo = lineSeparator +  
		 "    }";
	
	/**
	 * self.setEnvironment( this ) is written before the location code, so positions are set on an
	 * agent that already has its environment.
	 */
	protected final String setEnvironmentBody = lineSeparator +   
		 "    self.setEnvironment( this );";
	
	protected final String ifTNotNullTwo = lineSeparator +   
		 "    if (_t != null) {";
	
	/**
	 * Gives `self.setLocationRandomInside( getGISMap().searchFirst(_t.getValue( "col",
	 * String.class )) );`.
	 */
	protected final String setLocationRandomBody = lineSeparator +   
		 "      self.setLocationRandomInside( getGISMap().searchFirst(_t.getValue( \"";
	protected final String stringClassEnd = "\", String.class )) );";
	protected final String setLatLonIndent = lineSeparator +  
		 "      self.setLatLon( ";
	protected final String getValueOpenTwo = "_t.getValue( \"";
	protected final String doubleClassEnd = "\", double.class )";
	/**
	 * Each coordinate argument is either a getValue read or the literal 0.
	 */
	protected final String zeroLiteral = "0";
	
	protected final String commaSpace2 = ", ";
	
	protected final String getValueOpenThree = "_t.getValue( \"";
	protected final String doubleClassEndTwo = "\", double.class )";
	protected final String zeroLiteralTwo = "0";
			
	protected final String closeParenSemi2 = " );";
	protected final String setXYZIndent = lineSeparator +  
		 "      self.setXYZ( ";
	
	protected final String getValueOpenFour = "_t.getValue( \"";
	protected final String doubleClassEndThree = "\", double.class )";
	protected final String zeroLiteralThree = "0";
	
	protected final String commaSpaceTwo = ", ";
	
	protected final String getValueOpenFive = "_t.getValue( \"";
	protected final String doubleClassEndFour = "\", double.class )";
	protected final String zeroLiteralFour = "0";
	protected final String commaSpaceThree = ", ";
	
	protected final String getValueOpenSix = "_t.getValue( \"";
	protected final String doubleClassEndFive = "\", double.class )";
	protected final String zeroLiteralFive = "0";
	protected final String closeParenSemiTwo = " );";
	protected final String elseBlockStart = lineSeparator +  
		 "    } else {";
	
	protected final String setLatLonIndentTwo = lineSeparator +  
		 "    self.setLatLon( ";
	protected final String commaSpaceFour = ", ";
	protected final String closeParenSemiThree = " );";
	protected final String setXYZIndentTwo = lineSeparator +  
		 "    self.setXYZ( ";
	protected final String commaSpaceFive = ", ";
	protected final String commaSpaceSix = ", ";
	protected final String closeParenSemiFour = " );";
	protected final String setRotationIndent = lineSeparator +  
		 "    self.setRotation( ";
	protected final String closeParenSemiFive = " );";
	/**
	 * The coordinates go into _x_xjal, _y_xjal and _z_xjal before a single setXYZ call. Each
	 * closing ';' again starts a new line.
	 */
	protected final String xVarDecl = lineSeparator +   
		 "    double _x_xjal = ";
	protected final String lineSeparatorTen = lineSeparator;
	protected final String spaceCharFourteen = " ";
	
	protected final String yVarDecl = lineSeparator +  
		 ";" + lineSeparator +
		 "    double _y_xjal = ";
	protected final String lineSeparatorEleven = lineSeparator;
	protected final String spaceCharFifteen = " ";
	
	protected final String zVarDecl = lineSeparator +  
		 ";" + lineSeparator +
		 "    double _z_xjal = ";
	protected final String lineSeparatorTwelve = lineSeparator;
	protected final String spaceCharSixteen = " ";
	
	protected final String setXYZCall = lineSeparator +  
		 ";" + lineSeparator +
		 "    self.setXYZ( _x_xjal, _y_xjal, _z_xjal );";
	protected final String xVarDeclTwo = lineSeparator +  
		 "    double _x_xjal = ";
	protected final String lineSeparatorThirteen = lineSeparator;
	protected final String spaceCharSeventeen = " ";
	protected final String yVarDeclTwo = lineSeparator +  
		 ";" + lineSeparator +
		 "    double _y_xjal = ";
	protected final String lineSeparatorFourteen = lineSeparator;
	protected final String spaceCharEighteen = " ";
	protected final String setXYCall = lineSeparator +  
		 ";" + lineSeparator +
		 "    self.setXY( _x_xjal, _y_xjal );";
	protected final String nodeVarDecl = lineSeparator +  
		 "\tINode node_xjal = ";
	protected final String lineSeparatorFifteen = lineSeparator;
	protected final String spaceCharNineteen = " ";
	protected final String setLocationNodeCall = lineSeparator + 
		";" + lineSeparator +  
		 "\tself.setLocationRandomInside( node_xjal );";
	protected final String stringVarDecl = lineSeparator +  
		 "\tString _value = ";
	protected final String lineSeparatorSixteen = lineSeparator;
	protected final String spaceCharTwenty = " ";
	protected final String setLocationSearchCall = lineSeparator + 
		";" + lineSeparator +  
		 "\tself.setLocationRandomInside( getGISMap().searchFirst( _value ) );";
	protected final String closeBraceIndent = lineSeparator + 
		"    }";
	/**
	 * _y_xjal is declared before _x_xjal, and setCell takes y first.
	 */
	protected final String yIntVarDecl = lineSeparator +  
		 "    int _y_xjal = ";
	protected final String lineSeparatorSeventeen = lineSeparator;
	protected final String spaceCharTwentyOne = " ";
	protected final String xIntVarDecl = lineSeparator +  
		 ";" + lineSeparator + 
		 "    int _x_xjal = ";
	protected final String lineSeparatorEighteen = lineSeparator;
	protected final String spaceCharTwentyTwo = " ";
	protected final String setCellCall = lineSeparator +  
		 ";" + lineSeparator +  
		 "    self.setCell( _y_xjal, _x_xjal );";
	protected final String routeProviderVarDecl = lineSeparator +  
		 "\tIRouteProvider _v1_xjal = ";
	protected final String lineSeparatorNineteen = lineSeparator;
	protected final String spaceCharTwentyThree = " ";
	protected final String setRouteProviderCall = ";" + lineSeparator +  
		 "\tself.setRouteProvider( _v1_xjal );";
		 
	/**
	 * Written into the generated code as a comment line that heads the port connection statements.
	 */
	protected final String portConnectionsComment = lineSeparator +  
		 lineSeparator +  
		 "    // Port connections";
	protected final String commentIndentTwo = lineSeparator +  
		 "    // ";
}
