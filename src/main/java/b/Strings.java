package b;

/**
 * The client's texts. Each key has an English and a Vietnamese text; language selects which is
 * shown: 0 English, 1 Vietnamese without diacritics (made from the Vietnamese text), 2 Vietnamese.
 * -1 means no language was chosen yet and shows English. A change takes effect on the texts read
 * after it; screens built before keep their labels until the restart that applies the setting.
 */
public final class Strings
{

    /**
     * This is read on every t() call, so set it before building a screen if that screen's labels
     * should follow it.
     */
    public static int language = -1;

    /**
     * The text is picked at call time and nothing is cached, so mode 1 strips accents again on
     * every call.
     */
    private static String t(String english, String vietnamese)
    {
        // Exact int compares: 3 or -5 fall through to English, the same as -1.
        if(language == 2)
            return vietnamese;
        if(language == 1)
            return VietnameseText.removeAccents(vietnamese);
        return english;
    }

    /**
     * Each method holds its own pair. Texts that match, like back() and backLabel(), must be
     * edited separately.
     */
    public static String abort() { return t("Eat", "Ăn"); }
    public static String aboutLabel() { return t("About", "Giới thiệu"); }
    public static String aboutText() { return t("Chat and play games with friends.", "Trò chuyện và chơi game với bạn bè."); }
    /**
     * Both languages end in ": " so the limit can follow directly, e.g. "Amount too high. Maximum:
     * 500".
     */
    public static String aboveMaximumText() { return t("Amount too high. Maximum: ", "Số tiền quá lớn. Tối đa: "); }
    public static String actionPopupText() { return t("This item is not available yet.", "Mục này chưa dùng được."); }
    /**
     * The text starts with a space because it follows a name: "abc" + this gives "abc wants to add
     * you as a friend."
     */
    public static String addBuddyPrompt() { return t(" wants to add you as a friend.", " muốn kết bạn với bạn."); }
    public static String addBuddyTitle() { return t("Add friend", "Kết bạn"); }
    /**
     * This ends in a space and addedSuffix starts with one, so a name between them gives "Added
     * abc to the rooms."
     */
    public static String addedPrefix() { return t("Added ", "Đã thêm "); }
    public static String addedSuffix() { return t(" to the rooms.", " vào danh sách phòng."); }
    /**
     * The trailing space lets a name follow: "Cannot send a file to abc".
     */
    public static String alertPrefix() { return t("Cannot send a file to ", "Không gửi được tệp cho "); }
    public static String allInLabel() { return t("All in", "Tất tay"); }
    public static String allReadyLabel() { return t("All ready", "Sẵn sàng hết"); }
    public static String alreadyAddedText() { return t("Already in the rooms: ", "Đã có trong danh sách phòng: "); }
    public static String alreadyInTable() { return t("You are already at a table.", "Bạn đã ở trong bàn."); }
    /**
     * Both of these end in ": " so an amount can follow directly.
     */
    public static String amountAcceptedText() { return t("Amount accepted: ", "Số tiền đã nhận: "); }
    public static String amountSentText() { return t("Amount sent: ", "Số tiền đã gửi: "); }
    public static String autoLoginLabel() { return t("Auto login", "Tự đăng nhập"); }
    public static String back() { return t("Back", "Trở lại"); }
    public static String backLabel() { return t("Back", "Trở lại"); }
    /**
     * Labels ending in ": " take a value straight after, e.g. "Balance: 500".
     */
    public static String balanceLabel() { return t("Balance: ", "Số dư: "); }
    public static String belowMinimumText() { return t("Amount too low. Minimum: ", "Số tiền quá nhỏ. Tối thiểu: "); }
    public static String birthYearLabel() { return t("Year of birth", "Năm sinh"); }
    public static String bonusPrefix() { return t("Bonus: ", "Thưởng: "); }
    public static String browseTitle() { return t("Choose a file", "Chọn tệp"); }
    /**
     * This joins with buddyAddedSuffix around a name: "Friend " + "abc" + " was added." gives
     * "Friend abc was added."
     */
    public static String buddyAddedPrefix() { return t("Friend ", "Bạn "); }
    public static String buddyAddedSuffix() { return t(" was added.", " đã được thêm."); }
    public static String buddyListInfo() { return t("Your friend list is empty. Use the menu to add friends.", "Danh sách bạn trống. Dùng menu để thêm bạn."); }
    public static String buddyMoved() { return t("Friend moved to the group.", "Đã chuyển bạn sang nhóm."); }
    public static String buddyRemoved() { return t("Friend removed.", "Đã xóa bạn."); }
    public static String busyNotice() { return t("Busy, please wait.", "Đang bận, xin chờ."); }
    /**
     * The text is the same in both languages, but mode 1 still passes it through removeAccents.
     */
    public static String buzz() { return t("BUZZ!", "BUZZ!"); }
    public static String callAccepted() { return t(" accepted the call.", " đã nhận cuộc gọi."); }
    public static String callFailed() { return t("Call failed.", "Gọi không được."); }
    public static String callLabel() { return t("Call", "Gọi"); }
    public static String callPrompt() { return t(" is calling you. Answer?", " đang gọi bạn. Trả lời?"); }
    public static String callRejected() { return t(" declined the call.", " đã từ chối cuộc gọi."); }
    /**
     * This has no leading space, unlike callPrompt and the other texts that follow a name.
     */
    public static String callRequest() { return t("wants to talk.", "muốn nói chuyện."); }
    public static String calling() { return t("Calling...", "Đang gọi..."); }
    /**
     * The leading space lets the text follow a name; the same holds for wentOffline and the other
     * texts that begin with a space.
     */
    public static String cameOnline() { return t(" is online.", " vừa online."); }
    public static String cancelLabel() { return t("Cancel", "Hủy"); }
    public static String challengeText() { return t("Please confirm to go on.", "Xin xác nhận để tiếp tục."); }
    public static String chatLabel() { return t("Chat", "Chat"); }
    public static String choose() { return t("Choose", "Chọn"); }
    /**
     * The English matches choose() but the Vietnamese is longer, so the two stay separate pairs.
     */
    public static String chooseLabel() { return t("Choose", "Chọn thư mục"); }
    public static String close() { return t("Close", "Đóng"); }
    public static String closeLabel() { return t("Close", "Đóng"); }
    public static String code4507Label() { return t("Discard", "Đánh"); }
    public static String code4509Label() { return t("Draw", "Bốc"); }
    public static String code4511Label() { return t("Show", "Hạ"); }
    /**
     * The parenthesis after "(ID: " is left open and is not closed here.
     */
    public static String codePrompt() { return t("Get the password by SMS? (ID: ", "Lấy mật khẩu qua SMS? (ID: "); }
    public static String colorLabel() { return t("Color", "Màu"); }
    /**
     * This ends in ": " so the member names can follow.
     */
    public static String conferenceMember() { return t("In conference: ", "Trong nhóm: "); }
    public static String confirmLabel() { return t("Confirm", "Xác nhận"); }
    public static String confirmPasswordLabel() { return t("Confirm password", "Nhập lại mật khẩu"); }
    /**
     * The trailing space in both languages keeps any appended text apart.
     */
    public static String connectingText() { return t("Connecting... ", "Đang kết nối... "); }
    public static String connectionLost() { return t("Connection lost.", "Mất kết nối."); }
    public static String counterLabel() { return t("Bet", "Cược"); }
    public static String counterResultText() { return t("Bet: ", "Cược: "); }
    public static String create() { return t("Create", "Tạo"); }
    public static String currentColumnTitle() { return t("Now", "Hiện tại"); }
    public static String declinedSuffix() { return t(" declined.", " đã từ chối."); }
    public static String delete() { return t("Delete", "Xóa"); }
    public static String disconnected() { return t("Disconnected.", "Đã ngắt kết nối."); }
    public static String editLabel() { return t("Edit", "Sửa"); }
    public static String emailLabel() { return t("Email", "Email"); }
    public static String emoticonLabel() { return t("Emoticons", "Biểu tượng cảm xúc"); }
    public static String enterCode() { return t("Enter code", "Nhập mã"); }
    public static String enterIdText() { return t("Please enter your ID.", "Xin nhập ID."); }
    public static String exit() { return t("Exit", "Thoát"); }
    public static String exitLabel() { return t("Exit", "Thoát"); }
    public static String extraProvinceOption() { return t("Other", "Khác"); }
    public static String failure() { return t("Failed.", "Thất bại."); }
    public static String fileErrorText() { return t("Cannot read the file.", "Không đọc được tệp."); }
    /**
     * The spaces at both ends let this sit between two values: name + this + file name gives "abc
     * sends you the file a.jpg".
     */
    public static String fileOffer() { return t(" sends you the file ", " gửi cho bạn tệp "); }
    public static String finalProvinceOption() { return t("Abroad", "Nước ngoài"); }
    public static String firstGenderOption() { return t("Male", "Nam"); }
    public static String firstResultText() { return t(" wins.", " thắng."); }
    public static String firstSetting() { return t("Type to chat", "Gõ để chat"); }
    public static String firstThemeName() { return t("Blue", "Xanh dương"); }
    public static String flushLabel() { return t("Flush", "Thùng"); }
    public static String foldLabel() { return t("Fold", "Bỏ bài"); }
    /**
     * The English matches callLabel but the Vietnamese differs, so the two cannot share one pair.
     */
    public static String followLabel() { return t("Call", "Theo"); }
    public static String fourthThemeName() { return t("Green", "Xanh lá"); }
    public static String friendsLabel() { return t("Password by SMS", "Mật khẩu qua SMS"); }
    public static String buddyListTitle() { return t("Friends", "Bạn bè"); }
    public static String fullHouseLabel() { return t("Full house", "Cù lũ"); }
    public static String gameActionLabel() { return t("Move", "Đi"); }
    public static String gameEnded() { return t("The game has ended.", "Ván đã kết thúc."); }
    /**
     * A number appended directly gives "Table 12".
     */
    public static String gameIdPrefix() { return t("Table ", "Bàn "); }
    public static String genderLabel() { return t("Gender", "Giới tính"); }
    public static String groupChanged() { return t("Group changed.", "Đã đổi nhóm."); }
    public static String groupLabel() { return t("Group", "Nhóm"); }
    /**
     * The texts are the same as registerLabel's but kept as a separate pair.
     */
    public static String helpLabel() { return t("Register", "Đăng ký"); }
    public static String hiddenOption() { return t("Hidden", "Ẩn"); }
    public static String highCardLabel() { return t("High card", "Mậu thầu"); }
    public static String hintText() { return t("Press Menu for more.", "Bấm Menu để xem thêm."); }
    public static String home() { return t("Home", "Trang chủ"); }
    public static String hostPauseLabel() { return t("Pause", "Tạm dừng"); }
    public static String hostStopLabel() { return t("Stop", "Dừng"); }
    public static String idCharsMessage() { return t("ID may only have letters and digits.", "ID chỉ gồm chữ và số."); }
    public static String idFormatMessage() { return t("ID must not start with a digit.", "ID không được bắt đầu bằng số."); }
    public static String info() { return t("Info", "Thông tin"); }
    /**
     * The texts are the same as purchaseLabel's but kept as a separate pair.
     */
    public static String inputLabel() { return t("Purchase", "Mua"); }
    public static String inputTitle() { return t("File name", "Tên tệp"); }
    public static String invalidIdPrompt() { return t("This ID is new on this phone. Log in anyway?", "ID này mới trên máy. Vẫn đăng nhập?"); }
    /**
     * This only states the 6 to 64 range; no length is checked in this class.
     */
    public static String invalidSuffix() { return t(" must have 6 to 64 characters.", " phải dài 6 đến 64 ký tự."); }
    public static String invalidYearMessage() { return t("Year of birth is not valid.", "Năm sinh không hợp lệ."); }
    public static String invite() { return t("Invite", "Mời"); }
    public static String inviteLabel() { return t("Invite", "Mời"); }
    /**
     * Both languages end in ":" with no trailing space.
     */
    public static String inviteSuffix() { return t(" invites you to a group chat:", " mời bạn chat nhóm:"); }
    public static String join() { return t("Join", "Vào"); }
    public static String joinLabel() { return t("Join", "Vào"); }
    public static String joinedSuffix() { return t(" joined.", " đã vào."); }
    public static String languageLabel() { return t("Language", "Ngôn ngữ"); }
    public static String leaveConfirmLabel() { return t("Leave the table?", "Rời bàn?"); }
    public static String leaveConfirmText() { return t("Do you want to leave?", "Bạn muốn rời đi?"); }
    public static String leaveLabel() { return t("Leave", "Rời"); }
    public static String leftGame() { return t(" left the game.", " đã rời ván."); }
    public static String leftSuffix() { return t(" left.", " đã rời."); }
    public static String levelColumnTitle() { return t("Level", "Cấp"); }
    /**
     * The trailing space lets the link follow: "Open link? " + link.
     */
    public static String linkPrompt() { return t("Open link? ", "Mở liên kết? "); }
    public static String loggedOut() { return t("Logged out.", "Đã đăng xuất."); }
    public static String loginFailed() { return t("Login failed.", "Đăng nhập thất bại."); }
    public static String loginLabel() { return t("Login", "Đăng nhập"); }
    public static String mainMenuTitle() { return t("Chat room", "Phòng chat"); }
    public static String members() { return t("Members", "Thành viên"); }
    public static String menu() { return t("Menu", "Menu"); }
    public static String menuLabel() { return t("Menu", "Menu"); }
    public static String messageLabel() { return t("Message", "Lời nhắn"); }
    public static String messageSentText() { return t("Message sent.", "Đã gửi tin nhắn."); }
    /**
     * The English has no leading space, so it joins as "abc's turn."; the Vietnamese has one and
     * gives "abc đến lượt."
     */
    public static String moveNoticeText() { return t("'s turn.", " đến lượt."); }
    public static String next() { return t("Next", "Tiếp"); }
    public static String nicknameLabel() { return t("Nickname", "Biệt danh"); }
    public static String no() { return t("No", "Không"); }
    public static String noLabel() { return t("No", "Không"); }
    public static String noOption() { return t("No", "Không"); }
    public static String noTurnMessage() { return t("It is not your turn.", "Chưa đến lượt bạn."); }
    public static String noTables() { return t("No tables yet.", "Chưa có bàn nào."); }
    public static String notReadyLabel() { return t("Not ready", "Chưa sẵn sàng"); }
    public static String noticePrefix() { return t("Notice: ", "Thông báo: "); }
    /**
     * The leading space lets this follow other text directly.
     */
    public static String noticeSuffix() { return t(" (notice)", " (thông báo)"); }
    public static String noticeText() { return t("Please try again later.", "Xin thử lại sau."); }
    public static String numberColumnTitle() { return t("No.", "STT"); }
    public static String offText() { return t("off", "tắt"); }
    public static String ok() { return t("OK", "Đồng ý"); }
    public static String okLabel() { return t("OK", "Đồng ý"); }
    public static String onText() { return t("on", "bật"); }
    public static String onlineOption() { return t("Online", "Trực tuyến"); }
    public static String open() { return t("Open", "Mở"); }
    public static String openLabel() { return t("Open", "Mở"); }
    public static String opponentLeft() { return t("Your opponent left.", "Đối thủ đã rời đi."); }
    public static String opponentMenuLabel() { return t("Opponent", "Đối thủ"); }
    public static String otherEntry() { return t("Other", "Khác"); }
    /**
     * This and overLimitText end in a space so the value can follow.
     */
    public static String outOfRangeText() { return t("Value out of range ", "Giá trị ngoài khoảng "); }
    public static String overLimitText() { return t("Time is over ", "Hết giờ "); }
    public static String pairLabel() { return t("Pair", "Đôi"); }
    public static String passwordLabel() { return t("Password", "Mật khẩu"); }
    public static String passwordMismatchMessage() { return t("Passwords do not match.", "Mật khẩu không khớp."); }
    public static String players() { return t("Players", "Người chơi"); }
    public static String playersLabel() { return t("Players", "Người chơi"); }
    public static String playing() { return t("Playing", "Đang chơi"); }
    public static String provinceLabel() { return t("Province", "Tỉnh"); }
    /**
     * This has no leading space, unlike the suffixes that follow a name.
     */
    public static String purchaseBalance() { return t("left.", "còn lại."); }
    public static String purchaseFailed() { return t("Purchase failed.", "Mua không thành công."); }
    public static String purchaseLabel() { return t("Purchase", "Mua"); }
    public static String purchaseRetry() { return t("Try again?", "Thử lại?"); }
    public static String purchaseSuccess() { return t("Purchase done.", "Mua thành công."); }
    public static String purchaseThanks() { return t("Thank you!", "Cảm ơn bạn!"); }
    public static String quadsLabel() { return t("Four of a kind", "Tứ quý"); }
    public static String quitGame() { return t("Quit", "Thoát ván"); }
    public static String quitSuffix() { return t(" quit.", " đã thoát."); }
    public static String raiseLabel() { return t("Raise", "Tố"); }
    public static String ready() { return t("Ready", "Sẵn sàng"); }
    public static String readyLabel() { return t("Ready", "Sẵn sàng"); }
    public static String receivedLabel() { return t("Received: ", "Đã nhận: "); }
    public static String registerLabel() { return t("Register", "Đăng ký"); }
    public static String registerTitle() { return t("Register", "Đăng ký"); }
    public static String registeringMessage() { return t("Registering...", "Đang đăng ký..."); }
    public static String removeLabel() { return t("Remove", "Xóa"); }
    public static String removedNotice() { return t("Removed.", "Đã xóa."); }
    public static String requestFailed() { return t("Request failed.", "Yêu cầu thất bại."); }
    public static String requestSentText() { return t("Request sent.", "Đã gửi yêu cầu."); }
    public static String requestSuffix() { return t(" wants to add you. Accept?", " muốn thêm bạn. Đồng ý?"); }
    public static String reservedIdMessage() { return t("This ID is reserved.", "ID này đã được giữ."); }
    public static String reset() { return t("Reset", "Làm lại"); }
    public static String restartPrompt() { return t("Restart to apply the change?", "Khởi động lại để áp dụng?"); }
    public static String restoreLabel() { return t("Log out", "Đăng xuất"); }
    public static String restoreQuestion() { return t("Log out?", "Đăng xuất?"); }
    public static String resultSuffix() { return t(" won this round.", " thắng ván này."); }
    public static String resultTitle() { return t("Results", "Kết quả"); }
    public static String results() { return t("Results", "Kết quả"); }
    public static String resumeLabel() { return t("Settings", "Cài đặt"); }
    public static String roomListTitle() { return t("Rooms", "Phòng"); }
    public static String roomNameLabel() { return t("Room name", "Tên phòng"); }
    public static String roomTitle() { return t("Room", "Phòng"); }
    public static String roomsTitle() { return t("Rooms", "Phòng"); }
    public static String saveLabel() { return t("Save", "Lưu"); }
    public static String savedIdsLabel() { return t("Available IDs", "ID còn trống"); }
    public static String scoreColumnTitle() { return t("Score", "Điểm"); }
    /**
     * A number appended directly gives "Score: 120".
     */
    public static String scorePrefix() { return t("Score: ", "Điểm: "); }
    public static String secondGenderOption() { return t("Female", "Nữ"); }
    public static String secondResultText() { return t(" loses.", " thua."); }
    public static String secondSetting() { return t("Sound", "Âm thanh"); }
    public static String secondThemeName() { return t("Pink", "Hồng"); }
    public static String select() { return t("Select", "Chọn"); }
    public static String selectLabel() { return t("Select", "Chọn"); }
    public static String send() { return t("Send", "Gửi"); }
    public static String sendLabel() { return t("Send", "Gửi"); }
    public static String sendFileLabel() { return t("Send file", "Gửi tệp"); }
    /**
     * The trailing space lets the file name follow directly.
     */
    public static String sendingFile() { return t("Sending file ", "Đang gửi tệp "); }
    public static String sentLabel() { return t("Sent: ", "Đã gửi: "); }
    public static String sessionEndText() { return t("Please log in again.", "Xin đăng nhập lại."); }
    public static String sessionEndTitle() { return t("Session ended.", "Phiên đã kết thúc."); }
    public static String settings() { return t("Settings", "Cài đặt"); }
    public static String settingsLabel() { return t("Settings", "Cài đặt"); }
    public static String settingsTitle() { return t("Settings", "Cài đặt"); }
    public static String share() { return t("Share", "Chia sẻ"); }
    public static String smsFailedText() { return t("SMS not sent.", "Không gửi được SMS."); }
    public static String smsSentText() { return t("SMS sent.", "Đã gửi SMS."); }
    public static String soundLabel() { return t("Sound", "Âm thanh"); }
    public static String start() { return t("Start", "Bắt đầu"); }
    public static String startLabel() { return t("Start", "Bắt đầu"); }
    public static String statusChoiceLabel() { return t("Status", "Trạng thái"); }
    public static String statusConfirm() { return t("Send by SMS?", "Gửi bằng SMS?"); }
    public static String statusLabel() { return t("Password", "Mật khẩu"); }
    public static String stopLabel() { return t("Stop", "Dừng"); }
    public static String straightFlushLabel() { return t("Straight flush", "Thùng phá sảnh"); }
    public static String straightLabel() { return t("Straight", "Sảnh"); }
    public static String submit() { return t("Submit", "Gửi"); }
    public static String success() { return t("Done.", "Thành công."); }
    public static String supportLabel() { return t("Support", "Hỗ trợ"); }
    public static String tableClosed() { return t("The table was closed.", "Bàn đã đóng."); }
    public static String themeLabel() { return t("Theme", "Giao diện"); }
    public static String thirdSetting() { return t("Vibrate", "Rung"); }
    public static String thirdThemeName() { return t("Orange", "Cam"); }
    /**
     * Game titles run from titleMode1 to titleMode7; titleMode4 reads "Lines" in both languages.
     */
    public static String titleMode1() { return t("Tien Len", "Tiến lên"); }
    public static String titleMode2() { return t("Three Cards", "Ba cây"); }
    public static String titleMode3() { return t("Phom", "Phỏm"); }
    public static String titleMode4() { return t("Lines", "Lines"); }
    public static String titleMode5() { return t("Tiles", "Xếp hình"); }
    public static String titleMode6() { return t("Chinese Chess", "Cờ tướng"); }
    public static String titleMode7() { return t("Blackjack", "Xì dách"); }
    public static String tripsLabel() { return t("Three of a kind", "Sám cô"); }
    public static String twoPairLabel() { return t("Two pair", "Thú"); }
    public static String unsupportedText() { return t("Not supported on this phone.", "Máy không hỗ trợ."); }
    public static String uploadFailed() { return t("Upload failed.", "Tải lên thất bại."); }
    public static String vibrateLabel() { return t("Vibrate", "Rung"); }
    public static String viewLabel() { return t("View", "Xem"); }
    public static String waiting() { return t("Waiting", "Đang chờ"); }
    public static String wentOffline() { return t(" is offline.", " vừa offline."); }
    public static String winLabel() { return t("Win", "Thắng"); }
    public static String winnerSuffix() { return t(" wins!", " thắng!"); }
    public static String yahooLoggedOut() { return t("Yahoo logged out.", "Yahoo đã đăng xuất."); }
    public static String yahooLoginFailed() { return t("Yahoo login failed.", "Đăng nhập Yahoo thất bại."); }
    public static String yes() { return t("Yes", "Có"); }
    public static String yesLabel() { return t("Yes", "Có"); }
    public static String yesOption() { return t("Yes", "Có"); }
    public static String yourTurn() { return t("Your turn", "Đến lượt bạn"); }
}
