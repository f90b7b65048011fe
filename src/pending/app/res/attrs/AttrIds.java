package app.res.attrs;

/**
 * Resource ids
 */
public final class AttrIds {
  /**
   * These equal StyleAttrs.enterAnim and exitAnim, so changing only one set makes them differ.
   */
  public static final int firstAttr = 0x7f01002c;
  public static final int secondAttr = 0x7f01002d;
}
