/*
 * Bean for a profile's application address and environment name, returned by the SOAP stub's
 * getProfile; Axis's bean deserializer fills it through these setters.
 */
package com.dortevan.grs.agent.webclient.loadbalanced;

/**
 * A profile: the application under test and its environment.
 */
public class HostsConfigurationModel {

    private String applicationURL;

    private String environmentName;

    public String getApplicationURL() {
        return applicationURL;
    }

    public void setApplicationURL(String applicationURL) {
        this.applicationURL = applicationURL;
    }

    public String getEnvironmentName() {
        return environmentName;
    }

    public void setEnvironmentName(String environmentName) {
        this.environmentName = environmentName;
    }
}
