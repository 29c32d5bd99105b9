/*
 * Holds a 16-bit 5-5-5 colour image as one short per pixel in row-major order (index x + y *
 * width), with red in bits 10-14, green in 5-9 and blue in 0-4. Pixels can be widened into an
 * Image32, box-averaged into a rescaled copy, drawn from another Image16, filled as rectangles or
 * triangles, and saved to and restored from XML with the pixel data as Base64 text. Pixels this
 * class computes by averaging carry the top bit 0x8000, while copied and filled pixels keep
 * whatever value they were given.
 */
package welvarel.image;

import welvarel.xml.XMLCompatible;
import welvarel.xml.XMLObject;

/** An Image16 represents 5-5-5 format 16-bit colour Images.
	FIXME - merge with Image32 once generic stuff is fixed.
*/
public class Image16 extends Image implements XMLCompatible
{
	/** The data held in this Image.
	*/
	public short[] data;
	
	public Image16(int width, int height)
	{
		super(width, height);

		data = new short[width * height];
	}

	/** Create an Image16 from an XMLObject.
		This will convert back from a Base64 encoded format to an
		array of shorts as was used before saving.
	*/
	public Image16(XMLObject xml)
	{
		fromXML(xml);
	}

 	public java.awt.Image toAWTImage()
	{
		return toImage32().toAWTImage();
	}

	public Image16 toImage16()
	{
		return this;
	}	

	public Image32 toImage32()
	{
		Image32 image = new Image32(width, height);
		
		image.fileName = fileName;
	
		for (int i = 0; i < width * height; i ++)
		{
			int pixel = data[i];
			// Each 5-bit channel is shifted up 3 to span 0-248, so 0x7FFF gives r = g = b = 31 <<
			// 3 = 248. The masks drop the sign extension that a set top bit brings when the short
			// widens to int.
			int r = ((pixel >> 10) & 0x1f) << 3;
			int g = ((pixel >> 5) & 0x1f) << 3;
			int b = (pixel & 0x1f) << 3;

			image.data[i] = (0xff << 24) | (r << 16) | (g << 8) | b;
		}

		return image;
	}

	public Image scale(double xScale, double yScale)
	{
		return createScaledImage((int)(xScale * width), (int)(yScale * height));
	}

