package jet.textobj;

import java.io.DataOutputStream;
import java.io.IOException;

import jet.util.CharBuf;

/**
 * A text obj holding a doubly linked list of sub objs, besides its props.
 */
public class DLLBuf extends Obj implements DLLBufable {
	DblLinkable head, tail;
	int count;

	DLLBuf() {
	}

	public void add(DblLinkable d) {
		insert(d, null);
	}

	/**
	 * Inserts the element before the given one, or appends it when that is null.
	 */
	public void insert(DblLinkable d, DblLinkable before) {
		if (before == null) {
			d.setPrev(tail);
			d.setNext(null);
			if (tail != null)
				tail.setNext(d);
			else
				head = d;
			tail = d;
		} else {
			DblLinkable prev = before.getPrev();
			d.setPrev(prev);
			d.setNext(before);
			before.setPrev(d);
			if (prev != null)
				prev.setNext(d);
			else
				head = d;
		}
		// Only an Obj gets this list as owner; other linkables are just linked.
		if (d instanceof Obj)
			((Obj) d).setOwner(this);
		count++;
	}

	/**
	 * Inserts the element after the given one, or at the head when that is null.
	 */
	public void append(DblLinkable d, DblLinkable after) {
		// A null after gives the head. At the tail, after.getNext() is null, so insert appends.
		insert(d, after == null ? head : after.getNext());
	}

	public void remove(DblLinkable d) {
		DblLinkable prev = d.getPrev(), next = d.getNext();
		if (prev != null)
			prev.setNext(next);
		else
			head = next;
		if (next != null)
			next.setPrev(prev);
		else
			tail = prev;
		// The removed element keeps its owner; only its links are cleared.
		d.setPrev(null);
		d.setNext(null);
		count--;
	}

	public void remove(DblLinkable d, boolean dropFldOwner) {
		remove(d);
		if (dropFldOwner && d instanceof Obj)
			((Obj) d).setFldOwner(null);
	}

	public void removeAll() {
		// Only the ends and the count are cleared. The elements keep their own prev, next and
		// owner links.
		head = tail = null;
		count = 0;
	}

	public DblLinkable getHead() {
		return head;
	}

	public DblLinkable getTail() {
		return tail;
	}

	public boolean isAdded() {
		return head != null;
	}

	public int size() {
		return count;
	}

	public boolean isEmpty() {
		return count == 0;
	}

	/** The element at the index, or null. */
	public Obj objAt(int idx) {
		DblLinkable d = head;
		// A negative index gives the head, and an index past the end gives null.
		for (int i = 0; d != null && i < idx; i++)
			d = d.getNext();
		return (Obj) d;
	}

	public int indexOf(DblLinkable d) {
		int i = 0;
		for (DblLinkable x = head; x != null; x = x.getNext(), i++) {
			if (x == d)
				return i;
		}
		return -1;
	}

	/**
	 * Clones the props and, each cloned in turn, the elements.
	 */
	public Obj deepClone(DLLBufable owner, boolean add) {
		DLLBuf x = (DLLBuf) super.deepClone(owner, add);
		// Each element's clone is made with the new list x, walking in list order.
		for (DblLinkable d = head; d != null; d = d.getNext())
			((Obj) d).deepClone(x);
		return x;
	}

	public CharBuf getText() {
		CharBuf text = new CharBuf();
		// The elements' texts are joined in list order. An empty list gives an empty buffer.
		for (DblLinkable d = head; d != null; d = d.getNext())
			text.append(((Obj) d).getText().toString());
		return text;
	}

	/** Writes the props, then the elements. */
	public void toRTF(DataOutputStream out) throws IOException {
		writeProps(out);
		writeElements(out);
	}

	void writeElements(DataOutputStream out) throws IOException {
		for (DblLinkable d = head; d != null; d = d.getNext())
			((Obj) d).toRTF(out);
	}
}
