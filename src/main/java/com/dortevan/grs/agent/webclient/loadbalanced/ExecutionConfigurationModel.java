package com.dortevan.grs.agent.webclient.loadbalanced;

/**
 * A configuration file written beside the tests before they run.
 */
public class ExecutionConfigurationModel {

    private String fileName;

    private String content;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
