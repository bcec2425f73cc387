/*
 * Computes file digests through DigestUtils and stores each model file's MD5 in the preference
 * store under a key made of a fixed prefix plus the model's file name. storeModelMd5 hashes the
 * model file and passes the digest to saveMd5Hash, and clearMd5Hash writes to the same key.
 */
package com.miremex.ui;

import com.miremex.application.MireMexUIPlugin;
import com.miremex.objectmodel.elements.Model;
import com.miremex.preferences.MireMexPreferences;
import com.miremex.util.DigestUtils;
import com.miremex.util.ErrorHandlingUtils;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;

import org.eclipse.jface.preference.IPreferenceStore;

public class ModelFileHashes {

	/**
	 * Compute sha-1 digest for file
	 *
	 * @param filePath File to compute sha1-sum
	 * @return A sha1 sum in String format, or null if failed
	 */
	public static String computeSha1(String filePath) {
		try {
			return DigestUtils.getDigest(filePath, "SHA-1"); //$NON-NLS-1$
		} catch (NoSuchAlgorithmException e) {
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
		}catch (IOException e) {
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), String.format("Impossible to calculate SH1 for specified file %s", filePath), e);
		}
		// Both failure kinds are logged rather than thrown, so callers receive null and must
		// handle it.
		return null;
	}


	public static String computeMd5(String filePath) {
		try {
			return DigestUtils.getDigest(filePath, "MD5"); //$NON-NLS-1$
		} catch (NoSuchAlgorithmException e) {
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
		} catch (IOException e) {
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), String.format("Impossible to calculate MD5 for specified file %s", filePath), e);
		}
		return null;
	}
	
	public static void storeModelMd5(Model model) {
		if (model == null) {
			throw new IllegalStateException("MD5: Unable to get model"); //$NON-NLS-1$
		}
		String fileName = model.getFileName();
		if (fileName == null || fileName.isEmpty()) {
			throw new IllegalStateException("MD5: Unable to get model file"); //$NON-NLS-1$
		}

		
		// A null digest from a failed read is not handled here; saveMd5Hash rejects it with
		// IllegalStateException.
		String md5sum = computeMd5(model.getFileName());
		saveMd5Hash(model, md5sum);
	}

	public static void saveMd5Hash(Model model, String md5sum) {
		IPreferenceStore ps = MireMexPreferences.getPreferenceStore();
		// Every check throws before anything is written, so a failed save leaves any earlier hash
		// in place.
		if (ps == null) {
			throw new IllegalStateException("MD5: Unable to get preference store"); //$NON-NLS-1$
		}

		if (model == null) {
			throw new IllegalStateException("MD5: Unable to get model"); //$NON-NLS-1$
		}
		String fileName = model.getFileName();
		if (fileName == null || fileName.isEmpty()) {
			throw new IllegalStateException("MD5: Unable to get model file"); //$NON-NLS-1$
		}

		if (md5sum == null) {
			throw new IllegalStateException("MD5: Unable to calc MD5"); //$NON-NLS-1$
		}
		// The key embeds the whole file name; for example, a model at /work/a is stored under
		// OpenModelsMD5Hash/work/a.
		ps.setValue("OpenModelsMD5Hash" + fileName, md5sum);
	}

	public static void clearMd5Hash(Model model) {
		// Writes an empty value under the key that saveMd5Hash uses instead of removing the key.
		MireMexPreferences.getPreferenceStore().setValue("OpenModelsMD5Hash" + model.getFileName(), ""); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
