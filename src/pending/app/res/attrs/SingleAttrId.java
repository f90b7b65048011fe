/*
 * Holds one int id constant; callers inline it when they compile.
 */
package app.res.attrs;

/**
 * Resource id
 */
public final class SingleAttrId {
  public static final int attr = 0x7f0a013f;
}
