/*
 * Runs an external dependency parser on text, reads its output of one line per word into
 * MINIPARNode objects, and reshapes each sentence's nodes into trees. When init has not set the
 * executable, parse treats the given text as parser output that is already made. getTrees groups
 * node lines by sentence. endSentence links the nodes by parent label and folds away empty
 * (E-labelled) nodes, prepositions and "and" conjunctions. It then returns copies of verb-headed
 * and other non-empty subtrees. rebuildTree does the reverse, turning the
 * relation[POS/token](child+child) string form of MINIPARNode.toString back into nodes.
 */
package shef.nlp.result.parsing.minipar;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.StringReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import shef.nlp.result.parsing.Node;
import shef.nlp.result.parsing.Parser;
import shef.nlp.result.parsing.utils.OSInteract;

/**
 * MINIPAR.java
 *
 * Provides implementation of dependency parser MINIPAR.
 * 
 */
 
public class MINIPAR extends Parser {

//	path to the minipar executable
	private File minipar = null;
	/**
	 * Data file handed to the executable after its "-p" option.
	 */
	private File data = null;

//	regex pattern for parsing output
	private final static Pattern pat = Pattern.compile(
	  "^(E?[0-9]+)\\s+\\((\\S+)\\s+(\\\"[^\\\"]+\\\"|\\S+)\\s+([A-Za-z0-9]+)\\s+([0-9E\\*]+)(\\s+([a-z0-9\\-z]+))?"+
	  "(\\s+\\(gov\\s+[^\\)]+\\))?(\\s+\\(antecedent\\s+([^\\)]+)\\))?");

	/**
	 * Prefixes for isTag; a word counts as a tag when it is a prefix followed by optional letters
	 * and at least one digit.
	 */
	private final static String[] tags = {
		"LLLAGENT", "LLLTARGET", "LLLOTHER",
		"AnSWeR", "AnCHoR",
		"NAMPERSON", "NAMCOMPANY", "NAMORG", "NAMPOST",
		"CravenLHS", "CravenRHS",
		"PERP", "HUMTGT", "INCIDENTINSTRUMENTID"
	};
	/** 
	 * Configure the parser
	 */
	public boolean init(URL config_home, String[] config) {
    // config[0] names the executable and config[1] the data file, both resolved against
    // config_home. Any failure, including a config array with fewer than two entries, prints the
    // trace and returns false, so minipar may already be set if the second lookup fails.
    try {
  		minipar = OSInteract.fileFromURL(new URL(config_home, config[0]));
  		data = OSInteract.fileFromURL(new URL(config_home, config[1]));
    } catch(Exception e) {
			e.printStackTrace();
			return false;
    }
		return true;
	}
	
	/** Parse text */
	public Set<Node> parse(String text) throws Exception {

		// With no executable configured, the text itself is parsed as parser output.
		if (minipar == null)
			return getTrees(new BufferedReader(new StringReader(text)));

		String[] cmd = { minipar.getAbsolutePath(), "-p", data.getAbsolutePath() };

		StringBuffer buf = new StringBuffer();
		//run the process
		OSInteract.runCommand(cmd, buf, new ByteArrayInputStream(text.getBytes()));
		return getTrees(new BufferedReader(new StringReader(buf.toString())));
	}

	// builds the trees from the received output
	private Set<Node> getTrees(BufferedReader in) throws Exception {
		List<MINIPARNode> workingNodes = new ArrayList<MINIPARNode>();
		Set<Node> roots = new HashSet<Node>();
		boolean inSentence = false;
		// A line starting "(" or "> (" opens a sentence, and a line starting ")" closes it and
		// turns its nodes into trees. Only lines in between are matched, and lines the pattern
		// rejects are skipped.
		for (String line = in.readLine(); line != null; line = in.readLine()) {
			if (line.startsWith("(") || line.startsWith("> ("))
				inSentence = true;
			else if (line.startsWith(")")) {
				inSentence = false;
				roots.addAll(endSentence(workingNodes));
				workingNodes.clear();
			} else if (inSentence){
				Matcher m = pat.matcher(line);
				if (m.find()) {
					// These defaults stand in for empty groups: word "()", blank root, category
					// "U", parent "*", blank relation and antecedent "-1".
					String nLabel = m.group(1), nWord = "()", nRoot = " ", nCat = "U", nParent = "*",
						nRelation = " ", nAntecedent = "-1";
					if (m.group(2) != null && !m.group(2).equals(""))
						nWord = m.group(2);
					if (m.group(3) != null && !m.group(3).equals("")) {
						// A base form equal to the word, ignoring case, is stored as "~", which
						// getToken reads as "use the word".
						if (m.group(3).equalsIgnoreCase(nWord)) nRoot = "~";
						else nRoot = m.group(3);
					}
					if (m.group(4) != null && !m.group(4).equals(""))
						nCat = m.group(4);
					if (m.group(5) != null && !m.group(5).equals(""))
						nParent = m.group(5);
					if (m.group(7) != null && !m.group(7).equals(""))
						nRelation = m.group(7);
					if (m.group(10) != null && !m.group(10).equals(""))
						nAntecedent = m.group(10);
					// Trimming turns the blank defaults for root and relation into empty strings.
					workingNodes.add(new MINIPARNode(nLabel, nWord, nRoot.trim(), nCat, nParent, nRelation.trim(), nAntecedent));
				}
			}
		}
		return roots;		
	}

