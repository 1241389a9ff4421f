package jet.rptservice.util;

import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.Stack;

import javax.swing.tree.TreeNode;

/**
 * Walks a tree from its root, each node before its children, the children in order.
 */
public class PreOrderIterator implements ITreeIterator
{
	/** The children still to walk, one enumeration per level. */
	private Stack pending = new Stack();
	private TreeNode nextNode;

	public PreOrderIterator(TreeNode root)
	{
		// A null root gives an empty walk.
		nextNode = root;
	}

	public boolean hasNext()
	{
		return nextNode != null;
	}

	public Object next()
	{
		if (nextNode == null)
			throw new NoSuchElementException();
		TreeNode node = nextNode;
		Enumeration children = node.children();
		// Leaves push nothing. The next node is found now, so hasNext needs no look-ahead.
		// Exhausted levels are popped until one still has a child.
		if (children != null && children.hasMoreElements())
			pending.push(children);
		nextNode = null;
		while (!pending.isEmpty())
		{
			Enumeration en = (Enumeration) pending.peek();
			if (en.hasMoreElements())
			{
				nextNode = (TreeNode) en.nextElement();
				break;
			}
			pending.pop();
		}
		return node;
	}
}
