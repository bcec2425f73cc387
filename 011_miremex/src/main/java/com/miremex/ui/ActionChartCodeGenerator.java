/*
 * Emits Java source text for an action chart by walking its linked chain of elements recursively
 * into one StringBuffer. The chain can hold code blocks, do-while, for and while loops, decisions,
 * local variables, returns and breaks, and the output is either a whole method declaration or only
 * its body. The line separator is fixed per instance when it is constructed, optionally overridden
 * through create, and every line-break fragment is built from it. When a source-marker list is
 * given, each user-written piece (conditions, action code, types, initial values, return code) is
 * bracketed by MarkerSession start and finish calls. When the list is null, plain text is emitted.
 * ShapeCodeWriter writes typed parameter lists into the same buffer.
 */
package com.miremex.ui;

import com.miremex.codegen.CommonCodegenUtils;
import com.miremex.codegen.markup.ISourceMarker;
import com.miremex.objectmodel.elements.AccessTypeEnum;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.graphical.ReturnModificatorEnum;
import com.miremex.objectmodel.elements.graphical.action.AbstractActionElement;
import com.miremex.objectmodel.elements.graphical.action.ActionChart;
import com.miremex.objectmodel.elements.graphical.action.Break;
import com.miremex.objectmodel.elements.graphical.action.Code;
import com.miremex.objectmodel.elements.graphical.action.Decision;
import com.miremex.objectmodel.elements.graphical.action.DoWhileLoop;
import com.miremex.objectmodel.elements.graphical.action.ForLoop;
import com.miremex.objectmodel.elements.graphical.action.LocalVariable;
import com.miremex.objectmodel.elements.graphical.action.Return;
import com.miremex.objectmodel.elements.graphical.action.WhileLoop;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.objectmodel.elements.util.StringUtilities;

import java.util.List;

/**
 * Most fields are fixed text fragments concatenated into the generated source. Only the instance's
 * lineSeparator varies between instances, so all fragments that contain a line break follow the
 * separator chosen at construction.
 */
public class ActionChartCodeGenerator extends CodeGeneratorBase {
    
    /**
     * Static hand-off read by the lineSeparator initializer below. A non-null value present while
     * a constructor runs replaces the system separator for that one instance only.
     */
    protected static String lineSeparatorOverride = null;
    /**
     * Synchronized on the class so that two create calls cannot interleave their set, construct
     * and reset steps. The override is cleared right after construction, so a later plain
     * construction falls back to the system property. For example, create("\n") yields an instance
     * whose lineSeparator, and every fragment built from it, uses "\n" even where the system
     * separator is "\r\n". Passing null gives the system separator.
     */
    static synchronized public ActionChartCodeGenerator create(final String separator) {
        ActionChartCodeGenerator cg = null;
        lineSeparatorOverride = separator;
        cg = new ActionChartCodeGenerator();
        lineSeparatorOverride = null;
        return cg;
    }
    
    /**
     * Instance initializers run in declaration order, and the fragment fields below use
     * lineSeparator by simple name, which Java only allows after its declaration. This field must
     * therefore stay above all of them.
     */
    public final String lineSeparator = (lineSeparatorOverride == null) ? System.getProperties().getProperty("line.separator") : lineSeparatorOverride;

    /**
     * Hands the per-instance separator to CodeGeneratorBase in place of the system value.
     */
    @Override
    protected String getLineSeparator() {
        return lineSeparator;
    }

    protected final String empty = "";
    
    /**
     * Each lineBreak field, whatever its suffix, holds exactly the instance separator. Fragments
     * that begin with lineSeparator followed by spaces or tabs start a new line at a fixed
     * indentation.
     */
    protected final String lineBreakD = lineSeparator;
    
