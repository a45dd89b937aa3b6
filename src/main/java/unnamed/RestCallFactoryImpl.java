/*
 * Supplies the concrete request classes: POST calls become AuthenticatedPostCall and server
 * requests become DefaultRestCall, each keeping the given API method and session flag.
 */
package unnamed;

public class RestCallFactoryImpl implements RequestFactory {

    @Override
    public RestPostCall createRequest(String apiMethod, boolean useSession) {
        return new AuthenticatedPostCall(apiMethod, useSession);
    }

    @Override
    public ServerRequest createServerRequest(String apiMethod, boolean useSession) {
        return new DefaultRestCall(apiMethod, useSession);
    }

}
