/*
 * Analyzes one active object class per call to analyze. It takes the class's own variable
 * references from a cached VariableCodeGenerator, appends the variables of each embedded object
 * under that object's full-name prefix, and rewires local formula variables to their connector
 * sources. It then runs AlgebraicLoopResolver twice: once over all variables for initial
 * conditions, and once over non-shared formula variables for runtime formulas. The lists and their
 * arity totals go into a ValidationConfig. Both collaborators are built with the same statusList,
 * which analyze clears first and copies into the result, so one instance should analyze one class
 * at a time.
 */
package com.miremex.ui;

import com.miremex.codegen.Activator;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.graphical.connections.Connector;
import com.miremex.objectmodel.elements.graphical.connections.EmbeddedConnectableReference;
import com.miremex.objectmodel.elements.graphical.connections.IConnectable;
import com.miremex.objectmodel.elements.graphical.variables.AbstractFormulaVariable;
import com.miremex.objectmodel.elements.graphical.variables.DynamicVariable;
import com.miremex.objectmodel.elements.graphical.variables.Shadow;
import com.miremex.objectmodel.elements.graphical.variables.StockVariable;
import com.miremex.objectmodel.elements.util.JointCollection;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.util.ErrorHandlingUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Collects information about variables declared in model class. 
 * Searches for embedded external variables.
 * Resolves dependencies between variables inside current class.
 * Note: by model class we mean model itself or any other active object class 
 * */
public class ClassVariableAnalyzer {
    
	final private VariableCodeGenerator variableCollector;
	final private EmbeddedObjectLinkCollector externalLinkCollector = new EmbeddedObjectLinkCollector();
	/**
	 * Shared by reference with variableCollector and initialConditionsChecker (see the
	 * constructor). Because it is set by a field initializer, it is already non-null when the
	 * constructor passes it to them.
	 */
	final private List<IStatus> statusList = new ArrayList<IStatus>();
	final private AlgebraicLoopResolver initialConditionsChecker;
	
	/**
	 * analyze only clears statuses, but this also drops the cached class info and embedded-link
	 * data, so the next analysis rebuilds them.
	 */
	public void reset(){
		variableCollector.clearCaches();
		externalLinkCollector.clearCache();
		statusList.clear();		
	}

	public ValidationConfig analyze( ActiveObjectClass aClass ) {
		statusList.clear();		
		// collect variables
        ElementLists classInfo = variableCollector.getOrBuildClassInfo(aClass);
        List<ElementReference> variables = classInfo.getJmItems();
        List<EmbeddedObjectInfo> externalObjectsInfo = externalLinkCollector.getEmbeddedLinks(aClass);
        if( null != externalObjectsInfo){
        	// Works on a copy, so the added embedded variables and the in-place replacements of
        	// resolveConnectorTargets leave the list from getJmItems untouched; that original list
        	// is what goes into the result.
        	variables = new ArrayList<ElementReference>(variables);
        	addEmbeddedVariables(variables, externalObjectsInfo);
        	HashMap<String, String> connectors = new HashMap<String, String>();
        	// A null prefix leaves the class's own connector ends unprefixed. The loop below
        	// prefixes each embedded class's connectors with the object's full name, so map keys
        	// match the prefixed variable names.
        	collectConnections(connectors, null, aClass.getConnectors());
			for( EmbeddedObjectInfo embeddedObject : externalObjectsInfo ){
				collectConnections(connectors, embeddedObject.getFullName(), embeddedObject.getActiveObjectClass().getConnectors());
        	}
			resolveConnectorTargets(variables, connectors);
        }
        // collect expression variables
        List<ExpressionVariable> expressionVariables = new ArrayList<ExpressionVariable>(Math.max(variables.size()/2, 10));
        for (ElementReference var : variables) {
            if( var instanceof ExpressionVariable )
                expressionVariables.add( (ExpressionVariable) var );
        }
		// collect algebraic loops
        ArrayList<ElementReference> initialLoops = new ArrayList<ElementReference>();
        ArrayList<ElementReference> skippedVariablesFromRuntimeCheck = new ArrayList<ElementReference>();
        // The message prefix joins the model or library name, the class name and the check kind;
        // for example, model "M" and class "Main" give "[M.Main: Initial conditions] ".
        initialConditionsChecker.resolveLoops(variables, skippedVariablesFromRuntimeCheck, initialLoops, String.format("[%s.%s: %s] ", modelNameOf(aClass), aClass.getName(), "Initial conditions") ); //$NON-NLS-1$ //$NON-NLS-2$
        // collect formula variables that are not shared
        List<ElementReference> runtimeVariables = new ArrayList<ElementReference>(variables.size() - expressionVariables.size());
        for( ElementReference var : variables ){
        	if( var instanceof FormulaVariable){
        		FormulaVariable fv = (FormulaVariable) var;
        		if( !fv.isShared() ){
            		runtimeVariables.add( var );        			
        		}
        	}
        }
        // check runtime loops 
        List<ElementReference> runtimeLoops = new ArrayList<ElementReference>();
        // Only formula variables that are not shared take part in the runtime check; the same list
        // is passed both as the input and as the second argument.
        initialConditionsChecker.resolveLoops(runtimeVariables, runtimeVariables, runtimeLoops, String.format("[%s.%s: %s] ", modelNameOf(aClass), aClass.getName(), "Runtime formulas") ); //$NON-NLS-1$ //$NON-NLS-2$
        
		// The status list is copied because a later analyze or reset clears the shared list and
		// would otherwise change this result. The config carries the class's own items from
		// getJmItems, not the list extended with embedded variables.
		return new ValidationConfig(new ArrayList<IStatus>(statusList), 
				classInfo.getJmItems(), classInfo.getHdItems(),
    			initialLoops, sumOfSizes(initialLoops), 
    			skippedVariablesFromRuntimeCheck, sumOfSizes(skippedVariablesFromRuntimeCheck),
    			runtimeLoops, sumOfSizes(runtimeLoops),
    			runtimeVariables, sumOfSizes(runtimeVariables), 
    			expressionVariables, sumOfSizes(expressionVariables),
    			externalObjectsInfo,
    			hasRuntimeVariablesInSuper( aClass ));
	}

