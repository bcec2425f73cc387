/*
 * Adds a formatting action for the Java code held in model element properties and parameter
 * values. setSelection stores the tree selection and enables the action only when a traversal with
 * AnyCodePropertyFinder meets at least one code property, with groups expanded into their tree
 * children. run flattens the same selection into elements and hands them to performFor. performFor
 * collects one SimplePropertyChangeOperation per property whose formatted text differs, lets the
 * user trim that list in CompareDialog when the preview preference is on, and executes what
 * remains as one compound command. isEnabledFor offers the same enablement check for callers that
 * already hold element collections.
 */
package com.miremex.actions.refactor;

import com.miremex.objectmodel.commands.CommandUtils;
import com.miremex.objectmodel.commands.SimplePropertyChangeOperation;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.MiremexWorkspace;
import com.miremex.objectmodel.elements.ICodeValue;
import com.miremex.objectmodel.elements.IStringCodeValue;
import com.miremex.objectmodel.elements.ParamValue;
import com.miremex.objectmodel.elements.graphical.variables.EditorControlEnum;
import com.miremex.objectmodel.elements.treegroups.AbstractGroup;
import com.miremex.objectmodel.elements.util.CodeFormattingUtils;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.objectmodel.metadata.annotation.CodeKind;
import com.miremex.preferences.MireMexPreferences;
import com.miremex.ui.ActionStrings;
import com.miremex.ui.CodeVisitors;
import com.miremex.ui.CodeVisitors.CodeVisitor;
import com.miremex.ui.CodeVisitors.ElementGetter;
import com.miremex.util.ErrorHandlingUtils;
import com.miremex.views.modeltree.commands.CommandUtil;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.Predicate;

import org.eclipse.jdt.core.formatter.CodeFormatter;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IViewSite;

public class CodeFormatAction extends Action {

	/**
	 * List of controls that use Model API (array) code for values
	 */
	private static final Set<EditorControlEnum> arrayEditorControls = EnumSet.of(
			EditorControlEnum.ONE_DIMENSIONAL_ARRAY, EditorControlEnum.TWO_DIMENSIONAL_ARRAY,
			EditorControlEnum.HYPER_ARRAY_EDITOR);

	//
	// Instance data
	//
	private IStructuredSelection selection;

	/**
	 * Only used to obtain the shell that parents the message and preview dialogs.
	 */
	private IViewSite viewSite;

	//
	// Constructors
	//
	public CodeFormatAction(IViewSite viewSite) {
		this.viewSite = viewSite;
		// The trailing ellipsis marks that the action may open a dialog.
		setText(ActionStrings.kd + "..."); //$NON-NLS-1$
	}

	//
	// Instance methods
	//
	public void setSelection(IStructuredSelection selection) {
		// Kept so run can rebuild the element list and re-apply this selection after the change.
		this.selection = selection;
		// The finder stops the traversal at the first code property it meets, so enablement does
		// not walk the whole selection.
		setEnabled(this.selection != null && !this.selection.isEmpty()
				&& visitWith(this.selection::iterator, new AnyCodePropertyFinder()).found);
	}

	@Override
	public void run() {
		if (performFor(getSelectedElements(), viewSite.getShell())) {
			// Re-applied only when a command actually ran, so the tree shows the same selection
			// after the model changes.
			CommandUtil.getTreeView().setSelection(selection);
		}
	}

	//
	// Internal implementation
	//

	/** Traverse child elements of an Iterable with the specified visitor */
	private static <T extends CodeVisitor> T visitWith(Iterable<?> input, T visitor) {
		// The boolean from CodeVisitors.visit is the continue flag, so a visitor returning false
		// ends the traversal early; the visitor is returned so callers can read its collected
		// state.
		visitElements(input, element -> CodeVisitors.visit(element, visitor));
		return visitor;
	}

	private List<AbstractModelElement> getSelectedElements() {
		List<?> list = selection.toList();
		List<AbstractModelElement> result = new ArrayList<>(list.size());
		// ArrayList.add always returns true, so the traversal never stops early here and every
		// element, including those inside groups, is collected.
		visitElements(list, result::add);
		return result;
	}

	/** Visit the element and all its children */
	private static boolean visitElements(Iterable<?> input, Predicate<AbstractModelElement> consumer) {
		for (Object o : input) {
			if (o instanceof AbstractModelElement) {
				// A false from the consumer propagates up through every recursion level and stops
				// the whole traversal, not just the current group.
				if (!consumer.test((AbstractModelElement) o))
					return false;
			} else if (o instanceof AbstractGroup) {
				if (!visitElements(Arrays.asList(((AbstractGroup) o).getTreeChildren()), consumer))
					return false;
			} else {
				// Anything that is neither an element nor a group is logged and skipped, and the
				// traversal continues.
				ErrorHandlingUtils.log("Unsupported element: " + o);
			}
		}

		return true;
	}

