/*
 * Converts XMLInvoker references to and from CORBA carriers: Any values, portable streams and type
 * codes, all keyed by one repository id. Extract and read pass the raw object through narrow,
 * which returns an existing XMLInvoker as is or wraps a plain object reference in a new
 * _XMLInvokerStub.
 */
package DALDANEX;

public final class XMLInvokerHelper
{
  private static String  _id = "IDL:DALDANEX/XMLInvoker:1.0";

  public static void insert (org.omg.CORBA.Any a, XMLInvoker that)
  {
    a.insert_Object (that);
  }

  public static XMLInvoker extract (org.omg.CORBA.Any a)
  {
    return narrow (a.extract_Object ());
  }

  public static org.omg.CORBA.TypeCode type ()
  {
    return org.omg.CORBA.ORB.init ().create_interface_tc (XMLInvokerHelper.id (), "XMLInvoker");
  }

  public static String id ()
  {
    return _id;
  }

  public static XMLInvoker read (org.omg.CORBA.portable.InputStream istream)
  {
    return narrow (istream.read_Object ());
  }

  public static void write (org.omg.CORBA.portable.OutputStream ostream, XMLInvoker value)
  {
    ostream.write_Object ((org.omg.CORBA.Object) value);
  }

  public static XMLInvoker narrow (Object obj)
  {
    // Accepts any Java value; anything that is neither an XMLInvoker nor a CORBA object raises
    // BAD_PARAM.
    if (obj instanceof XMLInvoker)
      return (XMLInvoker)obj;
    else if (obj instanceof org.omg.CORBA.Object)
      return narrow ((org.omg.CORBA.Object)obj);
    else
      throw new org.omg.CORBA.BAD_PARAM ("Failed to narrow in helper");
  }

  public static XMLInvoker narrow (org.omg.CORBA.Object obj)
  {
    // A null reference stays null, and a reference whose _is_a check fails for this repository id
    // raises BAD_PARAM.
    if (obj == null)
      return null;
    else if (obj instanceof XMLInvoker)
      return (XMLInvoker)obj;
    else if (!obj._is_a (id ()))
      throw new org.omg.CORBA.BAD_PARAM ("Narrow failed");
    else
    {
      // The new stub takes over the source reference's delegate, so both reach the same target
      // object.
      org.omg.CORBA.portable.Delegate delegate = ((org.omg.CORBA.portable.ObjectImpl)obj)._get_delegate ();
      XMLInvoker result = new _XMLInvokerStub ();
      ((org.omg.CORBA.portable.ObjectImpl)result)._set_delegate (delegate);
      return result;
    }
  }

  /**
   * Unlike narrow, it makes no _is_a query, so the type is never confirmed.
   */
  public static XMLInvoker unchecked_narrow (org.omg.CORBA.Object obj)
  {
    if (obj == null)
      return null;
    else if (obj instanceof XMLInvoker)
      return (XMLInvoker)obj;
    else
    {
      org.omg.CORBA.portable.Delegate delegate = ((org.omg.CORBA.portable.ObjectImpl)obj)._get_delegate ();
      XMLInvoker result = new _XMLInvokerStub ();
      ((org.omg.CORBA.portable.ObjectImpl)result)._set_delegate (delegate);
      return result;
    }
  }

}
