/*
 * Names the IdP attributes that hold a user's email, first name and last name. Each may stay null:
 * SiteConfigurationClientTest sets only email ("mail") and last name ("sn") and leaves first name
 * unset.
 */
package com.elverel.sitesaml.shared.model;

/**
 * Names of the IdP attributes that carry a user's email and names.
 */
public class SiteAttributeMapping {
    private String m_email;
    private String m_firstName;
    private String m_lastName;

    public String getEmail() {
        return m_email;
    }

    public void setEmail(String email) {
        m_email = email;
    }

    public String getFirstName() {
        return m_firstName;
    }

    public void setFirstName(String firstName) {
        m_firstName = firstName;
    }

    public String getLastName() {
        return m_lastName;
    }

    public void setLastName(String lastName) {
        m_lastName = lastName;
    }
}
