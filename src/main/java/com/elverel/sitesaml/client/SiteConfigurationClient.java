/*
 * Client for a site's SAML settings: admin log, configuration read, create and delete, entity
 * descriptor validation, identity provider setup, the enable flag, attribute mapping,
 * embedded-authentication options, and copy or move between sites. Setup matches the other
 * clients: one RestTemplate, request-id logging, the shared converters and VALUES_ONLY encoding
 * against the base URL. Updates go through SiteConfigurationClientHelper.postForSite in two
 * styles. Templates that carry {siteId} send a body and expand the id into the query. The
 * configureIdP, clearIdP and setEnabled paths have no placeholder and get the id as a form field
 * instead.
 */
package com.elverel.sitesaml.client;

import com.elverel.sitesaml.shared.model.EntityDescriptorValidationResult;
import com.elverel.sitesaml.shared.model.LogEntry;
import com.elverel.sitesaml.shared.model.SiteAttributeMapping;
import com.elverel.sitesaml.shared.model.SiteConfiguration;
import com.elverel.sitesaml.shared.model.UserConfiguration;
import com.elverel.sitesaml.webutils.client.RestTemplateFactory;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.slf4j.LoggerFactory;
import org.springframework.http.HttpStatus;
import org.springframework.http.client.ClientHttpRequestFactory;
import org.springframework.http.client.SimpleClientHttpRequestFactory;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.DefaultUriBuilderFactory;

/**
 * Rest client for sitesaml admin service
 */
public class SiteConfigurationClient {
    /**
     * These constants are package-private, so code in the same package can reuse the paths.
     */
    static final String GET_ADMIN_LOG_URL_TEMPLATE = "/private/api/adminLog?siteId={siteId}";
    static final String SITE_CONFIG_URL_TEMPLATE = "/private/api/siteConfiguration?siteId={siteId}";
    static final String VALIDATE_ENTITY_DESCRIPTOR_URL_TEMPLATE = "/private/api/validateEntityDescriptor?siteId={siteId}";
    static final String CONFIGURE_IDP_URL_TEMPLATE = "/private/api/configureIdP";
    static final String REMOVE_IDP_URL_TEMPLATE = "/private/api/clearIdP";
    static final String SET_SAML_ENABLED_URL_TEMPLATE = "/private/api/setEnabled";
    static final String SET_SITE_ATTRIBUTE_MAPPING = "/private/api/setSiteAttributeMapping?siteId={siteId}";
    static final String SET_AUTHENTICATION_TYPE_FOR_EMBEDDED = "/private/api/setAuthenticationTypeForEmbedded?siteId={siteId}";
    static final String SET_ALLOW_EMBEDDED_AUTHENTICATION = "/private/api/setAllowEmbeddedAuthentication?siteId={siteId}";
    static final String COPY = "/private/api/siteConfiguration/copy?sourceSiteId={sourceSiteId}&targetSiteId={targetSiteId}";
    static final String MOVE = "/private/api/siteConfiguration/move?sourceSiteId={sourceSiteId}&targetSiteId={targetSiteId}";

    /**
     * Built once in the constructor and never replaced, so every call shares its interceptors,
     * converters and URI handler.
     */
    private final RestTemplate m_rest;

    public SiteConfigurationClient(String baseUrl) {
        this(baseUrl, new SimpleClientHttpRequestFactory());
    }

    public SiteConfigurationClient(String baseUrl, ClientHttpRequestFactory requestFactory) {
        m_rest = new RestTemplateFactory()
                .withLogging(LoggerFactory.getLogger(SiteConfigurationClient.class), "X-Amzn-Trace-Id", Util::getRequestId)
                .withRequestFactory(requestFactory)
                .withConverters(Util.DEFAULT_HTTP_MESSAGE_CONVERTERS)
                .build();
        final DefaultUriBuilderFactory uriTemplateHandler = new DefaultUriBuilderFactory(baseUrl);
        uriTemplateHandler.setEncodingMode(DefaultUriBuilderFactory.EncodingMode.VALUES_ONLY);
        m_rest.setUriTemplateHandler(uriTemplateHandler);
    }

    public List<LogEntry> getAdminLogs(UUID siteId) {
        // The response is read as an array and wrapped by Arrays.asList, giving a fixed-size list
        // backed by that array.
        return Arrays.asList(m_rest.getForObject(GET_ADMIN_LOG_URL_TEMPLATE, LogEntry[].class, siteId));
    }

