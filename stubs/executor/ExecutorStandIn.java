/*
 * Stand-in for the test-management server's executor service (LoadBalancedExecutionService.asmx).
 * That server commands other machines and is not rebuilt here: this plain stand-in serves only the
 * operations the agent calls, in LoadBalancedExecutionServiceSoapStub's wire format, from the
 * records of an XML data file keyed by id (see sample-data.xml). An unknown id answers null.
 * Start: java -cp 'target/test-classes:target/classes:target/lib/*' executor.ExecutorStandIn <data.xml> <port>
 */
package executor;

import com.dortevan.grs.agent.webclient.loadbalanced.AccountForTestRunModel;
import com.dortevan.grs.agent.webclient.loadbalanced.ExecutionConfigurationModel;
import com.dortevan.grs.agent.webclient.loadbalanced.HostsConfigurationModel;
import com.dortevan.grs.agent.webclient.loadbalanced.LoadBalancedElement;
import com.dortevan.grs.agent.webclient.loadbalanced.LoadBalancedExecutionServiceSoapStub;
import com.dortevan.grs.agent.webclient.loadbalanced.ProjectModel;
import com.dortevan.grs.agent.webclient.loadbalanced.TestCycleModel;
import com.dortevan.grs.agent.webclient.loadbalanced.TestExecutionsModel;

import java.io.File;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;

import javax.jws.WebParam;
import javax.jws.WebService;
import javax.xml.bind.JAXB;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.ws.Endpoint;

@WebService(serviceName = "LoadBalancedExecutionService", targetNamespace = LoadBalancedExecutionServiceSoapStub.NAMESPACE)
public class ExecutorStandIn {

    /** What the server holds under one id; a load-balanced element's portions are handed out in order. */
    public static class Entry {
        @XmlAttribute
        public int id;
        public TestExecutionsModel execution;
        public LoadBalancedElement element;
        public ProjectModel project;
        public HostsConfigurationModel profile;
        public AccountForTestRunModel account;
        public ExecutionConfigurationModel configuration;
        public TestCycleModel testCycle;
        @XmlElement(name = "portion")
        public List<String> portions = new ArrayList<>();
    }

    @XmlRootElement(name = "executor")
    public static class Data {
        @XmlElement(name = "entry")
        public List<Entry> entries = new ArrayList<>();
    }

    private final List<Entry> entries;

    private final Map<Integer, Deque<String>> portionsLeft = new HashMap<>();

    public ExecutorStandIn(File data) {
        entries = JAXB.unmarshal(data, Data.class).entries;
        for (Entry entry : entries)
            portionsLeft.computeIfAbsent(entry.id, id -> new ArrayDeque<>()).addAll(entry.portions);
    }

    private <T> T find(int id, Function<Entry, T> record) {
        return entries.stream().filter(entry -> entry.id == id).map(record).filter(Objects::nonNull).findFirst().orElse(null);
    }

    public TestExecutionsModel getTestExecutionById(@WebParam(name = "id") int id) {
        return find(id, entry -> entry.execution);
    }

    public LoadBalancedElement getLoadBalancedElement(@WebParam(name = "id") int id) {
        return find(id, entry -> entry.element);
    }

    public ProjectModel getProjectById(@WebParam(name = "id") int id) {
        return find(id, entry -> entry.project);
    }

    public HostsConfigurationModel getProfile(@WebParam(name = "id") int id) {
        return find(id, entry -> entry.profile);
    }

    public AccountForTestRunModel getAccount(@WebParam(name = "id") int id) {
        return find(id, entry -> entry.account);
    }

    public ExecutionConfigurationModel getConfiguration(@WebParam(name = "id") int id) {
        return find(id, entry -> entry.configuration);
    }

    public TestCycleModel getTestCycle(@WebParam(name = "id") int id) {
        return find(id, entry -> entry.testCycle);
    }

    /** Hands out the element's portions in order, each once, then an empty answer. */
    public synchronized String getPortion(@WebParam(name = "elementId") int elementId, @WebParam(name = "ip") String ip) {
        Deque<String> left = portionsLeft.get(elementId);
        String portion = left == null || left.isEmpty() ? "" : left.poll();
        System.out.println("getPortion " + elementId + " " + ip + " -> " + portion);
        return portion;
    }

    public void finishPortion(@WebParam(name = "elementId") int elementId, @WebParam(name = "portion") String portion) {
        System.out.println("finishPortion " + elementId + " " + portion);
    }

    public void putTestRunsByREL(@WebParam(name = "id") int id, @WebParam(name = "text") String text) {
        System.out.println("putTestRunsByREL " + id + " " + text);
    }

    public void putTestRunsByRelLb(@WebParam(name = "id") int id, @WebParam(name = "text") String text) {
        System.out.println("putTestRunsByRelLb " + id + " " + text);
    }

    public static void main(String[] args) {
        String address = "http://127.0.0.1:" + args[1] + "/nggrs/executor/LoadBalancedExecutionService.asmx";
        Endpoint.publish(address, new ExecutorStandIn(new File(args[0])));
        System.out.println("Executor stand-in is ready: " + address);
    }
}
