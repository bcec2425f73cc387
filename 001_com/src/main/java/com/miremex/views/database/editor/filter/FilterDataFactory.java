/*
 * Turns a filter type and a value set into FilterData. For ALL and NONE it returns the shared
 * constants and drops the values.
 */
package com.miremex.views.database.editor.filter;

import java.util.Set;

public class FilterDataFactory {
    public static final FilterData createFilterData(FilterTypeEnum fte, Set<String> values){
        switch (fte){
            case ALL: return FilterData.ALL;
            case NONE: return FilterData.NONE;
            case ONLY_SPECIFIED: return new FilterData(true, values);
            case ALL_EXCEPT_SPECIFIED: return new FilterData(false, values);
            default:
                throw new IllegalArgumentException();
        }

    }
}
