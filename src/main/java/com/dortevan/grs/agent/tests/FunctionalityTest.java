/*
 * JUnit tests that call agent code directly. They start a linear run, print helper paths, split a
 * string, kill a process by name, and launch a console test runner through cmd.exe. None of them
 * asserts anything, so each one passes unless an exception escapes.
 */
package com.dortevan.grs.agent.tests;

import com.dortevan.grs.agent.execution.GlobalHelper;
import com.dortevan.grs.agent.helpers.ProcesManager;
import com.dortevan.grs.agent.webclient.loadbalanced.LoadBalancedExecutionService;
import com.dortevan.grs.agent.webserver.AgentWebMethods;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import org.junit.Test;

public class FunctionalityTest {

    LoadBalancedExecutionService service;

    @Test
    public void test() throws IOException {
        AgentWebMethods wmds = new AgentWebMethods();
        // The run is started with a fixed id, so the result depends on that id existing wherever
        // AgentWebMethods sends the request.
        wmds.startLinear(15553);
    }

    @Test
    public void test1() throws IllegalArgumentException, IllegalAccessException, InvocationTargetException {
        System.out.println(GlobalHelper.CreateTempDirectory());
        System.out.println(GlobalHelper.GetNunitPath());
    }

    @Test
    public void BasicTypes() {

        String str = "|";

        // The string holds no "-", so split returns a one-element array holding the whole string.
        // The test therefore prints 1 and then "|".
        String[] arr = str.split("-");

        System.out.println(arr.length);
        System.out.println(arr[0]);
    }

    @Test
    public void ProcessManagerKiller() throws Exception {
        ProcesManager.kill("calc.exe");
    }

    @Test
    public void Executor() throws IllegalArgumentException, IllegalAccessException, InvocationTargetException, IOException, InterruptedException {
        System.out.println(GlobalHelper.GetNunitPath());

        // With "start", cmd.exe opens the runner in a new window and exits, so waitFor returns
        // once cmd.exe ends, not when the tests finish.
        Process p = Runtime.getRuntime().exec("cmd.exe /c start nunit-console.exe /run:CortellisGUITests.DEV_Acceptance.PrimaryCI,CortellisGUITests.DEV_Acceptance.PrimarySI, \"C:\\Users\\testuser\\AppData\\Local\\Temp\\GRS\\cb790540-d09f-47bc-8c8f-3a42da646c78\\CortellisGUITests.dll\"");
        p.waitFor();
    }
}
