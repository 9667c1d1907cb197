/*
 * Declares the callbacks through which decoded messages are delivered, as abstract methods with no
 * default bodies, so an implementation must supply every one of them even if it ignores most.
 * YahooDispatcher keeps one implementation in a static field and calls a small subset: login
 * state, Yahoo messages, buzzes, the buddy list, the counter and online status from dispatch, plus
 * onDone and onDisconnected from begin and commit. For those calls the fields have already been
 * read out of the Message and arrive as strings, ints and an ItemMap, so the implementation never
 * reads the payload itself.
 */
package b;

import java.util.Vector;

/**
 * Callback sink for decoded messages. YahooDispatcher holds one implementation in a static
 * field and calls it from dispatch and from begin and commit, so every method here runs on
 * whatever thread drives that dispatcher.
 */
public interface Listener {
    void onServerList(String[] texts, int[] numbers);

    /**
     * Called with the buddy list of a type 1026 message and the list's counter.
     */
    void setBuddyList(ItemMap map, int number);

    /**
     * Receives the map that dispatch builds for code 6, with one MessageWriter per label read and
     * one ColumnDef per entry under it, each ColumnDef with an empty int array and two zeros at
     * the end. For a count of 2 whose labels hold 3 and 0 entries, the map gets two writers and
     * the second has no columns. A count of 0 or less yields an empty map, not null.
     */
    void setYahooBuddyList(ItemMap map);

    void setSessionList(ItemMap map);

    void addSessionEntry(String text);

    void applyProfile();

    void receiveMessage(String firstText, String secondText);

    /**
     * Code 3 delivers the first and third strings read from the payload; the second is read only
     * to move past it.
     */
    void receiveYahooMessage(String firstText, String secondText);

    void receiveOfflineMessage(String firstText, String secondText, String thirdText);

    void showLoginError();

    void showPendingChallenge();

    /**
     * Called from the dispatcher's begin, paired with onDisconnected through its commit. This
     * interface does not enforce that pairing, so an implementation that cares must track it itself.
     */
    void onDone();

    /**
     * The dispatcher's type 5 handler always passes 2 as the last argument and calls this right
     * after updateOnlineStatus on the same table.
     */
    void updateStatusMessage(String firstText, String secondText, int number);

    /**
     * Reached only through the dispatchers' commit.
     */
    void onDisconnected();

    void showPrefixNotice(String text);

    void onPromotion(int number, String firstText, byte[] bytes, long firstLong, long secondLong, String secondText);

    void onBuddyAdded(String firstText, int firstNumber, String secondText, String thirdText, int secondNumber);

    void showSuffixNotice(String text);

    void openChatHost(String firstText, String secondText);

    void showRequestFailed();

    void onConferenceInvite(String firstText, String secondText, String thirdText);

    void onConferenceDecline(String firstText, String secondText);

    void onConferenceJoin(String firstText, String secondText);

    void onConferenceLeave(String firstText, String secondText);

    void onConferenceMembers(String text, String[] texts);

    /**
     * Takes a ColumnDef, the same type dispatch builds for each entry of a code 6 list, though
     * YahooDispatcher delivers those entries through setYahooBuddyList, not through this method.
     */
    void addBuddy(int number, ColumnDef column, String text);

    void showMessageWithSound(String text);

    void receiveConferenceMessage(String firstText, String secondText, String thirdText);

    /**
     * Code 5 passes the first string, the int read right after it and a constant 2, and skips the
     * three strings that follow the row name. updateStatusMessage for the same first string
     * follows at once, so an implementation can rely on this call having already run.
     */
    void updateOnlineStatus(String text, int firstNumber, int secondNumber);

    /**
     * Code 32 reads four strings and passes the first, third and fourth, dropping the second; for
     * a payload a, b, c, d this receives a, c and d.
     */
    void receiveYahooOfflineMessage(String firstText, String secondText, String thirdText);

    /**
     * Code 34 calls this when the int it reads is -1 and onYahooLoginError when it is -2; any
     * other value is read and ignored, so neither callback fires.
     */
    void onYahooLogout();

    /**
     * Reached from code 34 with value -2; showLoginError is a separate callback that
     * YahooDispatcher does not invoke.
     */
    void onYahooLoginError();

    /**
     * Code 27 passes the first of two strings it reads; the second is read and discarded so later
     * reads stay aligned.
     */
    void receiveYahooBuzz(String text);

    void receiveBuzz(String text);

    void showLinkPrompt(String firstText, String secondText);

