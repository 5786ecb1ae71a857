/*
 * Holds the outcome of checking an EntityDescriptor: a valid flag, the entityID that was found and
 * an error message. In SiteConfigurationClientTest a valid result carries the entity id, and an
 * invalid one a non-null error message.
 */
package com.elverel.sitesaml.shared.model;

/**
 * What the service found in an EntityDescriptor.
 */
public class EntityDescriptorValidationResult {
    private boolean m_valid;
    private String m_entityId;
    private String m_errorMessage;

    public boolean isValid() {
        return m_valid;
    }

    public void setValid(boolean valid) {
        m_valid = valid;
    }

    public String getEntityId() {
        return m_entityId;
    }

    public void setEntityId(String entityId) {
        m_entityId = entityId;
    }

    public String getErrorMessage() {
        return m_errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        m_errorMessage = errorMessage;
    }
}
