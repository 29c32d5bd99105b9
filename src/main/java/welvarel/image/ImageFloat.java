/*
 * Holds a floating-point image as one row-major array per channel, with pixel (x, y) at index x +
 * y*width and data aliasing the first channel. Most operations either build a zero-filled image
 * through newButEmpty and write results into it, or overwrite this image (the InPlace forms) or
 * their argument (the OnSecond forms). The binary ones expect the other image to have at least as
 * many channels and pixels. Padding, box scaling, neighbourhood filters and applyKernel read past
 * the borders by mirroring about the edge pixel. toImage32 turns pixels into packed opaque grey or
 * RGB ints using display settings from Image, while drawLine, fillPolygon and average work on the
 * first channel only.
 */
package welvarel.image;

import welvarel.DataType;

public class ImageFloat extends Image
{
  /**
   * Alias of channels[0], so single-channel code can index pixels directly; it stays null when the
   * constructor skips allocation, and code that replaces channels[0] must reset it too.
   */
  public float[] data;
  /**
   * One array of width*height floats per channel; entries stay null until allocated.
   */
  public float[][] channels;
  /**
   * Set from the channel count given to the four-argument constructor, and used as the bound of
   * every per-channel loop.
   */
  public int numberOfChannels=1;


  public ImageFloat(int width, int height)
  {
    this(width,height,true);
  }
  
  public ImageFloat(int c, int width, int height)
  {
    this(c,width,height,true);
  }
  
  /**
   * With allocateMemory false, the channel arrays and data stay null, so the caller must supply
   * them before any pixel method runs.
   */
  public ImageFloat(int width, int height, boolean allocateMemory)
  {
    this(1,width,height,allocateMemory);
  }
  
  public ImageFloat(int c, int width, int height, boolean allocateMemory)
  {
    super(width,height);
    numberOfChannels=c;
    channels=new float[c][];
    if (allocateMemory)
    {
      for (int i=0;i<c;i++)
      {
        // Java zero-fills new arrays, so every fresh image starts at 0; newButEmpty and the
        // operations built on it rely on this.
        channels[i]=new float[width*height];
      }
      // Assigned only after allocation, so data refers to the same array as the first channel
      // rather than to a copy.
      data=channels[0];
    }
  }

  /**
   * Deep copy: matching arrays are allocated first, then copy() fills in the pixels and the file
   * name.
   */
  public ImageFloat(ImageFloat image)
  {
    this(image.numberOfChannels, image.width, image.height, true);
    copy(image);
  }
  
  /**
   * Places this image in the top-left corner of a larger zero-filled image. newWidth and newHeight
   * must be at least width and height, or the indices run past the target rows. For example, 3x2
   * into 5x4 leaves columns 3-4 and rows 2-3 at zero.
   */
  public Image extend(int newWidth, int newHeight)
  {
    ImageFloat image = newButEmpty(newWidth, newHeight);

    for (int c=0;c<numberOfChannels;c++)
    {
      for (int i = 0; i < width; i++)
      {
        for (int j = 0; j < height; j++)
        {
          // Source and target rows have different strides, so each index uses its own width.
          image.channels[c][i + j*newWidth] = channels[c][i + j*width];
        }
      }
    }
    return image;
  }

  /**
   * Pads to newWidth x newHeight so that the padding, read cyclically, mirrors both edges. The
   * first columns past the right edge reflect the right border and the last ones reflect the left
   * border, so wrapping from the last column to column 0 continues the reflection. Pixels inside
   * the original area are copied unchanged.
   */
  public Image mirrorExtend(int newWidth, int newHeight, int filterWidth, int filterHeight)
  {
    ImageFloat newImage = newButEmpty(newWidth,newHeight);
    int halfFilterWidth = filterWidth/2;
    int halfFilterHeight = filterHeight/2;
    for (int c=0;c<numberOfChannels;c++)
    {
      for (int i = 0; i < newWidth; i++)
      {
        for (int j = 0; j < newHeight; j++)
        {
          int ii = i;
          int jj = j;

          try
          {
            if (ii >= width)
            {
              // For width 10, newWidth 14 and halfFilterWidth 2: i=10 gives 12%14-2=10, which the
              // next test reflects to 8; i=11 gives 7; i=12 gives 14%14-2=-2, flipped to 2; i=13
              // gives 1.
              ii = (i + halfFilterWidth) % newWidth - halfFilterWidth;
              if (ii < 0)
              {
                // Negative results belong to the wrap-around part and reflect about column 0
                // without repeating it.
                ii = -ii;
              }
              if (ii >= width)
              {
                // Reflects about the last column without repeating it: column width maps to
                // width-2.
                ii = 2*width-ii-2;
              }
            }
            if (jj >= height)
            {
              // Rows are remapped exactly like columns, using the height values.
              jj = (j + halfFilterHeight) % newHeight - halfFilterHeight;
              if (jj < 0)
              {
                jj = -jj;
              }

              if (jj >= height)
              {
                jj = 2*height-jj-2;
              }
            }

            int position = i + j*newWidth ;
            int imagePosition = ii + jj*width ;
            newImage.channels[c][position] = channels[c][imagePosition];
          }
          catch (ArrayIndexOutOfBoundsException e)
          {
            System.out.println("i = " + i);
            System.out.println("j = " + j);
            System.out.println("ii = " + ii);
            System.out.println("jj = " + jj);
            System.out.println("halfFilterWidth = " + halfFilterWidth);
            System.out.println("halfFilterHeight = " + halfFilterHeight);
            System.out.println("newWidth = " + newWidth);
            System.out.println("newHeight = " + newHeight);
            System.out.println("width = " + width);
            System.out.println("height = " + height);
            throw e;
          }
        }
      }
    }
    return newImage;
  }

