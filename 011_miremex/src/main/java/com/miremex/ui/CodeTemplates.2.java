package com.miremex.ui;

// Text fragments that are joined together to produce generated Java source
public class CodeTemplates extends TemplatesBase {

    /**
     * Every later field concatenates this value, so it must stay the first field; Java rejects an
     * instance initializer that names a field declared below it. The override is read once, when
     * an instance is built, so changing it later leaves existing instances' templates as they
     * were. When the override is null the platform separator is used.
     */
    public final String lineSeparator = CodeTemplates.lineSeparatorOverride != null ? CodeTemplates.lineSeparatorOverride : System.getProperties().getProperty("line.separator");


    //parameters templates
    protected final String Space = " ";
    protected final String StringForParmetersVariable_quoteComma = "\", ";
    protected final String StringForParmetersVariable_newLine = lineSeparator; //could be different on different systems
    protected final String StringForParmetersVariable_space = " ";
    protected final String StringForParmetersVariable_newLine_Comma = lineSeparator + ", ";
    protected final String StringForParmetersVariable_Null = "null, ";
    protected final String StringForParmetersVariable_quote = "\"";
    protected final String StringForAdditionalOptionsVariable_quoteComma_quote = "\", \"";
    protected final String StringForcustomProposalVariable_quoteComma_quote = "\", \"";
    protected final String StringForAdditionalProposalOptionsVariable_quote_paren_semi = "\" );";
    protected final String StringForAdditionalProposalOptionsVariable_newLine = lineSeparator;

    protected final String StringForProposalOptionsVariable_newLine_Comment_slash = lineSeparator + "  // ";
    //insert templates
    protected final String StringForInsertDeclaration_insert_prefix = lineSeparator + "  public Insert ";
    /**
     * Opens a string literal for the name; StringInsertNameTemplate_average closes it, so names
     * with quotes or backslashes must arrive escaped.
     */
    protected final String StringInsertNameTemplate_new = " = new Insert( \"";
    protected final String StringInsertNameTemplate_average = "\", ";
    protected final String StringInsertNameTemplate_newLine = lineSeparator;

    protected final String StringForDatatableTemplate_space = " ";
    protected final String StringForDatatableTemplate_newLine_Comma = lineSeparator + ", ";
    protected final String StringForDatatableTemplate_Null = "null, ";
    protected final String StringForDatatableTemplate_quote = "\"";
    /**
     * Closes the previous literal and opens the column-name array;
     * StringForInsertTemplate_valuesStart closes it with "}" and opens the values array.
     */
    protected final String StringForDatatableTemplate_columnNamesStart = "\", new String[] {";
    protected final String StringForFirstRowTemplate_newLine_quotStart= lineSeparator + "    \"";
    /**
     * Every element gets a trailing comma, including the last; Java array initializers accept
     * that, so the final item needs no special case.
     */
    protected final String StringForRowTemplate_quoteComma = "\",";
    protected final String StringForInsertTemplate_valuesStart = lineSeparator + "  }, new String[] {";
    protected final String StringForInsertTemplate_valueQuoteStart = lineSeparator + "    \"";
    protected final String StringForInsertTemplate_valueQuoteComma = "\",";
    /**
     * Ends with "_" so the element name written next, then
     * StringForInsertTemplate_evaluateValuesCall, forms the call: name "ins" gives
     * "_ins_evaluateValues(values);". The private method built from
     * StringForInsertTemplate_function and StringForTableUpdating_function_prefix must come out
     * with the same name.
     */
    protected final String StringForInsertTemplate_evaluateValuesOverride = lineSeparator + "  } ) {" + lineSeparator + "    @Override" + lineSeparator + "    public void evaluateValues_xjal(Object[] values) {" + lineSeparator + "      _";
    protected final String StringForInsertTemplate_evaluateValuesCall = "_evaluateValues(values);" + lineSeparator + "    }";
    protected final String StringForInsertTemplate_end = lineSeparator + "  };";
    protected final String StringForInsertTemplate_indent = lineSeparator + "  ";
    protected final String StringForInsertTemplate_function = lineSeparator + "  private void _";

