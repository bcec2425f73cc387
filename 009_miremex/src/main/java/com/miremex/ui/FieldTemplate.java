package com.miremex.ui;

import com.miremex.objectmodel.elements.AccessTypeEnum;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.util.ModelUtilities;

import java.util.function.Function;
import java.util.function.Predicate;

import static com.miremex.ui.CodegenHelpers.NEWLINE;

/**
 * {@link CodeWriter} to write field code from a given {@link OMAbstractModelElement}.
 *
 * It can be configured to write various field modifiers with getters that return appropriate values
 * for the elements it receives
 */
public class FieldTemplate<T extends OMAbstractModelElement> extends ElementDescriber<T>
{
    /**
     * Create a template that uses the provided getters to configure fields it writes
     *
     * @param typeGetter - getter for field type
     * @param accessGetter - getter that returns public/protected/private
     */
    public FieldTemplate(
        Function<? super T, String> typeGetter,
        Function<? super T, AccessTypeEnum> accessGetter)
    {
        this.typeGetter = typeGetter;
        this.accessGetter = accessGetter;
    }

    /**
     * Writes one declaration, optionally preceded by an annotation line. The order is access,
     * static, final, type, name, then an initializer only for final fields. Example: "public
     * static final int x = " followed by the default for "int".
     */
    @Override
    protected void write(
        T element,
        StringBuilder destination,
        CodeWriter<OMAbstractModelElement> codeWriter)
    {
        // The annotation goes on its own line, before any modifiers.
        if (internalApi)
        {
            destination.append("@MireMexInternalCodegenAPI").append(NEWLINE);
        }
        AccessTypeEnum access = accessGetter.apply(element);
        // defaultAccess writes no keyword, which leaves the field package-private. Other values
        // are written in their string form.
        if (access != AccessTypeEnum.defaultAccess)
        {
            destination.append(access).append(' ');
        }
        if (staticTest.test(element))
        {
            destination.append("static ");
        }
        boolean finalField = finalTest.test(element);
        if (finalField)
        {
            destination.append("final ");
        }
        // The type is kept in a local because the final-field initializer needs the same type to
        // choose its default value.
        String fieldType = typeGetter.apply(element);
        destination.append(fieldType).append(' ');
        destination.append(nameGetter.apply(element));
        if (finalField)
        {
            // must initialize final field with some value to make javac happy
            // we don't bother with the actual primitive constant values provided in Java
            destination.append(" = ").append(ModelUtilities.getJavaDefaultValue(fieldType));
        }
        destination.append(";").append(NEWLINE);
    }

    /**
     * Set getter for field name. Override may be useful if you're writing a field for a companion
     * element rather then the element itself
     */
    @Override
    public FieldTemplate<T> useDescription()
    {
        super.useDescription();
        return this;
    }

    public FieldTemplate<T> setNameGetter(Function<? super T, String> nameGetter)
    {
        this.nameGetter = nameGetter;
        return this;
    }

    /**
     * Without this setter a field is never static.
     */
    public FieldTemplate<T> setStaticTest(Predicate<? super T> staticTest)
    {
        this.staticTest = staticTest;
        return this;
    }

    /**
     * A final field also gets an initializer. Without this setter a field is never final.
     */
    public FieldTemplate<T> setFinalTest(Predicate<? super T> finalTest)
    {
        this.finalTest = finalTest;
        return this;
    }

    /**
     * Mark field with {@link MireMexInternalCodegenAPI}
     */
    public FieldTemplate<T> markInternalApi()
    {
        internalApi = true;
        return this;
    }

    private Function<? super T, String> typeGetter;
    private Function<? super T, AccessTypeEnum> accessGetter;
    private Function<? super T, String> nameGetter = OMAbstractModelElement::getName;
    private Predicate<? super T> staticTest = CodeGenUtils.alwaysFalse;
    private Predicate<? super T> finalTest = CodeGenUtils.alwaysFalse;
    private boolean internalApi = false;
}
