/*
 * Builds the server endpoint strings once, when the interface is first used, by joining fixed
 * paths onto a base address taken from the app's base_api string resource plus "/hn". Interface
 * fields are implicitly public static final, so MyApplication.getInstance() must already return a
 * live instance before any constant is read. FeedbackFragment posts to COMMON_FEEDBACK and
 * GiftsFragment reads GIFTS_LIST with GET. In several groups the list and add constants produce
 * the same string. Any request code can use these constants without building URLs of its own.
 */
package com.dalnelio.me.common;

import com.dalnelio.me.R;

import java.text.MessageFormat;

public interface URLS {
	/**
	 * Every other constant is built from this one, so changing it moves all endpoints together. If
	 * base_api resolves to X, this becomes X/hn and USER_LOGIN becomes X/hn/user/login.
	 * MessageFormat only treats {0} and quote characters specially, and none of these patterns
	 * contain quotes, so the paths are copied as written.
	 */
	static final String BASE_URL = MessageFormat.format("{0}/hn", MyApplication.getInstance().getString(R.string.base_api));

	/**
	 * The login, third-party login and register endpoints all sit under the same user path.
	 */
	static final String USER_LOGIN = MessageFormat.format("{0}/user/login", BASE_URL);
	static final String USER_OTHER_LOGIN = MessageFormat.format("{0}/user/otherlogin", BASE_URL);
	static final String USER_REGISTER = MessageFormat.format("{0}/user/register", BASE_URL);


	static final String COMMON_FEEDBACK = MessageFormat.format("{0}/common/feedback", BASE_URL);
	static final String COMMON_BASEDATA = MessageFormat.format("{0}/common/basedata", BASE_URL);
	/**
	 * The trailing "/1" is a fixed path segment and is sent as written on every update check.
	 */
	static final String COMMON_APP_UPDATE = MessageFormat.format("{0}/app/update/1", BASE_URL);
	static final String COMMON_APP_ERROR_LOG = MessageFormat.format("{0}/common/crashlog", BASE_URL);

	/**
	 * PROJECT_LIST and PROJECT_ADD are the same string, so the URL alone does not separate listing
	 * from adding.
	 */
	static final String PROJECT_LIST = MessageFormat.format("{0}/project", BASE_URL);
	static final String PROJECT_ADD = MessageFormat.format("{0}/project", BASE_URL);
	static final String PROJECT_EDIT = MessageFormat.format("{0}/project/update", BASE_URL);
	static final String PROJECT_DELETE = MessageFormat.format("{0}/project/delete", BASE_URL);

	static final String REMIND_TYPE_LIST = MessageFormat.format("{0}/remindtype", BASE_URL);
	static final String REMIND_TYPE_ADD = MessageFormat.format("{0}/remindtype", BASE_URL);
	static final String REMIND_TYPE_EDIT = MessageFormat.format("{0}/remindtype/update", BASE_URL);
	static final String REMIND_TYPE_DELETE = MessageFormat.format("{0}/remindtype/delete", BASE_URL);

	static final String BOOK_LIST = MessageFormat.format("{0}/book", BASE_URL);
	static final String BOOK_ADD = MessageFormat.format("{0}/book", BASE_URL);
	static final String BOOK_EDIT = MessageFormat.format("{0}/book/update", BASE_URL);
	static final String BOOK_DELETE = MessageFormat.format("{0}/book/delete", BASE_URL);

	static final String FRIEND_TYPE_LIST = MessageFormat.format("{0}/friendtype", BASE_URL);
	static final String FRIEND_TYPE_ADD = MessageFormat.format("{0}/friendtype", BASE_URL);
	static final String FRIEND_TYPE_EDIT = MessageFormat.format("{0}/friendtype/update", BASE_URL);
	static final String FRIEND_TYPE_DELETE = MessageFormat.format("{0}/friendtype/delete", BASE_URL);

	/**
	 * GIFTS, GIFTS_LIST and GIFTS_ADD all resolve to X/hn/gifts.
	 */
	static final String GIFTS = MessageFormat.format("{0}/gifts", BASE_URL);
	static final String GIFTS_LIST = MessageFormat.format("{0}/gifts", BASE_URL);
    static final String STATS_GIFTS = MessageFormat.format("{0}/stats/gifts", BASE_URL);
	static final String GIFTS_ADD = MessageFormat.format("{0}/gifts", BASE_URL);
	static final String GIFTS_DELETE = MessageFormat.format("{0}/gifts/delete", BASE_URL);
	static final String GIFTS_EDIT = MessageFormat.format("{0}/gifts/update", BASE_URL);

