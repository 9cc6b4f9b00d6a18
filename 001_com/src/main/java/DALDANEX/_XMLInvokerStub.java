/*
 * Acts as the client proxy for a remote XMLInvoker. For a remote call, each method marshals its
 * arguments into a request, sends it and unmarshals the reply. For a colocated reference,
 * _is_local is true and the call goes to the in-process servant from _servant_preinvoke, with
 * _servant_postinvoke run in a finally block.
 */
package DALDANEX;

public class _XMLInvokerStub extends org.omg.CORBA.portable.ObjectImpl implements XMLInvoker
{

  private String[] ids = {"IDL:DALDANEX/XMLInvoker:1.0"};
  public String[] _ids () { return ids;}

  /**
   * Passed to _servant_preinvoke to name the type the local servant must have.
   */
  public static final Class _opsClass = DALDANEX.XMLInvokerOperations.class;
  public void GetPwdPolicy (org.omg.CORBA.IntHolder Policy, org.omg.CORBA.StringHolder session_id, org.omg.CORBA.StringHolder challange)
  {
    // The loop retries when the ORB throws RemarshalException. If the reference becomes local in
    // the meantime, it falls through to the local path.
    while (!_is_local())
    {
      org.omg.CORBA.portable.InputStream _is = null;
      try
      {
        org.omg.CORBA.portable.OutputStream _os = _request ("GetPwdPolicy", true);
        _is = _invoke (_os);
        Policy.value = _is.read_long ();
        session_id.value = _is.read_string ();
        challange.value = _is.read_string ();
        return;
      }
      catch (org.omg.CORBA.portable.RemarshalException _rx) {}
      catch (org.omg.CORBA.portable.ApplicationException _ax)
      {
        // The operations declare no user exceptions, so any ApplicationException is rethrown as a
        // RuntimeException carrying its repository id.
        String _id = _ax.getId ();
        throw new RuntimeException ("Unexpected exception " + _id);
      }
      finally
      {
        // Releases the reply on every exit, including a retry; _is is still null if _invoke never
        // returned.
        _releaseReply (_is);
      }
    } // while
    org.omg.CORBA.portable.ServantObject _so = _servant_preinvoke ("GetPwdPolicy", _opsClass);
    if (_so == null)
      throw new org.omg.CORBA.UNKNOWN ("local invocations not supported!");
    DALDANEX.XMLInvokerOperations _localServant = (DALDANEX.XMLInvokerOperations)_so.servant;
    try
    {
      _localServant.GetPwdPolicy(Policy, session_id, challange);
    }
    finally
    {
      _servant_postinvoke (_so);
    }
  } // GetPwdPolicy

  public String invoke (String strXMLRequest)
  {
    while (!_is_local())
    {
      org.omg.CORBA.portable.InputStream _is = null;
      try
      {
        org.omg.CORBA.portable.OutputStream _os = _request ("invoke", true);
        _os.write_string (strXMLRequest);
        _is = _invoke (_os);
        String _result = _is.read_string ();
        return _result;
      }
      catch (org.omg.CORBA.portable.RemarshalException _rx) {}
      catch (org.omg.CORBA.portable.ApplicationException _ax)
      {
        String _id = _ax.getId ();
        throw new RuntimeException ("Unexpected exception " + _id);
      }
      finally
      {
        _releaseReply (_is);
      }
    } // while
    org.omg.CORBA.portable.ServantObject _so = _servant_preinvoke ("invoke", _opsClass);
    if (_so == null)
      throw new org.omg.CORBA.UNKNOWN ("local invocations not supported!");
    DALDANEX.XMLInvokerOperations _localServant = (DALDANEX.XMLInvokerOperations)_so.servant;
    String _result;
    try
    {
      _result = _localServant.invoke(strXMLRequest);
    }
    finally
    {
      _servant_postinvoke (_so);
    }
    return _result;
  } // invoke

} // class _XMLInvokerStub
