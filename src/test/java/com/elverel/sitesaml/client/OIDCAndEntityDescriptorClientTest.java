/*
 * Checks OIDCConfigurationClient and EntityDescriptorClient against the service started by
 * StandInTest. The OIDC test runs the whole life of one site's configuration: the known aliases, a
 * missing read, create, update, the embedded flag, a move to a new site, and delete. The
 * EntityDescriptor test shows that descriptors are keyed by entityID, so storing a second version
 * replaces the first, and that delete takes the decoded entityID.
 */
package com.elverel.sitesaml.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elverel.sitesaml.shared.model.OIDCConfiguration;

import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.http.client.SimpleClientHttpRequestFactory;
import org.springframework.web.client.HttpClientErrorException;

class OIDCAndEntityDescriptorClientTest extends StandInTest {

    @Test
    void oidcConfigurationLifecycle() {
        final OIDCConfigurationClient client = new OIDCConfigurationClient(m_baseUrl);
        final UUID siteId = UUID.randomUUID();
        // The list is compared with equals, so the aliases must arrive in this exact order.
        assertEquals(List.of("google", "microsoft", "okta"), client.getKnownProviderAliases());
        // A site with no configuration reads as null, not as an exception.
        assertNull(client.get(siteId));
        // An error other than 404 is thrown: no siteId is a bad request.
        assertThrows(HttpClientErrorException.BadRequest.class, () -> client.get(null));

        // getOrCreate returns a configuration for the requested site even when none existed
        // before.
        assertEquals(siteId, client.getOrCreate(siteId).getSiteId());
        final OIDCConfiguration configuration = new OIDCConfiguration();
        configuration.setProviderAlias("okta");
        configuration.setClientId("client");
        // The configuration sent has no siteId of its own; the test relies on the siteId argument
        // to place it.
        client.createOrUpdate(siteId, configuration);
        assertEquals("client", client.getOrCreate(siteId).getClientId());
        assertTrue(client.setAllowEmbeddedAuthentication(siteId, true).isAllowEmbeddedAuthentication());

        final UUID targetSiteId = UUID.randomUUID();
        // After a move, the source reads as null and the target holds the old data. A second move
        // of the same source must fail with NotFound.
        client.move(siteId, targetSiteId);
        assertNull(client.get(siteId));
        assertEquals("okta", client.get(targetSiteId).getProviderAlias());
        assertThrows(HttpClientErrorException.NotFound.class, () -> client.move(siteId, targetSiteId));
        // Delete and the following null read leave the target site empty again.
        client.delete(targetSiteId);
        assertNull(client.get(targetSiteId));
    }

    @Test
    void entityDescriptorsAreKeptByEntityId() {
        // This client is built with an explicit request factory, unlike the others, which take
        // only the base URL.
        final EntityDescriptorClient client = new EntityDescriptorClient(m_baseUrl, new SimpleClientHttpRequestFactory());
        // "&" and "=" in the id must reach the stand-in inside the one entityId parameter.
        final String first = "<EntityDescriptor entityID=\"https://idp.example/?a=1&amp;b=2\" version=\"1\"/>";
        // Both strings have the same entityID and differ only in version, so the second must
        // replace the first and not sit beside it.
        final String second = first.replace("version=\"1\"", "version=\"2\"");
        client.createOrUpdate(first);
        client.createOrUpdate(second);
        assertTrue(client.getAll().contains(second));
        assertFalse(client.getAll().contains(first));
        // A descriptor with no entityID attribute is rejected with BadRequest and nothing is
        // stored.
        assertThrows(HttpClientErrorException.BadRequest.class, () -> client.createOrUpdate("<EntityDescriptor/>"));

        // The id is the decoded attribute value, so "&amp;" in the XML becomes a plain "&" here.
        // Deleting it a second time must give NotFound.
        client.delete("https://idp.example/?a=1&b=2");
        assertFalse(client.getAll().contains(second));
        assertThrows(HttpClientErrorException.NotFound.class, () -> client.delete("https://idp.example/?a=1&b=2"));
    }
}
