package com.dortevan.grs.agent.helpers;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.Charset;

import org.apache.commons.io.IOUtils;

/**
 * Reads string values from the Windows registry through reg.
 */
public class WinRegistry
{
	private static final int HKEY_LOCAL_MACHINE = 0x80000002;

	/**
	 * Reads a value of a key under HKEY_CURRENT_USER (-2147483647) or HKEY_LOCAL_MACHINE; an empty
	 * valueName reads the key's default value. Returns null when the key or value is missing.
	 */
	public static String readString(int hkey, String key, String valueName) throws InvocationTargetException
	{
		String path = (hkey == HKEY_LOCAL_MACHINE ? "HKEY_LOCAL_MACHINE\\" : "HKEY_CURRENT_USER\\") + key;
		String[] command = valueName.isEmpty() ? new String[] { "reg", "query", path, "/ve" }
				: new String[] { "reg", "query", path, "/v", valueName };
		try
		{
			Process p = Runtime.getRuntime().exec(command);
			String output = IOUtils.toString(p.getInputStream(), Charset.defaultCharset());
			p.waitFor();
			int index = output.indexOf("REG_SZ");
			return index < 0 ? null : output.substring(index + "REG_SZ".length()).trim();
		}
		catch (IOException | InterruptedException e)
		{
			throw new InvocationTargetException(e);
		}
	}
}
