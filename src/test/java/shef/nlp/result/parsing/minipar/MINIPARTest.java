/*
 * Tests MINIPAR in two ways: parse is given text already in MINIPAR's output format on an instance
 * that was never configured, and parse runs the stub executable after init. Results are compared
 * as toString forms in sorted sets, so the order of roots never matters. The cases cover E-nodes,
 * prepositions, conjuncts, tag words, configuration and input with several sentences.
 */
package shef.nlp.result.parsing.minipar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.URL;
import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;

import shef.nlp.result.parsing.Node;

public class MINIPARTest {

	// MINIPAR's output for "John loves Mary."
	private static final String JOHN_LOVES_MARY = "(\n"
		+ "E0\t(()\tfin C\t*\t\t)\n"
		+ "1\t(John\t~ N\t2\ts\t(gov love))\n"
		+ "2\t(loves\tlove V\tE0\ti\t(gov fin))\n"
		+ "E2\t(()\tJohn N\t2\tsubj\t(gov love)\t(antecedent 1))\n"
		+ "3\t(Mary\t~ N\t2\tobj\t(gov love))\n"
		+ "4\t(.\t~ U\t*\tpunc)\n"
		+ ")\n";

	/**
	 * For example, sentence("a", "b") gives "(\na\nb\n)\n", the same framing as JOHN_LOVES_MARY.
	 */
	private static String sentence(String... lines) {
		return "(\n" + String.join("\n", lines) + "\n)\n";
	}

	// the trees, written with toString(false)
	private static Set<String> trees(Set<Node> roots) {
		// A TreeSet sorts the strings and also merges roots that print identically.
		Set<String> trees = new TreeSet<String>();
		for (Node n : roots)
			trees.add(n.toString(false));
		return trees;
	}

	private static Set<String> set(String... trees) {
		return new TreeSet<String>(Arrays.asList(trees));
	}

	@Test
	public void parsesMiniparOutput() throws Exception {
		// No init is needed to parse text that is already parser output.
		Set<Node> trees = new MINIPAR().parse(JOHN_LOVES_MARY);
		assertEquals(1, trees.size());
		// The word is shown when the lemma column is "~" (John gives john), and the lemma is shown
		// otherwise (loves gives love); the fin root, the punctuation and a second John are
		// absent.
		assertEquals("verb[V/love](subj[N/john]+obj[N/mary])", trees.iterator().next().toString(false));
	}

	@Test
	public void writesWordNetPartsOfSpeech() throws Exception {
		Node tree = new MINIPAR().parse(JOHN_LOVES_MARY).iterator().next();
		// WordNet style lowercases the tags, so V becomes v and N becomes n.
		assertEquals("verb[v/love](subj[n/john]+obj[n/mary])", tree.toString(true));
		Node adjectives = new MINIPAR().parse(sentence("1 (John ~ N 2 s)", "2 (eats eat V * i)",
			"3 (red ~ A 4 mod)", "4 (apples apple N 2 obj)", "5 (slowly ~ A 2 mod)")).iterator().next();
		// A tag A gives a on red, whose head is a noun, but r on slowly, whose head is a verb.
		assertEquals("verb[v/eat](s[n/john]+obj[n/apple](mod[a/red])+mod[r/slowly])", adjectives.toString(true));
	}

	@Test
	public void rebuildsTree() {
		String s = "verb[V/eat](s[N/john]+obj[N/apple](mod[A/red])+mod[A/slowly])";
		// Rebuilding and printing must give back exactly the input string.
		assertEquals(s, new MINIPAR().rebuildTree(s).toString(false));
	}

	@Test
	public void tellsTagWord() {
		// Only the word column differs between these two nodes, yet only the first counts as a
		// tag.
		assertTrue(MINIPAR.isTag(new MINIPARNode("1", "NAMPERSON12", "~", "N", "*", "s", "-1")));
		assertFalse(MINIPAR.isTag(new MINIPARNode("1", "John", "~", "N", "*", "s", "-1")));
	}

	@Test
	public void configuresParser() throws Exception {
		URL stubs = new File("stubs").toURI().toURL();
		// Both config entries are needed; with one entry, or with a URL that is not a file: URL,
		// init returns false rather than throwing.
		assertTrue(new MINIPAR().init(stubs, new String[] { "minipar", "." }));
		assertFalse(new MINIPAR().init(stubs, new String[] { "minipar" }));
		assertFalse(new MINIPAR().init(new URL("http://localhost/stubs/"), new String[] { "minipar", "." }));
	}

