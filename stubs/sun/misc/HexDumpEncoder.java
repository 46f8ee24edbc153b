/*
 * Stand-in for the JDK class sun.misc.HexDumpEncoder, which JDK 9 and later no longer ship.
 * It hands the dump on to commons-io's HexDump.
 */
package sun.misc;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.io.HexDump;
import org.apache.commons.io.IOUtils;

public class HexDumpEncoder extends CharacterEncoder {

	public void encodeBuffer(InputStream in, OutputStream out) throws IOException {
		byte[] data = IOUtils.toByteArray(in);
		// HexDump refuses an empty array, so an empty input gives an empty dump.
		if (data.length > 0) {
			HexDump.dump(data, 0, out, 0);
		}
	}
}
