/*
 * Starts the SiteSaml service used by the client tests once for each test class on a free port,
 * and gives subclasses its base URL. The service keeps its data for the whole class, so each
 * subclass uses fresh random ids.
 */
package com.elverel.sitesaml.client;

import com.elverel.sitesaml.stub.SiteSamlStub;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.TestInstance;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.web.context.WebServerApplicationContext;
import org.springframework.context.ConfigurableApplicationContext;

/**
 * Starts the stand-in SiteSaml service in stubs/ once per test class, on a free port.
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
abstract class StandInTest {
    /**
     * Held so that stopStandIn can shut down the context that startStandIn opened.
     */
    private ConfigurableApplicationContext m_standIn;
    protected String m_baseUrl;

    @BeforeAll
    void startStandIn() {
        // Port 0 makes Spring Boot pick a free port, so the actual port is read back from the
        // running web server on the next line.
        m_standIn = SpringApplication.run(SiteSamlStub.class, "--server.port=0");
        m_baseUrl = "http://localhost:" + ((WebServerApplicationContext) m_standIn).getWebServer().getPort();
    }

    @AfterAll
    void stopStandIn() {
        // Closing the context stops the web server and frees the port for the next test class.
        m_standIn.close();
    }
}
