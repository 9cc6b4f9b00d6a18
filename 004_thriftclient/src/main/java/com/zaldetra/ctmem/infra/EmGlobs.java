package com.zaldetra.ctmem.infra;

/**
 * Process-wide settings of the EM client: the EM home directory, which relative client paths
 * (such as the SSL certificate directory) are taken under.
 */
public class EmGlobs {
	private static String _emHome = ".";

	public static void setEmHome(String emHome) {
		_emHome = (emHome == null || emHome.isEmpty()) ? "." : emHome;
	}

	public static String getEmHome() {
		return _emHome;
	}
}
