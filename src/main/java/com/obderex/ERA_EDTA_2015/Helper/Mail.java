package com.obderex.ERA_EDTA_2015.Helper;

import java.io.File;
import java.util.Date;
import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * Sends one e-mail over SMTP, a plain-text body with a PDF file attached, logging in as the given
 * user. The server is read from the settings era.smtp.host and era.smtp.port.
 */
public class Mail extends Authenticator {

    private final String user;
    private final String pass;
    private String[] to;
    private String from;
    private String subject;
    private String body;
    private File attachment;

    public Mail(String user, String pass) {
        this.user = user;
        this.pass = pass;
    }

    public void setTo(String[] to) {
        this.to = to;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setAttachment(File attachment) {
        this.attachment = attachment;
    }

    @Override
    protected PasswordAuthentication getPasswordAuthentication() {
        // The Session calls back here because this object is passed as its Authenticator below.
        return new PasswordAuthentication(user, pass);
    }

    /**
     * Throws when the message cannot be built or the server refuses it.
     */
    public void send() throws Exception {
        // A new Session is built on each send, so changed settings apply from the next message.
        Properties props = new Properties();
        // Without the settings, the server defaults to localhost on port 25.
        props.put("mail.smtp.host", System.getProperty("era.smtp.host", "localhost"));
        props.put("mail.smtp.port", System.getProperty("era.smtp.port", "25"));
        props.put("mail.smtp.auth", "true");
        // The login goes over TLS whenever the server offers STARTTLS.
        props.put("mail.smtp.starttls.enable", "true");

        MimeMessage msg = new MimeMessage(Session.getInstance(props, this));
        msg.setFrom(new InternetAddress(from));
        // to, from, body and attachment must be set before send. A malformed address throws here,
        // before anything is sent.
        InternetAddress[] addresses = new InternetAddress[to.length];
        for (int i = 0; i < to.length; i++) {
            addresses[i] = new InternetAddress(to[i]);
        }
        msg.setRecipients(Message.RecipientType.TO, addresses);
        msg.setSubject(subject);
        msg.setSentDate(new Date());
        MimeBodyPart text = new MimeBodyPart();
        text.setText(body);
        // base64 as for any binary file: a file of plain ASCII would go 7bit, its line ends rewritten.
        MimeBodyPart file = new MimeBodyPart();
        file.attachFile(attachment, "application/pdf", "base64");
        // The text part comes first and the PDF second, in the order they are added.
        msg.setContent(new MimeMultipart(text, file));
        // Connects, sends and closes in one blocking call. On Android it must run off the main
        // thread, which otherwise throws NetworkOnMainThreadException.
        Transport.send(msg);
    }
}
