/*
 * Orders PlainVariable objects so that a variable whose initial-value code mentions another
 * variable's name as a whole word sorts after it, and variables without an initial value sort
 * first.
 */
package com.miremex.ui;

import com.miremex.objectmodel.elements.graphical.variables.PlainVariable;
import com.miremex.objectmodel.elements.util.ModelUtilities;

import java.util.Comparator;
import java.util.regex.Pattern;

/**
 * Comparator that orders variables so that a variable whose initial value references another one comes after it
 */
class VariableComparator implements Comparator {
    /**
     * Example: a with code "b + 1" and b with "2" gives 1, placing a after b. Mutual references or
     * no references give 0.
     */
    public int compareByDependency( final PlainVariable o1, final PlainVariable o2 ) {
        if( ModelUtilities.isEmpty( o1.getInitialValue() ))
            return ModelUtilities.isEmpty( o2.getInitialValue() ) ? 0 : -1;
        if( ModelUtilities.isEmpty( o2.getInitialValue() ))
            return 1;
        // knows which variable should initialize first
        if( referencesName(o1.getInitialValue().getCode(), o2.getName()) )
            return 1;
        if( referencesName(o2.getInitialValue().getCode(), o1.getName()) )
            return -1;
        return 0;
    }

    static boolean referencesName( final String code, final String name ) {
        // Quoting keeps regex characters in the name literal, and \b stops a match inside a longer
        // identifier, such as x inside xMax.
        return Pattern.compile( "\\b" + Pattern.quote(name) + "\\b" ).matcher(code).find();
    }

    @Override
    public int compare( Object o1, Object o2 ) {
        return compareByDependency( (PlainVariable)o1, (PlainVariable)o2);
    }
}
