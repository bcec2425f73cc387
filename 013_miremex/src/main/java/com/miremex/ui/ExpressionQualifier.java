package com.miremex.ui;

import com.miremex.objectmodel.elements.graphical.variables.OMParameter;
import com.miremex.objectmodel.elements.util.StringUtilities;

import java.util.Collection;
import java.util.regex.Matcher;

/**
 * Includes functions to qualify expressions.
 */
public class ExpressionQualifier {

    /**
     * Prepending namePrefix to each reference to a parameter with a name from paramRefs collection,
     * skipping names that are already qualified with namePrefix
     * @param paramRefs collection of parameter references in qualified expression
     * @param code source expression
     * @param namePrefix parameter qualifier
     * @return qualified code
     */
    public static String qualifyParameterRefs(Collection<? extends OMParameter> paramRefs, String code, String namePrefix) {
        String prefixWithPoint = namePrefix + ".";
        StringBuilder sb = new StringBuilder(code);
        // regular expression to find qualified names
        Matcher matcher = StringUtilities.QUALIFIED_NAME_PATTERN.matcher(sb);
        int last = 0;
        // find(int) resets the matcher, so the search continues over the edited builder. After a
        // replacement, last is moved past the inserted prefix: prefix "p" and name "a" at 0..1
        // give "p.a", and last goes from 1 to 3.
        while (matcher.find(last)) {
            last = matcher.end();
            String name = sb.substring(matcher.start(), matcher.end());
            if (name.startsWith(namePrefix) && name.substring(namePrefix.length()).trim().startsWith(".")) continue; // skip found prefix
            boolean found = false;
            for (OMParameter parameter : paramRefs) {
                String paramName = parameter.getName();
                // check if found name is a parameter (may be unqualified part of qualified name)
                if (name.startsWith(paramName) && (name.length() == paramName.length() || name.substring(paramName.length(), name.length()).trim().startsWith("."))) {
                    found = true;
                    break;
                }
            }
            if (found) {
                String substitution = prefixWithPoint + name;
                sb.replace(matcher.start(), matcher.end(), substitution);
                last = last + prefixWithPoint.length();
            }

        }
        return sb.toString();
    }
}
