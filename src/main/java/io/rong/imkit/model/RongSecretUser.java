/*
 * Holds a user's profile fields and works out the user's age from the birthday, which is stored as
 * a Unix time in seconds.
 */
package io.rong.imkit.model;

import android.content.Context;

import java.util.Calendar;

public class RongSecretUser {
    public String avatar;
    public String login;
    public int uid;
    public int gender;
    public int birthday;
    public int commented_number;
    public int article_number;


    /**
     * Looks up a profile by numeric uid.
     */
    public interface SecretUserInfoProvider {
        RongSecretUser getUserInfo(int uid);
    }


    /**
     * Returns -1 when the birthday is under 1. Otherwise it is the year difference, minus one if
     * this year's birthday has not yet come; born 15 June 2000 and checked on 10 March 2024 gives
     * 24 - 1 = 23.
     */
    public int getAge(Context context) {
        int age = -1;
        if (birthday < 1) {
            age = -1;
        } else {
            Calendar birthdayCalendar = Calendar.getInstance();
            Calendar current = Calendar.getInstance();
            // The 1000L widens to long before multiplying, so seconds past about 24 days don't
            // overflow int.
            birthdayCalendar.setTimeInMillis(birthday * 1000L);
            age = current.get(Calendar.YEAR) - birthdayCalendar.get(Calendar.YEAR);
            if (current.get(Calendar.MONTH) < birthdayCalendar.get(Calendar.MONTH)
                    || (current.get(Calendar.MONTH) == birthdayCalendar.get(Calendar.MONTH)
                    && current.get(Calendar.DAY_OF_MONTH) < birthdayCalendar.get(Calendar.DAY_OF_MONTH))) {
                age--;
            }
        }
        return age;

    }

}
