package peltanex.tbx.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;

/**
 * One-way password transform for the login request (server features 512 and 2048).
 */
public final class TBXCrypt {

	/**
	 * Mode 24 hashes with SHA-256, every other mode (8) with SHA-1; the digest goes out as lower
	 * case hex text.
	 */
	public static String crypt_password(String pwd, int mode)
	{
		try {
			MessageDigest md = MessageDigest.getInstance(mode == 24 ? "SHA-256" : "SHA-1");
			return HexFormat.of().formatHex(md.digest(pwd.getBytes(StandardCharsets.UTF_8)));
		} catch (NoSuchAlgorithmException e) {
			// every JDK has both digests
			throw new IllegalStateException(e);
		}
	}
}