    //evaluateValues
    protected final String StringForTableUpdating_function_prefix = "_evaluateValues(Object[] values) {";
    protected final String StringForTableUpdating_function_bracket = lineSeparator + "    values[ ";
    protected final String StringForTableUpdating_function_comma = " ] = ";
    /**
     * The semicolon starts a new line, so a value expression ending in a // line comment cannot
     * swallow it.
     */
    protected final String StringForTableUpdating_function_newLine = lineSeparator + ";";

    protected final String StringForTableUpdating_newLine = lineSeparator + "  }";

    //update templates
    protected final String StringForUpdateTemplate_separator = lineSeparator;
    protected final String StringForUpdateTemplate_comment = lineSeparator + "  // ";
    protected final String StringForUpdateDeclaration_update_prefix = lineSeparator + "  public Update ";
    protected final String StringUpdateNameTemplate_new = " = new Update( \"";
    protected final String StringForUpdateTemplate_quoteComma = "\", ";
    protected final String StringForUpdateTemplate_newLine = lineSeparator;
    protected final String StringForUpdateTemplate_space = " ";
    protected final String StringForDatatableUpdateTemplate_newLine_Comma = lineSeparator + ", ";
    protected final String StringForDatatableUpdateTemplate_Null = "null, ";
    protected final String StringForDatatableUpdateTemplate_quote = "\"";
    protected final String StringForUpdateTemplate_quoteComma_quote_quote = "\", \"";

    protected final String StringForUpdateTemplate_DatatableArrayNames = "\", new String[][] {";

    protected final String StringForUpdateTemplate_newLine_row = lineSeparator + "    { ";
    protected final String StringForUpdateTemplate_rowQuote = "\"";
    protected final String StringForRowUpdateTemplate_quoteComma_quote = "\", ";

    /**
     * Rows follow the same trailing comma rule.
     */
    protected final String StringForUpdateTemplate_row = " },";

    /**
     * Same naming rule for updates: "_" + name + StringForUpdateTemplate_function must match the
     * method opened by StringForUpdateTemplate_function2 and
     * StringForTableUpdating_function_prefix2.
     */
    protected final String StringForUpdateTemplatePos_newLine_quoteComma = lineSeparator + "  } ) {" + lineSeparator + "    @Override" + lineSeparator + "    public void evaluateValues_xjal(Object[] keyValues, Object[][] updateValues) {" + lineSeparator + "      _";
    protected final String StringForUpdateTemplate_function = "_evaluateValues(keyValues, updateValues);" + lineSeparator + "    }";
    protected final String StringForUpdateTemplatePos_newLine_quoteComma2 = lineSeparator + "  };";
    protected final String StringForUpdateTemplate_indent = lineSeparator + "  ";
    protected final String StringForUpdateTemplate_function2 = lineSeparator + "  private void _";

