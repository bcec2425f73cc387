/*
 * Writes the start of a generated Java file: the package line, the generated imports for the
 * element's model and type, static imports for experiment classes, and, for generated classes, the
 * user's own import text between two import markers.
 */
package com.miremex.ui;

import com.miremex.objectmodel.elements.IGeneratedClass;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.experiment.OMCustomExperiment;
import com.miremex.objectmodel.elements.experiment.OMRLExperiment;
import com.miremex.objectmodel.elements.experiment.OMTestExperiment;
import com.miremex.objectmodel.elements.util.ModelUtilities;

import java.util.Objects;
import java.util.function.Function;

import static com.miremex.ui.CodeSection.IMPORTS;
import static com.miremex.ui.CodegenHelpers.LINE_BREAK;
import static com.miremex.ui.CodegenHelpers.NEWLINE;

public class FileHeaderTemplate<T extends OMAbstractModelElement> extends ElementDescriber<T>
{
    /**
     * A template that writes "package package.name;" followed by class name and imports
     * to the beginning of the generated Java file
     */
    public FileHeaderTemplate(
        Function<? super T, String> typeNameGetter,
        Function<? super T, String> packageGetter)
    {
        // Both getters are required at construction, so a missing one fails here rather than
        // during write.
        this.typeNameGetter = Objects.requireNonNull(typeNameGetter);
        this.packageGetter = Objects.requireNonNull(packageGetter);
    }

    @Override
    protected void write(T element, StringBuilder target, CodeWriter<OMAbstractModelElement> codeWriter)
    {
        String packageName = packageGetter.apply(element);
        // A null package name leaves out both the package line and the blank line after it.
        if (packageName != null)
        {
            writePackage(target, packageName);
        }

        String typeName = typeNameGetter.apply(element);
        target.append(nameResolver.generateImports(ModelUtilities.getModel(element), typeName));
        target.append(NEWLINE);

        // All three experiment kinds get the static Utilities import; only custom experiments also
        // import createOptimization.
        if (element instanceof OMCustomExperiment
            || element instanceof OMRLExperiment
            || element instanceof OMTestExperiment)
        {
            target.append("import static com.miremex.engine.Utilities.*;").append(NEWLINE);
        }
        if (element instanceof OMCustomExperiment)
        {
            target.append("import static com.miremex.engine.ExperimentOptimization.createOptimization;").append(NEWLINE);
        }
        if (element instanceof IGeneratedClass)
        {
            // The user's import text sits between two copies of the IMPORTS marker; null text is
            // written as empty, followed by a space and a line break.
            IMPORTS.getTemplate().write(element, target, codeWriter);
            String srcImports =  ((IGeneratedClass)element).getImportText();
            target.append(srcImports == null ? "" :srcImports)
                .append(" ").append(LINE_BREAK);
            IMPORTS.getTemplate().write(element, target, codeWriter);
        }

    }

    /**
     * Ends with a blank line after the package statement.
     */
    public static void writePackage(StringBuilder target, String packageName)
    {
        target.append("package ").append(packageName).append(";").append(NEWLINE);
        target.append(NEWLINE);
    }


    private final Function<? super T, String> typeNameGetter;
    private final Function<? super T, String> packageGetter;


    /**
     * One imports generator shared by every instance.
     */
    private static final ImportsGenerator nameResolver = new ImportsGenerator();
}
