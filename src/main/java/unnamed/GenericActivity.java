package unnamed;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.ViewConfiguration;

import com.belranix.android.BaseConstants;
import com.belranix.android.activities.Belranix;
import com.belranix.android.utils.backstackmanager.BackStackManager;

import java.lang.reflect.Field;

/**
 * Base activity that records launched activities' intents on the BackStackManager stack and
 * relaunches Belranix when that stack is empty.
 */
@SuppressLint("Registered")
public class GenericActivity extends AppCompatActivity {

	private Intent mLaunchIntent;

	/**
	 * Every plain start goes through the tracker, so generic activities are always pushed.
	 */
	@Override
	public void startActivity(Intent intent) {
		startActivityTracked(intent, true);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (BaseConstants.isTestMode()) {
			DebugLog.logVerbose("skoutback", "onNewIntent: " + (intent != null ? intent.toString() : "null") + " data: ");
		}
        // When a different Intent object that intentsEqual() matches with the top arrives, the top
        // entry is replaced by it, so the stack keeps the newer intent.
        IntentHolder top = BackStackManager.getInstance().getTop();
        if (top != null &&
				top.getIntent() != null &&
				top.getIntent() != intent &&
				BackStackManager.intentsEqual(top.getIntent(), intent)) {
            BackStackManager.getInstance().pop();
			BackStackManager.getInstance().addIntent(intent);
        }
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// disable hardware menu button
		try {
			ViewConfiguration config = ViewConfiguration.get(this);
			// This is reflection on a private framework field. Any failure is swallowed and the
			// menu key stays as the system reports it.
			Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
			if (menuKeyField != null) {
				menuKeyField.setAccessible(true);
				menuKeyField.setBoolean(config, false);
			}
		} catch (Exception e) {
		}

		DebugLog.logVerbose("skoutback", "saving intent: " + System.identityHashCode(getIntent()));
		mLaunchIntent = getIntent();

		// A launch from a notification is pushed, replacing the top when it has the same
		// component. Any other launch only refreshes the top intent.
		if (mLaunchIntent.hasExtra("fromNotification")) {
			IntentHolder top = BackStackManager.getInstance().getTop();
			boolean intentsEqual = BackStackManager.sameComponent(mLaunchIntent, top != null ? top.getIntent() : null);
			boolean newIntentIfEqual = intentsEqual;
			// If the new intent is the same as the first one in the backstack, we pop it off
			// and add the intent again (which will put it on top of the stack)
			if (top != null && newIntentIfEqual) {
				BackStackManager.getInstance().pop();
			}
			BackStackManager.getInstance().addIntent(mLaunchIntent);
		} else {
			BackStackManager.getInstance().updateTopIntent(mLaunchIntent);

			// An empty stack at creation triggers a restart check unless the intent carries
			// skipAppRestartCheck.
			if (BackStackManager.getInstance().isEmpty() && !mLaunchIntent.getBooleanExtra("skipAppRestartCheck", false)) {
				restartAppIfNeeded();
			}
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// The check runs again whenever the activity returns from being stopped.
		restartAppIfNeeded();
	}

	// Restarts the app from the Belranix activity when the back stack is empty.
	//
	// Returns true if the app was restarted
	private boolean restartAppIfNeeded() {
		if (BackStackManager.getInstance().isEmpty()) {
			if (allowRestart() && isRestartable()) {

				// Doesn't restart if what's on the intent is exactly the main activity of the Belranix app. So no infinite
				// loop
				Intent launchIntent = getLaunchIntent();
				Intent newIntent = new Intent(this, Belranix.class);
				if (!BackStackManager.sameComponent(newIntent, launchIntent)) {
					DebugLog.logDebug("skoutback", "Restarting app from activity " + this.getClass().getSimpleName());
					startActivity(newIntent);
					return true;
				}
			}

			return false;
		} else {
			return false;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// If the stack is still empty, this activity's launch intent is seeded as its only entry,
		// so a later finish() finds a matching top.
		if (BackStackManager.getInstance().isEmpty() && this.allowRestart()) {
			BackStackManager.getInstance().addIntent(this.getLaunchIntent());
		}
	}

	public void startActivityTracked(Intent intent, boolean addToStack) {

        DebugLog.logVerbose("skoutback", "isGenericActivity: " + isGenericActivity(intent));

		if (addToStack && isGenericActivity(intent)) {
			BackStackManager.getInstance().addIntent(intent);
		}

		if (intent != null) {
			// The marker is cleared before starting, so only startActivityForResultTracked() sends
			// intents that carry it.
			intent.removeExtra("STARTED_FOR_RESULT");
			super.startActivity(intent);
		}
	}

	@Override
	public void finish() {
		DebugLog.logVerbose("skoutback", "finish() " + getLaunchIntent().getComponent().getClassName());
		BackStackManager.getInstance().logStack("GenericActivity.finish()");
		// The top is popped only when it matches this activity's launch intent. The entry from
		// getPrevious() is removed when it matches too.
		if (BackStackManager.getInstance().getTop() != null &&
				BackStackManager.intentsEqual(this.getLaunchIntent(), BackStackManager.getInstance().getTop().getIntent())) {
			BackStackManager.getInstance().pop();
		} else {
			DebugLog.logVerbose("skoutback", "intents not equal...");
		}

		IntentHolder possibleRemove = BackStackManager.getInstance().getPrevious();

		if (this.getLaunchIntent() != null &&
				possibleRemove != null &&
				BackStackManager.intentsEqual(this.getLaunchIntent(), possibleRemove.getIntent())) {
			BackStackManager.getInstance().removePrevious();
		}
		super.finish();
	}

	public void startActivityForResultTracked(Intent intent, int requestCode) {
		intent.putExtra("STARTED_FOR_RESULT", true);
		if (isGenericActivity(intent)) {
			BackStackManager.getInstance().addIntent(intent);
		}
		super.startActivityForResult(intent, requestCode);
	}

	/**
	 * launchForResult, launchActivityForResult and startForResult are the names the screens call
	 * startActivityForResultTracked by.
	 */
	public void launchForResult(Intent intent, int requestCode) {
		startActivityForResultTracked(intent, requestCode);
	}

	public void launchActivityForResult(Intent intent, int requestCode) {
		startActivityForResultTracked(intent, requestCode);
	}

	public void startForResult(Intent intent, int requestCode) {
		startActivityForResultTracked(intent, requestCode);
	}

    /**
     * Returns true for intents whose explicit component is GenericActivity or a subclass. It
     * returns false when there is no component or the class cannot be loaded.
     */
    public boolean isGenericActivity(Intent intent) {
        boolean ret = false;
        if (intent != null && intent.getComponent() != null) {
			Class<?> c = null;
			try {
				c = Class.forName(intent.getComponent().getClassName());
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}

			if (c != null && (c.equals(GenericActivity.class) || GenericActivity.class.isAssignableFrom(c))) {
                ret = true;
            }
        }
        return ret;
    }

	// for activities that should not trigger restart of the app, override this
	public boolean allowRestart() {
		return true;
	}


	// subclasses that are not ready for a restart return false
	public boolean isRestartable() {
		return true;
	}

	protected Intent getLaunchIntent() {
		return mLaunchIntent;
	}
}
