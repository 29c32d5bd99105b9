package welvarel.app.graphics;

import java.io.File;

import welvarel.app.Application;
import welvarel.app.Document;
import welvarel.app.DocumentFrame;
import welvarel.graphics.GraphicsObject;

/**
 * Basically a wrapper for a GraphicsObject
 */
public class GraphicsDocument extends Document
{
  public GraphicsObject graphics;

  public GraphicsDocument(GraphicsObject graphics)
  {
    // The file name is used both as the document name and as its file. graphics must not be null.
    super(graphics.fileName);

    this.graphics = graphics;

    file = new File(graphics.fileName);
  }

  public DocumentFrame createDefaultFrame()
  {
    return new GraphicsFrame(this);
  }

  /**
   * Save the graphics as the XML it is opened from
   * @param file File to save to
   */
  public void saveFile(File file)
  {
    if (!graphics.toXML().write(file))
      Application.showMessage("There was an error writing to file. "+file.getPath());
  }
}
