/*
 * Remote interface through which a LicenseContent is turned into license bytes by another process.
 */
package com.miremex.ui;

import com.xj.miremex.lm.LicenseContent;

import java.io.IOException;
import java.rmi.Remote;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

/**
 * Remote service producing the license bytes for the given license content.
 */
public interface RemoteLicenseSigner extends Remote {

    /**
     * RemoteException is a subclass of IOException, so the IOException clause also meets the RMI
     * rule that remote methods declare it.
     */
    byte[] signLicense(LicenseContent content) 
        throws LicenseServerException, LicenseFormatException, ExpirationException, WeakPasswordException, IOException, 
               NoSuchAlgorithmException, UnrecoverableKeyException, CertificateException;
    
}
