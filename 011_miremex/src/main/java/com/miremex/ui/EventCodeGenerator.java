/*
 * Builds the Java source text for one agent class's event fields and for the overrides that
 * dispatch on each event instance: name lookup, timeout mode, first occurrence time, timeout
 * evaluation, rate evaluation, condition tests and action execution. generateEventCode appends
 * everything to a single buffer, mixing its own appends with text written by a CodePlaceWriter,
 * which brackets user-entered code, and an ElementCodeWriter, which writes unit-aware property
 * code. The output fragments are per-instance string fields, most of them built from
 * lineSeparator, which forLineSeparator can force at construction time. Timeout overrides are
 * emitted only when there are descriptors, and rate or condition overrides only when a matching
 * event exists.
 */
package com.miremex.ui;

import com.miremex.codegen.CommonCodegenUtils;
import com.miremex.codegen.markup.ISourceMarker;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.cloud.Output;
import com.miremex.objectmodel.elements.graphical.analysis.IDataUpdatingElement;
import com.miremex.objectmodel.elements.graphical.analysis.charts.AbstractChart;
import com.miremex.objectmodel.elements.graphical.event.Event;
import com.miremex.objectmodel.elements.graphical.event.EventTriggerTypeEnum;
import com.miremex.objectmodel.elements.graphical.event.RecurringEventProperties;
import com.miremex.objectmodel.elements.graphical.schedule.Schedule;
import com.miremex.objectmodel.elements.graphical.variables.DynamicVariable;
import com.miremex.objectmodel.elements.units.TimeUnits;
import com.miremex.objectmodel.elements.util.ModelUtilities;

import java.util.Collection;
import java.util.List;

/**
 * Each instance is tied to one line separator, chosen when it is built, and every fragment field
 * derived from it is fixed for the life of the instance.
 */
public class EventCodeGenerator extends CodeGeneratorBase {
	/**
	 * Forces a line separator for one new instance by publishing it in the static field that the
	 * lineSeparator initializer reads, then clearing it. The method is synchronized so two threads
	 * using this factory cannot swap each other's separator between the set and the reset.
	 */
	public static synchronized EventCodeGenerator forLineSeparator(final String forceSeparator) {
		EventCodeGenerator g;

		// Must be set before the constructor runs, because the instance field initializers read it
		// during construction.
		sharedLineSeparator = forceSeparator;
		// Construction runs the field initializers in declaration order, so lineSeparator captures
		// the forced value and every fragment declared after it is built from that value.
		g = new EventCodeGenerator();
		// Reset to null so that instances created later with a plain constructor call fall back to
		// the system line.separator property.
		sharedLineSeparator = null;

		return g;
	}

	/**
	 * Returns the per-instance separator, so base-class code that asks for the separator uses the
	 * same line endings as the fragments built here.
	 */
	@Override
	protected String getLineSeparator() {
		return lineSeparator;
	}

	/**
	 * Non-null only inside forLineSeparator; it is a hand-off slot read by the lineSeparator
	 * initializer, not a setting that persists.
	 */
	protected static String sharedLineSeparator;

