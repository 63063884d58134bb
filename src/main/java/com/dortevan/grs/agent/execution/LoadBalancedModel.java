/*
 * Runs this agent's share of a load-balanced execution. Start fetches the element by id through
 * the SOAP stub, then uses FindMachine to pick the listed machine whose IP equals this agent's.
 * Only when such a machine exists does it fetch the project, update its checkout through
 * GlobalHelper, and launch either a Java or a .NET run. An agent not among the element's machines
 * only logs and returns.
 */
package com.dortevan.grs.agent.execution;

import com.dortevan.grs.agent.webclient.loadbalanced.LoadBalancedElement;
import com.dortevan.grs.agent.webclient.loadbalanced.LoadBalancedExecutionServiceSoapStub;
import com.dortevan.grs.agent.webclient.loadbalanced.Machine;
import com.dortevan.grs.agent.webclient.loadbalanced.ProjectModel;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

public class LoadBalancedModel {

    private LoadBalancedExecutionServiceSoapStub client;

    /**
     * The stub is stored as given and used for every remote call that Start makes.
     */
    public LoadBalancedModel(LoadBalancedExecutionServiceSoapStub client) {

        this.client = client;
    }

    public void Start(int id) throws IOException, IllegalArgumentException, IllegalAccessException, InvocationTargetException, InterruptedException {
        LoadBalancedElement element = client.getLoadBalancedElement(id);
        Machine myMachine = FindMachine(element);
        GlobalHelper.Log("myMachine is null: " + (myMachine == null));
        if (myMachine != null) {
        GlobalHelper.Log("Starting loadbalanced execution.");
            ProjectModel project = client.getProjectById(element.getProjectId());
            String dir = GlobalHelper.UpdateProjectFromSvn(project);
            // The boolean from PrepareExecution chooses the runner: true sends the run to
            // RunJavaLB, false to RunLB. Both receive the same directory, id, element, machine and
            // project.
            if (GlobalHelper.PrepareExecution(dir, client, id, true)) {
            GlobalHelper.Log("Starting JAVA execution.");
                GlobalHelper.RunJavaLB(client, dir, id, true, element, myMachine, project);
            }
            else {
            GlobalHelper.Log("Starting .NET execution.");
                GlobalHelper.RunLB(client, dir, id, true, element, myMachine, project);
            }
        }
    }


    /** Returns the machine of the element whose IP matches this agent's IP, or null. */
    private Machine FindMachine(LoadBalancedElement element) {
        // Machines are checked in list order and the first IP match wins, so a duplicate IP later
        // in the list is never used. With no match the method returns null, which makes Start skip
        // the run.
        for (Machine machine : element.getMachines()) {
            if (machine.getIp().equals(GlobalHelper.getIp()))
                return machine;
        }

        return null;
    }
}
