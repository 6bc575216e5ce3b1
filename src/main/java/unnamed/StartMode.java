/*
 * Four named start modes with no fields or behavior of their own.
 */
package unnamed;

public enum StartMode {
  DEFAULT,
  LAZY,
  ATOMIC,
  UNDISPATCHED;
}
