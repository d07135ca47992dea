/*
 * Holds the string constants used as message type tags: one key name, then heartbeat and
 * acknowledgement types, then report and clean types, where the _end variants mark the end of a
 * sequence.
 */
package com.talnovex.clean.module.nettyclient.message;

/**
 * msg type define
 */
public class MsgType {

    /**
     * A key name rather than a type value; it matches the BaseMsg field name msgType.
     */
    public static final String MSG_TYPE = "msgType";

    public static final String HEARTBEAT = "heartbeat";

    public static final String ACK_MSG = "ackMsg";

    public static final String REPORT_FILE = "report_file";
    public static final String REPORT_FOLDER = "report_folder";
    public static final String REPORT_FOLDER_END = "report_folder_end";
    public static final String REPORT_APP = "report_app";
    public static final String REPORT_APP_END = "report_app_end";

    public static final String CUSTOM_CLEAN = "custom_clean";
    public static final String CUSTOM_END = "custom_end";
}
