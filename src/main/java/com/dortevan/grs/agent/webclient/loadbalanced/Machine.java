/*
 * Bean for one machine's part in a load-balanced element: the ip it is listed under, its browser,
 * its priority and include and exclude filters as text, and integer ids of a profile, an account,
 * a configuration and a test cycle.
 */
package com.dortevan.grs.agent.webclient.loadbalanced;

/**
 * A machine of a load-balanced element, with the settings it runs its portions with.
 */
public class Machine {

    private String ip;

    private String browser;

    private String priority;

    private String exclude;

    private String include;

    /**
     * A primitive int, so a missing profile or account element leaves 0 rather than null.
     */
    private int profile;

    private int account;

    /**
     * Integer rather than int, so an absent configuration stays null and can be told apart from id
     * 0; targetTestCycle works the same way.
     */
    private Integer configuration;

    private Integer targetTestCycle;

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getBrowser() {
        return browser;
    }

    public void setBrowser(String browser) {
        this.browser = browser;
    }

    public String getPriority() {
        return priority;
    }

    public void setPriority(String priority) {
        this.priority = priority;
    }

    public String getExclude() {
        return exclude;
    }

    public void setExclude(String exclude) {
        this.exclude = exclude;
    }

    public String getInclude() {
        return include;
    }

    public void setInclude(String include) {
        this.include = include;
    }

    public int getProfile() {
        return profile;
    }

    public void setProfile(int profile) {
        this.profile = profile;
    }

    public int getAccount() {
        return account;
    }

    public void setAccount(int account) {
        this.account = account;
    }

    public Integer getConfiguration() {
        return configuration;
    }

    public void setConfiguration(Integer configuration) {
        this.configuration = configuration;
    }

    public Integer getTargetTestCycle() {
        return targetTestCycle;
    }

    public void setTargetTestCycle(Integer targetTestCycle) {
        this.targetTestCycle = targetTestCycle;
    }
}