  /**
   * Each channel of this image is multiplied pixel by pixel with the argument's first channel (its
   * data array), so a single-channel mask scales every channel alike. The argument needs at least
   * width*height pixels.
   */
  public ImageFloat multiply(ImageFloat image)
  {
    ImageFloat newImage = (ImageFloat) newButEmpty();
    for (int c=0;c<numberOfChannels;c++)
    {
      for (int i = 0; i < width * height; i++)
      {
        newImage.channels[c][i] = channels[c][i] * image.data[i];
      }
    }
    return newImage;
  }

  /**
   * The parameters width and height shadow the fields and give the crop size, while this.width is
   * the source stride. The rectangle starting at (x, y) must lie inside this image; for example,
   * crop(2,1,3,3) on a 10-wide image reads source index (i+2) + (j+1)*10.
   */
  public Image crop(int x, int y, int width, int height)
  {
    ImageFloat newImage = newButEmpty(width, height);

    for (int c=0;c<numberOfChannels;c++)
    {
      for (int i = 0; i < width; i++)
      {
        for (int j = 0; j < height; j++)
        {
          int imagePosition = i + j*width;
          int position = (i+x) + (j+y)*this.width;

          newImage.channels[c][imagePosition] = channels[c][position];
        }
      }
    }
    return newImage;
  }

  /**
   * Builds an opaque packed-int image. Each value becomes displayScale*v + displayOffset,
   * truncated to int, clamped to 0..255 and optionally inverted. One channel is repeated into R, G
   * and B, three channels map to R, G and B, and other channel counts write no pixels.
   */
  public Image32 toImage32()
  {
    Image32 image32 = new Image32(width, height);
    image32.fileName = fileName;
    if(numberOfChannels==1)
    {
      for (int i = 0; i < width * height; i++)
      {
        int value=0 ;

        // A non-zero displayThreshold sets every pixel not above it to 0 (255 after inversion); a
        // threshold of exactly 0 disables the test. Example: scale 2 and offset 10 turn v=100 into
        // 210, while v=150 gives 310, clamped to 255.
        if(data[i] >displayThreshold || displayThreshold == 0)
        {
          value =  (int) (displayScale * data[i] + displayOffset);
        }
        if(value < 0)
        {
          value=0;
        }
        if(value > 255)
        {
          value = 255;
        }
        if(displayInvert)
        {
          value = 255-value;
        }
        // Alpha 0xFF goes in the top byte, then red, green and blue in successive bytes.
        image32.data[i] = 0xFF000000 | value << 16 | value << 8 | value;
      }
    }
    else if(numberOfChannels==3)
    {
      for (int i = 0; i < width * height; i++)
      {
        int red =0, green=0, blue = 0;

        // The threshold is tested per channel, so one component can be blanked while the others
        // keep their values.
        if( channels[0][i] >displayThreshold || displayThreshold == 0)
        {
          red =  (int) (displayScale * channels[0][i]  + displayOffset);
        }
        if( channels[1][i] >displayThreshold || displayThreshold == 0)
        {
          green =  (int) (displayScale * channels[1][i]  + displayOffset);
        }
        if(channels[2][i] >displayThreshold || displayThreshold == 0)
        {
          blue =  (int) (displayScale * channels[2][i] + displayOffset);
        }

        if(red > 255)
        {
          red = 255;
        }
        if(green > 255)
        {
          green = 255;
        }
        if(blue > 255)
        {
          blue = 255;
        }

        if(red < 0)
        {
          red =0;
        }
        if(green < 0)
        {
          green =0;
        }
        if(blue < 0)
        {
          blue =0;
        }
        // Inversion comes after clamping, so the result stays in 0..255.
        if(displayInvert)
        {
          red = 255-red;
          green = 255-green;
          blue = 255-blue;
        }

        image32.data[i] = 0xFF000000 | red << 16 | green << 8 | blue;
      }
    } 
    return image32;
  }

