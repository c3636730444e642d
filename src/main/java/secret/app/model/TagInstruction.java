/*
 * Plain holder pairing a text content with a tag id and a position.
 */
package secret.app.model;

public class TagInstruction {
	public String content;
	public int tag_id;
	public int position;
}
