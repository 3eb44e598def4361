/*
 * Parses the SealInfo child of a seal XML root. It reads esID, then hands the same SealInfo
 * element to the property parser and then the picture parser.
 */
package com.valvotra.tgpdfsign.seal;

import com.valvotra.tgtext.util.XmlUtil;

import org.w3c.dom.Element;

/**
 * 描    述：印章信息
 */
public class SES_SealInfo {
	
	private String esID;
	
	private SES_ESPropertyInfo property;
	
	private SES_ESPictrueInfo picture;
	
	private String data;
	
	/**
	 * Both parts are created up front, so the getters return objects even before loadByXML runs.
	 */
	public SES_SealInfo()
	{
		property = new SES_ESPropertyInfo();
		picture = new SES_ESPictrueInfo();
	}
	
	/**
	 * 描述： 通过xml节点选项解析
	 * @param root
	 * @return
	 */
    public int loadByXML(Element root)
    {
    	try
    	{
			Element sealInfo = XmlUtil.getElement(root, "SealInfo");
			
			if(null == sealInfo) return 2;

			Element element = XmlUtil.getElement(sealInfo, "esID");
			if(null == element) return 2;
			esID = element.getTextContent();
			
			// A nested failure maps to 3 for the property part and 4 for the picture part. The
			// picture is not parsed when the property fails.
			if(property.loadByXML(sealInfo) > 0) return 3;
			
			if(picture.loadByXML(sealInfo) > 0) return 4;
			
    	}catch(Exception e)
    	{
    		return 1;
    	}
    	
    	return 0;
    }

	/**
	 * 描述： 获取印章属性
	 * @return 印章属性
     */
	public SES_ESPropertyInfo getProperty() {
		return property;
	}

	/**
	 * 描述：获取印章图片
	 * @return 印章图片
     */
	public SES_ESPictrueInfo getPicture() {
		return picture;
	}
	
	
}
