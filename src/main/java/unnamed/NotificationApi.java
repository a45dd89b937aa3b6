/*
 * Posts a mark-as-read request for notifications, counting any non-null reply as success.
 */
package unnamed;

public class NotificationApi extends RestCalls {    
    public static boolean markNotificationsRead(){
        String response = postRequest("me/notifications/mark-as-read", true);
        return response!= null;
    }
}
