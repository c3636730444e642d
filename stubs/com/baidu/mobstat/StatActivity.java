/* Stand-in for Baidu Mobile Statistics' activity base (com.baidu.mobstat.StatActivity): an Activity; the statistics service is not rebuilt. */
package com.baidu.mobstat;

import android.app.Activity;

public class StatActivity extends Activity {
}
