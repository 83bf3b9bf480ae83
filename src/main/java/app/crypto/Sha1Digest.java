/*
 * Computes SHA-1 with its state held in fields that pad and digest share. pad splits the input
 * into full 64-byte blocks, read straight from the array, plus one or two tail blocks built in
 * finalBlock and paddingBlock. It also sets the block counts that digest loops over, which is why
 * digest calls it first. Each block is expanded into schedule, run through 80 steps on the work
 * registers and added into hash0 to hash4, which are then written out big-endian.
 */
package app.crypto;

public class Sha1Digest
{
  /**
   * Expanded message words: 16 are copied from the block and 64 are derived from them.
   */
  private int[] schedule = new int[80];

  private int[] block = new int[16];

  private byte[] digestBytes = new byte[20];

  private int[] finalBlock = new int[16];

  /**
   * Allocated only when the tail needs an extra block; otherwise pad leaves it untouched.
   */
  private int[] paddingBlock;

  private int fullBlockCount;

  /**
   * fullBlockCount plus one or two tail blocks.
   */
  private int blockCount;

  /**
   * These chaining words start at the SHA-1 initial values when the object is built, and digest
   * adds each block's result into them.
   */
  private int hash0 = 1732584193;
  private int hash1 = -271733879;
  private int hash2 = -1732584194;
  private int hash3 = 271733878;
  private int hash4 = -1009589776;
  private int workA;
  private int workB;
  private int workC;
  private int workD;
  private int workE;
  private int temp;

  /**
   * Block n starts at byte n * 64, so m must hold 64 bytes from that point.
   */
  private void loadBlock(int[] words, byte[] m, int blockNumber)
  {
    int offset = blockNumber * 64; for (int i = 0; i < 16; i++) {
      words[i] = readWord(m, i * 4 + offset);
    }
  }

  private int readWord(byte[] m, int offset)
  {
    // Masking with 0xFF stops sign extension: bytes 80 00 00 01 give 0x80000001.
    return (m[offset] & 0xFF) << 24 | (m[(offset + 1)] & 0xFF) << 16 | 
      (m[(offset + 2)] & 0xFF) << 8 | m[(offset + 3)] & 0xFF;
  }

  private void writeWord(int word, byte[] hashBytes, int offset) {
    hashBytes[offset] = (byte)(word >>> 24);
    hashBytes[(offset + 1)] = (byte)(word >>> 16);
    hashBytes[(offset + 2)] = (byte)(word >>> 8);
    hashBytes[(offset + 3)] = (byte)word;
  }

  private void fillBytes(byte[] byteArray, int c) {
    int length = byteArray.length;
    byte fillByte = (byte)c;
    for (int i = 0; i < length; i++)
      byteArray[i] = fillByte;
  }

  private int rotateLeft(int subject, int rotationAmount)
  {
    // Works for amounts 1 to 31; the callers use 1, 5 and 30.
    return subject >>> 32 - rotationAmount | subject << rotationAmount;
  }

