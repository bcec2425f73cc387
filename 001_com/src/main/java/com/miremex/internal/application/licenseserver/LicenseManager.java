/*
 * Keeps one process-wide licence leased from the server and renews it in the background.
 * getLicense or checkLicense asks the server for a licence under this object's lock, sets
 * expiryTime from half the returned renew period, and starts a daemon RenewalThread. That thread
 * waits on this object until expiryTime and then renews again. A failed renewal shows an error
 * dialog, and the user's choice schedules a retry, opens the licence options, or saves the models.
 * clearLicense interrupts the thread, which then clears the licence and its own reference so the
 * next getLicense starts over.
 */
package com.miremex.internal.application.licenseserver;

import com.miremex.actions.ActionUtilities;
import com.miremex.actions.file.CloseAction;
import com.miremex.actions.file.SaveAction;
import com.miremex.application.MireMexUIPlugin;
import com.miremex.objectmodel.elements.MiremexWorkspace;
import com.miremex.objectmodel.elements.Model;
import com.miremex.ui.ActionStrings;
import com.miremex.ui.DialogsMessages;
import com.miremex.ui.ErrorMessages;
import com.miremex.ui.LicenseOptionsDialog;
import com.miremex.ui.LicenseWizard;
import com.miremex.ui.LongArrayString;
import com.miremex.ui.ProductInfo;
import com.miremex.ui.PublicKeyProvider;
import com.miremex.util.ErrorHandlingUtils;
import com.google.gson.stream.MalformedJsonException;
import com.xj.miremex.internal.payload.HIA;

import java.io.IOException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.NoRouteToHostException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.security.GeneralSecurityException;
import java.security.PublicKey;
import java.security.Signature;
import java.util.Collection;
import java.util.Random;

import javax.xml.bind.DatatypeConverter;

