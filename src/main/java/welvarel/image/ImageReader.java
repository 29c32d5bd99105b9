package welvarel.image;

import java.io.File;

/** A subclass of ImageReader knows how to find and read data from a file.
	This is why the separate classes for each type of file to read from.
	The methodology of reading is decomposed as such:  we want to find
	and load files into memory quickly. This phase shouldn't be huge.
   Converting from their native formats into our image classes
   can be more time consuming. This is why we want this part to be
   small.<BR><BR>

	One strategy here would be to have a separate read() and convert()
	functions. However, in order to keep the dependancies simple, I'll
	keep it to just this function for now until we come up with a reason
	to decompose this further.
*/
abstract public class ImageReader
{			
	/** Read an image.
	*/
	public static Image readImage(String fileName)
	{
		return readImage(new File(fileName));
	}
	
	/** Creates a new Image object from the file provided.<BR>
	*/
	public static Image readImage(File file)
	{
		// Readers are tried in order (AWT, IU, then TIFF), and the first whose canOpen accepts the
		// file reads it. Null if the file is missing, no reader accepts it, or reading fails.
		Image image = null;

		if (file.exists())
		{
			ImageReader imageReader = new AWTImageReader();

			if (imageReader.canOpen(file))
				image = imageReader.read(file);
			else
			{
				imageReader = new IUImageReader();

				if (imageReader.canOpen(file))
					image = imageReader.read(file);
				else
				{
					imageReader = new TIFFImageReader();

					if (imageReader.canOpen(file))
						image = imageReader.read(file);
				}
			}

			// Replaces any fileName the reader set with the absolute path.
			if (image != null)
				image.fileName = file.getAbsolutePath();
		}
		else
			System.out.println("Couldn't find image "+file.getAbsolutePath());

		return image;
	}

	/** This will be true if this ImageReader is able to read the file
		name given.<BR>
	*/
	abstract public boolean canOpen(File file);

	/** Read the image file - if you've called canOpen first you should
		be safe.
	*/
	abstract public Image read(File file);
}
