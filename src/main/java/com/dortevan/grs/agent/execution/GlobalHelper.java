/*
 * Static helpers that let the agent fetch, build and run a test project on this machine by
 * launching command-line tools and calling the execution service through the given SOAP stub. A
 * caller first checks the project out or updates it with UpdateProjectFromSvn, then calls
 * PrepareExecution. PrepareExecution builds a .NET solution when no pom.xml is present and writes
 * the run configuration, and its result selects the Maven runners over the NUnit ones. The linear
 * runners launch one command for a single execution's tests. The load-balanced runners loop,
 * pulling test portions for this machine's IP and reporting each one finished.
 */
package com.dortevan.grs.agent.execution;

import com.dortevan.grs.agent.helpers.WinRegistry;
import com.dortevan.grs.agent.webclient.loadbalanced.AccountForTestRunModel;
import com.dortevan.grs.agent.webclient.loadbalanced.ExecutionConfigurationModel;
import com.dortevan.grs.agent.webclient.loadbalanced.HostsConfigurationModel;
import com.dortevan.grs.agent.webclient.loadbalanced.LoadBalancedElement;
import com.dortevan.grs.agent.webclient.loadbalanced.LoadBalancedExecutionServiceSoapStub;
import com.dortevan.grs.agent.webclient.loadbalanced.Machine;
import com.dortevan.grs.agent.webclient.loadbalanced.ProjectModel;
import com.dortevan.grs.agent.webclient.loadbalanced.TestCycleModel;
import com.dortevan.grs.agent.webclient.loadbalanced.TestExecutionsModel;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.axis.utils.StringUtils;
import org.apache.axis.utils.XMLUtils;
import org.apache.commons.io.FileUtils;

