/*
 * Checks ImageReader.readImage on files in several formats. These are PNG written by ImageIO, the
 * iu format built bit by bit with DataChannel, TIFFs from TIFFImageWriter with and without alpha,
 * and a little-endian grey TIFF built by hand. Missing, unknown, truncated and malformed files
 * must all give null. Extensions work in either case. PNG, iu and written TIFFs come back as
 * Image32, and the grey TIFF as Image8.
 */
package welvarel.image;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import welvarel.DataChannel;

public class ImageReaderTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  /**
   * Each pixel gets channel values derived from its index. With alpha, the alpha runs from 40 to
   * 239, so it is never fully opaque or fully transparent.
   */
  static Image32 sample(int width, int height, boolean alpha) {
    Image32 image = new Image32(width, height);
    for (int i = 0; i < image.data.length; i++) {
      int a = alpha ? 40 + i * 13 % 200 : 255;
      image.data[i] = a << 24 | (i * 37 % 256) << 16 | (i * 11 % 256) << 8 | (255 - i % 256);
    }
    return image;
  }

  /**
   * Returns every pixel as packed ARGB in row order.
   */
  static int[] pixels(BufferedImage image) {
    return image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
  }

  @Test
  public void pngIsReadThroughAWT() throws IOException {
    Image32 image = sample(5, 4, false);
    File file = folder.newFile("picture.PNG");
    ImageIO.write((BufferedImage) image.toAWTImage(), "png", file);

    Image32 read = (Image32) ImageReader.readImage(file.getPath());
    assertEquals(5, read.width);
    assertEquals(4, read.height);
    assertArrayEquals(image.data, read.data);
    // The stored file name is absolute, although a plain path was passed in.
    assertEquals(file.getAbsolutePath(), read.fileName);
  }

  /**
   * If reading hangs on the undecodable file, the test fails after 30 seconds.
   */
  @Test(timeout = 30000)
  public void missingUnknownOrUndecodableFilesGiveNull() throws IOException {
    assertNull(ImageReader.readImage(new File(folder.getRoot(), "none.png")));
    assertNull(ImageReader.readImage(folder.newFile("notes.txt")));
    File broken = folder.newFile("broken.png");
    Files.write(broken.toPath(), "not a picture".getBytes());
    assertNull(ImageReader.readImage(broken));
  }

  /**
   * Writes the header as a byte 1, 16-bit width and height, and 8-bit bits per pixel and colour
   * model. Each sample follows with the given bit count.
   */
  static byte[] iu(int width, int height, int bitsPerPixel, int colourModel, int[] samples, int bitsPerSample) {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    DataChannel channel = new DataChannel(out);
    channel.setBits(1, 8);
    channel.setBits(width, 16);
    channel.setBits(height, 16);
    channel.setBits(bitsPerPixel, 8);
    channel.setBits(colourModel, 8);
    for (int i = 0; i < samples.length; i++)
      channel.setBits(samples[i], bitsPerSample);
    channel.close();
    return out.toByteArray();
  }

  @Test
  public void labFilesInEachColourModel() throws IOException {
    File rgb = folder.newFile("rgb.iu");
    // Colour model 0 takes three samples per pixel in red, green, blue order.
    Files.write(rgb.toPath(), iu(2, 1, 8, 0, new int[] { 10, 20, 30, 200, 100, 0 }, 8));
    assertArrayEquals(new int[] { 0xff0a141e, 0xffc86400 }, ((Image32) ImageReader.readImage(rgb)).data);

    File grey = folder.newFile("grey.IU");
    // Colour model 1 is grey, and each sample fills all three channels.
    Files.write(grey.toPath(), iu(1, 2, 8, 1, new int[] { 7, 250 }, 8));
    assertArrayEquals(new int[] { 0xff070707, 0xfffafafa }, ((Image32) ImageReader.readImage(grey)).data);

    File fourBit = folder.newFile("four.iu");
    // Four-bit samples keep their values: 15 reads as 0x0f, not stretched to 0xff.
    Files.write(fourBit.toPath(), iu(3, 1, 4, 1, new int[] { 1, 15, 8 }, 4));
    assertArrayEquals(new int[] { 0xff010101, 0xff0f0f0f, 0xff080808 }, ((Image32) ImageReader.readImage(fourBit)).data);

    // A header that promises more pixels than the file holds.
    File shortFile = folder.newFile("short.iu");
    Files.write(shortFile.toPath(), iu(100, 100, 8, 0, new int[] { 1, 2, 3 }, 8));
    assertNull(ImageReader.readImage(shortFile));
  }

  @Test
  public void tiffWrittenWithAndWithoutAlphaReadsBackEverywhere() throws IOException {
    // Each pass also reads the file with ImageIO, which must see 4 bands with alpha and 3 without,
    // and the same pixels.
    for (boolean alpha : new boolean[] { false, true }) {
      Image32 image = sample(7, 5, alpha);
      File file = folder.newFile("out" + alpha + ".tif");
      TIFFImageWriter writer = new TIFFImageWriter();
      writer.writeAlpha = alpha;
      writer.writeImage(image, file);

      Image32 read = (Image32) ImageReader.readImage(file);
      assertArrayEquals(image.data, read.data);

      BufferedImage other = ImageIO.read(file);
      assertEquals(alpha ? 4 : 3, other.getSampleModel().getNumBands());
      assertArrayEquals(image.data, pixels(other));
    }
  }

  /** A little-endian, one-sample TIFF with a strip per row, written by hand. */
  static byte[] greyTiff(int width, int height, byte[] pixels) {
    int entries = 7;
    // The pixels start after the 8-byte header, the 2-byte entry count, seven 12-byte entries and
    // the 4-byte next-directory offset: 8 + 2 + 84 + 4 = 98.
    int stripData = 8 + 2 + entries * 12 + 4;
    int offsets = stripData + pixels.length;
    ByteBuffer buffer = ByteBuffer.allocate(offsets + height * 8).order(ByteOrder.LITTLE_ENDIAN);
    buffer.put((byte) 'I').put((byte) 'I').putShort((short) 42).putInt(8);
    buffer.putShort((short) entries);
    // Each entry holds a tag, a type (3 for short, 4 for long), a count and a value, with a short
    // value padded to four bytes. The entries give width, height, 8 bits per sample, photometric
    // 1, strip offsets, one sample per pixel and one row per strip.
    buffer.putShort((short) 0x100).putShort((short) 3).putInt(1).putShort((short) width).putShort((short) 0);
    buffer.putShort((short) 0x101).putShort((short) 4).putInt(1).putInt(height);
    buffer.putShort((short) 0x102).putShort((short) 3).putInt(1).putShort((short) 8).putShort((short) 0);
    buffer.putShort((short) 0x106).putShort((short) 3).putInt(1).putShort((short) 1).putShort((short) 0);
    // With a count of height, the value field points at the offset table written after the pixels.
    buffer.putShort((short) 0x111).putShort((short) 4).putInt(height).putInt(offsets);
    buffer.putShort((short) 0x115).putShort((short) 3).putInt(1).putShort((short) 1).putShort((short) 0);
    buffer.putShort((short) 0x116).putShort((short) 3).putInt(1).putShort((short) 1).putShort((short) 0);
    // A zero next-directory offset ends the list of directories.
    buffer.putInt(0);
    buffer.put(pixels);
    for (int row = 0; row < height; row++)
      buffer.putInt(stripData + row * width);
    return buffer.array();
  }

  @Test
  public void littleEndianGreyTiffInStrips() throws IOException {
    byte[] pixels = { 0, 50, 100, (byte) 150, (byte) 200, (byte) 250 };
    File file = folder.newFile("grey.tiff");
    try (FileOutputStream out = new FileOutputStream(file)) {
      out.write(greyTiff(2, 3, pixels));
    }
    Image image = ImageReader.readImage(file);
    assertTrue(image instanceof Image8);
    assertArrayEquals(pixels, ((Image8) image).data);
  }

  @Test
  public void malformedTiffGivesNull() throws IOException {
    byte[] tiff = greyTiff(2, 3, new byte[6]);
    // Claims a far larger image than the strips hold.
    tiff[10 + 12 + 8] = (byte) 0xff;
    File file = folder.newFile("bad.tif");
    Files.write(file.toPath(), tiff);
    assertNull(ImageReader.readImage(file));

    // No strip offsets: the fifth entry's tag becomes one the reader skips.
    tiff = greyTiff(2, 3, new byte[6]);
    // The low byte of the fifth entry's tag 0x111 becomes 0x12, which makes the tag 0x112.
    tiff[10 + 4 * 12] = 0x12;
    Files.write(file.toPath(), tiff);
    assertNull(ImageReader.readImage(file));
  }
}