	/**
	 * Walks up the superclass chain. It returns true at the first stock variable not excluded from
	 * build, or the first aux variable or flow that is neither excluded nor constant. It returns
	 * false only once getSuperClass yields null.
	 */
	private boolean hasRuntimeVariablesInSuper( ActiveObjectClass aClass ) {
		ActiveObjectClass superClass = ModelUtilities.getSuperClass(aClass);
		while( null != superClass ){
			for( StockVariable sv : superClass.getStockVariables() ){
				if( !sv.isExcludeFromBuild()){
					return true;					
				}
			}
			// Aux variables and flows are scanned as one sequence, and each element is cast to
			// AbstractFormulaVariable.
			for( Object o : new JointCollection(new Collection[]{ superClass.getAuxVariables(), superClass.getFlows() })){
				AbstractFormulaVariable fv = (AbstractFormulaVariable) o;
				if( !fv.isExcludeFromBuild() && !fv.isConstant() ){
					return true;
				}
			}
			superClass = ModelUtilities.getSuperClass(superClass);
		}
		return false;
	}

	// returns model name or library name or '<library>' if none found
	private String modelNameOf( ActiveObjectClass anAOC ){
		AbstractModelElement ame = anAOC.getModel();
		if( null == ame ){
			ame = anAOC.getLibrary();
		}
		return null != ame ? ame.getName() : "<library>"; //$NON-NLS-1$
	}
	
	/**
	 * Uses an indexed loop so a matched variable can be replaced at its own position with set. A
	 * name found in the connector map is rewired only if the variable is a local FormulaVariable.
	 * Otherwise the error goes to the plug-in log rather than statusList, so it does not appear in
	 * the returned config, and the variable stays unchanged.
	 */
	private void resolveConnectorTargets(List<ElementReference> variables, Map<String, String> connectors) {
		for( int k = 0, K = variables.size(); k<K; ++k ){
			ElementReference var = variables.get(k);
			String targetName = connectors.get(var.getFullName());
			if( null != targetName ){
				if( !(var instanceof FormulaVariable) ){
					ErrorHandlingUtils.log(Activator.getDefault(), IStatus.ERROR, 
							String.format("Error! Found connector pointing to %s %s. Ignoring connector.", ErrorText.connectorTarget, var.getFullName()) );//$NON-NLS-1$
				} else {
					FormulaVariable fv = (FormulaVariable) var;
					if( !fv.isLocal() ){
						ErrorHandlingUtils.log(Activator.getDefault(), IStatus.ERROR, 
								String.format("Error! Found connector pointing to %s %s. Ignoring connector.", "non-external flow/aux variable", var.getFullName()) );//$NON-NLS-1$ //$NON-NLS-2$
					} else{
						variables.set(k, fv.withConnectorSource(targetName) );
					}
				}
			}
		}
	}	
	