  // SHA-1 over the first messageLength bytes of messageBytes.
  public byte[] digest(byte[] messageBytes, int messageLength)
  {
    int offset = 0;

    pad(messageBytes, messageLength);
    int blockNumber = 1;
    // Blocks up to fullBlockCount come from the message and the last block is finalBlock. A block
    // between them, present only when pad added an extra block, is paddingBlock: a 60-byte message
    // gives blockCount 2, with paddingBlock first and finalBlock second.
    while (blockNumber <= this.blockCount) {
      if (blockNumber <= this.fullBlockCount) {
        loadBlock(this.block, messageBytes, blockNumber - 1);
      }
      else if (blockNumber == this.blockCount) {
        System.arraycopy(this.finalBlock, 0, this.block, 0, 16);
      } else {
        System.arraycopy(this.paddingBlock, 0, this.block, 0, 16);
      }

      System.arraycopy(this.block, 0, this.schedule, 0, 16);

      for (offset = 16; offset < 80; offset++)
      {
        int memory = this.schedule[(offset - 3)] ^ 
          this.schedule[(offset - 8)] ^ 
          this.schedule[(offset - 14)] ^ 
          this.schedule[(offset - 16)];

        // Word 16 depends on words 13, 8, 2 and 0, so this loop must run in increasing order.
        this.schedule[offset] = rotateLeft(memory, 1);
      }

      this.workA = this.hash0;
      this.workB = this.hash1;
      this.workC = this.hash2;
      this.workD = this.hash3;
      this.workE = this.hash4;

      for (offset = 0; offset <= 79; offset++)
      {
        if ((offset >= 0) && (offset <= 19)) {
          // Steps 0 to 19 take each bit from C or from D, chosen by the matching bit of B.
          this.temp = (rotateLeft(this.workA, 5) + (
            this.workB & this.workC | 
            ~this.workB & 
            this.workD) + this.workE + this.schedule[offset] + 
            1518500249);

        }
        else if ((offset > 19) && (offset <= 39)) {
          // Steps 20 to 39, and steps 60 to 79 below, use the XOR of B, C and D.
          this.temp = (rotateLeft(this.workA, 5) + (
            this.workB ^ 
            this.workC ^ 
            this.workD) + this.workE + this.schedule[offset] + 
            1859775393);

        }
        else if ((offset > 39) && (offset <= 59))
          this.temp = (rotateLeft(this.workA, 5) + (
            this.workB & this.workC | 
            this.workB & this.workD | 
            this.workC & 
            this.workD) + this.workE + this.schedule[offset] - 
            1894007588);

        else
        {
          this.temp = (rotateLeft(this.workA, 5) + (
            this.workB ^ 
            this.workC ^ 
            this.workD) + this.workE + this.schedule[offset] - 
            899497514);
        }

        // Shifts the registers one place: C takes B rotated by 30, and A takes the new value.
        this.workE = this.workD;
        this.workD = this.workC;
        this.workC = rotateLeft(this.workB, 30);
        this.workB = this.workA;
        this.workA = this.temp;
      }

      // These additions wrap modulo 2^32, as Java int arithmetic does.
      this.hash0 += this.workA;
      this.hash1 += this.workB;
      this.hash2 += this.workC;
      this.hash3 += this.workD;
      this.hash4 += this.workE;
      blockNumber++;
    }

    // The returned array is the object's own buffer, so a later call overwrites it.
    writeWord(this.hash0, this.digestBytes, 0);
    writeWord(this.hash1, this.digestBytes, 4);
    writeWord(this.hash2, this.digestBytes, 8);
    writeWord(this.hash3, this.digestBytes, 12);
    writeWord(this.hash4, this.digestBytes, 16);

    return this.digestBytes;
  }

  public void pad(byte[] message, int messageLength) {
    byte[] paddingSource = new byte[64];
    // The bit count is kept in an int and written only into the last four bytes, which leaves the
    // upper length word zero, so lengths up to 268435455 bytes are encoded exactly.
    int longWordLength = messageLength * 8;
    this.fullBlockCount = (messageLength / 64);
    int offset = this.fullBlockCount * 64;
    // The tail length is 0 to 63; an exact multiple of 64 gives 0 and a final block holding only
    // the marker and the length.
    int fillFragmentLength = messageLength - offset;

    this.blockCount = (this.fullBlockCount + 1);
    fillBytes(paddingSource, 0);

    System.arraycopy(message, offset, paddingSource, 0, fillFragmentLength);

    // The 0x80 byte marks the end of the message; the zeroed bytes after it are the padding.
    paddingSource[fillFragmentLength] = -128;

    // No room left for the length word: it goes into an extra block.
    if (fillFragmentLength * 8 > 447) {
      // This branch runs for tails of 56 bytes or more. A 55-byte tail puts the marker at byte 55
      // and the length in bytes 60 to 63, while 56 bytes leave no room. Here the marker block goes
      // to paddingBlock, and a zeroed block carrying only the length becomes finalBlock.
      this.paddingBlock = new int[16];
      loadBlock(this.paddingBlock, paddingSource, 0);
      fillBytes(paddingSource, 0);
      writeWord(longWordLength, paddingSource, 60);
      loadBlock(this.finalBlock, paddingSource, 0);
      this.blockCount += 1;
    } else {
      writeWord(longWordLength, paddingSource, 60);
      loadBlock(this.finalBlock, paddingSource, 0);
    }
  }
}
