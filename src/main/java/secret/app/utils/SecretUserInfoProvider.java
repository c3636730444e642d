package secret.app.utils;

import secret.app.model.User;

/**
 * 获取用户信息
 */
public interface SecretUserInfoProvider {
    /**
     * 获取用户信息
     *
     * @param userId 用户id
     * @return User
     */
    User getUserInfo(int userId);
}
