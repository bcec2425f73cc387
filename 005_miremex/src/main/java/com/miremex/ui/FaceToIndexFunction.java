/*
 * Saxon extension function com.miremex:faceToIndex that turns a list of face sizes into a string
 * holding the face index of each vertex.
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

/**
 * For each face size in the input (with " -1" face-end markers removed),
 * repeats the face index that many times, separated by spaces.
 */
public class FaceToIndexFunction implements ExtensionFunction {
    private static final Pattern SPACE_PATTERN = Pattern.compile(" ");
    static final String SPACE = " ";

    // The function implementation
    public XdmValue call(XdmValue[] arguments) {
        StringBuilder buffer = new StringBuilder();
        int i = 0;
        String input = ((XdmAtomicValue) arguments[0]).getStringValue();

        // After the markers are removed the input must be space-separated integers, since an empty
        // or doubled-space token makes Integer.parseInt throw NumberFormatException.
        input = input.replace(" -1", "");

        String[] result = SPACE_PATTERN.split(input);
        // Example: "3 -1 2 -1" becomes "3 2", giving "0 0 0 1 1 " with a trailing space; a count
        // of 0 emits nothing but still advances the index.
        for (int j = 0; j < result.length; j++) {
            int count = Integer.parseInt(result[j]);
            for (int k = 0; k < count; k++) {
                buffer.append(i).append(SPACE);
            }

            i++;
        }

        return new XdmAtomicValue(buffer.toString());
    }

    public QName getName() {
        return new QName("com.miremex", "faceToIndex");
    }

    public SequenceType getResultType() {
        return SequenceType.makeSequenceType(ItemType.STRING, OccurrenceIndicator.ONE);
    }

    public SequenceType[] getArgumentTypes() {
        return new SequenceType[]{
                SequenceType.makeSequenceType(ItemType.STRING, OccurrenceIndicator.ONE)
        };
    }
}
