package stubs.server;

import com.dalnelio.me.common.CharacterParser;

/**
 * Full pinyin and initials of a friend's name for the stand-in server (the FriendPinyin and
 * Abbreviation of the gift and with add/update replies), using the app's own GB2312 table in
 * CharacterParser, which needs nothing from Android. "张三" gives "zhangsan" and "zs".
 */
final class Pinyin {
    private Pinyin() {
    }

    static String full(String name) {
        return CharacterParser.getInstance().getSelling(name);
    }

    static String initials(String name) {
        StringBuilder sb = new StringBuilder();
        for (char c : name.toCharArray()) {
            String p = full(String.valueOf(c));
            if (!p.isBlank()) sb.append(Character.toLowerCase(p.charAt(0)));
        }
        return sb.toString();
    }
}
