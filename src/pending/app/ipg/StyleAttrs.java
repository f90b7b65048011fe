package app.ipg;

/**
 * Resource ids
 */
public final class StyleAttrs {
  /**
   * Four consecutive ids; the middle two equal AttrIds.firstAttr and secondAttr.
   */
  public static final int firstAttr = 0x7f01002b;
  public static final int secondAttr = 0x7f01002c;
  public static final int thirdAttr = 0x7f01002d;
  public static final int fourthAttr = 0x7f01002e;
}
