package com.miremex.ui;

import com.miremex.objectmodel.elements.graphical.action.OMActionChart;

/**
 * Stub creator for function-type {@link OMActionChart} elements
 */
public class ActionChartTemplate implements StubProvider<OMActionChart>
{
    /**
     * Writes a method stub. The return type comes from ModelCodegenUtils.getReturnTypeName, the access from the chart and
     * the parameters from its arguments. The method is static only when the chart is a static
     * function.
     */
    @Override
    public CodeWriter<OMActionChart> createGenerator()
    {
        return new MethodStubBuilder<OMActionChart>(
            ModelCodegenUtils::getReturnTypeName,
            OMActionChart::getAccess,
            chart -> chart.getArguments().stream())
                .staticWhen(OMActionChart::isStaticFunction)
                .useDescription();
    }
}
