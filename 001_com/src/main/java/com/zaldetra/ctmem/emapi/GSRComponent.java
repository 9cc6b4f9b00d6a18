package com.zaldetra.ctmem.emapi;

public class GSRComponent extends ComponentType
{

	/**
	 * The CORBA name that Components use.
	 * <pre>
	 *    COMPONENT_NAME	= "GSR"
	 * </pre>
	 */
	public static final String COMPONENT_NAME		= "GSR";

	/**
	 * The fully qualified CTMem property name that contains the hostname of the
	 * middle-tier GSR component.
	 *
	 * <pre>
	 *    HOSTNAME_KEY	= "com.zaldetra.ctmem.emapi.GSR.hostname"
	 * </pre>
	 */
	public static final String HOSTNAME_KEY		= "com.zaldetra.ctmem.emapi.GSR.hostname";


	public GSRComponent()
	{
		super(COMPONENT_NAME, HOSTNAME_KEY, null);
	}

	public GSRComponent(String  hostname)
	{
		super(COMPONENT_NAME, HOSTNAME_KEY, hostname);
	}


}
