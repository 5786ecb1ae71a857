/*
 * Shared helpers for the client classes: the converter list and the request-id supplier handed to
 * each RestTemplateFactory, and UUID-to-string conversion.
 */
package com.elverel.sitesaml.client;

import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import org.slf4j.MDC;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.http.converter.support.AllEncompassingFormHttpMessageConverter;
import org.springframework.util.Base64Utils;

class Util {
    private static final Random RANDOM = new Random();

    /**
     * Order matters because RestTemplate uses the first converter that can handle a type: Strings
     * go as text, MultiValueMaps as forms, and everything else as JSON.
     */
    static final List<HttpMessageConverter<?>> DEFAULT_HTTP_MESSAGE_CONVERTERS = Arrays.asList(
            new StringHttpMessageConverter(),
            new AllEncompassingFormHttpMessageConverter(),
            new MappingJackson2HttpMessageConverter()
    );

    static String getRequestId() {
        String requestId = MDC.get("requestId");
        if (requestId != null) {
            return requestId;
        }
        requestId = MDC.get("REQUEST_ID");
        if (requestId != null) {
            return requestId;
        }
        // With no id in the MDC, a new one is made on each call and not stored: 9 random bytes
        // give 12 URL-safe Base64 characters with no padding.
        byte[] buf = new byte[9];
        RANDOM.nextBytes(buf);
        return Base64Utils.encodeToUrlSafeString(buf);
    }

    static String[] toStrings(UUID... uuids) {
        String[] strings = new String[uuids.length];
        for (int i = 0; i < uuids.length; i++) {
            strings[i] = uuids[i].toString();
        }
        return strings;
    }
}
