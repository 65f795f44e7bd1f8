/*
 * Part of the stub school server (SchoolServer), a stand-in for the school's server used by the runs and
 * tests: the server's state, kept in memory and seeded from school-data.txt and about.html beside this
 * file. The records are plain holders; SchoolServer computes every answer from them.
 */
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class SchoolData {

	public static final class User {
		public String login, password, role, name;
		/** Push tokens sent with Login, dropped again by Logout. */
		public final Set<String> tokens = new LinkedHashSet<>();
	}

	public static final class Child {
		public String id, login, name, parent;
	}

	public static final class Circular {
		public String id, title, description, attachmentText;
		public LocalDate issued, replyBy;
		public final List<Question> questions = new ArrayList<>();
	}

	public static final class Question {
		public String title, optionDesc;
		public final List<Option> options = new ArrayList<>();
	}

	public static final class Option {
		/** extra is "Remark", "File", "Both" or "". */
		public String desc, extra, attachmentTitle;
		public final List<String> remarks = new ArrayList<>();
	}

	/** A parent's reply to a circular for one student: one answer per question. */
	public static final class Reply {
		public String circularId, studentId, parent;
		public LocalDate date;
		public final List<Answer> answers = new ArrayList<>();
	}

	public static final class Answer {
		public int option;
		public final List<String> remarks = new ArrayList<>();
		/** Name and size of the uploaded file, or null. */
		public String fileName;
		public int fileSize;
	}

	public static final class Leave {
		/** type 0 casual, 1 sick; fromTime and toTime 0 morning, 1 afternoon. */
		public String id, studentId, type, fromTime, toTime, reason;
		public LocalDate from, to, applied;
		/** Name and size of the uploaded file, or null. */
		public String fileName;
		public int fileSize;
	}

	public static final class Message {
		public String id, to, title, detail;
		public LocalDate date;
		public boolean read;
	}

	/** A message sent to the school's office with NewMessageAdmin. */
	public static final class AdminMessage {
		public String from, message, content;
		public LocalDate date;
	}

	public static final class Homework {
		public String id, student, text;
		public LocalDate day;
	}

	/** School content: kind is news, external, internal, event or meeting. */
	public static final class Content {
		public String id, kind, title, text;
		public LocalDate date;
	}

	public static final class CalendarEntry {
		public YearMonth month;
		public String type, content;
	}

	public final Map<String, User> users = new LinkedHashMap<>();
	public final List<Child> children = new ArrayList<>();
	public final List<Circular> circulars = new ArrayList<>();
	/** Keyed by circular id + "/" + student id. */
	public final Map<String, Reply> replies = new LinkedHashMap<>();
	public final List<Leave> leaves = new ArrayList<>();
	public final List<Message> messages = new ArrayList<>();
	public final List<AdminMessage> adminMessages = new ArrayList<>();
	public final List<Homework> homework = new ArrayList<>();
	public final List<Content> content = new ArrayList<>();
	public final List<CalendarEntry> calendar = new ArrayList<>();
	/** Tokens sent with RegisterToken, and the logins that logged out, in order. */
	public final List<String> registeredTokens = new ArrayList<>();
	public final List<String> logouts = new ArrayList<>();
	/** Each request's method and address (path and query), as a server log shows them. */
	public final List<String> requestLines = new ArrayList<>();
	public int leaveDays;
	public String currentVersion, minimumVersion, versionMessage;
	public String aboutHtml;
	/** Number of the next leave record made by ApplyLeave. */
	public int nextLeave;

	/** The seed data, with its day and month offsets resolved against today. */
	public static SchoolData load() {
		SchoolData d = new SchoolData();
		LocalDate today = LocalDate.now();
		Circular circular = null;
		Question question = null;
		for (String line : resource("school-data.txt").split("\n")) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			String[] f = line.split("\\|", -1);
			for (int i = 0; i < f.length; i++) {
				f[i] = f[i].trim();
			}
			switch (f[0]) {
			case "user":
				User u = new User();
				u.login = f[1];
				u.password = f[2];
				u.role = f[3];
				u.name = f[4];
				d.users.put(u.login, u);
				break;
			case "child":
				Child c = new Child();
				c.id = f[1];
				c.login = f[2];
				c.name = f[3];
				c.parent = f[4];
				d.children.add(c);
				break;
			case "circular":
				circular = new Circular();
				circular.id = f[1];
				circular.title = f[2];
				circular.issued = today.plusDays(Integer.parseInt(f[3]));
				circular.replyBy = today.plusDays(Integer.parseInt(f[4]));
				circular.description = f[5];
				circular.attachmentText = f[6];
				d.circulars.add(circular);
				break;
			case "question":
				question = new Question();
				question.title = f[1];
				question.optionDesc = f[2];
				circular.questions.add(question);
				break;
			case "option":
				Option o = new Option();
				o.desc = f[1];
				o.extra = f[2];
				o.attachmentTitle = f[3];
				o.remarks.addAll(split(f[4], ";"));
				question.options.add(o);
				break;
			case "reply":
				Reply r = new Reply();
				r.circularId = f[1];
				r.studentId = f[2];
				r.parent = d.child(r.studentId).parent;
				for (String option : split(f[3], ",")) {
					Answer a = new Answer();
					a.option = Integer.parseInt(option);
					r.answers.add(a);
				}
				r.date = today.plusDays(Integer.parseInt(f[4]));
				d.replies.put(r.circularId + "/" + r.studentId, r);
				break;
			case "leave":
				Leave l = new Leave();
				l.id = f[1];
				l.studentId = f[2];
				l.type = f[3];
				l.from = today.plusDays(Integer.parseInt(f[4]));
				l.fromTime = f[5];
				l.to = today.plusDays(Integer.parseInt(f[6]));
				l.toTime = f[7];
				l.reason = f[8];
				l.applied = today.plusDays(Integer.parseInt(f[9]));
				d.leaves.add(l);
				break;
			case "leave_days":
				d.leaveDays = Integer.parseInt(f[1]);
				break;
			case "message":
				Message m = new Message();
				m.id = f[1];
				m.to = f[2];
				m.title = f[3];
				m.detail = f[4];
				m.date = today.plusDays(Integer.parseInt(f[5]));
				m.read = f[6].equals("Y");
				d.messages.add(m);
				break;
			case "homework":
				Homework h = new Homework();
				h.id = f[1];
				h.student = f[2];
				h.day = today.plusDays(Integer.parseInt(f[3]));
				h.text = f[4];
				d.homework.add(h);
				break;
			case "news":
			case "external":
			case "internal":
			case "event":
			case "meeting":
				Content item = new Content();
				item.kind = f[0];
				item.id = f[1];
				item.title = f[2];
				item.date = today.plusDays(Integer.parseInt(f[3]));
				item.text = f[4];
				d.content.add(item);
				break;
			case "calendar":
				CalendarEntry e = new CalendarEntry();
				e.month = YearMonth.from(today).plusMonths(Integer.parseInt(f[1]));
				e.type = f[2];
				e.content = f[3];
				d.calendar.add(e);
				break;
			case "version":
				d.currentVersion = f[1];
				d.minimumVersion = f[2];
				d.versionMessage = f[3];
				break;
			default:
				throw new IllegalArgumentException("school-data.txt: unknown record " + line);
			}
		}
		d.nextLeave = d.leaves.size() + 1;
		d.aboutHtml = resource("about.html");
		return d;
	}

	public User user(String login) {
		return users.get(login);
	}

	public Child child(String id) {
		for (Child c : children) {
			if (c.id.equals(id)) {
				return c;
			}
		}
		return null;
	}

	public Child childByLogin(String login) {
		for (Child c : children) {
			if (c.login.equals(login)) {
				return c;
			}
		}
		return null;
	}

	/** The students a user answers for: a parent's children, or the student's own record. */
	public List<Child> childrenOf(String login) {
		List<Child> list = new ArrayList<>();
		for (Child c : children) {
			if (c.parent.equals(login) || c.login.equals(login)) {
				list.add(c);
			}
		}
		return list;
	}

	public Circular circular(String id) {
		for (Circular c : circulars) {
			if (c.id.equals(id)) {
				return c;
			}
		}
		return null;
	}

	public Reply reply(String circularId, String studentId) {
		return replies.get(circularId + "/" + studentId);
	}

	public Leave leave(String id) {
		for (Leave l : leaves) {
			if (l.id.equals(id)) {
				return l;
			}
		}
		return null;
	}

	public Message message(String id) {
		for (Message m : messages) {
			if (m.id.equals(id)) {
				return m;
			}
		}
		return null;
	}

	public Content content(String id) {
		for (Content c : content) {
			if (c.id.equals(id)) {
				return c;
			}
		}
		return null;
	}

	public Homework homework(String id) {
		for (Homework h : homework) {
			if (h.id.equals(id)) {
				return h;
			}
		}
		return null;
	}

	private static List<String> split(String text, String separator) {
		List<String> list = new ArrayList<>();
		for (String s : Arrays.asList(text.split(separator))) {
			if (!s.trim().isEmpty()) {
				list.add(s.trim());
			}
		}
		return list;
	}

	private static String resource(String name) {
		try (InputStream in = SchoolData.class.getResourceAsStream(name)) {
			if (in == null) {
				throw new IllegalStateException("missing " + name + " beside SchoolData");
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			in.transferTo(out);
			return out.toString(StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
