/*
 * Stand-in SiteSaml endpoints for OIDC configurations, one a site (see SiteSamlStub).
 */
package com.elverel.sitesaml.stub;

import static com.elverel.sitesaml.stub.SiteSamlStub.found;

import com.elverel.sitesaml.shared.model.OIDCConfiguration;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/private/api/oidc")
public class OIDCConfigurationController {
    private final Map<UUID, OIDCConfiguration> m_configurations = new ConcurrentHashMap<>();
    private final List<String> m_knownProviderAliases;

    public OIDCConfigurationController(@Value("${knownProviderAliases}") List<String> knownProviderAliases) {
        m_knownProviderAliases = knownProviderAliases;
    }

    @GetMapping("/knownProviderAliases")
    public List<String> knownProviderAliases() {
        return m_knownProviderAliases;
    }

    @PutMapping
    public void createOrUpdate(@RequestParam UUID siteId, @RequestBody OIDCConfiguration configuration) {
        configuration.setSiteId(siteId);
        m_configurations.put(siteId, configuration);
    }

    @GetMapping
    public OIDCConfiguration get(@RequestParam UUID siteId) {
        return found(m_configurations.get(siteId));
    }

    @PostMapping
    public OIDCConfiguration getOrCreate(@RequestParam UUID siteId) {
        return m_configurations.computeIfAbsent(siteId, id -> {
            final OIDCConfiguration configuration = new OIDCConfiguration();
            configuration.setSiteId(id);
            return configuration;
        });
    }

    @DeleteMapping
    public void delete(@RequestParam UUID siteId) {
        m_configurations.remove(siteId);
    }

    @PostMapping("/move")
    public void move(@RequestParam UUID sourceSiteId, @RequestParam UUID targetSiteId) {
        final OIDCConfiguration configuration = found(m_configurations.remove(sourceSiteId));
        configuration.setSiteId(targetSiteId);
        m_configurations.put(targetSiteId, configuration);
    }

    @PostMapping("/setAllowEmbeddedAuthentication")
    public OIDCConfiguration setAllowEmbeddedAuthentication(@RequestParam UUID siteId, @RequestBody boolean allow) {
        final OIDCConfiguration configuration = found(m_configurations.get(siteId));
        configuration.setAllowEmbeddedAuthentication(allow);
        return configuration;
    }
}
