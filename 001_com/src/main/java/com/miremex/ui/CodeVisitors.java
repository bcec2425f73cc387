package com.miremex.ui;

import com.miremex.codefield.CodeFieldInfo;
import com.miremex.codefield.CodeProcessingUtils;
import com.miremex.codefield.CodeProcessingUtils.ALMethod;
import com.miremex.codefield.CodeProcessingUtils.ICodeFieldVisitor;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMParamValue;
import com.miremex.objectmodel.elements.ParamValue;
import com.miremex.objectmodel.metadata.annotation.CodeKind;

import java.lang.reflect.InvocationTargetException;

/**
 * Visits the Java code properties of a model element and of its children: the element's code
 * fields and its parameter values, as {@link CodeProcessingUtils#visitCodeFieldsDeep} finds them.
 */
public final class CodeVisitors {

	private CodeVisitors() {
	}

	/** Reads (or writes) a code property of an element */
	public interface ElementGetter {
		Object invoke(AbstractModelElement element) throws IllegalAccessException, InvocationTargetException;
	}

	/** Visitor of code properties; a false result stops the traversal */
	public interface CodeVisitor {
		boolean visit(AbstractModelElement element, String propertyName, CodeKind type, ElementGetter getter,
				ElementGetter setter);

		boolean visit(AbstractModelElement element, String propertyName, CodeKind type, ParamValue value);
	}

	/**
	 * Visits the code properties of the element and all its children.
	 * @return false if the visitor stopped the traversal
	 */
	public static boolean visit(AbstractModelElement element, CodeVisitor visitor) {
		return CodeProcessingUtils.visitCodeFieldsDeep(element, new ICodeFieldVisitor() {
			@Override
			public boolean visit(OMAbstractModelElement e, String field, CodeFieldInfo info, ALMethod getter,
					ALMethod setter) {
				if (!(e instanceof AbstractModelElement))
					return true;
				return visitor.visit((AbstractModelElement) e, field, info != null ? info.getCodeKind() : CodeKind.UNKNOWN,
						getter == null ? null : getter::invoke, setter == null ? null : setter::invoke);
			}

			@Override
			public boolean visit(OMAbstractModelElement e, String prefix, OMParamValue paramValue) {
				if (!(e instanceof AbstractModelElement) || !(paramValue instanceof ParamValue))
					return true;
				return visitor.visit((AbstractModelElement) e, prefix, getCodeKind(paramValue), (ParamValue) paramValue);
			}
		});
	}
}
