/*
 * Runs as a timer task: each tick sends a heartbeat over a socket, and only if that succeeds and
 * no earlier tick is still looping does it fetch a list of guest records over HTTP. Each record
 * goes to doHandle, which either reports it straight back or builds an INSERT into the JKXXB table
 * on SQL Server and reports the result through HttpPostForPolice2.updateCMD. Epoch-millisecond
 * date fields pass through convertLongTimeToDate and one of the formatters before being spliced
 * into the SQL text, with absent dates becoming empty strings.
 */
package com.dorvivo.police;

import com.dorvivo.dto.PoliceUploadDto;
import com.dorvivo.main.Config;
import com.dorvivo.main.Log;
import com.dorvivo.util.DBHelper_SqlServer;
import com.dorvivo.util.HttpPostForPolice2;
import com.dorvivo.util.SockClientUtil;
import com.dorvivo.util.SqliteDbHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimerTask;

public class PoliceJinGuiContinuous extends TimerTask {

	/**
	 * Static, so every instance shares it; a tick that finds it true skips fetching entirely.
	 */
	public static boolean processing=false;

	public ArrayList<PoliceUploadDto> arrayList=new ArrayList<>();

	SqliteDbHelper sqliteDbHelper=new SqliteDbHelper();

	/**
	 * Connection settings are read once when the task is constructed and reused for the helper
	 * created for each record.
	 */
	public String jdbcStr = Config.getconfig("param1");
	public String user = Config.getconfig("param2");
	public String pwd  = Config.getconfig("param3");

	@Override
	public void run() {

		Log.logFile("***********************PoliceInterface loop******************************");

		String heartbeatCMD="210|"+Config.getconfig("policeInterfaceType");
		// Frames the payload as "C", its length, a colon, then the payload; for example, type
		// value 5 gives payload "210|5" of length 5 and frame "C5:210|5".
		heartbeatCMD="C"+heartbeatCMD.length()+":"+heartbeatCMD;
		boolean heartbeatFlag=SockClientUtil.doTest(heartbeatCMD);

		if(heartbeatFlag){

			if(!processing){

				try {

					//http 方式获取到公安数据
					arrayList= HttpPostForPolice2.getPoliceCMDListFromHTTP();

					// A null or empty result only logs a message; the processing flag is not
					// touched.
					if(arrayList!=null&&arrayList.size()>0){

						processing=true;

						for(PoliceUploadDto pud:arrayList){
							Log.logFile("=================================================================");
							Log.logFile("执行id:"+pud.getId()+" name:"+pud.getName()+" idno"+pud.getIdNo());
							doHandle(pud);
						}

						processing=false;

					}else{
						Log.logFile("本次轮询没有查询到需要处理的数据记录");
					}

				} catch (Exception e) {
					Log.logFile(e.getMessage());
				}

			}else{
				Log.logFile("上次轮询未结束，本次轮询不执行");
			}

		}else{
			Log.logFile("心跳失败，本次轮询不执行");
		}

	}

