/*
 * Holds one SOAP client, which both the linear and the load-balanced model share, and starts runs
 * on either model while keeping a busy flag that callers can poll. Each Start call clears the flag
 * and runs the model on the calling thread. Any exception is logged instead of rethrown, and the
 * flag is set again in finally.
 */
package com.dortevan.grs.agent.execution;

import com.dortevan.grs.agent.webclient.loadbalanced.LoadBalancedExecutionService;
import com.dortevan.grs.agent.webclient.loadbalanced.LoadBalancedExecutionServiceSoapStub;

import java.net.MalformedURLException;
import java.net.URL;

import org.apache.axis.AxisFault;

public class ExecutionController
{
	private LinearModel linearModel;
	private LoadBalancedModel balancedModel;
	private boolean isFree;
	private LoadBalancedExecutionServiceSoapStub client;
	LoadBalancedExecutionService service;
	
	public ExecutionController() throws AxisFault, MalformedURLException
	{
		// The service endpoint comes from the grs.executor.url system property and falls back to a
		// built-in default.
		client = new LoadBalancedExecutionServiceSoapStub(new URL(System.getProperty("grs.executor.url", "http://service-host.example/nggrs/executor/LoadBalancedExecutionService.asmx")), service);
		linearModel = new LinearModel(client);
		balancedModel = new LoadBalancedModel(client);
		isFree = true;
	}
	
	public boolean getState()
	{
		return isFree;
	}
	
	public void StartLinear(int id)
	{
		 isFree = false;
		 try{
			 linearModel.Start(id);
		 }
		 catch(Exception ex)
		 {
			 GlobalHelper.Log("Exception: " + ex.getMessage());
		 }
		 finally
		 {
			 // This reset is in finally, so a failed run still leaves the controller reporting
			 // itself free.
			 isFree = true;
			 GlobalHelper.Log("Linear execution is finished.");
		 }
	}
	
	public void StartLoadBalanced(int id)
	{
		 isFree = false;
		 try{
			 GlobalHelper.Log("Starting lb model");
			 GlobalHelper.Log("balancedModel is null: " + (balancedModel == null));
			 balancedModel.Start(id);
		 }
		 catch(Exception ex)
		 {
			 GlobalHelper.Log("Exception: " + ex.getMessage());
		 }
		 finally
		 {
			 isFree = true;
			 GlobalHelper.Log("Load balanced execution is finished.");
		 }
	}
	
	public void StopAll()
	{
		
	}
}
