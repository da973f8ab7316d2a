package lib3c.ui;

/**
 * Holds no icons.
 */
public class lib3c_embedded_icons {
}
