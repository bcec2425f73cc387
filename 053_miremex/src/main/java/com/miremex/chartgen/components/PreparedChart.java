/*
 * A chart resolved for an element, written as a chart element with a type attribute and an
 * optional description child.
 */
package com.miremex.chartgen.components;

import com.miremex.objectmodel.elements.graphical.analysis.charts.ChartType;

import java.util.Optional;

import org.jdom2.CDATA;
import org.jdom2.Element;

@SuppressWarnings("exports")
public record PreparedChart(ChartType type, Optional<String> description) {

public Element parseXML() {
    Element element = new Element("chart").setAttribute("type", type.toString());
    // When the description is empty, no description child is written.
    description.ifPresent(desc -> element.setContent(new Element("description").setContent(new CDATA(desc))));                                           
    return element;
}

}
