/*
 * Checks SiteConfigurationClient against the service started by StandInTest. It covers create,
 * read and delete of a site's configuration; validating, setting and removing its IdP; the
 * attribute mapping and embedded settings; the admin log with its request ids; and copy and move.
 * Each test gets a new client and a random site id before it runs, so the tests share one service
 * but no data. An unknown site reads as null, while a change to one throws
 * HttpClientErrorException.NotFound.
 */
package com.elverel.sitesaml.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elverel.sitesaml.shared.model.EntityDescriptorValidationResult;
import com.elverel.sitesaml.shared.model.LogEntry;
import com.elverel.sitesaml.shared.model.SiteAttributeMapping;
import com.elverel.sitesaml.shared.model.SiteConfiguration;
import com.elverel.sitesaml.shared.model.UserConfiguration;

import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.slf4j.MDC;
import org.springframework.web.client.HttpClientErrorException;

class SiteConfigurationClientTest extends StandInTest {
    /**
     * A minimal descriptor in the SAML metadata namespace; its entityID is what validation is
     * expected to report.
     */
    static final String ENTITY_DESCRIPTOR = "<md:EntityDescriptor xmlns:md=\"urn:oasis:names:tc:SAML:2.0:metadata\" entityID=\"https://idp.example/saml\"/>";

    private SiteConfigurationClient m_client;
    // A new site a test: the stand-in keeps its data for the whole class.
    private UUID m_siteId;

    @BeforeEach
    void createClient() {
        m_client = new SiteConfigurationClient(m_baseUrl);
        // A new random id for each test, so data left by earlier tests in the shared service
        // cannot match it.
        m_siteId = UUID.randomUUID();
    }

    @Test
    void getOrCreateGetAndDelete() {
        // Before getOrCreate, the site reads as null.
        assertNull(m_client.getSiteConfiguration(m_siteId));
        final SiteConfiguration created = m_client.getOrCreateSiteConfiguration(m_siteId);
        assertEquals(m_siteId, created.getSiteId());
        // A new configuration starts disabled.
        assertFalse(created.isEnabled());
        m_client.setSAMLEnabled(m_siteId, true);
        // getOrCreate on a site that already exists returns the stored configuration, with enabled
        // true, rather than a new one.
        assertTrue(m_client.getOrCreateSiteConfiguration(m_siteId).isEnabled());
        assertTrue(m_client.getSiteConfiguration(m_siteId).isEnabled());

        m_client.deleteSiteConfiguration(m_siteId);
        assertNull(m_client.getSiteConfiguration(m_siteId));
        // Once deleted, the site reads as null, and a change to it fails with NotFound instead of
        // creating it again.
        assertThrows(HttpClientErrorException.NotFound.class, () -> m_client.setSAMLEnabled(m_siteId, true));
    }

    @Test
    void identityProviderIsValidatedConfiguredAndRemoved() {
        m_client.getOrCreateSiteConfiguration(m_siteId);
        // Validation returns a result object instead of throwing: a valid result names the
        // entityID, and the truncated XML gives valid false with an error message.
        final EntityDescriptorValidationResult valid = m_client.validateEntityDescriptor(m_siteId, ENTITY_DESCRIPTOR);
        assertTrue(valid.isValid());
        assertEquals("https://idp.example/saml", valid.getEntityId());
        final EntityDescriptorValidationResult invalid = m_client.validateEntityDescriptor(m_siteId, "<md:EntityDescriptor");
        assertFalse(invalid.isValid());
        assertNotNull(invalid.getErrorMessage());
        // Configuring, unlike validating, fails outright with BadRequest when the descriptor has
        // no entityID.
        assertThrows(HttpClientErrorException.BadRequest.class, () -> m_client.configureIdentityProvider(m_siteId, "<EntityDescriptor/>"));

        // The descriptor is stored verbatim, and both the returned configuration and a later read
        // give back the same string.
        assertEquals(ENTITY_DESCRIPTOR, m_client.configureIdentityProvider(m_siteId, ENTITY_DESCRIPTOR).getEntityDescriptor());
        assertEquals(ENTITY_DESCRIPTOR, m_client.getSiteConfiguration(m_siteId).getEntityDescriptor());
        // removeIdentityProvider returns the updated configuration, with its descriptor already
        // null.
        assertNull(m_client.removeIdentityProvider(m_siteId).getEntityDescriptor());
        assertNull(m_client.getSiteConfiguration(m_siteId).getEntityDescriptor());
    }

