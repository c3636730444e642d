package secret.app.model;

/**
 * uid is compared with HuDongMessage.sender_id when senders are merged.
 */
public class HuDongMessageUser {
    public int uid; // 用户ID
    public String login; // 用户名字
    public int has_commented; // 是否有评论过 0 没有 1 有
}
