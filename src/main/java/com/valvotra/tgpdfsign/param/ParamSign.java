package com.valvotra.tgpdfsign.param;

import com.valvotra.tgpdfsign.sign.StringUtil;
import com.valvotra.tgtext.util.XmlUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * 描    述：签章扩展参数
 */
public class ParamSign
{
	/**
	 * file and cert start non-null, while seal, wm and qrcode stay null unless their XML element
	 * is present.
	 */
	private int signType;
	private ParamFile file = new ParamFile();
	private ParamCert cert = new ParamCert();
	private ParamSeal seal;
	private ParamWaterMark wm;
	private ParamQRCode qrcode;

	/**
	 * 描述：     获取签章类型
	 * @return  signType   签章类型
	 */
	public int getSignType() {
		return signType;
	}

	/**
	 * 描述：     设置签章类型
	 * @param signType  签章类型
	 */
	public void setSignType(int signType) {
		this.signType = signType;
	} 
	
	/**
	 * 描述： 获取签章文件参数
	 * @return file
	 */
	public ParamFile getFile() {
		return file;
	}

	/**
	 * 描述： 设置签章文件参数
	 */
	public void setFile(ParamFile file) {
		this.file = file;
	}

	/**
	 * 描述： 获取签名参数
	 * @return cert 
	 */
	public ParamCert getCert() {
		return cert;
	}

	/**
	 * 描述： 设置签名参数
	 * @param cert 
	 */
	public void setCert(ParamCert cert) {
		this.cert = cert;
	}

	/**
	 * 描述： 获取用印参数
	 * @return seal 
	 */
	public ParamSeal getSeal() {
		return seal;
	}

	/**
	 * 描述： 设置用印参数
	 * @param seal 
	 */
	public void setSeal(ParamSeal seal) {
		this.seal = seal;
	}

	/**
	 * 描述： 获取水印参数
	 * @return wm
	 */
	public ParamWaterMark getWm() {
		return wm;
	}

	/**
	 * 描述： 设置水印参数
	 * @param wm 
	 */
	public void setWm(ParamWaterMark wm) {
		this.wm = wm;
	}

	/**
	 * 描述： 获取二维码参数
	 * @return qrcode 二维码参数
	 */
	public ParamQRCode getQrcode() {
		return qrcode;
	}

	/**
	 * 描述： 设置二维码参数
	 * @param qrcode 
	 */
	public void setQrcode(ParamQRCode qrcode) {
		this.qrcode = qrcode;
	}

	/**
	 * 描述：     将XML字符串解析成KeepSign扩展属性参数类型
	 * @param   xmlString XML字符串
	 * @return  错误码，0表示解析成功
	 */
	public int loadByXML(String xmlString)
	{
		// 5100 means empty input and 5101 means the string could not be parsed or an exception
		// occurred.
		if(StringUtil.isNull(xmlString))
			return 5100;
		
		int retcode = 0;
		Element element = null;
		
		try {
			
			// 把XML字符串转换为DOM对象
			Document doc = XmlUtil.parseStringToXML(xmlString);        //变身一个dom对象，之后只需要解析dom对象中的内容了
			
			if(null == doc)
				return 5101;
				
			// 获取根元素
			Element root = doc.getDocumentElement();                  //获取到了xml文档的根目录
	
			// 获取签章类型
			element = XmlUtil.getElement(root, "signType");
			// signType must be read before file, because file.loadByXML decides which elements are
			// required from it; when absent it stays 0.
			if(null != element)
			{
				signType = Integer.parseInt(element.getTextContent());        //获取签章类型
			}
				
			// 解析文件参数
			element = XmlUtil.getElement(root, "file");
			// The file element is the only mandatory section; 5102 here is the same code ParamFile
			// returns for its own exceptions.
			if(null == element)
				return 5102;
				
			// Any positive sub-parser code is passed straight back, so callers cannot tell which
			// section failed from small codes like 2 or 9 alone.
			retcode = file.loadByXML(element,signType);              //解析出文件参数
			if(retcode > 0)
				return retcode;
			//获取签章证书信息		
			element = XmlUtil.getElement(root, "cert");
			if(null != element)
			{
				if(null == cert)
					cert = new ParamCert();
					
				retcode = cert.loadByXML(element);            //解析签名参数
				
				if(retcode > 0)
					return retcode;
			}
			
			// 用印参数
			element = XmlUtil.getElement(root, "seal");
			if(null != element)
			{
				if(null == seal)
					seal = new ParamSeal();
					
				retcode = seal.loadByXML(element);
				if(retcode > 0)                        //如果xml中参数印章存在，必须合法格式
					return retcode;
			}

			// 水印
			element = XmlUtil.getElement(root, "waterMark");
			if (null != element) {
				if(null == wm)
					wm = new ParamWaterMark();
				retcode = wm.loadByXML(element);
				if(retcode > 0)
					return retcode;
			}

			// 解析二维码参数
			element = XmlUtil.getElement(root, "qrCode");
			// qrCode is optional, so its absence ends parsing as success.
			if(null == element)
				return 0;

			if(null == qrcode)
				qrcode = new ParamQRCode();

			retcode = qrcode.loadByXML(element);            //解析出二维码参数
			if(retcode > 0)
				return retcode;
			
			return 0;
			
		} catch (Exception e) {
			return 5101;
		}		
	}
}