  public DataType absolute()
  {
    ImageFloat result = (ImageFloat) newButEmpty();
    for (int c=0;c<numberOfChannels;c++)
    {
      for (int i = 0; i < width * height; i++)
      {
        result.channels[c][i] = (channels[c][i] >= 0 ? channels[c][i] : -channels[c][i]);
      }
    }
    return result;
  }

  /**
   * Both images must share size, and the argument needs at least as many channels as this one;
   * extra channels in it are ignored.
   */
  public DataType add(DataType dataType)
  {
    ImageFloat image = (ImageFloat) dataType;
    ImageFloat result = (ImageFloat) newButEmpty();
    for (int c=0;c<numberOfChannels;c++)
    {
      for (int i = 0; i < width * height; i++)
      {
        result.channels[c][i] = channels[c][i] + image.channels[c][i];
      }
    }
    return result;
  }
  
  /**
   * The result is this image minus the argument, pixel by pixel, in a new image carrying this
   * image's file name.
   */
  public DataType subtract(DataType dataType)
  {
    
    ImageFloat image = (ImageFloat) dataType;
    ImageFloat result = (ImageFloat) newButEmpty();
    for (int c=0;c<numberOfChannels;c++)
    {
      for (int i = 0; i < width * height; i++)
      {
        result.channels[c][i] = channels[c][i] - image.channels[c][i];
      }
    }
    
    
    return result;
  }

  /**
   * Copies only positive values; everything else, including zero and NaN, keeps the zero the new
   * image starts with.
   */
  public DataType clipNegatives()
  {
    ImageFloat result = (ImageFloat) newButEmpty();
    for (int c=0;c<numberOfChannels;c++)
    {
      for (int i = 0; i < width * height; i++)
      {
        if (channels[c][i] > 0)
        {
          result.channels[c][i] = channels[c][i];
        }
      }
    }
    return result;
  }

  /**
   * Overwrites this image and returns it, so calls can be chained.
   */
  public DataType absoluteInPlace()
  {
    for (int c=0;c<numberOfChannels;c++)
    {
      for (int i = 0; i < width * height; i++)
      {
        channels[c][i] = (channels[c][i] >= 0 ? channels[c][i] : -channels[c][i]);
      }
    }
    return this;
  }

  public DataType subtractInPlace(DataType dataType)
  {
    ImageFloat image = (ImageFloat) dataType;
    // Side effect: the argument takes this image's file name before it is subtracted.
    image.fileName = fileName;

    for (int c=0;c<numberOfChannels;c++)
    {
      for (int i = 0; i < width * height; i++)
      {
        channels[c][i] -= image.channels[c][i];
      }
    }
    return this;
  }

  /**
   * Writes this minus the argument into the argument and returns the argument, leaving this image
   * unchanged; for example, 5 here and 2 there leaves 3 there.
   */
  public DataType subtractInPlaceOnSecond(DataType dataType)
  {
    ImageFloat image = (ImageFloat) dataType;
    image.fileName = fileName;

    for (int c=0;c<numberOfChannels;c++)
    {
      for (int i = 0; i < width * height; i++)
      {
        image.channels[c][i] = channels[c][i] - image.channels[c][i];
      }
    }
    return dataType;
  }

  /**
   * Unlike clipNegatives, NaN values survive here, because NaN < 0 is false.
   */
  public DataType clipNegativesInPlace()
  {
    for (int c=0;c<numberOfChannels;c++)
    {
      for (int i = 0; i < width * height; i++)
      {
        if (channels[c][i] < 0)
        {
          channels[c][i] = 0;
        }
      }
    }
    return this;
  }

  /**
   * Only a strictly greater value picks this image's pixel, so ties and NaN comparisons take the
   * argument's value.
   */
  public DataType maximum(DataType dataType)
  {
    ImageFloat image = (ImageFloat) dataType;
    ImageFloat result = (ImageFloat) newButEmpty();
    for (int c=0;c<numberOfChannels;c++)
    {
      for (int i = 0; i < width * height; i++)
      {
        if (channels[c][i] > image.channels[c][i])
        {
          result.channels[c][i] = channels[c][i];
        }
        else
        {
          result.channels[c][i] = image.channels[c][i];
        }
      }
    }
    return result;
  }

  /**
   * Raises each pixel of this image to the argument's value where that is larger; the argument's
   * pixels are not changed, but it is renamed.
   */
  public DataType maximumInPlace(DataType dataType)
  {
    ImageFloat image = (ImageFloat) dataType;
    image.fileName = fileName;
    for (int c=0;c<numberOfChannels;c++)
    {
      for (int i = 0; i < width * height; i++)
      {
        if (channels[c][i] < image.channels[c][i])
        {
          channels[c][i] = image.channels[c][i];
        }
      }
    }
    return this;
  }

  /**
   * Raises pixels of the argument where this image is larger, and returns the argument; this
   * image's pixels are unchanged.
   */
  public DataType maximumInPlaceOnSecond(DataType dataType)
  {
    ImageFloat image = (ImageFloat) dataType;
    image.fileName = fileName;
    for (int c=0;c<numberOfChannels;c++)
    {
      for (int i = 0; i < width * height; i++)
      {
        if (channels[c][i] > image.channels[c][i])
        {
          image.channels[c][i] = channels[c][i];
        }
      }
    }
    return dataType;
  }

