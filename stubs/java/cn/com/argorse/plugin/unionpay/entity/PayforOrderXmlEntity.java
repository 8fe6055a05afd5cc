/*
 * Stand-in for the UnionPay payment plugin's
 * cn.com.argorse.plugin.unionpay.entity.PayforOrderXmlEntity, written for this project (the
 * plugin can't be had); members the app calls only. Filled by PayforOrderDecoder.
 */
package cn.com.argorse.plugin.unionpay.entity;

public class PayforOrderXmlEntity {

	private String respCode;
	private String respDesc;

	public String getRespCode() {
		return respCode;
	}

	public void setRespCode(String respCode) {
		this.respCode = respCode;
	}

	public String getRespDesc() {
		return respDesc;
	}

	public void setRespDesc(String respDesc) {
		this.respDesc = respDesc;
	}
}
