/*
 * Packs values into a bit stream, most significant bit first, and reads them back over a byte
 * stream given at construction. Each instance is either a reader or a writer, since each
 * constructor sets only one of the two streams. The fixed-width, sign-magnitude and Elias gamma
 * helpers all come down to getBits and setBits, which share currentByte and lastBit as the partly
 * used byte. A writer must call close to flush a partial last byte, which is padded with zeros on
 * the right.
 */
package welvarel;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DataChannel {
  final static int TRUE = 1;
  final static int FALSE = 0;

  InputStream inputStream;
  OutputStream outputStream;
  /**
   * Holds the byte being drained when reading or being filled when writing.
   */
  byte currentByte;
  /**
   * When reading, counts the bits of currentByte already consumed; when writing, counts the bits
   * already placed in it.
   */
  int lastBit;
  int byteCount;

  public DataChannel (InputStream inputStream) {
    this.inputStream = inputStream;
    currentByte = 0;
    // Starting at 8 makes the first getBits call fetch a byte before extracting anything.
    lastBit = 8;
    byteCount = 0;
  }

  public DataChannel (OutputStream outputStream) {
    this.outputStream = outputStream;
    currentByte = 0;
    lastBit = 0;
  }

  public void close() {
    if (lastBit != 0) {
      // Left-aligns the pending bits so they sit in the high end, for example three pending bits
      // 101 become 10100000.
      currentByte = (byte) (currentByte << (8 - lastBit));
      setNextByte();
    }
  }

  public byte getNextByte() {
    try {
      currentByte = (byte) inputStream.read();
      byteCount++;
    } catch (IOException e) {
      System.out.println ("Error getting data in DataChannel");
    }
    lastBit = 8;

    return currentByte;
  }


  // Never extract more than 64 bits at once
  public long getBits(int bits) {
    long result = 0;

    while (bits-- > 0) {
      // Pull new chuck in
      if (lastBit >= 8) {
        currentByte = getNextByte();
        lastBit = 0;
      }

      result <<= 1;
      // Yields the top bit as 0 or 1; the shift below then moves the next bit to the top.
      result |= ((currentByte & 0x80) >> 7) & 0x7F;

      currentByte <<= 1;
      lastBit++;
    }

    return result;
  }


  public void setNextByte() {
    try {
      outputStream.write(currentByte);
    } catch (IOException e) {
      System.out.println ("Error writing data to DataChannel");
    }
    currentByte = 0;
    lastBit = 0;
  }


  public void setBits(long data, int bits) {
    // Moves the low `bits` bits to the top of the long so each one can be read from the sign in
    // turn; setBits(5, 3) emits 1, 0, 1.
    data <<= (64-bits);

    while (bits-- > 0) {
      currentByte <<= 1;
      currentByte |= (data < 0 ? 1 : 0);
      lastBit++;

      if (lastBit >= 8) {
        try {
          outputStream.write(currentByte);
        } catch (IOException e) {
          System.out.println ("Error writing data to DataChannel");
        }
        currentByte = 0;
        lastBit = 0;
      }
      data <<= 1;
    }
  }

  /**
   * Sign-magnitude coding: a leading 1 for zero or positive, 0 for negative, then the magnitude in
   * bits - 1 bits, so -3 in 4 bits is 0 011.
   */
  public void setSignedBits (long data, int bits) {
    if (data >= 0) {
      setBits (1, 1);
    } else {
      setBits (0, 1);
      data = -data;
    }

    setBits (data, bits - 1);
  }

  public long getSignedBits (int bits) {
    long data = 0;

    if (getBits(1) == 1) {
      data = getBits (bits - 1);
    } else {
      data = -getBits (bits - 1);
    }

    return data;
  }


  public int getInt() {
    return (int) getBits(32);
  }

  public void setInt(int value) {
    setBits(value, 32);
  }

  public float getFloat() {
    return Float.intBitsToFloat(getInt());
  }

  public void setFloat(float value) {
    setInt(Float.floatToIntBits(value));
  }

  public boolean getBoolean() {
    return (getBits(1) == TRUE);
  }

  public void setBoolean(boolean value) {
    if (value)
      setBits(TRUE, 1);
    else
      setBits(FALSE, 1);
  }

  public String getString() {
    // Masking gives a length of 0 to 255 instead of a negative byte value.
    int length = getByte() & 0xFF;

    byte[] data = new byte[length];
    for (int i=0; i<length; i++) {
      data[i] = getByte();
    }

    return new String(data);
  }

  public void setString(String value) {
    byte[] data = value.getBytes();

    int length = data.length;
    setBits(length, 8);

    for (int i=0; i<length; i++) {
      setByte(data[i]);
    }
  }

  public double getDouble() {
    return Double.longBitsToDouble(getBits(64));
  }

  public void setDouble(double value) {
    setBits(Double.doubleToLongBits(value), 64);
  }

  public int getID() {
    return (int) getBits(10);
  }

  public void setID(int value) {
    setBits(value, 10);
  }

  public int getIntBits(int nBits) {
    return (int) getBits(nBits);
  }

  public byte getByte() {
    return (byte) getBits(8);
  }

  public void setByte(byte value) {
    setBits(value, 8);
  }

  /**
   * Elias gamma for values of at least 1: floor(log2 value) zeros, then the value in that many
   * bits plus one, so 5 becomes 00 101.
   */
  public void writeElias (int value) {
    int numberOfBits = 0;
    int tempValue = value;

    while (tempValue > 1) {
      numberOfBits++;
      tempValue >>= 1;
    }

    setBits(0, numberOfBits);
    setBits(value, numberOfBits + 1);
  }

  public int readElias () {
    int numberOfBits = 0;
    int value = (int) getBits(1);

    // Each zero read before the first 1 widens the value by one bit; for 00101 the count is two, 1
    // shifted by 2 gives 4, and OR with 01 gives 5.
    while (value == 0) {
      value = (int) getBits(1);
      numberOfBits++;
    }

    value <<= numberOfBits;

    value |= (int) getBits(numberOfBits);

    return value;
  }



  public void setSignedElias (int data) {
    if (data >= 0) {
      setBits (1, 1);
    } else {
      setBits (0, 1);
      data = -data;
    }

    // Adding one lets zero be coded, because gamma codes start at 1; -2 becomes sign 0 followed by
    // the gamma code of 3.
    writeElias (data + 1);
  }

  public int getSignedElias () {
    int data = 0;

    if (getBits(1) == 1) {
      data = readElias () - 1;
    } else {
      data = -(readElias () - 1);
    }

    return data;
  }

  public long getSizeInBits() {
    // Needs the output stream to be a ByteArrayOutputStream; the size is the bytes written times 8
    // plus the bits still pending in currentByte.
    long size = ((ByteArrayOutputStream) outputStream).size();
    size *= 8;
    size += lastBit;
    return size;
  }

  public byte[] getByteArray() {
    return ((ByteArrayOutputStream) outputStream).toByteArray();
  }


  public byte getPendingBits() {
    return currentByte;
  }

  public int getLastBit() {
    return lastBit;
  }


  /**
   * Skips whole bytes from the current stream position, then reads one byte and shifts away the
   * remaining inBits % 8 bits; needs a ByteArrayInputStream.
   */
  public void skipBits(long inBits) {
    ((ByteArrayInputStream) inputStream).skip(inBits/8);
    currentByte = getNextByte();
    lastBit = (int) inBits % 8;
    currentByte <<= lastBit;
  }

}
