/*
 * Checks conversions between the image types, and the arithmetic, scaling, border and
 * neighbourhood operations of ImageFloat and its colour and complex forms, on images of a few
 * pixels. The image helper copies the given values into a new ImageFloat in row order. The
 * arithmetic test also pins down which operand each method writes. Plain forms return a new image
 * and leave both operands as they were. InPlace forms write into the receiver and return it, and
 * InPlaceOnSecond forms write into the argument and return it.
 */
package welvarel.image;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.awt.image.BufferedImage;

import org.junit.Test;

public class ImageFloatTest {

  static ImageFloat image(int width, int height, float... values) {
    ImageFloat image = new ImageFloat(width, height);
    // Pixels beyond the given values keep whatever the constructor put in them.
    System.arraycopy(values, 0, image.data, 0, values.length);
    return image;
  }

  static float[] data(Object image) {
    return ((ImageFloat) image).data;
  }

  static ImageRGBFloat rgb(float r, float g, float b) {
    ImageRGBFloat image = new ImageRGBFloat(1, 1);
    image.r[0] = r;
    image.g[0] = g;
    image.b[0] = b;
    return image;
  }

  @Test
  public void conversionsToImage32AndAWT() {
    Image8 image8 = new Image8(2, 1);
    image8.data[0] = (byte) 200;
    image8.data[1] = 7;
    // Image8 bytes are read unsigned: 200 becomes 0xc8 in each of red, green and blue.
    assertArrayEquals(new int[] { 0xffc8c8c8, 0xff070707 }, image8.toImage32().data);

    Image16 image16 = new Image16(1, 1);
    // Red is 31 and blue 15 in five-bit fields. toImage32 shifts each field left by 3, giving red
    // 0xf8 and blue 0x78.
    image16.data[0] = (short) (31 << 10 | 15);
    assertEquals(0xfff80078, image16.toImage32().data[0]);

    // Channels are clamped to 0..255, so blue 300 shows as 0xff, and green 128 shows as 0x80.
    assertEquals(0xff0a80ff, rgb(10, 128, 300).toImage32().data[0]);

    ImageFloat grey = image(3, 1, -4, 100.7f, 300);
    // -4 clamps to 0, 100.7 truncates to 100 (0x64) and 300 clamps to 255.
    assertArrayEquals(new int[] { 0xff000000, 0xff646464, 0xffffffff }, grey.toImage32().data);

    BufferedImage awt = (BufferedImage) image16.toAWTImage();
    assertEquals(0xfff80078, awt.getRGB(0, 0));
    assertEquals(0xffc8c8c8, ((BufferedImage) image8.toAWTImage()).getRGB(0, 0));
  }

  @Test
  public void displaySettingsScaleOffsetThresholdInvert() {
    ImageFloat grey = image(3, 1, 10, 50, 100);
    grey.displayScale = 2;
    grey.displayOffset = 5;
    // Each value v shows as v * 2 + 5: 10 gives 25 (0x19), 50 gives 105 (0x69) and 100 gives 205
    // (0xcd).
    assertArrayEquals(new int[] { 0xff191919, 0xff696969, 0xffcdcdcd }, grey.toImage32().data);
    // Raw values at or below the threshold of 50 show as black, even though 50 would scale to 105,
    // while 100 keeps its shade.
    grey.displayThreshold = 50;
    assertArrayEquals(new int[] { 0xff000000, 0xff000000, 0xffcdcdcd }, grey.toImage32().data);
    // Inverting turns each shown value s into 255 - s, so 205 becomes 50 (0x32).
    grey.displayInvert = true;
    assertArrayEquals(new int[] { 0xffffffff, 0xffffffff, 0xff323232 }, grey.toImage32().data);

    ImageRGBFloat colour = rgb(10, 40, 100);
    colour.displayThreshold = 20;
    colour.displayInvert = true;
    // Red 10 is under the threshold, goes black and then inverts to 0xff. Green 40 and blue 100
    // invert to 215 (0xd7) and 155 (0x9b).
    assertEquals(0xffffd79b, colour.toImage32().data[0]);
  }

