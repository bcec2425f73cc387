/*
 * Rewrites an expression syntax tree into generated code text, replacing delay-operation calls and
 * registered macro calls with references to generated objects, which it records in caller-supplied
 * lists. rewrite resets the inherited output buffer, stores the per-call lists and names in
 * fields, and walks the tree. visit(MethodInvocation) sends matching calls to addDelayCall or
 * addPropertyCall, which render their arguments through generateNode into the same shared buffer
 * and then cut them back out. Index names gathered from aggregate-function arguments decide
 * whether a generated object is scalar or indexed by array dimensions. Fields carry state through
 * a walk, so one instance serves one rewrite at a time.
 */
package com.miremex.ui;

import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.dimension.Dimension;
import com.miremex.objectmodel.elements.references.DimensionReference;
import com.miremex.util.PropertyNameFormatter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.jdt.core.dom.SimpleName;

class ExpressionRewriter extends ExpressionVisitorBase {
	/** Used to collect names of array indexing parameters during expression walking. */
	private final LinkedHashSet<String> arrayIndexNames;
	/** Maps names of delay operations to their types. */
	private final Map<String, DelayDescriptor.DelayType> operationsByName;
	/** The prefix of the current element. */
	private String prefix;
	/** The list for language expressions found in the AST. */
	private List<ElementReference> properties;
	/** The list of information about MireMex delays found in the AST. */
	private List<DelayDescriptor> delayInfos;
	/** The name used as prefix for property names. */
	private String baseName;
	/** An index used in property names to keep them unique. */
	private int counter;

	/**
	 * Receives warning statuses and dynamic variable names, and resolves dimensions, sizes and
	 * connector sources during macro expansion.
	 */
	private final VariableCodeGenerator context;
	private AbstractModelElement ownerElement;
	/** An index used in pseudo-property names to keep them unique. */
	private int pseudoPropertyCounter = 0;
	private String elementName;
	
	/**
	 * Also creates the scratch builders and counter map declared further down, which clear empties
	 * and buildGetSuffix reuses.
	 */
	public ExpressionRewriter( VariableCodeGenerator context ) {
		this.arrayIndexNames = new LinkedHashSet<String>();
		this.operationsByName = new HashMap<String, DelayDescriptor.DelayType>();
		for (DelayDescriptor.DelayType o : DelayDescriptor.DelayType.values()) {
			operationsByName.put(o.getKeyword(), o);
		}			
		this.context = context;
		indexBuffer = new StringBuilder();
		dimensionCounters = new HashMap<Dimension, Integer>();
		patternBuffer = new StringBuilder();
	}
	
	public String rewrite( ASTNode node, 
			String prefix, 
			List<ElementReference> properties,
			List<DelayDescriptor> delayInfos,
			String baseName,	//a name prefix for language expressions
			AbstractModelElement ownerElement,
			String elementName)
	{
		super.reset();
		this.prefix = prefix;
		this.properties = properties;
		this.delayInfos = delayInfos;
		this.baseName = baseName;
		// Both counters restart on every call, so names such as s0_delay_xjal or
		// stock_pseudo_property0 recur across calls that pass the same baseName or elementName.
		counter = 0;
		pseudoPropertyCounter = 0;
		this.ownerElement = ownerElement;
		this.elementName = elementName;
		
		node.accept(this);
		
		// Calls the base implementation directly because this class's own getResult refuses to
		// run.
		return super.getResult();
	}
	
	/**
	 * Rejects direct calls, so results are taken only through rewrite.
	 */
	@Override
	public String getResult() {
		throw new UnsupportedOperationException("Please call 'process' method");
	}
	
	/**
	 * Drops the per-call references and empties the scratch state; the name counters are left for
	 * rewrite to reset.
	 */
	public void clear() {
		prefix = null;
		properties = null;
		delayInfos = null;
		baseName = null;
		arrayIndexNames.clear();
		indexBuffer.setLength(0);
		dimensionCounters.clear();
		patternBuffer.setLength(0);
		ownerElement = null;
		super.reset();
	}

