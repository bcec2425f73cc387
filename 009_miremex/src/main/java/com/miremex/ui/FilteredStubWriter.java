package com.miremex.ui;

import com.miremex.objectmodel.elements.OMAbstractModelElement;

import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Predicate;

/**
 * Template to filter output of internal stub writer.
 * @param <T> model element type to generate for
 */
public class FilteredStubWriter<T> implements CodeWriter<T> {
	private final BiConsumer<T, StringBuilder> writer;
	/**
	 * The default accepts everything, so output is written unless setFilter narrows it.
	 */
	private Predicate<? super T> filter = el->true;

	public FilteredStubWriter(Function<T, String> nameFunction) {
		// The name function's result is appended as is; StringBuilder writes null as the text
		// "null".
		this((el, sb)->sb.append(nameFunction.apply(el)));
	}
	public FilteredStubWriter(BiConsumer<T, StringBuilder> writer) {
		this.writer = writer;
	}
	/**
	 * Replaces any earlier filter and returns this for chaining.
	 */
	public FilteredStubWriter<T> setFilter(Predicate<? super T> test) {
		filter = test;
		return this;
	}
	/**
	 * The test deciding, from the element alone, whether the text is written: another name of
	 * {@link #setFilter}.
	 */
	public FilteredStubWriter<T> setStaticTest(Predicate<? super T> test) {
		return setFilter(test);
	}
	/** 
	 * Writes output if not filtered.
	 */
	@Override
	public void write(T elem, StringBuilder sb, CodeWriter<OMAbstractModelElement> elementWriter) {
		if (filter.test(elem)) {
			writer.accept(elem, sb);
		}
	}	
}