	/**
	 * Fills targetMap with one entry per connector whose source or target is an external formula
	 * variable. The key is that external end's name and the value is the other end's name.
	 * Connectors that are excluded from build, have an excluded end, or have an end that is not a
	 * dynamic variable are skipped.
	 */
	private void collectConnections( Map<String, String> targetMap, String embeddedObjectName, List<Connector> connectors ){
		// A null or empty object name means no prefix; otherwise a dot is appended, so "tank"
		// turns "level" into "tank.level".
		if( null != embeddedObjectName ){			
			if( embeddedObjectName.length() == 0 ) 
				embeddedObjectName = null;
			else
				embeddedObjectName = embeddedObjectName + '.';
		}
		for( Connector connector : connectors ){
			if( connector.isExcludeFromBuild() )
				continue;
			IConnectable source = connector.getSource();
			IConnectable target = connector.getTarget();
			if( ModelCodegenUtils.isConnectableExcluded(source) || ModelCodegenUtils.isConnectableExcluded(target) ){
				continue;
			}
			DynamicVariable sourceVar = asDynamicVariable(source);
			DynamicVariable targetVar = asDynamicVariable(target);
			if( null == sourceVar || null == targetVar )
				continue; // not interesting
			
			String sourceName = sourceVar.getName();
			String targetName = targetVar.getName();
			// An end inside a nested embedded object gets that object's name first, e.g.
			// "inner.flow", and then the outer prefix, giving "tank.inner.flow".
			if( source instanceof EmbeddedConnectableReference ){
				sourceName = ((EmbeddedConnectableReference)source).getEmbeddedObject().getName()+'.'+ sourceName;
			}
			if( target instanceof EmbeddedConnectableReference ){
				targetName = ((EmbeddedConnectableReference)target).getEmbeddedObject().getName() + '.' + targetName;
			}
			
			if( null != embeddedObjectName ){
				sourceName = embeddedObjectName + sourceName;
				targetName = embeddedObjectName + targetName;
			}
			
			// When both ends are external, only this source branch runs, so the source name
			// becomes the key.
			if( (sourceVar instanceof AbstractFormulaVariable) && ((AbstractFormulaVariable)sourceVar).isExternal() ){
				String prev = targetMap.put( sourceName, targetName );
				// put has already replaced the earlier entry, so the later connector wins, and the
				// error status names both competing ends.
				if( null != prev ){
					statusList.add( new Status( IStatus.ERROR, "com.miremex.codegen", //$NON-NLS-1$
							String.format("More than one connection to variable '%s'. Found connectors from variables: '%s', '%s'", //$NON-NLS-1$
									sourceName, prev, targetName)));
				}
			} else if( (targetVar instanceof AbstractFormulaVariable) && ((AbstractFormulaVariable)targetVar).isExternal() ){
				String prev = targetMap.put( targetName, sourceName );
				if( null != prev ){
					statusList.add( new Status( IStatus.ERROR, "com.miremex.codegen", //$NON-NLS-1$
							String.format("More than one connection to variable '%s'. Found connectors from variables: '%s', '%s'", //$NON-NLS-1$
									targetName, prev, sourceName)));
				}
			}
		}
        return;
	}

	// tries to extract DynamicVariable from IConnectable or returns null
	private DynamicVariable asDynamicVariable(IConnectable c) {
		if( c instanceof DynamicVariable ){
			return (DynamicVariable ) c;
		} 
		// A shadow stands for its parent variable. An embedded reference is unwrapped recursively,
		// so a reference to a shadow also resolves to the shadow's parent.
		if( c instanceof Shadow ){
			return (DynamicVariable) ((Shadow)c).getParent();
		}
		if( c instanceof EmbeddedConnectableReference ){
			return asDynamicVariable(((EmbeddedConnectableReference)c).getItem());
		}
		return null; 
	}
	
	/**
	 * Each embedded object's class info comes from the same cache as the main class, and every
	 * reference is added with the object's full name as prefix.
	 */
	private void addEmbeddedVariables(List<ElementReference> variables, List<EmbeddedObjectInfo> externalObjectsInfo) {
		for( EmbeddedObjectInfo info : externalObjectsInfo ){
			String externalObjectName = info.getFullName();
            ElementLists priorEleInfo = variableCollector.getOrBuildClassInfo(info.getActiveObjectClass());
            List<ElementReference> priorObjRefs = priorEleInfo.getJmItems();
			for( ElementReference ref : priorObjRefs ){
				variables.add(ref.withPrefix(externalObjectName));
			}
		}
	}

	/**
	 * Counts elements rather than references: arities 1, 3 and 2 give 6, and an empty list gives
	 * 0.
	 */
	private int sumOfSizes(List<? extends ElementReference> list){
		int cnt = 0 ;		
		for( ElementReference ref : list ){
			cnt += ref.getArity();
		}
		return cnt;
	}
		
	public ClassVariableAnalyzer(){		
		variableCollector = new VariableCodeGenerator(statusList);		
		initialConditionsChecker = new AlgebraicLoopResolver(statusList); 
	}
		
}
