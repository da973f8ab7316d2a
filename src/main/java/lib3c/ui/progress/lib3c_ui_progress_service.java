/*
 * Progress service variant whose getServiceClass names this class, so its handler and intents
 * target it.
 */
package lib3c.ui.progress;

public class lib3c_ui_progress_service extends lib3c_progress_service {
    @Override
    public final Class getServiceClass() {
        return lib3c_ui_progress_service.class;
    }
}
