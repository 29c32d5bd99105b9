/*
 * Holds several images as one document named after the first image. It saves them as numbered PNG
 * files beside the chosen file.
 */
package welvarel.app.image;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import welvarel.app.Application;
import welvarel.app.Document;
import welvarel.app.DocumentFrame;

/**
 * Basically a wrapper for a Image[]
 */
public class MultiImageDocument extends Document
{
  public welvarel.image.Image[] images;

  /**
   * The array needs at least one element, since the name and file come from its first entry.
   */
  public MultiImageDocument(welvarel.image.Image[] images)
  {
    super(images[0].fileName);

    file = new File(images[0].fileName);

    this.images = images;
  }

  public DocumentFrame createDefaultFrame()
  {
    return new MultiImageFrame(this);
  }

  /**
   * Save image files
   * @param file File to save to - the first file in the list
   */
  public void saveFile(File file)
  {
    // "shots.png" gives shots_1.png, shots_2.png and so on; a name without a dot is used whole.
    String fileName = file.getName();

    // Strip the extension from the file name
    int lastDot = fileName.lastIndexOf('.');
    if(lastDot >= 0)
      fileName = fileName.substring(0, lastDot);

    // A write failure ends the loop, so later images are not written, and a single message is
    // shown.
    try
      {
	for(int i=0; i<images.length; i++)
	{
	  welvarel.image.Image32 image32 = images[i].toImage32();

	  BufferedImage bufferedImage = new BufferedImage(image32.width, image32.height,
							  BufferedImage.TYPE_INT_ARGB);

	  bufferedImage.setRGB(0, 0, image32.width, image32.height, image32.data,
			       0, image32.width);

	  // A null parent, from a bare file name, leaves the path relative.
	  File imageFile = new File(file.getParentFile(), fileName+"_"+(i+1)+".png");

	  System.out.println("Writing image "+imageFile.getPath());

	  ImageIO.write(bufferedImage, "png", imageFile);
	}
      }
    catch(IOException e)
      {
	Application.showMessage("There was an error writing to file. "+e);
      }
  }
}
