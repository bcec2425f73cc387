/*
 * Loads macro definitions from the macros.xml resource and serves them by name and argument count.
 * The constructor parses the XML with JDOM, where each Macro element yields an IdentifierPattern
 * of its Argument texts and its FormulaVariable and StockVariable children, then indexes the
 * macros in a nested map keyed by name and by the count from getPlainNameCount. Before a macro's
 * children are read, one regex is built per distinct argument or variable name, and each
 * variable's dependency set is the names those regexes find in one of its expressions. getInstance
 * creates the shared registry lazily with double-checked locking.
 */
package com.miremex.ui;

import com.miremex.codegen.Activator;
import com.miremex.util.ErrorHandlingUtils;
import com.xj.jdom.patch.PatchedJDOMFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

public class MacroRegistry {
	private static final String STOCK_VARIABLE_TAG = "StockVariable";
	private static final String FORMULA_VARIABLE_TAG = "FormulaVariable";
	private static final String ARGUMENT_TAG = "Argument";
	private static final String MACRO_TAG = "Macro";
	private static final String NAME_TAG = "Name";
	private static final String EXPRESSION_TAG = "Expression";
	private static final String INITIAL_VALUE_TAG = "InitialValue";

	private static MacroRegistry instance = null;

	/**
	 * The null check is repeated inside the lock so that two threads that both saw null construct
	 * only one registry.
	 */
	public static MacroRegistry getInstance() {
		if (instance == null) {
			synchronized (MacroRegistry.class) {
				if (instance == null) {
					instance = new MacroRegistry();
				}
			}
		}
		return instance;
	}

	private List<IdentifierPattern> macros;
	private final Map<String, Map<Integer, IdentifierPattern>> macrosByNameAndArity;

	public MacroRegistry() {
		// The name is relative, so it resolves against Activator's package and macros.xml must be
		// in com/miremex/codegen.
		InputStream in = Activator.class.getResourceAsStream("macros.xml");
		try {
			// Parse failures are logged and give an empty list, so the registry then holds no
			// macros rather than failing.
			macros = Collections.unmodifiableList(parseMacros(in));
			macrosByNameAndArity = new HashMap<String, Map<Integer, IdentifierPattern>>(macros.size());
			for (IdentifierPattern macro : macros) {
				Map<Integer, IdentifierPattern> macrosForName = macrosByNameAndArity.get(macro.getName());
				if (macrosForName == null) {
					macrosForName = new HashMap<Integer, IdentifierPattern>();
					macrosByNameAndArity.put(macro.getName(), macrosForName);
				}
				// Map.put returns the previous value, so a second macro with the same name and
				// count throws; macros sharing a name but differing in count coexist.
				if (macrosForName.put(macro.getPlainNameCount(), macro) != null) {
					throw new RuntimeException(String.format("Duplicate macro %s with %d arguments",
							macro.getName(), macro.getPlainNameCount()));
				}
			}
		} finally {
			try {
				in.close();
			} catch (IOException e) {
				// ignored
			}
		}
	}

	public List<IdentifierPattern> getMacros() {
		return macros;
	}

	/**
	 * Returns null when the name is unknown or no macro with that many arguments exists.
	 */
	public IdentifierPattern findMacro(String name, int argsNumber) {
		Map<Integer, IdentifierPattern> macrosForName = macrosByNameAndArity.get(name);
		if (macrosForName == null) {
			return null;
		}

		return macrosForName.get(argsNumber);
	}

	/**
	 * Parses a list of available macros.
	 * 
	 * @param in stream to be parsed
	 * @return list of parsed macros
	 */
	private List<IdentifierPattern> parseMacros(final InputStream in) {
		org.jdom.input.SAXBuilder builder = new org.jdom.input.SAXBuilder();
		builder.setFactory(new PatchedJDOMFactory());
		builder.setValidation(false);
		builder.setIgnoringElementContentWhitespace(true);
		Document doc;
		try {
			doc = builder.build(in);
		} catch (Exception e) {
			ErrorHandlingUtils.log(Activator.getDefault(), "Error loading macros", e);
			return Collections.emptyList();
		}
		// Only direct Macro children of the root are read; other root children are ignored.
		List<Element> macroElements = doc.getRootElement().getChildren(MACRO_TAG);
		List<IdentifierPattern> macros = new ArrayList<IdentifierPattern>(macroElements.size());
		for (Element element : macroElements) {
			macros.add(parseMacro(element));
		}
		return macros;
	}

