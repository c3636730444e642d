/*
 * Declares one method, empty_view, through which an implementing class returns a View.
 */
package secret.app.message;

import android.view.View;

public interface HasEmptyViewActivity {
    public View empty_view();
}
