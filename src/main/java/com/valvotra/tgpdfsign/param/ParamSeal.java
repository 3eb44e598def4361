package com.valvotra.tgpdfsign.param;

import com.valvotra.tgpdfsign.sign.StringUtil;
import com.valvotra.tgtext.util.XmlUtil;

import org.w3c.dom.Element;

/**
 * 描述： 用印参数
 */
public class ParamSeal {
	/**
	 * Width and height default to 161, font size to 12 and font type to 0; these defaults survive
	 * whenever the matching XML element is absent or empty.
	 */
	private int sealType;
	private int sealId;
	private String approveText;
	
	/**
	 * 描述：     获得签章附带文本
	 * @return approveText    签章附带文本
	 */
	public String getApproveText() {
		return approveText;
	}

	private int fontSize = 12;
	private int fontType = 0;
	private float width = 161.0f;
	private float height = 161.0f;

	/**
	 * 描述：     设置签章附带文本
	 * @param approveText   签章附带文本
	 */
	public void setApproveText(String approveText) {
		this.approveText = approveText;
	}

	/**
	 * 描述：    获取签章中的文字的字体大小
	 * @return fontSize    签章中的文字的字体大小
	 */
	public int getFontSize() {
		return fontSize;
	}

	/**
	 * 描述：     设置签章中的文字的字体大小
	 * @param fontSize   签章中的文字的字体大小
	 */
	public void setFontSize(int fontSize) {
		this.fontSize = fontSize;
	}

	/**
	 * 描述：    获取签章中的文字的字体类型
	 * @return fontType    签章中的文字的字体类型
	 */
	public int getFontType() {
		return fontType;
	}

	/**
	 * 描述：     设置签章中的文字的字体类型
	 * @param fontType   签章中的文字的字体类型
	 */
	public void setFontType(int fontType) {
		this.fontType = fontType;
	}

	/**
	 * 描述：    获取签章的宽
	 * @return  width   签章的宽
	 */
	public float getWidth() {
		return width;
	}

	/**
	 * 描述：     设置签章的宽
	 * @param width   签章的宽
	 */
	public void setWidth(float width) {
		this.width = width;
	}

	/**
	 * 描述：     获取签章的高
	 * @return  height   签章的高
	 */
	public float getHeight() {
		return height;
	}

	/**
	 * 描述：      设置签章的高
	 * @param height    签章的高
	 */
	public void setHeight(float height) {
		this.height = height;
	}

	/**
	 * 描述：     获取印章的类型
	 * @return     印章的类型
	 */
	public int getSealType() {
		return sealType;
	}

	/**
	 * 描述：      设置印章的类型
	 * @param sealType   印章的类型
	 */
	public void setSealType(int sealType) {
		this.sealType = sealType;
	}

	/**
	 * 描述：  获取印章物理Id --> 用以标识用于签章的对应印章
	 * @return 印章物理Id
	 */
	public int getSealId() {
		return sealId;
	}

	/**
	 * 描述：    设置印章物理Id
	 * @param sealId  印章物理Id --> 用以标识用于签章的对应印章
	 */
	public void setSealId(int sealId) {
		this.sealId = sealId;
	}

	/**
	 * 描述： XML字符串解析成用印参数
	 * @param seal
	 * @return
	 */
	public int loadByXML(Element seal)
	{
		Element element = null;
        String str = null;

		try
		{
			//获取印章的类型
			element = XmlUtil.getElement(seal, "sealType");
			// Every element here is optional, and a missing one leaves the current value
			// untouched, so reloading the same object keeps values from the earlier load.
			if(null != element)
            {
                sealType = Integer.parseInt(element.getTextContent());
			}
			
			//获取签章附带文本
			element = XmlUtil.getElement(seal, "approveText");
			// An approveText element with empty text still overwrites approveText with the empty
			// string, unlike the numeric fields, which skip empty text.
			if(null != element)
            {
                str = element.getTextContent();
                
                approveText = str;
			}
			
			//获取签章中的文字的字体大小
			str = XmlUtil.getElementText(seal, "approveSize");
			if(!StringUtil.isNull(str))
            {
                fontSize = Integer.parseInt(str);
			}

			//获取签章中的文字的字体类型
			str = XmlUtil.getElementText(seal, "approveType");
			if(!StringUtil.isNull(str))
            {
                fontType = Integer.parseInt(str);
            }
			
			//获取签章的宽
			str = XmlUtil.getElementText(seal, "approveWidth");
			if(!StringUtil.isNull(str))
			{
				width = Float.parseFloat(str);            //如果印章xml参数里面有这个参数，就使用它的宽度
			}
			
			//获取签章的高
			str = XmlUtil.getElementText(seal, "approveHeight");
			if(!StringUtil.isNull(str))
			{
				height = Float.parseFloat(str);
			}

			//获取印章物理Id
			str = XmlUtil.getElementText(seal, "sealId");
			if(!StringUtil.isNull(str))
			{
				sealId = Integer.parseInt(str);
			}
		}
		catch (Exception e)
		{
			return 9;     //参数印章非法
		}
		
		return 0;   //参数合法
	}
}
