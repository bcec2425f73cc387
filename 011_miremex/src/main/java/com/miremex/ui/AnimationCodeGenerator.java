/*
 * Generates the Java source text for an agent class's links to other agents. For each link it
 * writes an animation-settings object, the link field itself and, where needed, overrides inside
 * an anonymous subclass, onReceive handlers and a drawLinksToAgents method. The text is built by
 * appending the string fragment fields below to one StringBuffer. A MarkupSegmentWriter and a
 * ShapeCodeWriter write into the same buffer, so the order of calls is the order of the generated
 * code. Line breaks inside the fragments come from the instance's lineSeparator, which is fixed at
 * construction. generateLinkAnimationCode is the entry point and returns the whole buffer as a
 * string.
 */
package com.miremex.ui;

import com.miremex.codegen.markup.ISourceMarker;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.graphical.AgentLink;
import com.miremex.objectmodel.elements.graphical.LineZOrderEnum;
import com.miremex.objectmodel.elements.util.ModelUtilities;

import java.util.Collection;
import java.util.List;

/**
 * AnimationCodeGenerator holds generator logic for the elements' animation part,
 * such as shapes, markup, link animation
 */
public class AnimationCodeGenerator extends CodeGeneratorBase {

	/* line separator */
    protected static String lineSeparatorOverride;

    /**
     * Read once per instance while its fields are initialised: a non-null static override wins,
     * otherwise the platform's line.separator property is used. Java runs field initialisers in
     * textual order, so every fragment below that concatenates lineSeparator must stay declared
     * after this field. If one moved above it, it would see null and embed the literal text
     * "null".
     */
    public final String lineSeparator = AnimationCodeGenerator.lineSeparatorOverride == null
            ? System.getProperties().getProperty("line.separator") : AnimationCodeGenerator.lineSeparatorOverride;

    /**
     * Gives the base class the same per-instance separator, so any text it produces breaks lines
     * the same way as these fragments.
     */
    @Override
    protected   String lineSeparator() { return lineSeparator; }

    /**
     * The fields from here on are fixed pieces of generated Java source. A construct is emitted by
     * appending them in sequence around model values, so editing spaces, indentation or
     * punctuation here changes the generated code directly.
     */
    protected final String emptyText = "";
    protected final String newlineBeforeJavadoc = lineSeparator;
    protected final String javadocOpen = "/**";
    protected final String newlineAfterJavadocOpen = lineSeparator;
    protected final String javadocLinePrefix = " * ";
    protected final String newlineAfterLinePrefix = lineSeparator;
    protected final String javadocClose = " */ ";
    protected final String javadocEnd = lineSeparator;
    protected final String newlineBeforeSerialField = lineSeparator;
    protected final String serialVersionPrefix = "private static final long serialVersionUID = ";

