/*
 * Describes one metric and writes it as an item element: name, checked flag, an optional
 * description attribute, and an expression child that holds the call template in CDATA.
 */
package com.miremex.chartgen.components;

import java.util.Optional;

import org.jdom2.CDATA;
import org.jdom2.Element;

@SuppressWarnings("exports")
public record ChartMetric(String name,
                           ChartMethodBuilder value, 
                           Optional<String> description,
                           boolean checked) {

public Element parseXML() {
    Element element = new Element("item")
        .setAttribute("name", name)
        .setAttribute("checked", String.valueOf(checked));
    
    description.ifPresent(d -> element.setAttribute("description", d));

    element.setContent(new Element("expression").setContent(new CDATA(value.build())));
    return element;
}

/**
 * Identity rests on the name alone, so prepareTemplate's distinct() keeps only the first of
 * several metrics that share a name, even if their expressions differ.
 */
@Override
public int hashCode() {
    return name.hashCode();
}

@Override
public boolean equals(Object o) {
    return (this == o) ||
            (o instanceof ChartMetric metric && metric.name.equals(this.name));
}
}
