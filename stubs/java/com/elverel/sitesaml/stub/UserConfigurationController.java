/*
 * Stand-in SiteSaml endpoints for user configurations, keyed by userId (see SiteSamlStub).
 */
package com.elverel.sitesaml.stub;

import static com.elverel.sitesaml.stub.SiteSamlStub.found;

import com.elverel.sitesaml.shared.model.UserConfiguration;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;

import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/private/api")
public class UserConfigurationController {
    private final Map<UUID, UserConfiguration> m_users = new ConcurrentHashMap<>();
    private final ObjectMapper m_mapper = new ObjectMapper();

    @PostMapping("/userConfiguration")
    public List<UserConfiguration> get(@RequestParam List<UUID> userId) {
        return userId.stream().map(m_users::get).filter(Objects::nonNull).toList();
    }

    @PutMapping("/userConfiguration")
    public void createOrUpdate(@RequestBody List<UserConfiguration> users) {
        users.forEach(user -> m_users.put(user.getUserId(), user));
    }

    @GetMapping("/userConfiguration")
    public List<UserConfiguration> get(@RequestParam UUID siteId, @RequestParam UserConfiguration.AuthenticationType authenticationType) {
        return bySite(siteId).filter(user -> user.getAuthenticationType() == authenticationType).toList();
    }

    @GetMapping("/userConfiguration/exist")
    public boolean exist(@RequestParam UUID siteId) {
        return bySite(siteId).findAny().isPresent();
    }

    @DeleteMapping(path = "/userConfiguration", params = "userId")
    public void delete(@RequestParam UUID userId) {
        m_users.remove(userId);
    }

    @DeleteMapping(path = "/userConfiguration", params = "siteId")
    public void deleteBySite(@RequestParam UUID siteId) {
        m_users.values().removeIf(user -> siteId.equals(user.getSiteId()));
    }

    @GetMapping("/getAuthUserIds")
    public String authUserId(@RequestParam UUID siteId, @RequestParam String email) {
        return found(bySite(siteId).filter(user -> email.equals(user.getEmail())).findFirst().orElse(null)).getAuthUserId();
    }

    @PostMapping("/userConfiguration/copy")
    public void copy(@RequestParam UUID sourceSiteId, @RequestParam UUID targetSiteId, @RequestBody Map<UUID, UUID> userIdMap) {
        bySite(sourceSiteId).filter(user -> userIdMap.containsKey(user.getUserId())).toList().forEach(user -> {
            final UserConfiguration copy = m_mapper.convertValue(user, UserConfiguration.class);
            copy.setUserId(userIdMap.get(user.getUserId()));
            copy.setSiteId(targetSiteId);
            m_users.put(copy.getUserId(), copy);
        });
    }

    @PostMapping("/userConfiguration/move")
    public void move(@RequestParam UUID sourceSiteId, @RequestParam UUID targetSiteId) {
        bySite(sourceSiteId).forEach(user -> user.setSiteId(targetSiteId));
    }

    @DeleteMapping("/resetVaasVerifiers")
    public void resetVaasVerifiers(@RequestParam String authUserId) {
        // The stand-in keeps no verifiers: resetting them only needs the user to exist.
        found(m_users.values().stream().filter(user -> authUserId.equals(user.getAuthUserId())).findAny().orElse(null));
    }

    private Stream<UserConfiguration> bySite(UUID siteId) {
        return m_users.values().stream().filter(user -> siteId.equals(user.getSiteId()));
    }
}
