package com.miremex.components.tooltip;

/**
 * What a tooltip of a palette item or a library shows: its description as HTML, the help page it
 * links to and the demo model it offers (either may be null).
 */
public interface IToolTipInput {

	String getHTML();

	String getHelpURL();

	String getDemoAlp();
}
