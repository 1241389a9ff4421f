/*
 * Stores an ordered int sequence in a growable main array plus a lazily allocated aux window used
 * for runs of single-element inserts and removals. A single insert that continues the window fills
 * aux directly. Other single inserts, bulk inserts, bulk removals, getMainBuf and split first call
 * merge, which folds aux back into main and grows main when it lacks room. Single removals pull a
 * tail of main ending at the target into aux through loadAux, so repeated removals at the window's
 * end just shrink it. intAt, replace and indexOf translate a logical index into main or aux
 * without merging.
 */
package jet.util;

/**
 * Int list with a small auxiliary window holding a run of recently inserted elements. Logical
 * order is main[0, auxStart), then aux[0, auxCount), then main[auxStart, mainCount). Consecutive
 * inserts at the end of the window cost O(1) until merge() folds it back.
 */
public class IntBuf {
   private int[] main = null;
   private int[] aux = null;
   public static final int DEFMAINLEN = 10;
   public static final int DEFAUXLEN = 10;
   private int auxLen = DEFAUXLEN;
   private int mainCount = 0;	// # elements in main
   private int auxCount = 0;	// # elements in aux
   private int auxStart = 0;	// index where aux insert into main
   private boolean shared = false;

   public IntBuf(int mainLen, int auxLen) {
       allocate(mainLen, auxLen);
   }

   public IntBuf() {
       allocate(DEFMAINLEN, DEFAUXLEN);
   }

   /**
    * Main gets at least originalCount slots even when mainLen is smaller.
    */
   public IntBuf(int[] originalMainBuffer, int originalStartPos, int originalCount, int mainLen, int auxLen) {
       allocate(Math.max(mainLen, originalCount), auxLen);
       System.arraycopy(originalMainBuffer, originalStartPos, this.main, 0, originalCount);
       this.mainCount = originalCount;
   }
	/**
	 * With copy false the caller's array becomes main without copying and counts as full, so the
	 * next growth allocates a new array; clone passes a fresh array from toIntArray, so it copies
	 * once.
	 */
	IntBuf(int[] main, boolean copy, int auxLen) {
		if (copy) {
			allocate(main.length, auxLen);
			System.arraycopy(main, 0, this.main, 0, main.length);
		}
		else {
			this.shared = true;
			this.main = main;
			this.auxLen = auxLen;
		}
		mainCount = main.length;
	}

   public IntBuf(int[] ref, int offset, int len) {
       this(ref, offset, len, DEFMAINLEN, DEFAUXLEN);
   }

   public IntBuf(int[] ref, int offset) {
       this(ref, offset, ref.length - offset, DEFMAINLEN, DEFAUXLEN);
   }

   public IntBuf(int[] val) {
       this(val, 0, val.length, DEFMAINLEN, DEFAUXLEN);
   }

   /**
    * Example: auxStart 2 and auxCount 3: index 1 reads main[1], index 3 reads aux[1], index 6
    * reads main[3].
    */
   public int intAt(int index) {
	   if (index < auxStart) return main[index];
	   if (index >= auxStart + auxCount) return main[index - auxCount];
	   return aux[index - auxStart];
   }

   public int size() {
       return (auxCount + mainCount);
   }

   public boolean isEmpty() {
		return size() == 0;
	}

   // insert into aux
   public void insert(int val, int index) {
       if (aux == null) {
	   aux =  new int[auxLen];
       }
       // Example: a window at auxStart 4 holding 2 values accepts index 6 next; index 5, or a full
       // aux, forces merge and starts a new one-element window at index.
       if (index == auxStart + auxCount && auxCount < aux.length) {
	   aux[auxCount] = val;
	   ++auxCount;
       }
       else {
	   merge();
	   auxStart = index;
	   aux[0] = val;
	   auxCount = 1;
       }
   }

   public void insert(int val) {
	   insert(val, 0);	// insert at beginning of main
   }

   public void insert(int[] ref, int offset, int index, int len) {
       if (len == 0) return;
       merge();
       // When main is too small, a new array of at least double size is filled in three copies
       // with ref placed in the gap, instead of growing first and shifting afterwards.
       if (mainCount + len > main.length) {
	   int[] newMain = new int[Math.max(mainCount + len, 2*main.length)];
	   System.arraycopy(main, 0, newMain, 0, index);
	   System.arraycopy(ref, offset, newMain, index, len);
	   System.arraycopy(main, index, newMain, index + len, mainCount - index);
	   main = newMain;
       }
       else {
	   System.arraycopy(main, index, main, index + len, mainCount - index);
	   System.arraycopy(ref, offset, main, index, len);
       }
       mainCount += len;
   }

   public void insert(int[] ref, int offset) {
       // The second argument is used as the insert position, and all of ref is inserted.
       insert(ref, 0, offset, ref.length);
   }

   public void insert(int[] ref) {
       insert(ref, 0, 0, ref.length);
   }

   public void remove(int index) {
       if (aux == null) {
	   aux =  new int[auxLen];
       }
       // Unless index is the last slot of a non-empty window, merge and reload the window so it
       // ends at index; decrementing auxCount then drops that element. Example: main [a,b,c,d],
       // remove(3) with auxLen 10 loads aux [a,b,c,d] at auxStart 0 and leaves auxCount 3.
       if (index != auxStart + auxCount - 1 || auxCount <= 0) {
	   merge();
	   loadAux(index);
       }
       --auxCount;
   }

   public void remove(int index, int len) {
       // The bound is checked against the logical size; merge then lets the removal work on main
       // alone.
       if (index + len > size()) {
	   throw new IndexOutOfBoundsException("" +
			 (index + len) + ">" + size());
       }
       merge();
       // When the removed range ends at mainCount, nothing follows it, so no shift is needed.
       if (index < mainCount - len) {
		   System.arraycopy(main, index + len, main, index, mainCount - index - len);
	   }
       mainCount -= len;
   }

