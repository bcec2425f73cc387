package com.miremex.ui;

import java.io.InputStream;

/**
 * Where a licence checker finds its key store: the entry's alias, the store's password and the
 * store's bytes.
 */
interface KeyStoreSource {

	String alias();

	String storePassword();

	InputStream openStream();
}