	@Test
	public void parsesThroughExecutable() throws Exception {
		MINIPAR parser = new MINIPAR();
		assertTrue(parser.init(new File("stubs").toURI().toURL(), new String[] { "minipar", "." }));
		// The stub must give the same tree that parsing the output text directly gives.
		assertEquals(set("verb[V/love](subj[N/john]+obj[N/mary])"), trees(parser.parse(JOHN_LOVES_MARY)));
	}

	@Test
	public void replacesVpscModENodes() throws Exception {
		// E3 has one non-E child, which takes its place; E5 has two and is dropped with them
		assertEquals(set("verb[V/see](s[N/john]+vpsc_mod[V/sleep])"), trees(new MINIPAR().parse(sentence(
			"1 (John ~ N 2 s)",
			"2 (saw see V * i)",
			"E3 (() vpsc C 2 mod)",
			"4 (sleeping sleep V E3 fc)",
			"E5 (() vpsc C 2 mod)",
			"6 (Sue ~ N E5 s)",
			"7 (Ann ~ N E5 obj)"))));
	}

	@Test
	public void replacesPrepositionByItsChild() throws Exception {
		// The Prep node disappears, and its pcomp-n child takes the preposition's word, in, as its
		// relation.
		assertEquals(set("verb[V/live](s[N/john]+in[N/paris])"), trees(new MINIPAR().parse(sentence(
			"1 (John ~ N 2 s)",
			"2 (lives live V * i)",
			"3 (in ~ Prep 2 mod)",
			"4 (Paris ~ N 3 pcomp-n)"))));
	}

	/**
	 * The three cases differ only in E3's or E1's antecedent: none, a node in the sentence, and a
	 * label that is absent.
	 */
	@Test
	public void processesENodes() throws Exception {
		// E3 has no antecedent: its non-E child moves up with a joined relation
		assertEquals(set("verb[V/want](s[N/john]+obj_s[N/mary])"), trees(new MINIPAR().parse(sentence(
			"1 (John ~ N 2 s)",
			"2 (wants want V * i)",
			"E3 (() fin C 2 obj)",
			"4 (Mary ~ N E3 s)"))));
		// E1 stands for "man", copied without its vrel branch
		assertEquals(set("verb[V/sing](subj[N/man])", "verb[V/smile](s[N/man](vrel[V/sing](subj[N/man])))"),
			trees(new MINIPAR().parse(sentence(
			"1 (man ~ N 3 s)",
			"2 (sang sing V 1 vrel)",
			"E1 (() man N 2 subj (antecedent 1))",
			"3 (smiled smile V * i)"))));
		// E5 is not in the sentence, so E3 is handled as having no antecedent
		assertEquals(set("verb[V/want](s[N/john]+obj_s[N/mary])"), trees(new MINIPAR().parse(sentence(
			"1 (John ~ N 2 s)",
			"2 (wants want V * i)",
			"E3 (() fin C 2 obj (antecedent E5))",
			"4 (Mary ~ N E3 s)"))));
	}

	@Test
	public void conjunctTakesParentRelation() throws Exception {
		// Sue keeps Mary as its parent but takes Mary's obj relation instead of conj.
		assertEquals(set("verb[V/love](s[N/john]+obj[N/mary](punc[U/and]+obj[N/sue]))"), trees(new MINIPAR().parse(sentence(
			"1 (John ~ N 2 s)",
			"2 (loves love V * i)",
			"3 (Mary ~ N 2 obj)",
			"4 (and ~ U 3 punc)",
			"5 (Sue ~ N 3 conj)"))));
	}

	@Test
	public void joinsEachSentenceOnItsOwn() throws Exception {
		// Both sentences reuse labels 1 to 3 for different words, so a correct result shows that
		// each sentence is joined on its own.
		String text = JOHN_LOVES_MARY + "> " + sentence("1 (Mary ~ N 2 s)", "2 (sees see V * i)", "3 (John ~ N 2 obj)");
		assertEquals(set("verb[V/love](subj[N/john]+obj[N/mary])", "verb[V/see](s[N/mary]+obj[N/john])"),
			trees(new MINIPAR().parse(text)));
	}
}
