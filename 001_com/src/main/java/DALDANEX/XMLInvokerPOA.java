/*
 * Acts as the server-side skeleton: a subclass supplies invoke and GetPwdPolicy. The ORB calls
 * _invoke with an operation name, a request stream and a reply handler. _invoke maps the name to
 * an index through a static table, reads the arguments, calls the implementation and writes the
 * results into the reply.
 */
package DALDANEX;

import java.util.Hashtable;

public abstract class XMLInvokerPOA extends org.omg.PortableServer.Servant
 implements XMLInvokerOperations, org.omg.CORBA.portable.InvokeHandler
{
  /**
   * Shared by every servant; each index must match a case in the switch in _invoke.
   */
  private static final Hashtable m_opsHash = new java.util.Hashtable();
  private String[] ids = {"IDL:DALDANEX/XMLInvoker:1.0"};
  static
  {
    m_opsHash.put ("GetPwdPolicy", new Integer (0));
    m_opsHash.put ("invoke", new Integer (1));
  }
  public XMLInvoker _this()
  {
    return XMLInvokerHelper.narrow(
    super._this_object());
  }

  public XMLInvoker _this(org.omg.CORBA.ORB orb)
  {
    return XMLInvokerHelper.narrow(
    super._this_object(orb));
  }

  public org.omg.CORBA.portable.OutputStream _invoke(String method, org.omg.CORBA.portable.InputStream _input, org.omg.CORBA.portable.ResponseHandler handler) throws org.omg.CORBA.SystemException
  {
    org.omg.CORBA.portable.OutputStream _out = null;
    // Check whether the method is a member of this object's interface.
    Integer opsIndex = (Integer) m_opsHash.get(method);
    // An operation name absent from the table raises BAD_OPERATION before anything is read.
    if (null == opsIndex) {
      throw new org.omg.CORBA.BAD_OPERATION(method + " not found");
    }
    switch (opsIndex.intValue())
    {

      case 0: // DALDANEX/XMLInvoker/GetPwdPolicy
      {
        // GetPwdPolicy has only out parameters, so nothing is read from the input. Empty holders
        // are filled by the call and written back as long, string, string, the order the stub
        // reads them.
        org.omg.CORBA.IntHolder _arg0 = new org.omg.CORBA.IntHolder ();
        org.omg.CORBA.StringHolder _arg1 = new org.omg.CORBA.StringHolder ();
        org.omg.CORBA.StringHolder _arg2 = new org.omg.CORBA.StringHolder ();
        _out = handler.createReply();
        this.GetPwdPolicy (_arg0, _arg1, _arg2);
        _out.write_long (_arg0.value);
        _out.write_string (_arg1.value);
        _out.write_string (_arg2.value);
        break;
      }

      case 1: // DALDANEX/XMLInvoker/invoke
      {
        String _arg0 = _input.read_string ();
        _out = handler.createReply();
        String _result = this.invoke (_arg0);
        _out.write_string (_result);
        break;
      }

    }

    return _out;
  } // _invoke

  // Type-specific CORBA::Object operations
  public String[] _all_interfaces (org.omg.PortableServer.POA poa, byte[] objectId)
  {
    return ids;
  } // _all_interfaces

} // class XMLInvokerPOA
