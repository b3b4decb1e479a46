/*
 * Runs as a timer task. After a socket heartbeat succeeds, it fetches pending guest records over
 * HTTP and fills either the Business.xml check-in template or the TF_Business.xml check-out
 * template with each guest's fields. Each result is written as a timestamped UTF-8 file in the
 * configured output directory. Stay-change types are handled as a check-out of the preceding
 * record for the same order, then a check-in of the new one. Every outcome is reported back
 * through updateCMD. The static processing flag keeps runs from overlapping. doHandle loads the
 * template text into shared fields, which the two create methods read, so it must run before them.
 */
package com.dorvivo.police;

import com.dorvivo.dto.PoliceUploadDto;
import com.dorvivo.main.Config;
import com.dorvivo.main.Log;
import com.dorvivo.util.HttpPostForPolice2;
import com.dorvivo.util.SockClientUtil;
import com.dorvivo.util.SqliteDbHelper;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimerTask;
import java.util.regex.Matcher;

public class PoliceYangZhouXML extends TimerTask{

	/**
	 * Static, so it is shared by every instance. It is set just before a batch starts and cleared
	 * after its last record.
	 */
	public static boolean processing = false;
	public ArrayList<PoliceUploadDto> arrayList = new ArrayList<PoliceUploadDto>();
	
	SqliteDbHelper sqliteDbHelper = new SqliteDbHelper();
	/**
	 * All three values are read once at construction. param1 fills the djrsfzh_value placeholder,
	 * param2 is the output directory and param3 fills jgbh_value.
	 */
	public String djrsfzh_value = Config.getconfig("param1");
	public String xmlPath = Config.getconfig("param2");
	public String jgbh_value = Config.getconfig("param3");
	
	@Override
	public void run() {
		Log.logFile("***********************PoliceInterface loop******************************");
		String heartbeatCMD = "210|" + Config.getconfig("policeInterfaceType");
		// The payload is framed as "C", its length, ":", then the payload. For example, with
		// policeInterfaceType "5" the payload "210|5" has length 5, giving "C5:210|5".
		heartbeatCMD = "C"+heartbeatCMD.length()+":"+heartbeatCMD;
		boolean heartbeatFlag = SockClientUtil.doTest(heartbeatCMD);
		if(!heartbeatFlag){
			Log.logFile("心跳失败，本次轮询不执行");
			return;
		}
		// A run that starts while an earlier batch is still looping logs and returns without
		// fetching.
		if (!processing) {
			try {
				arrayList = HttpPostForPolice2.getPoliceCMDListFromHTTP();
				if (null != arrayList && arrayList.size() > 0) {
					processing = true;
					for (PoliceUploadDto pud : arrayList) {
					Log.logFile("=================================================================");
					Log.logFile("执行id:"+pud.getId()+" type:"+pud.getType()+" name:"+pud.getName()+ " idno"+pud.getIdNo());
						doHandle(pud);
					}
					processing = false;
				}
				else {
					Log.logFile("本次轮询没有查询到需要处理的数据记录");
				}
			} catch (Exception e) {
				Log.logFile(e.getMessage());
			}
		}else{
			Log.logFile("上次轮询未结束，本次轮询不执行");
		}
	}
	
	
	/**
	 * Both templates are resolved against the JVM working directory.
	 */
	public File businessXMl = new File(System.getProperty("user.dir")+"/Business.xml");
	public File tf_businessXMl = new File(System.getProperty("user.dir")+"/TF_Business.xml");

	/**
	 * The template text is reread for every record, so edits to the files apply from the next
	 * record. The create methods fill copies of these strings.
	 */
	public String businessXMlStr = "";
	public String tf_businessXMlStr = "";
	
	/**
	 * Holds the last timestamp used in an output file name, so creratXMl can detect a repeat.
	 */
	public String time;
	