    public SiteConfiguration getSiteConfiguration(UUID siteId) {
        try {
            return m_rest.getForObject(SITE_CONFIG_URL_TEMPLATE, SiteConfiguration.class, siteId);
        } catch (HttpClientErrorException e) {
            // A 404 becomes null; other client errors are rethrown.
            if (e.getStatusCode() == HttpStatus.NOT_FOUND) {
                return null;
            }
            throw e;
        }
    }

    public SiteConfiguration getOrCreateSiteConfiguration(UUID siteId) {
        // Same URL as getSiteConfiguration but sent as a POST with no body, returning the existing
        // or new configuration.
        return m_rest.postForObject(SITE_CONFIG_URL_TEMPLATE, null, SiteConfiguration.class, siteId);
    }

    public void deleteSiteConfiguration(UUID siteId) {
        m_rest.delete(SITE_CONFIG_URL_TEMPLATE, siteId);
    }

    public EntityDescriptorValidationResult validateEntityDescriptor(UUID siteId, String entityDescriptor) {
        // The descriptor String is the body, written as plain text by the String converter, and
        // siteId fills the query placeholder.
        return SiteConfigurationClientHelper.postForSite(m_rest, VALIDATE_ENTITY_DESCRIPTOR_URL_TEMPLATE, entityDescriptor, EntityDescriptorValidationResult.class, siteId);
    }

    public SiteConfiguration configureIdentityProvider(UUID siteId, String entityDescriptor) {
        final MultiValueMap<String, String> postParams = new LinkedMultiValueMap<>();
        // A MultiValueMap body selects the form converter, so the request is form-encoded; the
        // helper then adds siteId, giving the fields entityDescriptor and siteId.
        postParams.add("entityDescriptor", entityDescriptor);
        return SiteConfigurationClientHelper.postForSite(m_rest, CONFIGURE_IDP_URL_TEMPLATE, siteId, postParams, SiteConfiguration.class);
    }

    public SiteConfiguration removeIdentityProvider(UUID siteId) {
        final MultiValueMap<String, String> postParams = new LinkedMultiValueMap<>();
        // The map is left empty, so the siteId that the helper adds is the only form field.
        return SiteConfigurationClientHelper.postForSite(m_rest, REMOVE_IDP_URL_TEMPLATE, siteId, postParams, SiteConfiguration.class);
    }

    public SiteConfiguration setSAMLEnabled(UUID siteId, boolean enabled) {
        final MultiValueMap<String, String> postParams = new LinkedMultiValueMap<>();
        // String concatenation turns the flag into "true" or "false" for the form value.
        postParams.add("enabled", "" + enabled);
        return SiteConfigurationClientHelper.postForSite(m_rest, SET_SAML_ENABLED_URL_TEMPLATE, siteId, postParams, SiteConfiguration.class);
    }

    public SiteAttributeMapping setSiteAttributeMapping(UUID siteId, SiteAttributeMapping attributeMapping) {
        return SiteConfigurationClientHelper.postForSite(m_rest, SET_SITE_ATTRIBUTE_MAPPING, attributeMapping, SiteAttributeMapping.class, siteId);
    }

    public SiteConfiguration setAuthenticationTypeForEmbeddded(UUID siteId, UserConfiguration.AuthenticationType authenticationType) {
        // A null type is replaced by an empty String body, which the String converter writes as
        // text; a non-null enum goes through the JSON converter.
        return SiteConfigurationClientHelper.postForSite(m_rest, SET_AUTHENTICATION_TYPE_FOR_EMBEDDED, authenticationType != null ? authenticationType : "", SiteConfiguration.class, siteId);
    }

    public SiteConfiguration setAllowEmbeddedAuthentication(UUID siteId, boolean allow) {
        return SiteConfigurationClientHelper.postForSite(m_rest, SET_ALLOW_EMBEDDED_AUTHENTICATION, allow, SiteConfiguration.class, siteId);
    }

    public void copy(UUID sourceSiteId, UUID targetSiteId) {
        // postForLocation returns the Location header of the response, and it is dropped.
        m_rest.postForLocation(COPY, null, sourceSiteId, targetSiteId);
    }

    public void move(UUID sourceSiteId, UUID targetSiteId) {
        m_rest.postForLocation(MOVE, null, sourceSiteId, targetSiteId);
    }
}
