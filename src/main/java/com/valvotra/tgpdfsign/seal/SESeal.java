/*
 * Decodes a Base64 seal XML document as UTF-8 and passes its root element to the header, seal info
 * and sign info parsers in that order. It stops at the first code above zero, and keeps the raw
 * input for getData.
 */
package com.valvotra.tgpdfsign.seal;

import com.valvotra.tgpdfsign.sign.StringUtil;
import com.valvotra.tgtext.util.Base64;
import com.valvotra.tgtext.util.XmlUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * 描    述：电子印章，由协议头、印章信息和印章签名信息组成
 */
public class SESeal {

	private SES_Header header;
	private SES_SealInfo sealInfo;
	private SES_SignInfo signInfo;
	private String data;

	public SESeal()
	{
		header = new SES_Header();
		sealInfo = new SES_SealInfo();
		signInfo = new SES_SignInfo();
	}

	/**
	 * 描述： 解析Base64编码的印章xml（UTF-8）
	 * @param sealData 印章xml的Base64编码
	 * @return 0表示成功，1表示数据为空或无法解析，其余为协议头、印章信息或签名信息返回的错误码
	 */
	public int loadByXML(String sealData)
	{
		// This is stored before any check, so getData returns the caller's input even when it is
		// empty or fails to parse.
		data = sealData;
		try
		{
			if(StringUtil.isNull(sealData)) return 1;

			Document doc = XmlUtil.parseStringToXML(new String(Base64.decode(sealData.trim()), "UTF-8"));
			if(null == doc) return 1;
			Element root = doc.getDocumentElement();

			// Only a positive code stops the chain, so a header error is reported before the seal
			// info is read.
			int retcode = header.loadByXML(root);
			if(retcode > 0) return retcode;

			retcode = sealInfo.loadByXML(root);
			if(retcode > 0) return retcode;

			return signInfo.loadByXML(root);
		}catch(Exception e)
		{
			return 1;
		}
	}

	/**
	 * 描述： 获取印章信息
	 * @return 印章信息
	 */
	public SES_SealInfo getSealInfo() {
		return sealInfo;
	}

	/**
	 * 描述： 获取印章数据（印章xml的Base64编码）
	 * @return 印章数据
	 */
	public String getData() {
		return data;
	}
}