  /**
   * Only a strictly smaller value picks this image's pixel, so ties take the argument's value.
   */
  public DataType minimum(DataType dataType)
  {
    ImageFloat image = (ImageFloat) dataType;
    ImageFloat result = (ImageFloat) newButEmpty();
    for (int c=0;c<numberOfChannels;c++)
    {
      for (int i = 0; i < width * height; i++)
      {
        if (channels[c][i] < image.channels[c][i])
        {
          result.channels[c][i] = channels[c][i];
        }
        else
        {
          result.channels[c][i] = image.channels[c][i];
        }
      }
    }
    return result;
  }

  /**
   * Lowers each pixel of this image to the argument's value where that is smaller.
   */
  public DataType minimumInPlace(DataType dataType)
  {
    ImageFloat image = (ImageFloat) dataType;
    image.fileName = fileName;
    for (int c=0;c<numberOfChannels;c++)
    {
      for (int i = 0; i < width * height; i++)
      {
        if (channels[c][i] > image.channels[c][i])
        {
          channels[c][i] = image.channels[c][i];
        }
      }
    }
    return this;
  }

  /**
   * Gives a result equivalent to new ImageFloat(this): the same channels, size, file name and
   * values, in fresh arrays.
   */
  public DataType duplicate()
  {
    ImageFloat result = (ImageFloat) newButEmpty();
    for (int c=0;c<numberOfChannels;c++)
    {
      for (int i = 0; i < width * height; i++)
      {
        result.channels[c][i] = channels[c][i];
      }
    }
    return result;
  }

  /**
   * Draws onto the first channel only, without antialiasing.
   */
  public void drawLine(float value, int x1, int y1, int x2, int y2)
  {
    drawLine(value, x1, y1, x2, y2, false);
  }
  
