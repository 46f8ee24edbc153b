package syranex.ant.taskdefs;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.DirectoryScanner;
import org.apache.tools.ant.taskdefs.MatchingTask;
import org.apache.tools.ant.types.Path;

import sun.tools.javap.Main;

/**
 * <p> Javap Antタスククラス。 </p>
 */
public class Javap extends MatchingTask {

	private Class mainClass;
	private Method performMethod;
	private Path classDirs; // クラスファイルのrootパス
	private File destDir; // javapした時の出力ディレクトリ
	/**
	 * False gives plain javap output; true adds -verbose and -private.
	 */
	private boolean verbose = false; // javapのverboseオプションを抑制

	/**
	 * If sun.tools.javap.Main is absent from the running JDK, the task cannot be created at all.
	 * setAccessible lets perform be called even if it is not public.
	 */
	public Javap() throws ClassNotFoundException, SecurityException, NoSuchMethodException {
		this.mainClass = Class.forName("sun.tools.javap.Main");
		this.performMethod = this.mainClass.getDeclaredMethod("perform", String[].class);
		this.performMethod.setAccessible(true);
	}

	/**
	 * <p> Javapタスク内でclassdirをセットした場合に呼ばれるメソッド。 path要素として渡されるため、Pathクラスをラッピングして使用する。 </p>
	 * @param classDir バイナリファイルのrootパス
	 */
	public void setClassDir(Path classDir) {
		if (this.classDirs == null) {
			this.classDirs = classDir;
		} else {
			this.classDirs.append(classDir);
		}
	}

	/**
	 * <p> Javapタスク内でdestdirをセットした場合に呼ばれるメソッド。 </p>
	 * @param destDir javapを出力するディレクトリ
	 */
	public void setDestDir(File destDir) {
		this.destDir = destDir;
	}

	/**
	 * <p> Javapタスクの属性としてverboseを使用した場合に呼ばれるメソッド。 </p>
	 * @param verbose javapをverboseオプションなしに出力する場合にfalse
	 */
	public void setVerbose(boolean verbose) {
		this.verbose = verbose;
	}

	/**
	 * <p> Ant実行メソッド。 </p>
	 * @see org.apache.tools.ant.Task#execute()
	 */
	public void execute() {
		log("start javap task");

		try {
			for (String sClassDir : this.classDirs.list()) {
				// javapさせるクラスを取得
				DirectoryScanner scanner = super.getDirectoryScanner(getProject().resolveFile(sClassDir));
				for (String sFile : scanner.getIncludedFiles()) {
					javap(sClassDir, sFile);
				}
			}
		} catch (Exception e) {
			throw new BuildException(e);
		}

		log("end javap task");
	}

	/**
	 * <p> 指定されたクラスファイルに対してjavapしてファイルに出力 </p>
	 * @param sClassDir クラスファイルのルートディレクトリ
	 * @param sClass javapさせるクラス
	 * @throws IllegalAccessException
	 * @throws IllegalArgumentException
	 * @throws InvocationTargetException
	 * @throws NoSuchMethodException
	 * @throws SecurityException
	 * @throws ClassNotFoundException
	 * @throws IOException
	 */
	private void javap(String sClassDir, String sClass) throws IllegalArgumentException, IllegalAccessException,
			InvocationTargetException, SecurityException, NoSuchMethodException, ClassNotFoundException, IOException {

		PrintWriter javapWriter = null;
		try {
			File destFile = new File(this.destDir.getAbsolutePath() + File.separator + sClass);
			// Only names ending with .class are handed to javap; others are skipped before any
			// folder is made.
			if (!destFile.getName().endsWith(".class")) {
				return;
			}
			File destFileParent = destFile.getParentFile();
			if (!destFileParent.exists()) {
				destFileParent.mkdirs();
			}

			Object[] args = new Object[1];
			File fileJavap = new File(destFileParent, destFile.getName().replaceAll("\\.class$", ".javap"));
			javapWriter = new PrintWriter(fileJavap);
			Main mainJavap = new Main(javapWriter);

			String[] sArgs = null;
			// The class argument is the relative path without .class, for example a/b/C.class
			// gives a/b/C, looked up on sClassDir.
			if (this.verbose) {
				// javap -v
				sArgs = new String[] { "-verbose", "-private", "-classpath", sClassDir,
						sClass.replaceAll("\\.class$", "") };
			} else {
				// javap
				sArgs = new String[] { "-classpath", sClassDir, sClass.replaceAll("\\.class$", "") };
			}

			// 引数配列を1要素としてperformを呼び出す
			args[0] = sArgs;
			// The String[] is wrapped in an Object[] so invoke passes it as the one parameter and
			// does not spread it as separate arguments.
			this.performMethod.invoke(mainJavap, args);

			log("execute javap: " + fileJavap.getAbsolutePath());
		} finally {
			// Closing flushes the PrintWriter; without it the javap file can end up empty or cut
			// short.
			if (javapWriter != null) {
				javapWriter.close();
			}

		}
	}
}
