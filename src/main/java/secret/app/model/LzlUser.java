/*
 * Plain pair of a user id and a login name, with no behaviour.
 */
package secret.app.model;

public class LzlUser {
    public int id;
    public String login;
}
