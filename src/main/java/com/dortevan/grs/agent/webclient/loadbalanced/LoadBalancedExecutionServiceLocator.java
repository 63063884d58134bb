/*
 * Hands out SOAP clients of the executor service. The no-argument getter aims at the address read
 * from the grs.executor.url system property. The URL overload builds a
 * LoadBalancedExecutionServiceSoapStub that uses this locator as its Axis service.
 */
package com.dortevan.grs.agent.webclient.loadbalanced;

import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.rpc.ServiceException;

import org.apache.axis.AxisFault;

/**
 * Gives the executor service's SOAP stub, at the address that the grs.executor.url setting names
 * or at a given URL.
 */
public class LoadBalancedExecutionServiceLocator extends org.apache.axis.client.Service implements LoadBalancedExecutionService {

    /**
     * Read once, when each locator is constructed, so changing the property later reaches only
     * locators created after the change.
     */
    private final String address = System.getProperty("grs.executor.url", "http://executor.example/nggrs/executor/LoadBalancedExecutionService.asmx");

    @Override
    public String getLoadBalancedExecutionServiceSoapAddress() {
        return address;
    }

    @Override
    public LoadBalancedExecutionServiceSoap getLoadBalancedExecutionServiceSoap() throws ServiceException {
        try {
            return getLoadBalancedExecutionServiceSoap(new URL(address));
        } catch (MalformedURLException e) {
            throw new ServiceException(e);
        }
    }

    @Override
    public LoadBalancedExecutionServiceSoap getLoadBalancedExecutionServiceSoap(URL portAddress) throws ServiceException {
        try {
            return new LoadBalancedExecutionServiceSoapStub(portAddress, this);
        } catch (AxisFault e) {
            throw new ServiceException(e);
        }
    }
}
