/*
 * Checks the raster drawing routines of the image classes by drawing into small images and
 * comparing text pictures of the result. The routines covered are clipped and antialiased lines,
 * lines drawn in each colour channel, filled polygons and triangles, and rectangle fills and
 * stretched image drawing on Image16. The rows helpers turn each pixel into one character, so a
 * whole image compares as one string.
 */
package welvarel.image;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DrawingTest {

  /**
   * Writes '.' for zero, the truncated digit for values strictly between 0 and 10, and '#' for
   * anything else, negatives included. A newline follows every width pixels.
   */
  static String rows(float[] data, int width) {
    StringBuilder text = new StringBuilder();
    for (int i = 0; i < data.length; i++)
      text.append(data[i] == 0 ? "." : data[i] > 0 && data[i] < 10 ? String.valueOf((int) data[i]) : "#")
          .append(i % width == width - 1 ? "\n" : "");
    return text.toString();
  }

  static String rows(short[] data, int width) {
    float[] values = new float[data.length];
    for (int i = 0; i < data.length; i++)
      values[i] = data[i];
    return rows(values, width);
  }

  @Test
  public void plainLinesAreClippedToTheImage() {
    ImageFloat image = new ImageFloat(5, 4);
    // Each line stores its value in the pixels it crosses, replacing what was there. The value 2
    // row at y 1 overwrites the diagonal's 1 at (1, 1), and the value 3 line writes 3 at (1, 0)
    // and (0, 1).
    image.drawLine(1, 0, 0, 3, 3);
    image.drawLine(2, -3, 1, 9, 1);
    image.drawLine(3, 2, -1, -2, 3);
    // Both value 5 lines lie wholly left of or below the image and change nothing.
    image.drawLine(5, -2, -1, -1, 8);
    image.drawLine(5, 0, 9, 4, 9);
    // Passes outside the bottom right corner.
    image.drawLine(7, 3, 8, 8, 3);
    assertEquals(
        "13...\n" +
        "32222\n" +
        "..1..\n" +
        "...1.\n", rows(image.data, 5));
  }

  static float sum(float[] data) {
    float total = 0;
    for (float value : data)
      total += value;
    return total;
  }

  @Test
  public void antialiasedLinesBlendByDistance() {
    ImageFloat image = new ImageFloat(5, 3);
    image.drawLine(10, 0, 0, 4, 2, true);
    // At x 1 the line is half way between rows 0 and 1, so both get the same share.
    float share = (float) (10 * (1 - 0.5 * Math.cos(Math.atan(0.5))));
    assertEquals(share, image.data[1], 1e-4);
    assertEquals(share, image.data[1 + 5], 1e-4);
    // (2, 1) lies exactly on the line and gets the full 10. At x 3 the line is at y 1.5, a row and
    // a half from (3, 0), which stays 0.
    assertEquals(10, image.data[2 + 5], 1e-4);
    assertEquals(0, image.data[3], 0);

    ImageFloat steep = new ImageFloat(3, 5);
    // A vertical line takes the steep path, and in row 2 only column 1 gets the value.
    steep.drawLine(10, 1, 0, 1, 4, true);
    assertArrayEquals(new float[] { 0, 10, 0 }, new float[] { steep.data[6], steep.data[7], steep.data[8] }, 0);
  }

  @Test
  public void colourLinesDrawEachChannel() {
    ImageRGBFloat image = new ImageRGBFloat(3, 1);
    // Red 10, green 20 and blue 30 fill row 0, and toImage32 packs them as 0x0a, 0x14 and 0x1e
    // under full alpha.
    image.drawLine(10, 20, 30, 0, 0, 2, 0);
    assertArrayEquals(new float[] { 20, 20, 20 }, image.g, 0);
    assertArrayEquals(new float[] { 30, 30, 30 }, image.b, 0);
    assertEquals(0xff0a141e, image.toImage32().data[2]);
    // On a horizontal row the antialiased form also writes full values, replacing the earlier blue
    // 30 with 7.
    image.drawLine(5, 6, 7, 0, 0, 2, 0, true);
    assertArrayEquals(new float[] { 7, 7, 7 }, image.b, 0);
  }

  @Test
  public void concavePolygonFillsItsInsideOnly() {
    ImageFloat image = new ImageFloat(10, 8);
    // A U: two arms joined along the bottom, with a notch between them.
    image.fillPolygon(1, new int[] { 1, 4, 4, 6, 6, 9, 9, 1 }, new int[] { 1, 1, 4, 4, 1, 1, 7, 7 }, 8);
    // Columns 1 to 8 fill, so the right edges at x 4 and 9 stay unpainted while rows 1 to 7 are
    // painted. The notch stays empty down to row 4.
    assertEquals(
        "..........\n" +
        ".111..111.\n" +
        ".111..111.\n" +
        ".111..111.\n" +
        ".111..111.\n" +
        ".11111111.\n" +
        ".11111111.\n" +
        ".11111111.\n", rows(image.data, 10));

    ImageFloat arrow = new ImageFloat(8, 6);
    arrow.fillPolygon(1, new int[] { 0, 7, 3, 7 }, new int[] { 0, 2, 3, 5 }, 4);
    assertEquals(
        "........\n" +
        ".111....\n" +
        "...1111.\n" +
        "...1....\n" +
        ".....1..\n" +
        "........\n", rows(arrow.data, 8));

    // Past the edges it is clipped, and reaches the last column and row.
    ImageFloat covered = new ImageFloat(4, 3);
    covered.fillPolygon(2, new int[] { -5, 20, 20, -5 }, new int[] { -5, -5, 20, 20 }, 4);
    // Every one of the 12 pixels holds 2, so the sum is 24.
    assertEquals(24, sum(covered.data), 0);
  }

  @Test
  public void image16FillsAndDraws() {
    Image16 image = new Image16(6, 5);
    image.fill((short) 1);
    // The arguments are value, x, y, width and height. This rectangle spans x 4 to 8 and y -2 to
    // 1, but clipping leaves only columns 4 and 5 of rows 0 and 1 cleared.
    image.fillRect((short) 0, 4, -2, 5, 4);
    image.fillRect((short) 0, 0, 4, 2, 1);
    assertEquals(
        "1111..\n" +
        "1111..\n" +
        "111111\n" +
        "111111\n" +
        "..1111\n", rows(image.data, 6));

    Image16 triangle = new Image16(9, 8);
    triangle.fillTriangle((short) 1, new int[] { 1, 7, 4 }, new int[] { 1, 1, 7 });
    assertEquals(
        ".........\n" +
        ".1111111.\n" +
        ".111111..\n" +
        "..11111..\n" +
        "..1111...\n" +
        "...111...\n" +
        "...11....\n" +
        "....1....\n", rows(triangle.data, 9));
    Image16 leaning = new Image16(6, 6);
    leaning.fillTriangle((short) 1, new int[] { 5, 0, 2 }, new int[] { 5, 3, 0 });
    assertEquals(
        "..1...\n" +
        ".11...\n" +
        "1111..\n" +
        "1111..\n" +
        "..111.\n" +
        "......\n", rows(leaning.data, 6));

    Image16 source = new Image16(2, 1);
    source.data[0] = 3;
    source.data[1] = 5;
    Image16 target = new Image16(4, 3);
    // The 2 by 1 source is stretched to 4 by 2 with its left edge at x -1. Row 0 and column 3 stay
    // 0.
    target.drawImage(source, -1, 1, 4, 2);
    // Pixels copied whole stay as they are; averaged ones get bit 15.
    assertArrayEquals(new short[] { 0, 0, 0, 0, 3, 5, 5, 0, (short) 0x8003, 5, (short) 0x8005, 0 }, target.data);
  }
}
