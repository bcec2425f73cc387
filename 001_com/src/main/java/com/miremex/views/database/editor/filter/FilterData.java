/*
 * An immutable pair of a filter type and a set of values. ALL and NONE are shared instances whose
 * values are null.
 */
package com.miremex.views.database.editor.filter;

import java.util.Set;

public class FilterData {
    private final FilterTypeEnum type;
    private final Set<String> values;
    public static final FilterData ALL = new FilterData(FilterTypeEnum.ALL, null);
    public static final FilterData NONE = new FilterData(FilterTypeEnum.NONE, null);

    private FilterData(FilterTypeEnum type, Set<String> values) {
        this.type = type;
        this.values = values;
    }

    /**
     * The flag picks ONLY_SPECIFIED when true and ALL_EXCEPT_SPECIFIED when false.
     */
    FilterData(boolean onlySpecified, Set<String> values) {
        this.type = onlySpecified ? FilterTypeEnum.ONLY_SPECIFIED : FilterTypeEnum.ALL_EXCEPT_SPECIFIED;
        this.values = values;
    }

    public FilterTypeEnum getType() {
        return type;
    }

    public Set<String> getValues() {
        return values;
    }
}
