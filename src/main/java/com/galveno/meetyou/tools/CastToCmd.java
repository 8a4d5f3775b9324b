/*
 * Turns an integer command code into the text of one SQL statement for a MySQL-style schema of
 * users, activities, applications, work divisions, chat, blocks, moods, trails, rankings, wishes
 * and GPS points. The single method, tocmd, switches on a constant from CmdConstant and hands back
 * the matching string literal, or null when no case matches, so nothing is executed here and no
 * state is kept. Each ? in a returned string is a positional placeholder, so the caller must
 * supply values in the order they appear. Several statements work in pairs: a first-page query
 * with a next-page twin, a check before an insert or update, or a setup statement before the one
 * that reads its result.
 */
package com.galveno.meetyou.tools;

/**
 * Has no fields; every result is a literal chosen by the switch, so calls share nothing and may
 * happen in any order.
 */
public class CastToCmd {
    /**
     * 用于将查询转化为命令
     */
    public static String tocmd(int num){
        // Starts as null and stays null for any code that no case names, and that null is what the
        // method then returns.
        String useCmd = null;
        // Case labels must be distinct compile-time constants, so adding a CmdConstant value that
        // repeats an existing one will not compile; each case sets useCmd and breaks, so exactly
        // one string is chosen.
        switch(num){
        // Takes user id then password and returns the full user row only when both match; an empty
        // result means no match.
        case CmdConstant.CMD_LOGIN: useCmd = "SELECT * FROM MY_User WHERE user_id=? AND user_password=?"; break;
        // Inner joins to the status and user tables, so an activity whose status or publisher row
        // is missing yields no row at all; the one placeholder is the activity id.
        case CmdConstant.SELECT_ACTINFO_FROM_MYACT: useCmd = "select a.*,s.*,u.user_nickName from MY_Act a " +
                "inner join MY_ActSta s on a.act_actSta=s.actSta_id inner join MY_User u on u.user_id=a.act_publisher " +
                        "where a.act_id = ?;"; break;
        // Fourteen placeholders for fourteen columns; the second is a label name that the subquery
        // turns into label_id, so a name with no label row gives a NULL act_type.
        case CmdConstant.INSERT_INTO_MY_ACT: useCmd = "insert into MY_Act (act_title,act_type,act_publisher,act_object,act_location,act_destination,act_fee,act_vehicle,act_startTime,act_endTime,act_minNum,act_maxNum,act_content,act_cus) values(?,(select label_id from MY_Label where label_name=?),?,?,?,?,?,?,?,?,?,?,?,?)"; break;
        // Returns the largest act_id for one publisher; right after that publisher inserts an
        // activity this is the new row's id, which INSERT_INTO_MY_WORKDIV then takes as
        // workDiv_act_id.
        case CmdConstant.SELECT_NEWACTID_FROM_MYACT: useCmd = "select max(act_id) from MY_Act where act_publisher=?"; break;
        // The caller supplies workDiv_id itself, in the order id, name, count, activity id.
        case CmdConstant.INSERT_INTO_MY_WORKDIV: useCmd = "insert into MY_WorkDiv (workDiv_id,workDiv_name,workDiv_count,workDiv_act_id) values (?,?,?,?)"; break;
        case CmdConstant.SELECT_FROM_MY_WORKDIV: useCmd = "select * from MY_WorkDiv where workDiv_act_id = ?"; break;
        // Serves as an existence test: any row means the user has already applied to that
        // activity; placeholders are activity id then user id.
        case CmdConstant.SELECT_ISEXTIS_FROM_MYACTAPP: useCmd = "select * from MY_ActApp where actApp_act_id = ? and actApp_user_id = ?"; break;
        // Same statement text as INSERT_INTO_MY_CHATMG, so editing one leaves the other unchanged;
        // order is sender, receiver, time, content.
        case CmdConstant.INSERT_INTO_MYCHATMG: useCmd = "insert into MY_ChatMg (chatMg_sender,chatMg_recieve,chatMg_time,chatMg_content) values(?,?,?,?)"; break;
        // Both placeholders take the same user id. The first half of the union picks messages the
        // user received and labels the sender as rece; the second picks messages the user sent and
        // labels the receiver as rece, so rece is always the other party. Grouping on rece gives
        // one row per conversation partner, joined to that partner's nickname, at most 10.
        case CmdConstant.SELECT_CHATLIST: useCmd = "select t.*,u.user_nickName from (select chatMg_id,chatMg_sender as rece,chatMg_sender,chatMg_time,chatMg_content,chatMg_read from MY_ChatMg a where chatMg_recieve=? union select chatMg_id,chatMg_recieve as rece,chatMg_sender,chatMg_time,chatMg_content,chatMg_read from MY_ChatMg where chatMg_sender=? ORDER BY rece,chatMg_id DESC) t INNER JOIN MY_User u ON t.rece = u.user_id group by rece desc LIMIT 10"; break;
        // Names its columns and leaves out user_password, unlike the SELECT * used for login.
        case CmdConstant.SQL_SEC_ID_USER: useCmd = "SELECT user_id,user_nickname,user_name,user_studentId,user_grade,user_colloge,user_pro_id,user_sex,user_birthday,user_phone,user_qq,user_mail,user_level,user_praise,user_active FROM MY_User WHERE user_id=?"; break;
        // Every label row; there are no placeholders.
        case CmdConstant.SELECT_FROM_MY_LABEL: useCmd = "select * from MY_Label"; break;
        // Lists only activities whose status name is '招募中', newest id first, 10 per page;
        // act_attend counts MY_ActDivMg rows for the activity, and IFNULL turns a missing count
        // into 0.
        case CmdConstant.SELECT_ACTLIST_FROM_MY_ACT: useCmd = "select a.act_id,a.act_title,l.label_name,a.act_publisher,u.user_nickName,a.act_location,a.act_startTime,a.act_minNum,a.act_maxNum,a.act_content, IFNULL((select count(*) from MY_ActDivMg where actDivMg_act_id=a.act_id),0) as 'act_attend' from MY_Act a inner join MY_Label l on l.label_id=a.act_type inner join MY_ActSta s on s.actSta_id=a.act_actSta inner join MY_User u on u.user_id=a.act_publisher where s.actSta_name='招募中' order by a.act_id desc limit 10"; break;
        // Same list with one extra filter on label name, passed as the only placeholder.
        case CmdConstant.SELECT_ACTLIST_BYTYPE_FROM_MY_ACT: useCmd = "select a.act_id,a.act_title,l.label_name,a.act_publisher,u.user_nickName,a.act_location,a.act_startTime,a.act_minNum,a.act_maxNum,a.act_content, IFNULL((select count(*) from MY_ActDivMg where actDivMg_act_id=a.act_id),0) as 'act_attend' from MY_Act a inner join MY_Label l on l.label_id=a.act_type inner join MY_ActSta s on s.actSta_id=a.act_actSta inner join MY_User u on u.user_id=a.act_publisher where s.actSta_name='招募中' and l.label_name = ? order by a.act_id desc limit 10"; break;
        // Next page by id cursor: pass the smallest act_id already shown. For example, a page
        // ending at act_id 57 fetches up to 10 rows with act_id 56 or lower.
        case CmdConstant.SELECT_ACTLISTNEXT_FROM_MY_ACT: useCmd = "select a.act_id,a.act_title,l.label_name,a.act_publisher,u.user_nickName,a.act_location,a.act_startTime,a.act_minNum,a.act_maxNum,a.act_content, IFNULL((select count(*) from MY_ActDivMg where actDivMg_act_id=a.act_id),0) as 'act_attend' from MY_Act a inner join MY_Label l on l.label_id=a.act_type inner join MY_ActSta s on s.actSta_id=a.act_actSta inner join MY_User u on u.user_id=a.act_publisher where s.actSta_name='招募中' and a.act_id < ? order by a.act_id desc limit 10"; break;
        // Placeholder order is cursor id first, then label name, matching their place in the WHERE
        // clause.
        case CmdConstant.SELECT_ACTLISTNEXT_BYTYPE_FROM_MY_ACT: useCmd = "select a.act_id,a.act_title,l.label_name,a.act_publisher,u.user_nickName,a.act_location,a.act_startTime,a.act_minNum,a.act_maxNum,a.act_content, IFNULL((select count(*) from MY_ActDivMg where actDivMg_act_id=a.act_id),0) as 'act_attend' from MY_Act a inner join MY_Label l on l.label_id=a.act_type inner join MY_ActSta s on s.actSta_id=a.act_actSta inner join MY_User u on u.user_id=a.act_publisher where s.actSta_name='招募中' and a.act_id < ? and l.label_name = ? order by a.act_id desc limit 10"; break;
        // Thirteen placeholders with user_id supplied by the caller; the column order differs from
        // the user SELECT above, so bind against this list.
        case CmdConstant.SQL_INSERT_USER: useCmd = "INSERT INTO MY_User(user_id,user_nickname,user_name,user_sex,user_birthday,user_studentId,user_password,user_grade,user_colloge,user_phone,user_qq,user_mail,user_pro_id) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?)"; break;
        // Deletes every block row owned by one user, not a single pair.
        case CmdConstant.CMD_DELETE_FROM_MY_BLOMG: useCmd = "delete from MY_BloMg  where bloMg_user=?"; break;
        // Order is row id, blocking user, blocked user.
        case CmdConstant.INSERT_INTO_MY_BLOMG: useCmd = "insert into MY_BloMg (bloMg_id,bloMg_user,bloMg_userBlocked) values(?,?,?)"; break;
        // One placeholder, the blocking user; returns just the blocked ids.
        case CmdConstant.SELECT_BLOMG_USERBLOCKED_FROM_MY_BLOMG: useCmd = "select bloMg_userBlocked from MY_BloMg  where bloMg_user=?"; break;
        // Order is new password, user id, old password; because the old password is part of the
        // match, a wrong one updates zero rows, which the caller can read as a failed change.
        case CmdConstant.UPDATE_MY_USER_SET_USER_PASSWORD: useCmd = "update MY_User set user_password = ? where user_id=? and user_password=?"; break;
        // Order is result, activity id, user id.
        case CmdConstant.UPDATE_MY_ACTAPP_SET_ACTAPP_RESULT: useCmd = "update MY_ActApp set actApp_result=? where actApp_act_id=? and actApp_user_id=?"; break;
        // Copies activity, user and work division from the matching application row, so an
        // application must already exist; with no match the insert adds zero rows. Placeholders
        // are activity id then user id.
        case CmdConstant.INSERT_INTO_MY_ACTDIVMG: useCmd = "insert into MY_ActDivMg (actDivMg_act_id,actDivMg_participant,actDivMg_workDiv_id) (select actApp_act_id,actApp_user_id,actApp_workDiv_id from MY_ActApp where actApp_act_id=? and actApp_user_id=?)"; break;
        // One placeholder, the activity id; returns the publisher id and nickname.
        case CmdConstant.SELECT_ACT_PUBLISHER_USER_NICKNAME_FROM_MY_ACT: useCmd = "select a.act_publisher,u.user_nickName from MY_Act a inner join MY_User u on u.user_id=a.act_publisher where a.act_id=?"; break;
        // Lists members of one activity with work division name and nickname; the inner joins drop
        // a member whose division or user row is missing.
        case CmdConstant.SELECT_ACTDIVMG_FROM_MY_ACTDIVMG: useCmd = "select a.actDivMg_participant,w.workDiv_name,u.user_nickName from MY_ActDivMg a inner join MY_WorkDiv w on w.workDiv_id=a.actDivMg_workDiv_id inner join MY_User u on a.actDivMg_participant=u.user_id where a.actDivMg_act_id=?"; break;
        // The status is given by name and resolved through the subquery; order is status name then
        // activity id.
        case CmdConstant.UPDATE_MY_ACT_SET_ACT_ACTSTA: useCmd = "update MY_Act set act_actSta=(select actSta_id from MY_ActSta where actSta_name= ?) where act_id = ?"; break;
        // Order is activity, reason, result.
        case CmdConstant.INSERT_INTO_MY_ACTDIS: useCmd = "insert into MY_ActDis (actDis_act_id,actDis_reason,actDis_result) values (?,?,?)"; break;
        // Matches on participant only, so every division membership of that user across all
        // activities is removed.
        case CmdConstant.DELETE_MY_ACTDIVMG: useCmd = "delete from MY_ActDivMg where actDivMg_participant=?"; break;
        case CmdConstant.INSERT_INTO_MY_CHATMG: useCmd = "insert into MY_ChatMg (chatMg_sender,chatMg_recieve,chatMg_time,chatMg_content) values(?,?,?,?)"; break;
        // The first placeholder is the user whose ratings are checked, the second the applicant;
        // assessed is 1 when that user has any MY_ActCom row for the activity, else 0. Returns the
        // newest 10 applications.
        case CmdConstant.SELECT_FROM_MY_ACT_JOIN_REFRESH: useCmd = "select a.act_id,a.act_title,a.act_publisher,l.label_name,IFNULL((select count(*) from MY_ActDivMg where actDivMg_act_id=a.act_id ),0) as 'act_attend', s.actSta_name, m.actApp_result,(select count(*) > 0 as '1' from MY_ActCom where actCom_comUser = ? and actCom_act_id=a.act_id) as assessed from MY_ActApp m inner join MY_Act a ON a.act_id = m.actApp_act_id inner join  MY_ActSta s ON s.actSta_id = a.act_actSta inner join MY_Label l on l.label_id=a.act_type where m.actApp_user_id = ? order by a.act_id desc limit 10"; break;
        // Offset paging instead of an id cursor: the third placeholder is the row offset, so 0
        // gives rows 1 to 10 and 10 gives rows 11 to 20, in the same order as the refresh query.
        case CmdConstant.SELECT_FROM_MY_ACT_JOIN_LOAD: useCmd = "select a.act_id,a.act_title,a.act_publisher,l.label_name,IFNULL((select count(*) from MY_ActDivMg where actDivMg_act_id=a.act_id ),0) as 'act_attend', s.actSta_name, m.actApp_result,(select count(*) > 0 as '1' from MY_ActCom where actCom_comUser = ? and actCom_act_id=a.act_id) as assessed from MY_ActApp m inner join MY_Act a ON a.act_id = m.actApp_act_id inner join  MY_ActSta s ON s.actSta_id = a.act_actSta inner join MY_Label l on l.label_id=a.act_type where m.actApp_user_id = ? order by a.act_id desc limit ?,10"; break;
        // Lists the activities a user published; the first placeholder is the rating user, the
        // second the publisher, and there is no application result column.
        case CmdConstant.SELECT_FROM_MY_ACT_ISSUE_REFRESH: useCmd = "select a.act_id,a.act_title,a.act_publisher,l.label_name,IFNULL((select count(*) from MY_ActDivMg where actDivMg_act_id=a.act_id ),0) as 'act_attend', s.actSta_name,(select count(*) > 0 as '1' from MY_ActCom where actCom_comUser = ? and actCom_act_id=a.act_id) as assessed from MY_Act a inner join  MY_ActSta s ON s.actSta_id = a.act_actSta inner join MY_Label l on l.label_id=a.act_type where a.act_publisher = ? order by a.act_id desc limit 10"; break;
        // The third placeholder is the row offset, as with the joined-list load query.
        case CmdConstant.SELECT_FROM_MY_ACT_ISSUE_LOAD: useCmd = "select a.act_id,a.act_title,a.act_publisher,l.label_name,IFNULL((select count(*) from MY_ActDivMg where actDivMg_act_id=a.act_id ),0) as 'act_attend', s.actSta_name,(select count(*) > 0 as '1' from MY_ActCom where actCom_comUser = ? and actCom_act_id=a.act_id) as assessed from MY_Act a inner join  MY_ActSta s ON s.actSta_id = a.act_actSta inner join MY_Label l on l.label_id=a.act_type where a.act_publisher = ? order by a.act_id desc limit ? ,10"; break;
        // Finds applications to any activity published by the given user that have the given
        // result, with applicant, activity and chosen work division; order is publisher id then
        // result.
        case CmdConstant.SELECT_FROM_MY_ACTAPP: useCmd = "select u.user_id,u.user_nickName,a.act_id,a.act_title,aw.workDiv_name from MY_ActApp aa inner join MY_Act a on a.act_id=aa.actApp_act_id inner join MY_User u on u.user_id=aa.actApp_user_id inner join MY_WorkDiv aw on aw.workDiv_id=aa.actApp_workDiv_id where aa.actApp_act_id in (select act_id from MY_Act where act_publisher=?) and aa.actApp_result=?"; break;
        // One placeholder, the publisher; returns up to 7 moods grouped per mood id in descending
        // order.
        case CmdConstant.SQL_SELECT_MOOD: useCmd = "SELECT tm.`mood_id`,tu.`user_id`,tu.`user_nickname`,tm.`mood_content`,tm.`mood_date`,tm.`mood_time` FROM MY_Mood tm INNER JOIN MY_User tu ON tm.`mood_publisher`=tu.`user_id` WHERE tu.`user_id`=? GROUP BY tm.`mood_id` DESC LIMIT 7"; break;
        // Next page: pass the smallest mood_id already shown to get up to 5 lower ids.
        case CmdConstant.SQL_SELECT_MOODNEXT: useCmd = "SELECT tm.`mood_id`,tu.`user_id`,tu.`user_nickname`,tm.`mood_content`,tm.`mood_date`,tm.`mood_time` FROM MY_Mood tm INNER JOIN MY_User tu ON tm.`mood_publisher`=tu.`user_id` WHERE tu.`user_id`=? AND tm.`mood_id`<? GROUP BY tm.`mood_id` DESC LIMIT 5"; break;
        // Order is publisher, content, date, time.
        case CmdConstant.SQL_INSERT_MOOD: useCmd = "INSERT INTO MY_Mood(mood_publisher,mood_content,mood_date,mood_time)VALUES(?,?,?,?)"; break;
        // This and the four single-column updates below take the new value first, then the user
        // id.
        case CmdConstant.UPDATE_MY_USER_SET_USER_PROFILE: useCmd = "update MY_User set user_profile = ? where user_id=?"; break;
        case CmdConstant.SQL_UPDATE_NICKNAME: useCmd = "UPDATE MY_User SET user_nickname=? WHERE user_id=?"; break;
        case CmdConstant.SQL_UPDATE_SEX: useCmd = "UPDATE MY_User SET user_sex=? WHERE user_id=?"; break;
        case CmdConstant.SQL_UPDATE_BIRTHDAY: useCmd = "UPDATE MY_User SET user_birthday=? WHERE user_id=?"; break;
        case CmdConstant.SQL_UPDATE_MAIL: useCmd = "UPDATE MY_User SET user_mail=? WHERE user_id=?"; break;
        // Two placeholders: trail owner, then viewer. The inner query counts, per trail, praise
        // rows equal to 1 as praiseNum and those equal to -1 as pokeNum; values 1, 1, -1 give
        // praiseNum 2 and pokeNum 1. The outer query adds the comment count and the viewer's own
        // praise value, 0 when the viewer has none. Returns up to 6 trails.
        case CmdConstant.SQL_SELECT_TRAIL: useCmd = "select tcustom.*,count(ttrailCom.trailCom_id) as comNum,ifnull(ttrailPra.trailPra_praise, 0) as myPraise from(SELECT ttrail.trail_id,tuser.user_id,tuser.user_nickname,ttrail.trail_time,tact.act_id,tact.act_title,tact.act_content,ttrail.trail_content,ttrail.trail_visSta_id,ttrail.trail_location,count(case when ttrailPra.trailPra_praise=1 then ttrailPra.trailPra_praise else null end) as praiseNum,count(case when ttrailPra.trailPra_praise=-1 then ttrailPra.trailPra_praise else null end) as pokeNum FROM MY_MeetYou.MY_Trail ttrail left join MY_TrailPra ttrailPra on ttrail.trail_id=ttrailPra.trailPra_trail_id inner join MY_User tuser on ttrail.trail_user_id=tuser.user_id inner join MY_Act tact on ttrail.trail_act_id=tact.act_id where ttrail.trail_user_id=? group by ttrail.trail_id ) tcustom left join MY_TrailCom ttrailCom on ttrailCom.trailCom_trail_id=tcustom.trail_id left join MY_TrailPra ttrailPra on ttrailPra.trailPra_trail_id=tcustom.trail_id and ttrailPra.trailPra_praUser=? group by tcustom.trail_id desc limit 6 "; break;
        // Three placeholders: owner, smallest trail_id already shown, viewer; returns up to 5
        // lower ids.
        case CmdConstant.SQL_SELECT_TRAILNEXT: useCmd = "select tcustom.*,count(ttrailCom.trailCom_id) as comNum,ifnull(ttrailPra.trailPra_praise, 0) as myPraise from(SELECT ttrail.trail_id,tuser.user_id,tuser.user_nickname,ttrail.trail_time,tact.act_id,tact.act_title,tact.act_content,ttrail.trail_content,ttrail.trail_visSta_id,ttrail.trail_location,count(case when ttrailPra.trailPra_praise=1 then ttrailPra.trailPra_praise else null end) as praiseNum,count(case when ttrailPra.trailPra_praise=-1 then ttrailPra.trailPra_praise else null end) as pokeNum FROM MY_MeetYou.MY_Trail ttrail left join MY_TrailPra ttrailPra on ttrail.trail_id=ttrailPra.trailPra_trail_id inner join MY_User tuser on ttrail.trail_user_id=tuser.user_id inner join MY_Act tact on ttrail.trail_act_id=tact.act_id where ttrail.trail_user_id=? AND ttrail.trail_id<? group by ttrail.trail_id ) tcustom left join MY_TrailCom ttrailCom on ttrailCom.trailCom_trail_id=tcustom.trail_id left join MY_TrailPra ttrailPra on ttrailPra.trailPra_trail_id=tcustom.trail_id and ttrailPra.trailPra_praUser=? group by tcustom.trail_id desc limit 5 "; break;
        // Order is commenting user, trail, time, content.
        case CmdConstant.SQL_INSERT_COM:useCmd = "INSERT INTO MY_TrailCom(trailCom_comUser,trailCom_trail_id,trailCom_time,trailCom_content) VALUES(?,?,?,?)";break;
        // Order is praise value, user, trail; SQL_CHECK_PRA tells the caller whether a row for
        // that user and trail exists, and SQL_ALTER_PRA only changes an existing row, updating
        // zero rows when there is none.
        case CmdConstant.SQL_INSERT_PRA:useCmd ="INSERT INTO MY_TrailPra(trailPra_praise,trailPra_praUser,trailPra_trail_id) VALUES(?,?,?)";break;
        // Order is new praise value, user, trail.
        case CmdConstant.SQL_ALTER_PRA:useCmd= "UPDATE MY_TrailPra SET trailPra_praise=? WHERE trailPra_praUser=? AND trailPra_trail_id=?";break;
        // Any returned row means the user already has a praise row for the trail.
        case CmdConstant.SQL_CHECK_PRA:useCmd="SELECT * FROM MY_TrailPra WHERE trailPra_praUser=? AND trailPra_trail_id=?";break;
        // First page of comments for one trail, at most 6.
        case CmdConstant.COM_SQL_SELECT_TRAIL:useCmd="SELECT ttc.`trailCom_id`,tu.`user_id`,tu.`user_nickname`,tt.`trail_id`,tt.`trail_act_id`,ttc.`trailCom_time`,ttc.`trailCom_content` FROM MY_TrailCom ttc INNER JOIN MY_User tu ON ttc.`trailCom_comUser`=tu.`user_id` INNER JOIN MY_Trail tt ON ttc.`trailCom_trail_id`=tt.`trail_id` WHERE ttc.`trailCom_trail_id`=? LIMIT 6";break;
        // Next page takes the trail id and the largest comment id already shown, returning up to 5
        // with higher ids.
        case CmdConstant.COM_SQL_SELECT_TRAILNEXT:useCmd="SELECT ttc.`trailCom_id`,tu.`user_id`,tu.`user_nickname`,tt.`trail_id`,tt.`trail_act_id`,ttc.`trailCom_time`,ttc.`trailCom_content` FROM MY_TrailCom ttc INNER JOIN MY_User tu ON ttc.`trailCom_comUser`=tu.`user_id` INNER JOIN MY_Trail tt ON ttc.`trailCom_trail_id`=tt.`trail_id` WHERE ttc.`trailCom_trail_id`=? AND ttc.`trailCom_id`>? LIMIT 5";break;
        // Six placeholders: user, time, activity, photo, content, visibility id.
        case CmdConstant.SQL_INSERT_TRAIL:useCmd="INSERT INTO MY_Trail (trail_user_id,trail_time,trail_act_id,trail_photo,trail_content,trail_visSta_id) VALUES(?,?,?,?,?,?)";break;
        // Largest trail id for a user, read after SQL_INSERT_TRAIL to learn the new id the same
        // way as for activities.
        case CmdConstant.SQL_TRAI_ID:useCmd="SELECT MAX(trail_id) FROM MY_Trail WHERE trail_user_id=?";break;
        // Returns act_actSta as the raw status id, not its name.
        case CmdConstant.SQL_SELECT_ACT:useCmd="SELECT ta.`act_id`,ta.`act_title`,tl.`label_name`,tu.`user_id`,tu.`user_nickname`,ta.`act_location`,ta.`act_startTime`,ta.`act_endTime`,ta.`act_minNum`,ta.`act_maxNum`,ta.`act_content`,ta.`act_actSta` FROM MY_Act ta INNER JOIN MY_Label tl ON ta.`act_type`=tl.`label_id` INNER JOIN MY_User tu ON ta.`act_publisher`=tu.`user_id` WHERE ta.`act_id`=?";break;
        // Counts division members of one activity; no IFNULL is needed since COUNT over no rows is
        // already 0.
        case CmdConstant.SQL_SELECT_ACTNUM:useCmd="SELECT COUNT(*) FROM MY_ActDivMg WHERE actDivMg_act_id=?"; break;
        // Same shape as the trail list but filtered by activity id instead of owner; placeholders
        // are activity id then viewer.
        case CmdConstant.DETAIL_SQL_SELECT_TRAIL: useCmd="select tcustom.*,count(ttrailCom.trailCom_id) as comNum,ifnull(ttrailPra.trailPra_praise, 0) as myPraise from(SELECT ttrail.trail_id,tuser.user_id,tuser.user_nickname,ttrail.trail_time,tact.act_id,tact.act_title,tact.act_content,ttrail.trail_content,ttrail.trail_visSta_id,ttrail.trail_location,count(case when ttrailPra.trailPra_praise=1 then ttrailPra.trailPra_praise else null end) as praiseNum,count(case when ttrailPra.trailPra_praise=-1 then ttrailPra.trailPra_praise else null end) as pokeNum FROM MY_MeetYou.MY_Trail ttrail left join MY_TrailPra ttrailPra on ttrail.trail_id=ttrailPra.trailPra_trail_id inner join MY_User tuser on ttrail.trail_user_id=tuser.user_id inner join MY_Act tact on ttrail.trail_act_id=tact.act_id where tact.act_id=? group by ttrail.trail_id ) tcustom left join MY_TrailCom ttrailCom on ttrailCom.trailCom_trail_id=tcustom.trail_id left join MY_TrailPra ttrailPra on ttrailPra.trailPra_trail_id=tcustom.trail_id and ttrailPra.trailPra_praUser=? group by tcustom.trail_id desc limit 6 "; break;
        // Placeholders are activity id, smallest trail_id already shown, viewer.
        case CmdConstant.DETAIL_SQL_SELECT_TRAILNEXT: useCmd="select tcustom.*,count(ttrailCom.trailCom_id) as comNum,ifnull(ttrailPra.trailPra_praise, 0) as myPraise from(SELECT ttrail.trail_id,tuser.user_id,tuser.user_nickname,ttrail.trail_time,tact.act_id,tact.act_title,tact.act_content,ttrail.trail_content,ttrail.trail_visSta_id,ttrail.trail_location,count(case when ttrailPra.trailPra_praise=1 then ttrailPra.trailPra_praise else null end) as praiseNum,count(case when ttrailPra.trailPra_praise=-1 then ttrailPra.trailPra_praise else null end) as pokeNum FROM MY_MeetYou.MY_Trail ttrail left join MY_TrailPra ttrailPra on ttrail.trail_id=ttrailPra.trailPra_trail_id inner join MY_User tuser on ttrail.trail_user_id=tuser.user_id inner join MY_Act tact on ttrail.trail_act_id=tact.act_id where tact.act_id=? AND ttrail.trail_id<? group by ttrail.trail_id ) tcustom left join MY_TrailCom ttrailCom on ttrailCom.trailCom_trail_id=tcustom.trail_id left join MY_TrailPra ttrailPra on ttrailPra.trailPra_trail_id=tcustom.trail_id and ttrailPra.trailPra_praUser=? group by tcustom.trail_id desc limit 5 "; break;
		// Selects unread messages for one receiver with the sender's nickname; run it before the
		// update below, which sets every unread message of that receiver to read, or this query
		// finds nothing.
		case CmdConstant.SELECT_USER_NICKNAME_FROM_MY_CHATMG:useCmd = "select c.*,u.user_nickName from MY_ChatMg c inner join MY_User u on c.chatMg_sender=u.user_id where c.chatMg_read=0 and c.chatMg_recieve=?"; break;
		// Marks read all messages of the receiver still flagged 0, not only ones picked by id.
		case CmdConstant.UPDATE_MY_CHATMG_SET_CHATMG_READ:useCmd = "update MY_ChatMg set chatMg_read=1 where chatMg_read=0 and chatMg_recieve=?";break;
		// Order is rating user, activity, rank, place, content; these rows feed the assessed flags
		// and the chart averages.
		case CmdConstant.INSERT_INTO_MY_ACTCOM:useCmd = "insert into MY_ActCom (actCom_comUser,actCom_act_id,actCom_rank,actCom_place,actCom_content) values(?,?,?,?,?)";break;
		
		// Order is activity, user, chosen work division.
		case CmdConstant.INSERT_INTO_MY_ACTAPP:useCmd = "insert into MY_ActApp (actApp_act_id,actApp_user_id,actApp_workDiv_id) values(?,?,?)";break;
		
		// Averages rank and place per activity over its MY_ActCom rows and sorts by average rank,
		// then average place, top 10; ranks of 4 and 5 average to 4.5. Because the query starts
		// from MY_ActCom with inner joins, an activity with no rating never appears.
		case CmdConstant.SELECT_CHART_TOP:useCmd = "select ac.actCom_act_id,avg(ac.actCom_rank) as 'actCom_rank',avg(ac.actCom_place) as 'actCom_place',"
				+"a.act_publisher,u.user_nickName,a.act_title,l.label_name,a.act_startTime,a.act_location,"
				+"IFNULL((select count(*) from MY_ActDivMg where actDivMg_act_id=a.act_id),0) as 'act_attend' "
				+"from MY_ActCom ac inner join MY_Act a on a.act_id=ac.actCom_act_id inner join MY_Label l "
				+"on l.label_id=a.act_type inner join MY_User u on u.user_id=a.act_publisher "
				+"group by actCom_act_id order by actCom_rank desc,actCom_place desc limit 10";break;
		
		// Same ranking limited to one label name, the only placeholder.
		case CmdConstant.SELECT_CHART_TOP_BYTYPE:useCmd = "select ac.actCom_act_id,avg(ac.actCom_rank) as 'actCom_rank',avg(ac.actCom_place) as 'actCom_place',"
				+"a.act_publisher,u.user_nickName,a.act_title,l.label_name,a.act_startTime,a.act_location,"
				+"IFNULL((select count(*) from MY_ActDivMg where actDivMg_act_id=a.act_id),0) as 'act_attend' "
				+"from MY_ActCom ac inner join MY_Act a on a.act_id=ac.actCom_act_id inner join MY_Label l "
				+"on l.label_id=a.act_type inner join MY_User u on u.user_id=a.act_publisher "
				+"where l.label_name= ? "
				+"group by actCom_act_id order by actCom_rank desc,actCom_place desc limit 10";break;
		// No placeholders; the 10 newest MY_Profess rows by profess_time with publisher nickname.
		case CmdConstant.SELECT_PROFESS_TOP:useCmd = "SELECT p.*,u.user_nickname FROM MY_Profess p inner join MY_User u on u.user_id=p.profess_publisher order by p.profess_time desc limit 10;";break;
		
		// Considers only trails whose visibility id is '003'. praise is the sum of praise values,
		// so two 1s and one -1 net to 1, and a trail with no praise rows gets 0 through IFNULL.
		// The label filter uses LIKE, so the placeholder may hold a pattern such as '%' to match
		// every label. Sorted by net praise, then newest trail, top 10.
		case CmdConstant.SELECT_TRAIL_RECOMMEND:useCmd = "select ot.* from (select tmt.trail_id,tmt.user_id,tmt.user_nickname,tmt.act_id,tmt.trail_time,tmt.act_title,"
				+"tmt.trail_content,ifnull(tmt.praise,0) as praise from (SELECT tt.`trail_id`,tu.`user_id`,tu.`user_nickname`,tt.`trail_time`,"
				+"ta.`act_id`,ta.`act_title`, ttype.label_name,tt.`trail_content`,sum(ttp.trailPra_praise) as praise FROM MY_Trail tt  "
				+"INNER JOIN MY_User tu ON tu.`user_id`=tt.`trail_user_id` INNER JOIN MY_Act ta ON ta.`act_id`=tt.`trail_act_id`  "
				+"LEFT JOIN MY_TrailPra ttp ON ttp.`trailPra_trail_id`=tt.`trail_id` INNER JOIN MY_Label ttype on ttype.label_id=ta.act_type "
				+"where tt.trail_visSta_id='003' GROUP BY tt.`trail_id`)tmt where tmt.label_name like ?)ot "
				+"order by ot.praise desc,ot.trail_id desc limit 10";break;
		// No placeholders; the 10 newest wishes whose wish_isPicked is 0.
		case CmdConstant.SELECT_WISH:useCmd = "select tUser.user_nickname,tWish.* from MY_Wish tWish inner join MY_User tUser " +
                "ON tUser.user_id=tWish.wish_publisher WHERE wish_isPicked=0 order by wish_date DESC limit 10"; break;
		// Loads one trail by id with the same counts as the trail lists plus the viewer's own
		// praise; placeholders are trail id then viewer.
		case CmdConstant.SQL_SELECT_TRAIL_TOP1:useCmd="SELECT mt2.*, IFNULL(ttp2.trailPra_praise,0) AS myPraise FROM (SELECT mt.*,COUNT(ttc.`trailCom_content`)AS comNum FROM (SELECT tt.`trail_id`,tu.`user_id`,tu.`user_nickname`,tt.`trail_time`,ta.`act_id`,ta.`act_title`, ta.`act_content`,tt.`trail_content`,tt.`trail_visSta_id` ,tt.trail_location,COUNT(CASE WHEN ttp.`trailPra_praise`=1 THEN ttp.`trailPra_praise` ELSE NULL END) AS praiseNum,COUNT(CASE WHEN ttp.`trailPra_praise`=-1 THEN ttp.`trailPra_praise` ELSE NULL END) AS pokeNum FROM MY_Trail tt INNER JOIN MY_User tu ON tu.`user_id`=tt.`trail_user_id` INNER JOIN MY_Act ta ON ta.`act_id`=tt.`trail_act_id` LEFT JOIN MY_TrailPra ttp ON ttp.`trailPra_trail_id`=tt.`trail_id` WHERE tt.`trail_id`=? GROUP BY tt.`trail_id`)mt LEFT JOIN MY_TrailCom ttc ON mt.trail_id=ttc.`trailCom_trail_id` GROUP BY mt.trail_id)mt2 LEFT JOIN MY_TrailPra ttp2 ON ttp2.`trailPra_trail_id`=mt2.trail_id AND ttp2.trailPra_praUser=? GROUP BY mt2.trail_id DESC LIMIT 6";break;
		// Moves activities from status '003' to '004' once their start time has passed.
		case CmdConstant.SQL_LOGIN_INITDATA0:useCmd="UPDATE MY_Act SET act_actSta='004' WHERE CURRENT_TIMESTAMP>act_startTime AND act_actSta='003'";break;
		// Moves activities from status '004' to '005' once their end time has passed. Running the
		// previous statement first lets an activity whose start and end have both passed go from
		// '003' to '005' in one pass; the reverse order needs two passes.
		case CmdConstant.SQL_LOGIN_INITDATA1:useCmd="UPDATE MY_Act SET act_actSta='005' WHERE CURRENT_TIMESTAMP>act_endTime AND act_actSta='004'";break;
		// Order is activity id then user id.
		case CmdConstant.SQL_DELETE_MY_ACTAPP:useCmd="DELETE FROM MY_ActApp WHERE actApp_act_id=? AND actApp_user_id=?";break;
		// All three placeholders take the same user id. The union joins the user's own activities
		// in status '004' or '005' with activities where the user's application result is '通过';
		// UNION drops duplicate rows, and the trailing ORDER BY and LIMIT apply to the whole
		// union, newest 10.
		case CmdConstant.SELECT_ALL_ACT_ID_ING:useCmd="SELECT act_id,act_title FROM MY_Act tact WHERE tact.`act_actSta`='004' AND tact.act_publisher=? "+
					"UNION SELECT act_id,act_title FROM MY_Act tact WHERE tact.`act_actSta`='005' AND tact.act_publisher=?  "+
					"UNION SELECT tact2.`act_id`,tact2.`act_title` FROM  MY_ActApp tactApp INNER JOIN MY_Act tact2 ON tact2.`act_id`=tactApp.`actApp_act_id` "+
					"WHERE tactApp.`actApp_user_id`=? AND tactApp.`actApp_result`='通过' GROUP BY tact2.`act_id` ORDER BY act_id DESC limit 10";break;
		// Like the query above but limited to status '004' for own activities and to activities
		// whose act_cus is set; two placeholders, both the user id, and no row limit.
		case CmdConstant.SELECT_ALL_ACT_ID:useCmd="SELECT act_id,act_title,act_cus FROM MY_Act tact WHERE tact.`act_actSta`='004' AND tact.`act_cus` IS NOT NULL AND tact.act_publisher=? "+
					"UNION SELECT tact2.`act_id`,tact2.`act_title` ,act_cus FROM  MY_ActApp tactApp INNER JOIN MY_Act tact2 ON tact2.`act_id`=tactApp.`actApp_act_id` "+
					"WHERE tactApp.`actApp_user_id`=? AND tact2.`act_cus` IS NOT NULL AND tactApp.`actApp_result`='通过' GROUP BY tact2.`act_id` ORDER BY act_id";break;
		// One placeholder, the activity; grouping on gps_user yields one row per user with
		// nickname and name.
		case CmdConstant.SELECT_GPS_LAST:useCmd="SELECT tgps.`gps_id`,tuser.`user_id`,tuser.user_nickname,tuser.user_name ,tgps.`gps_act`,tgps.`gps_datetime`,tgps.`gps_latitude`,tgps.`gps_longitude` FROM MY_Gps tgps "+
					"INNER JOIN MY_User tuser ON tuser.`user_id`=tgps.`gps_user` WHERE gps_act=? GROUP BY gps_user DESC";break;
		// No placeholders; comma joins with WHERE conditions link each user to profession, sex and
		// user status, keeping users whose profession is '教师' and status '正常'.
		case CmdConstant.SELECT_TEACHER:useCmd="SELECT user_id,user_nickname,user_name,sex_name,user_colloge,user_phone,user_qq,user_mail,pro_name FROM MY_User,MY_Pro,MY_Sex,MY_UserSta "+
					"WHERE user_sex=sex_id AND user_pro_id=pro_id AND user_userSta_id=userSta_id AND pro_name='教师' AND userSta_name='正常'";break;
		// Three SET statements in one string store user, latitude and longitude in session
		// variables; these live per connection, so they must run on the same connection before
		// GPS_UNION.
		case CmdConstant.GPS_DECLARE_VAR:useCmd="SET @gps_user=?;SET @gps_lat=?;SET @gps_long=?;";break;
		// Reads the three session variables set above and binds only gps_id and activity, so the
		// same position can be inserted repeatedly with other ids and activities while the
		// variables stay set.
		case CmdConstant.GPS_UNION:useCmd="INSERT INTO MY_Gps (gps_id,gps_user,gps_act,gps_latitude,gps_longitude) VALUES (?,@gps_user,?,@gps_lat,@gps_long);";break;
		// Order is gps_id, user, activity, latitude, longitude, all bound directly.
		case CmdConstant.GPS_SINGLE:useCmd="INSERT INTO MY_Gps (gps_id,gps_user,gps_act,gps_latitude,gps_longitude) VALUES(?,?,?,?,?)";break;

        // Same as INSERT_INTO_MY_ACT without act_cus: thirteen placeholders, the second again a
        // label name resolved by subquery.
        case CmdConstant.INSERT_INTO_MY_ACT2: useCmd = "insert into MY_Act (act_title,act_type,act_publisher,act_object,act_location,act_destination,act_fee,act_vehicle" +
                ",act_startTime,act_endTime,act_minNum,act_maxNum,act_content) values(?," +
                    "(select label_id from MY_Label where label_name=?),?,?,?,?,?,?,?,?,?,?,?)"; break;
        }
        // Null for any code no case names, so a caller passing it on must check for that.
        return useCmd;
    }
}
