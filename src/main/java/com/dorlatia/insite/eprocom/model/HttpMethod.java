package com.dorlatia.insite.eprocom.model;

/**
 * The methods HttpRequest.send handles; its default branch sends nothing.
 */
public enum HttpMethod {

    /**
     * Get method - used to request data from the server
     */
    GET,
    /**
     * Post method - used to send data to the server in a specific format
     */
    POST
}
