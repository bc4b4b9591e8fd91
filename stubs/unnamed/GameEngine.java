package unnamed;

/**
 * Stand-in for the SMS billing SDK's lottery screen, which LotteryResultHandler updates. Nothing in the game opens
 * it, and the server stand-in answers its payment (13) unpaid; it only keeps what the handler sets.
 */
public final class GameEngine {
    private static String lotteryResponse;
    private static byte screenState;
    byte selectedIndex;
    private String lotteryResult;
    private String lotteryMessage;
    private boolean rechargeInfo;
    private int needBuyAmount;
    private int handselAmount;
    private int needBuyProgress;
    private int handselProgress;
    private String needBuyText;
    private String handselText;

    static void setLotteryResponse(String response) {
        lotteryResponse = response;
    }

    static String getLotteryResponse() {
        return lotteryResponse;
    }

    static byte getScreenState() {
        return screenState;
    }

    static void setScreenState(byte state) {
        screenState = state;
    }

    static void resetLottery(GameEngine e) {
        e.lotteryResult = null;
        e.lotteryMessage = null;
        e.selectedIndex = 0;
    }

    static void setLotteryResult(GameEngine e, String result) {
        e.lotteryResult = result;
    }

    static String getLotteryResult(GameEngine e) {
        return e.lotteryResult;
    }

    static void setLotteryMessage(GameEngine e, String message) {
        e.lotteryMessage = message;
    }

    static boolean hasRechargeInfo(GameEngine e) {
        return e.rechargeInfo;
    }

    static void setNeedBuyAmount(GameEngine e, int amount) {
        e.needBuyAmount = amount;
    }

    static void setHandselAmount(GameEngine e, int amount) {
        e.handselAmount = amount;
    }

    static void setNeedBuyProgress(GameEngine e, int progress) {
        e.needBuyProgress = progress;
    }

    static void setHandselProgress(GameEngine e, int progress) {
        e.handselProgress = progress;
    }

    static void updateNeedBuyText(GameEngine e) {
        e.needBuyText = e.needBuyProgress + "/" + e.needBuyAmount;
    }

    static void updateHandselText(GameEngine e) {
        e.handselText = e.handselProgress + "/" + e.handselAmount;
    }

    // The stand-in offers no prizes, so none is found.
    static int indexOfPrize(GameEngine e, String prize) {
        return -1;
    }
}
