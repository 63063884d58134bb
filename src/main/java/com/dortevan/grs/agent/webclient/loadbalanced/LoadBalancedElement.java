package com.dortevan.grs.agent.webclient.loadbalanced;

/**
 * A load-balanced execution of a project, shared among the listed machines.
 */
public class LoadBalancedElement {

    private Machine[] machines;

    private int projectId;

    public Machine[] getMachines() {
        return machines;
    }

    public void setMachines(Machine[] machines) {
        this.machines = machines;
    }

    public int getProjectId() {
        return projectId;
    }

    public void setProjectId(int projectId) {
        this.projectId = projectId;
    }
}
