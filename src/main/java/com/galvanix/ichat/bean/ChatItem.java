/*
 * Pairs a message with its source. Two items are equal when both sources share an id.
 */
package com.galvanix.ichat.bean;

import java.io.Serializable;

public class ChatItem implements Serializable {

    private static final long serialVersionUID = 1L;

    public Message message;
    public MessageItemSource source;

    @Override
    public boolean equals(Object o) {

        if (o instanceof ChatItem && o != null) {
            final ChatItem item = (ChatItem) o;
            // If either source is null, the items are unequal, even an item compared with itself.
            if (source != null && item.source != null) {
                return source.getId().equals(item.source.getId());
            } else {
                return false;
            }
        }
        return false;
    }
}
