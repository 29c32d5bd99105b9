package welvarel.image;

import java.awt.Toolkit;
import java.awt.image.ImageObserver;
import java.awt.image.PixelGrabber;
import java.io.File;

/**
	This class is for reading in GIF, JPEG or PNG format images.
	It uses the AWT Toolkit to open these files, so we don't have to write
	code that knows about the formats themselves.<BR>
*/
public class AWTImageReader extends ImageReader
{
	/** Can this class read/open the file provided?<BR>
		It decides by looking at the extension of the file
		provided. If it ends with .gif, .jpeg, .jpg or .png then
		it returns true, else false.
	*/
	public boolean canOpen(File file)
	{
		// Matching ignores case, so "PHOTO.JPG" is accepted. Only the name is checked here, never
		// the file contents.
		return file.getName().toLowerCase().endsWith(".gif") ||
				file.getName().toLowerCase().endsWith(".jpeg") ||
				file.getName().toLowerCase().endsWith(".jpg") ||
				file.getName().toLowerCase().endsWith(".png");
	}

	/**	Decodes the file provided and returns it as an Image32 object.<BR>
		This assumes canOpen has already be called to make sure it's
		an image format Java can open.<BR>
	*/
	public Image read(File file)
	{
		// Get the Image object from the Toolkit. Toolkit opens this
		// file, we don't have to know what it contains/ it's format.
		java.awt.Image image = Toolkit.getDefaultToolkit().getImage(file.getPath());

		// Ensure that the Image is ready for pixel data to be taken out
		// of it, and wait if not.
		 ImageObserver observer = null;
		 // getHeight returns -1 until the Toolkit has loaded enough of the file to know its size,
		 // so this spins until the size is known, or gives null once the Toolkit finds it can't
		 // decode the file.
		 while (image.getHeight(observer) < 0) 
		 {
		 	if ((Toolkit.getDefaultToolkit().checkImage(image, -1, -1, observer) & ImageObserver.ERROR) != 0)
		 		return null;
		 	Thread.yield();
		 }

		// Create a new Image32 (RGB image) the same size as the image
		// we just opened.
		Image32 image32 = new Image32(image.getWidth(observer), image.getHeight(observer));

		// Use the PixelGrabbers interface for converting ints to our Image32 ints.
		// This methodology allows us to have compatability between Images produced by
		// the Toolkit and our own Image classes.
		PixelGrabber pixelGrabber = new PixelGrabber (image, 0, 0, image32.width, image32.height, image32.data, 0, image32.width);
		try 
		{
			// Blocks until the pixels are copied straight into image32.data, one int per pixel,
			// with rows image32.width apart.
			pixelGrabber.grabPixels(); 
		}
		catch (InterruptedException e) 
		{ 
			// An interrupt is reported and kept, and no partly grabbed image is returned.
			System.err.println("interrupted waiting for pixels!");
			Thread.currentThread().interrupt();
			return null;
		}

		// Return the image we've just converted.
		return image32;
	}
}
