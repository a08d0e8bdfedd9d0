/*
 * Gathers unrelated static helpers: AES/CBC encryption of a string and decryption of a whole file,
 * extraction of a zip archive into a folder with progress messages sent to a Handler, MD5 hex
 * digests, and 350 ms slide animations measured against the parent. hexToBytes turns the hex key
 * of both cipher methods into raw bytes, and sneakyThrow lets those methods pass any failure on
 * unchecked. Both unzip methods route every entry through entryTarget and entryFile. No state is
 * kept between calls.
 */
package app.archive;

import android.os.Handler;
import android.os.Message;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.EvriTia.BdBuzz.AppUtils;

import app.util.strings.StringHelper;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class AnimationUtils
{
	/**
	 * 
	 * 
	 * Read & decrypt file
	 * 
	 * 
	 */

	public static byte[] decryptFile(String key, File file)
			throws FileNotFoundException
	{
		// Reads the whole file into memory, then decrypts it in one doFinal call with the same key
		// handling, mode, padding and 16-byte zero IV as encryptString, so bytes that
		// encryptString produced and that were written unchanged to a file come back as the
		// original string's bytes.
		FileInputStream fis = null;
		try
		{

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			fis = new FileInputStream(file);
			AppUtils.copyStream(fis, baos);
			fis.close();
			// The hex key must decode to a length AES accepts: 32, 48 or 64 hex digits give 16, 24
			// or 32 bytes, and any other length makes cipher.init fail.
			byte[] data = hexToBytes(key);
			SecretKeySpec skeySpec = new SecretKeySpec(data, "SHA256");
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
			byte[] iv = new byte[16];
			for (int i = 0; i != iv.length; i++)
			{
				iv[i] = 0;
			}
			cipher.init(Cipher.DECRYPT_MODE, skeySpec, new IvParameterSpec(iv));
			byte[] toReturn = cipher.doFinal(baos.toByteArray());
			baos.close();
			return toReturn;

		} catch (Exception e)
		{

			// Any exception, checked or not, leaves through sneakyThrow with its type unchanged,
			// so callers can receive exceptions that the signature does not declare.
			throw sneakyThrow(e);

		}

	}

	/**
	 * Encodes the string with the platform default charset, then PKCS7 pads to the next multiple
	 * of 16 bytes: a 5-byte string gives 16 bytes of output, and a 16-byte string gives 32 because
	 * a full padding block is added.
	 */
	public static byte[] encryptString(final String key, String string)
	{
		try
		{
			byte[] data = hexToBytes(key);
			byte[] arrayBytes = string.getBytes();
			SecretKeySpec skeySpec = new SecretKeySpec(data, "SHA256");
			Cipher cipher = Cipher
					.getInstance("AES/CBC/PKCS7Padding");
			byte[] iv = new byte[16];
			for (int i = 0; i != iv.length; i++)
			{
				iv[i] = 0;
			}
			cipher.init(Cipher.ENCRYPT_MODE, skeySpec, new IvParameterSpec(iv));
			byte[] toReturn = cipher.doFinal(arrayBytes);
			return toReturn;
		} catch (Exception e)
		{
			throw sneakyThrow(e);
		}
	}

	/**
	 * Creates location and its Thumbs subfolder, then streams every entry to disk in 1024-byte
	 * reads. Progress counts uncompressed bytes written against a twentieth of the zip's size on
	 * disk, so the number of messages (what = 1, no payload) follows the data size and is not
	 * fixed at 20.
	 */
	public static void unzipWithProgress(String zipFile, String location,
			Handler handler) throws IOException
	{

		File f = new File(location);
		File file = new File(StringHelper.concat2(location, "/Thumbs"));
		long fileSize = new File(zipFile).length();
		// A 2000-byte archive gives a unit of 100 bytes; a zip smaller than 20 bytes gives 0,
		// which makes the check below true after every read.
		long progressUnit = fileSize / 20;
		long progressSize = 0;
		if (!f.exists())
		{
			f.mkdirs();
		}
		if (!file.exists())
		{
			file.mkdirs();
		}

		FileInputStream fin = new FileInputStream(zipFile);
		BufferedInputStream bin = new BufferedInputStream(fin);
		ZipInputStream zin = new ZipInputStream(bin);
		ZipEntry ze = null;
		try
		{
		while ((ze = zin.getNextEntry()) != null)
		{

			OutputStream out;
			// for each entry to be extracted
			int n;

			// Directory entries come back as null after their folder is made; a name resolving
			// outside location throws IOException, and the finally block still closes the zip
			// stream.
			File target = entryTarget(f, ze);
			if (target == null)
			{
				continue;
			}
			out = new FileOutputStream(target);
			try
			{

			byte[] b = new byte[1024];
			while ((n = zin.read(b)) != -1)
			{
				out.write(b, 0, n);
				progressSize = progressSize + n;
				// At most one message per read: a 1024-byte read with a 100-byte unit sends one
				// message and carries the remaining 924 into the next read's total.
				if (progressSize >= progressUnit)
				{
					handler.sendEmptyMessage(1);
					progressSize = progressSize - progressUnit;	
				}
			}

			out.flush();
			} finally
			{
				out.close();
			}
		}
		} finally
		{
			zin.close();
		}

	}

	/**
	 * Extracts exactly as unzipWithProgress, but measures against a fiftieth of the zip size and
	 * sends a Message whose obj carries MSG_WHAT, letting a Handler shared by several extractions
	 * tell which one reported.
	 */
	public static void unzipWithMessage(String zipFile, String location,
			Handler handler,int MSG_WHAT) throws IOException
	{

		File f = new File(location);
		File file = new File(StringHelper.concat2(location, "/Thumbs"));
		long fileSize = new File(zipFile).length();
		long progressUnit = fileSize / 50;
		long progressSize = 0;

		if (!f.exists())
		{
			f.mkdirs();
		}
		if (!file.exists())
		{
			file.mkdirs();
		}

		FileInputStream fin = new FileInputStream(zipFile);
		BufferedInputStream bin = new BufferedInputStream(fin);
		ZipInputStream zin = new ZipInputStream(bin);
		ZipEntry ze = null;
		try
		{
		while ((ze = zin.getNextEntry()) != null)
		{

			OutputStream out;
			// for each entry to be extracted
			int n;

			File target = entryTarget(f, ze);
			if (target == null)
			{
				continue;
			}
			out = new FileOutputStream(target);
			try
			{

			byte[] b = new byte[1024];
			while ((n = zin.read(b)) != -1)
			{
				out.write(b, 0, n);
				progressSize = progressSize + n;
				if (progressSize >= progressUnit)
				{
					Message m = new Message();
					m.what = 1;
					// MSG_WHAT is boxed to an Integer; the receiver reads it from obj, since what
					// is always 1.
					m.obj = MSG_WHAT;
					handler.sendMessage(m);
					progressSize = progressSize - progressUnit;
				}
			}

			out.flush();
			} finally
			{
				out.close();
			}
		}
		} finally
		{
			zin.close();
		}

	}

	/*
	 * We calculate the MD5 code of string
	 */
	public static String md5(String param)
	{
		try
		{

			// Hashes the string's default-charset bytes and writes each of the 16 digest bytes as
			// two lowercase hex digits, high nibble first, giving 32 characters; null is returned
			// only if MD5 is unavailable.
			MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.reset();
			digest.update(param.getBytes());
			byte[] a = digest.digest();
			int len = a.length;
			StringBuilder sb = new StringBuilder(len << 1);
			for (int i = 0; i < len; i++)
			{
				// Masking before shifting drops the sign extension of a negative byte: for (byte)
				// 0xA7, masking keeps 0xA0, the shift gives 10 and forDigit gives 'a'.
				sb.append(Character.forDigit((a[i] & 0xf0) >> 4, 16));
				sb.append(Character.forDigit(a[i] & 0x0f, 16));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e)
		{

			e.printStackTrace();
		}
		return null;
	}

	/*
	 * 
	 * 
	 * Animations
	 */

	public static Animation slideInBottom()
	{
		// Arguments are from-X, to-X, from-Y, to-Y pairs; with RELATIVE_TO_PARENT, 1.0 is the
		// parent's full width or height, so this starts one parent height below the view's place
		// and ends at it.
		Animation aSelfboard = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_PARENT, (float) 0.0,
				TranslateAnimation.RELATIVE_TO_PARENT, (float) 0.0,
				TranslateAnimation.RELATIVE_TO_PARENT, (float) 1.0,
				TranslateAnimation.RELATIVE_TO_PARENT, (float) 0.0);

		aSelfboard.setDuration(350);
		aSelfboard.setInterpolator(new AccelerateInterpolator());
		return aSelfboard;
	}

	public static Animation slideInLeft()
	{
		// Starts one parent width to the left and ends in place; slideInLeftAlt builds an
		// identical animation.
		Animation aSelfboard = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_PARENT, (float) -1.0,
				TranslateAnimation.RELATIVE_TO_PARENT, (float) 0.0,
				TranslateAnimation.RELATIVE_TO_PARENT, (float) 0.0,
				TranslateAnimation.RELATIVE_TO_PARENT, (float) 0.0);

		aSelfboard.setDuration(350);
		aSelfboard.setInterpolator(new AccelerateInterpolator());
		return aSelfboard;
	}

	public static Animation slideInLeftAlt()
	{
		Animation aSelfboard = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_PARENT, (float) -1.0,
				TranslateAnimation.RELATIVE_TO_PARENT, (float) 0.0,
				TranslateAnimation.RELATIVE_TO_PARENT, (float) 0.0,
				TranslateAnimation.RELATIVE_TO_PARENT, (float) 0.0);

		aSelfboard.setDuration(350);
		aSelfboard.setInterpolator(new AccelerateInterpolator());
		return aSelfboard;
	}

	public static Animation slideInRight()
	{
		Animation aSelfboard = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_PARENT, (float) 1.0,
				TranslateAnimation.RELATIVE_TO_PARENT, (float) 0.0,
				TranslateAnimation.RELATIVE_TO_PARENT, (float) 0.0,
				TranslateAnimation.RELATIVE_TO_PARENT, (float) 0.0);

		aSelfboard.setDuration(350);
		aSelfboard.setInterpolator(new AccelerateInterpolator());
		return aSelfboard;
	}

	public static Animation slideInRightAlt()
	{
		Animation aSelfboard = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_PARENT, (float) 1.0,
				TranslateAnimation.RELATIVE_TO_PARENT, (float) 0.0,
				TranslateAnimation.RELATIVE_TO_PARENT, (float) 0.0,
				TranslateAnimation.RELATIVE_TO_PARENT, (float) 0.0);

		aSelfboard.setDuration(350);
		aSelfboard.setInterpolator(new AccelerateInterpolator());
		return aSelfboard;
	}

	public static Animation slideInTop()
	{
		Animation aSelfboard = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_PARENT, (float) 0.0,
				TranslateAnimation.RELATIVE_TO_PARENT, (float) 0.0,
				TranslateAnimation.RELATIVE_TO_PARENT, (float) -1.0,
				TranslateAnimation.RELATIVE_TO_PARENT, (float) 0.0);

		aSelfboard.setDuration(350);
		aSelfboard.setInterpolator(new AccelerateInterpolator());
		return aSelfboard;
	}

	public static Animation slideOutBottom()
	{
		Animation aSelfboard = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_PARENT, (float) 0.0,
				TranslateAnimation.RELATIVE_TO_PARENT, (float) 0.0,
				TranslateAnimation.RELATIVE_TO_PARENT, (float) 0.0,
				TranslateAnimation.RELATIVE_TO_PARENT, (float) 1.0);

		aSelfboard.setDuration(350);
		aSelfboard.setInterpolator(new AccelerateInterpolator());
		return aSelfboard;
	}

	public static Animation slideOutLeft()
	{
		// Slide-outs run from the view's place to one parent size away in the named direction;
		// each call builds a new instance, so no animation object is shared between views.
		Animation aSelfboard = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_PARENT, (float) 0.0,
				TranslateAnimation.RELATIVE_TO_PARENT, (float) -1.0,
				TranslateAnimation.RELATIVE_TO_PARENT, (float) 0.0,
				TranslateAnimation.RELATIVE_TO_PARENT, (float) 0.0);

		aSelfboard.setDuration(350);
		aSelfboard.setInterpolator(new AccelerateInterpolator());
		return aSelfboard;
	}

	public static Animation slideOutLeftAlt()
	{
		Animation aSelfboard = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_PARENT, (float) 0.0,
				TranslateAnimation.RELATIVE_TO_PARENT, (float) -1.0,
				TranslateAnimation.RELATIVE_TO_PARENT, (float) 0.0,
				TranslateAnimation.RELATIVE_TO_PARENT, (float) 0.0);

		aSelfboard.setDuration(350);
		aSelfboard.setInterpolator(new AccelerateInterpolator());
		return aSelfboard;
	}

	public static Animation slideOutRight()
	{
		Animation aSelfboard = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_PARENT, (float) 0.0,
				TranslateAnimation.RELATIVE_TO_PARENT, (float) 1.0,
				TranslateAnimation.RELATIVE_TO_PARENT, (float) 0.0,
				TranslateAnimation.RELATIVE_TO_PARENT, (float) 0.0);

		aSelfboard.setDuration(350);
		aSelfboard.setInterpolator(new AccelerateInterpolator());
		return aSelfboard;
	}

	public static Animation slideOutRightAlt()
	{
		Animation aSelfboard = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_PARENT, (float) 0.0,
				TranslateAnimation.RELATIVE_TO_PARENT, (float) 1.0,
				TranslateAnimation.RELATIVE_TO_PARENT, (float) 0.0,
				TranslateAnimation.RELATIVE_TO_PARENT, (float) 0.0);

		aSelfboard.setDuration(350);
		aSelfboard.setInterpolator(new AccelerateInterpolator());
		return aSelfboard;
	}

	public static Animation slideOutTop()
	{
		Animation aSelfboard = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_PARENT, (float) 0.0,
				TranslateAnimation.RELATIVE_TO_PARENT, (float) 0.0,
				TranslateAnimation.RELATIVE_TO_PARENT, (float) 0.0,
				TranslateAnimation.RELATIVE_TO_PARENT, (float) -1.0);

		aSelfboard.setDuration(350);
		aSelfboard.setInterpolator(new AccelerateInterpolator());
		return aSelfboard;
	}
	
	public static Animation noAnimation()
	{
		// All offsets are zero, so the view stays still for the 350 ms.
		Animation aSelfboard = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_PARENT, (float) 0.0,
				TranslateAnimation.RELATIVE_TO_PARENT, (float) 0.0,
				TranslateAnimation.RELATIVE_TO_PARENT, (float) 0.0,
				TranslateAnimation.RELATIVE_TO_PARENT, (float) 0.0);

		aSelfboard.setDuration(350);
		aSelfboard.setInterpolator(new AccelerateInterpolator());
		return aSelfboard;
	}


	/**
	 * Converts given string (hex) to byte array
	 */
	public static byte[] hexToBytes(String hex)
	{
		// Takes characters in pairs, so a trailing odd one is ignored: "0aff" gives 10 then 255,
		// which byteValue narrows to -1. A non-hex pair throws NumberFormatException.
		int len = hex.length() / 2;
		byte[] bytes = new byte[len];
		for (int i = 0; i < len; i++)
			bytes[i] = Integer.valueOf(hex.substring(2 * i, 2 * i + 2), 16)
					.byteValue();

		return bytes;
	}

	/*
	 * Resolves a zip entry name inside the target folder
	 */
	/*
	 * Makes a directory entry's folder and gives null, or makes a file entry's parent folder and
	 * gives the file to write
	 */
	private static File entryTarget(File dir, ZipEntry ze) throws IOException
	{
		File target = entryFile(dir, ze.getName());
		if (ze.isDirectory())
		{
			target.mkdirs();
			return null;
		}
		File parent = target.getParentFile();
		if (parent != null && !parent.exists())
		{
			parent.mkdirs();
		}
		return target;
	}

	private static File entryFile(File dir, String name) throws IOException
	{
		// Canonical paths resolve ".." and symbolic links before the comparison: with location
		// /data/out, an entry named ../x resolves to /data/x and is rejected.
		File out = new File(dir, name);
		String base = dir.getCanonicalPath();
		String path = out.getCanonicalPath();
		// The trailing separator keeps a sibling such as /data/outside from passing the prefix
		// test for /data/out.
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		if (!path.startsWith(prefix))
		{
			throw new IOException("Zip entry outside target folder: " + name);
		}
		return out;
	}

	/*
	 * Rethrows any throwable, checked or not, without declaring it
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		// Erasure leaves the cast to T unchecked at run time and callers infer T as
		// RuntimeException, so checked exceptions pass; the return type only lets callers write
		// throw sneakyThrow(e).
		throw (T) thrown;
	}
}