    protected final String StringForTableUpdating_function_prefix2 = "_evaluateValues(Object[] keyValues, Object[][] updateValues) {";
    protected final String StringForTableUpdating_keyValuesArrow = lineSeparator + "    keyValues[ ";
    protected final String StringForTableUpdating_keyValuesAssign = " ] = ";
    protected final String StringForTableUpdating_keyValuesSemicolon = lineSeparator + ";";
    protected final String StringForTableUpdating_columnArrow = lineSeparator + "    updateValues[ ";
    protected final String StringForTableUpdating_rowArrow = " ][ ";
    protected final String StringForTableUpdating_rowOrColumnArrow= " ] = ";
    protected final String StringForTableUpdating_semicoLonArrow = lineSeparator + ";";
    protected final String StringForTableUpdating_bracketArrow = lineSeparator + "  }";
  //end table updates templates

//text files
    protected  final String StringForTextFileTemplatesTemplate_newLine = lineSeparator;
    protected final String StringForTextFileTemplate_comment = lineSeparator + "  // ";
    protected final String StringForTextFileDeclaration_prefix = lineSeparator + "  public TextFile ";
    protected final String StringForTextFileTemplate_new = " = new TextFile( this, \"";
    protected final String StringForTextFileTemplate_quoteComma = "\", ";
    protected final String StringForTextFileTemplate_commaQuote = ", \"";
    protected final String StringForTextFileTemplate_quote = "\"";
    /**
     * Wraps a path literal in a createURL_xjal(...) call; StringForTextFileTemplate_createUrlEnd
     * closes both the literal and the call.
     */
    protected final String StringForTextFileTemplate_createUrlStart = "createURL_xjal(\"";
    protected final String StringForTextFileTemplate_createUrlEnd = "\")";
    protected final String StringForTextFileTemplate_comma = ", ";
    protected  final String StringForTextFileTemplate_null = "null";
    protected final String StringForTextFileTemplate_quoteOpen = "\"";
    protected final String StringForTextFileTemplate_quoteClose = "\"";
    protected final String StringForTextFileTemplate_comma2 = ", ";
    protected final String StringForTextFileTemplate_end = " );";
//end text file

   //excel file
    protected  final String StringForExcelFileTemplate_newLine = lineSeparator;
    protected final String StringForExcelFileTemplate_comment = lineSeparator + "  // ";
    protected final String StringForExcelFileDeclaration_prefix = lineSeparator + "  public ExcelFile ";
    //excel file templates
    protected final String StringForExcelFileTemplatesTemplate_new = " = new ExcelFile( ";
    /**
     * Only a type name can qualify ".this", so a class name must come just before this piece; the
     * result passes that enclosing instance as the first constructor argument.
     */
    protected  final String StringForExcelFileTemplate_quoteComma_quote = ".this, \"";
    protected  final String StringForExcelFileTemplate_quoteComma_quote2 = "\", \"";
    protected  final String StringForExcelFileTemplate_quote_newLine = "\", ";
    protected final String StringForExcelFileTemplate_end = " );";

    //settings
    protected final String StringForVariableTemplate_newLine = lineSeparator;
    protected final String StringForIdentificationComment = lineSeparator + "  // ";
    protected final String StringForIdentificationComment_newLine = lineSeparator;
    /**
     * Ends in "Label." so a constant name must follow before StringAnnotationEnd.
     */
    protected final String StringAnnotationBegin = lineSeparator + "  @MireMexCustomProposalType(MireMexCustomProposalType.Label.";
    protected final String StringAnnotationEnd = ")";
    protected final String StringElementAndCommentSeparation = lineSeparator + "  public ";
    protected final String StringElementAndCommentSeparation_transient = "transient ";
    protected final String StringElementAndCommentSeparation_space = " ";
    protected final String StringCommentAndElementSeparation_newLine =  ";" + lineSeparator;
    protected final String StringCommentDecoratorTop = lineSeparator + "  /**" + lineSeparator + "   * ";
    protected final String StringCommentDecoratorBeforeComment = lineSeparator + "   * <i>";
    protected final String StringCommentDecoratorAfterComment = "</i>" + lineSeparator + "   */";
    protected final String StringCommentDecoratorNewLine = lineSeparator + "  ";

    protected final String StringForSetVariable = lineSeparator + "  public ";
    protected final String StringForSetVariable_variableName = " _";
    /**
     * With StringForSetVariable and StringForSetVariable_variableName this opens "public T
     * _name_DefaultValue_xjal() {"; SetDefaults_assign and SetDefaults_call rely on that exact
     * method name.
     */
    protected final String StringForIsVariableDef = "_DefaultValue_xjal() {" + lineSeparator + "    final ";
    protected final String StringForIsVariableDef_space = " ";
    protected final String StringForThisAssignementExpression = " = this;";
    protected final String StringForReturnExpression =  lineSeparator + "    return ";
    /**
     * "new double[] " must be followed by a braced initializer;
     * StringForHyperArrayExpression_bracket then closes the constructor call.
     */
    protected final String StringForHyperArrayExpression_begin = "new HyperArray( new double[] ";
    protected final String StringForHyperArrayExpression_newLine = lineSeparator;
    protected final String StringForHyperArrayExpression_space =" ";
    protected final String StringForHyperArrayExpression_comma = lineSeparator + ", ";
    protected final String StringForHyperArrayExpression_bracket = " )";
    protected final String StringForHyperArrayExpression_semicolumn =  lineSeparator + ";";

