package com.miremex.ui;

import com.miremex.application.MireMexUIPlugin;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.dimension.Dimension;
import com.miremex.objectmodel.elements.graphical.EmbeddedObject;
import com.miremex.objectmodel.elements.graphical.variables.DynamicVariable;
import com.miremex.objectmodel.elements.options.OptionsList;
import com.miremex.util.ErrorHandlingUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.ToIntBiFunction;

/**
 * Utility for checking limits of entities in models of current product type. 
 * Limits include allowed number of entities of some class. For example, 35
 * embedded objects are allowed in the model of MyAgent (ActiveObjectClass).
 * The limits differ between different product types. 
 */
public class ModelLimits {

	private static ModelLimits instance;

	/**
	 * Returns the {@code ModelLimits} object for the current product type.
	 * 
	 * @return {@code ModelLimits} object  
	 */
	public static ModelLimits getInstance() {
		// Built on first use from the product flags and cached from then on; later license changes
		// do not rebuild it.
		ModelLimits limits = instance;
		if (limits == null) {
			// The branches are tested in order and the first match wins.
			if (LicenseManager.hasFlag(LicenseManager.getProductFlags(), 1L)) {
				limits = new ModelLimits(ErrorMessages.limitsPrefix);
				registerDefaults(limits);
			} else if (LicenseManager.hasFlag(LicenseManager.getProductFlags(), 4096L)) {
				limits = new ModelLimits(ErrorMessages.secondaryLimitsPrefix);
				registerDefaults(limits);
			} else if (LicenseManager.isLimitedEdition()) {
				// Limited edition limits are 10 agent types and 200 embedded objects or dynamic
				// variables per agent. Dimensions and options lists have no limit.
				limits = new ModelLimits(ErrorMessages.limitedEditionLimitsPrefix);
				limits.addLimit(ActiveObjectClass.class, 10,
						(model, agent) -> model == null ? 0 : model.getActiveObjectClasses().size(),
						ErrorMessages.agentTypesLimitError);
				limits.addLimit(EmbeddedObject.class, 200,
						(model, agent) -> agent == null ? 0 : agent.getEmbeddedObjects().size(),
						ErrorMessages.embeddedObjectsLimitError);
				limits.addLimit(DynamicVariable.class, 200,
						(model, agent) -> agent == null ? 0 : agent.getDynamicVariables().size(),
						ErrorMessages.dynamicVariablesLimitError);
			} else {
				// A null prefix goes only with an empty check list, so it is never concatenated
				// into a message.
				limits = new ModelLimits(null);
			}
			instance = limits;
		}
		return limits;
	}

	private static void registerDefaults(ModelLimits limits) {
		limits.addLimit(ActiveObjectClass.class, 10,
				(model, agent) -> model == null ? 0 : model.getActiveObjectClasses().size(),
				ErrorMessages.agentTypesLimitError);
		limits.addLimit(EmbeddedObject.class, 35,
				(model, agent) -> agent == null ? 0 : agent.getEmbeddedObjects().size(),
				ErrorMessages.embeddedObjectsLimitError);
		limits.addLimit(Dimension.class, 3,
				(model, agent) -> model == null ? 0 : model.getDimensions().size(),
				ErrorMessages.dimensionsLimitError);
		limits.addLimit(OptionsList.class, 3,
				(model, agent) -> model == null ? 0 : model.getOptionsLists().size(),
				ErrorMessages.optionsListsLimitError);
		limits.addLimit(DynamicVariable.class, 50,
				(model, agent) -> agent == null ? 0 : agent.getDynamicVariables().size(),
				ErrorMessages.dynamicVariablesLimitError);
	}

	private interface LimitCheck {
		String checkModel(Model model, ActiveObjectClass oc, Class<? extends AbstractModelElement> elementClass, int elementsCount);
	}

	private final String prefix;
	private final List<LimitCheck> checks = new ArrayList<>();

