package com.elverel.sitesaml.client;

import com.elverel.sitesaml.shared.model.UserConfiguration;
import com.elverel.sitesaml.webutils.client.RestTemplateFactory;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.slf4j.LoggerFactory;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.client.ClientHttpRequestFactory;
import org.springframework.http.client.SimpleClientHttpRequestFactory;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.DefaultUriBuilderFactory;

/**
 * Rest client for accessing all UserConfiguration registered in SiteSaml
 */
public class UserConfigurationClient {
    static final String USER_CONFIG_URL = "/private/api/userConfiguration";
    static final String USER_URL_TEMPLATE = USER_CONFIG_URL + "?userId={userId}";
    static final String USER_BY_SITE_URL_TEMPLATE = USER_CONFIG_URL + "?siteId={siteId}";
    static final String USER_BY_SITE_AND_AUTH_TYPE_URL_TEMPLATE = USER_BY_SITE_URL_TEMPLATE + "&authenticationType={authenticationType}";
    static final String USER_EXIST_BY_SITE_URL_TEMPLATE = USER_CONFIG_URL + "/exist?siteId={siteId}";
    static final String GET_AUTH_USER_IDS_TEMPLATE = "/private/api/getAuthUserIds?siteId={siteId}&email={email}";
    static final String COPY_TO_NEW_SITE_TEMPLATE = USER_CONFIG_URL + "/copy?sourceSiteId={sourceSiteId}&targetSiteId={targetSiteId}";
    static final String MOVE_TO_NEW_SITE_TEMPLATE = USER_CONFIG_URL + "/move?sourceSiteId={sourceSiteId}&targetSiteId={targetSiteId}";
    static final String RESET_VAAS_VERIFIERS_TEMPLATE = "/private/api/resetVaasVerifiers?authUserId={authUserId}";

    private final RestTemplate m_rest;

    public UserConfigurationClient(String baseUrl) {
        this(baseUrl, new SimpleClientHttpRequestFactory());
    }

    public UserConfigurationClient(String baseUrl, ClientHttpRequestFactory requestFactory) {
        m_rest = new RestTemplateFactory()
                .withLogging(LoggerFactory.getLogger(UserConfigurationClient.class), "X-Amzn-Trace-Id", Util::getRequestId)
                .withRequestFactory(requestFactory)
                .withConverters(Util.DEFAULT_HTTP_MESSAGE_CONVERTERS)
                .build();
        // Templates resolve against baseUrl. Only variable values are percent-encoded, so emails
        // and ids cannot alter the query structure.
        final DefaultUriBuilderFactory uriTemplateHandler = new DefaultUriBuilderFactory(baseUrl);
        uriTemplateHandler.setEncodingMode(DefaultUriBuilderFactory.EncodingMode.VALUES_ONLY);
        m_rest.setUriTemplateHandler(uriTemplateHandler);
    }

    /**
     * Gets the user configuration for some user, if one exists
     *
     * @param userId User's guid
     * @return the user's config or null if not exists
     */
    public UserConfiguration getUserConfiguration(UUID userId) {
        // If the service returns several entries, only the first is used. An empty array gives
        // null.
        final UserConfiguration[] userConfigurations = doGetUserConfigurations(Util.toStrings(userId));
        return userConfigurations.length > 0 ? userConfigurations[0] : null;
    }

    /**
     * Gets the user configuration for some user, if one exists
     *
     * @param userId User's guid
     * @return the user's config or null if not exists
     */
    public UserConfiguration getUserConfiguration(String userId) {
        // A malformed id throws IllegalArgumentException and null throws NullPointerException,
        // both before any request is sent.
        return getUserConfiguration(UUID.fromString(userId));
    }

    /**
     * Gets the user configurations as a map for provided user ids
     *
     * @param userIds the user ids to fetch the configuration for
     * @return The map keyed by user id; users without a configuration are absent
     */
    public Map<UUID, UserConfiguration> getUserConfigurationsMap(UUID... userIds) {
        final Map<UUID, UserConfiguration> userMap = new HashMap<>();
        for (UserConfiguration user : doGetUserConfigurations(Util.toStrings(userIds))) {
            // If the response repeats a user id, the last entry wins.
            userMap.put(user.getUserId(), user);
        }
        return userMap;
    }

