/*
 * Unit tests of Version.compareTo, called through compare with the server version on the left.
 */
package jp.co.lorvobex.android.ihighway.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The update rule of SelectIconActivity: an update is offered only when the server's version is newer. */
public class VersionTest {

	private static int compare(String server, String installed) {
		return new Version(server).compareTo(new Version(installed));
	}

	@Test
	public void serverVersionIsComparedNumberByNumber() {
		// Parts compare as numbers, so 10 beats 9, and missing trailing parts count as zero.
		assertTrue(compare("1.0.10", "1.0.9") > 0);
		assertTrue(compare("2.0", "1.9.9") > 0);
		assertEquals(0, compare("1.2.0", "1.2"));
		assertTrue(compare("1.1.9", "1.2.0") < 0);
	}

	@Test
	public void missingVersionIsNeverNewer() {
		// A null version sorts below any present one, on either side.
		assertTrue(compare(null, "1.0.0") < 0);
		assertTrue(compare("1.0.0", null) > 0);
	}
}
