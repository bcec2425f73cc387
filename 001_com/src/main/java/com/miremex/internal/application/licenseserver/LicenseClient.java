/*
 * Sends each licence request to the server host and port from LicenseServerSettings, each as a
 * LicenseRequest of named fields posted to its own path, and maps the reply body onto a typed
 * object with Gson. The methods keep no state and do not depend on each other. LicenseManager
 * calls requestLicense and leaseLicense, checks the returned object for null or an error flag, and
 * turns either case into an exception.
 */
package com.miremex.internal.application.licenseserver;

import com.miremex.internal.util.LicenseRequest;
import com.google.gson.GsonBuilder;

public class LicenseClient {

	/**
	 * Sent as the "days" field of every lease request, while the ltype field carries whatever
	 * lease length the caller passes in.
	 */
	private static final int LEASE_DAYS = 180;
	public static final String EMPTY_JSON = "{}";

	/** The licence leased from the server, which the callers check and clear. */
	public static LicenseManager getInstance() {
		return LicenseManager.getInstance();
	}

	/**
	 * The message field carries what the caller supplies: a fresh random digit string from a
	 * renewal, or a hex-encoded token from exchangeSignedToken.
	 */
	public static License requestLicense( long ltype, String hwi, String message, String computer, String user ) {
		String responseBody = LicenseServerClient.sendRequest( LicenseServerSettings.getLicenseServerHost(), 
				LicenseServerSettings.getLicenseServerPort(), "/GetLicense", new LicenseRequest( 
						"ltype", ltype )
						.add( "hwi", hwi )
						.add( "message", message ).add( "computer", computer )
						.add( "user", user ) );
		// A new Gson is built on each call, and the reply's JSON fields are matched to License
		// fields by name.
		return new GsonBuilder().create().fromJson( responseBody, License.class );
	}

	public static Error dropLicense( long ltype, String hwi, String user ) {
		String responseBody = LicenseServerClient.sendRequest( LicenseServerSettings.getLicenseServerHost(), 
				LicenseServerSettings.getLicenseServerPort(), "/DropLicense", new LicenseRequest( 
						"ltype", ltype )
						.add( "hwi", hwi )
						.add( "user", user ) );

		return new GsonBuilder().create().fromJson( responseBody, Error.class );
	}

	/**
	 * requestKey fills the computer and user fields with the activation key and secret it was
	 * given.
	 */
	public static Key leaseLicense( long ltype, String hwi, String computer, String user ) {
		String responseBody = LicenseServerClient.sendRequest( LicenseServerSettings.getLicenseServerHost(), 
				LicenseServerSettings.getLicenseServerPort(), "/LeaseLicense", new LicenseRequest( 
						"ltype", ltype )
						.add( "hwi", hwi )
						.add( "days", LEASE_DAYS )
						.add( "computer", computer ).add( "user", user ) );
		
		return new GsonBuilder().create().fromJson( responseBody, Key.class );
	}

	public static LicenseType getLicenseType( long ltype ) {
		String responseBody = LicenseServerClient.sendRequest( LicenseServerSettings.getLicenseServerHost(), 
				LicenseServerSettings.getLicenseServerPort(), "/GetType", new LicenseRequest( 
						"ltype", ltype ) );
		return new GsonBuilder().create().fromJson( responseBody, LicenseType.class );
	}



}
