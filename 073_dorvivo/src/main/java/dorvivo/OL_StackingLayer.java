package dorvivo;

/**
 * Option list: the layer a UI element's presentation is stacked on.
 */
public enum OL_StackingLayer
{
	AddOnPage_1;
}
