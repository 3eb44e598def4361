/*
 * Holds a certificate's CN, serial, issuer and validity start and end dates, all as strings; the
 * issuer and date setters skip unusable input instead of overwriting the stored value.
 */
package com.valvotra.tgpdfsign.sign;

public class CertBean {
	/**
	 * 证书CN
	 */
	private String cn;
	/**
	 * 证书SN
	 */
	private String sn;
	/**
	 * 证书颁发者
	 */
	private String issuer;

	/**
	 * 证书有效期起始日期
	 */
	private String validSDate;

	/**
	 * 证书有效期截至日期
	 */
	private String validEDate;

	public CertBean() {
		super();
	}

	public final String getCn() {
		return cn;
	}

	public final void setCn(String cn) {
		this.cn = cn;
	}

	public final String getSn() {
		return sn;
	}

	public final void setSn(String sn) {
		this.sn = sn;
	}

	public final String getIssuer() {
		return issuer;
	}

	public final void setIssuer(String issuer) {
		// A null argument or text that StringUtil.isEqual matches to "null" keeps the earlier
		// value, so a field never given real input stays null.
		if (null != issuer && !StringUtil.isEqual(issuer, "null")) {
			this.issuer = issuer;
		}
	}

	public final String getValidSDate() {
		return validSDate;
	}

	public final void setValidSDate(String validSDate) {
		if (null != validSDate && !StringUtil.isEqual(validSDate, "null")) {
			this.validSDate = validSDate;
		}
	}

	public final String getValidEDate() {
		return validEDate;
	}

	public final void setValidEDate(String validEDate) {
		if (null != validEDate && !StringUtil.isEqual(validEDate, "null")) {
			this.validEDate = validEDate;
		}
	}
}
