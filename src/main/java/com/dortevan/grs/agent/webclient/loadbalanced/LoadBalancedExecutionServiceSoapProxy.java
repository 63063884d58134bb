/*
 * Lets callers use the locator-created port as the service while controlling its endpoint.
 * Initialisation builds the port through LoadBalancedExecutionServiceLocator. If an endpoint is
 * known, it is written into the stub's endpoint-address property; otherwise the stub's own address
 * is read back into _endpoint. Every service method first rebuilds the port when it is null and
 * then delegates unchanged. The two fields are the only shared state, and setEndpoint keeps them
 * consistent.
 */
package com.dortevan.grs.agent.webclient.loadbalanced;

import java.rmi.RemoteException;

import javax.xml.rpc.ServiceException;
import javax.xml.rpc.Stub;

public class LoadBalancedExecutionServiceSoapProxy implements LoadBalancedExecutionServiceSoap {

    /**
     * Null means no address has been chosen yet. After a successful initialisation it holds the
     * address the stub actually uses.
     */
    private String _endpoint = null;
    /**
     * Stays null while the locator fails, and every delegating method retries initialisation
     * before using it.
     */
    private LoadBalancedExecutionServiceSoap loadBalancedExecutionServiceSoap = null;

    public LoadBalancedExecutionServiceSoapProxy() {

        _initLoadBalancedExecutionServiceSoapProxy();
    }

    public LoadBalancedExecutionServiceSoapProxy(String endpoint) {

        _endpoint = endpoint;
        _initLoadBalancedExecutionServiceSoapProxy();
    }

    private void _initLoadBalancedExecutionServiceSoapProxy() {

        // The port must exist before its address property can be set or read. A ServiceException
        // is dropped here, leaving both fields as they were, so the failure only shows on the next
        // use of the port.
        try {
            loadBalancedExecutionServiceSoap = new LoadBalancedExecutionServiceLocator().getLoadBalancedExecutionServiceSoap();
            if (loadBalancedExecutionServiceSoap != null) {
                // A non-null _endpoint wins over the locator's default address, which is how the
                // String constructor and an earlier setEndpoint take effect.
                if (_endpoint != null)
                    ((Stub) loadBalancedExecutionServiceSoap)._setProperty("javax.xml.rpc.service.endpoint.address", _endpoint);
                else
                    _endpoint = (String) ((Stub) loadBalancedExecutionServiceSoap)._getProperty("javax.xml.rpc.service.endpoint.address");
            }
        } catch (ServiceException serviceException) {
        }
    }

    public String getEndpoint() {

        return _endpoint;
    }

    /**
     * If this is called while the port is still null, only _endpoint is stored. The next lazy
     * initialisation then applies it because _endpoint is non-null. For example, setEndpoint("u")
     * before a successful init still leads to "u" being used.
     */
    public void setEndpoint(String endpoint) {

        _endpoint = endpoint;
        if (loadBalancedExecutionServiceSoap != null)
            ((Stub) loadBalancedExecutionServiceSoap)._setProperty("javax.xml.rpc.service.endpoint.address", _endpoint);
    }

    /**
     * May still return null when initialisation fails again.
     */
    public LoadBalancedExecutionServiceSoap getLoadBalancedExecutionServiceSoap() {

        if (loadBalancedExecutionServiceSoap == null)
            _initLoadBalancedExecutionServiceSoapProxy();
        return loadBalancedExecutionServiceSoap;
    }

    /**
     * Each delegating method follows the same pattern. For example, getLoadBalancedElement(5) with
     * a null port first runs initialisation, then forwards 5 to the stub. If initialisation still
     * yields null, the forwarded call throws NullPointerException rather than RemoteException.
     */
    @Override
    public LoadBalancedElement getLoadBalancedElement(int id) throws RemoteException {

        if (loadBalancedExecutionServiceSoap == null)
            _initLoadBalancedExecutionServiceSoapProxy();
        return loadBalancedExecutionServiceSoap.getLoadBalancedElement(id);
    }