    protected final String serialVersionSuffix = "L;";
    protected final String newlineAfterSerial = lineSeparator;
    protected final String genericOpen = "<";
    protected final String genericSeparator = ", ";
    protected final String genericSeparator2 = lineSeparator;
    protected final String spaceAfterGeneric = " ";
    protected final String newlineBeforeGenericClose = lineSeparator;
    protected final String genericClose = ">";
    protected final String typeArgSeparator = ", ";
    protected final String spaceBeforeName = " ";
    protected final String argSeparatorA = ", ";
    protected final String argSeparatorB = ", ";
    protected final String argSeparatorC = ", ";
    protected final String argSeparatorD = ", ";
    protected final String argSeparatorE = ", ";
    protected final String newlineIndent4 = lineSeparator + "    ";
    protected final String shapePrefix = "shape.";
    protected final String fieldEnd = "set";
    protected final String openParen = "(";
    protected final String newlineBeforeSetCall = lineSeparator;
    protected final String spaceSetCall = " ";
    protected final String closeCallLine = lineSeparator + ");";
    protected final String openBraceLine = lineSeparator + "    {";
    protected final String indent6 = lineSeparator + "      ";
    protected final String minDeclLine = lineSeparator + "      double _min = ";
    protected final String newlineBeforeMin = lineSeparator;
    protected final String spaceAfterMin = " ";
    protected final String semicolon = ";";
    protected final String getMinCall = "getMin();";
    protected final String indent6B = lineSeparator + "      ";
    protected final String maxDeclLine = lineSeparator + "      double _max = ";
    protected final String newlineBeforeMax = lineSeparator;
    protected final String spaceAfterMax = " ";
    protected final String semicolonB = ";";
    protected final String getMaxCall = "getMax();";
    protected final String indent6C = lineSeparator + "      ";
    protected final String setRangeCall = "setRange( _min, _max );" +
        lineSeparator + "    }";
    protected final String indent4B = lineSeparator + "    ";
    protected final String shapePrefixB = "shape.";
    protected final String setPrefixB = "set";
    protected final String openParenB = "(";
    protected final String newlineBeforeVisibleSet = lineSeparator;
    protected final String spaceVisibleSet = " ";
    protected final String closeVisibleLine = lineSeparator + ");";
    protected final String visibleDeclLine = lineSeparator + "    boolean _visible = ";
    protected final String underscore = "_";
    protected final String visibleSuffix = "_Visible();";
    protected final String newlineBeforeVisibleIf = lineSeparator;
    protected final String spaceVisibleIf = " ";
    protected final String semicolonC = lineSeparator + ";";
    protected final String indent4C = lineSeparator + "    ";
    protected final String shapePrefixC = "shape.";
    protected final String setVisibleIfBlock = "setVisible( _visible );" +
        lineSeparator + " \tif ( _visible ) {";
    protected final String pointLoopStart = lineSeparator + "    for (int indexPt = 0; indexPt < ";
    protected final String shapePrefixD = "shape.";
    protected final String pointLoopBody = "getNPoints(); indexPt++) {" +
        lineSeparator + "      ";
    protected final String shapePrefixE = "shape.";
    protected final String setPointDxPrefix = "setPointDx( indexPt, ";
    protected final String newlineBeforePointDx = lineSeparator;
    protected final String spaceDx = " ";
    protected final String pointDxClose = lineSeparator + ");" +
        lineSeparator + "     }";
    protected final String pointLoopStartY = lineSeparator + "    for (int indexPt = 0; indexPt < ";
    protected final String shapePrefixF = "shape.";
    protected final String pointLoopBodyY = "getNPoints(); indexPt++) {" +
        lineSeparator + "      ";
    protected final String shapePrefixG = "shape.";
    protected final String setPointDyPrefix = "setPointDy( indexPt, ";
    protected final String newlineBeforePointDy = lineSeparator;
    protected final String spaceDy = " ";
    protected final String pointDyClose = lineSeparator + ");" +
        lineSeparator + "    }";
    protected final String pointLoopStartZ = lineSeparator + "    for (int indexPt = 0; indexPt < ";
    protected final String shapePrefixH = "shape.";
    protected final String pointLoopBodyZ = "getNPoints(); indexPt++) {" +
        lineSeparator + "      ";
    protected final String shapePrefixI = "shape.";
    protected final String setPointDzPrefix = "setPointDz( indexPt, ";
    protected final String newlineBeforePointDz = lineSeparator;
    protected final String spaceDz = " ";
    protected final String pointDzClose = lineSeparator + ");" +
        lineSeparator + "    }";
    protected final String valueDeclBlock = lineSeparator + "    {" +
        lineSeparator + "      double value = ";
    protected final String shapePrefixJ = "shape.";

    protected final String getValueAndPercentDecl = "getValue();" +
        lineSeparator + "      int percent = ";
    protected final String shapePrefixK = "shape.";
    protected final String getPercentCall = "getPercent();";

    protected final String closeBlockIndent4 = lineSeparator + "    }";
    protected final String closeBlockTab = lineSeparator + " \t}";
    protected final String newlineBeforeValueDeclB = lineSeparator;
    protected final String spaceHyperArray = " ";
    protected final String semicolonD = ";";
    protected final String newlineBeforeAssign = lineSeparator;
    protected final String assignOp = " = ";
    protected final String hyperArrayNew = "new HyperArray( new double[] ";
    protected final String newlineBeforeConvertLine = lineSeparator;
    protected final String spaceConvert = " ";
    protected final String newlineBeforeConvertTo = lineSeparator;
    protected final String convertSeparator = ", ";
    protected final String closeParenSpace = " )";
    protected final String semicolonE = ";";
    protected final String newlineBeforeDouble = lineSeparator;
    protected final String assignOpB = " = ";
    protected final String convertToCall = ".convertTo( ";
    protected final String convertSeparatorB = ", ";
    protected final String convertCloseStmt = " );";
    protected final String newlineBeforeReturn = lineSeparator;
    protected final String returnKeyword = "return ";
    protected final String semicolonF = ";";
    protected final String newlineBeforeDoubleDecl = lineSeparator;
    protected final String doubleKeyword = "double ";
    protected final String assignOpC = " = ";
    protected final String newlineBeforeConvertA = lineSeparator;
    protected final String spaceConvertA = " ";
    protected final String newlineBeforeConvertB = lineSeparator;
    protected final String semicolonG = ";";