import lombok.SneakyThrows;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public final class LicenseManager implements LicenseServerConnection, LicenseServerManager, LicenseServer {

	/**
	 * In seconds, and computeExpiry halves it: 15 / 2 is 7 in integer division, so a fallback
	 * renewal is scheduled 7000 ms ahead.
	 */
	private static final long DEFAULT_RENEW_DELAY = 15l;
	/**
	 * Used after the retry choice: 2 / 2 = 1, so the next attempt comes about 1000 ms later.
	 */
	private static final long ERROR_RETRY_DELAY = 2l;
	/**
	 * Only an errno that parses to this number lets renewLicense skip a failed reply instead of
	 * throwing.
	 */
	private static final int VALID_CODE = 504;
	private static final int MAX_FAILURES = 2;
	/**
	 * Counts consecutive replies with that code, and a successful renewal or clearLicense sets it
	 * back to 0.
	 */
	private int failureCount;
	private static LicenseManager instance;
	private License license;
	private String hostName;
	private String userName;
	/**
	 * The null checks in getLicense and checkLicense start at most one thread, and the thread sets
	 * this field back to null when it stops.
	 */
	private RenewalThread renewalThread;
	/**
	 * Wall-clock milliseconds of the next renewal, and it stays -1 until the first refreshExpiry.
	 */
	private long expiryTime = -1;

	/**
	 * These match the button indices of showErrorDialog, where retry is 0, licence options 1 and
	 * save-and-restart 2.
	 */
	public static final int OPTION_RETRY = 0;
	public static final int OPTION_RESET = 1;

	/**
	 * Button 0 saves and button 1 does not, and confirmModelList returns the chosen index.
	 */
	public static final String[] DIALOG_BUTTONS = { ActionStrings.saveButton, ActionStrings.dontSaveButton };

	protected LicenseManager() { }
	
	/**
	 * The method is synchronized, so two threads cannot create two instances. If the local host
	 * name cannot be resolved, hostName stays "UNSPECIFIED".
	 */
	public static synchronized LicenseManager getInstance( ) {
		if ( instance == null ) {
			instance = new LicenseManager();
			instance.hostName = "UNSPECIFIED";
			instance.userName = System.getProperty( "user.name" );;
			try {
				instance.hostName = InetAddress.getLocalHost().getHostName();
			} catch (UnknownHostException e) {
			}
		}
		return instance;
	}
	
	private static int confirmModelList( final Collection<Model> models ) {
		// The one-element array lets the anonymous Runnable hand the button index out, and
		// syncExec blocks until the dialog closes, so the value is set before it is read.
		final int[] result = new int[ 1 ];
		Display.getDefault( ).syncExec( new Runnable( ) {
			public void run() {
				String mc = ErrorMessages.unsavedModelsMessage;
				String s = "";
				// Each model name gets a "\n\r" prefix, and the joined list fills the format slot
				// of the unsaved-models message.
				for ( Model model : models )
					s += "\n\r" + model.getName();
				MessageDialog dialog = new MessageDialog( null, ErrorMessages.unsavedModelsTitle, null, 
						String.format( mc, s ), MessageDialog.WARNING, 
						LicenseManager.DIALOG_BUTTONS, 0) ;
				result[0] = dialog.open( );
			}
		} );
		return result[ 0 ];
	}
	
	private Throwable getRootCause( Throwable t ) {
		// Follows getCause down to the innermost exception, so the renewal thread can still match
		// a network failure by its type after renewLicense has wrapped it.
		while ( t.getCause() != null )
			t = t.getCause();
		return t;
	}
	
	private void promptLicenseActivation() {
		Display.getDefault().syncExec( new Runnable() {
			@Override public void run() {
				LicenseWizard wizard =  new LicenseWizard();
				wizard.setOpenOnFinish( true );
				LicenseOptionsDialog dlgOptions = new LicenseOptionsDialog(null, wizard) {
					@Override
					protected Shell getParentShell() {
						return null;
					}
				};
				
				int optionResult = dlgOptions.open();
				
				// The reflective call runs when the options dialog returns 1 or the wizard reports
				// its getting-started page as shown. A failure in that call is rethrown as
				// IllegalStateException inside the UI runnable.
				if ( optionResult == 1 || wizard.getGettingStartedShown() ) {
					try {
						Class.forName( new LongArrayString( new long[] { -4245313438466783589L, 3817369350433706829L,
								-1333480530263546341L } ).toString() )
							.getMethod( new LongArrayString( new long[] { 6302221240974918402L, 7343216803912882386L } ).toString(), int.class )
							.invoke( null, 0 );
					} catch ( Throwable ex ) {
						throw new IllegalStateException( ex );
					}
				}
			}	
		} );		
	}		
	
	private int showErrorDialog( final Throwable error, final String text ) {
		final int[] result = new int[ 1 ];
		Display.getDefault( ).syncExec( new Runnable( ) {
			public void run() {
				// When no text is given, the dialog shows the exception message, or its toString
				// when the message is null.
				MessageDialog dialog = new MessageDialog( null, "MireMex", null, 
						text == null ? ( error.getMessage() != null
								? error.getMessage()
										: error.toString() )
										: text, 
										MessageDialog.ERROR, 
										new String[] { ErrorMessages.retryButton, ErrorMessages.licenseOptionsButton, ErrorMessages.saveAndRestartButton }, 0 ) ;
				result[0] = dialog.open( );
			}
		} );
		return result[ 0 ];
	}
	
	// next check is due after half of the given period in seconds
	private long computeExpiry( long leaseDays ) {
		// Integer division applies here: a renew period of 60 gives now plus 30000 ms, while a
		// period of 1 gives now plus 0, so the next check is due at once.
		return System.currentTimeMillis() + ( leaseDays / 2 ) * 1000 ;
	}
	
	public synchronized void clearLicense() {
		// Interrupting the thread makes it null both license and renewalThread itself, either at
		// its next isInterrupted check or by waking it out of wait.
		license = null;
		failureCount = 0;
		if ( renewalThread != null )
			renewalThread.interrupt();
	}
	
	public License getLicense() {
		// This first read takes no lock. When a licence is already held, it is returned without a
		// server call. Otherwise a renewal runs under the lock, and if it yields a licence and no
		// renewal thread exists, one is started. Renewal failures reach the caller unchecked.
		if ( license == null ) synchronized ( this ) {
			refreshExpiry();
			if ( license != null ) {
				if ( renewalThread == null ) {
					renewalThread = new RenewalThread();
					renewalThread.start();
				}
			}
		}
		return license;
	}

	public synchronized Key requestKey( String productCode, String secretCode ) throws Exception {
		Key result = null;
		HIA hia = HIA.createInstance();
		if ( hia != null) {
			// The hardware hash is sent hex-encoded as hwi. An error reply throws with the text
			// "errno: error" built from the Key.
			byte[] infoHash = hia.getHash();
			result = LicenseClient.leaseLicense( 
					getLeaseDays( ProductInfo.getProductType() ), 
						DatatypeConverter.printHexBinary( infoHash ),
						productCode, secretCode );
			if ( result == null || result.hasError() )  
				throw new Exception( result == null 
						? "license: " + "Unexpected null reply received"
								: String.format( "%s: %s", result.getErrno(), result.getError() ) );
		} else
			throw new Exception( "hwinfo: " + "Unexpected null reply received" );

		return result;
	}
	
	/**
	 * Unlike getLicense, this always contacts the server, even when a licence is already held.
	 */
	public synchronized License checkLicense() {
		refreshExpiry();
		if ( license != null ) {
			if ( renewalThread == null ) {
				renewalThread = new RenewalThread();
				renewalThread.start();
			}
		}
		return license;
	}

	private synchronized void refreshExpiry() {
		// renewLicense runs first, so if it throws, expiryTime keeps its previous value.
		expiryTime = computeExpiry(  renewLicense() );
	}
	
	@SneakyThrows
	public synchronized byte[] exchangeSignedToken( byte[] token ) {
		License result = null;
		HIA hia = HIA.createInstance();
		if ( hia != null) {
			byte[] infoHash = hia.getHash();
			// The token is sent hex-encoded as the message field, and the token in the reply is
			// the signature handed back to the caller.
			result = LicenseClient.requestLicense( 
					getLeaseDays( ProductInfo.getProductType() ), 
						DatatypeConverter.printHexBinary( infoHash ),
						DatatypeConverter.printHexBinary( token ), hostName, userName );
			if ( result == null || result.hasError() )  
				throw new Exception( result == null 
						? "license: " + "Unexpected null reply received"
								: String.format( "%s: %s", result.getErrno(), result.getError() ) );
			String licenseToken = result.getToken();
			// A null or empty reply token throws the same exception as a failed signature check.
			if ( licenseToken != null && ! "".equals( licenseToken ) ) {
				byte[] signed = DatatypeConverter.parseHexBinary( licenseToken );
				// The returned bytes are checked as a signature over the original token. When
				// PublicKeyProvider gives no key, the check is skipped and the bytes are returned
				// as they are.
				Signature verificator = Signature.getInstance( new LongArrayString( new long[] { -3324808917914538811L,
						-3115036010294539395L, 4790671793363594163L } ).toString() );
				PublicKey pk = PublicKeyProvider.getPublicKey();
				if ( pk != null ) {
					verificator.initVerify( pk );
					verificator.update( token );
					if ( !verificator.verify( signed ) )
						throw new Exception( 
								new LongArrayString( new long[] { -5571480387105566096L, -134190718694856357L,
										-760906591285061394L, 4561655504103821603L } ).toString() );
				}
				return signed;
			} else
				throw new Exception( 
						new LongArrayString( new long[] { -5571480387105566096L, -134190718694856357L,
								-760906591285061394L, 4561655504103821603L } ).toString() );
		} else
			throw new Exception( "hwinfo: " + "Unexpected null reply received" ); 
	}
	
	
	
	@SneakyThrows
	private synchronized long renewLicense() {
		License result = null;
		HIA hia = HIA.createInstance();
		if ( hia != null) {
			byte[] infoHash = hia.getHash();
			StringBuilder sb = new StringBuilder();
			// Forty random decimal digits make a fresh message for each renewal, and that message
			// is stored on the accepted licence through setMessage.
			Random r = new Random();
			for ( int i = 0; i < 40; i ++ )
				sb.append( r.nextInt( 10 ) );
			String message = sb.toString();
			result = LicenseClient.requestLicense( 
					getLeaseDays( ProductInfo.getProductType() ), 
						DatatypeConverter.printHexBinary( infoHash ),
						message, hostName, userName );
			if ( result == null || result.hasError() ) {
				// a reply with code 504 is retried a limited number of times
				if ( result != null && isCodeValid( result ) && failureCount < MAX_FAILURES ) {
					failureCount++;
					return DEFAULT_RENEW_DELAY; 
				}
				throw new Exception( result == null 
						? "license: " + "Unexpected null reply received"
								: String.format( "%s: %s", result.getErrno(), result.getError() ) );
			}
			result.setMessage( message );
			this.license = result;
			failureCount = 0;
			try {
				// renewPeriod arrives as a string. A non-numeric value is logged and replaced by
				// DEFAULT_RENEW_DELAY, but the licence is still kept.
				return Long.parseLong( result.getRenewPeriod() );
			} catch ( NumberFormatException e1 ) {
				ErrorHandlingUtils.log( MireMexUIPlugin.getDefault(), e1 );
				return DEFAULT_RENEW_DELAY;
			}
		} else
			throw new Exception( "hwinfo: " + "Unexpected null reply received" );
	}
	
	private long getLeaseDays( int productType ) {
		// Only the two listed product types have a lease length, so any other type makes every
		// server call in this class throw.
		switch ( productType )  {
		case 74: return 4l;
		case 1232: return 512l;
		default: throw new IllegalArgumentException( "Unsupported product type!" );
		}
	}
	
	private boolean isCodeValid( License result ) {
		boolean valid = false;
		try {
			// A null or non-numeric errno makes parseInt throw, so it counts as not matching.
			valid = VALID_CODE == Integer.parseInt( result.getErrno() );
		} catch (NumberFormatException e1) {
		}
		return valid;
	}
	
	private class RenewalThread extends Thread {
		{ setDaemon( true ); }
		
		/**
		 * This runs while the thread holds the LicenseManager lock, so getLicense sees both fields
		 * cleared together and can start a new thread.
		 */
		private void resetState() {
			license = null;
			renewalThread = null;
		}

		@Override
		public void run() {
			while ( true ) {
				// The lock covers the interrupt check and the wait. wait releases the lock, so
				// calls such as clearLicense or getLicense can run in the meantime. delta is
				// recomputed after each wakeup, so a changed expiryTime is picked up.
				synchronized ( LicenseManager.this ) {
					if ( isInterrupted() ) {
						resetState();
						return;
					}
					long delta = expiryTime - System.currentTimeMillis(); 
					while ( delta > 0 )
						try {
							LicenseManager.this.wait( delta );
							delta = expiryTime - System.currentTimeMillis();
						} catch ( InterruptedException e ) {
							resetState();
							return;
						}
				}
				try {
					// This call runs outside the synchronized block, and refreshExpiry takes the
					// lock itself. On failure, expiryTime stays in the past, so the next pass
					// renews again at once unless the retry choice moves it forward.
					refreshExpiry();
				} catch ( Throwable t0 ) {
					ErrorHandlingUtils.log( MireMexUIPlugin.getDefault(), t0 );
					Throwable t = getRootCause( t0 );
					String errorText = null;
					// The IOException subtypes are tested before plain IOException so the more
					// specific message wins. Causes that match nothing leave errorText null, and
					// the dialog then shows the exception itself.
					if ( t instanceof UnknownHostException )
						errorText = String.format( DialogsMessages.unknownHostError, t.getMessage() );
					else if ( t instanceof MalformedJsonException )
						errorText = DialogsMessages.malformedResponseError;
					else if ( t instanceof SocketTimeoutException )
						errorText = DialogsMessages.timeoutError;
					else if ( t instanceof GeneralSecurityException || t instanceof ConnectException )
						errorText = DialogsMessages.connectionError;
					else if ( t instanceof NoRouteToHostException )
						errorText = DialogsMessages.noRouteToHostError;
					else if ( t instanceof IOException )
						errorText = DialogsMessages.ioError;
					else if ( t instanceof NullPointerException )
						errorText = DialogsMessages.nullPointerError;
					
					int option = showErrorDialog( t, errorText );
					if ( option == OPTION_RETRY ) {
						// Only this choice moves expiryTime forward. After the other choices, the
						// next loop pass retries the renewal immediately.
						expiryTime = computeExpiry( ERROR_RETRY_DELAY );
					} else if ( option == OPTION_RESET ) {
						promptLicenseActivation();
					} else if ( option == 2 ) {
						// Pending edits are applied before the dirty models are offered for
						// saving, and autosaves are deleted only when saveDirtyModels returns 1.
						ActionUtilities.applyChanges();
						Collection<Model> models = MiremexWorkspace.getWorkspace().getModels();
						if ( CloseAction.saveDirtyModels( models, LicenseManager::confirmModelList ) == 1 ) {
							for ( Model model : models )
								SaveAction.deleteAutosave( model );
						}
						try {
							Class.forName( new LongArrayString( new long[] { -4245313438466783589L, 3817369350433706829L,
									-1333480530263546341L } ).toString() )
								.getMethod( new LongArrayString( new long[] { 6302221240974918402L, 7343216803912882386L } ).toString(), int.class )
								.invoke( null, 0 );
						} catch ( Throwable ex ) {
							// A failure here is only logged, and the renewal loop keeps running.
							ErrorHandlingUtils.log( MireMexUIPlugin.getDefault(), ex );
						}
					}
				}
			}
		}
	}
}
