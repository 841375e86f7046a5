/*
 * Configures MINIPAR from stubs/, exits with status 1 if that fails, then parses all of standard
 * input at once and prints each tree with its own tags.
 */
import java.io.File;

import shef.nlp.result.parsing.Node;
import shef.nlp.result.parsing.minipar.MINIPAR;

/**
 * Parses standard input with MINIPAR, configured with the executable in stubs/, and prints
 * each tree, one a line.
 */
public class ParseExample {
	public static void main(String[] args) throws Exception {
		MINIPAR parser = new MINIPAR();
		if (!parser.init(new File("stubs").toURI().toURL(), new String[] { "minipar", "." })) {
			System.err.println("MINIPAR could not be configured");
			System.exit(1);
		}
		// readAllBytes waits for end of input, so one parse call gets the whole text.
		for (Node tree : parser.parse(new String(System.in.readAllBytes())))
			System.out.println(tree.toString(false));
	}
}