  /**
   * Writes value along the segment into data. Endpoints are rejected when both lie beyond the same
   * edge, then moved onto the border along the line using integer arithmetic, and a segment still
   * outside afterwards is dropped. Antialiased mode blends up to three pixels per step, weighting
   * value by one minus the perpendicular distance.
   */
  public void drawLine(float value, int x1, int y1, int x2, int y2, boolean antialiased)
  {
    // Deltas are taken before clipping, so both clipping and stepping use the slope of the segment
    // as given.
    int dx = x2-x1;
    int dy = y2-y1;

    if ((x1 < 0 && x2 < 0) || (x1 >= width && x2 >= width))
    {
      return;
    }
    if ((y1 < 0 && y2 < 0) || (y1 >= height && y2 >= height))
    {
      return;
    }

    // Clip to edges
    if (x1 < 0)
    {
      // Moves the endpoint to x=0 along the line. dx is non-zero here because the other end passed
      // the reject test. Example: (-2,0) to (8,10) gives dy/dx = 1, so the start becomes (0,2).
      y1 = y1-x1*dy/dx + 0*dy/dx;
      x1 = 0;
    }
    if (x2 < 0)
    {
      y2 = y2-x2*dy/dx + 0*dy/dx;
      x2 = 0;
    }
    if (y1 < 0)
    {
      if (dx != 0)
      {
        // Solves for x at y=0, using y1 - x1*dy/dx as the line's y at x=0; a vertical line keeps
        // its x. Example: (0,-4) to (4,4) gives intercept -4, so x1 becomes 4*4/8 = 2.
        x1 = (0-(y1-x1*dy/dx))*dx/dy;
      }
      y1 = 0;
    }
    if (y2 < 0)
    {
      if (dx != 0)
      {
        x2 = (0-(y2-x2*dy/dx))*dx/dy;
      }
      y2 = 0;
    }
    if (x1 >= width)
    {
      int newx = width-1;
      // Same move, this time onto the last column width-1.
      y1 = y1-x1*dy/dx + newx*dy/dx;
      x1 = newx;
    }
    if (x2 >= width)
    {
      int newx = width-1;
      y2 = y2-x2*dy/dx + newx*dy/dx;
      x2 = newx;
    }
    if (y1 >= height)
    {
      int newy = height-1;
      if (dx != 0)
      {
        // Same solve, this time for the last row height-1.
        x1 = (newy-(y1-x1*dy/dx))*dx/dy;
      }
      y1 = newy;
    }
    if (y2 >= height)
    {
      int newy = height-1;
      if (dx != 0)
      {
        x2 = (newy-(y2-x2*dy/dx))*dx/dy;
      }
      y2 = newy;
    }
    // A line that passes by a corner is still outside after clipping, and misses the image.
    if (x1 < 0 || x1 >= width || x2 < 0 || x2 >= width || y1 < 0 || y1 >= height || y2 < 0 || y2 >= height)
    {
      return;
    }

    double sine = 0;
    if (antialiased)
    {
      // For steep lines, the sine of the slope angle turns a horizontal offset into a
      // perpendicular distance. In double, dy/dx is infinite for vertical lines, so atan gives
      // pi/2 and the factor is 1.
      sine = Math.sin(Math.abs(Math.atan((double)dy/dx)));
    }
    if (Math.abs(dx) >= Math.abs(dy))
    {
      if (antialiased)
      {
        // For shallow lines, the factor is the cosine of the slope angle: 1 for horizontal lines
        // and about 0.707 at 45 degrees.
        sine = Math.sin(Math.PI/2 - Math.abs(Math.atan((double)dy/dx)));
      }
      // Swapping both coordinates keeps the same segment and lets the loop run with increasing x.
      if (x1 > x2)
      {
        int temp = x1;
        x1 = x2;
        x2 = temp;

        temp = y1;
        y1 = y2;
        y2 = temp;
      }
      for (int i=x1;i<=x2;i++)
      {
        // The exact y on the line for column i. In this branch dx is 0 only when both endpoints
        // coincide, and then a single pixel is drawn at y1.
        double j = y1+(dx == 0 ? 0 : (double) (i-x1)*dy/dx);
        int centre = (int)j;
        if (!antialiased)
        {
          data[i+centre*width] = value;
        }
        else
        {
          // The old value keeps weight d and value gets 1-d, so a distance of 1 or more leaves the
          // pixel alone. Example: j=3.25 with factor 1 gives distances 0.75, 0.25 and 1.25 for
          // rows 4, 3 and 2, so only rows 4 and 3 change.
          double distance = sine*Math.abs(centre + 1 - j);
          if (distance < 1 && centre+1 < height)
          {
            float pixelValue = data[i+(centre+1)*width];
            data[i+(centre+1)*width] = (float)(pixelValue*distance + value*(1-distance));
          }
          distance = sine*Math.abs(centre - j);
          if (distance < 1)
          {
            float pixelValue = data[i+centre*width];
            data[i+centre*width] = (float)(pixelValue*distance + value*(1-distance));
          }
          distance = sine*Math.abs(centre - 1 - j);
          if (distance < 1  && centre-1 >= 0)
          {
            float pixelValue = data[i+(centre-1)*width];
            data[i+(centre-1)*width] = (float)(pixelValue*distance + value*(1-distance));
          }
        }
      }
    }
    else
    {
      // Steep branch: steps one row at a time and interpolates x, mirroring the shallow branch
      // with the axes swapped; here |dy| > |dx|, so dy is non-zero.
      if (y1 > y2)
      {
        int temp = x1;
        x1 = x2;
        x2 = temp;

        temp = y1;
        y1 = y2;
        y2 = temp;
      }
      for (int j=y1;j<=y2;j++)
      {
        double i = x1+(double) (j-y1)*dx/dy;
        int centre = (int)i;
        if (!antialiased)
        {
          data[centre + j*width] = value;
        }
        else
        {
          double distance = sine*Math.abs(centre + 1 - i);

          if (distance < 1 && centre+1 < width)
          {
            float pixelValue = data[centre+1 + j*width];
            data[centre+1 + j*width] = (float)(pixelValue*distance + value*(1-distance));
          }
          distance = sine*Math.abs(centre - i);
          if (distance < 1)
          {
            float pixelValue = data[centre + j*width];
            data[centre + j*width] = (float)(pixelValue*distance + value*(1-distance));
          }
          distance = sine*Math.abs(centre - 1 - i);
          if (distance < 1 && centre-1 >= 0)
          {
            float pixelValue = data[centre-1 + j*width];
            data[centre-1 + j*width  ] = (float)(pixelValue*distance + value*(1-distance));
          }
        }
      }
    }
  }
  
  /**
   * Copies the file name and pixels into this image's existing arrays, so data stays aliased to
   * channels[0]; the source needs at least as many channels and pixels.
   */
  public void copy(ImageFloat image)
  {
    fileName = image.fileName;
    for (int c=0;c<numberOfChannels;c++)
    {
      for (int i = 0; i < width * height; i++)
      {
        channels[c][i] = image.channels[c][i];
      }
    }
  }

  /**
   * The result is value minus each pixel; for example, 255 - 10 = 245.
   */
  public DataType subtractFromValue(int value)
  {
    ImageFloat result = (ImageFloat) newButEmpty();
    for (int c=0;c<numberOfChannels;c++)
    {
      for (int i = 0; i < width * height; i++)
      {
        result.channels[c][i] = value - channels[c][i];
      }
    }
    return result;
  }

  public DataType subtractFromValueInPlace(int value)
  {
    for (int c=0;c<numberOfChannels;c++)
    {
      for (int i = 0; i < width * height; i++)
      {
        channels[c][i] = value - channels[c][i];
      }
    }
    return this;
  }

