/*
 * Turns an active object class into a ModelDescription. build generates descriptors for the class,
 * adds prefixed descriptors for its embedded objects and redirects external inputs along
 * connectors. It then runs two algebraic-loop passes: one over all descriptors for initial
 * conditions, and one over non-output external connectors for runtime formulas. The code generator
 * and the loop processor receive the same statuses list, which build clears at the start and
 * copies into the result. Generator and index caches persist between builds until reset is called.
 */
package com.miremex.ui;

import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.graphical.connections.IConnectable;
import com.miremex.objectmodel.elements.graphical.connections.OMConnector;
import com.miremex.objectmodel.elements.graphical.connections.OMEmbeddedConnectableReference;
import com.miremex.objectmodel.elements.graphical.variables.OMAbstractFormulaVariable;
import com.miremex.objectmodel.elements.graphical.variables.OMDynamicVariable;
import com.miremex.objectmodel.elements.graphical.variables.OMShadow;
import com.miremex.objectmodel.elements.graphical.variables.OMStockVariable;
import com.miremex.objectmodel.elements.util.JointCollection;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.util.Logger;
import com.miremex.util.Severity;
import com.miremex.util.Status;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds model descriptions for active object classes.
 */
public class ExperimentClassBuilder {

	/**
	 * Produces the parameter and field descriptor lists for a class; it is called for the
	 * top-level class and again for each embedded class.
	 */
	private final EquationCodeGenerator elementCollector;
	private final EmbeddedConnectorIndex embeddedObjectIndex = new EmbeddedConnectorIndex();

	/**
	 * Handed to the generator and the loop processor through their constructors;
	 * duplicate-connection errors are appended here too.
	 */
	private final List<Status> statuses = new ArrayList<Status>();

	private final AlgebraicLoopProcessor formulaResolver;

	/**
	 * Needed whenever cached data may be stale, because build clears only the statuses and leaves
	 * both caches in place.
	 */
	public void reset() {
		elementCollector.clearCaches();
		embeddedObjectIndex.clearCache();
		statuses.clear();
	}

	public ExperimentClassBuilder() {
		this.elementCollector = new EquationCodeGenerator(statuses);
		formulaResolver = new AlgebraicLoopProcessor(statuses);
	}

	public ModelDescription build(OMActiveObjectClass cls) {
		statuses.clear();

		ElementListPair codeGenInfo = elementCollector.generateCode(cls);

		List<PropertyDescriptor> declaredVariables = codeGenInfo.getParameters();
		// Checked for null below and returned as part of the model description.
		List<EmbeddedObjectDescriptor> embeddedObjects = embeddedObjectIndex.getConnectedEmbeddedObjects(cls);

		if (embeddedObjects != null) {
			// Add all properties of objects embedded within top-level class
			declaredVariables = new ArrayList<PropertyDescriptor>(declaredVariables);

			// The copy made above keeps these additions and the later rewrites out of the
			// getParameters() list, which is passed separately to the ModelDescription.
			addEmbeddedVariables(declaredVariables, embeddedObjects);
			Map<String, String> externalConnectionMap = new HashMap<String, String>();

			// Top-level connectors get no prefix, while each embedded object's connectors are
			// qualified with its full name so the keys match the prefixed descriptor names added
			// above.
			collectConnections(externalConnectionMap, null, cls.getConnectors());
			for (EmbeddedObjectDescriptor desc : embeddedObjects) {
				collectConnections(externalConnectionMap, desc.getFullName(), desc.getActiveObjectClass().getConnectors());
			}

			rewriteConnectorTargets(declaredVariables, externalConnectionMap);
		}

		// The capacity is a sizing guess of half the descriptors, with a minimum of 10; for
		// example, 30 descriptors give 15 and 6 give 10.
		List<ExpressionVariable> expressionVariables = new ArrayList<ExpressionVariable>(Math.max(declaredVariables.size() / 2, 10));
		for (PropertyDescriptor x : declaredVariables) {
			if (x instanceof ExpressionVariable) {
				expressionVariables.add((ExpressionVariable) x);
			}
		}

		List<ExternalConnectorSpec> compiledConnections = new ArrayList<ExternalConnectorSpec>();

		List<PropertyDescriptor> initialBuildInfo = new ArrayList<PropertyDescriptor>();
		List<PropertyDescriptor> initialBuildResult = new ArrayList<PropertyDescriptor>();

		// The first pass gets every descriptor plus two empty lists; the message prefix reads
		// "[Lib.Pump: Initial conditions] " for a class Pump owned by Lib.
		formulaResolver.processAlgebraicLoops2(declaredVariables, initialBuildResult, initialBuildInfo,
				String.format("[%s.%s: %s] ", this.getOwnerName(cls), cls.getName(), "Initial conditions"));

		// Expression variables are a subset of the descriptors, so this capacity is never
		// negative.
		List<ExternalConnectorSpec> externalConnections = new ArrayList<ExternalConnectorSpec>(declaredVariables.size() - expressionVariables.size());
		for (PropertyDescriptor descriptor : declaredVariables) {
			if (descriptor instanceof ExternalConnectorSpec) {
				ExternalConnectorSpec connection = (ExternalConnectorSpec) descriptor;
				if (!connection.isOutput()) {
					externalConnections.add(connection);
				}
			}
		}
		// externalConnections is passed as both the first and second argument, with
		// compiledConnections as the remaining list.
		formulaResolver.processAlgebraicLoops2(externalConnections, externalConnections, compiledConnections,
				String.format("[%s.%s: %s] ", this.getOwnerName(cls), cls.getName(), "Runtime formulas"));

		// Statuses are copied so that a later clear does not alter the returned description; each
		// count is the summed arity of its list.
		return new ModelDescription(
				new ArrayList<Status>(statuses),
				codeGenInfo.getParameters(), codeGenInfo.getFields(),
				initialBuildInfo, this.totalSize(initialBuildInfo),
				initialBuildResult, this.totalSize(initialBuildResult),
				compiledConnections, this.totalSize(compiledConnections),
				externalConnections, this.totalSize(externalConnections),
				expressionVariables, this.totalSize(expressionVariables),

				embeddedObjects,
				hasRuntimeVariables(cls));
	}

