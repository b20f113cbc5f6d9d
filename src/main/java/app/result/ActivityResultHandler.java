/*
 * Base for handlers of an activity result or its cancellation; subclasses implement both methods.
 */
package app.result;

import android.content.Intent;

public abstract class ActivityResultHandler {

    public interface Listener {
    }

    public interface Callback {
    }

    public abstract boolean onActivityResult(int requestCode, int resultCode, Intent result);

    public abstract void onCancel();

}
