/*
 * Plain record of a reply's target user, target comment, article, text and is_lz flag.
 */
package secret.app.model;

public class ReplyCache {
	public int  at_uid ;
	public String at_login ;
	public int at_comment_id ;
	public int article_id;
	public String content;
	public int is_lz;
}