    protected final String newlineBeforeNullAssign = lineSeparator;
    protected final String assignOpD = " = ";
    protected final String convertToCallB = ".convertTo( ";
    protected final String convertSeparatorC = ", ";
    protected final String convertCloseStmtB = " );";

    protected final String newlineBeforeNullDecl = lineSeparator;
    protected final String spaceNull = " ";
    protected final String assignOpE = " = ";
    protected final String nullStatement = "null;";
    protected final String lambdaArrow = " -> ";
    protected final String openBrace = "{";
    protected final String newlineBeforeValueDecl = lineSeparator;
    protected final String valueDoubleDecl = "double _value = ";
    protected final String newlineBeforeValueAssign = lineSeparator;
    protected final String spaceValue = " ";
    protected final String newlineBeforeValueConvert = lineSeparator;
    protected final String semicolonH = ";";
    protected final String newlineBeforeValueDeclB2 = lineSeparator;
    protected final String valueAssignPrefix = "_value = ";
    protected final String valueConvertCall = ".convertTo( _value, ";
    protected final String valueConvertClose = " );";
    protected final String newlineBeforeReturnValue = lineSeparator;
    protected final String returnValueStatement = "return _value;";
    protected final String lambdaCloseBrace = "};";
    protected final String newlineBeforeObject = lineSeparator;
    protected final String spaceObject = " ";

    protected final String objectTypeName = "Object";
    protected final String tabIndent3 = lineSeparator + "\t\t\t";
    protected final String setCallDot = ".set( ";
    protected final String indent8A = lineSeparator + "        ";
    protected final String setUnderscorePrefix = "set_";
    protected final String openParenSpace = "( ";
    protected final String indent8B = lineSeparator + "        ";
    protected final String assignOpF = " = ";
    protected final String parseDoubleExpr = "Double.parseDouble(value)";
    protected final String parseIntExpr = "Integer.parseInt(value)";
    // "value" expression (reference to the value parameter in code)
    protected final String valueName = "value";
    protected final String stringValueExpr = "String.valueOf(value)";
    protected final String intCastExpr = "(int) value";

    protected final String valueNameB = "value";
    protected final String commaSpace = ", ";
    protected final String closeCallSpace = " );";
    protected final String closeCallSpaceB = " );";
    protected final String semicolonI = ";";
    protected final String commentOpen = " /* ";
    protected final String commentClose = " */";
    protected final String openBraceSpace = " {";
    protected final String indent10A = lineSeparator + "          ";
    protected final String selfAssignPrefix = " self = this.";

    protected final String getIndexExpr = ".get( index )";
    protected final String semicolonJ = ";";
    protected final String newlineBeforeDashX = lineSeparator;
    protected final String spaceSelfName = " ";

    protected final String semicolonBrace = lineSeparator + ";}";
    protected final String indent2 = lineSeparator + "  ";
    protected final String colorFieldDecl = lineSeparator + "  protected static final Color _";
    protected final String underscoreB = "_";
    protected final String assignOpG = " = ";
    protected final String semicolonK = ";";
    protected final String overrideAnnotation = lineSeparator + "  @Override";
    protected final String indent2B = lineSeparator + "  ";
    protected final String publicVoidPrefix = lineSeparator + "  public void ";
    protected final String onReceiveSignature = "( Object _msg_xjal, Agent _sender_xjal ) {";
    protected final String superOnReceiveCall = lineSeparator +
        "    super.onReceive( _msg_xjal, _sender_xjal );";
    protected final String indent4D = lineSeparator + "    ";

    protected final String newlineBeforeMsg = lineSeparator;
    protected final String spaceMsg = " ";
    protected final String objectTypeNameB = "Object";
    protected final String msgAssign = " msg = ";
    protected final String openParenC = "(";
    protected final String closeCastSpace = ") ";
    protected final String msgParamName = "_msg_xjal;";
    protected final String indent4E = lineSeparator + "    ";
    protected final String senderAssign = " sender = ";
    protected final String openParenD = "(";
    protected final String closeCastSpaceB = ") ";
    protected final String senderParamName = "_sender_xjal;" +
        lineSeparator +
        "    ";
    protected final String newlineBeforeFire = lineSeparator;

    protected final String spaceFire = " ";

