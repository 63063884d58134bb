/*
 * Bean for the login and password the tests sign in with; the SOAP stub's getAccount returns it,
 * and Axis fills it through these setters.
 */
package com.dortevan.grs.agent.webclient.loadbalanced;

/**
 * The account the tests log in with.
 */
public class AccountForTestRunModel {

    private String userLogin;

    private String userPassword;

    public String getUserLogin() {
        return userLogin;
    }

    public void setUserLogin(String userLogin) {
        this.userLogin = userLogin;
    }

    public String getUserPassword() {
        return userPassword;
    }

    public void setUserPassword(String userPassword) {
        this.userPassword = userPassword;
    }
}
