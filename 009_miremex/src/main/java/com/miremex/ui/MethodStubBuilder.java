/*
 * Writes the text of one Java method declaration for a model element. Each part of the declaration
 * comes from a per-element function, set in the constructor or through chained setters. Every
 * setter returns this, so a builder is configured in one expression and then driven by the
 * inherited ElementDescriber code, which calls write. By default the builder uses the element's
 * name, makes the method non-static and gives it no body.
 */
package com.miremex.ui;

import com.miremex.objectmodel.elements.AccessTypeEnum;
import com.miremex.objectmodel.elements.ITypedElement;
import com.miremex.objectmodel.elements.OMAbstractModelElement;

import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Stream;

public class MethodStubBuilder<T extends OMAbstractModelElement> extends ElementDescriber<T> {

    private Function<? super T, String> returnType;
    private Function<? super T, AccessTypeEnum> accessType;
    private Function<? super T, Stream<? extends ITypedElement>> parameters;
    private Function<? super T, String> name = OMAbstractModelElement::getName;
    private Predicate<? super T> staticWhen = CodeGenUtils.alwaysFalse;
    /**
     * Returning null here is what makes write emit the throwing stub body.
     */
    private Function<? super T, String> body = (ignore) -> null;
    private boolean isAbstract = false;
    private boolean isInternal = false;

    public MethodStubBuilder(Function<? super T, String> returnType,
                             Function<? super T, AccessTypeEnum> accessType,
                             Function<? super T, Stream<? extends ITypedElement>> parameters) {
        this.returnType = returnType;
        this.accessType = accessType;
        this.parameters = parameters;
    }

    /**
     * Output order is fixed: an optional annotation line, then access, abstract, static, return
     * type, name and parameter list, then a semicolon or a body, then one NEWLINE. For example,
     * with default access, return type double, name foo, no parameters written and no body, the
     * line reads double foo() { throw new UnsupportedOperationException(); }.
     */
    @Override
    protected void write(T e, StringBuilder sb, CodeWriter<OMAbstractModelElement> writer) {

        if (isInternal) {
            sb.append("@MireMexInternalCodegenAPI").append(CodegenHelpers.NEWLINE);
        }

        AccessTypeEnum a = accessType.apply(e);
        // Default access is written as no keyword; any other value is appended through its string
        // form.
        if (a != AccessTypeEnum.defaultAccess) {
            sb.append(a).append(' ');
        }
        if (isAbstract) {
            sb.append("abstract ");
        }
        if (staticWhen.test(e)) {
            sb.append("static ");
        }
        String rt = returnType.apply(e);
        // A null return type leaves the type out, so the declaration starts directly with the
        // name.
        if (rt != null) {
            sb.append(rt).append(' ');
        }
        sb.append(name.apply(e));
        sb.append('(');
        CodeGenUtils.appendGeneratedParams(sb, parameters.apply(e));
        sb.append(')');
        // An abstract method gets only a semicolon, so any body set through withBody is ignored.
        if (isAbstract) {
            sb.append(';');
        } else {
            String body = this.body.apply(e);
            if (body != null) {
                sb.append(" {").append(CodegenHelpers.NEWLINE);
                sb.append(body).append(CodegenHelpers.NEWLINE);
                sb.append("}");
            } else {
                sb.append(" { throw new UnsupportedOperationException(); }");
            }
        }
        sb.append(CodegenHelpers.NEWLINE);
    }

    public MethodStubBuilder<T> staticWhen(Predicate<? super T> isStatic) {
        this.staticWhen = isStatic;
        return this;
    }

    public MethodStubBuilder<T> named(Function<? super T, String> name) {
        this.name = name;
        return this;
    }

    public MethodStubBuilder<T> setNameGetter(Function<? super T, String> name) {
        return named(name);
    }

    /**
     * Delegates to the inherited setFilter, so only elements passing the predicate get a method
     * written.
     */
    public MethodStubBuilder<T> onlyWhen(Predicate<? super T> filter) {
        setFilter(filter);
        return this;
    }

    public MethodStubBuilder<T> withDocComment(Function<? super T, String> docComment) {
        setText(docComment);
        return this;
    }

    public MethodStubBuilder<T> makeAbstract() {
        this.isAbstract = true;
        return this;
    }

    public MethodStubBuilder<T> makeInternal() {
        this.isInternal = true;
        return this;
    }

    public MethodStubBuilder<T> withBody(Function<? super T, String> body) {
        this.body = body;
        return this;
    }
}
