/*
 * Builds an SSLContext from key and trust managers and installs it as the JVM-wide default and as
 * the default socket factory for HttpsURLConnection. installDefaultSsl, which is what initSsl
 * calls, uses the platform's default factories. installClientCertificateSsl instead loads a key
 * store and a trust store from files inside the plugin bundle, and it also replaces the default
 * hostname verifier. Each install overwrites the previous defaults, so the last call decides for
 * every later connection.
 */
package com.miremex.internal.application.licenseserver;

import com.miremex.application.MireMexUIPlugin;
import com.miremex.ui.LongArrayString;

import java.io.FileInputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509KeyManager;
import javax.net.ssl.X509TrustManager;

import lombok.SneakyThrows;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;

public class SslConfigurator {


	private static KeyManager[] createDefaultKeyManagers() throws KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException {
		KeyManagerFactory kmf = KeyManagerFactory.getInstance( KeyManagerFactory.getDefaultAlgorithm() );
		// The factory is initialised with a null key store and password, and findX509KeyManager
		// then takes the first X509 manager it offers.
		kmf.init( null, null );
		X509KeyManager ketManager = findX509KeyManager( kmf );
		KeyManager[] result = new KeyManager[ 1 ];
		result[ 0 ] = ketManager;

		return result;
	}

	@SneakyThrows
	private static KeyManager[] loadKeyManagersFromFile() {
		String path;
		// FileLocator.resolve turns the bundle entry's URL into a local one, so its path can be
		// opened with FileInputStream.
		path = FileLocator.resolve( FileLocator.find( 
				MireMexUIPlugin.getDefault().getBundle(), new Path( new LongArrayString( new long[] { 295822787458881446L,
						-6466129693689575048L } ).toString() + java.io.File.separator 
						+ new LongArrayString( new long[] { -5949808048597688695L, -2510223363567733632L,
								-2837191630394560348L } ).toString() ), null ) ).getPath();

		KeyManagerFactory kmf = KeyManagerFactory.getInstance( KeyManagerFactory.getDefaultAlgorithm() );
		FileInputStream is = new FileInputStream( path );
		KeyStore keyStore = KeyStore.getInstance( KeyStore.getDefaultType() );
		// The same password string opens the store here and then unlocks its private keys for the
		// factory.
		keyStore.load( is, new LongArrayString( new long[] { 2341176727858792490L, -3722973333526968857L,
				-4653926384547292845L } ).toString().toCharArray() );
		is.close(); 
		kmf.init( keyStore, new LongArrayString( new long[] { 2341176727858792490L, -3722973333526968857L,
				-4653926384547292845L } ).toString().toCharArray() );
		X509KeyManager ketManager = findX509KeyManager( kmf );
		KeyManager[] result = new KeyManager[ 1 ];
		result[ 0 ] = ketManager;

		return result;
	}


	private static TrustManager[] createDefaultTrustManagers() throws KeyStoreException, NoSuchAlgorithmException {
		TrustManagerFactory tmf = TrustManagerFactory.getInstance( TrustManagerFactory.getDefaultAlgorithm() );
		// Passing null makes the factory use the JVM's default trust store.
		tmf.init( ( KeyStore ) null );
		X509TrustManager ketManager = findX509TrustManager( tmf );
		TrustManager[] result = new TrustManager[ 1 ];
		result[ 0 ] = ketManager;

		return result;
	}

	@SneakyThrows
	private static TrustManager[] loadTrustManagersFromFile() {
		String path;
		path = FileLocator.resolve( FileLocator.find( 
				MireMexUIPlugin.getDefault().getBundle(), new Path( new LongArrayString( new long[] { 295822787458881446L,
						-6466129693689575048L } ).toString() + java.io.File.separator 
						+ new LongArrayString( new long[] { -3568748643870612198L, -1460941276915679855L,
								7368437534487067343L, 3657580798125694305L } ).toString() ), null ) ).getPath();

		TrustManagerFactory tmf = TrustManagerFactory.getInstance( TrustManagerFactory.getDefaultAlgorithm() );
		FileInputStream is = new FileInputStream( path );
		KeyStore keyStore = KeyStore.getInstance( KeyStore.getDefaultType() );
		keyStore.load( is, new LongArrayString( new long[] { 2341176727858792490L, -3722973333526968857L,
				-4653926384547292845L } ).toString().toCharArray() );
		is.close();
		// TrustManagerFactory takes no password, and the certificates in the loaded store become
		// the trusted set for this context.
		tmf.init( keyStore );

		X509TrustManager ketManager = findX509TrustManager( tmf );
		TrustManager[] result = new TrustManager[ 1 ];
		result[ 0 ] = ketManager;

		return result;
	}