	/**
	 * Declared before every fragment that concatenates it, so those initializers see the value
	 * chosen here. For example, with a forced "\n", indentFour becomes "\n    ".
	 */
	public final String lineSeparator
			= sharedLineSeparator == null ? System.getProperties().getProperty("line.separator") : sharedLineSeparator;
	/**
	 * The output is a class-body fragment. A header comment and the field declarations come first,
	 * then the timeout overrides, then the rate overrides, then the condition overrides. Events
	 * are visited in list order in each pass, so the field order and the order of the if-branches
	 * in each generated method match. Descriptors drive everything related to EventTimeout, while
	 * events drive only EventRate and EventCondition.
	 */
	public String generateEventCode(
			final List<Event> events,
			final List<EventDescriptor> descriptors,
			final Model model,
			final ActiveObjectClass aoc,
			final List<ISourceMarker> markers,
			final long modelTs) {
		// Both helper writers receive this same buffer, so their output lands exactly where the
		// calls are made between the direct appends.
		final StringBuffer code = new StringBuffer();
		// Tracks a region of the buffer that is discarded on finish() unless it was marked as used
		class Section {
			/**
			 * Buffer offset where the current region begins; mark sets it to the current buffer
			 * length.
			 */
			int start = 0;
			boolean used = false;

			void mark() {
				start = code.length();
				used = false;
			}

			void use() {
				used = true;
			}

			/**
			 * Returns whether the region was used, deletes it otherwise, and re-marks at the new
			 * end. For example, with start 10 and length 25 while unused, characters 10 to 24 are
			 * removed and the next region starts at 10.
			 */
			boolean finish() {
				final boolean res = used;
				if (!used) code.delete(start, code.length());
				mark();
				return res;
			}
		}

		final Section section = new Section();
		// Receives the markers list and the model timestamp; beginPlace and endPlace calls on it
		// wrap each piece of user-written text with the element it belongs to and a label such as
		// "Action Code" or "Condition".
		final CodePlaceWriter markerCodegen = new CodePlaceWriter(this, code, markers, modelTs, model);
		// Shares the buffer and the marker writer, so property code it emits is positioned and
		// marked in the same stream as the direct appends.
		final ElementCodeWriter elementCodegenHelper = new ElementCodeWriter(this, code, markerCodegen, modelTs, markers);

		// Leading separator keeps the generated block off whatever line the caller's text ends on.
		code.append(lineBreakBm);

		// Opens the marker block that covers the header comment and all field declarations; it is
		// closed after the descriptor fields.
		markerCodegen.startBlock();
		code.append(commentLinePrefix);
		code.append(CodegenMessages.headerMessage);
		code.append(lineBreakBn);

		// Counts only events whose trigger type is condition or rate. They are used later only as
		// greater-than-zero tests that gate the rate and condition override groups.
		int numberOfRateEvents = 0;
		int numberOfConditionEvents = 0;
		// Example: an event "arrival" with a rate trigger emits a new line, then "  public
		// EventRate arrival = new EventRate(this);", and raises numberOfRateEvents to 1.
		for (Event e : events) {
			markerCodegen.markBlockUsed();

			String name = e.getName();
			final EventTriggerTypeEnum triggerType = e.getTriggerType();
			// Only condition and rate triggers produce a field here; every other trigger type is
			// skipped without output, even though markerCodegen.markBlockUsed() has already been called for
			// it. The two counters are used below only to decide whether the rate and condition
			// overrides are written at all.
			switch (triggerType) {
				// The field takes the event's name as-is, and the later generated methods compare
				// _e against the same name, so the name must be a valid Java identifier.
				case condition: {
					code.append(eventConditionFieldPrefix);
					code.append(name);
					code.append(" = new EventCondition(this);");
					numberOfConditionEvents++;
					break;
				}
				case rate: {
					code.append(eventRateFieldPrefix);
					code.append(name);
					code.append(" = new EventRate(this);");
					numberOfRateEvents++;
					break;
				}
			}
		}

		// Every descriptor gets an EventTimeout field named after it, whether or not it has a
		// timeout.
		for (EventDescriptor d: descriptors) {
			markerCodegen.markBlockUsed();

			// Only descriptors with a timeout get the annotation line. It is emitted as a tab, a
			// new line with two spaces, and the annotation; the field declaration then starts on
			// its own new line, so the annotation applies to it.
			if (d.hasTimeout()) code.append("\t")
					.append(lineBreakBo)
					.append("@MireMexInternalCodegenAPI");
			code.append(eventTimeoutFieldPrefix);
			code.append(d.getName());
			code.append(" = new EventTimeout(this);");
		}

		// Closing separator for the field section, written before endBlock so it falls inside the
		// marker block.
		code.append(lineBreakBp);
		markerCodegen.endBlock();

		// The five EventTimeout overrides are skipped entirely when there are no descriptors. Each
		// generated method is a chain of "if ( _e == name )" branches followed by a call to the
		// superclass method, so instances not listed here are delegated.
		if (!descriptors.isEmpty()) {
			// Emits the first "@Override", then the internal-API annotation on the next line. Each
			// later method gets its "@Override" from the end of the previous method's fallback
			// fragment.
			code.append(overrideAnnotationLine).append(lineBreakBq)
					.append("@MireMexInternalCodegenAPI");
			code.append(getNameOfTimeoutSignature);
			// Example: a descriptor "t1" whose timeout name is "Timeout1" emits "     if( _e == t1
			// ) return "Timeout1";". The timeout name is inserted without escaping, so a quote or
			// backslash in it would break the generated string literal.
			for (EventDescriptor d : descriptors) {
				code.append(timeoutNameCheck);
				code.append(d.getName());
				code.append(" ) return \"");
				code.append(d.getTimeoutName());
				code.append("\";");
			}
			code.append(timeoutNameFallback);

			code.append(lineBreakBr)
					.append("@MireMexInternalCodegenAPI");
			code.append(getModeOfTimeoutSignature);
			for (EventDescriptor d: descriptors) {
				code.append(timeoutModeCheck);
				code.append(d.getName());
				code.append(timeoutModeReturn);
				// Maps each timeout mode to the engine constant returned for that descriptor, e.g.
				// cyclic produces "if ( _e == t1 ) return EVENT_TIMEOUT_MODE_CYCLIC;".
				switch (d.getTimeoutMode()) {
					case userControls: code.append(modeUser); break;
					case occuresOnce: code.append(modeOnce); break;
					case cyclic: code.append(modeCyclic); break;
					// Any mode other than the three handled ones aborts generation, so a new mode
					// needs a case here and in the evaluateTimeoutOf switch below.
					default: throw new AssertionError(d.getTimeoutMode());
				}
				code.append(timeoutModeEnd);
			}
			code.append(timeoutModeFallback);

			code.append(lineBreakBs)
					.append("@MireMexInternalCodegenAPI");
			code.append(getFirstOccurrenceSignature);
			// Each descriptor gets a branch in getFirstOccurrenceTime. When the occurrence is
			// given as a time, the helper writes code under the name "_t" and the branch then
			// returns _t, which the method signature fragment declares. Otherwise the branch
			// returns the converted calendar date directly.
			for (EventDescriptor d: descriptors) {
				RecurringEventProperties re = d.getRecurringProperties();
				code.append(timeoutOccurrenceCheck);
				code.append(d.getName());
				code.append(timeoutOccurrenceBlock);
				if (re.isOccurrenceAtTime()) {
	                elementCodegenHelper.appendUnitPropertyCode(
	                    re,
	                    "Occurence Time Code",
	                    d.isEnabled(),
	                    re.getOccurrenceTimeCode(),
	                    "_t",
	                    3
	                );
					code.append(timeoutOccurrenceEnd);
				} else {
					// Date path example: emits " return getEngine().dateToTime( " followed by the
					// date expression from CommonCodegenUtils and " ); }", which closes the branch
					// opened by timeoutOccurrenceBlock.
					code.append(dateToTimeCall);
					code.append(CommonCodegenUtils.getToDateCode(re.getOccurrenceDate()));
					code.append(timeoutOccurrenceClose);
				}
			}
			code.append(timeoutOccurrenceFallback);

			code.append(lineBreakBt)
					.append("@MireMexInternalCodegenAPI");
			code.append(evaluateTimeoutSignature);
			// No default case here, unlike the mode switch above. Descriptors in occuresOnce mode,
			// or with the relevant code property null, get no branch and therefore fall through to
			// super.evaluateTimeoutOf.
			for (EventDescriptor d : descriptors) switch (d.getTimeoutMode()) {
				case userControls: {
					// The user-controlled timeout value goes through the unit-aware writer,
					// attributed to the descriptor's own element under the label "Timeout".
					if (d.getTimeoutValue() != null) {
						code.append(timeoutEvalCheck);
						code.append(d.getName());
						code.append(timeoutEvalBlock);
					    elementCodegenHelper.appendUnitPropertyCode(
		                        d.getElement(),
		                        "Timeout",
		                        d.isEnabled(),
		                        d.getTimeoutValue(),
		                        "_t",
		                        3
		                );
						code.append(timeoutEvalEnd);
					}
				} break;
				// Cyclic recurrence takes its code from the recurring properties, not from the
				// descriptor's timeout value.
				case cyclic: {
					RecurringEventProperties re = d.getRecurringProperties();
					if (re.getRecurrenceCode() != null) {
						code.append(timeoutEvalCheck2);
						code.append(d.getName());
						code.append(timeoutEvalBlock2);
						// The occurrence-at-time flag also selects how the recurrence is written:
						// as a unit-converted time, or as a raw value that is then passed through
						// toTimeoutInCalendar.
						if (re.isOccurrenceAtTime()) {
						    elementCodegenHelper.appendUnitPropertyCode(
		                        re,
		                        "Recurrence",
		                        d.isEnabled(),
		                        re.getRecurrenceCode(),
		                        "_t",
		                        3
						    );
						} else {
	                        // Writes the raw recurrence value under the name "_t" without
	                        // time-unit conversion; the next appends turn it into a calendar-aware
	                        // timeout.
	                        elementCodegenHelper.appendCodePropertyValue(
	                            re,
	                            "Recurrence",
	                            d.isEnabled(),
	                            re.getRecurrenceCode(),
	                            "_t",
	                            3
	                        );
							code.append(timeoutCalendarCall);
							// The recurrence code's unit is cast to TimeUnits to obtain its engine
							// constant. Any other unit type fails here with ClassCastException and
							// stops generation. Example output: "_t = toTimeoutInCalendar( C, _t
							// );", where C is that constant.
							code.append(((TimeUnits)re.getRecurrenceCode().getUnit()).getEngineConstant());
							code.append(", _t );");
						}
						code.append(timeoutEvalEnd2);
					}
				} break;
			}
			code.append(timeoutEvalFallback);

			code.append(lineBreakBu)
					.append("@MireMexInternalCodegenAPI");
			code.append(executeTimeoutActionSignature);
			// executeActionOf for timeouts dispatches on what kind of model element owns the
			// descriptor. Every branch ends with "return;" and a closing brace, so at most one
			// branch runs per call, and unlisted timeouts reach super.executeActionOf.
			for (EventDescriptor d: descriptors) {
				code.append(timeoutActionCheck);
				code.append(d.getName());
				code.append(timeoutActionBlock);
				// The order of the instanceof checks below decides the branch. An element matching
				// several of these types takes the first matching branch.
				final AbstractModelElement element = d.getElement();
				// A plain event exposes "self" as the EventTimeout to its action code. With no
				// action, the branch emits only the comparison and the return.
				if (element instanceof Event) {
					final Event ev = (Event) element;
					if (ev.getAction() != null) {
						code.append(timeoutActionSelf);
					    // User action text is placed on its own lines between the place markers,
					    // and the statement-ending semicolon is added after endPlace, so an action
					    // without a trailing semicolon still compiles.
					    markerCodegen.beginPlace(ev, "Action Code");
							code.append(lineBreakBv);
							code.append(ev.getAction());
							code.append(spaceU);
					    markerCodegen.endPlace();
						code.append(semicolonNewline);
					}
				} else if (element instanceof IDataUpdatingElement) {
					final IDataUpdatingElement branching = (IDataUpdatingElement) element;
					// Charts refresh with updateData(); other data-updating elements use update().
					if (branching instanceof AbstractChart) {
						// A replicated chart is a collection. Example for "chart": "for (int
						// _index = 0, _cnt = chart.size(); _index < _cnt; _index++) {
						// chart.get(_index).updateData(); }".
						if (ModelUtilities.isReplicated(((AbstractChart) branching))) {
							code.append(forIndexStart);
							code.append(branching.getName());
							code.append(sizeLoopEnd);
							code.append(indentEight);
							code.append(branching.getName());
							code.append(listItemUpdate);
						} else {
							code.append(indentSixD);
							code.append(branching.getName());
							code.append(updateDataCall);
						}
					} else {
						code.append(indentSixE);
						code.append(branching.getName());
						code.append(updateCall);
					}
				} else if (element instanceof ActiveObjectClass) {
					// The variables come from the aoc argument, not from the element. The raw
					// double cast turns the collection into DynamicVariable elements without a
					// runtime check.
					for (DynamicVariable v : (Collection<DynamicVariable>) (Collection) aoc.getDynamicVariables()) {
						// Variables excluded from the build have no generated _ds_ data set to
						// update, so no code is emitted for them.
						if (v.isExcludeFromBuild()) continue;
						// An array variable's data sets are iterated; a scalar one emits a single
						// call. Example for scalar "x": "_ds_x.update();".
						if (v.isArray()) {
							code.append(dataSetLoopStart);
							code.append(v.getName());
							code.append(dataSetLoopBody);
						} else {
							code.append(dsVarStart);
							code.append(v.getName());
							code.append(dsUpdateCall);
						}
					}
				} else if (element instanceof Schedule) {
					// Example for schedule "sched": "Schedule<T> self = this.sched;", then "T
					// value = sched.getValue();", then the action, then
					// "_sched_Action_xjal.restartTo( sched.getTimeOfNextValue() );", where T is
					// the value type's engine constant.
					Schedule schedule = (Schedule) element;
					code.append(scheduleDeclStart);
					code.append(schedule.getValueType().getEngineConstant());
					code.append(scheduleSelfAssign);
					code.append(schedule.getName());
					code.append(semicolonDil);
					code.append(indentSixF);
					code.append(schedule.getValueType().getEngineConstant());
					code.append(valueAssignDecl);
					code.append(schedule.getName());
					code.append(scheduleValueGet);
					// Unlike the event branch, the schedule action is inserted without a null
					// check, inside the same kind of marker place.
					markerCodegen.beginPlace(schedule, "Action Code");
						code.append(lineBreakBw);
						code.append(schedule.getAction());
						code.append(spaceV);
					markerCodegen.endPlace();
					// Ends the action statement, then starts the restart call on a new line. The
					// restart reschedules this timeout to the schedule's next value change.
					code.append(scheduleActionWrap);
					code.append(schedule.getName());
					code.append(restartCallStart);
					code.append(schedule.getName());
					code.append(restartCallEnd);
				} else if (element instanceof Output) {
					// Example for an output named "out": "update_out();".
					code.append(updateStart);
					code.append(element.getName());
					code.append(updateEnd);
				} else throw new AssertionError(element);
				// Closes every dispatch branch, so only one branch runs per call.
				code.append(returnBlock);
			}
			// Calls the superclass for timeouts no branch matched and closes the method; it is the
			// last timeout override, so no trailing "@Override" follows.
			code.append(executeActionEnd);
		}

		// The rate methods re-scan the events list filtered by trigger type, so their branches
		// appear in the same order as the EventRate fields. Without at least one rate event, none
		// of these methods is generated.
		if (numberOfRateEvents > 0) {
			code.append(lineBreakBx)
					.append(lineBreakBy)
					.append("@MireMexInternalCodegenAPI");
			code.append(getNameOfRateSignature);
			// The event name serves both as the compared field and as the returned string, so each
			// rate event reports its own field name.
			for (Event e : events) if (e.getTriggerType() == EventTriggerTypeEnum.rate) {
				code.append(rateNameCheck);
				code.append(e.getName());
				code.append(rateNameReturnOpen);
				code.append(e.getName());
				code.append(rateNameEnd);
			}
			code.append(rateNameFallback);

			code.append(lineBreakBz)
					.append("@MireMexInternalCodegenAPI");
			code.append(evaluateRateSignature);
			for (Event e : events) if (e.getTriggerType() == EventTriggerTypeEnum.rate) {
				code.append(rateEvalCheck);
				code.append(e.getName());
				code.append(rateEvalBlock);
				// Rate code is written under the name "_value", which evaluateRateSignature
				// declares and rateEvalEnd returns. The enabled flag is false and no code property
				// is passed, so the helper works from the event alone.
				elementCodegenHelper.appendUnitPropertyCode(
                    e,
                    "Rate",
                    false,
                    null,
                    "_value",
                    3
                );
				code.append(rateEvalEnd);
			}
			code.append(rateEvalFallback);

			code.append(lineBreakCa)
					.append("@MireMexInternalCodegenAPI");
			code.append(executeRateActionSignature);
			// The generated parameter is named self, so user action code can refer to the firing
			// EventRate directly.
			for (Event e : events) if (e.getTriggerType() == EventTriggerTypeEnum.rate) {
				code.append(rateActionCheck);
				code.append(e.getName());
				code.append(rateActionBlock);
				// With no action, the branch still matches and returns, so rate events without
				// actions never reach super.executeActionOf.
				if (e.getAction() != null) {
					code.append(lineBreakCb);
				    markerCodegen.beginPlace(e, "Action Code");
					code.append(lineBreakCc)
						.append(e.getAction())
						.append(spaceW);
				    markerCodegen.endPlace();
					code.append(semicolonNl);
				}
				code.append(returnEmpty);
			}
			code.append(rateActionFallback);
		}

		// Same pattern as the rate group: one pass per method over events filtered to condition
		// triggers, skipped entirely when there are none.
		if (numberOfConditionEvents > 0) {
			code.append(lineBreakCd)
					.append(lineBreakCe)
					.append("@MireMexInternalCodegenAPI");
			code.append(getNameOfConditionSignature);
			for (Event e : events) if (e.getTriggerType() == EventTriggerTypeEnum.condition) {
				code.append(conditionNameCheck);
				code.append(e.getName());
				code.append(conditionNameReturnOpen);
				code.append(e.getName());
				code.append(conditionNameEnd);
			}
			code.append(conditionNameFallback);

			code.append(lineBreakCf)
					.append("@MireMexInternalCodegenAPI");
			code.append(testConditionSignature);
			// Each condition becomes a direct return: "if ( _e == c1) return", followed by the
			// condition text on its own lines and a closing semicolon.
			for (Event e : events) if (e.getTriggerType() == EventTriggerTypeEnum.condition) {
				code.append(conditionCheck);
				code.append(e.getName());
				code.append(conditionReturn);
			    // The condition text is inserted between the markers with no null check, so each
			    // condition event is expected to carry a condition.
			    markerCodegen.beginPlace(e, "Condition");
					code.append(lineBreakCg);
					code.append(e.getCondition());
					code.append(spaceX);
			    markerCodegen.endPlace();
				code.append(semicolonO);
			}
			code.append(conditionFallback);

			code.append(lineBreakCh)
					.append("@MireMexInternalCodegenAPI");
			code.append(executeConditionActionSignature);
			for (Event e : events) if (e.getTriggerType() == EventTriggerTypeEnum.condition) {
				code.append(conditionActionCheck);
				code.append(e.getName());
				code.append(conditionActionBlock);
				// A missing action produces an empty branch that just returns, as in the rate
				// group.
				if (e.getAction() != null) {
					code.append(lineBreakCi);
				    markerCodegen.beginPlace(e, "Action Code");
					code.append(lineBreakCj);
					code.append(e.getAction());
					code.append(spaceY);
				    markerCodegen.endPlace();
					code.append(semicolonP);
				}
				code.append(conditionActionReturn);
			}
			code.append(conditionActionFallback);
		}
		// The trailing separator ends the generated text on a fresh line for whatever the caller
		// appends next.
		code.append(lineBreakCk);
		return code.toString();
	}

