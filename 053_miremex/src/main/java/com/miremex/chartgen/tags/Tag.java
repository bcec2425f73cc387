package com.miremex.chartgen.tags;

import com.miremex.chartgen.components.ChartTemplate;
import com.miremex.chartgen.util.ChartTemplateizer;

/**
 * A chart templating tag: what a mapping rule found on an element, turned into the chain of
 * chart templates it stands for.
 */
public interface Tag {

	ChartTemplateizer<? extends ChartTemplate> interpret();
}
