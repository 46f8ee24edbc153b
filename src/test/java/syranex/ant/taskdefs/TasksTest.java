/*
 * Checks the files that example/build.xml writes under destdir for given class roots, driving Ant
 * through its Project API. Each test copies compiled classes from the test classpath into
 * temporary roots with copyClass, runs the default target through runExample, and reads the
 * results back as UTF-8 text. The tests expect dump output to start with the class file magic in
 * hex, javap output split into a plain and a verbose tree, and an unwritable output path to
 * surface as a BuildException.
 */
package syranex.ant.taskdefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs example/build.xml, which loads both tasks with taskdef, over class files copied into temporary roots.
 */
public class TasksTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void dumpsEveryFileUnderEveryRoot() throws IOException {
		File root1 = this.tmp.newFolder("root1");
		File root2 = this.tmp.newFolder("root2");
		copyClass(Javap.class, root1);
		copyClass(Dump.class, root2);
		Files.write(new File(root2, "notes.txt").toPath(), "hi".getBytes(StandardCharsets.UTF_8));

		// Both roots go in one classdir joined by the path separator, and their relative paths are
		// expected to merge under the same dump tree.
		File dest = runExample(root1 + File.pathSeparator + root2);

		assertTrue(read(new File(dest, "dump/syranex/ant/taskdefs/Javap.dump")).startsWith("00000000 CA FE BA BE"));
		assertTrue(read(new File(dest, "dump/syranex/ant/taskdefs/Dump.dump")).startsWith("00000000 CA FE BA BE"));
		// A non-class file is still dumped, but keeps its own name instead of taking the .dump
		// suffix the class files get.
		assertTrue(new File(dest, "dump/notes.txt").isFile());
	}

	@Test
	public void writesPlainAndVerboseJavap() throws IOException {
		File root = this.tmp.newFolder("root");
		copyClass(Javap.class, root);

		File dest = runExample(root.getPath());

		String plain = read(new File(dest, "javap/syranex/ant/taskdefs/Javap.javap"));
		assertTrue(plain, plain.contains("public class syranex.ant.taskdefs.Javap"));
		assertTrue(plain, plain.contains("public void setVerbose(boolean);"));
		// The plain run omits the constant pool and private members, while the verbose run below
		// adds both.
		assertFalse(plain, plain.contains("Constant pool:"));
		assertFalse(plain, plain.contains("private java.io.File destDir;"));

		String verbose = read(new File(dest, "verbose/syranex/ant/taskdefs/Javap.javap"));
		assertTrue(verbose, verbose.contains("Constant pool:"));
		assertTrue(verbose, verbose.contains("private java.io.File destDir;"));
	}

	@Test
	public void javapSkipsNamesNotEndingWithClass() throws IOException {
		File root = this.tmp.newFolder("root");
		copyClass(Javap.class, root);
		// The name contains ".class" but ends with "classpath", so javap must test the suffix, not
		// a substring.
		Files.write(new File(root, "syranex/ant/taskdefs/.classpath").toPath(), new byte[] { 1 });
		new File(root, "docs").mkdir();
		Files.write(new File(root, "docs/readme.txt").toPath(), new byte[] { 1 });

		File dest = runExample(root.getPath());

		for (String sub : new String[] { "javap", "verbose" }) {
			assertEquals(Arrays.asList("Javap.javap"),
					Arrays.asList(new File(dest, sub + "/syranex/ant/taskdefs").list()));
			assertFalse(new File(dest, sub + "/docs").exists());
		}
	}

	@Test
	public void failsTheBuildWhenAnOutputCannotBeWritten() throws IOException {
		File root = this.tmp.newFolder("root");
		copyClass(Javap.class, root);
		for (String sub : new String[] { "javap", "dump" }) {
			File dest = this.tmp.newFolder(sub);
			// A plain file named after the output folder blocks writing beneath it; each sub gets
			// its own dest so the two cases stay apart.
			new File(dest, sub).createNewFile();
			try {
				runExample(root.getPath(), dest);
				fail(sub + " wrote into a file as if it were a folder and the build succeeded");
			} catch (BuildException expected) {
			}
		}
	}

	/** Runs the example build file's default target over classdir and returns its destdir. */
	private File runExample(String classdir) throws IOException {
		// TemporaryFolder refuses a folder name that already exists, so each test calls this
		// overload at most once.
		return runExample(classdir, this.tmp.newFolder("dest"));
	}

	private File runExample(String classdir, File dest) {
		Project project = new Project();
		project.init();
		// User properties outrank property settings inside the build file, so these values win.
		project.setUserProperty("classdir", classdir);
		project.setUserProperty("destdir", dest.getPath());
		// The path is relative to the working directory, so tests must run from the project root.
		ProjectHelper.configureProject(project, new File("example/build.xml"));
		project.executeTarget(project.getDefaultTarget());
		return dest;
	}

	private static void copyClass(Class<?> c, File root) throws IOException {
		String name = c.getName().replace('.', '/') + ".class";
		File target = new File(root, name);
		target.getParentFile().mkdirs();
		Files.copy(c.getResourceAsStream("/" + name), target.toPath());
	}

	private static String read(File file) throws IOException {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}
}
