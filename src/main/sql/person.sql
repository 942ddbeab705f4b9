-- Empty personal database (raw/person): favorites, user-defined drugs, reminders, notifications, medication log.
PRAGMA user_version = 10;
CREATE TABLE android_metadata (locale TEXT);
INSERT INTO android_metadata VALUES ('en_US');
CREATE TABLE favorite (bookmarkid INTEGER PRIMARY KEY AUTOINCREMENT, drugid INTEGER, setID TEXT, comment TEXT);
CREATE TABLE user_drug (id INTEGER PRIMARY KEY AUTOINCREMENT, drug_id INTEGER, drug_name TEXT, ingred TEXT, form TEXT, firm TEXT, icon TEXT);
CREATE TABLE reminder (id INTEGER PRIMARY KEY AUTOINCREMENT, drug_id INTEGER, dosage TEXT, activate INTEGER, start_date INTEGER,
	end_date INTEGER, times_per_day INTEGER, take_time TEXT, side_effect TEXT, refill_date INT);
CREATE TABLE notification_msg (id INTEGER PRIMARY KEY AUTOINCREMENT, type INTEGER, title TEXT, message TEXT, url TEXT, dt TEXT, flag INTEGER);
CREATE TABLE med_log (id INTEGER PRIMARY KEY AUTOINCREMENT, drug_id INTEGER, drug_name TEXT, dosage TEXT, take_time INTEGER);
