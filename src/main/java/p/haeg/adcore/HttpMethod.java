/*
 * The request methods an HTTP call can take: GET or POST.
 */
package p.haeg.adcore;

public enum HttpMethod {
    GET,
    POST
}
