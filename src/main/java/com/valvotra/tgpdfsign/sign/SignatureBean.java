/*
 * Simple holder for one signature's check results: tamper flag, signer name, pass flag and dates.
 * Some setters normalise their input: the tamper flag becomes 0 or 1, and the name becomes "" when
 * blank.
 */
package com.valvotra.tgpdfsign.sign;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 签名信息.
 * 
 */
public class SignatureBean
{
	
	private String timeFrom;//签名时间points
	
	private int isModify;//是否发生内容篡改 默认为0：未被篡改
	
	private String signatureName; //姓名//签名名字
	
	private int verify;   //验证是否通过
	
	private String signDate;//签名生成时间
	
	
	public final String getTimeFrom() {
		return timeFrom;
	}
	public final void setTimeFrom(String timeFrom) {
		this.timeFrom = timeFrom;	
	}
	public final int getIsModify() {
		return isModify;
	}
	public final void setIsModify(int isModify) {
		// Any value other than 1 is stored as 0.
		if(isModify == 1){
			this.isModify = 1;
		}else {
			this.isModify = 0;
		}
	}
	public final String getSignatureName() {
		return signatureName;
	}
	public final void setSignatureName(String signatureName) {
		// A null, blank or "null" name is stored as "" so the getter never returns null after this
		// call.
		if(null !=signatureName && !StringUtil.isNull(signatureName)){
			this.signatureName = signatureName;
		}else{
			this.signatureName = "";
		}
	}
	public final int getVerify() {
		return verify;
	}
	public final void setVerify(int verify) {
		this.verify = verify;
	}
	/**
	 * 验证日期
	 * @param certSDate：证书起始日期
	 * @param certEDate：证书结束日期
	 */
	public final void setVerify(String certSDate,String certEDate) {
		// Sets 1 only when the current time is strictly between the two yyyy-MM-dd HH:mm:ss dates;
		// a parse failure or null input sets 0.
		try {
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date now = new Date();
			this.verify = now.after(df.parse(certSDate)) && now.before(df.parse(certEDate)) ? 1 : 0;
		} catch (Exception e) {
			this.verify = 0;
		}
	}
	
	public final String getSignDate() {
		return signDate;
	}
	public final void setSignDate(String signDate) {
		this.signDate = signDate;
	}
}
