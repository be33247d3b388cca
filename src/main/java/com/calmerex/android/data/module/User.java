/*
 * Extends the cloud user with custom fields stored under string keys, including nickname, account
 * balance, user type, worker town and avatar file.
 */
package com.calmerex.android.data.module;

import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVUser;
import com.calmerex.android.utils.StringUtils;

public class User extends AVUser
{
	public void setNickName(String nickName) {
		put("nickName", nickName);
	}

	public String getNickName() {
		return getString("nickName");
	}

	public void setMoney(double money) {
		put("money", money);
	}

	public double getMoney() {
		return getDouble("money");
	}

	/**
	 * Formatting of the balance is left to StringUtils.parseDouble.
	 */
	public String getMoneyString() {
		return StringUtils.parseDouble(getMoney());
	}

	/**
	 * A missing userType comes back as "" instead of null, so callers can compare it without a
	 * null check.
	 */
	public String getUserType() {
		String result = getString("userType");
		return result == null ? "" : result;
	}

	public void setPaidUser(boolean isPaid) {
		put("paidUser", isPaid);
	}

	public String getWorkerTownInfo() {
		return getString("workerTownInfo");
	}

	public void setAvatarFile(AVFile avatarFile) {
		put("avatarFile", avatarFile);
	}

	public AVFile getAvatarFile() {
		return getAVFile("avatarFile");
	}
}
