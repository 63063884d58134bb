/*
 * Drives the agent end to end from JUnit. start creates a Subversion repository of the sample
 * projects, publishes ExecutorStandIn with a rewritten data file, points grs.executor.url at it
 * and starts WebServer. Each test then posts SOAP envelopes to the agent and checks the files the
 * test projects write and the lines captured from standard output. The tests run in name order
 * because they share one agent, one repository and its checkouts, and clear resets the captured
 * output and the result files before each test.
 */
package com.dortevan.grs.agent;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dortevan.grs.agent.execution.GlobalHelper;
import com.dortevan.grs.agent.webclient.loadbalanced.LoadBalancedExecutionServiceSoapProxy;
import com.dortevan.grs.agent.webserver.AgentWebMethods;
import com.dortevan.grs.agent.webserver.WebServer;

import executor.ExecutorStandIn;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.rmi.RemoteException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.io.output.TeeOutputStream;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The agent's jobs end to end, its parts joined as WebServer joins them: the agent published on
 * port 3195 and called over SOAP, pointed by grs.executor.url at the executor stand-in, checking
 * the sample projects out of an svn repository made here. The working directory is target/agent
 * (pom.xml). Load-balanced runs need 10.77.0.1 on this machine (the README's test command).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AgentJobsTest {

    /**
     * Port 8095 matches the port passed to ExecutorStandIn.main in start.
     */
    private static final String EXECUTOR = "http://127.0.0.1:8095/nggrs/executor/LoadBalancedExecutionService.asmx";
    /**
     * No test serves port 1, so calls there fail; tests k and l use this address to make the
     * executor unreachable.
     */
    private static final String NO_EXECUTOR = "http://127.0.0.1:1/nggrs/executor/LoadBalancedExecutionService.asmx";
    private static final String DOTNET = "C:/GRSRepo/Calc";
    private static final String DEBUG = DOTNET + "/Calc/bin/Debug/";
    private static final String JAVA = "C:/GRSRepo/CalcSpecs";
    /**
     * Gathers everything printed to System.out after start tees it, including ExecutorStandIn's
     * getPortion and finishPortion lines, because that service runs in this JVM.
     */
    private static final ByteArrayOutputStream output = new ByteArrayOutputStream();
    private static String repository;

    @BeforeClass
    public static void start() throws Exception {
        // Autoflush is on, so each println reaches output at once and count sees lines printed
        // just before an assertion.
        System.setOut(new PrintStream(new TeeOutputStream(System.out, output), true));
        File svn = new File("svn").getAbsoluteFile();
        FileUtils.deleteDirectory(svn);
        FileUtils.deleteDirectory(new File("C:"));
        repository = "file://" + svn;
        // run fails the setup unless the command exits with 0, so svnadmin and svn must be on the
        // path.
        run("svnadmin", "create", svn.getPath());
        File projects = new File(AgentJobsTest.class.getResource("/projects").toURI());
        for (File project : projects.listFiles())
            run("svn", "import", "-q", "-m", "import", project.getPath(), repository + "/" + project.getName());
        // The 2000 files make a checkout of Calc print more lines than a pipe holds, so the
        // agent's checkout can finish only if the child's output is drained.
        importFiles("/Calc/Data");
        File data = new File("executor-data.xml");
        // The @REPO@ markers in the data file become this run's file repository URL before
        // ExecutorStandIn reads the file.
        FileUtils.write(data, IOUtils.toString(AgentJobsTest.class.getResource("/executor-data.xml"), UTF_8).replace("@REPO@", repository), UTF_8);
        ExecutorStandIn.main(new String[] { data.getPath(), "8095" });
        // Set before WebServer starts, so locators created from then on read this address.
        System.setProperty("grs.executor.url", EXECUTOR);
        WebServer.main(new String[0]);
    }

    @Before
    public void clear() {
        output.reset();
        // Removing the result files lets each test see only what its own runs wrote; h also waits
        // for ran.log to appear.
        FileUtils.deleteQuietly(new File(DEBUG + "ran.log"));
        FileUtils.deleteQuietly(new File(JAVA + "/target/tags.log"));
    }

    private static void run(String... command) throws Exception {
        // inheritIO sends the child's output straight to this process's streams, so no pipe can
        // fill, and that output bypasses the captured output.
        assertEquals(0, new ProcessBuilder(command).inheritIO().start().waitFor());
    }

    /** Imports 2000 empty files into the repository's path: svn prints more lines for them than a pipe holds. */
    private static void importFiles(String path) throws Exception {
        File files = new File("files");
        FileUtils.deleteDirectory(files);
        // %060d pads i to 60 digits, so 7 becomes 59 zeros followed by 7, which makes every name
        // long and the import output large.
        for (int i = 0; i < 2000; i++)
            FileUtils.touch(new File(files, String.format("%060d", i)));
        run("svn", "import", "-q", "-m", "import", files.getPath(), repository + path);
    }

    /** Calls the agent's operation over SOAP; parameter names and values alternate. Gives the answer or the fault. */
    private static String call(String operation, String... parameters) throws IOException {
        StringBuilder body = new StringBuilder();
        // Names and values are read two at a time, so an odd count throws
        // ArrayIndexOutOfBoundsException at the last name.
        for (int i = 0; i < parameters.length; i += 2)
            body.append("<" + parameters[i] + ">" + parameters[i + 1] + "</" + parameters[i] + ">");
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:3195/").openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
        connection.getOutputStream().write(("<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body><a:" + operation
                + " xmlns:a=\"http://webserver.agent.grs.dortevan.com/\">" + body + "</a:" + operation + "></s:Body></s:Envelope>").getBytes(UTF_8));
        // A SOAP fault arrives with a non-200 status and its body is on the error stream, so
        // callers can still search it for a faultstring, as h does.
        return IOUtils.toString(connection.getResponseCode() == 200 ? connection.getInputStream() : connection.getErrorStream(), UTF_8);
    }

    private static String read(String path) throws IOException {
        return FileUtils.readFileToString(new File(path), UTF_8);
    }

    private static int count(String line) {
        // split with limit -1 keeps trailing empty pieces, so n matches give n+1 pieces: "aXbX"
        // split on X gives "a", "b" and "", a count of 2; Pattern.quote makes dots and pipes
        // literal.
        return output.toString().split(Pattern.quote(line), -1).length - 1;
    }

    @Test
    public void a_startPublishesTheAgent() throws Exception {
        assertTrue(call("getVersion").contains("<return>0.1</return>"));
        assertTrue(call("ping").contains("<return>true</return>"));
    }

    @Test(timeout = 120000)
    public void b_linearDotNetChecksOutBuildsConfiguresAndRunsTheExecutionsTests() throws Exception {
        // call returns only when startLinear answers, which comes after the run ends, so the files
        // below are complete by then.
        call("startLinear", "id", "1");
        assertTrue(output.toString().contains("SVN checkout proceeding"));
        assertEquals("Adds\nSubtracts\n", read(DEBUG + "ran.log"));
        assertEquals("<configuration/>", read(DEBUG + "App.config"));
        // The password is XML-escaped in the written file, so <, & and > appear as &lt;, &amp; and
        // &gt;.
        assertEquals("<?xml version=\"1.0\" encoding=\"utf-8\" ?>\n<GRSConfiguration>\n<url>http://app.test/</url>\n<backdoor>False</backdoor>\n"
                + "<login>tester</login>\n<password>&lt;pass&amp;1&gt;</password>\n<profile>QA</profile>\n<browser>firefox</browser>\n"
                + "<targetTestCycle>Sprint 1</targetTestCycle>\n<task>1</task>\n</GRSConfiguration>", read(DEBUG + "GRS_Configuration.xml"));
    }

    @Test(timeout = 120000)
    public void c_linearDotNetUpdatesAndRunsTheIncludedCategoryWithoutTestCycle() throws Exception {
        // The files newly imported under Calc/Notes change the repository, and the checkout picks
        // them up as a Notes directory.
        importFiles("/Calc/Notes");
        call("startLinear", "id", "3");
        assertTrue(new File(DOTNET + "/Notes").isDirectory());
        assertEquals("Slow\n", read(DEBUG + "ran.log"));
        assertTrue(read(DEBUG + "GRS_Configuration.xml").contains("<targetTestCycle></targetTestCycle>\n<task>3</task>"));
    }

    @Test
    public void d_linearDotNetRunArgumentCarriesThePriorities() throws Exception {
        call("startLinear", "id", "4");
        // Each selected test carries the priorities as quoted arguments, the tests are joined by
        // commas, and the quoted dll path follows.
        assertTrue(output.toString().contains("NUnit parameters: /run:Calc.CalcTests.Adds(\"P1\",\"P2\"),Calc.CalcTests.Subtracts(\"P1\",\"P2\"), \"" + DEBUG + "Calc.dll\" "));
    }

    @Test
    public void e_linearMavenProjectRunsTheTestsAndPrioritiesAsTags() throws Exception {
        call("startLinear", "id", "2");
        // Each test becomes a tag followed by its priority tag, and the tests are joined with
        // commas after --tags; TagsTest records the line.
        assertEquals("--tags @Adds @P1,@Subtracts @P1\n", read(JAVA + "/target/tags.log"));
        assertEquals("<configuration/>", read(JAVA + "/App.config"));
        assertTrue(read(JAVA + "/GRS_Configuration.xml").contains("<browser>firefox</browser>\n<targetTestCycle></targetTestCycle>\n<task>2</task>"));
        // The second run appends to tags.log, since clear runs only before each test, so only the
        // new last line is checked.
        call("startLinear", "id", "7");
        assertTrue(read(JAVA + "/target/tags.log").endsWith("\n--tags @Multiplies\n"));
    }

    @Test(timeout = 120000)
    public void f_loadBalancedDotNetRunsAndFinishesEachPortionOnce() throws Exception {
        call("startLoadbalanced", "id", "1");
        assertEquals("Adds\nSubtracts\n", read(DEBUG + "ran.log"));
        // Three requests for two portions: the third answers empty, and the agent asks no more
        // during this run.
        assertEquals(3, count("getPortion 1 10.77.0.1 -> "));
        // The count must be exactly 1, so reporting the same portion as finished twice fails the
        // test.
        assertEquals(1, count("finishPortion 1 Calc.CalcTests.Adds|Calc.CalcTests.Slow\n"));
        assertEquals(1, count("finishPortion 1 Calc.CalcTests.Subtracts\n"));
        assertEquals("<configuration/>", read(DEBUG + "App.config"));
        assertTrue(read(DEBUG + "GRS_Configuration.xml").contains("<browser>chrome</browser>\n<targetTestCycle>Sprint 1</targetTestCycle>"));
        call("startLoadbalanced", "id", "6");
        assertTrue(output.toString().contains("NUnit parameters: /run:Calc.CalcTests.Adds(\"P1\"),Calc.CalcTests.Subtracts(\"P1\"), \"" + DEBUG + "Calc.dll\" "));
    }

    @Test(timeout = 120000)
    public void g_loadBalancedMavenProjectRunsEachPortionAsTags() throws Exception {
        call("startLoadbalanced", "id", "2");
        // TagsTest writes one line per mvn test run, so two lines show that each portion ran
        // separately.
        assertEquals("--tags @Adds,@Subtracts\n--tags @Multiplies\n", read(JAVA + "/target/tags.log"));
        assertEquals(1, count("finishPortion 2 Multiplies\n"));
        assertTrue(read(JAVA + "/GRS_Configuration.xml").contains("<browser>chrome</browser>"));
    }

    @Test(timeout = 180000)
    public void h_pingStopAndKillWhileTheConsoleRuns() throws Exception {
        // Each row holds an operation name followed by its parameter pairs: one round ends the run
        // with stop, the other kills nunit-console.exe.
        String[][] endings = { { "stop" }, { "executeCustomCommand", "command", "kill", "params", "nunit-console.exe" } };
        for (String[] ending : endings) {
            // startLinear blocks for the whole run, so it is called on another thread while this
            // thread ends the run.
            FutureTask<String> run = new FutureTask<>(() -> call("startLinear", "id", "5"));
            new Thread(run).start();
            // Waiting for ran.log makes sure the tests are under way before ping must report
            // false, meaning busy.
            while (!new File(DEBUG + "ran.log").exists())
                Thread.sleep(200);
            assertTrue(call("ping").contains("<return>false</return>"));
            String answer = call(ending[0], java.util.Arrays.copyOfRange(ending, 1, ending.length));
            // The run must return within 30 seconds of being ended; otherwise get throws
            // TimeoutException.
            run.get(30, TimeUnit.SECONDS);
            assertTrue(call("ping").contains("<return>true</return>"));
            assertTrue(ending.length == 1 || answer.contains("<return>success</return>"));
            // Removed so that the wait in the next round sees a fresh ran.log.
            FileUtils.deleteQuietly(new File(DEBUG + "ran.log"));
        }
        // An unsupported command comes back as a SOAP fault, which call reads from the error
        // stream.
        assertTrue(call("executeCustomCommand", "command", "reboot", "params", "now").contains("<faultstring>Command 'reboot' is not supported"));
    }

    @Test
    public void j_reportIdsReachTheExecutorAndAreRemoved() throws Exception {
        File report = new File(System.getProperty("java.io.tmpdir") + "\\GRSReportIds", "report1");
        FileUtils.write(report, "", UTF_8);
        // arg1 true reports through putTestRunsByRelLb and false through putTestRunsByREL, as the
        // counts below show; both calls must answer true.
        assertTrue(call("getLastReportIdsLb", "arg0", "7", "arg1", "true").contains("<return>true</return>"));
        assertTrue(call("getLastReportIdsLb", "arg0", "8", "arg1", "false").contains("<return>true</return>"));
        assertEquals(1, count("putTestRunsByRelLb 7 " + report.getCanonicalPath() + "\n"));
        assertEquals(1, count("putTestRunsByREL 8 " + report.getCanonicalPath() + "\n"));
        call("removeLastReports");
        assertFalse(report.getParentFile().exists());
    }

    @Test
    public void k_reportIdsAnswerFalseWhenTheExecutorIsDown() throws Exception {
        // getLastReportIdsLb must answer false, not throw, when the executor cannot be reached;
        // the finally restores the address for the tests that follow.
        System.setProperty("grs.executor.url", NO_EXECUTOR);
        try {
            assertFalse(new AgentWebMethods().getLastReportIdsLb(7, true));
        } finally {
            System.setProperty("grs.executor.url", EXECUTOR);
        }
    }

    @Test
    public void l_proxyCallsTheEndpointItIsGiven() throws Exception {
        LoadBalancedExecutionServiceSoapProxy proxy = new LoadBalancedExecutionServiceSoapProxy();
        // setEndpoint changes where the next call goes, so the first call must throw
        // RemoteException and the call after repointing must reach ExecutorStandIn.
        proxy.setEndpoint(NO_EXECUTOR);
        try {
            proxy.getProjectById(1);
            fail("the executor is not at that endpoint");
        } catch (RemoteException expected) {
        }
        proxy.setEndpoint(EXECUTOR);
        assertEquals("Calc", proxy.getProjectById(1).getProjectName());
    }

    @Test
    public void m_nunitPathFromTheRegistryAndTempDirectory() throws Exception {
        assertEquals("/usr/lib/nunit/nunit-console.exe", GlobalHelper.GetNunitPath());
        // The temporary directory must already exist when CreateTempDirectory returns its path.
        assertTrue(new File(GlobalHelper.CreateTempDirectory()).isDirectory());
    }
}
