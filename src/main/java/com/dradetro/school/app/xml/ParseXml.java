package com.dradetro.school.app.xml;

import com.dradetro.school.app.api.GlobalApplication;
import com.dradetro.school.app.util.SLog;
import com.dradetro.school.app.xml.model.AstringModel;
import com.dradetro.school.app.xml.model.ChildrenListModel;
import com.dradetro.school.app.xml.model.ChildrenModel;
import com.dradetro.school.app.xml.model.CircularModel;
import com.dradetro.school.app.xml.model.EventModel;
import com.dradetro.school.app.xml.model.ExternalPrizeModel;
import com.dradetro.school.app.xml.model.FileModel;
import com.dradetro.school.app.xml.model.HomeworkDetailModel;
import com.dradetro.school.app.xml.model.HomeworkListModel;
import com.dradetro.school.app.xml.model.HomeworkModel;
import com.dradetro.school.app.xml.model.InternalPrizeModel;
import com.dradetro.school.app.xml.model.LatestNewsModel;
import com.dradetro.school.app.xml.model.LeaveListModel;
import com.dradetro.school.app.xml.model.LeaveModel;
import com.dradetro.school.app.xml.model.MessageToParentListModel;
import com.dradetro.school.app.xml.model.MessageToParentModel;
import com.dradetro.school.app.xml.model.NoticeDetailModel;
import com.dradetro.school.app.xml.model.NoticeModel;
import com.dradetro.school.app.xml.model.OptionModel;
import com.dradetro.school.app.xml.model.RemarksModel;
import com.dradetro.school.app.xml.model.ReplyModel;
import com.dradetro.school.app.xml.model.SchoolInfoModel;
import com.dradetro.school.app.xml.model.TitleURLModel;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Reads a reply of the school's server into the models of xml.model and stores the result in
 * GlobalApplication, where the screens read it.
 *
 * The replies are XML: a model object is an element named after its class (CircularModel,
 * ReplyModel, ...), its text fields are child elements named after the fields (ID, Title,
 * StudentID, ...), and each list item is one child element named after the item's class. For
 * example a circular list is
 * {@code <NoticeModel><CircularModel><ID>C1</ID><Title>..</Title>..</CircularModel>..</NoticeModel>}.
 *
 * A null body, or one that is not XML, gives empty results: the lists are empty and the text
 * fields "". The parse methods run on the UI thread and do not throw.
 */
public class ParseXml {

    private final Element root;

    public ParseXml(String response) {
        root = parse(response);
    }

    /**
     * GetCircularList: the user's circulars, one row per circular and student.
     */
    public void parseActivitySchoolNoticeList() {
        List<CircularModel> list = new ArrayList<CircularModel>();
        for (Element e : items(root, "CircularModel")) {
            CircularModel circular = new CircularModel();
            circular.setID(text(e, "ID"));
            circular.setTitle(text(e, "Title"));
            circular.setStudentID(text(e, "StudentID"));
            circular.setStudentName(text(e, "StudentName"));
            circular.setDate(text(e, "Date"));
            circular.setExpiryDate(text(e, "ExpiryDate"));
            circular.setStatus(text(e, "Status"));
            list.add(circular);
        }
        NoticeModel model = new NoticeModel();
        model.setNoticeArrayList(list);
        GlobalApplication.getInstance().setNoticeInfoModel(model);
    }

    /**
     * GetCircularDetail: the description, the attachment and the questions with their options.
     * A model is stored even for an empty or bad body.
     */
    public void parseActivitySchoolNoticeDetail() {
        NoticeDetailModel model = new NoticeDetailModel();
        model.setDescription(text(root, "Description"));
        model.setAttachment(text(root, "Attachment"));
        List<ReplyModel> replies = new ArrayList<ReplyModel>();
        for (Element e : items(root, "ReplyModel")) {
            ReplyModel reply = new ReplyModel();
            reply.setTitle(text(e, "Title"));
            reply.setOptionDesc(text(e, "OptionDesc"));
            List<OptionModel> options = new ArrayList<OptionModel>();
            for (Element o : items(e, "OptionModel")) {
                OptionModel option = new OptionModel();
                option.setDesc(text(o, "Desc"));
                option.setAttachmentTitle(text(o, "AttachmentTitle"));
                option.setExtra(text(o, "Extra"));
                List<AstringModel> remarks = new ArrayList<AstringModel>();
                for (Element r : items(o, "RemarksModel")) {
                    for (Element a : items(r, "AstringModel")) {
                        AstringModel astring = new AstringModel();
                        astring.setAstring(text(a, "Astring"));
                        remarks.add(astring);
                    }
                }
                RemarksModel remarksModel = new RemarksModel();
                remarksModel.setAsModelArray(remarks);
                option.setRemarksModel(remarksModel);
                options.add(option);
            }
            reply.setOptionArray(options);
            replies.add(reply);
        }
        model.setReplyArray(replies);
        GlobalApplication.getInstance().setNoticeDetailModel(model);
    }

    /**
     * GetLeaveList: the leave records of the user (a parent's children, or the student).
     */
    public void parseActivityLeaveList() {
        List<LeaveModel> list = new ArrayList<LeaveModel>();
        for (Element e : items(root, "LeaveModel")) {
            LeaveModel leave = new LeaveModel();
            leave.setID(text(e, "ID"));
            leave.setTitle(text(e, "Title"));
            leave.setDate(text(e, "Date"));
            list.add(leave);
        }
        LeaveListModel model = new LeaveListModel();
        model.setLeaveArray(list);
        GlobalApplication.getInstance().setLeaveArrayModel(model);
    }

