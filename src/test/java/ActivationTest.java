/*
 * Tests the order for the second part against a local HTTP server that returns whatever the static
 * answer holds. boot starts that server on a free port and writes a JAD whose Order-Host points at
 * it. It then starts a new game from that JAD and hands the game to MapPlayTest, so that class's
 * goTo can move this party. Before each test, the save flag, the paid count and the error index
 * are reset. Each order therefore starts unpaid, and each test sets answer before it orders.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * The second part's gate: the offer (51), the order (52) sent to the host the JAD names, the
 * operator's answer. The answers come from this test's own server; only here may one say paid.
 */
public class ActivationTest {

	/**
	 * The body of the next reply. It must be set before any order is sent, because the handler
	 * reads it for every request.
	 */
	static String answer;
	/**
	 * Written on the server's own thread with the query string of the last order, so tests can
	 * check what was sent.
	 */
	static String query;
	static Game game;

	@BeforeClass
	public static void boot() throws Exception {
		// Port 0 lets the system pick a free port. getAddress reads that port back when the JAD is
		// written.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/bizcontrol/OrderSingleGame", new HttpHandler() {
			public void handle(HttpExchange ex) throws java.io.IOException {
				query = ex.getRequestURI().getQuery();
				byte[] body = answer.getBytes("UTF-8");
				ex.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
				// The length is the UTF-8 byte count, so a reply with multibyte characters is sent
				// whole.
				ex.sendResponseHeaders(200, body.length);
				OutputStream out = ex.getResponseBody();
				out.write(body);
				out.close();
			}
		});
		server.start();
		String jad = "target/activation-test.jad";
		FileOutputStream f = new FileOutputStream(jad);
		f.write(("MIDlet-1: Game, , GameMIDlet\nOrder-Host: 127.0.0.1:" + server.getAddress().getPort() + "\n").getBytes("UTF-8"));
		f.close();
		// The extra option goes ahead of the MIDlet's class name, so the emulator reads the JAD's
		// attributes, including Order-Host.
		Host.newGame("--propertiesjad", jad);
		game = Host.game;
		MapPlayTest.game = game;
	}

	@Before
	public void notActivated() {
		GameCanvas.lastSave = 0;
		OrderClient.paid = 0;
		OrderClient.errorIndex = -1;
	}

	/** Walks from Luoyang's north gap toward the village of the second part. */
	static void walkToTheSecondPart() {
		MapPlayTest.goTo(11, 320, 44, 0);
		Host.hold(-1, 4);
	}

	static void order() {
		Host.screen(51);
		Host.frames(1);
		// Host.pixel masks off alpha, so 0 here means a black pixel at that point of screen 51.
		assertEquals(0, Host.pixel(120, 250));
		Host.key(-5);
		assertEquals(52, GameCanvas.currentScreen);
		// animStep passing 21 marks the end of the wait for the reply.
		Host.waitFor("the answer", new Host.Check() { public boolean ok() { return GameCanvas.animStep > 21; } });
	}

	@Test
	public void theSecondPartIsOfferedAndTheOperatorsRefusalShows() {
		answer = "status=1182";
		walkToTheSecondPart();
		order();
		assertTrue(query.indexOf("cpServiceId=SERVICE_ID_3") >= 0);
		assertEquals(0, GameCanvas.lastSave);
		// The reply's status is looked up in errorCodes. errorIndex ends on the row whose first
		// column is "1182", and nothing is saved.
		assertEquals("1182", OrderClient.errorCodes[OrderClient.errorIndex][0]);
		Host.key(-7);
		assertEquals(52, GameCanvas.currentScreen);
		assertEquals(11, game.stage);
	}

	@Test
	public void aPaidAnswerOpensTheGateAndTheSaveKeepsIt() {
		answer = "ret=0&result=1300";
		walkToTheSecondPart();
		order();
		assertEquals(1, GameCanvas.lastSave);
		assertEquals(1, OrderClient.paid);
		Host.key(-7);
		Host.settle();
		assertEquals(16, game.stage);
		// The save and load run on the event thread, between frames. lastSave is zeroed in
		// between, so reading 1 afterwards shows that the load restored it.
		Host.run(new Runnable() { public void run() {
			try {
				Host.canvas.saveGame();
				GameCanvas.lastSave = 0;
				Host.canvas.loadGame();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		} });
		assertEquals(1, GameCanvas.lastSave);
		walkToTheSecondPart();
		Host.settle();
		assertEquals(16, game.stage);
	}

	@Test
	public void answersAreReadAsTheOperatorWritesThem() throws Exception {
		// Worked example: "ret=0" saves with paid 0, while "ret=0&x=1300" saves with paid 1, which
		// is why paid is compared with i.
		String[] answers = {"ret=0", "ret=0&x=1300"};
		for (int i = 0; i < answers.length; i++) {
			GameCanvas.lastSave = 0;
			ask(answers[i]);
			assertEquals(1, GameCanvas.lastSave);
			assertEquals(i, OrderClient.paid);
		}
		for (int i = 0; i < OrderClient.errorCodes.length; i++) {
			GameCanvas.lastSave = 0;
			ask("result=1&status=" + OrderClient.errorCodes[i][0]);
			assertEquals(0, GameCanvas.lastSave);
			assertEquals(OrderClient.errorCodes[i][0], OrderClient.errorCodes[OrderClient.errorIndex][0]);
		}
		// Reset first, so the unrecognised reply can be shown to leave errorIndex untouched while
		// its raw text lands in response.
		OrderClient.errorIndex = -1;
		ask("server busy");
		assertEquals(-1, OrderClient.errorIndex);
		assertEquals("server busy", OrderClient.response);
	}

	/**
	 * Sends an order directly, skipping screens 51 and 52, and waits for done.
	 */
	static void ask(String a) {
		answer = a;
		new OrderClient(game).request();
		Host.waitFor("the order", new Host.Check() { public boolean ok() { return OrderClient.done; } });
	}
}
