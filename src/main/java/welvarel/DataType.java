/*
 * Defines a base type whose operations, from arithmetic and min/max to duplication and XML export,
 * each print a "not supported" message to standard output and return null. The only state it keeps
 * is fileName. A caller using a DataType that does not override a method gets null back, so code
 * that chains on a result must check for it.
 */
package welvarel;

import welvarel.xml.XMLObject;

public class DataType {
  /**
   * Starts as an empty string rather than null, and is public so any code may set it.
   */
  public String fileName = "";

  /**
   * Returns null, so XML export of a plain DataType yields nothing.
   */
  public XMLObject toXML (           ) {
    System.out.println ("toXML () not supported on data type");
    return null;
  }

  
  
//******************************************************************
//
// Operations


  public DataType absolute (                                      ) {
    System.out.println ("absolute () not supported on data type");
    return null;
  }

  /**
   * The methods that take a second DataType accept any argument, null included, because none of
   * them reads it here.
   */
  public DataType add (DataType data2) {
    System.out.println ("add () not supported on data type");
    return null;
  }

  public DataType addInPlace (DataType data2) {
    System.out.println ("addInPlace () not supported on data type");
    return null;
  }

  public DataType addInPlaceOnSecond (DataType data2) {
    System.out.println ("addInPlaceOnSecond () not supported on data type");
    return null;
  }

  public DataType subtract (DataType data2) {
    System.out.println ("subtract () not supported on data type");
    return null;
  }

  /**
   * The variants that take a value likewise ignore their int or double argument before returning
   * null.
   */
  public DataType subtractFromValue (int value) {
    System.out.println ("subtractFromValue () not supported on data type");
    return null;
  }

  public DataType clipNegatives () {
    System.out.println ("clipNegatives () not supported on data type");
    return null;
  }


  public DataType absoluteInPlace (                                      ) {
    System.out.println ("absoluteInPlace () not supported on data type");
    return null;
  }

  public DataType subtractInPlace (DataType data2) {
    System.out.println ("subtractInPlace () not supported on data type");
    return null;
  }

  public DataType subtractInPlaceOnSecond (DataType data2) {
    System.out.println ("subtractInPlaceOnSecond () not supported on data type");
    return null;
  }

  public DataType subtractFromValueInPlace (int value) {
    System.out.println ("subtractFromValueInPlace () not supported on data type");
    return null;
  }

  public DataType clipNegativesInPlace () {
    System.out.println ("clipNegativesInPlace () not supported on data type");
    return null;
  }

	/**
	 * Maximum and minimum follow the same pattern: a message naming the method, then null.
	 */
	public DataType maximum (DataType data2) {
    System.out.println ("maximum () not supported on data type");
    return null;
  }
	
	public DataType maximumInPlace (DataType data2) {
    System.out.println ("maximumInPlace () not supported on data type");
    return null;
  }

	public DataType maximumInPlaceOnSecond (DataType data2) {
    System.out.println ("maximumInPlaceOnSecond () not supported on data type");
    return null;
  }

	public DataType minimum (DataType data2) {
    System.out.println ("minimum () not supported on data type");
    return null;
  }

	public DataType minimumInPlace (DataType data2) {
    System.out.println ("minimumInPlace () not supported on data type");
    return null;
  }

  public DataType duplicate (                                      ) {
    System.out.println ("duplicate () not supported on data type");
    return null;
  }

  /**
   * Unlike the others, the two multiply messages end with "not supported." and do not mention the
   * data type.
   */
  public DataType multiplyByValue (double multiple) {
    System.out.println ("multiplyByValue () not supported.");
    return null;
  }

  public DataType multiplyByValueInPlace (double multiple) {
    System.out.println ("multiplyByValueInPlace () not supported.");
    return null;
  }

  /**
   * Returns null rather than an empty instance.
   */
  public DataType newButEmpty () {
    System.out.println ("newButEmpty () not supported.");
    return null;
  }
}