    /**
     * GetLeaveSetting: the day limit (Date) and the children.
     */
    public void parseActivityLeaveSetting() {
        List<ChildrenModel> list = new ArrayList<ChildrenModel>();
        for (Element e : items(root, "ChildrenModel")) {
            ChildrenModel child = new ChildrenModel();
            child.setID(text(e, "ID"));
            child.setName(text(e, "Name"));
            child.setImageFile(text(e, "ImageFile"));
            list.add(child);
        }
        ChildrenListModel model = new ChildrenListModel();
        model.setDate(text(root, "Date"));
        model.setChildrenArrayModel(list);
        GlobalApplication.getInstance().setChildrensArrayModel(model);
    }

    /**
     * GetMessageToParent: the messages from the school to the user.
     */
    public void parseActivityGetMessageToParentList() {
        List<MessageToParentModel> list = new ArrayList<MessageToParentModel>();
        for (Element e : items(root, "MessageToParentModel")) {
            MessageToParentModel message = new MessageToParentModel();
            message.setID(text(e, "ID"));
            message.setTitle(text(e, "Title"));
            message.setDetail(text(e, "Detail"));
            message.setDate(text(e, "Date"));
            message.setRead(text(e, "Read"));
            list.add(message);
        }
        MessageToParentListModel model = new MessageToParentListModel();
        model.setMessageToParentArray(list);
        GlobalApplication.getInstance().setMessageToParentListModel(model);
    }

    /**
     * GetContent: latest news, external and internal prizes, events and meeting files.
     */
    public void parseActivitySchoolInfoList() {
        List<LatestNewsModel> news = new ArrayList<LatestNewsModel>();
        for (Element e : items(root, "LatestNewsModel")) {
            news.add(titled(new LatestNewsModel(), e));
        }
        List<ExternalPrizeModel> externalPrizes = new ArrayList<ExternalPrizeModel>();
        for (Element e : items(root, "ExternalPrizeModel")) {
            externalPrizes.add(titled(new ExternalPrizeModel(), e));
        }
        List<InternalPrizeModel> internalPrizes = new ArrayList<InternalPrizeModel>();
        for (Element e : items(root, "InternalPrizeModel")) {
            internalPrizes.add(titled(new InternalPrizeModel(), e));
        }
        List<EventModel> events = new ArrayList<EventModel>();
        for (Element e : items(root, "EventModel")) {
            events.add(titled(new EventModel(), e));
        }
        List<FileModel> files = new ArrayList<FileModel>();
        for (Element e : items(root, "FileModel")) {
            files.add(titled(new FileModel(), e));
        }
        SchoolInfoModel model = new SchoolInfoModel();
        model.setLatestNewsModelArray(news);
        model.setExternalPrizeModelArray(externalPrizes);
        model.setInternalPrizeModelArray(internalPrizes);
        model.setEventModelArray(events);
        model.setFileModelArray(files);
        GlobalApplication.getInstance().setSchoolInfoModel(model);
    }

    /**
     * homework: the students whose homework the user may see (LoginID, Name).
     */
    public void parseActivityHomeworkList() {
        List<HomeworkModel> list = new ArrayList<HomeworkModel>();
        for (Element e : items(root, "HomeworkModel")) {
            HomeworkModel homework = new HomeworkModel();
            homework.setLoginID(text(e, "LoginID"));
            homework.setName(text(e, "Name"));
            list.add(homework);
        }
        HomeworkListModel model = new HomeworkListModel();
        model.setHomeworList(list);
        GlobalApplication.getInstance().setHomeworkListModel(model);
    }

    /**
     * homework/{LoginID}: one student's homework days (Day, URL). The list in GlobalApplication is
     * cleared and filled in place, because the homework detail page holds the same list.
     */
    public void parseActivityHomeworkDetailList() {
        List<HomeworkDetailModel> list = GlobalApplication.getInstance().getHomeworkDetailModelList();
        if (list == null) {
            list = new ArrayList<HomeworkDetailModel>();
            GlobalApplication.getInstance().setHomeworkDetailModelList(list);
        }
        list.clear();
        for (Element e : items(root, "HomeworkDetailModel")) {
            HomeworkDetailModel detail = new HomeworkDetailModel();
            detail.setDay(text(e, "Day"));
            detail.setURL(text(e, "URL"));
            list.add(detail);
        }
    }

    /**
     * The root element of the body, or null when the body is null or not XML.
     */
    private static Element parse(String response) {
        if (response == null) {
            return null;
        }
        try {
            DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            // The default handler prints parse errors; this one only throws them.
            builder.setErrorHandler(new DefaultHandler());
            return builder.parse(new InputSource(new StringReader(response))).getDocumentElement();
        } catch (Exception e) {
            SLog.e("ParseXml: not XML: " + e.getMessage());
            return null;
        }
    }

    /**
     * The child elements of parent with the given name, in order; none when parent is null.
     */
    private static List<Element> items(Element parent, String name) {
        List<Element> list = new ArrayList<Element>();
        if (parent == null) {
            return list;
        }
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE && name.equals(n.getNodeName())) {
                list.add((Element) n);
            }
        }
        return list;
    }

    /** Fills item's Title and URL from the element e and returns it. */
    private static <T extends TitleURLModel> T titled(T item, Element e) {
        item.setTitle(text(e, "Title"));
        item.setURL(text(e, "URL"));
        return item;
    }

    /**
     * The text of parent's first child element with the given name, or "" when there is none.
     */
    private static String text(Element parent, String name) {
        List<Element> list = items(parent, name);
        if (list.isEmpty()) {
            return "";
        }
        return list.get(0).getTextContent();
    }
}
