/*
 * Thin wrappers over RestTemplate.postForObject for site-scoped POSTs: one passes any body and URI
 * variables through, and the other puts the site id into a form map.
 */
package com.elverel.sitesaml.client;

import java.util.UUID;

import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;

public final class SiteConfigurationClientHelper {

    public static <T> T postForSite(RestTemplate restTemplate, String urlTemplate, Object requestBody, Class<T> responseType, Object... uriVariables) {
        return restTemplate.postForObject(urlTemplate, requestBody, responseType, uriVariables);
    }

    public static <T> T postForSite(RestTemplate restTemplate, String urlTemplate, UUID siteId, MultiValueMap<String, String> postParams, Class<T> responseType, Object... uriVariables) {
        // This adds to the caller's map, so passing the same map to a second call would send
        // siteId twice.
        postParams.add("siteId", siteId.toString());
        return restTemplate.postForObject(urlTemplate, postParams, responseType, uriVariables);
    }

}
