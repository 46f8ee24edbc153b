/*
 * Stand-in for the JDK class sun.misc.CharacterEncoder, which JDK 9 and later no longer ship.
 * It holds only the member that syranex.ant.taskdefs.Dump calls.
 */
package sun.misc;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class CharacterEncoder {

	/**
	 * Encodes all of in and writes the result to out.
	 */
	public abstract void encodeBuffer(InputStream in, OutputStream out) throws IOException;
}
