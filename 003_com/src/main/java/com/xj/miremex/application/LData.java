package com.xj.miremex.application;

import java.io.Serializable;

/**
 * The licensee record a licence carries as its extra: who holds it (order, names, company,
 * department, free text), the licence modification flags, the end of the support period and the
 * hash of the hardware the licence is bound to. The licence server sends it serialized, and the
 * dongle keeps it in fixed-size slots.
 */
public class LData implements Serializable {

	private static final long serialVersionUID = 1L;

	private String orderId;
	private String firstName;
	private String middleName;
	private String lastName;
	private String companyName;
	private String departmentName;
	private String additionalInformation;
	private long supportEndDate;
	private long modification;
	private byte[] hardwareInformationHash;

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getMiddleName() {
		return middleName;
	}

	public void setMiddleName(String middleName) {
		this.middleName = middleName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public String getDepartmentName() {
		return departmentName;
	}

	public void setDepartmentName(String departmentName) {
		this.departmentName = departmentName;
	}

	public String getAdditionalInformation() {
		return additionalInformation;
	}

	public void setAdditionalInformation(String additionalInformation) {
		this.additionalInformation = additionalInformation;
	}

	/** The end of the support period, in milliseconds since the epoch. */
	public long getSupportEndDate() {
		return supportEndDate;
	}

	public void setSupportEndDate(long supportEndDate) {
		this.supportEndDate = supportEndDate;
	}

	/** The licence modification flags (the edition's features and limits). */
	public long getModification() {
		return modification;
	}

	public void setModification(long modification) {
		this.modification = modification;
	}

	/** The hash of the hardware the licence is bound to; null for a licence bound to none. */
	public byte[] getHardwareInformationHash() {
		return hardwareInformationHash;
	}

	public void setHardwareInformationHash(byte[] hardwareInformationHash) {
		this.hardwareInformationHash = hardwareInformationHash;
	}
}
