/*
 * String constants that handlers compare to route frames: MSG_TYPE is the JSON key, and the others
 * are its values.
 */
package com.talnovex.CleanSpirit.module.nettyclient.message;

public class MsgType {
    /**
     * 消息类型标志
     */
    public static final String MSG_TYPE = "msgType";
    /**
     * 心跳消息
     */
    public static final String HEARTBEAT = "heartbeat";

    /**
     * Type of acknowledgement frames, which TimerHandler consumes.
     */
    public static final String ACK_MSG = "ackMsg";

    public static final String REPORT_APP = "report_app";
    public static final String REPORT_APP_END = "report_app_end";
    public static final String REPORT_FOLDER = "report_folder";
    public static final String REPORT_FOLDER_END = "report_folder_end";
    public static final String REPORT_FILE = "report_file";

    /**
     * custom_clean and custom_end are matched by CustomCleanHandler and CustomEndHandler.
     */
    public static final String CUSTOM_CLEAN = "custom_clean";
    public static final String CUSTOM_END = "custom_end";
}
