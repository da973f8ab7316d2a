/*
 * Package-private interface that declares no members.
 */
package app.core;

interface Marker8 {

}
