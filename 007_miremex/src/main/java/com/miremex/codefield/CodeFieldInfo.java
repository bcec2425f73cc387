/*
 * Describes one code field: its code kind, a return type resolved per model element, fixed
 * arguments, and per-element functions for static context and custom arguments. The two functions
 * start as defaults (never static, no custom arguments) and can be replaced through
 * package-private setters after construction. Each public per-element getter catches any
 * exception, logs it and returns a fallback, so callers get a value even when the element does not
 * fit.
 */
package com.miremex.codefield;

import com.miremex.objectmodel.elements.ITypedElement;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.metadata.annotation.CodeKind;
import com.miremex.util.CollectionUtils;
import com.miremex.util.Logger;

import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.function.Function;
import java.util.function.Predicate;

public class CodeFieldInfo {

	private final CodeKind											codeKind;
	/**
	 * Default answer is false for every element until setStaticPredicate replaces it.
	 */
	private Predicate<? extends OMAbstractModelElement>				staticPredicate	= element -> false;
	private final Type												returnType;
	private final List<CodeFieldArgument>							basicArguments;
	private Function<? extends OMAbstractModelElement, List<? extends ITypedElement>>	customArguments	= element -> Collections.emptyList();

	public CodeFieldInfo(CodeKind kind, Type type, List<CodeFieldArgument> arguments) {
		this.codeKind = Objects.requireNonNull(kind);
		this.returnType = Objects.requireNonNull(type);
		// A null kind, type or argument list fails here with NullPointerException.
		this.basicArguments = CollectionUtils.toUnmodifiableShallowCopy(Objects.requireNonNull(arguments));
	}

	public CodeKind getCodeKind() {
		return this.codeKind;
	}

	/** Should never crash. Logs error and returns 'false' otherwise. */
	public boolean isStaticContext(OMAbstractModelElement element) {
		try {
			// The predicate is stored with a wildcard element type and cast to accept any element;
			// if it was built for a narrower subclass, the resulting ClassCastException lands in
			// the catch below and yields false.
			return ((Predicate<OMAbstractModelElement>) this.staticPredicate).test(element);
		} catch (Exception e) {
			Logger.log(e, "Error getting 'isStatic' state for %s. Will suggest 'false' as a workaround.", element);
			return false;
		}
	}

	void setStaticPredicate(Predicate<? extends OMAbstractModelElement> predicate) {
		this.staticPredicate = Objects.requireNonNull(predicate);
	}

	public List<CodeFieldArgument> getBasicArguments() {
		return this.basicArguments;
	}

	/** Should never crash. Logs error and returns empty list otherwise. */
	public List<? extends ITypedElement> getCustomArguments(OMAbstractModelElement element) {
		try {
			// Same unchecked cast as in isStaticContext; a mismatched element type ends in the
			// empty-list fallback.
			return ((Function<OMAbstractModelElement, List<? extends ITypedElement>>) this.customArguments)
					.apply(element);
		} catch (Exception e) {
			Logger.log(e, "Error getting custom arguments for %s. Will suggest empty list as a workaround.", element);
			return Collections.emptyList();
		}
	}

	void setCustomArguments(
			Function<? extends OMAbstractModelElement, List<? extends ITypedElement>> customArguments) {
		this.customArguments = Objects.requireNonNull(customArguments);
	}

	/** Should never crash. Logs error and returns "Object" otherwise. */
	public String getReturnType(Object element) {
		try {
			// CustomCodeType wraps converter failures in RuntimeException, which is caught here; a
			// null returned by the type passes through unchanged.
			return this.returnType.getForElement(element);
		} catch (Exception e) {
			Logger.log(e, "Error getting return type for %s. Will suggest Object as a workaround.", element);
			return "Object";
		}
	}

	@Override
	public String toString() {
		return "CodeFieldInfo [codeKind=" + this.codeKind + ", returnType=" + this.returnType + ", arguments="
				+ this.basicArguments + "]";
	}

}
