/*
 * Base for screens that keep their own list of SecretAD items and must rebuild an empty-state hint
 * view.
 */
package secret.app.base;

import java.util.ArrayList;

import secret.app.model.SecretAD;

public abstract class EmptyHintActivity extends DefaultActivity {
	
	private ArrayList<SecretAD> ads = new ArrayList<SecretAD>();
	
	public ArrayList<SecretAD> getAds() {
		return ads;
	}
	
	public abstract void resetEmptyHintView();
	
}
