/*
 * Shared base for generators that write Java text: it renders element descriptions as Javadoc
 * blocks, holds the generation mode and answers whether a piece of model code counts as present.
 * Most predicates branch on build mode. Outside MODE_BUILD any code counts as present, empty
 * parameter values fall back to class defaults, parameters count as visible and collections count
 * as custom. Subclasses supply the line separator used by every append, and createWithMode lets
 * one generator spawn another that shares its mode.
 */
package com.miremex.ui;

import com.miremex.codegen.CodeValueGenerator;
import com.miremex.codegen.GenerationMode;
import com.miremex.codegen.ISourceManager;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.ICodeValue;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.OMParamValue;
import com.miremex.objectmodel.elements.graphical.IElementWithInspectionWindow;
import com.miremex.objectmodel.elements.graphical.OMEmbeddedObject;
import com.miremex.objectmodel.elements.graphical.controls.IVariableLinkable;
import com.miremex.objectmodel.elements.graphical.variables.CollectionVariable;
import com.miremex.objectmodel.elements.graphical.variables.ModificatorEnum;
import com.miremex.objectmodel.elements.graphical.variables.OMCollectionVariable;
import com.miremex.objectmodel.elements.graphical.variables.OMParameter;
import com.miremex.objectmodel.elements.references.OMClassReference;
import com.miremex.objectmodel.elements.references.OMVariableReference;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.objectmodel.elements.util.StringUtilities;

import java.util.HashSet;
import java.util.Set;
import java.util.function.Supplier;
import java.util.regex.Pattern;

public abstract class CodeGeneratorBase {

	protected abstract String getLineSeparator();

	/**
	 * Splits on LF or CRLF, so Windows line ends leave no stray carriage return in the Javadoc
	 * lines.
	 */
	private static final Pattern lineSplitPattern = Pattern.compile("\\r?\\n");

	protected ISourceManager sourceManager;

	public void appendDescription(StringBuffer buffer, AbstractModelElement element) {
		appendDescriptionIndented(buffer, element, 1);
	}

	public void appendDescriptionIndented(StringBuffer buffer, AbstractModelElement element, int indent) {
		if (element.getDescription() == null || element.getDescription().trim().length() == 0)
			return;
		String[] lines = lineSplitPattern.split(element.getDescription());
		buffer.append(getLineSeparator()).append(StringUtilities.getIndent(indent)).append("/**");
		for (int i = 0; i < lines.length; i++) {
			buffer.append(getLineSeparator()).append(StringUtilities.getIndent(indent)).append(" * ").append(lines[i]);
			// Every line but the last ends in <br> so line breaks survive Javadoc rendering.
			if (i + 1 < lines.length)
				buffer.append("<br>");
		}
		buffer.append(getLineSeparator()).append(StringUtilities.getIndent(indent)).append(" */");
	}

	/**
	 * Writes what stands before the declaration of the element at the indent: its description as a
	 * Javadoc comment.
	 */
	public void appendElementPrefix(StringBuffer buffer, OMAbstractModelElement element, int indent) {
		if (element instanceof AbstractModelElement e) {
			appendDescriptionIndented(buffer, e, indent);
		}
	}

	public void setSourceManager(ISourceManager sourceManager) {
		this.sourceManager = sourceManager;
	}

	public void generate(Appendable output, OMAbstractModelElement aModelElement) {
		generate(output, aModelElement, 1);
	}

	public void generate(Appendable output, OMAbstractModelElement aModelElement, int tabLevel) {
		ModelCodegenUtils.appendDescriptionComment(output, aModelElement, tabLevel, getLineSeparator(), true, false);
	}
	
	private GenerationMode	mode	= GenerationMode.MODE_BUILD;

	/**
	 * @return the mode
	 */
	public GenerationMode getMode() {
		return mode;
	}

	/**
	 * @param mode the mode to set
	 */
	public void setMode(GenerationMode mode) {
		this.mode = mode;
	}
	
	public boolean isBuildMode() {
		return mode == GenerationMode.MODE_BUILD;
	}

	/**
	 * Outside build mode every string, even null, counts as code; in build mode
	 * StringUtilities.containsCode decides.
	 */
	public boolean hasCode( String code ) {
		return !isBuildMode() || StringUtilities.containsCode(code);
	}
	
	public boolean hasInspectionCode(IElementWithInspectionWindow elem) {
		String inspectionCode = elem.getInspectionWindow().getInspectionWindowCode();
		// On top of hasCode, an inspection code that trims to self.toString() is treated as
		// absent, while a null code that reaches the second test counts as present.
		return hasCode(inspectionCode) && (inspectionCode == null || !"self.toString()".equals(inspectionCode.trim()));
	}
	
	public boolean hasCodeValue( ICodeValue cv ) {
		return hasCode( CodeValueGenerator.getCode( cv ) );
	}

