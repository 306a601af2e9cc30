-- Source of the bundled catalogue src/main/assets/ituner.sqlite (the tables of DaoMaster's DAOs
-- and a few rows). user_version stays 0, so DatabaseOpenHelper.onCreate runs once on the copy.
-- Rebuild: rm -f src/main/assets/ituner.sqlite && python3 -c "import sqlite3; sqlite3.connect('src/main/assets/ituner.sqlite').executescript(open('src/main/sql/ituner.sql').read())"
-- Stream URLs are stored obfuscated (GDAOStream.deObfuscate); these rows carry none.
CREATE TABLE "app_playback_events" ("ID" INTEGER PRIMARY KEY AUTOINCREMENT ,"RADIO" INTEGER,"START_DATE" TEXT,"PLAY_DATE" TEXT,"END_DATE" TEXT,"SUCCESS" INTEGER,"STREAM" INTEGER,"STREAM_URL" TEXT,"METADATA" INTEGER,"ERROR_DOMAIN" TEXT,"ERROR_CODE" TEXT,"ERROR_DESCRIPTION" TEXT,"SOURCE" TEXT);
CREATE TABLE "app_podcast_events" ("ID" INTEGER PRIMARY KEY AUTOINCREMENT ,"PODCAST" INTEGER,"EPISODE" INTEGER,"TIME_PLAYED" INTEGER,"START_DATE" TEXT,"PLAY_DATE" TEXT,"SUCCESS" INTEGER);
CREATE TABLE "app_usage_events" ("ID" INTEGER PRIMARY KEY,"SESSION_ID" TEXT,"EVENT" TEXT,"DATE" TEXT,UNIQUE ("SESSION_ID","EVENT"));
CREATE TABLE "app_volume_changes" ("ID" INTEGER PRIMARY KEY,"DATE" TEXT,"START_VOLUME" REAL,"END_VOLUME" REAL);
CREATE TABLE "city" ("ID" INTEGER PRIMARY KEY,"NAME" TEXT,"LATITUDE" REAL,"LONGITUDE" REAL,"COUNTRY" INTEGER,"STATE" INTEGER);
CREATE TABLE "country" ("ID" INTEGER PRIMARY KEY,"NAME" TEXT,"CODE" TEXT,"FLAG_URL" TEXT,"SHOW_IN_LIST" INTEGER,"USE_STATES" INTEGER);
CREATE TABLE "podcasts" ("ID" INTEGER PRIMARY KEY,"NAME" TEXT,"ARTIST" TEXT,"DESCRIPTION" TEXT,"IMAGE_URL" TEXT);
CREATE TABLE "radio" ("ID" INTEGER PRIMARY KEY,"NAME" TEXT,"COUNTRY" INTEGER,"HIDDEN" INTEGER,"ORD" INTEGER,"IMAGE_URL" TEXT,"STATUS" TEXT,"GEOLOCATION_CODES" TEXT,"HAS_METADATA" INTEGER,"IGNORE_METADATA" INTEGER,"REGIONAL_SLUG" TEXT);
CREATE TABLE "radios_cities" ("RADIO" INTEGER,"CITY" INTEGER,"FREQUENCY" TEXT);
CREATE TABLE "radios_genres" ("RADIO" INTEGER,"GENRE" INTEGER);
CREATE TABLE "radio_list" ("ID" INTEGER PRIMARY KEY,"NAME" TEXT,"RANK" INTEGER);
CREATE TABLE "radio_list_detail" ("RADIO_LIST" INTEGER,"RADIO" INTEGER,"RANK" INTEGER);
CREATE TABLE "settings" ("KEY" TEXT PRIMARY KEY NOT NULL,"VALUE" TEXT);
CREATE TABLE "state" ("ID" INTEGER PRIMARY KEY ,"NAME" TEXT,"COUNTRY" INTEGER);
CREATE TABLE "stream" ("ID" INTEGER PRIMARY KEY,"URL" TEXT,"RANK" INTEGER,"QUALITY" INTEGER,"RADIO" INTEGER,"PARAMS_JSON" TEXT);
CREATE TABLE "user_selected_entities" ("ID" INTEGER,"TYPE" INTEGER,"SUBTYPE" INTEGER,"TIMESTAMP" INTEGER,"N_ORD" INTEGER,UNIQUE ("ID","TYPE","SUBTYPE"));

INSERT INTO country VALUES (1, 'Serbia', 'rs', 'https://static.example/flags/rs.png', 1, 1);
INSERT INTO country VALUES (2, 'Hungary', 'hu', 'https://static.example/flags/hu.png', 0, 0);
INSERT INTO state VALUES (1, 'Vojvodina', 1);
INSERT INTO state VALUES (2, 'Belgrade', 1);
INSERT INTO state VALUES (3, 'Sumadija', 1);
INSERT INTO city VALUES (1, 'Belgrade', 44.82, 20.46, 1, 2);
INSERT INTO city VALUES (2, 'Novi Sad', 45.25, 19.84, 1, 1);
INSERT INTO city VALUES (3, 'Szeged', 46.25, 20.15, 2, NULL);
INSERT INTO radio VALUES (1, 'Radio Beograd', 1, 0, 1, 'https://static.example/radios/1.png', 'AVAILABLE', 'RS', 1, 0, 'radio-beograd');
INSERT INTO radio VALUES (2, 'Radio Novi Sad', 1, 0, 2, 'https://static.example/radios/2.png', 'UNAVAILABLE', 'RS', 0, 0, 'radio-novi-sad');
INSERT INTO radio VALUES (3, 'Radio Hidden', 1, 1, 3, NULL, 'AVAILABLE', 'RS', 0, 0, '');
INSERT INTO radio VALUES (4, 'Radio Szeged', 2, 0, 4, NULL, 'AVAILABLE', 'HU', 0, 1, 'radio-szeged');
INSERT INTO radios_cities VALUES (1, 1, '95.3');
INSERT INTO radios_cities VALUES (2, 2, '100.1');
INSERT INTO radios_cities VALUES (2, 1, '');
INSERT INTO radios_cities VALUES (3, 1, '88.0');
INSERT INTO radios_cities VALUES (4, 3, '');
INSERT INTO radios_genres VALUES (1, 10);
INSERT INTO radios_genres VALUES (2, 10);
INSERT INTO radios_genres VALUES (3, 10);
INSERT INTO radio_list VALUES (1, 'Top', 1);
INSERT INTO radio_list VALUES (2, 'Archive', 2);
INSERT INTO radio_list_detail VALUES (1, 2, 1);
INSERT INTO radio_list_detail VALUES (1, 1, 2);
INSERT INTO radio_list_detail VALUES (1, 3, 3);
INSERT INTO radio_list_detail VALUES (2, 3, 1);
INSERT INTO stream VALUES (1, '', 2, 128, 1, '');
INSERT INTO stream VALUES (2, '', 1, 64, 1, '[{"key":"listener","value":"app"},{"key":"aw_0_1st.skey","value":"7"}]');
INSERT INTO settings VALUES ('setting_key.server_timestamp', '1700000000');
INSERT INTO settings VALUES ('setting_key.database_version', '1047000');
