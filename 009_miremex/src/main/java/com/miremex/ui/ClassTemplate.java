/*
 * Writes a public class declaration for a model element, with optional static and abstract
 * modifiers, type parameters, superclass and interfaces, each taken from a configurable getter or
 * predicate. The setters return this, so a template is built by chaining them after the
 * constructor. In write, the header and a serialVersionUID field come first, then each inner
 * element is handed to the writer passed in, then every sub-template writes the same element, and
 * a closing brace ends the text.
 */
package com.miremex.ui;

import com.miremex.objectmodel.elements.OMAbstractModelElement;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Stream;

import static com.miremex.ui.CodeGenUtils.alwaysFalse;
import static com.miremex.ui.CodegenHelpers.NEWLINE;

public class ClassTemplate<T extends OMAbstractModelElement> extends ElementDescriber<T>
{
    /**
     * Create a template for the stub class with empty body. Use other methods of this instance to
     * configure various aspects of the stub
     */
    public ClassTemplate()
    {

    }

    /**
     * Overridden only to narrow the return type, so chained calls can still reach the
     * ClassTemplate setters.
     */
    @Override
    public ClassTemplate<T> useDescription()
    {
        super.useDescription();
        return this;
    }

    public ClassTemplate<T> setNameGetter(Function<? super T, String> nameGetter)
    {
        this.nameGetter = nameGetter;
        return this;
    }

    public Function<? super T, String> getNameGetter()
    {
        return nameGetter;
    }

    public ClassTemplate<T> setTypeParamsGetter(Function<? super T, String> typeParamsGetter)
    {
        this.typeParamsGetter = typeParamsGetter;
        return this;
    }

    public ClassTemplate<T> setSuperclassGetter(Function<? super T, String> superclassGetter)
    {
        this.superclassGetter = superclassGetter;
        return this;
    }

    public ClassTemplate<T> setInterfacesGetter(Function<? super T, String> interfacesGetter)
    {
        this.interfacesGetter = interfacesGetter;
        return this;
    }

    /**
     * Inner elements are not written by this template; write passes them one by one to the writer
     * it was given, so each is written by whatever that writer picks for it.
     */
    public ClassTemplate<T> setInnerElementsGetter(Function<? super T, Stream<? extends OMAbstractModelElement>> innterElementsGetter)
    {
        this.innerElementsGetter = innterElementsGetter;
        return this;
    }

    /**
     * Replaces any earlier sub-templates; the list is a fixed-size view over the given array.
     */
    @SafeVarargs
    public final ClassTemplate<T> setSubTemplates(CodeWriter<? super T>... subTemplates)
    {
        this.subTemplates = Arrays.asList(subTemplates);
        return this;
    }

    public ClassTemplate<T> setStaticTest(Predicate<? super T> staticTest)
    {
        this.staticTest = staticTest;
        return this;
    }

    public ClassTemplate<T> setAbstractTest(Predicate<? super T> abstractTest)
    {
        this.abstractTest = abstractTest;
        return this;
    }

    @Override
    protected void write(
        T element,
        StringBuilder destination,
        CodeWriter<OMAbstractModelElement> codeWriter)
    {
        final String name = nameGetter.apply(element);
        destination.append("public ");
        if (staticTest.test(element))
        {
            destination.append("static ");
        }
        if (abstractTest.test(element))
        {
            destination.append("abstract ");
        }
        destination.append("class ").append(name);
        String typeParams = typeParamsGetter.apply(element);
        // Null and blank results both leave the part out: type params "K, V" give "class Name<K,
        // V>", while "" gives just "class Name".
        if (typeParams != null && !typeParams.isBlank())
        {
            destination.append('<').append(typeParams).append('>');
        }
        String superClass = superclassGetter.apply(element);
        if (superClass != null && !superClass.isBlank())
        {
            destination.append(" extends ").append(superClass);
        }
        String interfaces = interfacesGetter.apply(element);
        if (interfaces != null && !interfaces.isBlank())
        {
            destination.append(" implements ").append(interfaces);
        }
        destination.append(" {").append(NEWLINE);
        destination.append(NEWLINE);
        // Written for every class, whatever the element, before any inner code.
        destination.append("private static final long serialVersionUID = 1L;").append(NEWLINE);
        innerElementsGetter.apply(element)
            .forEach(i -> codeWriter.write(i, destination, codeWriter));
        // Sub-templates run after the inner elements and receive the class element itself, so
        // their output lands at the end of the class body.
        subTemplates.forEach(t -> t.write(element, destination, codeWriter));
        destination.append(NEWLINE);
        destination.append("}").append(NEWLINE);
   }


    /**
     * The defaults give a plain non-static, non-abstract class named after the element, with no
     * type parameters, supertypes, inner elements or sub-templates.
     */
    private List<CodeWriter<? super T>> subTemplates = Collections.emptyList();
    private Function<? super T, String> nameGetter = OMAbstractModelElement::getName;
    private Function<? super T, String> typeParamsGetter = e -> null;
    private Function<? super T, String> superclassGetter = e -> null;
    private Function<? super T, String> interfacesGetter = e ->  null;
    private Function<? super T, Stream<? extends OMAbstractModelElement>> innerElementsGetter = e -> Stream.empty();
    private Predicate<? super T> staticTest = alwaysFalse;
    private Predicate<? super T> abstractTest = alwaysFalse;
}
