/*
 * Both tests work through the SvnAccess and SvnPreferences singletons and the shared preference
 * store, so each removes the repository it registered. The first test makes a local file
 * repository, shares a folder into it and stores a user name for it. It then expects that
 * repository to be offered last, with one child folder that checks out. The second test checks how
 * a saved password is stored.
 */
package com.miremex.ui;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.tmatesoft.svn.core.SVNURL;
import org.tmatesoft.svn.core.io.SVNRepositoryFactory;

import com.miremex.preferences.MireMexPreferences;

/** The checkout wizard's repositories (those given credentials) and their folders, in a local repository. */
class SvnCheckoutTest {

	@Test
	void aRepositoryGivenCredentialsIsOfferedWithItsModelFolders(@TempDir Path dir) throws Exception {
		SVNURL repository = SVNRepositoryFactory.createLocalRepository(dir.resolve("repo").toFile(), true, false);
		Files.writeString(Files.createDirectories(dir.resolve("Supply")).resolve("Supply.alp"), "v1\n");
		SvnAccess.getInstance().share(dir.resolve("Supply").toFile(), repository, "Supply", "shared");
		SvnPreferences.getInstance().storeUserName(repository.toString(), "ann"); // the credentials dialog

		SvnRepositoryImpl[] offered = SvnPreferences.getInstance().getRepositories();
		// Storing a user name for the URL is what makes it appear among the offered repositories;
		// the one just added is the last.
		assertEquals(repository.toString(), offered[offered.length - 1].getLocation());
		// The single child is the Supply folder that was shared into the repository.
		Object[] folders = offered[offered.length - 1].getChildren(null);
		assertEquals(1, folders.length);
		assertEquals("Supply", ((SvnRepositoryImpl) folders[0]).getLabel(null));

		// what the wizard does on finish for a chosen folder
		SvnAccess.getInstance().checkout(((SvnRepository) folders[0]).getUrl(), dir.resolve("target/Supply").toFile());
		assertTrue(Files.exists(dir.resolve("target/Supply/Supply.alp")));

		SvnPreferences.getInstance().removeRepository(repository.toString());
		// After removal, no offered repository has this location.
		assertArrayEquals(new String[0], Arrays.stream(SvnPreferences.getInstance().getRepositories())
				.map(SvnRepositoryImpl::getLocation).filter(repository.toString()::equals).toArray());
	}

	@Test
	void aSavedPasswordIsNotWrittenAsPlainTextToThePreferences() {
		String url = "svn://localhost/supply";
		SvnPreferences.getInstance().storePassword(url, "s3cret"); // the credentials dialog, saving passwords

		// The preference key is the prefix followed by the URL; the stored value is turned back
		// into the password by Encryptor.
		String stored = MireMexPreferences.getPreferenceStore().getString("MireMex.Svn.Password." + url);
		assertFalse(stored.contains("s3cret"), stored);
		assertEquals("s3cret", Encryptor.getInstance().decrypt(stored));
		SvnPreferences.getInstance().removeRepository(url);
	}
}
