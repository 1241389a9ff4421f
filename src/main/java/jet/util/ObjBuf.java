package jet.util;

/**
* A structure that maintains an array of objects as a buffer and
* supports dynamic resizing of the array when it gets full and
* also supports insertion at the beginning.
*
* Uses a main object array to provide the actual buffer.
* Additionally, uses a second buffer to store the objects
* while they have been inserted at the beginning.
*
* Considered a close alternative to the object Vector class.
*/
public class ObjBuf
{
   // References main array of objects and the auxiliary array.
   // The main array is allocated by the constructors, the aux array on first use.
   private Object[] mainArr = null, auxArr = null;

   // Default lengths of the main and aux buffers. The aux length must be atleast 1.
   public static final int DEFMAINLEN = 10, DEFAUXLEN = 10;

   // Declared as an instance variable to allow
   // for custom sizes to be set by the contsructors.
   private int auxLen = DEFAUXLEN;

   // The number of elements in the main buffer.
   // All elements in the main buffer are in the correct
   // order: for use as a stack.
   private int mainLen = 0;

   // The number of elements in the aux buffer.
   // These have to be interpreted relative to the auxPos.
   private int auxCount = 0, auxPos = 0;

   /**
    * Constructor to allow specifying buffer sizes.
    */
   public ObjBuf(int mainLen, int auxLen)
   {
      allocate(mainLen, auxLen);
   }

  /**
   * Constructor that uses default buffer sizes to get initialized.
   */
   public ObjBuf()
   {
      allocate(DEFMAINLEN, DEFAUXLEN);
   }

   /**
    * Creates a new instance and initializes it with the elements
    * in an array.
    */
   public ObjBuf(Object[] objs, int off, int len, int mainLen, int auxLen)
   {
      // The main array is sized to at least len, so the copied elements always fit even when the
      // requested mainLen is smaller.
      allocate(Math.max(mainLen, len), auxLen);
      System.arraycopy(objs, off, mainArr, 0, len);
      this.mainLen = len;
   }

   /**
    * Creates a new instance that holds the given objects.
    * @param objs - the array of objects that forms the main buffer.
    * @param aux - true to copy the objects into a new array, false to use the array directly.
    */
   ObjBuf(Object[] objs, boolean aux, int auxLen)
   {
      // When aux is true the objects are copied into a fresh array; otherwise the caller's array
      // becomes the buffer and later changes through either side are shared.
      if (aux) {
         allocate(objs.length, auxLen);
         System.arraycopy(objs, 0, mainArr, 0, objs.length);
      }
      else {
         // The aux array stays null here and is allocated on first insert or remove.
         mainArr = objs;
         this.auxLen = auxLen;
      }
      mainLen = objs.length;
   }

   /**
    * Create a new instance and initializes it with the specified
    * Object array.
    */
   public ObjBuf(Object[] objs, int off, int len)
   {
      this(objs, off, len, DEFMAINLEN, DEFAUXLEN);
   }

   /**
    * Create a new instance and initializes it with the specified
    * Object array, starting at the given offset.
    */
   public ObjBuf(Object[] objs, int off)
   {
      this(objs, off, objs.length-off, DEFMAINLEN, DEFAUXLEN);
   }

   /**
    * Create a new instance and initializes it with the specified
    * Object array.
    */
   public ObjBuf(Object[] objs)
   {
      this(objs, 0, objs.length, DEFMAINLEN, DEFAUXLEN);
   }

   /**
    * Returns the Object at the specified position in this buffer.
    */
   public Object objAt(int pos)
   {
      // Logical positions below auxPos live in main, positions inside the aux run live in aux, and
      // later positions are shifted in main by auxCount. For example, with auxPos 2 and auxCount
      // 3, position 6 reads mainArr[3].
      if (pos < auxPos)
         return mainArr[pos];
      else if (pos >= auxPos + auxCount)
         return mainArr[pos-auxCount];

      return auxArr[pos-auxPos];
   }

   /**
    * Returns the number elements in the buffer.
    */
   public int size()
   {
      return auxCount + mainLen;
   }

   /**
    * Checks if the buffer is empty.
    */
   public boolean isEmpty()
   {
      return size() == 0;
   }

   /**
    * Inserts an Object in the buffer at the specified position.
    */
   public void insert(Object obj, int pos)
   {
      // The aux array is created lazily with the configured auxLen.
      if (auxArr == null)
         auxArr = new Object[auxLen];

      // If the insert position is immediately after the auxPos and the aux
      // buffer is not full, then insert into aux buffer.
      if (pos == auxPos+auxCount && auxCount < auxArr.length) {
         auxArr[auxCount] = obj;
         auxCount++;
      }
      else {
         // Otherwise the pending aux run is folded into main first, and a new run starts at pos
         // with this object.
         merge();    // Convert to a single simple array.
         auxPos = pos;
         auxArr[0] = obj;
         auxCount = 1;
      }
   }

   /**
    * Inserts an Object at the beginning of this buffer.
    */
   public void insert(Object obj)
   {
      insert(obj, 0);
   }

