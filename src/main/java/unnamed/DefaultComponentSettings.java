package unnamed;

/**
 * For screens that show nothing of their own while a sign-up, registration or login runs.
 */
public class DefaultComponentSettings implements ComponentSettings {

	@Override
	public void onSignUpStarted() {
	}

	@Override
	public void onRegistrationStarted() {
	}

	@Override
	public void onRegistrationFinished() {
	}

	@Override
	public void onLoginStarted() {
	}

	@Override
	public void onLoginFinished() {
	}
}
