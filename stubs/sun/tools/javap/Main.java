/*
 * Stand-in for the JDK class sun.tools.javap.Main, the old javap that today's JDKs no longer ship.
 * It hands the arguments on to the JDK's own javap tool.
 */
package sun.tools.javap;

import java.io.PrintWriter;
import java.util.spi.ToolProvider;

public class Main {

	private final PrintWriter out;

	public Main(PrintWriter out) {
		this.out = out;
	}

	/**
	 * Runs javap with args, writing its output and errors to the PrintWriter given at construction.
	 */
	public void perform(String[] args) {
		ToolProvider.findFirst("javap").get().run(this.out, this.out, args);
	}
}
