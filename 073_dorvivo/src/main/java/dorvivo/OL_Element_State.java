package dorvivo;

/**
 * Option list: whether a UI element takes input.
 */
public enum OL_Element_State
{
	ENABLED,
	DISABLED;
}