public class GlobalHelper
{
	/**
	 * Creates or truncates the file and writes the whole content in one go. Any error is printed
	 * and swallowed, so callers carry on as if the write had worked.
	 */
	private static void WriteFile(String fileName, String fileContent)
	{
        BufferedWriter writer = null;
        try {
            File logFile = new File(fileName);
            writer = new BufferedWriter(new FileWriter(logFile));
            writer.write(fileContent);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                writer.close();
            } catch (Exception e) { }
        }
	}
	
	 /**
	  * The UUID goes straight after the temp path and a backslash-separated GRS folder, so the
	  * result depends on java.io.tmpdir ending with a separator. A failed mkdirs is only printed,
	  * and the path is returned anyway.
	  */
	 public static String CreateTempDirectory() 
	    {
	    	String tempdir = System.getProperty("java.io.tmpdir") + "GRS\\" + UUID.randomUUID();
	    
			boolean sucess = (new File(tempdir)).mkdirs();
			if (!sucess) 
			{
				System.out.println("Can't create directory: " + tempdir);
			}
	     	return tempdir;
		   
	    }
	 
	 /**
	  * Reads the registry command for opening a DLL with NUnit, removes the quotes and the " %1"
	  * argument placeholder, and switches to the console runner. For example, "C:\x\nunit.exe" %1
	  * becomes C:\x\nunit-console.exe.
	  */
	 public static String GetNunitPath() throws IllegalArgumentException, IllegalAccessException, InvocationTargetException
	 {
		String value = WinRegistry.readString(-2147483647, "Software\\Classes\\dllfile\\shell\\OpenWithNUnit\\command", "");
		value = value.replace("\"", "").replace(" %1", "").replace("nunit.exe", "nunit-console.exe");
		
		return value;
	 }
		
	 /**
	  * Collects the profile, account, configuration, project, browser and test cycle for an
	  * execution. With isLB they come from this machine's entry in the load-balanced element;
	  * otherwise they come from the plain execution record. A checkout without pom.xml is treated
	  * as a .NET solution: its packages are restored and it is built before files are written into
	  * its bin/Debug output. Returns true only for a Maven project, which callers use to choose
	  * the runner.
	  */
	 public static boolean PrepareExecution(String directory, LoadBalancedExecutionServiceSoapStub client, int executionId, Boolean isLB) throws IOException
	 {
		 TestExecutionsModel execution = null;
		 LoadBalancedElement lbExecution = null;
		 HostsConfigurationModel environment = null;
		 AccountForTestRunModel account = null;
		 Integer configurationId = null;
		 ProjectModel project =  null;
		 Machine thisMachine = null;
		 TestCycleModel testCycle = null;
		 String browser = null;
		 
		 if(isLB)
		 {
			 lbExecution = client.getLoadBalancedElement(executionId);
			 Machine[] machines = lbExecution.getMachines();
			 for(Machine machine  : machines)
			 {
				 // The entry is matched by comparing its IP with getIp(), so the server must list
				 // this agent under the same site-local IPv4 address that getIp() returns.
				 if(machine.getIp().equals(GlobalHelper.getIp()))
				 {
					 thisMachine = machine;
					 break;
				 }
			 }
		 
			 environment = client.getProfile(thisMachine.getProfile());
			 account = client.getAccount(thisMachine.getAccount());
			 configurationId = thisMachine.getConfiguration();
			 project =  client.getProjectById(lbExecution.getProjectId());
			 browser = thisMachine.getBrowser();
		 }
		 else
		 {
			 execution =client.getTestExecutionById(executionId);
			 environment = client.getProfile(execution.getProfileHost());
			 account = client.getAccount(execution.getAccount());
			 configurationId = execution.getConfiguration();
			 project =  client.getProjectById(execution.getBelongToProject());
			 browser = execution.getBrowser();
		 }
	
		 
		 // A pom.xml in the checkout root is the only test that separates a Maven project from a
		 // .NET solution. Every later check and the return value reuse it.
		 File pom = new File(directory + "/pom.xml");
		 String projName = project.getProjectName();
		 
		 if(!pom.exists())
		 {
			 File slnFile = GetSlnFile(directory);
			 NugetRestore(directory, projName, slnFile);
			 BuildSolution(slnFile.toString());
		 }
		 
		 if(configurationId != null)
		 {
			 ExecutionConfigurationModel configuration  = client.getConfiguration(configurationId);
			 if(configuration != null)
			 {
				 // A .NET project gets the file next to the built assembly under
				 // <project>/bin/Debug; a Maven project gets it in the checkout root.
				 if (!pom.exists()) 
					 WriteFile(directory + "/" +projName + "/bin/Debug/" + configuration.getFileName(), configuration.getContent());
				 else
					 WriteFile(directory + "/" + configuration.getFileName(), configuration.getContent());
			 }
		 }
		 
		 if(execution != null && execution.getTargetTestCycle() != null)
		 {
			 testCycle = client.getTestCycle(execution.getTargetTestCycle());
		 }
		 
		 // Only one of execution and lbExecution is non-null, so at most one of these two cycle
		 // lookups runs.
		 if(lbExecution != null && thisMachine.getTargetTestCycle() != null)
		 {
			testCycle = client.getTestCycle(thisMachine.getTargetTestCycle());
		 }
				
		 
		 StringBuilder builder =  BuildConfigurationFile(executionId, browser, environment, account, testCycle);
		 
		 Log("Preparing testing environment for "+environment.getEnvironmentName());
		 
		 if(!pom.exists())
			 WriteFile(directory + "/" +projName + "/bin/Debug/GRS_Configuration.xml", builder.toString());
		 else
			 WriteFile(directory + "/GRS_Configuration.xml", builder.toString());

		 return pom.exists();
	 }
	 
	 /**
	  * Walks every interface and address and keeps the last site-local IPv4 address seen (10/8,
	  * 172.16/12 or 192.168/16). With several such addresses, the result depends on enumeration
	  * order. Returns null if there is none, and rethrows a SocketException unchecked.
	  */
	 public static String getIp()
	 {
		 String ipAddress = null;
		 Enumeration<NetworkInterface> net = null;
		 try {
		     net = NetworkInterface.getNetworkInterfaces();
		 } catch (SocketException e) {
		        throw new RuntimeException(e);
		 }
		
		 while(net.hasMoreElements()){
		     NetworkInterface element = net.nextElement();
		     Enumeration<InetAddress> addresses = element.getInetAddresses();
		     while (addresses.hasMoreElements()){
		         InetAddress ip = addresses.nextElement();
		         if (ip instanceof Inet4Address){
		
		             if (ip.isSiteLocalAddress()){
		                 ipAddress = ip.getHostAddress();
		             }       
		         }
		     }
		 }
		 return ipAddress;

	 }
		
	
	/**
	 * Builds one nunit-console command for all tests of the execution and launches it on the built
	 * DLL, waiting for it to end only if asked. Example: tests "A|B" with priority "P1|P2" give
	 * /run:A("P1","P2"),B("P1","P2"), followed by the quoted DLL path and any /exclude and
	 * /include category lists.
	 */
	public static void RunLinear(LoadBalancedExecutionServiceSoapStub client, String dir, int id, boolean waitForExit) throws IOException, InterruptedException, IllegalArgumentException, IllegalAccessException, InvocationTargetException
	{
		TestExecutionsModel execution = client.getTestExecutionById(id);
		ProjectModel project =  client.getProjectById(execution.getBelongToProject());		
		String parameters = "/run:";
		// Both '|' and ',' work as separators, because '|' is rewritten to ',' before splitting or
		// passing the list on.
		String[] priorities = execution.getPriroty() == null ? new String[0] : execution.getPriroty().replace("|", ",").split(",");
		String[] tests = execution.getTests().replace("|", ",").split(",");
		
		for(String test : tests)
		{
			if(!StringUtils.isEmpty(execution.getPriroty()))
			{
				String prioritiesString = "(";
				for(String priority : priorities)
				{
					if(!StringUtils.isEmpty(priority))
					{
						prioritiesString = prioritiesString+"\""+priority+"\",";
					}
				}
				
				// Drops the trailing comma left by the loop before closing the parenthesis, so
				// ("P1","P2", becomes ("P1","P2").
				prioritiesString = prioritiesString.substring(0, prioritiesString.length()-1);
				prioritiesString = prioritiesString + ")";
				parameters = parameters + test + prioritiesString + ",";
			}
			else{
				parameters= parameters + test + ",";
			}
		}
		
		String projName = project.getProjectName();
		
		// The DLL is expected at <dir>/<project>/bin/Debug/<project>.dll, the output folder that
		// PrepareExecution builds into and writes configuration to.
		parameters = parameters + " \"" + dir+"/" + projName + "/bin/Debug/" + projName+".dll\" ";
		if(!StringUtils.isEmpty(execution.getCategoriesExclude()))
			parameters = parameters + " /exclude:"+execution.getCategoriesExclude().replace("|", ",");
		
		if(!StringUtils.isEmpty(execution.getCategoriesInclude()))
			parameters = parameters + " /include:"+ execution.getCategoriesInclude().replace("|", ",");
	
		Log("NUnit parameters: " + parameters);
		Process p = java.lang.Runtime.getRuntime().exec("nunit-console.exe " + parameters);
		// Both output streams are handed to StreamGobbler threads so the child's pipes are read. A
		// child process whose output is never read can block once the pipe buffer fills.
		new StreamGobbler(p.getErrorStream()).start();
		new StreamGobbler(p.getInputStream()).start();
	
		if(waitForExit)
		{
			p.waitFor();
		}

	}
	
	/**
	 * Load-balanced counterpart of RunLinear. Test names come from server-assigned portions, and
	 * the priority, include and exclude lists come from this machine's entry.
	 */
	public static void RunLB(LoadBalancedExecutionServiceSoapStub client, String dir, int id, boolean waitForExit, 
			LoadBalancedElement modelElement, Machine thisMachine,  ProjectModel project) throws IOException, InterruptedException, IllegalArgumentException, IllegalAccessException, InvocationTargetException
	{
		AccountForTestRunModel account = client.getAccount(id);
		HostsConfigurationModel environment = client.getProfile(id);
		TestCycleModel testCycle = null;
		ExecutionConfigurationModel configure = client.getConfiguration(id);
		String nonParsedPriority = thisMachine.getPriority();
		String[] priorities = new String[0];
		
		if(nonParsedPriority != null)
			priorities = thisMachine.getPriority().replace("|", ",").split(",");
				
		Log("Before do ");
		
		// Keep requesting portions of tests until the server returns none
    	String portion;
    	// Each pass asks the server for the next portion for this machine's IP, runs it and
    	// reports it with finishPortion. An empty or null portion ends the loop. With waitForExit
    	// false, a portion is reported finished and the next one requested while its process may
    	// still be running.
    	do
    	{
			String parameters = "/run:";
			portion = client.getPortion(id, thisMachine.getIp());
			Log("id for getPortion is " + portion);
			Log("thisMachine.getIp() is " + thisMachine.getIp()); 
			Log("portion is " + portion);
			
			if(!StringUtils.isEmpty(portion))
			{	
				String[] tests = portion.replace("|", ",").split(",");
				
				for(String test : tests)
				{
					if(!StringUtils.isEmpty(nonParsedPriority))
					{
						String prioritiesString = "(";
						for(String priority : priorities)
						{
							if(!StringUtils.isEmpty(priority))
							{
								prioritiesString = prioritiesString+"\""+priority+"\",";
							}
						}
						
						prioritiesString = prioritiesString.substring(0, prioritiesString.length()-1);
						prioritiesString = prioritiesString + ")";
						parameters = parameters + test + prioritiesString + ",";
					}
					else{
						parameters= parameters + test + ",";
					}
				}
				
				String projName = project.getProjectName();
	
				parameters = parameters + " \"" + dir+"/" + projName + "/bin/Debug/" + projName+".dll\" ";
				if(!StringUtils.isEmpty(thisMachine.getExclude()))
					parameters = parameters + " /exclude:"+thisMachine.getExclude().replace("|", ",");
				
				if(!StringUtils.isEmpty(thisMachine.getInclude()))
					parameters = parameters + " /include:"+ thisMachine.getInclude().replace("|", ",");
				
				
				Log("NUnit parameters: " + parameters);
		
				Process p = java.lang.Runtime.getRuntime().exec("nunit-console.exe " + parameters);
				StreamGobbler errorGobbler = new  StreamGobbler(p.getErrorStream()); 
            
				StreamGobbler outputGobbler = new StreamGobbler(p.getInputStream());
	            errorGobbler.start();
	            outputGobbler.start(); 
				
				Log("waitForExit is: " + waitForExit);
				Log("process is: " + p.toString());   
				
				if(waitForExit)
				{
					p.waitFor();
				}
	
	    		Log("wait finished. ");
	    		Log("Finishing portion");
	    		client.finishPortion(id, portion);
	    		Log("Portion was finished");
    		}	
    	} while (!StringUtils.isEmpty(portion));
    	
	}
	
	/**
	 * Returns the first file ending in .sln in the order listFiles gives, which is not sorted, or
	 * null if there is none.
	 */
	private static File GetSlnFile(String dir) throws IOException
	{
		File slnFile = null;
		File slnDir = new File(dir);
		
		for(final File file : slnDir.listFiles())
		{
			if(file.getName().endsWith(".sln"))
			{
				slnFile = file;
				
				break;
			}
		}
				
		return slnFile;
	}
	
	/**
	 * Finds the solution line Project("{GUID}") = "<projName>", "<path>.csproj" and returns the
	 * directory that holds that .csproj, or null when there is no solution or no match.
	 * Pattern.quote makes the project name match literally, and the GUID must use uppercase
	 * letters and digits in 8-4-4-4-12 groups. For example, a relative path Tests\Tests.csproj
	 * under dir yields dir\Tests.
	 */
	private static String GetCsprojPath(String dir, File slnFile, String projName) throws IOException
	{
		String csprojPath = null;
		String projPath = null;
		
		if(slnFile != null)
		{
			String csprojRegex = "Project\\(\"\\{[A-Z0-9]{8}-[A-Z0-9]{4}-[A-Z0-9]{4}-[A-Z0-9]{4}-[A-Z0-9]{12}\\}\"\\) *= *\"".concat(Pattern.quote(projName)).concat("\" *, *\"(.+\\.csproj)\"");
			String slnContent = FileUtils.readFileToString(slnFile, "utf-8");
		
		    Pattern pattern = Pattern.compile(csprojRegex);
		    Matcher match = pattern.matcher(slnContent);
	
			if(match.find())
			{
				csprojPath = match.group(1);
				
				File file = new File(dir.concat("\\").concat(csprojPath));
				
				projPath = file.getParent();
			}
		}
					
		return projPath;
	}
	
	/**
	 * Runs only when a packages.config sits beside the project's .csproj. The proxy setting is
	 * applied and awaited before the restore starts. Any failure is only logged, and the build
	 * still follows.
	 */
	private static void  NugetRestore(String dir, String projName, File slnFile) throws IOException
	{
		String csprojPath = GetCsprojPath(dir, slnFile, projName);
		
		if(csprojPath != null)
		{
			File f = new File(csprojPath.concat("\\packages.config"));
			if(f.exists())
			{
				try
				{
					Log("Try to restore nuget packages for " + f);
					Process cp = Runtime.getRuntime().exec("nuget.exe config -set http_proxy=http://proxy.example:80");
					cp.waitFor();
					
					Process cr = Runtime.getRuntime().exec("nuget.exe restore "+slnFile.toString()+" -source "+"http://packages.nuget.org/v1/FeedService.svc" );
					cr.waitFor();
					Log("Packages were restored successfully");
				}
				catch(Exception e)
				{
					Log("Packages weren't restored. Exception: "+e.getMessage());
				}	
			}
		}
	}
	
	/**
	 * Builds the solution and blocks until the build process exits. Exceptions are logged rather
	 * than thrown, so PrepareExecution goes on after a failed build.
	 */
	private static void BuildSolution(String slnPath)
	{
		try
		{	
			Log("Build the solution: "+slnPath);
			Process cp = Runtime.getRuntime().exec("msbuild.exe "+ slnPath);
			StreamGobbler errorGobbler = new  StreamGobbler(cp.getErrorStream()); 
            
			StreamGobbler outputGobbler = new StreamGobbler(cp.getInputStream());
            errorGobbler.start();
            outputGobbler.start(); 
			
			cp.waitFor();
			Log("Build was succeeded");
		}
		catch(Exception e)
		{
			Log("Build wasn't succeeded. Exception: "+e.getMessage());
		}	
	}

	public static void Log(String message)
	{
		// A new formatter per call means that no SimpleDateFormat, which is not thread-safe, is
		// shared between callers.
		DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		Date date = new Date();
	
		System.out.println("[" + dateFormat.format(date) +"] " + message);
	}
	
	/**
	 * Produces the XML read by the test project: URL, login, password, profile name, browser,
	 * target cycle, and the execution id as task, with backdoor fixed to False. Values are
	 * XML-escaped, and String.valueOf turns a null field into the text null rather than failing. A
	 * missing cycle yields an empty targetTestCycle element.
	 */
	private static StringBuilder BuildConfigurationFile(int executionId, String browser, HostsConfigurationModel environment,AccountForTestRunModel account, TestCycleModel testCycle )
	{
		StringBuilder builder = new StringBuilder();
		 
		 builder.append("<?xml version=\"1.0\" encoding=\"utf-8\" ?>\n");
		 builder.append("<GRSConfiguration>\n");
		 builder.append("<url>" + XMLUtils.xmlEncodeString(String.valueOf(environment.getApplicationURL())) + "</url>\n");
		 builder.append("<backdoor>False</backdoor>\n");
		 builder.append("<login>" + XMLUtils.xmlEncodeString(String.valueOf(account.getUserLogin())) + "</login>\n");
		 builder.append("<password>" + XMLUtils.xmlEncodeString(String.valueOf(account.getUserPassword())) + "</password>\n");
		 builder.append("<profile>" + XMLUtils.xmlEncodeString(String.valueOf(environment.getEnvironmentName())) + "</profile>\n");
		 builder.append("<browser>" + XMLUtils.xmlEncodeString(String.valueOf(browser)) + "</browser>\n");
		 if(testCycle != null)
		 {
			 builder.append("<targetTestCycle>" + XMLUtils.xmlEncodeString(String.valueOf(testCycle.getCycleName())) + "</targetTestCycle>\n");
		 }
		 else
		 {
			 builder.append("<targetTestCycle></targetTestCycle>\n");
		 }
		 builder.append("<task>" + executionId + "</task>\n");
		 builder.append("</GRSConfiguration>");	
		 
		 return builder;
	}

	/**
	 * Uses a fixed folder per project name. MkDir reports true only when the folder did not exist,
	 * so a new folder gets a full checkout and an existing one gets a cleanup and update. Returns
	 * the folder path for PrepareExecution.
	 */
	public static String UpdateProjectFromSvn(ProjectModel project) throws IOException, InterruptedException 
	{
		String dirName = "C:/GRSRepo/"+project.getProjectName();
		
		if(MkDir(dirName))
			SvnCheckout(dirName, project);
		else
			SvnUpdate(dirName, project);
		
		return dirName;
	}

	private static void SvnUpdate(String dirName, ProjectModel project) throws IOException, InterruptedException 
	{
		Log("SVN cleanup proceeding");
		// Cleanup runs to completion before the update, so locks left by an interrupted earlier
		// operation do not make the update fail.
		Process cp = Runtime.getRuntime().exec("svn.exe cleanup "+dirName);
		cp.waitFor();
		Log("SVN update proceeding");
		Process p = Runtime.getRuntime().exec("svn.exe update "+dirName+" --username "+project.getSvnLogin() + " --password "+ project.getSvnPassword());
		new StreamGobbler(p.getErrorStream()).start();
		new StreamGobbler(p.getInputStream()).start();
		p.waitFor();
	}

	private static void SvnCheckout(String dirName, ProjectModel project) throws IOException, InterruptedException
	{
		Log("SVN checkout proceeding");
		Process p = Runtime.getRuntime().exec("svn.exe checkout " + project.getSvnPath() + " " +dirName+" --username "+project.getSvnLogin() + " --password "+ project.getSvnPassword());
		new StreamGobbler(p.getErrorStream()).start();
		new StreamGobbler(p.getInputStream()).start();
		p.waitFor();
	}

	private static boolean MkDir(String dirName)
	{
		File theDir = new File(dirName);
		
		if (!theDir.exists()) 
		{
		   try
		   {
		    theDir.mkdir();
		    return true;
		   } 
		   catch(SecurityException se)
		   {
			   return false;       
		   }   
		} 
		
		return false;
	}

	//for java project
	public static void RunJavaLinear(LoadBalancedExecutionServiceSoapStub client, String dir, int id, boolean waitForExit) throws IOException, InterruptedException, IllegalArgumentException, IllegalAccessException, InvocationTargetException
	{
		// Builds a Cucumber tag list for Maven in place of NUnit arguments: each test becomes
		// @test, followed by its priorities as @priority when set. Example: tests "A|B" without
		// priority give @A,@B once the final comma is trimmed. With priority P1 they give @A
		// @P1,@B @P1.
		TestExecutionsModel execution = client.getTestExecutionById(id);	
		String parameters = "";
		String[] priorities = execution.getPriroty() == null ? new String[0] : execution.getPriroty().replace("|", ",").split(",");
		String[] tests = execution.getTests().replace("|", ",").split(",");
		
		for(String test : tests)
		{
			if(!StringUtils.isEmpty(execution.getPriroty()))
			{
				String prioritiesString = " ";
				for(String priority : priorities)
				{
					if(!StringUtils.isEmpty(priority))
					{
						prioritiesString = prioritiesString+"@"+priority+",";
					}
				}
				
				parameters= parameters + "@" + test + prioritiesString;
			}
			else{
				parameters= parameters + "@" + test + ",";
			}
		}
		// Quotes are stripped because the list is placed inside the double-quoted
		// -Dcucumber.options argument below.
		parameters = parameters.replace("\"", "");
		
		parameters = parameters.substring(0, parameters.length()-1);
	
		Log("Perform command: " + "cmd.exe mvn test -Dcucumber.options=\"--tags "+parameters +"\" ");		
		
		// The Maven command line runs through cmd.exe /C, with the checkout directory as the
		// working directory.
		String[] mvnCmd = { "cmd.exe","/C","mvn test -Dcucumber.options=\"--tags "+parameters +"\" "};
		
		Process p = Runtime.getRuntime().exec(mvnCmd,null, new File(dir));
		
		StreamGobbler errorGobbler = new  StreamGobbler(p.getErrorStream()); 
		
		StreamGobbler outputGobbler = new StreamGobbler(p.getInputStream());
		errorGobbler.start();
		outputGobbler.start(); 
		
		if(waitForExit)
		{
			p.waitFor();
		}
		Log("Build was finished");
		
	}
	
	/**
	 * Load-balanced Maven runner. It loops over server-assigned portions as RunLB does, builds the
	 * same tag list as RunJavaLinear from each portion and this machine's priority, and reports
	 * each portion finished after its run.
	 */
	public static void RunJavaLB(LoadBalancedExecutionServiceSoapStub client, String dir, int id, boolean waitForExit, 
			LoadBalancedElement modelElement, Machine thisMachine,  ProjectModel project) throws IOException, InterruptedException, IllegalArgumentException, IllegalAccessException, InvocationTargetException
	{
		String nonParsedPriority = thisMachine.getPriority();
		String[] priorities = new String[0];
		
		if(nonParsedPriority != null)
			priorities = thisMachine.getPriority().replace("|", ",").split(",");
		
		// Keep requesting portions of tests until the server returns none
    	String portion;
    	do
    	{
			String parameters = "";
			portion = client.getPortion(id, thisMachine.getIp());
			
			if(!StringUtils.isEmpty(portion))
			{	
				String[] tests = portion.replace("|", ",").split(",");
				
				for(String test : tests)
				{
					if(!StringUtils.isEmpty(nonParsedPriority))
					{
						String prioritiesString = " ";
						for(String priority : priorities)
						{
							if(!StringUtils.isEmpty(priority))
							{
								prioritiesString = prioritiesString+"@"+priority+",";
							}
						}
						parameters= parameters + "@" + test + prioritiesString;
					}
					else{
						parameters= parameters + "@" + test + ",";
					}
				}
				parameters = parameters.replace("\"", "");
				
				parameters = parameters.substring(0, parameters.length()-1);			
				Log("Perform command: " + "cmd.exe mvn test -Dcucumber.options=\"--tags "+parameters +"\" ");		
				
				String[] mvnCmd = { "cmd.exe","/C","mvn test -Dcucumber.options=\"--tags "+parameters +"\" "};
				Process p = Runtime.getRuntime().exec(mvnCmd,null, new File(dir));
				
				StreamGobbler errorGobbler = new  StreamGobbler(p.getErrorStream()); 
				StreamGobbler outputGobbler = new StreamGobbler(p.getInputStream());
				errorGobbler.start();
				outputGobbler.start(); 
				
				if(waitForExit)
				{
					p.waitFor();
				}
				
				Log("Build was finished");
				Log("Finishing portion");
	    		client.finishPortion(id, portion);
	    		Log("Portion was finished");
			}	
    	} while (!StringUtils.isEmpty(portion));
    	
	}
}
