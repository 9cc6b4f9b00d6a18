/*
 * Tests the shared, static state of SpringUtils. The chosen mode decides which context files a
 * context loads. Setting the context to null makes the next getContext build a new one. Each test
 * changes that state, so reset runs after every test.
 */
package com.zaldetra.ctms.kernel;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.springframework.context.ApplicationContext;

public class SpringUtilsTest
{
	@After
	public void reset()
	{
		// Clearing the context means the next test's getContext builds its own context rather than
		// reusing this one.
		SpringUtils.setContext(null);
		SpringUtils.setMode(SpringUtils.Mode.ALL);
	}

	@Test
	public void modeAllLoadsBothContextFiles()
	{
		SpringUtils.setMode(SpringUtils.Mode.ALL);
		assertTrue(SpringUtils.locateBean("infraBean") instanceof StringBuilder);
		assertTrue(SpringUtils.locateBean("appBean") instanceof ArrayList);
		// Once getContext has returned a context, getCurrentContext hands back that same object.
		assertSame(SpringUtils.getContext(), SpringUtils.getCurrentContext());
	}

	@Test
	public void modeInfraLoadsTheInfrastructureContextOnly()
	{
		SpringUtils.setMode(SpringUtils.Mode.INFRA);
		assertTrue(SpringUtils.locateBean("infraBean") instanceof StringBuilder);
		// containsBean is used because the point is that appBean is absent from the INFRA context.
		assertFalse(SpringUtils.getContext().containsBean("appBean"));
	}

	@Test
	public void settingTheContextToNullBuildsANewOne()
	{
		// The context is held as the first object so that identity, not content, can be compared
		// after the reset.
		ApplicationContext first = SpringUtils.getContext();
		SpringUtils.setContext(null);
		assertNull(SpringUtils.getCurrentContext());
		assertNotSame(first, SpringUtils.getContext());
	}
}
