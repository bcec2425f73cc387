/*
 * Emits Java source, as one string, for the non-ignored traffic lights of an agent class. Each
 * light gets a public field and a private factory method. The factory builds an anonymous
 * TrafficLight subclass from the light's lines, a duration-sized double array and a per-line
 * signal table. Optional overrides forward to generated helpers that hold the user's duration
 * expressions and phase-change action. All fragments come from final fields built at construction,
 * so the whole output uses one separator.
 */
package com.miremex.ui;

import com.miremex.codegen.markup.ISourceMarker;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.CodeValue;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.graphical.markup.road.ITrafficLightLine;
import com.miremex.objectmodel.elements.graphical.markup.road.TrafficLight;
import com.miremex.objectmodel.elements.graphical.markup.road.TrafficLightState;
import com.miremex.objectmodel.elements.util.ModelUtilities;

import java.util.List;

public class TrafficLightCodeGenerator extends CodeGeneratorBase {
    /**
     * This is read while the instance's field initializers run, so a separator staged by
     * withSeparator is picked up; otherwise the system line.separator property is used. It must
     * stay declared before the initializer block, because fields and blocks run in textual order
     * and every fragment built there reads it.
     */
    public final String lineSeparator = pendingSeparator == null
        ? System.getProperties().getProperty("line.separator")
        : pendingSeparator;
    /**
     * This is non-null only during a withSeparator call.
     */
    protected static String pendingSeparator = null;
    /**
     * These are fragments appended verbatim by generateTrafficLightCode. Each is fixed once per
     * instance, and any that contain a line break embed this instance's lineSeparator.
     */
    protected final String emptyString;
    protected final String lineBreak1;
    protected final String lineBreak2;
    protected final String javadocOpen;
    protected final String lineBreak3;
    protected final String javadocLinePrefix;
    protected final String lineBreak4;
    protected final String javadocClose;
    protected final String lineBreak5;
    protected final String lineBreak6;
    protected final String serialVersionUidDecl;
    protected final String descriptorEnd;
    protected final String lineBreak7;
    protected final String genericOpen;
    protected final String commaSpace;
    protected final String lineBreak8;
    protected final String space;
    protected final String lineBreak9;
    protected final String genericClose;
    protected final String lineWithTab;
    protected final String fieldDeclPrefix;
    protected final String genericCloseSpace;
    protected final String fieldDeclSecond;
    protected final String genericCloseUnderscore;
    protected final String factoryMethodStart;
    protected final String genericCloseParen;
    protected final String newKeyword;
    protected final String arrayInitOpen;
    protected final String itemIndent;
    protected final String comma;
    protected final String arrayInitClose;
    protected final String openParen;
    protected final String nullArrayCast;
    protected final String doubleArrayDecl;
    protected final String signalArrayOpen;
    protected final String signalRowOpen;
    protected final String separatorComma;
    protected final String signalRowClose;
    protected final String constructorBodyOpen;
    protected final String overrideAnnotation;
    protected final String indent4;
    protected final String durationMethodHeader;
    protected final String durationMethodFooter;
    protected final String overrideAnnotationAlt;
    protected final String indent4Alt;
    protected final String onPhaseMethodHeader;
    protected final String onPhaseMethodFooter;
    protected final String anonymousClassClose;
    protected final String javadocStart;
    protected final String javadocEnd;
    protected final String indent2;
    protected final String durationFieldDecl;
    protected final String durationSwitchHeader;
    protected final String caseLabel;
    protected final String caseBodyOpen;
    protected final String lineBreak10;
    protected final String space2;
    protected final String caseBreak;
    protected final String switchFooter;
    protected final String tab;
    protected final String javadocStartAlt;
    protected final String javadocEndAlt;
    protected final String indent2Alt;
    protected final String onPhaseFieldDecl;
    protected final String onPhaseHeaderEnd;
    protected final String lineBreak11;
    protected final String space3;
    protected final String closingBrace;

