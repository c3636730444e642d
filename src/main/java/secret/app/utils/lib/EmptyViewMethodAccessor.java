/*
 * Declares the two methods a list view exposes for attaching an empty-state view.
 */
package secret.app.utils.lib;

import android.view.View;

public abstract interface EmptyViewMethodAccessor {
    public abstract void setEmptyViewInternal(View emptyView);

    public abstract void setEmptyView(View emptyView);
}
