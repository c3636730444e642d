/*
 * Holds a success flag together with a list of Announce items.
 */
package secret.app.model;

import java.util.ArrayList;

public class SiteLog {
	public boolean is_ok;
	public ArrayList<Announce> data;
}
