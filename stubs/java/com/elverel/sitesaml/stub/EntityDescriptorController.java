/*
 * Stand-in SiteSaml endpoints for EntityDescriptors, keyed by entityID (see SiteSamlStub).
 */
package com.elverel.sitesaml.stub;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/private/api/entityDescriptor")
public class EntityDescriptorController {
    private final Map<String, String> m_entityDescriptors = new ConcurrentHashMap<>();

    @PostMapping
    public void createOrUpdate(@RequestBody String entityDescriptor) {
        m_entityDescriptors.put(SiteSamlStub.requireValid(entityDescriptor).getEntityId(), entityDescriptor);
    }

    @DeleteMapping
    public void delete(@RequestParam String entityId) {
        SiteSamlStub.found(m_entityDescriptors.remove(entityId));
    }

    @GetMapping
    public Collection<String> getAll() {
        return m_entityDescriptors.values();
    }
}
