-- Database MY_MeetYou of the replacement server (stubs/server): the tables and columns that the
-- app's SQL (tools/CastToCmd.java, TrailAddActivity's INSERT) and its callers use, and the
-- reference rows the code's constants rely on. Loaded fresh by db.sh and by Server.loadSchema().
-- Times the app always sends ("yyyy-MM-dd  HH:mm:ss", two spaces; "yyyy-MM-dd HH:mm" from the
-- date picker) are DATETIME: MariaDB takes both and answers "yyyy-MM-dd HH:mm:ss". act_endTime is
-- text: CreateActActivity sends the literal "null" when its form has no end time, which strict mode
-- refuses for DATETIME; the trigger below stores that as NULL, so that 10066's comparison with
-- CURRENT_TIMESTAMP leaves such an activity running instead of failing.
DROP DATABASE IF EXISTS MY_MeetYou;
CREATE DATABASE MY_MeetYou CHARACTER SET utf8mb4 COLLATE utf8mb4_unicode_ci;
USE MY_MeetYou;

CREATE TABLE MY_Sex (sex_id CHAR(3) PRIMARY KEY, sex_name VARCHAR(8));
CREATE TABLE MY_Pro (pro_id CHAR(3) PRIMARY KEY, pro_name VARCHAR(16));
CREATE TABLE MY_UserSta (userSta_id CHAR(3) PRIMARY KEY, userSta_name VARCHAR(16));
CREATE TABLE MY_VisSta (visSta_id CHAR(3) PRIMARY KEY, visSta_name VARCHAR(16));
CREATE TABLE MY_ActSta (actSta_id CHAR(3) PRIMARY KEY, actSta_name VARCHAR(16) UNIQUE);
CREATE TABLE MY_Label (label_id INT AUTO_INCREMENT PRIMARY KEY, label_name VARCHAR(16));

CREATE TABLE MY_User (
	user_id VARCHAR(32) PRIMARY KEY,
	user_password VARCHAR(128),
	user_nickname VARCHAR(64),
	user_name VARCHAR(64),
	user_sex CHAR(3) DEFAULT '001',
	user_birthday VARCHAR(20),
	user_studentId VARCHAR(32),
	user_grade VARCHAR(16),
	user_colloge VARCHAR(64),
	user_phone VARCHAR(20),
	user_qq VARCHAR(20),
	user_mail VARCHAR(64),
	user_pro_id CHAR(3) DEFAULT '001',
	user_level INT NOT NULL DEFAULT 0,
	user_praise INT NOT NULL DEFAULT 0,
	user_active INT NOT NULL DEFAULT 0,
	user_profile MEDIUMBLOB,
	user_userSta_id CHAR(3) NOT NULL DEFAULT '001'
);

CREATE TABLE MY_Act (
	act_id INT AUTO_INCREMENT PRIMARY KEY,
	act_title VARCHAR(100),
	act_type INT NULL,
	act_publisher VARCHAR(32),
	act_object VARCHAR(16),
	act_location VARCHAR(255),
	act_destination VARCHAR(255),
	act_fee VARCHAR(16),
	act_vehicle VARCHAR(32),
	act_startTime DATETIME,
	act_endTime VARCHAR(32),
	act_minNum INT,
	act_maxNum INT,
	act_content TEXT,
	act_cus VARCHAR(32) NULL,
	act_actSta CHAR(3) NOT NULL DEFAULT '001'
);

CREATE TRIGGER MY_Act_noEnd BEFORE INSERT ON MY_Act FOR EACH ROW SET NEW.act_endTime = NULLIF(NEW.act_endTime, 'null');

CREATE TABLE MY_WorkDiv (
	workDiv_id VARCHAR(16) PRIMARY KEY,
	workDiv_name VARCHAR(32),
	workDiv_count INT,
	workDiv_act_id INT
);

CREATE TABLE MY_ActApp (
	actApp_id INT AUTO_INCREMENT PRIMARY KEY,
	actApp_act_id INT,
	actApp_user_id VARCHAR(32),
	actApp_workDiv_id VARCHAR(16),
	actApp_result VARCHAR(255) NOT NULL DEFAULT '审核中'
);

CREATE TABLE MY_ActDivMg (
	actDivMg_id INT AUTO_INCREMENT PRIMARY KEY,
	actDivMg_act_id INT,
	actDivMg_participant VARCHAR(32),
	actDivMg_workDiv_id VARCHAR(16)
);