    void setStatusAndConfirm(String firstText, String secondText);

    void setProfile(String firstText, byte byteValue, String secondText, int firstNumber, int secondNumber);

    void onLoginSuccess();

    /**
     * Takes a raw Vector, so element types are not checked at compile time and an implementation
     * has to cast each element itself.
     */
    void setBuddyGroups(Vector vector);

    /**
     * Code -5 calls this without reading anything, so any payload sent with that code is left
     * unread.
     */
    void onYahooLogin();

    /**
     * Code 56 passes the single int it reads unchanged; nothing checks its range, so zero or
     * negative values arrive as they are.
     */
    void saveYahooCounter(int number);

    void showAddBuddyForm(String text);

    void receiveRoomMessage(String firstText, String secondText);

    void showRoomList(Vector vector);

    void showResult(boolean flag);

    /**
     * Code 77 passes the first of three strings; the other two are read and dropped.
     */
    void showRequestPrompt(String text);

    void onCallRequest(String firstText, String secondText);

    void startCall(String text);

    void onCallAnswer(String firstText, boolean flag, String secondText);

    void updateCall(String firstText, String secondText, int firstNumber, int secondNumber, int thirdNumber);

    void setCallTimer(String firstText, String secondText, int number);

    void setCallInfo(String text, String[] texts);

    void endCallWith(String firstText, String secondText);

    void showCallPrompt(String firstText, String secondText);

    void acceptCall(String text);

    void onCallFailed();

    void onCallData(String text, byte[] bytes);

    void receiveCallText(String firstText, String secondText, String thirdText);

    void onImageData(byte[] bytes);

    void resetToMainMenu();

    void onCachedImage(int number, byte[] bytes);

    void updateBuddyAvatar(String text, int[] numbers);

    void onBuddyRemoved(String text, int number);

    void onBuddyMoved(int number, String firstText, String secondText);

    void onGroupChanged(int number, String firstText, String secondText);

    void onFileOffer(String firstText, int number, String secondText);

    void onFileAccepted(boolean flag, String text);

    void onFileData(byte[] bytes, String text);

    void onFileContinue(String text);

    void onFileRejected(String text);

    void onFileFailed(String text);

    void setFileSize(String text, int number);

    void setCustomStatus(String text);

    void showPurchaseResult(boolean flag, long longValue);

    void setProfileData(String[] texts);

    void startRecording(int number);

    void startUpload(String text, int number);

    void continueUpload(boolean flag);

    /**
     * None of the game callbacks from here to the end of the interface is called by
     * YahooDispatcher, so an implementation used only with that dispatcher can leave them empty.
     */
    void startClockGame(long longValue, String[] texts, long[] longValues, boolean[] flags, int[] numbers, String text);

    void setClockReady(String[] texts, boolean[] flags);

    void dealClockCards(long longValue, Vector vector);

    void endClockGame(String[] texts, Vector vector, long[] firstLongs, long[] secondLongs);

    void markClockPlayer(String text);

    void onClockPlayerLeft(String text, String[] texts);

    void startCardGame(long longValue, String[] texts, long[] longValues, boolean[] flags, int[] firstNumbers, int[] secondNumbers, String text);

    void setCardReady(String[] texts, boolean[] flags);

    void dealCards(String text, byte[] bytes, int number);

    void discardCard(String firstText, byte byteValue, String secondText, boolean flag);

    void eatCard(String firstText, String secondText, byte firstByte, String thirdText, boolean firstFlag, boolean secondFlag, byte[] bytes, boolean[] flags, String fourthText, String fifthText, byte secondByte, boolean thirdFlag);

    void endCardGameWithHands(String[] texts, int[] numbers, long[] firstLongs, long[] secondLongs, Vector firstVector, Vector secondVector, Vector thirdVector);

    void drawCard(boolean firstFlag, byte byteValue, boolean secondFlag);

    void showMelds(String text, String[] texts, Vector firstVector, Vector secondVector);

    void onCardPlayerLeft(String firstText, boolean firstFlag, String secondText, boolean secondFlag);

    void endCardGame(String text, String[] texts, int[] numbers, long[] firstLongs, long[] secondLongs);

    void openGameRoom(StoredSetting[] settings, String firstText, long longValue, String secondText);

    void updateGameRoomEntry(String firstText, String secondText, long longValue, int firstNumber, int secondNumber);

    void updateGameRoomMoney(String text, long longValue);

    void onGameRoomJoin(String firstText, String secondText);

    void onGameRoomLeave(String firstText, String secondText);