  @Test
  public void image8ToFloatsAndMaxRGB() {
    Image8 image8 = new Image8(2, 1);
    image8.data[0] = (byte) 255;
    image8.data[1] = 3;
    assertArrayEquals(new float[] { 255, 3 }, image8.toImageFloat().data, 0);
    assertArrayEquals(new float[] { 255, 3 }, image8.maxRGB().data, 0);
    ImageRGBFloat colour = image8.toImageRGBFloat();
    // Converting to colour gives three channels, with the grey values found in blue.
    assertArrayEquals(new float[] { 255, 3 }, colour.b, 0);
    assertEquals(3, colour.numberOfChannels);

    // On a colour image maxRGB keeps the largest channel of each pixel, while a one-channel
    // ImageFloat returns itself.
    assertArrayEquals(new float[] { 9 }, rgb(2, 9, 4).maxRGB().data, 0);
    ImageFloat grey = image(1, 1, 5);
    assertSame(grey, grey.maxRGB());
  }

  @Test
  public void arithmeticLeavesOperandsAndInPlaceFormsWriteWhereNamed() {
    ImageFloat a = image(3, 1, 1, -2, 5);
    ImageFloat b = image(3, 1, 4, -6, 5);
    assertArrayEquals(new float[] { 5, -8, 10 }, data(a.add(b)), 0);
    assertArrayEquals(new float[] { -3, 4, 0 }, data(a.subtract(b)), 0);
    assertArrayEquals(new float[] { 1, 2, 5 }, data(a.absolute()), 0);
    assertArrayEquals(new float[] { 1, 0, 5 }, data(a.clipNegatives()), 0);
    assertArrayEquals(new float[] { 4, -2, 5 }, data(a.maximum(b)), 0);
    assertArrayEquals(new float[] { 1, -6, 5 }, data(a.minimum(b)), 0);
    assertArrayEquals(new float[] { 4, 12, 25 }, data(a.multiply(b)), 0);
    assertArrayEquals(new float[] { 0.5f, -1, 2.5f }, data(a.multiplyByValue(0.5)), 0);
    // subtractFromValue(10) gives 10 - v, so -2 becomes 12.
    assertArrayEquals(new float[] { 9, 12, 5 }, data(a.subtractFromValue(10)), 0);
    // The duplicate has its own data, so changing it leaves a untouched.
    ImageFloat copy = (ImageFloat) a.duplicate();
    assertArrayEquals(a.data, copy.data, 0);
    copy.data[0] = 99;
    assertArrayEquals(new float[] { 1, -2, 5 }, a.data, 0);
    assertArrayEquals(new float[] { 4, -6, 5 }, b.data, 0);

    ImageFloat second = image(3, 1, 4, -6, 5);
    assertSame(second, a.addInPlaceOnSecond(second));
    assertArrayEquals(new float[] { 5, -8, 10 }, second.data, 0);
    // second holds 5, -8, 10 from the add, so a - second gives -4, 6, -5.
    assertSame(second, a.subtractInPlaceOnSecond(second));
    assertArrayEquals(new float[] { -4, 6, -5 }, second.data, 0);
    // The maximum of a (1, -2, 5) and second (-4, 6, -5), per pixel, is 1, 6, 5.
    assertSame(second, a.maximumInPlaceOnSecond(second));
    assertArrayEquals(new float[] { 1, 6, 5 }, second.data, 0);
    assertArrayEquals(new float[] { 1, -2, 5 }, a.data, 0);

    assertSame(a, a.addInPlace(b));
    assertArrayEquals(new float[] { 5, -8, 10 }, a.data, 0);
    // 5, -8, 10 minus b gives back 1, -2, 5, and the minimum with zeros gives 0, -2, 0.
    a.subtractInPlace(b);
    a.minimumInPlace(image(3, 1, 0, 0, 0));
    assertArrayEquals(new float[] { 0, -2, 0 }, a.data, 0);
    // The maximum with -1, -1, 3 gives 0, -1, 3, and the absolute value gives 0, 1, 3.
    a.maximumInPlace(image(3, 1, -1, -1, 3));
    a.absoluteInPlace();
    assertArrayEquals(new float[] { 0, 1, 3 }, a.data, 0);
    // 2 - v gives 2, 1, -1, and times 3 gives 6, 3, -3.
    a.subtractFromValueInPlace(2);
    a.multiplyByValueInPlace(3);
    assertArrayEquals(new float[] { 6, 3, -3 }, a.data, 0);
    a.clipNegativesInPlace();
    assertArrayEquals(new float[] { 6, 3, 0 }, a.data, 0);
  }

