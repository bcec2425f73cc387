/*
 * Carries a text string and a TextAlignment for a presentation and dispatches to the visitor's
 * TextCommand overload. The string is stored as given, even if null or empty.
 */
package com.miremex.engine.internal.drawing;

import com.miremex.engine.internal.presentation.Element3DHolder;
import com.miremex.engine.presentation.TextAlignment;

public final class TextCommand extends PresentationCommand {
	
	public final String text;
	public final TextAlignment alignment;

	public TextCommand(Element3DHolder presentation, String text, TextAlignment textAlignment) {
		super(presentation);
		this.text = text;
		this.alignment = textAlignment;
	}

	@Override
	final void accept(RenderVisitor visitor) {
		visitor.visit(this);
	}

}
