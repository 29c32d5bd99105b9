/*
 * Reads .iu image files into an Image32. The whole file is loaded into a byte array, and a
 * DataChannel over it yields the header: a version byte, 16-bit width and height, a bits-per-pixel
 * byte and a colour-model byte. The pixel data follows the header. Eight-bit data is read a byte
 * at a time from the stream as grey values or RGB triples, and any other depth is read bit by bit
 * through the DataChannel and copied into all three channels.
 */
package welvarel.image;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import welvarel.DataChannel;

/**	This class knows how to open research lab image files.<BR>FIXME - finish.<BR>
*/
public class IUImageReader extends ImageReader
{
	/**
	 * Colour-model codes as they appear in the header byte; they are only consulted for 8-bit
	 * data.
	 */
	static final int CM_RGB = 0;
	static final int CM_LUMINANCE = 1;
	
	public IUImageReader() { }

	public boolean canOpen(File file)
	{
		return file.getName().toLowerCase().endsWith(".iu");
	}

	public Image read(File file)
	{
		Image32 image32 = null;

		try
		{
			FileInputStream inputFile = new FileInputStream(file);

			try
			{
				int size = inputFile.available();

				byte[] bytes = new byte[size];

				inputFile.read(bytes, 0, size);

				inputFile.close();

				ByteArrayInputStream inputStream = new ByteArrayInputStream(bytes);

				DataChannel dataChannel = new DataChannel(inputStream);

				// Version byte, not used.
				dataChannel.getByte();

				int width = (int)dataChannel.getBits(16);
				int height = (int)dataChannel.getBits(16);

				int bitsPerPixel = dataChannel.getByte();
				
				int colourModel = dataChannel.getByte();
				
				// Bits one pixel takes in the file: 8-bit RGB stores three bytes, so 24. For
				// example, 100 by 50 such pixels need 120000 bits, so a file under 15000 bytes is
				// rejected below.
				long pixelBits = (bitsPerPixel == 8 && colourModel == CM_RGB) ? 24 : bitsPerPixel;
				long pixelCount = (long)width * (long)height;

				// The pixel data has to be present in the file for the
				// dimensions given in the header.
				if (pixelBits <= 0 || pixelCount > Integer.MAX_VALUE ||
						pixelCount * pixelBits > (long)bytes.length * 8L)
					return null;

				int area = (int)pixelCount;
				
				image32 = new Image32(width, height);

				if (bitsPerPixel == 8)
				{
					if (colourModel == CM_LUMINANCE) // luminance
					{
						for (int i = 0; i < area; i ++)
						{
							int pixel = inputStream.read();

							image32.data[i] = (0xff << 24) | (pixel << 16) | (pixel << 8) | pixel;
						}					
					}
					else if (colourModel == CM_RGB) // RGB model
					{
						for (int i = 0; i < area; i ++)
						{
							int r = inputStream.read();
							int g = inputStream.read();
							int b = inputStream.read();

							image32.data[i] = (0xff << 24) | (r << 16) | (g << 8) | b;
						}	
					}
				}
				else // Not 8 bpp.
				{
					for (int i = 0; i < area; i ++)
					{
						// The raw value goes into each channel unscaled, so a 4-bit value of 15
						// becomes 0xFF0F0F0F.
						int pixel = (int)dataChannel.getBits(bitsPerPixel);

						image32.data[i] = (0xff << 24) | (pixel << 16) | (pixel << 8) | pixel;
					}					
				}
			}
			catch (IOException ioException)
			{
			}
		}
		catch (FileNotFoundException exception)
		{
			System.out.println("File "+file.getName()+"not found.");
		}

		return image32;
	}
}
