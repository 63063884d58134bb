/*
 * Exposes an agent's controls as SOAP operations: starting linear or load-balanced runs, pinging,
 * stopping, killing processes and reporting stored report files. Run commands go to one
 * ExecutionController that is created with the instance and shared by every call. Report paths are
 * read from a GRSReportIds folder under the temp directory and sent to a remote executor through a
 * SOAP stub. removeLastReports deletes that folder, so a later gather call sends null until the
 * folder exists again.
 */
package com.dortevan.grs.agent.webserver;

import com.dortevan.grs.agent.execution.ExecutionController;
import com.dortevan.grs.agent.helpers.ProcesManager;
import com.dortevan.grs.agent.webclient.loadbalanced.LoadBalancedExecutionService;
import com.dortevan.grs.agent.webclient.loadbalanced.LoadBalancedExecutionServiceSoapStub;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.rmi.RemoteException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebService;
import javax.xml.ws.WebServiceException;

import org.apache.axis.AxisFault;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.FileFilterUtils;

@WebService
public class AgentWebMethods {

    /**
     * One controller for the life of the service, so state from a start call is what ping and stop
     * later see.
     */
    private ExecutionController execution;

    private LoadBalancedExecutionServiceSoapStub client;

    private LoadBalancedExecutionService service;

    public AgentWebMethods() throws AxisFault, MalformedURLException {
        this.execution = new ExecutionController();
        // The executor URL comes from the grs.executor.url system property, falling back to the
        // built-in default; a malformed value makes construction throw.
        this.client = new LoadBalancedExecutionServiceSoapStub(new URL(System.getProperty("grs.executor.url", "http://executor.example/nggrs/executor/LoadBalancedExecutionService.asmx")), this.service);
    }

    private void ShowMessage(String message) {
        // A new formatter per call means no SimpleDateFormat instance is shared between concurrent
        // web requests.
        DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        Date date = new Date();
        System.out.println("[" + dateFormat.format(date) + "] " + message);
    }

    // Returns the canonical paths of all stored report files joined with ';', or null if the folder is missing
    private String getLastGUID() {
        File folder = new File(System.getProperty("java.io.tmpdir") + "\\GRSReportIds");
        if (!folder.exists()) return null;
        // A null directory filter means subfolders are not searched, so only files directly inside
        // the folder are listed.
        Collection<File> fileList = FileUtils.listFiles(folder, FileFilterUtils.trueFileFilter(), null);
        ArrayList<String> fileNameList = new ArrayList<>();
        for (File f : fileList) {
            try {
                fileNameList.add(f.getCanonicalPath());
            } catch (IOException e) {
                // A file whose canonical path fails is left out rather than aborting the whole
                // list.
                e.printStackTrace();
            }
        }
        // An existing but empty folder yields an empty string, not null.
        return String.join(";", fileNameList);
    }

    @WebMethod
    public String getVersion() {
        return "0.1";
    }

    @WebMethod
    public boolean ping() {
        ShowMessage("Ping command recieved.");
        // The reply is the controller's state, not just proof that the agent answered.
        return this.execution.getState();
    }

    @WebMethod
    public void startLinear(@WebParam(name = "id") int id) {
        this.execution.StartLinear(id);
    }

    @WebMethod
    public void startLoadbalanced(@WebParam(name = "id") int id) {
        ShowMessage("StartLoadBalanced command recieved.");
        ShowMessage("execution is null: " + (this.execution == null));
        ShowMessage("execution id is " + id);
        this.execution.StartLoadBalanced(id);
    }

    @WebMethod
    public void removeLastReports() {
        ShowMessage("Removing last reports from folder: " + System.getProperty("java.io.tmpdir") + "\\GRSReportIds");
        File reportPath = new File(System.getProperty("java.io.tmpdir") + "\\GRSReportIds");
        if (reportPath.exists()) {
            try {
                FileUtils.deleteDirectory(reportPath);
                ShowMessage("Reports were removed secessfully");
            } catch (IOException e) {
                ShowMessage("Reports weren't removed. Error: " + e.getMessage());
            }
        }
    }

    @WebMethod
    public boolean getLastReportIdsLb(int executionId, boolean isLB) {
        // May be null when the report folder is missing; it is passed to the executor unchanged.
        String ids = getLastGUID();
        ShowMessage("Start gathering reports");
        // isLB picks which executor operation receives the ids, e.g. true sends them with
        // putTestRunsByRelLb.
        if (isLB) {
            try {
                client.putTestRunsByRelLb(executionId, ids);
                ShowMessage("Reports were gathered");
                return true;
            } catch (RemoteException e) {
                // Only RemoteException is mapped to false; any other exception propagates to the
                // caller as a fault.
                ShowMessage("Reports weren't gathered. Exception: " + e.getMessage());
                return false;
            }
        } else {
            try {
                client.putTestRunsByREL(executionId, ids);
                ShowMessage("Reports were gathered");
                return true;
            } catch (RemoteException e) {
                ShowMessage("Reports weren't gathered. Exception: " + e.getMessage());
                return false;
            }
        }
    }

    @WebMethod
    public void stop() {
        try {
            // If StopAll throws, the nunit-console kill below is skipped and the error is only
            // printed.
            this.execution.StopAll();
            ProcesManager.kill("nunit-console.exe");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @WebMethod
    public String executeCustomCommand(@WebParam(name = "command") String command, @WebParam(name = "params") String parameters) throws Exception {
        String response = null;
        // A null command makes this switch throw NullPointerException before any case is tested.
        switch (command) {
            case "kill":
                ProcesManager.kill(parameters);
                response = "success";
                break;
            default:
                // Every command except "kill" ends here, reaching the client as a SOAP fault.
                throw new WebServiceException("Command '" + command + "' is not supported by GAgent. Please update GRS Agent.");
        }
        return response;
    }
}
