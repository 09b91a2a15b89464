package com.calnenia.model;

/**
 * A message from the office, stored in the Messages table. details holds the message date text,
 * messageBody HTML, confirmed "Y" once the server was told it was received, else "N".
 */
public class QuickMessage {
    //  ---  Table  Messages  ---
    public static String[] columns = {"_id","id","sender","details","body","confirmed"};

    long id;
    String sender;
    String details;
    String messageBody;
    String confirmed;

    public QuickMessage(long id, String sender, String details, String messageBody, String confirmed) {
        this.id = id;
        this.sender = sender;
        this.details = details;
        this.messageBody = messageBody;
        this.confirmed = confirmed;
    }

    public long getId() {
        return id;
    }

    public String getSender() {
        return sender;
    }

    public String getDetails() {
        return details;
    }

    public String getMessageBody() {
        return messageBody;
    }

    public String getConfirmed() {
        return confirmed;
    }

    public void setConfirmed(String confirmed) {
        this.confirmed = confirmed;
    }
}
