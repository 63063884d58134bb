/*
 * Starts the agent by publishing its SOAP operations on port 3195 of all network interfaces.
 */
package com.dortevan.grs.agent.webserver;

import java.net.InetAddress;

import javax.xml.ws.Endpoint;

public class WebServer {

    public static void main(String[] args) throws Exception {
        AgentWebMethods methods = new AgentWebMethods();
        Endpoint.publish("http://0.0.0.0:3195/", methods);

        // Prints one local address, though the endpoint listens on every interface.
        System.out.println("GRS Agent service is ready: " + InetAddress.getLocalHost().getHostAddress() + ":3195");
        System.out.println("Version: " + methods.getVersion());
    }

}
