/*
 * Collects one signature's details, its certificate details, a seal name and a base64 seal image.
 * The Element constructor fills both nested beans from child element texts, then hands the
 * certificate's validity dates to the signature bean, which is why certInfo is filled first. The
 * seal setters turn empty input into an empty string rather than null.
 */
package com.valvotra.tgpdfsign.sign;

import com.valvotra.tgtext.util.XmlUtil;

import org.w3c.dom.Element;

public class SignBean {
	/**
	 * 签名信息
	 */
	private SignatureBean signInfo;
	/**
	 * 证书信息
	 */
	private CertBean certInfo;
	//签章名称
	private String sealName;
	//签章图片base64编码
	private String sealB64;

	public SignBean() {
		super();
	}

	public SignBean(Element element) {
		super();
		if (null != element) {
			this.signInfo = new SignatureBean();
			signInfo.setSignatureName(XmlUtil.getElementText(element, "name"));
			// A verify value of 1 gives isModify 0 and any other number gives 1; non-numeric text
			// makes Integer.parseInt throw NumberFormatException.
			signInfo.setIsModify(Integer.parseInt(XmlUtil.getElementText(
					element, "verify")) == 1 ? 0 : 1);
			signInfo.setSignDate(XmlUtil.getElementText(element, "signDate"));
			signInfo.setTimeFrom(XmlUtil.getElementText(element, "timeFrom"));
			this.certInfo = new CertBean();
			certInfo.setCn(XmlUtil.getElementText(element, "certcn"));
			certInfo.setSn(XmlUtil.getElementText(element, "certsn"));
			certInfo.setValidSDate(XmlUtil.getElementText(element, "certSDate"));
			certInfo.setValidEDate(XmlUtil.getElementText(element, "certEDate"));
			certInfo.setIssuer(XmlUtil.getElementText(element, "certIssuer"));
			// Dates are read back from certInfo, so values its setters rejected arrive here as
			// null.
			signInfo.setVerify(certInfo.getValidSDate(),
					certInfo.getValidEDate());

			this.setSealName(XmlUtil.getElementText(element, "sealName"));
			this.setSealB64(XmlUtil.getElementText(element, "sealB64"));
		}
	}

	public final SignatureBean getSignInfo() {
		return signInfo;
	}

	public final void setSignInfo(SignatureBean signInfo) {
		this.signInfo = signInfo;
	}

	public final CertBean getCertInfo() {
		return certInfo;
	}

	public final void setCertInfo(CertBean certInfo) {
		this.certInfo = certInfo;
	}

	public final String getSealName() {
		return sealName;
	}

	public final void setSealName(String sealName) {
		if (!StringUtil.isNull(sealName)) {
			this.sealName = sealName;
		} else {
			this.sealName = "";
		}
	}

	public final String getSealB64() {
		return sealB64;
	}

	public final void setSealB64(String sealB64) {
		if (!StringUtil.isNull(sealB64)) {
			this.sealB64 = sealB64;
		} else {
			this.sealB64 = "";
		}
	}

}
