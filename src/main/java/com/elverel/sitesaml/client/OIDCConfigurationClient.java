/*
 * Manages per-site OIDC configuration over HTTP: read, create-if-missing, replace, delete, move
 * between sites and toggle embedded authentication, plus a list of provider aliases. The
 * constructor wires one RestTemplate with request-id logging, the shared converters and value-only
 * URI encoding against the base URL. Each method then expands a relative template and issues one
 * request.
 */
package com.elverel.sitesaml.client;

import com.elverel.sitesaml.shared.model.OIDCConfiguration;
import com.elverel.sitesaml.webutils.client.RestTemplateFactory;

import java.util.List;
import java.util.UUID;

import org.slf4j.LoggerFactory;
import org.springframework.http.HttpStatus;
import org.springframework.http.client.ClientHttpRequestFactory;
import org.springframework.http.client.SimpleClientHttpRequestFactory;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.DefaultUriBuilderFactory;

/**
 * Rest client for sitesaml OIDC configuration service
 */
public class OIDCConfigurationClient {
    private static final String BASE_URL_TEMPLATE = "/private/api/oidc?siteId={siteId}";
    private static final String GET_KNOWN_PROVIDER_ALIASES_URL_TEMPLATE = "/private/api/oidc/knownProviderAliases";
    private static final String MOVE_URL_TEMPLATE = "/private/api/oidc/move?sourceSiteId={sourceSiteId}&targetSiteId={targetSiteId}";
    private static final String SET_ALLOW_EMBEDDED_AUTHENTICATION_TEMPLATE = "/private/api/oidc/setAllowEmbeddedAuthentication?siteId={siteId}";

    private final RestTemplate m_rest;

    public OIDCConfigurationClient(String baseUrl) {
        // The one-argument constructor falls back to the JDK-based SimpleClientHttpRequestFactory.
        this(baseUrl, new SimpleClientHttpRequestFactory());
    }

    public OIDCConfigurationClient(String baseUrl, ClientHttpRequestFactory requestFactory) {
        m_rest = new RestTemplateFactory()
                .withLogging(LoggerFactory.getLogger(OIDCConfigurationClient.class), "X-Amzn-Trace-Id", Util::getRequestId)
                .withRequestFactory(requestFactory)
                .withConverters(Util.DEFAULT_HTTP_MESSAGE_CONVERTERS)
                .build();
        final DefaultUriBuilderFactory uriTemplateHandler = new DefaultUriBuilderFactory(baseUrl);
        uriTemplateHandler.setEncodingMode(DefaultUriBuilderFactory.EncodingMode.VALUES_ONLY);
        m_rest.setUriTemplateHandler(uriTemplateHandler);
    }

    public List<String> getKnownProviderAliases() {
        // Only the raw List type is requested, so the elements are whatever the JSON converter
        // maps the response items to.
        return m_rest.getForObject(GET_KNOWN_PROVIDER_ALIASES_URL_TEMPLATE, List.class);
    }

    public void createOrUpdate(UUID siteId, OIDCConfiguration configuration) {
        // PUT sends the configuration as a JSON body, and siteId fills the query placeholder.
        m_rest.put(BASE_URL_TEMPLATE, configuration, siteId);
    }

    public OIDCConfiguration get(UUID siteId) {
        try {
            return m_rest.getForObject(BASE_URL_TEMPLATE, OIDCConfiguration.class, siteId);
        } catch (HttpClientErrorException e) {
            // A 404 becomes null; any other client error is rethrown unchanged.
            if (e.getStatusCode() == HttpStatus.NOT_FOUND) {
                return null;
            }
            throw e;
        }
    }

    public OIDCConfiguration getOrCreate(UUID siteId) {
        // This is a POST with no body to the same URL as get, and it returns the existing or newly
        // created configuration.
        return m_rest.postForObject(BASE_URL_TEMPLATE, null, OIDCConfiguration.class, siteId);
    }

    public void delete(UUID siteId) {
        m_rest.delete(BASE_URL_TEMPLATE, siteId);
    }

    public void move(UUID sourceSiteId, UUID targetSiteId) {
        // postForLocation returns the response's Location header, which is ignored here.
        m_rest.postForLocation(MOVE_URL_TEMPLATE, null, sourceSiteId, targetSiteId);
    }

    public OIDCConfiguration setAllowEmbeddedAuthentication(UUID siteId, boolean allow) {
        // The boolean is the request body; of the three converters, only the JSON one can write a
        // Boolean.
        return SiteConfigurationClientHelper.postForSite(m_rest, SET_ALLOW_EMBEDDED_AUTHENTICATION_TEMPLATE, allow, OIDCConfiguration.class, siteId);
    }
}
