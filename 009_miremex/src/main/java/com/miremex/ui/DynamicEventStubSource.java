/*
 * Generates the completion stub for a dynamic event. It writes a static nested class that extends
 * the engine class for the event, with one public field per event argument and four constructors.
 * It then adds two factory method stubs named create_ followed by the event name, both returning
 * the event class. One factory takes _dt and the arguments; the other takes _dt, _units and the
 * arguments. A CompositeTemplate writes the class first and then the two factories.
 */
package com.miremex.ui;

import static com.miremex.ui.CodeGenUtils.alwaysTrue;
import static com.miremex.ui.CodeGenUtils.publicAccessGetter;
import static com.miremex.ui.CodegenHelpers.NEWLINE;
import static com.miremex.ui.CodegenHelpers.createTypedElement;

import com.miremex.codegen.EngineClassNames;
import com.miremex.objectmodel.elements.ITypedElement;
import com.miremex.objectmodel.elements.OMMethodArgument;
import com.miremex.objectmodel.elements.graphical.event.OMDynamicEvent;
import com.miremex.objectmodel.elements.util.ModelUtilities;

import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Template for generating dynamic event stub source.
 */
public class DynamicEventStubSource implements StubProvider<OMDynamicEvent> {
	/**
	 * Created once and reused as the leading parameters of the factory stubs for every event.
	 */
	private static final ITypedElement dtParameter = createTypedElement("double", "_dt");
	private static final ITypedElement unitsParameter = createTypedElement("TimeUnits", "_units");
	/**
	 * Fixed leading parameters of the four constructors; the event's own arguments are appended
	 * after each one.
	 */
	private static final String[] signatures = {
			"Agent _ao_xjal, double _t_xjal",
			"Agent _ao_xjal, double _t_xjal, TimeUnits _units",
			"Agent _ao_xjal, double _t_xjal, boolean _absolute_xjal",
			"Agent _ao_xjal, double _t_xjal, TimeUnits _units, boolean _absolute_xjal", //$NON-NLS-1$
	};
	@Override
	public CodeWriter<OMDynamicEvent> createGenerator() {
		final MethodStubBuilder<OMDynamicEvent> planBuilder = new MethodStubBuilder<OMDynamicEvent>(OMDynamicEvent::getName, publicAccessGetter,
				el -> Stream.concat(Stream.of(dtParameter), el.getArguments().stream()))
						.named(el -> "create_" + el.getName()) //$NON-NLS-1$
						.withDocComment(el -> String.format(CodegenNames.DOC_SUMMARY_FORMAT, el.getName()) + NEWLINE +
								"@param _dt " + CodegenNames.DT_PARAM_TEXT + //$NON-NLS-1$
								el.getArguments().stream().map(arg -> NEWLINE + "@param " + arg.getName()).collect(Collectors.joining()) + //$NON-NLS-1$
								NEWLINE + "@return " + CodegenNames.RETURN_TEXT //$NON-NLS-1$
								);
		// Same name and return type as planBuilder and differs only by the extra _units parameter,
		// so the two stubs are overloads.
		final MethodStubBuilder<OMDynamicEvent> unitPlanBuilder = new MethodStubBuilder<OMDynamicEvent>(OMDynamicEvent::getName, publicAccessGetter,
				el -> Stream.concat(Stream.of(dtParameter, unitsParameter), el.getArguments().stream()))
						.named(el -> "create_" + el.getName()) //$NON-NLS-1$
						.withDocComment(el -> String.format(CodegenNames.DOC_SUMMARY_FORMAT, el.getName()) + NEWLINE +
								"@param _dt " + CodegenNames.DT_PARAM_TEXT + NEWLINE + //$NON-NLS-1$
								"@param _units the time units" + //$NON-NLS-1$
								el.getArguments().stream().map(arg -> NEWLINE + "@param " + arg.getName()).collect(Collectors.joining()) + //$NON-NLS-1$
								NEWLINE + "@return " + CodegenNames.RETURN_TEXT //$NON-NLS-1$
								);
		return new CompositeTemplate<OMDynamicEvent>(//$NON-NLS-1$
				new ClassTemplate<OMDynamicEvent>().setSuperclassGetter(EngineClassNames::getEngineClassSimpleName)
						.setStaticTest(alwaysTrue)
						.setSubTemplates(
								new FilteredStubWriter<OMDynamicEvent>((el, sb) -> {
									for (OMMethodArgument a : el.getArguments()) {
										sb
												.append("public ") //$NON-NLS-1$
												.append(ModelUtilities.getGeneratedType(a))
												.append(' ')
												.append(a.getName())
												.append(';')
												.append(NEWLINE);
									}
									// Renders the argument list into sb, copies it out and
									// truncates sb back to len. The parameter text can then be
									// appended to each of the four constructors without also
									// staying in the output once.
									final int len = sb.length();
									CodeGenUtils.appendGeneratedParams(sb, el.getArguments().stream());
									String params = sb.substring(len);
									sb.setLength(len);
									for (String signature:signatures) {
										sb.append("public ") //$NON-NLS-1$
										.append(el.getName())
										.append('(')
										.append(signature);
										// The comma is added only when there are arguments, so an
										// event without arguments gets (Agent _ao_xjal, double
										// _t_xjal) with no trailing comma.
										if (!params.isEmpty()) {
											sb.append(',');
										}
										// Each constructor body is just a super(null, 0) call.
										sb.append(params)
												.append(") { super(null, 0); }") //$NON-NLS-1$
												.append(NEWLINE);
									}
								})),
				planBuilder,
				unitPlanBuilder);
	}
}
