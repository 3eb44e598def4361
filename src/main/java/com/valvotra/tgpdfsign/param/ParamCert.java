package com.valvotra.tgpdfsign.param;

import com.valvotra.tgpdfsign.sign.StringUtil;
import com.valvotra.tgtext.util.XmlUtil;

import org.w3c.dom.Element;

/**
 * 描述： 签名证书参数
 */
public class ParamCert {
	/**
	 * certB64 is required; algType stays 1 (RSA) unless given, 2 means SM2.
	 */
	private String certB64;
	/**
	 * algType keeps 1 when the algType element is absent or empty; any other value is stored
	 * without a range check.
	 */
	private int algType = 1;

	/**
	 * 描述： 签名证书（Base64）
	 * @return
	 */
	public String getCertB64() {
		return certB64;
	}

	/**
	 * 描述： 算法标识
	 * @return
	 */
	public int getAlgType() {
		return algType;
	}

	/**
	 * 描述： XML节点解析成签名证书参数
	 * @param cert xml节点
	 * @return 0表示成功，6表示缺少证书或参数非法
	 */
	public int loadByXML(Element cert)
	{
		try
		{
			// 获取证书
			String str = XmlUtil.getElementText(cert, "certB64");
			// Absent or empty certB64 returns 6 before anything is stored.
			if(StringUtil.isNull(str))
				return 6;

			certB64 = str;

			// 获取算法标识
			str = XmlUtil.getElementText(cert, "algType");
			if(!StringUtil.isNull(str))
				algType = Integer.parseInt(str);
		}
		catch (Exception e)
		{
			// A non-numeric algType also ends here with 6, but certB64 has already been stored by
			// then.
			return 6;
		}

		return 0;
	}
}
