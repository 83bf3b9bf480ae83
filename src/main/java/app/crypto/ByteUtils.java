package app.crypto;

public class ByteUtils
{
  // Int shift distances wrap modulo 32, so this still yields big-endian order.
  public static byte[] intToBytes(int i)
  {
    byte[] b = new byte[4];
    for (int x = 0; x < 4; x++) {
      b[x] = (byte)((i >>> 56 - x * 8 & 0xFF));
    }
    return b;
  }
  /**
   * Big-endian, most significant byte first. For example, 0x0102 gives 00 00 00 00 00 00 01 02.
   */
  public static byte[] longToBytes(long n) {
    byte[] bytes = new byte[8];
    for (int i = 0; i < 8; i++) {
      bytes[i] = (byte)(int)((n >>> 56 - i * 8 & 0xFF));
    }
    return bytes;
  }
}
