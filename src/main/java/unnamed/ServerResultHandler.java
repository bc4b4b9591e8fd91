/*
 * Routes ranking server results by command type. On success, 7 asks whether to open the ranking, 8
 * loads rank data, and 9 uploads the main screen's challenge score with the parsed message. A type
 * 9 failure with code 3 and "没有该积分记录" uploads with 0 instead; other failures show the message.
 * Every call then clears that pending type.
 */
package unnamed;

/**
 * 计费客户端回调实现类
 *  
 */
final class ServerResultHandler extends PayClient {

    public final void onResult(int type, int code, String message) {
        if (code == 0) {
            if (type == 7) {
                DialogBox.showQuestion("上传成功，是否立即进入挑战排行？", (byte) 7);
            } else if (type == 8) {
                ChallengeRank.loadRank(message);
            } else if (type == 9) {
                ChallengeRank.uploadScore(new ServerResultHandler(), ArrayUtil.parseInt(message), GameCanvas.instance.mainScreen.challengeScore);
            }
        } else {
            if (type == 9) {
                if (code == 3 && message.equals("没有该积分记录")) {
                    ChallengeRank.uploadScore(new ServerResultHandler(), 0, GameCanvas.instance.mainScreen.challengeScore);
                } else {
                    DialogBox.showProgress(message);
                }
            } else {
                DialogBox.showProgress(message);
            }
        }
        ChallengeRank.clearPending(type);
        System.out.println(message);
    }

}