	protected final String emptyString = "";

	/**
	 * Every fragment that concatenates lineSeparator is fixed when the instance is built, so one
	 * generator produces a single line-ending style throughout.
	 */
	protected final String lineBeforeJavadoc = lineSeparator;

	protected final String javadocStart = "/**";

	protected final String lineAfterJavadocStart = lineSeparator;

	protected final String javadocLinePrefix = " * ";

	protected final String lineAfterJavadocPrefix = lineSeparator;

	protected final String javadocEnd = " */ ";

	protected final String lineAfterJavadocEnd = lineSeparator;

	protected final String lineBeforeSerialVersion = lineSeparator;

	protected final String serialVersionDeclaration = "private static final long serialVersionUID = ";

	protected final String serialVersionSuffix = "L;";

	protected final String lineAfterSerialVersion = lineSeparator;

	protected final String genericOpen = "<";

	protected final String genericSeparator = ", ";

	protected final String lineAfterGeneric = lineSeparator;

	protected final String space = " ";

	protected final String lineAfterSpace = lineSeparator;

	protected final String genericClose = ">";

	protected final String typeArgSeparator = ", ";

	protected final String spaceAfterTypeArg = " ";

	protected final String argSeparatorA = ", ";

	protected final String argSeparatorB = ", ";

	protected final String argSeparatorC = ", ";

