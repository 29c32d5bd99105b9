package welvarel.xml;

/** Implemented by objects that can be written to and read from an
	XMLObject.
*/
public interface XMLCompatible
{
	public XMLObject toXML();

	public void fromXML(XMLObject xml);

	public String getTag();

	public XMLCompatible addXMLChild(XMLCompatible child);
}