    protected final String javadocStart = "/**";
    protected final String lineBreakH = lineSeparator;
    protected final String javadocLinePrefix = " * ";
    protected final String lineBreakJ = lineSeparator;
    protected final String javadocEnd = " */ ";
    protected final String lineBreakM = lineSeparator;
    protected final String lineBreakA = lineSeparator;
    /**
     * Wrapped around a number, for example prefix + 42 + suffix gives the declaration private
     * static final long serialVersionUID = 42L;
     */
    protected final String serialVersionPrefix = "private static final long serialVersionUID = ";
    protected final String serialVersionSuffix = "L;";
    protected final String lineBreakIg = lineSeparator;
    /**
     * Generic argument list pieces: genericOpen, names joined by genericSeparator, then
     * genericClose, as in <String, Integer>.
     */
    protected final String genericOpen = "<";
    protected final String genericSeparator = ", ";
    protected final String lineBreakJc = lineSeparator;
    protected final String spaceFj = " ";
    protected final String lineBreakIe = lineSeparator;
    protected final String genericClose = ">";
    protected final String separatorMc = ", ";
    protected final String spaceCj = " ";
    protected final String separatorHc = ", ";
    protected final String separatorHm = ", ";
    protected final String separatorLh = ", ";
    protected final String separatorJm = ", ";
    protected final String separatorFl = ", ";
    protected final String lineBreakIndent4 = lineSeparator + "    ";
    /**
     * Shape setter pieces: "shape." + "set" + a property name + "(", then a value, then
     * closeParenLineBreak, which puts the closing ); on a line of its own.
     */
    protected final String shapePrefixGl = "shape.";
    protected final String setPrefixNd = "set";
    protected final String openParenNk = "(";
    protected final String lineBreakKn = lineSeparator;
    protected final String spaceKh = " ";
    protected final String closeParenLineBreak = lineSeparator + ");";
    protected final String openBraceIndent = lineSeparator + "    {";
    protected final String indent6 = lineSeparator + "      ";
    /**
     * Range block text: an opening brace, double _min = ...getMin(); and double _max =
     * ...getMax(); six spaces in, then setRange( _min, _max ); and a closing brace four spaces in.
     */
    protected final String minDeclStart = lineSeparator + "      double _min = ";
    protected final String lineBreakMi = lineSeparator;
    protected final String spaceId = " ";
    protected final String semicolonAf = ";";
    protected final String getMinCall = "getMin();";
    protected final String indent6B = lineSeparator + "      ";
    protected final String maxDeclStart = lineSeparator + "      double _max = ";
    protected final String lineBreakCn = lineSeparator;
    protected final String spaceMj = " ";
    protected final String semicolonIl = ";";
    protected final String getMaxCall = "getMax();";
    protected final String indent6C = lineSeparator + "      ";
    protected final String setRangeClose = "setRange( _min, _max );" + lineSeparator + "    }";
    protected final String indent4B = lineSeparator + "    ";
    protected final String shapePrefixCm = "shape.";
    protected final String setPrefixMl = "set";
    protected final String openParenCf = "(";
    protected final String lineBreakMf = lineSeparator;
    protected final String spaceNm = " ";
    protected final String closeParenLineBreakKi = lineSeparator + ");";
    /**
     * Visibility text. It builds boolean _visible = ..._Visible(); then setVisible( _visible );
     * followed by an if ( _visible ) { block that closeBlockTab closes.
     */
    protected final String visibleDeclStart = lineSeparator + "    boolean _visible = ";
    protected final String underscore = "_";
    protected final String visibleSuffix = "_Visible();";
    protected final String lineBreakBi = lineSeparator;
    protected final String spaceJj = " ";
    protected final String semicolonLineBreak = lineSeparator + ";";
    protected final String indent4C = lineSeparator + "    ";
    protected final String shapePrefixNg = "shape.";
    protected final String setVisibleBlock = "setVisible( _visible );" + lineSeparator + " \tif ( _visible ) {";
    /**
     * The first of three per-point loop templates, for x, y and z. Each counts indexPt from 0 up
     * to getNPoints() and calls setPointDx, setPointDy or setPointDz with the index and a value
     * expression.
     */
    protected final String forPointsStart = lineSeparator + "    for (int indexPt = 0; indexPt < ";
    protected final String shapePrefixEd = "shape.";
    protected final String pointLoopHeader = "getNPoints(); indexPt++) {" + lineSeparator + "      ";
    protected final String shapePrefixBh = "shape.";
    protected final String setPointDxStart = "setPointDx( indexPt, ";
    protected final String lineBreakAe = lineSeparator;
    protected final String spaceCi = " ";
    protected final String pointLoopCloseX = lineSeparator + ");" + lineSeparator + "     }";
    protected final String forPointsStartB = lineSeparator + "    for (int indexPt = 0; indexPt < ";
    protected final String shapePrefixEh = "shape.";
    protected final String pointLoopHeaderB = "getNPoints(); indexPt++) {" + lineSeparator + "      ";
    protected final String shapePrefixNa = "shape.";
    protected final String setPointDyStart = "setPointDy( indexPt, ";
    protected final String lineBreakDi = lineSeparator;
    protected final String spaceEi = " ";
    protected final String pointLoopCloseY = lineSeparator + ");" + lineSeparator + "    }";
    protected final String forPointsStartC = lineSeparator + "    for (int indexPt = 0; indexPt < ";
    protected final String shapePrefixKa = "shape.";
    protected final String pointLoopHeaderC = "getNPoints(); indexPt++) {" + lineSeparator + "      ";
    protected final String shapePrefixFk = "shape.";
    protected final String setPointDzStart = "setPointDz( indexPt, ";
    protected final String lineBreakHl = lineSeparator;
    protected final String spaceGf = " ";
    protected final String pointLoopCloseZ = lineSeparator + ");" + lineSeparator + "    }";
    /**
     * Opens a brace block that declares double value from getValue() and int percent from
     * getPercent(). closeBlockIndent4 closes the block.
     */
    protected final String valueDeclBlock = lineSeparator + "    {" + lineSeparator + "      double value = ";
    protected final String shapePrefixAd = "shape.";
    protected final String getValueCall = "getValue();" + lineSeparator + "      int percent = ";
    protected final String shapePrefixIb = "shape.";
    protected final String getPercentCall = "getPercent();";
    protected final String closeBlockIndent4 = lineSeparator + "    }";
    protected final String closeBlockTab = lineSeparator + " \t}";
    protected final String lineBreakMb = lineSeparator;
    protected final String spaceJb = " ";
    protected final String semicolonEk = ";";
    protected final String lineBreakDe = lineSeparator;
    protected final String assignEqLj = " = ";
    /**
     * Starts new HyperArray( new double[] ... ). closeParenSpace ends the call after the array
     * literal.
     */
    protected final String hyperArrayNew = "new HyperArray( new double[] ";
    protected final String lineBreakLi = lineSeparator;
    protected final String spaceAn = " ";
    protected final String lineBreakJn = lineSeparator;
    protected final String separatorHg = ", ";
    protected final String closeParenSpace = " )";
    protected final String semicolonKb = ";";
    protected final String lineBreakDl = lineSeparator;
    protected final String assignEqDf = " = ";
    /**
     * Pieces of a call receiver.convertTo( a, b ); with separatorLe between the two arguments.
     */
    protected final String convertToOpen = ".convertTo( ";
    protected final String separatorLe = ", ";
    protected final String convertToClose = " );";
    protected final String lineBreakIm = lineSeparator;
    protected final String returnKeyword = "return ";
    protected final String semicolonIn = ";";
    protected final String lineBreakFa = lineSeparator;
    protected final String doubleKeyword = "double ";
    protected final String assignEqDb = " = ";
    protected final String lineBreakCa = lineSeparator;
    protected final String spaceIa = " ";
    protected final String lineBreakGb = lineSeparator;
    protected final String semicolonDc = ";";
    protected final String lineBreakMa = lineSeparator;
    protected final String assignEqNl = " = ";
    protected final String convertToOpenEg = ".convertTo( ";
    protected final String separatorFh = ", ";
    protected final String convertToCloseLd = " );";
    protected final String lineBreakKf = lineSeparator;
    protected final String spaceAh = " ";
    protected final String assignEqMe = " = ";
    protected final String nullStatement = "null;";
    /**
     * Lambda body pieces, in order: " -> {", double _value = ..., _value = ...convertTo( _value,
     * ... );, return _value; and the closing };.
     */
    protected final String lambdaArrow = " -> ";
    protected final String openBrace = "{";
    protected final String lineBreakFe = lineSeparator;
    protected final String valueDeclStart = "double _value = ";
    protected final String lineBreakBa = lineSeparator;
    protected final String spaceMd = " ";
    protected final String lineBreakAk = lineSeparator;
    protected final String semicolonCk = ";";
    protected final String lineBreakAj = lineSeparator;
    protected final String valueAssign = "_value = ";
    protected final String convertToValueOpen = ".convertTo( _value, ";
    protected final String convertToValueClose = " );";
    protected final String lineBreakNe = lineSeparator;
    protected final String returnValueStatement = "return _value;";
    protected final String lambdaClose = "};";
    protected final String lineBreakLl = lineSeparator;
    protected final String spaceLn = " ";
    protected final String objectTypeName = "Object";
    
