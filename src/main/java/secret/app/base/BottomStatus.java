/*
 * Enumerates list modes such as top, latest, near and friend feeds.
 */
package secret.app.base;

public enum BottomStatus {
	TOP, LATEST, NEAR, FRIEND, MY_ARTICLES, MY_COMMENTS, NEW_MESSAGE,MY_FEEDS, MY_PARTICIPATE, OTHER;
}
