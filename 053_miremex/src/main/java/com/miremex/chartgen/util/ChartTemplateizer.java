package com.miremex.chartgen.util;

import com.miremex.chartgen.components.ChartItem;
import com.miremex.chartgen.components.ChartTemplate;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

/**
 * Handles system of chart template builders. Builder is initialized as
 * base template/extras, after which it can be merged with extras, attached
 * to another chart, and get built. Builders form a chain, and building
 * the whole chain gives one prepared template per builder.
 *
 * @param <T> the type of templates controlled
 */
public class ChartTemplateizer<T extends ChartTemplate> {
	private T template = null;

	private ChartTemplateizer<? extends ChartTemplate> _next = null;
	private ChartTemplateizer<? extends ChartTemplate> _previous = null;

	public static <T extends ChartTemplate> ChartTemplateizer<T> fromTemplate(T template) {
		ChartTemplateizer<T> ct = new ChartTemplateizer<>();
		ct.template = template;
		return ct;
	}

	/**
	 * Adds the other builder template's extras and items as extras of this
	 * template, then attaches the builders following the other one.
	 * @param other builder to merge.
	 * @return this chart builder.
	 */
	private final ChartTemplateizer<T> merge(ChartTemplateizer<? extends ChartTemplate> other) {
		// Without this, this template's own extras and items would be fed back into itself.
		if (this == other) {
			return this;
		}
		// Other's extras and items both become extras here. Other's own node is not attached, only
		// the nodes after it.
		Stream.of(other.template.extras, other.template.items)
		      .flatMap(List::stream)
		      .forEach(template::addExtra);
		if (other.hasNext()) {
			return this.attachSublist(other._next);
		}
		return this;
	}

	/**
	 * Attaches the whole chain of another builder, starting from its base,
	 * to the end of this chain.
	 * @param other other chart builder.
	 * @return this chart builder.
	 */
	private final ChartTemplateizer<T> attach(ChartTemplateizer<? extends ChartTemplate> other) {
		if (this == other) {
			return this;
		}
		// Starting from other's base copies its whole chain, including nodes before other.
		var base = other.getBase();
		return this.attachSublist(base);
	}

	public final ChartTemplateizer<T> attachSublist(ChartTemplateizer<? extends ChartTemplate> other) {
		// Appending to the chain being walked would keep it from ever reaching null.
		if (this == other) {
			return this;
		}
		ChartTemplateizer<? extends ChartTemplate> iter = this;
		while (other != null) {
			iter = iter.add(other);
			other = other.next();
		}
		return this;
	}

	public static <T extends ChartTemplate> ChartTemplateizer<T> merge(
			ChartTemplateizer<T> left,
			ChartTemplateizer<? extends ChartTemplate> right) {
		return left.merge(right);
	}

	public static <T extends ChartTemplate> ChartTemplateizer<T> attach(
			ChartTemplateizer<T> left,
			ChartTemplateizer<? extends ChartTemplate> right) {
		return left.attach(right);
	}

	public final ChartTemplateizer<T> addExtra(ChartItem extra) {
		template.addExtra(extra);
		return this;
	}

	public final ChartTemplate buildForElement(String el) {
		return template.prepareTemplate(el);
	}

	/**
	 * Builds one prepared template per node, from this one to the tail. Earlier nodes are skipped.
	 */
	public final List<ChartTemplate> buildAllForElement(String el) {
		ArrayList<ChartTemplate> preparedTemplates = new ArrayList<>();
		ChartTemplateizer<? extends ChartTemplate> iter = this;
		while (iter != null) {
			preparedTemplates.add(iter.buildForElement(el));
			iter = iter.next();
		}
		return preparedTemplates;
	}

	public final T getTemplate() {
		return this.template;
	}

	public final boolean hasNext() {
		if (_next != null) {
			return true;
		}
		return false;
	}

	public final ChartTemplateizer<? extends ChartTemplate> next() {
		return _next;
	}

	public ChartTemplateizer<T> squashExtras() {
		this.template.squashExtras();
		return this;
	}

	/**
	 * Appends a new node at the tail that shares ct's template object rather than a copy, so
	 * extras added through either node reach both. Only ct's template is taken, not its chain. The
	 * new node's back link points at this receiver.
	 */
	public <U extends ChartTemplate> ChartTemplateizer<? extends ChartTemplate> add(ChartTemplateizer<U> ct) {
		ChartTemplateizer<U> temp = new ChartTemplateizer<U>();
		temp.template = ct.getTemplate();
		ChartTemplateizer<? extends ChartTemplate> current = this;
		while (current.hasNext()) {
			current = current.next();
		}
		current._next = temp;
		temp._previous = this;
		return temp;
	}

	public final ChartTemplateizer<? extends ChartTemplate> getBase() {
		ChartTemplateizer<? extends ChartTemplate> base = this;
		while (base._previous != null) {
			base = base._previous;
		}
		return base;
	}
}