    protected final String StringForHyperArrayExpressionReturn_lineNewAndreturn = lineSeparator + "    return new HyperArray( ";
    protected final String StringForHyperArrayExpressionReturn_paren = " );";

    protected final String StringForIsVariableDefReturn_newLine = lineSeparator + "    return ";
    protected final String StringForIsVariableDefReturn_semicolon = ";";
    protected final String StringForIsVariableDefReturn_end = lineSeparator + "  }" + lineSeparator;

    protected final String Public_double_LineNew =  lineSeparator + "  public double ";
    protected final String LN_Public_double_SetUnitNew_paren_space= "( ";
    protected final String LN_XJAL_ID_SET_RETURN_UNIT_NEW_paren_space = " units ) {" + lineSeparator+"    return ";
    protected final String LN_XJAL_ID_SET_RETURN_UNIT_NEW_Dot = ".convertTo( this.";
    protected final String LN_XJAL_ID_SET_RETURN_UNIT_NEW_comma_space = ", units );"+ lineSeparator +"  }" + lineSeparator + lineSeparator + "  public void set_";
    protected final String LN_XJAL_ID_SET_newLine =  "( double value, ";
    protected final String LN_XJAL_ID_SET_RETURN_SET_UNIT_NEW_paren_space = " units ) {" + lineSeparator+"    set_";
    /**
     * The units setter converts the incoming value and delegates to the plain set_, so the
     * equality check and callbacks still apply.
     */
    protected final String LN_XJAL_ID_SET_RETURN_SET_UNIT_NEW_comma_in = "( units.convertTo( value, ";
    protected final String LN_XJAL_ID_SET_RETURN_SET_UNIT_NEW_paren_space_semicolon_newLine = " ) );" + lineSeparator + "  }" + lineSeparator;

    protected final String LN_Public_void_Setter_Start = lineSeparator + "  public void set_";
    protected final String LN_XJAL_ID_SET_ValueIF_Start = ( "( ");
    /**
     * The early return uses ==, so for object types it compares identity, not equals: an equal but
     * distinct object still fires the change callbacks. For primitives an unchanged value skips
     * them.
     */
    protected final String LN_XJAL_ID_SET_ValueIF_Mid = " value ) {" + lineSeparator + "    if (value == this.";
    protected final String LN_XJAL_ID_SET_ValueIF_End = ") {" + lineSeparator + "      return;" + lineSeparator + "    }" + lineSeparator + "    ";
    protected final String LN_XJAL_ID_SET_Body_Start = " _oldValue_xjal = this.";
    protected final String LN_XJAL_ID_SET_Body_NewLine = ";" + lineSeparator + "    this.";
    protected final String LN_XJAL_ID_SET_Body_Mid = " = value;" + lineSeparator + "    onChange_";
    /**
     * The field is assigned before the per-parameter callback and onChange() run, so both already
     * see the new value; the previous value reaches only onChange_..._xjal, as its argument.
     */
    protected final String LN_XJAL_ID_SET_Body_End = "_xjal( _oldValue_xjal );" + lineSeparator + "    onChange();" + lineSeparator + "  }" + lineSeparator + lineSeparator + "  /**" + lineSeparator + "   * Calls \"On change\" action for parameter ";

