package jet.export.excel.imp.xls;

import java.awt.Image;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Keys for pictures: digest gives the 16-byte MD5 of a picture's bytes, which is also the
 * picture's id in the drawing group, and imageKey names an Image object so it is encoded once.
 */
class MessageKey
{
	private MessageDigest md5;

	MessageKey()
	{
		try
		{
			md5 = MessageDigest.getInstance("MD5");
		}
		catch (NoSuchAlgorithmException e)
		{
			throw new IllegalStateException("MD5 is not available");
		}
	}

	byte[] digest(byte[] data)
	{
		// Clears any earlier state so the digest covers only data.
		md5.reset();
		return md5.digest(data);
	}

	/** the same Image object always gets the same key */
	String imageKey(Image image)
	{
		// Keyed by object identity, not pixels, so two Image objects with equal content get
		// different keys.
		return Integer.toHexString(System.identityHashCode(image)) + ':' + image.getWidth(null) + 'x'
				+ image.getHeight(null);
	}
}
