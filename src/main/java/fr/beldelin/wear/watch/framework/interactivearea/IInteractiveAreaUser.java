package fr.beldelin.wear.watch.framework.interactivearea;

/**
 * The host of a painter's interactive areas; told when what they show changes.
 */
public interface IInteractiveAreaUser {
    void computeWatchFaceStyle();
}
