package com.miremex.objectmodel.support.indication;

import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.IReadContainer;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMJavaClass;
import com.miremex.objectmodel.elements.graphical.variables.PlainVariable;
import com.miremex.objectmodel.elements.graphical.variables.Variable;

import java.io.Serializable;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jdt.core.IJavaModelMarker;

/**
 * Keeps the indicator the editors show as the current place (e.g. the text to select after an
 * element is made, or a found reference).
 */
public class IndicatorManager {

    private static Indicator activeIndicator;

    private static final IndicatorManager INSTANCE = new IndicatorManager();

    private IndicatorManager() {
    }

    /** The workspace's indicator manager. */
    public static IndicatorManager getInstance() {
        return INSTANCE;
    }

    /**
     * Checks every element of a model as it is opened: each name must be a Java identifier that no
     * other element of its container has.
     * @return the problems found, empty for a sound model
     */
    public List<IStatus> validateWholeModelOnOpen(Model model) {
        List<IStatus> problems = new ArrayList<>();
        validate(model, problems);
        return problems;
    }

    /**
     * Reads the Java problems the compiler left on the model's build project.
     * @return whether the build has no errors
     */
    public static boolean updateJavaIndicators(Model model) {
        try {
            for (IMarker problem : model.getEclipseProjectForBuild().findMarkers(IJavaModelMarker.JAVA_MODEL_PROBLEM_MARKER, true, IResource.DEPTH_INFINITE)) {
                if (problem.getAttribute(IMarker.SEVERITY, IMarker.SEVERITY_INFO) == IMarker.SEVERITY_ERROR) {
                    return false;
                }
            }
            return true;
        } catch (CoreException e) {
            return false;
        }
    }

    private static void validate(IReadContainer<?> container, List<IStatus> problems) {
        for (OMAbstractModelElement child : container.getChildren()) {
            IStatus status = ElementNameValidation.elementNameValidation(child.getName(), child, container);
            if (!status.isOK()) {
                problems.add(status);
            }
            if (child instanceof IReadContainer<?> inner) {
                validate(inner, problems);
            }
        }
    }

    /**
     * Checks that a snapshot can save the agent type's variables: each one that is not static holds
     * a primitive, an agent, or a class that implements Serializable (a Java class of the model
     * must say so in its text). A type that can't be found is not counted.
     * @return the number of variables whose type can't be saved
     */
    public static int validateImplementsSerializable(ActiveObjectClass aoc) {
        int problems = 0;
        for (OMAbstractModelElement child : aoc.getChildren()) {
            if (child instanceof Variable variable && !(child instanceof PlainVariable plain && plain.isStaticVariable())
                    && !isSerializable(variable.getType(), aoc.getModel())) {
                problems++;
            }
        }
        return problems;
    }

    private static boolean isSerializable(String type, Model model) {
        String name = type == null ? "" : type.replaceAll("<.*>|\\[\\]", "").trim();
        if (name.isEmpty() || name.matches("boolean|byte|char|short|int|long|float|double")) {
            return true;
        }
        if (model != null) {
            for (ActiveObjectClass agent : model.getActiveObjectClasses()) {
                if (agent.getName().equals(name)) {
                    return true;
                }
            }
            for (OMJavaClass javaClass : model.getJavaClasses()) {
                if (javaClass.getName().equals(name)) {
                    return javaClass.getText().contains("Serializable");
                }
            }
        }
        for (String qualified : new String[] { name, "java.lang." + name, "java.util." + name }) {
            try {
                return Serializable.class.isAssignableFrom(Class.forName(qualified));
            } catch (ClassNotFoundException e) {
                // try the next package
            }
        }
        return true;
    }

    /**
     * Makes the indicator the current place.
     */
    public static void setActiveIndicator(Indicator indicator) {
        activeIndicator = indicator;
    }
}