	protected final String argSeparatorD = ", ";

	protected final String argSeparatorE = ", ";

	protected final String lineBreakIndentFour = lineSeparator + "    ";

	protected final String shapePrefix = "shape.";

	protected final String setPrefix = "set";

	protected final String openParen = "(";

	protected final String lineBreakAfterOpen = lineSeparator;

	protected final String spaceBeforeArg = " ";

	protected final String closeParenSemicolon = lineSeparator + ");";

	protected final String openBraceIndent = lineSeparator + "    {";

	protected final String indentSix = lineSeparator + "      ";

	protected final String minDeclStart = lineSeparator + "      double _min = ";

	protected final String lineBreakC = lineSeparator;

	protected final String spaceB = " ";

	protected final String semicolon = ";";

	protected final String getMinCall = "getMin();";

	protected final String indentSixB = lineSeparator + "      ";

	protected final String maxDeclStart = lineSeparator + "      double _max = ";

	protected final String lineBreakD = lineSeparator;

	protected final String spaceC = " ";

	protected final String semicolonB = ";";

	protected final String getMaxCall = "getMax();";

	protected final String indentSixC = lineSeparator + "      ";

	/**
	 * Closes the block with the same separator-plus-four-spaces indentation that openBraceIndent
	 * uses to open one.
	 */
	protected final String setRangeCall = "setRange( _min, _max );" + lineSeparator + "    }";