    {
        this.emptyString = "";
        this.lineBreak1 = this.lineSeparator;
        this.lineBreak2 = this.lineSeparator;
        this.javadocOpen = "/**";
        this.lineBreak3 = this.lineSeparator;
        this.javadocLinePrefix = " * ";
        this.lineBreak4 = this.lineSeparator;
        this.javadocClose = " */ ";
        this.lineBreak5 = this.lineSeparator;
        this.lineBreak6 = this.lineSeparator;
        this.serialVersionUidDecl = "private static final long serialVersionUID = ";
        this.descriptorEnd = "L;";
        this.lineBreak7 = this.lineSeparator;
        this.genericOpen = "<";
        this.commaSpace = ", ";
        this.lineBreak8 = this.lineSeparator;
        this.space = " ";
        this.lineBreak9 = this.lineSeparator;
        this.genericClose = ">";
        this.lineWithTab = this.lineSeparator + "\t";
        // With fieldDeclSecond and factoryMethodStart this yields, for a light L with signal type
        // S, a public TrafficLight<S> L field, then a private TrafficLight<S> _L_xjal() method
        // that starts returning new TrafficLight<S>(.
        this.fieldDeclPrefix = this.lineSeparator + "  public TrafficLight<";
        this.genericCloseSpace = "> ";
        this.fieldDeclSecond = ";" + this.lineSeparator + "  private TrafficLight<";
        this.genericCloseUnderscore = "> _";
        this.factoryMethodStart = "_xjal() {" + this.lineSeparator + "\treturn new TrafficLight<";
        this.genericCloseParen = ">(";
        this.newKeyword = "new ";
        this.arrayInitOpen = "[] {";
        this.itemIndent = this.lineSeparator + "      ";
        this.comma = ",";
        this.arrayInitClose = this.lineSeparator + "    }";
        this.openParen = "(";
        this.nullArrayCast = "[]) null";
        this.doubleArrayDecl = ", new double[";
        this.signalArrayOpen = "], new TrafficLightSignal[][] {";
        this.signalRowOpen = this.lineSeparator + "\t\t\t\t\t{ ";
        this.separatorComma = ", ";
        this.signalRowClose = " },";
        this.constructorBodyOpen = this.lineSeparator + "\t\t}) {";
        this.overrideAnnotation = this.lineSeparator + "    @Override";
        this.indent4 = this.lineSeparator + "    ";
        // The override calls _L_phaseDuration_xjal, the helper emitted later from
        // durationFieldDecl and durationSwitchHeader, so the two name suffixes must stay in step.
        this.durationMethodHeader = this.lineSeparator + "    public double calcPhaseDurationInSeconds(int index) {" + this.lineSeparator + "        return _";
        this.durationMethodFooter = "_phaseDuration_xjal(this, index);" + this.lineSeparator + "    }";
        this.overrideAnnotationAlt = this.lineSeparator + "    @Override";
        this.indent4Alt = this.lineSeparator + "    ";
        // This calls _L_onPhaseChanged_xjal, whose suffix must match onPhaseHeaderEnd.
        this.onPhaseMethodHeader = this.lineSeparator + "    public void onPhaseChanged(int currentPhaseIndex) {" + this.lineSeparator + "        _";
        this.onPhaseMethodFooter = "_onPhaseChanged_xjal(this, currentPhaseIndex);" + this.lineSeparator + "    }";
        this.anonymousClassClose = this.lineSeparator + "    };" + this.lineSeparator + "  }";
        this.javadocStart = this.lineSeparator + this.lineSeparator + "  /**" + this.lineSeparator + "   * <i>";
        this.javadocEnd = "</i>" + this.lineSeparator + "   */";
        this.indent2 = this.lineSeparator + "  ";
        this.durationFieldDecl = this.lineSeparator + "  public double _";
        // The helper takes the light and a phase index and switches on the index; switchFooter
        // closes the switch with a throw for any index that has no case.
        this.durationSwitchHeader = "_phaseDuration_xjal(TrafficLight self, int index) {" + this.lineSeparator + "\tswitch (index) {";
        this.caseLabel = this.lineSeparator + "\t  case ";
        this.caseBodyOpen = ": {" + this.lineSeparator + "\t\treturn ";
        this.lineBreak10 = this.lineSeparator;
        this.space2 = " ";
        this.caseBreak = this.lineSeparator + ";" + this.lineSeparator + "\t  }";
        this.switchFooter = this.lineSeparator + "\t}" + this.lineSeparator + "\tthrow new IndexOutOfBoundsException();" + this.lineSeparator + "  }";
        this.tab = "\t";
        this.javadocStartAlt = this.lineSeparator + "  " + this.lineSeparator + "  /**" + this.lineSeparator + "   * <i>";
        this.javadocEndAlt = "</i>" + this.lineSeparator + "   */";
        this.indent2Alt = this.lineSeparator + "  ";
        this.onPhaseFieldDecl = this.lineSeparator + "  public void _";
        this.onPhaseHeaderEnd = "_onPhaseChanged_xjal(TrafficLight self, int currentPhaseIndex) {" + this.lineSeparator + "\t";
        this.lineBreak11 = this.lineSeparator;
        this.space3 = " ";
        this.closingBrace = this.lineSeparator + "  }";
    }

