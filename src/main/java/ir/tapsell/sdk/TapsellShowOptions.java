/*
 * A plain holder that TapsellAd.show reads once while it builds the dialog, so later changes do
 * not affect an ad already on screen. The defaults are back allowed, no immersive mode and
 * rotation mode 0.
 */
package ir.tapsell.sdk;

/**
 * How an ad is shown: whether back closes it, whether the system bars are hidden, and the
 * orientation requested while it plays.
 */
public class TapsellShowOptions {
  private boolean backDisabled;
  private boolean immersiveMode;
  /**
   * Passed as is to Activity.setRequestedOrientation, so it takes the ActivityInfo screen
   * orientation values.
   */
  private int rotationMode;

  public boolean isBackDisabled() {
    return backDisabled;
  }

  public void setBackDisabled(boolean backDisabled) {
    this.backDisabled = backDisabled;
  }

  public boolean isImmersiveMode() {
    return immersiveMode;
  }

  public void setImmersiveMode(boolean immersiveMode) {
    this.immersiveMode = immersiveMode;
  }

  public int getRotationMode() {
    return rotationMode;
  }

  public void setRotationMode(int rotationMode) {
    this.rotationMode = rotationMode;
  }
}