	protected final String indentFour = lineSeparator + "    ";

	protected final String shapePrefix2 = "shape.";

	protected final String setPrefix2 = "set";

	protected final String openParen2 = "(";

	protected final String lineBreakE = lineSeparator;

	protected final String spaceD = " ";

	protected final String closeParenLine = lineSeparator + ");";

	protected final String visibleDeclaration = lineSeparator + "    boolean _visible = ";

	protected final String underscore = "_";

	protected final String visibleSuffix = "_Visible();";

	protected final String lineBreakF = lineSeparator;

	protected final String spaceE = " ";

	protected final String semicolonLine = lineSeparator + ";";

	protected final String indentFourB = lineSeparator + "    ";

	protected final String shapePrefix3 = "shape.";

	/**
	 * This fragment ends by opening an if block, so the code that emits it must later append a
	 * matching closing brace.
	 */
	protected final String setVisibleCall = "setVisible( _visible );" + lineSeparator + " \tif ( _visible ) {";

	protected final String pointLoopHeaderX = lineSeparator + "    for (int indexPt = 0; indexPt < ";

	protected final String shapePrefix4 = "shape.";

	protected final String getNPointsLoop = "getNPoints(); indexPt++) {" + lineSeparator + "      ";

	protected final String shapePrefix5 = "shape.";

	protected final String setPointDxPrefix = "setPointDx( indexPt, ";

	protected final String lineBreakG = lineSeparator;

	protected final String spaceF = " ";

	protected final String setPointDxEnd = lineSeparator + ");" + lineSeparator + "     }";

	protected final String pointLoopStart2 = lineSeparator + "    for (int indexPt = 0; indexPt < ";

	protected final String shapePrefix6 = "shape.";

	protected final String getNPointsLoopB = "getNPoints(); indexPt++) {" + lineSeparator + "      ";

	protected final String shapePrefix7 = "shape.";

	protected final String setPointDyPrefix = "setPointDy( indexPt, ";

	protected final String lineBreakH = lineSeparator;

	protected final String spaceG = " ";

	protected final String setPointDyEnd = lineSeparator + ");" + lineSeparator + "    }";

	protected final String pointLoopStart3 = lineSeparator + "    for (int indexPt = 0; indexPt < ";

	protected final String shapePrefix8 = "shape.";

	protected final String getNPointsLoopC = "getNPoints(); indexPt++) {" + lineSeparator + "      ";

	protected final String shapePrefix9 = "shape.";

	protected final String setPointDzPrefix = "setPointDz( indexPt, ";

	protected final String lineBreakI = lineSeparator;

	protected final String spaceH = " ";

	protected final String setPointDzEnd = lineSeparator + ");" + lineSeparator + "    }";

	protected final String valueBlockStart = lineSeparator + "    {" + lineSeparator + "      double value = ";

	protected final String shapePrefix10 = "shape.";

	protected final String getValueCallPercentDecl = "getValue();" + lineSeparator + "      int percent = ";

	protected final String shapePrefix11 = "shape.";

	protected final String getPercentCall = "getPercent();";

	protected final String closeBlockIndent = lineSeparator + "    }";

	protected final String closeTabBrace = lineSeparator + " \t}";

	protected final String lineBreakJ = lineSeparator;

	protected final String spaceI = " ";

	protected final String semicolonD = ";";

	protected final String lineBreakK = lineSeparator;

	protected final String assignEquals = " = ";

	protected final String hyperArrayPrefix = "new HyperArray( new double[] ";

	protected final String lineBreakL = lineSeparator;

	protected final String spaceJ = " ";

	protected final String lineBreakM = lineSeparator;

	protected final String commaHyper = ", ";

	protected final String closeHyperParen = " )";

	protected final String semicolonE = ";";

	protected final String lineBreakN = lineSeparator;

	protected final String assignEqualsSpaced = " = ";

	protected final String convertToPrefix = ".convertTo( ";

	protected final String commaConvert = ", ";

	protected final String convertToClose = " );";

	protected final String lineBreakO = lineSeparator;

	protected final String returnPrefix = "return ";

	protected final String semicolonF = ";";

	protected final String lineBreakP = lineSeparator;

	protected final String doubleDecl = "double ";

	protected final String assignSpace = " = ";

	protected final String lineBreakQ = lineSeparator;

	protected final String spaceK = " ";

	protected final String lineBreakR = lineSeparator;

	protected final String semicolonG = ";";

	protected final String lineBreakS = lineSeparator;

	protected final String assignEqualsB = " = ";

	protected final String convertToCallB = ".convertTo( ";

	protected final String commaConvertB = ", ";

	protected final String convertToCloseB = " );";

	protected final String lineBreakT = lineSeparator;

	protected final String spaceL = " ";

