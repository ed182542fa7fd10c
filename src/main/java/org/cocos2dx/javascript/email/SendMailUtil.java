/*
 * Builds an SMTP session from the sender address, password, host and port kept in the config
 * preferences, then sends a plain-text message on a new thread so the caller never waits on the
 * network. The body joins the text and a contact line, and success or failure is only logged,
 * never reported back to the caller.
 */
package org.cocos2dx.javascript.email;

import android.content.Context;
import android.util.Log;

import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

// 用 ShareUtils 里存的发件邮箱、授权码、主机和端口，在子线程里发送意见反馈邮件
public class SendMailUtil {

    public static void send(final String toAdd, final String text, final String contact) {
        // The application instance must already be set, because the preference reads below need a
        // non-null context.
        Context context = MyApplication.getInstance();
        final String from = ShareUtils.getString(context, "FROM_ADD", "");
        final String password = ShareUtils.getString(context, "FROM_PSW", "");
        Properties props = new Properties();
        // A missing key falls back to an empty string, which is handed to JavaMail as it is.
        props.put("mail.smtp.host", ShareUtils.getString(context, "HOST", ""));
        props.put("mail.smtp.port", ShareUtils.getString(context, "PORT", ""));
        props.put("mail.smtp.auth", "true");
        // STARTTLS is requested, and because auth is true, the authenticator below supplies the
        // stored address and password.
        props.put("mail.smtp.starttls.enable", "true");
        final Session session = Session.getInstance(props, new Authenticator() {
            @Override
            protected PasswordAuthentication getPasswordAuthentication() {
                return new PasswordAuthentication(from, password);
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    MimeMessage message = new MimeMessage(session);
                    message.setFrom(new InternetAddress(from));
                    message.setRecipient(Message.RecipientType.TO, new InternetAddress(toAdd));
                    message.setSubject("意见反馈", "UTF-8");
                    message.setText(text + "\n联系方式：" + contact, "UTF-8");
                    // Transport.send connects, sends and closes; any MessagingException goes to
                    // the catch and is only logged.
                    Transport.send(message);
                    Log.i("SendMailUtil", "反馈邮件已发送");
                } catch (MessagingException e) {
                    Log.e("SendMailUtil", "反馈邮件发送失败", e);
                }
            }
        }).start();
    }
}
