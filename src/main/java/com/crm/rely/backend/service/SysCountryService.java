/*
 * Looks up where an IP address is located by calling the HTTP service configured in ip-lookup.url.
 * It returns the response body as text, and a failed call gives an empty string instead of an
 * exception.
 */
package com.crm.rely.backend.service;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestTemplate;

/**
 * Where an address is, from the address-by-IP service that ip-lookup.url names.
 */
@Service
public class SysCountryService {

    private static final Logger log = LoggerFactory.getLogger(SysCountryService.class);

    @Value("${ip-lookup.url}")
    private String url;

    /**
     * Its own RestTemplate with default settings, not a shared Spring bean.
     */
    private final RestTemplate restTemplate = new RestTemplate();

    /**
     * The place of the address, or an empty text when the lookup fails.
     */
    public String getAdderByIp(String ip) {
        try {
            // The address fills the {ip} template variable, which RestTemplate encodes, after url
            // and "?ip=".
            String address = restTemplate.getForObject(url + "?ip={ip}", String.class, ip);
            // A response with no body is turned into an empty string, so callers never get null.
            return address == null ? "" : address;
        } catch (RuntimeException e) {
            // The failure is logged at warn and then treated like an empty answer, so callers
            // cannot tell the two apart.
            log.warn("ip lookup failed for {}: {}", ip, e.getMessage());
            return "";
        }
    }
}
