package com.cytalia.core.domain;

import java.io.Serializable;
import java.util.Date;

public class LicInfo  implements Serializable{
	private static final long serialVersionUID = -982295926409587893L;

	LicType licType;
	
	ProductType productType;
	
	public static enum ProductType {
		TNSADMIN
	}
	
	String licenceNumber;
	String currentVersion;
	
	
	String customerCompany;
	String customerContactPerson;
	String customerContactEmail;
	String customerContactAddress;
	String productVersion;
	
	Date licenceFrom;
	Date licenceExpires;
	
	boolean verified;
	boolean expired;
	
	
	
	/**
	 * @return the productVersion
	 */
	public String getProductVersion() {
		return productVersion;
	}
	/**
	 * @param productVersion the productVersion to set
	 */
	public void setProductVersion(String productVersion) {
		this.productVersion = productVersion;
	}
	/**
	 * @return the licType
	 */
	public LicType getLicType() {
		return licType;
	}
	/**
	 * @param licType the licType to set
	 */
	public void setLicType(LicType licType) {
		this.licType = licType;
	}
	/**
	 * @return the productType
	 */
	public ProductType getProductType() {
		return productType;
	}
	/**
	 * @param productType the productType to set
	 */
	public void setProductType(ProductType productType) {
		this.productType = productType;
	}
	/**
	 * @return the customerCompany
	 */
	public String getCustomerCompany() {
		return customerCompany;
	}
	/**
	 * @param customerCompany the customerCompany to set
	 */
	public void setCustomerCompany(String customerCompany) {
		this.customerCompany = customerCompany;
	}
	/**
	 * @return the customerContactPerson
	 */
	public String getCustomerContactPerson() {
		return customerContactPerson;
	}
	/**
	 * @param customerContactPerson the customerContactPerson to set
	 */
	public void setCustomerContactPerson(String customerContactPerson) {
		this.customerContactPerson = customerContactPerson;
	}
	/**
	 * @return the customerContactEmail
	 */
	public String getCustomerContactEmail() {
		return customerContactEmail;
	}
	/**
	 * @param customerContactEmail the customerContactEmail to set
	 */
	public void setCustomerContactEmail(String customerContactEmail) {
		this.customerContactEmail = customerContactEmail;
	}
	/**
	 * @return the customerContactAddress
	 */
	public String getCustomerContactAddress() {
		return customerContactAddress;
	}
	/**
	 * @param customerContactAddress the customerContactAddress to set
	 */
	public void setCustomerContactAddress(String customerContactAddress) {
		this.customerContactAddress = customerContactAddress;
	}
	/**
	 * @return the licenceExpires
	 */
	public Date getLicenceExpires() {
		return licenceExpires;
	}
	/**
	 * @param licenceExpires the licenceExpires to set
	 */
	public void setLicenceExpires(Date licenceExpires) {
		this.licenceExpires = licenceExpires;
	}
	/**
	 * @return the verified
	 */
	public boolean isVerified() {
		return verified;
	}
	/**
	 * @param verified the verified to set
	 */
	public void setVerified(boolean verified) {
		this.verified = verified;
	}
	/**
	 * @return the expired
	 */
	public boolean isExpired() {
		return expired;
	}
	/**
	 * @param expired the expired to set
	 */
	public void setExpired(boolean expired) {
		this.expired = expired;
	}
	
	/**
	 * @return the licenceNumber
	 */
	public String getLicenceNumber() {
		return licenceNumber;
	}
	/**
	 * @param licenceNumber the licenceNumber to set
	 */
	public void setLicenceNumber(String licenceNumber) {
		this.licenceNumber = licenceNumber;
	}
	
	/**
	 * @return the licenceFrom
	 */
	public Date getLicenceFrom() {
		return licenceFrom;
	}
	/**
	 * @param licenceFrom the licenceFrom to set
	 */
	public void setLicenceFrom(Date licenceFrom) {
		this.licenceFrom = licenceFrom;
	}
	/**
	 * @return the currentVersion
	 */
	public String getCurrentVersion() {
		return currentVersion;
	}
	/**
	 * @param currentVersion the currentVersion to set
	 */
	public void setCurrentVersion(String currentVersion) {
		this.currentVersion = currentVersion;
	}

	
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("LicInfo");
		sb.append(" [licType=");
		sb.append(licType);
		sb.append(", productType=");
		sb.append(productType);
		sb.append(", licenceNumber=");
		sb.append(licenceNumber);
		sb.append(", currentVersion=");
		sb.append(currentVersion);
		sb.append(", customerCompany=");
		sb.append(customerCompany);
		sb.append(", customerContactPerson=");
		sb.append(customerContactPerson);
		sb.append(", customerContactEmail=");
		sb.append(customerContactEmail);
		sb.append(", customerContactAddress=");
		sb.append(customerContactAddress);
		sb.append(", licenceFrom=");
		sb.append(licenceFrom);
		sb.append(", licenceExpires=");
		sb.append(licenceExpires);
		sb.append(", verified=");
		sb.append(verified);
		sb.append(", expired=");
		sb.append(expired);
		sb.append("]");
		return sb.toString();
	}
	public static enum LicType {
		EVALUATION, //user can evaluate all fetures
		STANDARD,	//standard licence 
		ENTERPRISE	//enterprise licence
	}
	 
}
