package com.miremex.ui;

import com.miremex.codegen.IModelGenerationContext;
import com.miremex.codegen.markup.CodePlaceFactory;
import com.miremex.codegen.markup.ICodePlace;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMModel;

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

	private OMAbstractModelElement element;
	private String propertyName;
	private int start;

	private int blockStart;
	private boolean blockUsed;

	public CodePlaceWriter(CodeGeneratorBase generator, StringBuffer buffer, List<? super ICodePlace> places,
			IModelGenerationContext context, OMModel model) {
		this.buffer = buffer;
		this.places = places;
	}

	/**
	 * The older generator's form: its options are the generation flags.
	 */
	public CodePlaceWriter(CodeGeneratorBase generator, StringBuffer buffer, List<? super ICodePlace> places,
			long options, OMModel model) {
		this.buffer = buffer;
		this.places = places;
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