  /**
   * The new size is truncated: xScale 0.5 on width 15 gives 7.
   */
  public Image scale(double xScale, double yScale)
  {
    return createScaledImage((int)(xScale*width),(int)(yScale*height));
  }

  /**
   * Each output pixel averages the source block whose indices run from floor(s*ratio) up to, but
   * not including, floor((s+1)*ratio). Example: width 10 scaled to 4 gives ratio 2.5, so the
   * blocks are columns 0-1, 2-4, 5-6 and 7-9.
   */
  public Image createScaledImage(int newWidth, int newHeight)
  {
    ImageFloat scaledImage = newButEmpty(newWidth,newHeight);

    double pixelsPerX = ((double) width) / (double) newWidth;
    double pixelsPerY = ((double) height) / (double) newHeight;

    for (int c=0;c<numberOfChannels;c++)
    {
      for (int sx = 0; sx < newWidth; sx++)
      {
        for (int sy = 0; sy < newHeight; sy++)
        {
          float average = 0.0f;
          int minx = (int) (sx*pixelsPerX);
          int maxx = (int) ((sx+1)*pixelsPerX);
          int miny = (int) (sy*pixelsPerY);
          int maxy = (int) ((sy+1)*pixelsPerY);

          int blockSize = (maxx-minx)*(maxy-miny);

          // When enlarging, a block can be empty in one direction; the pixel at its corner is then
          // taken, and blockSize 1 avoids dividing by zero. Example: width 4 scaled to 10 gives
          // ratio 0.4, so output column 0 spans 0 to 0 and reads column 0.
          if (maxx-minx == 0 || maxy-miny == 0)
          {
            average = channels[c][minx+miny*width];
            blockSize = 1;
          }
          else
          {
            for (int x = minx; x < maxx; x++)
            {
              for (int y = miny; y < maxy; y++)
              {
                average += channels[c][x+y*width];
              }
            }
          }
          scaledImage.channels[c][sx+sy*newWidth] = average / blockSize;
        }
      }
    }
    return scaledImage;
  }

  /**
   * Adds the corresponding pixel intensities in this image to those of the image
   * or data type passed in as the parameter, placing the results in the current
   * image.
   */
  public DataType addInPlace(DataType value)
  {
    ImageFloat image = (ImageFloat) value;
    // Side effect: the argument is renamed to this image's file name.
    image.fileName = fileName;
    for (int c=0;c<numberOfChannels;c++)
    {
      for (int i = 0; i < width * height; i++)
      {
        channels[c][i] += image.channels[c][i];
      }
    }
    return this;
  }

  /**
   * Adds into the argument and returns it, leaving this image's values unchanged.
   */
  public DataType addInPlaceOnSecond(DataType value)
  {
    ImageFloat image = (ImageFloat) value;
    image.fileName = fileName;
    for (int c=0;c<numberOfChannels;c++)
    {
      for (int i = 0; i < width * height; i++)
      {
        image.channels[c][i] += channels[c][i];
      }
    }
    return value;
  }

  /**
   * The product is computed in double, then narrowed to float.
   */
  public DataType multiplyByValue(double value)
  {
    ImageFloat newImage = (ImageFloat) newButEmpty();
    for (int c=0;c<numberOfChannels;c++)
    {
      for (int i = 0; i < width * height; i++)
      {
        newImage.channels[c][i] = (float) (channels[c][i] * value);
      }
    }
    return newImage;
  }

  public DataType multiplyByValueInPlace(double value)
  {
    for (int c=0;c<numberOfChannels;c++)
    {
      for (int i = 0; i < width * height; i++)
      {
        channels[c][i] = (float)(channels[c][i] * value);
      }
    }
    return this;
  }

  /**
   * Box mean over a window centred on each pixel, giving an output of the same size. Neighbours
   * off the image reflect about the edge pixel without repeating it (-1 reads 1), which stays in
   * range only while half the block is smaller than the image. For even sizes, block width 4
   * covers offsets -2 to 1.
   */
  public Image localAverage(int blockWidth, int blockHeight)
  {
    ImageFloat result = (ImageFloat) newButEmpty();

    int halfWidth = blockWidth/2;
    int halfHeight = blockHeight/2;
    int neighbourhoodArea = blockWidth*blockHeight;
    for (int c=0;c<numberOfChannels;c++)
    {
      for (int i=0;i<result.width;i++)
      {
        for (int j=0;j<result.height;j++)
        {
          float ave = 0.0f;

          for (int x=0;x<blockWidth;x++)
          {
            for (int y=0;y<blockHeight;y++)
            {
              int ii = i + x - halfWidth;
              int jj = j + y - halfHeight;
              if (ii < 0)
              {
                ii = -ii;
              }
              if (jj < 0)
              {
                jj = -jj;
              }
              if (ii >= result.width)
              {
                ii = 2*(result.width-1) - (ii);
              }
              if (jj >= result.height)
              {
                jj = 2*(result.height-1) - (jj);
              }
              ave += channels[c][ii + jj*width];
            }
          }
          // Divides by the full window area, because reflected samples count as real ones.
          ave /= (float) neighbourhoodArea;
          result.channels[c][i + j*result.width] = ave;
        }
      }
    }
    return result;
  }

