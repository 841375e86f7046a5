/*
 * Base class for dependency-tree nodes: it holds each node's label and a mutable child list,
 * leaves the rest to subclasses, and offers a search by label.
 */
package shef.nlp.result.parsing;

import java.util.ArrayList;
import java.util.List;

/**
 * A node in a dependency tree
 */
public abstract class Node {

//	label of the node within its sentence
	protected String idLabel;
//	child nodes, never null
	protected List<Node> children = new ArrayList<Node>();

	public String getIDLabel() { return idLabel; }
	/**
	 * The live list is returned, so callers change the tree through it.
	 */
	public List<Node> getChildNodes() { return children; }

	public abstract Node getParent();
	public abstract String getRelation();
	public abstract String getWordNetPOS();
	public abstract Node copyNode();
	public abstract String toString(boolean wordNetStyle);

	/** The first of the nodes (not of their subtrees) whose ID label equals label, else null */
	public static Node getNodeByIDLabel(List<? extends Node> nodes, String label) {
		// Only the given list is scanned, not subtrees; a null label throws unless the list is
		// empty.
		for (Node n : nodes)
			if (label.equals(n.getIDLabel())) return n;
		return null;
	}
}
