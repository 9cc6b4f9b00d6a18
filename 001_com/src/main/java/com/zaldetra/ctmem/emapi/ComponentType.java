package com.zaldetra.ctmem.emapi;

import java.util.Properties;

import org.apache.log4j.Category;
import org.omg.CosNaming.NameComponent;

/**
 *  This class is the one who creates the object name, either via the given hostname
 *  or, if the hostname was not given when an instance of this class is created, by 
 *  calling the method resolveHostname that reads the host name from the properties
 */
public abstract class ComponentType
{
	/**
	 * hostname may be null. It is then looked up on the first call to getObjectName or
	 * getNameComponent.
	 */
	public ComponentType(String componentName, String hostnameKey, String hostname)
	{
		this.componentName = componentName;
		this.hostnameKey = hostnameKey;
		this.hostname = hostname;
	}

  /**
   * Takes effect only while the hostname is still unresolved, since a resolved hostname is kept.
   */
  public void setEMXMLInvokerConfig(EMXMLInvokerConfig invokerConfig)
  {
    _invokerConfig = invokerConfig;
  }
	public String getHostname()
	{
		return hostname;
	}
	
	public void setHostname(String hostname)
	{
		this.hostname = hostname;	
	}

	/**
	 *  Returns the componentName variable
	 */
	public String getComponentName()
	{
		return componentName;
	}
    
	/**
	 * Figure out the hostname for the remote machine from properties file (unless the
   * hostname attribute is already set)
	 */
	private void resolveHostname() throws InvokeException
	{
		// Error code 12 for a missing component name, 11 for a missing hostname.
		if (componentName == null)
		{
			throw new InvokeException("Invalid component type - component name was not assigned", EMErrorReporterDefs.ERR_INVALID_COMPONENT_NAME_CODE);
		}
		if (hostname == null)
		{
			Properties props;
			if (_invokerConfig == null)
			{
			  props = EMXMLInvoker.getProperties();   // no configuration given - use the static properties
			}
			else
			{
			  props = _invokerConfig.getProperties(); // properties of the given configuration
			}
			if (props != null)
			{
				// The key is the one given to the constructor, e.g. com.zaldetra.ctmem.emapi.GSR.hostname.
				// The resolved value is stored, so later calls skip the lookup until
				// setHostname(null).
				hostname = props.getProperty(hostnameKey);
			} 
			
			if (hostname == null)
			{
				final Category cat = Category.getInstance("com.zaldetra.ctmem.emapi");
				cat.error("EM/API, GASComponent created without hostname - not valid (check your properties file)");
				throw new InvokeException("Invalid component type - hostname was not assigned", EMErrorReporterDefs.ERR_INVALID_COMPONENT_HOST_CODE);				
			}
		}
	}
    
	/**
	 *Returns unique object name based on the given component type and/or hostname    
	 */
	public String getObjectName() throws InvokeException
	{
		resolveHostname();		
		// Example: host "h1" and component "abc" give "BMC Software/ECS/h1/abc/XMLInvoker".
		return "BMC Software/ECS/" + hostname + "/" + componentName + "/" + "XMLInvoker";
	}

	public NameComponent[] getNameComponent() throws InvokeException
	{
		resolveHostname();		
		if (!isValid())
		{
			throw new InvokeException("Invalid component type - hostname was not assigned", 12);
		}
		// Same five parts as getObjectName, each with an empty kind, for a CosNaming lookup.
		final NameComponent name[] = new NameComponent[5];
		name[0] = new NameComponent("BMC Software", "");
		name[1] = new NameComponent("ECS", "");
		name[2] = new NameComponent(hostname, "");
		name[3] = new NameComponent(componentName, "");
		name[4] = new NameComponent("XMLInvoker", "");
		return name;
	}
	
	/**
	 *Best practice - always call this method before you try to call getObjectName
	 */
	public boolean isValid()
	{
		return (componentName != null && hostname != null);
	}
	
	/**private componentType for the NameComponent*/
	private String componentName = null;
	/**Hostname key given to the constructor*/
	private String hostnameKey = null;
		
	private String hostname = null;
  private EMXMLInvokerConfig _invokerConfig;
}
