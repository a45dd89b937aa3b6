package unnamed;

import android.os.Handler;

/**
 * Every interval it posts listener.onDeletePressed to the thread that built this object, until
 * stopRunning is called. The first wait is 700 ms, and every later wait is 200 ms.
 */
public class CacheCleanerThread extends Thread {

    private final EmojiCallback listener;
    private final Handler handler;

    private static int initialDelay = 700; // delay (in ms) before the first repeat
    private static int retryDelay = 200;

    private volatile boolean running = true;
    private int nextDelay = initialDelay;

    public CacheCleanerThread(EmojiCallback listener) {
        this.listener = listener;
        // The Handler binds to the constructing thread's Looper, so the constructor must run on a
        // thread that has one.
        handler = new Handler();
    }

    @Override
    public void run() {
        super.run();

        // keep deleting:
        while (running) {
            DebugLog.logVerbose("appchatmediabar", "deleting...");

            // do the delete on the main thread:
            handler.post(new Runnable() {
                             @Override
                             public void
                             run() {
                                 listener.onDeletePressed();
                             }
                         });

            // wait before the next loop:
            try {
                // A thread joining itself cannot finish, so this simply waits for nextDelay
                // milliseconds.
                Thread.currentThread().join(nextDelay);

            } catch (InterruptedException e) {
            }

            // set the standard retry interval:
            nextDelay = retryDelay;
        }
    }

    public void stopRunning() {
        running = false;
    }
}
