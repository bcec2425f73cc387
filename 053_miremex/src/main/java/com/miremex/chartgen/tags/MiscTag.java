/*
 * Turns a method name and optional arguments into chart template builders: interpret returns a
 * ChartTemplate builder with a HistTemplate for the same method chained after it, while
 * interpretSingle returns a single ChartTemplate built with a false flag and no histogram.
 */
package com.miremex.chartgen.tags;

import com.miremex.chartgen.components.ChartTemplate;
import com.miremex.chartgen.components.HistTemplate;
import com.miremex.chartgen.util.ChartTemplateizer;

import java.util.Arrays;
import java.util.Objects;

/**
 * Specifies construction of other types of charts.
 * 
 * <p>
 * Holds the method and optional arguments for the chart template.
 *
 */
public record MiscTag(String method, String... args) implements Tag {

	@Override
	public ChartTemplateizer<ChartTemplate> interpret() {
		ChartTemplateizer<ChartTemplate> template = ChartTemplateizer.fromTemplate(new ChartTemplate(method, args));
		template.add(ChartTemplateizer.fromTemplate(new HistTemplate(method)));
		return template;
	}

	public ChartTemplateizer<ChartTemplate> interpretSingle() {
		return ChartTemplateizer.fromTemplate(new ChartTemplate(false, method, args));
	}

	@Override
	public int hashCode() {
		return Objects.hash(method, Arrays.hashCode(args));
	}

	@Override
	public boolean equals(Object o) {
		if (o == this) {
			return true;
		}
		// Args are compared element by element rather than by array reference, which keeps equals
		// consistent with hashCode; a null entry in this tag's args throws a NullPointerException.
		if (o instanceof MiscTag misc) {
			if (!misc.method.equals(method)) {
				return false;
			}
			if (misc.args.length != args.length) {
				return false;
			}
			for (int i = 0; i < args.length; i++) {
				if (!args[i].equals(misc.args[i])) {
					return false;
				}
			}
			return true;
		}
		return false;
	}
}
