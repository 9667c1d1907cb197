/*
 * Text helpers: a username validator, a masker that replaces listed standalone words with a fixed
 * banner, and an accent stripper that maps each Vietnamese accented letter to its plain base. The
 * word list and accent table are static and are filled by cinitclone from the static initializer.
 * After clears() nulls them, maskBadWords and removeAccents throw NullPointerException until
 * cinitclone runs again.
 */
package b;

public final class VietnameseText {

    public static String[] badWords;
    /**
     * Each row starts with the plain base letter, followed by its accented forms. removeAccents
     * maps any letter in a row to that row's first element. Lowercase and uppercase letters are in
     * separate rows, so case is kept.
     */
    private static char[][] accentGroups;

    static {
        // Static.regClass(42) is called before cinitclone fills the tables, so both tables are set
        // once the class has loaded.
        Static.regClass(42);
        cinitclone();
    }

    public static void cinitclone() {
        badWords = new String[]{"G9", "G9", "G9", "G9", "G9", "G9", "G9", "g9", "g9", "G9", "G9", "g9", "G9", "G9", "g9", "G9", "G9", "G9", "G9", "G9", "G9", "G9",
                "G9", "G9", "G9", "G9", "G9", "G9", "G9", "G9", "G9", "G9", "G9", "G9", "G9", "G9", "G9", "G9", "G9", "G9", "G9", "G9", "G9", "g9", "G9", "G9", "G9",
                "G9", "G9", "G9", "G9", "G9", "G9", "G9", "G9", "G9"
        };
        accentGroups = new char[][]{
                {'a', 'á', 'à', '\u1ea3', 'ã', '\u1ea1', 'ă', '\u1eaf', 'ằ', '\u1eb3', 'ẵ', '\u1eb7', 'â', 'ấ', 'ầ', 'ẩ', 'ẫ', 'ậ'},// 0
                {'e', 'é', 'è', 'ẻ', 'ẽ', 'ẹ', 'ê', 'ế', 'ề', 'ể', 'ễ', 'ệ'},// 1
                {'i', 'í', 'ì', 'ỉ', 'ĩ', 'ị'},// 2
                {'o', 'ó', 'ò', 'ỏ', 'õ', 'ọ', 'ô', 'ố', 'ồ', 'ổ', 'ỗ', 'ộ', 'ơ', 'ớ', 'ờ', 'ở', 'ỡ', 'ợ'},// 3
                {'u', 'ú', 'ù', 'ủ', 'ũ', 'ụ', 'ư', 'ứ', 'ừ', 'ử', 'ữ', 'ự'},// 4
                {'y', 'ý', 'ỳ', 'ỷ', 'ỹ', 'ỵ'},// 5
                {'d', 'đ'}, // 6
                {'A', 'Á', 'À', 'Ả', 'Ã', 'Ạ', 'Ă', 'Ắ', 'Ằ', 'Ẳ', 'Ẵ', 'Ặ', 'Â', 'Ấ', 'Ầ', 'Ẩ', 'Ẫ', 'Ậ'},// 7
                {'E', 'É', 'È', 'Ẻ', 'Ẽ', 'Ẹ', 'Ê', 'Ế', 'Ề', 'Ể', 'Ễ', 'Ệ'},// 8
                {'I', 'Í', 'Ì', 'Ỉ', 'Ĩ', 'Ị'},// 9
                {'O', 'Ó', 'Ò', 'Ỏ', 'Õ', 'Ọ', 'Ô', 'Ố', 'Ồ', 'Ổ', 'Ỗ', 'Ộ', 'Ơ', 'Ớ', 'Ờ', 'Ở', 'Ỡ', 'Ợ'},// 10
                {'U', 'Ú', 'Ù', 'Ủ', 'Ũ', 'Ụ', 'Ư', 'Ứ', 'Ừ', 'Ử', 'Ữ', 'Ự'},// 11
                {'Y', 'Ý', 'Ỳ', 'Ỷ', 'Ỹ', 'Ỵ'},// 12
                {'D', 'Đ'},// 13
        };
    }


