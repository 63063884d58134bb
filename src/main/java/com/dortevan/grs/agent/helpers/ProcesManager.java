package com.dortevan.grs.agent.helpers;

import com.dortevan.grs.agent.execution.GlobalHelper;

/**
 * Ends running programs as Windows does it, through taskkill.
 */
public class ProcesManager
{
	/** Ends every running process of the program with that name. */
	public static void kill(String name) throws Exception
	{
		GlobalHelper.Log("Killing " + name);
		Process p = Runtime.getRuntime().exec(new String[] { "taskkill", "/F", "/IM", name });
		p.waitFor();
	}
}
