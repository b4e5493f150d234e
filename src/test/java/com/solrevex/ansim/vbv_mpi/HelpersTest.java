/*
 * Tests the helper classes with fixed inputs against literal expected values. Covered are
 * flat-message building, parsing and header reading, Base64 SHA-1 and MD5 hashing, the level
 * mapping in Log4jLogger, and the date-time format.
 */
package com.solrevex.ansim.vbv_mpi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.Test;

public class HelpersTest {
	@Test
	public void flatMessageRoundTripsEscapesAndHeader() {
		LinkedHashMap<String, Object> map = new LinkedHashMap<String, Object>();
		map.put("desc", "a`b|c^~d");
		map.put("name", "홍길동");
		String msg = Utils.createFLATmessage("VEQ", map);
		// Each field is written as name|value between backticks, and inside values ` becomes ^~, |
		// becomes ^\ and ^ becomes ^^. So the literal "^~" in the input turns into "^^~" and is
		// not read back as a backtick.
		String body = "`desc|a^~b^\\c^^~d`name|홍길동`";
		// The header is the body length as 5 zero-padded digits, then the type and 000. getBytes()
		// uses the default charset; under UTF-8 the three Hangul syllables take 9 bytes, so the
		// length is 33 and the header is "00033VEQ000".
		assertEquals(String.format("%05d", body.getBytes().length) + "VEQ000" + body, msg);
		assertEquals(map, Utils.flatMessage2Map(msg.substring(FlatMessageInform.MessageHeaderSize)));

		FlatMessage header = new FlatMessage(msg);
		assertEquals(body.getBytes().length, header.getDataLength());
		assertEquals("VEQ", header.getMessageType());
		assertTrue(header.isSuccess());
		// This is an 11-byte header with no body: length 00000, type IER and error code 100. An
		// IER message must count as an error and not as a success.
		FlatMessage error = new FlatMessage("00000IER100".getBytes());
		assertEquals("100", error.getErrorCode());
		assertTrue(error.isError());
		assertFalse(error.isSuccess());
	}

	@Test
	public void hashesAsBase64() throws Exception {
		// Both digests are expected as Base64 of the raw bytes, not as hex.
		assertEquals("qZk+NkcGgWq6PiVxeFDCbJzQ2J0=", new HashEncoder().sha1Hash("abc"));
		assertEquals("kAFQmDzST7DWlj99KOF/cg==", new HashEncoder().md5Hash("abc"));
	}

	@Test
	public void logMapsLevelNames() {
		final List<Level> levels = new ArrayList<Level>();
		AppenderSkeleton recorder = new AppenderSkeleton() {
			protected void append(LoggingEvent event) {
				levels.add(event.getLevel());
			}
			public void close() {
			}
			public boolean requiresLayout() {
				return false;
			}
		};
		Log4jLogger.getLogger().addAppender(recorder);
		try {
			Log4jLogger.log(Log4jLogger.LOG_WARN, "w");
			Log4jLogger.log(Log4jLogger.LOG_ALL, "a");
			Log4jLogger.log(Log4jLogger.LOG_OFF, "o");
			Log4jLogger.log("TRACE", "t");
			Log4jLogger.log(new IllegalStateException("e"));
		} finally {
			// The recorder is removed in finally, so a failed assertion does not leave it on the
			// shared logger for other tests.
			Log4jLogger.getLogger().removeAppender(recorder);
		}
		// One event is expected per call, in call order. Both LOG_OFF and the unknown name "TRACE"
		// are expected to log at FATAL, and a Throwable at ERROR.
		assertEquals(java.util.Arrays.asList(Level.WARN, Level.DEBUG, Level.FATAL, Level.FATAL, Level.ERROR), levels);
	}

	@Test
	public void currentDateTimeHasSecondsField() {
		assertTrue(Utils.getCurrentDateTime().matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}"));
	}
}
