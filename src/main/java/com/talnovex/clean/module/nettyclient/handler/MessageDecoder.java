/*
 * Reassembles length-prefixed frames from string chunks that may split or join messages. Leftover
 * text stays in a buffer held by this handler instance, and each complete body is passed down the
 * pipeline in arrival order, so one instance must serve only one connection.
 */
package com.talnovex.clean.module.nettyclient.handler;

import com.talnovex.clean.utils.MyLog;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;

import java.util.ArrayList;
import java.util.List;

public class MessageDecoder extends ChannelInboundHandlerAdapter {
    private static final String TAG = MessageDecoder.class.toString();
    private StringBuilder stringBuilder = new StringBuilder();

    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
        List<String> completeMessageList = getCompleteMessage((String) msg);
        for (String completeMessage : completeMessageList) {
            super.channelRead(ctx, completeMessage);
        }
    }

    private List<String> getCompleteMessage(String message) {
        List<String> messageList = new ArrayList<>();
        stringBuilder.append(message);
        parseCompleteMsg(messageList);
        return messageList;
    }

    private void parseCompleteMsg(List<String> messageList) {
        int headerLength, beginContentIndex, endContentIndexPlus;
        // For buffer 5|hello3|ab, the bar is at 1 and the length is 5, so the body spans 2 to 7.
        // hello is emitted and 3|ab stays; the recursive pass then finds end 5 beyond length 4 and
        // waits for more input.
        int firstContentIndex = stringBuilder.indexOf("|");
        // A bar at index 0, or no bar at all, only logs and leaves the buffer untouched.
        if (firstContentIndex > 0) {
            headerLength = Integer.parseInt(stringBuilder.subSequence(0, firstContentIndex).toString());
            beginContentIndex = firstContentIndex + 1;
            endContentIndexPlus = beginContentIndex + headerLength;

            // An end beyond the buffer falls through both branches, keeping the partial frame for
            // the next read.
            if (endContentIndexPlus == stringBuilder.length()) {
                messageList.add(stringBuilder.substring(beginContentIndex));
                stringBuilder = new StringBuilder();
            } else if (endContentIndexPlus < stringBuilder.length()) {
                messageList.add(stringBuilder.substring(beginContentIndex, endContentIndexPlus));
                stringBuilder = new StringBuilder(stringBuilder.substring(endContentIndexPlus));
                parseCompleteMsg(messageList);
            }
        } else {
            MyLog.d(TAG, "no message head");
        }
    }
}
