/*
 * Maps a model element to the Java type name of a code field or argument. Each constant holds an
 * untyped function that casts its element to the class it expects and reads a type from it.
 * getForElement applies that function and wraps any failure, including a ClassCastException from a
 * wrong element class, in a RuntimeException naming the constant. Several argument constants
 * return null instead of a type name in cases where the argument does not apply. Shared helpers
 * compute self, parent and control value types and fall back to "Object" where a type cannot be
 * found.
 */
package com.miremex.codefield;

import com.miremex.codegen.CommonCodegenUtils;
import com.miremex.codegen.EngineClassNames;
import com.miremex.codegen.EngineConstantEnums;
import com.miremex.codegen.IEngineClassPresenter;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.agents.OMEnvironmentProperties;
import com.miremex.objectmodel.elements.OMExpression;
import com.miremex.objectmodel.elements.agents.NetworkTypeEnum;
import com.miremex.objectmodel.elements.cloud.OMOutput;
import com.miremex.objectmodel.elements.experiment.IExperimentWithRoot;
import com.miremex.objectmodel.elements.experiment.optimization.OMOptimizationExperimentParamValue;
import com.miremex.objectmodel.elements.experiment.paramvariation.OMFreeformParamValue;
import com.miremex.objectmodel.elements.experiment.paramvariation.OMRangeVariationParamValue;
import com.miremex.objectmodel.elements.graphical.OMAgentLink;
import com.miremex.objectmodel.elements.graphical.OMEmbeddedObject;
import com.miremex.objectmodel.elements.graphical.OMEmbeddedObjectPresentation;
import com.miremex.objectmodel.elements.graphical.OMInspectionWindow;
import com.miremex.objectmodel.elements.graphical.OMStatisticsItem;
import com.miremex.objectmodel.elements.graphical.action.OMLocalVariable;
import com.miremex.objectmodel.elements.graphical.action.OMReturn;
import com.miremex.objectmodel.elements.graphical.analysis.charts.OMAbstractChart;
import com.miremex.objectmodel.elements.graphical.analysis.charts.OMHistogram2D;
import com.miremex.objectmodel.elements.graphical.analysis.charts.expression.OMDataItem;
import com.miremex.objectmodel.elements.graphical.analysis.charts.expression.OMDataSequenceExpression;
import com.miremex.objectmodel.elements.graphical.analysis.charts.expression.OMHistogramExpression;
import com.miremex.objectmodel.elements.graphical.controls.IReplicatable;
import com.miremex.objectmodel.elements.graphical.controls.OMButton;
import com.miremex.objectmodel.elements.graphical.controls.OMCheckBox;
import com.miremex.objectmodel.elements.graphical.controls.OMComboBox;
import com.miremex.objectmodel.elements.graphical.controls.OMControl;
import com.miremex.objectmodel.elements.graphical.controls.OMEditBox;
import com.miremex.objectmodel.elements.graphical.controls.OMFileChooser;
import com.miremex.objectmodel.elements.graphical.controls.OMListBox;
import com.miremex.objectmodel.elements.graphical.controls.OMRadioButtons;
import com.miremex.objectmodel.elements.graphical.controls.OMSlider;
import com.miremex.objectmodel.elements.graphical.ports.OMPort;
import com.miremex.objectmodel.elements.graphical.schedule.OMSchedule;
import com.miremex.objectmodel.elements.graphical.statechart.OMBaseState;
import com.miremex.objectmodel.elements.graphical.statechart.OMTransition;
import com.miremex.objectmodel.elements.graphical.statechart.TriggerEnum;
import com.miremex.objectmodel.elements.graphical.variables.OMCollectionVariable;
import com.miremex.objectmodel.elements.graphical.variables.OMHideCondition;
import com.miremex.objectmodel.elements.graphical.variables.OMParameter;
import com.miremex.objectmodel.elements.graphical.variables.OMParameterEditor;
import com.miremex.objectmodel.elements.graphical.variables.OMPlainVariable;
import com.miremex.objectmodel.elements.graphical.variables.OMPredefParamValue;
import com.miremex.objectmodel.elements.graphical.variables.OMStockVariable;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.util.Logger;

import java.util.function.Function;

/**
 * Types of code fields that depend on the model element they belong to. Conversion functions are untyped.
 */
public enum CustomCodeType implements Type {

	/**
	 * Fixed fallback used for any element.
	 */
	UNKNOWN(o -> "Object"),

	THIS(o -> selfType(o)),

	PARENT(o -> parentType(o)),

	/**
	 * A random network type gives "double"; every other network type gives "int".
	 */
	CONNECTIONS_PER_AGENT(p -> ((OMEnvironmentProperties) p).getNetworkType() == NetworkTypeEnum.RANDOM ? "double"
			: "int"),