    protected final String tabIndent3 = lineSeparator + "\t\t\t";
    /**
     * Pieces of a .set( ... ) call and of a set_ method call, each opened with "( " and closed
     * with " );".
     */
    protected final String setCallOpen = ".set( ";
    protected final String indent8 = lineSeparator + "        ";
    protected final String setUnderscorePrefix = "set_";
    protected final String openParenSpace = "( ";
    protected final String indent8B = lineSeparator + "        ";
    protected final String assignEqKc = " = ";
    /**
     * Conversion expressions on a variable named value: parse it to double or int, turn it into a
     * String, or cast it to int.
     */
    protected final String parseDoubleExpr = "Double.parseDouble(value)";
    protected final String parseIntExpr = "Integer.parseInt(value)";
    protected final String valueName = "value";
    protected final String stringValueExpr = "String.valueOf(value)";
    protected final String intCastExpr = "(int) value";
    protected final String valueNameB = "value";
    protected final String separatorCb = ", ";
    protected final String closeCallB = " );";
    protected final String closeCallC = " );";
    protected final String semicolonEe = ";";
    protected final String blockCommentOpen = " /* ";
    protected final String blockCommentClose = " */";
    protected final String openBraceSpace = " {";
    protected final String indent10 = lineSeparator + "          ";
    /**
     * Declares a local named self from a field of this, indexed with .get( index ), inside an
     * inline brace block closed by closeInlineBrace.
     */
    protected final String selfAssign = " self = this.";
    protected final String getIndexExpr = ".get( index )";
    protected final String semicolonJg = ";";
    protected final String lineBreakGg = lineSeparator;
    protected final String spaceDd = " ";
    protected final String closeInlineBrace = lineSeparator + ";}";
    protected final String indent2 = lineSeparator + "  ";
    /**
     * Declares a protected static final Color field whose name begins with an underscore.
     */
    protected final String colorFieldDecl = lineSeparator + "  protected static final Color _";
    protected final String underscoreB = "_";
    protected final String assignEqCe = " = ";
    protected final String semicolonLc = ";";
    /**
     * Override pieces for a method taking ( Object _msg_xjal, Agent _sender_xjal ). The body calls
     * super.onReceive with both arguments, copies them through casts into locals msg and sender,
     * calls fireEvent( _msg_xjal ) and ends with closeMethodBlock.
     */
    protected final String overrideAnnotation = lineSeparator + "  @Override";
    protected final String indent2B = lineSeparator + "  ";
    protected final String publicVoidPrefix = lineSeparator + "  public void ";
    protected final String onReceiveSignature = "( Object _msg_xjal, Agent _sender_xjal ) {";
    protected final String superOnReceiveCall = lineSeparator + "    super.onReceive( _msg_xjal, _sender_xjal );";
    protected final String indent4D = lineSeparator + "    ";
    protected final String lineBreakIj = lineSeparator;
    protected final String spaceIh = " ";
    protected final String objectTypeNameB = "Object";
    protected final String msgAssign = " msg = ";
    protected final String openParenDn = "(";
    protected final String closeParenSpaceHi = ") ";
    protected final String msgSuffix = "_msg_xjal;";
    protected final String indent4E = lineSeparator + "    ";
    protected final String senderAssign = " sender = ";
    protected final String openParenHe = "(";
    protected final String closeParenSpaceAc = ") ";
    protected final String senderSuffix = "_sender_xjal;" + lineSeparator + "    ";
    protected final String lineBreakCc = lineSeparator;
    protected final String spaceAa = " ";
    protected final String indent4F = lineSeparator + "    ";
    protected final String fireEventCall = ".fireEvent( _msg_xjal );";
    protected final String closeMethodBlock = lineSeparator + "  }" + lineSeparator;
    protected final String lineBreakBf = lineSeparator;
    protected final String spaceJd = " ";
    protected final String lineBreakBj = lineSeparator;
    protected final String assignEqNc = " = ";
    protected final String lineBreakDgm = lineSeparator;
    protected final String spaceLdi = " ";
    protected final String lineBreakEce = lineSeparator;
    protected final String semicolonNnc = ";";
    protected final String lineBreakLbg = lineSeparator;
    protected final String assignEqDac = " = ";
    protected final String semicolonEhm = ";";
    protected final String lineBreakMah = lineSeparator;
    protected final String assignEqIig = " = ";
    protected final String lineBreakIag = lineSeparator;
    protected final String spaceEmk = " ";
    protected final String lineBreakDnb = lineSeparator;
    protected final String semicolonBmi = ";";
    protected final String separatorHdf = ", ";
    /**
     * MarkupSegmentLine and MarkupSegmentArc constructor calls. Each starts on a new line, has its
     * arguments joined by the separator fields and ends in a comma, so several can be listed in
     * one array literal.
     */
    protected final String markupLineNew = lineSeparator + "   new MarkupSegmentLine( ";
    protected final String separatorAen = ", ";
    protected final String separatorAmb = ", ";
    protected final String separatorLkl = ", ";
    protected final String separatorHjk = ", ";
    protected final String separatorGkb = ", ";
    protected final String markupLineClose = "),";
    protected final String markupArcNew = lineSeparator + "   new MarkupSegmentArc( ";
    protected final String separatorBfj = ", ";
    protected final String separatorKgk = ", ";
    protected final String separatorBni = ", ";
    protected final String separatorFlk = ", ";
    protected final String separatorDef = ", ";
    protected final String separatorAlj = ", ";
    protected final String separatorKlc = ", ";
    protected final String separatorLde = ", ";
    protected final String commaTabsLineBreak = "," + lineSeparator + "\t\t";
    protected final String separatorFgm = ", ";
    protected final String separatorIem = ", ";
    protected final String separatorBla = ", ";
    protected final String separatorBmm = ", ";
    protected final String commaOnly = ",";
    protected final String tabs2 = lineSeparator + "\t\t";
    protected final String separatorJki = ", ";
    protected final String separatorJnc = ", ";
    protected final String separatorEdk = ", ";
    protected final String separatorLie = ", ";
    protected final String tabs2B = lineSeparator + "\t\t";
    protected final String separatorBlk = ", ";
    /**
     * Pads an argument list with three trailing zero arguments.
     */
    protected final String zeroArgs = ", 0, 0, 0";
    protected final String closeParenComma = " ),";
    protected final String lineBreakGmg = lineSeparator;
    protected final String spaceJha = " ";
    /**
     * The fragments that emitElement appends begin here, in about the order its branches use them.
     */
    protected final String staticKeyword = "static ";
    protected final String lineBreakIhj = lineSeparator;
    protected final String spaceLch = " ";
    protected final String spaceGef = " ";
    protected final String openParenKgi = "(";
    protected final String spaceKen = " ";
    protected final String spaceHnk = " ";
    /**
     * Closes the parameter list and opens the method body on the same line.
     */
    protected final String openBlockParen = ") { ";
    protected final String lineBreakMkk = lineSeparator;
    protected final String closeBrace = "}";
    protected final String lineBreakCek = lineSeparator;
    /**
     * Opens a Code element's brace block with a comment holding the element name. endBlockComment
     * closes the block the same way.
     */
    protected final String blockCommentStart = "{ // ";
    protected final String lineBreakAba = lineSeparator;
    protected final String lineCommentPrefix = "// ";
    protected final String lineBreakFkg = lineSeparator;
    protected final String lineBreakFla = lineSeparator;
    protected final String spaceCfc = " ";
    protected final String lineBreakMkh = lineSeparator;
    protected final String endBlockComment = "} // ";
    protected final String lineBreakHjc = lineSeparator;
    /**
     * A do-while is written as "do { // name", then the body, then "} while (" + condition + ");
     * // name".
     */
    protected final String doBlockStart = "do { // ";
    protected final String lineBreakJka = lineSeparator;
    protected final String whileClose = "} while (";
    protected final String lineBreakDoWhile = lineSeparator;
    protected final String spaceHnf = " ";
    /**
     * trueLiteral and its B to E variants are written when a condition is null, so the test always
     * passes.
     */
    protected final String trueLiteral = "true";
    protected final String closeCondComment = "); // ";
    protected final String lineBreakMja = lineSeparator;
    protected final String forOpen = "for ( ";
    protected final String lineBreakDmj = lineSeparator;
    protected final String spaceCif = " ";
    /**
     * Separator of the enhanced for form, item : collection.
     */
    protected final String forEachSep = " : ";
    protected final String lineBreakAnb = lineSeparator;
    protected final String spaceHbm = " ";
    protected final String forEachSepB = " : ";
    protected final String lineBreakJnd = lineSeparator;
    protected final String spaceHmf = " ";
    protected final String forSemi = "; ";
    protected final String lineBreakJgd = lineSeparator;
    protected final String spaceIge = " ";
    protected final String forSemiB = "; ";
    protected final String lineBreakBlg = lineSeparator;
    protected final String spaceDbc = " ";
    protected final String forSemiC = "; ";
    protected final String forSemiD = "; ";
    /**
     * Ends a for header and opens its body, followed by the element name as a comment.
     */
    protected final String forBlockStart = " ) { // ";
    protected final String lineBreakGbc = lineSeparator;
    protected final String endBlockCommentB = "} // ";
    protected final String lineBreakKki = lineSeparator;
    protected final String whileOpen = "while (";
    protected final String lineBreakBhj = lineSeparator;
    protected final String spaceBkk = " ";
    protected final String trueLiteralB = "true";
    protected final String whileBlockStart = ") { // ";
    protected final String lineBreakGhn = lineSeparator;
    protected final String endBlockCommentC = "} // ";
    protected final String lineBreakLel = lineSeparator;
    protected final String ifOpen = "if (";
    protected final String lineBreakEfc = lineSeparator;
    protected final String spaceNfh = " ";
    protected final String trueLiteralC = "true";
    protected final String ifBlockStart = ") { // ";
    protected final String lineBreakNed = lineSeparator;
    protected final String elseBlockStart = "} else { // ";
    protected final String lineBreakCmf = lineSeparator;
    protected final String endBlockCommentD = "} // ";
    protected final String lineBreakBhl = lineSeparator;
    /**
     * Negated test used when a decision has only a false branch. ifNotBlockStart closes both
     * parentheses.
     */
    protected final String ifNotOpen = "if (!(";
    protected final String lineBreakEmf = lineSeparator;
    protected final String spaceDjf = " ";
    protected final String trueLiteralD = "true";
    protected final String ifNotBlockStart = ")) { // ";
    protected final String lineBreakNdk = lineSeparator;
    protected final String endBlockCommentE = "} // ";
    protected final String lineBreakEdc = lineSeparator;
    protected final String ifOpenB = "if (";
    protected final String lineBreakBdk = lineSeparator;
    protected final String spaceGce = " ";
    protected final String trueLiteralE = "true";
    protected final String ifBlockStartB = ") { // ";
    protected final String lineBreakEid = lineSeparator;
    protected final String endBlockCommentF = "} // ";
    protected final String lineBreakAed = lineSeparator;
    /**
     * Prefixed to a local variable declaration when the variable is constant.
     */
    protected final String finalKeyword = "final ";
    protected final String lineBreakLgd = lineSeparator;
    protected final String spaceAke = " ";
    protected final String spaceBbi = " ";
    protected final String assignEqBgh = " = ";
    protected final String lineBreakBml = lineSeparator;
    protected final String spaceEfm = " ";
    protected final String assignEqNkb = " = ";
    protected final String semicolonAld = ";";
    protected final String spaceNlh = " ";
    protected final String assignEqEhc = " = ";
    protected final String assignEqBgk = " = ";
    protected final String semicolonKmn = ";";
    protected final String lineBreakJbg = lineSeparator;
    protected final String returnWord = "return";
    protected final String spaceLlh = " ";
    protected final String lineBreakClh = lineSeparator;
    protected final String spaceAlb = " ";
    protected final String spaceIgc = " ";
    /**
     * Ends a return statement and starts a comment holding the element name.
     */
    protected final String semicolonCommentB = "; // ";
    protected final String lineBreakAfd = lineSeparator;
    /**
     * Wraps a formatted message as a string literal inside an error( ... ); call.
     */
    protected final String errorCallOpen = "error( \"";
    protected final String errorCallClose = "\" );";
    protected final String lineBreakCih = lineSeparator;
    protected final String continueComment = "continue; // ";
    protected final String lineBreakIcl = lineSeparator;
    protected final String breakComment = "break; // ";
    
