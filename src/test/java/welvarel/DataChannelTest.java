/*
 * Writes values through a DataChannel on a byte stream and reads them back through a DataChannel
 * on those bytes, in the same order. The other tests check the bit count before and after close,
 * skipping to any bit, and that the DataType base operations print a message and return null.
 */
package welvarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class DataChannelTest {

  @Test
  public void everyEncodingReadsBackInOrder() {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    DataChannel writer = new DataChannel(out);
    writer.setBits(5, 3);
    writer.setSignedBits(-9, 6);
    writer.setSignedBits(9, 6);
    writer.setInt(-123456789);
    writer.setFloat(3.25f);
    writer.setDouble(-2.5e-7);
    writer.setBoolean(true);
    writer.setBoolean(false);
    writer.setString("héllo");
    writer.writeElias(1);
    writer.writeElias(37);
    writer.setSignedElias(0);
    writer.setSignedElias(-12);
    writer.setByte((byte) -2);
    // Taken before close, since closing pads to whole bytes. The stream must then hold exactly
    // that many bits rounded up to bytes, for example 37 bits give 5 bytes.
    long bits = writer.getSizeInBits();
    writer.close();
    assertEquals((bits + 7) / 8, out.size());

    DataChannel reader = new DataChannel(new ByteArrayInputStream(out.toByteArray()));
    assertEquals(5, reader.getBits(3));
    // Each read uses the same width as its write; -9 and 9 in six bits each check that the sign
    // comes back.
    assertEquals(-9, reader.getSignedBits(6));
    assertEquals(9, reader.getSignedBits(6));
    assertEquals(-123456789, reader.getInt());
    // A delta of 0 asks for a bit-exact round trip of the float and of the double.
    assertEquals(3.25f, reader.getFloat(), 0);
    assertEquals(-2.5e-7, reader.getDouble(), 0);
    assertTrue(reader.getBoolean());
    assertFalse(reader.getBoolean());
    assertEquals("héllo", reader.getString());
    assertEquals(1, reader.readElias());
    assertEquals(37, reader.readElias());
    assertEquals(0, reader.getSignedElias());
    assertEquals(-12, reader.getSignedElias());
    assertEquals(-2, reader.getByte());
  }

  @Test
  public void sizeCountsPendingBitsAndEliasLength() {
    DataChannel writer = new DataChannel(new ByteArrayOutputStream());
    writer.writeElias(5);
    // 5 is 101, so two zeros and then the three bits.
    assertEquals(5, writer.getSizeInBits());
    // Adds 32 bits to the 5 already counted, giving 37; close then pads to the next byte boundary,
    // 40.
    writer.setInt(0);
    assertEquals(37, writer.getSizeInBits());
    // Closing pads to whole bytes, and a second close adds nothing.
    writer.close();
    writer.close();
    assertEquals(40, writer.getSizeInBits());
  }

  @Test
  public void skipBitsMovesToAnyBitFromTheStart() {
    byte[] data = { 0x00, (byte) 0xA5, (byte) 0xF0 };
    DataChannel reader = new DataChannel(new ByteArrayInputStream(data));
    // 0xA5 is 10100101 and 0xF0 is 11110000, read high bit first, so the eight bits are 101 then
    // 11110, which is 10111110 or 0xBE.
    reader.skipBits(13);
    // Bits 13 to 20 are the last three of 0xA5 and the first five of 0xF0.
    assertEquals(0xBE, reader.getBits(8));
  }

  @Test
  public void baseOperationsPrintAndReturnNull() {
    PrintStream saved = System.out;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    // System.out is swapped for a buffer to catch the messages, and restored in finally so later
    // tests print normally even if a call throws.
    System.setOut(new PrintStream(printed));
    try {
      DataType data = new DataType();
      assertNull(data.add(data));
      assertNull(data.multiplyByValue(2));
      assertNull(data.toXML());
    } finally {
      System.setOut(saved);
    }
    String text = printed.toString();
    assertTrue(text.contains("add () not supported on data type"));
    assertTrue(text.contains("multiplyByValue () not supported."));
    assertTrue(text.contains("toXML () not supported on data type"));
  }
}
