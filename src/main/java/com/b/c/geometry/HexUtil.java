/*
 * Formats a byte as two uppercase hex digits.
 */
package com.b.c.geometry;

public final class HexUtil
{
  public static String toHexString(byte value)
  {
    // Setting bit 0x100 forces three hex digits and substring drops the first one, so -1 gives
    // "FF".
    return Integer.toHexString(value & 0xFF|0x100).substring(1).toUpperCase();
  }

  public static byte[] toBytes(byte value)
  {
    return toHexString(value).getBytes(Charsets.DEFAULT);
  }
}