    /**
     * Checks if a username is valid for registration.
     * Returns:
     * 0 if the username is valid,
     * 1 if its length is not between 6 and 64 chars,
     * 2 if it starts with a digit,
     * 3 if it contains a char other than an ASCII letter or digit.
     *
     * @param username
     * @return int
     */
    public final static int validateUsername(String username) {
        // Length is checked first, so a short name like "abc12" returns 1 before the other checks
        // run.
        if (username.length() == 0 || username.length() < 6 || username.length() > 64) {
            return 1;
        }

        // Tests the first char against each digit string "0" to "9" in turn; "1abcdef" returns 2.
        for (int i = 0; i <= 9; i++) {
            if (username.startsWith(new StringBuffer().append((char) (i + '0')).toString())) {
                return 2;
            }
        }

        // The first char outside A-Z, a-z and 0-9 returns 3, so "abc_def" returns 3; non-ASCII
        // letters such as accented ones also fail here.
        for (int i = 0; i < username.length(); i++) {
            char character = username.charAt(i);
            if (!(('A' <= character && character <= 'Z') || ('a' <= character && character <= 'z') || ('0' <= character && character <= '9'))) {
                return 3;
            }
        }

        return 0;
    }

    /**
     * Replaces the first occurrence of each listed word that stands alone
     * (bounded by spaces or the string ends) with an ASCII-art banner.
     *
     * @param input
     * @return String
     */
    public static String maskBadWords(String input) {
        boolean b1 = false;
        boolean b2 = false;
        String ormit = "\n\n°|\"\"\\|\"\"|:\"* . *\":\n°|...........|gu\u0309 _.-\"♥\n°|__|\\__|gon nha!\n ,*\"\"\"\"*, ,*\"\"\"\"*,\n (0 ' _ ' )   ( '_ ' * )\n=(,,)=(,,)=(,,)=(,,)=!!!\n\n ~> z♥Z.☻.Z♥z <~";
        // Matching runs on a lowercased copy so case in the input does not block a match, while
        // the splice is cut from the original input at the same indexes.
        String masked = input.toLowerCase();
        for (int i = 0; i < badWords.length; i++) {
            // Only the first occurrence of each word is tested; if that one is not standalone,
            // later occurrences of the same word are not searched.
            int index = masked.indexOf(badWords[i]);
            if (index >= 0) {
                b1 = false;
                b2 = false;
                // substring throws when the word starts at index 0, and the catch treats that as a
                // left boundary; otherwise the char before the word must be a space.
                try {
                    String str = masked.substring(index - 1, index + badWords[i].length());
                    if (str.equals(" " + badWords[i])) {
                        b1 = true;
                    }
                } catch (Exception e) {
                    b1 = true;
                }
                try {
                    // Running past the end throws and counts as a right boundary. Example: in "x
                    // ab y" with word "ab", index is 2, substring(1,4) is " ab" and substring(2,5)
                    // is "ab ", so both flags are set and the word is replaced.
                    String str = masked.substring(index, index + badWords[i].length() + 1);
                    if (str.equals(badWords[i] + " ")) {
                        b2 = true;
                    }
                } catch (Exception e) {
                    b2 = true;
                }
                if (b1 && b2) {
                    // Both strings get the same splice, so indexes found in masked stay valid for
                    // input when later words are processed.
                    input = input.substring(0, index) + ormit + input.substring(index + badWords[i].length());
                    masked = masked.substring(0, index) + ormit + masked.substring(index + badWords[i].length());
                }
            }
        }
        return input;
    }


    /**
     * Returns a copy of the string with Vietnamese diacritics removed.
     *
     * @param str
     * @return String
     */
    public final static String removeAccents(String str) {
        String newString = "";
    loop1:
        for (int i = 0; i < str.length(); i++) {
            // Each char is compared with every entry of every row; on the first match the char is
            // replaced by its row's base and the outer loop moves on. Example: 'ấ' is in row 0 and
            // becomes 'a', and 'Đ' becomes 'D'.
            char c = str.charAt(i);
            for (int j = 0; j < accentGroups.length; j++) {
                for (int k = 0; k < accentGroups[j].length; k++) {
                    if (c == accentGroups[j][k]) {
                        c = accentGroups[j][0];
                        newString = new StringBuffer().append(newString).append(c).toString();
                        continue loop1;
                    }
                }
            }
            // Chars found in no row, such as digits or spaces, are copied unchanged.
            newString = new StringBuffer().append(newString).append(c).toString();
        }
        return newString;
    }

    /**
     * Nulls both tables; only cinitclone fills them again.
     */
    public static void clears() {
        badWords = null;
        accentGroups = null;
    }
}