	OUTPUT(o -> ModelUtilities.getGeneratedType((OMOutput) o)),

	PLAIN_VARIABLE(v -> ((OMPlainVariable) v).getType()),

	/** Includes the suffix []. */
	COLLECTION_VARIABLE_INITIALIZER(v -> ((OMCollectionVariable) v).getElementClass() + "[]"),

	LOCAL_VARIABLE(v -> ((OMLocalVariable) v).getType()),

	AGENT_LINK_MESSAGE_TYPE(l -> ((OMAgentLink) l).getMessageType()),

	AGENT_LINK_SENDER_TYPE(l -> CommonCodegenUtils.getAgentLinkSenderType((OMAgentLink) l)),

	PARAMETER(p -> ModelUtilities.getGeneratedType((OMParameter) p)),

	OPTIMIZATION_PARAM(p -> ModelUtilities.getGeneratedType(((OMOptimizationExperimentParamValue) p).getParameter())),

	/**
	 * An experiment without an agent class gets "Agent".
	 */
	EXPERIMENT_ROOT(r -> ((IExperimentWithRoot) r).getActiveObjectClass() != null
			? ((IExperimentWithRoot) r).getActiveObjectClass().getName() : "Agent"),

	RL_OBSERVATION(e -> "Observation"),

	RL_ACTION(e -> "Action"),

	RL_CONFIGURATION(e -> "Configuration"),

	/**
	 * Checked in order: a data item gives "double"; a sequence gives "double" with a value
	 * expression, otherwise "DataSet"; a histogram expression gives "HistogramData"; any other
	 * expression is "Histogram2DData" when its parent is a 2D histogram, else "double".
	 */
	CHART_EXPRESSION(e -> e instanceof OMDataItem ? "double"
			: e instanceof OMDataSequenceExpression
					? ((OMDataSequenceExpression) e).isUseValueExpression() ? "double" : "DataSet"
					: e instanceof OMHistogramExpression ? "HistogramData"
							: ((OMExpression) e).getParent() instanceof OMHistogram2D ? "Histogram2DData" : "double"),

	/**
	 * Gives "int" only when the parent is a replicated chart, else null; a parent that is not a
	 * chart short-circuits before the cast.
	 */
	CHART_ITEM_INDEX_ARG(e -> ((AbstractModelElement) e).getParent() instanceof OMAbstractChart
			&& ModelUtilities.isReplicated((OMAbstractChart) ((AbstractModelElement) e).getParent()) ? "int" : null),

	/**
	 * A replicated embedded-object presentation gets null; everything else gets its self type
	 * through THIS.
	 */
	SHAPE_ON_CLICK_SELF_ARG(p -> p instanceof OMEmbeddedObjectPresentation
			&& ModelUtilities.isReplicated((OMEmbeddedObjectPresentation) p) ? null : THIS.getForElement(p)),

	TRANSITION_MSG_ARG(tr -> ((OMTransition) tr).getMessageType()),

	/**
	 * Only message-triggered transitions get the message type; other triggers give null.
	 */
	TRANSITION_ACTION_MSG_ARG(tr -> ((OMTransition) tr).getTrigger() == TriggerEnum.message
			? ((OMTransition) tr).getMessageType() : null),

	EO_INDEX_ARG(e -> ((OMEmbeddedObject) e).isReplicatedFlag() ? "int" : null),

	/**
	 * Unlike EO_INDEX_ARG, an element that is not an embedded object gives null instead of a cast
	 * failure.
	 */
	EO_INDEX_ARG_NOT_AOC(e -> e instanceof OMEmbeddedObject && ((OMEmbeddedObject) e).isReplicatedFlag() ? "int"
			: null),

	EOP_INDEX_ARG(p -> ((OMEmbeddedObjectPresentation) p).getOwner().isReplicatedFlag() ? "int" : null),

	/**
	 * Presentations defer to EOP_INDEX_ARG; any other element must be replicatable, or the cast
	 * fails and getForElement wraps the error.
	 */
	ANIM_INDEX_ARG(d -> d instanceof OMEmbeddedObjectPresentation ? EOP_INDEX_ARG.getForElement(d)
			: ModelUtilities.isReplicated((IReplicatable) d) ? "int" : null),

	CONTROL_VALUE_ARG(c -> controlValueType((OMControl) c)),

	/**
	 * Only list boxes get a "String[]" argument.
	 */
	CONTROL_VALUES_ARG(c -> c instanceof OMListBox ? "String[]" : null),

	/**
	 * A null or blank port message type becomes "Object".
	 */
	PORT_IN_MSG(p -> nonBlankOrObject(((OMPort) p).getIncomingMessageType())),