	/**
	 * WITH_CEREMONY and WITH_CEREMONY_ADD are identical, and the delete and edit variants add a
	 * suffix to that path.
	 */
	static final String WITH_CEREMONY = MessageFormat.format("{0}/withceremony", BASE_URL);
	static final String WITH_CEREMONY_DELETE = MessageFormat.format("{0}/withceremony/delete", BASE_URL);
	static final String WITH_CEREMONY_ADD = MessageFormat.format("{0}/withceremony", BASE_URL);
	static final String WITH_CEREMONY_EDIT = MessageFormat.format("{0}/withceremony/update", BASE_URL);

	static final String FEEDBACK_MY_LIST = MessageFormat.format("{0}/feedback/myfeedback", BASE_URL);
	static final String FEEDBACK_OTHER_LIST = MessageFormat.format("{0}/feedback/otherfeedback", BASE_URL);

	static final String APP_UPGRADE_LOG = MessageFormat.format("{0}/app/upgradelog/1", BASE_URL);


	static final String FRIENDS = MessageFormat.format("{0}/friends", BASE_URL);
	/**
	 * This constant is built from FRIENDS rather than BASE_URL, giving X/hn/friends/stats. Field
	 * initializers run in textual order, so FRIENDS must stay declared above it.
	 */
	static final String FRIENDS_STATS = MessageFormat.format("{0}/stats", FRIENDS);
	static final String USER_MODIFY_EMAIL = MessageFormat.format("{0}/user/modifyemail", BASE_URL);
	/**
	 * The "/1" segment is part of the path and is not filled in by a caller.
	 */
	static final String COMMON_SEND_EMAIL_CODE = MessageFormat.format("{0}/common/sendemailcode/1", BASE_URL);
	static final String USER_MODIFY_USERPWD = MessageFormat.format("{0}/user/modifyuserpwd", BASE_URL);
	static final String COMMON_SEND_FORGOT_PASSWORD_VERIFYCODE = MessageFormat.format("{0}/common/send_forgot_password_verifycode", BASE_URL);
	static final String USER_FORGOT_PASSWORD = MessageFormat.format("{0}/user/forgotpassword", BASE_URL);
	static final String STATS_PROJECT = MessageFormat.format("{0}/stats/project", BASE_URL);

	static final String STATS_EXPENSES_OUT = MessageFormat.format("{0}/stats/out", BASE_URL);
	static final String STATS_EXPENSES_IN = MessageFormat.format("{0}/stats/in", BASE_URL);

	static final String FRIENDS_CONTACTS = MessageFormat.format("{0}/friends/contacts", BASE_URL);
	static final String STATS_SUMMARY = MessageFormat.format("{0}/stats/summary", BASE_URL);
	static final String STATS_FRIEND_TYPE = MessageFormat.format("{0}/stats/friendtype", BASE_URL);

	/**
	 * This path extends the STATS_PROJECT path with "/details". STATS_FRIENDTYPE_DETAILS follows
	 * the same pattern for friend types.
	 */
	static final String STATS_PROJECT_DETAILS = MessageFormat.format("{0}/stats/project/details", BASE_URL);

	static final String STATS_FRIENDTYPE_DETAILS = MessageFormat.format("{0}/stats/friendtype/details", BASE_URL);
	static final String STATS_WITH = MessageFormat.format("{0}/stats/with", BASE_URL);
	static final String STATS_BOOK = MessageFormat.format("{0}/stats/book", BASE_URL);
    static final String STATS_DATE = MessageFormat.format("{0}/stats/date", BASE_URL);

	static final String REMIND_LIST = MessageFormat.format("{0}/remind", BASE_URL);
	static final String REMIND_ADD = MessageFormat.format("{0}/remind", BASE_URL);
	static final String REMIND_EDIT = MessageFormat.format("{0}/remind/update", BASE_URL);
	static final String REMIND_DELETE = MessageFormat.format("{0}/remind/delete", BASE_URL);
	/**
	 * This path sits under the withceremony path, not under stats.
	 */
	static final String WITH_YEAR = MessageFormat.format("{0}/withceremony/withyear", BASE_URL);

	static final String ACCOUNT_SEND_LOGIN_VERIFYCODE = MessageFormat.format("{0}/common/send_login_verifycode", BASE_URL);
	static final String ACCOUNT_LOGIN_EXT = MessageFormat.format("{0}/user/loginext", BASE_URL);

	/**
	 * The bind, unbind and unbind-code endpoints are split between the user and common paths.
	 */
	static final String ACCOUNT_OTHER_BIND = MessageFormat.format("{0}/user/bind", BASE_URL);
    static final String UN_BIND_MOBILE_VERIFY_CODE = MessageFormat.format("{0}/common/send_un_bindmobile_verifycode", BASE_URL);
	static final String UN_BIND_ACCOUNT = MessageFormat.format("{0}/user/unbind", BASE_URL);

	static final String USER_LOGOUT = MessageFormat.format("{0}/user/logout", BASE_URL);
}
