/*
 * Plain bean for one admin log line, holding a timestamp, the id of the request that made the
 * change, and a message. SiteConfigurationClientTest expects a positive timestamp and a request id
 * that matches the caller's MDC value.
 */
package com.elverel.sitesaml.shared.model;

/**
 * One change to a site's configuration, in its admin log.
 */
public class LogEntry {
    private long m_timestamp;
    private String m_requestId;
    private String m_message;

    public long getTimestamp() {
        return m_timestamp;
    }

    public void setTimestamp(long timestamp) {
        m_timestamp = timestamp;
    }

    public String getRequestId() {
        return m_requestId;
    }

    public void setRequestId(String requestId) {
        m_requestId = requestId;
    }

    public String getMessage() {
        return m_message;
    }

    public void setMessage(String message) {
        m_message = message;
    }
}
