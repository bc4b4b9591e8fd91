package unnamed;

/**
 * 计费客户端回调实现类
 *  
 */
final class ServerResultHandler extends PayClient {

    public final void onResult(int returnCode, int executeCode, String message) {
        if (executeCode == 0) {
            if (returnCode == 7) {
                DialogBox.showQuestion("上传成功，是否立即进入挑战排行？", (byte) 7);
            } else if (returnCode == 8) {
                ChallengeRank.loadRank(message);
            } else if (returnCode == 9) {
                ChallengeRank.uploadScore(new ServerResultHandler(), ArrayUtil.parseInt(message), GameCanvas.instance.mainScreen.counter);
            }
        } else {
            if (returnCode == 9) {
                if (executeCode == 3 && message.equals("没有该积分记录")) {
                    ChallengeRank.uploadScore(new ServerResultHandler(), 0, GameCanvas.instance.mainScreen.counter);
                } else {
                    DialogBox.showProgress(message);
                }
            } else {
                DialogBox.showProgress(message);
            }
        }
        ChallengeRank.clearPending(returnCode);
        System.out.println(message);
    }

}
