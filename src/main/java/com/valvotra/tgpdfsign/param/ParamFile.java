package com.valvotra.tgpdfsign.param;

import com.valvotra.tgtext.util.XmlUtil;

import org.w3c.dom.Element;

/**
 * 描述：KeepSign文件参数
 */
public class ParamFile {
	/**
	 * Holds one file's placement parameters, filled by loadByXML; which fields get set depends on
	 * the sign type passed in.
	 */
	private String fileName;
	private String posPage;
	private float  posX;
	private float  posY;
	private String keyword;
	/**
	 * 描述：     获得签章/图片关键字
	 * @return keyword签章/图片关键字
	 */
	public String getKeyword() {
		return keyword;
	}
	/**
	 * 描述：     设置签章/图片关键字
	 * @param keyword 签章/图片关键字
	 */
	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}
	
	/**
	 * 描述： 文件名称
	 * @return
	 */
	public String getFileName() {
		return fileName;
	}
	
	/**
	 * 描述： 设置文件名称
	 * @param fileName
	 */
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	
	/**
	 * 描述： 签章位置页码
	 * @return
	 */
	public String getPosPage() {
		return posPage;
	}
	
	/**
	 * 描述： 设置签章位置页码
	 * @param posPage
	 */
	public void setPosPage(String posPage) {
		this.posPage = posPage;
	}
	
	/**
	 * 描述： 签章位置x坐标
	 * @return
	 */
	public float getPosX() {
		return posX;
	}
	
	/**
	 * 描述： 设置签章位置x坐标
	 * @param posX
	 */
	public void setPosX(float posX) {
		this.posX = posX;
	}
	
	/**
	 * 描述： 签章位置y坐标
	 * @return
	 */
	public float getPosY() {
		return posY;
	}
	
	/**
	 * 描述： 设置签章位置y坐标
	 * @param posY
	 */
	public void setPosY(float posY) {
		this.posY = posY;
	}
	
	/**
	 * 描述： XML字符串解析成文件参数
	 * @param file xml字符串节点
	 * @param signType 签章类型
	 * @return
	 */
	public int loadByXML(Element file, int signType)
	{
		Element element = null;
		
		try
		{
			// 获取文件名称
			element = XmlUtil.getElement(file, "fileName");
			if(null == element)
				return 1;
			
			fileName = element.getTextContent();
			
			// Sign type 4 skips posPage and instead requires keyword below, so posPage stays null
			// for that type.
			if( signType != 4)
			{
				// 获取页码
				element = XmlUtil.getElement(file, "posPage");
				if(null == element)
					return 2;
					
				posPage = element.getTextContent();
			}
			
			// 获取位置X
			if( signType != 3)
			{
				element = XmlUtil.getElement(file, "posX");
				if(null == element)
					return 3;
			
				posX = Float.parseFloat(element.getTextContent());
			}
			
			// 获取位置Y
			element = XmlUtil.getElement(file, "posY");
			if(null == element)
				return 4;
		
			posY = Float.parseFloat(element.getTextContent());
			
			// Missing keyword returns 5, which the caller also treats as failure because it is
			// greater than 0.
			if( signType == 4)
			{
				// 获取关键字
				element = XmlUtil.getElement(file, "keyword");
				if(null == element)
					return 5;
			
				keyword = element.getTextContent();
			}
		}
		catch (Exception e) 
		{
			return 5102;
		}
		
		return 0;
		
	}
}
