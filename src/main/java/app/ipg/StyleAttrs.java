package app.ipg;

/**
 * Resource ids
 */
public final class StyleAttrs {
  /**
   * The fragment animations of the flow: back enter, forward enter, forward exit, back exit.
   * The forward pair is the one replaceFragment uses by default.
   */
  public static final int firstAttr = R.anim.ipg_back_enter;
  public static final int secondAttr = R.anim.enter_transition;
  public static final int thirdAttr = R.anim.exit_transition;
  public static final int fourthAttr = R.anim.ipg_back_exit;
}
