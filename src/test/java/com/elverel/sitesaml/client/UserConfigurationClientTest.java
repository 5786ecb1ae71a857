/*
 * Checks UserConfigurationClient against the service started by StandInTest. Before each test, a
 * new client stores one SAML and one OIDC user for a new random site. The tests then cover lookups
 * by userId, whether given as a UUID or a String, lookups and deletes by site, authUserId lookup
 * by email, Vaas verifier reset, and copying or moving a site's users.
 */
package com.elverel.sitesaml.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elverel.sitesaml.shared.model.UserConfiguration;

import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.web.client.HttpClientErrorException;

class UserConfigurationClientTest extends StandInTest {
    private UserConfigurationClient m_client;
    private UUID m_siteId;
    private UserConfiguration m_saml;
    private UserConfiguration m_oidc;

    /**
     * This runs before every test, so each test starts with exactly two stored users on its own
     * site.
     */
    @BeforeEach
    void storeTwoUsers() {
        m_client = new UserConfigurationClient(m_baseUrl);
        m_siteId = UUID.randomUUID();
        m_saml = user(UserConfiguration.AuthenticationType.SAML);
        m_oidc = user(UserConfiguration.AuthenticationType.OIDC);
        m_client.createOrUpdateUserConfigurations(m_saml, m_oidc);
    }

    /**
     * The email is built from the type's name, so the SAML user's email begins with "SAML@".
     * authUserId is "auth-" followed by the userId, which makes it unique to each user.
     */
    private UserConfiguration user(UserConfiguration.AuthenticationType type) {
        final UserConfiguration user = new UserConfiguration();
        user.setUserId(UUID.randomUUID());
        user.setSiteId(m_siteId);
        user.setEmail(type + "@example.com");
        user.setAuthUserId("auth-" + user.getUserId());
        user.setAuthenticationType(type);
        return user;
    }

    @Test
    void lookupsByUserId() {
        final UUID unknown = UUID.randomUUID();
        assertEquals("SAML@example.com", m_client.getUserConfiguration(m_saml.getUserId()).getEmail());
        // The String overload is given the UUID's text form and must find the same user.
        assertEquals(m_oidc.getAuthUserId(), m_client.getUserConfiguration(m_oidc.getUserId().toString()).getAuthUserId());
        assertNull(m_client.getUserConfiguration(unknown));
        // A string that is not a UUID is expected to give IllegalArgumentException, not an HTTP
        // error.
        assertThrows(IllegalArgumentException.class, () -> m_client.getUserConfiguration("not-a-uuid"));

        // Three ids go in but only two keys come back, because the unknown id is left out of the
        // map rather than mapped to null.
        assertEquals(Set.of(m_saml.getUserId(), m_oidc.getUserId()), m_client.getUserConfigurationsMap(m_saml.getUserId(), m_oidc.getUserId(), unknown).keySet());
        // The String overload keys the map by the strings as given, so the key here is the SAML
        // user's id in text form.
        assertEquals(Set.of(m_saml.getUserId().toString()), m_client.getUserConfigurationsMap(m_saml.getUserId().toString(), unknown.toString()).keySet());
    }

    @Test
    void lookupsAndDeletesBySite() {
        // Filtering by site and type gives only the OIDC user, out of the two stored for this
        // site.
        final UserConfiguration[] oidcUsers = m_client.getUserConfigurations(m_siteId, UserConfiguration.AuthenticationType.OIDC);
        assertEquals(1, oidcUsers.length);
        assertEquals(m_oidc.getUserId(), oidcUsers[0].getUserId());
        assertTrue(m_client.existUserConfigurationsBySite(m_siteId));

        // Deleting one user leaves the site with users. Only deleteAllUserConfigurationsBySite
        // empties it.
        m_client.deleteUserConfiguration(m_saml.getUserId());
        assertNull(m_client.getUserConfiguration(m_saml.getUserId()));
        assertTrue(m_client.existUserConfigurationsBySite(m_siteId));
        m_client.deleteAllUserConfigurationsBySite(m_siteId);
        assertFalse(m_client.existUserConfigurationsBySite(m_siteId));
    }

    @Test
    void authUserIdAndVaasVerifiers() {
        assertEquals(m_saml.getAuthUserId(), m_client.getAuthUserId(m_siteId, "SAML@example.com"));
        // An email with no user on the site gives NotFound, unlike getUserConfiguration, which
        // gives null.
        assertThrows(HttpClientErrorException.NotFound.class, () -> m_client.getAuthUserId(m_siteId, "nobody@example.com"));
        m_client.resetVaasVerifiers(m_saml.getAuthUserId());
        assertThrows(HttpClientErrorException.NotFound.class, () -> m_client.resetVaasVerifiers("unknown"));
    }

    @Test
    void copyKeepsTheSourceUsersAndMoveDoesNot() {
        final UUID copySite = UUID.randomUUID();
        final UUID newUserId = UUID.randomUUID();
        // The map renames the SAML user's id on the copy. The source user keeps its id and its
        // site, and the copy gets the new id and the target site.
        m_client.copy(m_siteId, copySite, Map.of(m_saml.getUserId(), newUserId));
        assertEquals(m_siteId, m_client.getUserConfiguration(m_saml.getUserId()).getSiteId());
        final UserConfiguration copy = m_client.getUserConfiguration(newUserId);
        assertEquals(copySite, copy.getSiteId());
        assertEquals("SAML@example.com", copy.getEmail());
        // Only the mapped user is copied.
        assertEquals(0, m_client.getUserConfigurations(copySite, UserConfiguration.AuthenticationType.OIDC).length);

        final UUID moveSite = UUID.randomUUID();
        // Move takes every user of the site, including the OIDC user that the copy map left out,
        // and leaves the source site empty.
        m_client.move(m_siteId, moveSite);
        assertFalse(m_client.existUserConfigurationsBySite(m_siteId));
        assertEquals(moveSite, m_client.getUserConfiguration(m_oidc.getUserId()).getSiteId());
    }
}
