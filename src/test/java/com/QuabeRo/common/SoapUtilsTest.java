/*
 * Calls SoapUtils.postSoap directly against the service AppTest provides. It covers a login with a
 * right and a wrong password and a news list with null parameters. It also covers an unknown
 * method and a port with no listener, and both of those must come back as null instead of an
 * exception.
 */
package com.QuabeRo.common;

import static org.junit.Assert.*;

import com.QuabeRo.AppTest;

import java.net.ServerSocket;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** The backend call every screen makes: the result JSON of the method, or null when the call fails. */
public class SoapUtilsTest extends AppTest {

	@Test
	public void returnsTheMethodsResultJson() throws Exception {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("telephone", "13800000001");
		params.put("password", "123456");
		// The answer is JSON array text whose element 0 holds the result flag and a data array.
		JSONObject answer = new JSONArray(SoapUtils.postSoap(Utils.getLoginService, params)).getJSONObject(0);
		assertTrue(answer.getBoolean("result"));
		assertEquals("小明", answer.getJSONArray("data").getJSONObject(0).getString("NICKNAME"));

		// A password with markup characters still yields a parseable answer, with a false result.
		params.put("password", "<wrong & escaped>");
		assertFalse(new JSONArray(SoapUtils.postSoap(Utils.getLoginService, params)).getJSONObject(0)
				.getBoolean("result"));
		assertEquals(3, new JSONArray(SoapUtils.postSoap(Utils.getGetNewsService, null)).getJSONObject(0)
				.getJSONArray("data").length());
	}

	@Test
	public void returnsNullWhenNothingListensOrTheMethodIsUnknown() throws Exception {
		assertNull(SoapUtils.postSoap("NoSuchService", new HashMap<String, String>()));
		int port;
		// Binding port 0 gets a free port from the OS, and closing the socket before use leaves
		// that port with no listener, so the connection is refused.
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		Utils.WSDL_URL = "http://127.0.0.1:" + port + "/WebServer/WebService.asmx";
		assertNull(SoapUtils.postSoap(Utils.getGetNewsService, null));
	}
}
