/*
 * Bean for one linear test execution. It holds integer ids of the profile, account and owning
 * project, nullable ids of a configuration and a test cycle, and the browser, priority, test list
 * and category filters as text. The SOAP stub returns it from getTestExecutionById and, as an
 * array, from getTestExecutionsByIp.
 */
package com.dortevan.grs.agent.webclient.loadbalanced;

/**
 * A linear test execution: where, as whom and which tests it runs.
 */
public class TestExecutionsModel {

    private int profileHost;

    private int account;

    private int belongToProject;

    /**
     * Integer, not int, so an execution without a configuration, or without a test cycle below,
     * can hold null rather than 0.
     */
    private Integer configuration;

    private Integer targetTestCycle;

    private String browser;

    /**
     * Axis's bean mapping takes the XML element name from the priroty property, so the accessors,
     * this field and the data sent must all use that exact name.
     */
    private String priroty;

    private String tests;

    private String categoriesExclude;

    private String categoriesInclude;

    public int getProfileHost() {
        return profileHost;
    }

    public void setProfileHost(int profileHost) {
        this.profileHost = profileHost;
    }

    public int getAccount() {
        return account;
    }

    public void setAccount(int account) {
        this.account = account;
    }

    public int getBelongToProject() {
        return belongToProject;
    }

    public void setBelongToProject(int belongToProject) {
        this.belongToProject = belongToProject;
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

    public String getBrowser() {
        return browser;
    }

    public void setBrowser(String browser) {
        this.browser = browser;
    }

    public String getPriroty() {
        return priroty;
    }

    public void setPriroty(String priroty) {
        this.priroty = priroty;
    }

    public String getTests() {
        return tests;
    }

    public void setTests(String tests) {
        this.tests = tests;
    }

    public String getCategoriesExclude() {
        return categoriesExclude;
    }

    public void setCategoriesExclude(String categoriesExclude) {
        this.categoriesExclude = categoriesExclude;
    }

    public String getCategoriesInclude() {
        return categoriesInclude;
    }

    public void setCategoriesInclude(String categoriesInclude) {
        this.categoriesInclude = categoriesInclude;
    }
}
