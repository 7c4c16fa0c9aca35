/*
 * Stand-in for the Unity engine's UnityPlayer, which the engine hands in at run time. It is not
 * the engine: it prints each message that the SDK sends to a game object, one line per message.
 */
package com.unity3d.player;

public class UnityPlayer {

    /**
     * Unity calls methodName on the named game object with the message; this stub looks up
     * neither, so a wrong name goes unnoticed here.
     */
    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        System.out.println("UnitySendMessage " + gameObject + " " + methodName + " " + message);
    }
}
