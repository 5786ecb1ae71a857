/*
 * Bean for one site's SAML settings, keyed by siteId. It holds the enabled flag, the IdP
 * EntityDescriptor as a raw XML string, the attribute mapping, and the embedded-authentication
 * settings. It only stores values; SiteConfigurationClientTest shows how each field is set and
 * cleared through the client.
 */
package com.elverel.sitesaml.shared.model;

import java.util.UUID;

/**
 * A site's SAML configuration.
 */
public class SiteConfiguration {
    private UUID m_siteId;
    /**
     * This is a primitive, so a newly created configuration is disabled;
     * SiteConfigurationClientTest asserts this right after getOrCreate.
     */
    private boolean m_enabled;
    /**
     * Null means no IdP is configured. After removeIdentityProvider, the tests expect null here
     * again.
     */
    private String m_entityDescriptor;
    private SiteAttributeMapping m_siteAttributeMapping;
    /**
     * May be null; SiteConfigurationClientTest sets OIDC and then null, and expects each value
     * back unchanged.
     */
    private UserConfiguration.AuthenticationType m_authenticationTypeForEmbedded;
    private boolean m_allowEmbeddedAuthentication;

    public UUID getSiteId() {
        return m_siteId;
    }

    public void setSiteId(UUID siteId) {
        m_siteId = siteId;
    }

    public boolean isEnabled() {
        return m_enabled;
    }

    public void setEnabled(boolean enabled) {
        m_enabled = enabled;
    }

    public String getEntityDescriptor() {
        return m_entityDescriptor;
    }

    public void setEntityDescriptor(String entityDescriptor) {
        m_entityDescriptor = entityDescriptor;
    }

    public SiteAttributeMapping getSiteAttributeMapping() {
        return m_siteAttributeMapping;
    }

    public void setSiteAttributeMapping(SiteAttributeMapping siteAttributeMapping) {
        m_siteAttributeMapping = siteAttributeMapping;
    }

    public UserConfiguration.AuthenticationType getAuthenticationTypeForEmbedded() {
        return m_authenticationTypeForEmbedded;
    }

    public void setAuthenticationTypeForEmbedded(UserConfiguration.AuthenticationType authenticationTypeForEmbedded) {
        m_authenticationTypeForEmbedded = authenticationTypeForEmbedded;
    }

    public boolean isAllowEmbeddedAuthentication() {
        return m_allowEmbeddedAuthentication;
    }

    public void setAllowEmbeddedAuthentication(boolean allowEmbeddedAuthentication) {
        m_allowEmbeddedAuthentication = allowEmbeddedAuthentication;
    }
}
