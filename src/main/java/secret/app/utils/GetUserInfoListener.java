/*
 * Single-method callback that receives a User once it has been obtained.
 */
package secret.app.utils;

import secret.app.model.User;

public interface GetUserInfoListener {
	public void onSuccess(User user);
}
