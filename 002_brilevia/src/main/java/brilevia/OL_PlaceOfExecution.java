package brilevia;

/**
 * Option list: where a model runs, as GRL_Object.getPlaceOfExecution reads it from the class path.
 */
public enum OL_PlaceOfExecution
{
	MIREMEX_IDE,
	MIREMEX_CLOUD,
	COMPILED_APP,
	EXECUTABLE;
}