	protected final String assignEqualsC = " = ";

	protected final String nullStatement = "null;";

	protected final String lambdaArrow = " -> ";

    protected final String openBrace = "{";

    protected final String lineBreakU = lineSeparator;

    protected final String doubleValueDecl = "double _value = ";

    protected final String lineBreakV = lineSeparator;

    protected final String spaceM = " ";

    protected final String lineBreakW = lineSeparator;

    protected final String semicolonH = ";";

    protected final String lineBreakX = lineSeparator;

    protected final String valueAssignPrefix = "_value = ";

    protected final String convertValueCall = ".convertTo( _value, ";

    protected final String convertValueClose = " );";

    protected final String lineBreakY = lineSeparator;

    protected final String returnValueStatement = "return _value;";

    protected final String closeBraceSemi = "};";

    protected final String lineBreakZ = lineSeparator;

    protected final String spaceN = " ";

	protected final String objectTypeName = "Object";

	protected final String lineBreakIndentThree = lineSeparator + "\t\t\t";

	protected final String setPrefixDot = ".set( ";

	protected final String lineBreakIndentEight = lineSeparator + "        ";

	protected final String setUnderscorePrefix = "set_";

	protected final String openParenSpace = "( ";

	protected final String lineBreakIndentEight2 = lineSeparator + "        ";

	protected final String assignEqualsD = " = ";

	protected final String parseDoubleValueExpr = "Double.parseDouble(value)";

	protected final String parseIntValueExpr = "Integer.parseInt(value)";

	protected final String valueName = "value";

	protected final String stringValueOfExpr = "String.valueOf(value)";

	protected final String intCastValueExpr = "(int) value";

	protected final String valueName2 = "value";

	protected final String commaSpaceA = ", ";

	protected final String closeParenSpace = " );";

	protected final String closeParenSpace2 = " );";

	protected final String semicolonI = ";";

	protected final String commentOpenSpace = " /* ";

	protected final String commentClose = " */";

	protected final String openBraceSpace = " {";

	protected final String lineBreakAa = lineSeparator + "          ";

	protected final String selfAssignmentPrefix = " self = this.";

	protected final String getIndexSuffix = ".get( index )";

	protected final String semicolonJ = ";";

	protected final String lineBreakBb = lineSeparator;

	protected final String spaceO = " ";

	protected final String closeBraceSemi2 = lineSeparator + ";}";

	protected final String indentTwo = lineSeparator + "  ";

	protected final String colorFieldDeclaration = lineSeparator + "  protected static final Color _";

	protected final String underscoreB = "_";

	protected final String assignEqualsE = " = ";

	protected final String semicolonK = ";";

	protected final String overrideAnnotation = lineSeparator + "  @Override";

	protected final String lineBreakIndentTwoB = lineSeparator + "  ";

	protected final String publicVoidPrefix = lineSeparator + "  public void ";

	protected final String onReceiveSignature = "( Object _msg_xjal, Agent _sender_xjal ) {";

	protected final String superOnReceiveCall = lineSeparator + "    super.onReceive( _msg_xjal, _sender_xjal );";

	protected final String indentFourC = lineSeparator + "    ";

	protected final String lineBreakBc = lineSeparator;

	protected final String spaceP = " ";

	protected final String objectTypeNameB = "Object";

	protected final String msgDeclaration = " msg = ";

	protected final String openParenB = "(";

	protected final String closeParenSpaceB = ") ";

	protected final String msgSuffix = "_msg_xjal;";

	protected final String indentFourD = lineSeparator + "    ";

	protected final String senderDeclaration = " sender = ";

	protected final String openParenC = "(";

	protected final String closeParenSpaceC = ") ";

	protected final String senderSuffix = "_sender_xjal;" + lineSeparator + "    ";

	protected final String lineBreakBd = lineSeparator;

	protected final String spaceQ = " ";

	protected final String indentFourE = lineSeparator + "    ";

	protected final String fireEventCall = ".fireEvent( _msg_xjal );";

	protected final String closeBraceLine = lineSeparator + "  }" + lineSeparator;

	protected final String lineBreakBe = lineSeparator;

	protected final String spaceR = " ";

	protected final String lineBreakBf = lineSeparator;

	protected final String assignEqualsF = " = ";

	protected final String lineBreakBg = lineSeparator;

	protected final String spaceS = " ";

	protected final String lineBreakBh = lineSeparator;

	protected final String semicolonL = ";";

	protected final String lineBreakBi = lineSeparator;

	protected final String assignEqualsG = " = ";

	protected final String semicolonM = ";";

	protected final String lineBreakBj = lineSeparator;

	protected final String assignEqualsH = " = ";

	protected final String lineBreakBk = lineSeparator;

	protected final String spaceT = " ";

	protected final String lineBreakBl = lineSeparator;

	protected final String semicolonN = ";";

	protected final String commaSpaceB = ", ";

	protected final String markupSegmentLineStart = lineSeparator + "   new MarkupSegmentLine( ";

	protected final String commaSpaceC = ", ";

	protected final String commaSpaceD = ", ";

	protected final String commaSpaceE = ", ";

	protected final String commaSpaceF = ", ";

	protected final String commaSpaceG = ", ";

	protected final String closeParenComma = "),";

	protected final String markupSegmentArcStart = lineSeparator + "   new MarkupSegmentArc( ";

	protected final String commaSpaceH = ", ";

	protected final String commaSpaceI = ", ";

	protected final String commaSpaceJ = ", ";

	protected final String commaSpaceK = ", ";

	protected final String commaSpaceL = ", ";

	protected final String commaSpaceM = ", ";

	protected final String commaSpaceN = ", ";

	protected final String commaSpaceO = ", ";

	protected final String commaLineTabs = "," + lineSeparator + "\t\t";

	protected final String commaSpaceP = ", ";

	protected final String commaSpaceQ = ", ";

	protected final String commaSpaceR = ", ";

	protected final String commaSpaceS = ", ";

	protected final String commaOnly = ",";

	protected final String lineTabs = lineSeparator + "\t\t";

	protected final String commaSpaceT = ", ";

	protected final String commaSpaceU = ", ";

	protected final String commaSpaceV = ", ";

	protected final String commaSpaceW = ", ";

