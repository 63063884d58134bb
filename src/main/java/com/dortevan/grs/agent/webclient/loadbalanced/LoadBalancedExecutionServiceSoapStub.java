/*
 * Sends the executor service's operations as SOAP requests with Apache Axis. Each public method
 * passes its operation name, its return class and alternating parameter names and values to
 * invoke. invoke builds a new Call on the shared service for every request, targets the endpoint
 * stored by the constructor, registers the bean models and declares each argument's XML type. The
 * static block runs once, at class load, and registers the mapping that lets LoadBalancedElement's
 * machines arrive as repeated elements.
 */
package com.dortevan.grs.agent.webclient.loadbalanced;

import java.net.URL;
import java.rmi.RemoteException;

import javax.xml.namespace.QName;
import javax.xml.rpc.ParameterMode;
import javax.xml.rpc.ServiceException;

import org.apache.axis.AxisFault;
import org.apache.axis.client.Call;
import org.apache.axis.client.Service;
import org.apache.axis.constants.Style;
import org.apache.axis.constants.Use;
import org.apache.axis.description.ElementDesc;
import org.apache.axis.description.TypeDesc;
import org.apache.axis.encoding.XMLType;
import org.apache.axis.encoding.ser.BeanDeserializerFactory;
import org.apache.axis.encoding.ser.BeanSerializerFactory;

/**
 * Axis client of the executor service. Every operation is a document/literal wrapped SOAP call to
 * the stub's endpoint; a transport or server failure comes back as an AxisFault.
 */
public class LoadBalancedExecutionServiceSoapStub extends org.apache.axis.client.Stub implements LoadBalancedExecutionServiceSoap {

    /**
     * Namespace of every operation and bean type name; ExecutorStandIn is published under this
     * same constant, so both sides agree on element names.
     */
    public static final String NAMESPACE = "http://tempuri.org/";

    /**
     * Each class is registered under a QName built from its simple name, so renaming one of these
     * classes changes the XML type name used on the wire.
     */
    private static final Class<?>[] MODELS = { TestExecutionsModel.class, LoadBalancedElement.class, Machine.class, ProjectModel.class,
            HostsConfigurationModel.class, AccountForTestRunModel.class, ExecutionConfigurationModel.class, TestCycleModel.class };

    static {
        // an element's machines come as repeated <machines> elements, not as a SOAP array
        ElementDesc machines = new ElementDesc();
        machines.setFieldName("machines");
        machines.setXmlName(new QName("", "machines"));
        machines.setXmlType(new QName(NAMESPACE, "Machine"));
        machines.setMaxOccursUnbounded(true);
        TypeDesc element = new TypeDesc(LoadBalancedElement.class);
        element.addFieldDesc(machines);
        // Registered in the static block, so the description is in place before the first invoke
        // maps a LoadBalancedElement.
        TypeDesc.registerTypeDescForClass(LoadBalancedElement.class, element);
    }

    /**
     * Without a service the stub makes an Axis service of its own.
     */
    public LoadBalancedExecutionServiceSoapStub(URL endpointURL, javax.xml.rpc.Service service) throws AxisFault {
        // invoke reads cachedEndpoint on every call, so this URL is where each operation goes.
        super.cachedEndpoint = endpointURL;
        super.service = service != null ? service : new Service();
    }

