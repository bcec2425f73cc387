/*
 * Maps an element to chart templates by inspecting only its methods, first with the shared method
 * rules and then with the misc fallback for the methods no rule matched.
 */
package com.miremex.chartgen.mappers;

import com.miremex.chartgen.ChartTemplateGenerator;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Collection;

public class MarkupChartsMapper extends ElementChartsMapper {

    public MarkupChartsMapper(String library, String element, Collection<Method> methods,
                              Collection<Field> ports, ChartTemplateGenerator.ClassLoaderComponent loader) {
        super(library, element, methods, ports, loader);
    }

    @Override
    protected void inspectForTags() {
        // Ports are stored by the superclass but never inspected here, so port-based tags never
        // arise.
        inspectMethodsForTags(this.methods);
    }
}
