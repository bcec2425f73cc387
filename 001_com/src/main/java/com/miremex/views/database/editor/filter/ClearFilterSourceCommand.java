package com.miremex.views.database.editor.filter;

import org.eclipse.nebula.widgets.nattable.command.AbstractContextFreeCommand;

/**
 * Tells the filter row that the table's data changed, so the values its filters offer are read
 * again.
 */
public class ClearFilterSourceCommand extends AbstractContextFreeCommand {
}
