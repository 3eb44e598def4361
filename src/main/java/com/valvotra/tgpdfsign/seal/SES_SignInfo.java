/*
 * Parses the SignInfo child of a seal XML root into the certificate, the signature algorithm, the
 * signature data and an optional signing date.
 */
package com.valvotra.tgpdfsign.seal;

import com.valvotra.tgtext.util.XmlUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.w3c.dom.Element;

/**
 * 描    述：印章签名信息
 */
public class SES_SignInfo {

	private String cert;
	private String signatureAlgorithm;
	private String signData;
	private Date signDate;

	/**
	 * SimpleDateFormat is not thread-safe, so each SES_SignInfo holds its own.
	 */
	private final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * 描述： 通过xml节点解析
	 * @param root
	 * @return
	 */
	public int loadByXML(Element root) {
		try {

			// 解析签名信息
			Element signInfo = XmlUtil.getElement(root, "SignInfo");
			// cert, signatureAlgorithm and signData are required, and the method returns 2 if any
			// is absent. signDate may be left out, and then it stays null.
			if (null == signInfo)
				return 2;

			Element element = XmlUtil.getElement(signInfo, "cert");
			if (null == element)
				return 2;
			cert = element.getTextContent();

			element = XmlUtil.getElement(signInfo, "signatureAlgorithm");
			if (null == element)
				return 2;
			signatureAlgorithm = element.getTextContent();

			element = XmlUtil.getElement(signInfo, "signData");
			if (null == element)
				return 2;
			signData = element.getTextContent();

			element = XmlUtil.getElement(signInfo, "signDate");
			if (null != element)
			{
				// Text that does not start with the yyyy-MM-dd HH:mm:ss pattern throws
				// ParseException, which the catch turns into return code 1.
				signDate = dateTimeFormat.parse(element.getTextContent());
			}

		} catch (Exception e) {
			return 1;
		}

		return 0;
	}
}
