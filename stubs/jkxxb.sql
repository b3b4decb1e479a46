-- 替身(stand-in)：金桂公安系统SQL Server中的表JKXXB，载入SQLite文件：sqlite3 jkxxb.db < stubs/jkxxb.sql
CREATE TABLE JKXXB(AccountNumber TEXT, FirstName TEXT, LastName TEXT, ChineseName TEXT, Gender TEXT, BOD TEXT,
	Country TEXT, IDType TEXT, PassportNo TEXT, VisaType TEXT, SettleDate TEXT, EnterDate TEXT, Port TEXT, Company TEXT,
	InTime TEXT, RoomNum TEXT, OutTime TEXT, Race TEXT, Address TEXT, AddressDetail TEXT, VisaNo TEXT, IDyouxiaoqi TEXT);
