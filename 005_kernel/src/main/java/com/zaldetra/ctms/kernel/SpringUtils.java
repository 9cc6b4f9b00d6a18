/*
 * Keeps one shared Spring context, built from classpath XML files on the first getContext call,
 * and looks up beans by name in it. Set the mode before that first call, because changing it later
 * does not rebuild an existing context.
 */
package com.zaldetra.ctms.kernel;

import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class SpringUtils {
	public enum Mode {ALL, INFRA};
	private static Mode mode = Mode.ALL;
	public synchronized static void setMode(Mode inmode) {
		mode = inmode;
	}
	public synchronized static Mode getMode() {
		return mode;
	}
	private static ApplicationContext context = null;
	public synchronized static ApplicationContext getContext() {
			if (context == null) {
				// ALL loads the infrastructure and application definitions, while INFRA loads only
				// the infrastructure file.
				if (mode == Mode.ALL) {
					context = new ClassPathXmlApplicationContext(
							new String[] { "META-INF/InfrastructureContext.xml",
									"META-INF/ApplicationContext.xml" });
				} else if (mode == Mode.INFRA) {
					context = new ClassPathXmlApplicationContext(
							new String[] { "META-INF/InfrastructureContext.xml" });
				}
			}
		return context;
	}
	
	public synchronized static void setContext(ApplicationContext ctxt) {
		// Passing null makes the next getContext call build a new context using the mode set at
		// that time.
		context = ctxt;
	}
	
	// Returns the context as it is, without creating it
	public synchronized static ApplicationContext getCurrentContext() {
		return context;
	}
	
	/**
	 * Builds the context on first use.
	 */
	public static Object locateBean(String beanName) {
		return getContext().getBean(beanName);
	}

}