  @Test
  public void operationsRunOnEveryChannel() {
    ImageRGBFloat colour = rgb(1, -2, 3);
    // A colour sum comes back as an ImageFloat with one array per channel in channels.
    ImageFloat sum = (ImageFloat) colour.add(rgb(1, 1, 1));
    assertArrayEquals(new float[] { 2, -1, 4 }, new float[] { sum.channels[0][0], sum.channels[1][0], sum.channels[2][0] }, 0);
    // A one-channel mask multiplies every channel.
    ImageFloat masked = colour.multiply(image(1, 1, 2));
    assertEquals(-4, masked.channels[1][0], 0);
    assertEquals(6, masked.channels[2][0], 0);
  }

  @Test
  public void complexMultiply() {
    ImageComplexFloat a = new ImageComplexFloat(1, 1);
    a.real.data[0] = 1;
    a.imaginary.data[0] = 2;
    ImageComplexFloat b = new ImageComplexFloat(1, 1);
    b.real.data[0] = 3;
    b.imaginary.data[0] = 4;
    ImageComplexFloat product = (ImageComplexFloat) a.multiply(b);
    // (1 + 2i)(3 + 4i) = 3 - 8 + (4 + 6)i = -5 + 10i.
    assertEquals(-5, product.real.data[0], 0);
    assertEquals(10, product.imaginary.data[0], 0);

    // Each channel is multiplied by the matching channel of the other image.
    ImageComplexFloat c = new ImageComplexFloat(2, 1, 1);
    c.real.channels[1][0] = 1;
    c.imaginary.channels[1][0] = 2;
    ImageComplexFloat d = new ImageComplexFloat(2, 1, 1);
    d.real.channels[1][0] = 3;
    d.imaginary.channels[1][0] = 4;
    product = (ImageComplexFloat) c.multiply(d);
    assertEquals(-5, product.real.channels[1][0], 0);
    assertEquals(10, product.imaginary.channels[1][0], 0);
  }

  @Test
  public void scalingAveragesBlocksOrRepeatsPixels() {
    ImageFloat row = image(4, 1, 1, 3, 10, 20);
    // createScaledImage averages each pair: (1 + 3) / 2 = 2 and (10 + 20) / 2 = 15. scale(2, 1)
    // repeats each pixel instead.
    assertArrayEquals(new float[] { 2, 15 }, data(row.createScaledImage(2, 1)), 0);
    ImageFloat wide = (ImageFloat) image(2, 1, 4, 8).scale(2, 1);
    assertArrayEquals(new float[] { 4, 4, 8, 8 }, wide.data, 0);

    Image8 image8 = new Image8(4, 1);
    image8.data[2] = (byte) 200;
    image8.data[3] = (byte) 250;
    // Halving the width averages each pair of unsigned bytes: 0 and 0 give 0, and 200 and 250 give
    // 225.
    assertArrayEquals(new byte[] { 0, (byte) 225 }, ((Image8) image8.scale(0.5, 1)).data);

    Image16 image16 = new Image16(2, 1);
    image16.data[0] = (short) (2 << 10 | 31);
    image16.data[1] = (short) (4 << 10 | 1);
    Image16 half = (Image16) image16.createScaledImage(1, 1);
    // Image16 pixels are averaged field by field: red (2 + 4) / 2 = 3 and blue (31 + 1) / 2 = 16,
    // with bit 15 set on the result. Index 3 of the doubled image repeats source pixel 1, also
    // with bit 15 set.
    assertEquals((short) (0x8000 | 3 << 10 | 16), half.data[0]);
    assertEquals((short) (0x8000 | image16.data[1]), ((Image16) image16.scale(2, 2)).data[3]);
  }

