/*
 * Backend replacement (the app's server can't be had): cities, sports, the home page, version,
 * push registration (WHID) and push messages, feedback, statistics, the app center, picture
 * upload, the map geocoder's path (answering the data's own cities and districts in the shape of
 * the map service's JSON geocoder) and the server's own files: uploaded and placeholder pictures
 * (/img/, /images/), app-center APKs it makes itself (/apk/), small web pages (/page/) and the
 * class sign-up page at the root (/).
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

class MiscApi implements Server.Api {
	private final Store st;

	MiscApi(Server s, Store st) {
		this.st = st;
		s.route(this, "/BaseFunction/CityList", "/BaseFunction/HomePage.do", "/BaseFunction/SportsForSift.do",
				"/ReverseVenue/GetSportsEvents.do", "/BaseFunction/VersionInfo.do", "/BaseFunction/Push.do",
				"/BaseFunction/GetPushMessage.do", "/BaseFunction/ClearMessage.do", "/BaseFunction/OpinionFeedback.do",
				"/BaseFunction/AppCenter.do", "/BaseFunction/AppCenterSwitch.do", "/BaseFunction/Statistic_AppCenter.do",
				"/BaseFunction/uploadPic.do", "/geocoder", "/img/*", "/images/*",
				"/apk/*", "/page/*", "/");
	}

	@Override
	public Object call(String path, Req r) throws Exception {
		String phone = r.phone();
		if (path.equals("/BaseFunction/CityList")) {
			JsonArray out = new JsonArray();
			for (Store.City c : st.Cities) {
				out.add(Server.obj("Name", c.Name, "ID", c.ID, "Latitude", c.Latitude, "Lontitude", c.Lontitude,
						"Province", c.Province, "District", ""));
			}
			// This one answer keeps ResultCode at the top level (no Response object).
			return Server.obj("ResultCode", "0", "ResultMessage", "成功", "CityInfo", out);
		} else if (path.endsWith("/HomePage.do")) {
			return home(r.s("CityID"));
		} else if (path.endsWith("/SportsForSift.do") || path.endsWith("/GetSportsEvents.do")) {
			boolean sift = path.endsWith("/SportsForSift.do");
			JsonArray out = new JsonArray();
			for (Store.Group g : st.Sports) {
				JsonArray sports = new JsonArray();
				for (Store.Sport s : g.Sports) {
					sports.add(Server.obj("SportsEvents", s.Name, "SportsEventsID", sift ? (Object) s.ID : s.ID + ""));
				}
				out.add(sift ? Server.obj("PName", g.PName, "PID", g.PID, "Tag", g.Tag, "SportsInfo", sports)
						: Server.obj("Event", g.PName, "SportsEventsInfo", sports));
			}
			return Server.ok("0", "EventsInfo", out);
		} else if (path.endsWith("/VersionInfo.do")) {
			Store.Version v = st.Version;
			boolean force = compare(r.s("AppVer").replaceFirst("^[Aa]", ""), v.MinVersion) < 0;
			return Server.ok("0", "VersionInfo", Server.obj("LastestVersion", v.LastestVersion, "UpdateURL",
					"/apk/sports-" + v.LastestVersion + ".apk", "ForceUpdate", force ? "1" : "0", "Description",
					v.Description));
		} else if (path.endsWith("/Push.do")) {
			String udid = r.s("UDID");
			String whid = udid.length() > 0 ? st.devices.get(udid) : null;
			if (whid == null) {
				whid = String.format("WH%08d", st.devices.size() + 1);
				st.devices.put(udid.length() > 0 ? udid : whid, whid);
			}
			return Server.ok("0", "WHID", whid);
		} else if (path.endsWith("/GetPushMessage.do")) {
			List<Store.Message> mine = new ArrayList<Store.Message>();
			for (Store.Message m : st.Messages) {
				if (m.PhoneNum.equals(phone)) {
					mine.add(m);
				}
			}
			Collections.reverse(mine);
			return Server.ok("0", "MessageInfo", Server.page(mine, r.i("StartNo", 0), 20));
		} else if (path.endsWith("/ClearMessage.do")) {
			for (int i = st.Messages.size() - 1; i >= 0; i--) {
				if (st.Messages.get(i).PhoneNum.equals(phone)) {
					st.Messages.remove(i);
				}
			}
			return Server.res("0", "已清空");
		} else if (path.endsWith("/OpinionFeedback.do")) {
			if (r.s("Suggest").length() == 0 || r.s("ContactWay").length() == 0) {
				return Server.fail("请填写反馈意见和联系方式");
			}
			st.feedback.add(Server.obj("PhoneNum", phone, "Suggest", r.s("Suggest"), "ContactWay", r.s("ContactWay"),
					"PhoneType", r.s("PhoneType"), "DeviceVer", r.s("DeviceVer"), "Date",
					Store.fmt("yyyy-MM-dd HH:mm", System.currentTimeMillis())));
			return Server.res("0", "感谢您的反馈");
		} else if (path.endsWith("/AppCenter.do")) {
			int channel = r.i("Type", 0);
			JsonArray banners = new JsonArray(), apps = new JsonArray();
			// the banners are the same on every channel
			for (JsonObject b : st.Apps.Banners) {
				banners.add(Server.obj("BannerImgURL", b.get("BannerImgURL"), "ImgURL", b.get("BannerImgURL"), "AppID",
						b.get("AppID"), "DownloadURL", b.get("DownloadURL")));
			}
			for (JsonObject a : st.Apps.List) {
				if (a.get("Channel").getAsInt() == channel) {
					String apk = "/apk/" + a.get("AppID").getAsString() + ".apk";
					apps.add(Server.put(a.deepCopy(), "DownloadURL", apk, "APKUrl", apk, "IconURL", "/img/app"
							+ a.get("AppID").getAsString() + ".png"));
				}
			}
			return Server.ok("0", "AppCenterInfo", Server.obj("BannerInfo", banners, "AppInfo", apps, "ChannelInfo",
					st.Apps.Channels));
		} else if (path.endsWith("/AppCenterSwitch.do")) {
			// "0" shows the app center's entry: there are apps to show
			return Server.ok("0", "Switch", st.Apps.List.isEmpty() ? "1" : "0");
		} else if (path.endsWith("/Statistic_AppCenter.do")) {
			st.stats.add(r.json.deepCopy());
			return Server.res("0", "成功");
		} else if (path.endsWith("/uploadPic.do")) {
			byte[] img = r.files.get("ImageFile");
			if (img == null || img.length == 0) {
				return Server.fail("图片上传失败");
			}
			String url = "/img/up" + (st.uploads.size() + 1) + ".jpg";
			st.uploads.put(url, img);
			BufferedImage b = r.form.containsKey("Size") ? ImageIO.read(new ByteArrayInputStream(img)) : null;
			JsonArray urls = new JsonArray();
			urls.add(b == null ? url : url + "?" + b.getWidth() + "x" + b.getHeight());
			return Server.ok("0", "ImgURL", urls);
		} else if (path.equals("/geocoder")) {
			return geocode(r.s("address"));
		} else if (path.equals("/")) {
			return trainPage();
		}
		return file(path);
	}

	/**
	 * The root page: the class sign-up page the training tab's web view opens, listing the data's
	 * courses. Its "Login" link and showInfo(MID) are what the app's web view hooks answer.
	 */
	private Server.Raw trainPage() {
		StringBuilder b = new StringBuilder("<html><head><title>培训报名</title><script>function showInfo(mid)"
				+ "{document.getElementById('who').innerHTML=mid;}</script></head><body><h3>培训报名</h3>"
				+ "<p id=\"who\"><a href=\"/Login\">登录后报名</a></p><ul>");
		for (Store.Course c : st.Courses) {
			Store.Venue v = st.venue(c.VenueID);
			b.append("<li>").append(c.CourseTitle).append(" | ").append(st.sportName(c.SportsEventsID)).append(" | ")
					.append(v.VenueName).append(" | ").append(c.Period).append(" | ￥")
					.append(Store.money(c.DiscountPrice)).append("</li>");
		}
		return new Server.Raw(200, "text/html;charset=UTF-8", b.append("</ul></body></html>").toString().getBytes(Server.UTF8));
	}

	private JsonObject home(String cityId) {
		List<String> played = new ArrayList<String>();
		for (Store.Venue v : st.Venues) {
			for (Integer s : v.Sports) {
				played.add((v.CityID + "").equals(cityId) || cityId.length() == 0 ? s + "" : "");
			}
		}
		JsonArray hot = new JsonArray(), tiles = new JsonArray();
		for (Integer id : st.Home.Hot) {
			for (Store.Group g : st.Sports) {
				for (Store.Sport s : g.Sports) {
					if (played.contains(s.ID + "") && (g.PID == id || s.ID == id)) {
						hot.add(Server.obj("ID", id, "Name", g.PID == id ? g.PName : s.Name, "Type", g.PID == id ? 0 : 1,
								"URL", Collections.singletonList("/img/icon_" + id + ".png"), "Tag", g.Tag));
						break;
					}
				}
			}
		}
		for (JsonObject t : st.Home.Tiles) {
			if (played.contains(t.get("ID").getAsString())) {
				tiles.add(Server.put(t.deepCopy(), "Name", st.sportName(t.get("ID").getAsString()), "Tag", new JsonArray()));
			}
		}
		return Server.ok("100", "BannerInfo", banners(st.Home.Banners), "ActivityInfo", banners(st.Home.Activities),
				"ClassifyInfo", hot, "ImgInfo", tiles);
	}

	/** Banners carry the picture under both names the app's adapters may read. */
	private static JsonArray banners(List<JsonObject> list) {
		JsonArray out = new JsonArray();
		for (JsonObject b : list) {
			out.add(Server.put(b.deepCopy(), "ImgURL", b.get("BannerImgURL"), "AppID", "", "DownloadURL", ""));
		}
		return out;
	}

	/** Compares dotted versions numerically; "" counts as unknown (never older). */
	private static int compare(String a, String b) {
		if (a.length() == 0 || b == null) {
			return 0;
		}
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int p = i < x.length && x[i].matches("\\d+") ? Integer.parseInt(x[i]) : 0;
			int q = i < y.length && y[i].matches("\\d+") ? Integer.parseInt(y[i]) : 0;
			if (p != q) {
				return p < q ? -1 : 1;
			}
		}
		return 0;
	}

	/** The district (else city) of the data named in address, as the geocoder's JSON; else no result. */
	private JsonObject geocode(String address) {
		// Only the names of this data's cities and districts are matched as substrings of the
		// address, so any other address gets an empty result. A real geocoder places arbitrary
		// addresses. When a district name occurs in several cities, a district of the last city
		// whose name the address contains wins. Its precise value is fixed at 0, and its
		// confidence is fixed at 50 for a district or 20 for a city, not worked out per address.
		Store.City city = null;
		Store.District dist = null;
		for (Store.City c : st.Cities) {
			city = address.contains(c.Name) ? c : city;
			for (Store.District d : c.Districts) {
				if (address.contains(d.Name) && (dist == null || city == c)) {
					dist = d;
				}
			}
		}
		if (city == null && dist == null) {
			return Server.obj("status", "OK", "result", new JsonArray());
		}
		double lat = dist != null ? dist.Latitude : city.Latitude, lng = dist != null ? dist.Longitude : city.Lontitude;
		return Server.obj("status", "OK", "result", Server.obj("location", Server.obj("lng", lng, "lat", lat), "precise",
				0, "confidence", dist != null ? 50 : 20, "level", dist != null ? "区县" : "城市"));
	}

	/** The server's own files. */
	private Object file(String path) throws Exception {
		String name = path.substring(path.lastIndexOf('/') + 1);
		if (path.startsWith("/page/") && st.Pages.containsKey(name)) {
			return new Server.Raw(200, "text/html;charset=UTF-8", st.Pages.get(name).getBytes(Server.UTF8));
		} else if (path.startsWith("/apk/") && name.endsWith(".apk")) {
			String id = name.substring(0, name.length() - 4);
			for (JsonObject a : st.Apps.List) {
				if (a.get("AppID").getAsString().equals(id)) {
					return new Server.Raw(200, "application/vnd.android.package-archive", apk(id, a.get("Name").getAsString()));
				}
			}
			if (id.equals("sports-" + st.Version.LastestVersion)) {
				return new Server.Raw(200, "application/vnd.android.package-archive", apk(id, id));
			}
		} else if (path.startsWith("/img/") || path.startsWith("/images/")) {
			String key = path.replaceFirst("_\\d+x\\d+\\.\\w+$", "");
			if (st.uploads.containsKey(key)) {
				byte[] b = st.uploads.get(key);
				return new Server.Raw(200, b.length > 1 && b[0] == (byte) 0x89 ? "image/png" : "image/jpeg", b);
			}
			// A placeholder picture, its colour taken from the name.
			BufferedImage img = new BufferedImage(320, 160, BufferedImage.TYPE_INT_RGB);
			java.awt.Graphics g = img.getGraphics();
			g.setColor(new Color(Color.HSBtoRGB((key.hashCode() & 0xff) / 255f, 0.45f, 0.85f)));
			g.fillRect(0, 0, 320, 160);
			g.dispose();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(img, "png", out);
			return new Server.Raw(200, "image/png", out.toByteArray());
		}
		return new Server.Raw(404, "text/plain;charset=UTF-8", ("没有这个文件: " + path).getBytes(Server.UTF8));
	}

	/** A small package file made here (a zip like any APK), so downloads have something real to fetch. */
	private static byte[] apk(String id, String name) throws Exception {
		// The package holds a single text entry, assets/about.txt, and no manifest or code.
		// Android therefore cannot install it as an app, unlike a real APK. It only gives
		// downloads a fixed body of bytes to fetch.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(out);
		ZipEntry e = new ZipEntry("assets/about.txt");
		e.setTime(1438992000000L); // fixed, so every download of it is the same bytes (resumable)
		zip.putNextEntry(e);
		StringBuilder text = new StringBuilder("Package " + id + ": " + name + "\n");
		for (int i = 0; i < 200; i++) {
			text.append("line ").append(i).append(" of the made-up package ").append(id).append('\n');
		}
		zip.write(text.toString().getBytes(Server.UTF8));
		zip.closeEntry();
		zip.close();
		return out.toByteArray();
	}
}
