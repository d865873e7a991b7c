package com.android.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import testsupport.JobTest;

/** The purchase post to the game server's purchase check, and what it does with each answer. */
public class AsynHttpPostTest extends JobTest {

	private static final String CHECK = "http://account.example:18080/PurchaseCheck";

	private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
	private PrintStream out;

	@Before
	public void watchPrintout() {
		out = System.out;
		// Autoflush is on, so each println reaches the buffer at once and the polling in post can
		// see it.
		System.setOut(new PrintStream(printed, true));
	}

	@After
	public void restorePrintout() {
		System.setOut(out);
	}

	/** Posts in the background as GoogleInApp does and waits for the branch the answer takes. */
	private void post(String url, String branch) {
		new AsynHttpPost().execute(url, "c0de+/=", "{\"orderId\":\"GPA.1\",\"productId\":\"wok2.arab.usd0.99.android\"}", "c2lnbg==");
		// The test must wait because execute returns before the background post has an answer.
		waitFor(() -> printed.toString().contains(branch));
	}

	@Test
	public void postsThePurchaseAndTakesTheFailedBranch() {
		post(CHECK, "GoogleInApp-failedStr");
		assertEquals(1, server.purchases.size());
		assertArrayEquals(new String[] { "c0de+/=", "{\"orderId\":\"GPA.1\",\"productId\":\"wok2.arab.usd0.99.android\"}",
				"c2lnbg==", "androidpurchasefailed!" }, server.purchases.get(0));
	}

	@Test
	public void otherAnswersAndErrorsAreCaught() {
		// Each address differs from CHECK in host, path or port, and each one is expected to print
		// its own marker.
		post("http://host-a.example/MainServerInfo", "GoogleInApp-repeat----{");
		post("http://account.example:18080/NoSuchCheck", "responsetoString--6");
		post("http://account.example:18081/PurchaseCheck", "responsetoString--7");
		assertEquals(0, server.purchases.size());
	}
}
