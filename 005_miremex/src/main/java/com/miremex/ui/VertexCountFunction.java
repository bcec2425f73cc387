/*
 * Saxon extension function com.miremex:vcount that turns a -1 terminated index list into polygon
 * sizes.
 */
package com.miremex.ui;

import java.util.regex.Pattern;

import net.sf.saxon.s9api.ExtensionFunction;
import net.sf.saxon.s9api.ItemType;
import net.sf.saxon.s9api.OccurrenceIndicator;
import net.sf.saxon.s9api.QName;
import net.sf.saxon.s9api.SequenceType;
import net.sf.saxon.s9api.XdmAtomicValue;
import net.sf.saxon.s9api.XdmValue;

class VertexCountFunction implements ExtensionFunction {

	private static final Pattern SPACE_PATTERN = Pattern.compile(" ");

	@Override
	public XdmValue call(XdmValue[] arguments) {
		String input = ((XdmAtomicValue) arguments[0]).getStringValue();
		String output = new String();

		// Empty input yields an empty string, and trimming keeps leading or trailing spaces from
		// producing empty tokens.
		if (input.length() != 0) {
			input = input.trim();
			String chunksV[] = SPACE_PATTERN.split(input);
			output = VertexCountFunction.formatVertexCounts(chunksV);
		}

		// length of each polygon, separated by a space

		XdmAtomicValue result = new XdmAtomicValue(output);

		return result;
	}

	/**
	 * Being static, the counting can be used without going through a Saxon call.
	 */
	public static String formatVertexCounts(String[] chunks) {
		StringBuilder buffer = new StringBuilder();
		int i = 0; // polygon size

		// Counts tokens up to each -1: "0 1 2 -1 3 4 5 6 -1" gives "3 4 ". Tokens after the last
		// -1 are not emitted, and empty tokens from doubled spaces count as vertices.
		for (int j = 0; j < chunks.length; j++) {
			if (chunks[j].contentEquals("-1")) {
				buffer.append(i).append(" ");
				i = 0;
			} else {
				i++;
			}
		}

		return buffer.toString();
	}

	@Override
	public SequenceType[] getArgumentTypes() {
		return new SequenceType[] { SequenceType.makeSequenceType(ItemType.STRING, OccurrenceIndicator.ONE) };
	}

	@Override
	public QName getName() {
		return new QName("com.miremex", "vcount");
	}

	@Override
	public SequenceType getResultType() {
		return SequenceType.makeSequenceType(ItemType.STRING, OccurrenceIndicator.ONE);
	}

}
