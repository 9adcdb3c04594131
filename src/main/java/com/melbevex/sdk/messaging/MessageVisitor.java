/*
 * Double-dispatch interface over messaging results and events, split into plain visit,
 * visitUpdate, visitRemove and visitClear groups. An implementer must supply all eighteen methods.
 */
package com.melbevex.sdk.messaging;

public interface MessageVisitor {
    void visit(MessageInfo messageInfo);
    void visit(ConversationSummary conversation);
    void visit(MessagingError messagingError);
    void visit(IncomingMessageEvent incomingMessageEvent);
    void visit(OutgoingMessageEvent outgoingMessageEvent);
    void visit(MessageSentEvent messageSentEvent);
    void visit(MessageDeletedEvent messageDeletedEvent);
    void visit(MessageReadEvent messageReadEvent);
    void visit(MessageDraftEvent messageDraftEvent);
    /**
     * The overload is picked at compile time from the argument's static type, so a caller holding
     * only an Event reference matches no method here.
     */
    void visitUpdate(MessageInfo messageInfo);
    void visitUpdate(ConversationSummary conversation);
    void visitUpdate(MessageSentEvent messageSentEvent);
    void visitUpdate(MessageReadEvent messageReadEvent);
    void visitUpdate(MessageDraftEvent messageDraftEvent);
    void visitRemove(ConversationSummary conversation);
    void visitRemove(MessageSentEvent messageSentEvent);
    void visitRemove(MessageDraftEvent messageDraftEvent);
    void visitClear(ConversationSummary conversation);
}
