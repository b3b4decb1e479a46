# 替身(stand-in)：酒店iserver的公安接口心跳，只供本项目测试与试运行
# 用法：在放config.properties的目录下运行 python3 stubs/iserver.py ，监听 localhost:iserverPort
# 收到一行 "C<n>:210|<接口名>"（n为冒号后的长度）回答含 ASK 和 SUCCESS 的一行，否则回答 ASK 和 FAIL（GBK编码）
import re, socketserver

port = 0
for line in open("config.properties", encoding="utf-8", errors="ignore"):
	if line.strip().startswith("iserverPort="):
		port = int(line.split("=", 1)[1])


class Handler(socketserver.StreamRequestHandler):
	def handle(self):
		line = self.rfile.readline().decode("gbk", errors="replace").strip()
		m = re.fullmatch(r"C(\d+):(210\|\S+)", line)
		ok = m is not None and int(m.group(1)) == len(m.group(2))
		print("心跳", line, "SUCCESS" if ok else "FAIL", flush=True)
		self.wfile.write(("ASK:" + ("SUCCESS" if ok else "FAIL") + "\r\n").encode("gbk"))


socketserver.TCPServer.allow_reuse_address = True
print("iserver替身监听 localhost:%d" % port, flush=True)
socketserver.TCPServer(("localhost", port), Handler).serve_forever()
