/*
 * Builds either a RestPostCall or a ServerRequest from a request path and an authentication flag.
 */
package unnamed;

public interface RequestFactory {
    public RestPostCall createRequest(String request, boolean authenticated);
    public ServerRequest createServerRequest(String request, boolean authenticated);
}
