/*
 * Manages the saved-accounts list as a JSON array of User objects. Each call parses it with Gson,
 * works on the parsed list, and returns either a new JSON string for the caller to store or a
 * single User. A null or empty input is treated as "[]". Removing an account only sets its
 * isDelete flag, and getLastUser skips flagged entries. Lookups that find nothing return a User
 * built from nulls and false flags rather than null.
 */
package com.cyverel.sdk.util;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cyverel.sdk.model.User;

import java.util.ArrayList;
import java.util.List;

public class JSONOperate {

	private static JSONOperate instance = null;

	public static JSONOperate getInstance() {
		if (instance == null) {
			instance = new JSONOperate();
		}
		return instance;
	}

	/**
	 * 向jsonusers字符串中添加一个user对象信息，如果lastuser存在则删除，并把lastuser加入到最新位置
	 * 
	 * @param jsonusers
	 * @param lastuser
	 * @return 返回新的json字符串
	 */
	public String addUser(String jsonusers, User lastuser) {
		String json = "[]";
		if (jsonusers == null || jsonusers.equals("")) {
		} else {
			json = jsonusers;
		}
		List<User> users = getListFromJson(json);
		int matchIndex = -1;
		for (int i = 0; i < users.size(); i++) {
			User user = users.get(i);
			// Matching uses User.equals, so whichever fields that compares decide what counts as
			// the same account.
			if (lastuser.equals(user)) {
				matchIndex = i;
				break;
			}
		}
		if (matchIndex > -1) {
			users.remove(matchIndex);
		}
		// Appending puts the most recent account at the end, which is where getLastUser starts
		// scanning. For example, adding b to [a, b, c] gives [a, c, b].
		users.add(lastuser);
		return new Gson().toJson(users);
	}

	/**
	 * 储存用户名信息
	 * 
	 * @param jsonusers
	 * @param usernames
	 * @return 返回新的json字符串
	 */
	public String saveUser(String jsonusers, String[] usernames) {
		String json = "[]";
		if (jsonusers == null || jsonusers.equals("")) {
		} else {
			json = jsonusers;
		}
		List<User> users = getListFromJson(json);
		List<User> newusers = new ArrayList<User>();
		// The result follows the order of usernames. Stored users not named in it are dropped. A
		// name given twice yields two entries.
		for (int i = 0; i < usernames.length; i++) {
			String username = usernames[i];
			// Stops at the first null or empty name, so ["a", "", "b"] keeps only a.
			if(TextUtils.isEmpty(username)){
				break;
			}
			boolean found = false;
			for (int j = 0; j < users.size(); j++) {
				User storedUser = users.get(j);
				if (username.equals(storedUser.getUsername())) {
					// An existing entry is kept whole, with its password, flags and count. Unknown
					// names get the blank defaults below.
					newusers.add(storedUser);
					found = true;
					break;
				}
			}
			if (!found) {
				User newUser = new User();
				newUser.setUsername(username);
				newUser.setIsAuto(false);
				newUser.setIsDelete(false);
				newUser.setIsKeepPwd(false);
				newUser.setPassword("");
				newUser.setSessionkey("");
				newUser.setLoginCount(0);
				newusers.add(newUser);
			}
		}
		return new Gson().toJson(newusers);
	}

	/**
	 * 从jsonusers里获取最新的未删除的用户登录信息，以类的形式返回
	 * 
	 * @param jsonusers
	 * @return 返回登录信息的类
	 */
	public User getLastUser(String jsonusers) {
		User lastuser = null;
		String json = "[]";
		if (jsonusers == null || jsonusers.equals("")) {
		} else {
			json = jsonusers;
		}
		List<User> users = getListFromJson(json);

		if (users.size() != 0) {
			// Scans from the end, so it returns the newest entry that is not flagged as deleted.
			for (int i = users.size() - 1; i >= 0; i--) {
				User storedUser = users.get(i);
				if (!storedUser.getIsDelete()) {
					lastuser = storedUser;
					break;
				}
			}
			if(lastuser == null) {
				lastuser = new User(null, null, false, false, null);
			}
		} else {
			lastuser = new User(null, null, false, false, null);
		}
		return lastuser;
	}

	public User getUserByUsername(String jsonusers, String username) {
		User user = null;
		String json = "[]";
		if (jsonusers == null || jsonusers.equals("")) {
		} else {
			json = jsonusers;
		}
		List<User> users = getListFromJson(json);
		for (int i = 0; i < users.size(); i++) {
			User storedUser = users.get(i);
			// Deleted entries still match here. A stored entry with a null username would throw.
			if (storedUser.getUsername().equals(username)) {
				user = storedUser;
				break;
			}
		}
		if (user == null) {
			user = new User(null, null, false, false, null);
		}
		return user;
	}

	/**
	 * 以类的形式返回list信息
	 * 
	 * @param json
	 * @return 返回list信息
	 */
	public List<User> getListFromJson(String json) {

		Gson gson = new Gson();
		// The anonymous TypeToken carries the generic List<User> type, so Gson builds User
		// objects. Malformed JSON makes Gson throw.
		List<User> users = gson.fromJson(json, new TypeToken<List<User>>() {
		}.getType());

		return users;
	}

	/**
	 * 根据登录用户名删除某个登录信息并返回新的json字符串
	 * 
	 * @param jsonusers
	 * @param username
	 * @return 返回新的json字符串
	 */
	public String removeUserByUsername(String jsonusers, String username) {
		String json = "[]";
		if (jsonusers == null || jsonusers.equals("")) {
		} else {
			json = jsonusers;
		}
		List<User> users = getListFromJson(json);
		for (User user : users) {
			// Only the first matching entry is flagged. It stays in the array, so its data is
			// still there for saveUser. With no match, the list is re-serialized unchanged.
			if (user.getUsername().equals(username)) {
				user.setIsDelete(true);
				break;
			}
		}
		return new Gson().toJson(users);
	}
}
