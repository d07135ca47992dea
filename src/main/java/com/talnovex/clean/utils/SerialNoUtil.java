/*
 * Tracks sent messages until they are acknowledged, in three static maps keyed by serial number:
 * the message, its send time in milliseconds, and a per-number count. insertBaseMsg records a send
 * and advances the counter, confirmSerialNo drops an acknowledged number from all maps, and the
 * getters hand out the live maps to other code.
 */
package com.talnovex.clean.utils;

import com.talnovex.clean.module.nettyclient.message.BaseMsg;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicLong;

public class SerialNoUtil {

    private static final AtomicLong serialNo = new AtomicLong(0); // 初始化流水号
    private static final ConcurrentMap<Long, BaseMsg> baseMsgMap = new ConcurrentHashMap<>();
    private static final ConcurrentMap<Long, Long> timeMap = new ConcurrentHashMap<>();
    private static final ConcurrentMap<Long, Integer> reconnectTimesMap = new ConcurrentHashMap<>();

    /**
     * Reads the counter without changing it; only a successful insertBaseMsg advances it.
     */
    public static long getSerialNo() {
        return serialNo.get();
    }

    /**
     * 发送时向map中插入数据
     *
     * @param serialNo baseMessage中的流水号
     * @param baseMsg  基础消息，为了使流水号能够更新
     * @return boolean 返回true表示map中已有该流水号，不再插入
     */
    public static boolean insertBaseMsg(long serialNo, BaseMsg baseMsg) {
        // A number already pending keeps its original message and send time, and the counter does
        // not move.
        if (baseMsgMap.containsKey(serialNo)) { // 不能存待重发消息
            return true;
        }
        baseMsgMap.put(serialNo, baseMsg);
        timeMap.put(serialNo, System.currentTimeMillis());
        SerialNoUtil.serialNo.getAndIncrement();
        return false;
    }

    /**
     * 接收到消息后确认流水号
     *
     * @param serialNo 接收到的消息的流水号
     * @return true 表示删除map中的该条消息，false表示列表中无该条消息
     */
    public static boolean confirmSerialNo(long serialNo) {
        // A number never inserted or already confirmed returns false, so a repeated
        // acknowledgement changes nothing.
        if (baseMsgMap.containsKey(serialNo)) {
            timeMap.remove(serialNo);
            baseMsgMap.remove(serialNo);
            if (!reconnectTimesMap.isEmpty() && reconnectTimesMap.containsKey(serialNo)) {
                reconnectTimesMap.remove(serialNo);
            }
            return true;
        }
        return false;
    }

    public static ConcurrentMap<Long, Long> getTimeMap() {
        return timeMap;
    }

    public static ConcurrentMap<Long, BaseMsg> getBaseMsgMap() {
        return baseMsgMap;
    }

    public static ConcurrentMap<Long, Integer> getReconnectTimesMap() {
        return reconnectTimesMap;
    }

}
