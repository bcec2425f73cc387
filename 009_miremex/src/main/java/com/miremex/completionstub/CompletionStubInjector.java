package com.miremex.completionstub;

import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.util.ModelUtilities;

/**
 * Services for inject code completion stub into provided code.
 */
public interface CompletionStubInjector {
	/**
	 * Injects code completion stub for provided model element into a specified kind of code,
	 * taking the code from the element property with the given name.
	 * <p>
	 * Place of code changing in provided code executor could be obtained from {@link CompletionInjection#getOffset()} and {@link CompletionInjection#getLength()} of returned result.
	 *
	 * @param codeKind            code kind to inject stub into
	 * @param executor            model element to inject completion stub for
	 * @param propertyName        name of property to inject code into
	 * @return injected code and metadata
	 */
	default CompletionInjection inject(final String codeKind, final OMAbstractModelElement executor, final String propertyName) {
		// The value is read from the element by property name, then its code text is extracted.
		// Both lookups go through ModelUtilities, with no checks here.
		Object prop = ModelUtilities.getPropertyValue(executor, propertyName);
		String code = ModelUtilities.getCodeValue(prop);

		// Implementations supply only the four-argument form; this default fills in the element's
		// own code. Offset and length in the result then refer to getFullCode, not to this input
		// text.
		return inject(codeKind, executor, propertyName, code);
	}
	/**
	 * Injects code completion stub for provided model element into a specified kind of provided code.
	 * <p>
	 * Place of code changing in provided code executor could be obtained from {@link CompletionInjection#getOffset()} and {@link CompletionInjection#getLength()} of returned result.
	 *
	 * @param codeKind            code kind to inject stub into
	 * @param executor            model element to inject completion stub for
	 * @param propertyName        name of property to inject code into
	 * @param code                code to inject stub into
	 * @return injected code and metadata
	 */
	CompletionInjection inject(String codeKind, OMAbstractModelElement executor, String propertyName, String code);
}
