/*
 * Holds 8-bit grey values as one byte per pixel (index x + y * width). The values can be converted
 * to Image32, ImageRGBFloat and ImageFloat, box-averaged into a scaled copy, or extended by
 * mirroring into a larger canvas. Bytes are read through & 0xff throughout, so they count as 0-255
 * rather than Java's signed -128 to 127.
 */
package welvarel.image;

/** An Image8 is a Image class for holding 8-bit grey-scale data.
*/
public class Image8 extends Image
{
	public byte[] data;

	public Image8(int width, int height)
	{
		super(width, height);
		data = new byte[width * height];
	}

	public Image32 toImage32()
	{
		Image32 image32 = new Image32(width, height);

		image32.fileName = fileName;

		for (int i = 0; i < width * height; i ++)
		{
			// A stored byte of -1 reads as 255 and gives opaque white, 0xFFFFFFFF.
			int value = data[i] & 0xff;
			
			image32.data[i] = 0xff000000 | (value << 16) | (value << 8) | (value);
		}
		
		return image32;
	}

	public ImageRGBFloat toImageRGBFloat()
	{
		ImageRGBFloat image = new ImageRGBFloat(width, height);
	
		image.fileName = fileName;

		for (int i = 0; i < width * height; i ++)
		{
			int pixel = data[i] & 0xff;
			
			image.r[i] = pixel;
			image.g[i] = pixel;
			image.b[i] = pixel;
		}

		return image;
	}

	public Image scale(double xScale, double yScale)
	{
		return createScaledImage((int)(xScale * width), (int)(yScale * height));
	}

	public Image createScaledImage(int newWidth, int newHeight)
	{		
		Image8 scaledImage = new Image8(newWidth, newHeight);

		scaledImage.fileName = fileName;

		double pixelsPerX = (double)width / (double)newWidth;
		double pixelsPerY = (double)height / (double)newHeight;

		for (int sx = 0; sx < newWidth; sx ++)
		{
			for (int sy = 0; sy < newHeight; sy ++)
			{
				int minx = (int)(sx * pixelsPerX);
				int maxx = (int)((sx + 1) * pixelsPerX);
				int miny = (int)(sy * pixelsPerY);
				int maxy = (int)((sy + 1) * pixelsPerY);
				
				int average = 0;

				int blockSize = (maxx - minx) * (maxy - miny);

				// An empty block, which enlarging can give, takes the single source pixel at its
				// corner.
				if (maxx - minx == 0 || maxy - miny == 0)
				{
					average = data[minx + (miny * width)] & 0xFF;
					blockSize = 1;
				}
				else
					for (int x = minx; x < maxx; x ++)
						for (int y = miny; y < maxy; y ++)
							average += data[x + (y * width)] & 0xFF;

				average /= blockSize;
				
				scaledImage.data[sx + (sy * newWidth)] = (byte)average;
			}
		}

		return scaledImage;
	}	

	public Image mirrorExtend(int newWidth, int newHeight, int filterWidth, int filterHeight)
	{
		Image8 image8 = new Image8(newWidth, newHeight);
		image8.fileName = fileName;
		
		int halfFilterWidth = filterWidth / 2;
		int halfFilterHeight = filterHeight / 2;
		 
		for (int i = 0; i < newWidth; i ++)
		{
			for (int j = 0; j < newHeight; j ++)
			{
				int ii = i;
				int jj = j;
				
				// Columns past the image wrap by half the filter width and reflect at the edge.
				// With width 10, newWidth 16 and filterWidth 5 (half 2), i = 10 gives 12 - 2 = 10,
				// reflected to 20 - 10 - 2 = 8, and i = 14 gives 0 - 2 = -2, reflected to 2. Rows
				// are mapped the same way.
				if (ii >= width)
				{
					ii = (i + halfFilterWidth) % newWidth - halfFilterWidth;
					if (ii < 0) ii = -ii;					
					if (ii >= width) ii = (2 * width) - ii - 2;
				}

				if (jj >= height)
				{
					jj = (j + halfFilterHeight) % newHeight - halfFilterHeight;
					if (jj < 0) jj = -jj;					
					if (jj >= height) jj = (2 * height) - jj - 2;
				}

				int position = i + (j * newWidth);
				int imagePosition = ii + (jj * width);

				image8.data[position] = data[imagePosition];				
			}
		}

		return image8;
	}

	/**
	 * Gives the same grey values as toImageFloat, since a single channel is its own maximum.
	 */
	public ImageFloat maxRGB()
	{
		ImageFloat imageFloat = new ImageFloat(width, height);
		
		imageFloat.fileName = fileName;

		for (int i = 0; i < width * height; i ++)
			imageFloat.data[i] = data[i] & 0xff;

		return imageFloat;
	}

	public ImageFloat toImageFloat()
	{
		ImageFloat imageFloat = new ImageFloat(width, height);

		imageFloat.fileName = fileName;

		for (int i = 0; i < width * height; i ++)
			imageFloat.data[i] = data[i] & 0xff;

		return imageFloat;
	}
}
