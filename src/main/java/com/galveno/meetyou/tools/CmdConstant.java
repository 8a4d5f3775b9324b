/*
 * Integer command codes that choose which request is made to the server: LabManage puts
 * SELECT_FROM_MY_LABEL in the first slot of the argument array it passes to
 * DataClass.GetSelectResult, so a caller names an operation by one of these values. Every field is
 * a static final int set from a literal, so its value is compiled into each class that reads it,
 * and renumbering a code needs every user rebuilt.
 */
package com.galveno.meetyou.tools;

/**
 * Command codes numbered one after another from 10000. Each value must stay unique.
 */
public class CmdConstant {
	/**
	 * The sequence runs from this value to INSERT_INTO_MY_ACT2 at 10075 with no gaps, giving 76
	 * codes; a new code appended at the end would take 10076.
	 */
	public static final int CMD_LOGIN = 10000;
	public static final int SELECT_ACTINFO_FROM_MYACT = 10001;
	/**
	 * Separate from INSERT_INTO_MY_ACT2 (10075) even though the names share a stem; each one
	 * selects its own command.
	 */
	public static final int INSERT_INTO_MY_ACT = 10002;
	public static final int SELECT_NEWACTID_FROM_MYACT = 10003;
	public static final int INSERT_INTO_MY_WORKDIV = 10004;
	public static final int SELECT_FROM_MY_WORKDIV = 10005;
	public static final int SELECT_ISEXTIS_FROM_MYACTAPP = 10006;
	/**
	 * Differs from INSERT_INTO_MY_CHATMG (10027) only by an underscore in the name, yet the two
	 * are separate codes, so choosing by name alone can send the wrong command.
	 */
	public static final int INSERT_INTO_MYCHATMG = 10007;
	public static final int SELECT_CHATLIST = 10008;
	public static final int SQL_SEC_ID_USER = 10009;
	public static final int SELECT_FROM_MY_LABEL = 10010;
	public static final int SELECT_ACTLIST_FROM_MY_ACT = 10011;
	public static final int SELECT_ACTLIST_BYTYPE_FROM_MY_ACT = 10012;
	public static final int SELECT_ACTLISTNEXT_FROM_MY_ACT = 10013;
	public static final int SELECT_ACTLISTNEXT_BYTYPE_FROM_MY_ACT = 10014;
	public static final int SQL_INSERT_USER = 10015;
	public static final int CMD_DELETE_FROM_MY_BLOMG = 10016;
	public static final int INSERT_INTO_MY_BLOMG = 10017;
	public static final int SELECT_BLOMG_USERBLOCKED_FROM_MY_BLOMG = 10018;
	public static final int UPDATE_MY_USER_SET_USER_PASSWORD = 10019;
	public static final int UPDATE_MY_ACTAPP_SET_ACTAPP_RESULT = 10020;
	public static final int INSERT_INTO_MY_ACTDIVMG = 10021;
	public static final int SELECT_ACT_PUBLISHER_USER_NICKNAME_FROM_MY_ACT = 10022;
	public static final int SELECT_ACTDIVMG_FROM_MY_ACTDIVMG = 10023;
	public static final int UPDATE_MY_ACT_SET_ACT_ACTSTA = 10024;
	public static final int INSERT_INTO_MY_ACTDIS = 10025;
	public static final int DELETE_MY_ACTDIVMG = 10026;
	public static final int INSERT_INTO_MY_CHATMG = 10027;
	/**
	 * The REFRESH and LOAD pairs here (10028/10029 and 10030/10031) are four separate codes, not
	 * one code with a flag.
	 */
	public static final int SELECT_FROM_MY_ACT_JOIN_REFRESH = 10028;
	public static final int SELECT_FROM_MY_ACT_JOIN_LOAD = 10029;
	public static final int SELECT_FROM_MY_ACT_ISSUE_REFRESH = 10030;
	public static final int SELECT_FROM_MY_ACT_ISSUE_LOAD = 10031;
	public static final int SELECT_FROM_MY_ACTAPP = 10032;
	/**
	 * SQL_SELECT_MOOD and SQL_SELECT_MOODNEXT, like the other name and NEXT-name pairs in this
	 * list, are adjacent but independent values.
	 */
	public static final int SQL_SELECT_MOOD = 10033;
	public static final int SQL_SELECT_MOODNEXT = 10034;
	public static final int SQL_INSERT_MOOD = 10035;
	public static final int UPDATE_MY_USER_SET_USER_PROFILE = 10036;
	public static final int SQL_UPDATE_NICKNAME = 10037;
	public static final int SQL_UPDATE_SEX = 10038;
	public static final int SQL_UPDATE_BIRTHDAY = 10039;
    public static final int SQL_UPDATE_MAIL = 10040;
    public static final int SQL_SELECT_TRAIL = 10041;
    public static final int SQL_SELECT_TRAILNEXT = 10042;
    public static final int SQL_INSERT_COM = 10043;
    public static final int SQL_INSERT_PRA = 10044;
    public static final int SQL_ALTER_PRA = 10045;
    public static final int SQL_CHECK_PRA = 10046;
    public static final int COM_SQL_SELECT_TRAIL = 10047;
    public static final int COM_SQL_SELECT_TRAILNEXT = 10048;
    public static final int SQL_INSERT_TRAIL = 10049;
    public static final int SQL_TRAI_ID = 10050;
    public static final int SQL_SELECT_ACT = 10051;
    public static final int SQL_SELECT_ACTNUM = 10052;
    public static final int DETAIL_SQL_SELECT_TRAIL = 10053;
    public static final int DETAIL_SQL_SELECT_TRAILNEXT = 10054;
    public static final int SELECT_USER_NICKNAME_FROM_MY_CHATMG = 10055;
    public static final int UPDATE_MY_CHATMG_SET_CHATMG_READ = 10056;
    public static final int INSERT_INTO_MY_ACTCOM = 10057;
    public static final int INSERT_INTO_MY_ACTAPP = 10058;
    public static final int SELECT_CHART_TOP = 10059;
    public static final int SELECT_CHART_TOP_BYTYPE = 10060;
    public static final int SELECT_PROFESS_TOP = 10061;
    public static final int SELECT_TRAIL_RECOMMEND = 10062;
    public static final int SELECT_WISH = 10063;
    public static final int SQL_SELECT_TRAIL_TOP1 = 10064;
    /**
     * INITDATA0 and INITDATA1 are two separate codes, 10065 and 10066.
     */
    public static final int SQL_LOGIN_INITDATA0 = 10065;
    public static final int SQL_LOGIN_INITDATA1 = 10066;
    public static final int SQL_DELETE_MY_ACTAPP = 10067;
    public static final int SELECT_ALL_ACT_ID_ING = 10068;
    public static final int SELECT_ALL_ACT_ID = 10069;
    public static final int SELECT_GPS_LAST = 10070;
    public static final int SELECT_TEACHER = 10071;
    public static final int GPS_DECLARE_VAR = 10072;
    public static final int GPS_UNION = 10073;
    public static final int GPS_SINGLE = 10074;
    public static final int INSERT_INTO_MY_ACT2 = 10075;


}
