/*
 * Helpers that turn a file: URL into a File and run an external command, feeding it an input
 * stream and collecting its output text into a buffer.
 */
package shef.nlp.result.parsing.utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.URL;

/**
 * Helpers for files and external commands
 */
public class OSInteract {

	/** The local file that a file: URL names; other schemes throw */
	public static File fileFromURL(URL url) throws Exception {
		return new File(url.toURI());
	}

	/**
	 * Runs cmd with in as its standard input, appends its standard output to buf and returns
	 * when it has ended. Its standard error goes to this process's.
	 */
	public static void runCommand(String[] cmd, StringBuffer buf, final InputStream in) throws Exception {
		// Standard error is inherited, so it can never fill an unread pipe; only standard output
		// must be drained here.
		final Process p = new ProcessBuilder(cmd).redirectError(ProcessBuilder.Redirect.INHERIT).start();
		// The input is written on its own thread, so a long output can't block it.
		Thread writer = new Thread() {
			public void run() {
				// Closing the stream in try-with-resources sends end of input, which a command
				// reading to the end needs before it can finish.
				try (OutputStream out = p.getOutputStream()) {
					in.transferTo(out);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		};
		writer.start();
		Reader out = new InputStreamReader(p.getInputStream());
		char[] cbuf = new char[4096];
		for (int n = out.read(cbuf); n != -1; n = out.read(cbuf))
			buf.append(cbuf, 0, n);
		p.waitFor();
		// Joining ensures in has been fully consumed, or has failed, before the caller regains it.
		writer.join();
	}
}