    /**
     * Calls the operation on the current endpoint; parameter names and values alternate in
     * namesAndValues, each value an int or a String.
     */
    private Object invoke(String operation, Class<?> returnClass, Object... namesAndValues) throws RemoteException {
        Call call;
        try {
            call = (Call) service.createCall();
        } catch (ServiceException e) {
            // makeFault wraps the ServiceException in an AxisFault, which is a RemoteException, so
            // callers handle a single failure type.
            throw AxisFault.makeFault(e);
        }
        call.setTargetEndpointAddress(cachedEndpoint);
        // Wrapped literal style sends the parameters as child elements of one element named after
        // the operation, the form a JAX-WS endpoint such as ExecutorStandIn expects by default.
        call.setOperationStyle(Style.WRAPPED);
        call.setOperationUse(Use.LITERAL);
        call.setOperationName(new QName(NAMESPACE, operation));
        // The mappings are added to each new Call, because a Call starts without them and could
        // not otherwise read or write the bean models.
        for (Class<?> model : MODELS)
            call.registerTypeMapping(model, new QName(NAMESPACE, model.getSimpleName()), BeanSerializerFactory.class, BeanDeserializerFactory.class);
        // Half the varargs length, rounded down: getPortion's ("elementId", 1, "ip", "a") gives
        // two values, 1 and "a"; with an odd count the trailing name is dropped.
        Object[] values = new Object[namesAndValues.length / 2];
        for (int i = 0; i < values.length; i++) {
            values[i] = namesAndValues[2 * i + 1];
            // The XML type follows the value alone: an Integer is declared xsd:int, and anything
            // else, including a null String, is declared xsd:string.
            call.addParameter((String) namesAndValues[2 * i], values[i] instanceof Integer ? XMLType.XSD_INT : XMLType.XSD_STRING, ParameterMode.IN);
        }
        if (returnClass == void.class)
            call.setReturnType(XMLType.AXIS_VOID);
        else
            call.setReturnClass(returnClass);
        // Axis converts the answer to returnClass, and each operation casts to that same class; a
        // null answer, such as ExecutorStandIn gives for an unknown id, casts to null.
        return call.invoke(values);
    }

    @Override
    public LoadBalancedElement getLoadBalancedElement(int id) throws RemoteException {
        return (LoadBalancedElement) invoke("getLoadBalancedElement", LoadBalancedElement.class, "id", id);
    }

    @Override
    public AccountForTestRunModel getAccount(int id) throws RemoteException {
        return (AccountForTestRunModel) invoke("getAccount", AccountForTestRunModel.class, "id", id);
    }

    @Override
    public TestCycleModel getTestCycle(int id) throws RemoteException {
        return (TestCycleModel) invoke("getTestCycle", TestCycleModel.class, "id", id);
    }

    @Override
    public HostsConfigurationModel getProfile(int id) throws RemoteException {
        return (HostsConfigurationModel) invoke("getProfile", HostsConfigurationModel.class, "id", id);
    }

    @Override
    public ExecutionConfigurationModel getConfiguration(int id) throws RemoteException {
        return (ExecutionConfigurationModel) invoke("getConfiguration", ExecutionConfigurationModel.class, "id", id);
    }

    @Override
    public String getPortion(int elementId, String ip) throws RemoteException {
        // ExecutorStandIn answers an empty string once the element's portions are used up;
        // AgentJobsTest expects three calls for its two portions.
        return (String) invoke("getPortion", String.class, "elementId", elementId, "ip", ip);
    }

    @Override
    public void finishPortion(int elementId, String portion) throws RemoteException {
        invoke("finishPortion", void.class, "elementId", elementId, "portion", portion);
    }

    @Override
    public byte[] getFramework(int id) throws RemoteException {
        return (byte[]) invoke("getFramework", byte[].class, "id", id);
    }

    @Override
    public TestExecutionsModel getTestExecutionById(int id) throws RemoteException {
        return (TestExecutionsModel) invoke("getTestExecutionById", TestExecutionsModel.class, "id", id);
    }

    @Override
    public TestExecutionsModel[] getTestExecutionsByIp(String ip, int projectId, String type) throws RemoteException {
        return (TestExecutionsModel[]) invoke("getTestExecutionsByIp", TestExecutionsModel[].class, "ip", ip, "projectId", projectId, "type", type);
    }

    @Override
    public void putTestRunsByREL(int id, String text) throws RemoteException {
        invoke("putTestRunsByREL", void.class, "id", id, "text", text);
    }

    @Override
    public void putTestRunsByRelLb(int id, String text) throws RemoteException {
        invoke("putTestRunsByRelLb", void.class, "id", id, "text", text);
    }

    @Override
    public void startLoadBalanced(int execution) throws RemoteException {
        invoke("startLoadBalanced", void.class, "execution", execution);
    }

    @Override
    public String startREL(int executionId) throws RemoteException {
        return (String) invoke("startREL", String.class, "executionId", executionId);
    }

    @Override
    public ProjectModel getProjectById(int id) throws RemoteException {
        return (ProjectModel) invoke("getProjectById", ProjectModel.class, "id", id);
    }
}