    protected final String indent4F = lineSeparator + "    ";
    protected final String fireEventCall = ".fireEvent( _msg_xjal );";
    protected final String closeMethodLine = lineSeparator + "  }" +
        lineSeparator;
    protected final String newlineBeforeDeclName = lineSeparator;
    protected final String spaceAfterDeclType = " ";
    protected final String newlineBeforeDeclAssign = lineSeparator;
    protected final String assignOpH = " = ";
    protected final String newlineBeforeInitType = lineSeparator;
    protected final String spaceAfterInitType = " ";
    protected final String newlineBeforeInitName = lineSeparator;
    protected final String semicolonL = ";";
    protected final String newlineBeforeInitAssign = lineSeparator;
    protected final String assignOpI = " = ";
    protected final String semicolonM = ";";
    protected final String newlineBeforeElementAssign = lineSeparator;
    protected final String assignOpJ = " = ";
    protected final String newlineBeforeElementType = lineSeparator;
    protected final String spaceAfterElementType = " ";
    protected final String newlineBeforeElementName = lineSeparator;
    protected final String semicolonN = ";";
    protected final String markupListSeparator = ", ";
    protected final String markupSegmentLineStart = lineSeparator +
        "   new MarkupSegmentLine( ";
    protected final String lineSegmentSepA = ", ";
    protected final String lineSegmentSepB = ", ";
    protected final String lineSegmentSepC = ", ";
    protected final String lineSegmentSepD = ", ";
    protected final String lineSegmentSepE = ", ";
    protected final String segmentClose = "),";
    protected final String markupSegmentArcStart = lineSeparator +
        "   new MarkupSegmentArc( ";
    protected final String arcSegmentSepA = ", ";
    protected final String arcSegmentSepB = ", ";
    protected final String arcSegmentSepC = ", ";
    protected final String arcSegmentSepD = ", ";
    protected final String arcSegmentSepE = ", ";
    protected final String arcSegmentSepF = ", ";
    protected final String arcSegmentSepG = ", ";
    protected final String arcSegmentSepH = ", ";
    protected final String segmentSepNewline = "," +
        lineSeparator +
        "\t\t";
    protected final String arcSegmentSepI = ", ";
    protected final String arcSegmentSepJ = ", ";
    protected final String arcSegmentSepK = ", ";
    protected final String arcSegmentSepL = ", ";
    protected final String commaOnly = ",";
    protected final String tabIndentTwo = lineSeparator + "\t\t";
    protected final String arcSegmentSepM = ", ";
    protected final String arcSegmentSepN = ", ";
    protected final String arcSegmentSepO = ", ";
    protected final String arcSegmentSepP = ", ";
    protected final String tabIndentTwoB = lineSeparator + "\t\t";

    protected final String arcSegmentSepQ = ", ";

    protected final String zeroTriple = ", 0, 0, 0";
    protected final String closeParenComma = " ),";
    protected final String indent2C = lineSeparator + "  ";
    /**
     * Starts the public static settings field, with the annotation on the line before it. The
     * settings name follows, then either a direct initialiser or, when the peer lives in another
     * class, a terminating semicolon and a lazy getter.
     */
    protected final String animationSettingsDecl = lineSeparator +
        "  public static LinkToAgentAnimationSettings ";
    protected final String semicolonO = ";";
    protected final String indent2D = lineSeparator + "  ";
    protected final String animationSettingsDeclB = lineSeparator +
        "  public static LinkToAgentAnimationSettings ";

    /**
     * Opening of the lazy settings getter. With the fragments that follow, a settings name s and a
     * peer expression P.t produce: public static LinkToAgentAnimationSettings s() { if (s == null)
     * { if (P.t == null) { P.t = new LinkToAgentAnimationSettingsImpl(...); } s = P.t; } return s;
     * }. Both link ends therefore hold one settings object, built by whichever side is read first.
     */
    protected final String getterHeaderPrefix = "() {" +
        lineSeparator +
        "    if (";
    protected final String nullCheckPrefix = " == null) {" +
        lineSeparator +
        "      if (";
    protected final String nullCheckOpen = " == null) {";
    protected final String indent8C = lineSeparator + "        ";
    /**
     * Constructor of the settings object. Six arguments follow it: the draw-line flag, line colour
     * code, width, style, arrow and arrow position, separated by animationArgSepA to
     * animationArgSepE.
     */
    protected final String newAnimationImpl = " = new LinkToAgentAnimationSettingsImpl( ";
    protected final String animationArgSepA = ", ";
    protected final String animationArgSepB = ", ";
    protected final String animationArgSepC = ", ";
    protected final String animationArgSepD = ", ";
    protected final String animationArgSepE = ", ";
    protected final String closeAnimationImpl = " );";
    protected final String indent6Close = lineSeparator + "      }";
    protected final String indent6D = lineSeparator + "      ";
    protected final String assignOpK = " = ";
    /**
     * Closes the outer null check of the lazy getter and starts its return statement. The settings
     * name is appended next, and closeBlockSemi ends the method.
     */
    protected final String bidirectionalReturn = ";" +
        lineSeparator +
        "    } // endif (bidirectional)" +
        lineSeparator +
        "    return ";
    protected final String closeBlockSemi = ";" +
        lineSeparator +
        "  }";
    /**
     * Begins the link field declaration after a blank line. The link type, its two generic
     * arguments, the field name and the constructor call follow.
     */
    protected final String publicPrefix = lineSeparator + lineSeparator + "  public ";
    protected final String genericOpenB = "<";
    protected final String typeArgSep = ", ";
    protected final String genericCloseSpace = "> ";
    protected final String assignNewOp = " = new ";
    protected final String genericOpenC = "<";
    protected final String typeArgSepB = ", ";
    /**
     * Passes the owning agent as the first constructor argument. The settings expression follows,
     * with "()" added when it is the lazy getter rather than a plain field.
     */
    protected final String thisConstructorArgs = ">(this, ";
    protected final String closeParenE = ")";
    /**
     * Starts with the semicolon that ends the link field statement. It then overrides
     * getLinkToAgentStandard_xjal to return that field; the field name is appended before
     * closeMethodSemi.
     */
    protected final String standardGetterDecl = ";" +
        lineSeparator +
        "  @Override" +
        lineSeparator +
        "  public LinkToAgentCollection<? extends Agent, ? extends Agent> getLinkToAgentStandard_xjal() {" +
        lineSeparator +
        "    return ";
    protected final String closeMethodSemi = ";" +
        lineSeparator +
        "  }";
    /**
     * Opens an anonymous subclass body right after the constructor call. Bidirectional links use
     * it to override peer lookup and message handling.
     */
    protected final String openBraceB = "{";
    protected final String newlineBeforeBidi = lineSeparator;
    protected final String indent4G = lineSeparator + "    ";

