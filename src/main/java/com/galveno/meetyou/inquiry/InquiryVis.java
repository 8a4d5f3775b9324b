/*
 * Converts the three visibility levels between database IDs 001 to 003 and their names, using
 * parallel arrays with matching indexes, from visible only to oneself up to visible to everyone.
 */
package com.galveno.meetyou.inquiry;

/*
 * 专门存放可见性选项相关信息的类
 */
public class InquiryVis {
	/*
	 * 数据库中对应的可见类型ID列表
	 */
	public static String[] getIdList() {
		// FIXME写死的可见类型列表
		String[] ids = { "001", "002", "003" };
		return ids;
	}

	/*
	 * 数据库中对应的可见类型名称列表
	 */
	public static String[] getNameList() {
		// FIXME写死的可见类型名称
		String[] names = { "仅自己可见", "活动成员可见", "所有人可见" };
		return names;
	}

	/*
	 * 根据可见类型名称获取对应的ID
	 */
	public static String getId(String visName) {
		// FIXME写死的可见类型ID的对应信息
		switch (visName) {
		case "仅自己可见": {
			return "001";
		}
		case "活动成员可见": {
			return "002";
		}
		case "所有人可见": {
			return "003";
		}
		}
		// A null name throws at the switch; any other unmatched name yields 001, the most
		// restricted level.
		return "001";
	}

	/*
	 * 根据ID获取对应的可见类型名称
	 */
	public static String getName(String visId) {
		// FIXME写死的ID对应的可见类型信息
		switch (visId) {
		case "001": {
			return "仅自己可见";
		}
		case "002": {
			return "活动成员可见";
		}
		case "003": {
			return "所有人可见";
		}
		}
		// Any unmatched ID yields 仅自己可见.
		return "仅自己可见";
	}
}