  @Test
  public void extendMirrorExtendAndCrop() {
    ImageFloat square = image(2, 2, 1, 2, 3, 4);
    // extend pads to 3 by 3 with zeros and keeps the 2 by 2 at the top left.
    assertArrayEquals(new float[] { 1, 2, 0, 3, 4, 0, 0, 0, 0 }, data(square.extend(3, 3)), 0);

    ImageFloat row = image(8, 1, 0, 1, 2, 3, 4, 5, 6, 7);
    // Past the right edge the row mirrors back, and the last columns wrap to mirror the left edge.
    assertArrayEquals(new float[] { 0, 1, 2, 3, 4, 5, 6, 7, 6, 5, 2, 1 }, data(row.mirrorExtend(12, 1, 5, 1)), 0);
    Image8 row8 = new Image8(8, 1);
    for (int i = 0; i < 8; i++)
      row8.data[i] = (byte) i;
    assertArrayEquals(new byte[] { 0, 1, 2, 3, 4, 5, 6, 7, 6, 5, 2, 1 }, ((Image8) row8.mirrorExtend(12, 1, 5, 1)).data);
    // Extending the column to 4 rows mirrors back past the last value 2, repeating 1.
    ImageFloat column = (ImageFloat) image(1, 3, 0, 1, 2).mirrorExtend(1, 4, 1, 1);
    assertArrayEquals(new float[] { 0, 1, 2, 1 }, column.data, 0);

    ImageFloat grid = image(3, 3, 0, 1, 2, 3, 4, 5, 6, 7, 8);
    // crop takes x, y, width and height, here the bottom right 2 by 2 of the 3 by 3 grid.
    ImageFloat cropped = (ImageFloat) grid.crop(1, 1, 2, 2);
    assertEquals(2, cropped.width);
    assertArrayEquals(new float[] { 4, 5, 7, 8 }, cropped.data, 0);
  }

  @Test
  public void neighbourhoodsMirrorAtTheEdges() {
    ImageFloat row = image(3, 1, 0, 3, 6);
    // At each end the window mirrors, so the first pixel sees 3, 0, 3 (mean 2) and the last sees
    // 3, 6, 3 (mean 4).
    assertArrayEquals(new float[] { 2, 3, 4 }, data(row.localAverage(3, 1)), 1e-6f);
    // The middle window 0, 3, 6 has mean 3 and squared deviations 9, 0, 9. 18 / 3 = 6, and the
    // result is its square root.
    assertEquals(Math.sqrt(6), data(row.localVariance(3, 1))[1], 1e-6);
    ImageFloat kernel = image(3, 1, 1, 2, 1);
    // Weights 1, 2, 1 on the same deviations give 9 + 0 + 9 = 18, without dividing by the weights'
    // sum, and the result is its square root.
    assertEquals(Math.sqrt(18), data(row.localGaussianVariance(kernel))[1], 1e-5);
    // At x 0 the mirrored window 3, 0, 3 gives 3 + 0 + 3 = 6. At x 2 the window 3, 6, 3 gives 3 +
    // 12 + 3 = 18, and the column at y 2 gives the same.
    assertArrayEquals(new double[] { 6 }, row.applyKernel(kernel, 0, 0), 0);
    assertArrayEquals(new double[] { 18 }, row.applyKernel(kernel, 2, 0), 0);
    ImageFloat column = image(1, 3, 0, 3, 6);
    assertArrayEquals(new double[] { 18 }, column.applyKernel(image(1, 3, 1, 2, 1), 0, 2), 0);
    assertEquals(3, row.average(), 0);
  }
}
