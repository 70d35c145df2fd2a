package unnamed;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * One stored line or file: a chat message with its chat (user), or a media file with its name
 * and path. The date is kept in milliseconds, read from the string the callers pass.
 */
public class FileItem {
    int id;
    String user;
    public String message;
    String fileName;
    String filePath;
    public long date;
    int type;

    public FileItem(String message, String user, String fileName, String filePath, String date, int type) {
        this(-1, user, message, fileName, filePath, date, type);
    }

    public FileItem(int id, String user, String message, String fileName, String filePath, String date, int type) {
        this.id = id;
        this.user = user;
        this.message = message;
        this.fileName = fileName;
        this.filePath = filePath;
        this.type = type;
        setTimestamp(date);
    }

    public String getMessage() {
        return message;
    }

    public String getUser() {
        return user;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setTimestamp(String date) {
        this.date = Long.parseLong(date);
    }

    /**
     * The day, as the date card above a chat's lines shows it.
     */
    public String getDateString() {
        return new SimpleDateFormat("d MMMM yyyy").format(new Date(date));
    }

    /**
     * Hour and minute.
     */
    public String getTime() {
        return new SimpleDateFormat("HH:mm").format(new Date(date));
    }
}
