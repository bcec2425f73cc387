package brilevia;

/**
 * Option list: the kind of product a ModelSettings describes.
 */
public enum OL_TypeProduct
{
	MODEL,
	LIBRARY;
}