  /**
   * Two passes per pixel: the first takes the mirrored box mean, as localAverage does, and the
   * second sums squared deviations from it. The stored value is the square root of their mean, the
   * local standard deviation. Example: a window holding 1, 3, 1, 3 has mean 2 and squared
   * deviations of 1, so the result is 1.
   */
  public Image localVariance(int blockWidth, int blockHeight)
  {
    ImageFloat result = (ImageFloat) newButEmpty();
    int halfWidth = blockWidth/2;
    int halfHeight = blockHeight/2;
    int neighbourhoodArea = blockWidth*blockHeight;
    for (int c=0;c<numberOfChannels;c++)
    {
      for (int i=0;i<result.width;i++)
      {
        for (int j=0;j<result.height;j++)
        {
          float ave = 0.0f;
          for (int x=0;x<blockWidth;x++)
          {
            for (int y=0;y<blockHeight;y++)
            {
              int ii = i + x - halfWidth;
              int jj = j + y - halfHeight;
              if (ii < 0)
              {
                ii = -ii;
              }
              if (jj < 0)
              {
                jj = -jj;
              }
              if (ii >= result.width)
              {
                ii = 2*(result.width-1) - (ii);
              }
              if (jj >= result.height)
              {
                jj = 2*(result.height-1) - (jj);
              }
              ave += (channels[c][ii + jj*width]);
            }
          }
          ave /= (float) neighbourhoodArea;

          float variance = 0.0f;
          for (int x=0;x<blockWidth;x++)
          {
            for (int y=0;y<blockHeight;y++)
            {
              int ii = i + x - halfWidth;
              int jj = j + y - halfHeight;
              if (ii < 0)
              {
                ii = -ii;
              }
              if (jj < 0)
              {
                jj = -jj;
              }
              if (ii >= result.width)
              {
                ii = 2*(result.width-1) - (ii);
              }
              if (jj >= result.height)
              {
                jj = 2*(result.height-1) - (jj);
              }
              float diff = (channels[c][ii + jj*width]-ave);
              variance += diff*diff;
            }
          }
          variance /= (float) neighbourhoodArea;

          result.channels[c][i + j*result.width] = (float) Math.sqrt(variance);
        }
      }
    }
    return result;
  }

  /**
   * This method returns the local variance in the image using an existing kernel
   * @param kernel The kernel containing the weightings
   */
  public Image localGaussianVariance(ImageFloat kernel)
  {
    ImageFloat result = (ImageFloat) newButEmpty();
    int halfWidth = kernel.width/2;
    int halfHeight = kernel.height/2;
    // Used only for the mean, which is unweighted; the kernel weights enter only the squared
    // deviations.
    int neighbourhoodArea = kernel.width*kernel.height;

    for (int c=0;c<numberOfChannels;c++)
    {
      for (int i=0;i<result.width;i++)
      {
        for (int j=0;j<result.height;j++)
        {
          float ave = 0.0f;
          for (int x=0;x<kernel.width;x++)
          {
            for (int y=0;y<kernel.height;y++)
            {
              int ii = i + x - halfWidth;
              int jj = j + y - halfHeight;
              if (ii < 0)
              {
                ii = -ii;
              }
              if (jj < 0)
              {
                jj = -jj;
              }
              if (ii >= result.width)
              {
                ii = 2*(result.width-1) - (ii);
              }
              if (jj >= result.height)
              {
                jj = 2*(result.height-1) - (jj);
              }
              ave += (channels[c][ii + jj*width]);
            }
          }
          ave /= (float) neighbourhoodArea;

          float variance = 0.0f;
          for (int x=0;x<kernel.width;x++)
          {
            for (int y=0;y<kernel.height;y++)
            {
              int ii = i + x - halfWidth;
              int jj = j + y - halfHeight;
              if (ii < 0)
              {
                ii = -ii;
              }
              if (jj < 0)
              {
                jj = -jj;
              }
              if (ii >= result.width)
              {
                ii = 2*(result.width-1) - (ii);
              }
              if (jj >= result.height)
              {
                jj = 2*(result.height-1) - (jj);
              }
              float diff = (channels[c][ii + jj*width]-ave);
              // The weighted squares are summed without normalising, so the result is a weighted
              // standard deviation only when the kernel weights sum to 1.
              variance += kernel.data[x + y*kernel.width] * diff*diff;
            }
          }

          result.channels[c][i + j*result.width] = (float) Math.sqrt(variance);
        }
      }
    }
    return result;
  }

