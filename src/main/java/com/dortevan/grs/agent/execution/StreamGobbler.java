package com.dortevan.grs.agent.execution;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Reads a child process's stream to its end and logs each line, so that the child never blocks
 * on a full pipe.
 */
public class StreamGobbler extends Thread
{
	private InputStream stream;

	public StreamGobbler(InputStream stream)
	{
		this.stream = stream;
	}

	@Override
	public void run()
	{
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(stream)))
		{
			String line;
			while ((line = reader.readLine()) != null)
			{
				GlobalHelper.Log(line);
			}
		}
		catch (IOException e)
		{
			GlobalHelper.Log("Stream wasn't read. Exception: " + e.getMessage());
		}
	}
}