	public  void doHandle(PoliceUploadDto pud){
		try {
			if(businessXMl.exists() && tf_businessXMl.exists()){
				
				String remark = "";
				businessXMlStr = readXML(businessXMl);
				tf_businessXMlStr = readXML(tf_businessXMl);
				
				boolean doHandleSuccess =  true;
				// Types are compared case-insensitively. A null type throws, which the outer catch
				// only logs, with no write-back.
				if("CHECKIN".equals(pud.getType().toUpperCase()) || "GUESTCHGIN".equals(pud.getType().toUpperCase()) ){
					
					Log.logFile("-- 入住   换证件的入住:");
					//入住
					doHandleSuccess = creratCheckinXMl(pud);
					
					if(!doHandleSuccess){
						remark = "作入住时失败";
					}
				}
				else if("CHECKOUT".equals(pud.getType().toUpperCase()) || "GUESTCHGOUT".equals(pud.getType().toUpperCase())){
					
					Log.logFile("-- 退房   换证件的退房:");
					//退房
					doHandleSuccess = creratCheckOutXMl(pud);
					
					if(!doHandleSuccess){
						remark = "作退房时失败";
					}
				}
				else if("CONTINUESTAY".equals(pud.getType().toUpperCase()) || "GUESTCHG".equals(pud.getType().toUpperCase()) || "RMCHG".equals(pud.getType().toUpperCase())){

					Log.logFile("-- 续住/修改宾客姓名地址生日/换房:");
					//续住，修改宾客姓名地址生日，换房   就是先退房，再入住
					ArrayList<PoliceUploadDto>  arrayListByAccnt = HttpPostForPolice2.getPoliceCMDListByAccnt(pud.getOrderNo());
					// At least two commands are needed on the order: the earlier one to check out
					// and the current one to check in.
					if(arrayListByAccnt.size()>=2){
						PoliceUploadDto pud1 = new PoliceUploadDto();
						// Leaves pud1 as the command just before pud. For ids [11,12,13] and pud
						// id 13, it breaks at i=1 with pud1=12. If the id is never matched, pud1
						// ends as the second-to-last entry.
						for (int i = 0; i < arrayListByAccnt.size()-1; i++) {
							pud1 = arrayListByAccnt.get(i);
							long id1 = pud.getId();
							long id2 = arrayListByAccnt.get(i+1).getId();
							if(id1 == id2){
								break;
							}
						}
						//1.退房
						if(creratCheckOutXMl(pud1)){
							//2.入住
							if(creratCheckinXMl(pud)){
								doHandleSuccess = true;
							}else{
								remark = "新记录作入住时失败";
								doHandleSuccess = false;
							}
						}else{
							remark = "原纪录作退房时失败";
							doHandleSuccess = false;
						}
					}else{
						Log.logFile("没有查询到单号["+pud.getOrderNo()+"]的原始公安接口命令");
						remark = "没有查询到单号["+pud.getOrderNo()+"]的原始公安接口命令";
						doHandleSuccess = false;
					}
					
					
				}else{
					Log.logFile("该类型的信息未做处理："+pud.getType().toUpperCase());
					//回写
					HttpPostForPolice2.updateCMD(pud.getId(), "O", null, "该类型的信息未做处理");
				}
				
				if(doHandleSuccess){//处理成功
					
					Log.logFile("-- 处理成功:");
					//修改状态 PS ：retry 不用改变
					HttpPostForPolice2.updateCMD(pud.getId(), "O", null, null);
					
				}
				else {//处理失败
					
					Log.logFile("-- 处理失败:");
					//修改备注，修改重试次数
					long retryNum = pud.getRetryNum() + 1;
					
					if(retryNum > Integer.parseInt(Config.getconfig("retryNum"))){
						//修改状态X，retry 要改变
						HttpPostForPolice2.updateCMD(pud.getId(), "X", String.valueOf(retryNum), "重试次数超过限制,请人工处理");
					}
					else{
						//修改状态未处理，remark，retry 要改变
						HttpPostForPolice2.updateCMD(pud.getId(), null, String.valueOf(retryNum), remark);
					}
				}
			}else{
				Log.logFile("接口配置必要文件(Business.xml/TF_Business.xml)不存在。");
				HttpPostForPolice2.updateCMD(pud.getId(), "X", null, "接口配置必要文件(Business.xml/TF_Business.xml)不存在");
			}
			
		} catch (Exception e) {
			Log.logFile("处理公安数据对象时异常"+e.getMessage());
		}
	}
	