	protected final String lineTabs2 = lineSeparator + "\t\t";

	protected final String commaSpaceX = ", ";

	protected final String zeroArgs = ", 0, 0, 0";

	protected final String closeParenCommaLine = " ),";

	/**
	 * Leading separator that starts the header comment on a fresh line.
	 */
	protected final String lineBreakBm = lineSeparator;

	protected final String commentLinePrefix = lineSeparator + "  // ";

	protected final String lineBreakBn = lineSeparator;

	protected final String eventRateFieldPrefix = lineSeparator + "  public EventRate ";

	protected final String eventRateFieldSuffix = " = new EventRate(this);";

	protected final String eventConditionFieldPrefix = lineSeparator + "  public EventCondition ";

	protected final String eventConditionFieldSuffix = " = new EventCondition(this);";

	protected final String tabChar = "\t";

	protected final String lineBreakBo = lineSeparator + "  ";

	protected final String eventTimeoutFieldPrefix = lineSeparator + "  public EventTimeout ";

	protected final String eventTimeoutFieldSuffix = " = new EventTimeout(this);";

	protected final String lineBreakBp = lineSeparator;

	protected final String overrideAnnotationLine = lineSeparator + "  @Override";

	protected final String lineBreakBq = lineSeparator + "  ";

	protected final String getNameOfTimeoutSignature = lineSeparator + "  public String getNameOf( EventTimeout _e ) {";

	protected final String timeoutNameCheck = lineSeparator + "     if( _e == ";

	protected final String timeoutNameReturnOpen = " ) return \"";

	protected final String timeoutNameEnd = "\";";

	protected final String timeoutNameFallback = lineSeparator + "    return super.getNameOf( _e );" + lineSeparator + "  }" + lineSeparator + lineSeparator + "  @Override";

	protected final String lineBreakBr = lineSeparator + "  ";

	protected final String getModeOfTimeoutSignature = lineSeparator + "  public EventTimeout.Mode getModeOf( EventTimeout _e ) {";

	protected final String timeoutModeCheck = lineSeparator + "    if ( _e == ";

	protected final String timeoutModeReturn = " ) return ";

	protected final String modeUser = "EVENT_TIMEOUT_MODE_USER";

	protected final String modeCyclic = "EVENT_TIMEOUT_MODE_CYCLIC";

	protected final String modeOnce = "EVENT_TIMEOUT_MODE_ONCE";

	protected final String timeoutModeEnd = ";";

	protected final String timeoutModeFallback = lineSeparator + "    return super.getModeOf( _e );" + lineSeparator + "  }" + lineSeparator + lineSeparator + "  @Override";

	protected final String lineBreakBs = lineSeparator + "  ";

	/**
	 * Declares the local _t that the occurrence-at-time branches fill and return. Date-based
	 * branches return directly and leave _t unused.
	 */
	protected final String getFirstOccurrenceSignature = lineSeparator + "  public double getFirstOccurrenceTime( EventTimeout _e ) {" + lineSeparator + "    double _t;";

	protected final String timeoutOccurrenceCheck = lineSeparator + "    if ( _e == ";

	protected final String timeoutOccurrenceBlock = " ) {";

	protected final String timeoutOccurrenceEnd = lineSeparator + "      return _t;" + lineSeparator + "    }";

	/**
	 * Begins with a space and starts the date-based return inside the branch opened by
	 * timeoutOccurrenceBlock.
	 */
	protected final String dateToTimeCall = " return getEngine().dateToTime( ";

	protected final String timeoutOccurrenceClose = " ); }";

	protected final String timeoutOccurrenceFallback = lineSeparator + "    return super.getFirstOccurrenceTime( _e );" + lineSeparator + "  }" + lineSeparator + lineSeparator + "  @Override";

	protected final String lineBreakBt = lineSeparator + "  ";

	protected final String evaluateTimeoutSignature = lineSeparator + "  public double evaluateTimeoutOf( EventTimeout _e ) {" + lineSeparator + "    double _t;";

	protected final String timeoutEvalCheck = lineSeparator + "    if( _e == ";

	protected final String timeoutEvalBlock = ") {";

	protected final String timeoutEvalEnd = lineSeparator + "      return _t;" + lineSeparator + "    }";

	protected final String timeoutEvalCheck2 = lineSeparator + "    if( _e == ";

	protected final String timeoutEvalBlock2 = ") {";

	protected final String timeoutCalendarCall = lineSeparator + "      _t = toTimeoutInCalendar( ";

	protected final String timeoutCalendarEnd = ", _t );";

	protected final String timeoutEvalEnd2 = lineSeparator + "      return _t;" + lineSeparator + "    }";

	protected final String timeoutEvalFallback = lineSeparator + "    return super.evaluateTimeoutOf( _e );" + lineSeparator + "  }" + lineSeparator + lineSeparator + "  @Override";

	protected final String lineBreakBu = lineSeparator + "  ";

	protected final String executeTimeoutActionSignature = lineSeparator + "  public void executeActionOf( EventTimeout _e ) {";

	protected final String timeoutActionCheck = lineSeparator + "    if ( _e == ";

	protected final String timeoutActionBlock = " ) {";

	/**
	 * Binds self to the matched timeout before the user action, so event action code can refer to
	 * self.
	 */
	protected final String timeoutActionSelf = lineSeparator + "      EventTimeout self = _e;" + lineSeparator;

	protected final String lineBreakBv = lineSeparator;

	protected final String spaceU = " ";

	protected final String semicolonNewline = lineSeparator + ";";

	protected final String forIndexStart = lineSeparator + "\t\tfor (int _index = 0, _cnt = ";

	protected final String sizeLoopEnd = ".size(); _index < _cnt; _index++) {";

	protected final String indentEight = lineSeparator + "        ";

	protected final String listItemUpdate = ".get(_index).updateData(); " + lineSeparator + "      }";

	protected final String indentSixD = lineSeparator + "      ";

	protected final String updateDataCall = ".updateData();";

	protected final String indentSixE = lineSeparator + "      ";

	protected final String updateCall = ".update();";

	protected final String dataSetLoopStart = lineSeparator + "      for (DataSet _ds : _ds_";