	public boolean hasParamValueCode(OMParamValue paramValue) {
		// Outside build mode this is true even with no value; in build mode the value must be
		// non-null and hold code.
		return !isBuildMode() || paramValue.getValue() != null && hasCodeValue(paramValue.getValue());
	}
	
	public String codeOrNull( String code ) {
		
		return hasCode( code ) ? code : null;
	}

	public <G extends CodeGeneratorBase> G createWithMode( Supplier<G> s ) {
		CodeGeneratorBase cgb = s.get();
		
		cgb.setMode( mode );
		
		@SuppressWarnings("unchecked")
		G ret = (G) cgb;
		
		return ret;
	}
	
	
	public boolean isEmptyValue(ICodeValue icv) {
		// Null, code rejected by hasCode (only possible in build mode) and code that trims to
		// nothing all count as empty.
		return icv == null || !hasCodeValue( icv ) || CodeValueGenerator.getCode( icv ).trim().isEmpty( );
	}
	
	public boolean isNonDefaultValue(ICodeValue value) {
		return !isEmptyValue(value) && !StringUtilities.isCodeValueDefault(value, "0");
	}
	
	/** Resolves paramValue.getValue() according to codegen mode */
	public ICodeValue resolveParamValue(OMActiveObjectClass aoc, OMParamValue paramValue) {
		return resolveValue(aoc, paramValue.getParameter(), paramValue.getValue());
	}

	/** Resolves value according to codegen mode for particular parameter (checks for value to be empty). */
	public ICodeValue resolveValue(OMActiveObjectClass aoc, OMParameter param, ICodeValue originalValue) {
		// Only outside build mode is an empty value replaced by the class's default for the
		// parameter; in build mode the original value, even null, is returned.
		return !isBuildMode() && isEmptyValue(originalValue) 
				? ModelUtilities.getDefaultParameterValue(aoc, param) 
				: originalValue;
	}	
	
	/** For dynamic non-System dynamic array parameters check if return code is inside initial value */
	private static final Pattern returnPattern	= Pattern.compile( "\\breturn\\b" );
	
	public boolean isDynamicReturnArray(OMParameter p, ICodeValue initialValue) {
		String initVal = isEmptyValue(initialValue) ? "" : CodeValueGenerator.getCode(initialValue);
		// All four conditions must hold: a DYNAMIC modificator, not a system dynamics array,
		// braces at both ends and a whole-word return. For example { return x; } matches, {1, 2}
		// does not, and neither does { returned } because of the word boundaries.
		return p.getModificator() == ModificatorEnum.DYNAMIC && !p.isSystemDynamicsArray() && initVal.startsWith("{") && initVal.endsWith("}") &&
			   returnPattern.matcher(initVal).find();
	}

	/** Checks whether the parameter is visible for the embedded object; outside build mode
	 * or when the class reference is unresolved it is always considered visible.
	 */
	public boolean isParameterVisible(OMEmbeddedObject parentAOC, OMParameter param) {
		
		OMClassReference aocReference = parentAOC.getAocReference();
		// The referenced element is cast to OMActiveObjectClass, so a resolved reference is
		// expected to point at one.
		return !isBuildMode() || !aocReference.isResolved() || 
				!ModelUtilities.isParameterHidden(parentAOC, (OMActiveObjectClass) aocReference.getElement(), param);
	}

	public boolean isLinkable( Object obj ) {
		// Outside build mode the element's own isLinkTo flag decides; in build mode the linked
		// variable type must resolve to non-null.
		return obj instanceof IVariableLinkable &&
			  ( !isBuildMode() ? ((IVariableLinkable) obj).isLinkTo() 
				   			   : ModelCodegenUtils.getLinkedVariableType((IVariableLinkable) obj) != null );
	}
		
	public String getLinkName( IVariableLinkable linkable ) {
		
		// Returns null for anything not linkable, an empty string when there is no link, and
		// otherwise the link's compound name.
		if( !isLinkable( linkable ) ) return null;

		OMVariableReference ln	= linkable.getLink();
		String name				= null;
		
		if( ln != null ) {
			name	= ln.getCompoundName();
			
			if( ln.isResolved() ) {
				String	index	= ModelCodegenUtils.getHyperArrayIndex(ln.getVariable(), name );
				
				if( index != null ) {
					// linked variable IS in a hyper-array and we have an index
					name	= name.substring( 0, name.indexOf( '[' ) ) + ".get( " + index + " )";
				}
			} 
		}
		
		return name != null ? name : "";
	}


private static final Set<String>	baseCollections = new HashSet<>( CollectionVariable.BASE_JAVA_COLLECTIONS_SIMPLE );

	public boolean isCustomCollection( OMCollectionVariable cv ) {
		// Outside build mode every collection counts as custom; in build mode only a class outside
		// BASE_JAVA_COLLECTIONS_SIMPLE does.
		return !baseCollections.contains( cv.getCollectionClass() ) || !isBuildMode();
	}
	
}
