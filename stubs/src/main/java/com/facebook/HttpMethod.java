/*
 * Stand-in for the Facebook SDK's Graph request method (com.facebook.HttpMethod).
 */
package com.facebook;

public enum HttpMethod {
    GET, DELETE
}
