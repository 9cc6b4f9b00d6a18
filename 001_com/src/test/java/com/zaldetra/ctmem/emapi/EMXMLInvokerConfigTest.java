/*
 * Checks that getORBProperties turns the crypted JacORB keystore password into clear text only
 * when both SSL support and password crypting are "on", and passes it through unchanged when
 * either is "off".
 */
package com.zaldetra.ctmem.emapi;

import static org.junit.Assert.assertEquals;

import java.util.Base64;
import java.util.Properties;

import org.junit.Test;

public class EMXMLInvokerConfigTest
{
	static Properties ssl(String supportSsl, String crypt)
	{
		Properties props = new Properties();
		props.setProperty("jacorb.security.support_ssl", supportSsl);
		props.setProperty("jacorb.security.keystore_password_crypt", crypt);
		// Base64 of the UTF-8 bytes is the form JacorbPropsPassCrypt.decrypt undoes; the é tests
		// the UTF-8 decoding.
		props.setProperty("jacorb.security.keystore_password", Base64.getEncoder().encodeToString("sécret".getBytes(java.nio.charset.StandardCharsets.UTF_8)));
		return props;
	}

	@Test
	public void keystorePasswordIsDecryptedOnlyWhenSslAndCryptAreOn()
	{
		EMXMLInvokerConfig config = new EMXMLInvokerConfig("");
		assertEquals("sécret", config.getORBProperties(ssl("on", "on")).getProperty("jacorb.security.keystore_password"));
		String crypted = ssl("on", "off").getProperty("jacorb.security.keystore_password");
		assertEquals(crypted, config.getORBProperties(ssl("on", "off")).getProperty("jacorb.security.keystore_password"));
		assertEquals(crypted, config.getORBProperties(ssl("off", "on")).getProperty("jacorb.security.keystore_password"));
	}
}
