/*
 * Reassembles the inbound string stream into whole frames of the form length|json. Each chunk is
 * appended to a buffer, every complete frame is cut off and passed on on its own, and any partial
 * tail waits for the next read. The buffer belongs to the handler instance, so each channel needs
 * its own MessageDecoder.
 */
package com.talnovex.CleanSpirit.module.nettyclient.handler;

import com.talnovex.CleanSpirit.utils.MyLog;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;

import java.util.ArrayList;
import java.util.List;

public class MessageDecoder extends ChannelInboundHandlerAdapter {

    private static final String TAG = MessageDecoder.class.toString();

    private StringBuilder stringBuilder = new StringBuilder();

    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {

        List<String> completeMessages = getCompleteMessage((String) msg);

        for (String completeMessage : completeMessages) {
            // A single read can yield zero, one or several frames.
            super.channelRead(ctx, completeMessage);
        }
    }


    private List<String> getCompleteMessage(String message) {

        List<String> completeMessages = new ArrayList<>();

        // 把消息加入到字符串构造器中
        stringBuilder.append(message);

        // 解析得到完整的消息
        parseCompleteMsg(completeMessages);

        return completeMessages;
    }

    private void parseCompleteMsg(List<String> completeMessages) {

        int headLen = stringBuilder.indexOf("|");

        // A buffer with no "|", or one starting with it, is kept as it is and only logged.
        if (headLen > 0) {
            String dataLen = stringBuilder.subSequence(0, headLen).toString();
            int dataLength = Integer.parseInt(dataLen);

            int startIndex = headLen + 1;
            // Example: the buffer 5|hello3|abc gives headLen 1 and currentLen 2+5=7, which is less
            // than 12. So hello is emitted, the buffer becomes 3|abc, and the recursion emits abc
            // because 2+3 equals its length of 5.
            int currentLen = startIndex + dataLength;

            // If currentLen exceeds the buffer length, the frame is still partial and the buffer
            // is left for the next read.
            if (currentLen == stringBuilder.length()) {
                String completeMsg = stringBuilder.substring(startIndex);
                completeMessages.add(completeMsg);
                stringBuilder = new StringBuilder();

            } else if (currentLen < stringBuilder.length()) {
                String completeMsg = stringBuilder.substring(startIndex, currentLen);
                completeMessages.add(completeMsg);

                stringBuilder = new StringBuilder(stringBuilder.substring(currentLen));

                parseCompleteMsg(completeMessages);
            }

        } else {
            MyLog.d(TAG, "no message head");
        }
    }
}
