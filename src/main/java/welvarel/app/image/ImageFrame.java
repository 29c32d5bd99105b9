package welvarel.app.image;

import java.awt.BorderLayout;

import welvarel.app.AppEvent;
import welvarel.app.DocumentFrame;

/**
 * Displays an image document in a frame
 */
public class ImageFrame extends DocumentFrame
{
  ImageComponent imageComponent;

  public ImageFrame(ImageDocument document)
  {
    super(document);

    getContentPane().setLayout(new BorderLayout());

    imageComponent = new ImageComponent(document.image);

    // With the graph turned on, clicks and drags inside the image show that pixel's row and
    // column.
    imageComponent.setDrawGraph(true);

    getContentPane().add(imageComponent);

    pack();
  }

  /**
   * Refresh the frame to show a new image
   */
  public void refresh(AppEvent e)
  {
    // The document's current image is converted again for display.
    imageComponent.setImage(((ImageDocument)document).image);
    imageComponent.repaint();
  }
}
