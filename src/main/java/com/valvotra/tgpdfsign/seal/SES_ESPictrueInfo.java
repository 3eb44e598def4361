/*
 * Holds one seal picture read from a PictrueInfo XML element (image type, Base64 image data, width
 * and height) and turns that data into tgtext Image objects for stamping. loadByXML fills the
 * fields. getImage and GetImage both decode the Base64 data and pass it through setAlphaToImage,
 * which makes near-white pixels almost fully transparent and draws the watermark if one is set.
 * Both then re-encode the result as PNG. setWaterMark must be called before either image method
 * for the watermark to appear, because the watermark is drawn during each decode.
 */
package com.valvotra.tgpdfsign.seal;

import com.valvotra.tgpdfsign.sign.WaterMark;
import com.valvotra.tgtext.text.Image;
import com.valvotra.tgtext.util.Base64;
import com.valvotra.tgpdfsign.sign.StringUtil;
import com.valvotra.tgtext.util.XmlUtil;

import java.awt.AlphaComposite;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

import org.w3c.dom.Element;

/**
 * 描    述：印章图片
 */
public class SES_ESPictrueInfo {

	private String type;
	private String data;
	private float width;
	private float height;
	/**
	 * Stays null until setWaterMark is called, and setAlphaToImage draws it only when present.
	 */
	private WaterMark waterMark;

	/**
	 * 描述：     对象加水印
	 * @param wmEle
	 */
	public void setWaterMark(org.w3c.dom.Element wmEle) {
		// An existing watermark is reused, so repeated calls pass each new element to the same
		// WaterMark object.
		if (null == waterMark) {
			waterMark = new WaterMark();
		}
		waterMark.loadByXML(wmEle);
	}

	/**
	 * 描述：     安全印章宽度
	 * @return  width  安全印章宽度
	 */
	public float getWidth() {
		return width;
	}

	/**
	 * 描述：      设置安全印章宽度
	 * @param width 安全印章宽度
	 */
	public void setWidth(float width) {
		this.width = width;
	}

	/**
	 * 描述：     获取安全印章高度
	 * @return height    安全印章高度
	 */
	public float getHeight() {
		return height;
	}

	/**
	 * 描述：     设置安全印章高度
	 * @param height  安全印章高度
	 */
	public void setHeight(float height) {
		this.height = height;
	}

	/**
	 * 描述：     设置印章数据（图片）
	 * @param data  印章数据（图片）
	 */
	public void setData(String data) {
		this.data = data;
	}

	/**
	 * 描述：     获取印章数据（图片）
	 * @return data    印章数据（图片）
	 */
	public String getData() {
		return data;
	}
	
	/**
	 * 描述： 通过xml格式数据解析
	 * @param sealInfo
	 * @return
	 */
	public int loadByXML(Element sealInfo) {

		// Returns 2 when any of the four required children is missing, 1 when parsing throws (such
		// as a width or height that is not a float), and 0 on success. Fields read before a
		// failure keep their new values.
		try {
            //解析印章图片参数
			Element pictrueInfo = XmlUtil.getElement(sealInfo, "PictrueInfo");
			if (null == pictrueInfo)
				return 2;
			//设置印章的图片类型
			Element element = XmlUtil.getElement(pictrueInfo, "type");
			if (null == element)
				return 2;
			type = element.getTextContent();
            //设置印章主要数据（图片）
			element = XmlUtil.getElement(pictrueInfo, "data");
			if (null == element)
				return 2;
			data = element.getTextContent();
			//设置印章的宽度
			element = XmlUtil.getElement(pictrueInfo, "width");
			if (null == element)
				return 2;
			width = Float.parseFloat(element.getTextContent());
			//设置印章的高度
			element = XmlUtil.getElement(pictrueInfo, "height");
			if (null == element)
				return 2;
			height = Float.parseFloat(element.getTextContent());

		} catch (Exception e) {
			return 1;
		}

		return 0;
	}

