/*
 * Runs the Viewer end to end: opening images, folders and graphics XML, Save and Save As for each
 * kind of document, the recent-file history kept in a Preferences file in the working directory,
 * and the Window, Edit and New menus. Each test starts from a deleted Preferences file and a fresh
 * Viewer whose Save As dialog is replaced by the saveAsFile field, and disposes that Viewer
 * afterwards. Calls that end in a message run on another thread, so the test thread can find the
 * dialog, read its text and close it.
 */
package welvarel.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;
import javax.swing.AbstractAction;
import javax.swing.JDialog;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import welvarel.app.graphics.GraphicsDocument;
import welvarel.app.graphics.GraphicsFrame;
import welvarel.app.image.ImageDocument;
import welvarel.app.image.ImageFrame;
import welvarel.app.image.MultiImageDocument;
import welvarel.app.image.MultiImageFrame;
import welvarel.graphics.GraphicsBunch;
import welvarel.graphics.Line;

public class ViewerTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  Viewer viewer;
  File saveAsFile;
  /**
   * Static so that the static SketchFrame can append to it; start clears it before each test.
   */
  static Vector log = new Vector();

  /** The Viewer, with the file that the Save As dialog would give. */
  Viewer startViewer() {
    // Save As returns whatever saveAsFile holds when it is called, and null stands for a cancelled
    // dialog.
    return new Viewer() {
      public File selectFileToSave() {
        return saveAsFile;
      }
    };
  }

  @Before
  public void start() {
    // Surefire runs in target/, where Application keeps its Preferences file.
    new File("Preferences").delete();
    viewer = startViewer();
    log.clear();
  }

  @After
  public void stop() {
    viewer.dispose();
  }

  /**
   * The height is pixels.length / width, so the pixel count should be a multiple of width. For
   * example png(f, 2, 1, 2) is one row of two pixels. ARGB keeps the alpha byte, which the save
   * test relies on.
   */
  public static File png(File file, int width, int... pixels) throws IOException {
    BufferedImage image = new BufferedImage(width, pixels.length / width, BufferedImage.TYPE_INT_ARGB);
    image.setRGB(0, 0, width, pixels.length / width, pixels, 0, width);
    ImageIO.write(image, "png", file);
    return file;
  }

  /**
   * Returns the ARGB values row by row, in the same order png takes them.
   */
  static int[] pixels(File file) throws IOException {
    BufferedImage image = ImageIO.read(file);
    return image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
  }

  /**
   * Saves a bunch holding one red-filled Line, so reading it back can check that the colour
   * survives.
   */
  public static File drawing(File file) {
    GraphicsBunch bunch = new GraphicsBunch(60, 40, 120, 80);
    Line line = new Line(-50, -30, 50, 30);
    line.fillColour = java.awt.Color.red;
    bunch.add(line);
    bunch.toXML().write(file);
    return file;
  }

  /**
   * Reads the whole file as UTF-8 so two saved files can be compared as text.
   */
  String text(File file) throws IOException {
    return new String(Files.readAllBytes(file.toPath()), "UTF-8");
  }

  @Test
  public void startShowsTheMenusAndTheHistoryKeptInPreferences() throws IOException {
    // The Viewer from start is replaced after Preferences is written, so the new one reads the
    // history when it starts.
    viewer.dispose();
    File first = png(folder.newFile("first.png"), 1, 0xff112233);
    File second = new File(folder.getRoot(), "second.png");
    // The most recent file comes first; second.png is listed though it was never created, and the
    // menu shows only the file name.
    Files.write(new File("Preferences").toPath(), Arrays.asList(second.getPath(), first.getPath()));
    viewer = startViewer();

    assertTrue(viewer.isVisible());
    assertEquals("Viewer", viewer.getTitle());
    JMenuBar bar = viewer.getJMenuBar();
    assertEquals("File", bar.getMenu(0).getText());
    assertEquals("Edit", bar.getMenu(1).getText());
    assertEquals("Window", bar.getMenu(2).getText());
    JMenu recent = (JMenu) viewer.recentItemsMenu;
    assertTrue(recent.isEnabled());
    assertEquals("second.png", recent.getItem(0).getText());
    assertEquals("first.png", recent.getItem(1).getText());

    // Opening from the history moves that file to the front of recentItems.
    recent.getItem(1).doClick();
    assertTrue(viewer.getFrontMostDocumentFrame() instanceof ImageFrame);
    assertEquals(first, viewer.recentItems.elementAt(0));
  }

  @Test
  public void opensImagesFoldersAndDrawingsInTheirFrames() throws IOException {
    ImageDocument image = (ImageDocument) viewer.openDocument(png(folder.newFile("one.png"), 2, 1, 2));
    assertTrue(viewer.getFrontMostDocumentFrame() instanceof ImageFrame);
    assertTrue(viewer.getFrontMostDocumentFrame().isVisible());
    assertSame(image, viewer.getFrontMostDocument());

    // Two images written out of name order, plus a text file and a subfolder that yield no image.
    File set = folder.newFolder("set");
    png(new File(set, "b.png"), 1, 0xff0000ff);
    png(new File(set, "a.png"), 1, 0xffff0000);
    new File(set, "notes.txt").createNewFile();
    new File(set, "inner").mkdir();
    MultiImageDocument images = (MultiImageDocument) viewer.openDocument(set);
    // Only the two readable images are kept. Sorting by name puts a.png first, so images[1] is the
    // blue b.png.
    assertEquals(2, images.images.length);
    assertEquals(new File(set, "a.png").getAbsolutePath(), images.images[0].fileName);
    assertEquals(0xff0000ff, images.images[1].toImage32().data[0]);
    assertTrue(viewer.getFrontMostDocumentFrame() instanceof MultiImageFrame);

    File drawing = drawing(folder.newFile("drawing.xml"));
    GraphicsDocument graphics = (GraphicsDocument) viewer.openDocument(drawing);
    assertTrue(graphics.graphics instanceof GraphicsBunch);
    // The document is expected to take the absolute path of the XML file as its name.
    assertEquals(drawing.getAbsolutePath(), graphics.name);
    assertTrue(viewer.getFrontMostDocumentFrame() instanceof GraphicsFrame);
    // One internal frame for each of the three documents opened.
    assertEquals(3, viewer.desktop.getAllFrames().length);
  }

  @Test
  public void saveWritesEachKindOfDocument() throws IOException {
    ImageDocument image = (ImageDocument) viewer.openDocument(png(folder.newFile("one.png"), 2, 0xff102030, 0x80ffffff));
    // With saved set and a file given, Save is expected to write to that file without asking.
    image.saved = true;
    image.file = new File(folder.getRoot(), "copy.png");
    viewer.saveDocument();
    // The half-transparent 0x80ffffff pixel must come back with its alpha intact.
    assertArrayEquals(new int[] { 0xff102030, 0x80ffffff }, pixels(image.file));

    File set = folder.newFolder("set");
    png(new File(set, "a.png"), 1, 0xffff0000);
    png(new File(set, "b.png"), 1, 0xff00ff00);
    MultiImageDocument images = (MultiImageDocument) viewer.openDocument(set);
    images.saved = true;
    images.file = new File(folder.getRoot(), "pair.png");
    viewer.saveDocument();
    // A multi-image document saved as pair.png writes one file for each image, numbered from 1 in
    // folder order: pair_1.png is red a.png, pair_2.png is green b.png.
    assertArrayEquals(new int[] { 0xffff0000 }, pixels(new File(folder.getRoot(), "pair_1.png")));
    assertArrayEquals(new int[] { 0xff00ff00 }, pixels(new File(folder.getRoot(), "pair_2.png")));

    File drawing = drawing(folder.newFile("drawing.xml"));
    GraphicsDocument graphics = (GraphicsDocument) viewer.openDocument(drawing);
    graphics.saved = true;
    graphics.file = new File(folder.getRoot(), "copy.xml");
    viewer.saveDocument();
    // The written XML must match the original text, and the reopened Line must keep its red fill.
    assertEquals(text(drawing), text(graphics.file));
    GraphicsDocument reopened = (GraphicsDocument) viewer.openDocument(graphics.file);
    assertEquals(java.awt.Color.red, new Line(reopened.graphics.toXML().getChild("Line")).fillColour);
  }

  @Test
  public void saveAsRetitlesTheFrameAndAddsTheFileToTheHistory() throws IOException {
    ImageDocument image = (ImageDocument) viewer.openDocument(png(folder.newFile("one.png"), 1, 0xff445566));
    saveAsFile = new File(folder.getRoot(), "renamed.png");
    viewer.saveAsDocument();
    // Saving twice to the same name must still leave the file in the history once.
    viewer.saveAsDocument();
    assertTrue(image.saved);
    assertEquals("renamed.png", viewer.getFrontMostDocumentFrame().getTitle());
    assertArrayEquals(new int[] { 0xff445566 }, pixels(saveAsFile));
    // The history lists the renamed file first and then the file opened at the start.
    assertEquals(Arrays.asList(saveAsFile, new File(folder.getRoot(), "one.png")), viewer.recentItems);

    // A cancelled Save As keeps the file, and Save writes to it again.
    File renamed = saveAsFile;
    saveAsFile = null;
    // A null from the dialog leaves the document's file unchanged. Deleting that file and saving
    // again proves that Save still writes there.
    viewer.saveAsDocument();
    renamed.delete();
    viewer.saveDocument();
    assertArrayEquals(new int[] { 0xff445566 }, pixels(renamed));
  }

  @Test
  public void historyIsMostRecentFirstWithoutRepeatsAndAtMostTen() throws IOException {
    // Opens p0 to p11 and then p5 again. p5 moves to the front without a repeat, and only ten
    // entries are kept: p5, then p11 down to p2 without p5, so p0 and p1 fall off.
    File[] files = new File[12];
    for (int i = 0; i < files.length; i++)
      viewer.openDocument(files[i] = png(folder.newFile("p" + i + ".png"), 1, i));
    viewer.openDocument(files[5]);

    List expected = new Vector();
    expected.add(files[5]);
    for (int i = 11; i >= 2; i--)
      if (i != 5)
        expected.add(files[i]);
    assertEquals(expected, viewer.recentItems);
    assertEquals(10, ((JMenu) viewer.recentItemsMenu).getItemCount());
    assertEquals("p5.png", ((JMenu) viewer.recentItemsMenu).getItem(0).getText());

    // The Preferences file holds the same ten absolute paths, one per line, most recent first.
    List lines = Files.readAllLines(new File("Preferences").toPath());
    assertEquals(10, lines.size());
    assertEquals(files[5].getAbsolutePath(), lines.get(0));
    assertEquals(files[2].getAbsolutePath(), lines.get(9));
  }

  @Test
  public void windowMenuHasAnItemPerFrame() throws IOException {
    // An item of a program's own stays beside the frames' items.
    viewer.addToWindowMenu(new AbstractAction("Tile") {
      public void actionPerformed(ActionEvent e) {
      }
    });
    viewer.openDocument(png(folder.newFile("one.png"), 1, 1));
    JInternalFrame first = viewer.getFrontMostDocumentFrame();
    viewer.openDocument(png(folder.newFile("two.png"), 1, 2));
    JInternalFrame second = viewer.getFrontMostDocumentFrame();
    assertEquals(3, viewer.windowMenu.getItemCount());
    assertEquals(first.getTitle(), viewer.windowMenu.getItem(1).getText());

    // Choosing a frame's item brings that frame to the front.
    viewer.windowMenu.getItem(1).doClick();
    assertSame(first, viewer.getFrontMostDocumentFrame());

    // Closing the first frame removes its item, moves the second frame's item to index 1 and makes
    // that frame the front one.
    first.doDefaultCloseAction();
    assertEquals(2, viewer.windowMenu.getItemCount());
    assertEquals(second.getTitle(), viewer.windowMenu.getItem(1).getText());
    assertSame(second, viewer.getFrontMostDocumentFrame());
  }

  /** A document and frame as a program built on the framework would write them. */
  public static class Sketch extends Document {
    /**
     * The New menu is expected to use DESCRIPTION as the item text, as
     * newMenuCreatesRegisteredDocuments checks.
     */
    public static String DESCRIPTION = "Sketch";

    public DocumentFrame createDefaultFrame() {
      return new SketchFrame(this);
    }
  }

  /**
   * Logs each call with the frame's title so that the test can tell which frame received it.
   */
  static class SketchFrame extends DocumentFrame {
    SketchFrame(Document document) {
      super(document);
    }

    public void refresh(AppEvent e) { log.add("refresh " + getTitle()); }
    public void cut() { log.add("cut " + getTitle()); }
    public void copy() { log.add("copy " + getTitle()); }
    public void paste() { log.add("paste " + getTitle()); }
    public void clear() { log.add("clear " + getTitle()); }
    public void selectAll() { log.add("selectAll " + getTitle()); }
  }

  @Test
  public void editMenuGoesToTheFrontFrame() {
    Sketch back = new Sketch();
    back.setName("back");
    back.createDefaultFrame().show();
    Sketch front = new Sketch();
    front.setName("front");
    front.createDefaultFrame().show();

    JMenu edit = viewer.getJMenuBar().getMenu(1);
    // getItem gives null for a separator, and only enabled items are clicked. The expected log
    // shows that every edit command goes to the frame shown last.
    for (int i = 0; i < edit.getItemCount(); i++) {
      JMenuItem item = edit.getItem(i);
      if (item != null && item.isEnabled())
        item.doClick();
    }
    assertEquals(Arrays.asList("cut front", "copy front", "paste front", "clear front", "selectAll front"), log);
  }

  @Test
  public void documentsRefreshListenersThenFramesAndRetitleFrames() {
    Sketch sketch = new Sketch();
    DocumentFrame one = sketch.createDefaultFrame();
    DocumentFrame two = sketch.createDefaultFrame();
    sketch.addAppEventListener(new AppEventListener() {
      public void appEvent(AppEvent event) {
        log.add("listener");
      }
    });
    // Renaming the document is expected to retitle every frame it has.
    sketch.setName("renamed");
    assertEquals("renamed", one.getTitle());
    assertEquals("renamed", two.getTitle());
    // refreshViews is expected to call the listeners first and then each frame, in the order the
    // frames were made.
    sketch.refreshViews();
    assertEquals(Arrays.asList("listener", "refresh renamed", "refresh renamed"), log);

    // The last frame closed closes the document's views.
    one.doDefaultCloseAction();
    two.doDefaultCloseAction();
    assertTrue(sketch.frames.isEmpty());
    assertEquals(0, viewer.windowMenu.getItemCount());
  }

  @Test
  public void newMenuCreatesRegisteredDocuments() {
    // Documents are registered by class, and choosing the item makes one and shows its default
    // frame, titled "untitled" followed by more text.
    viewer.addNewDocumentClass(Sketch.class);
    JMenu menu = viewer.buildNewMenu();
    assertEquals("Sketch", menu.getItem(0).getText());
    menu.getItem(0).doClick();
    DocumentFrame frame = viewer.getFrontMostDocumentFrame();
    assertTrue(frame instanceof SketchFrame);
    assertTrue(frame.isVisible());
    assertTrue(frame.getTitle().startsWith("untitled "));
  }

  @Test
  public void framesCascadeAndWrapAtTheWindowSize() {
    // windowPosition is static and shared across tests, so it is reset first. Each new frame is
    // placed 20 pixels further right and down, and a position beyond the viewer's width wraps back
    // to (20, 20).
    DocumentFrame.windowPosition = new Point(0, 0);
    DocumentFrame first = new Sketch().createDefaultFrame();
    DocumentFrame second = new Sketch().createDefaultFrame();
    assertEquals(new Point(20, 20), first.getLocation());
    assertEquals(new Point(40, 40), second.getLocation());
    DocumentFrame.windowPosition = new Point(viewer.getWidth() - 10, 0);
    assertEquals(new Point(20, 20), DocumentFrame.getNextWindowPosition());
  }

  @Test
  public void writeFailuresGiveAMessage() throws Exception {
    File[] files = { png(folder.newFile("one.png"), 1, 1), drawing(folder.newFile("drawing.xml")) };
    for (File file : files) {
      final Document document = viewer.openDocument(file);
      document.saved = true;
      // The missing subfolder is never created, so writing fails for both the image and the XML
      // file.
      document.file = new File(folder.getRoot(), "missing/" + file.getName());
      new Thread(() -> viewer.saveDocument()).start();
      JDialog dialog = waitForDialog();
      String message = (String) ((JOptionPane) dialog.getContentPane().getComponent(0)).getMessage();
      dialog.dispose();
      assertTrue(message, message.startsWith("There was an error writing to file."));
    }
  }

  /**
   * Polls every 50 ms, at most 200 times, about ten seconds in all, for a JDialog that is showing.
   */
  static JDialog waitForDialog() throws InterruptedException {
    for (int tries = 0; tries < 200; tries++) {
      for (Window window : Window.getWindows())
        if (window instanceof JDialog && window.isShowing())
          return (JDialog) window;
      Thread.sleep(50);
    }
    throw new AssertionError("no message was shown");
  }

  @Test
  public void pathsThatCannotBeOpenedGiveAMessage() throws Exception {
    // Five paths that cannot be opened: a missing png, an empty text file, XML cut off after its
    // root tag, well-formed XML whose root is not Graphics-bunch, and an empty folder.
    File broken = folder.newFile("broken.xml");
    Files.write(broken.toPath(), "<Graphics-bunch>".getBytes());
    File other = folder.newFile("other.xml");
    new welvarel.xml.XMLObject("Other").write(other);
    File[] paths = { new File(folder.getRoot(), "missing.png"), folder.newFile("notes.txt"), broken, other,
        folder.newFolder("empty") };
    for (final File path : paths) {
      FutureTask<Document> open = new FutureTask<Document>(() -> viewer.openDocument(path));
      new Thread(open).start();
      JDialog dialog = waitForDialog();
      String message = (String) ((JOptionPane) dialog.getContentPane().getComponent(0)).getMessage();
      dialog.dispose();
      // After the dialog is closed, the open must return null within ten seconds.
      assertNull(open.get(10, TimeUnit.SECONDS));
      assertEquals("The file " + path.getPath() + " could not be opened.", message);
    }
    // No failed open may leave a frame or a Window menu item behind.
    assertEquals(0, viewer.desktop.getAllFrames().length);
    assertFalse(viewer.windowMenu.getItemCount() > 0);
  }
}