   /**
    * Insert the specified number of objects from given array starting at the source
    * offset into this object buffer at the indicated position.
    */
   public void insert(Object[] objArr, int srcOff, int off, int len)
   {
      if (len == 0)
         return;

      // Bulk inserts work only on the merged main array, so any pending aux run is folded in
      // first.
      merge();

      if (mainLen + len > mainArr.length) {
          // Growth is at least double the old capacity, or exactly the needed size when that is
          // larger. For example, capacity 10, 8 held and 5 inserted gives a new array of 20.
          Object[] newArr = new Object[Math.max(mainLen + len, 2*mainArr.length)];
          System.arraycopy(mainArr, 0, newArr, 0, off);
          System.arraycopy(objArr, srcOff, newArr, off, len);
          System.arraycopy(mainArr, off, newArr, off+len, mainLen-off);
          mainArr = newArr;
      }
      else {
          // The tail is moved first so the source range can be written over it without losing
          // elements.
          System.arraycopy(mainArr, off, mainArr, off + len, mainLen-off);
          System.arraycopy(objArr, srcOff, mainArr, off, len);
      }

      mainLen += len;
   }

   /**
    * Insert the specified Object array into this object buffer at the indicated position.
    */
   public void insert(Object[] objArr, int off)
   {
      insert(objArr, 0, off, objArr.length);
   }

   /**
    * Inserts the Object array at the beginning of this buffer.
    */
   public void insert(Object[] objArr)
   {
      insert(objArr, 0, 0, objArr.length);
   }

   /**
    * Removes all elements from this buffer.
    */
   public void removeAll()
   {
      clearRange(auxArr, 0, auxCount);
      clearRange(mainArr, 0, mainLen);
      mainLen = 0;
      auxCount = 0;
      auxPos = 0;
   }

   /**
    * Removes the Object at the specified position in this buffer.
    */
   public void remove(int pos)
   {
      if (auxArr == null)
         auxArr = new Object[auxLen];

      // Removing the last element of the aux run is cheap. Any other position first merges, then
      // moves up to auxLen elements ending at pos into aux, so pos becomes the last aux slot.
      if (pos != auxPos + auxCount - 1 || auxCount <= 0) {
         merge();    // Convert to a single simple array.
         moveToAux(pos);
      }

      // The removed element is always the last aux slot at this point.
      auxCount--;
      clearRange(auxArr, auxCount, 1);
   }

   /**
    * Removes count number of elements starting from the specified position.
    */
   public void remove(int off, int len)
   {
      if (off+len > size())
         throw new IndexOutOfBoundsException(""+(off+len)+">"+size());

      merge();    // Convert to a single simple array.

      // Elements are shifted down only when some lie after the removed range.
      if (off < mainLen-len)
         System.arraycopy(mainArr, off+len, mainArr, off, mainLen-off-len);
      mainLen -= len;

      clearRange(mainArr, mainLen, len);
   }

   /**
    * Appends an Object at the specified index. The index is interpreted
    * as the position in the buffer (counted from 0) of the object that has
    * to appear immediately before the appended object.
    */
   public void append(Object obj, int pos)
   {
      // On an empty buffer pos is ignored and the object goes to position 0.
      insert(obj, size() == 0 ? 0 : pos+1);
   }

   /**
    * Appends an Object at the end of this buffer.
    */
   public void append(Object obj)
   {
      insert(obj, size());
   }

   /**
    * Append the specified number of objects from given array starting at the source
    * offset into this object buffer at the indicated position.
    */
   public void append(Object[] objArr, int srcOff, int off, int len)
   {
      insert(objArr, srcOff, size() == 0 ? 0 : off+1, len);
   }

   /**
    * Appends the Object array to this buffer at the specified index.
    */
   public void append(Object[] objArr, int off)
   {
      append(objArr, 0, off, objArr.length);
   }

   /**
    * Appends the Object array to the end of this buffer.
    */
   public void append(Object[] objArr)
   {
      // size()-1 plus one in append gives size(), so the array goes to the end. On an empty buffer
      // it goes to 0.
      append(objArr, 0, size()-1, objArr.length);
   }

   /**
    * Adds the Object at the end of the Object buffer.
    */
   public void add(Object obj)
   {
      append(obj);
   }

   /**
    * Replaces the Object at the specified index with the specified object.
    */
   public void replace(Object obj, int pos)
   {
      if (pos < auxPos)
         mainArr[pos] = obj;
      else if (pos < auxPos + auxCount)
         auxArr[pos - auxPos] = obj;
      else
         mainArr[pos - auxCount] = obj;
   }

