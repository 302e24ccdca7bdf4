/*
 * Carries one wallet transaction as seven strings passed through unchanged.
 * CustomAdapterTransactions reads type, sender, recipient, amount, time and confirmations to fill
 * a row, while txid is only exposed through its getter.
 */
package org.telegram.zapzap.ganhos;

public class DataModelTransactions {

    /**
     * The adapter treats only "received" as incoming; any other value is shown as sent.
     */
    String type;
    String sender;
    String recipient;
    String amount;
    String time;
    String confirmations;
    String txid;

    public DataModelTransactions(String type,String sender, String recipient, String amount, String time,String confirmations,String txid) {
        this.type=type;
        this.sender=sender;
        this.recipient=recipient;
        this.amount=amount;
        this.time=time;
        this.confirmations=confirmations;
        this.txid=txid;
    }

    public String getType(){
        return type;
    }

    public String getSender() {
        return sender;
    }

    public String getRecipient() { return recipient; }

    public String getAmount() { return amount; }

    public String getTime() { return time; }

    public String getConfirmations() { return confirmations; }

    public String getTxid() { return txid; }

}
