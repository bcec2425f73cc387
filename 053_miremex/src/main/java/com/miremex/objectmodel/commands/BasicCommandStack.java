/*
 * Keeps done commands on an undo deque and undone ones on a redo deque, moving each command from
 * one to the other as undo and redo run it. Around every run, each listener gets startExecution
 * before and endExecution after, even when the command throws; stackChanged follows each change of
 * the deques.
 */
package com.miremex.objectmodel.commands;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.function.Predicate;

/**
 * A command stack: commands executed through it can be undone and redone.
 */
public class BasicCommandStack<C extends IBasicCommand> implements ICommandStack<C> {

    private final Deque<C> undoStack = new ArrayDeque<>();
    private final Deque<C> redoStack = new ArrayDeque<>();
    private final List<ICommandStackListener> listeners = new ArrayList<>();

    @Override
    public void execute(C command) {
        fireStart();
        try {
            command.execute();
        } finally {
            fireEnd();
        }
        // Pushed only after the command has returned: a command that throws leaves both deques as
        // they were, and the exception still reaches the caller.
        undoStack.push(command);
        // A new change ends the redo history: after undoing A and then executing B, A can no
        // longer be redone.
        redoStack.clear();
        notifyStackChanged();
    }

    @Override
    public void undo() {
        if (!canUndo()) {
            return;
        }
        C command = undoStack.pop();
        fireStart();
        try {
            command.undo();
        } finally {
            fireEnd();
        }
        redoStack.push(command);
        notifyStackChanged();
    }

    @Override
    public void redo() {
        if (!canRedo()) {
            return;
        }
        C command = redoStack.pop();
        fireStart();
        try {
            command.redo();
        } finally {
            fireEnd();
        }
        undoStack.push(command);
        notifyStackChanged();
    }

    @Override
    public boolean canUndo() {
        return !undoStack.isEmpty();
    }

    @Override
    public boolean canRedo() {
        return !redoStack.isEmpty();
    }

    @Override
    public C getUndoCommand() {
        return undoStack.peek();
    }

    @Override
    public C getRedoCommand() {
        return redoStack.peek();
    }

    @Override
    public void clearStack() {
        undoStack.clear();
        redoStack.clear();
        notifyStackChanged();
    }

    @Override
    public void clearStack(Predicate<? super C> filter) {
        undoStack.removeIf(filter);
        redoStack.removeIf(filter);
        notifyStackChanged();
    }

    @Override
    public void addCommandStackListener(ICommandStackListener listener) {
        // A listener added twice is stored once, so it is told once for each event.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public void removeCommandStackListener(ICommandStackListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void notifyStackChanged() {
        // Iterates over a copy, so a listener may add or remove listeners while it is being told
        // without breaking the loop.
        for (ICommandStackListener l : new ArrayList<>(listeners)) {
            l.stackChanged();
        }
    }

    private void fireStart() {
        for (ICommandStackListener l : new ArrayList<>(listeners)) {
            l.startExecution();
        }
    }

    private void fireEnd() {
        for (ICommandStackListener l : new ArrayList<>(listeners)) {
            l.endExecution();
        }
    }
}
