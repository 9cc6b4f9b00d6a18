/*
 * Serves an object that implements XMLInvokerOperations without extending the skeleton. Every
 * operation is forwarded to the delegate, which can be replaced at run time through
 * _delegate(XMLInvokerOperations).
 */
package DALDANEX;

import org.omg.PortableServer.POA;

public class XMLInvokerPOATie extends XMLInvokerPOA
{

  private XMLInvokerOperations _delegate;

  private POA _poa;
  /**
   * A delegate must be set before the first call, because both forwarding methods dereference it
   * directly.
   */
  public XMLInvokerPOATie(XMLInvokerOperations delegate)
  {
    this._delegate = delegate;
  }
  public XMLInvokerPOATie(XMLInvokerOperations delegate, POA poa)
  {
    this._delegate = delegate;
    this._poa = poa;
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

  public XMLInvokerOperations _delegate()
  {
    return this._delegate;
  }

  public void _delegate(XMLInvokerOperations delegate)
  {
    this._delegate = delegate;
  }

  public POA _default_POA()
  {
    // A POA given to the constructor takes precedence; otherwise the inherited default POA is
    // used.
    if (_poa != null)
    {
      return _poa;
    }
    else
    {
      return super._default_POA();
    }
  }

  public void GetPwdPolicy (org.omg.CORBA.IntHolder Policy, org.omg.CORBA.StringHolder session_id, org.omg.CORBA.StringHolder challange)
  {
    _delegate.GetPwdPolicy(Policy, session_id, challange);
  } // GetPwdPolicy

  public String invoke (String strXMLRequest)
  {
    return _delegate.invoke(strXMLRequest);
  } // invoke

} // class XMLInvokerPOATie
