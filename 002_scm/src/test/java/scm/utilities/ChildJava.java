package scm.utilities;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runs a class's main in a child java process with the test class path, so that
 * System.exit ends only the child. Standard error is merged into the output.
 */
class ChildJava {

	final int exitCode;
	final String out;

	private ChildJava(int exitCode, String out) {
		this.exitCode = exitCode;
		this.out = out;
	}

	/** @param jvmAndMain -D options first, then the main class name, then its arguments */
	static ChildJava run(File dir, String... jvmAndMain) throws Exception {
		List<String> cmd = new ArrayList<String>();
		cmd.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
		cmd.add("-cp");
		// Under Surefire, java.class.path may hold only the booter jar, so the test class path
		// comes from surefire.test.class.path when it is set.
		cmd.add(System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")));
		// Headless, so classes that touch AWT run without a display.
		cmd.add("-Djava.awt.headless=true");
		cmd.add("-Dsun.stdout.encoding=UTF-8");
		cmd.add("-Dsun.stderr.encoding=UTF-8");
		cmd.addAll(Arrays.asList(jvmAndMain));
		Process p = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).start();
		// The child sees end of input at once, so a main that reads System.in does not wait.
		p.getOutputStream().close();
		InputStream in = p.getInputStream();
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		int n;
		// All output is read before waitFor. A child that fills the pipe would block and never
		// exit.
		while ((n = in.read(b)) != -1) {
			buf.write(b, 0, n);
		}
		// CRLF becomes LF, so the expected strings hold on Windows too.
		return new ChildJava(p.waitFor(), new String(buf.toByteArray(), StandardCharsets.UTF_8).replace("\r\n", "\n"));
	}
}
