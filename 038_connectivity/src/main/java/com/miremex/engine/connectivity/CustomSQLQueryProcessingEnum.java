/*
 * Pairs each database kind constant with a fixed text label, which getText returns unchanged.
 */
package com.miremex.engine.connectivity;

public enum CustomSQLQueryProcessingEnum {
	
	MS_ACCESS( "Microsoft Access" ), //$NON-NLS-1$
	MYSQL("mysql"), //$NON-NLS-1$
	MARIADB("mariadb"), //$NON-NLS-1$
	ORACLE("oracle"), //$NON-NLS-1$
	POSTGRESQL("postgresql"), //$NON-NLS-1$
	/**
	 * The only constant whose label is null, so callers of getText must handle a null result.
	 */
	NONE( null );
	
	private final String text;
	
	private CustomSQLQueryProcessingEnum( final String text ) {
		this.text = text;
	}
				
	public String getText() {
		return text;
	}

}
