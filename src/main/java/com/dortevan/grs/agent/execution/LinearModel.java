/*
 * Runs one execution that is not load-balanced, from start to end. It looks up the project, checks
 * it out or updates it, prepares the build and configuration, then launches the matching runner.
 */
package com.dortevan.grs.agent.execution;

import com.dortevan.grs.agent.webclient.loadbalanced.LoadBalancedExecutionServiceSoapStub;
import com.dortevan.grs.agent.webclient.loadbalanced.ProjectModel;
import com.dortevan.grs.agent.webclient.loadbalanced.TestExecutionsModel;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

public class LinearModel
{
	private LoadBalancedExecutionServiceSoapStub client;

	public LinearModel(LoadBalancedExecutionServiceSoapStub client) 
	{
		this.client = client;
	}
	
	public void Start(int id) throws IOException, IllegalArgumentException, IllegalAccessException, InvocationTargetException, InterruptedException
	{
		TestExecutionsModel execution = client.getTestExecutionById(id);
		ProjectModel project = client.getProjectById(execution.getBelongToProject());
		GlobalHelper.Log("Starting linear execution for " + project.getDisplayName());
		String dir =  GlobalHelper.UpdateProjectFromSvn(project);
		
		// PrepareExecution returns true when the checkout holds a pom.xml, which sends it to the
		// Maven runner. Both runners are told to wait, so Start blocks until the tests finish.
		if(GlobalHelper.PrepareExecution(dir, client, id, false))//java project
		{
			GlobalHelper.RunJavaLinear(client, dir,id, true);
		}
		else
		{
			GlobalHelper.RunLinear(client, dir,id, true);
		}
	}
}
