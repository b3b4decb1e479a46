# 替身(stand-in)：酒店PMS的HTTP接口（登录/刷新session、公安上传命令的查询与回写、图片），只供本项目测试与试运行
# 用法：在放config.properties的目录下运行 python3 stubs/pms_server.py <data.json>
# data.json：{"commands": [命令...], "pics": {"图片id": "base64"}}；每次修改后写回该文件
import hashlib, json, re, sys, uuid
from http.server import HTTPServer, BaseHTTPRequestHandler
from urllib.parse import urlparse, parse_qs

# PoliceUploadDto的属性：只把这些返回给程序（json-lib的toBean遇到bean没有的属性会失败）
DTO = ("id hotelGroupId hotelId type orderNo retryNum policeId name firstName lastName sex birth country idType idNo "
       "visaType visaNo visaEnd enterDate enterPort rmno arr dep race division address photoPic scanPic").split()


def read_config(path="config.properties"):
	conf = {}
	for line in open(path, encoding="utf-8", errors="ignore"):
		line = line.strip()
		if line and not line.startswith("#") and "=" in line:
			key, value = line.split("=", 1)
			conf[key.strip()] = re.sub(r"\\(.)", r"\1", value.strip())  # Properties.store会写成 http\://
	return conf


conf = read_config()
data_path = sys.argv[1]
data = json.load(open(data_path, encoding="utf-8"))
sessions = set()


def sign(params, secret):
	text = secret + "".join(k + params[k] for k in sorted(params)) + secret
	return hashlib.sha1(text.encode("utf-8")).hexdigest().upper()


def save():
	with open(data_path, "w", encoding="utf-8") as f:
		json.dump(data, f, ensure_ascii=False, indent=1)


def hotel_commands(p):
	return sorted((c for c in data["commands"] if str(c["hotelGroupId"]) == p.get("hotelGroupId")
		and str(c["hotelId"]) == p.get("hotelId")), key=lambda c: c["id"])


def dto(c):
	return {k: c[k] for k in DTO if c.get(k) is not None}


def answer(p, path):
	signed = "sign" in p
	if signed:
		given = p.pop("sign")
		if given != sign(p, conf.get("appSecret", "")) or p.get("appKey") != conf.get("appKey"):
			return {"resultCode": "1", "resultMsg": "签名错误", "resultInfo": ""}
		if not path.endswith("/router") and p.get("sessionId") not in sessions:
			return {"resultCode": "2", "resultMsg": "session无效", "resultInfo": ""}
	if path.endswith("/router"):
		if p.get("method") == "user.login":
			if not signed or any(p.get(k) != conf.get(k) for k in ("appKey", "usercode", "password", "hotelGroupCode")):
				return {"resultCode": "3", "resultMsg": "登录失败", "resultInfo": ""}
			sid = uuid.uuid4().hex
			sessions.add(sid)
			return {"resultCode": "0", "resultMsg": "登录成功", "resultInfo": sid}
		if p.get("method") == "user.refresh" and p.get("sessionId") in sessions:
			return {"resultCode": "0", "resultMsg": "刷新成功", "resultInfo": p["sessionId"]}
		return {"resultCode": "4", "resultMsg": "方法或session无效", "resultInfo": ""}
	if path.endswith("/id/policeUpload"):
		todo = [c for c in hotel_commands(p) if c.get("sta") not in ("O", "X")
			and int(c.get("retryNum") or 0) <= int(p.get("retryNum", "0"))]
		return {"resultCode": "0", "resultMsg": "成功", "result": [dto(c) for c in todo[:int(p.get("pageSize", "20"))]]}
	if path.endswith("/id/policeUploadByOrderNo"):
		return {"resultCode": "0", "resultMsg": "成功",
			"result": [dto(c) for c in hotel_commands(p) if c.get("orderNo") == p.get("orderNo")]}
	if path.endswith("/id/updatePoliceUpload"):
		for c in hotel_commands(p):
			if str(c["id"]) == p.get("accnt"):
				for key in ("sta", "retryNum", "response"):
					if key in p:
						c[key] = int(p[key]) if key == "retryNum" else p[key]
				save()
				print("修改命令", c["id"], {k: c.get(k) for k in ("sta", "retryNum", "response")}, flush=True)
				return {"resultCode": "0", "resultMsg": "成功"}
		return {"resultCode": "5", "resultMsg": "没有该命令"}
	if path.endswith("/id/policeUploadScanPic"):
		result = {"resultCode": "0", "resultMsg": "成功"}
		if p.get("id") in data.get("pics", {}):
			result["result"] = data["pics"][p["id"]]
		return result
	return {"resultCode": "9", "resultMsg": "未知接口"}


class Handler(BaseHTTPRequestHandler):
	def do_POST(self):
		url = urlparse(self.path)
		body = self.rfile.read(int(self.headers.get("Content-Length") or 0)).decode("utf-8")
		p = {k: v[0] for k, v in parse_qs(url.query, keep_blank_values=True).items()}
		p.update({k: v[0] for k, v in parse_qs(body, keep_blank_values=True).items()})
		print("请求", url.path, p, flush=True)
		out = json.dumps(answer(p, url.path), ensure_ascii=False).encode("utf-8")
		self.send_response(200)
		self.send_header("Content-Type", "application/json;charset=UTF-8")
		self.send_header("Content-Length", str(len(out)))
		self.end_headers()
		self.wfile.write(out)

	def log_message(self, *args):
		pass


port = urlparse(conf["URL"]).port
print("PMS替身监听 localhost:%d" % port, flush=True)
HTTPServer(("localhost", port), Handler).serve_forever()
