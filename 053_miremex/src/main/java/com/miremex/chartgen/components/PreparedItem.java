/*
 * A fully resolved item, written as a chart_template element named after the item. It holds a
 * metrics element with one item per metric and a chart_types element with one chart per prepared
 * chart, each in list order.
 */
package com.miremex.chartgen.components;

import java.util.List;

import org.jdom2.Element;

@SuppressWarnings("exports")
public record PreparedItem (String name, List<ChartMetric> metrics, List<PreparedChart> types) {

public Element parseXML() {
    Element metricsXML = new Element("metrics").addContent(metrics.stream().map(ChartMetric::parseXML).toList());
    Element typesXML = new Element("chart_types").addContent(types.stream().map(PreparedChart::parseXML).toList());

    return new Element("chart_template")
        .setAttribute("name", name)
        .addContent(metricsXML)
        .addContent(typesXML);
}

}
