/*
 * JAX-RPC service interface. It exposes the configured SOAP address and returns the port, either
 * at that address or at a URL the caller supplies.
 */
package com.dortevan.grs.agent.webclient.loadbalanced;

import java.net.URL;

import javax.xml.rpc.Service;
import javax.xml.rpc.ServiceException;

public interface LoadBalancedExecutionService extends Service {
    public String getLoadBalancedExecutionServiceSoapAddress();

    public LoadBalancedExecutionServiceSoap getLoadBalancedExecutionServiceSoap() throws ServiceException;

    public LoadBalancedExecutionServiceSoap getLoadBalancedExecutionServiceSoap(URL portAddress) throws ServiceException;
}