    protected final String OnChange_variable_Mid =   ".<br>" + lineSeparator + "   * Note that 'oldValue' in that action will be unavailable if this method is called by user" +lineSeparator+"   * (current parameter value will be passed as 'oldValue').<br>" + lineSeparator + "   * Please call <code>set_";
    protected final String OnChange_variable_End = "()</code> method instead." + lineSeparator + "   */" + lineSeparator + "  protected void onChange_";
    /**
     * The parameterless onChange_ passes the current field value as the old value, matching the
     * note emitted just above it.
     */
    protected final String OnChange_variable_Body_Start = "() {" + lineSeparator + "    onChange_";
    protected final String OnChange_variable_Body_Mid = "_xjal( ";
    protected final String OnChange_variable_Body_End =  " );" + lineSeparator + "  }" + lineSeparator;

    protected final String OnChange_variable_override_indent = lineSeparator + "  ";
    protected final String OnChange_variable_override = lineSeparator + "  protected void onChange_";
    protected final String OnChange_variable_override_Mid = "_xjal( ";
    protected final String OnChange_variable_override_Mid_End = " oldValue ) {";
    /**
     * The override calls super first, so the inherited callback runs before any code appended
     * after it.
     */
    protected final String OnChange_variable_override_super = lineSeparator + "    super.onChange_";
    protected final String OnChange_variable_override_super_Mid = "_xjal( oldValue );";

    protected final String OnChange_variable_override_newLine = lineSeparator;

    protected final String Self_newLine = lineSeparator;
    protected final String Self_space = " ";
    protected final String Self_semicolon = lineSeparator + ";";

    protected final String Index_decl = lineSeparator + "\tint index;";

    /**
     * Opens a nested block so the "self" local declared in it is scoped there and several such
     * blocks can sit in one method; Self_call_mid_end_semicolon closes it.
     */
    protected final String Self_start = lineSeparator + "    {" + lineSeparator + "      ";
    protected final String Self_decl = " self = ";
    protected final String Self_decl_end = ";";

    protected final String Self_call_start = lineSeparator + "      ";
    protected final String Self_call_start_space = " ";
    protected final String Self_call_start_end = ";";

    protected final String Self_call_mid_start = lineSeparator + "      ";
    protected final String Self_call_mid = ".set_";
    protected final String Self_call_mid_end = "( ";
    protected final String Self_call_mid_end_semicolon = " );" + lineSeparator + "    }";

    /**
     * index is reset to 0 before each loop; the declaration from Index_decl must be emitted
     * earlier in the same generated scope or the code will not compile.
     */
    protected final String For_loop_mid = lineSeparator + "    index = 0;" + lineSeparator + "    for ( ";
    protected final String For_loop_mid_mid = " self : ";
    protected final String For_loop_mid_end = " ) {" + lineSeparator + "      ";

    protected final String For_loop_call_start = lineSeparator + "      ";
    protected final String For_loop_call_start_space = " ";
    protected final String For_loop_call_start_end = ";";

    protected final String For_loop_call_mid_start = lineSeparator + "      self.set_";
    protected final String For_loop_call_mid = "( ";
    /**
     * index goes up after each set_ call, so the element visited third sees index 2 in its
     * expression.
     */
    protected final String For_loop_call_mid_end = " );" + lineSeparator + "      index++;" + lineSeparator + "    }";

    protected final String focal_end = "  " + lineSeparator + "  }" + lineSeparator;

    protected final String StringCammentWithPrivateAnnotation_start = lineSeparator + "  @MireMexCustomProposalType(MireMexCustomProposalType.Label.";
    protected final String StringCammentWithPrivateAnnotation_end = ")";

    //function with arguments
    protected final String Function_Public_LN = lineSeparator + "  public ";
    protected final String Function_space = " ";
    protected final String Function_paren = "( ";
    protected final String Function_bodyStart = " ) {" + lineSeparator + "    final ";
    protected final String Function_final_space = " ";
    protected final String Function_thisAssignment = " = this;" + lineSeparator + "    ";
    protected final String Function_return = "return ";
    protected final String Function_HyperArray_begin = "new HyperArray( new double[] ";
    protected final String Function_HyperArray_newLine = lineSeparator;
    protected final String Function_HyperArray_space = " ";
    protected final String Function_HyperArray_comma = lineSeparator + ", ";
    protected final String Function_HyperArray_bracket = " )";
    protected final String Function_HyperArray_semicolon = lineSeparator + ";";
    protected final String Function_semicolon = ";";
    protected final String Function_end = lineSeparator + "  }";