	@Override
	public boolean visit(MethodInvocation node) {
		String methodName = node.getName().getIdentifier();
		List arguments = node.arguments();
		
		// Only unqualified calls can be delay operations or macros; a qualified call such as
		// v.sum(...) goes to the aggregate branch instead.
		if (node.getExpression() == null) {
			//process delay operations
			DelayDescriptor.DelayType operation = operationsByName.get(methodName);
			// A delay keyword with fewer than two arguments falls through to macro lookup. Outer
			// indexes are set aside so the delay sees only the indexes from its own arguments, and
			// they are merged back afterwards.
			if (operation != null && arguments.size() >= 2) {
				String[] outerIndexes = takeIndexes();
				addDelayCall(operation, arguments);
				restoreIndexes(outerIndexes);
				// Returning false stops the default walk because the arguments have already been
				// rendered.
				return false;
			}
			else {
				//process macros
				IdentifierPattern macro = MacroRegistry.getInstance().findMacro(methodName, arguments.size());
				if (macro != null) {
	                String[] outerIndexes = takeIndexes();
					addPropertyCall(macro, arguments); 
					restoreIndexes(outerIndexes);
					return false;
				}
			}
		}
		else if (prefix != null && !arguments.isEmpty()) {
			//process array arguments of aggregation functions
			if ( VariableCodeGenerator.aggregateFunctionNames.contains(methodName) ) {
				// Records bare-name arguments that start with the prefix. For example, with prefix
				// "x_", the call v.sum(x_i) adds "x_i" when sum is in aggregateFunctionNames.
				// These names later make an enclosing delay or macro indexed.
				for (Object argument : arguments) {
					if (argument instanceof SimpleName) {
						String argumentName = ((SimpleName)argument).getIdentifier();
						if (argumentName.startsWith( prefix ))
							arrayIndexNames.add( argumentName );
					}
				}
			}
		}
		// Non-matching calls, and aggregate calls once their indexes are recorded, get the base
		// class's normal handling.
		return super.visit(node);
	}
	
	/**
	 * Renders up to four arguments, allocates a unique delay name, records a DelayDescriptor and
	 * writes the code that reads the delay's value into the output.
	 */
	private void addDelayCall( DelayDescriptor.DelayType operation, List<?> arguments ) {
		String argument1 = generateNode((ASTNode)arguments.get(0));
		String argument2 = generateNode((ASTNode)arguments.get(1));
		String argument3 = null;
		String argument4 = null;
		// The third argument is optional. A fourth is kept for every type except
		// INFORMATION_DELAY. Extra arguments, such as five for any type or four for
		// INFORMATION_DELAY, only add a warning status.
		if ( arguments.size() >= 3 ) {
			argument3 = generateNode((ASTNode)arguments.get(2));
			if ( arguments.size() >= 4 ) {
				if ( operation != DelayDescriptor.DelayType.INFORMATION_DELAY )
					argument4 = generateNode((ASTNode)arguments.get(3));
				if ( operation == DelayDescriptor.DelayType.INFORMATION_DELAY || arguments.size() >= 5 ) 
					context.statuses.add( new Status( IStatus.WARNING, "com.miremex.codegen",
							String.format( "Found extra arguments in the call of %s function in %s of %s. They were ignored.", 
											operation.getKeyword(), 
											PropertyNameFormatter.format( elementName ), 
											ownerElement )
					) );				
			}
		}
		
		// With baseName "s" and counter 0 this gives "s0_delay_xjal".
		String name = nextDelayName( "delay" ) + "_xjal";
		
		// No index names came from the arguments, so the delay is scalar and its dimension data is
		// null.
		if (arrayIndexNames.isEmpty()) {
			delayInfos.add( new DelayDescriptor( 
					name, 
					operation, 
					argument1, 
					argument2, 
					argument3, 
					argument4, 
					null,
					null,
					null,
					ownerElement,
					pseudoProperty( argument1 ), 
					pseudoProperty( argument2 ),
					pseudoProperty( argument3 ), 
					pseudoProperty( argument4 )
			) );
			
			//parameter is scalar
			buffer.append( name ).append( ".getScalar()" );
		}
		else { //handle the situation when some of arguments are arrays
				
			//collect the information about the array indexes
			List<String> indNames = new ArrayList<String>(arrayIndexNames);
			List<String> dimensionNames = new ArrayList<String>(indNames.size()); 
			
			// The length after "get(" marks where the index list begins, so getArguments is just
			// that list. For example, it is "x_i,x_j" for the output
			// "s0_delay_xjal.getArray().get(x_i,x_j)".
			int bufferStartLength = buffer.append( name ).append(".getArray().get(").length();
				
			for (Iterator<String> it = arrayIndexNames.iterator(); it.hasNext(); ) {
				String ind = it.next();
				// dimensionNames is filled from SliceGroup.extractMiddle of each index name and
				// the prefix, in the same order as indNames.
				dimensionNames.add( SliceGroup.extractMiddle(ind, prefix) );
				buffer.append( ind );
				if (it.hasNext())
					buffer.append( ',' );
			} 
			String getArguments = buffer.substring(bufferStartLength);

			buffer.append( ')' );
			delayInfos.add( new DelayDescriptor( 
					name, 
					operation, 
					argument1, 
					argument2, 
					argument3, 
					argument4, 
					dimensionNames,
					indNames,
					getArguments,
					ownerElement,
					pseudoProperty( argument1 ), 
					pseudoProperty( argument2 ),
					pseudoProperty( argument3 ), 
					pseudoProperty( argument4 )
			) );
		}
	}
	
