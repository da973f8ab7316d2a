package lib3c.services;

import android.accessibilityservice.AccessibilityService;

/**
 * Base for accessibility services; interruptions are ignored and subclasses cannot override this.
 */
abstract public class accessibility_service extends AccessibilityService {

    @Override
    public final void onInterrupt() {
    }

}
