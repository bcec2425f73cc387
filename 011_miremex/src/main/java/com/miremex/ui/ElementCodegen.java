/*
 * Generates the Java source that runs the statecharts of one active object class, appending fixed
 * text fragments and verbatim user code to one StringBuffer and returning it as a string. Each
 * final String field holds one fragment, and every fragment containing a line break captures
 * lineSeparator when the instance is built; create(String) controls that value through a static
 * override. generateStatechartsCode writes its output in a fixed order. First come the statechart
 * count constant and one Statechart field per statechart, with getNameOf, getIdOf and
 * executeActionOf overrides. Then come one state enum per statechart with static aliases and
 * history fields, then enterState, exitState and exitInnerStates per statechart, and finally the
 * per-trigger members for timeout, condition, rate and message transitions. User code is bracketed
 * by calls on an ActionCodeWriter that is given the same buffer and the markers list.
 */
package com.miremex.ui;

import com.miremex.codegen.CommonCodegenUtils;
import com.miremex.codegen.markup.ISourceMarker;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.graphical.connections.IConnection;
import com.miremex.objectmodel.elements.graphical.statechart.BaseState;
import com.miremex.objectmodel.elements.graphical.statechart.Branch;
import com.miremex.objectmodel.elements.graphical.statechart.FinalState;
import com.miremex.objectmodel.elements.graphical.statechart.HistoryState;
import com.miremex.objectmodel.elements.graphical.statechart.HistoryStateTypeEnum;
import com.miremex.objectmodel.elements.graphical.statechart.InitialStatePointer;
import com.miremex.objectmodel.elements.graphical.statechart.State;
import com.miremex.objectmodel.elements.graphical.statechart.Statechart;
import com.miremex.objectmodel.elements.graphical.statechart.Transition;
import com.miremex.objectmodel.elements.graphical.statechart.TriggerEnum;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.objectmodel.elements.util.StateChartUtilities;
import com.miremex.objectmodel.elements.util.StatesOnPath;
import com.miremex.objectmodel.support.indication.IndicatorTypeEnum;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Keeps no per-call state: each call to generateStatechartsCode builds its own buffer,
 * ActionCodeWriter and ElementCodeWriter. One instance can therefore serve many calls, as long as
 * the line separator it captured at construction is the one wanted in the output.
 */
public class ElementCodegen extends CodeGeneratorBase
{
  /**
   * Read only by the lineSeparator initializer while an instance is being constructed. create sets
   * it just before new and clears it right after, so a plain new ElementCodegen() falls back to
   * the system property. Because it is static and shared by every thread, create is synchronized
   * so that two callers cannot interleave their set and clear steps.
   */
  protected static String lineSeparatorOverride = null;
  
  /**
   * Fixed once per instance. For example, create("\n") yields "\n" even where the line.separator
   * property is "\r\n", while a null override reads the property. The fragment initializers below
   * read this field, and Java runs instance initializers in textual order, so it has to stay
   * declared above all of them.
   */
  public final String lineSeparator = lineSeparatorOverride == null 
                                          ? System.getProperties().getProperty("line.separator")
                                          : lineSeparatorOverride;

  protected final String emptyString = "";
  /**
   * Like this field, the fields named lineBreak2 to lineBreak36 hold just lineSeparator. Fragments
   * that need a break plus indentation, such as indent4, openBrace or indent6, concatenate the
   * separator with spaces or tabs instead, and their widths set the indentation of the generated
   * code.
   */
  protected final String lineBreakBeforeJavadoc = lineSeparator;
  protected final String javadocBegin = "/**";
  protected final String lineBreakAfterJavadocBegin = lineSeparator;
  protected final String javadocPrefix = " * ";
  protected final String lineBreakAfterJavadocPrefix = lineSeparator;
  protected final String javadocSuffix = " */ ";
  protected final String lineBreakAfterJavadocSuffix = lineSeparator;
  
  protected final String lineBreakBeforeSerialVersionUID = lineSeparator;
  /**
   * Together with serialVersionUIDSuffix this wraps a number into "private static final long
   * serialVersionUID = <n>L;". The L suffix makes the literal a long, so a value above
   * Integer.MAX_VALUE still compiles.
   */
  protected final String serialVersionUIDPrefix = "private static final long serialVersionUID = ";
  protected final String serialVersionUIDSuffix = "L;";
  protected final String lineBreakAfterSerialVersionUID = lineSeparator;
  
  /**
   * Pieces for a generic type argument list: "<", the ", " placed between arguments, and ">". The
   * neighbouring space and line-break fields allow arguments to be placed on separate lines.
   */
  protected final String genericOpenBracket = "<";
  protected final String genericSeparator = ", ";
  protected final String lineBreakAfterGenericOpenBracket = lineSeparator;
  protected final String space1a = " ";
  protected final String lineBreakAfterSpace = lineSeparator;
  protected final String genericCloseBracket = ">";
  protected final String argsSeparator = ", ";
  protected final String space2a = " ";
  
  protected final String valueNamePrefix = ", ";
  protected final String valueNamePrefix2 = ", ";
  protected final String valueNamePrefix3 = ", ";
  protected final String valueNamePrefix4 = ", ";
  protected final String valueNamePrefix5 = ", ";
  
  protected final String indentedLineBreak = lineSeparator + "    ";
  
  protected final String nameOfShapeBlockPrefix = "shape.";
  protected final String nameOfShapeBlockMiddle = "set";
  protected final String openBracket = "(";
  
  protected final String lineBreak2 = lineSeparator;
  protected final String space2b = " ";
  protected final String closeBracketSemicolon = lineSeparator + ");";
  protected final String openBrace = lineSeparator + "    {";
  protected final String indent6 = lineSeparator + "      ";
  /**
   * With openBrace, the getMin()/getMax() fragments and setRangeMethod, this spells a block "{
   * double _min = ...getMin(); double _max = ...getMax(); setRange( _min, _max ); }". The closing
   * brace of that block is carried at the end of setRangeMethod rather than in a separate field.
   */
  protected final String minVarDeclarationPrefix = lineSeparator + "      double _min = ";
  protected final String lineBreak3 = lineSeparator;
  protected final String space3 = " ";
  protected final String semicolon = ";";
  protected final String getMinMethod = "getMin();";
  protected final String indent6b = lineSeparator + "      ";
  protected final String maxVarDeclarationPrefix = lineSeparator + "      double _max = ";
  protected final String lineBreak4 = lineSeparator;
  protected final String space4 = " ";
  protected final String semicolon2 = ";";
  protected final String getMaxMethod = "getMax();";
  protected final String indent6c = lineSeparator + "      ";
  protected final String setRangeMethod = "setRange( _min, _max );" + lineSeparator + "    }";
  
  protected final String indent4 = lineSeparator + "    ";
  
  protected final String nameOfShapeBlockPrefix2 = "shape.";
  protected final String nameOfShapeBlockMiddle2 = "set";
  protected final String openBracket2 = "(";
  protected final String lineBreak5 = lineSeparator;
  protected final String space5 = " ";
  protected final String closeBracketSemicolon2 = lineSeparator + ");";
  /**
   * Declares boolean _visible. setVisibleMethod then passes it to shape.setVisible and opens "if (
   * _visible ) {" without closing it. Any text appended afterwards lands inside that if until a
   * closing fragment such as tabClosingBrace (line break, space, tab, "}") is appended.
   */
  protected final String visibleVarDeclarationPrefix = lineSeparator + "    boolean _visible = ";
  protected final String underscore = "_";
  protected final String visibleSuffix = "_Visible();";
  protected final String lineBreak6 = lineSeparator;
  protected final String space6 = " ";
  protected final String semicolon3 = lineSeparator + ";";
  protected final String indent4b = lineSeparator + "    ";
  protected final String nameOfShapeBlockPrefix3 = "shape.";
  protected final String setVisibleMethod = "setVisible( _visible );" + lineSeparator + " \tif ( _visible ) {";
  /**
   * The three loop fragment sets walk indexPt from 0 while it is below the shape's getNPoints(),
   * calling setPointDx, setPointDy or setPointDz with the index. The value argument goes between
   * "setPointD?( indexPt, " and the closing fragment, which puts ");" on a new line and then
   * closes the loop body.
   */
  protected final String forPrefix2 = lineSeparator + "    for (int indexPt = 0; indexPt < ";
  protected final String nameOfShapeBlockPrefix4 = "shape.";
  protected final String getNPointsMethod = "getNPoints(); indexPt++) {" + lineSeparator + "      ";
  protected final String nameOfShapeBlockPrefix5 = "shape.";
  protected final String setPointDx = "setPointDx( indexPt, ";
  protected final String lineBreak7 = lineSeparator;
  protected final String space7 = " ";
  protected final String semicolon4 = lineSeparator + ");" + lineSeparator + "     }";
  protected final String forPrefix3 = lineSeparator + "    for (int indexPt = 0; indexPt < ";
  protected final String nameOfShapeBlockPrefix6 = "shape.";
  protected final String getNPointsMethod2 = "getNPoints(); indexPt++) {" + lineSeparator + "      ";
  protected final String nameOfShapeBlockPrefix7 = "shape.";
  protected final String setPointDy = "setPointDy( indexPt, ";
  protected final String lineBreak8 = lineSeparator;
  protected final String space8 = " ";
  protected final String semicolon5 = lineSeparator + ");" + lineSeparator + "    }";
  protected final String forPrefix4 = lineSeparator + "    for (int indexPt = 0; indexPt < ";
  protected final String nameOfShapeBlockPrefix8 = "shape.";
  protected final String getNPointsMethod3 = "getNPoints(); indexPt++) {" + lineSeparator + "      ";
  protected final String nameOfShapeBlockPrefix9 = "shape.";
  protected final String setPointDz = "setPointDz( indexPt, ";
  protected final String lineBreak9 = lineSeparator;
  protected final String space9 = " ";
  protected final String semicolon6 = lineSeparator + ");" + lineSeparator + "    }";
  /**
   * Opens a block declaring "double value = " followed by a getValue() call and "int percent = "
   * followed by a getPercent() call. The receiver text "shape." comes from the prefix fields in
   * between, and indentClosingBrace is the matching "}" on its own indented line.
   */
  protected final String openBrace2 = lineSeparator + "    {" + lineSeparator + "      double value = ";
  
  protected final String nameOfShapeBlockPrefix10 = "shape.";
  protected final String getValueMethod = "getValue();" + lineSeparator + "      int percent = ";
  protected final String nameOfShapeBlockPrefix11 = "shape.";
  protected final String getPercentMethod = "getPercent();";
  protected final String indentClosingBrace = lineSeparator + "    }";
  protected final String tabClosingBrace = lineSeparator + " \t}";
  protected final String lineBreak10 = lineSeparator;
  protected final String space10 = " ";
  protected final String semicolonAfterBrace = ";";
  protected final String lineBreak11 = lineSeparator;
  protected final String assignmentEquals = " = ";  
  /**
   * Starts "new HyperArray( new double[] ". closingBracketPlus closes only the constructor's
   * parenthesis, so the array initializer and whatever follows unitsSeparator are appended in
   * between.
   */
  protected final String hyperArrayPrefix = "new HyperArray( new double[] ";
  protected final String lineBreak12 = lineSeparator;
  protected final String space11 = " ";
  protected final String lineBreak13 = lineSeparator;
  protected final String unitsSeparator = ", ";
  protected final String closingBracketPlus = " )";
  protected final String semicolon7 = ";";
  protected final String lineBreak14 = lineSeparator;
  protected final String dotConvertToPrefix = " = ";
  protected final String underscoreConvertToPrefix = ".convertTo( ";
  protected final String underscoreConvertToSuffix = ", ";
  protected final String ConvertToSuffix = " );";
  protected final String semicolon8 = lineSeparator;
  protected final String returnPrefix = "return ";
  protected final String semicolon9 = ";";
  protected final String lineBreak15 = lineSeparator;
  protected final String doublePrefix = "double ";
  protected final String equalsPrefix2 = " = ";
  protected final String lineBreak16 = lineSeparator;
  protected final String space12 = " ";
  protected final String lineBreak17 = lineSeparator;
  protected final String semicolon10 = ";";
  protected final String lineBreak18 = lineSeparator;
  protected final String equalsPrefix3 = " = ";
  protected final String underscoreConvertToPrefix2 = ".convertTo( ";
  protected final String underscoreConvertToSuffix2 = ", ";
  protected final String ConvertToSuffix2 = " );";
  protected final String lineBreak19 = lineSeparator;
  protected final String space13 = " ";
  protected final String equalsPrefix4 = " = ";
  protected final String underscoreNullSemicolon = "null;";
  