  /**
   * Same channel count and size, zero-filled and carrying the file name; the non-InPlace
   * operations start from this.
   */
  public DataType newButEmpty()
  {
    ImageFloat image = new ImageFloat(numberOfChannels,width,height);
    image.fileName = fileName;
    return image;
  }

  /**
   * Sized variant, used by extend, mirrorExtend, crop and createScaledImage.
   */
  public ImageFloat newButEmpty(int width, int height)
  {
    ImageFloat image = new ImageFloat(numberOfChannels, width, height);
    image.fileName = fileName;
    return image;
  }

  /**
   * With one channel it returns this image itself, so writes to the result change this image.
   * Otherwise a new single-channel image holds each pixel's largest channel value.
   */
  public ImageFloat maxRGB()
  {
    ImageFloat result = this;
    if (numberOfChannels > 1)
    {
      result = new ImageFloat(width,height);
      result.fileName = fileName;
      for (int i=0;i<width*height;i++)
      {
        float max = channels[0][i];
        for (int c=1;c<numberOfChannels;c++)
        {
          if (channels[c][i] > max)
          {
            max = channels[c][i];
          }
        }
        result.data[i] = max;
      }
    }
    return result;
  }

  /**
   * Scan-line fill of the polygon with vertices from x and y, writing value into the first
   * channel. Edges are grouped into per-row buckets offset by miny, so row j reads bucket j-miny.
   * On each row, newly starting edges join the active list, the spans between crossings are
   * filled, and the edges are then advanced and re-sorted. Rows outside the image skip filling but
   * still advance the list.
   */
  public void fillPolygon(float value, int[] x, int[] y, int points)
  {
    int maxy = max(y);
    int miny = min(y);

    EdgeList[] edges = new EdgeList[maxy - miny + 1];
    buildEdgeList(x,y,points,edges,miny);
    EdgeList activeList = new EdgeList();

    for (int j=miny;j<=maxy;j++)
    {
      buildActiveList(activeList,edges[j-miny]);
      // Rows with no active edge skip both filling and updating.
      if (activeList.start != null)
      {
        if (j >= 0 && j < height)
        {
          fillScan(value,activeList,j);
        }
        updateActiveList(activeList,j);
        resortActiveList(activeList);
      }
    }
  }

  /**
   * Takes active edges two at a time and fills from the rounded first crossing up to, but not
   * including, the rounded second. The list must hold an even number of edges, because edge2.next
   * is read after each pair. Example: crossings 2.4 and 7.6 round to 2 and 8, filling columns 2 to
   * 7.
   */
  public void fillScan(float value, EdgeList activeList, int j)
  {
    Edge edge1 = activeList.start;

    Edge edge2;
    int yOffset = j*width;

    while (edge1 != null)
    {
      edge2 = edge1.next;
      int x1 = (int)(edge1.xIntersect + 0.5);
      int x2 = (int)(edge2.xIntersect + 0.5);
      // Spans wholly to the left or right of the image are skipped, and the rest are clamped to
      // 0..width.
      if (x1 < width && x2 >= 0)
      {
        if (x1 < 0)
        {
          x1 = 0;
        }
        if (x2 > width)
        {
          x2 = width;
        }
        for (int i=x1;i<x2;i++)
        {
          data[i+yOffset] = value;
        }
      }
      edge1 = edge2.next;
    }
  }

  /**
   * Mean of the first channel only, accumulated in double; an empty image gives 0.0/0.0, which is
   * NaN.
   */
  public double average()
  {
    double total = 0.0;
    for (int i=0;i<width*height;i++)
    {
      total += data[i];
    }
    return total/((double)(width*height));
  }

  /**
   * Weighted sum of the kernel centred on (x, y), one total per channel, with the kernel not
   * flipped. Neighbours off the image reflect about the edge pixel, as in localAverage.
   */
  public double[] applyKernel(ImageFloat kernel, int x, int y)
  {
    double[] colour = new double[numberOfChannels];

    int halfWidth = kernel.width/2;
    int halfHeight = kernel.height/2;

    for (int c=0;c<numberOfChannels;c++)
    {
      float result = 0.0f;
      // Row order changes the sum only through float rounding.
      for (int j=kernel.height-1;j>=0;j--)
      {
        int sourceY = y + j-halfHeight;
        if (sourceY < 0)
        {
          sourceY = -sourceY;
        }
        if (sourceY >= height)
        {
          // Equals 2*(height-1) - sourceY: for height 10, row 10 reads 8 and row 11 reads 7.
          sourceY = height - (sourceY-(height-2));
        }

        for (int i=0;i<kernel.width;i++)
        {
          int sourceX = x + i-halfWidth;
          if (sourceX < 0)
          {
            sourceX = -sourceX;
          }
          if (sourceX >= width)
          {
            sourceX = width - (sourceX-(width-2));
          }
          float value = channels[c][sourceX + sourceY*width];
          result += value* kernel.data[i + j*kernel.width];
        }
      }
      colour[c] = result;
    }
    return colour;
  }
}