    @Test
    void embeddedAuthenticationAndAttributeMapping() {
        m_client.getOrCreateSiteConfiguration(m_siteId);
        final SiteAttributeMapping mapping = new SiteAttributeMapping();
        mapping.setEmail("mail");
        mapping.setLastName("sn");
        // setSiteAttributeMapping returns the mapping, not the site configuration, which is why
        // getLastName is called on it directly.
        assertEquals("sn", m_client.setSiteAttributeMapping(m_siteId, mapping).getLastName());
        assertEquals("mail", m_client.getSiteConfiguration(m_siteId).getSiteAttributeMapping().getEmail());

        assertEquals(UserConfiguration.AuthenticationType.OIDC, m_client.setAuthenticationTypeForEmbeddded(m_siteId, UserConfiguration.AuthenticationType.OIDC).getAuthenticationTypeForEmbedded());
        // Passing null clears the type, and the returned configuration shows null again.
        assertNull(m_client.setAuthenticationTypeForEmbeddded(m_siteId, null).getAuthenticationTypeForEmbedded());
        assertTrue(m_client.setAllowEmbeddedAuthentication(m_siteId, true).isAllowEmbeddedAuthentication());
        assertTrue(m_client.getSiteConfiguration(m_siteId).isAllowEmbeddedAuthentication());
    }

    @Test
    void adminLogCarriesTheMdcRequestId() {
        // A site that has never been touched gives an empty list, not null.
        assertEquals(List.of(), m_client.getAdminLogs(m_siteId));
        // The client is expected to send this MDC value with each request, so the service records
        // it as the entry's request id.
        MDC.put("requestId", "trace-" + m_siteId);
        try {
            m_client.getOrCreateSiteConfiguration(m_siteId);
            m_client.setSAMLEnabled(m_siteId, true);
        } finally {
            // Removed in finally so later tests on the same thread do not send this id.
            MDC.remove("requestId");
        }
        final List<LogEntry> log = m_client.getAdminLogs(m_siteId);
        // Entries come back in the order the changes were made: creation first, then the enable.
        assertEquals(List.of("created configuration", "enabled: true"), log.stream().map(LogEntry::getMessage).toList());
        // Entry 1 comes from setSAMLEnabled, which ran while the MDC value was set.
        assertEquals("trace-" + m_siteId, log.get(1).getRequestId());
        assertTrue(log.get(0).getTimestamp() > 0);
    }

    @Test
    void copyKeepsTheSourceAndMoveRemovesIt() {
        final UUID copied = UUID.randomUUID();
        final UUID moved = UUID.randomUUID();
        m_client.getOrCreateSiteConfiguration(m_siteId);
        m_client.setSAMLEnabled(m_siteId, true);

        // Copy leaves the source enabled and gives the target its own siteId, with enabled copied
        // across.
        m_client.copy(m_siteId, copied);
        assertTrue(m_client.getSiteConfiguration(m_siteId).isEnabled());
        assertEquals(copied, m_client.getSiteConfiguration(copied).getSiteId());
        assertTrue(m_client.getSiteConfiguration(copied).isEnabled());

        // Move leaves the source null, and moving it again fails with NotFound because there is
        // nothing left to move.
        m_client.move(m_siteId, moved);
        assertNull(m_client.getSiteConfiguration(m_siteId));
        assertTrue(m_client.getSiteConfiguration(moved).isEnabled());
        assertThrows(HttpClientErrorException.NotFound.class, () -> m_client.move(m_siteId, moved));
    }
}