    public long counter = 0;
    
    /**
     * Builds the source text for chart. A null sourceMarkers emits plain text, while a list turns
     * on marker bracketing around user code. With drawNext false the whole method is emitted, and
     * with drawNext true only the chain after the chart, that is its body. indent is the starting
     * nesting level. Each call starts a fresh buffer, so results of separate calls do not mix.
     */
    public String generateChart(final ActionChart chart, final List<ISourceMarker> sourceMarkers, final boolean drawNext, final int indent) {
        
        // Shared by the checkpoint, the marker session, the code writer and the emitter. Output
        // order is the order in which these append.
        final StringBuffer buffer = new StringBuffer();
        final Model model = chart.getModel();
        // The chart is prepared through GraphicalCodegenUtils before any of its elements is read.
        GraphicalCodegenUtils.prepareActionChart(chart);
        
        // Rollback helper over the shared buffer. It remembers a buffer length and, unless told to
        // keep, cuts everything appended after it.
        class Checkpoint {
            
            /**
             * Stays 0 until reset is called. A commitOrDiscard before any reset would therefore
             * delete the whole buffer.
             */
            int mark = 0;
            boolean keep = false;

            /**
             * Takes the current end of the buffer as the new rollback point and clears keep.
             */
            void reset() {
                mark = buffer.length();
                keep = false;
            }

            void keepAll() {
                keep = true;
            }

            /**
             * Example: reset at length 40, then 25 characters appended and keepAll not called.
             * delete(40, 65) brings the buffer back to 40 characters and the method returns false.
             * With keepAll, the 25 characters stay and it returns true. Either way reset runs
             * afterwards, so the next mark is the current end.
             */
            boolean commitOrDiscard() {
                boolean rv = keep;
                if (!keep) {
                    buffer.delete(mark, buffer.length());
                }
                reset();
                return rv;
            }

        }
        
        final Checkpoint checkpoint = new Checkpoint();

        // Built over the same buffer, marker list and model that the emitter writes with.
        final MarkerSession markerSession = new MarkerSession(this, buffer, sourceMarkers, model);
        // Writes typed parameter lists for method headers straight into the shared buffer.
        final ShapeCodeWriter codeWriter = new ShapeCodeWriter(this, buffer, markerSession, sourceMarkers);

        // Recursive writer that turns one chart's element graph into text. Loop nesting is tracked
        // so that breaks can be checked.
        class ChartEmitter {
            /**
             * Shadows the chart parameter of generateChart. Both refer to the same object here,
             * and the Return and Break branches read this field.
             */
            private final ActionChart chart;
            // nesting depth of loops around the element being emitted
            private int switchLevel = 0;
            
            public ChartEmitter(final ActionChart c) {
                this.chart = c;
            }

            /**
             * rd false writes the chart element itself, which is a full method. rd true writes
             * only the chain starting at the chart's next element. If that element is null,
             * nothing is written.
             */
            public void generate(final boolean rd, final int indent) {
                if (!rd) {
                    emitElement(chart, indent);
                } else {
                    if (chart.getNext() != null) {
                        emitElement(chart.getNext(), indent);
                    }
                }
            }
            
            /**
             * Dispatches on the runtime type of element. Each branch starts its output with a line
             * separator plus indent and never ends with one. This is why a trailing "// name"
             * comment on a header line is always closed by the next element's leading break or by
             * the closing line.
             */
            private void emitElement(final AbstractActionElement element, final int indent) {
                if (element instanceof ActionChart) {
                    ActionChart chart2 = (ActionChart)element;
                    // The element description comes first, then the header on a new line at
                    // indent.
                    appendDescriptionIndented(buffer, element, indent);
                    buffer.append(lineBreakGmg);
                    buffer.append(StringUtilities.getIndent(indent));
                    // Default access writes no modifier. Any other access is appended in its enum
                    // string form followed by a space.
                    if (chart2.getAccess() != AccessTypeEnum.defaultAccess) {
                        buffer.append(chart2.getAccess());
                        buffer.append(spaceJha);
                    }
                    if (chart2.isStaticFunction()) {
                        buffer.append(staticKeyword);
                    }
                    // VOID return types, and calls without markers, take the resolved name from
                    // ModelCodegenUtils. Otherwise the raw return type text is marked as
                    // "ReturnType".
                    if (sourceMarkers == null || chart2.getReturnModificator() == ReturnModificatorEnum.VOID) {
                        buffer.append(ModelCodegenUtils.getReturnTypeName(chart2));
                    } else {
                        markerSession.startMarker(chart2, "ReturnType");
                        buffer.append(lineBreakIhj);
                        buffer.append(chart2.getReturnType());
                        buffer.append(spaceLch);
                        markerSession.finishMarker();
                    }
                    buffer.append(spaceGef);
                    buffer.append(chart2.getName());
                    buffer.append(openParenKgi);
                    // With no arguments, the header reads name() { . Otherwise the parameter list
                    // is padded with one space on each side.
                    if (!chart2.getArguments().isEmpty()) {
                        buffer.append(spaceKen);
                        codeWriter.appendTypedParametersDefault(chart2.getArguments(), false, false);
                        buffer.append(spaceHnk);
                    }
                    buffer.append(openBlockParen);
                    // The chart's next element is its body, written one level deeper. When it is
                    // null, an error is printed to stderr and the method is still closed with an
                    // empty body.
                    if (element.getNext() != null) {
                        emitElement(element.getNext(),indent + 1);
                    } else {
                        System.err.println("An Error occurred when generating ActionChart: next element is null");
                    }
                    buffer.append(lineBreakMkk);
                    buffer.append(StringUtilities.getIndent(indent));
                    buffer.append(closeBrace);
                } else if (element instanceof Code) {
                    final Code code = (Code)element;
                    // A Code element whose action code is null writes nothing, but its next
                    // element is still followed by the chain step at the end.
                    if (code.getActionCode() != null) {
                        buffer.append(lineBreakCek);
                        buffer.append(StringUtilities.getIndent(indent));
                        // The braces give the action code its own Java scope, so local variables
                        // declared in it do not clash with those of later elements.
                        buffer.append(blockCommentStart);
                        buffer.append(element.getName());
                        if (code.getComment() != null && code.getComment().length() > 0) {
                            // Each line of the element comment, split by NL_PATTERN, becomes its
                            // own // line one level deeper than the braces.
                            for (String str : StringUtilities.NL_PATTERN.split(code.getComment())) {
                                buffer.append(lineBreakAba);
                                buffer.append(StringUtilities.getIndent(indent + 1));
                                buffer.append(lineCommentPrefix);
                                buffer.append(str);
                            }
                        }
                        buffer.append(lineBreakFkg);
                        buffer.append(StringUtilities.getIndent(indent + 1));
                        // The action code is appended in one piece after a single indent. Any
                        // further lines inside it keep whatever indentation they already have.
                        if (sourceMarkers == null) {
                            buffer.append(code.getActionCode());
                        } else {
                            // In marker mode, a separator is added before the user code and a
                            // space after it, both inside the marker. The marked span therefore
                            // starts on a fresh line. The other marked fragments in this method
                            // follow the same pattern.
                            markerSession.startMarker(code, "Decision Action Code");
                            buffer.append(lineBreakFla);
                            buffer.append(code.getActionCode());
                            buffer.append(spaceCfc);
                            markerSession.finishMarker();
                        }
                        buffer.append(lineBreakMkh);
                        buffer.append(StringUtilities.getIndent(indent));
                        buffer.append(endBlockComment);
                        buffer.append(element.getName());
                    }
                } else if (element instanceof DoWhileLoop) {
                    final DoWhileLoop loop = (DoWhileLoop)element;
                    buffer.append(lineBreakHjc);
                    buffer.append(StringUtilities.getIndent(indent));
                    buffer.append(doBlockStart);
                    buffer.append(element.getName());
                    if (loop.getBodyAction() != null) {
                        // switchLevel is raised only around loop bodies, so a Break anywhere
                        // inside this body sees a surrounding loop. It is restored afterwards for
                        // the elements that follow the loop.
                        switchLevel++;
                        emitElement(loop.getBodyAction(), indent + 1);
                        switchLevel--;
                    }
                    buffer.append(lineBreakJka);
                    buffer.append(StringUtilities.getIndent(indent));
                    buffer.append(whileClose);
                    // A null condition becomes true, so the loop only ends through a break or
                    // return in its body.
                    if (loop.getConditionCode() != null) {
                        if (sourceMarkers == null) {
                            buffer.append(loop.getConditionCode());
                        } else {
                            markerSession.startMarker(loop, "Decision Condition Code");
                            buffer.append(lineBreakDoWhile);
                            buffer.append(loop.getConditionCode());
                            buffer.append(spaceHnf);
                            markerSession.finishMarker();
                        }
                    } else {
                        buffer.append(trueLiteral);
                    }
                    buffer.append(closeCondComment);
                    buffer.append(element.getName());
                } else if (element instanceof ForLoop) {
                    final ForLoop loop = (ForLoop)element;
                    buffer.append(lineBreakMja);
                    buffer.append(StringUtilities.getIndent(indent));
                    buffer.append(forOpen);
                    // Collection form: "for ( item : collection ) {". A null item or collection
                    // leaves its side empty.
                    if (loop.isCollectionIterator()) {
                        if (sourceMarkers == null) {
                            if (loop.getItemCode() != null) {
                                buffer.append(loop.getItemCode());
                            }
                            buffer.append(forEachSep);
                            if (loop.getCollectionCode() != null) {
                                buffer.append(loop.getCollectionCode());
                            }
                        } else {
                            if (loop.getItemCode() != null) {
                                markerSession.startMarker(loop, "Decision For Item Code");
                                buffer.append(lineBreakDmj);
                                buffer.append(loop.getItemCode());
                                buffer.append(spaceCif);
                                markerSession.finishMarker();
                            }
                            buffer.append(forEachSep);
                            if (loop.getCollectionCode() != null) {
                                markerSession.startMarker(loop, "Decision For Collection Code");
                                buffer.append(lineBreakAnb);
                                buffer.append(loop.getCollectionCode());
                                buffer.append(spaceHbm);
                                markerSession.finishMarker();
                            }
                        }
                    } else if (sourceMarkers == null) {
                        if (loop.getInitializerCode() != null) {
                            buffer.append(loop.getInitializerCode());
                        }
                        buffer.append(forSemi);
                        if (loop.getConditionCode() != null) {
                            buffer.append(loop.getConditionCode());
                        }
                        buffer.append(forSemiB);
                        if (loop.getIterationCode() != null) {
                            buffer.append(loop.getIterationCode());
                        }
                    } else {
                        // In marker mode each of the three parts gets its own marker and label,
                        // and only non-null parts are marked.
                        if (loop.getInitializerCode() != null) {
                            markerSession.startMarker(loop, "Decision For Initializer Code");
                            buffer.append(lineBreakJnd);
                            buffer.append(loop.getInitializerCode());
                            buffer.append(spaceHmf);
                            markerSession.finishMarker();
                        }
                        buffer.append(forSemiC);
                        if (loop.getConditionCode() != null) {
                            markerSession.startMarker(loop, "Decision Condition Code");
                            buffer.append(lineBreakJgd);
                            buffer.append(loop.getConditionCode());
                            buffer.append(spaceIge);
                            markerSession.finishMarker();
                        }
                        buffer.append(forSemiD);
                        if (loop.getIterationCode() != null) {
                            markerSession.startMarker(loop, "Decision For Counting Code");
                            buffer.append(lineBreakBlg);
                            buffer.append(loop.getIterationCode());
                            buffer.append(spaceDbc);
                            markerSession.finishMarker();
                        }
                    }
                    buffer.append(forBlockStart);
                    buffer.append(element.getName());
                    if (loop.getBodyAction() != null) {
                        switchLevel++;
                        emitElement(loop.getBodyAction(), indent + 1);
                        switchLevel--;
                    }
                    buffer.append(lineBreakGbc);
                    buffer.append(StringUtilities.getIndent(indent));
                    buffer.append(endBlockCommentB);
                    buffer.append(element.getName());
                } else if (element instanceof WhileLoop) {
                    final WhileLoop loop = (WhileLoop)element;
                    buffer.append(lineBreakKki);
                    buffer.append(StringUtilities.getIndent(indent));
                    buffer.append(whileOpen);
                    // A null condition is written as true, giving a loop that runs until a break
                    // or return.
                    if (loop.getConditionCode() != null) {
                        if (sourceMarkers == null) {
                            buffer.append(loop.getConditionCode());
                        } else {
                            markerSession.startMarker(loop, "Decision Condition Code");
                            buffer.append(lineBreakBhj);
                            buffer.append(loop.getConditionCode());
                            buffer.append(spaceBkk);
                            markerSession.finishMarker();
                        }
                    } else {
                        buffer.append(trueLiteralB);
                    }
                    buffer.append(whileBlockStart);
                    buffer.append(element.getName());
                    if (loop.getBodyAction() != null) {
                        switchLevel++;
                        emitElement(loop.getBodyAction(), indent + 1);
                        switchLevel--;
                    }
                    buffer.append(lineBreakGhn);
                    buffer.append(StringUtilities.getIndent(indent));
                    buffer.append(endBlockCommentC);
                    buffer.append(element.getName());
                } else if (element instanceof Decision) {
                    // Three shapes are possible. With a true branch it is if/else, with the else
                    // part only when a false branch exists. With only a false branch it is a
                    // negated if. With neither branch it is an empty if.
                    final Decision decisionAction = (Decision)element;
                    if (decisionAction.getTrueAction() != null) {
                        buffer.append(lineBreakLel);
                        buffer.append(StringUtilities.getIndent(indent));
                        buffer.append(ifOpen);
                        if (decisionAction.getConditionCode() != null) {
                            if (sourceMarkers == null) {
                                buffer.append(decisionAction.getConditionCode());
                            } else {
                                markerSession.startMarker(decisionAction, "Decision Condition Code");
                                buffer.append(lineBreakEfc);
                                buffer.append(decisionAction.getConditionCode());
                                buffer.append(spaceNfh);
                                markerSession.finishMarker();
                            }
                        } else {
                            buffer.append(trueLiteralC);
                        }
                        buffer.append(ifBlockStart);
                        buffer.append(element.getName());
                        // Decision branches do not change switchLevel. A Break inside a decision
                        // counts as inside a loop only when a loop encloses the decision.
                        emitElement(decisionAction.getTrueAction(), indent + 1);
                        if (decisionAction.getFalseAction() != null) {
                            buffer.append(lineBreakNed);
                            buffer.append(StringUtilities.getIndent(indent));
                            buffer.append(elseBlockStart);
                            buffer.append(element.getName());
                            emitElement(decisionAction.getFalseAction(), indent + 1);
                        }
                        buffer.append(lineBreakCmf);
                        buffer.append(StringUtilities.getIndent(indent));
                        buffer.append(endBlockCommentD);
                        buffer.append(element.getName());
                    } else if (decisionAction.getFalseAction() != null) {
                        buffer.append(lineBreakBhl);
                        buffer.append(StringUtilities.getIndent(indent));
                        buffer.append(ifNotOpen);
                        if (decisionAction.getConditionCode() != null) {
                            if (sourceMarkers == null) {
                                buffer.append(decisionAction.getConditionCode());
                            } else {
                                markerSession.startMarker(decisionAction, "Decision Condition Code");
                                buffer.append(lineBreakEmf);
                                buffer.append(decisionAction.getConditionCode());
                                buffer.append(spaceDjf);
                                markerSession.finishMarker();
                            }
                        } else {
                            buffer.append(trueLiteralD);
                        }
                        buffer.append(ifNotBlockStart);
                        buffer.append(element.getName());
                        emitElement(decisionAction.getFalseAction(), indent + 1);
                        buffer.append(lineBreakNdk);
                        buffer.append(StringUtilities.getIndent(indent));
                        buffer.append(endBlockCommentE);
                        buffer.append(element.getName());
                    } else {
                        buffer.append(lineBreakEdc);
                        buffer.append(StringUtilities.getIndent(indent));
                        buffer.append(ifOpenB);
                        if (decisionAction.getConditionCode() != null) {
                            if (sourceMarkers == null) {
                                buffer.append(decisionAction.getConditionCode());
                            } else {
                                markerSession.startMarker(decisionAction, "Decision Condition Code");
                                buffer.append(lineBreakBdk);
                                buffer.append(decisionAction.getConditionCode());
                                buffer.append(spaceGce);
                                markerSession.finishMarker();
                            }
                        } else {
                            buffer.append(trueLiteralE);
                        }
                        buffer.append(ifBlockStartB);
                        buffer.append(element.getName());
                        buffer.append(lineBreakEid);
                        buffer.append(StringUtilities.getIndent(indent));
                        buffer.append(endBlockCommentF);
                        buffer.append(element.getName());
                    }
                } else if (element instanceof LocalVariable) {
                    final LocalVariable variable = (LocalVariable)element;
                    buffer.append(lineBreakAed);
                    buffer.append(StringUtilities.getIndent(indent));
                    // A constant variable is declared final.
                    if (variable.isConstant()) {
                        buffer.append(finalKeyword);
                    }
                    if (sourceMarkers == null) {
                        buffer.append(variable.getType());
                        buffer.append(spaceBbi);
                        buffer.append(variable.getName());
                        if (variable.getInitialValue() != null) {
                            buffer.append(assignEqBgh);
                            // The result of processArrayInitializer goes directly after " = " and
                            // before the initial value text. Both are appended as they are.
                            buffer.append(CommonCodegenUtils.processArrayInitializer(variable.getInitialValue(), variable.getType()));
                            buffer.append(variable.getInitialValue());
                        } else {
                            // A null initial value is replaced by the Java default value of the
                            // type, so the declaration always has an initializer.
                            buffer.append(assignEqBgh);
                            buffer.append(ModelUtilities.getJavaDefaultValue(variable.getType()));
                        }
                        buffer.append(semicolonEe);
                    } else {
                        // In marker mode, the type and the initial value are marked separately, as
                        // "Type" and "Initial Value". The name and the default value are not
                        // marked.
                        markerSession.startMarker(variable, "Type");
                        buffer.append(lineBreakLgd);
                        buffer.append(variable.getType());
                        buffer.append(spaceAke);
                        markerSession.finishMarker();
                        buffer.append(spaceBbi);
                        buffer.append(variable.getName());
                        if (variable.getInitialValue() != null) {
                            buffer.append(assignEqBgh);
                            buffer.append(CommonCodegenUtils.processArrayInitializer(variable.getInitialValue(), variable.getType()));
                            markerSession.startMarker(variable, "Initial Value");
                            buffer.append(lineBreakBml);
                            buffer.append(variable.getInitialValue());
                            buffer.append(spaceEfm);
                            markerSession.finishMarker();
                        } else {
                            buffer.append(assignEqNkb);
                            buffer.append(ModelUtilities.getJavaDefaultValue(variable.getType()));
                        }
                        buffer.append(semicolonAld);
                    }
                } else if (element instanceof Return) {
                    final Return returnAction = (Return)element;
                    buffer.append(lineBreakJbg);
                    buffer.append(StringUtilities.getIndent(indent));
                    buffer.append(returnWord);
                    // Return code is written only when it is non-null and the chart is not
                    // action-only, or the model generation mode is 0. Otherwise a bare "return;"
                    // is written.
                    if (returnAction.getReturnCode() != null && (!ModelUtilities.isActionOnly(chart) || chart.getModel().getGenerationMode() == 0)) {
                        if (sourceMarkers == null) {
                            buffer.append(spaceLlh);
                            buffer.append(returnAction.getReturnCode());
                        } else {
                            buffer.append(spaceLlh);
                            markerSession.startMarker(returnAction, "Decision Return Code");
                            buffer.append(lineBreakClh);
                            buffer.append(returnAction.getReturnCode());
                            buffer.append(spaceAlb);
                            markerSession.finishMarker();
                        }
                    }
                    buffer.append(semicolonCommentB);
                    buffer.append(element.getName());
                } else if (element instanceof Break) {
                    final Break breakAction = (Break)element;
                    // break or continue outside of any loop
                    if (switchLevel == 0) {
                        buffer.append(lineBreakAfd);
                        buffer.append(StringUtilities.getIndent(indent));
                        buffer.append(errorCallOpen);
                        buffer.append(String.format(CodegenMessages.breakOutsideLoopError, chart.getName(), breakAction.getObjectTypeName()));
                        buffer.append(errorCallClose);
                    } else if (breakAction.isContinue()) {
                        buffer.append(lineBreakCih);
                        buffer.append(StringUtilities.getIndent(indent));
                        buffer.append(continueComment);
                        buffer.append(element.getName());
                    } else {
                        buffer.append(lineBreakIcl);
                        buffer.append(StringUtilities.getIndent(indent));
                        buffer.append(breakComment);
                        buffer.append(element.getName());
                    }
                } else {
                    // Any element type other than those above stops generation with this
                    // exception. Text written so far stays in the buffer.
                    throw new IllegalArgumentException("Unsupported type of element: " + element);
                }
                // The chain step for all other types. ActionChart already wrote its next as its
                // body, and Break and Return end a sequence, so their next elements are never
                // written. Each following element adds one recursive call, so long chains nest
                // deeply on the stack.
                if (!(element instanceof ActionChart) && !(element instanceof Break) && !(element instanceof Return)) {
                    if (element.getNext() != null) {
                        emitElement(element.getNext(), indent);
                    }
                }
            }
 
        }

        final ChartEmitter generator = new ChartEmitter(chart);
        // drawNext selects between the full method and its body alone.
        generator.generate(drawNext, indent);

        // The returned text contains everything appended by the emitter, the marker session and
        // the code writer.
        return buffer.toString();

    }

}
