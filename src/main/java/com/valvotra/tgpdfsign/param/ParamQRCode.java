package com.valvotra.tgpdfsign.param;

import com.valvotra.tgpdfsign.sign.StringUtil;
import com.valvotra.tgtext.util.XmlUtil;

import org.w3c.dom.Element;

/**
 * 描述： 二维码参数
 */
public class ParamQRCode {
	/**
	 * content is required; posPage, posX, posY and size keep their values when absent.
	 */
	private String content;
	private String posPage;
	private float posX;
	private float posY;
	private float size;

	/**
	 * 描述： 二维码内容
	 * @return
	 */
	public String getContent() {
		return content;
	}

	/**
	 * 描述： 二维码位置页码
	 * @return
	 */
	public String getPosPage() {
		return posPage;
	}

	/**
	 * 描述： 二维码位置x坐标
	 * @return
	 */
	public float getPosX() {
		return posX;
	}

	/**
	 * 描述： 二维码位置y坐标
	 * @return
	 */
	public float getPosY() {
		return posY;
	}

	/**
	 * 描述： 二维码大小
	 * @return
	 */
	public float getSize() {
		return size;
	}

	/**
	 * 描述： XML节点解析成二维码参数
	 * @param qrCode xml节点
	 * @return 0表示成功，8表示缺少二维码内容或参数非法
	 */
	public int loadByXML(Element qrCode)
	{
		try
		{
			// 获取二维码内容
			String str = XmlUtil.getElementText(qrCode, "content");
			// Missing content returns 8 before any field changes. Absent optional elements leave
			// posPage null and the floats 0.
			if(StringUtil.isNull(str))
				return 8;

			content = str;

			// The page is kept as the raw string, e.g. "1", and is not read as a number here.
			str = XmlUtil.getElementText(qrCode, "posPage");
			if(!StringUtil.isNull(str))
				posPage = str;

			// Each float is parsed in turn. A non-numeric value returns 8, and the content and any
			// fields parsed before it stay set.
			str = XmlUtil.getElementText(qrCode, "posX");
			if(!StringUtil.isNull(str))
				posX = Float.parseFloat(str);

			str = XmlUtil.getElementText(qrCode, "posY");
			if(!StringUtil.isNull(str))
				posY = Float.parseFloat(str);

			str = XmlUtil.getElementText(qrCode, "size");
			if(!StringUtil.isNull(str))
				size = Float.parseFloat(str);
		}
		catch (Exception e)
		{
			return 8;
		}

		return 0;
	}
}
