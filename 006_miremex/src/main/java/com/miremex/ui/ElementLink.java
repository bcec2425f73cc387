/*
 * Connects a graphic node to a function call expression with an optional label, a supplemental
 * flag and options, and registers itself with both ends on construction. appendTo writes the
 * source, target, label and flag as fields separated by tildes, closed by a pipe line.
 */
package com.miremex.ui;

import java.util.Set;

public class ElementLink extends SpacerElement {

	private final GraphicNode source;
	private final FunctionCallExpression target;
	private final String label;
	private final boolean supplemental;
	private final LinkOptions options;

	/**
	 * The link is passed to addLink of each non-null end as soon as it is created.
	 */
	public ElementLink(int x, int y, GraphicNode source, FunctionCallExpression target, String label, boolean supplemental, LinkOptions options) {
		super(x, y);
		this.source = source;
		this.target = target;
		this.label = label;
		this.supplemental = supplemental;
		this.options = options;
		if(source != null)
			source.addLink(this);
		if(target != null)
			target.addLink(this);
	}

	public GraphicNode getSource() {
		return source;
	}

	public FunctionCallExpression getTarget() {
		return target;
	}

	public String getLabel() {
		return label;
	}

	public boolean isSupplemental() {
		return supplemental;
	}

	public LinkOptions getOptions() {
		return options;
	}

	@Override
	void appendTo(Set<ViewElement> done, StringBuilder rb) {
		source.appendTo(done, rb);
		rb.append("\n\t~");
		if(target != null)
			target.appendTo(done, rb);
		rb.append("\n\t~");
		if(label != null)
			rb.append(label);
		rb.append("\n\t~");
		if(supplemental)
			rb.append(":SUP");
		rb.append("\n\t|\n");
	}

	/**
	 * Builds a copy with another source; the copy also registers itself with the target, and this
	 * method does not remove the old link from either end.
	 */
	public ElementLink replaceSource(GraphicNode newSource) {
		ElementLink newLink = new ElementLink(getX(), getY(), newSource, target, label, supplemental, options); 
		return newLink;
	}
}
