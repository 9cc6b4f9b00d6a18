/*
 * Checks how a component builds its naming path from the hostname property, and which minor codes
 * InvokeException carries when a part of that path is missing.
 */
package com.zaldetra.ctmem.emapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.Properties;

import org.junit.Test;
import org.omg.CosNaming.NameComponent;

public class ComponentTypeTest
{
	static EMXMLInvokerConfig config(Properties props)
	{
		EMXMLInvokerConfig config = new EMXMLInvokerConfig("");
		config.setProperties(props);
		return config;
	}

	@Test
	public void objectNameComesFromTheHostnameProperty() throws InvokeException
	{
		Properties props = new Properties();
		props.setProperty(GSRComponent.HOSTNAME_KEY, "h1");
		GSRComponent gsr = new GSRComponent();
		gsr.setEMXMLInvokerConfig(config(props));
		assertEquals("BMC Software/ECS/h1/GSR/XMLInvoker", gsr.getObjectName());
		NameComponent[] name = gsr.getNameComponent();
		// For host h1 the path has five parts, with the host third and "GSR" fourth, matching the
		// slash-joined object name.
		assertEquals(5, name.length);
		assertEquals("h1", name[2].id);
		assertEquals("GSR", name[3].id);
	}

	@Test
	public void missingHostnameAndComponentNameFail()
	{
		GSRComponent gsr = new GSRComponent();
		gsr.setEMXMLInvokerConfig(config(new Properties()));
		try {
			gsr.getNameComponent();
			fail();
		}
		catch (InvokeException e) {
			// 11 is given for the missing hostname; 12 below comes from a ComponentType given null
			// for its first two arguments.
			assertEquals(11, e.getMinorCode());
		}
		try {
			new ComponentType(null, null, "h1") { }.getObjectName();
			fail();
		}
		catch (InvokeException e) {
			assertEquals(12, e.getMinorCode());
		}
	}
}