	// joins nodes into trees
	private Set<Node> endSentence(List<MINIPARNode> workingNodes) {
		MINIPARNode n, p, a, c, gn;
		Set<MINIPARNode> verbNodes = new HashSet<MINIPARNode>();
		Set<MINIPARNode> treeRoots = new HashSet<MINIPARNode>();
		Set<Node> roots;
		// connect the nodes into trees - first level
		for(Iterator<MINIPARNode> wit = workingNodes.iterator(); wit.hasNext(); ){
			n = wit.next();
			// A node whose parent label finds no node in the same sentence, such as "*", becomes a
			// tree root.
			p = (MINIPARNode) Node.getNodeByIDLabel(workingNodes, n.getParentLabel());
			if (p != null) {
				n.setParent(p);
				p.getChildNodes().add(n);
			} else treeRoots.add(n);
			// Verbs are collected now for root selection at the end; only non-E nodes whose
			// category starts with "V" qualify.
			if (!n.getIDLabel().startsWith("E") && n.getPOS().startsWith("V")) 
				verbNodes.add(n);
		}
		
		// replace "vpsc" mod E-nodes by their single non-E child, or drop them
		for(Iterator<MINIPARNode> wit = workingNodes.iterator(); wit.hasNext(); ){
			p = wit.next();
			for (int i = 0; i < p.getChildNodes().size(); i++) {
				c = (MINIPARNode) p.getChildNodes().get(i);
				if (c.getIDLabel().startsWith("E") &&
						 c.getRoot().equals("vpsc") && c.getRelation().equals("mod")){
					Set<MINIPARNode> nodes = new HashSet<MINIPARNode>();
					for (int j = 0; j < c.getChildNodes().size(); j++) {
						a = (MINIPARNode) c.getChildNodes().get(j);
						if (!a.getIDLabel().startsWith("E"))
							nodes.add(a);
					}
					// With exactly one non-E child, that child takes the E-node's place with
					// relation "vpsc_mod". Otherwise the E-node and its whole subtree are dropped,
					// and i-- keeps the scan on the child that shifted in.
					if (nodes.size() == 1) {
						a = nodes.iterator().next();
						a.setRelation("vpsc_mod");
						a.setParentLabel(c.getParentLabel());
						a.setParent(c.getParent());
						p.getChildNodes().set(i, a);
					} else {
						p.getChildNodes().remove(i);
						i--;
					}
				}
			}
		}
		
		// fix wrong tree on prep relations
		for(Iterator<MINIPARNode> wit = workingNodes.iterator(); wit.hasNext(); ){
			p = wit.next();
			for (int i = 0; i < p.getChildNodes().size(); i++) {
				c = (MINIPARNode) p.getChildNodes().get(i);
				// A "Prep" child with exactly one child is replaced by that child, whose relation
				// becomes the preposition's token, so an object under "in" ends up with relation
				// "in".
				if (c.getPOS().equals("Prep") && c.getChildNodes().size() == 1) {
					MINIPARNode g = (MINIPARNode) c.getChildNodes().get(0);
					g.setParentLabel(c.getParentLabel());
					g.setRelation(c.getToken());
					p.getChildNodes().set(i, g);
				}
			}
		}
		
	// process in E-nodes
		for(Iterator<MINIPARNode> wit = workingNodes.iterator(); wit.hasNext(); ){
			p = wit.next();
			if (!p.getIDLabel().startsWith("E")) {
				for (int i = 0; i < p.getChildNodes().size(); i++) {
					c = (MINIPARNode) p.getChildNodes().get(i);
					if (c.getIDLabel().startsWith("E")) {
						// Only E children of non-E nodes are handled here; the chain stops at the
						// first label without the E prefix or at a label that matches no node.
						String antecedent = c.getAntecedent();
						// Follow the antecedent chain through E-nodes until it reaches a label
						// without the E prefix, or one that is not in the sentence.
						while (antecedent.startsWith("E")) {
							a = (MINIPARNode) Node.getNodeByIDLabel(workingNodes, antecedent);
							if (a == null) break;
							antecedent = a.getAntecedent();
						}
						a = (MINIPARNode) Node.getNodeByIDLabel(workingNodes, antecedent); 
						if (a != null) {
							// The copy carries the E-node's relation and has its "vrel" branches
							// cut. If the antecedent is also a direct child of p, that original is
							// removed. Example: original at index 1 and i = 3 shifts the copy to
							// 2, so i becomes 2 and the loop resumes at 3.
							a = (MINIPARNode) a.copyNode();
							a.setRelation(c.getRelation());
							cutTree(a, "vrel");
							MINIPARNode o = (MINIPARNode) Node.getNodeByIDLabel(p.getChildNodes(), antecedent);
							p.getChildNodes().set(i, a);
							if (o != null) {
								int index = p.getChildNodes().indexOf(o);
								p.getChildNodes().remove(index);
								if (index < i) i--;
							}
						} else {
							// With no antecedent found, the E-node's non-E children move up to p
							// with combined relations, e.g. "pred" and "subj" give "pred_subj".
							// They are appended at the end, so this loop visits them later.
							for (int g = 0; g < c.getChildNodes().size(); g++) {
								gn = (MINIPARNode) c.getChildNodes().get(g);
								if (!gn.getIDLabel().startsWith("E")) {
									gn.setRelation(c.getRelation()+"_"+gn.getRelation());
									gn.setParent(p);
									p.getChildNodes().add(gn);
								}
							}
							p.getChildNodes().remove(i);
							i--;
						}
					}
				}
			}
		}
		
		// cut out E-nodes from their parents
		for(Iterator<MINIPARNode> wit = workingNodes.iterator(); wit.hasNext(); ) {
			// Leftover E-nodes are unlinked only now, because the steps above read their children.
			n = wit.next();
			if (n.getIDLabel().startsWith("E")) {
				p = (MINIPARNode) n.getParent();
				if (p != null) p.getChildNodes().remove(n);
			}
		}
		
		// fix relation for and-conjunction
		for(Iterator<MINIPARNode> wit = workingNodes.iterator(); wit.hasNext(); ){
			n = wit.next();
			// Only the parent pointer and relation change here; n stays in its old parent's child
			// list. Setting i to the list size ends the search at the first "and".
			if (n.getRelation().equals("conj")) {
				Node pn = n.getParent();
				MINIPARNode cn;
				if (pn != null) {
					boolean foundAnd = false;
					for (int i = 0; i < pn.getChildNodes().size(); i++) {
						cn = (MINIPARNode) pn.getChildNodes().get(i);
						if (cn.getRelation().equals("punc") && cn.getWord().equals("and")) {
							foundAnd = true;
							i = pn.getChildNodes().size();
						}
					}
					if (foundAnd) {
						n.setParent(pn.getParent());
						n.setRelation(pn.getRelation());
					}					
				}
			}
		}
		
		// collect tree roots
		roots = new HashSet<Node>();
		
		boolean all = true;

		// if we want NVN as root
		if (all) {
			// Each verb with children becomes a root copy with relation "verb". Verbs nested
			// inside other trees therefore also appear as roots of their own.
			for (Iterator<MINIPARNode> rit = verbNodes.iterator(); rit.hasNext();) {
				n = rit.next();
				if (n.getChildNodes().size() > 0) {
					n = (MINIPARNode) n.copyNode();
					if (n.getPOS().startsWith("V")) n.setRelation("verb");
					roots.add(n);
				}
			}
			for (Iterator<MINIPARNode> rit = treeRoots.iterator(); rit.hasNext();) {
				n = rit.next();
				// An E root stands for its first child, which is added only when it is not a verb
				// (verbs were added above) and has children.
				if (n.getIDLabel().startsWith("E") && n.getChildNodes().size() > 0) {
					c = (MINIPARNode) n.getChildNodes().get(0);
					if (!c.getPOS().startsWith("V") && c.getChildNodes().size() > 0) {
						n = (MINIPARNode) c.copyNode();
						roots.add(n);
					}
				} else {
					if (!n.getPOS().startsWith("V") && !n.getIDLabel().startsWith("E") && n.getChildNodes().size() > 0) {
						n = (MINIPARNode) n.copyNode();
						roots.add(n);
					}
				}
			}
		} else {
			for (Iterator<MINIPARNode> rit = treeRoots.iterator(); rit.hasNext();) {
				MINIPARNode r = rit.next();
				if (r.getIDLabel().startsWith("E") && r.getChildNodes().size() > 0) {
					c = (MINIPARNode) r.getChildNodes().get(0);
					if (c.getChildNodes().size() > 0) {
						n = (MINIPARNode) c.copyNode();
						roots.add(n);
					}
				} else {
					if (!r.getIDLabel().startsWith("E") && r.getChildNodes().size() > 0) {
						n = (MINIPARNode) r.copyNode();
						roots.add(n);
					}
				}
			}
		}
		return roots;
	}
	
