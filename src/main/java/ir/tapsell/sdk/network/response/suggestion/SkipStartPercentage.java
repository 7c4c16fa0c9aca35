package ir.tapsell.sdk.network.response.suggestion;

import java.io.Serializable;

/**
 * Part of a call to action in the ad server's answer. None of its values is read.
 */
public class SkipStartPercentage implements Serializable {
}
