/*
 * Plain data holder for an announcement's id, title, content and time.
 */
package secret.app.model;

public class Announce {
    public int id;
    public String title;
    public String content;
    public String add_datetime;
}
