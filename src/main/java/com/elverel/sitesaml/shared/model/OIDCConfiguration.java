/*
 * Bean for one site's OIDC settings, keyed by siteId. It holds the provider alias, the client id
 * and secret, and whether embedded authentication is allowed. It has only getters and setters and
 * checks nothing, so any field may be null.
 */
package com.elverel.sitesaml.shared.model;

import java.util.UUID;

/**
 * A site's OIDC configuration.
 */
public class OIDCConfiguration {
    private UUID m_siteId;
    /**
     * OIDCAndEntityDescriptorClientTest uses one of the names that getKnownProviderAliases
     * returns, such as okta. This class itself accepts any string.
     */
    private String m_providerAlias;
    private String m_clientId;
    private String m_clientSecret;
    /**
     * This is a primitive, so a new configuration starts as false rather than null.
     */
    private boolean m_allowEmbeddedAuthentication;

    public UUID getSiteId() {
        return m_siteId;
    }

    public void setSiteId(UUID siteId) {
        m_siteId = siteId;
    }

    public String getProviderAlias() {
        return m_providerAlias;
    }

    public void setProviderAlias(String providerAlias) {
        m_providerAlias = providerAlias;
    }

    public String getClientId() {
        return m_clientId;
    }

    public void setClientId(String clientId) {
        m_clientId = clientId;
    }

    public String getClientSecret() {
        return m_clientSecret;
    }

    public void setClientSecret(String clientSecret) {
        m_clientSecret = clientSecret;
    }

    public boolean isAllowEmbeddedAuthentication() {
        return m_allowEmbeddedAuthentication;
    }

    public void setAllowEmbeddedAuthentication(boolean allowEmbeddedAuthentication) {
        m_allowEmbeddedAuthentication = allowEmbeddedAuthentication;
    }
}
