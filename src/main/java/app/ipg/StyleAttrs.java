package app.ipg;

/**
 * Resource ids
 */
public final class StyleAttrs {
  /**
   * The fragment animations of the flow: back enter, forward enter, forward exit, back exit.
   * The forward pair is the one replaceFragment uses by default.
   */
  public static final int backEnterAnim = R.anim.ipg_back_enter;
  public static final int enterAnim = R.anim.enter_transition;
  public static final int exitAnim = R.anim.exit_transition;
  public static final int backExitAnim = R.anim.ipg_back_exit;
}
