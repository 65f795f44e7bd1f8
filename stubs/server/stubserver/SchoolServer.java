/*
 * The stub school server, a stand-in for the school's server used by the runs and tests. It serves every
 * address the app calls under http://127.0.0.1:<port>/api, keeps its state in memory (SchoolData, seeded
 * from school-data.txt beside this file) and computes each answer from the request and that state.
 *
 * Replies are XML where the app reads them with ParseXml: a model object is an element named after its
 * class (CircularModel, ...), its text fields are child elements named after the fields (ID, Title, ...),
 * and each list item is one element. Login, ChangePassword, Logout and the submissions answer plain text
 * ("error: ..." on failure); CheckVersion answers "continue", "true,<message>" or "false,<message>"; the
 * calendar is text lines "yyyy-MM, type, content"; documents are PDFs and photos PNGs.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import stubserver.SchoolData.AdminMessage;
import stubserver.SchoolData.Answer;
import stubserver.SchoolData.CalendarEntry;
import stubserver.SchoolData.Child;
import stubserver.SchoolData.Circular;
import stubserver.SchoolData.Content;
import stubserver.SchoolData.Homework;
import stubserver.SchoolData.Leave;
import stubserver.SchoolData.Message;
import stubserver.SchoolData.Option;
import stubserver.SchoolData.Question;
import stubserver.SchoolData.Reply;
import stubserver.SchoolData.User;

public final class SchoolServer {

	private static HttpServer server;
	private static String baseUrl;
	private static SchoolData data;
	private static volatile boolean unreachable;

	private SchoolServer() {
	}

	/** Starts the server once per JVM on a free loopback port; returns http://127.0.0.1:<port>/api. */
	public static synchronized String start() {
		if (server == null) {
			try {
				server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
			server.createContext("/api", SchoolServer::handle);
			server.setExecutor(Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "stub-school-server");
				t.setDaemon(true);
				return t;
			}));
			// The server's dispatcher thread takes its daemon flag from the thread that starts it: a
			// daemon starter keeps the server from holding the JVM open at the end of a run.
			Thread starter = new Thread(server::start);
			starter.setDaemon(true);
			starter.start();
			try {
				starter.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/api";
			data();
		}
		return baseUrl;
	}

	/** The server's state, loaded from the seed data on first use. */
	public static synchronized SchoolData data() {
		if (data == null) {
			data = SchoolData.load();
		}
		return data;
	}

	/** Forgets every change and goes back to the seed data. */
	public static synchronized void reset() {
		data = SchoolData.load();
		unreachable = false;
	}

	/** While set, every connection is closed unanswered, as when the server cannot be reached. */
	public static void setUnreachable(boolean value) {
		unreachable = value;
	}

	/**
	 * The versions CheckVersion compares with: a sent version below minimum gets "false,<message>"
	 * (update required), below current "true,<message>" (a notice), else "continue".
	 */
	public static synchronized void setVersions(String current, String minimum, String message) {
		data().currentVersion = current;
		data().minimumVersion = minimum;
		data().versionMessage = message;
	}

	// ---------------------------------------------------------------- requests and answers

	private static final class Upload {
		String fileName;
		byte[] bytes;
	}

	private static final class Request {
		String path;
		final Map<String, List<String>> params = new LinkedHashMap<>();
		final Map<String, Upload> files = new LinkedHashMap<>();

		/** The first value of the parameter, or "". */
		String param(String name) {
			List<String> values = params.get(name);
			return values == null ? "" : values.get(0);
		}

		/** Every value of the parameter, in order. */
		List<String> all(String name) {
			List<String> values = params.get(name);
			return values == null ? new ArrayList<>() : values;
		}

		void add(String name, String value) {
			params.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
		}
	}

	private static final class Result {
		final int status;
		final String type;
		final byte[] body;

		Result(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}
	}

	private static Result text(String s) {
		return new Result(200, "text/plain; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
	}

	/** An "error: ..." text with an HTTP error status, for callers that treat failure by the status. */
	private static Result fail(int status, String message) {
		return new Result(status, "text/plain; charset=utf-8", ("error: " + message).getBytes(StandardCharsets.UTF_8));
	}

	private static Result xml(Xml xml) {
		return new Result(200, "text/xml; charset=utf-8", xml.done().getBytes(StandardCharsets.UTF_8));
	}

	private static Result html(String s) {
		return new Result(200, "text/html; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
	}

	private static Result pdf(List<List<String>> pages) {
		return new Result(200, "application/pdf", PdfWriter.write(pages));
	}

	private static void handle(HttpExchange exchange) throws IOException {
		if (unreachable) {
			exchange.close();
			return;
		}
		Result result;
		try {
			Request request = read(exchange);
			synchronized (SchoolServer.class) {
				data().requestLines.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
				result = route(request);
			}
		} catch (RuntimeException e) {
			result = fail(500, String.valueOf(e));
		}
		exchange.getResponseHeaders().set("Content-Type", result.type);
		exchange.sendResponseHeaders(result.status, result.body.length == 0 ? -1 : result.body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(result.body);
		}
	}

	private static Result route(Request r) {
		String p = r.path;
		switch (p) {
		case "/Register/Login":
			return login(r);
		case "/Register/Logout":
			return logout(r);
		case "/Register/ChangePassword":
			return changePassword(r);
		case "/Register/RegisterToken":
			return registerToken(r);
		case "/Register/CheckVersion":
			return checkVersion(r);
		case "/Circular/GetCircularList":
			return circularList(r);
		case "/Circular/GetCircularDetail":
			return circularDetail(r);
		case "/Circular/SubmitCircular":
			return submitCircular(r);
		case "/Circular/ViewCircular":
			return viewCircular(r);
		case "/Circular/Attachment":
			return circularAttachment(r);
		case "/Leave/GetLeaveList":
			return leaveList(r);
		case "/Leave/GetLeaveSetting":
			return leaveSetting(r);
		case "/Leave/ApplyLeave":
			return applyLeave(r);
		case "/Leave/GetLeaveDetail":
			return leaveDetail(r);
		case "/Message/GetMessageToParent":
			return messages(r);
		case "/Message/ReadMessage":
			return readMessage(r);
		case "/Message/NewMessageAdmin":
			return newMessageAdmin(r);
		case "/GetContent":
			return content();
		case "/GetContent/DownloadFile/calendar":
			return calendar();
		case "/GetContent/Page":
			return contentPage(r);
		case "/homework":
			return homeworkList(r);
		case "/HomeworkPage":
			return homeworkPage(r);
		case "/Photo":
			return photo(r);
		case "/about.html":
			return data().aboutHtml == null ? fail(404, "no about page") : html(data().aboutHtml);
		default:
			if (p.startsWith("/GetContent/DownloadFile/")) {
				return meetingFile(p.substring("/GetContent/DownloadFile/".length()));
			}
			if (p.startsWith("/homework/")) {
				return homeworkDays(r, p.substring("/homework/".length()));
			}
			return fail(404, "no such address " + p);
		}
	}

	// ---------------------------------------------------------------- Register

	/** Answers the user's role, or an error for a wrong username or password. */
	private static Result login(Request r) {
		User u = data().user(r.param("username"));
		if (u == null || !u.password.equals(r.param("password"))) {
			return text("error: wrong username or password");
		}
		if (!r.param("token").isEmpty()) {
			u.tokens.add(r.param("token"));
		}
		return text(u.role);
	}

	private static Result logout(Request r) {
		User u = data().user(r.param("username"));
		if (u == null) {
			return text("error: unknown user");
		}
		u.tokens.remove(r.param("token"));
		data().logouts.add(u.login);
		return text("success");
	}

	private static Result changePassword(Request r) {
		User u = data().user(r.param("username"));
		if (u == null || !u.password.equals(r.param("oldPassword"))) {
			return text("error: wrong password");
		}
		if (r.param("newPassword").isEmpty()) {
			return text("error: the new password is empty");
		}
		u.password = r.param("newPassword");
		return text("success");
	}

	private static Result registerToken(Request r) {
		if (r.param("token").isEmpty()) {
			return text("error: no token");
		}
		data().registeredTokens.add(r.param("token"));
		return text("success");
	}

	private static Result checkVersion(Request r) {
		String version = r.param("version");
		if (compareVersions(version, data().minimumVersion) < 0) {
			return text("false," + data().versionMessage);
		}
		if (compareVersions(version, data().currentVersion) < 0) {
			return text("true," + data().versionMessage);
		}
		return text("continue");
	}

	/** Compares dotted versions part by part as numbers ("1.10" is above "1.9"). */
	private static int compareVersions(String a, String b) {
		String[] x = a.split("\\.");
		String[] y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = Integer.compare(number(x, i), number(y, i));
			if (d != 0) {
				return d;
			}
		}
		return 0;
	}

	private static int number(String[] parts, int i) {
		try {
			return i < parts.length ? Integer.parseInt(parts[i].trim()) : 0;
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	// ---------------------------------------------------------------- Circular

	/**
	 * One row per circular and student for a parent or student (Status "1" once replied); one row per
	 * circular for a teacher, whose StudentName counts the replies (Status "1" when all replied).
	 */
	private static Result circularList(Request r) {
		User u = data().user(r.param("username"));
		Xml xml = new Xml("NoticeModel");
		List<Circular> circulars = new ArrayList<>(data().circulars);
		circulars.sort(Comparator.comparing((Circular c) -> c.issued).reversed());
		for (Circular c : u == null ? new ArrayList<Circular>() : circulars) {
			if (u.role.equals("teacher")) {
				int replied = 0;
				for (Child child : data().children) {
					if (data().reply(c.id, child.id) != null) {
						replied++;
					}
				}
				int all = data().children.size();
				circularRow(xml, c, "", replied + "/" + all + " replied", replied == all);
			} else {
				for (Child child : data().childrenOf(u.login)) {
					circularRow(xml, c, child.id, child.name, data().reply(c.id, child.id) != null);
				}
			}
		}
		return xml(xml);
	}

	private static void circularRow(Xml xml, Circular c, String studentId, String studentName, boolean replied) {
		xml.open("CircularModel").field("ID", c.id).field("Title", c.title).field("StudentID", studentId)
				.field("StudentName", studentName).field("Date", c.issued.toString())
				.field("ExpiryDate", c.replyBy.toString()).field("Status", replied ? "1" : "0").close();
	}

	/** A student the user may act for: the user's child, the student, or any student for a teacher. */
	private static boolean allowed(String login, String studentId) {
		User u = data().user(login);
		if (u == null || data().child(studentId) == null) {
			return false;
		}
		if (u.role.equals("teacher")) {
			return true;
		}
		for (Child c : data().childrenOf(login)) {
			if (c.id.equals(studentId)) {
				return true;
			}
		}
		return false;
	}

	private static Result circularDetail(Request r) {
		Circular c = data().circular(r.param("circularId"));
		if (c == null) {
			return fail(404, "unknown circular");
		}
		if (!allowed(r.param("username"), r.param("studentId"))) {
			return fail(403, "not your student");
		}
		Xml xml = new Xml("NoticeDetailModel");
		xml.field("Description", c.description);
		xml.field("Attachment", baseUrl + "/Circular/Attachment?circularId=" + c.id);
		for (Question q : c.questions) {
			xml.open("ReplyModel").field("Title", q.title).field("OptionDesc", q.optionDesc);
			for (Option o : q.options) {
				xml.open("OptionModel").field("Desc", o.desc).field("AttachmentTitle", o.attachmentTitle)
						.field("Extra", o.extra).open("RemarksModel");
				for (String remark : o.remarks) {
					xml.open("AstringModel").field("Astring", remark).close();
				}
				xml.close().close();
			}
			xml.close();
		}
		return xml(xml);
	}

	/**
	 * Stores a parent's reply (multipart: ID, ParentID, StudentID, Replies[m][Option] as the option
	 * index, Replies[m][Remarks][] and File[m]); the circular then lists as replied.
	 */
	private static Result submitCircular(Request r) {
		Circular c = data().circular(r.param("ID"));
		String studentId = r.param("StudentID");
		User parent = data().user(r.param("ParentID"));
		if (c == null) {
			return fail(404, "unknown circular");
		}
		if (parent == null || !parent.role.equals("parent") || !allowed(parent.login, studentId)) {
			return fail(403, "not your student");
		}
		if (c.replyBy.isBefore(LocalDate.now())) {
			return fail(400, "the reply date has passed");
		}
		Reply reply = new Reply();
		reply.circularId = c.id;
		reply.studentId = studentId;
		reply.parent = parent.login;
		reply.date = LocalDate.now();
		for (int m = 0; m < c.questions.size(); m++) {
			Answer a = new Answer();
			try {
				a.option = Integer.parseInt(r.param("Replies[" + m + "][Option]"));
			} catch (NumberFormatException e) {
				return fail(400, "question " + (m + 1) + " has no answer");
			}
			if (a.option < 0 || a.option >= c.questions.get(m).options.size()) {
				return fail(400, "question " + (m + 1) + " has no option " + a.option);
			}
			a.remarks.addAll(r.all("Replies[" + m + "][Remarks][]"));
			Upload file = r.files.get("File[" + m + "]");
			if (file != null) {
				a.fileName = file.fileName;
				a.fileSize = file.bytes.length;
			}
			reply.answers.add(a);
		}
		data().replies.put(c.id + "/" + studentId, reply);
		return text("success");
	}

	/**
	 * The circular with a reply as a PDF: for a parent (username, studentId) the student's reply; for
	 * a teacher (studentId = the teacher's login) one page per student.
	 */
	private static Result viewCircular(Request r) {
		Circular c = data().circular(r.param("circularId"));
		if (c == null) {
			return fail(404, "unknown circular");
		}
		List<List<String>> pages = new ArrayList<>();
		pages.add(circularPage(c));
		User teacher = data().user(r.param("studentId"));
		if (teacher != null && teacher.role.equals("teacher")) {
			for (Child child : data().children) {
				pages.add(replyPage(c, child));
			}
		} else if (allowed(r.param("username"), r.param("studentId"))) {
			pages.add(replyPage(c, data().child(r.param("studentId"))));
		} else {
			return fail(403, "not your student");
		}
		return pdf(pages);
	}

	private static Result circularAttachment(Request r) {
		Circular c = data().circular(r.param("circularId"));
		if (c == null) {
			return fail(404, "unknown circular");
		}
		List<List<String>> pages = new ArrayList<>();
		pages.add(circularPage(c));
		return pdf(pages);
	}

	private static List<String> circularPage(Circular c) {
		List<String> lines = new ArrayList<>(Arrays.asList("Circular " + c.id + ": " + c.title, "",
				"Issued: " + c.issued, "Reply by: " + c.replyBy, "", c.description, "", c.attachmentText, ""));
		for (int m = 0; m < c.questions.size(); m++) {
			Question q = c.questions.get(m);
			lines.add((m + 1) + ". " + q.title + (q.optionDesc.isEmpty() ? "" : " (" + q.optionDesc + ")"));
			for (Option o : q.options) {
				lines.add("   [ ] " + o.desc);
			}
		}
		return lines;
	}

	private static List<String> replyPage(Circular c, Child child) {
		List<String> lines = new ArrayList<>();
		lines.add("Reply to circular " + c.id + ": " + c.title);
		lines.add("Student: " + child.name + " (" + child.id + ")");
		lines.add("");
		Reply reply = data().reply(c.id, child.id);
		if (reply == null) {
			lines.add("Not replied yet.");
			return lines;
		}
		lines.add("Replied on " + reply.date + " by " + data().user(reply.parent).name);
		for (int m = 0; m < reply.answers.size() && m < c.questions.size(); m++) {
			Answer a = reply.answers.get(m);
			Question q = c.questions.get(m);
			lines.add((m + 1) + ". " + q.title + ": " + q.options.get(a.option).desc);
			for (String remark : a.remarks) {
				lines.add("   Remark: " + remark);
			}
			if (a.fileName != null) {
				lines.add("   File: " + a.fileName + " (" + a.fileSize + " bytes)");
			}
		}
		return lines;
	}

	// ---------------------------------------------------------------- Leave

	/** The leave records of a parent's children or of the student, oldest first. */
	private static Result leaveList(Request r) {
		Xml xml = new Xml("LeaveListModel");
		List<Child> children = data().childrenOf(r.param("username"));
		for (Leave l : data().leaves) {
			Child child = data().child(l.studentId);
			if (children.contains(child)) {
				xml.open("LeaveModel").field("ID", l.id).field("Title", child.name + " - " + leaveType(l.type))
						.field("Date", l.from.equals(l.to) ? l.from.toString() : l.from + " ~ " + l.to).close();
			}
		}
		return xml(xml);
	}

	private static String leaveType(String type) {
		return type.equals("1") ? "Sick leave" : "Casual leave";
	}

	/** The longest leave in days (Date) and the children of a parent (or the student). */
	private static Result leaveSetting(Request r) {
		Xml xml = new Xml("ChildrenListModel");
		xml.field("Date", String.valueOf(data().leaveDays));
		for (Child c : data().childrenOf(r.param("username"))) {
			xml.open("ChildrenModel").field("ID", c.id).field("Name", c.name)
					.field("ImageFile", baseUrl + "/Photo?id=" + c.id).close();
		}
		return xml(xml);
	}

	/**
	 * Stores one leave record per child (parentID, Childrens[i], Type, From, FromTime, To, ToTime,
	 * Reason and an optional File); a bad application gets an HTTP error.
	 */
	private static Result applyLeave(Request r) {
		User parent = data().user(r.param("parentID"));
		if (parent == null || !parent.role.equals("parent")) {
			return fail(403, "not a parent");
		}
		List<Child> children = new ArrayList<>();
		for (int i = 0; r.params.containsKey("Childrens[" + i + "]"); i++) {
			Child child = data().child(r.param("Childrens[" + i + "]"));
			if (child == null || !parent.login.equals(child.parent)) {
				return fail(403, "not your child: " + r.param("Childrens[" + i + "]"));
			}
			children.add(child);
		}
		if (children.isEmpty()) {
			return fail(400, "no child");
		}
		if (!r.param("Type").matches("[01]") || !r.param("FromTime").matches("[01]")
				|| !r.param("ToTime").matches("[01]")) {
			return fail(400, "bad type or time");
		}
		LocalDate from;
		LocalDate to;
		try {
			from = LocalDate.parse(r.param("From"));
			to = LocalDate.parse(r.param("To"));
		} catch (RuntimeException e) {
			return fail(400, "bad date");
		}
		if (to.isBefore(from)) {
			return fail(400, "the leave ends before it starts");
		}
		if (ChronoUnit.DAYS.between(from, to) + 1 > data().leaveDays) {
			return fail(400, "longer than " + data().leaveDays + " days");
		}
		Upload file = r.files.get("File");
		for (Child child : children) {
			Leave l = new Leave();
			l.id = "L" + data().nextLeave++;
			l.studentId = child.id;
			l.type = r.param("Type");
			l.from = from;
			l.fromTime = r.param("FromTime");
			l.to = to;
			l.toTime = r.param("ToTime");
			l.reason = r.param("Reason");
			l.applied = LocalDate.now();
			if (file != null) {
				l.fileName = file.fileName;
				l.fileSize = file.bytes.length;
			}
			data().leaves.add(l);
		}
		return text("success");
	}

	private static Result leaveDetail(Request r) {
		Leave l = data().leave(r.param("ID"));
		if (l == null) {
			return fail(404, "unknown leave record");
		}
		Child child = data().child(l.studentId);
		List<String> lines = new ArrayList<>(Arrays.asList("Leave application " + l.id, "",
				"Student: " + child.name + " (" + child.id + ")", "Type: " + leaveType(l.type),
				"From: " + l.from + (l.fromTime.equals("0") ? " morning" : " afternoon"),
				"To: " + l.to + (l.toTime.equals("0") ? " noon" : " end of day"), "Reason: " + l.reason,
				"Applied on: " + l.applied));
		if (l.fileName != null) {
			lines.add("Attachment: " + l.fileName + " (" + l.fileSize + " bytes)");
		}
		List<List<String>> pages = new ArrayList<>();
		pages.add(lines);
		return pdf(pages);
	}

	// ---------------------------------------------------------------- Message

	/** The messages to the user, newest first. */
	private static Result messages(Request r) {
		Xml xml = new Xml("MessageToParentListModel");
		List<Message> list = new ArrayList<>();
		for (Message m : data().messages) {
			if (m.to.equals(r.param("username"))) {
				list.add(m);
			}
		}
		list.sort(Comparator.comparing((Message m) -> m.date).reversed());
		for (Message m : list) {
			xml.open("MessageToParentModel").field("ID", m.id).field("Title", m.title).field("Detail", m.detail)
					.field("Date", m.date.toString()).field("Read", m.read ? "Y" : "N").close();
		}
		return xml(xml);
	}

	private static Result readMessage(Request r) {
		Message m = data().message(r.param("Id"));
		if (m == null) {
			return fail(404, "unknown message");
		}
		m.read = true;
		return text("success");
	}

	private static Result newMessageAdmin(Request r) {
		User u = data().user(r.param("username"));
		if (u == null) {
			return fail(403, "unknown user");
		}
		if (r.param("message").isEmpty() || r.param("content").isEmpty()) {
			return fail(400, "empty message");
		}
		AdminMessage m = new AdminMessage();
		m.from = u.login;
		m.message = r.param("message");
		m.content = r.param("content");
		m.date = LocalDate.now();
		data().adminMessages.add(m);
		return text("success");
	}

	// ---------------------------------------------------------------- GetContent

	private static Result content() {
		Xml xml = new Xml("SchoolInfoModel");
		String[][] kinds = { { "news", "LatestNewsModel" }, { "external", "ExternalPrizeModel" },
				{ "internal", "InternalPrizeModel" }, { "event", "EventModel" }, { "meeting", "FileModel" } };
		for (String[] kind : kinds) {
			for (Content c : data().content) {
				if (c.kind.equals(kind[0])) {
					String url = c.kind.equals("meeting") ? baseUrl + "/GetContent/DownloadFile/" + c.id
							: baseUrl + "/GetContent/Page?id=" + c.id;
					xml.open(kind[1]).field("Title", c.title).field("URL", url).close();
				}
			}
		}
		return xml(xml);
	}

	private static Result contentPage(Request r) {
		Content c = data().content(r.param("id"));
		if (c == null || c.kind.equals("meeting")) {
			return fail(404, "unknown page");
		}
		return html(page(c.title, c.date, c.text));
	}

	private static Result meetingFile(String id) {
		Content c = data().content(id);
		if (c == null || !c.kind.equals("meeting")) {
			return fail(404, "unknown file");
		}
		List<List<String>> pages = new ArrayList<>();
		pages.add(Arrays.asList(c.title, "", "Date: " + c.date, "", c.text));
		return pdf(pages);
	}

	/** One line "yyyy-MM, type, content" per calendar entry. */
	private static Result calendar() {
		StringBuilder sb = new StringBuilder();
		for (CalendarEntry e : data().calendar) {
			sb.append(e.month).append(", ").append(e.type).append(", ").append(e.content).append('\n');
		}
		return text(sb.toString());
	}

	// ---------------------------------------------------------------- homework

	/** The students whose homework the user (parentId) sees: a parent's children, or the student. */
	private static Result homeworkList(Request r) {
		Xml xml = new Xml("HomeworkListModel");
		for (Child c : data().childrenOf(r.param("parentId"))) {
			xml.open("HomeworkModel").field("LoginID", c.login).field("Name", c.name).close();
		}
		return xml(xml);
	}

	/** One student's homework days, newest first, each with the page that shows it; only for a user who sees that student. */
	private static Result homeworkDays(Request r, String login) {
		if (data().childByLogin(login) == null) {
			return fail(404, "unknown student");
		}
		if (!data().childrenOf(r.param("parentId")).contains(data().childByLogin(login))) {
			return fail(403, "not your student");
		}
		List<Homework> list = new ArrayList<>();
		for (Homework h : data().homework) {
			if (h.student.equals(login)) {
				list.add(h);
			}
		}
		list.sort(Comparator.comparing((Homework h) -> h.day).reversed());
		Xml xml = new Xml("HomeworkDetailModelList");
		for (Homework h : list) {
			xml.open("HomeworkDetailModel").field("Day", h.day.toString())
					.field("URL", baseUrl + "/HomeworkPage?id=" + h.id).close();
		}
		return xml(xml);
	}

	private static Result homeworkPage(Request r) {
		Homework h = data().homework(r.param("id"));
		if (h == null) {
			return fail(404, "unknown homework");
		}
		return html(page("Homework of " + data().childByLogin(h.student).name, h.day, h.text));
	}

	private static String page(String title, LocalDate date, String text) {
		return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + Xml.escape(title)
				+ "</title></head>\n<body><h1>" + Xml.escape(title) + "</h1><p>" + date + "</p><p>"
				+ Xml.escape(text) + "</p></body></html>\n";
	}

	// ---------------------------------------------------------------- photos

	/** A child's photo: a small PNG, a figure on a background whose colour comes from the id. */
	private static Result photo(Request r) {
		Child c = data().child(r.param("id"));
		if (c == null) {
			return fail(404, "unknown student");
		}
		int background = 0x404040 | (c.id.hashCode() & 0x7f7f7f);
		BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < 64; y++) {
			for (int x = 0; x < 64; x++) {
				boolean head = (x - 32) * (x - 32) + (y - 24) * (y - 24) < 12 * 12;
				boolean body = (x - 32) * (x - 32) + (y - 66) * (y - 66) < 24 * 24;
				image.setRGB(x, y, head || body ? 0xf0e0d0 : background);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(image, "png", out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return new Result(200, "image/png", out.toByteArray());
	}

	// ---------------------------------------------------------------- reading requests

	/** Path below /api, query parameters, and the body's form fields or multipart parts. */
	private static Request read(HttpExchange exchange) throws IOException {
		Request r = new Request();
		r.path = exchange.getRequestURI().getPath().substring("/api".length());
		form(r, exchange.getRequestURI().getRawQuery());
		byte[] body = exchange.getRequestBody().readAllBytes();
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
			Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
			if (m.find()) {
				multipart(r, body, m.group(1).trim());
			}
		} else if (body.length > 0) {
			form(r, new String(body, StandardCharsets.UTF_8));
		}
		return r;
	}

	/** Adds the name=value pairs of a URL-encoded query or form body. */
	private static void form(Request r, String query) {
		if (query == null || query.isEmpty()) {
			return;
		}
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			r.add(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
	}

	private static final Pattern NAME = Pattern.compile("[; ]name=\"([^\"]*)\"");
	private static final Pattern FILE_NAME = Pattern.compile("filename=\"([^\"]*)\"");

	/** Adds the parts of a multipart/form-data body: fields as parameters, parts with a filename as files. */
	private static void multipart(Request r, byte[] body, String boundary) {
		byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] blankLine = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		int at = indexOf(body, delimiter, 0);
		while (at >= 0) {
			int start = at + delimiter.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
				break;
			}
			if (start + 1 < body.length && body[start] == '\r' && body[start + 1] == '\n') {
				start += 2;
			}
			int next = indexOf(body, delimiter, start);
			if (next < 0) {
				break;
			}
			int end = next >= 2 && body[next - 2] == '\r' && body[next - 1] == '\n' ? next - 2 : next;
			int headersEnd = indexOf(body, blankLine, start);
			if (headersEnd >= 0 && headersEnd <= end) {
				String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
				byte[] content = Arrays.copyOfRange(body, Math.min(headersEnd + 4, end), end);
				Matcher name = NAME.matcher(headers);
				Matcher fileName = FILE_NAME.matcher(headers);
				if (name.find()) {
					if (fileName.find()) {
						Upload upload = new Upload();
						upload.fileName = fileName.group(1);
						upload.bytes = content;
						r.files.put(name.group(1), upload);
					} else {
						r.add(name.group(1), new String(content, StandardCharsets.UTF_8));
					}
				}
			}
			at = next;
		}
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
			int j = 0;
			while (j < pattern.length && data[i + j] == pattern[j]) {
				j++;
			}
			if (j == pattern.length) {
				return i;
			}
		}
		return -1;
	}

	// ---------------------------------------------------------------- writing XML

	/** Writes the replies' XML: open/close for model elements, field for text fields. */
	private static final class Xml {
		private final StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
		private final Deque<String> open = new ArrayDeque<>();

		Xml(String root) {
			open(root);
		}

		Xml open(String name) {
			sb.append('<').append(name).append('>');
			open.push(name);
			return this;
		}

		Xml field(String name, String value) {
			sb.append('<').append(name).append('>').append(escape(value)).append("</").append(name).append('>');
			return this;
		}

		Xml close() {
			sb.append("</").append(open.pop()).append(">\n");
			return this;
		}

		String done() {
			while (!open.isEmpty()) {
				close();
			}
			return sb.toString();
		}

		static String escape(String s) {
			return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
		}
	}
}