	public boolean creratCheckinXMl(PoliceUploadDto pud){
		try {
			
			// A nonzero scan picture overrides the photo. If both are null or 0, pic stays "".
			Long picId = 0L;
			String pic = "";
			if(null != pud.getPhotoPic() && pud.getPhotoPic()!=0L){
				picId = pud.getPhotoPic();
			}
			if(null != pud.getScanPic() && pud.getScanPic()!=0L){
				picId = pud.getScanPic();
			}
			
			if(null != picId && 0L != picId ){
				pic = HttpPostForPolice2.getPic(picId);
			}
			
			// The placeholder names are plain letters and underscores, so the regex argument of
			// replaceAll matches them literally.
			String xml_CI_file = businessXMlStr;
			xml_CI_file = xml_CI_file.replaceAll("jgbh_value", xmlText(jgbh_value));
				
			xml_CI_file = xml_CI_file.replaceAll("xm_value", xmlText(pud.getName()));
			xml_CI_file = xml_CI_file.replaceAll("xb_value", xmlText(pud.getSex()));
			// Race codes are translated through the local SQLite mapping before insertion.
			xml_CI_file = xml_CI_file.replaceAll("mz_value", xmlText(sqliteDbHelper.getToPoliceValue("race",pud.getRace())));
			xml_CI_file = xml_CI_file.replaceAll("csrq_value",  xmlText(birthDayFormat(pud.getBirth())));
			xml_CI_file = xml_CI_file.replaceAll("gmsfhm_value", xmlText(pud.getIdNo()));
			xml_CI_file = xml_CI_file.replaceAll("hjqh_value", xmlText(pud.getDivision()));
			xml_CI_file = xml_CI_file.replaceAll("hjdz_value", xmlText(pud.getAddress()));
			xml_CI_file = xml_CI_file.replaceAll("rzfh_value", xmlText(pud.getRmno()));
			xml_CI_file = xml_CI_file.replaceAll("rzsj_value", xmlText(arrOrDep(pud.getArr())));
			xml_CI_file = xml_CI_file.replaceAll("djrsfzh_value", xmlText(djrsfzh_value));
			xml_CI_file = xml_CI_file.replaceAll("ryzp_value", xmlText(pic));
			
			return creratXMl(xmlPath, "Business", xml_CI_file);
			
		} catch (Exception e) {
			Log.logFile("处理公安数据生成入住文件时异常"+e.getMessage());
			return false;
		}
	}
	
	public  boolean creratCheckOutXMl(PoliceUploadDto pud){
		try {
			String xml_CO_file = tf_businessXMlStr;
			
			xml_CO_file = xml_CO_file.replaceAll("jgbh_value", xmlText(jgbh_value));
			
			xml_CO_file = xml_CO_file.replaceAll("xm_value", xmlText(pud.getName()));
			xml_CO_file = xml_CO_file.replaceAll("xb_value", xmlText(pud.getSex()));
			xml_CO_file = xml_CO_file.replaceAll("mz_value", xmlText(sqliteDbHelper.getToPoliceValue("race",pud.getRace())));
			xml_CO_file = xml_CO_file.replaceAll("csrq_value",  xmlText(birthDayFormat(pud.getBirth())));
			xml_CO_file = xml_CO_file.replaceAll("gmsfhm_value", xmlText(pud.getIdNo()));
			xml_CO_file = xml_CO_file.replaceAll("hjqh_value", xmlText(pud.getDivision()));
			xml_CO_file = xml_CO_file.replaceAll("hjdz_value", xmlText(pud.getAddress()));
			xml_CO_file = xml_CO_file.replaceAll("rzfh_value", xmlText(pud.getRmno()));
			// Check-out reuses the arrival time for rzsj_value and blanks the photo placeholder.
			// tfsj_value takes the departure time.
			xml_CO_file = xml_CO_file.replaceAll("rzsj_value", xmlText(arrOrDep(pud.getArr())));
			
			xml_CO_file = xml_CO_file.replaceAll("djrsfzh_value", xmlText(djrsfzh_value));
			xml_CO_file = xml_CO_file.replaceAll("ryzp_value", "");
			xml_CO_file = xml_CO_file.replaceAll("tfsj_value",  xmlText(arrOrDep(pud.getDep())));
			
			return creratXMl(xmlPath, "TF_Business", xml_CO_file);
		
		} catch (Exception e) {
			Log.logFile("处理公安数据生成入住文件时异常"+e.getMessage());
			return false;
		}
	}
	