	/**
	 * Matching is case-sensitive; "NAMPERSON3" and "PERPx12" match, while "NAMPERSON" with no
	 * digit does not.
	 */
	protected static boolean isTag(MINIPARNode n) {
		for (int i = 0; i < tags.length; i++) {
			if (n.getWord().matches(tags[i]+"[a-zA-Z]*[0-9]+")) return true;
		}
		return false;
	}

	/**
	 * Removes, at any depth, every child whose relation equals rel together with its subtree; i--
	 * re-checks the child that shifted into place.
	 */
	private static void cutTree(Node n, String rel) {
		Node c;
		List<Node> children = n.getChildNodes();
		for (int i = 0; i < children.size(); i++) {
			c = children.get(i);
			if (c.getRelation().equals(rel)) {
				children.remove(i);
				i--;
			} else {
				cutTree(c, rel);
			}
		}		
	}

	/**
	 * Rebuild a (fake) tree from the MINIPAR tree String
	 */
	public Node rebuildTree(String tree) {
		// The fake root only holds the parsed top node. Example:
		// "verb[V/buy](subj[N/john]+obj[N/car])" returns a "buy" node with two children.
		Node fakeRoot = new MINIPARNode();
		parseTreeString(tree, fakeRoot);
		return fakeRoot.getChildNodes().get(0);
	}

