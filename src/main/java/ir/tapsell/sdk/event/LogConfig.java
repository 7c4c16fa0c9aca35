/*
 * Holds one process-wide platform code, ANDROID by default. setPlatform stores any int, and the is
 * methods compare it with the four constants, so an unknown value makes every one of them false.
 */
package ir.tapsell.sdk.event;

/**
 * The platform that outcomes and log lines go to. Android unless an engine bridge sets another.
 */
public class LogConfig {
  public static final int ANDROID = 0;
  public static final int UNITY = 1;
  public static final int GAME_MAKER = 2;
  public static final int PLATFORM_BRIDGE = 3;

  /**
   * Read by every dispatch path, so it must be set before any ad is requested.
   */
  private static int platform = ANDROID;

  public static void setPlatform(int platform) {
    LogConfig.platform = platform;
  }

  public static boolean isAndroid() {
    return platform == ANDROID;
  }

  public static boolean isUnity() {
    return platform == UNITY;
  }

  public static boolean isGameMaker() {
    return platform == GAME_MAKER;
  }

  public static boolean isPlatformBridge() {
    return platform == PLATFORM_BRIDGE;
  }

  /**
   * The engine platforms other than Unity.
   */
  public static boolean isOtherPlatform() {
    return isGameMaker() || isPlatformBridge();
  }
}
