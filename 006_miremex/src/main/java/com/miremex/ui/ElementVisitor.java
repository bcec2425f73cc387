/*
 * Double-dispatch target for expression and text nodes: each node's accept calls
 * visitor.visit(this), and the node's own class picks the matching overload. Every implementor
 * must provide all overloads, so adding one here touches each visitor.
 */
package com.miremex.ui;

public interface ElementVisitor {
	void visit(BinaryOperatorExpression binaryOperatorExpression);

	void visit(ArrayAccessNode arrayAccessNode);

	void visit(FunctionCallNode functionCallNode);

	void visit(MinIntLiteral minIntLiteral);

	void visit(ConstantNode constantNode);

	void visit(TextNode textNode);

	void visit(TitledNode titledNode);

	void visit(WildcardExpression wildcardExpression);

	void visit(StringNode stringNode);

	void visit(TextExpression textExpression);

	void visit(TitleComponent titleComponent);

	void visit(ReferenceNode referenceNode);

	void visit(TextLiteral textLiteral);

	void visit(UnaryExpression unaryExpression);

	void visit(ExpressionMatrix expressionMatrix);

	void visit(BlockNode blockNode);

	void visit(CurveNode curveNode);

	void visit(CommentNode commentNode);
}
