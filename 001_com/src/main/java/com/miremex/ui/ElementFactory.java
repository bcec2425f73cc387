package com.miremex.ui;

import com.miremex.objectmodel.elements.Model;

import com.miremex.database.util.DatabaseJDBCType;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.database.DatabaseColumn;
import com.miremex.objectmodel.elements.database.DatabaseColumnTypeSQL;
import com.miremex.objectmodel.elements.database.DatabaseTable;
import com.miremex.objectmodel.elements.graphical.markup.Scale;
import com.miremex.objectmodel.elements.IContainer;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.util.StringUtilities;

import java.math.BigInteger;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * Creates new model elements of a given class. An element made for a container gets a name no
 * child of the container has yet (the class name with a small first letter: "databaseColumn",
 * "databaseColumn1", ...); the caller adds it to the container, e.g. through a create command.
 */
public class ElementFactory {

	/** Set while a model is being read from its file. */
	public static boolean loadingModel;

	protected ElementFactory() {
	}

	public static <T> T create(Class<T> type) {
		return createElement(type);
	}

	public static <T> T create(Class<? extends T> type, Object container) {
		return createElement(type, container);
	}

	/**
	 * An object-model interface (OMX) gives an element of its plain class (X, in its package).
	 */
	public static <T> T createElement(Class<T> type) {
		try {
			T element;
			if (type.isInterface() && type.getSimpleName().startsWith("OM")) {
				String name = type.getName();
				int dot = name.lastIndexOf('.');
				element = type.cast(Class.forName(name.substring(0, dot + 1) + name.substring(dot + 3), true, type.getClassLoader())
						.getDeclaredConstructor().newInstance());
			} else {
				element = type.getDeclaredConstructor().newInstance();
			}
			if (element instanceof ActiveObjectClass agentType) {
				// a new agent type has its scale, which its presentation's sizes and its code's stub read
				Scale scale = new Scale();
				scale.setName("scale"); //$NON-NLS-1$
				agentType.addModelElement(scale);
			}
			return element;
		} catch (ReflectiveOperationException e) {
			throw new IllegalArgumentException("Can't create an element of " + type.getName(), e);
		}
	}

	/** An element named for the container it will be added to. */
	public static <T> T createChild(Class<T> type, Object container) {
		return createElement(type, container);
	}

	/**
	 * @return name if no element of the collection has it, else name with the first number that
	 *         makes it free ("path" gives "path1", "path2", ...)
	 */
	public static String generateUniqueName(String name, Collection<?> elements) {
		Set<String> taken = new HashSet<>();
		for (Object e : elements) {
			if (e instanceof OMAbstractModelElement) {
				taken.add(((OMAbstractModelElement) e).getName());
			}
		}
		String result = name;
		while (taken.contains(result)) {
			result = incrementName(result);
		}
		return result;
	}

	/**
	 * @return the name with its trailing number one higher ("node" gives "node1", "node9" gives "node10")
	 */
	public static String incrementName(String name) {
		int i = name.length();
		while (i > 0 && Character.isDigit(name.charAt(i - 1))) {
			i--;
		}
		String number = name.substring(i);
		return name.substring(0, i) + (number.isEmpty() ? BigInteger.ONE : new BigInteger(number).add(BigInteger.ONE));
	}

	/**
	 * @return the first column of a new table: its internal auto-increment key al_id
	 */
	public static DatabaseColumn createIdColumn(DatabaseTable table) {
		DatabaseColumn column = new DatabaseColumn();
		column.setName("al_id"); //$NON-NLS-1$
		column.setType(new DatabaseColumnTypeSQL(DatabaseJDBCType.BIGINT.getDefaultSQLTypeDefinition()));
		column.setAutoIncrement(true);
		column.setUnique(true);
		column.setNotNull(true);
		column.setParent(table);
		return column;
	}

	/**
	 * @return the column a new table starts with (its key)
	 */
	public static DatabaseColumn createColumn(DatabaseTable table) {
		return createIdColumn(table);
	}

	/**
	 * Puts a new element in the model's scope (the model is its parent until it is added somewhere).
	 */
	public static void assignModel(AbstractModelElement element, Model model) {
		element.setParent(model);
	}

	public static <T> T createElement(Class<T> type, Object container) {
		T element = createElement(type);
		if (container instanceof IContainer && element instanceof AbstractModelElement) {
			String baseName = StringUtilities.toLowerCaseFirstLetter(element.getClass().getSimpleName());
			((AbstractModelElement) element).setName(((IContainer) container).getFreeElementName(baseName));
		}
		return element;
	}
}
