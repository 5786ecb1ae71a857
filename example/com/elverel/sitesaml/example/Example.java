/*
 * Runs the SiteSaml clients end to end against a service whose base URL is the first argument. It
 * creates a configuration for a new random site, sets its IdP metadata and enables SAML, then
 * stores two SAML users for that site and prints the site, its admin log and those users. Both
 * clients share the base URL and the site id. The site is created before it is changed, because
 * SiteConfigurationClientTest expects a change to a site with no configuration to fail with
 * NotFound.
 */
package com.elverel.sitesaml.example;

import com.elverel.sitesaml.client.SiteConfigurationClient;
import com.elverel.sitesaml.client.UserConfigurationClient;
import com.elverel.sitesaml.shared.model.LogEntry;
import com.elverel.sitesaml.shared.model.SiteConfiguration;
import com.elverel.sitesaml.shared.model.UserConfiguration;

import java.util.UUID;

/**
 * Configures SAML for a new site and stores two of its users, then prints what the service holds.
 * The one argument is the service's base URL.
 */
public class Example {

    public static void main(String[] args) {
        // Only the first argument is read; with none, a local default is used and any further
        // arguments are ignored.
        final String baseUrl = args.length > 0 ? args[0] : "http://localhost:8080";
        final SiteConfigurationClient sites = new SiteConfigurationClient(baseUrl);
        final UserConfigurationClient users = new UserConfigurationClient(baseUrl);
        // A fresh random id means each run starts from an empty site and an empty admin log.
        final UUID siteId = UUID.randomUUID();

        sites.getOrCreateSiteConfiguration(siteId);
        sites.configureIdentityProvider(siteId, "<md:EntityDescriptor xmlns:md=\"urn:oasis:names:tc:SAML:2.0:metadata\" entityID=\"https://idp.example.com/saml\"/>");
        final SiteConfiguration site = sites.setSAMLEnabled(siteId, true);
        System.out.println("site " + site.getSiteId() + " enabled=" + site.isEnabled() + " entityDescriptor=" + site.getEntityDescriptor());

        // Both users carry this siteId and the SAML type, so the SAML query below should list
        // exactly these two.
        users.createOrUpdateUserConfigurations(user(siteId, "ada@example.com"), user(siteId, "alan@example.com"));
        for (LogEntry entry : sites.getAdminLogs(siteId)) {
            System.out.println("log " + entry.getTimestamp() + " " + entry.getRequestId() + " " + entry.getMessage());
        }
        for (UserConfiguration user : users.getUserConfigurations(siteId, UserConfiguration.AuthenticationType.SAML)) {
            System.out.println("user " + user.getUserId() + " " + user.getEmail() + " authUserId=" + user.getAuthUserId());
        }
    }

    /**
     * Builds an unsaved user with a new random userId; authUserId is "auth-" followed by the
     * email, so each email yields its own authUserId.
     */
    private static UserConfiguration user(UUID siteId, String email) {
        final UserConfiguration user = new UserConfiguration();
        user.setUserId(UUID.randomUUID());
        user.setSiteId(siteId);
        user.setEmail(email);
        user.setAuthUserId("auth-" + email);
        user.setAuthenticationType(UserConfiguration.AuthenticationType.SAML);
        return user;
    }
}