   public void append(int val, int index) {
       // index is the element to append after; on an empty buffer it is ignored and the value goes
       // to position 0.
       insert(val, (size() == 0? 0: index + 1));
   }

   public void append(int val) {
       insert(val, size());
   }

   public void add(int val) {
       append(val);
   }

   public void append(int[] ref, int offset, int index, int len) {
       insert(ref, offset, ((size() == 0)? 0: index + 1), len);
   }

   public void append(int[] ref, int offset) {
       append(ref, 0, offset, ref.length);
   }

   public void append(int[] ref) {
       // Passing size()-1 as the element to append after puts ref at position size().
       append(ref, 0, size()-1, ref.length);
   }

   public void replace(int val, int index) {
       if (index < auxStart) {
			main[index] = val;
	   } else if (index < auxStart + auxCount) {
			aux[index - auxStart] = val;
	   } else {
			main[index - auxCount] = val;
		}
   }

	/**
	 * Searches logical positions [from, from+count) in the main part before the window, then the
	 * window, then the main part after it, and returns logical positions.
	 */
	public int indexOf(int val, int from, int count) {
		int start = from;
		int range = count;
		int n;

		if (start < auxStart) {
			n = Math.min(range, auxStart - start);
			range -= n;
			for (int i = start; i < start + n; i++)
				if (main[i] == val) return i;
			if (range <= 0) return -1;
			start = auxStart;
		}
		if (start < auxStart + auxCount) {
			n = Math.min(range, auxStart + auxCount - start);
			range -= n;
			for (int i = start - auxStart; i < start - auxStart + n; i++)
				if (aux[i] == val) return i + auxStart;
			if (range < 0) return -1;
			start = auxStart;
		} else {
			// start lies past the window, so subtracting the window length turns the logical index
			// into a main index.
			start -= auxCount;
		}
		n = Math.min(range, mainCount - start);
		for (int i = start; i < start + n; i++)
			if (main[i] == val)
				return i + auxCount;
		return -1;
	}

	public int indexOf(int i) {
		return indexOf(i, 0, size());
	}

   /**
    * Unlike getMainBuf, this does not merge, so the buffer's layout is left as it is.
    */
   public int[] toIntArray() {
       int[] result = new int[size()];
       if (auxCount > 0) {
	   System.arraycopy(main, 0, result, 0, auxStart);
	   System.arraycopy(aux, 0, result, auxStart, auxCount);
	   System.arraycopy(main, auxStart, result, auxStart + auxCount, mainCount - auxStart);
       } else {
	   System.arraycopy(main, 0, result, 0, mainCount);
       }
       return result;
   }

   /**
    * Returns main itself after merging, not a copy; its length can exceed size(), and later
    * changes to this buffer may rewrite or replace it.
    */
   public int[] getMainBuf() {
       merge();
       return this.main;
   }

   public byte[] toByteArray() {
       // The byte cast narrows each int, keeping only its low 8 bits.
       byte[] result = new byte[size()];
       int i;
       for (i = 0; i < Math.min(auxStart, mainCount); i++) {
	   result[i] = (byte)main[i];
       }
       for (i = 0; i < auxCount; i++) {
	   result[i + auxStart] = (byte)aux[i];
       }
       for (i = auxStart; i < mainCount; i++) {
	   result[i + auxCount] = (byte)main[i];
       }
       return result;
   }

   @Override
   public Object clone() {
       return new IntBuf(toIntArray(), false, DEFAUXLEN);
   }

   public IntBuf split(int offset) {
       // Copies the tail from offset into a new buffer, then truncates this one, leaving [0,
       // offset) here.
       IntBuf newBuf = new IntBuf(getMainBuf(), offset, size() - offset);
       remove(offset, size() - offset);
       return newBuf;
   }

   private void allocate(int mainLen, int auxLen) {
       this.main = new int[mainLen];
       this.auxLen = auxLen;
   }

   private synchronized void merge() {
       if (auxCount == 0) return;	// if no items, return
       if (main.length - mainCount < auxCount) {
	   // Growth at least doubles main and always fits the window, since aux.length is at least
	   // auxCount.
	   int[] newMain = new int[Math.max(main.length + aux.length, 2*main.length)];
	   System.arraycopy(main, 0, newMain, 0, auxStart);
	   System.arraycopy(aux, 0, newMain, auxStart, auxCount);
	   System.arraycopy(main, auxStart, newMain, auxStart + auxCount, mainCount - auxStart);
	   main = newMain;
       }
       else {
	   System.arraycopy(main, auxStart, main, auxStart + auxCount, mainCount - auxStart);
	   System.arraycopy(aux, 0, main, auxStart, auxCount);
       }
       mainCount += auxCount;
       auxCount = 0;
   }

   private synchronized void loadAux(int index) {
       if (aux == null) aux = new int[auxLen];
       // The window takes up to auxLen elements ending at index and starts no earlier than 0.
       // Example: index 12 with auxLen 10 gives auxCount 10 and auxStart 3.
       auxCount = Math.min(auxLen, index+1);	// count in aux
       auxStart = index - auxCount + 1;		// pos where aux fits
       mainCount -= auxCount;			// count in main
       System.arraycopy(main, auxStart, aux, 0, auxCount);
       // Closes the gap in main left by the elements moved into aux.
       System.arraycopy(main, auxStart + auxCount, main, auxStart, mainCount - auxStart);
   }

  private void mainBuf(int[] val, int offset, int len) {

  }

  static int min = 42;
}