    //function value in units
    protected final String Function_units_Public_LN = lineSeparator + lineSeparator + "  public final double ";
    protected final String Function_units_paren = "( ";
    protected final String Function_units_space = " ";
    protected final String Function_units_bodyStart = " _units ) {" + lineSeparator + "    return ";
    protected final String Function_units_convertTo = ".convertTo( ";
    protected final String Function_units_callOpen = "(";
    /**
     * Closes the call opened by Function_units_callOpen and passes _units on, giving a line like
     * "return u.convertTo( f(a), _units );".
     */
    protected final String Function_units_end = "), _units );" + lineSeparator + "  }";

    //units accessors
    protected final String UnitsForCode_comment = lineSeparator + "  " + lineSeparator + "  /**" + lineSeparator + "   * Internal method. Returns the units used in design-time for setting the code of this parameter (these units may be e.g. used for adaptation of dynamic parameter arguments)" + lineSeparator + "   */";
    protected final String UnitsForCode_indent = lineSeparator + "  ";
    protected final String UnitsForCode_Public_LN = lineSeparator + "  public ";
    protected final String UnitsForCode_name = " getUnitsForCodeOf_";
    protected final String UnitsForCode_bodyStart = "() {" + lineSeparator + "    return ";
    protected final String UnitsForCode_end = ";" + lineSeparator + "  }";
    protected final String UnitsOf_comment = lineSeparator + "  " + lineSeparator + "  /**" + lineSeparator + "   * Internal method. Returns the units of this parameter." + lineSeparator + "   */";
    protected final String UnitsOf_indent = lineSeparator + "  ";
    protected final String UnitsOf_Public_LN = lineSeparator + "  public ";
    protected final String UnitsOf_name = " getUnitsOf_";
    protected final String UnitsOf_bodyStart = "() {" + lineSeparator + "    return ";
    protected final String UnitsOf_end = ";" + lineSeparator + "  }";

    //setParametersToDefaultValues
    protected final String SetDefaults_start = lineSeparator + lineSeparator + "  @Override" + lineSeparator + "  public void setParametersToDefaultValues() {" + lineSeparator + "    super.setParametersToDefaultValues();";
    protected final String SetDefaults_indent = lineSeparator + "    ";
    protected final String SetDefaults_assign = " = _";
    /**
     * Builds "name = _name_DefaultValue_xjal();" after super.setParametersToDefaultValues() has
     * run, so this class's defaults overwrite the superclass's for the same fields.
     */
    protected final String SetDefaults_call = "_DefaultValue_xjal();";
    protected final String SetDefaults_end = lineSeparator + "  }";

    //setParameter
    protected final String SetParameter_start = lineSeparator + lineSeparator + "  @Override" + lineSeparator + "  public boolean setParameter(String _name_xjal, Object _value_xjal, boolean _callOnChange_xjal) {" + lineSeparator + "    switch ( _name_xjal ) {";
    protected final String SetParameter_case = lineSeparator + "    case \"";
    /**
     * With _callOnChange_xjal true the generated code goes through set_, which skips unchanged
     * values and fires callbacks; otherwise the field is assigned directly and no callback runs.
     */
    protected final String SetParameter_caseBody = "\":" + lineSeparator + "      if ( _callOnChange_xjal ) {" + lineSeparator + "        set_";
    protected final String SetParameter_setterOpen = "( ";
    protected final String SetParameter_else = " );" + lineSeparator + "      } else {";
    protected final String SetParameter_assignIndent = lineSeparator + "        ";
    protected final String SetParameter_assign = " = ";
    /**
     * Each matched case returns true; only names that match no case reach the super call in
     * SetParameter_end.
     */
    protected final String SetParameter_caseEnd = ";" + lineSeparator + "      }" + lineSeparator + "      return true;";
    protected final String SetParameter_end = lineSeparator + "    default:" + lineSeparator + "      return super.setParameter( _name_xjal, _value_xjal, _callOnChange_xjal );" + lineSeparator + "    }" + lineSeparator + "  }";