	protected final String dataSetLoopBody = ") {" + lineSeparator + "        _ds.update();" + lineSeparator + "      }";

	protected final String dsVarStart = lineSeparator + "      _ds_";

	protected final String dsUpdateCall = ".update();";

	protected final String scheduleDeclStart = lineSeparator + "      Schedule<";

	/**
	 * Completes "Schedule<T> self = this." so the schedule's action can refer to it as self.
	 */
	protected final String scheduleSelfAssign = "> self = this.";

	protected final String semicolonDil = ";";

	protected final String indentSixF = lineSeparator + "      ";

	protected final String valueAssignDecl = " value = ";

	protected final String scheduleValueGet = ".getValue();" + lineSeparator + "      ";

	protected final String lineBreakBw = lineSeparator;

	protected final String spaceV = " ";

	/**
	 * Ends the user action with a semicolon on its own line, then starts the "_name_Action_xjal"
	 * restart call.
	 */
	protected final String scheduleActionWrap = lineSeparator + ";" + lineSeparator + "      _";

	protected final String restartCallStart = "_Action_xjal.restartTo( ";

	protected final String restartCallEnd = ".getTimeOfNextValue() );";

	protected final String updateStart = lineSeparator + "      update_";

	protected final String updateEnd = "();";

	/**
	 * Shared closing for every timeout action branch, ensuring the super call below runs only when
	 * no branch matched.
	 */
	protected final String returnBlock = lineSeparator + "      return;" + lineSeparator + "    }";

	/**
	 * The super call passes _e through unchanged, so timeouts not generated here keep the
	 * inherited behavior.
	 */
	protected final String executeActionEnd = lineSeparator + "    super.executeActionOf( _e );" + lineSeparator + "  }";

	protected final String lineBreakBx = lineSeparator + "  @Override";

	protected final String lineBreakBy = lineSeparator + "  ";

	protected final String getNameOfRateSignature = lineSeparator + "  public String getNameOf( EventRate _e ) {";

	protected final String rateNameCheck = lineSeparator + "     if ( _e == ";

	protected final String rateNameReturnOpen = ") return \"";

	protected final String rateNameEnd = "\";";

	protected final String rateNameFallback = lineSeparator + "     return super.getNameOf( _e );" + lineSeparator + "  }" + lineSeparator + lineSeparator + "  @Override";

	protected final String lineBreakBz = lineSeparator + "  ";

	protected final String evaluateRateSignature = lineSeparator + "  public double evaluateRateOf( EventRate _e ) {" + lineSeparator + "    double _value;";

	protected final String rateEvalCheck = lineSeparator + "    if ( _e == ";

	protected final String rateEvalBlock = ") {";

	protected final String rateEvalEnd = lineSeparator + "      return _value;" + lineSeparator + "    }";

	protected final String rateEvalFallback = lineSeparator + "    return super.evaluateRateOf( _e );" + lineSeparator + "  }" + lineSeparator + lineSeparator + "  @Override";

	protected final String lineBreakCa = lineSeparator + "  ";

	/**
	 * The parameter is named self instead of _e, and rateActionCheck compares against self to
	 * match.
	 */
	protected final String executeRateActionSignature = lineSeparator + "  public void executeActionOf( EventRate self ) {";

	protected final String rateActionCheck = lineSeparator + "    if ( self == ";

	protected final String rateActionBlock = ") {";

	protected final String lineBreakCb = lineSeparator;

	protected final String lineBreakCc = lineSeparator;

	protected final String spaceW = " ";

	protected final String semicolonNl = lineSeparator + ";";

	protected final String returnEmpty = lineSeparator + "      return ;" + lineSeparator + "    }";

	protected final String rateActionFallback = lineSeparator + "    super.executeActionOf( self );" + lineSeparator + "  }";

	protected final String lineBreakCd = lineSeparator + lineSeparator + "  @Override";

	protected final String lineBreakCe = lineSeparator + "  ";

	protected final String getNameOfConditionSignature = lineSeparator + "  public String getNameOf( EventCondition _e ) {";

	protected final String conditionNameCheck = lineSeparator + "    if ( _e == ";

	protected final String conditionNameReturnOpen = " ) return \"";

	protected final String conditionNameEnd = "\";";

	protected final String conditionNameFallback = lineSeparator + "    return super.getNameOf( _e );" + lineSeparator + "  }" + lineSeparator + lineSeparator + "  @Override";

	protected final String lineBreakCf = lineSeparator + "  ";

	/**
	 * Ends with a separator, so the first condition branch is preceded by an empty line in the
	 * generated method.
	 */
	protected final String testConditionSignature = lineSeparator + "  public boolean testConditionOf( EventCondition _e ) {" + lineSeparator;

	protected final String conditionCheck = lineSeparator + "    if ( _e == ";

	protected final String conditionReturn = ") return ";

	protected final String lineBreakCg = lineSeparator;

	protected final String spaceX = " ";

	protected final String semicolonO = lineSeparator + ";";

	protected final String conditionFallback = lineSeparator + "    return super.testConditionOf( _e );" + lineSeparator + "  }" + lineSeparator + lineSeparator + "  @Override";

	protected final String lineBreakCh = lineSeparator + "  ";

	/**
	 * As in the rate group, the parameter is self so condition actions can refer to the firing
	 * EventCondition.
	 */
	protected final String executeConditionActionSignature = lineSeparator + "  public void executeActionOf( EventCondition self ) {";

	protected final String conditionActionCheck = lineSeparator + "    if ( self == ";

	protected final String conditionActionBlock = ") {";

	protected final String lineBreakCi = lineSeparator;

	protected final String lineBreakCj = lineSeparator;

	protected final String spaceY = " ";

	protected final String semicolonP = lineSeparator + ";";

	protected final String conditionActionReturn = lineSeparator + "      return ;" + lineSeparator + "    }";

	/**
	 * Closes the final condition method and leaves a new line indented by two spaces, after which
	 * lineBreakCk adds one more separator.
	 */
	protected final String conditionActionFallback = lineSeparator + "    super.executeActionOf( self );" + lineSeparator + "  }" + lineSeparator + "  ";

	/**
	 * Final separator written after all groups, whether or not any override group was emitted.
	 */
	protected final String lineBreakCk = lineSeparator;
}
