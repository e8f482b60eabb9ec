package engine;

/**
 * Marker interface implemented by GameCanvas and GameState; it declares nothing.
 */
public interface GameEvents {
}