	private final Map<Class<? extends AbstractModelElement>, Integer> limits = new HashMap<>();

	public ModelLimits(String prefix) {
		this.prefix = prefix;
	}

	/**
	 * Checks run in the order they are added. The map keeps the last limit for each class.
	 */
	public ModelLimits addLimit(Class<? extends AbstractModelElement> limitClass, int limitCount,
			ToIntBiFunction<Model, ActiveObjectClass> getter, String capacityLimitError) {
		LimitCheck check = (model, agent, elementClass, elementCount) -> {
			int itemCount = getter.applyAsInt(model, agent);
			// New elements count only against limits whose class is a supertype of elementClass.
			// Example: an agent with 34 embedded objects plus 1 new one gives 35, which is allowed
			// at a limit of 35; plus 2 new ones gives 36, which returns the error formatted with
			// 35.
			if (elementCount > 0 && limitClass != null
					&& limitClass.isAssignableFrom(elementClass)) {
				itemCount += elementCount;
			}
			if (itemCount <= limitCount) {
				return null;
			} else {
				return String.format(capacityLimitError, limitCount);
			}
		};
		checks.add(check);
		if (limitClass != null) {
			limits.put(limitClass, limitCount);
		}
		return this;
	}

	/**
	 * Checks if model limit exceeded in the given model. Optional validation
	 * of new element is performed. If limit exceeded, an error message
	 * is returned. If limit is OK, then {@code null} is returned.
	 * 
	 * @param model  -- model to validate
	 * @param elementClass -- class for a new element to check additionally 
	 * @param elementCount -- count of new elements to check
	 * 
	 * @return error message if limit exceeded, {@code null} otherwise
	 * 
	 * @see #checkObjectLimit(ActiveObjectClass, Class, int)
	 */
	public String checkModelLimit(Model model, Class<? extends AbstractModelElement> elementClass,
			int elementCount) {
		// The agent is null here, so per-agent counts are 0 and only new elements count toward
		// those limits.
		for (LimitCheck check : checks) {
			String error = check.checkModel(model, null, elementClass, elementCount);
			if (error != null) {
				// Only the first exceeded limit is reported.
				return prefix + error;
			}
		}
		return null;
	}

	/**
	 * Checks if model limit exceeded in the model of the specified ActiveObject class.
	 * Optional validation of new element is performed. If limit exceeded, an error message
	 * is returned. If limit is OK, then {@code null} is returned.
	 * 
	 * @param agent -- agent to validate
	 * @param elementClass -- class for a new element to check additionally 
	 * @param elementCount -- count of new elements to check
	 * 
	 * @return error message if limit exceeded, {@code null} otherwise
	 * 
	 * @see #checkModelLimit(Model, Class, int)
	 */
	public String checkObjectLimit(ActiveObjectClass agent, Class<? extends AbstractModelElement> elementClass, 
			int elementCount) {
		// The agent must not be null. An agent without a model is logged and passes every check.
		Model model = agent.getModel();
		if (model == null) {
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(),
					new LongArrayString(new long[]{1847750313201579155L, -2098151574741389650L,
					-7013845432940693974L, 1343981297179034543L}).toString());
			return null;
		}
		for (LimitCheck check : checks) {
			String error = check.checkModel(model, agent, elementClass, elementCount);
			if (error != null) {
				return prefix + error;
			}
		}
		return null;
	}

	public boolean isWithinLimit(Class<? extends AbstractModelElement> elementClass, int elementCount) {
		// The lookup uses the exact class, so a subclass of a limited class is not limited here.
		// Existing elements are not counted.
		Integer limit = limits.get(elementClass);
		// a missing limit means unlimited capacity
		return limit == null || elementCount <= limit;
	}

	public boolean hasNoLimits() {
		return checks.isEmpty();
	}

	@Deprecated
	public String getPrefix() {
		return prefix;
	}

}
