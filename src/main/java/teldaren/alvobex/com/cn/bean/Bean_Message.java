package teldaren.alvobex.com.cn.bean;

import java.io.Serializable;

/** A pushed message as stored by GeTuiIntentService: its title, text and the day it came. */
public class Bean_Message implements Serializable {
    private String title;
    private String message;
    private String date_time;

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    /**
     * The date is kept as text exactly as stored; nothing here parses it.
     */
    public String getDate_time() {
        return date_time;
    }
}
