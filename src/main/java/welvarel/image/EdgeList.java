package welvarel.image;

/** A linked list of edges, sorted on xIntersect.
*/
class EdgeList
{
	Edge start;
}
