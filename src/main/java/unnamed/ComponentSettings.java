package unnamed;

/**
 * Told when a sign-up, a registration or a login starts and ends, so the screen can show or hide
 * its progress.
 */
public interface ComponentSettings {

	public void onSignUpStarted();

	public void onRegistrationStarted();

	public void onRegistrationFinished();

	public void onLoginStarted();

	public void onLoginFinished();

}
