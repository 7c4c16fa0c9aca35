package ir.tapsell.sdk;

/**
 * Marks the classes that engine bridges reach by name, so that they keep their names.
 */
public interface NoProguardGameMaker {
}
