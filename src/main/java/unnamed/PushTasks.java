/*
 * Runs push registration work away from the calling thread. sendRegistrationToServer hands the id
 * to PushApi on a new thread. unregisterDevice asks the push service to unregister, clears the
 * stored id and broadcasts the outcome. requestC2dmUnregister builds the unregister intent, whose
 * PendingIntent names the app.
 */
package unnamed;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public class PushTasks {

    public static void sendRegistrationToServer(final Context ctx, final String registrationId) {

        Thread thread = new Thread(new Runnable() {
			
			@Override
			public void run() {    
				PushApi.registerPush(registrationId);
			}
		});
        thread.start();
    }

    public static void unregisterDevice(final Context ctx, final String registrationId) {
    	
    	Thread thread = new Thread(new Runnable() {
    		
    		@Override
    		public void run() { 
    			// The broadcast is sent in both cases: Status 3 after unregistering and clearing,
    			// Status 4 if either step threw; if requestC2dmUnregister throws, the stored id is
    			// not cleared.
    			Intent intent = new Intent("com.google.ctp.UPDATE_UI");
    			try {
    				// clear data about the C2DM registration
    				requestC2dmUnregister();
    				PushRegistrar.clearRegistrationId();
    				intent.putExtra("Status", 3);
    			} catch (Exception ex) {
    				intent.putExtra("Status", 4);
    				DebugLog.logVerbose("skoutpush", "Unegistration error " + ex.getMessage());
    			}
    			ctx.sendBroadcast(intent);

    		}
    	});
    	thread.start();
	}
    
    private static void requestC2dmUnregister() {
    	Thread thread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				DebugLog.logVerbose("skoutpush", "unregister from google");
		        Context context = AppController.getApp();
		        Intent c2dmUnregister = new Intent("com.google.android.c2dm.intent.UNREGISTER");
		    	c2dmUnregister.setPackage("com.google.android.gsf");
		    	// The empty broadcast PendingIntent is what the C2DM unregister request uses to
		    	// identify the calling app.
		    	c2dmUnregister.putExtra("app", PendingIntent.getBroadcast(context, 0, new Intent(), 0));
		    	context.startService(c2dmUnregister);
			}
		});
    	thread.run();

    	
    }
	
}
