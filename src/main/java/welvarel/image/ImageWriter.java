package welvarel.image;

import java.io.File;

/** Base class for writing an Image to file.
*/
abstract public class ImageWriter
{
	/** Write out an Image to stream.
	*/
	abstract public void writeImage(Image image, File file);
}
