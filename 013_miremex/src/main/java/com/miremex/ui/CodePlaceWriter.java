package com.miremex.ui;

import com.miremex.codegen.IModelGenerationContext;
import com.miremex.codegen.markup.CodePlaceFactory;
import com.miremex.codegen.markup.ICodePlace;
import com.miremex.objectmodel.elements.ICodeUnitValue;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.graphical.OMEmbeddedObject;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.util.IGenericParamHolder;
import com.miremex.util.generic.GenericParamUtils;

import java.util.List;
import java.util.function.Supplier;

/**
 * Records where the code of an element's property stands in a generated source: the text written
 * into the buffer between beginPlace and endPlace becomes a code place of that element and
 * property, with its offset and length in the buffer.
 * <p>
 * It also keeps an optional block: the text written after startBlock is removed again by endBlock
 * unless markBlockUsed was called in between; endBlock then starts the next block at the end of
 * the buffer.
 */
public class CodePlaceWriter {

	private final StringBuffer buffer;
	private final List<? super ICodePlace> places;
	private final String lineSeparator;

	private OMAbstractModelElement element;
	private String propertyName;
	private int start;

	private int blockStart;
	private boolean blockUsed;

	public CodePlaceWriter(CodeGeneratorBase generator, StringBuffer buffer, List<? super ICodePlace> places,
			IModelGenerationContext context, OMModel model) {
		this.buffer = buffer;
		this.places = places;
		this.lineSeparator = generator.getLineSeparator();
	}

	/**
	 * The older generator's form: its options are the generation flags.
	 */
	public CodePlaceWriter(CodeGeneratorBase generator, StringBuffer buffer, List<? super ICodePlace> places,
			long options, OMModel model) {
		this.buffer = buffer;
		this.places = places;
		this.lineSeparator = generator.getLineSeparator();
	}

	public void beginPlace(OMAbstractModelElement element, String propertyName) {
		this.element = element;
		this.propertyName = propertyName;
		this.start = buffer.length();
	}

	public void endPlace() {
		places.add(CodePlaceFactory.newCodePlace(element, propertyName, start, buffer.length() - start));
	}

	/**
	 * Appends the text a nested generator gives; the code places it adds meanwhile, measured from
	 * the start of its text, are moved to where the text stands in the buffer.
	 */
	public void appendGenerated(Supplier<String> generator) {
		int offset = buffer.length(), from = places.size();
		buffer.append(generator.get());
		ModelCodegenUtils.shiftMarkerPositions(places, from, offset);
	}

	/**
	 * Marks a spot in a generated class body as a code place of the element with no text, where
	 * the element's own members go (as code completion inserts them).
	 *
	 * @param indentLevel the indentation of the spot, in steps of two spaces
	 * @param lineBefore whether the spot starts a line of its own
	 * @param lineAfter whether a line break follows the spot
	 */
	public void insertCodePlace(OMAbstractModelElement element, int indentLevel, boolean lineBefore, boolean lineAfter) {
		if (lineBefore) {
			buffer.append(lineSeparator).append("  ".repeat(indentLevel));
		}
		places.add(CodePlaceFactory.newCodePlace(element, null, buffer.length(), 0));
		if (lineAfter) {
			buffer.append(lineSeparator);
		}
	}

	/**
	 * @return the agent type of the embedded object as the generated code names it: with its type
	 *         arguments, the generic parameters of the agent type holding it substituted
	 */
	public String placeText(OMEmbeddedObject eo, IGenericParamHolder<OMEmbeddedObject> genericParamHolder) {
		return genericParamHolder.substituteGenericForType(GenericParamUtils.getFullJavaTypeName(eo), eo);
	}

	public void appendAgentType(OMEmbeddedObject eo, IGenericParamHolder<OMEmbeddedObject> genericParamHolder) {
		buffer.append(placeText(eo, genericParamHolder));
	}

	/**
	 * @param withTypeArguments whether the type arguments follow the name
	 */
	public void appendAgentTypeName(OMEmbeddedObject eo, IGenericParamHolder<OMEmbeddedObject> genericParamHolder, boolean withTypeArguments) {
		buffer.append(withTypeArguments ? placeText(eo, genericParamHolder) : eo.getAocReference().getElementName());
	}

	/**
	 * @return the value to write for a dimension: its own if it has code, else its default (null
	 *         when there is none, and nothing is written)
	 */
	public ICodeUnitValue<?, ?> placeUnitValue(ICodeUnitValue<?, ?> value, ICodeUnitValue<?, ?> defaultValue) {
		return value != null && !ModelUtilities.isEmpty(value) ? value : defaultValue;
	}

	public void startBlock() {
		blockStart = buffer.length();
		blockUsed = false;
	}

	public void markBlockUsed() {
		blockUsed = true;
	}

	/**
	 * @return whether the block was used (and so kept)
	 */
	public boolean endBlock() {
		boolean used = blockUsed;
		if (!used) {
			buffer.delete(blockStart, buffer.length());
		}
		startBlock();
		return used;
	}
}
