/*
 * Opens a three by three PNG in a Viewer and checks how the image frame's component picks a pixel.
 * Clicks and drags inside the image set the selected column and row, clicks outside leave them
 * alone, and painting then shows a graph below the image and text about the point. The paint
 * helper renders the component onto a white canvas of its preferred size, so single pixels can be
 * checked.
 */
package welvarel.app.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import welvarel.app.Viewer;
import welvarel.app.ViewerTest;

public class ImageFrameTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  Viewer viewer;

  @Before
  public void start() {
    new File("Preferences").delete();
    viewer = new Viewer();
  }

  @After
  public void stop() {
    viewer.dispose();
  }

  static BufferedImage paint(ImageComponent component) {
    Dimension size = component.getPreferredSize();
    BufferedImage canvas = new BufferedImage(size.width, size.height, BufferedImage.TYPE_INT_RGB);
    java.awt.Graphics g = canvas.getGraphics();
    g.setColor(Color.white);
    g.fillRect(0, 0, size.width, size.height);
    component.paint(g);
    return canvas;
  }

  static void mouse(ImageComponent component, int id, int x, int y) {
    component.dispatchEvent(new MouseEvent(component, id, 0, 0, x, y, 1, false));
  }

  @Test
  public void clickOrDragShowsThatRowColumnAndValue() throws IOException {
    int black = 0xff000000, red = 0xffff0000;
    // The width is 3 and the nine ARGB pixels follow in row order, so the middle row is red and
    // the other two are black.
    File file = ViewerTest.png(folder.newFile("grid.png"), 3, black, black, black, red, red, red, black, black, black);
    viewer.openDocument(file);
    ImageFrame frame = (ImageFrame) viewer.getFrontMostDocumentFrame();
    ImageComponent component = frame.imageComponent;
    // The preferred size adds 128 to each side of the image, and the content pane must be tall
    // enough for all 131 rows.
    assertEquals(new Dimension(3 + 128, 3 + 128), component.getPreferredSize());
    assertTrue(frame.getContentPane().getHeight() >= 131);

    // A full red channel is drawn 127 above the graph's base, one row below the image.
    assertNotEquals(red, paint(component).getRGB(1, 4));
    // Clicking (2, 1) selects a pixel in the red row. After repainting, the graph marks full red
    // at (1, 4), and black text appears somewhere in the band x 13 to 99, y 18 to 33.
    mouse(component, MouseEvent.MOUSE_CLICKED, 2, 1);
    assertEquals(2, component.x);
    assertEquals(1, component.y);
    BufferedImage shown = paint(component);
    assertEquals(red, shown.getRGB(1, 4));
    boolean text = false;
    for (int x = 13; x < 100; x++)
      for (int y = 18; y < 34; y++)
        text |= shown.getRGB(x, y) == black;
    assertTrue(text);

    mouse(component, MouseEvent.MOUSE_DRAGGED, 0, 2);
    assertEquals(0, component.x);
    assertEquals(2, component.y);
    // x 50 is outside the three columns, so this click is ignored and the column stays 0.
    mouse(component, MouseEvent.MOUSE_CLICKED, 50, 1);
    assertEquals(0, component.x);

    // A smaller image keeps the point inside it.
    ImageDocument document = (ImageDocument) frame.document;
    // After the document's image is replaced and refreshViews runs, the component must move the
    // selected row back inside the new one-pixel image, and painting must still work.
    document.image = new welvarel.image.Image32(1, 1);
    document.refreshViews();
    assertEquals(0, component.y);
    paint(component);
  }
}
