package com.miremex.ui;

import com.miremex.codegen.CodeValueGenerator;
import com.miremex.objectmodel.elements.graphical.variables.OMPlainVariable;
import com.miremex.objectmodel.elements.util.StringUtilities;

import java.util.Comparator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Compares variable with initial value that contains source code. If second variable is mentioned in first, then it {@link #compare compares} greater.
 */
class VariableComparator implements Comparator {
    /**
     * Checks if one variable depends on other. That is, if one refers to other in its initial value.
     *
     * @param v1 first variable
     * @param v2 second variable
     * @return +1 if {@code v2} mentioned in {@code v1} or only {@code v1} contains code, -1 if {@code v1} mentioned
     *         in {@code v2} or only {@code v2} contains code, and 0 otherwise.
     */
    public int compareDependencies(final OMPlainVariable v1, final OMPlainVariable v2) {

        // A variable without code in its initial value sorts before one with code. Two code-free
        // variables compare equal without any name check.
        if (!StringUtilities.containsCode(v1.getInitialValue())) {
            if (StringUtilities.containsCode(v2.getInitialValue())) {
                return -1;
            } else {
                return 0;
            }
        } else {
            if (!StringUtilities.containsCode(v2.getInitialValue())) {
                return 1;
            }
        }

        // v1's reference to v2 is checked first, so if each variable mentions the other the result
        // is +1.
        if (mentions(CodeValueGenerator.getCode(v1.getInitialValue()), v2.getName())) {
            return 1;
        } else {
            if (mentions(CodeValueGenerator.getCode(v2.getInitialValue()), v1.getName())) {
                return -1;
            } else {
                return 0;
            }
        }
    }

    /**
     * Matches the name only as a whole word: "x" is found in "x+1" but not in "xy". Pattern.quote
     * keeps regex characters in the name literal.
     */
    static boolean mentions(String value, String name) {
        StringBuilder sb = new StringBuilder("\\b");
        sb.append(Pattern.quote(name));
        sb.append("\\b");
        Pattern identifierPattern = Pattern.compile(sb.toString());
        Matcher matcher = identifierPattern.matcher(value);
        return matcher.find();
    }

    @Override
    public int compare(final Object o1, final Object o2) {
        return compareDependencies((OMPlainVariable) o1, (OMPlainVariable) o2);
    }
}