    @Override
    public AccountForTestRunModel getAccount(int id) throws RemoteException {

        if (loadBalancedExecutionServiceSoap == null)
            _initLoadBalancedExecutionServiceSoapProxy();
        return loadBalancedExecutionServiceSoap.getAccount(id);
    }

    @Override
    public TestCycleModel getTestCycle(int id) throws RemoteException {

        if (loadBalancedExecutionServiceSoap == null)
            _initLoadBalancedExecutionServiceSoapProxy();
        return loadBalancedExecutionServiceSoap.getTestCycle(id);
    }

    @Override
    public HostsConfigurationModel getProfile(int id) throws RemoteException {

        if (loadBalancedExecutionServiceSoap == null)
            _initLoadBalancedExecutionServiceSoapProxy();
        return loadBalancedExecutionServiceSoap.getProfile(id);
    }

    @Override
    public ExecutionConfigurationModel getConfiguration(int id) throws RemoteException {

        if (loadBalancedExecutionServiceSoap == null)
            _initLoadBalancedExecutionServiceSoapProxy();
        return loadBalancedExecutionServiceSoap.getConfiguration(id);
    }

    @Override
    public String getPortion(int elementId, String ip) throws RemoteException {

        if (loadBalancedExecutionServiceSoap == null)
            _initLoadBalancedExecutionServiceSoapProxy();
        return loadBalancedExecutionServiceSoap.getPortion(elementId, ip);
    }

    @Override
    public void finishPortion(int elementId, String portion) throws RemoteException {

        if (loadBalancedExecutionServiceSoap == null)
            _initLoadBalancedExecutionServiceSoapProxy();
        loadBalancedExecutionServiceSoap.finishPortion(elementId, portion);
    }

    /**
     * The bytes are returned exactly as the stub delivers them; the proxy does not copy or inspect
     * them.
     */
    @Override
    public byte[] getFramework(int id) throws RemoteException {

        if (loadBalancedExecutionServiceSoap == null)
            _initLoadBalancedExecutionServiceSoapProxy();
        return loadBalancedExecutionServiceSoap.getFramework(id);
    }

    @Override
    public TestExecutionsModel getTestExecutionById(int id) throws RemoteException {

        if (loadBalancedExecutionServiceSoap == null)
            _initLoadBalancedExecutionServiceSoapProxy();
        return loadBalancedExecutionServiceSoap.getTestExecutionById(id);
    }

    /**
     * The array from the stub is passed straight through, including a null or empty result.
     */
    @Override
    public TestExecutionsModel[] getTestExecutionsByIp(String ip, int projectId, String type) throws RemoteException {

        if (loadBalancedExecutionServiceSoap == null)
            _initLoadBalancedExecutionServiceSoapProxy();
        return loadBalancedExecutionServiceSoap.getTestExecutionsByIp(ip, projectId, type);
    }

    @Override
    public void putTestRunsByREL(int id, String text) throws RemoteException {

        if (loadBalancedExecutionServiceSoap == null)
            _initLoadBalancedExecutionServiceSoapProxy();
        loadBalancedExecutionServiceSoap.putTestRunsByREL(id, text);
    }

    @Override
    public void putTestRunsByRelLb(int id, String text) throws RemoteException {

        if (loadBalancedExecutionServiceSoap == null)
            _initLoadBalancedExecutionServiceSoapProxy();
        loadBalancedExecutionServiceSoap.putTestRunsByRelLb(id, text);
    }

    @Override
    public void startLoadBalanced(int execution) throws RemoteException {

        if (loadBalancedExecutionServiceSoap == null)
            _initLoadBalancedExecutionServiceSoapProxy();
        loadBalancedExecutionServiceSoap.startLoadBalanced(execution);
    }

    @Override
    public String startREL(int executionId) throws RemoteException {

        if (loadBalancedExecutionServiceSoap == null)
            _initLoadBalancedExecutionServiceSoapProxy();
        return loadBalancedExecutionServiceSoap.startREL(executionId);
    }

    @Override
    public ProjectModel getProjectById(int id) throws RemoteException {

        if (loadBalancedExecutionServiceSoap == null)
            _initLoadBalancedExecutionServiceSoapProxy();
        return loadBalancedExecutionServiceSoap.getProjectById(id);
    }
}