    //getParameter
    protected final String GetParameter_start = lineSeparator + lineSeparator + "  @Override" + lineSeparator + "  public <T> T getParameter(String _name_xjal) {" + lineSeparator + "    Object _result_xjal;" + lineSeparator + "    switch ( _name_xjal ) {";
    protected final String GetParameter_case = lineSeparator + "    case \"";
    protected final String GetParameter_result = "\": _result_xjal = ";
    protected final String GetParameter_break = "; break;";
    /**
     * The cast to T is unchecked; a caller that assigns the result to the wrong type gets a
     * ClassCastException at its own call site, not inside this method. Names no case matches fall
     * through to the superclass.
     */
    protected final String GetParameter_end = lineSeparator + "    default: _result_xjal = super.getParameter( _name_xjal ); break;" + lineSeparator + "    }" + lineSeparator + "    return (T) _result_xjal;" + lineSeparator + "  }";

    //getParameterNames
    protected final String ParameterNames_newLine = lineSeparator;
    protected final String ParameterNames_indent = lineSeparator + "  ";
    /**
     * The generated getter builds the name list once and caches it in a static field, so all
     * instances of the generated class share one array. Inherited names come first, then this
     * class's names in the order the ParameterNames_add pieces are emitted.
     */
    protected final String ParameterNames_start = lineSeparator + "  private static String[] _parameterNames_xjal;" + lineSeparator + lineSeparator + "  @Override" + lineSeparator + "  public String[] getParameterNames() {" + lineSeparator + "    String[] result = _parameterNames_xjal;" + lineSeparator + "    if (result == null) {" + lineSeparator + "      List<String> list = new ArrayList<>( Arrays.asList( super.getParameterNames() ) );";
    protected final String ParameterNames_add = lineSeparator + "      list.add( \"";
    protected final String ParameterNames_addEnd = "\" );";
    /**
     * The cached array itself is returned on every call, so all callers of the generated method
     * get the same array object.
     */
    protected final String ParameterNames_end = lineSeparator + "      result = list.toArray( new String[ list.size() ] );" + lineSeparator + "      _parameterNames_xjal = result;" + lineSeparator + "    }" + lineSeparator + "    return result;" + lineSeparator + "  }";

    //variables
    protected final String Variable_comment = lineSeparator + "  // ";
    protected final String Variable_newLine = lineSeparator;
    protected final String Variable_indent = lineSeparator + "  ";
    protected final String Variable_space = " ";
    protected final String Variable_static = "static ";
    protected final String Variable_final = "final ";
    protected final String Variable_transient = "transient ";
    protected final String Variable_newLine2 = lineSeparator;
    protected final String Variable_space2 = " ";
    protected final String Variable_newLine3 = lineSeparator;
    protected final String Variable_objectType = "Object";
    protected final String Variable_space3 = " ";
    protected final String Variable_assign = " = ";
    protected final String Variable_newLine4 = lineSeparator;
    protected final String Variable_space4 = " ";
    protected final String Variable_semicolonNewLine = lineSeparator + ";";
    protected final String Variable_assign2 = " = ";
    /**
     * Everything after "// " up to the next line break is commented out, so the appended text must
     * not contain a line break and the next piece must start on a new line.
     */
    protected final String Variable_semicolonComment = "; // ";
    protected final String Variable_semicolon = ";";
    protected final String Variable_semicolon2 = ";";

