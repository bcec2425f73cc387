/*
 * Renames a model element together with the references to its name in code. The static
 * createRenameOperations plans this as a list of property changes: the element's Name first. Only
 * for a rename ability that takes references along, it adds one change per code field or
 * string-code parameter value in the model whose text mentions the old name. An instance wraps the
 * command that makes those changes, passing execute, undo, redo and getModels through to it, and
 * reports only its own name.
 */
package com.miremex.objectmodel.commands;

import com.miremex.codefield.CodeFieldInfo;
import com.miremex.codefield.CodeProcessingUtils;
import com.miremex.codefield.CodeProcessingUtils.ALMethod;
import com.miremex.codefield.CodeProcessingUtils.ICodeFieldVisitor;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.IStringCodeValue;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMParamValue;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.objectmodel.elements.references.IClassReferencable;
import com.miremex.objectmodel.support.refactoring.RenameAbility;
import com.miremex.util.Logger;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.swt.widgets.Shell;

/**
 * The rename of an element with the references to it in code, undone and redone as one command
 * under the rename's name.
 */
public class RenameCommand implements ICommand {

    /** String and char literals and comments come first, so names inside them are kept. */
    private static final String SKIPPED = "\"(?:\\\\.|[^\"\\\\\\n])*\"|'(?:\\\\.|[^'\\\\\\n])*'|//[^\\n]*|/\\*.*?(?:\\*/|\\z)|";

    /**
     * Does all the work; every call except getCommandName is passed on to it.
     */
    private final ICommand command;
    private final String name;

    public RenameCommand(ICommand command, String name) {
        this.command = command;
        this.name = name;
    }

    public static String formatCommandName(AbstractModelElement element) {
        return "Rename " + element.getObjectTypeName() + " '" + element.getName() + "'"; //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * The operations renaming the element and, unless it is renamed alone, the references to it in
     * the code of its model: a class's name anywhere; a member's name inside its class, and
     * elsewhere where it follows a dot (a member of another agent, {@code main.count}).
     *
     * @param shell the window the rename was asked in (the operations are found without asking
     *        the user anything)
     */
    public static List<SimplePropertyChangeOperation> createRenameOperations(AbstractModelElement element, String newName, Shell shell) {
        List<SimplePropertyChangeOperation> operations = new ArrayList<>();
        operations.add(new SimplePropertyChangeOperation(element, "Name", newName)); //$NON-NLS-1$
        // Any other rename ability stops here, so the list holds only the Name change.
        if (RenameAbility.get(element) != RenameAbility.RENAME_WITH_REFERENCES) {
            return operations;
        }
        String quoted = Pattern.quote(element.getName());
        // Matches the whole name only: the lookarounds reject a neighbouring letter, digit,
        // underscore or $, so count is found in count++ but not in counter or my_count. DOTALL
        // lets a block comment span lines.
        Pattern bare = Pattern.compile(SKIPPED + "((?<![\\w$])" + quoted + "(?![\\w$]))", Pattern.DOTALL);
        // Matches the name only right after a dot, with any blanks between, so main.count and
        // main. count change but a lone count does not. The blanks are kept because only the name
        // inside group 1 is replaced.
        Pattern qualified = Pattern.compile(SKIPPED + "((?<=\\.)\\s*" + quoted + "(?![\\w$]))", Pattern.DOTALL);
        // The element's class, where its name is visible without a dot: the element itself if it
        // is class-referencable, else its class-referencable parent.
        OMAbstractModelElement owner = element instanceof IClassReferencable ? element : (OMAbstractModelElement) element.getClassReferencableParent();
        CodeProcessingUtils.visitCodeFieldsDeep(element.getModel(), new ICodeFieldVisitor() {
            @Override
            public boolean visit(OMAbstractModelElement e, String field, CodeFieldInfo info, ALMethod getter, ALMethod setter) {
                // Fields of other element kinds, and fields without a getter, are skipped; true is
                // returned on every path.
                if (!(e instanceof AbstractModelElement) || getter == null) {
                    return true;
                }
                try {
                    Object value = getter.invoke(e);
                    String code = ModelUtilities.getCodeValue(value);
                    String renamed = rename(code, e);
                    if (renamed != null) {
                        operations.add(new SimplePropertyChangeOperation((AbstractModelElement) e, field, ModelUtilities.setCodeValue(value, renamed)));
                    }
                } catch (InvocationTargetException ex) {
                    // A getter that throws UnsupportedOperationException just leaves its field
                    // out; any other failure is logged, and the field is left out as well.
                    if (!(ex.getTargetException() instanceof UnsupportedOperationException)) {
                        Logger.log(ex);
                    }
                } catch (IllegalAccessException ex) {
                    Logger.log(ex);
                }
                return true;
            }

            @Override
            public boolean visit(OMAbstractModelElement e, String prefix, OMParamValue paramValue) {
                // Only parameter values holding string code are searched; prefix names the
                // property the operation sets.
                if (e instanceof AbstractModelElement && paramValue.getValue() instanceof IStringCodeValue) {
                    IStringCodeValue value = (IStringCodeValue) paramValue.getValue();
                    String renamed = rename(value.getCode(), e);
                    if (renamed != null) {
                        operations.add(new SimplePropertyChangeOperation((AbstractModelElement) e, prefix, value.copy(renamed)));
                    }
                }
                return true;
            }

            /** @return the code with the references renamed, or null if it has none */
            private String rename(String code, OMAbstractModelElement where) {
                if (code == null) {
                    return null;
                }
                // A class's name is matched bare everywhere; a member's name is matched bare only
                // in code whose element, or one of its ancestors, is the owner. For member count
                // of agent A, count++ in A's code is renamed, while in agent B only a.count is.
                boolean inside = element instanceof IClassReferencable;
                if (!inside) {
                    for (OMAbstractModelElement p = where; p != null && !inside; p = p.getParent()) {
                        inside = p == owner;
                    }
                }
                Matcher m = (inside ? bare : qualified).matcher(code);
                StringBuilder sb = new StringBuilder();
                boolean found = false;
                while (m.find()) {
                    // Group 1 is null when one of the skipped alternatives matched, so literals
                    // and comments are copied back unchanged; quoteReplacement keeps any $ or
                    // backslash in the text literal.
                    String replacement = m.group(1) == null ? m.group() : m.group(1).replace(element.getName(), newName);
                    found |= m.group(1) != null;
                    m.appendReplacement(sb, Matcher.quoteReplacement(replacement));
                }
                m.appendTail(sb);
                // Null when only skipped text matched, for example a name that appears only inside
                // a string literal, so no operation is added for that field.
                return found ? sb.toString() : null;
            }
        });
        return operations;
    }

    @Override
    public void execute() {
        command.execute();
    }

    @Override
    public void undo() {
        command.undo();
    }

    @Override
    public void redo() {
        command.redo();
    }

    @Override
    public String getCommandName() {
        return name;
    }

    @Override
    public Set<? extends com.miremex.objectmodel.elements.OMModel> getModels() {
        return command.getModels();
    }
}
