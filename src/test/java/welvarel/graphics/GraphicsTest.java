/*
 * Exercises the graphics model in three ways. Image16, Image32 and a GraphicsBunch holding every
 * kind of shape are turned into XMLObject trees and rebuilt, with XMLObject's own write, read and
 * attribute lookups checked along the way. Shapes are painted through a Transform onto offscreen
 * canvases. A round trip is judged by writing both the original and the rebuilt object to files
 * and comparing the text, so any field lost on the way changes the output. The last test checks
 * that an ImageObject builds its AWT image only when it falls inside the clip.
 */
package welvarel.graphics;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import welvarel.image.Image16;
import welvarel.image.Image32;
import welvarel.xml.XMLObject;

public class GraphicsTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  /**
   * Builds a 3 by 2 image whose pixels differ in every channel. Alpha is 0x80 for the first five
   * pixels and 0xff for the last, since 0x80000000 | 0x7f000000 is 0xff000000. i * 0x10203 puts i,
   * 2i and 3i into red, green and blue. The file name holds XML special characters to test
   * escaping.
   */
  static Image32 image32() {
    Image32 image = new Image32(3, 2);
    for (int i = 0; i < 6; i++)
      image.data[i] = 0x80000000 | i * 0x10203 | (i == 5 ? 0x7f000000 : 0);
    image.fileName = "a&b <c>.png";
    return image;
  }

  /**
   * Writes the tree to a new temporary file and returns its UTF-8 text, the form the round trip
   * tests compare.
   */
  String text(XMLObject xml) throws IOException {
    File file = folder.newFile();
    xml.write(file);
    return new String(Files.readAllBytes(file.toPath()), "UTF-8");
  }

  @Test
  public void imagesThroughXML() {
    Image16 image16 = new Image16(2, 2);
    // 0x8001 is negative as a short and 0x7c1f uses the high bits, so the XML form must keep all
    // 16 bits of each pixel.
    image16.data = new short[] { 0x7c1f, (short) 0x8001, 0, 0x03e0 };
    image16.fileName = "grey.iu";
    Image16 back16 = new Image16(image16.toXML());
    assertEquals(2, back16.width);
    assertEquals("grey.iu", back16.fileName);
    assertArrayEquals(image16.data, back16.data);

    Image32 image32 = image32();
    Image32 back32 = new Image32(image32.toXML());
    assertEquals(3, back32.width);
    assertEquals(2, back32.height);
    assertArrayEquals(image32.data, back32.data);
  }

  /**
   * Holds one child of each kind: a translucent fill, a fractional arc angle, a nested bunch and
   * ImageObjects over both image types, one placed at a point and one given a size.
   */
  static GraphicsBunch drawing() {
    GraphicsBunch bunch = new GraphicsBunch(50, 40, 100, 80);
    Rectangle rectangle = new Rectangle(-20, -10, 10, 8);
    rectangle.fillColour = new Color(10, 20, 30, 40);
    rectangle.outlineColour = Color.yellow;
    bunch.add(rectangle);
    Ellipse ellipse = new Ellipse(5, 6, 7, 8);
    ellipse.outlineColour = Color.blue;
    bunch.add(ellipse);
    Line line = new Line(1, 2, 3, 4);
    line.fillColour = Color.red;
    bunch.add(line);
    bunch.add(new Arc(1, 1, 20, 10, 30.5, 90));
    bunch.add(new Triangle(0, 0, 5, 0, 0, 5, Color.green));
    GraphicsBunch inner = new GraphicsBunch(3, 3, 6, 6);
    inner.add(new ImageObject(new Image16(2, 1), 0, 0));
    bunch.add(inner);
    bunch.add(new ImageObject(image32(), 10, 10, 6, 4));
    return bunch;
  }

  @Test
  public void bunchWithEveryKindOfChildThroughXMLAndFiles() throws IOException {
    GraphicsBunch bunch = drawing();
    String written = text(bunch.toXML());
    GraphicsBunch back = new GraphicsBunch(bunch.toXML());
    assertEquals(written, text(back.toXML()));

    File file = folder.newFile("drawing.xml");
    bunch.toXML().write(file);
    // Reading the file back runs the parser as well, and the root element carries the bunch's tag.
    XMLObject read = XMLObject.read(file);
    assertEquals("Graphics-bunch", read.getTag());
    GraphicsBunch reopened = new GraphicsBunch(read);
    assertEquals(written, text(reopened.toXML()));

    // Colours, corners and angles come back.
    assertEquals(new Color(10, 20, 30, 40), ((GraphicsObject) reopened.subelements.elementAt(0)).fillColour);
    assertEquals(Color.yellow, ((GraphicsObject) reopened.subelements.elementAt(0)).outlineColour);
    assertEquals(Color.red, ((Line) reopened.subelements.elementAt(2)).fillColour);
    assertEquals(30.5, ((Arc) reopened.subelements.elementAt(3)).startAngle, 0);
    Triangle triangle = (Triangle) reopened.subelements.elementAt(4);
    assertEquals(Color.green, triangle.fillColour);
    assertEquals(5, triangle.y[2], 0);
    // Index 5 is the nested bunch, so index 6 is the ImageObject over the Image32, whose pixels
    // and escaped file name must survive.
    ImageObject imageObject = (ImageObject) reopened.subelements.elementAt(6);
    assertArrayEquals(image32().data, ((Image32) imageObject.image).data);
    assertEquals("a&b <c>.png", imageObject.image.fileName);
  }

  @Test
  public void xmlAttributesChildrenAndUnreadableFiles() throws IOException {
    XMLObject xml = new XMLObject("Top");
    // The value holds each of the characters XML has to escape in an attribute.
    xml.addAttribute("text", "<\"quoted\" & 'apos'>");
    xml.addAttribute("count", 7);
    xml.add(new XMLObject("Child"));
    XMLObject second = new XMLObject("Child");
    second.addAttribute("n", 2.5);
    xml.add(second);
    File file = folder.newFile("top.xml");
    xml.write(file);

    XMLObject read = XMLObject.read(file);
    assertEquals("<\"quoted\" & 'apos'>", read.getAttribute("text", ""));
    assertEquals(7, read.getAttribute("count", 0));
    assertEquals(9, read.getAttribute("missing", 9));
    // getChild returns the first Child, which has no n attribute, so the default 0.0 comes back.
    assertEquals(0, read.getChild("Child").getAttribute("n", 0.0), 0);
    assertNull(read.getChild("Other"));
    read.getChildren().nextElement();
    assertEquals(2.5, ((XMLObject) read.getChildren().nextElement()).getAttribute("n", 2.5), 0);

    // An unclosed element and a missing file both make read return null rather than throw.
    Files.write(file.toPath(), "<Top><unclosed></Top>".getBytes());
    assertNull(XMLObject.read(file));
    assertNull(XMLObject.read(new File(folder.getRoot(), "missing.xml")));
  }

  static BufferedImage canvas() {
    BufferedImage canvas = new BufferedImage(100, 100, BufferedImage.TYPE_INT_ARGB);
    Graphics g = canvas.getGraphics();
    g.setColor(Color.white);
    g.fillRect(0, 0, 100, 100);
    return canvas;
  }

  @Test
  public void shapesPaintWhereTheTransformPutsThem() {
    Transform transform = new Transform();
    transform.xScale = 2;
    transform.yScale = 2;
    transform.xTranslation = 5;
    transform.yTranslation = 10;

    // The bunch's position (10, 10) is added to each child's coordinates during painting. Its
    // outline is switched off so that only the children draw.
    GraphicsBunch bunch = new GraphicsBunch(10, 10, 0, 0);
    bunch.outlineColour = null;
    Rectangle rectangle = new Rectangle(5, 0, 10, 6);
    rectangle.fillColour = Color.red;
    rectangle.outlineColour = Color.blue;
    bunch.add(rectangle);
    bunch.add(new Triangle(-10, 20, 0, 20, -10, 30, Color.green));
    Line line = new Line(-10, -5, 10, -5);
    line.fillColour = Color.black;
    bunch.add(line);

    BufferedImage canvas = canvas();
    bunch.paint(canvas.getGraphics(), transform);
    // The rectangle's centre (10 + 5, 10) lands at (35, 30), 20 by 12 pixels.
    assertEquals(Color.red.getRGB(), canvas.getRGB(35, 30));
    // The scaled rectangle spans x 25 to 45 and y 24 to 36. Its outline lies on x 25 and y 24, and
    // y 22 is still background.
    assertEquals(Color.blue.getRGB(), canvas.getRGB(25, 30));
    assertEquals(Color.blue.getRGB(), canvas.getRGB(35, 24));
    assertEquals(Color.white.getRGB(), canvas.getRGB(35, 22));
    // With the bunch offset and the transform, the triangle's corners land at (5, 70), (25, 70)
    // and (5, 90), and the line runs from (5, 20) to (45, 20).
    assertEquals(Color.green.getRGB(), canvas.getRGB(7, 72));
    assertEquals(Color.black.getRGB(), canvas.getRGB(25, 20));
    // The children's offset is undone after painting.
    assertEquals(5, transform.xTranslation, 0);
    assertEquals(10, transform.yTranslation, 0);

    // The ellipse is centred on (50, 50), 20 wide and 10 high. (41, 46) lies inside its bounding
    // box but outside the curve: 0.81 + 0.64 > 1.
    Ellipse ellipse = new Ellipse(50, 50, 20, 10);
    ellipse.fillColour = Color.red;
    ellipse.outlineColour = null;
    canvas = canvas();
    ellipse.paint(canvas.getGraphics(), new Transform());
    assertEquals(Color.red.getRGB(), canvas.getRGB(50, 50));
    assertEquals(Color.white.getRGB(), canvas.getRGB(41, 46));

    // A 90 degree arc from angle 0 covers the upper right quarter around (50, 50), so (60, 40) is
    // filled and (40, 60) is not.
    Arc arc = new Arc(50, 50, 40, 40, 0, 90);
    arc.fillColour = Color.red;
    canvas = canvas();
    arc.paint(canvas.getGraphics(), new Transform());
    assertEquals(Color.red.getRGB(), canvas.getRGB(60, 40));
    assertEquals(Color.white.getRGB(), canvas.getRGB(40, 60));
  }

  @Test
  public void imagesOutsideTheClipAreNotConverted() {
    Image32 image = new Image32(2, 2);
    java.util.Arrays.fill(image.data, 0xff00ff00);
    ImageObject inside = new ImageObject(image, 10, 10, 20, 20);
    ImageObject outside = new ImageObject(image, 60, 60);
    BufferedImage canvas = canvas();
    Graphics g = canvas.getGraphics();
    // With the clip set to the top left 50 by 50 pixels, the first object, which covers (10, 10)
    // to (29, 29), is inside and the one at (60, 60) is outside. Only the first is expected to
    // build an awtImage.
    g.setClip(0, 0, 50, 50);
    inside.paint(g, new Transform());
    outside.paint(g, new Transform());
    assertEquals(0xff00ff00, canvas.getRGB(29, 29));
    assertEquals(Color.white.getRGB(), canvas.getRGB(30, 30));
    assertNotNull(inside.awtImage);
    assertNull(outside.awtImage);

    // An offscreen canvas has no clip at all.
    canvas = canvas();
    inside.paint(canvas.getGraphics(), new Transform());
    assertEquals(0xff00ff00, canvas.getRGB(29, 29));
  }
}
