// SOAP 1.1 call to the web service: returns the text of <METHODResult> (the JSON reply), or null on any failure.
package com.QuabeRo.common;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class SoapUtils {

	/**
	 * Builds a SOAP 1.1 envelope whose body element is the method in the Utils.NAME_SPACE
	 * namespace, with one child element per param. It POSTs the envelope to Utils.WSDL_URL and
	 * returns the text of the first <method>Result element in the reply. For method "X" and params
	 * {id: "5"}, the body is <X xmlns=...><id>5</id></X> and the result is the text of XResult. A
	 * status other than 200, or any exception, gives null.
	 */
	public static String postSoap(String method, HashMap<String, String> params) {
		try {
			StringBuilder body = new StringBuilder("<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><")
					.append(method).append(" xmlns=\"").append(Utils.NAME_SPACE).append("\">");
			// A null map sends the method element with no children; a null value sends an empty
			// element.
			if (params != null) {
				for (Map.Entry<String, String> e : params.entrySet()) {
					body.append('<').append(e.getKey()).append('>');
					if (e.getValue() != null) {
						// & is replaced first so that the &lt; and &gt; added after it are not
						// escaped again; keys are inserted as they are.
						body.append(e.getValue().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
					}
					body.append("</").append(e.getKey()).append('>');
				}
			}
			body.append("</").append(method).append("></soap:Body></soap:Envelope>");

			HttpURLConnection conn = (HttpURLConnection) new URL(Utils.WSDL_URL).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			// The SOAPAction header is the namespace and the method name joined and wrapped in
			// quotes.
			conn.setRequestProperty("SOAPAction", "\"" + Utils.NAME_SPACE + method + "\"");
			try (OutputStream out = conn.getOutputStream()) {
				out.write(body.toString().getBytes("UTF-8"));
			}
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				conn.disconnect();
				return null;
			}
			try (InputStream in = conn.getInputStream()) {
				XmlPullParser parser = Xml.newPullParser();
				// With namespace processing on, getName gives the local name, so the Result
				// element matches whatever prefix the reply uses.
				parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
				parser.setInput(in, "UTF-8");
				for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
					if (type == XmlPullParser.START_TAG && parser.getName().equals(method + "Result")) {
						// Only the first matching element is read; a reply without one runs to
						// END_DOCUMENT and returns null.
						return parser.nextText();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
