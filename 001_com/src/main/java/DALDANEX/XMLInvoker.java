/*
 * Joins the operations interface with the CORBA object and IDL entity types.
 */
package DALDANEX;

import org.omg.CORBA.portable.IDLEntity;

public interface XMLInvoker extends XMLInvokerOperations, org.omg.CORBA.Object, IDLEntity
{
} // interface XMLInvoker
