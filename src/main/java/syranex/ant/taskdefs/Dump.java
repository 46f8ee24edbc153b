package syranex.ant.taskdefs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.DirectoryScanner;
import org.apache.tools.ant.taskdefs.MatchingTask;
import org.apache.tools.ant.types.Path;

import sun.misc.CharacterEncoder;
import sun.misc.HexDumpEncoder;

/**
 * Ant task that hex-dumps each matched class file into destDir, keeping its path relative to its
 * root and swapping a trailing .class for .dump.
 */
public class Dump extends MatchingTask {

	private Path classDirs; // クラスファイルのrootパス
	private File destDir; // ダンプした時の出力ディレクトリ

	public Dump() throws ClassNotFoundException, SecurityException, NoSuchMethodException {
	}

	/**
	 * <p> Dumpタスク内でclassdirをセットした場合に呼ばれるメソッド。 path要素として渡されるため、Pathクラスをラッピングして使用する。 </p>
	 * @param classDir バイナリファイルのrootパス
	 */
	public void setClassDir(Path classDir) {
		// Repeated classdir elements are merged into the first Path, so every given root is
		// scanned.
		if (this.classDirs == null) {
			this.classDirs = classDir;
		} else {
			this.classDirs.append(classDir);
		}
	}

	/**
	 * <p> Dumpタスク内でdestdirをセットした場合に呼ばれるメソッド。 </p> <p> ダンプした時の出力ディレクトリ。 </p>
	 * @param destDir 出力ディレクトリ
	 */
	public void setDestDir(File destDir) {
		this.destDir = destDir;
	}

	/**
	 * <p> Ant実行メソッド。 </p>
	 * @see org.apache.tools.ant.Task#execute()
	 */
	public void execute() {
		log("start dump task");

		try {
			// Any exception stops the whole run, including remaining roots, and fails the build.
			for (String sClassDir : this.classDirs.list()) {
				// ダンプさせるクラスを取得
				DirectoryScanner scanner = super.getDirectoryScanner(getProject().resolveFile(sClassDir));
				for (String sFile : scanner.getIncludedFiles()) {
					dump(sClassDir, sFile);
				}
			}
		} catch (Exception e) {
			throw new BuildException(e);
		}

		log("end dump task");
	}

	/**
	 * <p> 指定されたクラスファイルを16進ダンプしてファイルに出力 </p>
	 * @param sClassDir クラスファイルのルートディレクトリ
	 * @param sClass ダンプさせるクラス
	 * @throws IllegalAccessException
	 * @throws IllegalArgumentException
	 * @throws InvocationTargetException
	 * @throws NoSuchMethodException
	 * @throws SecurityException
	 * @throws ClassNotFoundException
	 * @throws IOException
	 */
	private void dump(String sClassDir, String sClass) throws IllegalArgumentException, IllegalAccessException,
			InvocationTargetException, SecurityException, NoSuchMethodException, ClassNotFoundException, IOException {
		FileInputStream fis = null;
		FileOutputStream fos = null;
		try {
			// sClass is relative to its root, so the output mirrors the input tree; for example
			// root/a/b/C.class becomes destDir/a/b/C.dump.
			File destFile = new File(this.destDir.getAbsolutePath() + File.separator + sClass);
			File destFileParent = destFile.getParentFile();
			if (!destFileParent.exists()) {
				destFileParent.mkdirs();
			}

			fis = new FileInputStream(sClassDir + File.separator + sClass);

			// Only a trailing ".class" is replaced; any other name is written under its own name.
			File fileHexDump = new File(destFileParent, destFile.getName().replaceAll("\\.class$", ".dump"));
			fos = new FileOutputStream(fileHexDump);

			// ダンプ出力
			CharacterEncoder out = new HexDumpEncoder();
			out.encodeBuffer(fis, fos);
			log("execute dump: " + fileHexDump.getAbsolutePath());

		} finally {

			// The nested finally still closes the output stream when closing the input throws.
			try {
				if (fis != null)
					fis.close();
			} finally {
				if (fos != null)
					fos.close();
			}
		}
	}
}
