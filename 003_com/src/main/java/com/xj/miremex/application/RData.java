package com.xj.miremex.application;

/**
 * A licence request: the licensee record the licence is to carry (see {@link LData}) with the
 * requester's e-mail, system, editor build and the time of the request.
 */
public class RData extends LData {

	private static final long serialVersionUID = 1L;

	private String email;
	private String os;
	private String buildId;
	private long requestDate;

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setOs(String os) {
		this.os = os;
	}

	public void setBuildId(String buildId) {
		this.buildId = buildId;
	}

	public void setRequestDate(long requestDate) {
		this.requestDate = requestDate;
	}
}
