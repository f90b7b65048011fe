/*
 * Holds three consecutive int id constants, each one above the previous.
 */
package app.ipg;

/**
 * Resource ids
 */
public final class ResourceIds {
  public static final int firstId = 0x7f100000;
  public static final int secondId = 0x7f100001;
  public static final int thirdId = 0x7f100002;
}
