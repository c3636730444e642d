/*
 * Callback that someThingNeedLogin calls once the user may proceed.
 */
package secret.app.base;

public interface NeedLoginListener {
	
	public void canGo();
	
}
