package fr.beldelin.wear.watch.framework;

/**
 * The host of an interactive area; the areas are handed it and call nothing on it.
 */
public interface PathGiver {
}