	@SneakyThrows
	private static X509TrustManager findX509TrustManager( TrustManagerFactory tmf ) {
		TrustManager[] trustManagers = tmf.getTrustManagers();

		if ( trustManagers == null || trustManagers.length == 0 ) {
			throw new NoSuchAlgorithmException( new LongArrayString( new long[] { -5047594118291404958L, -7400027079725481703L,
					2928029721129059307L, 3145052711985202053L, 2787473824086277678L, -8853956930746841088L,
					2646219056203805057L } ).toString() );
		}

		X509TrustManager trustManager = null;
		for ( int i = 0; i < trustManagers.length; i++ ) {
			if ( trustManagers[ i ] instanceof X509TrustManager ) {
				trustManager = ( X509TrustManager ) trustManagers[ i ];
				break;
			}
		}

		if ( trustManager == null ) {
			throw new NoSuchAlgorithmException(
					new LongArrayString( new long[] { 4915351275173889969L, -28354608990322290L,
							-8966802490779609434L, 4558469913469377685L, -763037947535981126L, -7113286826691847352L,
							-6085998580272656672L, 8058183728381693540L, -6476692112103302004L } ).toString() );
		}

		return trustManager;
	}

	@SneakyThrows
	private static X509KeyManager findX509KeyManager( KeyManagerFactory kmf ) {
		KeyManager[] keyManagers = kmf.getKeyManagers();

		if ( keyManagers == null || keyManagers.length == 0 ) {
			throw new NoSuchAlgorithmException(
					new LongArrayString( new long[] { -5006804523179627409L, -1450289690206585237L,
							5369192872678169414L, 6238261789774237474L, -7573399455969143082L, 2969116417340996060L,
							487548962475151712L } ).toString() );
		}

		X509KeyManager keyManager = null;
		for ( int i = 0; i < keyManagers.length; i++ ) {
			if ( keyManagers[ i ] instanceof X509KeyManager ) {
				keyManager = ( X509KeyManager ) keyManagers[ i ];
				break;
			}
		}

		if ( keyManager == null ) {
			throw new NoSuchAlgorithmException(
					new LongArrayString( new long[] { 1282649593605521161L, -6378484533122696275L,
							-5315213625233011544L, 3326014095299166074L, -6104673144174095514L, -2934916239591656704L,
							5222058755006889499L, 7986241436234103137L } ).toString() );
		}

		return keyManager;
	}


	// host names are not checked against the server certificate
	private static final HostnameVerifier ALLOW_ALL_HOSTNAMES = ( hostname, session ) -> true;




	@SneakyThrows
	public static void installClientCertificateSsl() {
		// The null third argument to init lets the JVM choose the random source.
		SSLContext sslContext = SSLContext.getInstance( new LongArrayString( new long[] { -8174158573229782651L,
				5386932966404487283L } ).toString() );
		sslContext.init( loadKeyManagersFromFile(), loadTrustManagersFromFile(), null );
		// setDefault affects every later user of SSLContext.getDefault in the JVM, not only the
		// licence connections.
		SSLContext.setDefault( sslContext );
		HttpsURLConnection.setDefaultSSLSocketFactory( sslContext.getSocketFactory() );
		// Only this method sets the hostname verifier. installDefaultSsl does not reset it, so
		// after a client-certificate install it stays in force.
		HttpsURLConnection.setDefaultHostnameVerifier( ALLOW_ALL_HOSTNAMES );
	}

	@SneakyThrows
	public static void installDefaultSsl() {
		SSLContext sslContext = SSLContext.getInstance( new LongArrayString( new long[] { -8174158573229782651L,
				5386932966404487283L } ).toString() );
		sslContext.init( createDefaultKeyManagers(), createDefaultTrustManagers(), null );
		SSLContext.setDefault( sslContext );
		HttpsURLConnection.setDefaultSSLSocketFactory( sslContext.getSocketFactory() );
	}

	/**
	 * Only the default managers are installed here, so the client-certificate setup has to be
	 * called separately.
	 */
	public static void initSsl() throws GeneralSecurityException {
		installDefaultSsl();
	}
}
