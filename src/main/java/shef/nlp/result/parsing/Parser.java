package shef.nlp.result.parsing;

import java.net.URL;
import java.util.Set;

/**
 * A parser that turns text into dependency trees
 */
public abstract class Parser {

	/** Configure the parser; config entries are relative to config_home */
	public abstract boolean init(URL config_home, String[] config);

	/** Parse text into the roots of its trees */
	public abstract Set<Node> parse(String text) throws Exception;

	/** Rebuild a tree from its String form */
	public abstract Node rebuildTree(String tree);
}
