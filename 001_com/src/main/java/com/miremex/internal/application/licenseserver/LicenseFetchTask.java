/*
 * Runs the activation-key request as a progress task and keeps the returned key code and public
 * store, so the caller can read them after run returns.
 */
package com.miremex.internal.application.licenseserver;

import java.lang.reflect.InvocationTargetException;

import lombok.SneakyThrows;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

public class LicenseFetchTask implements IRunnableWithProgress {

	private String keyCode;
	private String keyDetail;
	private String activationKey;
	private String activationSecret;

	public LicenseFetchTask(String activationKey, String activationSecret) {
		this.activationKey = activationKey;
		this.activationSecret = activationSecret;
	}
	
	@Override
	@SneakyThrows
	public void run( IProgressMonitor monitor ) {
		try {
			// Any failure, including an error reply, leaves run as an InvocationTargetException
			// that wraps the cause, and both getters then stay null.
			Key r = LicenseManager.getInstance().requestKey( activationKey, activationSecret );
			keyCode = r.getKey();
			keyDetail = r.getPublicStore();
		} catch ( Exception e ) {
			throw new InvocationTargetException( e );
		}
	}
	
	public String getKeyCode() {
		return keyCode;
	}
	
	public String getKeyDetail() {		
		return keyDetail;
	}
}
