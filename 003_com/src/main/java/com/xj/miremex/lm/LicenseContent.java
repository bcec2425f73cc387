package com.xj.miremex.lm;

import java.io.Serializable;
import java.util.Date;

/**
 * A licence as the editor reads it: its expiry date and the licensee record it carries as its
 * extra (an {@code LData}).
 */
public class LicenseContent implements Serializable {

	private static final long serialVersionUID = 1L;

	private Date notAfter;
	private Object extra;

	/** The last day the licence is valid; null for a licence without expiry. */
	public Date getNotAfter() {
		return notAfter;
	}

	public void setNotAfter(Date notAfter) {
		this.notAfter = notAfter;
	}

	public Object getExtra() {
		return extra;
	}

	public void setExtra(Object extra) {
		this.extra = extra;
	}
}
