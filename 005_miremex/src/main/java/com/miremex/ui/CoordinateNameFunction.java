/*
 * Saxon extension function com.miremex:nameGenerator that hands out coordinate_1, coordinate_2 and
 * so on from a per-instance counter.
 */
package com.miremex.ui;

import net.sf.saxon.s9api.ExtensionFunction;
import net.sf.saxon.s9api.ItemType;
import net.sf.saxon.s9api.OccurrenceIndicator;
import net.sf.saxon.s9api.QName;
import net.sf.saxon.s9api.SequenceType;
import net.sf.saxon.s9api.XdmAtomicValue;
import net.sf.saxon.s9api.XdmValue;

class CoordinateNameFunction implements ExtensionFunction {

	int counter = 0;

	public CoordinateNameFunction() {
		reset();
	}

	@Override
	public XdmValue call(XdmValue[] arguments) {
		String prefix = "coordinate_";
		counter++;
		XdmAtomicValue result = new XdmAtomicValue(prefix + counter);

		return result;
	}

	@Override
	public SequenceType[] getArgumentTypes() {
		return new SequenceType[] { SequenceType.makeSequenceType(ItemType.STRING, OccurrenceIndicator.ONE) };
	}

	@Override
	public QName getName() {
		return new QName("com.miremex", "nameGenerator");
	}

	@Override
	public SequenceType getResultType() {
		return SequenceType.makeSequenceType(ItemType.STRING, OccurrenceIndicator.ONE);
	}

	/**
	 * Call this between transformations to restart numbering at coordinate_1.
	 */
	public void reset() {

		this.counter = 0;
	}

}
