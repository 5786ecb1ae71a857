/*
 * Bean for one user's authentication settings. It links a userId to a site, an email, the user id
 * at the identity provider (authUserId) and the authentication type in use. The tests look users
 * up by userId, by site and type, and by site and email, so all of these fields are filled in
 * before saving.
 */
package com.elverel.sitesaml.shared.model;

import java.util.UUID;

/**
 * A user's SiteSaml configuration, keyed by userId.
 */
public class UserConfiguration {
    /**
     * These are the only two types; a user or a site's embedded setting may also leave the type
     * null.
     */
    public enum AuthenticationType {
        SAML, OIDC
    }

    private UUID m_userId;
    private UUID m_siteId;
    private String m_email;
    /**
     * In the tests this value is what getAuthUserId returns for a site and email, and what
     * resetVaasVerifiers takes.
     */
    private String m_authUserId;
    private AuthenticationType m_authenticationType;

    public UUID getUserId() {
        return m_userId;
    }

    public void setUserId(UUID userId) {
        m_userId = userId;
    }

    public UUID getSiteId() {
        return m_siteId;
    }

    public void setSiteId(UUID siteId) {
        m_siteId = siteId;
    }

    public String getEmail() {
        return m_email;
    }

    public void setEmail(String email) {
        m_email = email;
    }

    public String getAuthUserId() {
        return m_authUserId;
    }

    public void setAuthUserId(String authUserId) {
        m_authUserId = authUserId;
    }

    public AuthenticationType getAuthenticationType() {
        return m_authenticationType;
    }

    public void setAuthenticationType(AuthenticationType authenticationType) {
        m_authenticationType = authenticationType;
    }
}
