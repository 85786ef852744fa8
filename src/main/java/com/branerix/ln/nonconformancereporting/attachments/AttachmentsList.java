package com.branerix.ln.nonconformancereporting.attachments;

import java.util.ArrayList;

/**
 * Process-wide holder of the attachments of the NCR being edited; the attachments screen fills it
 * and the create screen saves and uploads from it.
 */
public class AttachmentsList {

    private static AttachmentsList attachmentsList = null;
    private final ArrayList<Attachment> attachments = new ArrayList<>();

    private AttachmentsList() {
    }

    public static synchronized AttachmentsList getInstance() {
        if (attachmentsList == null) {
            attachmentsList = new AttachmentsList();
        }
        return attachmentsList;
    }

    /**
     * Callers change this list in place and cast it to ArrayList.
     */
    public ArrayList<Attachment> getAttachments() {
        return attachments;
    }
}
