/*
 * Declares the two remote calls; GetPwdPolicy returns its three values through holders.
 */
package DALDANEX;

public interface XMLInvokerOperations 
{
  String invoke (String strXMLRequest);
  void GetPwdPolicy (org.omg.CORBA.IntHolder Policy, org.omg.CORBA.StringHolder session_id, org.omg.CORBA.StringHolder challange);
} // interface XMLInvokerOperations
