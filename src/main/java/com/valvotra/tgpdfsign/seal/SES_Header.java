/*
 * Reads the ID, version and Vid text of the Header child of a seal XML root.
 */
package com.valvotra.tgpdfsign.seal;

import com.valvotra.tgtext.util.XmlUtil;

import org.w3c.dom.Element;

/**
 * 描    述：ses协议头
 */
public class SES_Header {
	private String ID;
	private String version;
	private String Vid;
	private int length;
	
	/**
	 * 描述： 通过xml内容解析文件
	 * @param root
	 * @return
	 */
	public int loadByXML(Element root)
	{

		try
		{
			//解析协议头参数，这里为三个数据
			Element header = XmlUtil.getElement(root, "Header");
			// Returns 2 when Header or any of its three children is missing, 1 on an exception,
			// and 0 on success.
			if(null == header) return 2;
			
			Element element = XmlUtil.getElement(header, "ID");
			if(null == element) return 2;
			ID = element.getTextContent();
			
			element = XmlUtil.getElement(header, "version");
			if(null == element) return 2;
			version = element.getTextContent();
			
			element = XmlUtil.getElement(header, "Vid");
			if(null == element) return 2;
			Vid = element.getTextContent();

		}catch(Exception e)
		{
			return 1;
		}
		
		return 0;
	}
}
