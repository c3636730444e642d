package secret.app.utils;

public interface AvatarChangeListener {
	/**
	 * Called once the server took the new avatar.
	 */
	void onChanged(String avatarUrl);
}