	/**
	 * Parses single macro description.
	 * 
	 * @param elem element to parse from
	 * @return parsed macro
	 */
	private IdentifierPattern parseMacro(final Element elem) {
		String name = elem.getChildText(NAME_TAG);
		if (name == null) {
			throw new RuntimeException("Macro name is absent");
		}

		// Children are read in document order; tags other than Argument, FormulaVariable and
		// StockVariable, such as Name, are skipped.
		List<Element> children = elem.getChildren();
		List<String> args = new ArrayList<String>();
		List<IdentifierDecoration> vars = new ArrayList<IdentifierDecoration>();
		// The patterns cover both argument and variable names, so one macro variable can depend on
		// another.
		Pattern[] argumentPatterns = buildArgumentPatterns(children);
		for (Element child : children) {
			String childName = child.getName();
			if (ARGUMENT_TAG.equals(childName)) {
				String argument = child.getText();
				if (argument == null) {
					throw new RuntimeException(String.format("Text of Input is null for macro %s", name));
				}
				args.add(argument);
			} else if (FORMULA_VARIABLE_TAG.equals(childName)) {
				String varName = child.getChildText(NAME_TAG);
				if (varName == null) {
					throw new RuntimeException(String.format("Name of variable is absent for macro %s", name));
				}
				String expression = child.getChildText(EXPRESSION_TAG);
				if (expression == null) {
					throw new RuntimeException(String.format("Expression of variable %s is absent for macro %s",
							varName, name));
				}

				// The formula variable's dependencies are the names found in its expression.
				Set<String> innerDependencies = matchPatterns(expression, argumentPatterns);
				vars.add(new FormulaVariable(varName, false, false, expression, null, 1, null, innerDependencies, null,
						null, true));
			} else if (STOCK_VARIABLE_TAG.equals(childName)) {
				String varName = child.getChildText(NAME_TAG);
				if (varName == null) {
					throw new RuntimeException(String.format("Name of variable is absent for macro %s", name));
				}
				String rate = child.getChildText(EXPRESSION_TAG);
				if (rate == null) {
					throw new RuntimeException(String.format("Expression of variable %s is absent for macro %s",
							varName, name));
				}
				String initial = child.getChildText(INITIAL_VALUE_TAG);
				if (initial == null) {
					throw new RuntimeException(String.format("Initial of variable %s is absent for macro %s", varName,
							name));
				}

				// A stock variable's dependencies come only from its initial value; the rate
				// expression is stored but not scanned.
				Set<String> innerDependencies = matchPatterns(initial, argumentPatterns);
				vars.add(new ExpressionVariable(varName, initial, rate, null, 1, null, innerDependencies, null, true));
			}
		}

		// The argument and variable lists are wrapped unmodifiable before being handed to the
		// pattern.
		return new IdentifierPattern(name, Collections.unmodifiableList(args), Collections.unmodifiableList(vars));
	}

	/**
	 * @param children expecting {@link #ARGUMENT_TAG}, {@link #FORMULA_VARIABLE_TAG} or {@link #STOCK_VARIABLE_TAG}
	 * @return fully initialized argument patterns
	 */
	private Pattern[] buildArgumentPatterns(List<Element> children) {
		// LinkedHashSet drops repeated names while keeping first-seen order, so there is one
		// pattern per distinct name.
		Set<String> argumentList = new LinkedHashSet<String>();
		for (Element argument : children) {
			String argumentName = null;
			String tagName = argument.getName();
			if (ARGUMENT_TAG.equals(tagName)) {
				argumentName = argument.getText();
			} else if (FORMULA_VARIABLE_TAG.equals(tagName) || STOCK_VARIABLE_TAG.equals(tagName)) {
				argumentName = argument.getChildText(NAME_TAG);
			}
			if (argumentName != null) {
				argumentList.add(argumentName);
			}
		}

		Pattern[] argumentPatterns = new Pattern[argumentList.size()];
		int j = 0;
		StringBuilder sb = new StringBuilder();
		for (String argument : argumentList) {
			sb.setLength(0);
			// The lookbehind rejects a name preceded by a word character or by a dot and up to 10
			// whitespace characters; Java needs a bounded lookbehind, hence the limit.
			sb.append("(?<!\\w|\\.\\s{0,10})");
			sb.append(Pattern.quote(argument));
			// The lookahead rejects a following word character, "(" or "[": for name x, "x + 1"
			// matches but "a.x", "xy", "x(2)" and "x[0]" do not.
			sb.append("(?!\\w|\\s*\\(|\\s*\\[)");

			argumentPatterns[j++] = Pattern.compile(sb.toString());
		}

		return argumentPatterns;
	}

	/**
	 * Each pattern contributes at most once, and since it matches a quoted name literally, the
	 * added group is that name itself.
	 */
	private static Set<String> matchPatterns(final String str, final Pattern[] patterns) {
		Set<String> matches = new HashSet<String>(patterns.length);
		for (Pattern pattern : patterns) {
			Matcher matcher = pattern.matcher(str);
			if (matcher.find()) {
				matches.add(matcher.group());
			}
		}
		return matches;
	}
}