	/**
	 * Formats the code of the elements and all their children.
	 * Executes a command. Returns true if there are changes applied (otherwise returns false).
	 */
	public static boolean performFor(Collection<AbstractModelElement> elements, Shell shell) {
		List<SimplePropertyChangeOperation> operations = collectOperations(elements);

		// Nothing changed when formatted: the user is told so and no dialog or command follows.
		if (operations.isEmpty()) {
			MessageDialog.openInformation(shell, "MireMex", ActionStrings.di); //$NON-NLS-1$
			return false;
		}

		// let the user preview and choose the changes if enabled in preferences
		if (MireMexPreferences.getPreferenceStore().getBoolean("CodeFormatPreviewChanges")) { //$NON-NLS-1$
			// The dialog's remember checkbox writes back to this same preference key on OK, so
			// unticking it turns the preview off for later runs.
			CompareDialog dialog = new CompareDialog(shell, operations, "CodeFormatPreviewChanges"); //$NON-NLS-1$
			// Cancel or close yields an empty list, so nothing is executed; getSelectedOperations
			// stays null unless OK was pressed.
			operations = dialog.open() == Window.OK ? dialog.getSelectedOperations() : Collections.emptyList();
		}

		if (!operations.isEmpty()) {
			// All chosen operations go into one compound command, so a single undo reverts the
			// whole formatting.
			MiremexWorkspace.getCommandStack()
					.execute(CommandUtils.convertToNewPropertyChangeCommandsWithCompoundCommand(ActionStrings.kd, operations));
			return true;
		}
		return false;
	}

	private static boolean allOperationsOn(Collection<AbstractModelElement> emptyList,
			List<SimplePropertyChangeOperation> operations, boolean b) {
		if (emptyList.size() == 1) {
			AbstractModelElement element = emptyList.iterator().next();
			return operations.stream().allMatch(o -> o.getElement() == element);
		}
		return false;
	}

	/** Collect code format operations for the elements and all their children */
	private static List<SimplePropertyChangeOperation> collectOperations(Collection<AbstractModelElement> input) {
		// Filled by the anonymous visitor below; whatever has been collected is still returned if
		// a later step fails.
		List<SimplePropertyChangeOperation> operations = new ArrayList<>();
		try {
			// One formatter instance is created once and reused for every property in the
			// traversal.
			CodeFormatter formatter = CodeFormattingUtils.newCodeFormatter();
			visitWith(input, new CodeVisitor() {
				@Override
				public boolean visit(AbstractModelElement element, String propertyName, CodeKind type,
						ElementGetter getter, ElementGetter setter) {
					try {
						Object value;
						try {
							// The getter is invoked reflectively; an UnsupportedOperationException
							// thrown inside it means the property is skipped, while other failures
							// reach the catch below, are logged, and the traversal continues
							// because true is still returned.
							value = getter.invoke(element);
						} catch (InvocationTargetException e) {
							if (e.getTargetException() instanceof UnsupportedOperationException)
								return true;
							throw e;
						}
						formatValue(element, propertyName, type, value);
					} catch (Exception e) {
						ErrorHandlingUtils.log(e);
					}
					return true;
				}

				@Override
				public boolean visit(AbstractModelElement element, String propertyName, CodeKind type, ParamValue value) {
					try {
						ICodeValue code = value.getValue();
						// Parameter values edited by one of the array controls are left untouched
						// when their code is a brace literal; for example "{1, 2, 3}" under
						// ONE_DIMENSIONAL_ARRAY returns before formatting.
						if (!ModelUtilities.isEmpty(code) && value.getParameter() != null && arrayEditorControls
								.contains(value.getParameter().getParamEditor().getEditorControlType())) {
							if (code.getCode().startsWith("{") && code.getCode().endsWith("}"))
								return true;
						}
						formatValue(element, propertyName, type, code);
					} catch (Exception e) {
						ErrorHandlingUtils.log(e);
					}
					return true;
				}

				private void formatValue(AbstractModelElement element, String propertyName, CodeKind type,
						Object value) throws Exception {
					// Values of any other type are ignored without an operation or a log entry.
					if (value instanceof IStringCodeValue || value instanceof String) {
						boolean stringValue = value instanceof IStringCodeValue;
						// The kind of value is remembered so the new value can be built as the
						// same kind: a copy of the code value or a plain string.
						String code = stringValue ? ((IStringCodeValue) value).getCode() : (String) value;
						String newCode;
						try {
							newCode = CodeFormattingUtils.formatCode(formatter, code, type);
						} catch (Exception e) {
							// The message is prefixed with element class, name and property so the
							// log shows which property failed to format.
							throw new Exception(
									element.getClass() + " " + element.getName() + "." + propertyName + ": " + e.getMessage(), e); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						}
						// An operation is recorded only when formatting changed the text, which is
						// what lets performFor report "nothing to do".
						if (!Objects.equals(newCode, code)) {
							operations.add(new SimplePropertyChangeOperation(element, propertyName, //
									stringValue ? ((IStringCodeValue) value).copy(newCode) : newCode));
						}
					}
				}
			});
		} catch (Exception e) {
			// Reached mainly when the formatter cannot be created; the failure is logged and the
			// operations gathered so far are returned.
			ErrorHandlingUtils.log(e);
		}
		return operations;
	}

	/** Check if elements has any code properties that can be formatted */
	public static boolean isEnabledFor(Collection<AbstractModelElement> elements) {
		// Same check as setSelection, for callers holding elements rather than a tree selection;
		// null or empty input yields false without traversal.
		return elements != null && !elements.isEmpty() && visitWith(elements, new AnyCodePropertyFinder()).found;
	}

	/** A {@link CodeVisitor} to check if any property with Java code present */
	private static class AnyCodePropertyFinder implements CodeVisitor {

		// Instance data
		private boolean found = false;

		@Override
		public boolean visit(AbstractModelElement element, String propertyName, CodeKind type, ElementGetter getter,
				ElementGetter setter) {
			// Sets found and returns false in one step, ending the traversal at the first code
			// property.
			return !(found = true);
		}

		@Override
		public boolean visit(AbstractModelElement element, String propertyName, CodeKind type, ParamValue value) {
			// Same early stop for properties that hold parameter values.
			return !(found = true);
		}
	}
}
