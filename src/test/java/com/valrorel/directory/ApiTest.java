/*
 * Exercises APIHelper calls that no screen makes, and its rules for turning replies into success
 * or failure messages, against a local stub server under Robolectric. Each test sends a request
 * with success code 1 and failure code 0, then runs the main looper until the handler has captured
 * an answer. setUp clears the singletons so each test gets a helper built on the stub server's
 * address.
 */
package com.valrorel.directory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.sun.net.httpserver.HttpServer;
import com.valrorel.common.APIHelper;
import com.valrorel.common.Singleton;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** The calls no screen makes and the answer rules of the API layer, through APIHelper against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class ApiTest {
	private StubServer server;
	private APIHelper api;
	/**
	 * Holds copies, as the Message given to handleMessage is recycled once it returns.
	 */
	private final List<Message> answers = new ArrayList<Message>();
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			answers.add(Message.obtain(msg));
		}
	};

	@Before
	public void setUp() throws Exception {
		server = AppTestSupport.start();
		api = Singleton.instance(RuntimeEnvironment.getApplication()).getAPIHelper();
	}

	/**
	 * First in, first out; each test waits for one answer before sending the next request.
	 */
	private Message answer() throws InterruptedException {
		AppTestSupport.idleUntil(() -> !answers.isEmpty());
		return answers.remove(0);
	}

	@Test
	public void medicalCardsArriveAsAnArrayInTheStoredLanguage() throws Exception {
		api.getFindDocMedicalCard(handler, 1, 0);
		Message m = answer();
		assertEquals(1, m.what);
		assertEquals("[{\"mcid\":1,\"mcn\":\"員工醫療卡\"},{\"mcid\":2,\"mcn\":\"家庭保健卡\"}]", m.obj.toString());
	}

	@Test
	public void languageInThePathPicksTheNames() throws Exception {
		// The helper puts the language code into the %s of the base URL, so en and sc give
		// different names for the same entry.
		api.setL10NLanguage("en");
		api.getFindDocSpecialty(handler, 1, 0);
		assertEquals("Paediatrics", ((JSONArray) answer().obj).getJSONObject(1).getString("spn"));
		api.setL10NLanguage("sc");
		api.getFindDocSpecialty(handler, 1, 0);
		assertEquals("儿科", ((JSONArray) answer().obj).getJSONObject(1).getString("spn"));
	}

	@Test
	public void registrationIsKeptAndAnEmptyOneRefusedByABooleanResp() throws Exception {
		api.postFindDocSyncGCMRegistration("device-1", "reg-1", handler, 1, 0);
		assertEquals(1, answer().what);
		assertEquals("reg-1", server.registration("device-1"));

		// An empty registration id is refused: the reply comes with failure code 0 and the server
		// stores nothing for device-2.
		api.postFindDocSyncGCMRegistration("device-2", "", handler, 1, 0);
		Message m = answer();
		assertEquals(0, m.what);
		assertEquals("NO_REGISTRATION", api.exceptionFindDocSyncGCMRegistration((JSONObject) m.obj));
		assertNull(server.registration("device-2"));
	}

	@Test
	public void aBooleanRespOnAGetIsUsedAsIs() throws Exception {
		// Port 0 lets the system choose a free port. The query is wrapped in ampersands so only a
		// whole drid=1 parameter answers resp true; drid=10 or drid=2 answers false.
		HttpServer booleans = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		booleans.createContext("/", x -> {
			byte[] body = ("{\"resp\":" + ("&" + x.getRequestURI().getQuery() + "&").contains("&drid=1&") + "}").getBytes();
			x.sendResponseHeaders(200, body.length);
			x.getResponseBody().write(body);
			x.close();
		});
		booleans.start();
		// Base URL with one %s for the language.
		api = AppTestSupport.api("http://127.0.0.1:" + booleans.getAddress().getPort() + "/%s/");
		try {
			api.getFindDocDoctorDetail(1, 1, handler, 1, 0);
			assertEquals(1, answer().what);
			api.getFindDocDoctorDetail(2, 1, handler, 1, 0);
			assertEquals(0, answer().what);
		} finally {
			booleans.stop(0);
		}
	}

	@Test
	public void aBodyThatIsNotJsonFailsWithItsTextAndTheCodeError() throws Exception {
		// A path the stub does not serve answers plain text, so failure code 0 carries that text
		// as a String, and the message lookup given null yields ERROR.
		api = AppTestSupport.api("http://127.0.0.1:" + server.port() + "/%s/no_such_api/");
		api.getFindDocMedicalCard(handler, 1, 0);
		Message m = answer();
		assertEquals(0, m.what);
		assertEquals("Not found", m.obj);
		assertEquals("ERROR", api.exceptionFindDocMedicalCard(null));
	}
}