    protected final String abstractLinkDecl = lineSeparator +
        "    public AbstractLinkToAgent<";
    protected final String peerTypeArgSep = ", ";
    /**
     * With the neighbouring fragments this yields getBidirectionalPeer_xjal(Peer _agent_xjal) {
     * return _agent_xjal.peerLinkName; }. The generic arguments of its return type appear in the
     * reverse order of the link field's, as seen from the peer's side.
     */
    protected final String bidirectionalPeerSig = "> getBidirectionalPeer_xjal(";
    protected final String bidirectionalPeerBody = " _agent_xjal) {" +
        lineSeparator +
        "      return _agent_xjal.";
    protected final String bidirectionalPeerClose = ";" +
        lineSeparator +
        "    }";

    protected final String newlineBeforeDeliver = lineSeparator;
    protected final String indent4H = lineSeparator + "    ";

    /**
     * Appended only when the link handles receive in connections; the generated method returns
     * true unconditionally.
     */
    protected final    String deliverToAgentMethod = lineSeparator +
        "    public boolean isDeliverToAgent_xjal() {" +
        lineSeparator +
        "      return true;" +
        lineSeparator +
        "    }";
    protected final String indent4I = lineSeparator + "    ";
    protected final String indent4J = lineSeparator + "    ";

    /**
     * Overrides onReceive inside the anonymous class so that it delegates to a per-link method.
     * The method name is appended after indent6E.
     */
    protected final String onReceiveMethodSig = lineSeparator +
        "    public void onReceive( Object msg, Agent sender ) {";
    protected final String indent6E = lineSeparator + "      ";
    /**
     * Besides closing the call and the method, this ends the anonymous class with "};". The
     * delegated method written afterwards therefore lands at class level, not inside the link's
     * body.
     */
    protected final String onReceiveCallClose = "( msg, sender );" +
        lineSeparator +
        "    }" +
        lineSeparator +
        "  };";
    /**
     * Ends the anonymous class when no onReceive delegation is written.
     */
    protected final String anonymousClassClose = lineSeparator + "  };";
    protected final String semicolonP = ";";
    protected final String newlineBeforeDrawA = lineSeparator;
    protected final String newlineBeforeDrawB = lineSeparator;

    protected final String indent2E = lineSeparator + "  ";
    /**
     * The generated override first runs the superclass drawing, then adds one guarded drawLink
     * call per link.
     */
    protected final String drawLinksMethodDecl = lineSeparator +
        "  public void drawLinksToAgents(boolean _underAgents_xjal, LinkToAgentAnimator _animator_xjal) {" +
        lineSeparator +
        "    super.drawLinksToAgents(_underAgents_xjal, _animator_xjal);";
    protected final String drawIfPrefix = lineSeparator +
        "    if ( ";
    /**
     * The guard is _underAgents_xjal, preceded by "!" for ABOVE_AGENTS links. Above-agent links
     * draw when the flag is false, and links of any other z-order draw when it is true.
     */
    protected final String drawLinkCallPrefix = "_underAgents_xjal ) {" +
        lineSeparator +
        "      _animator_xjal.drawLink( this, ";
    protected final String drawArgSepA = ", ";
    protected final String drawArgSepB = ", ";
    /**
     * Closes drawLink(this, linkName, bidirectional, symmetrical) and its if block.
     */
    protected final String drawLinkClose = " );" +
        lineSeparator +
        "    }";
    protected final String drawMethodClose = lineSeparator + "  }" +
        lineSeparator;

