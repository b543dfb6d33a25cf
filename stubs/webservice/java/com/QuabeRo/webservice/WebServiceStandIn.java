// Stand-in for the app's backend, an ASMX SOAP web service that cannot be had: a loopback HTTP server that takes the
// app's SOAP 1.1 calls (POST /WebServer/WebService.asmx), answers each with its JSON text in <METHODResult>, and serves
// pictures under /QX_Pictures/ (seed placeholders from the class path, uploaded ones from memory). WeChat's sign-in
// web API has its stand-in (WeChatApi) under /sns/ on the same server.
package com.QuabeRo.webservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class WebServiceStandIn {
	private final HttpServer server;
	private final Backend backend;
	private final WeChatApi weChat = new WeChatApi();

	private WebServiceStandIn(HttpServer server, Backend backend) {
		this.server = server;
		this.backend = backend;
	}

	/** Binds 127.0.0.1 on a free port with the state loaded from the seed. */
	public static WebServiceStandIn start() {
		try (InputStream seed = WebServiceStandIn.class.getResourceAsStream("/webservice/seed.txt")) {
			WebServiceStandIn s = new WebServiceStandIn(HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0), new Backend(seed.readAllBytes()));
			s.server.createContext("/WebServer/WebService.asmx", s::soap);
			s.server.createContext("/QX_Pictures/", s::picture);
			s.server.createContext("/sns/", s::weChat);
			s.server.start();
			return s;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * No WSDL is served here: a GET to this address reaches soap, whose parse of the empty body
	 * fails into a 500 fault, while ASMX answers ?wsdl with the service description.
	 */
	public String wsdlUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/WebServer/WebService.asmx";
	}

	public String picUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/QX_Pictures/";
	}

	/** The base address of WeChat's web API stand-in (for Utils.WEIXIN_API_URL). */
	public String weChatUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	/** Says whose the WeChat auth code is: the WeChat user's openid, nickname and picture (a path under PIC_URL). */
	public void weChatUser(String code, String openid, String nickname, String picture) {
		weChat.user(code, openid, nickname, picUrl() + picture);
	}

	/** Back to the seed: users, comments, orders, group orders, uploads and the rest as at the start. */
	public void reset() {
		backend.reset();
		weChat.reset();
	}

	/** The last SMS code sent to the telephone (what the phone's owner reads), or null (none sent, or used up). */
	public String sms(String telephone) {
		return backend.sms.get(telephone);
	}

	public void stop() {
		server.stop(0);
	}

	/**
	 * The method is taken from the first element inside the SOAP Body and the SOAPAction header is
	 * ignored, whereas ASMX by default picks the method by SOAPAction.
	 */
	private void soap(HttpExchange x) throws IOException {
		int code = 200;
		String body;
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(true);
			Node call = f.newDocumentBuilder().parse(x.getRequestBody()).getElementsByTagNameNS("*", "Body").item(0).getFirstChild();
			while (!(call instanceof Element)) call = call.getNextSibling();
			String m = call.getLocalName();
			Map<String, String> params = new HashMap<>();
			for (Node n = call.getFirstChild(); n != null; n = n.getNextSibling())
				if (n instanceof Element) params.put(n.getLocalName(), n.getTextContent());
			Map<String, Object> answer = backend.call(m, params);
			if (answer == null) throw new IllegalArgumentException("unknown method " + m);
			body = "<" + m + "Response xmlns=\"http://tempuri.org/\"><" + m + "Result>" + xml(Backend.json(List.of(answer)))
					+ "</" + m + "Result></" + m + "Response>";
		} catch (Exception e) {
			code = 500;
			body = "<soap:Fault><faultcode>soap:Server</faultcode><faultstring>" + xml(String.valueOf(e)) + "</faultstring></soap:Fault>";
		}
		send(x, code, "text/xml; charset=utf-8", ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
				+ body + "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8));
	}

	private void weChat(HttpExchange x) throws IOException {
		Map<String, String> q = new HashMap<>();
		String query = x.getRequestURI().getRawQuery();
		for (String pair : query == null ? new String[0] : query.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		send(x, 200, "application/json; charset=utf-8", weChat.answer(x.getRequestURI().getPath().substring(1), q).getBytes(StandardCharsets.UTF_8));
	}

	private void picture(HttpExchange x) throws IOException {
		String path = x.getRequestURI().getPath().substring("/QX_Pictures/".length());
		byte[] b = backend.picture(path);
		if (b == null) try (InputStream in = getClass().getResourceAsStream("/webservice/" + path)) {
			if (in != null) b = in.readAllBytes();
		}
		if (b == null) {
			x.sendResponseHeaders(404, -1);
			x.close();
			return;
		}
		send(x, 200, path.endsWith(".png") ? "image/png" : "image/jpeg", b);
	}

	private static void send(HttpExchange x, int code, String type, byte[] b) throws IOException {
		x.getResponseHeaders().set("Content-Type", type);
		x.sendResponseHeaders(code, b.length);
		try (OutputStream out = x.getResponseBody()) {
			out.write(b);
		}
	}

	private static String xml(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/** Runs the stand-in for trying it by hand. */
	public static void main(String[] args) {
		WebServiceStandIn s = start();
		System.out.println("WSDL_URL " + s.wsdlUrl());
		System.out.println("PIC_URL  " + s.picUrl());
	}
}
