package com.dalnelio.me.common;

import com.dalnelio.database.common.DbHelper;
import com.dalnelio.database.domain.AccountBook;
import com.dalnelio.database.domain.Remind;
import com.dalnelio.database.domain.RemindType;
import com.dalnelio.me.model.UserModel;

import java.util.List;

/**
 * 描述 ：客户端缓存
 */
public class DataCache {

    private static List<AccountBook> listAllBook;
    private static List<Remind> listAllRemind;
    private static List<RemindType> listAllRemindType;
    /**
     * Read when the class first loads, so onCreate must already have set appConfig, and read again
     * by clean() at each login and logout; a null user makes every database call below throw.
     */
    private static UserModel user = MyApplication.getCacheUser();

    public static List<AccountBook> getAllBook() {
        // An empty list counts as not loaded, so a user with no books queries the database on
        // every call.
        if (listAllBook == null || listAllBook.size() == 0)
            listAllBook = DbHelper.getBooks(user.getUserId());

        return listAllBook;
    }

    public static AccountBook getLastBook() {
        if (listAllBook != null && listAllBook.size() > 0) {
            return listAllBook.get(0);
        }

        return DbHelper.getLastBook(user.getUserId());
    }

    public static void setAllBook(List<AccountBook> list) {
        listAllBook = list;
    }

    public static List<Remind> getAllRemind() {
        if (listAllRemind == null || listAllRemind.size() == 0)
            listAllRemind = DbHelper.getReminds(user.getUserId());

        return listAllRemind;
    }

    public static List<RemindType> getAllRemindType() {
        if (listAllRemindType == null || listAllRemindType.size() == 0)
            listAllRemindType = DbHelper.getRemindType(user.getUserId());

        return listAllRemindType;
    }

    public static RemindType getLastRemindType() {
        if (listAllRemindType == null || listAllRemindType.size() == 0)
            getAllRemindType();

        if (listAllRemindType != null && listAllRemindType.size() > 0) {
            return listAllRemindType.get(0);
        }

        return null;
    }

    /**
     * Drops the cached lists and reads the user again; MyApplication calls it at login and logout.
     */
    public static void clean() {
        listAllBook = null;
        listAllRemind = null;
        listAllRemindType = null;
        user = MyApplication.getCurrentUser();
    }
}
