/*
 * Tests mpiabroadVbV: the input checks and their error codes, amount formatting, escaping, SEED
 * encryption of the card fields, the TCP exchanges, and SHA-256 signing of HTTP requests and
 * replies. request() sets one valid set of fields, and fields() splits a built string back into a
 * map to check single values. Unlike mpiVbV, a refused build returns null, and the reason is read
 * from getErrorCode and getErrDetail.
 */
package com.solrevex.ansim.vbv_mpi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.Test;

public class MpiabroadVbVTest {
	private static final String PAQ = "`enrolled|Y`url|http://acs.test/pa`PAReq|UEFSZXE=`xid|WElE`";
	private static final String PAS = "`status|Y`verifyResult|Y`cavv|Q0FWVg==`eci|05`xid|WElE`";

	private static mpiabroadVbV request(mpiabroadVbV mpi) {
		mpi.setCardNo("4111111111111111");
		mpi.setPurchAmount("1234");
		mpi.setCurrency("840");
		mpi.setExponent("2");
		mpi.setExpiry("4912");
		mpi.setCountry("410");
		mpi.setDescription("shoes");
		mpi.setDevice("0");
		return mpi;
	}

	/**
	 * Leading and trailing backticks give empty pieces, which are skipped. Each piece is split
	 * only at its first |, and the values stay escaped.
	 */
	private static Map<String, String> fields(String param) {
		Map<String, String> map = new HashMap<String, String>();
		for (String pair : param.split("`")) {
			if (pair.length() > 0) {
				String[] kv = pair.split("\\|", 2);
				map.put(kv[0], kv[1]);
			}
		}
		return map;
	}

	@Test
	public void checksAndFormatsRequest() {
		mpiabroadVbV mpi = new mpiabroadVbV();
		assertNull(mpi.argBuildParam());
		assertEquals("998", mpi.getErrorCode());
		assertEquals("[card No]", mpi.getErrDetail());

		mpi = request(new mpiabroadVbV());
		mpi.setCountry("900");
		assertNull(mpi.argBuildParam());
		assertEquals("999", mpi.getErrorCode());
		assertEquals("Country Code value not permitted.", mpi.getErrDetail());

		mpi = request(new mpiabroadVbV());
		// Installment "1" is refused: when set, it must be greater than 1.
		mpi.setInstall("1");
		assertNull(mpi.argBuildParam());
		assertEquals("If not empty, Installment must be greater than 1.", mpi.getErrDetail());

		Map<String, String> sent = fields(request(new mpiabroadVbV()).argBuildParam());
		// PURCHAMOUNT 1234 with exponent 2 and currency 840 is expected as "USD 12.34", that is
		// 1234 / 10^2 with the currency's letter code in front.
		assertEquals("USD 12.34", sent.get("AMOUNT"));
		assertEquals("2", sent.get("EXPONENT"));
		assertEquals("1234", sent.get("PURCHAMOUNT"));

		mpi = request(new mpiabroadVbV());
		// The ` and | in the description are escaped, so the text stays a single DESC value and
		// adds no PAN field.
		mpi.setDescription("a`PAN|1");
		assertEquals("a^~PAN^\\1", fields(mpi.argBuildParam()).get("DESC"));

		mpi = request(new mpiabroadVbV());
		// A two-digit currency is padded to three digits, "036", and is shown as AUD.
		mpi.setCurrency("36");
		sent = fields(mpi.argBuildParam());
		assertEquals("036", sent.get("CURRENCY"));
		assertEquals("AUD 12.34", sent.get("AMOUNT"));
	}

