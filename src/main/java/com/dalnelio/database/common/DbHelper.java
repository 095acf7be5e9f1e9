/*
 * Persists and queries the app's local SQLite data through one static xUtils DbUtils handle, which
 * is created on first use of the class and seeded from a bundled database file when the Project
 * table is missing. Most rows are scoped by a UserId column. Save methods insert or upsert
 * entities, clean methods delete all of a user's rows of one type, and list saves clean first so
 * the stored set matches the list given. saveBaseData turns a downloaded BaseDataModel into
 * entities stamped with one shared time string and a status of 2. DateData rows keep a per-date
 * record count that is raised, lowered or moved as records change, and getHashMapDateData merges
 * those counts with reminder dates. Most methods catch their own exceptions, usually log them, and
 * report failure through a false, empty or null result instead of throwing.
 */
package com.dalnelio.database.common;

import android.content.Context;
import android.database.Cursor;

import com.dalnelio.database.domain.AccountBook;
import com.dalnelio.database.domain.Contacts;
import com.dalnelio.database.domain.DateData;
import com.dalnelio.database.domain.FriendType;
import com.dalnelio.database.domain.Project;
import com.dalnelio.database.domain.Remind;
import com.dalnelio.database.domain.RemindType;
import com.dalnelio.database.domain.User;
import com.dalnelio.database.domain.UserSetting;
import com.dalnelio.framework.utils.CommonHelper;
import com.dalnelio.framework.utils.DateHelper;
import com.dalnelio.framework.utils.MyLog;
import com.dalnelio.me.common.DataCache;
import com.dalnelio.me.common.MyApplication;
import com.dalnelio.me.model.BaseDataModel;
import com.dalnelio.me.model.BookModel;
import com.dalnelio.me.model.FriendTypeModel;
import com.dalnelio.me.model.ProjectModel;
import com.dalnelio.me.model.RemindTypeModel;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DbHelper {
	private static final String TAG = DbHelper.class.getSimpleName();
	/**
	 * Application context from MyApplication, set once in init and used to resolve the database
	 * file path.
	 */
	private static Context mContext;
	/**
	 * Database name given to DbUtils.create; createDatabase copies an asset with the same literal
	 * name to this database's path.
	 */
	private static final String BJ_DB_NAME = "51bj.db";
	/**
	 * Single shared handle used by every query and write below; it is assigned in init before
	 * anything else runs.
	 */
	private static DbUtils dbUtils;

	static {
		// Runs once when the class is first loaded, so any static method called later finds
		// dbUtils already created.
		init();

	}

	private static void init() {
		mContext = MyApplication.getInstance();
		// The handle must exist before createDatabase, because the existence check queries through
		// it.
		dbUtils = DbUtils.create(mContext, BJ_DB_NAME);

		createDatabase();
	}

	/**
	 * Treats the Project table as the marker of a populated database: if it exists nothing
	 * happens, otherwise the bundled asset is copied over the file at the database path; a
	 * DbException from the check leaves the file untouched.
	 */
	public static void createDatabase() {
		try {
			boolean isExcitTable = dbUtils.tableIsExist(Project.class);
			if (isExcitTable) {
				return;
			}

			// getDatabasePath resolves the file Android uses for a database with this name.
			File f = mContext.getDatabasePath(BJ_DB_NAME);
			String dbPath = f.getAbsolutePath();
			CommonHelper.copyFileFromAssets(mContext, "51bj.db", dbPath);
		} catch (DbException e) {
		}
	}

	/**
	 * Upserts the whole batch by primary key; a DbException yields false after logging.
	 */
	public static boolean saveFriendType(List<FriendType> friendTypes) {
		try {
			dbUtils.saveOrUpdateAll(friendTypes);

			return true;
		} catch (DbException e) {
			MyLog.e(TAG, e.getMessage());
			return false;
		}
	}

	public static boolean saveFriendType(FriendType friendType) {
		try {
			dbUtils.saveOrUpdate(friendType);

			return true;
		} catch (DbException e) {
			MyLog.e(TAG, e.getMessage());
			return false;
		}
	}

	public static boolean saveRemindType(RemindType remindType) {
		try {
			dbUtils.saveOrUpdate(remindType);

			return true;
		} catch (DbException e) {
			MyLog.e(TAG, e.getMessage());
			return false;
		}
	}

	/**
	 * The cache is set before the write, so it holds this list even when the write throws and
	 * false is returned.
	 */
	public static boolean saveBook(List<AccountBook> accountBooks) {
		try {
			DataCache.setAllBook(accountBooks);

			dbUtils.saveOrUpdateAll(accountBooks);

			return true;
		} catch (DbException e) {
			MyLog.e(TAG, e.getMessage());
			return false;
		}
	}

	public static boolean saveBook(AccountBook accountBook) {
		try {
			dbUtils.saveOrUpdate(accountBook);

			return true;
		} catch (DbException e) {
			MyLog.e(TAG, e.getMessage());
			return false;
		}
	}

	public static boolean saveProject(List<Project> projects) {
		try {
			dbUtils.saveOrUpdateAll(projects);

			return true;
		} catch (DbException e) {
			MyLog.e(TAG, e.getMessage());
			return false;
		}
	}

	public static boolean saveProject(Project project) {
		try {
			dbUtils.saveOrUpdate(project);

			return true;
		} catch (DbException e) {
			MyLog.e(TAG, e.getMessage());
			return false;
		}
	}

	public static boolean saveUser(User user) {
		try {
			dbUtils.saveOrUpdate(user);

			return true;
		} catch (DbException e) {
			MyLog.e(TAG, e.getMessage());
			return false;
		}
	}

	/**
	 * Deleting the user's remind types first makes the stored set equal the given list, so types
	 * missing from it disappear; cleanRemindType catches its own errors, so a failed delete does
	 * not stop the upsert.
	 */
	public static boolean saveRemindType(String userId,
			List<RemindType> remindTypes) {
		try {

			cleanRemindType(userId);
			dbUtils.saveOrUpdateAll(remindTypes);

			return true;
		} catch (DbException e) {
			MyLog.e(TAG, e.getMessage());
			return false;
		}
	}

	/**
	 * Stamps create and modify time with the same minute-precision string and a status of 2, then
	 * inserts with save rather than upsert, so a remind whose key already exists makes this return
	 * false.
	 */
	public static boolean saveRemind(Remind remind) {
		try {
			String now = DateHelper.getYYYYMMMDDHHMM(System.currentTimeMillis());
			remind.setCreateTime(now);
			remind.setRecordStatus(2);
			remind.setModifyTime(now);
			dbUtils.save(remind);

			return true;
		} catch (Exception e) {
			MyLog.e(TAG, e.getMessage());
			return false;
		}
	}

	/**
	 * saveAll only inserts, which is why the user's existing reminds are deleted first.
	 */
	public static boolean saveRemind(String userId, List<Remind> reminds) {
		try {

			cleanRemind(userId);

			dbUtils.saveAll(reminds);

			return true;
		} catch (Exception e) {
			MyLog.e(TAG, e.getMessage());
			return false;
		}
	}

	/**
	 * Only the modify time is refreshed before the update; the other fields are written as the
	 * caller set them.
	 */
	public static boolean updateRemind(Remind remind) {
		try {

			String now = DateHelper.getYYYYMMMDDHHMM(System.currentTimeMillis());
			remind.setModifyTime(now);
			dbUtils.update(remind);
			return true;
		} catch (Exception e) {
			MyLog.e(TAG, e.getMessage());
			return false;
		}
	}

	public static List<Remind> getReminds(String userId) {
		List<Remind> reminds = new ArrayList<>();
		try {

			Selector s = Selector.from(Remind.class);
			// The true flag sorts descending, newest ModifyTime first. The result of findAll is
			// returned as it comes; the empty list is kept only when the query throws.
			s.where(WhereBuilder.b("UserId", "=", userId)).orderBy("ModifyTime", true);

			reminds = dbUtils.findAll(s);
		} catch (Exception e) {
			MyLog.e(TAG, e.getMessage());
		}

		return reminds;
	}

	public static List<Remind> getReminds(String userId, String remindDate) {
		List<Remind> reminds = new ArrayList<>();
		try {

			Selector s = Selector.from(Remind.class);
			// Both conditions must hold, and that day's reminds come back sorted by RemindTime
			// descending.
			s.where(WhereBuilder.b("UserId", "=", userId)).and("RemindDate", "=", remindDate).orderBy("RemindTime", true);

			reminds = dbUtils.findAll(s);
		} catch (Exception e) {
			MyLog.e(TAG, e.getMessage());
		}

		return reminds;
	}

	public static boolean cleanUser(String userId) {
		try {
			// Deleting with no matching rows is not an error, so true is also returned when
			// nothing was removed.
			dbUtils.delete(User.class, WhereBuilder.b("UserId", "=", userId));

			return true;
		} catch (Exception e) {
			MyLog.e(TAG, e.getMessage());
			return false;
		}
	}

	public static boolean cleanBook(String userId) {
		try {
			dbUtils.delete(AccountBook.class, WhereBuilder.b("UserId", "=", userId));

			return true;
		} catch (Exception e) {
			MyLog.e(TAG, e.getMessage());
			return false;
		}
	}

	public static boolean cleanFriendType(String userId) {
		try {
			dbUtils.delete(FriendType.class, WhereBuilder.b("UserId", "=", userId));

			return true;
		} catch (Exception e) {
			MyLog.e(TAG, e.getMessage());
			return false;
		}
	}

	public static boolean cleanProject(String userId) {
		try {
			dbUtils.delete(Project.class, WhereBuilder.b("UserId", "=", userId));

			return true;
		} catch (Exception e) {
			MyLog.e(TAG, e.getMessage());
			return false;
		}
	}

	public static boolean cleanRemindType(String userId) {
		try {
			dbUtils.delete(RemindType.class, WhereBuilder.b("UserId", "=", userId));

			return true;
		} catch (Exception e) {
			MyLog.e(TAG, e.getMessage());
			return false;
		}
	}

	public static boolean cleanRemind(String userId) {
		try {
			dbUtils.delete(Remind.class, WhereBuilder.b("UserId", "=", userId));

			return true;
		} catch (Exception e) {
			MyLog.e(TAG, e.getMessage());
			return false;
		}
	}

	/**
	 * Clears books, friend types, projects and remind types; reminds, contacts, users and date
	 * data stay. Each clean call swallows its own errors, so their results are ignored and this
	 * almost always returns true.
	 */
	public static boolean cleanAll(String userId) {
		try {
			cleanBook(userId);
			cleanFriendType(userId);
			cleanProject(userId);
			cleanRemindType(userId);

			return true;
		} catch (Exception e) {
			MyLog.e(TAG, e.getMessage());
			return false;
		}
	}

	/**
	 * Replaces the user's base data with the model's four lists. Each model entry becomes an
	 * entity carrying this userId, the shared timestamp and status 2.
	 */
	public static boolean saveBaseData(String userId, BaseDataModel baseDataModel) {
		try {
			// The clean runs before anything is built, so if a later step fails the user's old
			// base data is already gone.
			cleanAll(userId);

			// One timestamp for the whole import gives every created row identical create and
			// modify times.
			String now = DateHelper.getYYYYMMMDDHHMM(System.currentTimeMillis());
			List<FriendTypeModel> friendTypeModels = baseDataModel.getFriendTypes();
			// Each section is skipped when its list is empty. A null list throws here; the
			// exception is caught below and false is returned, but sections saved before that
			// point stay saved.
			if (friendTypeModels.size() > 0) {
				List<FriendType> friendTypes = new ArrayList<>();
				for (FriendTypeModel friendTypeModel : friendTypeModels) {
					FriendType friendType = new FriendType();
					friendType.setTypeId(friendTypeModel.getTypeId());
					friendType.setUserId(userId);
					friendType.setTypeName(friendTypeModel.getTypeName());
					friendType.setCreateTime(now);
					friendType.setRecordStatus(2);
					friendType.setModifyTime(now);
					friendTypes.add(friendType);
				}
				// The nested save's boolean is ignored, so a failed batch still lets saveBaseData
				// return true.
				DbHelper.saveFriendType(friendTypes);
			}

			List<ProjectModel> projectModels = baseDataModel.getProjects();
			if (projectModels.size() > 0) {
				List<Project> projects = new ArrayList<>();
				for (ProjectModel projectModel : projectModels) {
					Project project = new Project();
					project.setProjectId(projectModel.getProjectId());
					project.setProjectName(projectModel.getProjectName());
					project.setUserId(userId);
					project.setCreateTime(now);
					project.setRecordStatus(2);
					project.setModifyTime(now);
					projects.add(project);
				}
				DbHelper.saveProject(projects);
			}

			List<BookModel> bookModels = baseDataModel.getBooks();
			if (bookModels.size() > 0) {
				List<AccountBook> books = new ArrayList<>();
				for (BookModel bookModel : bookModels) {
					AccountBook book = new AccountBook();
					book.setBookId(bookModel.getBookId());
					book.setUserId(userId);
					book.setBookDate(bookModel.getBookDate());
					book.setBookName(bookModel.getBookName());
					book.setProjectType(bookModel.getProjectType());
					book.setProjectName(bookModel.getProjectName());
					book.setRemark(bookModel.getRemark());
					book.setCreateTime(now);
					book.setRecordStatus(2);
					book.setModifyTime(now);
					books.add(book);
				}
				// Besides the database write, this also replaces the book list held in DataCache.
				DbHelper.saveBook(books);
			}

			List<RemindTypeModel> reminderTypeModels = baseDataModel.getRemindTypes();
			if (reminderTypeModels.size() > 0) {
				List<RemindType> remindTypes = new ArrayList<>();
				for (RemindTypeModel remindTypeModel : reminderTypeModels) {
					RemindType remindType = new RemindType();
					remindType.setTypeId(remindTypeModel.getTypeId());
					remindType.setUserId(userId);
					remindType.setTypeName(remindTypeModel.getTypeName());
					remindType.setCreateTime(now);
					remindType.setRecordStatus(2);
					remindType.setModifyTime(now);
					remindTypes.add(remindType);
				}
				// This overload deletes the user's remind types again before upserting, on top of
				// the delete already done by cleanAll.
				DbHelper.saveRemindType(userId, remindTypes);
			}

			return true;
		} catch (Exception e) {
			MyLog.e(TAG, e.getMessage());
			return false;
		}
	}

	/**
	 * Projects sorted by ModifyTime, newest first; a null from findAll is replaced by an empty
	 * list, so callers never get null.
	 */
	public static List<Project> getProjects(String userId) {
		List<Project> projects = new ArrayList<>();
		try {

			Selector s = Selector.from(Project.class);
			s.where(WhereBuilder.b("UserId", "=", userId)).orderBy("ModifyTime", true);

			List<Project> entityDtos = dbUtils.findAll(s);
			if (entityDtos != null) {
				projects = entityDtos;
			}
		} catch (Exception e) {
			MyLog.e(TAG, e.getMessage());
		}

		if (projects == null) {
			projects = new ArrayList<Project>();
		}

		return projects;
	}

	public static List<RemindType> getRemindType(String userId) {
		List<RemindType> remindTypes = new ArrayList<>();
		try {

			Selector s = Selector.from(RemindType.class);
			s.where(WhereBuilder.b("UserId", "=", userId)).orderBy("ModifyTime", true);

			List<RemindType> entityDtos = dbUtils.findAll(s);
			if (entityDtos != null) {
				remindTypes = entityDtos;
			}
		} catch (Exception e) {
			MyLog.e(TAG, e.getMessage());
		}

		if (remindTypes == null) {
			remindTypes = new ArrayList<RemindType>();
		}

		return remindTypes;
	}

	public static List<AccountBook> getBooks(String userId) {
		List<AccountBook> books = new ArrayList<>();
		try {

			Selector s = Selector.from(AccountBook.class);
			// Books are ordered by BookDate descending, so the most recent dates come first.
			s.where(WhereBuilder.b("UserId", "=", userId)).orderBy("BookDate", true);

			List<AccountBook> entityDtos = dbUtils.findAll(s);
			if (entityDtos != null) {
				books = entityDtos;
			}
		} catch (Exception e) {
			MyLog.e(TAG, e.getMessage());
		}

		if (books == null) {
			books = new ArrayList<AccountBook>();
		}

		return books;
	}

	/**
	 * Unlike getProjects, this applies no null substitution: whatever findAll returns, including
	 * null, reaches the caller.
	 */
	public static List<FriendType> getFriendTypes(String userId) {
		List<FriendType> friendTypes = new ArrayList<>();
		try {

			Selector s = Selector.from(FriendType.class);
			s.where(WhereBuilder.b("UserId", "=", userId)).orderBy("ModifyTime", true);

			friendTypes = dbUtils.findAll(s);
		} catch (Exception e) {
			MyLog.e(TAG, e.getMessage());
		}

		return friendTypes;
	}

	public static boolean deleteBook(String bookId) {
		try {
			// Deletes by primary key; an id with no row changes nothing and still returns true.
			dbUtils.deleteById(AccountBook.class, bookId);

			return true;
		} catch (Exception e) {
			MyLog.e(TAG, e.getMessage());
			return false;
		}
	}

	public static boolean deleteProject(String projectId) {
		try {
			dbUtils.deleteById(Project.class, projectId);

			return true;
		} catch (Exception e) {
			MyLog.e(TAG, e.getMessage());
			return false;
		}
	}

	public static boolean deleteRemind(String remindId) {
		try {
			dbUtils.deleteById(Remind.class, remindId);

			return true;
		} catch (Exception e) {
			MyLog.e(TAG, e.getMessage());
			return false;
		}
	}

	public static boolean deleteFriendType(String typeId) {
		try {
			dbUtils.deleteById(FriendType.class, typeId);

			return true;
		} catch (Exception e) {
			MyLog.e(TAG, e.getMessage());
			return false;
		}
	}

	public static boolean deleteRemindType(String typeId) {
		try {
			dbUtils.deleteById(RemindType.class, typeId);

			return true;
		} catch (Exception e) {
			MyLog.e(TAG, e.getMessage());
			return false;
		}
	}

	/**
	 * Takes the first row of the BookDate-descending order, that is, the book with the latest
	 * date; null when the user has none or the query fails.
	 */
	public static AccountBook getLastBook(String userId) {
		AccountBook result = null;
		try {
			Selector s = Selector.from(AccountBook.class);
			s.where(WhereBuilder.b("UserId", "=", userId)).orderBy("BookDate", true);
			result = dbUtils.findFirst(s);
		} catch (DbException e) {
			MyLog.e(TAG, e.getMessage());
		}

		return result;
	}

	/**
	 * Looks up the setting by Key alone, with no user filter. When none is found, a new one is
	 * built with a random GUID id. Then the value is set and the setting is upserted.
	 */
	public static boolean saveUserSetting(String key, int status) {
		UserSetting setting = null;
		try {

			Selector s = Selector.from(UserSetting.class);
			s.where(WhereBuilder.b("Key", "=", key));
			setting = dbUtils.findFirst(s);
			if (setting == null) {
				setting = new UserSetting();
				setting.setSettingId(CommonHelper.getRandomGUID());
				setting.setKey(key);
			}
			setting.setValue(status);

			dbUtils.saveOrUpdate(setting);
			return true;
		} catch (Exception e) {
			MyLog.e(TAG, e.getMessage());
			return false;
		}
	}

	/**
	 * Returns the stored setting for the key, or a default built from defaultStatus, which is also
	 * persisted so later reads find it.
	 */
	public static UserSetting getUserSetting(String key, int defaultStatus) {
		UserSetting setting = null;
		try {

			Selector s = Selector.from(UserSetting.class);
			s.where(WhereBuilder.b("Key", "=", key));
			setting = dbUtils.findFirst(s);

		} catch (Exception e) {
			MyLog.e(TAG, e.getMessage());
		}

		if (setting == null) {
			setting = new UserSetting();
			setting.setKey(key);
			setting.setValue(defaultStatus);
			// The stored copy gets its GUID inside saveUserSetting; the object returned here is a
			// separate instance with no setting id set.
			saveUserSetting(key, defaultStatus);
		}

		return setting;
	}

	/**
	 * Void variant: failures are only logged, so callers cannot tell whether the upsert happened.
	 */
	public static void saveContacts(Contacts contacts) {
		try {
			dbUtils.saveOrUpdate(contacts);
		} catch (Exception e) {
			MyLog.e(TAG, e.getMessage());
		}
	}

	/**
	 * saveAll only inserts, so the user's contacts are deleted first to avoid key clashes with
	 * rows that are already stored.
	 */
	public static void saveContacts(String userId, List<Contacts> contacts) {
		try {
			cleanContacts(userId);

			dbUtils.saveAll(contacts);
		} catch (Exception e) {
			MyLog.e(TAG, e.getMessage());
		}
	}

	/**
	 * Contacts sorted by FriendName descending; null from findAll becomes an empty list.
	 */
	public static List<Contacts> getContacts(String userId) {
		List<Contacts> contacts = new ArrayList<>();
		try {
			Selector s = Selector.from(Contacts.class);
			s.where(WhereBuilder.b("UserId", "=", userId)).orderBy("FriendName", true);

			List<Contacts> entityDtos = dbUtils.findAll(s);
			if (entityDtos != null) {
				contacts = entityDtos;
			}
		} catch (Exception e) {
			MyLog.e(TAG, e.getMessage());
		}

		if (contacts == null) {
			contacts = new ArrayList<>();
		}

		return contacts;
	}

	public static List<Contacts> getContacts(String userId, String prefix) {
		List<Contacts> contacts = new ArrayList<>();
		try {
			// Turns the prefix into a LIKE pattern, for example "zh" becomes "zh%", matching
			// values that start with it.
			prefix = MessageFormat.format("{0}%", prefix);
			WhereBuilder wb = WhereBuilder.b("Abbreviation", "like", prefix);
			wb = wb.or("FriendName", "like", prefix);

			Selector s = Selector.from(Contacts.class);
			// The user filter is combined with the prefix group, so a contact matches when either
			// its Abbreviation or its FriendName starts with the prefix. Results are ordered by
			// Abbreviation descending.
			s.where(WhereBuilder.b("UserId", "=", userId)).and(wb).orderBy("Abbreviation", true);

			List<Contacts> entityDtos = dbUtils.findAll(s);
			if (entityDtos != null) {
				contacts = entityDtos;
			}
		} catch (Exception e) {
			MyLog.e(TAG, e.getMessage());
		}

		if (contacts == null) {
			contacts = new ArrayList<>();
		}

		return contacts;
	}

	public static void cleanContacts(String userId) {
		try {
			dbUtils.delete(Contacts.class, WhereBuilder.b("UserId", "=", userId));
		} catch (Exception e) {
			MyLog.e(TAG, e.getMessage());
		}
	}

	/**
	 * Replaces all of the user's date counts: old rows are deleted and the list is inserted with
	 * saveAll.
	 */
	public static void saveDateData(String userId, List<DateData> dateDatas) {
		try {
			dbUtils.delete(DateData.class, WhereBuilder.b("UserId", "=", userId));

			dbUtils.saveAll(dateDatas);
		} catch (Exception e) {
			MyLog.e(TAG, e.getMessage());
		}
	}

	/**
	 * Bumps an existing count for the same user and date into the passed object: a stored count of
	 * 3 makes it 4 before the upsert. With no stored row, the caller's count is kept as given.
	 */
	public static void saveDateData(DateData dateData) {
		try {

			Selector s = Selector.from(DateData.class);
			s.where(WhereBuilder.b("UserId", "=", dateData.getUserId())).and("Date", "=", dateData.getDate());

			DateData entityDto = dbUtils.findFirst(s);
			if (entityDto != null) {
				dateData.setTotalRecord(entityDto.getTotalRecord() + 1);
			}

			dbUtils.saveOrUpdate(dateData);
		} catch (Exception e) {
			MyLog.e(TAG, e.getMessage());
		}
	}

	/**
	 * Lowers the count for one date: 3 becomes 2 and the row is updated, while 1 deletes the row.
	 * A missing row is a no-op, and exceptions here are dropped without logging.
	 */
	public static void deleteDateData(String userId, String date) {
		try {
			Selector s = Selector.from(DateData.class);
			s.where(WhereBuilder.b("UserId", "=", userId)).and("Date", "=", date);

			DateData entityDto = dbUtils.findFirst(s);
			if (entityDto == null) {
				return;
			}

			if (entityDto.getTotalRecord() > 1) {
				entityDto.setTotalRecord(entityDto.getTotalRecord() - 1);
				dbUtils.update(entityDto);
			} else {
				dbUtils.delete(entityDto);
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Moves one record from the source date to the target date. The source count drops by one, and
	 * the row is deleted when it reaches one or less. The target row, if found, gains one;
	 * otherwise the source row object is given the target date and a count of one, and saved.
	 */
	public static void updateDateData(String userId, String source, String target) {
		try {
			Selector s = Selector.from(DateData.class);
			s.where(WhereBuilder.b("UserId", "=", userId)).and("Date", "=", source);

			DateData entityDto = dbUtils.findFirst(s);
			if (entityDto == null) {
				return;
			}

			// Example: a source count of 3 is updated to 2. A source count of 1 is deleted.
			int total = entityDto.getTotalRecord();

			if (total > 1) {
				entityDto.setTotalRecord(total - 1);
				dbUtils.update(entityDto);
			} else {
				dbUtils.delete(entityDto);
			}

			s = Selector.from(DateData.class);
			s.where(WhereBuilder.b("UserId", "=", userId)).and("Date", "=", target);
			DateData targetDateData = dbUtils.findFirst(s);
			// The target is looked up only after the source change, so moving a record to the same
			// date first lowers and then raises that row.
			if (targetDateData != null) {
				targetDateData.setTotalRecord(targetDateData.getTotalRecord() + 1);
				dbUtils.update(targetDateData);
			} else {
				// The source object is reused, so the new target row keeps its other fields, such
				// as UserId.
				entityDto.setDate(target);
				entityDto.setTotalRecord(1);
				dbUtils.save(entityDto);
			}

		} catch (Exception e) {
			MyLog.e(TAG, e.getMessage());
		}
	}

	public static List<DateData> getDateData(String userId) {
		List<DateData> dateDatas = new ArrayList<>();
		try {

			Selector s = Selector.from(DateData.class);
			s.where(WhereBuilder.b("UserId", "=", userId));

			List<DateData> entityDtos = dbUtils.findAll(s);
			if (entityDtos != null) {
				dateDatas = entityDtos;
			}
		} catch (Exception e) {
			MyLog.e(TAG, e.getMessage());
		}

		if (dateDatas == null) {
			dateDatas = new ArrayList<DateData>();
		}

		return dateDatas;
	}

	/**
	 * Builds a date-to-count map for the user from DateData rows, then adds dates that only
	 * reminds have.
	 */
	public static HashMap<String, Integer> getHashMapDateData(String userId) {
		HashMap<String, Integer> hashMap = new HashMap<>();
		List<DateData> dateDatas = getDateData(userId);
		for (DateData dateData : dateDatas) {
			hashMap.put(dateData.getDate(), dateData.getTotalRecord());
		}

		List<Remind> reminds = getReminds(userId);
		if (reminds != null && reminds.size() > 0) {
			for (Remind remind : reminds) {
				// Existing counts win. A date with a stored count of 3 keeps 3. A date found only
				// in reminds maps to 1, however many reminds share it.
				if (!hashMap.containsKey(remind.getRemindDate())) {
					hashMap.put(remind.getRemindDate(), 1);
				}
			}
		}
		return hashMap;
	}

	/**
	 * Reports whether the table's CREATE statement in sqlite_master contains the column name as a
	 * substring; any error or no match gives false.
	 */
	public static boolean checkColumnExist(String tableName, String columnName) {
		boolean result = false;
		Cursor cursor = null;
		try {
			String checkColumnSql = "select * from sqlite_master where name = ? and sql like ?";

			cursor = dbUtils.getDatabase().rawQuery(checkColumnSql,
					new String[] { tableName.toLowerCase(), "%" + columnName + "%" });
			if (cursor != null && cursor.moveToFirst()) {
				result = true;
			}

		} catch (Exception e) {
		} finally {
			// The cursor is closed in finally, so it is released even when the query throws.
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}

		return result;
	}

	/**
	 * Appends a TEXT column to the lowercased table. Any SQL error, such as the column already
	 * existing, is swallowed, so callers check with checkColumnExist first when they need to know.
	 */
	public static void addColumn(String tableName, String columnName) {
		try {
			String alterTableSql = "ALTER TABLE " +
					tableName.toLowerCase() +
					" ADD " +
					columnName +
					" TEXT";

			dbUtils.getDatabase().execSQL(alterTableSql);
		} catch (Exception e) {
		}
	}
}
