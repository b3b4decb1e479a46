/*
 * Sets up a per-JVM test environment: init copies config and XML templates into a fresh temporary
 * directory, points user.dir and the config URLs at it and at two local ports, and seeds db.db.
 * startPms and startIserver then launch Python stub servers on those ports. Tests read the PMS
 * stub's data.json back through command and capture console output with captureOut. All state is
 * static and shared by every test in the JVM, so init must run before any other method.
 */
package com.dorvivo;

import com.dorvivo.util.ApiSessionIdQuartz;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Properties;
import java.util.TimeZone;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * 测试环境：临时工作目录(user.dir)里的配置、模板和db.db，以及stubs/里的PMS替身和iserver替身
 */
public class TestEnv {
	/**
	 * Resolved when the class loads, before init changes user.dir, so it keeps pointing at the
	 * launch directory that holds the source config, SQL and stubs.
	 */
	public static final File ROOT = new File("").getAbsoluteFile();
	/**
	 * Photo payload the tests look for in console output and in generated XML.
	 */
	public static final String PIC = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==";
	public static File dir;
	private static Process pms;
	private static Process iserver;
	private static int pmsPort;
	private static int iserverPort;

	public interface Call {
		void run() throws Exception;
	}

	/** 建临时工作目录并设为user.dir；settings为覆盖的配置键值对，值中的@DIR换成该目录 */
	public static void init(String... settings) throws Exception {
		// UTC makes formatting of epoch-millisecond values match the expected strings on any host.
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		dir = Files.createTempDirectory("police").toFile();
		for (String name : new String[] { "config.properties", "Business.xml", "TF_Business.xml" }) {
			Files.copy(new File(ROOT, name).toPath(), new File(dir, name).toPath());
		}
		// Ports are chosen once per init and written into the config so the code under test
		// reaches the stubs.
		pmsPort = freePort();
		iserverPort = freePort();
		Properties p = new Properties();
		p.load(new FileInputStream(new File(dir, "config.properties")));
		p.setProperty("URL", "http://localhost:" + pmsPort + "/ipms");
		p.setProperty("ipmsgroup", "http://localhost:" + pmsPort + "/ipmsgroup");
		p.setProperty("iserverPort", String.valueOf(iserverPort));
		p.setProperty("param2", dir + "/xml");
		// Extra settings are read as key/value pairs and applied after the fixed entries, so they
		// can override them; e.g. "jdbc:sqlite:@DIR/jkxxb.db" becomes a path inside the temporary
		// directory.
		for (int i = 0; i < settings.length; i += 2) {
			p.setProperty(settings[i], settings[i + 1].replace("@DIR", dir.getPath()));
		}
		p.store(new FileOutputStream(new File(dir, "config.properties")), null);
		System.setProperty("user.dir", dir.getPath());
		// One hook per init call; it stops whichever stub processes are current when the JVM
		// exits.
		Runtime.getRuntime().addShutdownHook(new Thread(() -> {
			if (pms != null) pms.destroy();
			if (iserver != null) iserver.destroy();
		}));
		// Loads the schema, then the code mappings the tests expect, such as race 汉 to 01 and
		// police_nation CHN to 156.
		sql("db.db", new String(Files.readAllBytes(new File(ROOT, "db.sql").toPath()), "UTF-8"),
				"insert into PoliceCodeDto values('race','汉','01'),('police_race','汉','HA'),"
						+ "('police_nation','CHN','156'),('police_idtype','11','ID')");
	}

	/** 在工作目录的SQLite文件上执行sql脚本 */
	public static void sql(String db, String... scripts) throws Exception {
		// The SQLite driver creates the database file if it does not exist yet.
		try (Connection conn = DriverManager.getConnection("jdbc:sqlite:" + new File(dir, db)); Statement stat = conn.createStatement()) {
			for (String script : scripts) {
				// Text from "--" to end of line is dropped and the rest split on ';', so scripts
				// must not hold either inside string literals.
				for (String s : script.replaceAll("--.*", "").split(";")) {
					if (s.trim().length() > 0) stat.executeUpdate(s);
				}
			}
		}
	}