   /**
    * Searches n positions starting at p for the object without
    * merging the main and aux arrays.
    */
   public int indexOf(Object obj, int p, int n)
   {
      int i, act;
      // The search walks the logical order in three parts without merging: main before auxPos,
      // then the aux run, then the rest of main shifted by auxCount.
      if (p < auxPos) {
         // Search for object in main array.
         act = Math.min(n, auxPos-p);
         n -= act;
         for (i = p; i < p+act; i++)
            if (mainArr[i] == obj)
               return i;

         // If more objects to search, then, continue with aux array or
         // main array.
         if (n <= 0)
            return -1;
         else
            p = auxPos;
      }

      if (p < auxPos + auxCount) {
         // Search for object in aux array.
         act = Math.min(n, auxPos + auxCount - p);
         n -= act;
         for (i = p - auxPos; i < p - auxPos + act; i++)
            if (auxArr[i] == obj)
               return auxPos+i;

         // If more objects to search, then, continue with main array.
         if (n < 0)
            return -1;
         else
            p = auxPos;
      }
      else
         p -= auxCount;

      // Search for object in main array.
      act = Math.min(n, mainLen-p);
      for (i = p; i < p+act; i++)
         if (mainArr[i] == obj)
            return auxCount+i;

      // Not found.
      return -1;
   }

   /**
    * Returns the index of the object in the ObjBuf.
    * If the object is not in the buffer, then, it returns
    * -1.  Uses == to check object equality.
    */
   public int indexOf(Object obj)
   {
      return indexOf(obj, 0, size());
   }

   /**
    * Returns the index of the object in the ObjBuf.
    * If the object is not in the buffer, then, it returns
    * -1.  Uses == to check object equality.
    */
   public int indexOf(Object obj, int p)
   {
      return indexOf(obj, p, size()-p);
   }

   /**
    * Converts the elements of this ObjBuf to an
    * Object array.
    */
   public Object[] toObjArray()
   {
      Object[] objs = new Object[size()];
      if (auxCount > 0) {
         // Aux array is in use. Copy it into the mid of main array.
         System.arraycopy(mainArr, 0, objs, 0, auxPos);
         System.arraycopy(auxArr, 0, objs, auxPos, auxCount);
         // Main elements from auxPos onward follow the aux run, matching the order objAt uses.
         System.arraycopy(mainArr, auxPos, objs, auxPos+auxCount, mainLen-auxPos);
      }
      else
         // Not using aux array.  Just copy the main array.
         System.arraycopy(mainArr, 0, objs, 0, mainLen);

      return objs;
   }

   /**
    * Returns the underlying main array after merging the two arrays.
    * This method is not public.
    */
   Object[] mainArray()
   {
      // The caller receives the live internal array, which may be longer than size(). Only the
      // first size() slots are elements.
      merge();         // Merge the two arrays into the main array.
      return mainArr;  // Return the plain Object array.
   }

   /**
    * Clones the buffer. The aux arrays are not copied.
    */
   public Object clone()
   {
      // The copied array is handed over without a second copy, because the constructor with aux
      // set to false uses it directly.
      return new ObjBuf(toObjArray(), false, DEFAUXLEN);
   }

   /**
    * Splits this buffer into two based on the position of a
    * given element. This buffer is shrink to contain the elements
    * upto the pos-th index. The remaining portion forms the returned
    * parcel as a new object buffer.
    */
   public ObjBuf split(int pos)
   {
      // The parcel copies elements from pos onward before they are removed from this buffer.
      ObjBuf parcel = new ObjBuf(mainArray(), pos, size()-pos);
      remove(pos, size()-pos);
      return parcel;
   }

   // Initializes the object.
   private void allocate(int mainLen, int auxLen)
   {
      mainArr = new Object[mainLen];
      this.auxLen = auxLen;
   }

   // Merges the two arrays into the main array.
   // To be used when the element order is accessed during the API calls.
   private synchronized void merge()
   {
      if (auxCount == 0)
         return;

      if (mainArr.length-mainLen < auxCount) {
         // If not enough space in main array, then create a new array.
         Object[] newArr = new Object[Math.max(mainArr.length+auxArr.length, 2*mainArr.length)];
         System.arraycopy(mainArr, 0, newArr, 0, auxPos);
         System.arraycopy(auxArr, 0, newArr, auxPos, auxCount);
         System.arraycopy(mainArr, auxPos, newArr, auxPos+auxCount, mainLen-auxPos);
         mainArr = newArr;
      }
      else {
         // Move things straightaway in the same array.
         System.arraycopy(mainArr, auxPos, mainArr, auxPos+auxCount, mainLen-auxPos);
         System.arraycopy(auxArr, 0, mainArr, auxPos, auxCount);
      }
      mainLen = mainLen + auxCount;
      auxCount = 0;
   }

   // Move the buffer to its aux part for modification operations that
   // involve changing the order of objects.
   private synchronized void moveToAux(int pos)
   {
      if (auxArr == null)
         auxArr = new Object[auxLen];

      // At most auxLen elements, and at most pos+1, are taken, so auxPos never goes below 0. For
      // example, pos 3 with auxLen 10 gives auxCount 4 and auxPos 0.
      auxCount = Math.min(auxLen, pos+1);
      auxPos = pos-auxCount+1;
      mainLen -= auxCount;
      System.arraycopy(mainArr, auxPos, auxArr, 0, auxCount);
      // The main tail is closed over the gap left by the elements that moved into aux.
      System.arraycopy(mainArr, auxPos+auxCount, mainArr, auxPos, mainLen-auxPos);
   }

   // Called with a range of slots that are no longer in use; does nothing.
   private void clearRange(Object[] objArr, int off, int len)
   {
   }
}
