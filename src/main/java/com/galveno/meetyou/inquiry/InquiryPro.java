/*
 * Converts the two identity options between their database IDs and names, using parallel arrays in
 * which index 0 pairs 001 with 学生 and index 1 pairs 002 with 教师.
 */
package com.galveno.meetyou.inquiry;

/*
 * 专门存放身份选项相关信息的类
 */
public class InquiryPro {
	/*
	 * 数据库中对应的身份ID列表
	 */
	public static String[] getIdList() {
		// FIXME写死的身份列表
		String[] ids = { "001", "002" };
		return ids;
	}

	/*
	 * 数据库中对应的身份名称列表
	 */
	public static String[] getNameList() {
		// FIXME写死的身份名称
		String[] names = { "学生", "教师" };
		return names;
	}

	/*
	 * 根据身份名称获取对应的ID
	 */
	public static String getId(String proName) {
		// FIXME写死的身份ID的对应信息
		switch (proName) {
		case "学生": {
			return "001";
		}
		case "教师": {
			return "002";
		}
		}
		// A null name throws at the switch; any other unmatched name yields 001.
		return "001";
	}

	/*
	 * 根据ID获取对应的身份名称
	 */
	public static String getName(String proId) {
		// FIXME写死的ID对应的身份信息
		switch (proId) {
		case "001": {
			return "学生";
		}
		case "002": {
			return "教师";
		}
		}
		// Any unmatched ID yields 学生.
		return "学生";
	}
}
