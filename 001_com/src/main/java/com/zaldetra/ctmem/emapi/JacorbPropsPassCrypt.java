package com.zaldetra.ctmem.emapi;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Turns the crypted JacORB keystore password (jacorb.security.keystore_password, when
 * jacorb.security.keystore_password_crypt is on) back into clear text. The crypted form is the
 * Base64 of the password's UTF-8 bytes.
 */
public class JacorbPropsPassCrypt
{
	public static String decrypt(String cryptPass)
	{
		return new String(Base64.getDecoder().decode(cryptPass.trim()), StandardCharsets.UTF_8);
	}
}
