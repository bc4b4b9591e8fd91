/*
 * Handles the payment client's result for business 13: on success it stores the server response in
 * GameEngine, resets the owner's lottery, copies the result, message and any recharge amounts out
 * of that response, and may switch to screen state 2; on failure it switches to screen state 5.
 */
package unnamed;

/**
 * 抽奖计费请求客户端
 *  
 */
final class LotteryResultHandler extends PayClient {

    private GameEngine owner;

    LotteryResultHandler(GameEngine owner) {
        this.owner = owner;

    }

    public final void onResult(int payBusiness, int Result, String Message) {
        if (payBusiness == 13) {
            if (Result == 0) {
                // The response is stored first because every read below takes its fields from
                // getLotteryResponse.
                GameEngine.setLotteryResponse(Message);
                GameEngine.resetLottery(owner);
                // 入账抽奖结果
                GameEngine.setLotteryResult(owner, ArrayUtil.getString(GameEngine.getLotteryResponse(), "lotteryResult"));
                // 抽奖的状态提示文本
                GameEngine.setLotteryMessage(owner, ArrayUtil.getString(GameEngine.getLotteryResponse(), "lotteryMsg"));

                // 更新累计充值信息
                if (GameEngine.hasRechargeInfo(owner)) {
                    // 需要继续充值金额
                    GameEngine.setNeedBuyAmount(owner, ArrayUtil.getIntValue(GameEngine.getLotteryResponse(), "needBuyAmount"));
                    GameEngine.setHandselAmount(owner, ArrayUtil.getIntValue(GameEngine.getLotteryResponse(), "handselAmount"));
                    GameEngine.setNeedBuyProgress(owner, 0);
                    GameEngine.setHandselProgress(owner, 0);
                    GameEngine.updateNeedBuyText(owner);
                    GameEngine.updateHandselText(owner);
                }

                // Only screen states 3, 4 and 5 move the selection to the won prize and switch to
                // state 2.
                if (GameEngine.getScreenState() == 3 || GameEngine.getScreenState() == 4 || GameEngine.getScreenState() == 5) {
                    owner.selectedIndex = (byte) GameEngine.indexOfPrize(owner, GameEngine.getLotteryResult(owner));
                    GameEngine.setScreenState((byte) 2);
                }
            } else {
                GameEngine.setScreenState((byte) 5);
            }
        }
    }

}