    /**
     * Gets the user configurations of a site for an authentication type
     *
     * @param siteId             Site's id
     * @param authenticationType User authentication type
     * @return the matching user configurations
     */
    public UserConfiguration[] getUserConfigurations(UUID siteId, UserConfiguration.AuthenticationType authenticationType) {
        // The enum is expanded into the query through its string form.
        return m_rest.getForObject(USER_BY_SITE_AND_AUTH_TYPE_URL_TEMPLATE, UserConfiguration[].class, siteId, authenticationType);
    }

    /**
     * Gets the user configurations as a map for provided user ids
     *
     * @param userIds the user ids to fetch the configuration for
     * @return The map keyed by user id; users without a configuration are absent
     */
    public Map<String, UserConfiguration> getUserConfigurationsMap(String... userIds) {
        final Map<String, UserConfiguration> userMap = new HashMap<>();
        // These strings are sent as given, without UUID validation.
        for (UserConfiguration user : doGetUserConfigurations(userIds)) {
            // Keys come from UUID.toString, which is lowercase. An id passed in uppercase will not
            // be found under the caller's own string.
            userMap.put(user.getUserId().toString(), user);
        }
        return userMap;
    }

    private UserConfiguration[] doGetUserConfigurations(String... userIds) {
        if (userIds.length == 0) {
            // nothing to look up, so no request is sent
            return new UserConfiguration[0];
        }
        // POST keeps any number of ids out of the URL. Each id is a separate field, e.g.
        // userId=a&userId=b.
        final MultiValueMap<String, String> postParams = new LinkedMultiValueMap<>();
        for (String userId : userIds) {
            postParams.add("userId", userId);
        }
        final HttpHeaders headers = new HttpHeaders();
        // Pins the form converter to urlencoded rather than multipart.
        headers.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
        return m_rest.postForObject(USER_CONFIG_URL, new HttpEntity<>(postParams, headers), UserConfiguration[].class);
    }

    /**
     * Creates or updates a configuration for an user
     *
     * @param userConfigurations the user configuration to create or update
     */
    public void createOrUpdateUserConfigurations(UserConfiguration... userConfigurations) {
        // PUT of a JSON array. With no arguments an empty array is still sent, unlike the lookups.
        m_rest.put(USER_CONFIG_URL, userConfigurations);
    }


    /**
     * Returns true when any UserConfiguration exists for the given site
     *
     * @param siteId the site id to fetch the configuration for
     * @return true when there is atleast one UserConfiguration for given site
     */
    public boolean existUserConfigurationsBySite(UUID siteId) {
        // The result is unboxed on return, so the response must have a body.
        return m_rest.getForObject(USER_EXIST_BY_SITE_URL_TEMPLATE, Boolean.class, siteId);
    }

    /**
     * Deletes a user configuration if such one exists
     *
     * @param userId User's guid
     */
    public void deleteUserConfiguration(UUID userId) {
        m_rest.delete(USER_URL_TEMPLATE, userId);
    }

    /**
     * Deletes all user configuration per given site if such configurations exists
     *
     * @param siteId site id
     */
    public void deleteAllUserConfigurationsBySite(UUID siteId) {
        // Same URL as the per-site lookup, but without an authentication type.
        m_rest.delete(USER_BY_SITE_URL_TEMPLATE, siteId);
    }

    /**
     * Gets authentication user id by email
     *
     * @param siteId   Site's id
     * @param email user email
     * @return the user's authentication user id
     */
    public String getAuthUserId(UUID siteId, String email) {
        return m_rest.getForObject(GET_AUTH_USER_IDS_TEMPLATE, String.class, siteId, email);
    }

    public void copy(UUID sourceSiteId, UUID targetSiteId, Map<UUID, UUID> userIdMap) {
        // The map is sent as a JSON object whose keys are the UUIDs' string forms.
        m_rest.postForObject(COPY_TO_NEW_SITE_TEMPLATE, userIdMap, Void.class, sourceSiteId, targetSiteId);
    }

    public void move(UUID sourceSiteId, UUID targetSiteId) {
        // No request body is sent.
        m_rest.postForObject(MOVE_TO_NEW_SITE_TEMPLATE, null, Void.class, sourceSiteId, targetSiteId);
    }

    public void resetVaasVerifiers(String authUserId) {
        m_rest.delete(RESET_VAAS_VERIFIERS_TEMPLATE, authUserId);
    }
}