    void onGameRoomData(String firstText, byte[] bytes, String secondText, int number);

    void onGameRoomText(String firstText, String secondText, String thirdText);

    void startScoreGame(long longValue, String[] texts, long[] longValues, boolean[] flags, int[] firstNumbers, int[] secondNumbers, String text);

    void onScorePlayerLeft(String text);

    void setScoreReady(String[] texts, boolean[] flags);

    void dealScoreBoard(int[][] matrix, int number);

    void endScoreGame(String[] texts, String text, long[] firstLongs, long[] secondLongs);

    void updateScores(String[] firstTexts, String[] secondTexts, Vector vector);

    void onTableJoin(String firstText, long longValue, String[] texts, long[] longValues, int[] numbers, boolean[] flags, String secondText);

    void setTableReady(String[] texts, boolean[] flags);

    void onTableCards(byte[] bytes, String text, boolean flag);

    void restartTableGame(String firstText, String secondText, byte byteValue, String[] texts, int[] numbers, long[] firstLongs, long[] secondLongs, byte[][] byteArrays);

    void onTableAction(String firstText, String secondText, String thirdText, boolean flag);

    void onTableMove(String firstText, String secondText, int firstNumber, byte[] bytes, String thirdText, boolean firstFlag, boolean secondFlag, int secondNumber);

    void startTableGame(String firstText, String secondText, int firstNumber, byte[] bytes, int secondNumber, String[] texts, int[] numbers, long[] firstLongs, long[] secondLongs, byte[][] byteArrays, boolean[] flags);

    void onTablePlayerLeft(String firstText, String secondText, String[] texts, int number);

    void onTableSkip(String firstText, String secondText, String thirdText, boolean flag);

    void onEmoticonMessage(String firstText, String secondText, int number);

    void showBonus(long longValue);

    void openTable(String text, StoredRecord[] records, byte byteValue);

    void startBoardGame(String text, long longValue, int number, String[] texts, boolean[] flags, long[] longValues, int[] firstNumbers, int[] secondNumbers);

    void updateBoardPlayers(String text, int number, String[] texts, boolean[] flags);

    void updateBoard(String text, byte[] firstBytes, byte[] secondBytes, int number);

    void showResults(ListItem[] listItems, long longValue);

    void openRoom(ChatUser[] users, String firstText, String secondText);

    void startRoomRound(ChatUser[] users, String firstText, String secondText, String thirdText, long firstLong, long secondLong, int number);

    void updateRoomPlayers(ChatUser[] users, String firstText, String secondText);

    void onRoomLeave(String firstText, String secondText, int number);

    void endRoomRound(String firstText, String secondText, long firstLong, String thirdText, long secondLong, byte[] bytes, long thirdLong, int firstNumber, long fourthLong, long fifthLong, int secondNumber);

    void endRoomRoundNoCards(String firstText, String secondText, long firstLong, String thirdText, long secondLong, long thirdLong, int firstNumber, long fourthLong, long fifthLong, int secondNumber);

    void onRoomPlay(String firstText, String secondText, String thirdText, long longValue, byte[] bytes, int number, boolean flag);

    void onRoomFold(String firstText, String secondText, String thirdText, long longValue, int number, boolean flag);

    void onRoomReady(String firstText, String secondText, boolean flag);

    void onRoomBet(String firstText, String secondText, long longValue);

    void onRoomDeal(String firstText, String secondText, String thirdText, long longValue, byte[] bytes, int number);

    void onRoomTurn(String firstText, String secondText, String thirdText, long longValue, int number);

    void onRoomMessage(String firstText, String secondText);

    void onRoomState(String text, byte[] bytes, ChatUser[] users, long longValue);

    void onRoomJoin(String text, ChatUser[] users);

    void onRoomPay(String firstText, String secondText, long firstLong, long secondLong, int number);

    void openGameScreen(long longValue, Vector vector);

    void onGameScreenValue(String text, int number);

    void onGamePlayers(String text, boolean flag, String[] texts, long[] longValues, boolean[] flags);

    void onGameMove(int firstNumber, String text, int secondNumber, int thirdNumber, int fourthNumber, byte byteValue);

    void onGamePlayerLeft(String text);

    void onGameOpponentLeft();

    void openBoardScreen(String firstText, String secondText, String thirdText, int number, byte[] bytes);

    void onBoardMessage(String text, boolean flag);

    /**
     * Carries no arguments, so whatever it acts on has to come from the implementation's own
     * state.
     */
    void closeBoardScreen();
}