  /**
   * Lambda pieces: " -> {", a body declaring "double _value = ", an optional "_value =
   * <x>.convertTo( _value, <y> );" reassignment, "return _value;" and "};". The trailing semicolon
   * means the lambda ends a declaration or assignment statement.
   */
  protected final String lambdaArrow = " -> ";
  protected final String lambdaBodyOpen = "{";
  protected final String lineBreak20 = lineSeparator;
  protected final String valueVarDeclaration = "double _value = ";
  protected final String lineBreak21 = lineSeparator;
  protected final String space14 = " ";
  protected final String lineBreak22 = lineSeparator;
  protected final String semicolon11 = ";";
  protected final String lineBreak23 = lineSeparator;
  protected final String valueAssignment = "_value = ";
  protected final String valueConvertToPrefix = ".convertTo( _value, ";
  protected final String valueConvertToSuffix = " );";
  protected final String lineBreak24 = lineSeparator;
  protected final String returnValue = "return _value;";
  protected final String lambdaBodyClose = "};";
  protected final String lineBreak25 = lineSeparator;
  protected final String space15 = " ";
  protected final String objectTypeName = "Object";
  protected final String tabIndent3 = lineSeparator + "\t\t\t";
  protected final String setCallPrefix = ".set( ";
  protected final String indent8 = lineSeparator + "        ";
  protected final String setterPrefix = "set_";
  protected final String setterOpenBracket = "( ";
  protected final String indent8b = lineSeparator + "        ";
  protected final String equalsPrefix5 = " = ";
  /**
   * Alternative argument texts for a generated setter call, each reading a variable named value:
   * Double.parseDouble(value), Integer.parseInt(value), value as is, String.valueOf(value) or
   * (int) value. Picking one matches the setter's parameter type to the variable's type.
   */
  protected final String parseDoubleValue = "Double.parseDouble(value)";
  protected final String parseIntValue = "Integer.parseInt(value)";
  protected final String plainValue = "value";
  protected final String stringValueOfValue = "String.valueOf(value)";
  protected final String intCastValue = "(int) value";
  protected final String plainValue2 = "value";
  protected final String setterArgsSeparator = ", ";
  protected final String setterCloseBracket = " );";
  protected final String setCallCloseBracket = " );";
  protected final String semicolon12 = ";";
  protected final String commentOpen = " /* ";
  protected final String commentClose = " */";
  protected final String blockOpen = " {";
  protected final String indent10 = lineSeparator + "          ";
  /**
   * Forms "<type> self = this.<name>.get( index );", so the code that follows can use self for the
   * indexed element; closeInlineBlock later puts ";}" on its own line.
   */
  protected final String selfAssignment = " self = this.";
  protected final String getByIndex = ".get( index )";
  protected final String semicolon13 = ";";
  protected final String lineBreak26 = lineSeparator;
  protected final String space16 = " ";
  protected final String closeInlineBlock = lineSeparator + ";}";
  protected final String indent2 = lineSeparator + "  ";
  /**
   * Yields "protected static final Color _<a>_<b> = <value>;" on a new line indented by two
   * spaces, with colorConstantSeparator placed between the two name parts.
   */
  protected final String colorConstantPrefix = lineSeparator + "  protected static final Color _";
  protected final String colorConstantSeparator = "_";
  protected final String equalsPrefix6 = " = ";
  protected final String semicolon14 = ";";
  /**
   * These pieces build an overriding "public void <name>( Object _msg_xjal, Agent _sender_xjal )".
   * Its body calls super.onReceive with both arguments, declares msg and sender as casts of them,
   * and ends with a fireEvent( _msg_xjal ) call before methodClose.
   */
  protected final String overrideAnnotation = lineSeparator + "  @Override";
  protected final String indent2b = lineSeparator + "  ";
  protected final String publicVoidPrefix = lineSeparator + "  public void ";
  protected final String onReceiveParams = "( Object _msg_xjal, Agent _sender_xjal ) {";
  protected final String superOnReceiveCall = lineSeparator + "    super.onReceive( _msg_xjal, _sender_xjal );";
  protected final String indent4c = lineSeparator + "    ";
  protected final String lineBreak27 = lineSeparator;
  protected final String space17 = " ";
  protected final String objectTypeName2 = "Object";
  protected final String msgDeclaration = " msg = ";
  protected final String msgCastOpen = "(";
  protected final String msgCastClose = ") ";
  protected final String msgCastSource = "_msg_xjal;";
  protected final String indent4d = lineSeparator + "    ";
  protected final String senderDeclaration = " sender = ";
  protected final String senderCastOpen = "(";
  protected final String senderCastClose = ") ";
  protected final String senderCastSource = "_sender_xjal;" + lineSeparator + "    ";
  protected final String lineBreak28 = lineSeparator;
  protected final String space18 = " ";
  protected final String indent4e = lineSeparator + "    ";
  protected final String fireEventCall = ".fireEvent( _msg_xjal );";
  protected final String methodClose = lineSeparator + "  }" + lineSeparator;
  protected final String lineBreak29 = lineSeparator;
  protected final String space19 = " ";
  protected final String lineBreak30 = lineSeparator;
  protected final String equalsPrefix7 = " = ";
  protected final String lineBreak31 = lineSeparator;
  protected final String space20 = " ";
  protected final String lineBreak32 = lineSeparator;
  protected final String semicolon15 = ";";
  protected final String lineBreak33 = lineSeparator;
  protected final String equalsPrefix8 = " = ";
  protected final String semicolon16 = ";";
  protected final String lineBreak34 = lineSeparator;
  protected final String equalsPrefix9 = " = ";
  protected final String lineBreak35 = lineSeparator;
  protected final String space21 = " ";
  protected final String lineBreak36 = lineSeparator;
  protected final String semicolon17 = ";";
  protected final String markupSeparator = ", ";
  /**
   * Each segment constructor ends with a comma, so several segments can be listed one after
   * another as elements. The arc form is split over three tab-indented lines, and markupArcZeros
   * appends three literal 0 arguments just before its closing " ),".
   */
  protected final String markupLineStart = lineSeparator + "   new MarkupSegmentLine( ";
  protected final String markupLineSeparator1 = ", ";
  protected final String markupLineSeparator2 = ", ";
  protected final String markupLineSeparator3 = ", ";
  protected final String markupLineSeparator4 = ", ";
  protected final String markupLineSeparator5 = ", ";
  protected final String markupLineEnd = "),";
  protected final String markupArcStart = lineSeparator + "   new MarkupSegmentArc( ";
  protected final String markupArcSeparator1 = ", ";
  protected final String markupArcSeparator2 = ", ";
  protected final String markupArcSeparator3 = ", ";
  protected final String markupArcSeparator4 = ", ";
  protected final String markupArcSeparator5 = ", ";
  protected final String markupArcSeparator6 = ", ";
  protected final String markupArcSeparator7 = ", ";
  protected final String markupArcSeparator8 = ", ";
  protected final String markupArcLineBreak = "," + lineSeparator + "\t\t";
  protected final String markupArcSeparator9 = ", ";
  protected final String markupArcSeparator10 = ", ";
  protected final String markupArcSeparator11 = ", ";
  protected final String markupArcSeparator12 = ", ";
  protected final String markupArcComma = ",";
  protected final String markupArcLineBreak2 = lineSeparator + "\t\t";
  protected final String markupArcSeparator13 = ", ";
  protected final String markupArcSeparator14 = ", ";
  protected final String markupArcSeparator15 = ", ";
  protected final String markupArcSeparator16 = ", ";
  protected final String markupArcLineBreak3 = lineSeparator + "\t\t";
  protected final String markupArcSeparator17 = ", ";
  protected final String markupArcZeros = ", 0, 0, 0";
  protected final String markupArcEnd = " ),";
  
