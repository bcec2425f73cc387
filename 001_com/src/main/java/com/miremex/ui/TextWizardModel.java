package com.miremex.ui;

import java.util.function.Predicate;

/**
 * The model of a page taking one text (a name or a path): the text and the rule it must meet.
 */
public class TextWizardModel implements ConfigurableElement {

	public final ValueHolder<String> name;
	private final Predicate<String> rule;

	public TextWizardModel(String name, Predicate<String> rule) {
		this.name = new ValueHolder<>(name);
		this.rule = rule;
	}

	@Override
	public boolean isValid() {
		return rule.test(name.getValue());
	}
}