	@Test
	public void encryptsCardFieldsWithSeed() throws Exception {
		// Both strings are 16 ASCII characters, so 16 bytes each, which matches the SEED key size
		// and block size.
		String key = "0123456789abcdef", iv = "fedcba9876543210";
		mpiabroadVbV mpi = request(new mpiabroadVbV());
		// Names given to addParams in lower case are expected in the built string in upper case,
		// as HOSTPWD.
		mpi.addParams("hostpwd", "hostsecret");
		Map<String, String> sent = fields(mpi.argBuildParam(key, iv));
		// The test decrypts on its own with the same transform and provider as SEEDUtil. doFinal
		// resets the cipher to its initialised state, so each field is decrypted from the same IV,
		// as each was encrypted.
		Cipher seed = Cipher.getInstance("SEED/CBC/PKCS5Padding", new BouncyCastleProvider());
		seed.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes("UTF-8"), "SEED"), new IvParameterSpec(iv.getBytes("UTF-8")));
		assertEquals("4111111111111111", new String(seed.doFinal(Base64.getDecoder().decode(sent.get("PAN"))), "UTF-8"));
		assertEquals("4912", new String(seed.doFinal(Base64.getDecoder().decode(sent.get("EXPIRY"))), "UTF-8"));
		assertEquals("1234", new String(seed.doFinal(Base64.getDecoder().decode(sent.get("PURCHAMOUNT"))), "UTF-8"));
		assertEquals("hostsecret", new String(seed.doFinal(Base64.getDecoder().decode(sent.get("HOSTPWD"))), "UTF-8"));

		mpi = request(new mpiabroadVbV());
		mpi.addParams("hostpwd", "hostsecret");
		// A 5-byte IV cannot initialise SEED, so the build returns null and the detail starts with
		// "Encrypt Error".
		assertNull(mpi.argBuildParam(key, "short"));
		assertTrue(mpi.getErrDetail(), mpi.getErrDetail().startsWith("Encrypt Error"));

		mpi = request(new mpiabroadVbV());
		// A plain build without hostpwd succeeds in request(), but the encrypted build demands it.
		assertNull(mpi.argBuildParam(key, iv));
		assertEquals("Host Password Not Entered !", mpi.getErrDetail());
	}

	@Test
	public void checksEnrollmentAndPayerAuthOverTcp() throws Exception {
		try (LoopbackPeer peer = new LoopbackPeer()) {
			mpiabroadVbV mpi = new mpiabroadVbV("127.0.0.1", peer.port());
			String param = request(mpi).argBuildParam();
			peer.answer = f -> LoopbackPeer.frame("PAQ", PAQ);
			assertEquals("Y", mpi.verifyEnrollment(param));
			// Over TCP the peer must receive exactly the frame of the built param.
			assertEquals(LoopbackPeer.frame("VEQ", param), peer.request);
			assertEquals("Y", mpi.getEnrolled());
			assertEquals("UEFSZXE=", mpi.getPAReq());

			peer.answer = f -> LoopbackPeer.frame("PAS", PAS);
			assertEquals("Y", mpi.validatePayerAuth("`PARES|UEFSZXE=`"));
			assertEquals("Q0FWVg==", mpi.getCavv());

			peer.answer = f -> LoopbackPeer.frame("IER", "`iReqCode|100`");
			assertEquals("N", mpi.reqMessage("VEQ", param));
		}
	}

	@Test
	public void signsHttpRequestAndChecksReplySign() throws Exception {
		try (LoopbackPeer peer = new LoopbackPeer()) {
			mpiabroadVbV mpi = new mpiabroadVbV();
			String param = request(mpi).argBuildParam();
			String[] replyKey = { "signkey" };
			peer.answer = f -> {
				// The peer answers PAQ only when the sign field equals the SHA-256 hex of ReqData
				// followed by the shared key, and IER otherwise.
				String type = LoopbackPeer.sha256Hex(f.get("ReqData") + "signkey").equals(f.get("sign")) ? "PAQ" : "IER";
				String reply = LoopbackPeer.frame(type, PAQ);
				// The reply format is the frame, then "&sign&", then the SHA-256 hex of the frame
				// followed by the key.
				return reply + "&sign&" + LoopbackPeer.sha256Hex(reply + replyKey[0]);
			};
			assertEquals("Y", mpi.verifyEnrollment(peer.url(), param, "signkey", 5));
			assertEquals(LoopbackPeer.frame("VEQ", param), peer.form.get("ReqData"));
			assertEquals("WElE", mpi.getXid());

			replyKey[0] = "otherkey";
			// The peer now signs its reply with a key the client does not use, and the call is
			// expected to return N.
			assertEquals("N", mpi.validatePayerAuth(peer.url(), "`PARES|UEFSZXE=`", "signkey", 5));
		}
	}
}