	/**
	 * Puts the outer indexes back first and then re-adds those gathered in the nested call, so
	 * outer indexes lead and a duplicate appears once. Null, returned by takeIndexes when there
	 * was nothing to save, leaves the set unchanged.
	 */
	private void restoreIndexes( String[] indexesToRestore ) {
		if ( indexesToRestore != null ) {

			String[] indexes = arrayIndexNames.toArray( new String[arrayIndexNames.size()] );
			arrayIndexNames.clear();
			for( String index : indexesToRestore )
				arrayIndexNames.add( index );
			for( String index : indexes )
				arrayIndexNames.add( index );
		}
	}

	/**
	 * Moves the current index names out and empties the set; returns null instead of an empty
	 * array when the set was empty.
	 */
	private String[] takeIndexes() {
		if ( arrayIndexNames.isEmpty() )
			return null;
		
		String[] indexes = arrayIndexNames.toArray( new String[arrayIndexNames.size()] );
		arrayIndexNames.clear();
		return indexes;
	}
	
	/**
	 * Post-increments the shared counter. With baseName "s", counter 2 and suffix "delay" this
	 * gives "s2_delay"; an empty suffix gives "s2_".
	 */
	private String nextDelayName( String suffix ) {
		return baseName + counter++ + "_" + suffix;
	}
	
