/*
 * Finds a request's client address from the proxy headers X-Forwarded-For, then X-Real-IP, falling
 * back to the socket peer. It also reads a separate Client-IP header as given.
 */
package com.crm.rely.backend.util;

import javax.servlet.http.HttpServletRequest;

public class GetIpAndMac {

    /**
     * The caller's address: the first X-Forwarded-For entry, else X-Real-IP, else the socket's.
     */
    public static String getIp(HttpServletRequest request) {
        String ip = request.getHeader("X-Forwarded-For");
        if (ip != null && !ip.isEmpty() && !"unknown".equalsIgnoreCase(ip)) {
            return ip.split(",")[0].trim();
        }
        ip = request.getHeader("X-Real-IP");
        if (ip != null && !ip.isEmpty() && !"unknown".equalsIgnoreCase(ip)) {
            return ip;
        }
        // Used only when neither header has a usable value.
        return request.getRemoteAddr();
    }

    /**
     * The address the client itself reports in the Client-IP header, if any.
     */
    public static String getClientIp(HttpServletRequest request) {
        return request.getHeader("Client-IP");
    }
}
