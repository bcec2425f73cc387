/*
 * Six material types used as agent parameters and schedule fields; each random overload picks one
 * constant with an agent's, an experiment's or a given Random's generator.
 */
package peltevia;

public enum RawMaterialType
{
	P,
	Q,
	Type1,
	Type2,
	Type3,
	Type4;
	
	public static RawMaterialType random( final com.miremex.engine.Agent agent )
	{
		return (RawMaterialType)agent.randomFrom( RawMaterialType.class );
	}
	
	public static RawMaterialType random( final com.miremex.engine.Experiment< ? > experiment )
	{
		return (RawMaterialType)experiment.randomFrom( RawMaterialType.class );
	}
	
	public static RawMaterialType random( final java.util.Random r )
	{
		return (RawMaterialType)com.miremex.engine.Utilities.randomFrom( RawMaterialType.class, r );
	}
}