  protected final String internalConstantComment = lineSeparator + "  /** Internal constant, shouldn't be accessed by user */";
  protected final String statechartCountIndent = lineSeparator + "  ";
  protected final String statechartCountDeclaration = lineSeparator + "  protected static final int _STATECHART_COUNT_xjal = ";
  protected final String statechartCountEnd = ";" + lineSeparator;
  /**
   * The next text appended is CodegenMessages.statechartsSectionComment, which therefore lands in the
   * generated code as a line comment.
   */
  protected final String statechartsCommentPrefix = lineSeparator + lineSeparator + "  // ";
  /**
   * With the fragments after it, this gives "public Statechart<EnumType> name = new Statechart<>(
   * this, (short)n );". Here n is the number that StatechartPaths.getMaxOutgoingTransitions
   * returns for that statechart.
   */
  protected final String statechartFieldPrefix = lineSeparator + "  public Statechart<";
  protected final String statechartFieldTypeEnd = "> ";
  protected final String statechartFieldInit = " = new Statechart<>( this, (short)";
  protected final String statechartFieldEnd = " );";
  protected final String getNameOfOverride = lineSeparator + lineSeparator + "  @Override";
  protected final String getNameOfIndent = lineSeparator + "  ";
  /**
   * The generated getNameOf compares _s by identity against each statechart field and returns that
   * field's name as a string literal; unmatched statecharts go to super.getNameOf.
   */
  protected final String getNameOfHeader = lineSeparator + "  public String getNameOf( Statechart _s ) {";
  protected final String getNameOfIf = lineSeparator + "    if(_s == this.";
  protected final String getNameOfReturn = ") return \"";
  protected final String getNameOfReturnEnd = "\";";
  protected final String getNameOfFooter = lineSeparator + "    return super.getNameOf( _s );" + lineSeparator + "  }" + lineSeparator + lineSeparator + "  @Override";
  protected final String getIdOfIndent = lineSeparator + "  ";
  protected final String getIdOfHeader = lineSeparator + "  public int getIdOf( Statechart _s ) {";
  protected final String getIdOfIf = lineSeparator + "    if(_s == this.";
  protected final String getIdOfReturn = ") return ";
  protected final String getIdOfReturnEnd = ";";
  protected final String getIdOfFooter = lineSeparator + "    return super.getIdOf( _s );" + lineSeparator + "  }" + lineSeparator + lineSeparator + "  @Override";
  protected final String executeActionOfIndent = lineSeparator + "  ";
  protected final String executeActionOfHeader = lineSeparator + "  public void executeActionOf( Statechart _s ) {";
  protected final String executeActionOfIf = lineSeparator + "    if( _s == this.";
  protected final String executeActionOfIfEnd = " ) {";
  /**
   * When the entry point has an action, the action block is preceded by "Statechart<EnumType> self
   * = this.<name>;". This lets the user's entry-point code refer to its statechart as self.
   */
  protected final String entrySelfTypePrefix = lineSeparator + "       Statechart<";
  protected final String entrySelfAssignment = "> self = this.";
  protected final String entrySelfEnd = ";" + lineSeparator + "       ";
  protected final String entryActionLineBreak = lineSeparator;
  protected final String entryActionSpace = " ";
  /**
   * The closing ";" sits on its own line so that a trailing // comment in the user action cannot
   * swallow it. It also completes an action that lacks its last semicolon; for example, "init()"
   * becomes "init()" plus a newline and ";".
   */
  protected final String entryActionEnd = lineSeparator + ";";
  protected final String entryEnterAncestor = lineSeparator + "      enterState( ";
  protected final String entryEnterAncestorEnd = ", false );";
  protected final String entryEnterTarget = lineSeparator + "      enterState( ";
  protected final String entryEnterTargetEnd = ", true );";
  protected final String entryErrorPrefix = lineSeparator + "      error( \"";
  /**
   * Written into the generated source when the entry point has no state target, so the problem
   * surfaces as a runtime error call instead of stopping generation.
   */
  protected final String entryErrorSuffix = "\" ); // never happens normally";
  protected final String executeActionOfIfClose = lineSeparator + "      return;" + lineSeparator + "    }";
  /**
   * Ends with "// ", so CodegenMessages.stateEnumsSectionComment, appended next, becomes a comment line.
   */
  protected final String executeActionOfFooter = lineSeparator + "    super.executeActionOf( _s );" + lineSeparator + "  }" + lineSeparator + lineSeparator + "   // ";
  protected final String statechartsFooterIndent = lineSeparator + "   ";
  protected final String stateEnumPrefix = lineSeparator + "  public enum ";
  protected final String stateEnumImplements = " implements IStatechartState<";
  protected final String stateEnumTypeSeparator = ", ";
  protected final String stateEnumOpen = "> {";
  protected final String stateConstantIndent = lineSeparator + "    ";
  /**
   * Each enum constant gets a class body "() { ... }". The body stays empty unless the state has a
   * parent, in which case it overrides getContainerState to return the parent's constant.
   */
  protected final String stateConstantOpen = "() {";
  protected final String containerStateOverride = lineSeparator + "      @Override";
  protected final String containerStateIndent = lineSeparator + "      ";
  protected final String containerStatePublic = lineSeparator + "      public ";
  protected final String containerStateHeader = " getContainerState() {" + lineSeparator + "        return ";
  protected final String containerStateClose = ";" + lineSeparator + "      }";
  protected final String stateConstantClose = lineSeparator + "\t}";
  protected final String stateConstantSeparator = ",";
  protected final String stateConstantsEnd = ";";
  protected final String stateEnumLineBreak = lineSeparator;
  protected final String simpleStatesDeepFieldIndent = lineSeparator + "    ";
  protected final String simpleStatesDeepFieldPrefix = lineSeparator + "    private Collection<";
  protected final String simpleStatesDeepFieldSuffix = "> _simpleStatesDeep_xjal;" + lineSeparator;
  protected final String fullStateFieldIndent = lineSeparator + "    ";
  protected final String fullStateFieldPrefix = lineSeparator + "    private Set<";
  protected final String fullStateFieldSuffix = "> _fullState_xjal;" + lineSeparator;
  protected final String statesInsideFieldIndent = lineSeparator + "    ";
  protected final String statesInsideFieldPrefix = lineSeparator + "    private Set<";
  protected final String statesInsideFieldSuffix = "> _statesInside_xjal;" + lineSeparator + lineSeparator + "    @Override";
  protected final String simpleStatesDeepMethodIndent = lineSeparator + "    ";
  protected final String simpleStatesDeepMethodPrefix = lineSeparator + "    public Collection<";
  protected final String simpleStatesDeepMethodHeader = "> getSimpleStatesDeep() {" + lineSeparator + "      Collection<";
  /**
   * Lazy caching in the generated enum: on the first call the cached field is null, so
   * calculateAllSimpleStatesDeep() fills it. Later calls return the same stored collection, and
   * the fullState and statesInside bodies repeat the pattern.
   */
  protected final String simpleStatesDeepMethodBody = "> result = _simpleStatesDeep_xjal;" + lineSeparator
      + "      if (result == null) {" + lineSeparator
      + "        _simpleStatesDeep_xjal = result = calculateAllSimpleStatesDeep();" + lineSeparator
      + "      }" + lineSeparator + "      return result;" + lineSeparator + "    }" + lineSeparator
      + "    " + lineSeparator + "    @Override" + lineSeparator + "    public Set<";
  protected final String fullStateMethodHeader = "> getFullState() {" + lineSeparator + "      Set<";
  protected final String fullStateMethodBody = "> result = _fullState_xjal;" + lineSeparator
      + "      if (result == null) {" + lineSeparator
      + "        _fullState_xjal = result = calculateFullState();" + lineSeparator + "      }" + lineSeparator
      + "      return result;" + lineSeparator + "    }" + lineSeparator + "    " + lineSeparator
      + "    @Override";
  protected final String statesInsideMethodIndent = lineSeparator + "    ";
  protected final String statesInsideMethodPrefix = lineSeparator + "    public Set<";
  protected final String statesInsideMethodHeader = "> getStatesInside() {" + lineSeparator + "      Set<";
  protected final String statesInsideMethodBody = "> result = _statesInside_xjal;" + lineSeparator
      + "      if (result == null) {" + lineSeparator
      + "        _statesInside_xjal = result = calculateStatesInside();" + lineSeparator + "      }"
      + lineSeparator + "      return result;" + lineSeparator + "    }" + lineSeparator + lineSeparator
      + "    @Override";
  protected final String getStatechartMethodIndent = lineSeparator + "    ";
  protected final String getStatechartMethodPrefix = lineSeparator + "    public Statechart<";
  protected final String getStatechartMethodHeader = "> getStatechart( ";
  protected final String getStatechartMethodBody = " _a ) {" + lineSeparator + "      return _a.";
  protected final String stateEnumClose = ";" + lineSeparator + "    }" + lineSeparator + "  }";
  /**
   * Each state also gets a class-level alias "public static final EnumType Name = EnumType.Name;".
   * The alias lets the state be referred to without the enum prefix, and the annotation marks it
   * as a static element for proposals.
   */
  protected final String stateStaticConstantPrefix = lineSeparator
      + "  @MireMexCustomProposalPriority(type = MireMexCustomProposalPriority.Type.STATIC_ELEMENT)"
      + lineSeparator + "  public static final ";
  protected final String stateStaticConstantSpace = " ";
  protected final String stateStaticConstantEquals = " = ";
  protected final String stateStaticConstantDot = ".";
  protected final String stateStaticConstantEnd = ";";
  protected final String historyFieldsLineBreak = lineSeparator;
  protected final String shallowHistoryIndent = lineSeparator + "  ";
  protected final String shallowHistoryPrivate = lineSeparator + "  private ";
  protected final String shallowHistoryNamePrefix = " _";
  protected final String shallowHistoryNameSuffix = "_shallowHistory = ";
  protected final String shallowHistoryEnd = ";";
  /**
   * Used when the state has no usable initial pointer: the field is initialised to the state
   * itself and the statement is closed by ";". The following "// " turns
   * CodegenMessages.noInitialStateComment into a line comment.
   */
  protected final String shallowHistoryDefaultComment = "; // ";
  protected final String deepHistoryIndent = lineSeparator + "  ";
  protected final String deepHistoryPrivate = lineSeparator + "  private ";
  protected final String deepHistoryNamePrefix = " _";
  protected final String deepHistoryNameSuffix = "_deepHistory = ";
  protected final String deepHistoryEnd = ";";
  protected final String deepHistoryDefaultComment = "; // ";
  protected final String enterStateLineBreak = lineSeparator;
  /**
   * Initial-pointer actions are wrapped in their own braces so that variables declared by user
   * code stay local. The closing ";}" starts on a new line for the same reason as the other action
   * closers.
   */
  protected final String ispActionOpen = lineSeparator + "           {";
  protected final String ispActionLineBreak = lineSeparator;
  protected final String ispActionSpace = " ";
  protected final String ispActionClose = lineSeparator + ";}";
  protected final String ispEnterState = lineSeparator + "           enterState( ";
  protected final String ispEnterStateEnd = ", false );";
  protected final String ispEnterTarget = lineSeparator + "           enterState( ";
  protected final String ispEnterTargetEnd = ", true );";
  protected final String ispNoTargetErrorPrefix = lineSeparator + "           error( \"";
  protected final String ispNoTargetErrorSuffix = "\" ); // never happens normally";
  protected final String ispInvalidErrorPrefix = lineSeparator + "           error( \"";
  protected final String ispInvalidErrorSuffix = "\" ); // never happens normally";
  protected final String ispMissingErrorPrefix = lineSeparator + "           error( \"";
  protected final String ispMissingErrorSuffix = "\" ); // never happens normally";
  protected final String transitionEnterState = lineSeparator + "          enterState( ";
  protected final String transitionEnterStateEnd = ", false );";
  protected final String transitionNoTargetErrorPrefix = lineSeparator + "          error( \"";
  /**
   * Unlike the initial-pointer error fragments, this suffix carries no trailing comment. A missing
   * transition target reached from a branch or initial pointer becomes an error(...) call at run
   * time.
   */
  protected final String transitionNoTargetErrorSuffix = "\" );";
  protected final String transitionEnterTarget = lineSeparator + "          enterState( ";
  protected final String transitionEnterTargetEnd = ", true );";
  protected final String transitionExitState = lineSeparator + "          exitState( ";
  /**
   * States exited along a transition path are exited with a null transition and false for _source,
   * so their own outgoing transitions are all cancelled (see simpleExitCancelIf).
   */
  protected final String transitionExitStateEnd = ", null, false );";
  protected final String transitionActionOpen = lineSeparator + "          {";
  protected final String transitionActionLineBreak = lineSeparator;
  protected final String transitionActionSpace = " ";
  protected final String transitionActionClose = lineSeparator + ";}";
  protected final String triggerFieldPrefix = lineSeparator + "  public ";
  protected final String triggerFieldSpace = " ";
  protected final String triggerFieldInit = " = new ";
  protected final String triggerFieldEnd = "( this );";
  protected final String triggerFieldsLineBreak = lineSeparator;
  protected final String triggerGetNameOfOverride = lineSeparator + "  @Override";
  protected final String triggerGetNameOfIndent = lineSeparator + "  ";
  protected final String triggerGetNameOfHeader = lineSeparator + "  public String getNameOf( ";
  protected final String triggerGetNameOfParam = " _t ) {";
  protected final String triggerGetNameOfIf = lineSeparator + "    if ( _t == ";
  protected final String triggerGetNameOfReturn = " ) return \"";
  protected final String triggerGetNameOfReturnEnd = "\";";
  protected final String triggerGetNameOfFooter = lineSeparator + "    return super.getNameOf( _t );" + lineSeparator + "  }" + lineSeparator;
  protected final String getStatechartOfOverride = lineSeparator + "  @Override";
  protected final String getStatechartOfIndent = lineSeparator + "  ";
  protected final String getStatechartOfHeader = lineSeparator + "  public Statechart getStatechartOf( ";
  protected final String getStatechartOfParam = " _t ) { ";
  protected final String getStatechartOfIf = lineSeparator + "    if ( _t == ";
  protected final String getStatechartOfReturn = " ) return ";
  protected final String getStatechartOfReturnEnd = ";";
  protected final String getStatechartOfFooter = lineSeparator + "    return super.getStatechartOf( _t );" + lineSeparator + "  }" + lineSeparator;
  protected final String testGuardOfOverride = lineSeparator + "  @Override";
  protected final String testGuardOfIndent = lineSeparator + "  ";
  protected final String testGuardOfHeader = lineSeparator + "  public boolean testGuardOf( ";
  protected final String testGuardOfParam = " _t ) {";
  protected final String testGuardOfIf = lineSeparator + "    if ( _t == ";
  protected final String testGuardOfReturn = " ) return ";
  protected final String testGuardOfLineBreak = lineSeparator;
  protected final String testGuardOfSpace = " ";
  protected final String testGuardOfReturnEnd = lineSeparator + ";";
  protected final String testGuardOfFooter = lineSeparator + "    return super.testGuardOf(  _t );" + lineSeparator + "  }" + lineSeparator;
  protected final String triggerExecuteActionOfOverride = lineSeparator + "  @Override";
  protected final String triggerExecuteActionOfIndent = lineSeparator + "  ";
  protected final String triggerExecuteActionOfHeader = lineSeparator + "  public void executeActionOf( ";
  protected final String triggerExecuteActionOfSelfParam = " self";
  /**
   * Only the message trigger adds the Object _msg parameter. The call to super.executeActionOf
   * must add or omit the matching argument the same way, which triggerExecuteActionOfSuperMsgArg
   * does under the same condition.
   */
  protected final String triggerExecuteActionOfMsgParam = ", Object _msg";
  protected final String triggerExecuteActionOfParamsEnd = " ) {";
  protected final String triggerExecuteActionOfIf = lineSeparator + "    if ( self == ";
  protected final String triggerExecuteActionOfIfEnd = " ) {";
  protected final String transitionErrorPrefix = lineSeparator + "      throw new RuntimeException( \"";
  protected final String transitionErrorSuffix = "\" );";
  protected final String sourceExitState = lineSeparator + "      exitState( ";
  /**
   * The source state is exited with the firing transition self and true for _source. In its
   * exitState case, the cancel guard therefore keeps that one transition alive while cancelling
   * the state's other outgoing transitions.
   */
  protected final String sourceExitStateEnd = ", self, true );";
  protected final String sourceExitInnerStates = lineSeparator + "      exitInnerStates( ";
  protected final String sourceExitInnerStatesEnd = " );";
  protected final String exitedStateExit = lineSeparator + "      exitState( ";
  protected final String exitedStateExitEnd = ", self, false );";
  protected final String transitionActionBlockOpen = lineSeparator + "      {";
  protected final String messageCastIndent = lineSeparator + "        ";
  /**
   * With messageCastIndent this declares "Type msg = (Type) _msg;" inside the action block, so the
   * user's transition action can read the message with its declared type.
   */
  protected final String messageCastDeclaration = " msg = (";
  protected final String messageCastEnd = ") _msg;";
  protected final String transitionActionBlockLineBreak = lineSeparator;
  protected final String transitionActionBlockSpace = " ";
  protected final String transitionActionBlockClose = lineSeparator + ";}";
  protected final String internalTransitionRestartIndent = lineSeparator + "      ";
  protected final String internalTransitionRestart = ".start();";
  protected final String triggerExecuteActionOfReturn = lineSeparator + "      return;";
  protected final String triggerExecuteActionOfIfClose = lineSeparator + "    }";
  protected final String triggerExecuteActionOfSuperCall = lineSeparator + "    super.executeActionOf( self";
  protected final String triggerExecuteActionOfSuperMsgArg = ", _msg";
  protected final String triggerExecuteActionOfFooter = " );" + lineSeparator + "  }";
  protected final String enterStateIndent = lineSeparator + "  ";
  protected final String enterStateHeader = lineSeparator + "  private void enterState( ";
  /**
   * Generated enterState takes the state constant and a flag, then switches on the constant.
   * _destination is true only for the final state of a path, and composite states use it to decide
   * whether to follow their initial pointer.
   */
  protected final String enterStateSwitch = " self, boolean _destination ) {" + lineSeparator + "    switch( self ) {";
  protected final String enterStateCase = lineSeparator + "      case ";
  protected final String enterStateCaseEnd = ":";
  protected final String enterStateLogPrefix = lineSeparator + "  \t    logToDBEnterState(";
  protected final String enterStateLogSuffix = ", self);";
  protected final String stateTypeCommentPrefix = lineSeparator + "        // (";
  protected final String stateTypeCommentSuffix = ")";
  protected final String simpleStateActivationIndent = lineSeparator + "        ";
  /**
   * Only simple and final states call setActiveState_xjal; composite states are never recorded as
   * active, because the walk always continues to a simple or pseudo state.
   */
  protected final String simpleStateActivation = ".setActiveState_xjal( ";
  protected final String simpleStateActivationEnd = " );";
  protected final String simpleEntryActionOpen = lineSeparator + "        {";
  protected final String simpleEntryActionLineBreak = lineSeparator;
  protected final String simpleEntryActionSpace = " ";
  protected final String simpleEntryActionClose = lineSeparator + ";}";
  protected final String simpleShallowHistoryPrefix = lineSeparator + "        _";
  protected final String simpleShallowHistorySuffix = "_shallowHistory = self;";
  protected final String simpleDeepHistoryPrefix = lineSeparator + "        _";
  protected final String simpleDeepHistorySuffix = "_deepHistory = self;";
  protected final String simpleTransitionStartIndent = lineSeparator + "        ";
  protected final String simpleTransitionStart = ".start();";
  protected final String compositeEntryActionOpen = lineSeparator + "        {";
  protected final String compositeEntryActionLineBreak = lineSeparator;
  protected final String compositeEntryActionSpace = " ";
  protected final String compositeEntryActionClose = lineSeparator + ";}";
  protected final String compositeShallowHistoryPrefix = lineSeparator + "        _";
  protected final String compositeShallowHistorySuffix = "_shallowHistory = self;";
  protected final String compositeTransitionStartIndent = lineSeparator + "        ";
  protected final String compositeTransitionStart = ".start();";
  /**
   * A composite entered as an intermediate ancestor gets false and skips its initial pointer,
   * because the path already names the inner state. Entered as the destination, it gets true and
   * runs its initial pointer to pick a child.
   */
  protected final String destinationCheckOpen = lineSeparator + "        if ( _destination ) {";
  protected final String destinationCheckClose = lineSeparator + "        }";
  protected final String enterStateReturn = lineSeparator + "        return;";
  protected final String pseudoStateCommentPrefix = lineSeparator + "        // (";
  protected final String pseudoStateCommentSuffix = ")";
  protected final String branchActionOpen = lineSeparator + "        {";
  protected final String branchActionLineBreak = lineSeparator;
  protected final String branchActionSpace = " ";
  protected final String branchActionClose = lineSeparator + ";}";
  protected final String branchConditionIf = lineSeparator + "        if ( ";
  protected final String branchConditionLineBreak = lineSeparator;
  protected final String branchConditionSpace = " ";
  protected final String branchConditionLineBreak2 = lineSeparator;
  protected final String branchConditionTrue = " true";
  /**
   * The condition is followed by "{ // <transition name>", so each branch arm in the generated
   * code is labelled with the transition it takes.
   */
  protected final String branchConditionOpen = " ) { // ";
  protected final String branchConditionReturn = lineSeparator + "          return;" + lineSeparator + "        }";
  protected final String branchNoDefaultErrorPrefix = lineSeparator + "        throw new RuntimeException( \"";
  protected final String branchNoDefaultErrorSuffix = "\" );";
  protected final String branchMultipleDefaultErrorPrefix = lineSeparator + "        throw new RuntimeException( \"";
  protected final String branchMultipleDefaultErrorSuffix = "\" );";
  protected final String branchDefaultCommentPrefix = lineSeparator + "        // ";
  protected final String branchDefaultCommentSuffix = " (default)";
  protected final String branchDefaultReturn = lineSeparator + "        return;";
  protected final String historyActionOpen = lineSeparator + "        {";
  protected final String historyActionLineBreak = lineSeparator;
  protected final String historyActionSpace = " ";
  protected final String historyActionClose = lineSeparator + ";}";
  protected final String historyNoParentErrorPrefix = lineSeparator + "        error( \"";
  protected final String historyNoParentErrorSuffix = "\" );";
  protected final String shallowHistoryEnterPrefix = lineSeparator + "        enterState( _";
  /**
   * Re-enters whatever state the parent's _shallowHistory field last recorded, as a destination.
   * If that is a composite, its own initial pointer then runs.
   */
  protected final String shallowHistoryEnterSuffix = "_shallowHistory, true );" + lineSeparator + "        return;";
  protected final String deepHistorySwitchPrefix = lineSeparator + "        switch( _";
  protected final String deepHistorySwitchSuffix = "_deepHistory ) {";
  protected final String deepHistoryCase = lineSeparator + "          case ";
  protected final String deepHistoryCaseEnd = ":";
  protected final String deepHistoryEnterState = lineSeparator + "            enterState( ";
  protected final String deepHistoryEnterStateEnd = ", false );";
  protected final String deepHistoryBreak = lineSeparator + "            break;";
  protected final String deepHistorySwitchClose = lineSeparator + "        }";
  protected final String deepHistoryEnterPrefix = lineSeparator + "         enterState( _";
  /**
   * After the switch has entered the intermediate states for the recorded leaf, the leaf itself is
   * entered as the destination.
   */
  protected final String deepHistoryEnterSuffix = "_deepHistory, true );" + lineSeparator + "        return;";
  protected final String finalStateActivationIndent = lineSeparator + "        ";
  protected final String finalStateActivation = ".setActiveState_xjal( ";
  protected final String finalStateActivationEnd = " );";
  protected final String finalStateDestroyIndent = lineSeparator + "        ";
  /**
   * In the generated code, the final state is first made active, then onDestroy() is called on the
   * statechart, and only then is the final state's action run.
   */
  protected final String finalStateDestroy = ".onDestroy();";
  protected final String finalActionOpen = lineSeparator + "        {";
  protected final String finalActionLineBreak = lineSeparator;
  protected final String finalActionSpace = " ";
  protected final String finalActionClose = lineSeparator + ";}";
  protected final String finalStateReturn = lineSeparator + "        return;";
  protected final String enterStateDefault = lineSeparator + "      default:" + lineSeparator + "        return;" + lineSeparator + "    }";
  protected final String enterStateClose = lineSeparator + "  }";
  protected final String exitStateLineBreak = lineSeparator;
  protected final String exitStateIndent = lineSeparator + "  ";
  protected final String exitStateHeader = lineSeparator + "  private void exitState( ";
  /**
   * Generated exitState receives the state constant, the transition being taken (or null) and
   * whether this state is that transition's source.
   */
  protected final String exitStateSwitch = " self, Transition _t, boolean _source ) {" + lineSeparator + "    switch( self ) {";
  protected final String exitStateCase = lineSeparator + "      case ";
  protected final String exitStateCaseEnd = ": ";
  protected final String exitStateLogPrefix = lineSeparator + "  \t    logToDBExitState(";
  protected final String exitStateLogMiddle = ", self);" + lineSeparator + "  \t    logToDB(";
  protected final String exitStateLogSuffix = ", _t, self);";
  protected final String simpleExitCommentPrefix = lineSeparator + "      // (";
  protected final String simpleExitCommentSuffix = ")";
  /**
   * Forms "if ( !_source || _t != T ) T.cancel();" per outgoing transition. For example, if A has
   * t1 and t2 and is exited as the source of t1, only t2 is cancelled; exited for any other reason
   * (_source false), both are cancelled.
   */
  protected final String simpleExitCancelIf = lineSeparator + "        if ( !_source || _t != ";
  protected final String simpleExitCancelIfEnd = ") ";
  protected final String simpleExitCancel = ".cancel();";
  protected final String simpleExitActionOpen = lineSeparator + "        {";
  protected final String simpleExitActionLineBreak = lineSeparator;
  protected final String simpleExitActionSpace = " ";
  protected final String simpleExitActionClose = lineSeparator + ";}";
  protected final String simpleExitReturn = lineSeparator + "        return;";
  protected final String compositeExitCommentPrefix = lineSeparator + "      // (";
  /**
   * The composite case adds "if ( _source ) exitInnerStates(self);". When a composite is the
   * source of a transition, its active descendants are exited first, innermost first, before its
   * own outgoing transitions are cancelled and its exit action runs.
   */
  protected final String compositeExitCommentSuffix = ")" + lineSeparator + "        if ( _source ) exitInnerStates(self);";
  protected final String compositeExitCancelIf = lineSeparator + "        if ( !_source || _t != ";
  protected final String compositeExitCancelIfEnd = " ) ";
  protected final String compositeExitCancel = ".cancel();";
  protected final String compositeExitActionOpen = lineSeparator + "        {";
  protected final String compositeExitActionLineBreak = lineSeparator;
  protected final String compositeExitActionSpace = " ";
  protected final String compositeExitActionClose = lineSeparator + ";}";
  protected final String compositeExitReturn = lineSeparator + "        return;";
  protected final String exitStateDefault = lineSeparator + "      default:" + lineSeparator + "        return;" + lineSeparator + "    }";
  protected final String exitStateClose = lineSeparator + "  }";
  protected final String exitInnerStatesHeader = lineSeparator + lineSeparator + "  @MireMexInternalCodegenAPI" + lineSeparator + "  private void exitInnerStates( ";
  protected final String exitInnerStatesParam = " _destination ) {";
  protected final String exitInnerStatesIndent = lineSeparator + "    ";
  protected final String exitInnerStatesVariable = " _state = ";
  /**
   * The generated walk starts at the statechart's active simple state and exits states upward via
   * getContainerState until it reaches _destination. For example, with C active inside B inside A,
   * exitInnerStates(A) exits C, then B, and stops at A.
   */
  protected final String exitInnerStatesBody = ".getActiveSimpleState();" + lineSeparator
      + "    while( _state != _destination ) {" + lineSeparator + "\t\t\texitState( _state, null, false );"
      + lineSeparator + "\t\t\t_state = _state.getContainerState();" + lineSeparator + "\t\t}" + lineSeparator
      + "\t}";
  protected final String triggerMethodsIndent = lineSeparator + "  ";
  protected final String evaluateTimeoutOfOverride = lineSeparator + "  @Override";
  protected final String evaluateTimeoutOfIndent = lineSeparator + "  ";
  /**
   * Declares double _value once at the top of the method. Each transition's if-block assigns it
   * through ElementCodeWriter.appendTriggerValue and then returns it via evaluateTimeoutOfReturn.
   */
  protected final String evaluateTimeoutOfHeader = lineSeparator + "  public double evaluateTimeoutOf( TransitionTimeout _t ) {" + lineSeparator + "    double _value;";
  protected final String evaluateTimeoutOfIf = lineSeparator + "    if ( _t == ";
  protected final String evaluateTimeoutOfIfEnd = " ) {";
  protected final String evaluateTimeoutOfReturn = lineSeparator + "      return _value;" + lineSeparator + "    }";
  protected final String evaluateTimeoutOfFooter = lineSeparator + "    return super.evaluateTimeoutOf( _t );" + lineSeparator + "  }" + lineSeparator;
  protected final String testConditionOfOverride = lineSeparator + "  @Override";
  protected final String testConditionOfIndent = lineSeparator + "  ";
  protected final String testConditionOfHeader = lineSeparator + "  public boolean testConditionOf( TransitionCondition _t ) {";
  protected final String testConditionOfIf = lineSeparator + "    if ( _t == ";
  protected final String testConditionOfReturn = " ) return ";
  protected final String testConditionOfLineBreak = lineSeparator;
  protected final String testConditionOfSpace = " ";
  protected final String testConditionOfReturnEnd = lineSeparator + ";";
  protected final String testConditionOfFooter = lineSeparator + "    return super.testConditionOf( _t );" + lineSeparator + "  }" + lineSeparator;
  protected final String evaluateRateOfOverride = lineSeparator + "  @Override";
  protected final String evaluateRateOfIndent = lineSeparator + "  ";
  protected final String evaluateRateOfHeader = lineSeparator + "  public double evaluateRateOf( TransitionRate _t ) {" + lineSeparator + "    double _value;";
  protected final String evaluateRateOfIf = lineSeparator + "    if ( _t == ";
  protected final String evaluateRateOfIfEnd = " ) {";
  protected final String evaluateRateOfReturn = lineSeparator + "      return _value;" + lineSeparator + "    }";
  protected final String evaluateRateOfFooter = lineSeparator + "    return super.evaluateRateOf( _t );" + lineSeparator + "  }" + lineSeparator;
  protected final String testMessageOfOverride = lineSeparator + "  @Override";
  protected final String testMessageOfIndent = lineSeparator + "  ";
  protected final String testMessageOfHeader = lineSeparator + "  public boolean testMessageOf( TransitionMessage _t, Object _msg ) {";
  protected final String testMessageOfIf = lineSeparator + "    if ( _t == ";
  protected final String testMessageOfIfEnd = " ) {";
  /**
   * An arrival transition matches only a message that is identical, by reference, to
   * _ARRIVAL_message_xjal; no type check or filter is applied.
   */
  protected final String arrivalMessageCheck = lineSeparator + "      return _msg == _ARRIVAL_message_xjal;";
  protected final String messageInstanceOfCheck = lineSeparator + "      if ( !(_msg instanceof ";
  protected final String messageInstanceOfCheckEnd = ") )" + lineSeparator + "        return false;";
  protected final String messageTypeIndent = lineSeparator + "      ";
  protected final String messageTypeLineBreak = lineSeparator;
  protected final String messageTypeSpace = " ";
  /**
   * Begins with a line break, so the generated declaration reads "Type" (inside markers) followed
   * by a newline and "msg = (Type) _msg;". This is one declaration split over two lines, which
   * Java accepts.
   */
  protected final String messageCastPrefix = lineSeparator + "msg = (";
  protected final String messageCastSuffix = ") _msg;";
  protected final String equalsFilterPrefix = lineSeparator + "      Object _g = ";
  protected final String equalsFilterLineBreak = lineSeparator;
  protected final String equalsFilterSpace = " ";
  /**
   * The equalsTo filter evaluates the user expression into Object _g and returns msg.equals( _g ),
   * so msg is the receiver of equals and the expression result is its argument.
   */
  protected final String equalsFilterSuffix = lineSeparator + ";" + lineSeparator + "      return msg.equals( _g );";
  protected final String satisfiesFilterPrefix = lineSeparator + "      boolean _g = ";
  protected final String satisfiesFilterLineBreak = lineSeparator;
  protected final String satisfiesFilterSpace = " ";
  /**
   * The satisfies filter stores the user expression in boolean _g and returns it. The expression's
   * ";" is on its own line for the same line-comment reason as elsewhere.
   */
  protected final String satisfiesFilterSuffix = lineSeparator + ";" + lineSeparator + "      return _g;";
  protected final String unconditionalFilterReturn = lineSeparator + "      return true;";
  protected final String testMessageOfIfClose = lineSeparator + "    }";
  protected final String testMessageOfFooter = lineSeparator + "    return super.testMessageOf( _t, _msg );" + lineSeparator + "  }";