	/**
	 * null becomes "". "&" is escaped first so the entities added afterwards are not escaped
	 * again. quoteReplacement then keeps "$" and "\" literal in replaceAll. For example, "A&B $1"
	 * is inserted as "A&amp;B $1".
	 */
	private static String xmlText(String value) {
		String escaped = (value == null ? "" : value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
		return Matcher.quoteReplacement(escaped);
	}
	
	/**
	 * The name is fileName + timestamp + ".xml". "SSSS" pads milliseconds to four digits. If the
	 * timestamp equals the previous one, it sleeps a second and takes a fresh one, so a batch does
	 * not write two files under one name.
	 */
	public boolean creratXMl(String path,String fileName,String xmlStr){
		try {
			//获取文件名称
			String newtime = new SimpleDateFormat("yyyyMMddHHmmssSSSS").format(new Date());
			if(newtime.equals(time)){
				Thread.sleep(1000);
				time = new SimpleDateFormat("yyyyMMddHHmmssSSSS").format(new Date());
			}else{
				time = newtime;
			}
			
			File f = new File(path);
			if(!f.exists()){
				f.mkdirs();
			}
			File ff=new File(path,fileName+time+".xml");
			//写入
			FileOutputStream fos = new FileOutputStream(ff,true);
			OutputStreamWriter osw = new OutputStreamWriter(fos,"UTF-8");//String 要与 读取的方式一致
			BufferedWriter bw = new BufferedWriter(osw); 
			bw.write(xmlStr);
			bw.flush();
			bw.close();
			osw.close();
			fos.close();
		} catch (Exception e) {
			Log.logFile("生成xml文件失败:"+e.getMessage());
			return false;
		} 
		
		return true;
	}
	
	/**
	 * Treats null and 0 as "no date". Any other value is epoch milliseconds.
	 */
	public static Date convertLongTimeToDate(Long dateL){
		Date date;
		if(null == dateL || 0L==dateL ){
			date = null ;
		}else{
			date = new Date(dateL);
		}
		return date ;
	} 
	
	//yyyyMMdd
	public String birthDayFormat(Long birthday){
		if(null == convertLongTimeToDate(birthday)){
			return "";
		}
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		return sdf.format(convertLongTimeToDate(birthday));
	}
	
	/**
	 * Same rule as birthDayFormat, but it produces 14 digits down to seconds.
	 */
	public String arrOrDep(Long arrOrDep){
		if(null == convertLongTimeToDate(arrOrDep)){
			return "";
		}
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		return sdf.format(convertLongTimeToDate(arrOrDep));
	}
	
	/**
	 * Sizes the buffer from available(), reads once and decodes as UTF-8. On IOException it logs
	 * and returns "", and the create methods then fill an empty template.
	 */
	private static String readXML(File file) {
		
		String str = "";
		try {
			FileInputStream in = new FileInputStream(file);
			// 这里一次性读完整个文件
			int size = in.available();
			byte[] buffer = new byte[size];
			in.read(buffer);
			in.close();
			str = new String(buffer, "UTF-8");
		} catch (IOException e) {
			Log.logFile("读取xml到字符串失败："+ e.getMessage());
		}
		return str;
	}
}
