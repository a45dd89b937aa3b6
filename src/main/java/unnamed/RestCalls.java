package unnamed;

public class RestCalls {
  public static String serviceName = "skoutrest";

  /**
   * Must be set through setRestClient before any request, since every call dereferences it
   * unchecked.
   */
  protected static RequestFactory restClient;

  public static void setRestClient(RequestFactory restClient) {
    RestCalls.restClient = restClient;
  }

  public static String request(String path, boolean singleAttempt, String... params) {
    return restClient.createRequest(path, singleAttempt)
                     .setParams(params).execute();
  }

  public static String requestAuthenticated(String path, boolean singleAttempt, String... params) {
    return restClient.createRequest(path, singleAttempt)
                     .setSecure(true)
                     .setParams(params).execute();
  }

  /**
   * setSingleAttempt runs after createRequest, applying overrideExponentialBackoff after the
   * singleAttempt argument.
   */
  public static String requestWithFlag(String path, boolean singleAttempt, boolean overrideExponentialBackoff, String... params) {
    return restClient.createRequest(path, singleAttempt)
                     .setSecure(true)
                     .setParams(params)
                     .setSingleAttempt(overrideExponentialBackoff)
                     .execute();
  }

  /**
   * Delegates with override false to the createServerRequest path, which never calls setSecure.
   */
  public static String requestUnauthenticated(String path, boolean singleAttempt, String... params) {
    return requestAuthenticatedWithFlag(path, singleAttempt, false, params);
  }

  /**
   * Uses createServerRequest and never calls setSecure.
   */
  public static String requestAuthenticatedWithFlag(String path, boolean singleAttempt, 
                                                    boolean overrideExponentialBackoff, 
                                                    String... params) {
    return restClient.createServerRequest(path, singleAttempt)
                     .setSingleAttempt(overrideExponentialBackoff)
                     .setParams(params).execute();
  }
}
