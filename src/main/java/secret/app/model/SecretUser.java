/*
 * Holds a user's public profile fields and derives an age from the birthday timestamp.
 */
package secret.app.model;

import android.content.Context;

import java.util.Calendar;

public class SecretUser {
	public int uid;
	public String login;
	public int gender;
	public int birthday;
	public String avatar;
	public int commented_number;
	public int article_number;
	public int level;
	public int rank;
	public int doctor;
  public int stranger_information_switch;
  
  /**
   * birthday is in epoch seconds, and values below 1 give -1. The age is the difference in years,
   * less one if this year's birthday has not yet come. E.g. born month 6 day 15, now month 3
   * twenty-four years later, gives 23.
   */
  public int getAge(Context context){
    if(birthday < 1){
      return -1;
    }
    Calendar birthdayC = Calendar.getInstance();
    Calendar nowC = Calendar.getInstance();
    birthdayC.setTimeInMillis(birthday*1000l);
    int age = nowC.get(Calendar.YEAR) - birthdayC.get(Calendar.YEAR);
    if (nowC.get(Calendar.MONTH) < birthdayC.get(Calendar.MONTH)
        || (nowC.get(Calendar.MONTH) == birthdayC.get(Calendar.MONTH)
        && nowC.get(Calendar.DAY_OF_MONTH) < birthdayC.get(Calendar.DAY_OF_MONTH))) {
      age--;
    }
    return age;
  }
}
