/*
 * Holds one node of the parser's dependency output: its label, word, base form, category, parent
 * label and pointer, relation and antecedent label. It derives a WordNet part of speech from the
 * category and the parent's category, and a normalised token from the word and base form. It also
 * serialises its subtree as relation[pos/token](child+child). copyNode copies the whole subtree
 * but keeps the same parent reference.
 */
package shef.nlp.result.parsing.minipar;

import java.util.Iterator;

import shef.nlp.result.parsing.Node;

/**
 *
 * A node in the dependency tree from the output of MINIPAR
 * 
 */
 
	public class MINIPARNode extends Node {
		
 //		actual word
		private String word;
//		base form of the word
		private String root;
//		POS tag
		private String category;
//		label of the parent node
		private String pLabel;
//		relation to the parent
		private String relation;
//		anaphoric reference node
		private String antecedent;
		
//		accessors
		public String getWord() { return word; }
		/**
		 * "~" means the base form equals the word.
		 */
		public String getRoot() { return root; }
		public String getPOS() { return category; }
		public String getParentLabel() { return pLabel; }
		public void setParentLabel(String pLabel) { this.pLabel = pLabel; }
		public String getRelation() { return relation; }
		public void setRelation(String relation) { this.relation = relation; }
	
		public String getAntecedent() { return antecedent; }
		
//		parent node
		private Node parentNode = null;

		public Node getParent() { return parentNode; }
		public void setParent(Node parent) { this.parentNode = parent; }
		
		/**
		 * Leaves all strings null; used for the holder node in rebuildTree and as the start of
		 * copyNode.
		 */
		protected MINIPARNode() { super(); }

//		used for constructing fake nodes when rebuilding trees from strings
		protected MINIPARNode(String root, String category, String relation) {
			// Fake nodes get the token as both root and word, and have no id or parent label.
			super();
			this.root = root;
			this.word = root;
			this.category = category;
			this.relation = relation;
		}

//		normal constructor
		public MINIPARNode(String label, String word, String root, String category, 
					String pLabel, String relation, String antecedent) {
  		super();
  		this.pLabel = pLabel;
  		this.idLabel = label;
  		this.word = word;
  		this.root = root;
  		this.category = category;
  		this.relation = relation;
  		this.antecedent = antecedent;
		}

		public String getWordNetPOS() {
			// "V", "be" and "aux" give "v", and "N" gives "n". "A" gives "a", or "r" when the
			// parent resolves to "v", so an adjective under a verb reads as an adverb. Anything
			// else gives "_".
			if (category.startsWith("V")) return "v";
			else if (category.equalsIgnoreCase("be")) return "v";
			else if (category.equalsIgnoreCase("aux")) return "v";
			else if (category.startsWith("N")) return "n";	
			else if (category.startsWith("A")) {
				if (parentNode == null)	return "a";
				else if (parentNode.getWordNetPOS().equals("n")) return "a";
				else if (parentNode.getWordNetPOS().equals("v")) return "r";	
				else return "a";
			} else return "_";
		}

		public String getToken() {
			// The base form wins when it is no longer than the word, e.g. root "buy" and word
			// "bought" give "buy". Whitespace runs become "_" and quotes are removed, and a longer
			// base form falls back to the lowercased word.
			if (root.equals("~")) return word.toLowerCase(); 
			else if (root.length() <= word.length()) { 
				return root.toLowerCase().replaceAll("\\s+", "_").replaceAll("\"", ""); 
			}
			else return word.toLowerCase();
		}
		
		public Node copyNode() {
			MINIPARNode n = new MINIPARNode();
			// Strings are copied field by field and children recursively, but parentNode still
			// points to the original parent.
			n.idLabel = (idLabel != null) ? new String(idLabel) : null;
			n.pLabel = (pLabel != null) ? new String(pLabel) : null;
			n.relation = (relation != null) ? new String(relation) : null;
			n.root = (root != null) ? new String(root) : null;
			n.word = (word != null) ? new String(word) : null;
			n.antecedent = (antecedent != null) ? new String(antecedent) : null;
			n.category = (category != null) ? new String(category) : null;
			n.parentNode = parentNode;
			for (int i=0; i < children.size(); i++) {
				n.children.add(children.get(i).copyNode());
			}
			return n;
		}
		
		/**
		 * Example: "subj[N/john]", or "subj[n/john]" in WordNet style; null children are skipped.
		 */
		public String toString(boolean wordNetStyle) {
  		String retVal;
  		retVal = this.getRelation() + "[";
  		if (wordNetStyle) retVal += getWordNetPOS();
  		else retVal += this.getPOS();
  		retVal += "/" + this.getToken() + "]";
  		if (this.children.size() > 0) {
  			retVal += "(";
  			Iterator<Node> it = children.iterator();
  			while( it.hasNext() ) {
    			Node cn = it.next();
    			if (cn != null) {
      		retVal += cn.toString(wordNetStyle);
      		if( it.hasNext() )
						retVal += "+";
    			}
				}
				retVal += ")";
  		}
  		return retVal;
		}
	}
