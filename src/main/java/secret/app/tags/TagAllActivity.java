/*
 * Lists all tags from the fixed article/get_tag_lists/ endpoint, using the base class defaults.
 */
package secret.app.tags;

public class TagAllActivity extends BaseTagListActivity {
	
	@Override
	public String getURL() {
		return "article/get_tag_lists/";
	}
}
