package dmc.kanamemo;

public final class Util
{
  /**
   * Reads the first four bytes as a little-endian int, so {1, 2, 3, 4} gives 0x04030201. b[3]
   * supplies the sign, and an array shorter than four throws.
   */
  public static final int bytesToInt(byte[] b)
  {
    return (b[3] << 24) + ((0xFF & b[2]) << 16) + ((0xFF & b[1]) << 8)+ (0xFF & b[0]);
  }

  public static final byte[] intToBytes(int l)
  {
    // The inverse of bytesToInt, lowest byte first. The byte cast keeps only the low 8 bits, so >>
    // and >>> give the same last byte.
    return new byte[] { (byte)l, (byte)(l >>> 8), (byte)(l >>> 16), (byte)(l >> 24)};
  }
  
  /* The CLDC String class has no replaceAll. Workaround below...  */
  public static String replaceAll(final String source, final String find, final String replace) {
    // -1: no limit on the number of replacements
    int iters = -1;

    // check argument
    if (source == null) return null;
    int startIndex = 0;
    final StringBuffer result = new StringBuffer(source.length());
    while (true) {
      final int foundAt = source.indexOf(find, startIndex);
      if (foundAt == -1) {
        break;
      }
      result.append(source.substring(startIndex, foundAt)).append(replace);
      // Scanning resumes after the match, so inserted text is never searched again. For example,
      // "a" to "aa" turns "aa" into "aaaa".
      startIndex = foundAt + find.length();
      if(--iters == 0) break;
    }

    // save the tail
    result.append(source.substring(startIndex));

    // return the result
    return result.toString();
  }
}
