package com.miremex.engine.internal.presentation;

import java.util.List;

import javax.swing.SpinnerListModel;

/**
 * This model provides a predefined list of Objects for a spinner
 * which returns to the start of the List after the end is reached,
 * and vice versa.
 */

public final class LoopingSpinnerModel extends SpinnerListModel {
	private static final long serialVersionUID = 4564759725207817309L;

	/**
	 * Constructs a model with the default list of {@link SpinnerListModel}.
	 */
	public LoopingSpinnerModel() {
		super();
	}

	/**
	 * @param values the values of the model
	 */
	public LoopingSpinnerModel(final Object[]	values) {
		super(values);
	}

	/**
	 * @param values the values of the model
	 */
	public LoopingSpinnerModel(final List<?>	values) {
		super(values);
	}

	/**
	 * Returns the next possible value in the sequence.
	 *
	 * @return the next possible value after value, or null
	 */
	@Override
	public Object getNextValue() {
		final List<?>	values	= getList();

		// Values are compared by identity, so it wraps to the first element only when the current
		// value is the very object stored last in the list.
		return !values.isEmpty()	&&	getValue()	== values.get(values.size() - 1)	?	values.get(0) : super.getNextValue();
	}

	/**
	 * Returns the previous possible value in the sequence.
	 *
	 * @return the previous possible value before value, or null
	 */
	@Override
	public Object getPreviousValue() {
		final List<?>	values	= getList();

		// This is the reverse wrap: only the very first list object steps back to the last one.
		return !values.isEmpty()	&&	getValue()	==	values.get(0)	?	values.get(values.size() - 1) : super.getPreviousValue();
	}
}