  /**
   * Synchronized on the class, so the static override is set, read by exactly one constructor and
   * cleared before another thread can change it. The returned instance keeps the chosen separator
   * permanently.
   */
  public static synchronized ElementCodegen create(String lineSeparator)
  {
    lineSeparatorOverride = lineSeparator;
    ElementCodegen res = new ElementCodegen();
    lineSeparatorOverride = null;
    return res;
  }

  /**
   * Returns the separator captured at construction, so code in CodeGeneratorBase that asks for it
   * matches the fragments defined here.
   */
  @Override
  protected String getLineSeparator()
  {
    return lineSeparator;
  }

  /**
   * Builds all statechart code for one class. statechartsWithArrival is an output: each statechart
   * with at least one arrival transition is added to it once. ag, when non-null, offsets the count
   * and ids by its _STATECHART_COUNT_xjal, and aoc's name types the enums and the getStatechart
   * parameter. A null ag gives plain numbers.
   */
  public String generateStatechartsCode(
      final List<Statechart> statecharts, 
      final List<Statechart> statechartsWithArrival,
      final Model model,
      final ActiveObjectClass aoc,
      final ActiveObjectClass ag,
      final List<ISourceMarker> markers,
      final long timestamp)
  {
    // The single output buffer; the local writer classes and both code writers below append into
    // it, so the order of calls is the order of the generated text.
    final StringBuffer sb = new StringBuffer();
    
    class Checkpoint {
      int pos = 0;
      boolean kept = false;
      
      void reset() {
        pos = sb.length();
        kept = false;
      }
      
      void keep() {
        kept = true;
      }
      
      boolean rollbackIfNotKept() {
        boolean result = kept;
        if (!kept) {
          sb.delete(pos, sb.length());
        }
        reset();
        return result;
      }
    }
    
    new Checkpoint(); 
    // Both writers receive sb. elementWriter is also given actionWriter, so the marker bracketing
    // is shared between code written directly here and code written through elementWriter.
    final ActionCodeWriter actionWriter = new ActionCodeWriter(this, sb, markers, timestamp, model);
    final ElementCodeWriter elementWriter = new ElementCodeWriter(this, sb, actionWriter, timestamp, markers);
    // Example: with ag of class a.B and three statecharts, the count becomes
    // "a.B._STATECHART_COUNT_xjal + 3" and the ids become "a.B._STATECHART_COUNT_xjal + 0", "+ 1"
    // and "+ 2". With ag null, they are plain 3 and 0, 1, 2.
    String aoAdd = ag != null ? ModelUtilities.getFullyQualifiedClassName(ag) + "._STATECHART_COUNT_xjal + " : "";
    sb.append(internalConstantComment);
    sb.append(statechartCountIndent);
    sb.append("@MireMexInternalCodegenAPI");
    sb.append(statechartCountDeclaration);
    sb.append(aoAdd);
    sb.append(statecharts.size());
    sb.append(statechartCountEnd);
    // The count constant is written even for an empty list (as "= 0"). Fields and the getNameOf,
    // getIdOf and executeActionOf overrides appear only when there is at least one statechart.
    if (!statecharts.isEmpty()) {
      sb.append(statechartsCommentPrefix);
      sb.append(CodegenMessages.statechartsSectionComment);
      for (Statechart sc : statecharts) {
        String type = CommonCodegenUtils.getStatechartEnumClassName(sc);
        // The field type uses the enum class name from CommonCodegenUtils, the same name used
        // later for the enum itself, so the two must come from the same helper.
        sb.append(statechartFieldPrefix);
        sb.append(type);
        sb.append(statechartFieldTypeEnd);
        sb.append(sc.getName());
        sb.append(statechartFieldInit);
        sb.append(StatechartPaths.getMaxOutgoingTransitions(sc));
        sb.append(statechartFieldEnd);
      }
      sb.append(getNameOfOverride);
      sb.append(getNameOfIndent);
      sb.append("@MireMexInternalCodegenAPI");
      sb.append(getNameOfHeader);
      // One identity test per statechart, in list order; the returned literal is the statechart's
      // name, the same text used as the field name.
      for (Statechart sc : statecharts) {
        sb.append(getNameOfIf);
        sb.append(sc.getName());
        sb.append(getNameOfReturn);
        sb.append(sc.getName());
        sb.append(getNameOfReturnEnd);
      }
      sb.append(getNameOfFooter);
      sb.append(getIdOfIndent);
      sb.append("@MireMexInternalCodegenAPI");
      sb.append(getIdOfHeader);
      int id = 0;
      // Ids follow list order from zero, so reordering the statecharts list renumbers them in the
      // generated code.
      for (Statechart sc : statecharts) {
        sb.append(getIdOfIf);
        sb.append(sc.getName());
        sb.append(getIdOfReturn);
        sb.append(aoAdd);
        sb.append(id++);
        sb.append(getIdOfReturnEnd);
      }
      sb.append(getIdOfFooter);
      sb.append(executeActionOfIndent);
      sb.append("@MireMexInternalCodegenAPI");
      sb.append(executeActionOfHeader);
      // Each statechart's block runs the entry-point action, enters the entry target's ancestors
      // and then the target, and returns. Statecharts not matched fall through to
      // super.executeActionOf.
      for (Statechart sc : statecharts) {
        sb.append(executeActionOfIf);
        sb.append(sc.getName());
        sb.append(executeActionOfIfEnd);
        // The entry action and its self declaration are written only when the entry point has
        // action text; an absent action leaves just the state entries.
        if(sc.getEntryPoint().getAction() != null) {
          sb.append(entrySelfTypePrefix);
          sb.append(CommonCodegenUtils.getStatechartEnumClassName(sc));
          sb.append(entrySelfAssignment);
          sb.append(sc.getName());
          sb.append(entrySelfEnd);
          actionWriter.appendOpenMarker(sc.getEntryPoint(), "Action Code");
          sb.append(entryActionLineBreak);
          sb.append(sc.getEntryPoint().getAction());
          sb.append(entryActionSpace);
          actionWriter.appendCloseMarker();
          sb.append(entryActionEnd);
        }
        // instanceof is false for a null target as well as for non-state targets, so both cases
        // produce the generated error call.
        if (sc.getEntryPoint().getTarget() instanceof BaseState) {
          BaseState entryPointTarget = (BaseState) sc.getEntryPoint().getTarget();
          // The ancestors are entered in list order, each with false, before the target with true.
          // For a list [A, B] and target C, the output is enterState( A, false ); enterState( B,
          // false ); enterState( C, true );.
          for (State state : StatechartPaths.getAncestorsTopDown(entryPointTarget)) {
            sb.append(entryEnterAncestor);
            sb.append(state.getName());
            sb.append(entryEnterAncestorEnd);
          }
          sb.append(entryEnterTarget);
          sb.append(entryPointTarget.getName());
          sb.append(entryEnterTargetEnd);
        } 
        else 
        {
          sb.append(entryErrorPrefix);
          sb.append(String.format(CodegenMessages.entryPointTargetError, sc.getEntryPoint().getName()));
          sb.append(entryErrorSuffix);
        }
        sb.append(executeActionOfIfClose);
      }
      sb.append(executeActionOfFooter);
      // executeActionOfFooter ended with "// ", so this message becomes a line comment heading the
      // enum section.
      sb.append(CodegenMessages.stateEnumsSectionComment);
      sb.append(statechartsFooterIndent);
    }
    
    // This loop runs for every statechart and produces one enum per statechart, named with the
    // same helper used for the field types above.
    for (Statechart sc : statecharts) 
    {
      String type = CommonCodegenUtils.getStatechartEnumClassName(sc);
      sb.append(stateEnumPrefix);
      sb.append(type);
      sb.append(stateEnumImplements);
      sb.append(aoc.getName());
      sb.append(stateEnumTypeSeparator);
      sb.append(type);
      sb.append(stateEnumOpen);
      // Enum constants come from getAllTypeStates, whose order sets the constants' order and
      // therefore the order of the switch cases in enterState.
      List allStates = sc.getAllTypeStates();
      for (Iterator i = allStates.iterator(); i.hasNext();)
      {
        BaseState state = (BaseState) i.next();
        sb.append(stateConstantIndent);
        sb.append(state.getName());
        // reset is placed after the constant name and before "() {", so the span between reset and
        // rollbackIfNotKept covers only the constant's body and never its name.
        actionWriter.reset();
        sb.append(stateConstantOpen);
        // keep() is reached only for states with a parent, which marks the body as holding a
        // getContainerState override; states without a parent leave it unmarked.
        if (state.getParentState() != null)
        {
          actionWriter.keep();
          sb.append(containerStateOverride);
          sb.append(containerStateIndent);
          sb.append("@MireMexInternalCodegenAPI");
          sb.append(containerStatePublic);
          sb.append(type);
          sb.append(containerStateHeader);
          sb.append(state.getParentState().getName());
          sb.append(containerStateClose);
        }
        sb.append(stateConstantClose);
        actionWriter.rollbackIfNotKept();
        // Constants are separated by commas and the last one ends with ";", which the enum needs
        // because members follow the constant list.
        if (i.hasNext()) sb.append(stateConstantSeparator);
        else sb.append(stateConstantsEnd);
      }
      sb.append(stateEnumLineBreak);
      // Three cache fields and their lazy getters are emitted, plus getStatechart( aoc _a ), which
      // returns _a.<statechart name>; stateEnumClose ends that method and the enum.
      sb.append(simpleStatesDeepFieldIndent);
      sb.append("@MireMexInternalCodegenAPI");
      sb.append(simpleStatesDeepFieldPrefix);
      sb.append(type);
      sb.append(simpleStatesDeepFieldSuffix);
      sb.append(fullStateFieldIndent);
      sb.append("@MireMexInternalCodegenAPI");
      sb.append(fullStateFieldPrefix);
      sb.append(type);
      sb.append(fullStateFieldSuffix);
      sb.append(statesInsideFieldIndent);
      sb.append("@MireMexInternalCodegenAPI");
      sb.append(statesInsideFieldPrefix);
      sb.append(type);
      sb.append(statesInsideFieldSuffix);
      sb.append(simpleStatesDeepMethodIndent);
      sb.append("@MireMexInternalCodegenAPI");
      sb.append(simpleStatesDeepMethodPrefix);
      sb.append(type);
      sb.append(simpleStatesDeepMethodHeader);
      sb.append(type);
      sb.append(simpleStatesDeepMethodBody);
      sb.append(type);
      sb.append(fullStateMethodHeader);
      sb.append(type);
      sb.append(fullStateMethodBody);
      sb.append(statesInsideMethodIndent);
      sb.append("@MireMexInternalCodegenAPI");
      sb.append(statesInsideMethodPrefix);
      sb.append(type);
      sb.append(statesInsideMethodHeader);
      sb.append(type);
      sb.append(statesInsideMethodBody);
      sb.append(getStatechartMethodIndent);
      sb.append("@MireMexInternalCodegenAPI");
      sb.append(getStatechartMethodPrefix);
      sb.append(type);
      sb.append(getStatechartMethodHeader);
      sb.append(aoc.getName());
      sb.append(getStatechartMethodBody);
      sb.append(sc.getName());
      sb.append(stateEnumClose);
      
      // The double cast through the raw Collection gives a typed view of the untyped list, so the
      // enhanced for loop can bind BaseState directly.
      for(BaseState state : (Collection<BaseState>) (Collection) sc.getAllTypeStates())
      {
        sb.append(stateStaticConstantPrefix);
        sb.append(type);
        sb.append(stateStaticConstantSpace);
        sb.append(state.getName());
        sb.append(stateStaticConstantEquals);
        sb.append(type);
        sb.append(stateStaticConstantDot);
        sb.append(state.getName());
        sb.append(stateStaticConstantEnd);
      }
      
      sb.append(historyFieldsLineBreak);
      
      // History fields are written only for states for which StateChartUtilities reports a shallow
      // or deep history element; a state with both gets both fields.
      for(State state : (Collection<State>) (Collection) sc.getStates())
      {
        if(StateChartUtilities.getShallowHistoryState(state) != null)
        {
          sb.append(shallowHistoryIndent);
          sb.append("@MireMexInternalCodegenAPI");
          sb.append(shallowHistoryPrivate);
          sb.append(type);
          sb.append(shallowHistoryNamePrefix);
          sb.append(state.getName());
          sb.append(shallowHistoryNameSuffix);
          InitialStatePointer ptr = StateChartUtilities.getInternalISP(state);
          // The field starts at the initial pointer's target, so re-entering the parent before any
          // child was visited behaves like a normal entry. Without a pointer or target, it starts
          // at the state itself, with a comment.
          if(ptr != null && ptr.getTarget() != null)
          {
            sb.append(((BaseState)ptr.getTarget()).getName());
            sb.append(shallowHistoryEnd);
          }
          else
          {
            sb.append(state.getName());
            sb.append(shallowHistoryDefaultComment);
            sb.append(CodegenMessages.noInitialStateComment);
          }
        }
        if(StateChartUtilities.getDeepHistoryState(state) != null)
        {
          sb.append(deepHistoryIndent);
          sb.append("@MireMexInternalCodegenAPI");
          sb.append(deepHistoryPrivate);
          sb.append(type);
          sb.append(deepHistoryNamePrefix);
          sb.append(state.getName());
          sb.append(deepHistoryNameSuffix);
          InitialStatePointer ptr = StateChartUtilities.getInternalISP(state);
          if(ptr != null && ptr.getTarget() != null)
          {
            sb.append(((BaseState)ptr.getTarget()).getName());
            sb.append(deepHistoryEnd);
          }
          else
          {
            sb.append(state.getName());
            sb.append(deepHistoryDefaultComment);
            sb.append(CodegenMessages.noInitialStateComment);
          }
        }
      }
    }
    sb.append(enterStateLineBreak);
    // The enterState, exitState and trigger sections exist only for a non-empty list. With no
    // statecharts, the output ends after the count constant and one line break.
    if(!statecharts.isEmpty()) 
    {
      class TransitionWriter
      {
        /**
         * Writes the code that enters a composite through its internal initial pointer. Each
         * problem is turned into a generated error(...) call and the method stops, so the
         * generated code still compiles.
         */
        void appendInitialStatePointer(State state)
        {
          InitialStatePointer ptr = StateChartUtilities.getInternalISP(state);
          if(ptr == null)
          {
            sb.append(ispMissingErrorPrefix);
            sb.append(String.format(CodegenMessages.initialStatePointerMissingError, state.getName()));
            sb.append(ispMissingErrorSuffix);
            return;
          }
          // An invalid pointer is detected at generation time via validateISP; its action and
          // target are then not written at all.
          if(StateChartUtilities.validateISP(ptr, state) == IndicatorTypeEnum.ERROR)
          {
            sb.append(ispInvalidErrorPrefix);
            sb.append(String.format(CodegenMessages.initialStatePointerInvalidError, ptr.getName(), state.getName()));
            sb.append(ispInvalidErrorSuffix);
            return;
          }
          if(ptr.getAction() != null)
          {
            sb.append(ispActionOpen);
            actionWriter.appendOpenMarker(ptr, "Action Code");
            sb.append(ispActionLineBreak);
            sb.append(ptr.getAction());
            sb.append(ispActionSpace);
            actionWriter.appendCloseMarker();
            sb.append(ispActionClose);
          }
          // The states on the path from the composite to the pointer's target are entered with
          // false first, and the target is entered last with true.
          List entered = StatechartPaths.getEnteredStates(ptr);
          for(Iterator iter = entered.iterator(); iter.hasNext(); )
          {
            sb.append(ispEnterState);
            sb.append(((State)iter.next()).getName());
            sb.append(ispEnterStateEnd);
          }
          if(ptr.getTarget() != null)
          {
            sb.append(ispEnterTarget);
            sb.append(((BaseState)ptr.getTarget()).getName());
            sb.append(ispEnterTargetEnd);
          }
          else
          {
            sb.append(ispNoTargetErrorPrefix);
            sb.append(String.format(CodegenMessages.initialStatePointerTargetError, state.getName(), ptr.getName())); 
            sb.append(ispNoTargetErrorSuffix);
          }
        }
        
        void appendTransitionTarget(Transition transition)
        {
          // Intermediate states between the transition's source side and its target are entered
          // first, so their entry actions run outside-in before the target's.
          List entered = StatechartPaths.getEnteredStates(transition);
          for(Iterator iter = entered.iterator(); iter.hasNext(); )
          {
            sb.append(transitionEnterState);
            sb.append(((State)iter.next()).getName());
            sb.append(transitionEnterStateEnd);
          }
          if(transition.getTarget() == null)
          {
            sb.append(transitionNoTargetErrorPrefix);
            sb.append(String.format(CodegenMessages.transitionTargetError, transition.getName())); 
            sb.append(transitionNoTargetErrorSuffix);
          }
          else
          if((transition.getTarget() instanceof State) && 
             ((State)transition.getTarget()).getChildElements().contains(transition))
          {
            appendInitialStatePointer((State)transition.getTarget());
          }
          else
          {
            sb.append(transitionEnterTarget);
            sb.append(((BaseState)transition.getTarget()).getName());
            sb.append(transitionEnterTargetEnd);
          }
        }

        void appendTransitionExit(Statechart sc, Transition transition)
        {
          // Used for branch arms: the intermediate states are exited, then the transition action
          // runs, then the target is entered, matching the order used in appendTriggerMethods.
          List exited = StatechartPaths.getExitedStates(transition);
          for(Iterator iter = exited.iterator(); iter.hasNext(); )
          {
            sb.append(transitionExitState);
            sb.append(((State)iter.next()).getName());
            sb.append(transitionExitStateEnd);
          }
          if(transition.getAction() != null)
          {
            sb.append(transitionActionOpen);
            actionWriter.appendOpenMarker(transition, "Action Code");
            sb.append(transitionActionLineBreak);
            sb.append(transition.getAction());
            sb.append(transitionActionSpace);
            actionWriter.appendCloseMarker();
            sb.append(transitionActionClose);
          }
          appendTransitionTarget(transition);
        }
        
        /**
         * Arrival transitions are treated as message transitions. For trigger message, both
         * message and arrival transitions match; for timeout, only timeout transitions match.
         */
        boolean matchesTrigger(Transition transition, TriggerEnum trigger)
        {
          if(trigger == TriggerEnum.message && transition.getTrigger() == TriggerEnum.arrival)
            return true;
          if(transition.getTrigger() == trigger)
            return true;
          return false;
        }
        
        void appendTriggerMethods(TriggerEnum trigger)
        {
          // The first pass declares one public trigger field per matching transition, named after
          // the transition and constructed with this, for example "public <TimeoutClass> t1 = new
          // <TimeoutClass>( this );".
          for(Iterator scIter = statecharts.iterator(); scIter.hasNext(); )
          {
            Statechart sc = (Statechart)scIter.next();
            for(Iterator trIter = sc.getTransitions().iterator(); trIter.hasNext();)
            { 
              Transition tr = (Transition)trIter.next();
              // Branch-outgoing transitions get no fields or dispatch entries here, because the
              // branch case of enterState writes their code inline.
              if(!tr.exitsFromBranch() && matchesTrigger(tr, trigger))
              {
                sb.append(triggerFieldPrefix);
                sb.append(trigger.getGeneratedClassName());
                sb.append(triggerFieldSpace);
                sb.append(tr.getName());
                sb.append(triggerFieldInit);
                sb.append(trigger.getGeneratedClassName());
                sb.append(triggerFieldEnd);
              }
            }
          }
          sb.append(triggerFieldsLineBreak);
          // Each of the four overrides below is bracketed by reset and rollbackIfNotKept, and
          // keep() is called only when a transition case is written. This separates an override
          // with at least one case from one with none.
          actionWriter.reset();
          sb.append(triggerGetNameOfOverride);
          sb.append(triggerGetNameOfIndent);
          sb.append("@MireMexInternalCodegenAPI");
          sb.append(triggerGetNameOfHeader);
          sb.append(trigger.getGeneratedClassName());
          sb.append(triggerGetNameOfParam);
          for(Iterator scIter = statecharts.iterator(); scIter.hasNext(); )
          {
            Statechart sc = (Statechart)scIter.next();
            for(Iterator trIter = sc.getTransitions().iterator(); trIter.hasNext();)
            { 
              Transition tr = (Transition)trIter.next();
              if(!tr.exitsFromBranch() && matchesTrigger(tr, trigger))
              {
                actionWriter.keep();
                sb.append(triggerGetNameOfIf);
                sb.append(tr.getName());
                sb.append(triggerGetNameOfReturn);
                sb.append(tr.getName());
                sb.append(triggerGetNameOfReturnEnd);
              }
            }
          }
          sb.append(triggerGetNameOfFooter);
          actionWriter.rollbackIfNotKept();
          sb.append(getStatechartOfOverride);
          sb.append(getStatechartOfIndent);
          sb.append("@MireMexInternalCodegenAPI");
          sb.append(getStatechartOfHeader);
          sb.append(trigger.getGeneratedClassName());
          sb.append(getStatechartOfParam);
          for(Iterator scIter = statecharts.iterator(); scIter.hasNext(); )
          {
            Statechart sc = (Statechart)scIter.next();
            for(Iterator trIter = sc.getTransitions().iterator(); trIter.hasNext();)
            { 
              Transition tr = (Transition)trIter.next();
              if(!tr.exitsFromBranch() && matchesTrigger(tr, trigger))
              {
                actionWriter.keep();
                sb.append(getStatechartOfIf);
                sb.append(tr.getName());
                sb.append(getStatechartOfReturn);
                sb.append(sc.getName());
                sb.append(getStatechartOfReturnEnd);
              }
            }
          }
          sb.append(getStatechartOfFooter);
          actionWriter.rollbackIfNotKept();
          sb.append(testGuardOfOverride);
          sb.append(testGuardOfIndent);
          sb.append("@MireMexInternalCodegenAPI");
          sb.append(testGuardOfHeader);
          sb.append(trigger.getGeneratedClassName());
          sb.append(testGuardOfParam);
          for(Iterator scIter = statecharts.iterator(); scIter.hasNext(); )
          {
            Statechart sc = (Statechart)scIter.next();
            for(Iterator trIter = sc.getTransitions().iterator(); trIter.hasNext();)
            { 
              Transition tr = (Transition)trIter.next();
              // Only transitions with guard text get a case; the rest fall to super.testGuardOf
              // through the footer.
              if(!tr.exitsFromBranch() && matchesTrigger(tr, trigger) && tr.getGuard() != null)
              {
                actionWriter.keep();
                sb.append(testGuardOfIf);
                sb.append(tr.getName());
                sb.append(testGuardOfReturn);
                actionWriter.appendOpenMarker(tr, "Guard Code");
                sb.append(testGuardOfLineBreak);
                sb.append(tr.getGuard());
                sb.append(testGuardOfSpace);
                actionWriter.appendCloseMarker();
                sb.append(testGuardOfReturnEnd);
              }
            }
          }
          sb.append(testGuardOfFooter);
          actionWriter.rollbackIfNotKept();
          sb.append(triggerExecuteActionOfOverride);
          sb.append(triggerExecuteActionOfIndent);
          sb.append("@MireMexInternalCodegenAPI");
          sb.append(triggerExecuteActionOfHeader);
          sb.append(trigger.getGeneratedClassName());
          sb.append(triggerExecuteActionOfSelfParam);
          // For message (which also covers arrival), the generated executeActionOf takes Object
          // _msg as well as the trigger object self.
          if(trigger == TriggerEnum.message)
          {
            sb.append(triggerExecuteActionOfMsgParam);
          }
          sb.append(triggerExecuteActionOfParamsEnd);
          for(Iterator scIter = statecharts.iterator(); scIter.hasNext(); )
          {
            Statechart sc = (Statechart)scIter.next();
            CommonCodegenUtils.getStatechartEnumClassName(sc);
            for(Iterator trIter = sc.getTransitions().iterator(); trIter.hasNext();)
            { 
              Transition tr = (Transition)trIter.next();
              if(!tr.exitsFromBranch() && matchesTrigger(tr, trigger))
              {
                actionWriter.keep();
                sb.append(triggerExecuteActionOfIf);
                sb.append(tr.getName());
                sb.append(triggerExecuteActionOfIfEnd);
                // A transition missing its source or target generates a throwing case instead of
                // exit and entry code.
                if(tr.getSource() != null && tr.getTarget() != null)
                {
                  // isIsInState marks a transition drawn inside its source state. isIsInStateSelf
                  // additionally requires it to target that same state, for example an internal
                  // timer that fires repeatedly without leaving the state.
                  boolean isIsInState = (tr.getSource() instanceof State) && 
                                        ((State)tr.getSource()).getChildElements().contains(tr);
                  boolean isIsInStateSelf = isIsInState && tr.getSource() == tr.getTarget();                                         
                  // For an internal self transition, no state is exited or entered; only the
                  // action runs and the transition is restarted.
                  if(!isIsInStateSelf)
                  {
                    // An ordinary transition exits its source with exitState. An internal
                    // transition to another target leaves its container active and exits only the
                    // container's inner states.
                    if(!isIsInState)
                    {
                      sb.append(sourceExitState);
                      sb.append(((BaseState)tr.getSource()).getName());
                      sb.append(sourceExitStateEnd);
                    }
                    else
                    {
                      sb.append(sourceExitInnerStates);
                      sb.append(((BaseState)tr.getSource()).getName());
                      sb.append(sourceExitInnerStatesEnd);
                    }
                    // States between the source and the common ancestor are then exited with a
                    // null transition, before the action runs.
                    List exited = StatechartPaths.getExitedStates(tr);
                    for(Iterator iter = exited.iterator(); iter.hasNext(); )
                    {
                      sb.append(exitedStateExit);
                      sb.append(((State)iter.next()).getName());
                      sb.append(exitedStateExitEnd);
                    }
                  }
                  if(tr.getAction() != null)
                  {
                    sb.append(transitionActionBlockOpen);
                    // The typed msg declaration is added only for real message transitions, not
                    // for arrival, which has no message type to cast to.
                    if(trigger == TriggerEnum.message && tr.getTrigger() == trigger)
                    {
                      String type2 = ModelUtilities.getMessageTypeClassName(tr.getMessageType());
                      sb.append(messageCastIndent);
                      sb.append(type2);
                      sb.append(messageCastDeclaration);
                      sb.append(type2);
                      sb.append(messageCastEnd);
                    }
                    actionWriter.appendOpenMarker(tr, "Action Code");
                    sb.append(transitionActionBlockLineBreak);
                    sb.append(tr.getAction());
                    sb.append(transitionActionBlockSpace);
                    actionWriter.appendCloseMarker();
                    sb.append(transitionActionBlockClose);
                  }
                  // An internal transition is restarted with start() after its action, so it can
                  // fire again while its container stays active.
                  if(isIsInState)
                  {
                    sb.append(internalTransitionRestartIndent);
                    sb.append(tr.getName());
                    sb.append(internalTransitionRestart);
                  }
                  // Skipped for internal self transitions so the state is not re-entered and its
                  // inner states keep running.
                  if(!isIsInStateSelf)
                  {
                    appendTransitionTarget(tr);
                  }
                  sb.append(triggerExecuteActionOfReturn);
                }
                else
                {
                  sb.append(transitionErrorPrefix);
                  sb.append(String.format(CodegenMessages.transitionTargetError, tr.getName()));
                  sb.append(transitionErrorSuffix);
                }
                sb.append(triggerExecuteActionOfIfClose);
              }
            }
          }
          // Unmatched trigger objects go to super.executeActionOf, forwarding _msg only for
          // message so that the argument list matches the generated signature.
          sb.append(triggerExecuteActionOfSuperCall);
          if(trigger == TriggerEnum.message)
          {
            sb.append(triggerExecuteActionOfSuperMsgArg);
          }
          sb.append(triggerExecuteActionOfFooter);
          actionWriter.rollbackIfNotKept();
        }
      }
      
      TransitionWriter transitionWriter = new TransitionWriter();

      // enterState, exitState and exitInnerStates are generated per statechart and overloaded by
      // the enum type, so calls resolve by the type of the state argument.
      for(Iterator scIter = statecharts.iterator(); scIter.hasNext(); )
      {
        Statechart sc = (Statechart)scIter.next();
        String type = CommonCodegenUtils.getStatechartEnumClassName(sc);
        // The entry point's logging flag controls logToDB calls for every state case of this
        // statechart, in both enterState and exitState.
        boolean isDebugging = sc.getEntryPoint().isLogging();
        List allStates = sc.getAllTypeStates();
        
        sb.append(enterStateIndent);
        sb.append("@MireMexInternalCodegenAPI");
        sb.append(enterStateHeader);
        sb.append(type);
        sb.append(enterStateSwitch);
        
        // One case per state in getAllTypeStates, including pseudo states. Each State case ends
        // with return, so cases never fall through into each other.
        for(Iterator iter = allStates.iterator(); iter.hasNext(); )
        {
          BaseState state = (BaseState)iter.next();
          sb.append(enterStateCase);
          sb.append(state.getName());
          sb.append(enterStateCaseEnd);
          if(isDebugging)
          {
            sb.append(enterStateLogPrefix);
            sb.append(sc.getName());
            sb.append(enterStateLogSuffix);                                                                  
          }
          // The comment label comes from the same isComposite test that chooses between the simple
          // and composite code below.
          if(state instanceof State)
          {
            State s = (State)state;
            sb.append(stateTypeCommentPrefix);
            sb.append(StateChartUtilities.isComposite(s) 
                        ? CodegenMessages.compositeStateLabel 
                        : CodegenMessages.simpleStateLabel);
            sb.append(stateTypeCommentSuffix);
            // A simple state is made active before its entry action runs, then its history records
            // are updated and its outgoing transitions are started.
            if(!StateChartUtilities.isComposite(s))
            {
              sb.append(simpleStateActivationIndent);
              sb.append(sc.getName());
              sb.append(simpleStateActivation);
              sb.append(s.getName());
              sb.append(simpleStateActivationEnd);
              if(s.getEntryAction() != null)
              {
                sb.append(simpleEntryActionOpen);
                actionWriter.appendOpenMarker(s, "Entry Action Code");
                sb.append(simpleEntryActionLineBreak);
                sb.append(s.getEntryAction());
                sb.append(simpleEntryActionSpace);
                actionWriter.appendCloseMarker();
                sb.append(simpleEntryActionClose);
              }
              // Records the state in its parent's shallow history field only when the parent has
              // shallow history; a top-level state has no parent and skips this.
              if(s.getParentState() != null && StateChartUtilities.getShallowHistoryState(s.getParentState()) != null)
              {
                sb.append(simpleShallowHistoryPrefix);
                sb.append(s.getParentState().getName());
                sb.append(simpleShallowHistorySuffix);
              }
              // A leaf state is recorded in every ancestor that has deep history, so re-entering
              // any of those ancestors later restores this exact leaf.
              for(State ds : StatechartPaths.getParentsWithDeepHistory((BaseState) s))
              {
                sb.append(simpleDeepHistoryPrefix);
                sb.append(ds.getName());
                sb.append(simpleDeepHistorySuffix);
              }
              // Outgoing transitions excluded from the build are skipped here and in exitState, so
              // they are never started or cancelled.
              for(Iterator sIter = s.getOutgoingConnections().iterator(); sIter.hasNext(); )
              {
                IConnection connector = (IConnection)sIter.next();
                if(((AbstractModelElement)connector).isExcludeFromBuild())
                {
                  continue;
                }
                sb.append(simpleTransitionStartIndent);
                sb.append(((AbstractModelElement)connector).getName());
                sb.append(simpleTransitionStart);
              }
            }
            else
            {
              // A composite gets no deep-history recording, because deep history stores leaves; it
              // only updates a shallow history in its parent.
              if(s.getEntryAction() != null)
              {
                sb.append(compositeEntryActionOpen);
                actionWriter.appendOpenMarker(s, "Entry Action Code");
                sb.append(compositeEntryActionLineBreak);
                sb.append(s.getEntryAction());
                sb.append(compositeEntryActionSpace);
                actionWriter.appendCloseMarker();
                sb.append(compositeEntryActionClose);
              }
              if(s.getParentState() != null && StateChartUtilities.getShallowHistoryState(s.getParentState()) != null)
              {
                sb.append(compositeShallowHistoryPrefix);
                sb.append(s.getParentState().getName());
                sb.append(compositeShallowHistorySuffix);
              }
              for(Iterator sIter = s.getOutgoingConnections().iterator(); sIter.hasNext(); )
              {
                IConnection connector = (IConnection)sIter.next();
                if(((AbstractModelElement)connector).isExcludeFromBuild())
                {
                  continue;
                }
                sb.append(compositeTransitionStartIndent);
                sb.append(((AbstractModelElement)connector).getName());
                sb.append(compositeTransitionStart);
              }
              // The initial pointer is written inside "if ( _destination )", so it runs only when
              // the composite is the end of the entry path.
              sb.append(destinationCheckOpen);
              transitionWriter.appendInitialStatePointer(s);
              sb.append(destinationCheckClose);
            }
            sb.append(enterStateReturn);
          }
          else
          {
            // Pseudo states are labelled with their object type name, then handled as branch,
            // history or final.
            sb.append(pseudoStateCommentPrefix);
            sb.append(state.getObjectTypeName());
            sb.append(pseudoStateCommentSuffix);
            
            String code = null;
            Branch branch = null;
            HistoryState history = null;
            FinalState fin = null;
            if((Object)state instanceof Branch)
            {
              branch = (Branch)(Object)state;
              code = branch.getAction();
            }
            else if((Object)state instanceof HistoryState)
            {
              history = (HistoryState)(Object)state;
              code = history.getAction();
            }
            else if((Object)state instanceof FinalState)
            {
              fin = (FinalState)(Object)state;
              code = fin.getAction();
            }
            if(branch != null)
            {
              if(code != null)
              {
                sb.append(branchActionOpen);
                actionWriter.appendOpenMarker(state, "Action Code");
                sb.append(branchActionLineBreak);
                sb.append(code);
                sb.append(branchActionSpace);
                actionWriter.appendCloseMarker();
                sb.append(branchActionClose);
              }
              
              // Conditional arms are written in outgoing-connection order, and the first true one
              // wins. An arm without a condition becomes "if ( true )", which makes any later arms
              // unreachable at run time.
              for (Iterator oIter = branch.getOutgoingConnections().iterator(); oIter.hasNext() ; ) 
              {
                IConnection connector = (IConnection) oIter.next();
                if(((AbstractModelElement)connector).isExcludeFromBuild())
                {
                  continue;
                }
                Transition t = (Transition)connector; 
                // Default transitions and those without targets are skipped here; the default is
                // handled after all conditional arms.
                if (t.getTarget() == null || t.isDefaultTransition()) 
                {
                  continue;
                }

                sb.append(branchConditionIf);
                if(t.getCondition() != null)
                {
                  actionWriter.appendOpenMarker(t, "Condition");
                  sb.append(branchConditionLineBreak);
                  sb.append(t.getCondition());
                  sb.append(branchConditionSpace);
                  actionWriter.appendCloseMarker();
                  sb.append(branchConditionLineBreak2);
                }
                else
                {
                  sb.append(branchConditionTrue);
                }
                sb.append(branchConditionOpen);
                sb.append(t.getName());
                
                // Each arm exits, runs the arm's action, enters the target and then returns, so at
                // most one arm runs per entry into the branch.
                transitionWriter.appendTransitionExit(sc, t);
                sb.append(branchConditionReturn);
              }
              // The default transitions are counted; exactly one is valid. For example, two
              // defaults make cnt 2 and generate a throw naming the branch, while zero defaults
              // generate a throw too.
              Transition defaultTransition = null;
              int cnt = 0;
              for (Iterator oIter = branch.getOutgoingConnections().iterator(); oIter.hasNext() ; ) 
              {
                IConnection connector = (IConnection) oIter.next();
                if(((AbstractModelElement)connector).isExcludeFromBuild())
                {
                  continue;
                }
                Transition t = (Transition)connector; 
                if (t.getTarget() == null || !t.isDefaultTransition()) 
                {
                  continue;
                }
                if(cnt == 0)
                {
                  defaultTransition = t;
                }
                cnt ++;
              }
              if(cnt == 0)
              {
                sb.append(branchNoDefaultErrorPrefix);
                sb.append(String.format(CodegenMessages.branchNoDefaultTransitionError, branch.getName()));
                sb.append(branchNoDefaultErrorSuffix);
              }
              else
              if(cnt > 1)
              {
                sb.append(branchMultipleDefaultErrorPrefix);
                sb.append(String.format(CodegenMessages.branchMultipleDefaultTransitionsError, branch.getName()));
                sb.append(branchMultipleDefaultErrorSuffix);
              }
              else
              {
                sb.append(branchDefaultCommentPrefix);
                sb.append(defaultTransition.getName());
                sb.append(branchDefaultCommentSuffix);
                
                transitionWriter.appendTransitionExit(sc, defaultTransition);
                sb.append(branchDefaultReturn);
              }
            }
            else if(history != null)
            {
              if(code != null)
              {
                sb.append(historyActionOpen);
                actionWriter.appendOpenMarker(state, "Action Code");
                sb.append(historyActionLineBreak);
                sb.append(code);
                sb.append(historyActionSpace);
                actionWriter.appendCloseMarker();
                sb.append(historyActionClose);
              }
              // A history pseudo state without a parent has no history field to read, so a
              // generated error call is written instead.
              if(history.getParentState() == null)
              {
                sb.append(historyNoParentErrorPrefix);
                sb.append(String.format(CodegenMessages.historyStateNoParentError, history.getName()));
                sb.append(historyNoParentErrorSuffix);
              }
              else 
              if(history.getType() == HistoryStateTypeEnum.shallow)
              {
                sb.append(shallowHistoryEnterPrefix);
                sb.append(history.getParentState().getName());
                sb.append(shallowHistoryEnterSuffix);
              }
              else
              {
                // Deep history generates a switch on the recorded leaf. For each group of states
                // on a path, the case labels list those states and the body enters the path's
                // intermediate states before breaking.
                List statesInHistory = StatechartPaths.collectStatesOnPaths(history.getParentState());
                if(!statesInHistory.isEmpty())
                {
                  sb.append(deepHistorySwitchPrefix);
                  sb.append(history.getParentState().getName());
                  sb.append(deepHistorySwitchSuffix);
                  for(Iterator pathIter = statesInHistory.iterator(); pathIter.hasNext(); )
                  {
                    StatesOnPath path = (StatesOnPath)pathIter.next();
                    for(Iterator stIter = path.getStates().iterator(); stIter.hasNext(); )
                    {
                      sb.append(deepHistoryCase);
                      sb.append(((State)stIter.next()).getName());
                      sb.append(deepHistoryCaseEnd);
                    }
                    for(Iterator stIter = path.getPathToStates().iterator(); stIter.hasNext(); )
                    {
                      sb.append(deepHistoryEnterState);
                      sb.append(((State)stIter.next()).getName());
                      sb.append(deepHistoryEnterStateEnd);
                    }
                    sb.append(deepHistoryBreak);
                  }
                  sb.append(deepHistorySwitchClose);
                }
                // After the switch, the recorded leaf itself is entered as the destination; with
                // no paths collected, only this line is written.
                sb.append(deepHistoryEnterPrefix);
                sb.append(history.getParentState().getName());
                sb.append(deepHistoryEnterSuffix);
              }
            }
            else if(fin != null)
            {
              // A final state is made active and the statechart's onDestroy() is called before the
              // final action runs, and then the case returns.
              sb.append(finalStateActivationIndent);
              sb.append(sc.getName());
              sb.append(finalStateActivation);
              sb.append(fin.getName());
              sb.append(finalStateActivationEnd);
              sb.append(finalStateDestroyIndent);
              sb.append(sc.getName());
              sb.append(finalStateDestroy);
              if(code != null)
              {
                sb.append(finalActionOpen);
                actionWriter.appendOpenMarker(state, "Action Code");
                sb.append(finalActionLineBreak);
                sb.append(code);
                sb.append(finalActionSpace);
                actionWriter.appendCloseMarker();
                sb.append(finalActionClose);
              }
              sb.append(finalStateReturn);
            }
          }
        }
        
        sb.append(enterStateDefault);
        sb.append(enterStateClose);
        sb.append(exitStateLineBreak);
        sb.append(exitStateIndent);
        sb.append("@MireMexInternalCodegenAPI");
        sb.append(exitStateHeader);
        sb.append(type);
        sb.append(exitStateSwitch);
        // exitState has cases only for real states from getStates; pseudo states are never exited,
        // so they fall to the default case.
        for(Iterator iter = sc.getStates().iterator(); iter.hasNext(); )
        {
          BaseState state = (BaseState)iter.next();
          if(!(state instanceof State))
            continue;
          State s = (State)state;
          
          sb.append(exitStateCase);
          sb.append(s.getName());
          sb.append(exitStateCaseEnd);
          
          // When logging, both the exit and the transition taken (_t) are logged before any cancel
          // or exit action.
          if(isDebugging)
          {
            sb.append(exitStateLogPrefix);
            sb.append(sc.getName());
            sb.append(exitStateLogMiddle);
            sb.append(sc.getName());
            sb.append(exitStateLogSuffix);
          }
          
          if(!StateChartUtilities.isComposite(s))
          {
            sb.append(simpleExitCommentPrefix);
            sb.append(CodegenMessages.simpleStateLabel);
            sb.append(simpleExitCommentSuffix);
            // Every non-excluded outgoing transition gets a cancel guard, and the exit action runs
            // after all cancels.
            Iterator oIter = s.getOutgoingConnections().iterator();
            for (; oIter.hasNext(); ) 
            {
              IConnection connector = (IConnection) oIter.next();
              if(((AbstractModelElement)connector).isExcludeFromBuild())
              {
                continue;
              }
              Transition t = (Transition)connector; 
              sb.append(simpleExitCancelIf);
              sb.append(t.getName());
              sb.append(simpleExitCancelIfEnd);
              sb.append(t.getName());
              sb.append(simpleExitCancel);
            }
            if(s.getExitAction() != null)
            {
              sb.append(simpleExitActionOpen);
              actionWriter.appendOpenMarker(s, "Exit Action Code");
              sb.append(simpleExitActionLineBreak);
              sb.append(s.getExitAction());
              sb.append(simpleExitActionSpace);
              actionWriter.appendCloseMarker();
              sb.append(simpleExitActionClose);
            }
            sb.append(simpleExitReturn);
          }
          else
          {
            // The composite case differs from the simple case only in exiting inner states first
            // when it is the source.
            sb.append(compositeExitCommentPrefix);
            sb.append(CodegenMessages.compositeStateLabel);
            sb.append(compositeExitCommentSuffix);
            Iterator oIter = s.getOutgoingConnections().iterator();
            for (; oIter.hasNext(); ) 
            {
              IConnection connector = (IConnection) oIter.next();
              if(((AbstractModelElement)connector).isExcludeFromBuild())
              {
                continue;
              }
              Transition t = (Transition)connector; 
              sb.append(compositeExitCancelIf);
              sb.append(t.getName());
              sb.append(compositeExitCancelIfEnd);
              sb.append(t.getName());
              sb.append(compositeExitCancel);
            }
            if(s.getExitAction() != null)
            {
              sb.append(compositeExitActionOpen);
              actionWriter.appendOpenMarker(s, "Exit Action Code");
              sb.append(compositeExitActionLineBreak);
              sb.append(s.getExitAction());
              sb.append(compositeExitActionSpace);
              actionWriter.appendCloseMarker();
              sb.append(compositeExitActionClose);
            }
            sb.append(compositeExitReturn);
          }
        }
        sb.append(exitStateDefault);
        sb.append(exitStateClose);
        // exitInnerStates starts from this statechart's active simple state, so it assumes the
        // given _destination is an ancestor of that state.
        sb.append(exitInnerStatesHeader);
        sb.append(type);
        sb.append(exitInnerStatesParam);
        sb.append(exitInnerStatesIndent);
        sb.append(type);
        sb.append(exitInnerStatesVariable);
        sb.append(sc.getName());
        sb.append(exitInnerStatesBody);
      }
      sb.append(triggerMethodsIndent);
      
      // For each trigger, the shared members come first, followed by the trigger-specific
      // evaluator: timeout, condition and rate, and finally message.
      transitionWriter.appendTriggerMethods(TriggerEnum.timeout);
      
      // Same bracketing as in appendTriggerMethods: evaluateTimeoutOf counts as kept only if at
      // least one timeout transition writes a case.
      actionWriter.reset();
      sb.append(evaluateTimeoutOfOverride);
      sb.append(evaluateTimeoutOfIndent);
      sb.append("@MireMexInternalCodegenAPI");
      sb.append(evaluateTimeoutOfHeader);
      for(Iterator scIter = statecharts.iterator(); scIter.hasNext(); )
      {
        Statechart sc = (Statechart)scIter.next();
        for(Iterator trIter = sc.getTransitions().iterator(); trIter.hasNext();)
        { 
          Transition tr = (Transition)trIter.next();
          // Here, unlike matchesTrigger, the trigger must equal timeout exactly, and
          // branch-exiting transitions are again skipped.
          if(!tr.exitsFromBranch() && tr.getTrigger() == TriggerEnum.timeout)
          {
             actionWriter.keep();
             sb.append(evaluateTimeoutOfIf);
             sb.append(tr.getName());
             sb.append(evaluateTimeoutOfIfEnd);
             // The "_value" target matches the variable declared in the header, and the return
             // fragment reads it right after.
             elementWriter.appendTriggerValue(tr, "Timeout", false, null, "_value", 3);
             sb.append(evaluateTimeoutOfReturn);
          }
        }
      }
      sb.append(evaluateTimeoutOfFooter);
      actionWriter.rollbackIfNotKept();
      
      transitionWriter.appendTriggerMethods(TriggerEnum.condition);
      
      actionWriter.reset();
      sb.append(testConditionOfOverride);
      sb.append(testConditionOfIndent);
      sb.append("@MireMexInternalCodegenAPI");
      sb.append(testConditionOfHeader);
      for(Iterator scIter = statecharts.iterator(); scIter.hasNext(); )
      {
        Statechart sc = (Statechart)scIter.next();
        for(Iterator trIter = sc.getTransitions().iterator(); trIter.hasNext();)
        { 
          Transition tr = (Transition)trIter.next();
          // Each condition transition returns its condition expression, placed between markers,
          // with the ";" on its own line.
          if(!tr.exitsFromBranch() && tr.getTrigger() == TriggerEnum.condition)
          {
            actionWriter.keep();
            sb.append(testConditionOfIf);
            sb.append(tr.getName());
            sb.append(testConditionOfReturn);
            actionWriter.appendOpenMarker(tr, "Condition");
            sb.append(testConditionOfLineBreak);
            sb.append(tr.getCondition());
            sb.append(testConditionOfSpace);
            actionWriter.appendCloseMarker();
            sb.append(testConditionOfReturnEnd);
          }
        }
      }
      sb.append(testConditionOfFooter);
      actionWriter.rollbackIfNotKept();
      
      transitionWriter.appendTriggerMethods(TriggerEnum.rate);
      
      actionWriter.reset();
      sb.append(evaluateRateOfOverride);
      sb.append(evaluateRateOfIndent);
      sb.append("@MireMexInternalCodegenAPI");
      sb.append(evaluateRateOfHeader);
      for(Iterator scIter = statecharts.iterator(); scIter.hasNext(); )
      {
        Statechart sc = (Statechart)scIter.next();
        for(Iterator trIter = sc.getTransitions().iterator(); trIter.hasNext();)
        { 
          Transition tr = (Transition)trIter.next();
          // Rate transitions get an evaluateRateOf case built exactly like the timeout case, with
          // "Rate" as the label.
          if(!tr.exitsFromBranch() && tr.getTrigger() == TriggerEnum.rate)
          {
            actionWriter.keep();
            sb.append(evaluateRateOfIf);
            sb.append(tr.getName());
            sb.append(evaluateRateOfIfEnd);
            elementWriter.appendTriggerValue(tr, "Rate", false, null, "_value", 3);
            sb.append(evaluateRateOfReturn);
          }
        }
      }
      sb.append(evaluateRateOfFooter);
      actionWriter.rollbackIfNotKept();
      
      transitionWriter.appendTriggerMethods(TriggerEnum.message);
      
      actionWriter.reset();
      sb.append(testMessageOfOverride);
      sb.append(testMessageOfIndent);
      sb.append("@MireMexInternalCodegenAPI");
      sb.append(testMessageOfHeader);

      for(Iterator scIter = statecharts.iterator(); scIter.hasNext(); )
      {
        Statechart sc = (Statechart)scIter.next();
        // Reset per statechart, so each statechart with arrival transitions is added to
        // statechartsWithArrival exactly once, however many arrival transitions it has.
        boolean isArrivalFound = false;                       
        for(Iterator trIter = sc.getTransitions().iterator(); trIter.hasNext();)
        { 
          Transition tr = (Transition)trIter.next();
          if(!tr.exitsFromBranch() && (tr.getTrigger() == TriggerEnum.message || tr.getTrigger() == TriggerEnum.arrival))
          {
            actionWriter.keep();
            sb.append(testMessageOfIf);
            sb.append(tr.getName());
            sb.append(testMessageOfIfEnd);
            if(tr.getTrigger() == TriggerEnum.arrival)
            {
              if(!isArrivalFound)
              {
                statechartsWithArrival.add(sc);
                isArrivalFound = true;          
              }
              sb.append(arrivalMessageCheck);
            }
            else
            {
              String type = ModelUtilities.getMessageTypeClassName(tr.getMessageType());
              // An Object message type needs no instanceof check, since every non-null message
              // passes it.
              if(!"Object".equals(type))
              {
                sb.append(messageInstanceOfCheck);
                sb.append(type);
                sb.append(messageInstanceOfCheckEnd);
              }
              sb.append(messageTypeIndent);
              actionWriter.appendOpenMarker(tr, "Message Type");
              sb.append(messageTypeLineBreak);
              sb.append(type);
              sb.append(messageTypeSpace);
              actionWriter.appendCloseMarker();
              sb.append(messageCastPrefix);
              sb.append(type);
              sb.append(messageCastSuffix);
              
              // Message transitions are filtered in three ways. unconditionally returns true after
              // the cast; equalsTo compares msg with an expression; satisfies returns a boolean
              // expression.
              switch (tr.getFilterType()) {
                case unconditionally:
                  sb.append(unconditionalFilterReturn);
                  break;
                case equalsTo:
                  sb.append(equalsFilterPrefix);
                  actionWriter.appendOpenMarker(tr, "Equals Expression");
                  sb.append(equalsFilterLineBreak);
                  sb.append(tr.getEqualsExpression());
                  sb.append(equalsFilterSpace);
                  actionWriter.appendCloseMarker();
                  sb.append(equalsFilterSuffix);
                  break;
                case satisfies:
                  sb.append(satisfiesFilterPrefix);
                  actionWriter.appendOpenMarker(tr, "Satisfies Expression");
                  sb.append(satisfiesFilterLineBreak);
                  sb.append(tr.getSatisfiesExpression());
                  sb.append(satisfiesFilterSpace);
                  actionWriter.appendCloseMarker();
                  sb.append(satisfiesFilterSuffix);
                  break;
                default:
                  // An unknown filter type stops generation with an exception instead of writing
                  // source.
                  throw new IllegalStateException("Unsupported transition filter type: " +tr.getFilterType());
              }
            }
            sb.append(testMessageOfIfClose);
          }
        }
      }
      sb.append(testMessageOfFooter);

      // Closes the bracket opened before testMessageOf, which counts as kept only if some message
      // or arrival transition wrote a case.
      actionWriter.rollbackIfNotKept();
    }
    // The buffer is returned whole. Markers were recorded through the writers while it was being
    // built, so the text must not be edited before it is matched against those markers.
    return sb.toString();
  }  
}
