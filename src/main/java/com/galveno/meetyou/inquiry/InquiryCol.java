/*
 * Converts in both directions between the college IDs used in the database and their display
 * names. getIdList and getNameList return parallel arrays in which index i pairs an ID with its
 * name, and getId and getName convert a single value; unmatched input falls back to the first
 * pair.
 */
package com.galveno.meetyou.inquiry;

/*
 * 专门存放学院选项相关信息的类
 */
public class InquiryCol {
	/*
	 * 数据库中对应的学院ID列表
	 */
	public static String[] getIdList() {
		// FIXME写死的学院列表
		String[] ids = { "001", "002", "003", "004", "005", "006", "007",
				"008", "009", "010", "011" };
		// A new array is built on every call, so a caller may change it without affecting later
		// calls.
		return ids;
	}

	/*
	 * 数据库中对应的学院名称列表
	 */
	public static String[] getNameList() {
		// FIXME写死的学院名称
		String[] names = { "计算机科学与技术学院", "建筑学院", "机电及自动化学院", "信息科学与工程学院",
				"材料科学与工程学院", "土木学院", "化工学院", "厦航学院", "音乐与舞蹈学院", "哲学与社会发展学院",
				"华文学院" };
		// Same order as getIdList; index 5 is 土木学院, whose ID is 006.
		return names;
	}

	/*
	 * 根据学院名称获取对应的ID
	 */
	public static String getId(String colName) {
		// FIXME写死的学院ID的对应信息
		switch (colName) {
		// A null name throws NullPointerException at this string switch.
		case "计算机科学与技术学院": {
			return "001";
		}
		case "建筑学院": {
			return "002";
		}
		case "机电及自动化学院": {
			return "003";
		}
		case "信息科学与工程学院": {
			return "004";
		}
		case "材料科学与工程学院": {
			return "005";
		}
		case "土木学院": {
			return "006";
		}
		case "化工学院": {
			return "007";
		}
		case "厦航学院": {
			return "008";
		}
		case "音乐与舞蹈学院": {
			return "009";
		}
		case "哲学与社会发展学院": {
			return "010";
		}
		case "华文学院": {
			return "011";
		}
		}
		// Any unlisted name yields 001, the first college's ID.
		return "001";
	}

	/*
	 * 根据ID获取对应的学院名称
	 */
	public static String getName(String colId) {
		// FIXME写死的ID对应的学院信息
		switch (colId) {
		case "001": {
			return "计算机科学与技术学院";
		}
		case "002": {
			return "建筑学院";
		}
		case "003": {
			return "机电及自动化学院";
		}
		case "004": {
			return "信息科学与工程学院";
		}
		case "005": {
			return "材料科学与工程学院";
		}
		case "006": {
			return "土木学院";
		}
		case "007": {
			return "化工学院";
		}
		case "008": {
			return "厦航学院";
		}
		case "009": {
			return "音乐与舞蹈学院";
		}
		case "010": {
			return "哲学与社会发展学院";
		}
		case "011": {
			return "华文学院";
		}
		}
		// Any unlisted ID yields the first college's name.
		return "计算机科学与技术学院";
	}
}
