/*
 * Holds the command definition ids that the edit actions pass to setActionDefinitionId to bind
 * each action to a workbench command. CopyAction, CutAction and DeleteAction use the copy, cut and
 * delete ids, and the remaining ids cover the other edit commands.
 */
package com.miremex.actions.edit;

public class CommandConstants {

	public static final String CUT_COMMAND = "com.miremex.commands.CutCommand";
	public static final String COPY_COMMAND = "com.miremex.commands.CopyCommand";
	public static final String PASTE_COMMAND = "com.miremex.commands.PasteCommand";
	public static final String DELETE_COMMAND = "com.miremex.commands.DeleteCommand";
	public static final String SELECT_ALL_COMMAND = "com.miremex.commands.SelectAllCommand";
	public static final String FIND_COMMAND = "com.miremex.commands.FindCommand";
	public static final String UNDO_COMMAND = "com.miremex.commands.UndoCommand";
	public static final String REDO_COMMAND = "com.miremex.commands.RedoCommand";
	public static final String GOTO_LINE_COMMAND = "com.miremex.commands.GotoLineCommand";
	public static final String DELETE_LINE_COMMAND = "com.miremex.commands.DeleteLineCommand";

}