	PORT_OUT_MSG(p -> nonBlankOrObject(((OMPort) p).getOutgoingMessageType())),

	EO_STAT_ITEM(i -> ((OMStatisticsItem) i).getParent().getObjectTypeName()),

	CHOICE_CONTROL_VALUE(c -> c instanceof OMRadioButtons ? "int" : "String"),

	/**
	 * A scalar stock gives "double"; an array stock gives "double[]" when its initial value passes
	 * the simplified-initializer check, else "HyperArray".
	 */
	STOCK_INIT_VAL(s -> ((OMStockVariable) s).isArray() == false ? "double"
			: CommonCodegenUtils.isConstantArraySimplifiedInitializer(((OMStockVariable) s).getInitialValue())
					? "double[]" : "HyperArray"),

	ACTION_CHART_RETURN(omr -> ModelUtilities.getActionChart((OMReturn) omr).getReturnType()),

	SCHEDULE_VALUE_ARG(s -> EngineConstantEnums.getEngineConstant(((OMSchedule) s).getValueType())),

	HIDE_CONDITION_PARAM_TYPE(h -> ModelUtilities.getGeneratedType(((OMHideCondition) h).getParameter())),

	PREDEF_PARAM_VALUE_TYPE(v -> ModelUtilities.getGeneratedType(
			(OMParameter) ((OMParameterEditor) ((OMPredefParamValue) v).getParent()).getParent())),

	PARAM_VAR_EXPERIMENT_PARAM_TYPE(p -> ModelUtilities.getGeneratedType(((OMFreeformParamValue) p)
			.getParameter())),

	/**
	 * Range variations have no index argument (null); every other parameter value gets "int".
	 */
	PARAM_VAR_INDEX_ARG(p -> p instanceof OMRangeVariationParamValue ? null : "int"), ;

	private Function<?, String> converter;

	private CustomCodeType(Function<?, String> converter) {
		this.converter = converter;
	}

	/**
	 * Buttons give null; control classes not matched below reach the throw, which getForElement
	 * then wraps.
	 */
	private static String controlValueType(OMControl c) {
		if (c instanceof OMButton) {
			return null;
		}
		if (c instanceof OMCheckBox) {
			return "boolean";
		}
		if (c instanceof OMRadioButtons) {
			return "int";
		}
		if (c instanceof OMSlider) {
			return "double";
		}
		if (c instanceof OMEditBox || c instanceof OMComboBox || c instanceof OMListBox
				|| c instanceof OMFileChooser) {
			return "String";
		}
		throw new IllegalArgumentException(String.format("Unsupported control: %s", c));
	}

	@SuppressWarnings("unchecked")
	@Override
	public String getForElement(Object element) {
		try {
			// The unchecked cast lets each constant's lambda take Object and do its own cast; a
			// null result is returned as is.
			return ((Function<Object, String>) this.converter).apply(element);
		} catch (Exception e) {
			throw new RuntimeException(String.format("Error getting custom type in %s for %s", this, element), e);
		}
	}

	private static String selfType(Object modelElement) {
		// Engine-class presenters are checked first, and a state maps to its statechart's enum
		// class. An inspection window recurses into its parent, so nested windows resolve through
		// their ancestors.
		if (modelElement instanceof IEngineClassPresenter) {
			return EngineClassNames.getEngineClassSimpleName((IEngineClassPresenter) modelElement);
		} else if (modelElement instanceof OMBaseState) {
			return CommonCodegenUtils.getStatechartEnumClassName(((OMBaseState) modelElement).getStatechart());
		} else if (modelElement instanceof OMInspectionWindow) {
			return selfType(((OMInspectionWindow) modelElement).getParent());
		} else {
			Logger.error("Couldn't determine self-type for %s", modelElement);
			return "Object";
		}
	}

	private static String parentType(Object modelElement) {
		if (modelElement instanceof AbstractModelElement) {
			AbstractModelElement parent = ((AbstractModelElement) modelElement).getParent();
			// A parent that is an engine-class presenter is tested before ActiveObjectClass, so a
			// parent that is both gets its self type rather than its name.
			if (parent instanceof IEngineClassPresenter) {
				return selfType(parent);
			} else if (parent instanceof ActiveObjectClass) {
				return ((ActiveObjectClass) parent).getName();
			}
		}
		Logger.error("Couldn't determine parent-type for %s", modelElement);
		return "Object";
	}

	private static String nonBlankOrObject(String type) {
		// For example null, "" and "  " all become "Object"; " int " is returned untrimmed.
		return type == null || type.trim().length() <= 0 ? "Object" : type;
	}

}
