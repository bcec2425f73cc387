package com.miremex.internal;

import com.miremex.internal.lm.util.ObfuscatedString;
import com.miremex.internal.lm.xml.GenericCertificateIntegrityException;
import com.miremex.internal.lm.xml.GenericCertificateIsLockedException;
import com.miremex.internal.lm.xml.PersistenceService;
import com.miremex.internal.lm.xml.PersistenceServiceException;
import com.xj.miremex.lm.GenericCertificate;

import java.beans.PropertyVetoException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;

import org.apache.commons.codec.binary.Base64;

/**
 * Signs and verifies the content of a {@link GenericCertificate}.
 */
public class GenericCertificateUtils {
	
	/**
	 * Both sign and verify convert the signature between bytes and String with this charset, so
	 * the two must keep using the same value.
	 */
	protected static final String BASE64_CHARSET = new ObfuscatedString(new long[]{7385180946179956844L, -3227309343476462428L}).toString();
	protected static final String SIGNATURE_ENCODING = new ObfuscatedString(new long[]{7485875593042201532L, -8025518673487612596L, 7148678217640860110L}).toString();
	
	/**
	 * The methods lock on this helper, not on the certificate, so two helpers over one certificate
	 * do not exclude each other.
	 */
	private final GenericCertificate certificate;
	
	
	public GenericCertificateUtils(final GenericCertificate certificate) {
		this.certificate = certificate;
	}
	
	
	/**
	 * Serializes the given object, signs it and stores the encoded content and its Base64-encoded signature
	 * in the certificate.
	 * 
	 * @param instance an object which is to be signed
	 * @param privateKey a private key which is used for signing
	 * @param signatureAlgorithm signature engine
	 * 
	 * @throws GenericCertificateIsLockedException if certificate is locked
	 * @throws PropertyVetoException if a property change of the certificate is vetoed
	 */
	public synchronized void sign(final Object instance, final PrivateKey privateKey, final Signature signatureAlgorithm) throws NullPointerException, GenericCertificateIsLockedException, PropertyVetoException, PersistenceServiceException, InvalidKeyException {
		if(privateKey == null) {
			throw new NullPointerException(new ObfuscatedString(new long[]{-4287863174321828702L, 6030887003528778649L, -2760883220839660630L}).toString());
		}
		if(signatureAlgorithm == null) {
			throw new NullPointerException(new ObfuscatedString(new long[]{-3538880342681893317L, 6879565866923353127L, 8749845704497689742L}).toString());
		}
		// If any later step throws, processLock at the end is never reached and the certificate
		// stays unlocked.
		this.certificate.processBeforeLock();
        
		try {
			// These serialized bytes are what gets signed, and they are stored as a UTF-8 string.
			// A later verify passes only if they survive that round trip unchanged.
			final byte[] beo = PersistenceService.store2ByteArray(instance);
			
			signatureAlgorithm.initSign(privateKey);
			signatureAlgorithm.update(beo);
			
			final byte[] b64es = Base64.encodeBase64(signatureAlgorithm.sign());
			final String signature = new String(b64es, 0, b64es.length, BASE64_CHARSET);
			
			this.certificate.setEncoded(new String(beo, "UTF-8"));
			this.certificate.setSignature(signature);
			this.certificate.setSignatureAlgorithm(signatureAlgorithm.getAlgorithm());
			this.certificate.setSignatureEncoding(SIGNATURE_ENCODING);
		}
		catch(final UnsupportedEncodingException cannotHappen) {
			// Encoding and signing failures reach the caller as AssertionError, not as declared
			// exceptions.
			throw new AssertionError(cannotHappen);
		}
		catch(final SignatureException cannotHappen) {
			throw new AssertionError(cannotHappen);
		}
		
		// The certificate is locked only after content, signature, algorithm and encoding are all
		// set.
		this.certificate.processLock();
	}
	
	/**
	 * Verifies the signature of the certificate's encoded content.
	 * 
	 * @param publicKey a public key which is used for verifying
	 * @param signatureAlgorithm signature engine
	 * 
	 * @throws GenericCertificateIntegrityException if signatures do not match
	 * @throws SignatureException if the signature engine fails
	 * @throws InvalidKeyException  if the key is invalid
	 * @throws GenericCertificateIsLockedException if the certificate is locked
	 * @throws PropertyVetoException if a property change of the certificate is vetoed
	 */
	public final synchronized void verify(final PublicKey publicKey, final Signature signatureAlgorithm) throws NullPointerException, GenericCertificateIsLockedException, PropertyVetoException, InvalidKeyException, SignatureException, GenericCertificateIntegrityException {
		if(publicKey == null) {
			throw new NullPointerException(new ObfuscatedString(new long[]{-2790268090644621813L, 5774850539287721395L, 1609583823312489343L}).toString());
		}
		if(signatureAlgorithm == null) {
			throw new NullPointerException(new ObfuscatedString(new long[]{-3367438531200898600L, 7658829053946313291L, 4228805198020811976L, -3100200930214554355L}).toString());
		}
		this.certificate.processBeforeLock();
		
        try {
			// The content is turned back into bytes with UTF-8, matching how sign stored it.
			final byte[] beo = certificate.getEncoded().getBytes("UTF-8");
			
			signatureAlgorithm.initVerify(publicKey);
			signatureAlgorithm.update(beo);
			
			final byte[] b64ds = Base64.decodeBase64(certificate.getSignature().getBytes(BASE64_CHARSET));
	        
	        // On a mismatch this throws before the algorithm fields are updated and before the
	        // certificate is locked.
	        if(!signatureAlgorithm.verify(b64ds)) {
	        	throw new GenericCertificateIntegrityException();
	        }
	        
	        this.certificate.setSignatureAlgorithm(signatureAlgorithm.getAlgorithm());
	        this.certificate.setSignatureEncoding(SIGNATURE_ENCODING);
        }
		catch(final UnsupportedEncodingException cannotHappen) {
			throw new AssertionError(cannotHappen);
		}
		
		this.certificate.processLock();
	}
	
}