	/**
	 * Checks whether any superclass of the given class has stock variables,
	 * or non-constant aux or flow variables, that are not excluded from build.
	 *
	 * @param cls Top-level class.
	 * @return True if there are any such variables in the superclasses.
	 */
	private boolean hasRuntimeVariables(OMActiveObjectClass cls) {

		// Starts at the direct superclass, so the given class's own variables are not checked, and
		// stops when getSuperClass returns null.
		for (OMActiveObjectClass superClass = ModelUtilities.getSuperClass(cls); superClass != null; superClass = ModelUtilities.getSuperClass(superClass)) {
			for (OMStockVariable var : superClass.getStockVariables()) {
				if (!var.isExcludeFromBuild()) return true;
			}

			// Aux and flow variables are scanned as one sequence; the first one that is neither
			// excluded nor constant answers true.
			for (OMAbstractFormulaVariable var : new JointCollection<OMAbstractFormulaVariable>(superClass.getAuxVariables(), superClass.getFlows())) {
				if (var.isExcludeFromBuild()) continue;
				if (var.isConstant()) continue;

				return true;
			}
		}

		return false;
	}

	/**
	 * Falls back from the model to the library, then to "<library>" when both are null; a non-null
	 * owner must be an OMAbstractModelElement or the cast fails.
	 */
	private String getOwnerName(OMActiveObjectClass cls) {
		Object model = cls.getModel();
		if (model == null) {
			model = cls.getLibrary();
		}
		return model != null ? ((OMAbstractModelElement) model).getName() : "<library>";
	}

	/**
	 * Replaces each input connector descriptor named in the map with a copy sourced from the
	 * mapped variable, in place by index; other named descriptors are logged and left unchanged.
	 */
	private void rewriteConnectorTargets(List<PropertyDescriptor> properties, Map<String, String> connections) {
		int size = properties.size();
		for (int i = 0; i < size; i++) {
			PropertyDescriptor p = properties.get(i);

			String newTarget = connections.get(p.getName());
			if (newTarget == null) continue;

			if (p instanceof ExternalConnectorSpec) {
				ExternalConnectorSpec conn = (ExternalConnectorSpec) p;
				if (!conn.isInput())  {
					Logger.error("Error! Found connector pointing to %s %s. Ignoring connector.", "non-external flow/aux variable", p.getName());
					continue;
				}

				properties.set(i, conn.withExternalSource(newTarget));
			} else {
				Logger.error("Error! Found connector pointing to %s %s. Ignoring connector.", ConnectorMessages.UNSUPPORTED_ELEMENT, p.getName());
			}
		}
	}