	private void parseTreeString(String tree, Node parent) {
		// The slot is lowercased and becomes the relation. The filler is split at its first "/"
		// into category and token, so it must contain one.
		String slot = tree.substring(0, tree.indexOf("[")).toLowerCase();
		String filler = tree.substring(tree.indexOf("[")+1, tree.indexOf("]"));
		String fd[] = filler.split("/", 2);
		Node pn = new MINIPARNode(fd[1], fd[0], slot);
		parent.getChildNodes().add(pn);
		tree = tree.substring(tree.indexOf("]")+1).trim();
		if (!tree.equals("")) {
			// Anything left must be a parenthesised child list; its outer parentheses are dropped,
			// e.g. "(subj[N/john]+obj[N/car])" becomes "subj[N/john]+obj[N/car]", which splits at
			// its "+".
			tree = tree.substring(1, tree.lastIndexOf(")"));
			// Parentheses inside brackets are not counted. A "+" splits children only when both
			// depths are zero.
			int parenthesisDepth = 0, bracketDepth = 0, start = 0;
			for (int i = 0; i < tree.length(); i++) {
				char c = tree.charAt(i);
				if (c == '(' && bracketDepth == 0) parenthesisDepth++;
				if (c == '[') bracketDepth++;
				if (c == ')' && bracketDepth == 0) parenthesisDepth--;
				if (c == ']') bracketDepth--;
				if (c == '+' && parenthesisDepth == 0 && bracketDepth == 0) {
					parseTreeString(tree.substring(start, i), pn);
					start = i+1;
				}
			}
			// Parses the child after the last top-level "+", or the only child when there is none.
			parseTreeString(tree.substring(start, tree.length()), pn);
		}
	}
}
