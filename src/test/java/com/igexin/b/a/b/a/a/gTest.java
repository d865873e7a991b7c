/*
 * Drives g, built around a d, by calling a with a k, then an e, then an Exception. After each call
 * it checks what is left on d and what is logged under the GetuiSDK tag.
 */
package com.igexin.b.a.b.a.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.igexin.b.a.b.e;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import testsupport.JobTest;

/** g hands the Getui connection's callbacks on to its owner. */
public class gTest extends JobTest {

	@Test
	public void handsMessagesEventsAndExceptionsToItsOwner() {
		d owner = new d();
		g forwarder = new g(owner);
		k message = new k();
		forwarder.a(message);
		assertEquals(Arrays.asList(message), owner.received);

		forwarder.a(new e());
		assertTrue(owner.o.hasMessages(3));

		forwarder.a(new Exception("connection reset"));
		assertEquals(1, owner.bCalls);
		// The log text is matched in full, so both its prefix and the exception's toString form
		// count.
		assertEquals("d|w ex = java.lang.Exception: connection reset", ShadowLog.getLogsForTag("GetuiSDK").get(0).msg);
	}
}
