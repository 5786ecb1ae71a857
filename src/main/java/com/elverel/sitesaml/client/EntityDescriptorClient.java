/*
 * Sends SAML entity descriptor XML to the service, and lists or deletes descriptors, through one
 * RestTemplate built in the constructor. Each call expands a relative template against the base
 * URL given at construction.
 */
package com.elverel.sitesaml.client;

import com.elverel.sitesaml.webutils.client.RestTemplateFactory;

import java.util.List;

import org.slf4j.LoggerFactory;
import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.http.client.ClientHttpRequestFactory;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.DefaultUriBuilderFactory;

/**
 * Rest client for accessing all EntityDescriptor registered in SiteSaml
 */
public class EntityDescriptorClient {
    private static final String ENTITY_DESCRIPTOR_URL_TEMPLATE = "/private/api/entityDescriptor";
    private static final String ENTITY_DESCRIPTOR_WITH_ENTITY_ID_URL_TEMPLATE = ENTITY_DESCRIPTOR_URL_TEMPLATE + "?entityId={entityId}";

    private final RestTemplate m_rest;

    public EntityDescriptorClient(String baseUrl, ClientHttpRequestFactory requestFactory) {
        m_rest = new RestTemplateFactory()
                .withLogging(LoggerFactory.getLogger(getClass()), "X-Amzn-Trace-Id", Util::getRequestId)
                .withRequestFactory(requestFactory)
                .withConverters(Util.DEFAULT_HTTP_MESSAGE_CONVERTERS)
                .build();
        final DefaultUriBuilderFactory uriTemplateHandler = new DefaultUriBuilderFactory(baseUrl);
        // VALUES_ONLY encodes only the expanded variable values, so an entityId containing '&' or
        // '=' is percent-encoded and stays one query value, while the template's own '?' and '='
        // stay as written.
        uriTemplateHandler.setEncodingMode(DefaultUriBuilderFactory.EncodingMode.VALUES_ONLY);
        m_rest.setUriTemplateHandler(uriTemplateHandler);
    }

    public void createOrUpdate(String entityDescriptorXml) {
        // A String body is written as plain text by the String converter, which is first in the
        // shared list, and Void.class discards any response body.
        m_rest.postForObject(ENTITY_DESCRIPTOR_URL_TEMPLATE, entityDescriptorXml, Void.class);
    }

    public void delete(String entityId) {
        m_rest.delete(ENTITY_DESCRIPTOR_WITH_ENTITY_ID_URL_TEMPLATE, entityId);
    }


    public List<String> getAll() {
        // The ParameterizedTypeReference keeps the List<String> element type at runtime so the
        // JSON converter can build the list, and the null entity sends no body.
        final ResponseEntity<List<String>> response = m_rest.exchange(ENTITY_DESCRIPTOR_URL_TEMPLATE, HttpMethod.GET,
                null, new ParameterizedTypeReference<List<String>>() {});
        return response.getBody();
    }
}