    /**
     * Sets the staging field, builds one instance, then clears the field, all under the class
     * lock, so concurrent withSeparator calls cannot pick up each other's separator. Passing null
     * gives the system separator.
     */
    public static synchronized TrafficLightCodeGenerator withSeparator(final String separator) {
        TrafficLightCodeGenerator.pendingSeparator = separator;
        final TrafficLightCodeGenerator gen = new TrafficLightCodeGenerator();
        TrafficLightCodeGenerator.pendingSeparator = null;
        return gen;
    }

    /**
     * Returns the separator fixed at construction, not the platform default.
     */
    @Override
    protected String getLineSeparator() {
        return this.lineSeparator;
    }

    /**
     * Builds the output in one StringBuffer that the CodePlaceWriter shares; sourceMarkers and
     * elementIdCounter are only passed to that writer. Ignored traffic lights and ignored lines
     * are skipped. An agent with no lights yields just a separator and a tab.
     */
    public String generateTrafficLightCode(final Model model, final ActiveObjectClass agentClass, final List<ISourceMarker> sourceMarkers, final long elementIdCounter) {
        final StringBuffer sb = new StringBuffer();
        sb.append(this.emptyString);
        // Tracks a section of the output that is rolled back if nothing was written into it
        class OutputMark {
            int start = 0;
            boolean written = false;

            /**
             * Starts a new section at the current end of the buffer.
             */
            void reset() {
                start = sb.length();
                written = false;
            }

            void markWritten() {
                written = true;
            }

            /**
             * Deletes everything appended since the last reset unless markWritten was called, then
             * opens a new section. Returns whether the section was kept.
             */
            boolean commit() {
                boolean result = written;
                if (!written) {
                    sb.delete(start, sb.length());
                }
                reset();
                return result;
            }
        }
        new OutputMark();
        final CodePlaceWriter tracker = new CodePlaceWriter(this, sb, sourceMarkers, elementIdCounter, model);
        sb.append(this.lineWithTab);
        // The filtered list is cast through a raw List, so its elements are taken to be
        // TrafficLight instances.
        for (final TrafficLight tl : (List<TrafficLight>) (List) ModelUtilities.filterIgnored(agentClass.getTrafficLights())) {
            // This simple name serves as both the generic argument and the line array's element
            // type below.
            final String stateClass = tl.getType().getEngineSignalElementType().getSimpleName();
            sb.append(this.fieldDeclPrefix);
            sb.append(stateClass).append("> ").append(tl.getName()).append(this.fieldDeclSecond);
            sb.append(stateClass).append("> _").append(tl.getName()).append(this.factoryMethodStart);
            sb.append(stateClass).append(">(");
            final List<ITrafficLightLine> lines = (List<ITrafficLightLine>) (List) ModelUtilities.filterIgnored(tl.getLines());
            // A non-empty line list becomes an array initializer with each name followed by a
            // comma; lines A and B give new S[] { A, B, }. With no lines, a typed null cast is
            // passed instead.
            if (!lines.isEmpty()) {
                sb.append(this.newKeyword).append(stateClass).append(this.arrayInitOpen);
                for (final ITrafficLightLine line : lines) {
                    sb.append(this.itemIndent).append(line.getName()).append(this.comma);
                }
                sb.append(this.arrayInitClose);
            }
            else {
                sb.append(this.openParen).append(stateClass).append(this.nullArrayCast);
            }
            // The array length counts every duration without filtering ignored ones, and it
            // matches the switch cases emitted below.
            sb.append(this.doubleArrayDecl).append(tl.getDurations().size());
            sb.append(this.signalArrayOpen);
            // This walks the unfiltered lines by index so that i also indexes getStates(), whose
            // entry i is line i's state list. Ignored lines get no row, which keeps the rows
            // aligned with the filtered line array above.
            for (int i = 0; i < tl.getLines().size(); ++i) {
                if (ModelUtilities.isNotIgnored((AbstractModelElement) tl.getLines().get(i))) {
                    sb.append(this.signalRowOpen);
                    for (final TrafficLightState state : (List<TrafficLightState>) (List) tl.getStates().get(i)) {
                        sb.append(state.getEngineState()).append(", ");
                    }
                    sb.append(" },");
                }
            }
            sb.append(this.constructorBodyOpen);
            // The override is emitted only when durations exist, because the helper it calls is
            // emitted under the same condition further down.
            if (!tl.getDurations().isEmpty()) {
                sb.append(this.overrideAnnotation);
                sb.append(this.indent4);
                sb.append("@MireMexInternalCodegenAPI");
                sb.append(this.durationMethodHeader).append(tl.getName()).append(this.durationMethodFooter);
            }
            // The same pairing holds here: the override and its helper both depend on the action
            // code being non-null.
            if (tl.getOnPhaseChangeAction().getCode() != null) {
                sb.append(this.overrideAnnotationAlt);
                sb.append(this.indent4Alt);
                sb.append("@MireMexInternalCodegenAPI");
                sb.append(this.onPhaseMethodHeader).append(tl.getName()).append(this.onPhaseMethodFooter);
            }
            // This closes the anonymous subclass and the factory method.
            sb.append(this.anonymousClassClose);
            if (!tl.getDurations().isEmpty()) {
                sb.append(this.javadocStart);
                sb.append(CodegenComments.internalApiNote);
                sb.append(this.javadocEnd);
                sb.append(this.indent2);
                sb.append("@MireMexInternalCodegenAPI");
                sb.append(this.durationFieldDecl).append(tl.getName()).append(this.durationSwitchHeader);
                // Each duration gets one case, so three durations give cases 0, 1 and 2, and any
                // other index reaches the throw in switchFooter.
                for (int i = 0; i < tl.getDurations().size(); ++i) {
                    sb.append(this.caseLabel).append(i).append(this.caseBodyOpen);
                    // The key is the fixed prefix plus the index, e.g. TRAFFIC_LIGHT_DURATIONS0.
                    // The bracketed span holds a line break, the user's expression and a trailing
                    // space; caseBreak then puts the semicolon on its own line.
                    tracker.beginPlace(tl, "TRAFFIC_LIGHT_DURATIONS" + i);
                    sb.append(this.lineBreak10);
                    sb.append(((CodeValue) tl.getDurations().get(i)).getCode()).append(" ");
                    tracker.endPlace();
                    sb.append(this.caseBreak);
                }
                sb.append(this.switchFooter);
            }
            // A tab follows each light whether or not either helper was written.
            sb.append(this.tab);
            if (tl.getOnPhaseChangeAction().getCode() != null) {
                sb.append(this.javadocStartAlt);
                sb.append(CodegenComments.internalApiNote);
                sb.append(this.javadocEndAlt);
                sb.append(this.indent2Alt);
                sb.append("@MireMexInternalCodegenAPI");
                sb.append(this.onPhaseFieldDecl).append(tl.getName()).append(this.onPhaseHeaderEnd);
                // The action code is bracketed the same way as the duration expressions, under one
                // key per light.
                tracker.beginPlace(tl, "TRAFFIC_LIGHT_ON_PHASE_CHANGED_ACTION");
                sb.append(this.lineBreak11);
                sb.append(tl.getOnPhaseChangeAction().getCode()).append(" ");
                tracker.endPlace();
                sb.append(this.closingBrace);
            }
        }
        return sb.toString();
    }
}