	public void doHandle(PoliceUploadDto pud){

		try {

			// The type is upper-cased before each comparison, so matching ignores case; a null
			// type throws, and the exception is caught and logged at the end of this method.
			if("CHECKIN".equals(pud.getType().toUpperCase())||
					"GUESTCHGIN".equals(pud.getType().toUpperCase())){

				Log.logFile("-- 入住:");
				// Check-in records need no insert and are reported back with status O and a
				// message.
				HttpPostForPolice2.updateCMD(pud.getId(), "O", null,"入住数据无需处理");


			}else if("CHECKOUT".equals(pud.getType().toUpperCase())||"GUESTCHG".equals(pud.getType().toUpperCase())
					||"RMCHG".equals(pud.getType().toUpperCase())
					||"CONTINUESTAY".equals(pud.getType().toUpperCase())
					||"GUESTCHGOUT".equals(pud.getType().toUpperCase())){

				String sql="";

				if("CHECKOUT".equals(pud.getType().toUpperCase())){

					Log.logFile("-- 退房:");

					// For a checkout, OutTime gets the formatted departure time; nationality, ID
					// type and race are first mapped through sqliteDbHelper lookups, and
					// SettleDate and Company are left empty.
					sql="insert into JKXXB(AccountNumber,FirstName,LastName,ChineseName,Gender,BOD,Country,IDType,PassportNo,VisaType,SettleDate,EnterDate,Port,Company,InTime,RoomNum,OutTime,Race,Address,AddressDetail,VisaNo,IDyouxiaoqi)"
							+ "values('"+escapeSql(pud.getPoliceId())+"',"
							+ "'"+escapeSql(pud.getFirstName())+"',"
							+ "'"+escapeSql(pud.getLastName())+"',"
							+ "'"+escapeSql(pud.getName())+"',"
							+ "'"+escapeSql(pud.getSex())+"',"
							+ "'"+birthday(convertLongTimeToDate(pud.getBirth()))+"',"
							+ "'"+escapeSql(sqliteDbHelper.getToPoliceValue("police_nation", pud.getCountry()))+"',"
							+ "'"+escapeSql(sqliteDbHelper.getToPoliceValue("police_idtype",pud.getIdType()))+"',"
							+ "'"+escapeSql(pud.getIdNo())+"',"
							+ "'"+escapeSql(pud.getVisaType())+"',"
							+ "'',"
							+ "'"+enterDate(convertLongTimeToDate(pud.getEnterDate()))+"',"
							+ "'"+escapeSql(pud.getEnterPort())+"',"
							+ "'',"
							+ "'"+arrDate(convertLongTimeToDate(pud.getArr()))+"',"
							+ "'"+escapeSql(pud.getRmno())+"',"
							+ "'"+depDate(convertLongTimeToDate(pud.getDep()))+"',"
							+ "'"+escapeSql(sqliteDbHelper.getToPoliceValue("police_race",pud.getRace()))+"',"
							+ "'"+escapeSql(pud.getDivision())+"',"
							+ "'"+escapeSql(pud.getAddress())+"',"
							+ "'"+escapeSql(pud.getVisaNo())+"',"
							+ "'"+visaEndDate(convertLongTimeToDate(pud.getVisaEnd()))+"')";

				}else if("GUESTCHG".equals(pud.getType().toUpperCase())||"RMCHG".equals(pud.getType().toUpperCase())||"CONTINUESTAY".equals(pud.getType().toUpperCase())||"GUESTCHGOUT".equals(pud.getType().toUpperCase())){

					Log.logFile("-- 修改主单信息:");

					// Same column list as checkout, except OutTime is the fixed value 201001010000
					// rather than the departure time.
					sql="insert into JKXXB(AccountNumber,FirstName,LastName,ChineseName,Gender,BOD,Country,IDType,PassportNo,VisaType,SettleDate,EnterDate,Port,Company,InTime,RoomNum,OutTime,Race,Address,AddressDetail,VisaNo,IDyouxiaoqi)"
							+ "values('"+escapeSql(pud.getPoliceId())+"',"
							+ "'"+escapeSql(pud.getFirstName())+"',"
							+ "'"+escapeSql(pud.getLastName())+"',"
							+ "'"+escapeSql(pud.getName())+"',"
							+ "'"+escapeSql(pud.getSex())+"',"
							+ "'"+birthday(convertLongTimeToDate(pud.getBirth()))+"',"
							+ "'"+escapeSql(sqliteDbHelper.getToPoliceValue("police_nation", pud.getCountry()))+"',"
							+ "'"+escapeSql(sqliteDbHelper.getToPoliceValue("police_idtype",pud.getIdType()))+"',"
							+ "'"+escapeSql(pud.getIdNo())+"',"
							+ "'"+escapeSql(pud.getVisaType())+"',"
							+ "'',"
							+ "'"+enterDate(convertLongTimeToDate(pud.getEnterDate()))+"',"
							+ "'"+escapeSql(pud.getEnterPort())+"',"
							+ "'',"
							+ "'"+arrDate(convertLongTimeToDate(pud.getArr()))+"',"
							+ "'"+escapeSql(pud.getRmno())+"',"
							+ "'"+"201001010000',"
							+ "'"+escapeSql(sqliteDbHelper.getToPoliceValue("police_race",pud.getRace()))+"',"
							+ "'"+escapeSql(pud.getDivision())+"',"
							+ "'"+escapeSql(pud.getAddress())+"',"
							+ "'"+escapeSql(pud.getVisaNo())+"',"
							+ "'"+visaEndDate(convertLongTimeToDate(pud.getVisaEnd()))+"')";
				}

				Log.logFile(sql);
				// A new helper is opened for each record.
				DBHelper_SqlServer dbHelper = new DBHelper_SqlServer(jdbcStr,user,pwd);
				int count=dbHelper.ExecSql(sql);

				// Any positive affected-row count counts as success and reports status O.
				if(count>0){
					Log.logFile("-- 处理成功:");
					HttpPostForPolice2.updateCMD(pud.getId(), "O", null,null);
				}else{
					Log.logFile("-- 处理失败:");

					// Retries are counted on the record itself; with a configured limit of 3, a
					// record at 3 becomes 4, exceeds the limit and gets status X, while one at 2
					// becomes 3 and only has its count updated with a null status.
					long retryNum=pud.getRetryNum()+1L;
					if(retryNum>Integer.parseInt(Config.getconfig("retryNum"))){
						HttpPostForPolice2.updateCMD(pud.getId(), "X", String.valueOf(retryNum),"重试次数超过限制,请人工处理");
					}else{
						HttpPostForPolice2.updateCMD(pud.getId(), null, String.valueOf(retryNum),null);
					}

				}

			}else{
				// Unrecognised types are only logged; updateCMD is not called for them.
				Log.logFile("该类型的信息未做处理："+pud.getType().toUpperCase());
			}

		} catch (Exception e) {
			Log.logFile("处理公安数据对象时异常"+e.getMessage());
		}

	}

