/*
 * Remote port of the load-balanced execution service, implemented by the locator-made stub and
 * wrapped by the proxy. Every call is a remote invocation and may throw RemoteException.
 */
package com.dortevan.grs.agent.webclient.loadbalanced;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface LoadBalancedExecutionServiceSoap extends Remote {
    public LoadBalancedElement getLoadBalancedElement(int id) throws RemoteException;

    public AccountForTestRunModel getAccount(int id) throws RemoteException;

    public TestCycleModel getTestCycle(int id) throws RemoteException;

    public HostsConfigurationModel getProfile(int id) throws RemoteException;

    public ExecutionConfigurationModel getConfiguration(int id) throws RemoteException;

    /**
     * getPortion is keyed by element id and the agent's IP. finishPortion is keyed by element id
     * and the portion text.
     */
    public String getPortion(int elementId, String ip) throws RemoteException;

    public void finishPortion(int elementId, String portion) throws RemoteException;

    public byte[] getFramework(int id) throws RemoteException;

    public TestExecutionsModel getTestExecutionById(int id) throws RemoteException;

    /**
     * Returns an array of executions selected by IP, project id and a type string.
     */
    public TestExecutionsModel[] getTestExecutionsByIp(String ip, int projectId, String type) throws RemoteException;

    /**
     * The two put methods have the same signature, an id and a text; only the remote operation
     * they name differs.
     */
    public void putTestRunsByREL(int id, String text) throws RemoteException;

    public void putTestRunsByRelLb(int id, String text) throws RemoteException;

    public void startLoadBalanced(int execution) throws RemoteException;

    public String startREL(int executionId) throws RemoteException;

    public ProjectModel getProjectById(int id) throws RemoteException;
}
