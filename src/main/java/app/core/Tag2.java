/*
 * Interface adding no members to Provider2; implementers need only satisfy that interface.
 */
package app.core;

public interface Tag2 extends Provider2 {
}
