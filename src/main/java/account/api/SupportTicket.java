/*
 * Immutable value for a support ticket: a string id, subject and status, two timestamps, an unread
 * count and the message list. equals, hashCode and toString cover the same seven fields, so a
 * field added to one must be added to the others to keep equal tickets hashing alike.
 */
package account.api;

import hashing.HashUtils;

import java.util.List;

public final class SupportTicket {
    public final String createdAt;
    public final String id;
    /**
     * Typed as Object even though the constructor takes a List, so comparison and hashing use that
     * list's own equals and hashCode.
     */
    public final Object messages;
    public final String status;
    public final String subject;
    public final String updatedAt;
    public final int unreadByUser;

    public SupportTicket(String id, String subject, String status, String createdAt, String updatedAt, int unreadByUser, List messages) {
        this.id = id;
        this.subject = subject;
        this.status = status;
        this.createdAt = createdAt;
        this.updatedAt = updatedAt;
        this.unreadByUser = unreadByUser;
        this.messages = messages;
    }

    /**
     * Compares id, subject, status, the two timestamps, the unread count and then messages,
     * returning false at the first difference; a null field on this side throws
     * NullPointerException.
     */
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SupportTicket)) {
            return false;
        }
        SupportTicket supportTicket = (SupportTicket) obj;
        if (!this.id.equals(supportTicket.id)) {
            return false;
        }
        String str = supportTicket.subject;
        String str2 = this.subject;
        if (!str2.equals(str)) {
            return false;
        }
        String str3 = supportTicket.status;
        String str4 = this.status;
        if (!str4.equals(str3)) {
            return false;
        }
        String str5 = supportTicket.createdAt;
        String str6 = this.createdAt;
        if (!str6.equals(str5)) {
            return false;
        }
        String str7 = supportTicket.updatedAt;
        String str8 = this.updatedAt;
        if (!str8.equals(str7)) {
            return false;
        }
        if (this.unreadByUser != supportTicket.unreadByUser) {
            return false;
        }
        return this.messages.equals(supportTicket.messages);
    }

    public final int hashCode() {
        // Chains HashUtils.mixHash over id, subject, status, createdAt and updatedAt with 31 at
        // each step, mixes in the unread count, then adds the hash of the messages.
        return this.messages.hashCode() + HashUtils.mixInt(this.unreadByUser, HashUtils.mixHash(HashUtils.mixHash(HashUtils.mixHash(HashUtils.mixHash(this.id.hashCode() * 31, 31, this.subject), 31, this.status), 31, this.createdAt), 31, this.updatedAt), 31);
    }

    public final String toString() {
        return "SupportTicket(id=" + this.id + ", subject=" + this.subject + ", status=" + this.status + ", createdAt=" + this.createdAt + ", updatedAt=" + this.updatedAt + ", unreadByUser=" + this.unreadByUser + ", messages=" + this.messages + ")";
    }
}