	// doubles single quotes so a value cannot end the SQL string literal
	private static String escapeSql(Object value){
		// String.valueOf turns a null field into the text null, which is then inserted as that
		// literal word.
		return String.valueOf(value).replace("'", "''");
	}

	/**
	 * Produces eight digits (year, month, day); a null date yields an empty string so the column
	 * gets ''.
	 */
	public String birthday(Date birthday){

		if(birthday!=null){
			SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
			return formatter.format(birthday);
		}else{
			return "";
		}

	}

	/**
	 * Both null and zero are treated as "no date", so either ends up as an empty column value.
	 */
	public static Date convertLongTimeToDate(Long dateL){
		Date date;
		if(dateL!=null&&dateL!=0){
			date = new Date(dateL);
		}else{
			date=null;
		}
		return date;
	}

	/**
	 * Expects "yyyy-MM-dd HH:mm:ss"; on any parse failure, including null input, it prints the
	 * trace and returns 0, which convertLongTimeToDate then treats as no date.
	 */
	public static Long convertTimeToLong(String time) {
		Date date=null;
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			date = sdf.parse(time);
			return date.getTime();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0L;
	}

	public String enterDate(Date enterDate){

		if(enterDate!=null){
			SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
			return formatter.format(enterDate);
		}else{
			return "";
		}

	}

	/**
	 * Twelve digits, down to minutes, unlike the day-only birth, entry and visa formats.
	 */
	public String arrDate(Date arr){

		if(arr!=null){
			SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmm");
			return formatter.format(arr);
		}else{
			return "";
		}

	}

	public String depDate(Date dep){

		if(dep!=null){
			SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmm");
			return formatter.format(dep);
		}else{
			return "";
		}

	}

	public String visaEndDate(Date visaEnd){

		if(visaEnd!=null){
			SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
			return formatter.format(visaEnd);
		}else{
			return "";
		}

	}

}
