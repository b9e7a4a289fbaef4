package xxas.oracle.apps.xxas.com;

/*******************************************************************
** Static Helper Class to perform byte[] operations
*******************************************************************/
public class ByteArrayUtil {
    
  /** Returns the index within this byte-array of the first occurrence of the 
    * specified subarray, starting at the specified index, and ending at the 
    * specified index in this array.
    * @param source    The source array
    * @param pattern   The subarray to be searched
    * @param fromIndex The index to start the search from
    * @param length    The number of bytes in the array to search.
    */
   public static int indexOf(byte[] source, byte[] pattern, int fromIndex,
                             int length) {
      // The table is built only from the pattern, so it must be complete before the scan starts.
      // An empty pattern fails here.
      int[] next = new int[pattern.length];
      next[0] = -1;
      final int patlen = next.length-1; 
      int i = 0;
      int j = -1;
      // Compute the prefix
      while (i < patlen) {    
         // next[i] is the length of the longest proper prefix of pattern[0..i-1] that is also its
         // suffix. For "ABAB" the table is [-1,0,0,1].
         while (j >= 0 && pattern[i] != pattern[j]) {
            j = next[j];
         }
         i++;
         j++;
         next[i] = j;
      }
    
      int matchIndex = fromIndex;
      int maxIndex = fromIndex + length; 
      // Check array bounds
      if (maxIndex > source.length) {
         throw new IllegalArgumentException("Invalid range");
      }
    
      for (j = 0; j < next.length && matchIndex < maxIndex; matchIndex++, j++) {
         // On a mismatch the scan falls back to a shorter prefix instead of re-reading source
         // bytes. At j = -1 the loop stops, and the increment restarts j at 0 on the next byte.
         while (j >= 0 && source[matchIndex] != pattern[j]) {
            j = next[j];
         }
      }
      // j reaches the pattern length only after a full match. matchIndex is then one past its last
      // byte, so the start is matchIndex - pattern.length.
      if (j == next.length) {
         return matchIndex - next.length; 
      }
      return -1;
    }
    
    /**
     * Searches from fromIndex to the end of source.
     */
    public static int indexOf(byte[] source, byte[] pattern, int fromIndex) {
       return indexOf(source, pattern, fromIndex, source.length-fromIndex);
    }
    
    public static int indexOf(byte[] source, byte[] pattern) {
       return indexOf(source, pattern, 0);
    }    
}
