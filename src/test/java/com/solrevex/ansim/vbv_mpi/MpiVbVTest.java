/*
 * Tests mpiVbV: building and escaping the request string, the value checks and their accumulated
 * error list, the byte-counted description limit, and the enrollment and payer-auth exchanges over
 * TCP and HTTP POST. request() fills one valid set of fields. Each exchange test sets peer.answer
 * before the call, then checks both the frame the peer received and the values the client parsed
 * from the reply.
 */
package com.solrevex.ansim.vbv_mpi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MpiVbVTest {
	/**
	 * Reply fields come in lower case while requests use upper-case names; the getters are
	 * expected to find them either way.
	 */
	private static final String PAQ = "`enrolled|Y`url|http://acs.test/pa`PAReq|UEFSZXE=`xid|WElE`";
	private static final String PAS = "`status|Y`verifyResult|Y`cavv|Q0FWVg==`eci|05`xid|WElE`";

	/**
	 * Each setter is asserted on its own, so a failure names the field whose check changed.
	 */
	private static mpiVbV request(mpiVbV mpi) {
		assertTrue(mpi.argSetCardno("4111111111111111"));
		assertTrue(mpi.argSetExpiry("4912"));
		assertTrue(mpi.argSetPurchaseAmount("15000"));
		assertTrue(mpi.argSetAmount("KRW 15,000"));
		assertTrue(mpi.argSetDescription("book|pen"));
		assertTrue(mpi.argSetCurrency("410"));
		assertTrue(mpi.argSetDeviceCategory("0"));
		assertTrue(mpi.argSetAcceptHeader("*/*"));
		assertTrue(mpi.argSetUserAgentHeader("Mozilla/5.0"));
		return mpi;
	}

	@Test
	public void buildsEscapedRequestAndRefusesBadValues() throws Exception {
		String param = request(new mpiVbV()).argBuildParam();
		assertTrue(param, param.contains("`PAN|4111111111111111`"));
		assertTrue(param, param.contains("`CURRENCY|410`") && param.contains("`EXPONENT|0`"));
		assertTrue(param, param.contains("`DESC|book^\\pen`"));

		mpiVbV mpi = new mpiVbV();
		assertTrue(mpi.argSetUserAgentHeader("Mozilla/5.0"));
		// When the card number is missing, the build gives an empty string rather than null and
		// records the reason in the error list.
		assertEquals("", mpi.argBuildParam());
		assertTrue(mpi.getErrorList().contains("Card number required."));
		assertFalse(mpi.argSetCardno("41111111a1111111"));
		assertFalse(mpi.argSetExpiry("2001"));
		assertFalse(mpi.argSetCurrency("999"));
		String errors = mpi.getErrorList();
		assertTrue(errors, errors.contains("Only numeric values are allowed in cardno."));
		assertTrue(errors, errors.contains("Expiry must be in future."));
		assertTrue(errors, errors.contains("Not supported currency."));
	}

	@Test
	public void descriptionLimitCountsBytes() {
		mpiVbV mpi = new mpiVbV();
		StringBuilder korean = new StringBuilder();
		for (int i = 0; i < 50; i++) {
			korean.append("상품");
		}
		// The limit counts bytes, not characters: in UTF-8 the 100 syllables take 300 bytes, while
		// 41 of them take 123 bytes, just under 125, and 42 would take 126.
		assertFalse(mpi.argSetDescription(korean.toString()));
		assertTrue(mpi.getErrorList().contains("less than 125 bytes"));
		assertTrue(mpi.argSetDescription(korean.substring(0, 41)));
	}

	@Test
	public void checksEnrollmentAndPayerAuthOverTcp() throws Exception {
		try (LoopbackPeer peer = new LoopbackPeer()) {
			mpiVbV mpi = new mpiVbV("127.0.0.1", peer.port());
			String param = request(mpi).argBuildParam();
			// The form argument is only filled on the HTTP path, so the TCP answers ignore it.
			peer.answer = f -> LoopbackPeer.frame("PAQ", PAQ);
			assertEquals("Y", mpi.verifyEnrollment(param));
			assertEquals(String.format("%05d", param.getBytes("UTF-8").length) + "VEQ000" + param, peer.request);
			assertEquals("Y", mpi.getEnrolled());
			assertEquals("http://acs.test/pa", mpi.getAcsUrl());
			assertEquals("UEFSZXE=", mpi.getPAReq());
			assertEquals("WElE", mpi.getXid());

			peer.answer = f -> LoopbackPeer.frame("PAS", PAS);
			// This body is 25 ASCII bytes, which gives the header "00025PAS000" checked next.
			assertEquals("Y", mpi.validatePayerAuth("`PARES|UEFSZXE=`XID|WElE`"));
			assertTrue(peer.request.startsWith("00025PAS000"));
			assertEquals("Y", mpi.getStatus());
			assertEquals("Q0FWVg==", mpi.getCavv());
			assertEquals("05", mpi.getEci());

			// The peer writes each piece between NULs separately with a 100 ms pause, so the
			// header arrives split as "000" then "55…". The client must keep reading until the
			// whole frame is in; PAS is 55 bytes.
			peer.answer = f -> "000\0" + "55PAS000" + PAS;
			assertEquals("Y", mpi.validatePayerAuth("`PARES|UEFSZXE=`"));
			assertEquals("05", mpi.getEci());
			// The header promises 60 bytes but only the 12 bytes of `enrolled|Y` follow before the
			// socket closes, and the result is expected to be N.
			peer.answer = f -> "00060PAQ000`enrolled|Y`";
			assertEquals("N", mpi.verifyEnrollment(param));

			peer.answer = f -> LoopbackPeer.frame("IER", "`iReqCode|100`iReqDetail|no pan`");
			assertEquals("N", mpi.verifyEnrollment(param));
			assertEquals("N", mpi.reqMessage("VEQ", param));
		}
	}

	@Test
	public void checksOverHttpPost() throws Exception {
		try (LoopbackPeer peer = new LoopbackPeer()) {
			mpiVbV mpi = new mpiVbV();
			String param = request(mpi).argBuildParam();
			peer.answer = f -> LoopbackPeer.frame("PAQ", PAQ);
			assertEquals("Y", mpi.verifyEnrollment(peer.url(), param, 5));
			// Over HTTP the frame goes in the ReqData form field, URL-encoded, so ` shows as %60
			// and | as %7C. Here param.length() equals the byte count because the test fields are
			// all ASCII.
			assertTrue(peer.request, peer.request.startsWith("ReqData=" + String.format("%05d", param.length()) + "VEQ000%60"));
			assertTrue(peer.request, peer.request.contains("%7C4111111111111111%60"));
			// The decoded field, minus its 11-character header, must equal the built param.
			assertEquals(param, peer.form.get("ReqData").substring(11));
			assertEquals("UEFSZXE=", mpi.getPAReq());

			peer.answer = f -> LoopbackPeer.frame("PAS", PAS);
			assertEquals("Y", mpi.validatePayerAuth(peer.url(), "`PARES|UEFSZXE=`", 5));
			assertEquals("05", mpi.getEci());
		}
	}

	@Test
	public void framesForOtherTransports() throws Exception {
		mpiVbV mpi = new mpiVbV();
		// "`PAN|4111`" is 10 bytes, giving 00010. The body is framed as given, with no further
		// escaping.
		assertEquals("00010VEQ000`PAN|4111`", mpi.makeEnrollmentMsg("`PAN|4111`"));
		assertEquals("00011PAS000`PARES|abc`", mpi.makeAuthMsg("`PARES|abc`"));
		assertEquals("a^~b^\\c^^", mpiVbV.toEscape("a`b|c^"));

		// setRESMessage takes a whole frame and returns true for a PAS reply. The upper-case
		// lookup "CAVV" must find the value sent as cavv.
		assertTrue(mpi.setRESMessage(LoopbackPeer.frame("PAS", PAS)));
		assertEquals("Y", mpi.getStatus());
		assertEquals("Q0FWVg==", mpi.getProperty("CAVV"));
		assertFalse(mpi.setRESMessage(LoopbackPeer.frame("IER", "`iReqCode|100`")));
	}
}
