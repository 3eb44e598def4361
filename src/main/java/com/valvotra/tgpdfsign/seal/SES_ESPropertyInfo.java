package com.valvotra.tgpdfsign.seal;

import com.valvotra.tgtext.util.XmlUtil;

import org.w3c.dom.Element;

/**
 * 描    述：印章属性
 */
public class SES_ESPropertyInfo {

	private String type;
	private String name;
	private String cert;

	/**
	 * 描述： 通过xml格式数据解析
	 * @param sealInfo
	 * @return 0表示成功，缺少元素返回2，异常返回1
	 */
	public int loadByXML(Element sealInfo) {

		// Each child of PropertyInfo is required, in this order. The first missing one returns 2,
		// and fields read before it keep their text.
		try {
			//解析印章属性参数
			Element propertyInfo = XmlUtil.getElement(sealInfo, "PropertyInfo");
			if (null == propertyInfo)
				return 2;
			//印章类型
			Element element = XmlUtil.getElement(propertyInfo, "type");
			if (null == element)
				return 2;
			// Only a missing element fails; empty text is stored as is.
			type = element.getTextContent();
			//印章名称
			element = XmlUtil.getElement(propertyInfo, "name");
			if (null == element)
				return 2;
			name = element.getTextContent();
			//印章持有者
			element = XmlUtil.getElement(propertyInfo, "cert");
			if (null == element)
				return 2;
			cert = element.getTextContent();

		} catch (Exception e) {
			// Any exception gives 1, kept distinct from 2 for a missing element.
			return 1;
		}

		return 0;
	}

	/**
	 * 描述：     获取印章类型
	 * @return type    印章类型
	 */
	public String getType() {
		return type;
	}

	/**
	 * 描述：     获取印章名称
	 * @return name    印章名称
	 */
	public String getName() {
		return name;
	}

	/**
	 * 描述：     获取印章持有者
	 * @return cert    印章持有者
	 */
	public String getCert() {
		return cert;
	}
}
