/**
 * One screen the Scene drives: GameMenuScreen for every state but 10, GameCanvas for state 10.
 */
public interface GameListener {
    // Called by Scene.changeState right after the new state is stored.
    void updateNavigation();

    // Called when the game is interrupted (hideNotify, pauseApp).
    void updateAudio();

    // Called once per frame.
    void updateFrame();

    void renderScreen(Painter painter);

    // Raw Canvas key codes.
    void handleKeyPress(int keyCode);

    void handleKeyRelease(int keyCode);
}
