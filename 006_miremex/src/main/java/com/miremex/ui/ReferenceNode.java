/*
 * Holds a subscripted reference and writes it back as its name followed by the subscript list,
 * which LabeledElement.appendList formats.
 */
package com.miremex.ui;

import java.util.List;
import java.util.Set;

/**
 * A subscripted variable reference, name[subscript, ...].
 */
public class ReferenceNode extends ExpressionNode {
	private final String elementName;
	private final List<TextLiteral> subscripts;

	public ReferenceNode(int x, int y, String elementName, List<TextLiteral> subscripts) {
		super(x, y);
		this.elementName = elementName;
		this.subscripts = subscripts;
		// Each subscript gets this node as its parent, so getParent leads from a subscript back up
		// to the reference.
		for (TextLiteral subscript : subscripts) {
			subscript.setParent(this);
		}
	}

	public String getElementName() {
		return elementName;
	}

	public List<TextLiteral> getSubscripts() {
		return subscripts;
	}

	@Override
	void appendTo(Set<ViewElement> done, StringBuilder text) {
		text.append(elementName);
		LabeledElement.appendList(done, subscripts, text);
	}

	@Override
	public void accept(ElementVisitor visitor) {
		visitor.visit(this);
	}
}