CREATE TABLE MY_ActDis (
	actDis_id INT AUTO_INCREMENT PRIMARY KEY,
	actDis_act_id INT,
	actDis_reason TEXT,
	actDis_result VARCHAR(16)
);

CREATE TABLE MY_ActCom (
	actCom_id INT AUTO_INCREMENT PRIMARY KEY,
	actCom_comUser VARCHAR(32),
	actCom_act_id INT,
	actCom_rank FLOAT,
	actCom_place FLOAT,
	actCom_content TEXT
);

CREATE TABLE MY_ChatMg (
	chatMg_id INT AUTO_INCREMENT PRIMARY KEY,
	chatMg_sender VARCHAR(32),
	chatMg_recieve VARCHAR(32),
	chatMg_time DATETIME,
	chatMg_content TEXT,
	chatMg_read TINYINT(1) NOT NULL DEFAULT 0
);

CREATE TABLE MY_BloMg (
	bloMg_id VARCHAR(80) PRIMARY KEY,
	bloMg_user VARCHAR(32),
	bloMg_userBlocked VARCHAR(32)
);

CREATE TABLE MY_Mood (
	mood_id INT AUTO_INCREMENT PRIMARY KEY,
	mood_publisher VARCHAR(32),
	mood_content TEXT,
	mood_date DATE,
	mood_time TIME
);

CREATE TABLE MY_Trail (
	trail_id INT AUTO_INCREMENT PRIMARY KEY,
	trail_user_id VARCHAR(32),
	trail_time DATETIME,
	trail_act_id INT,
	trail_photo MEDIUMBLOB,
	trail_content TEXT,
	trail_location VARCHAR(255),
	trail_visSta_id CHAR(3) DEFAULT '001'
);

CREATE TABLE MY_TrailPra (
	trailPra_id INT AUTO_INCREMENT PRIMARY KEY,
	trailPra_praise TINYINT NOT NULL,
	trailPra_praUser VARCHAR(32),
	trailPra_trail_id INT,
	UNIQUE (trailPra_praUser, trailPra_trail_id)
);

CREATE TABLE MY_TrailCom (
	trailCom_id INT AUTO_INCREMENT PRIMARY KEY,
	trailCom_comUser VARCHAR(32),
	trailCom_trail_id INT,
	trailCom_time DATETIME,
	trailCom_content TEXT
);

CREATE TABLE MY_Profess (
	profess_id INT AUTO_INCREMENT PRIMARY KEY,
	profess_publisher VARCHAR(32),
	profess_time DATETIME DEFAULT CURRENT_TIMESTAMP,
	profess_content TEXT
);

CREATE TABLE MY_Wish (
	wish_id INT AUTO_INCREMENT PRIMARY KEY,
	wish_publisher VARCHAR(32),
	wish_content TEXT,
	wish_date DATETIME DEFAULT CURRENT_TIMESTAMP,
	wish_isPicked TINYINT NOT NULL DEFAULT 0
);

-- gps_id is the user's id and the time in ms; kept newest first, so that 10070's GROUP BY gps_user,
-- which keeps the first row it reads for each user, gives each member's last position.
CREATE TABLE MY_Gps (
	gps_id VARCHAR(64),
	gps_user VARCHAR(32),
	gps_act INT,
	gps_datetime DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP,
	gps_latitude DOUBLE,
	gps_longitude DOUBLE,
	PRIMARY KEY (gps_id DESC)
);

INSERT INTO MY_Sex VALUES ('001','男'), ('002','女');
INSERT INTO MY_Pro VALUES ('001','学生'), ('002','教师');
INSERT INTO MY_UserSta VALUES ('001','正常');
INSERT INTO MY_VisSta VALUES ('001','仅自己可见'), ('002','活动成员可见'), ('003','所有人可见');
INSERT INTO MY_ActSta VALUES ('001','审核中'), ('002','未通过'), ('003','招募中'), ('004','进行中'),
	('005','已结束'), ('006','已取消');
INSERT INTO MY_Label (label_name) VALUES ('学习'), ('唱K'), ('电影'), ('美食'), ('购物'), ('娱乐'), ('其他');
-- CreateActActivity sends its category caption as the label name: the captions of the general
-- and the going-home forms (act_create_main) are labels too, or those activities list nowhere.
INSERT INTO MY_Label (label_name) VALUES ('活动'), ('回家');