	/**
	 * Records one entry per usable connector, keyed by the external variable's qualified name,
	 * with the opposite end as the value; for example, prefix "a" with a reference into embedded
	 * object "b" to variable "x" gives "a.b.x".
	 */
	private void collectConnections(Map<String, String> result, String prefix, List<? extends OMConnector> connectors) {
		if (prefix != null && prefix.length() == 0)
			prefix = null;
		if (prefix != null)
			prefix = prefix + ".";

		for (OMConnector conn : connectors) {
			if (conn.isExcludeFromBuild()) continue;

			IConnectable from = conn.getSource();
			IConnectable to = conn.getTarget();

			if (ModelCodegenUtils.isConnectableExcluded(from) || ModelCodegenUtils.isConnectableExcluded(to)) continue;

			OMDynamicVariable fromVar = asDynamicVariable(from);
			OMDynamicVariable toVar = asDynamicVariable(to);

			// Ignore connectors whose ends are not dynamic variables
			if (fromVar == null || toVar == null) continue;

			String fromVarName = fromVar.getName();
			String toVarName = toVar.getName();

			if (from instanceof OMEmbeddedConnectableReference) {
				String embeddedName = ((OMEmbeddedConnectableReference) from).getEmbeddedObject().getName();
				fromVarName = embeddedName + "." + fromVarName;
			}

			if (to instanceof OMEmbeddedConnectableReference) {
				String embeddedName = ((OMEmbeddedConnectableReference) to).getEmbeddedObject().getName();
				toVarName = embeddedName + "." + toVarName;
			}

			if (prefix != null) {
				fromVarName = prefix + fromVarName;
				toVarName = prefix + toVarName;
			}

			// When both ends are external, only the source becomes the key; when neither is
			// external, nothing is recorded.
			if (fromVar instanceof OMAbstractFormulaVariable && ((OMAbstractFormulaVariable) fromVar).isExternal()) {
				// HashMap.put keeps the newest partner, so on a duplicate the later connector
				// wins, and an error naming both partners is reported.
				String prev = result.put(fromVarName, toVarName);
				if (prev != null)
					statuses.add(new Status(Severity.ERROR,
							"More than one connection to variable '%s'. Found connectors from variables: '%s', '%s'",
							fromVarName, prev, toVarName));
			} else if (toVar instanceof OMAbstractFormulaVariable && ((OMAbstractFormulaVariable) toVar).isExternal()) {
				String prev = result.put(toVarName, fromVarName);
				if (prev != null)
					statuses.add(new Status(Severity.ERROR,
							"More than one connection to variable '%s'. Found connectors from variables: '%s', '%s'",
							toVarName, prev, fromVarName));
			}
		}
	}

	/**
	 * Shadows resolve to their parent, which must be an OMDynamicVariable, and embedded references
	 * recurse into their item; any other end yields null.
	 */
	private OMDynamicVariable asDynamicVariable(IConnectable conn) {
		if (conn instanceof OMDynamicVariable)
			return (OMDynamicVariable) conn;

		if (conn instanceof OMShadow)
			return (OMDynamicVariable) (((OMShadow) conn).getParent());

		if (conn instanceof OMEmbeddedConnectableReference) {
			IConnectable item = ((OMEmbeddedConnectableReference) conn).getItem();
			return asDynamicVariable(item);
		}

		return null;
	}

	/**
	 * Runs code generation on each embedded class and appends its parameters renamed with the
	 * object's full name as the prefix.
	 */
	private void addEmbeddedVariables(List<PropertyDescriptor> result, List<EmbeddedObjectDescriptor> embeddedObjects) {
		for (EmbeddedObjectDescriptor desc : embeddedObjects) {
			String prefix = desc.getFullName();
			OMActiveObjectClass embeddedClass = desc.getActiveObjectClass();
			ElementListPair codeGenInfo = this.elementCollector.generateCode(embeddedClass);

			for (PropertyDescriptor p : codeGenInfo.getParameters()) {
				result.add(p.withPrefix(prefix));
			}
		}
	}

	/**
	 * Sums getArity over the list, so an empty list gives 0.
	 */
	private int totalSize(List<? extends PropertyDescriptor> variables) {
		return variables.stream().mapToInt(v -> v.getArity()).sum();
	}
}
