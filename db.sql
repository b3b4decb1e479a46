-- db.db 的表结构：酒店代码到公安代码的对照（type 如 race、police_nation、police_idtype、police_race）
CREATE TABLE PoliceCodeDto(type TEXT, fromHotel TEXT, toPolice TEXT);
