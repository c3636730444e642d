/*
 * Callback contract for login outcomes: success, failure, or the user not being registered.
 */
package secret.app.instruction.login;

public interface OnLoginStatusChangedListener {

    public void onSucceed();

    public void onFailed();

    public void notRegistered();
}
