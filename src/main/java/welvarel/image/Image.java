package welvarel.image;

import java.util.Base64;

import welvarel.DataType;

/** The base of every image class: its size, the display settings that
	turn its values into grey levels, the Base64 coding used by the XML
	forms and the scan-line polygon fill.<BR>
*/
public class Image extends DataType
{
	public int width;
	public int height;

	/** Shown value = displayScale * value + displayOffset. Values at or
		below a nonzero displayThreshold show as 0, and displayInvert turns
		v into 255 - v.
	*/
	public double displayScale = 1;
	public double displayOffset = 0;
	public double displayThreshold = 0;
	public boolean displayInvert = false;

	public Image()
	{
	}

	public Image(int width, int height)
	{
		this.width = width;
		this.height = height;
	}

	/**	Like the operations in DataType, the base only prints a message and
		returns null.
	*/
	public Image32 toImage32()
	{
		System.out.println("toImage32 () not supported on image");
		return null;
	}

	public java.awt.Image toAWTImage()
	{
		return toImage32().toAWTImage();
	}

	public String toBase64(byte[] data)
	{
		return Base64.getEncoder().encodeToString(data);
	}

	/**	One decoded byte per char, from 0 to 255.
	*/
	public char[] fromBase64(String base64)
	{
		byte[] bytes = Base64.getDecoder().decode(base64);
		char[] chars = new char[bytes.length];

		for (int i = 0; i < bytes.length; i ++)
			chars[i] = (char)(bytes[i] & 0xff);

		return chars;
	}

	public int max(int[] values)
	{
		int max = values[0];

		for (int i = 1; i < values.length; i ++)
			if (values[i] > max)
				max = values[i];

		return max;
	}

	public int min(int[] values)
	{
		int min = values[0];

		for (int i = 1; i < values.length; i ++)
			if (values[i] < min)
				min = values[i];

		return min;
	}

	/**	Puts every edge that is not horizontal into the list of the row of
		its lower end, edges[y - miny]. Where the outline goes on up through
		the upper end, after any horizontal run, the edge stops one row short
		so that the vertex is counted once, by the edge that starts there.
	*/
	public void buildEdgeList(int[] x, int[] y, int points, EdgeList[] edges, int miny)
	{
		for (int k = 0; k < points; k ++)
		{
			int k1 = (k + 1) % points;

			if (y[k] == y[k1])
				continue;

			// step walks round the outline away from the edge, past its upper end.
			int lower = k, upper = k1, step = 1;

			if (y[k] > y[k1])
			{
				lower = k1;
				upper = k;
				step = points - 1;
			}

			int beyond = (upper + step) % points;

			while (y[beyond] == y[upper])
				beyond = (beyond + step) % points;

			Edge edge = new Edge();
			edge.xIntersect = x[lower];
			edge.dxPerScan = (double)(x[upper] - x[lower]) / (double)(y[upper] - y[lower]);
			edge.yUpper = (y[beyond] > y[upper]) ? y[upper] - 1 : y[upper];

			if (edges[y[lower] - miny] == null)
				edges[y[lower] - miny] = new EdgeList();

			insertEdge(edges[y[lower] - miny], edge);
		}
	}

	/**	Moves the edges that start on this row into the active list, which
		stays sorted on xIntersect.
	*/
	public void buildActiveList(EdgeList active, EdgeList edges)
	{
		if (edges == null)
			return;

		Edge edge = edges.start;

		while (edge != null)
		{
			Edge next = edge.next;
			insertEdge(active, edge);
			edge = next;
		}

		edges.start = null;
	}

	/**	Drops the edges whose upper end is row y and steps the others on to
		the next row.
	*/
	public void updateActiveList(EdgeList active, int y)
	{
		Edge previous = null;
		Edge edge = active.start;

		while (edge != null)
		{
			if (y >= edge.yUpper)
			{
				if (previous == null)
					active.start = edge.next;
				else
					previous.next = edge.next;
			}
			else
			{
				edge.xIntersect += edge.dxPerScan;
				previous = edge;
			}

			edge = edge.next;
		}
	}

	/**	Edges that crossed on the last step are sorted on xIntersect again.
	*/
	public void resortActiveList(EdgeList active)
	{
		EdgeList edges = new EdgeList();
		edges.start = active.start;
		active.start = null;

		buildActiveList(active, edges);
	}

	void insertEdge(EdgeList list, Edge edge)
	{
		Edge previous = null;
		Edge current = list.start;

		while (current != null && current.xIntersect < edge.xIntersect)
		{
			previous = current;
			current = current.next;
		}

		edge.next = current;

		if (previous == null)
			list.start = edge;
		else
			previous.next = edge;
	}
}
