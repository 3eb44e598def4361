/*
 * Draws the watermark text held by the parent parameters at the centre of a seal picture, using
 * its font size and colour.
 */
package com.valvotra.tgpdfsign.sign;

import com.valvotra.tgpdfsign.param.ParamWaterMark;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;

/**
 * 描述： 印章图片上的水印
 */
public class WaterMark extends ParamWaterMark {

	/**
	 * 描述： 在印章图片中央画出水印文字
	 * @param g2D    印章图片的图形上下文
	 * @param width  图片宽度
	 * @param height 图片高度
	 */
	public void drawWaterMark(Graphics2D g2D, int width, int height)
	{
		int red = 0;
		int green = 0;
		int blue = 0;
		// A colour that does not split into exactly three parts leaves the text black; the parts
		// are trimmed, so "0, 0, 255" also works.
		if (!StringUtil.isNull(getColor())) {
			String[] c = getColor().split(",");
			if (c.length == 3) {
				red = Integer.parseInt(c[0].trim());
				green = Integer.parseInt(c[1].trim());
				blue = Integer.parseInt(c[2].trim());
			}
		}
		g2D.setColor(new Color(red, green, blue));
		g2D.setFont(new Font("宋体", Font.BOLD, getFontSize()));
		FontMetrics fm = g2D.getFontMetrics();
		// The text width is centred on x. For y, the top of a centred line box plus the ascent
		// gives the baseline: height 100, line height 20 and ascent 15 put the baseline at 55.
		g2D.drawString(getText(), (width - fm.stringWidth(getText())) / 2, (height - fm.getHeight()) / 2 + fm.getAscent());
	}
}
