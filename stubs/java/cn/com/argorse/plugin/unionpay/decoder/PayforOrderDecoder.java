/*
 * Stand-in for the UnionPay payment plugin's
 * cn.com.argorse.plugin.unionpay.decoder.PayforOrderDecoder, written for this project (the
 * plugin can't be had); members the app calls only. It really parses the result XML: the text
 * of the first elements named respCode and respDesc, wherever they sit. It never returns null;
 * on bad XML the entity keeps what was read before the error (null fields if nothing).
 */
package cn.com.argorse.plugin.unionpay.decoder;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.StringReader;

import cn.com.argorse.plugin.unionpay.entity.PayforOrderXmlEntity;

public class PayforOrderDecoder {

	public PayforOrderXmlEntity getParserData(String xml) {
		PayforOrderXmlEntity entity = new PayforOrderXmlEntity();
		try {
			XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
			parser.setInput(new StringReader(xml));
			for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
				if (type != XmlPullParser.START_TAG) {
					continue;
				}
				if ("respCode".equals(parser.getName()) && entity.getRespCode() == null) {
					entity.setRespCode(parser.nextText().trim());
				} else if ("respDesc".equals(parser.getName()) && entity.getRespDesc() == null) {
					entity.setRespDesc(parser.nextText().trim());
				}
			}
		} catch (Exception e) {
			// bad or cut-off XML: keep what was read
		}
		return entity;
	}
}