    //collection variables
    protected final String Collection_comment = lineSeparator + lineSeparator + "  // ";
    protected final String Collection_indent = lineSeparator + "  ";
    protected final String Collection_space = " ";
    protected final String Collection_static = "static ";
    protected final String Collection_transient = "transient ";
    protected final String Collection_newLine = lineSeparator;
    protected final String Collection_space2 = " ";
    protected final String Collection_typeArgsOpen = "<";
    protected final String Collection_newLine2 = lineSeparator;
    protected final String Collection_space3 = " ";
    protected final String Collection_typeArgsComma = ", ";
    protected final String Collection_newLine3 = lineSeparator;
    protected final String Collection_space4 = " ";
    protected final String Collection_objectType = "Object";
    protected final String Collection_typeArgsClose = ">";
    protected final String Collection_space5 = " ";
    protected final String Collection_new = " = new ";
    protected final String Collection_constructorEnd = "();";

    //variable generation errors and warnings
    protected final String VariableGenerationErrors_comment = lineSeparator + lineSeparator + "  // ";
    protected final String VariableGenerationErrors_blockStart = lineSeparator + "  {";
    /**
     * The throw sits behind "if (true)" because an instance initializer block that cannot complete
     * normally is a compile error; the if keeps the block formally completable while still failing
     * when the object is created. The message is pasted inside a Java string literal, so it must
     * already be escaped for one; the doubled backslash emits the \n escape, not a raw line break.
     */
    protected final String VariableGenerationErrors_errorStart = lineSeparator + "    if (true) throw new RuntimeException(\"ERROR during variable generation:\\n";
    protected final String VariableGenerationErrors_errorEnd = "\");";
    /**
     * A warning only prints to standard error; construction of the generated object goes on.
     */
    protected final String VariableGenerationErrors_warningStart = lineSeparator + "\tSystem.err.println(\"WARNING during variable generation:\\n";
    protected final String VariableGenerationErrors_warningEnd = "\");";
    protected final String VariableGenerationErrors_blockEnd = lineSeparator + "  }";

    //synthetic HyperArray variable
    protected final String SyntheticVariable_newLine = lineSeparator;
    protected final String SyntheticVariable_comment = lineSeparator + "  /** Synthetic variable */";
    protected final String Public_HyperArray_LineNew =  lineSeparator + "  public HyperArray ";
    protected final String LN_XJAL_ID_SET_RETURN_Array_paren = " = new HyperArray( ";
    protected final String LN_XJAL_ID_SET_RETURN_Array_comma = ", ";
    protected final String LN_XJAL_ID_SET_RETURN_Array_semicolon = " );";

    //javaDoc comment template
    protected final String LN_XJAL_ID_SET_Doc = lineSeparator + "  /**" + lineSeparator + "   * @deprecated use <code>";
    protected final String LN_XJAL_ID_SET_Doc2 = ".copyFrom(...)</code> instead" + lineSeparator + "   */" + lineSeparator + "  @Deprecated" + lineSeparator + "  void set_";
    //javaDoc comment template

    //HyperArray setter
    protected final String LN_XJAL_ID_SET_HyperArray_Start = "( HyperArray ";
    /**
     * Unlike the scalar setter, this one compares with equal(...) rather than ==.
     */
    protected final String LN_XJAL_ID_SET_Mid_Start= " ) {" + lineSeparator + "    if( ";
    protected final String LN_XJAL_ID_SET_Mid = ".equal( this.";
    protected final String LN_XJAL_ID_SET_Mid_Middle = " ) ) {" + lineSeparator + "       return;" + lineSeparator + "    }" + lineSeparator + "    this.";
    /**
     * New contents are copied into the existing HyperArray rather than replacing the reference, so
     * anything else holding this object sees the update.
     */
    protected final String LN_XJAL_ID_SET_End = ".copyFrom( ";
    /**
     * Only the general onChange() fires here; no per-parameter onChange_..._xjal call is emitted.
     */
    protected final String LN_XJAL_ID_SET_End_MID = " );" + lineSeparator + "    onChange();" + lineSeparator + "  }";
    //end HyperArray setter

    //double typed
    protected final String LN_Public_double_ArrayName = lineSeparator + "  public double ";
    protected final String LN_Public_double_ArrayName_semicolon = ";";
}
