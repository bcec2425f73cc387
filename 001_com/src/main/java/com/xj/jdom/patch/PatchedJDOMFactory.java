package com.xj.jdom.patch;

import org.jdom.DefaultJDOMFactory;

/**
 * The JDOM factory model files are read with (MireMexSilentExport reads their Java package name);
 * it makes the default nodes.
 */
public class PatchedJDOMFactory extends DefaultJDOMFactory {
}
