/*
 * Holds a report's title, summary, body, file name and version code, each set once by the
 * constructor; versionCode is a boxed Integer and may be null.
 */
package app.model;

public final class LogReport {
    public final String title;
    public final String summary;
    public final String fileName;
    public final Integer versionCode;

    public final String body;

    /**
     * The constructor takes body before fileName, unlike the field order.
     */
    public LogReport(String title, String summary, String body, String fileName,
            Integer versionCode) {
        this.title = title;
        this.summary = summary;
        this.body = body;
        this.fileName = fileName;
        this.versionCode = versionCode;
    }

    public final String getBody() {
        return body;
    }

}
