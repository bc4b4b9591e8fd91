package unnamed;

/**
 * The title's request for the board (mode 2 sub-menu): the board is loaded and the selection shot fires, which
 * opens the sub-screen that draws it.
 */
final class ConfirmDialog extends PayClient {
    private MainScene scene;

    ConfirmDialog(MainScene scene) {
        this.scene = scene;
    }

    /**
     * On success the board is loaded before the shot fires, so the sub-screen that opens already
     * has it to draw.
     */
    public final void onResult(int type, int code, String message) {
        if (code == 0) {
            ChallengeRank.loadRank(message);
            MainScene.triggerShot(scene);
        } else {
            DialogBox.showProgress(message);
        }
        ChallengeRank.clearPending(type);
    }
}