	/**
	 * Expands a macro call. The macro's plain names become formula properties bound to the call's
	 * argument code, and its stored references are re-created under a unique per-call prefix. All
	 * of them are indexed by array dimensions when the arguments carry index names.
	 */
	private void addPropertyCall(IdentifierPattern macro, List arguments) {
		// Replaces the macro call with references to the generated properties.
		arrayIndexNames.clear();
		// The set was cleared just above, so only indexes found in this call's arguments decide
		// whether the expansion is indexed; the caller has already set aside any outer ones.
		List<String> generatedArguments = new ArrayList<String>( arguments.size() );
		for ( Object argumentNode : arguments )
			generatedArguments.add( generateNode( (ASTNode)argumentNode ) );
		
		int bufferStartLength;
		List<DimensionReference> dimensionRefs = null;
		List<Dimension> fArrayDims = null;
		int fArrayLen = 1;

		// This local shadows the baseName field. With field "s" and counter 1 it is "s1_", the
		// prefix for every property this expansion creates.
		String baseName = nextDelayName(""); 
		bufferStartLength = buffer.length();
		buffer.append( baseName );
		buffer.append( macro.getName() );
		// The name is written to the output and also kept. For example, "s1_" plus a macro named
		// "avg" gives "s1_avg".
		String name = buffer.substring( bufferStartLength );
		
		context.addDynamicVariableName( name );
		
		// With index names, the output becomes for example "s1_avg.get(x_i,x_j)" and the
		// properties are arrays over the found dimensions, with fArrayLen as their total size.
		// Without index names they stay scalar with length 1.
		if ( !arrayIndexNames.isEmpty() ) {
			//collect the dimensions of the array indexes
			dimensionRefs = new ArrayList<DimensionReference>(arrayIndexNames.size()); 
			fArrayDims = new ArrayList<Dimension>( arrayIndexNames.size() );
			
			buffer.append( ".get(" );
			
			for (Iterator<String> it = arrayIndexNames.iterator(); it.hasNext(); ) {
				String ind = it.next();
				Dimension dim = context.findDimension( SliceGroup.extractMiddle(ind, prefix) );
				if (dim != null) {
					fArrayDims.add( dim );
					dimensionRefs.add( new DimensionReference(dim) );
					buffer.append( ind );
					if ( it.hasNext() )
						buffer.append( ',' );
				}
				else {
					assert false;
				}
			} 
			buffer.append( ')' );
			
			fArrayLen = context.getTotalSize( fArrayDims );
		}

		// Created empty and passed to buildGetSuffix together with the dimensions; it is null in
		// the scalar case, as is the suffix.
		ArrayList<String> elementDimensionNames = fArrayDims != null ? new ArrayList<String>( fArrayDims.size() ) : null;
		
		String eltIndexSuffix = dimensionSuffix( fArrayDims, elementDimensionNames );
		
		// The i-th plain name is paired with the i-th argument's code, so a macro must not have
		// more plain names than the call has arguments. In the array case that code goes into a
		// single SliceGroup instead of fullCode.
		List<String> ids = macro.getPlainNames();
		List<ElementReference> references = macro.getReferences();
		
		//add plain identifiers
		for (int i = 0; i < ids.size(); i++ ) {
			String id = ids.get(i);
			String code = generatedArguments.get(i);
			String pseudoProperty = pseudoProperty( code );
			String fullCode;
			List<SliceGroup> varSliceGroups;
			if (fArrayDims != null) {
				fullCode = null;
				SliceGroup sg = new SliceGroup( dimensionRefs, elementDimensionNames, code, ownerElement, pseudoProperty );
				varSliceGroups = Collections.singletonList( sg );
			}
			else {
				fullCode = code;
				varSliceGroups = null;
			}

			properties.add( new FormulaVariable( baseName + id, false, false, fullCode, fArrayDims, fArrayLen, varSliceGroups, context.getConnectorSource(code), ownerElement, pseudoProperty, true) );
		}

		//create expressions which use these fields
		Pattern pattern = macro.getPattern();
		// Each reference is re-created under the prefixed name. Pattern matches in its qualifier
		// get the prefix and, for arrays, the element index suffix, and its dependency names get
		// the prefix too.
		for (ElementReference reference : references) {
			String newName = baseName + reference.getFullName(); 
			
			String qualifier = replaceMatches( reference.getQualifier(), pattern, baseName, eltIndexSuffix );
			String fullQual;
			List<SliceGroup> varSliceGroups;
			if (fArrayDims != null) {
				fullQual = null;
				varSliceGroups = Collections.singletonList( new SliceGroup( dimensionRefs, elementDimensionNames, qualifier, null, null ) );
			}
			else {
				fullQual = qualifier;
				varSliceGroups = null;
			}

			Set<String> dependencies = ElementReference.prefixAll( reference.getDependencyNames(), baseName );
			
			// Any reference that is not a FormulaVariable is cast to ExpressionVariable. Its
			// expression body is rewritten with the prefix but without an index suffix.
			if ( reference instanceof FormulaVariable ) {
				properties.add( new FormulaVariable( newName, false, false, fullQual, fArrayDims, fArrayLen, varSliceGroups, dependencies, null, null, true) );
			}
			else {
				String body = replaceMatches(
							((ExpressionVariable)reference).getExpression(), 
							pattern, 
							baseName,
							null );
				properties.add( new ExpressionVariable( 
						newName, 
						body, 
						fullQual,
						fArrayDims, 
						fArrayLen, 
						varSliceGroups, 
						dependencies, 
						null, 
						true) );
			}
		}
	}
	
