/*
 * Boxes an XMLInvoker reference so it can travel as an out or inout argument, with all marshalling
 * done by XMLInvokerHelper.
 */
package DALDANEX;

public final class XMLInvokerHolder implements org.omg.CORBA.portable.Streamable
{
  public XMLInvoker value = null;

  public XMLInvokerHolder ()
  {
  }

  public XMLInvokerHolder (XMLInvoker initialValue)
  {
    value = initialValue;
  }

  public void _read (org.omg.CORBA.portable.InputStream i)
  {
    value = XMLInvokerHelper.read (i);
  }

  public void _write (org.omg.CORBA.portable.OutputStream o)
  {
    XMLInvokerHelper.write (o, value);
  }

  public org.omg.CORBA.TypeCode _type ()
  {
    return XMLInvokerHelper.type ();
  }

}
