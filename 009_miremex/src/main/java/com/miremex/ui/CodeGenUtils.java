/*
 * Holds static helpers and shared constant getters used to build stub templates: package and class
 * names for elements, parameter lists, and type names for graphical elements that may be
 * replicated. The constants are ready-made functions and predicates that templates pass as
 * getters, so each template need not write its own lambda.
 */
package com.miremex.ui;

import com.miremex.objectmodel.elements.AccessTypeEnum;
import com.miremex.objectmodel.elements.ITypedElement;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.database.OMMireMexDatabase;
import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.analysis.charts.OMAbstractChart;
import com.miremex.objectmodel.elements.graphical.controls.IReplicatable;
import com.miremex.objectmodel.elements.graphical.controls.OMControl;
import com.miremex.objectmodel.elements.graphical.shapes.OMAbstractShape;

import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Stream;

import static com.miremex.completionstub.CompletionStub.genericParamHolder;
import static com.miremex.objectmodel.elements.util.ModelUtilities.getGeneratedType;
import static com.miremex.objectmodel.elements.util.ModelUtilities.getModel;
import static com.miremex.objectmodel.elements.util.ModelUtilities.isReplicated;
import static com.miremex.ui.CodegenHelpers.createTypedElement;
import static com.miremex.ui.ModelCodegenUtils.getShapeClassNameWithHolder;

public class CodeGenUtils
{
    private CodeGenUtils()
    {
        // make constructor private
    }

    public static String packageNameOf(OMAbstractModelElement element)
    {
        return getModel(element).getJavaPackageName();
    }

    /**
     * The model maps to "HyperArrays" and a database to "DBDescriptor"; any other element uses its
     * own name.
     */
    public static String classNameOf(OMAbstractModelElement element)
    {
        if (element instanceof OMModel)
        {
            return "HyperArrays";
        }
        else if (element instanceof OMMireMexDatabase)
        {
            return "DBDescriptor";
        }

        return element.getName();
    }

    /**
     * Appends "type name," for each argument and then drops the last comma, but only when
     * something was added, so an empty stream leaves the builder untouched; two arguments int n
     * and double x give "int n,double x" with no space after the comma.
     */
    public static void appendGeneratedParams(StringBuilder generator, Stream<? extends ITypedElement> arguments)
    {
        int oldSize = generator.length();
        arguments.forEach(a ->
            generator.append(getGeneratedType(a)).append(' ').append(a.getName()).append(','));
        if (generator.length() != oldSize)
        {
            generator.setLength(generator.length() - 1);
        }
    }

    public static String shapeName(OMAbstractShape shape)
    {
        return replicatedName(shape);
    }

    public static String controlName(OMControl control)
    {
        return replicatedName(control);
    }

    public static String chartName(OMAbstractChart chart)
    {
        return replicatedName(chart);
    }

    /**
     * Shapes, controls and charts share this rule: the class name is built with the generic
     * parameter holder, and a replicated element's type is wrapped, so a name N becomes
     * "ReplicatedShape<N>".
     */
    private static <T extends OMAbstractGraphicalElement & IReplicatable> String replicatedName(T shape)
    {
        String name = getShapeClassNameWithHolder(shape, genericParamHolder);
        if (isReplicated(shape))
        {
            name = "ReplicatedShape<" + name + ">";
        }

        return name;
    }

    /**
     * Constant getters and predicates shared by the templates; alwaysTrueAny accepts any Object,
     * while the others take model elements.
     */
    public static final Predicate<Object> alwaysTrueAny = e -> true;
    public static final Predicate<OMAbstractModelElement> alwaysFalse = e -> false;
    public static final Predicate<OMAbstractModelElement> alwaysTrue = e -> true;
    public static final Function<OMAbstractModelElement, AccessTypeEnum> publicAccessGetter = e -> AccessTypeEnum.publicAccess;
    public static final Function<OMAbstractModelElement, AccessTypeEnum> protectedAccessGetter = e -> AccessTypeEnum.protectedAccess;
    public static final Function<OMAbstractModelElement, String> voidTypeGetter = e -> "void";
    public static final Function<OMAbstractModelElement, String> booleanTypeGetter = e -> "boolean";
    public static final Function<OMAbstractModelElement, String> doubleTypeGetter = e -> "double";
    public static final Function<OMAbstractModelElement, String> intTypeGetter = e -> "int";
    public static final Function<OMAbstractModelElement, String> nullStringGetter = e ->  null;
    public static final Function<OMAbstractModelElement, Stream<? extends ITypedElement>> noChildrenGetter = e -> Stream.empty();
    /**
     * A typed element built from "Engine" and "engine" through createTypedElement.
     */
    public static final ITypedElement engineElement = createTypedElement("Engine", "engine");
    public static final Function<OMAbstractModelElement, String> noDefaultGetter = e -> null;
    /**
     * Method body text whose generated method throws UnsupportedOperationException when called.
     */
    public static final String unsupportedBody = " { throw new UnsupportedOperationException(); }";
}