	/**
	 * 描述：     设置图片透明度
	 * @param imagebyte  传入数据流
	 * @param alpha 透明度值
	 * @return  返回更改透明度后的图片数据
     */
	private BufferedImage setAlphaToImage(byte[] imagebyte, int alpha)
	{
		try {
			ImageIcon imageIcon = new ImageIcon(imagebyte);                //获得图片信息

			// The canvas takes the decoded image's own pixel size, and the stored width and height
			// fields are not used here.
			BufferedImage bufferedImage = new BufferedImage(imageIcon.getIconWidth(), imageIcon.getIconHeight(),
					BufferedImage.TYPE_4BYTE_ABGR);
			/**
             * BufferedImage.TYPE_4BYTE_ABGR 为4字节，8位的RGB颜色数据，分别对应蓝、绿、红、Alpha数据。
			 */

            //将图片信息绘制到bufferedImage
			Graphics2D g2D = (Graphics2D) bufferedImage.getGraphics();
			g2D.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.6f));
			g2D.drawImage(imageIcon.getImage(), 0, 0, imageIcon.getImageObserver());
			// Clamps alpha to 0..10. For example, 15 becomes 10, which gives a stored alpha byte
			// of 11 below.
			if(alpha < 0)                                                          //对alpha进行范围划分
				alpha = 0;
			else if(alpha > 10)
				alpha = 10;
			//将接近白色的像素改为透明颜色值
			int alpha_bit = 24;
			for (int y = bufferedImage.getMinY(); y < bufferedImage
					.getHeight(); ++y) {
				for (int x = bufferedImage.getMinX(); x < bufferedImage
						.getWidth(); ++x) {
					int rgb = bufferedImage.getRGB(x, y); // 像素点的颜色值（blue，green，red改变可以变色）
					int R = ((rgb & 0xff0000) >> 16);
					int G = ((rgb & 0xff00) >> 8);
					int B = ((rgb & 0xff));
					// A pixel counts as near white when each channel is 226 or more, so that 255
					// minus the channel is under 30.
					if (255 - R < 30 && 255 - G < 30 && 255 - B < 30) // if close to white
					{
						// Replaces the alpha byte with alpha + 1 and keeps the colour. With alpha
						// 0, as both callers pass, a white pixel 0xFFFFFFFF becomes 0x01FFFFFF, an
						// opacity of 1 out of 255.
						rgb = ((alpha + 1) << alpha_bit) | (rgb & 0x00ffffff); // bitwise 位运算
						bufferedImage.setRGB(x, y, rgb);
					}
				}
			}
            //将bufferedImage再绘制到自身的图形上下文
			g2D.drawImage(bufferedImage, 0, 0, imageIcon.getImageObserver());

			if( null != waterMark ){                                                //如有水印
				waterMark.drawWaterMark(g2D,bufferedImage.getWidth(),bufferedImage.getHeight());       //给使用的签章加上水印
            }
				
			g2D.dispose();             //处理完成后，需要释放此图形的上下文以及它所使用的所有系统资源。

			return bufferedImage;
		}
		catch(Exception ex)
		{
			// On failure the stack trace is printed and null returned. The callers then fail in
			// ImageIO.write and return null themselves.
			ex.printStackTrace();
		}
		
		return null;
	}

	/**
	 * 描述：返回当前印章解析出来的图片
	 * @return 当前印章解析出来的图片
	 */
	public Image getImage() {

		// Returns null for empty data, for undecodable Base64 and for any image error.
		if (StringUtil.isNull(data))
			return null;

		Image signImage = null;

		try {
			byte[] imgByte = Base64.decode(data.trim());   //base64解码
			ByteArrayOutputStream	baos = new ByteArrayOutputStream();

			BufferedImage img = setAlphaToImage(imgByte, 0);

	    	// PNG keeps the alpha channel set above, so the near-white background stays
	    	// transparent in the Image.
	    	ImageIO.write(img, "PNG", baos);	 
	   	 					
			signImage = Image.getInstance(baos.toByteArray());
			return signImage;
		} catch (Exception e) {
			return null;
		}

	}

	/**
	 * 描述： srcImg 是原始图片，x,y是原始图片切割的起始位置，w,h是切割后的图片的长与宽,返回切割后的图片
	 * @param image     当前使用的印章
	 * @param width     图片宽度
	 * @param height    图片高度
	 * @param srcX      图片切割的起始位置
	 * @param srcY      图片切割的起始位置
	 * @return
     */
	private BufferedImage cutImg(BufferedImage image , int width, int height,int srcX,int srcY){
        //以透明度的图片数据建立长+宽+数据类型的新图片
		BufferedImage bmp = new BufferedImage(width,height,image.getColorModel().getTransparency());

		// Copies source columns srcX to srcX+width, rows 0 to height, into the new image.
		Graphics2D grap = bmp.createGraphics();
        //设置双线性插值
		grap.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		//在grap上画出裁剪过的图片 image 原图（加透明度）
		grap.drawImage(image, 0, 0, width,height, srcX, 0, srcX+width, height, null);
		grap.dispose();

		return bmp;
	}

	/**
	 * 描述：      得到当前文件中所有的印章信息
	 * @param sealCount 当前文件中印章的个数
	 * @return  文件中所有印章
     */
	public List<Image> GetImage(int sealCount)
	{
		// A sealCount of 0 makes the division below throw, so the method returns null. Any other
		// failure also returns null rather than a partial list.
		List<Image> imgList = new ArrayList<Image>(); 

		try
		{
			byte[] imgByte = Base64.decode(data);       //用base64解码印章图片数据
			
			BufferedImage img = setAlphaToImage(imgByte, 0);
            //更改透明度0，并得到当前印章图片信息
			int imgWidth = img.getWidth() / sealCount;                //通过一组印章的宽度，得到每个印章的宽度
			
			BufferedImage bmpTmp = null;

			Image sealImage = null;
			
			for (int i = 0; i < sealCount; i++) 
			{
				//根据次序，依次获取每个印章图片
				bmpTmp = cutImg(img,imgWidth,img.getHeight(),i*imgWidth,0);
				ByteArrayOutputStream  baos1 = new ByteArrayOutputStream(); 
				
				ImageIO.write(bmpTmp, "png", baos1);
				//注意：必须是png格式的, 否则无法实现透明.
				
				sealImage = Image.getInstance(baos1.toByteArray());
				
				//将印章图片加入列表
				imgList.add(sealImage);
			}
			
		}catch(Exception ex)
		{
			return null;
		}		

		return imgList;
	}	
}
