/*
 * Opens a drawing in a Viewer and checks that the frame's zoom slider, its readout label and mouse
 * drags drive the graphics component's zoom and translation. It then paints the component onto an
 * offscreen image to confirm that the drag moved the drawn line. Each test starts from a new
 * Viewer with the Preferences file deleted, and disposes of it afterwards.
 */
package welvarel.app.graphics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import welvarel.app.Viewer;
import welvarel.app.ViewerTest;

public class GraphicsFrameTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  Viewer viewer;

  @Before
  public void start() {
    // Deleting the Preferences file in the working directory before building the Viewer means no
    // settings saved by an earlier run reach the test.
    new File("Preferences").delete();
    viewer = new Viewer();
  }

  @After
  public void stop() {
    viewer.dispose();
  }

  /**
   * Dispatches a synthetic event with one click and no popup trigger straight to the component, so
   * its own listeners handle it as user input.
   */
  static void mouse(GraphicsComponent component, int id, int x, int y) {
    component.dispatchEvent(new MouseEvent(component, id, 0, 0, x, y, 1, false));
  }

  @Test
  public void sliderZoomsAndDragPans() throws IOException {
    viewer.openDocument(ViewerTest.drawing(folder.newFile("drawing.xml")));
    GraphicsFrame frame = (GraphicsFrame) viewer.getFrontMostDocumentFrame();
    GraphicsComponent component = frame.graphicsComponent;
    assertEquals(new Dimension(120, 80), component.getPreferredSize());

    // The zoom label and slider sit in the panel at the NORTH of the frame's BorderLayout; the
    // test relies on the label being child 1 and the slider child 2.
    JPanel top = (JPanel) ((BorderLayout) frame.getContentPane().getLayout()).getLayoutComponent(BorderLayout.NORTH);
    JSlider slider = (JSlider) top.getComponent(2);
    // A slider value of 25 must give a zoom of 10, shown to two decimals, and a value of 0 must
    // give a zoom of exactly 1.
    slider.setValue(25);
    assertEquals(10, component.zoom, 1e-9);
    assertEquals("10.00", ((JLabel) top.getComponent(1)).getText());
    slider.setValue(0);
    assertEquals(1, component.zoom, 0);

    // Press at (10, 10), then drag through (30, 20) to (35, 25): the translation ends at (25, 15),
    // the whole offset from the press point, so the drag steps add up.
    mouse(component, MouseEvent.MOUSE_PRESSED, 10, 10);
    mouse(component, MouseEvent.MOUSE_DRAGGED, 30, 20);
    mouse(component, MouseEvent.MOUSE_DRAGGED, 35, 25);
    assertEquals(25, component.transform.xTranslation, 0);
    assertEquals(15, component.transform.yTranslation, 0);

    // The line from (10, 10) to (110, 70) is painted moved by the drag.
    BufferedImage canvas = new BufferedImage(200, 200, BufferedImage.TYPE_INT_ARGB);
    component.paint(canvas.getGraphics());
    // Antialiased, so the line's pixels are red with some transparency.
    assertEquals(0xff0000, canvas.getRGB(85, 55) & 0xffffff);
    assertTrue(canvas.getRGB(85, 55) >>> 24 > 128);
    // (12, 11) lies on the line where it was before the drag (at x 12 the line is at y 11.2), and
    // that spot must stay fully transparent.
    assertEquals(0, canvas.getRGB(12, 11));
  }
}
