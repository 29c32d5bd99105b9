package welvarel.image;

/** One edge of a polygon being filled: where it crosses the current row,
	how far that moves each row, and the last row it covers.
*/
class Edge
{
	double xIntersect;
	double dxPerScan;
	int yUpper;
	Edge next;
}
