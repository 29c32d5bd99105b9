package welvarel.image;

import welvarel.DataType;

/**	An ImageRGBFloat holds floats for every location in the image.<BR>
	FIXME - Need to find a way to use the parent generic class in an 
	efficient way. The problem with such things is that any accesses to 
	the parent class end up being dereferences. Check for bytecode differences
	and try to take advantage of that.<BR>
*/
public class ImageRGBFloat extends ImageFloat
{
	/**
	 * These initialisers run after super(...) returns, so r, g and b refer to channels 0 to 2 as
	 * ImageFloat set them up.
	 */
	public float[] r = channels[0];
	public float[] g = channels[1];
	public float[] b = channels[2];

	public ImageRGBFloat(int width, int height)
	{
		this(width, height, true);	
	}

	public ImageRGBFloat(int width, int height, boolean allocateMemory)
	{
		super(3, width, height, allocateMemory);
	}	

	public void drawLine(float red, float green, float blue, int x1, int y1, int x2, int y2)
	{
		// The single-channel drawLine writes into data, so data is pointed at each channel in
		// turn. It is left pointing at r afterwards.
		data = r;
		drawLine(red, x1, y1, x2, y2);
		data = g;
		drawLine(green, x1, y1, x2, y2);
		data = b;
		drawLine(blue, x1, y1, x2, y2);
		data = r;
	}

	public void drawLine(float red, float green, float blue, int x1, int y1, int x2, int y2, boolean antialiased)
	{
		data = r;
		drawLine(red, x1, y1, x2, y2, antialiased);
		data = g;
		drawLine(green, x1, y1, x2, y2, antialiased);
		data = b;
		drawLine(blue, x1, y1, x2, y2, antialiased);
		data = r;
	}

	/**	Create a new, but empty, ImageRGBFloat.<BR>
	*/
	public DataType newButEmpty()
	{
		ImageRGBFloat result = new ImageRGBFloat(width, height);
		result.fileName = fileName;
		return result;
	}

	/**	Create a new, but empty, ImageFloat.<BR>
	*/
	public ImageFloat newButEmpty(int width, int height)
	{
		ImageRGBFloat result = new ImageRGBFloat(width, height);
		result.fileName = fileName;
		return result;
	}

	public ImageRGBFloat toImageRGBFloat()
	{
		return this;
	}	
}
