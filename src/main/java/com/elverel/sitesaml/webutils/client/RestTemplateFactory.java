package com.elverel.sitesaml.webutils.client;

import java.io.IOException;
import java.util.List;
import java.util.function.Supplier;

import org.slf4j.Logger;
import org.springframework.http.client.ClientHttpRequestFactory;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.http.client.ClientHttpResponse;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.web.client.RestTemplate;

/**
 * Builds the RestTemplate that each SiteSaml client uses.
 */
public class RestTemplateFactory {
    private Logger m_logger;
    private String m_requestIdHeader;
    private Supplier<String> m_requestIdSupplier;
    private ClientHttpRequestFactory m_requestFactory;
    private List<HttpMessageConverter<?>> m_converters;

    /**
     * Every request carries requestIdHeader with a value from requestIdSupplier, and each exchange
     * is logged to logger under that id, so a request can be followed into the service's own logs.
     */
    public RestTemplateFactory withLogging(Logger logger, String requestIdHeader, Supplier<String> requestIdSupplier) {
        m_logger = logger;
        m_requestIdHeader = requestIdHeader;
        m_requestIdSupplier = requestIdSupplier;
        return this;
    }

    public RestTemplateFactory withRequestFactory(ClientHttpRequestFactory requestFactory) {
        m_requestFactory = requestFactory;
        return this;
    }

    public RestTemplateFactory withConverters(List<HttpMessageConverter<?>> converters) {
        m_converters = converters;
        return this;
    }

    public RestTemplate build() {
        final RestTemplate rest = new RestTemplate(m_converters);
        rest.setRequestFactory(m_requestFactory);
        rest.getInterceptors().add(loggingInterceptor(m_logger, m_requestIdHeader, m_requestIdSupplier));
        return rest;
    }

    private static ClientHttpRequestInterceptor loggingInterceptor(Logger logger, String requestIdHeader, Supplier<String> requestIdSupplier) {
        return (request, body, execution) -> {
            // One id a request: the header and the log line must name the same one.
            final String requestId = requestIdSupplier.get();
            request.getHeaders().set(requestIdHeader, requestId);
            try {
                final ClientHttpResponse response = execution.execute(request, body);
                logger.info("{} {} {} -> {}", requestId, request.getMethod(), request.getURI(), response.getStatusCode().value());
                return response;
            } catch (IOException | RuntimeException e) {
                logger.warn("{} {} {} failed: {}", requestId, request.getMethod(), request.getURI(), e.toString());
                throw e;
            }
        };
    }
}
