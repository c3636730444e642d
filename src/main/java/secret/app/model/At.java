/*
 * Data holder for a login and id pair, listed in Comment.at.
 */
package secret.app.model;

public class At  {
	public String login;
	public int id;
}
