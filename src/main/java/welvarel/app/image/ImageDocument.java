package welvarel.app.image;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import welvarel.app.Application;
import welvarel.app.Document;
import welvarel.app.DocumentFrame;

/**
 * Basically a wrapper for a welvarel.image.Image
 */
public class ImageDocument extends Document
{
  public welvarel.image.Image image;

  public ImageDocument(welvarel.image.Image image)
  {
    super(image.fileName);

    this.image = image;

    file = new File(image.fileName);
  }

  public DocumentFrame createDefaultFrame()
  {
    return new ImageFrame(this);
  }

  /**
   * Save Image file
   * @param file File to save to
   */
  public void saveFile(File file)
  {
    try
      {
	// Create a BufferedImage from the Image and write it as PNG
	welvarel.image.Image32 image32 = image.toImage32();

	// The packed int pixels are copied row by row, with a row stride equal to the image width.
	BufferedImage bufferedImage = new BufferedImage(image32.width, image32.height,
							BufferedImage.TYPE_INT_ARGB);

	bufferedImage.setRGB(0, 0, image32.width, image32.height, image32.data,
			     0, image32.width);

	// The image is always written as PNG, whatever extension the file name has.
	ImageIO.write(bufferedImage, "png", file);
      }
    catch(IOException e)
      {
	Application.showMessage("There was an error writing to file. "+e);
      }
  }
}