    public long generationCounter;

    /**
     * Creates a generator that uses the given line separator
     */
    public static synchronized AnimationCodeGenerator createWithLineSeparator(String lineSeparator) {
        // The static override is set only around the constructor call, because the instance field
        // initialiser reads it during construction. Resetting it afterwards keeps later plain
        // constructions on the system separator. Synchronisation stops two calls of this method
        // from reading each other's separator. Passing null gives the system separator.
        lineSeparatorOverride = lineSeparator;
        AnimationCodeGenerator generator = new AnimationCodeGenerator();
        lineSeparatorOverride = null;
        return generator;
    }


    /**
     * Builds the complete link section for class aoc. Colour constants come first, then each
     * link's settings field, link field and overrides, then an inherited onReceive when needed,
     * and last the drawLinksToAgents method. The markers list is handed to both writers.
     */
    public  String generateLinkAnimationCode(
            ActiveObjectClass aoc,
            Collection<AgentLink> agentLinks,
            List<ISourceMarker> markers
    ) {
        // A single output buffer, shared by the local Checkpoint and both writers below, so all
        // text lands in call order.
        final StringBuffer buffer = new StringBuffer();
        final Model model = aoc.getModel();

        ModelCodegenUtils.getContainerNameOrHyperArrays(aoc);
        // The class's own link, compared by reference below to choose the standard-link branch. It
        // may be null, which is what later enables the inherited-onReceive case.
        AgentLink paramThisAgentLink = ModelCodegenUtils.getOwnAgentLink( aoc );

        // checkpoint that resets the buffer back to the marked position unless it was marked dirty in between
        final class Checkpoint {
            /**
             * Buffer length at the last mark; rollbackIfClean deletes everything from here to the
             * end.
             */
            public int position = 0;
            private boolean dirty = false;

            /**
             * Records the current end of the buffer as the rollback point and clears the dirty
             * flag.
             */
            public void mark() {
                position = buffer.length();
                dirty = false;
            }

            public void markDirty() {
                dirty = true;
            }

            /**
             * If the buffer position was not marked as 'dirty' then removes all the buffer changes back to the mark position
             * and marks the position again
             * @return true if position was `dirty`
             */
            public boolean rollbackIfClean() {
                // Example: marked at length 100, then 40 characters appended without markDirty, so
                // delete(100, 140) restores length 100 and false is returned. Had markDirty been
                // called, the 40 characters would stay and true would be returned. Either way the
                // position is re-marked at the current end.
                final boolean result = dirty;
                if (!dirty) {
                    buffer.delete(position, buffer.length());
                }
                mark();
                return result;
            }
        }
        new Checkpoint();

        // Both writers get this generator and the shared buffer, and the shape writer also gets
        // the markup writer, so everything they write goes into one output stream.
        final MarkupSegmentWriter mw = new MarkupSegmentWriter(this, buffer, markers, model);
        final ShapeCodeWriter sw = new ShapeCodeWriter(this, buffer, mw, markers);

        // Add properties for all links from this aoc
        for (AgentLink l : agentLinks) {
            // Colour constants are written ahead of all link fields. This loop filters with
            // shouldGenerateAgentLink, not with the exclude flag used in the next loop.
            if (ModelCodegenUtils.shouldGenerateAgentLink(l))
                sw.writeColorConstant( l, "Line Color", l.getLineColor(), "LineColor");
        }

        for (AgentLink link : agentLinks) {
            // A link excluded from the build gets no settings field, link field or overrides.
            if (link.isExcludeFromBuild())
                continue;

            ActiveObjectClass peerAocType = link.getAgentType();
            // Reference comparison: only the class's own agent link takes the standard branch, and
            // that link is never treated as bidirectional here, even if it is.
            final boolean isStandardAgentLinkParam = link == paramThisAgentLink;
            boolean isBidirectionalParam = !isStandardAgentLinkParam && (peerAocType != null) && link.isBidirectional();
            // Without a peer agent type, both generic arguments fall back to Agent. Otherwise they
            // are the peer class name and this class name; for example, peer Truck in class Depot
            // gives <Truck, Depot>.
            String instanceOfClass = peerAocType != null ? peerAocType.getName() : "Agent";
            String fromTypeName = peerAocType != null ? aoc.getName() : "Agent";
            String linkTypeName = link.getType().getEngineConstant();

            // The standard link is built with LinkToAgentStandardImpl; any other link uses its
            // engine type constant plus "Impl".
            String className = isStandardAgentLinkParam
                    ? "LinkToAgentStandardImpl"
                    : linkTypeName + "Impl";

            String settingsName = ModelCodegenUtils.getAnimationSettingsName(link);

            //Если link bidirectional, то defaultAnimationSettingsPatt - используем animation setting пир линка
            String defaultAnimationSettingsPatt = null;
            // Left null for links that are not bidirectional; only the bidirectional branch below
            // reads it.
            AgentLink peer = null;
            if (isBidirectionalParam) {
                peer = link.getBidirectionalPeer();
                defaultAnimationSettingsPatt = instanceOfClass + "." + ModelCodegenUtils.getAnimationSettingsName(peer);
            }

            boolean resetBidirectionalParam = false;
            // Class objects are compared by reference. When the peer type is a different class,
            // this class declares an uninitialised field plus a getter that shares the peer's
            // settings object. A bidirectional link whose peer type is this same class keeps a
            // directly initialised field.
            if (isBidirectionalParam && (peerAocType != aoc)) {
                resetBidirectionalParam = true;
            }

            StringBuffer sb = buffer;

            // The settings field is emitted either as "= new ...Impl(...)" directly or, when reset
            // applies, as a field ended by ";" followed by the lazy getter, whose innermost
            // assignment targets the peer's settings.
            sb.append( indent2C );
            sb.append( "@MireMexInternalCodegenAPI" );
            sb.append( animationSettingsDecl );
            sb.append( settingsName );
            if(resetBidirectionalParam) {
                sb.append( ";" );
                sb.append( indent2D );
                sb.append( "@MireMexInternalCodegenAPI" );
                sb.append( animationSettingsDeclB );
                sb.append( settingsName );
                sb.append( getterHeaderPrefix );
                sb.append( settingsName );
                sb.append( nullCheckPrefix );
                sb.append( defaultAnimationSettingsPatt );
                sb.append( nullCheckOpen );
                sb.append( indent8C );
                sb.append( defaultAnimationSettingsPatt );
            }
            sb.append( newAnimationImpl );
            sb.append( link.isDrawLine() );
            sb.append( animationArgSepA );
            sb.append(ModelCodegenUtils.getNamedColorCode(link,"Line Color", link.getLineColor(), "LineColor"));
            sb.append( animationArgSepB );
            sb.append( link.getLineWidth() );
            sb.append( animationArgSepC );
            sb.append( link.getLineStyle().getEngineConstant() );
            sb.append( animationArgSepD );
            sb.append( link.getLineArrow().getEngineConstant() );
            sb.append( animationArgSepE );
            sb.append( link.getLineArrowPosition().getEngineConstant() );
            sb.append( closeAnimationImpl );

            // Finishes the lazy getter: it stores the peer's object in this class's field and
            // returns it.
            if(resetBidirectionalParam){
                sb.append( indent6Close );
                sb.append( indent6D );
                sb.append( settingsName );
                sb.append( assignOpK );
                sb.append( defaultAnimationSettingsPatt );
                sb.append( bidirectionalReturn );
                sb.append( settingsName );
                sb.append( closeBlockSemi );
            }
            // The link field, for example public T<Truck, Depot> name = new TImpl<Truck,
            // Depot>(this, s). Here s becomes s() when the settings go through the getter. The
            // statement is left unterminated for one of the three branches below to finish.
            sb.append( publicPrefix );
            sb.append( linkTypeName );
            sb.append( genericOpen );
            sb.append( instanceOfClass );
            sb.append( typeArgSep );
            sb.append( fromTypeName );
            sb.append( genericCloseSpace );
            sb.append(link.getName() );
            sb.append( assignNewOp );
            sb.append( className );
            sb.append( genericOpenC );
            sb.append( instanceOfClass );
            sb.append( typeArgSepB );
            sb.append( fromTypeName );
            sb.append( thisConstructorArgs );
            sb.append( settingsName );
            sb.append( resetBidirectionalParam ? "()" : "" );
            sb.append(closeParenE);

            // Exactly one branch finishes the field statement. The standard link ends it and adds
            // a getter, a bidirectional link opens an anonymous body and closes it with "};", and
            // any other link just gets ";".
            if (isStandardAgentLinkParam) {
                sb.append( standardGetterDecl );
                sb.append( link.getName() );
                sb.append( closeMethodSemi );
                // The handler is generated only when the link references an entry point, and it is
                // written after the getter at class level.
                if (ModelCodegenUtils.referencesEntryPoint(link, this)) {
                    boolean isStandardLinkParam = true;
                    sw.writeOnReceiveMethod(  "onReceive",  isStandardLinkParam, link );
                }
            } else if (isBidirectionalParam) {
                sb.append( openBraceB);
                // The link's markup is written inside the anonymous class body, before the
                // generated overrides.
                mw.writeMarkup( link, 2, false, false );
                sb.append( newlineBeforeBidi );
                sb.append( indent4G );
                sb.append( "@MireMexInternalCodegenAPI" );
                sb.append( abstractLinkDecl );
                sb.append( fromTypeName );
                sb.append( peerTypeArgSep );
                sb.append( instanceOfClass );
                sb.append( bidirectionalPeerSig );
                sb.append( instanceOfClass );
                sb.append( bidirectionalPeerBody );
                sb.append( peer.getName() );
                sb.append( bidirectionalPeerClose );

                if (link.isHandleReceiveInConnections()) {
                    sb.append( newlineBeforeDeliver);
                    sb.append(indent4H);
                    sb.append( "@MireMexInternalCodegenAPI" );
                    sb.append(deliverToAgentMethod);
                }

                if (ModelCodegenUtils.referencesEntryPoint(link, this)) {
                    // The per-link name keeps the handlers of several bidirectional links apart;
                    // for example, a link named roads gives _onReceive_roads_xjal.
                    String onReceiveMethodName = "_onReceive_" + link.getName() + "_xjal";

                    sb.append( indent4I );
                    sb.append( indent4J);
                    sb.append( "@MireMexInternalCodegenAPI" );
                    sb.append( onReceiveMethodSig );
                    sb.append(indent6E);
                    sb.append( onReceiveMethodName );
                    sb.append( onReceiveCallClose);

                    // Called only after onReceiveCallClose has closed the anonymous class, so the
                    // handler becomes a member of the enclosing class.
                    sw.writeOnReceiveMethod( onReceiveMethodName, false,  link );
                } else {
                    sb.append( anonymousClassClose );
                }
            } else {
                // A plain link has no body, so the semicolon alone ends the field statement.
                sb.append( semicolonP );
            }
            // Puts a line break between the output of consecutive links.
            sb.append( newlineBeforeDrawA );
        }

        // Runs only when the class has no own link but extends another agent class. The handler is
        // written when the top superclass has a built link and the class's getAgentLink result
        // references an entry point.
        if (paramThisAgentLink == null && ModelUtilities.isAOCExtendsAOC( aoc )) {
            // This active object class contains onReceive method inherited from the top agent link
            ActiveObjectClass top = ModelUtilities.getTopSuperClass(aoc);
            AgentLink topAgentLink = top.getAgentLink();

            AgentLink ownLink = aoc.getAgentLink();
            if (topAgentLink != null && !topAgentLink.isExcludeFromBuild() && ownLink != null && ModelCodegenUtils.referencesEntryPoint(ownLink, this)) {
                boolean isStandardLinkParam = true;
                sw.writeOnReceiveMethod("onReceive", isStandardLinkParam, ownLink);
            }
        }

        // The drawLinksToAgents method is bracketed by mark, markDirty and rollbackIfClean on the
        // markup writer, the same sequence that Checkpoint implements on the buffer.
        mw.mark();
        buffer.append(newlineBeforeDrawB);

        buffer.append(indent2E );
        buffer.append( "@MireMexInternalCodegenAPI" );
        buffer.append( drawLinksMethodDecl );
        for ( AgentLink agentLink : agentLinks ) {
            if(!(ModelCodegenUtils.shouldGenerateAgentLink(agentLink)))
                continue;
            // Reached once for each link that passes shouldGenerateAgentLink. If no link passes,
            // markDirty is never called.
            mw.markDirty();
            buffer.append(drawIfPrefix);
            buffer.append( agentLink.getLineZOrder() == LineZOrderEnum.ABOVE_AGENTS ? "!" : "" );
            buffer.append( drawLinkCallPrefix );
            buffer.append(agentLink.getName());
            buffer.append(drawArgSepA);
            buffer.append(	agentLink.isBidirectional() );
            buffer.append(drawArgSepB);
            buffer.append( ModelUtilities.isAgentLinkSymmetrical( agentLink ) );
            buffer.append(drawLinkClose );
        }
        buffer.append(drawMethodClose);
        // Called after the closing brace, so the whole method, header included, lies after the
        // mark.
        mw.rollbackIfClean();

        // Returns everything in the buffer, including the text the writers appended.
        return buffer.toString();
	}
}