	/** stubs/commands.json 中给出id的命令 */
	public static JSONObject sample(long... ids) throws Exception {
		// The file is reread on each call, so changes to a returned object never leak into later
		// samples.
		JSONObject all = JSONObject.fromObject(new String(Files.readAllBytes(new File(ROOT, "stubs/commands.json").toPath()), "UTF-8"));
		JSONArray commands = new JSONArray();
		// Output order follows the ids argument; an unknown id adds nothing and a repeated id adds
		// the command twice.
		for (long id : ids) {
			for (Object c : all.getJSONArray("commands")) {
				if (((JSONObject) c).getLong("id") == id) commands.add(c);
			}
		}
		all.put("commands", commands);
		return all;
	}

	/** 用这些数据启动PMS替身（先停掉上一个，重新登录）；替身在JVM退出时停掉 */
	public static void startPms(JSONObject data) throws Exception {
		stopPms();
		// command() rereads this same file, which is how tests see state changes the stub makes.
		Files.write(new File(dir, "data.json").toPath(), data.toString().getBytes("UTF-8"));
		pms = start(pmsPort, "pms_server.py", "data.json");
		// Clearing the cached session forces a fresh login against the new stub.
		ApiSessionIdQuartz.setSessionid(null);
	}

	public static void startIserver() throws Exception {
		iserver = start(iserverPort, "iserver.py");
	}

	private static void stopPms() throws Exception {
		pms = stop(pms);
	}

	public static void stopIserver() throws Exception {
		iserver = stop(iserver);
	}

	/** PMS替身数据文件中的命令 */
	public static JSONObject command(long id) throws Exception {
		// Returns null when the id is absent, so chained getters in tests throw.
		JSONObject data = JSONObject.fromObject(new String(Files.readAllBytes(new File(dir, "data.json").toPath()), "UTF-8"));
		for (Object c : data.getJSONArray("commands")) {
			if (((JSONObject) c).getLong("id") == id) return (JSONObject) c;
		}
		return null;
	}

	/** 执行并返回期间控制台的输出 */
	public static String captureOut(Call call) throws Exception {
		// The original stream is restored even if the call throws; output from other threads
		// during the call also lands in the buffer.
		PrintStream old = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true, "UTF-8"));
		try {
			call.run();
		} finally {
			System.setOut(old);
		}
		return out.toString("UTF-8");
	}

	private static Process start(int port, String... args) throws Exception {
		// args[0] names the script in ROOT/stubs and the remaining args are passed to it; the
		// process runs in dir and writes stdout and stderr to <script>.log there.
		ProcessBuilder pb = new ProcessBuilder("python3", new File(ROOT, "stubs/" + args[0]).getPath());
		for (int i = 1; i < args.length; i++) pb.command().add(args[i]);
		pb.directory(dir).redirectErrorStream(true).redirectOutput(new File(dir, args[0] + ".log"));
		Process process = pb.start();
		// Tries up to 100 TCP connects 100 ms apart, roughly 10 seconds, and returns as soon as
		// one succeeds.
		for (int i = 0; i < 100; i++) {
			try (Socket s = new Socket("localhost", port)) {
				return process;
			} catch (Exception e) {
				Thread.sleep(100);
			}
		}
		throw new IllegalStateException(args[0] + " did not start");
	}

	/**
	 * Waiting for exit frees the port before a restart; returning null lets callers clear their
	 * field in one statement.
	 */
	private static Process stop(Process process) throws Exception {
		if (process != null) {
			process.destroy();
			process.waitFor();
		}
		return null;
	}

	private static int freePort() throws Exception {
		// Port 0 asks the operating system for any free port.
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}
}
