/*
 * Stand-in for the SiteSaml service, for the tests and the example; not the real service. It keeps
 * everything in memory and does the work that each endpoint names. The port is the setting
 * server.port (8080 in stubs/resources/application.properties).
 */
package com.elverel.sitesaml.stub;

import com.elverel.sitesaml.shared.model.EntityDescriptorValidationResult;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.http.HttpStatus;
import org.springframework.web.server.ResponseStatusException;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

@SpringBootApplication
public class SiteSamlStub {

    public static void main(String[] args) {
        SpringApplication.run(SiteSamlStub.class, args);
    }

    /**
     * An EntityDescriptor is valid when it parses and its root element names an entityID.
     */
    static EntityDescriptorValidationResult validate(String entityDescriptor) {
        final EntityDescriptorValidationResult result = new EntityDescriptorValidationResult();
        try {
            final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            final String entityId = factory.newDocumentBuilder().parse(new InputSource(new StringReader(entityDescriptor)))
                    .getDocumentElement().getAttribute("entityID");
            if (entityId.isEmpty()) {
                result.setErrorMessage("the root element has no entityID");
            } else {
                result.setValid(true);
                result.setEntityId(entityId);
            }
        } catch (ParserConfigurationException | SAXException | IOException e) {
            result.setErrorMessage(e.getMessage());
        }
        return result;
    }

    static EntityDescriptorValidationResult requireValid(String entityDescriptor) {
        final EntityDescriptorValidationResult result = validate(entityDescriptor);
        if (!result.isValid()) {
            throw new ResponseStatusException(HttpStatus.BAD_REQUEST, result.getErrorMessage());
        }
        return result;
    }

    static <T> T found(T value) {
        if (value == null) {
            throw new ResponseStatusException(HttpStatus.NOT_FOUND);
        }
        return value;
    }
}
