/*
 * Static helpers that turn tree selections into run-configuration inputs and outputs and back.
 * Each selection is first flattened to its leaf IRCNode elements. The leaves are then filtered to
 * IInput or IOutput model elements that the configuration does not reference yet (for adding) or
 * already references (for removing). Changes are wrapped in commands and executed on the workspace
 * command stack, whose property events the listener aggregator turns into editor refreshes. The
 * resource filter is also used by the tree's decorating provider to grey out resources.
 */
package com.miremex.views.runconfiguration;

import com.miremex.objectmodel.commands.ALObservableListCommandFactory;
import com.miremex.objectmodel.commands.CompoundCommand;
import com.miremex.objectmodel.commands.ICommand;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.MiremexWorkspace;
import com.miremex.objectmodel.elements.cloud.IInput;
import com.miremex.objectmodel.elements.cloud.IOutput;
import com.miremex.objectmodel.elements.cloud.IRCNode;
import com.miremex.objectmodel.elements.cloud.Output;
import com.miremex.objectmodel.elements.cloud.RunConfiguration;
import com.miremex.objectmodel.elements.cloud.RunConfigurationInput;
import com.miremex.objectmodel.elements.cloud.RunConfigurationOutput;
import com.miremex.objectmodel.elements.graphical.variables.Parameter;
import com.miremex.objectmodel.elements.resources.Resource;
import com.miremex.objectmodel.elements.units.UnitType;
import com.miremex.objectmodel.support.cloud.RunConfigurationUtils;
import com.miremex.ui.ButtonStrings;
import com.miremex.ui.UiStrings;
import com.miremex.util.ErrorHandlingUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class RunConfigurationEditorUtils {
    /**
     * A resource may become an input only if it exists, is in use, has a relative path and its
     * file name does not start with "..".
     */
    public static Predicate<Resource> resourcesAllowedToInputFilter = (r) -> {
        return r.isExists() && !r.isUnused() && !r.isAbsolute() && !r.getFileName().startsWith("..");
    };

    public static final String[] INPUT_NAMES = { "Parameter", "ResourceOK" };
    public static final String[] OUTPUT_NAMES = { "Output", "AnalysisPalette" };

    /**
     * Adds the provided elements into run configuration. Filters the provided elements so only valid can go into the model.
     *
     * @param configuration configuration where elements will be added
     * @param elements elements to add
     * @return index of the first added element in the configuration or -1 if no changes were made
     */
    public static int addElements(RunConfiguration configuration, List<?> elements) {
        // Disallowed resources are filtered out of the inputs before the command is built. If that
        // leaves no inputs, an error dialog is shown and nothing at all is added, not even the
        // outputs in the same selection.
        IInput[] inputsToAdd = getInputsToAdd(configuration, elements);
        if (inputsToAdd.length > 0) {
            List elementsForInput = getElementsForInput(Arrays.asList(inputsToAdd));
            if (elementsForInput.isEmpty()) {
                ErrorHandlingUtils.showErrorDialog(UiStrings.NO_ALLOWED_INPUTS_ERROR);
                return -1;
            }
            inputsToAdd = new IInput[elementsForInput.size()];
            elementsForInput.toArray(inputsToAdd);
        }

        // Inputs and outputs go into one compound command so that a single execution adds both.
        CompoundCommand command = new CompoundCommand();
        if (inputsToAdd.length > 0) {
            command.addCommand(RunConfigurationUtils.createAddInputsCommand(configuration, inputsToAdd));
        }

        IOutput[] outputsToAdd = getOutputsToAdd(configuration, elements);
        // Captured before execution: this is the index in the outputs list where the new outputs
        // start.
        int firstOutputOriginalIndex = configuration.getOutputsList().size();
        if (outputsToAdd.length > 0) {
            command.addCommand(RunConfigurationUtils.createAddOutputsCommand(configuration, firstOutputOriginalIndex, outputsToAdd));
        }

        if (command.isEmpty()) {
            return -1;
        }

        MiremexWorkspace.getCommandStack().execute(command);

        // The result uses one combined index with inputs first. Example: with 4 inputs and 3
        // outputs and only outputs added, the result is 4 + 3 = 7, meaning the first new output
        // sits at position 3 of the outputs list.
        if (inputsToAdd.length > 0) {
            return getIndexOfFirstAddedInput(configuration, inputsToAdd);
        } else {
            return configuration.getInputsList().size() + firstOutputOriginalIndex;
        }
    }

    /**
     * For a list, true when at least one leaf would be newly added. For a single IInput, true when
     * no resolved input reference already points to an equal element. Anything else yields false.
     */
    public static boolean isValidInput(RunConfiguration configuration, Object elementOrList) {
        if (elementOrList instanceof List) {
            if (getInputsToAdd(configuration, (List<?>) elementOrList).length > 0) {
                return true;
            }
        } else if (elementOrList instanceof IInput) {
            IInput input = (IInput) elementOrList;
            return !configuration.getInputsList().stream().filter(c -> {
                 return c.getInputReference().isResolved() &&
                         ((IInput) c.getInputReference().getElement()).equals(input);
            }).findAny().isPresent();
        }
        return false;
    }

    /**
     * Same rules as isValidInput, applied to outputs.
     */
    public static boolean isValidOutput(RunConfiguration configuration, Object elementOrList) {
        if (elementOrList instanceof List) {
            if (getOutputsToAdd(configuration, (List<?>) elementOrList).length > 0) {
                return true;
            }
        } else if (elementOrList instanceof IOutput) {
            IOutput output = (IOutput) elementOrList;
            return !configuration.getOutputsList().stream().filter(c -> {
                return c.getOutputReference().isResolved() &&  ((IOutput) c.getOutputReference().getElement()).equals(output);
            }).findAny().isPresent();
        }
        return false;
    }

    /**
     * Flattens the selection to leaf nodes and ignores non-IRCNode entries. The LinkedHashSet
     * drops duplicates, such as a leaf selected both directly and through its parent, while
     * keeping selection order.
     */
    private static Set<IRCNode> collectLeafNodes(List<?> selection) {
        Set<IRCNode> result = new LinkedHashSet<>();
        for (Object node : selection) {
            if (node instanceof IRCNode) {
                collectLeafNodes((IRCNode) node, result);
            }
        }
        return result;
    }

    /**
     * Depth-first: a node with no children is a leaf; otherwise its children are visited in order.
     */
    private static void collectLeafNodes(IRCNode node, Set<IRCNode> result) {
        if (node.getRCNodes().length == 0) {
            result.add(node);
        } else {
            for (IRCNode child : node.getRCNodes()) {
                collectLeafNodes(child, result);
            }
        }
    }

    /**
     * Keeps leaves that are both IInput and AbstractModelElement and that no existing input
     * reference points to, so repeated drops do not create duplicate entries.
     */
    public static IInput[] getInputsToAdd(RunConfiguration configuration, List<?> selection) {
        return collectLeafNodes(selection).stream()
                .filter(node -> node instanceof IInput && node instanceof AbstractModelElement
                        && !configuration.getInputsList().stream().anyMatch(c ->
                        c.getInputReference().referencesTo((AbstractModelElement) node)))
                .toArray(IInput[]::new);
    }

    public static IOutput[] getOutputsToAdd(RunConfiguration configuration, List<?> selection) {
        return collectLeafNodes(selection).stream()
                .filter(node -> node instanceof IOutput && node instanceof AbstractModelElement
                        && !configuration.getOutputsList().stream().anyMatch(c ->
                        c.getOutputReference().referencesTo((AbstractModelElement) node)))
                .toArray(IOutput[]::new);
    }

    /**
     * Returns the configuration's existing inputs whose referenced element is among the selected
     * leaves, in the configuration's order. Selected elements not in the configuration are
     * ignored.
     */
    public static List<RunConfigurationInput> getInputsToRemove(RunConfiguration configuration, List<?> selection) {
        //noinspection SuspiciousMethodCalls
        List<IInput> models = collectLeafNodes(selection).stream()
                .filter(node -> node instanceof IInput && node instanceof AbstractModelElement)
                .map(node -> (IInput) node)
                .collect(Collectors.toList());

        return configuration.getInputsList().stream()
                .filter(c -> models.contains(c.getInputReference().getElement()))
                .collect(Collectors.toList());
    }

    /**
     * Output counterpart of getInputsToRemove, with the same ordering and matching rules.
     */
    public static List<RunConfigurationOutput> getOutputsToRemove(RunConfiguration configuration, List<?> selection) {
        //noinspection SuspiciousMethodCalls
        List<IOutput> models = collectLeafNodes(selection).stream()
                .filter(node -> node instanceof IOutput && node instanceof AbstractModelElement)
                .map(node -> (IOutput) node)
                .collect(Collectors.toList());

        return configuration.getOutputsList().stream()
                .filter(c -> models.contains(c.getOutputReference().getElement()))
                .collect(Collectors.toList());
    }

    /**
     * Unresolved references show only their stored name. For a resolved Parameter, the label is
     * the name, then ": unit type, unit" when the unit type is not NONE, then the readable value
     * and PARAMETER_VALUE_SUFFIX in parentheses.
     */
    public static String getLabelForInput(RunConfigurationInput input) {
        StringBuilder builder = new StringBuilder();
        builder.append(input.getInputReference().getElementName());
        if (input.getInputReference().isResolved()) {
            IInput element = (IInput) input.getInputReference().getElement();
            if (element instanceof Parameter) {
                Parameter parameter = (Parameter) element;
                if (parameter.getUnitType() != UnitType.NONE) {
                    builder.append(": ");
                    builder.append(parameter.getUnitType().getText());
                    builder.append(", ");
                    builder.append(parameter.getUnitOfValue().getText());
                }
                builder.append(" (").append(RunConfigurationUtils.getParameterHumanReadableValue(parameter))
                        .append(" ").append(ButtonStrings.PARAMETER_VALUE_SUFFIX).append(")");
            }
        }
        return builder.toString();
    }

    /**
     * The name is qualified with the embedded object's name, or else with the parent's name unless
     * the parent is the configuration's active object class. Units are appended for an Output as
     * for parameters. A resolved element that is neither an Output nor an AbstractModelElement
     * yields an empty label.
     */
    public static String getLabelForOutput(RunConfiguration configuration, RunConfigurationOutput output) {
        StringBuilder builder = new StringBuilder();
        if (output.getOutputReference().isResolved()) {
            IOutput element = (IOutput) output.getOutputReference().getElement();
            if (element instanceof Output) {
                Output out = (Output)element;
                if (out.getEmbeddedObjectReference() != null) {
                    builder.append(out.getEmbeddedObjectReference().getElementName()).append(".");
                } else if (out.getParent() != null && !(out.getParent() == configuration.getActiveObjectClass())) {
                    builder.append(out.getParent().getName()).append(".");
                }

                builder.append(out.getName());
                if (out.getUnitType() != UnitType.NONE) {
                    builder.append(": ");
                    builder.append(out.getUnitType().getText());
                    builder.append(", ");
                    builder.append(out.getUnitOfValue().getText());
                }
            } else if (element instanceof AbstractModelElement) {
                AbstractModelElement modelElement = (AbstractModelElement)element;
                AbstractModelElement parent = modelElement.getParent();
                if (parent != null && !(parent == configuration.getActiveObjectClass())) {
                    builder.append(parent.getName()).append(".");
                }
                builder.append(modelElement.getName());
            }
        } else {
            builder.append(output.getOutputReference().getElementName());
        }
        return builder.toString();
    }

    /**
     * Builds each list's replacement as a copy of the current list minus the removed entries, then
     * replaces both lists in one compound command. The property names are the ones the listener
     * aggregator reacts to. Empty removal lists still replace the lists with unchanged copies.
     */
    public static void removeElements(RunConfiguration configuration, List<RunConfigurationInput> inputsToRemove, List<RunConfigurationOutput> outputsToRemove) {
        List<RunConfigurationInput> inputsFiltered = new ArrayList<>(configuration.getInputsList());
        inputsFiltered.removeAll(inputsToRemove);
        ICommand inputRemoveCommand = new ALObservableListCommandFactory(configuration, "INPUTS_REFERENCES")
                .createReplaceAllCommand(() -> inputsFiltered);

        List<RunConfigurationOutput> outputsFiltered = new ArrayList<>(configuration.getOutputsList());
        outputsFiltered.removeAll(outputsToRemove);
        ICommand outputRemoveCommand = new ALObservableListCommandFactory(configuration, "OUTPUT_REFERENCES")
                .createReplaceAllCommand(() -> outputsFiltered);
        MiremexWorkspace.getCommandStack().execute(new CompoundCommand(new ICommand[] { inputRemoveCommand, outputRemoveCommand }));
    }

    /**
     * Matches by identity against the first added input. That input must already be in the list;
     * otherwise get throws NoSuchElementException.
     */
    public static int getIndexOfFirstAddedInput(RunConfiguration configuration, IInput[] addedInputs) {
        //noinspection OptionalGetWithoutIsPresent
        return configuration.getInputsList().indexOf(configuration.getInputsList().stream()
                .filter(c -> c.getInputReference().getElement() == addedInputs[0])
                .findFirst().get());
    }

    /**
     * True when the input filter keeps every element, that is, when the list holds no disallowed
     * resource.
     */
    public static boolean isAllElementsAllowed(List<?> models) {
        if (getElementsForInput(models).size() == models.size()) {
            return true;
        }
        return false;
    }

    /**
     * Returns the same list instance when it holds no Resource. Otherwise it returns a new list in
     * the same order, where non-resources pass and resources must satisfy
     * resourcesAllowedToInputFilter.
     */
    public static List<?> getElementsForInput(List<?> models) {
        if (models.stream().allMatch(o -> !(o instanceof Resource))) {
            return models;
        }

        return models.stream().filter(o -> {
            if (!(o instanceof Resource))
                return true;
            Resource resource = (Resource) o;
            if (resourcesAllowedToInputFilter.test(resource))
                return true;
            return false;
        }).collect(Collectors.toList());
    }
}
