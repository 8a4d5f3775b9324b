/*
 * Converts the two sex options between database IDs and names, using parallel arrays in which 001
 * pairs with 男 and 002 pairs with 女.
 */
package com.galveno.meetyou.inquiry;

/*
 * 专门存放性别选项相关信息的类
 */
public class InquirySex {
	/*
	 * 数据库中对应的性别ID列表
	 */
	public static String[] getIdList() {
		// FIXME写死的性别列表
		String[] ids = { "001", "002" };
		return ids;
	}

	/*
	 * 数据库中对应的性别名称列表
	 */
	public static String[] getNameList() {
		// FIXME写死的性别名称
		String[] names = { "男", "女" };
		return names;
	}

	/*
	 * 根据性别名称获取对应的ID
	 */
	public static String getId(String sexName) {
		// FIXME写死的性别ID的对应信息
		switch (sexName) {
		case "男": {
			return "001";
		}
		case "女": {
			return "002";
		}
		}
		// A null name throws at the switch; any other unmatched name yields 001.
		return "001";
	}

	/*
	 * 根据ID获取对应的性别名称
	 */
	public static String getName(String sexId) {
		// FIXME写死的ID对应的性别信息
		switch (sexId) {
		case "001": {
			return "男";
		}
		case "002": {
			return "女";
		}
		}
		// Any unmatched ID yields 男.
		return "男";
	}
}
