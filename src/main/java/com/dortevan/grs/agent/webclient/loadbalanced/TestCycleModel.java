package com.dortevan.grs.agent.webclient.loadbalanced;

/**
 * The test cycle the results are reported to.
 */
public class TestCycleModel {

    private String cycleName;

    public String getCycleName() {
        return cycleName;
    }

    public void setCycleName(String cycleName) {
        this.cycleName = cycleName;
    }
}