	/**
	 * Gives each non-null argument a unique name; for example, element "stock" with counter 3
	 * yields "stock_pseudo_property3". Null arguments use no number.
	 */
	private String pseudoProperty( String code ) {
		if ( code == null )
			return null;
		
		return elementName + "_pseudo_property" + (pseudoPropertyCounter++);
	}

	private final StringBuilder indexBuffer;
	private final Map<Dimension, Integer> dimensionCounters;
	private String dimensionSuffix( List<Dimension> fArrayDims, List<String> elementDimensionNames ) {
		return buildGetSuffix( fArrayDims, elementDimensionNames, indexBuffer, dimensionCounters, prefix );
	}
	
	/**
	 * Builds a suffix like ".get(...)" with one entry per dimension and numbers repeats of a
	 * dimension: dimensions [A, B, A] pass occurrence numbers 0, 0 and 1 to
	 * SliceGroup.appendIndexedName. The buffer and counter map are cleared first, so nothing
	 * carries over between calls, and null dimensions give null.
	 */
	static String buildGetSuffix( 
			List<Dimension> fArrayDims, 
			List<String> elementDimensionNames,
			StringBuilder indexBuffer,
			Map<Dimension, Integer> dimensionCounters,
			String prefix)
	{
		if ( fArrayDims == null )
			return null;
		indexBuffer.replace( 0, indexBuffer.length(), ".get(" );
		dimensionCounters.clear();
		// The first entry has no delimiter; each later one is preceded by a comma.
		String delimiter = "";
		for ( Iterator<Dimension> it = fArrayDims.iterator(); it.hasNext(); ) {
			Dimension dim = it.next();
			Integer val = dimensionCounters.get( dim );
			if ( val == null )
				val = 0;
			SliceGroup.appendIndexedName( indexBuffer.append(delimiter), elementDimensionNames, prefix, dim.getName(), val );
			if (it.hasNext())
				delimiter = ",";
			dimensionCounters.put( dim, val+1 );
		}
		indexBuffer.append( ')' );
		return indexBuffer.toString();
	}
	
	private final StringBuilder patternBuffer;
	
	/**
	 * Adds the prefix to each pattern match and optionally appends the suffix, copying the text
	 * between matches unchanged. For example, "a+b" with prefix "s1_" and suffix ".get(i)" gives
	 * "s1_a.get(i)+s1_b.get(i)". Text with no match is returned as it was.
	 */
	private String replaceMatches( String expression, Pattern pattern, String prefix, String suffixWithoutGuards ) {
		patternBuffer.setLength(0);

		Matcher m = pattern.matcher( expression );
		int lastEnd = 0;
		while( m.find() ) {
			patternBuffer.append( expression.substring( lastEnd, m.start() ) );
			patternBuffer.append( prefix ).append( m.group() );
			
			if ( suffixWithoutGuards != null )
				patternBuffer.append( suffixWithoutGuards );
			
			lastEnd = m.end();
		}
		patternBuffer.append( expression.substring( lastEnd, expression.length() ) );
		return patternBuffer.toString();
	}
	
	/**
	 * Renders a node into the shared output buffer and then truncates the buffer back, returning
	 * only that node's code. Side effects of the walk are kept, such as collected indexes, counter
	 * increments and added descriptors.
	 */
	private String generateNode( ASTNode node ) {
		int len = buffer.length();
		node.accept( this );
		String result = buffer.substring( len );
		buffer.setLength(len);
		return result;
	}

}
