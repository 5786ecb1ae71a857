/*
 * Stand-in SiteSaml endpoints for site configurations and their admin logs (see SiteSamlStub).
 */
package com.elverel.sitesaml.stub;

import static com.elverel.sitesaml.stub.SiteSamlStub.found;

import com.elverel.sitesaml.shared.model.EntityDescriptorValidationResult;
import com.elverel.sitesaml.shared.model.LogEntry;
import com.elverel.sitesaml.shared.model.SiteAttributeMapping;
import com.elverel.sitesaml.shared.model.SiteConfiguration;
import com.elverel.sitesaml.shared.model.UserConfiguration;
import com.fasterxml.jackson.databind.ObjectMapper;

import jakarta.servlet.http.HttpServletRequest;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/private/api")
public class SiteConfigurationController {
    private final Map<UUID, SiteConfiguration> m_configurations = new ConcurrentHashMap<>();
    private final Map<UUID, List<LogEntry>> m_logs = new ConcurrentHashMap<>();
    private final ObjectMapper m_mapper = new ObjectMapper();
    // Spring hands in a proxy to the current request, which names the request id for the log.
    private final HttpServletRequest m_request;

    public SiteConfigurationController(HttpServletRequest request) {
        m_request = request;
    }

    @GetMapping("/siteConfiguration")
    public SiteConfiguration get(@RequestParam UUID siteId) {
        return found(m_configurations.get(siteId));
    }

    @PostMapping("/siteConfiguration")
    public SiteConfiguration getOrCreate(@RequestParam UUID siteId) {
        return m_configurations.computeIfAbsent(siteId, id -> {
            final SiteConfiguration configuration = new SiteConfiguration();
            configuration.setSiteId(id);
            log(id, "created configuration");
            return configuration;
        });
    }

    @DeleteMapping("/siteConfiguration")
    public void delete(@RequestParam UUID siteId) {
        if (m_configurations.remove(siteId) != null) {
            log(siteId, "deleted configuration");
        }
    }

    @GetMapping("/adminLog")
    public List<LogEntry> adminLog(@RequestParam UUID siteId) {
        return m_logs.getOrDefault(siteId, List.of());
    }

    @PostMapping("/validateEntityDescriptor")
    public EntityDescriptorValidationResult validate(@RequestParam UUID siteId, @RequestBody String entityDescriptor) {
        return SiteSamlStub.validate(entityDescriptor);
    }

    @PostMapping("/configureIdP")
    public SiteConfiguration configureIdP(@RequestParam UUID siteId, @RequestParam String entityDescriptor) {
        final String entityId = SiteSamlStub.requireValid(entityDescriptor).getEntityId();
        return change(siteId, "configured identity provider " + entityId, configuration -> configuration.setEntityDescriptor(entityDescriptor));
    }

    @PostMapping("/clearIdP")
    public SiteConfiguration clearIdP(@RequestParam UUID siteId) {
        return change(siteId, "removed identity provider", configuration -> configuration.setEntityDescriptor(null));
    }

    @PostMapping("/setEnabled")
    public SiteConfiguration setEnabled(@RequestParam UUID siteId, @RequestParam boolean enabled) {
        return change(siteId, "enabled: " + enabled, configuration -> configuration.setEnabled(enabled));
    }

    @PostMapping("/setSiteAttributeMapping")
    public SiteAttributeMapping setSiteAttributeMapping(@RequestParam UUID siteId, @RequestBody SiteAttributeMapping mapping) throws IOException {
        change(siteId, "site attribute mapping: " + m_mapper.writeValueAsString(mapping), configuration -> configuration.setSiteAttributeMapping(mapping));
        return mapping;
    }

    @PostMapping("/setAuthenticationTypeForEmbedded")
    public SiteConfiguration setAuthenticationTypeForEmbedded(@RequestParam UUID siteId, @RequestBody(required = false) String body) throws IOException {
        // A type arrives as a JSON string, none as an empty plain-text body.
        final UserConfiguration.AuthenticationType type = body == null || body.isEmpty() ? null : m_mapper.readValue(body, UserConfiguration.AuthenticationType.class);
        return change(siteId, "authentication type for embedded: " + type, configuration -> configuration.setAuthenticationTypeForEmbedded(type));
    }

    @PostMapping("/setAllowEmbeddedAuthentication")
    public SiteConfiguration setAllowEmbeddedAuthentication(@RequestParam UUID siteId, @RequestBody boolean allow) {
        return change(siteId, "allow embedded authentication: " + allow, configuration -> configuration.setAllowEmbeddedAuthentication(allow));
    }

    @PostMapping("/siteConfiguration/copy")
    public void copy(@RequestParam UUID sourceSiteId, @RequestParam UUID targetSiteId) {
        copy(sourceSiteId, targetSiteId, "copied");
    }

    @PostMapping("/siteConfiguration/move")
    public void move(@RequestParam UUID sourceSiteId, @RequestParam UUID targetSiteId) {
        copy(sourceSiteId, targetSiteId, "moved");
        m_configurations.remove(sourceSiteId);
        log(sourceSiteId, "moved configuration to " + targetSiteId);
    }

    private void copy(UUID sourceSiteId, UUID targetSiteId, String how) {
        final SiteConfiguration copy = m_mapper.convertValue(found(m_configurations.get(sourceSiteId)), SiteConfiguration.class);
        copy.setSiteId(targetSiteId);
        m_configurations.put(targetSiteId, copy);
        log(targetSiteId, how + " configuration from " + sourceSiteId);
    }

    private SiteConfiguration change(UUID siteId, String message, Consumer<SiteConfiguration> change) {
        final SiteConfiguration configuration = found(m_configurations.get(siteId));
        change.accept(configuration);
        log(siteId, message);
        return configuration;
    }

    private void log(UUID siteId, String message) {
        final LogEntry entry = new LogEntry();
        entry.setTimestamp(System.currentTimeMillis());
        entry.setRequestId(m_request.getHeader("X-Amzn-Trace-Id"));
        entry.setMessage(message);
        m_logs.computeIfAbsent(siteId, id -> new CopyOnWriteArrayList<>()).add(entry);
    }
}
