package com.zaldetra.ctmem.examples;

import com.zaldetra.ctms.kernel.SpringUtils;

/**
 * Locates the beans of this example's META-INF/InfrastructureContext.xml and, in mode ALL, of
 * META-INF/ApplicationContext.xml through SpringUtils.
 *
 * Usage: SpringExample [ALL|INFRA]
 */
public class SpringExample
{
	public static void main(String[] args)
	{
		SpringUtils.setMode(SpringUtils.Mode.valueOf(args.length > 0 ? args[0] : "ALL"));
		System.out.println("mode " + SpringUtils.getMode());
		System.out.println("startTime: " + SpringUtils.locateBean("startTime"));
		if (SpringUtils.getMode() == SpringUtils.Mode.ALL)
			System.out.println("greeting: " + SpringUtils.locateBean("greeting"));
		else
			System.out.println("greeting defined: " + SpringUtils.getContext().containsBean("greeting"));
	}
}
