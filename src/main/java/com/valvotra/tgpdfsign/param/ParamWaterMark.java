package com.valvotra.tgpdfsign.param;

import com.valvotra.tgpdfsign.sign.StringUtil;
import com.valvotra.tgtext.util.XmlUtil;

import org.w3c.dom.Element;

/**
 * 描述： 水印参数
 */
public class ParamWaterMark {
	/**
	 * text is required; fontSize keeps 12 and color stays null ("r,g,b", black when drawn) when
	 * their elements are absent or empty.
	 */
	private String text;
	private int fontSize = 12;
	private String color;

	/**
	 * 描述： 水印文字
	 * @return
	 */
	public String getText() {
		return text;
	}

	/**
	 * 描述： 水印文字大小
	 * @return
	 */
	public int getFontSize() {
		return fontSize;
	}

	/**
	 * 描述： 水印颜色 "r,g,b"
	 * @return
	 */
	public String getColor() {
		return color;
	}

	/**
	 * 描述： XML节点解析成水印参数
	 * @param waterMark xml节点
	 * @return 0表示成功，7表示缺少水印文字或参数非法
	 */
	public int loadByXML(Element waterMark)
	{
		try
		{
			// 获取水印文字
			Element element = XmlUtil.getElement(waterMark, "text");
			if(null == element)
				return 7;

			text = element.getTextContent();

			// 获取水印文字大小
			String str = XmlUtil.getElementText(waterMark, "fontSize");
			// A non-integer fontSize returns 7 with text already set.
			if(!StringUtil.isNull(str))
				fontSize = Integer.parseInt(str);

			// 获取水印颜色
			str = XmlUtil.getElementText(waterMark, "color");
			// The colour is stored unparsed. WaterMark splits it into components when drawing.
			if(!StringUtil.isNull(str))
				color = str;
		}
		catch (Exception e)
		{
			return 7;
		}

		return 0;
	}
}
