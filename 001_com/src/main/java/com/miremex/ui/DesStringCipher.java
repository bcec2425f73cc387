/*
 * Encrypts and decrypts strings with DES, pairing an encrypting Cipher and a decrypting Cipher
 * built from one key. encrypt turns the UTF-8 bytes into Base64 ciphertext and decrypt reverses
 * those steps, so text from encrypt decrypts on any instance holding the same key. Both methods
 * log failures and return null instead of throwing.
 */
package com.miremex.ui;

import com.miremex.application.MireMexUIPlugin;
import com.miremex.util.ErrorHandlingUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.Base64;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class DesStringCipher
{
	private Cipher ecipher;
	private Cipher dcipher;

	private static final byte[] keyBytes = { 'P', 'L', 'A', 'C', 'E', 'H', 'L', 'D' };

	/**
	 * Builds the key from the fixed byte array through a DES key factory; any setup failure is
	 * only logged, which can leave the cipher fields unset.
	 */
	public DesStringCipher()
	{
		try
		{
			DESKeySpec desKeySpec = new DESKeySpec(keyBytes);
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			SecretKey generateSecret = keyFactory.generateSecret(desKeySpec);
			ecipher = Cipher.getInstance("DES");
			dcipher = Cipher.getInstance("DES");
			ecipher.init(Cipher.ENCRYPT_MODE, generateSecret);
			dcipher.init(Cipher.DECRYPT_MODE, generateSecret);
		}
		catch (NoSuchAlgorithmException e)
		{
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
		}
		catch (InvalidKeyException e)
		{
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
		}
		catch (InvalidKeySpecException e)
		{
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
		}
		catch (NoSuchPaddingException e)
		{
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
		}
	}

	/**
	 * Uses a key supplied by the caller and lets setup exceptions propagate instead of logging
	 * them.
	 */
	public DesStringCipher(SecretKey key) throws InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException
	{
		ecipher = Cipher.getInstance("DES");
		dcipher = Cipher.getInstance("DES");
		ecipher.init(Cipher.ENCRYPT_MODE, key);
		dcipher.init(Cipher.DECRYPT_MODE, key);
	}

	public String encrypt(String str)
	{
		String property = null;
		try
		{
			// Encode the string into bytes using utf-8
			byte[] utf8 = str.getBytes("UTF8");

			// Encrypt
			byte[] enc = ecipher.doFinal(utf8);
			// Base64 output is plain ASCII, so reading its bytes as UTF-8 gives the same
			// characters.
			property = new String(Base64.getEncoder().encode(enc), "UTF8");
		}
		catch (javax.crypto.BadPaddingException e)
		{
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
		}
		catch (IllegalBlockSizeException e)
		{
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
		}
		catch (UnsupportedEncodingException e)
		{
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
		}
		return property;
	}

	public String decrypt(String str)
	{
		String string = null;
		try
		{
			// Decode base64 to get bytes
			byte[] dec = Base64.getMimeDecoder().decode(str.getBytes("UTF8"));

			// Decrypt
			byte[] utf8 = dcipher.doFinal(dec);

			// Decode using utf-8
			string = new String(utf8, "UTF8");
		}
		catch (javax.crypto.BadPaddingException e)
		{
			// Ciphertext that does not decrypt cleanly ends up here, and null is returned.
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
		}
		catch (IllegalBlockSizeException e)
		{
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
		}
		catch (IOException e)
		{
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
		}
		return string;
	}
}
