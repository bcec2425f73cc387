/*
 * Runs an ordered list of commands as one command, where execute and redo go forward through the
 * list and undo goes backward. Null commands are dropped as they are added. The models it reports
 * are the union of its commands' models.
 */
package com.miremex.objectmodel.commands;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * Several commands done as one: executed and redone in order, undone in reverse order.
 */
public class CompoundCommand implements ICommand {

    private final List<ICommand> commands = new ArrayList<>();
    private String name;

    public CompoundCommand() {
    }

    public CompoundCommand(String name) {
        this.name = name;
    }

    public CompoundCommand(ICommand[] commands) {
        this.commands.addAll(Arrays.asList(commands));
    }

    public CompoundCommand(String name, ICommand... commands) {
        this(name, Arrays.asList(commands));
    }

    public CompoundCommand(String name, Collection<? extends ICommand> commands) {
        this.name = name;
        addCommands(commands);
    }

    public void addCommand(ICommand command) {
        if (command != null) {
            commands.add(command);
        }
    }

    public void addCommands(Collection<? extends ICommand> commands) {
        for (ICommand command : commands) {
            addCommand(command);
        }
    }

    public void addAll(Collection<? extends ICommand> commands) {
        addCommands(commands);
    }

    public List<ICommand> getCommands() {
        // Returns the field itself, not a copy, so a change made through this list changes what
        // the command runs.
        return commands;
    }

    public boolean isEmpty() {
        return commands.isEmpty();
    }

    @Override
    public void execute() {
        for (ICommand command : commands) {
            command.execute();
        }
    }

    @Override
    public void undo() {
        // Backward, so with A then B, B is undone first and A is then undone from the state it
        // left.
        for (int i = commands.size() - 1; i >= 0; i--) {
            commands.get(i).undo();
        }
    }

    @Override
    public void redo() {
        for (ICommand command : commands) {
            command.redo();
        }
    }

    /**
     * @return the name given, else the name of the only command, else an empty string
     */
    @Override
    public String getCommandName() {
        if (name != null) {
            return name;
        }
        return commands.size() == 1 ? commands.get(0).getCommandName() : "";
    }

    @Override
    public java.util.Set<com.miremex.objectmodel.elements.OMModel> getModels() {
        // A LinkedHashSet keeps a model reported by several commands once, in the order in which
        // the models first appear.
        java.util.Set<com.miremex.objectmodel.elements.OMModel> models = new java.util.LinkedHashSet<>();
        for (ICommand command : commands) {
            models.addAll(command.getModels());
        }
        return models;
    }
}
