package welvarel.xml;

import java.io.File;
import java.util.Enumeration;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/** One XML element: a tag, attributes kept in the order they were added,
	and child elements. It reads and writes whole XML files.
*/
public class XMLObject
{
	String tag;
	Vector attributeNames = new Vector();
	Vector attributeValues = new Vector();
	Vector children = new Vector();

	public XMLObject(String tag)
	{
		this.tag = tag;
	}

	/** The tree of the element given, with its attributes and child
		elements; text is left out.
	*/
	XMLObject(Element element)
	{
		this(element.getTagName());

		NamedNodeMap attributes = element.getAttributes();

		for (int i = 0; i < attributes.getLength(); i ++)
			addAttribute(attributes.item(i).getNodeName(), attributes.item(i).getNodeValue());

		NodeList nodes = element.getChildNodes();

		for (int i = 0; i < nodes.getLength(); i ++)
			if (nodes.item(i).getNodeType() == Node.ELEMENT_NODE)
				add(new XMLObject((Element)nodes.item(i)));
	}

	/** Reads an XML file into a tree of XMLObjects. Null, after a message,
		if the file cannot be read.
	*/
	public static XMLObject read(File file)
	{
		try
		{
			Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);

			return new XMLObject(document.getDocumentElement());
		}
		catch (Exception e)
		{
			System.out.println("Couldn't read XML file "+file.getAbsolutePath()+": "+e);
			return null;
		}
	}

	/** Writes this tree out as an XML file; attribute values are escaped.
		False, after a message, if the file cannot be written.
	*/
	public boolean write(File file)
	{
		try
		{
			Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			document.appendChild(toElement(document));

			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			transformer.transform(new DOMSource(document), new StreamResult(file));
			return true;
		}
		catch (Exception e)
		{
			System.out.println("Couldn't write XML file "+file.getAbsolutePath()+": "+e);
			return false;
		}
	}

	Element toElement(Document document)
	{
		Element element = document.createElement(tag);

		for (int i = 0; i < attributeNames.size(); i ++)
			element.setAttribute((String)attributeNames.elementAt(i), (String)attributeValues.elementAt(i));

		Enumeration e = children.elements();

		while (e.hasMoreElements())
			element.appendChild(((XMLObject)e.nextElement()).toElement(document));

		return element;
	}

	public String getTag()
	{
		return tag;
	}

	public void addAttribute(String name, String value)
	{
		attributeNames.addElement(name);
		attributeValues.addElement(value);
	}

	public void addAttribute(String name, int value)
	{
		addAttribute(name, String.valueOf(value));
	}

	public void addAttribute(String name, double value)
	{
		addAttribute(name, String.valueOf(value));
	}

	/** The value of the first attribute with this name, or defaultValue
		when there is none.
	*/
	public String getAttribute(String name, String defaultValue)
	{
		int i = attributeNames.indexOf(name);

		if (i < 0)
			return defaultValue;

		return (String)attributeValues.elementAt(i);
	}

	public int getAttribute(String name, int defaultValue)
	{
		String value = getAttribute(name, null);

		return (value == null) ? defaultValue : Integer.parseInt(value);
	}

	public double getAttribute(String name, double defaultValue)
	{
		String value = getAttribute(name, null);

		return (value == null) ? defaultValue : Double.parseDouble(value);
	}

	public void add(XMLObject child)
	{
		children.addElement(child);
	}

	public Enumeration getChildren()
	{
		return children.elements();
	}

	/** The first child with this tag, or null.
	*/
	public XMLObject getChild(String tag)
	{
		Enumeration e = children.elements();

		while (e.hasMoreElements())
		{
			XMLObject child = (XMLObject)e.nextElement();

			if (child.tag.equals(tag))
				return child;
		}

		return null;
	}
}