	public Image createScaledImage(int newWidth, int newHeight)
	{
		Image16 scaledImage = new Image16(newWidth, newHeight);

		scaledImage.fileName = fileName;
		// Source pixels per destination pixel: shrinking 100 to 40 gives 2.5, so column 1 averages
		// source columns 2 to 4 (minx 2, maxx 5).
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

				int averager = 0;
				int averageg = 0;
				int averageb = 0;
				
				int blockSize = (maxx - minx) * (maxy - miny);
				
				// When enlarging, a block can be empty (40 to 100 gives 0.4, and column 0 spans 0
				// to 0), so the single source pixel at its corner is used and the divisor is set
				// to 1.
				if (maxx - minx == 0 || maxy - miny == 0)
				{
					int pixel = data[minx + (miny * width)];
					averager = (pixel >> 10) & 0x1f;
					averageg = (pixel >> 5) & 0x1f;
					averageb = pixel & 0x1f;
					blockSize = 1;
				}
				else
					for (int x = minx; x < maxx; x ++)
					{
						for (int y = miny; y < maxy; y ++)
						{
							int pixel = data[x + (y * width)];
							averager += (pixel >> 10) & 0x1f;
							averageg += (pixel >> 5) & 0x1f;
							averageb += pixel & 0x1f;
						}					
					}

				averager /= blockSize;
				averageg /= blockSize;
				averageb /= blockSize;

				
				scaledImage.data[sx + (sy * newWidth)] = (short)((0x8000) | (averager << 10) | (averageg << 5) | averageb);
			}
		}

		return scaledImage;
	}	

	/**
		XXX - this might not work...
	*/
	public void drawImage(Image16 image, int x, int y, int scaled_width, int scaled_height)
	{
		if (scaled_width <= 0 || scaled_height <= 0)
			return;

		double pixelsPerX = (double)image.width / (double)scaled_width;
		double pixelsPerY = (double)image.height / (double)scaled_height;

		int sy = 0;

		// A negative offset skips the destination rows, and below the columns, that would fall
		// above or left of this image; the loop conditions stop at its bottom and right edges.
		if (y < 0)
			sy = -y;

		for (; sy < scaled_height && sy + y < height; sy ++)
		{
			int sx = 0;

			if (x < 0)
				sx = -x;

			int miny = (int)(sy * pixelsPerY);
			int maxy = (int)((sy + 1) * pixelsPerY);

			for (; sx < scaled_width && sx + x < width; sx ++)
			{
				int minx = (int)(sx * pixelsPerX);
				int maxx = (int)((sx + 1) * pixelsPerX);

				int dest_x = sx + x;
				int dest_y = sy + y;

				// An empty block copies the source pixel as it is, top bit included, rather than
				// averaging it.
				if (maxx - minx == 0 || maxy - miny == 0)
					data[dest_x + (dest_y * width)] = image.data[minx + (miny * image.width)];
				else
				{
					int averager = 0;
					int averageg = 0;
					int averageb = 0;
				
					int blockSize = (maxx - minx) * (maxy - miny);

					for (int j = miny; j < maxy; j ++)
						for (int i = minx; i < maxx; i ++)
						{
							int pixel = image.data[i + (j * image.width)];
							averager += (pixel >> 10) & 0x1f;
							averageg += (pixel >> 5) & 0x1f;
							averageb += pixel  & 0x1f;
						}					

					averager /= blockSize;
					averageg /= blockSize;
					averageb /= blockSize;

					data[dest_x + (dest_y * width)] = (short)((0x8000) | (averager << 10) | (averageg << 5) | averageb);
				}
			}
		}
	}

	public void fill(short value)
	{
		for (int i = 0; i < width * height; i ++)
			data[i] = value;
	}

	/** Fill a rectangular region of the Image with a colour value.
		The region is specified by a top left coordinate (x, y) and
		a width and height value.
		Since we're working with array indices, (width - 1, height - 1)
		is the last index in integer coordinates, rather than just
		width and height.
	*/
	public void fillRect(short colour, int x, int y, int width, int height)
	{
		// The width and height parameters shadow the fields, hence this.width and this.height for
		// the bounds. Corners are inclusive and clipped: x = -2 with width 5 gives x1 = 0 and x2 =
		// 2, and a width of zero or less leaves x2 below x1, so nothing is drawn.
		int x1 = x;
		int x2 = x + width - 1;
		int y1 = y;
		int y2 = y + height - 1;
		
		if (x1 < 0) x1 = 0;
		if (x2 >= this.width) x2 = this.width - 1;
		if (y1 < 0) y1 = 0;
		if (y2 >= this.height) y2 = this.height - 1;

		for (int j = y1; j <= y2; j ++)
			for (int i = x1; i <= x2; i ++)
				data[i + j * this.width] = colour;
	}

	/** Fill a triangular region of the Image with a colour value.
	*/
	public void fillTriangle(short value, int x[], int y[])
	{
		// Finds the vertices at the smallest y, with the leftmost in topleft and the rightmost in
		// topright (the same index when one vertex is alone on top), and the lowest vertex in
		// maxyindex.
		int topleft = 0;
		int topright = 0;
		int maxyindex = 0;
		
		for (int i = 1; i < 3; i ++)
		{
			if (y[i] < y[topleft])
				topright = topleft = i;
			else if (y[i] == y[topleft])
			{
				if (x[i] < x[topleft])
					topleft = i;

				if (x[i] >= x[topright])
					topright = i;
			}
	
			if (y[i] > y[maxyindex])
				maxyindex = i;
		}


		int miny = y[topleft];
		int maxy = y[maxyindex];
		
		// A triangle wholly below or above the image draws nothing, and its bottom is clipped to
		// the last row.
		if (miny >= height)
			return;

		if (maxy < 0)
			return;

		if (maxy >= height)
			maxy = height - 1;
		
		if (miny >= 0)
		{
			int ileftx = x[topleft];
			int irightx = x[topright];

			if (ileftx >= width || irightx < 0)
				;
			else
			{
				if (ileftx < 0) ileftx = 0;
				if (irightx >= width) irightx = width - 1;

				for (int i = ileftx; i <= irightx; i ++ )
					data[i + (miny * width)] = value;	
			}
		}


		// With a flat top, the third vertex ends both edges. With a single top vertex, the other
		// two end the left and right edges, swapped below if needed so the left edge has the
		// smaller slope.
		int left = 0;
		int right = 1;

		if (topleft != topright)
		{
			for (int i = 0; i < 3; i ++)
				if ((i != topleft) && (i != topright))
					right = left = i;
		}
		else
		{
			if (topleft == 0)
			{
				left = 1;
				right = 2;
			}
			else if (topleft == 1)
				right = 2;
		}

		// Increments are x steps per scanline. For top (10,0), left (0,10) and right (20,5) they
		// are -1 and 2, and at row 5 the right edge turns toward the left vertex with (0 - 20) /
		// (10 - 5) = -4.
		float leftIncrement = 0;
		float rightIncrement = 0;

		if (topleft != topright)
		{
			leftIncrement = ((float)(x[left] - x[topleft])) / ((float)(y[left] - y[topleft]));
			rightIncrement = ((float)(x[right] - x[topright])) / ((float)(y[right] - y[topright]));
		}
		else
		{
			leftIncrement = ((float)(x[left] - x[topleft])) / ((float)(y[left] - y[topleft]));
			rightIncrement = ((float)(x[right] - x[topleft])) / ((float)(y[right] - y[topleft]));

			if (leftIncrement > rightIncrement)
			{
				int temp = left;
				left = right;
				right = temp;

				float temp1 = leftIncrement;
				leftIncrement = rightIncrement;
				rightIncrement = temp1;
			}
		}

		float leftx = x[topleft];
		float rightx = x[topright];
 
		for (int j = y[topleft] + 1; j <= maxy; j ++)
		{
			leftx += leftIncrement;
			rightx += rightIncrement;
			
			// Rows above the image are not drawn, but the edges still advance and turn at
			// vertices, so the first visible row starts at the right x.
			if (j < 0)
			{
				if (j == y[left])
					leftIncrement = ((float)(x[right] - x[left])) / ((float)(y[right] - y[left]));
				if (j == y[right])
					rightIncrement = ((float)(x[left] - x[right])) / ((float)(y[left] - y[right]));

				continue;
			}

			int ileftx = (int)leftx;
			int irightx = (int)rightx;

			if (ileftx >= width || irightx < 0)
				;
			else
			{
				if (ileftx < 0) ileftx = 0;
				if (irightx >= width) irightx = width - 1;
	
				for (int i = ileftx; i <= irightx; i++ )
					data[i + (j * width)] = value;		
			}

			if (j == y[left])
				leftIncrement = ((float)(x[right] - x[left])) / ((float)(y[right] - y[left]));
			if (j == y[right])
				rightIncrement = ((float)(x[left] - x[right])) / ((float)(y[left] - y[right]));
		
		}
	}

	/**
		For XML marshalling.
	*/
	public XMLObject toXML()
	{
		XMLObject xml = new XMLObject("Image16");

		xml.addAttribute("filename", fileName);
		xml.addAttribute("width", width);
		xml.addAttribute("height", height);
		// Pixels are written as two bytes each, high byte first, then Base64-encoded; fromXML
		// reverses this.
		xml.addAttribute("data", toBase64(data));

		return xml;
	}

	/** For XMLMarshalling.
	*/
	public void fromXML(XMLObject xml)
	{
		// Missing attributes keep the current values. The pixel array is reallocated to width *
		// height every time and stays all zero when there is no data attribute.
		fileName = xml.getAttribute("filename", fileName);
		width = xml.getAttribute("width", width);
		height = xml.getAttribute("height", height);

		String base64data = xml.getAttribute("data", null);
		data = new short[width * height];

		if (base64data != null)
		{
			char[] byteData = fromBase64(base64data);

			for (int i = 0; i < data.length; i ++)
			{
				// fromBase64 gives chars, so each is masked to its low byte, and pixel i is
				// rebuilt from chars 2i and 2i + 1.
				int high = byteData[i * 2] & 0xff;
				int low = byteData[(i * 2) + 1] & 0xff;

				data[i] = (short)((high << 8) | low);
			}
		}
	}

	/** For XMLMarshalling.
	*/
	public String getTag()
	{
		return "Image16";
	}

	/** For XMLMarshalling.
	*/
	public XMLCompatible addXMLChild(XMLCompatible xml)
	{
		return xml;
	}

	public String toBase64(short[] data)
	{
		byte[] byteArray = new byte[(data.length * 2)];

		for (int i = 0; i < data.length; i ++)
		{
			int value = data[i];

			// For example, 0x83E0 becomes the bytes 0x83 then 0xE0.
			byteArray[i * 2] = (byte)((value >> 8) & 0xff);
			byteArray[(i * 2) + 1] = (byte)(value & 0xff);
		}

		return toBase64(byteArray);
	}
}
