/*
 * Bean for a test project: its names, plus the Subversion path and the credentials it is checked
 * out with. The SOAP stub's getProjectById returns it.
 */
package com.dortevan.grs.agent.webclient.loadbalanced;

/**
 * A test project and the Subversion location it is checked out from.
 */
public class ProjectModel {

    /**
     * Separate from displayName; AgentJobsTest expects "Calc" here for project 1 when it reads the
     * project through the proxy.
     */
    private String projectName;

    private String displayName;

    private String svnPath;

    private String svnLogin;

    private String svnPassword;

    public String getProjectName() {
        return projectName;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getSvnPath() {
        return svnPath;
    }

    public void setSvnPath(String svnPath) {
        this.svnPath = svnPath;
    }

    public String getSvnLogin() {
        return svnLogin;
    }

    public void setSvnLogin(String svnLogin) {
        this.svnLogin = svnLogin;
    }

    public String getSvnPassword() {
        return svnPassword;
    }

    public void setSvnPassword(String svnPassword) {
        this.svnPassword = svnPassword;
    }
}
